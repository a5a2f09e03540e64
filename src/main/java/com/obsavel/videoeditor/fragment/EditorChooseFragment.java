/*
 * Lists media albums in a ListView for a host EditorChooseActivityTab. Arguments written by
 * newInstance are read on attach. onCreateView binds the list and calls initData, which adds the
 * footer and installs an EditListAdapter. It then either reuses an album list cached in a static
 * MainActivity field, or runs a background query that sorts the albums, fills that cache and posts
 * the result to the main thread through handler. dataLoaded and viewCreated let setUserVisibleHint
 * reload once a recreated view becomes visible. Tapping an album publishes event 30 with its
 * position on EventCenter, and the footer opens the system content picker.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.adapter.EditListAdapter;
import com.obsavel.videoeditor.control.DataLoadCallback;
import com.obsavel.videoeditor.control.VideoQueryHelper;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditorChooseFragment  extends Fragment implements
        AdapterView.OnItemClickListener {


    /**
     * Albums shown by the adapter. On the cached path this is the very list held in MainActivity,
     * so removals in filterClips also change that cache; on the query path the cache gets a copy
     * instead.
     */
    List<Album> clips;     // 视频分类列表

    private EditListAdapter adapter;
    private ViewGroup footerView;
    private EditorChooseActivityTab activity;
    private ListView listView;
    /**
     * Also chooses which MainActivity cache initData reads and loadClips fills; any other value
     * skips the cache.
     */
    private String loadType = "video"; // image, video 或 image/video
    /**
     * Passed to VideoQueryHelper.queryMedia and prefixed to the lifecycle log messages here.
     */
    private int filterType = 1;
    /**
     * Any value other than "false" adds the footer with extra bottom space and lets the picker
     * offer images as well as videos.
     */
    private String bottomShow = "false";
    private String editorType = "editor_all";
    private boolean isRecordResult;

    public EditorChooseFragment() {
        new ClipActionListener();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.resetViewBeforeLoading(false);
        builder.build();
        // Stays false until onCreateView has bound the list, so setUserVisibleHint cannot run
        // initData against a null listView.
        viewCreated = false;
    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.info("EditorChooseFragment",filterType+"onAttach context");
        readArguments((Activity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("EditorChooseFragment",filterType+"onCreateView");
        setupListeners();
        ProgressWheelDialog.createProgressDialog(activity);
        View root = inflater.inflate(R.layout.fragment_editor_choose, container, false);
        bindViews(root);
        viewCreated = true;
        if (activity == null) {
            activity = (EditorChooseActivityTab) getActivity();
        }
        // initData needs listView from bindViews and a non-null activity, which is why it comes
        // last.
        initData();
        return root;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
        if (adapter != null) {
            new Thread(() -> adapter.clearCache());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces a reload the next time the fragment becomes visible with a new view.
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("EditorChooseFragment",filterType+"onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        switch (parent.getId()) {
            case R.id.editor_list:
                // Skips the footer row, which sits at index clips.size(); with 5 albums the footer
                // is position 5 and is ignored.
                if (position < clips.size()) {
                    // Other listeners act on code 30 with the album index.
                    EventCenter.getInstance().publish(30, position);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsEvents.stop(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(activity);
    }

    /**
     * 初始化视频列表控件
     */
    public void initData() {
        Logger.info("EditorChooseFragment",filterType+"initData");

        // The footer is attached before setAdapter because older ListView versions reject footers
        // added after an adapter is set.
        addFooter();
        adapter = new EditListAdapter(activity);
        listView.setAdapter(adapter);


        // Reuse needs a non-empty currentPath, a matching loadType and a non-empty cache. For
        // example, loadType "video" with three cached albums in mediaItemsSecond skips the query
        // and sets currentPath to "video". An empty currentPath always falls through to a fresh
        // query.
        if (!MainActivity.currentPath.isEmpty() && loadType.equals("image/video") && MainActivity.mediaItemsFirst != null && MainActivity.mediaItemsFirst.size() > 0) {
            MainActivity.currentPath = "image/video";
            clips = MainActivity.mediaItemsFirst;
            filterClips();
        } else if (!MainActivity.currentPath.isEmpty() && loadType.equals("video") && MainActivity.mediaItemsSecond != null && MainActivity.mediaItemsSecond.size() > 0) {
            MainActivity.currentPath = "video";
            clips = MainActivity.mediaItemsSecond;
            filterClips();
        } else if (!MainActivity.currentPath.isEmpty() && loadType.equals("image") && MainActivity.mediaItemsThird != null && MainActivity.mediaItemsThird.size() > 0) {
            MainActivity.currentPath = "image";
            clips = MainActivity.mediaItemsThird;
            filterClips();
        } else {
            loadClips(loadType, filterType);
        }

        // Marks the load as started, not finished; the query or filter may still be running.
        dataLoaded = true;

    }

    /**
     * Hides the footer and shows the host's loading view, then queries. Both callbacks run on the
     * query thread, so UI work is posted to handler.
     */
    private void loadClips(final String loadType, int filterType) {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        activity.showLoading();
        queryClips(filterType, new DataLoadCallback() {
            @Override
            public void onSuccess(Object albumList) {
                clips = (List<Album>) albumList;
                switch (loadType) {
                    case "image/video"://视频+图片
                        //缓存视频+图片列表
                        MainActivity.mediaItemsFirst = new ArrayList<>();
                        MainActivity.mediaItemsFirst.addAll(clips);
                        break;
                    case "video"://视频
                        //缓存视频列表
                        MainActivity.mediaItemsSecond = new ArrayList<>();
                        MainActivity.mediaItemsSecond.addAll(clips);
                        break;
                    case "image"://图片
                        //缓存图片列表
                        MainActivity.mediaItemsThird = new ArrayList<>();
                        MainActivity.mediaItemsThird.addAll(clips);
                        break;
                }

                // handler was built by the no-argument constructor, so it is bound to the looper
                // of the thread that created the fragment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView != null) {
                            footerView.setVisibility(View.VISIBLE);
                        }

                        adapter.setItems(clips);
                        activity.hideLoading();
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                // On failure only the loading view is hidden; the footer stays hidden and the
                // adapter keeps its previous items.
                Logger.warn("EditorChooseFragment"," loadExtractClipDate 查询出错！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                    }
                });
            }
        });
    }

    /**
     * Runs the media query and sort on a new thread and calls back on that thread. Any exception,
     * whether from the query or the sort, becomes onFailed("ERROR"), and both timings are logged.
     */
    public void queryClips(final int filterType, final DataLoadCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long s_time = System.currentTimeMillis();
                    List<Album> clips = VideoQueryHelper.queryMedia(activity, filterType);
                    long q_time = System.currentTimeMillis() - s_time;
                    Logger.info("EditorChooseFragment", "query start time==" + q_time);
                    s_time = System.currentTimeMillis();
                    int sort_type = Prefs.getSortType(activity);
                    sortClips(sort_type, clips);
                    long sort_time = System.currentTimeMillis() - s_time;
                    Logger.info("EditorChooseFragment", "sort first ==" + sort_time);
                    if (clips != null) {
                        callback.onSuccess(clips);
                    } else {
                        callback.onFailed("ERROR");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        });
        thread.start();
    }

    /**
     * 视频列表排序，按图片数量从多到少
     *
     * @param type       排序类型
     * @param albumsList 列表
     */
    private void sortClips(int type, List<Album> albumsList) {
        Collections.sort(albumsList, new Comparator<Album>() {
            @Override
            public int compare(Album lhs, Album rhs) {
                // Null albums and albums without images go to the end; otherwise larger image
                // counts come first, so counts 2, 7 and null end up as 7, 2, null.
                if (rhs == null || rhs.images == null) return -1;
                if (lhs == null || lhs.images == null) return 1;
                return Integer.valueOf(rhs.images.size()).compareTo(lhs.images.size());
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("EditorChooseFragment",filterType+"===>setUserVisibleHint="+isVisibleToUser);
        if (isVisibleToUser &&!dataLoaded && viewCreated){
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupListeners() {
    }

    private void cleanup() {
    }

    private class ClipActionListener implements EventListener {
        @Override
        public void onMessage(EventMessage msg) {
            msg.recycle();
        }
    }

    public void bindViews(View root) {
        listView = (ListView) root.findViewById(R.id.editor_list);
        listView.setOnItemClickListener(this);
    }

    /**
     * 使用其它pick视频控件选择视频添加.
     */
    private void pickVideo() {

        // Builds an ACTION_GET_CONTENT request. It asks for videos only when bottomShow is "false"
        // and videos or images otherwise, and "editor_photo" applies last, replacing the earlier
        // type with images.
        Intent intent = new Intent();
        if (bottomShow.equals("false")) {
            intent.setType("video/*;");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
        } else {
            intent.setType("video/*;image/*");
        }
        if (editorType.equals("editor_photo")) {
            intent.setType("image/*");//选取图片
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Started from the activity, so the pick comes back to the host's onActivityResult with
        // request code 1001.
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * 列表最后加页脚.
     */
    private void addFooter() {
        // Inflated without a parent and attached to the list only when bottomShow is not "false";
        // loadClips still toggles its visibility either way.
        footerView = (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.choose_tail_layout, null);
        footerView.findViewById(R.id.ln_choose_manual_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (activity == null) {
                            activity = (EditorChooseActivityTab) getActivity();
                        }
                        AnalyticsEvents.logEvent(activity, "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                        AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(),
                                "OUTPUT_REVERSE_VIDEO_BY_TOOL");
                        pickVideo();
                    }
                });
        final View space = footerView.findViewById(R.id.ln_choose_space);
        if (!"false".equals(bottomShow)) {
            //底部留空间
            int height = VideoEditorApplication.screenHeight * 590 / 1920;
            space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listView.addFooterView(footerView);
        }
    }

    /**
     * True once initData has run; cleared by onDestroyView and readArguments so that visibility
     * can trigger a reload.
     */
    private boolean dataLoaded;
    private boolean viewCreated;

    public static EditorChooseFragment newInstance(String loadType, int filterType,
                                                   String editorType, String bottomShow,Boolean isRecordResult) {
        EditorChooseFragment fragment = new EditorChooseFragment();
        Bundle args = new Bundle();
        args.putString("load_type", loadType);
        args.putInt("filterType", filterType);
        args.putString("editor_type", editorType);
        args.putString("bottom_show", bottomShow);
        args.putBoolean("isRecordResult",isRecordResult);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 6.0以下在此读取参数
        if (Build.VERSION.SDK_INT < 23) {
            Logger.info("EditorChooseFragment",filterType+"onAttach activity");
            readArguments(activity);
        }
    }

    private void readArguments(Activity activity) {
        this.activity = (EditorChooseActivityTab) activity;
        // Without arguments the field defaults stay; missing keys give null strings or false.
        if (getArguments() != null) {
            loadType = getArguments().getString("load_type");
            filterType = getArguments().getInt("filterType");
            editorType = getArguments().getString("editor_type");
            bottomShow = getArguments().getString("bottom_show");
            isRecordResult = getArguments().getBoolean("isRecordResult");
        }
        dataLoaded = false;
    }

    private Handler handler = new Handler();
    /**
     * Runs on a background thread and, unless isRecordResult, walks clips from the end so removals
     * do not shift unvisited items. An album with sortOrder -1 and position 1 is dropped, any
     * other sortOrder -1 album is kept unchanged, and every other album has its positive image
     * indexes reset to 0. Because clips may be the MainActivity cache itself, these changes
     * persist there. The result is posted to the adapter through handler.
     */
    private void filterClips() {
        new Thread() {
            @Override
            public void run() {
                if (!isRecordResult) {
                    for (int i = clips.size() - 1; i >= 0; i--) {
                        Album album = clips.get(i);
                        if (album.sortOrder == -1) {
                            if (album.position == 1) {
                                clips.remove(album);
                            }
                        } else {
                            for (ImageDetailInfo info : album.images) {
                                if (info.index > 0) {
                                    info.index = 0;
                                }
                            }
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(clips);
                    }
                });
            }
        }.start();
    }
}
