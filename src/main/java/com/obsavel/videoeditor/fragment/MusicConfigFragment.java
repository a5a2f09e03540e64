/*
 * Shows a selectable music list whose source is fixed by sourceType: 0 lists downloaded materials
 * of type 7 plus preloaded theme tracks, 1 queries the device audio store, and 2 reads the history
 * DAO. loadMusicList builds the list on a worker thread and posts it to loadHandler, which puts
 * musicList into the adapter on the UI thread and sets dataLoaded so later visibility changes skip
 * reloading. Tapping a row, or passing a track to playSelectedMusic, reports it to the host
 * activity as a MusicListListener and opens the MusicListHost dialog. Tracks picked in another app
 * return through onActivityResult and buildMusicFromUri, whose fileState codes decide whether they
 * may be added.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.adapter.MusicListAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.database.MusicHistoryDao;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MediaFileUtil;
import com.obsavel.videoeditor.util.MusicListHost;
import com.obsavel.videoeditor.util.MusicListHost.MusicListListener;
import com.obsavel.videoeditor.util.PathKeyUtil;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;

/**
 * 选择导入音乐界面
 */
@SuppressLint("ValidFragment")
public class MusicConfigFragment extends Fragment {

    /**
     * Host activity, set in the constructor, replaced in onAttach and filled from getActivity()
     * when still null; it backs the content resolver, string lookups and the alive checks before
     * dialog calls.
     */
    private Activity activity;
    /**
     * Shared preview player passed in by the constructor; it is handed to every MusicListHost and
     * stopped here when the tab is hidden after its data loaded.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Rows in adapter order; item clicks index into it by position, so it must stay the same list
     * last passed to adapter.setMusicList.
     */
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    /**
     * Used as a set of path keys (the value is always 1) so playSelectedMusic does not append a
     * track already shown; queryLocalMusic and playSelectedMusic both register keys, and no code
     * here removes them.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<>();
    private LinearLayout topBannerLayout;
    private LinearLayout noHistoryLayout;

    private ListView listView;
    private MusicListAdapter adapter;
    /**
     * Read only inside initViews, so setShowNoneOption has effect only when called before the view
     * is created.
     */
    private boolean showNoneOption;//是否展示“不添加音乐”选项

    //音乐数据来源 0：已下载音乐  1：本地音乐（可从其它应用选取）  2：历史记录
    private int sourceType;
    /**
     * History DAO built in the constructor; it supplies the rows for sourceType 2 and is passed to
     * each MusicListHost.
     */
    private MusicHistoryDao repository;
    /**
     * Compared case-insensitively with "editor_mode_easy"; in that mode downloaded materials
     * without a timestamp are dropped and the preloaded theme list is not appended. It must be
     * non-null wherever equalsIgnoreCase is called on it.
     */
    private String editorMode;
    /**
     * Sort column used both for the full audio-store query and for the single-uri query in
     * buildMusicFromUri.
     */
    private String sortOrder = MediaStore.Audio.Media.TITLE;
    private static final String loadPath = FileUtil.getRootPath() + "/music/preload/";
    /**
     * Lazily taken from VideoEditorApplication.getMusicThemeMap(); each value maps the attribute
     * names isShow, lang, fileName, artist, songId, duration and musicName to strings.
     */
    private Map<String, Map<String, String>> musicTable;
    /**
     * Set to null in onDestroyView and onDestroy, then recreated on demand in onCreateView, on
     * item click and in playSelectedMusic.
     */
    public MusicListHost musicPlayer;
    /**
     * Cast from the activity in onAttach, so the host must implement MusicListListener or
     * attaching throws ClassCastException.
     */
    private MusicListListener listener;

    private LinearLayout openOtherAppLayout;
    private TextView addMoreText;
    private TextView listTitleText;
    private LinearLayout cancelMusicLayout;

    //是否加载过数据，避免重复加载
    private boolean dataLoaded;
    /**
     * Recreated on every onCreateView; loadMusicList shows it, and loadHandler or
     * playSelectedMusic dismisses it.
     */
    private ProgressWheelDialog loadingDialog;

