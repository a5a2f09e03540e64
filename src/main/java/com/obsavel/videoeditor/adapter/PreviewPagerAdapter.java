package com.obsavel.videoeditor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obsavel.videoeditor.fragment.ShareItemFragment;
import com.obsavel.videoeditor.windowmanager.ShareItem;

import java.util.List;

public class PreviewPagerAdapter extends androidx.fragment.app.j_2 {
    List<ShareItem> items;

    public PreviewPagerAdapter(FragmentManager fragmentManager, List<ShareItem> list) {
        super(fragmentManager);
        this.items = list;
    }

    @Override
    public int a() {
        return this.items.size();
    }

    @Override
    public Fragment e(int i) {
        return ShareItemFragment.newInstance((ShareItem) this.items.get(i));
    }
}
