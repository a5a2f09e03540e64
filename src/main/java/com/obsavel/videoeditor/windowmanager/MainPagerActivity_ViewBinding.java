package com.obsavel.videoeditor.windowmanager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class MainPagerActivity_ViewBinding implements Unbinder {
    private MainPagerActivity target;

    public MainPagerActivity_ViewBinding(MainPagerActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        MainPagerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
    }
}