    /**
     * Built while the fragment is constructed on the UI thread, so handleMessage runs there; what
     * 1 carries the loaded list in obj and what 2 marks a failed load.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    dataLoaded = true;
                    // A null obj happens only when sourceType matches no case in loadMusicList;
                    // the previous musicList is then kept and shown again.
                    if (msg.obj != null) {
                        musicList = (ArrayList<MusicInfo>) msg.obj;
                    }
                    adapter.setMusicList(musicList);
                    // An empty result gives a toast for source 1 and the no-history layout plus a
                    // toast for source 2, while source 0 stays silent.
                    if (musicList == null || musicList.size() == 0) {
                        switch (sourceType) {
                            case 1:
                                ToastManager.show(activity.getString(R.string.nomusic_info), -1, 1);
                                break;
                            case 2:
                                noHistoryLayout.setVisibility(View.VISIBLE);
                                ToastManager.show(activity.getString(R.string.no_music_history), -1, 1);
                                break;
                        }
                    }
                    break;
                // On failure only the dialog closes; dataLoaded stays false, so the next time the
                // tab becomes visible a source other than 0 loads again.
                case 2:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 初始化相关信息
     *
     * @param mediaPlayer  预览音乐播放
     * @param sourceType   从哪里启动音乐界面，表示加载音乐数据来源不同
     */
    public MusicConfigFragment(Activity activity, MediaPlayer mediaPlayer, int sourceType, String editorMode) {
        // All state the fragment needs comes through this constructor rather than arguments; the
        // history DAO is built from the activity given here.
        Logger.info("MusicConfigFragment", sourceType + "===> xxw initFragment");
        repository = new MusicHistoryDao(activity);
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.sourceType = sourceType;
        this.editorMode = editorMode;
    }

