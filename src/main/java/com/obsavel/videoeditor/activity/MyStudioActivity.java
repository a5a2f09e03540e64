package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.fragment.DraftBoxFragment;
import com.obsavel.videoeditor.fragment.VideoListFragment;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;

/** My Studio: the exported videos (tab 0) and the drafts (tab 1), with the bar that deletes a selection. */
public class MyStudioActivity extends BaseActivity implements EventListener, View.OnClickListener {
    private View deleteBar;
    private TextView selectNumText;
    /** the selecting tab: 0 videos (events 26 delete, 27 cancel), 1 drafts (28, 29) */
    private int selectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_studio);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new VideoListFragment() : new DraftBoxFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.new1_tab_video : R.string.editor);
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        deleteBar = findViewById(R.id.ll_del_select);
        selectNumText = findViewById(R.id.tv_select_num);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        EventCenter.getInstance().addListener(24, this);
        EventCenter.getInstance().addListener(25, this);
    }

    @Override
    protected void onDestroy() {
        EventCenter.getInstance().removeListener(24, this);
        EventCenter.getInstance().removeListener(25, this);
        super.onDestroy();
    }

    @Override
    public void onMessage(EventMessage message) {
        if (message.getId() == 24) {
            MyStudioBatchDeleteInfo info = (MyStudioBatchDeleteInfo) message.getPayload();
            selectType = info.getType();
            selectNumText.setText(String.valueOf(info.getSize()));
            deleteBar.setVisibility(View.VISIBLE);
        } else {
            deleteBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        boolean delete = v.getId() == R.id.btn_delete;
        EventCenter.getInstance().publish(selectType == 0 ? (delete ? 26 : 27) : (delete ? 28 : 29), null);
    }
}
