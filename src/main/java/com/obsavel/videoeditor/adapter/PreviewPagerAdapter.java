/*
 * Supplies a ViewPager with one ShareItemFragment per ShareItem, building each fragment from its
 * item when the pager asks for that page. The list must not be null, since getCount reads its size
 * directly.
 */
package com.obsavel.videoeditor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obsavel.videoeditor.fragment.ShareItemFragment;
import com.obsavel.videoeditor.windowmanager.ShareItem;

import java.util.List;

public class PreviewPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    List<ShareItem> items;

    public PreviewPagerAdapter(FragmentManager fragmentManager, List<ShareItem> list) {
        super(fragmentManager);
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Fragment getItem(int i) {
        return ShareItemFragment.newInstance((ShareItem) this.items.get(i));
    }
}
