/*
 * One page that shows a single image file at full size. newInstance stores the ShareItem in the
 * fragment's arguments, and onCreateView builds a fit-center ImageView and asks Glide to load the
 * file whose path is the item's name.
 */
package com.obsavel.videoeditor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obsavel.videoeditor.windowmanager.ShareItem;

import java.io.File;

/**
 * 图片浏览的一页: 全屏显示一张截图
 */
public class ShareItemFragment extends Fragment {

    public static ShareItemFragment newInstance(ShareItem item) {
        ShareItemFragment fragment = new ShareItemFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the item is still there when the system recreates the fragment.
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // requireArguments throws if the fragment was built without newInstance and so has no
        // arguments.
        ShareItem item = (ShareItem) requireArguments().getSerializable("item");
        // A missing item or name leaves an empty ImageView rather than failing.
        if (item != null && item.getName() != null) {
            Glide.with(this).load(new File(item.getName())).into(imageView);
        }
        return imageView;
    }
}
