/*
 * Shows a set of video tool tiles and turns each tap into a launch of EditorChooseActivityTab,
 * with extras that name the editing flow. onAttach keeps the Context, then onCreateView inflates
 * the layout, binds the package-private view fields through the companion binding class and calls
 * setupViews, so listeners and badges are wired only once both the context and the bound views
 * exist. Trim and clip taps are gated on purchase state and a one-shot int preference that is
 * reset to 0 when used. Three main-thread event handlers later adjust the pro badges and the ad
 * tile.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.analytics.Analytics;
import app.util.AppStatusUtil;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.event.EngineReadyEvent;
import com.obsavel.videoeditor.event.ProReadyEvent;
import com.obsavel.videoeditor.event.VipBuyEvent;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.unlock.UnlockPrompt;
import com.obsavel.videoeditor.util.ImageLoadConfig;
import com.obsavel.videoeditor.view.RobotoBoldTextView;

import app.ads.EventLogger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频工具箱页面
 */
public class VideoEditorToolsFragment extends BaseFragment
{
    /**
     * Pro badges on the trim, compress and clip tiles; they stay null until setupViews runs, so
     * the event handlers that touch them rely on onCreateView having already happened.
     */
    private ImageView trimProIcon;
    private ImageView compressProIcon;
    private ImageView clipProIcon;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; the view fields below are
     * package-private so the binding class can assign them, and they hold views only between those
     * two calls.
     */
    Unbinder unbinder;
    View mToolAdItem;
    View mAdBadgeTv;
    ImageView mToolAdIv;
    RobotoBoldTextView mToolAdNameTv;
    LinearLayout ll_video_edit;
    LinearLayout ll_fast_trim;

    /**
     * Saved in onAttach and read by setupViews, the click listeners and two event handlers;
     * onAttach runs before onCreateView, so it is set by the time setupViews needs it.
     */
    private Context context;

