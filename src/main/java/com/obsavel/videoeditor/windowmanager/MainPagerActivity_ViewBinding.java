/*
 * Binds MainPagerActivity's view fields from an inflated layout in Butter Knife's generated form
 * and clears them again on unbind. Construction looks up each id under source and fails if one is
 * missing, so the layout has to hold all nine ids. unbind nulls every field so the activity stops
 * holding the views, and the binding can be undone only once.
 */
package com.obsavel.videoeditor.windowmanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class MainPagerActivity_ViewBinding implements Unbinder {
    private MainPagerActivity target;

    public MainPagerActivity_ViewBinding(MainPagerActivity target, View source) {
        this.target = target;

        // The AsType lookups also cast, so a view of another class fails here with a message
        // naming the field, rather than later at first use.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        target.mAdBadgeTv = Utils.findRequiredView(source, R.id.adBadgeTv, "field 'mAdBadgeTv'");
        target.mBottomAdIcon = Utils.findRequiredView(source, R.id.bottomAdIcon, "field 'mBottomAdIcon'");
        target.mMainPagerContent = Utils.findRequiredView(source, R.id.mainPagerContent, "field 'mMainPagerContent'");
        target.mSplashContent = Utils.findRequiredViewAsType(source, R.id.splashContent, "field 'mSplashContent'", RelativeLayout.class);
        target.mSplashAdIv = Utils.findRequiredViewAsType(source, R.id.splashAdIv, "field 'mSplashAdIv'", ImageView.class);
        target.mSkipBtn = Utils.findRequiredViewAsType(source, R.id.skipBtn, "field 'mSkipBtn'", TextView.class);
        target.mSplashLogoContent = Utils.findRequiredView(source, R.id.splashLogoContent, "field 'mSplashLogoContent'");
        target.homeGuideDebugBtn = Utils.findRequiredView(source, R.id.homeGuideDebugBtn, "field 'homeGuideDebugBtn'");
    }

    @Override
    public void unbind() {
        MainPagerActivity target = this.target;
        // Clearing target before the fields makes any second unbind hit this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mAdBadgeTv = null;
        target.mBottomAdIcon = null;
        target.mMainPagerContent = null;
        target.mSplashContent = null;
        target.mSplashAdIv = null;
        target.mSkipBtn = null;
        target.mSplashLogoContent = null;
        target.homeGuideDebugBtn = null;
    }
}