    /**
     * 关闭加载提示框
     */
    private void dismiss() {
        // Dialog calls are made only while the activity is neither finishing nor destroyed,
        // keeping window operations off a dead activity.
        if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.info("MusicConfigFragment", sourceType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + sourceType);
        // 1002 is the request code used when the picker starts from the banner in initViews;
        // reloadTab is set even when the user cancels and data is null.
        if (requestCode == 1002) {//选择其它应用音乐
            MusicActivityNew.reloadTab = true;
            if (data != null) {
                // The built MusicInfo may carry a nonzero fileState, for example 3 when the query
                // fails; it is stored as-is for MusicActivityNew to read.
                MusicActivityNew.pendingMusic = buildMusicFromUri(data.getData());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.info("MusicConfigFragment", sourceType + "===> xxw onAttach");
        this.activity = activity;
        // Clearing dataLoaded on attach makes a reattached fragment load its list again when it
        // next becomes visible.
        dataLoaded = false;
        listener = (MusicListListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("MusicConfigFragment", sourceType + " ===> xxw onCreateView");
        // onAttach usually sets activity already; getActivity() covers the case where it did not.
        if (activity == null) {
            activity = getActivity();
        }
        loadingDialog = ProgressWheelDialog.createProgressDialog(activity);
        View rootView = inflater.inflate(R.layout.fragment_music_local, container, false);
        initViews(rootView);
        // Created only once per view lifetime, because onDestroyView resets it to null.
        if (musicPlayer == null) {
            musicPlayer = new MusicListHost(activity, mediaPlayer, (MusicListListener) activity, repository);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        musicPlayer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rebuilt view starts with an empty adapter, so dataLoaded is cleared to force a fresh
        // load.
        musicPlayer = null;
        dataLoaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with AnalyticsEvents.start in onResume.
        AnalyticsEvents.stop(activity);
    }

    /**
     * 恢复时加载已下载音乐
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(activity);
        Logger.info("MusicConfigFragment", sourceType + "===>onResume");
        // Source 0 reloads on every resume regardless of dataLoaded; setUserVisibleHint excludes
        // source 0 so the list is not loaded twice.
        if (sourceType == 0) {
            loadMusicList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("MusicConfigFragment", sourceType + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loads only on the first visible pass after attach or view recreation; if no activity is
        // available yet it returns early, and super.setUserVisibleHint is then not called.
        if (isVisibleToUser) {//选中则加载音乐文件//直接进入的不加载【已下载音乐】
            if (!dataLoaded) {//为空则重新加载
                if (activity == null) {
                    if (this.getActivity() == null) {
                        return;
                    }
                    activity = this.getActivity();
                }
                if (sourceType != 0) {
                    loadMusicList();
                }
            }
        } else {
            // Leaving a tab whose list was loaded stops the shared preview player, so a track does
            // not keep playing behind another tab.
            if (dataLoaded) {
                //切换音乐界面tab界面，停止音乐播放
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 获取音乐分类列表（看当前版本列表是否需要显示)
     */
    private ArrayList<MusicInfo> getMapMusicList() {
        // Builds the list on each call, reusing the cached theme map, and only for entries whose
        // isShow value is "1".
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        if (musicTable == null) {
            musicTable = VideoEditorApplication.getMusicThemeMap();
        }
        list.clear();
        // Set to 1 on the first missing file, so the file check and the material re-initialisation
        // run at most once per call even when many files are missing.
        int musicThemeAssert = 0;
        String lang = null;
        for (String artistNameKey : musicTable.keySet()) {
            Map<String, String> musicMap = musicTable.get(artistNameKey);
            if (musicMap == null || musicMap.size() == 0) {
                continue;
            }
            if (!musicMap.get("isShow").equals("1")) {
                continue;
            } else {
                // For a locale tag such as "en-US", entries whose lang is "zh" are skipped; a tag
                // like "zh-CN" keeps every shown entry.
                if (!VideoEditorApplication.localeTag.startsWith("zh")) {
                    lang = musicMap.get("lang");
                    if (lang.equals("zh")) {
                        continue;
                    }
                }
            }
            String music_name = musicMap.get("fileName");
            String music_user = musicMap.get("artist");
            String songId = musicMap.get("songId");
            // duration is parsed as an int and songId as a long; a non-numeric value throws, which
            // reaches the catch in loadMusicList and sends message 2.
            int music_time = Integer.valueOf(musicMap.get("duration"));
            String display_name = musicMap.get("musicName");
            // The entry is still listed with this path even when the file is absent; the check
            // below only triggers re-initialisation.
            final String path = FileManager.getMusicPreloadDir() + music_name;
            if (musicThemeAssert == 0) {
                File file = new File(path);
                //判断音乐资源文件是否存在
                boolean music_catFile_exist = true;
                if (!file.exists()) {
                    musicThemeAssert = 1;
                    music_catFile_exist = false;
                    // A missing preload file clears the theme flag stored for the current version
                    // code and asks the application to run initMaterialFiles again.
                    Prefs.setMusicThemeRawFlag(activity, false, DeviceUtil.getVersionCode(activity));
                }
                if (!music_catFile_exist) {
                    ((VideoEditorApplication) getActivity().getApplicationContext()).initMaterialFiles(true, false, false, false, false);
                }
            }
            // Preloaded tracks carry albumId 0 and an empty timestamp, unlike downloaded
            // materials, which keep their own timestamp.
            MusicInfo info = new MusicInfo();
            info.name = display_name;
            info.artist = music_user;
            info.time = SystemUtility.getTimeMinSecFormt(music_time);
            info.albumArtist = "";
            info.express = display_name;
            info.musicName = music_name;
            info.musicUser = music_user;
            info.songId = Long.parseLong(songId);
            info.albumId = 0L;
            info.path = path;
            info.type = false;
            info.isplay = false;
            info.musicTimeStamp = "";
            list.add(info);
        }
        return list;
    }

    /**
     * 加载本地音乐
     */
    private ArrayList<MusicInfo> queryLocalMusic() {
        // The result keeps only rows whose fileState is 0; a failed query or a row that throws
        // ends the loop, and the rows gathered so far are returned.
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            // Steps by count with moveToNext from the position before the first row, so iteration
            // i reads row i.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                // Passing true skips the per-file compatibility check, keeping the scan of the
                // whole library fast.
                MusicInfo info = buildMusicFromCursor(cursor, true);
                if (info.fileState == 0) {//可以添加
                    String pathKey = PathKeyUtil.getPathKey(info.path);
                    // Registering each accepted path here stops playSelectedMusic from appending
                    // the same track again later.
                    if (!addedPaths.containsKey(pathKey)) {
                        addedPaths.put(pathKey, 1);
                    }
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released on both the normal path and the error
            // path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 是否展示"不添加音乐"选项
     */
    public void setShowNoneOption(boolean showNone) {
        this.showNoneOption = showNone;
    }

    /**
     * 初始化组件
     */
    public void initViews(View rootView) {
        topBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_music_top_banner);//添加本地音乐，不加音乐
        noHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_music_history);//无音乐历史记录提示
        // The history tab (source 2) hides the banner and binds none of its controls, so
        // openOtherAppLayout, cancelMusicLayout, addMoreText and listTitleText stay null there.
        if (sourceType != 2) {
            openOtherAppLayout = (LinearLayout) rootView.findViewById(R.id.ll_OpenOtherApp_music);//选择其它应用中的音乐
            cancelMusicLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel_music);
            LinearLayout muteLayout = (LinearLayout) rootView.findViewById(R.id.ll_remove_videos_original_voice);//去除原声
            TextView muteText = (TextView) rootView.findViewById(R.id.tv_remove_videos_original_voice);//去除原声
            ImageView muteImage = (ImageView) rootView.findViewById(R.id.iv_remove_videos_original_voice);//去除原声
            // The mute label and icon reflect MusicActivityNew.isVideosMuted() only at view
            // creation; toggling does not update them here.
            if (MusicActivityNew.isVideosMuted()) {
                muteImage.setImageResource(R.drawable.bg_mulitmusic_recover);
                muteText.setText(R.string.restore_videos_original_voice);
            } else {
                muteText.setText(R.string.remove_videos_original_voice);
            }
            // When the none option is enabled, its icon and label colour change to mark it active.
            if (showNoneOption) {
                ((ImageView) rootView.findViewById(R.id.iv_mulitmusic_none)).setImageResource(R.drawable.bg_mulitmusic_none);
                ((TextView) rootView.findViewById(R.id.tv_clear_music)).setTextColor(getResources().getColor(R.color.white));
            }
            addMoreText = (TextView) rootView.findViewById(R.id.tv_add_more_music);
            listTitleText = (TextView) rootView.findViewById(R.id.tv_music_list_title);
            //选择其它应用中的音乐，或下载更多音乐
            openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (sourceType == 1) {//其它应用选择音乐界面，调用文件管理器选择音乐
                            MusicActivityNew.pendingMusic = null;//设置音乐路径为空，准备其它应用音乐添加
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("audio/*");
                            startActivityForResult(intent, 1002);
                        } else if (sourceType == 0) {
                            if (editorMode.equalsIgnoreCase("editor_mode_easy")) {
                                AnalyticsEvents.logEvent(activity, "DUMMY_MUSIC_DOWNLOAD_CLICK");
                            }
                            if (MusicActivityNew.isCamera) {
                                AnalyticsEvents.logEvent(activity, "SHOOT_MUSIC_MORE_CLICK");
                            }
                            JSONObject object = new JSONObject();
                            AnalyticsUtil.trackEvent("点击下载更多音乐", object);
                            AnalyticsEvents.logEvent(getActivity(), "CLICK_DOWNLOAD_MORE_MUSIC");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cancel and mute delegate to static methods of MusicActivityNew, which hold the
            // shared selection state.
            cancelMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicActivityNew.cancelMusic();
                }
            });

            muteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicActivityNew.toggleVideoMute();
                }
            });
            // Source 1 relabels the banner for picking from other apps and sets the list title to
            // local music; source 0 titles the list as downloaded.
            if (sourceType == 1) {
                topBannerLayout.setVisibility(View.VISIBLE);
                addMoreText.setText(getResources().getString(R.string.new1_choose_music_by_otherapp));
                listTitleText.setText(getResources().getString(R.string.new1_local_music));
                openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
            } else if (sourceType == 0) {
                topBannerLayout.setVisibility(View.VISIBLE);
                listTitleText.setText(getResources().getString(R.string.downloaded));
            }
        } else {
            topBannerLayout.setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(R.id.choosevideo_listview);
        if (activity != null) {
            // Starts with a null list, which loadHandler fills; the adapter is created only when
            // an activity is available.
            adapter = new MusicListAdapter(activity, null, sourceType);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.info("cxs", "listView - press position " + position);

                // The clicked position indexes musicList directly, which relies on the adapter
                // showing musicList in the same order.
                MusicInfo musicInfo = musicList.get(position);
                Intent intent = new Intent();
                intent.putExtra("item", musicInfo);
                if (listener == null && activity != null) {
                    listener = (MusicListListener) activity;
                }
                if (listener != null) {
                    // The chosen track is passed to the host in an Intent under "item" with the
                    // arguments 0 and 1, before the preview dialog opens.
                    listener.onResult(0, 1, intent);
                }
                // A host destroyed with the view is rebuilt here, but only when a preview player
                // exists.
                if (musicPlayer == null && activity != null && mediaPlayer != null) {
                    musicPlayer = new MusicListHost(activity, mediaPlayer, (MusicListListener) activity, repository);
                }
                if (musicPlayer != null) {
                    // The track and player are set before openDialog, so the dialog uses the
                    // current selection.
                    musicPlayer.setMusicInfo(musicInfo, editorMode);
                    musicPlayer.setMediaPlayer(mediaPlayer);
                    musicPlayer.openDialog();
                }
            }
        });
    }

    /**
     * 耗时操作放到线程中加载音乐数据
     */
    private void loadMusicList() {
        //音乐查询加载提示框
        if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
            // The dialog is shown before the thread starts, and loadHandler dismisses it on both
            // success and failure.
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<MusicInfo> list = null;
                    switch (sourceType) {
                        case 1://查询所有音乐库
                            list = queryLocalMusic();
                            break;
                        case 0://加载已下载的音乐列表
                            list = new ArrayList<>();
                            // Source 0 reads materials of type 7 and keeps only those with a
                            // non-empty audio path whose duration a MediaPlayer can read.
                            List<Material> materials = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(7);
                            for (int j = 0; j < materials.size(); j++) {
                                Material material = materials.get(j);
                                String title = material.getMaterial_name();
                                String path = material.getMusicPath();
                                if (TextUtils.isEmpty(path)) {
                                    continue;
                                }
                                if (!MediaFileUtil.isAudioFile(path)) {
                                    continue;
                                }
                                int duration = 0;
                                try {
                                    // A throwaway player reads the duration and is released at
                                    // once; a null result or an exception skips the material
                                    // instead of aborting the load.
                                    MediaPlayer create = MediaPlayer.create(activity, Uri.parse(path));
                                    if (create == null) {
                                        continue;
                                    }
                                    duration = create.getDuration();
                                    create.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // In easy mode, materials whose timestamp is null or empty are
                                // left out.
                                if (editorMode.equalsIgnoreCase("editor_mode_easy")) {
                                    if (material.getMusic_timeStamp() == null || material.getMusic_timeStamp().equals("")) {
                                        continue;
                                    }
                                }
                                MusicInfo info = new MusicInfo();
                                info.name = title;
                                // Downloaded materials get the placeholder "artist" and songId 0,
                                // and keep the material timestamp in musicTimeStamp.
                                info.artist = "artist";
                                info.time = SystemUtility.getTimeMinSecFormt(duration);
                                info.albumArtist = "artist";
                                info.express = "";
                                info.musicName = title;
                                info.musicUser = "artist";
                                info.songId = Long.parseLong("0");
                                info.albumId = 0L;
                                info.path = path;
                                info.type = false;
                                info.isplay = false;
                                info.musicTimeStamp = material.getMusic_timeStamp();
                                list.add(info);
                            }
                            // Outside easy mode the preloaded theme tracks follow the downloaded
                            // ones, so downloaded items come first in the list.
                            if (!editorMode.equalsIgnoreCase("editor_mode_easy")) {
                                musicTable = VideoEditorApplication.getMusicThemeMap();
                                list.addAll(getMapMusicList());
                            }
                            break;
                        case 2://查询最近加载的音乐
                            // History rows come from listMusic with 0, 50 and the editor mode; the
                            // loop below only logs each row's last_time.
                            list = repository.listMusic(0, 50, editorMode);
                            for (int i = 0; i < list.size(); i++) {
                                Logger.info("MusicConfigFragment", "--->" + list.get(i).last_time);
                            }
                            break;
                    }
                    // Any thrown exception skips this send and posts message 2 instead, so the
                    // handler receives exactly one outcome per load.
                    loadHandler.obtainMessage(1, list).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 其他App音乐播放（补充列表）
     */
    public void playSelectedMusic(MusicInfo music) {
        // fileState 1 and 4 show the unsupported-format toast, 2 the too-short toast and 3 a
        // gravity-placed unsupported toast, each returning before anything is added; other states
        // go on to the compatibility check.
        if (music == null) {
            return;
        }
        int state = music.fileState;
        switch (state) {
            case 1:
                ToastManager.showResourceWithOptions(R.string.unsupport_audio_format, -1, 1);
                return;
            case 2:
                ToastManager.showResourceWithOptions(R.string.music_time_short, -1, 1);
                return;
            case 3:
                ToastManager.showResourceWithGravity(R.string.unsupport_audio_format, 0);
                return;
            case 4:
                ToastManager.showResourceWithOptions(R.string.unsupport_audio_format, -1, 1);
                return;
            default:
                if (music.path != null) {
                    Logger.info("MusicConfigFragment", "setOtherAppMusicPlay() duration:" + music.duration + " musicPath:" + music.path);
                    TimeUtil.resetStartTime();//重置时间
                    //mp3文件兼容性检测
                    int code = Tools.AudioIsValidOrNot(music.path, FileManager.getTmpRootDir());
                    // musicValid is only logged; the code stops here only for a result of 0, so
                    // any other non-1 result still adds the track.
                    boolean musicValid = code == 1 ? true : false;
                    Logger.info("MusicConfigFragment", "setOtherAppMusicPlay() musicValid:" + musicValid + " checkedTime:" + TimeUtil.getElapsedTime());
                    if (code == 0) {
                        // A result of 0 shows an explanatory dialog and logs an event instead of
                        // adding the track.
                        DialogUtils.showMessageDialog(activity, activity.getString(R.string.select_music_cannot_support_tip), true);
                        AnalyticsEvents.logEvent(activity, "SELECT_MUSIC_CANNOT_SUPPORT_TIP");
                        return;
                    }
                }
                break;
        }

        String pathKey = PathKeyUtil.getPathKey(music.path);
        // Tracks are deduplicated by path key, so picking the same file twice plays it without
        // adding a second row.
        if (!addedPaths.containsKey(pathKey)) {
            addedPaths.put(pathKey, 1);//已经添加过来就不再添加
            musicList.add(music);
            adapter.setMusicList(musicList);
        }
        if (listener == null && activity != null) {
            listener = (MusicListListener) activity;
        }
        // The host receives the track in an Intent under "item" with the same arguments as a list
        // click.
        if (listener != null) {
            Intent intent = new Intent();
            intent.putExtra("item", music);
            listener.onResult(0, 1, intent);
        }
        if (musicPlayer == null && activity != null && mediaPlayer != null) {
            musicPlayer = new MusicListHost(activity, mediaPlayer, (MusicListListener) activity, repository);
        }
        if (musicPlayer != null) {
            // Any loading dialog still open is closed first so it does not sit over the preview
            // dialog.
            if (activity != null && !activity.isFinishing() && !VideoEditorApplication.isActivityDestroyed(activity)) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();//根据是否正在加载处理
                }
            }
            musicPlayer.setMusicInfo(music, editorMode);
            musicPlayer.openDialog();
        }
    }

    /**
     * 根据Uri加载音乐
     * 首先查询数据库，数据库找不到再从本地文件目录查找
     */
    public MusicInfo buildMusicFromUri(Uri uri) {
        MusicInfo music = new MusicInfo();
        if (uri == null) {
            music.fileState = 3;
            return music;
        }
        if (uri.toString().contains("file://")) {
            String musicPath = URLDecoder.decode(uri.toString().split("file://")[1]);
            int pos = musicPath.lastIndexOf("/");
            // The substring starts at the last slash, so the name keeps it: "/sdcard/a b.mp3"
            // gives "/a b.mp3".
            music.name = musicPath.substring(pos, musicPath.length());
            music.artist = activity.getString(R.string.no_artist);
            music.time = SystemUtility.getTimeMinSecFormt(0);
            music.duration = 0;
            music.albumArtist = "";
            music.express = "";
            music.musicName = musicPath.substring(pos, musicPath.length());
            music.musicUser = activity.getString(R.string.no_artist);
            music.songId = 0L;
            music.albumId = 0L;
            music.path = musicPath;
            music.type = false;
            music.isplay = false;
            // Accepted only when the path is an audio file and passes the compatibility check with
            // result 1; the duration stays 0.
            if (MediaFileUtil.isAudioFile(musicPath) && Tools.AudioIsValidOrNot(musicPath, FileManager.getTmpRootDir()) == 1) {
                music.fileState = 0;
            } else {
                music.fileState = 1;
            }
        } else {
            //从数据库查找
            Cursor cursor = null;
            try {
                // Only the first row is read, and with false the compatibility check runs; an
                // empty cursor leaves the fresh MusicInfo untouched.
                cursor = activity.getContentResolver().query(uri, null, null, null, sortOrder);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    music = buildMusicFromCursor(cursor, false);
                }
            } catch (Exception e) {
                music.fileState = 3;
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        //加载失败且名称为空时，重新从本地文件目录查找
        if (music.fileState != 0 && TextUtils.isEmpty(music.name)) {
            String path = FileUtil.getPathFromUri(activity, uri);
            if (FileUtil.fileExists(path) && MediaFileUtil.isAudioFile(path) && Tools.AudioIsValidOrNot(path, FileManager.getTmpRootDir()) == 1) {
                music.name = path.substring(path.lastIndexOf("/") + 1, path.length());
                music.artist = activity.getString(R.string.no_artist);
                music.time = SystemUtility.getTimeMinSecFormt(0);
                music.duration = 0;
                music.albumArtist = "";
                music.express = "";
                music.musicName = music.name;
                music.musicUser = activity.getString(R.string.no_artist);
                music.songId = 0L;
                music.albumId = 0L;
                music.path = path;
                music.type = false;
                music.isplay = false;
                music.fileState = 0;
            }
        }
        return music;
    }

    /**
     * 从数据库加载音乐信息
     * @param cursor  查询后的结果
     * @param checkWaveExtractOption 为true时跳过格式检查
     * @return
     */
    private MusicInfo buildMusicFromCursor(Cursor cursor, boolean checkWaveExtractOption) {
        // Sets fileState 1 for a missing path or a rejected file, 2 for tracks under one second
        // and 4 for unreadable files or any exception; on success fileState is not assigned, and
        // queryLocalMusic keeps such rows only when that value is 0.
        MusicInfo music = new MusicInfo();
        try {
            // Without a DATA column there is no file path, so the row is rejected before any other
            // column is read.
            if (cursor.getColumnCount() <= 0 || cursor.getColumnIndex(Media.DATA) == -1) {
                music.fileState = 1;
                return music;
            }
            String musicPath = cursor.getString(cursor.getColumnIndex(Media.DATA));//音乐路径
            // Paths shorter than five characters are rejected as unusable.
            if (musicPath == null || musicPath.length() < 5) {
                music.fileState = 1;
                return music;
            }
            // The file name is the fallback title, replaced by the TITLE column when present;
            // "/m/song.mp3" gives "song.mp3".
            String display_name = musicPath.substring(musicPath.lastIndexOf("/") + 1, musicPath.length());//文件名称
            String music_user = activity.getString(R.string.no_artist);
            //标题
            if (cursor.getColumnIndex(Media.TITLE) != -1) {
                display_name = cursor.getString(cursor.getColumnIndex(Media.TITLE));//根据索引来得到相对应的列
            }
            //艺术家
            if (cursor.getColumnIndex(Media.ARTIST) != -1) {
                music_user = cursor.getString(cursor.getColumnIndex(Media.ARTIST));
            }
            //持续时间（为0时再从文件本身读取）
            int music_time = 0;
            if (cursor.getColumnIndex(Media.DURATION) != -1) {
                music_time = cursor.getInt(cursor.getColumnIndex(Media.DURATION));
            }
            //歌曲ID
            long songId = 0;
            if (cursor.getColumnIndex(Media._ID) != -1) {
                songId = cursor.getLong(cursor.getColumnIndex(Media._ID));
            }
            //专辑ID
            long albumId = 0;
            if (cursor.getColumnIndex(Media.ALBUM_ID) != -1) {
                albumId = cursor.getLong(cursor.getColumnIndex(Media.ALBUM_ID));
            }
            Logger.info(null, "song_id=" + songId + "   album_id=" + albumId);
            //歌手未知时查询到的值是<unknown>
            if ((music_user == null) || MediaStore.UNKNOWN_STRING.equals(music_user)) {
                music_user = activity.getString(R.string.no_artist);
            }
            // Rejects files of size 0 and files named videoShowBgMusic with their own extension,
            // for example ".../videoShowBgMusic.mp3".
            if (musicPath == null || musicPath.endsWith("videoShowBgMusic." + TextFileUtils.getFileExtension(musicPath)) || FileUtil.getFileSize(musicPath) == 0) {//文件不存在或为背景音乐文件
                music.fileState = 1;
                return music;
            }
            // The name is set before the format checks, so a rejected row still carries a name,
            // which stops buildMusicFromUri from falling back to a file lookup.
            music.name = display_name;
            // checkWaveExtractOption true skips the compatibility check, leaving only the
            // audio-extension test.
            if (MediaFileUtil.isAudioFile(musicPath) && (checkWaveExtractOption || Tools.AudioIsValidOrNot(musicPath, FileManager.getTmpRootDir()) == 1)) {
                if (music_time == 0) {//从数据库读取不到，需要再去读取文件
                    try {
                        // If create returns null, getDuration throws and the prepare-based read
                        // below is tried instead.
                        MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(musicPath));
                        music_time = mp.getDuration();//单位毫秒
                        mp.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        //使用MediaPlayer-prepare方式尝试读取
                        try {
                            MediaPlayer mp = new MediaPlayer();
                            mp.setDataSource(musicPath);
                            mp.prepare();
                            music_time = mp.getDuration();
                            mp.release();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // When neither player can read the file it is marked unreadable (4)
                            // and returned without other fields.
                            music.fileState = 4;
                            return music;
                        }
                    }
                }
                // Durations are in milliseconds, so a 850 ms clip is marked too short (2) and 1000
                // ms or more is accepted.
                if (music_time < 1000) {
                    music.fileState = 2;
                    return music;
                }
                music.artist = music_user;
                music.time = SystemUtility.getTimeMinSecFormt(music_time);
                music.duration = music_time;
                music.albumArtist = music_user;
                music.express = "";
                music.musicName = display_name;
                music.musicUser = music_user;
                music.songId = songId;
                music.albumId = albumId;
                music.path = musicPath;
                music.type = false;
                music.isplay = false;
            } else {
                music.fileState = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the row marks it unreadable, so callers see state 4
            // instead of an exception.
            music.fileState = 4;
        }
        return music;
    }
}