    private View rootView;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.v1_fragment_video_editor_tools,
                container, false);
        // Binding has to come before setupViews, which reads ll_video_edit and ll_fast_trim
        // directly.
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls mToolAdItem, ll_video_edit and the other bound fields when the view hierarchy goes
        // away; the binder throws on a second call, so this must run once per bind.
        unbinder.unbind();
    }

    private void setupViews()
    {
        RelativeLayout toolEdit = (RelativeLayout) rootView
                .findViewById(R.id.rl_tool_edit);
        RelativeLayout toolCut = (RelativeLayout) rootView
                .findViewById(R.id.rl_tool_cut);
        RelativeLayout toolCompress = (RelativeLayout) rootView
                .findViewById(R.id.rl_tool_compress);
        RelativeLayout toolMp3 = (RelativeLayout) rootView
                .findViewById(R.id.rl_tool_mp3);
        RelativeLayout toolClip = (RelativeLayout) rootView
                .findViewById(R.id.rl_tool_clip);
        this.trimProIcon = (ImageView) this.rootView.findViewById(R.id.iv_trim_pro);
        this.compressProIcon = (ImageView) this.rootView.findViewById(R.id.iv_compress_pro);
        FrameLayout mLlAdContainer = (FrameLayout) this.rootView.findViewById(R.id.fl_ad_container);
        this.clipProIcon = (ImageView) this.rootView.findViewById(R.id.iv_clip_pro);
        // Both the compress and clip badges follow the compress purchase flag here; the trim badge
        // keeps its layout visibility until a ProReadyEvent arrives.
        boolean isCompressBuy = UserPrefs.isCompressBuy(context);
        compressProIcon.setVisibility(isCompressBuy ? View.VISIBLE : View.GONE);
        clipProIcon.setVisibility(isCompressBuy ? View.VISIBLE : View.GONE);
        ImageLoadConfig.buildOptions(R.drawable.exit_empty_photo, true, true,
                true);

        ll_video_edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {// 视频剪辑
                // Forwarding to the edit tile gives both entry points one launch path, with the
                // same analytics and extras.
                toolEdit.performClick();
            }
        });

        ll_fast_trim.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // 视频剪辑
        toolEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvents.logEvent(getActivity(), "TOOL_CLICK_EDIT");
                EventLogger.logEvent3(context, "NEW_VIDEOEDIT_CLICK");
                // Each listener that launches the picker sets this flag first.
                Prefs.setOpenedFromTools(getActivity(), true);
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                // Across the tools, only editortype and bottom_show differ; bottom_show is "true"
                // just for this editor flow.
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video"); // editor视频编辑
                startActivity(intent);
            }
        });

        // 视频剪切
        toolCut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The gate applies only while the user has a watermark and no purchase: the tap
                // goes on only if "tirm_edit" is 1, and that value is reset to 0, so each grant
                // allows one launch. For example, a stored 1 launches and stores 0, and the next
                // tap reads 0 and returns before any logging or launch.
                if (UserPrefs.hasWatermark(context)){
                    if (!AppStatusUtil.isPurchased(context)) {
                        int int1 = Prefs.getIntPref(context, "tirm_edit", 0);
                        if (int1 != 1) {
                            return;
                        }
                        Prefs.putIntPref(context, "tirm_edit", 0);
                    }
                }
                AnalyticsEvents.logEvent(getActivity(), "TOOL_CLICK_TRIM");
                Analytics.getInstance(context).logAction("TOOL_TRIM", "MainPagerActivity");
                Prefs.setOpenedFromTools(getActivity(), true);
                // 进入视频选择界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "trim");
                startActivity(intent);
            }
        });

        // 视频压缩
        toolCompress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // 视频转mp3
        toolMp3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvents.logEvent(getActivity(), "TOOL_CLICK_MP3");
                Analytics.getInstance(context).logAction("TOOL_MP3", "MainPagerActivity");
                Prefs.setOpenedFromTools(getActivity(), true);

                // 进入视频选择界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "mp3");
                startActivity(intent);
            }
        });

        // 视频裁切
        toolClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike trim, this gate ignores the watermark state: any unpurchased user needs
                // "trim_zone" equal to 1. Otherwise UnlockPrompt is shown for that key and nothing
                // launches. A value of 1 is used up by resetting it to 0 before the launch.
                if (!AppStatusUtil.isPurchased(context)) {
                    if (Prefs.getIntPref(context, "trim_zone", 0) != 1) {
                        UnlockPrompt.show(context, "trim_zone");
                        return;
                    }
                    Prefs.putIntPref(context, "trim_zone", 0);
                }
                Analytics.getInstance(context)
                        .logAction("TOOL_CLICK_CROP", "工具点击裁切");
                Prefs.setOpenedFromTools(getActivity(), true);
                // 进入视频选择界面
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "video");
                intent.putExtra("bottom_show", "false");
                intent.putExtra("editortype", "video_clip");
                startActivity(intent);
            }
        });
    }

    private void lazyLoad()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume sends the "imageDbRefresh" broadcast to any receiver registered for that
        // action, including when coming back from the picker.
        context.sendBroadcast(new Intent("imageDbRefresh"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every change to visible, not only the first, since no loaded flag is kept.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipBuyEvent event)
    {
        // Checks purchase state again instead of relying on the event; INVISIBLE hides the ad tile
        // but keeps its space, so the tiles around it stay in place.
        if (AppStatusUtil.isPurchased(getContext()))
        {
            mToolAdItem.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProReadyEvent event)
    {
        // Only hides the badges; nothing here shows them again.
        if (!UserPrefs.hasWatermark(context)) {
            this.trimProIcon.setVisibility(View.GONE);
            this.compressProIcon.setVisibility(View.GONE);
            this.clipProIcon.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EngineReadyEvent event) {
        // Updates only the compress badge; the clip badge keeps the state that setupViews or
        // ProReadyEvent left it in.
        boolean isCompressBuy = UserPrefs.isCompressBuy(context);
        compressProIcon.setVisibility(isCompressBuy ? View.VISIBLE : View.GONE);
    }
}
