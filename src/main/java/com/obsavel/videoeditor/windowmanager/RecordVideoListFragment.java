/*
 * Shows the recorded videos as a list and lets the user play, multi-select, delete and send a
 * video to compression. Loading runs on a worker thread that drops database rows whose files are
 * gone, then posts the fresh list to handler, which passes it to showList to build the adapter on
 * the main thread. Selection state is kept in step in three places: the ListView checked flags,
 * checkedStates (shared with the adapter) and selectedItems. A header view takes list row 0, so
 * every click position is shifted by one before indexing videoItems. Broadcasts and EventBus
 * events trigger reloads, compression and floating-window visibility changes.
 */
package com.obsavel.videoeditor.windowmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.activity.VideoPreviewActivity;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.event.CompressClickEvent;
import com.obsavel.videoeditor.event.FloatVisibilityEvent;
import com.obsavel.videoeditor.event.VipBuyEvent;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.RobotoBoldTextView;
import app.ads.EventLogger;

import app.analytics.Analytics;
import app.util.AppStatusUtil;


import app.ads.BuildFlavor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.melvetor.danmaku.helper.SystemUtility;

/**
 * Lists the recorded videos and handles selection, deletion, playback and compression.
 */
public class RecordVideoListFragment extends BaseFragment
        implements View.OnClickListener{

    private static final String TAG = RecordVideoListFragment.class.getSimpleName();
    /**
     * Set in onAttach and used for the DAO, dialogs, toasts and broadcasts, so those need the
     * fragment attached.
     */
    private Context context;
    /**
     * Items checked in select mode. toggleItemSelection fills it; deleteSelected and
     * cancelSelection empty it.
     */
    private List<VideoItem> selectedItems = new ArrayList<>();
    private RelativeLayout videoEmptyLayout;
    private RelativeLayout editBar;
    private ListView videoList;
    /**
     * Backing list of the adapter, replaced on each showList. Index i here is ListView row i + 1
     * because of the header.
     */
    ArrayList<VideoItem> videoItems;
    private TextView selectNumText;
    private TextView totalNumText;
    private LinearLayout cancelSelectLayout;
    private LinearLayout delSelectLayout;
    private ImageLoader dataHelper;
    /**
     * Passed to the adapter, so writes here change which rows it draws as checked. Keyed by index
     * into videoItems.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Set when a non-VIP user taps compress on an item. openCompressActivity only proceeds while
     * it is true and resets it, so one tap opens the compressor at most once.
     */
    private boolean compressPending;
    /**
     * The item whose compress button was tapped last; openCompressActivity reads it.
     */
    VideoItem currentItem;
    Unbinder unbinder;
    VideoListAdapter adapter;
    RelativeLayout vipBuyHome;
    RobotoBoldTextView vipRecorderText;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Runs on the looper of the thread that creates the fragment. onDestroy clears it and sets it
     * to null so the loader thread stops posting.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1: reload the items from the DB, 2: show the loaded items
            switch (msg.what) {
                case 1:
                    loadVideos();
                    break;
                case 2:
                    // obj is the list loadVideos read from VideoDao. The cast is unchecked, so
                    // only that sender may post what 2.
                    List<VideoItem> videoItemList = (List<VideoItem>) msg.obj;
                    showList(videoList, dataHelper, videoItemList);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // Both layouts must contain every id looked up below, including progressBar, which the
        // view binding requires.
        if (BuildFlavor.getVersionCode() == 1) {
            v = inflater.inflate(R.layout.new1_fragment_record_video_list, container,
                    false);
        } else {
            v = inflater.inflate(R.layout.fragment_record_video_list, container,
                    false);
        }
        unbinder = ButterKnife.bind(this, v);
        videoList = (ListView) v.findViewById(R.id.lv_video_list);
        videoEmptyLayout = (RelativeLayout) v.findViewById(R.id.rl_video_empty);
        editBar = (RelativeLayout) v.findViewById(R.id.rl_edit_bar);
        cancelSelectLayout = (LinearLayout) v.findViewById(R.id.ll_cancel_select);
        delSelectLayout = (LinearLayout) v.findViewById(R.id.ll_del_select);
        selectNumText = (TextView) v.findViewById(R.id.tv_select_num);
        totalNumText = (TextView) v.findViewById(R.id.tv_total_num);
        videoList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The header holds the VIP banner and occupies row 0, which is why the click handlers
        // subtract one from the position.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_video_list_header,null);
        vipBuyHome = (RelativeLayout) headerView.findViewById(R.id.rl_vip_buy_home);
        vipRecorderText = (RobotoBoldTextView) headerView.findViewById(R.id.tv_vip_vrecoder);
        videoList.addHeaderView(headerView);
        // A top padding of 10 dp with clipToPadding off lets rows scroll through the padding area
        // instead of being cut off at it.
        videoList.setPadding(0, VideoCodecUtils.dpToPx(videoList.getContext(), 10), 0, 0);
        videoList.setClipToPadding(false);
        dataHelper = ImageLoader.getInstance(getActivity());

        if (videoList != null && dataHelper != null) {
            // The first load only happens when storage write permission is already granted.
            // Otherwise the list stays empty until a refresh broadcast arrives.
            if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(1);
            }
        }

        // The receiver and the EventBus registration below are undone in onDestroyView, so each
        // view creation must register exactly once. EventBus throws if the same subscriber
        // registers twice.
        registerRefreshReceiver();
        // VIP users never see the buy banner; updateVipBuyView hides it when a VipBuyEvent
        // arrives.
        if (AppStatusUtil.isVip(context)) {
            vipBuyHome.setVisibility(View.GONE);
        }
        adjustTextSize();
        bindListeners();
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Dropping pending messages and nulling the handler keeps a finished load from calling
            // showList on a destroyed view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // Stores the current time in milliseconds through UserPrefs each time the fragment is
        // destroyed.
        UserPrefs.setVideoGuideVip(getContext(), System.currentTimeMillis());
    }

    /**
     * Asks for confirmation before deleting the selected items.
     */
    private void confirmDelete() {
        // With nothing selected, only a toast is shown. Otherwise the dialog's confirm button runs
        // deleteSelected and its cancel button does nothing.
        if (selectedItems.size() != 0) {
            DialogUtils.showCustomButtonsDialog(
                    context, null,
                    context.getString(R.string.sure_delete_file),
                    "", "", v -> deleteSelected(),
                    v -> {
                    }, null, true);
        } else {
            ToastManager.show(getResources().getString(
                    R.string.string_select_no_content));
        }
    }

    /**
     * Shows the spinner on the main thread, then reads and cleans the DB on a worker thread;
     * showList hides the spinner again.
     */
    private void loadVideos() {
        if(mProgressBar != null){
            mProgressBar.setVisibility(View.VISIBLE);
        }
        new Thread(() -> {
            VideoDao videoDao = new VideoDao(getActivity());
            List<VideoItem> videoItems = videoDao.getAllVideos();
            if (videoItems != null && videoItems.size() > 0) {
                // Rows whose stored path no longer exists on disk are deleted, so the list does
                // not offer a file removed outside the app. Rows with a null name are kept.
                for (int j = 0; j < videoItems.size(); j++) {
                    VideoItem item = videoItems.get(j);
                    String name = item.getName();
                    if (name != null && !new File(name).exists()) { //check video exsit or not
                        videoDao.deleteByPath(name);
                    }
                }
            }

            // Reads again so the posted list reflects the deletions just made.
            videoItems = videoDao.getAllVideos();

            Message msg;
            // No message is posted once the activity is gone or finishing.
            if(getActivity()==null || getActivity().isFinishing()){
                return;
            }

            if (handler != null) {
                msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = videoItems;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("videoDbRefresh");
        filter.addAction("update_record_list");
        if (getActivity() != null) {
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    /**
     * Reloads the list when the video DB or the record list changes.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("scott", "on receive action=" + intent.getAction());

            if (intent != null) {
                String action = intent.getAction();

                // Both actions mean the DB may have changed. deleteSelected sends videoDbRefresh
                // itself, so a delete also triggers a reload here.
                if (action.equals("videoDbRefresh")
                        || action.equals("update_record_list")) {
                    if (videoList != null && dataHelper != null) {
                        // cancelSelection uses the adapter, and a non-empty videoItems means
                        // showList has already built it.
                        if(videoItems != null && videoItems.size() != 0) {
                            cancelSelection();
                        }
                        // Reloads from the DB through the same path as the first load.
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    };

    private void bindListeners() {
        // Tapping the VIP banner only logs an event with the source "home".
        vipBuyHome.setOnClickListener(view -> EventLogger.logEvent3(context, "home"));
        delSelectLayout.setOnClickListener(this);
        cancelSelectLayout.setOnClickListener(this);
        setItemClickListener();
        setItemLongClickListener();
    }

    private void setItemClickListener(){
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header, so tapping the first video gives position 1 and clickPos 0.
                // The header itself gives -1, which the bounds check below rejects outside select
                // mode.
                final int clickPos = position - 1;

                // While the edit bar is visible the list is in select mode, and a tap toggles the
                // checkbox instead of opening the item.
                if (editBar.getVisibility() == View.VISIBLE) {
                    toggleItemSelection(view, clickPos);
                } else {
                    if (videoItems.size() > clickPos && clickPos >= 0) {
                        if(videoItems.get(clickPos).getDuration() == 0){
                            Logger.info("xtt", "setOnListViewItemClickListener");
                            openItem(videoItems.get(clickPos));
                        }
                    } else {
                        Logger.error(TAG, "click index not correct：" + clickPos + " size is:" + videoItems.size());
                    }
                }
            }
        });
    }

    private void setItemLongClickListener() {
        videoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's parent must be a FrameLayout for this cast. The 100 pixel bottom
                // margin leaves room for the edit bar, and cancelSelection sets it back to 0.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoList.getLayoutParams();
                layoutParams.bottomMargin = 100;
                videoList.setLayoutParams(layoutParams);
                // Asks the floating window to hide while selecting; cancelSelection posts "show"
                // to bring it back.
                EventBus.getDefault().post(new
                        FloatVisibilityEvent("hidden"));
                editBar.setVisibility(View.VISIBLE);
                adapter.setSelectMode(true);
                // The pressed row becomes the first selection, using the same header offset as a
                // tap.
                toggleItemSelection(view, position - 1);
                return true;
            }
        });
    }

    private void adjustTextSize() {
        // Only a screen width of exactly 480, as DeviceUtil reports it, gets the smaller 15 sp
        // banner text.
        if (DeviceUtil.getScreenWidth(getActivity()) == 480) {
            vipRecorderText.setTextSize(15);
        }
    }

    private void openCompressActivity(){
        // Runs only after a compress tap set compressPending. Clearing the flag first means a
        // repeated VipBuyEvent does not open the compressor twice.
        if (adapter != null && compressPending) {
            compressPending = false;
            if(currentItem != null) {
                // A failure to load the FFmpeg library is only logged; the size lookup below still
                // runs.
                try {
                    Tools.loadFfmpegLibrary();
                } catch (Throwable t) {
                    Logger.error(TAG, t.toString());
                }
                int[] realSize = Tools.getVideoRealWidthHeight(currentItem.getName());
                Intent intent = new Intent(getContext(), TrimActivity.class);

                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(currentItem.getName());
                intent.putExtra("editor_type", "compress");
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", arrayList);
                intent.putExtra("name", currentItem.getUrl());
                intent.putExtra("path", currentItem.getName());
                // The fourth entry of the array from Tools.getVideoRealWidthHeight is passed as
                // the duration. The compress screen gets the same one-item playlist and path
                // extras as the preview screen.
                intent.putExtra("duration", realSize[3]);
                startActivity(intent);
            }
        }
    }
    /**
     * Handles the cancel and delete buttons of the edit bar.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_cancel_select) {
            cancelSelection();
        } else if (id == R.id.ll_del_select) {
            confirmDelete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView registered. The view binding is released after super, so
        // mProgressBar is null afterwards.
        EventBus.getDefault().unregister(this);
        if (getActivity() != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCompressClickEvent(CompressClickEvent event) {
        // This event only clears the pending compress request, so a later VipBuyEvent will not
        // open the compressor.
        compressPending = false;
        Logger.error("updateCompressClickEvent");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipBuyView(VipBuyEvent event){
        // The banner is hidden and a pending compress request, if any, is carried out.
        vipBuyHome.setVisibility(View.GONE);
        openCompressActivity();
    }

    private VideoItem createAdItem() {
        if (AppStatusUtil.isVip(context)) {
            return null;
        }
        new VideoItem();
        return null;
    }

    /**
     * Deletes the files of the selected items.
     */
    private void deleteSelected() {
        String path;
        Intent intent;
        VideoDao dbHelper = new VideoDao(context);
        // Entries with an empty path are skipped here, but they are still removed from the shown
        // list below.
        for (VideoItem item : selectedItems) {
            path = item.getName();
            if (!TextUtils.isEmpty(path)) {
                dbHelper.deleteByPath(path);
                FileUtil.deleteFile(path);
                // A media scan of the deleted path lets the system media store drop its entry.
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(path)));
                context.sendBroadcast(intent);
            }
        }

        // This broadcast also reaches this fragment's own receiver, which cancels the selection
        // and reloads from the DB.
        context.sendBroadcast(new Intent("videoDbRefresh"));

        editBar.setVisibility(View.GONE);
        // The local list is updated at once so the rows vanish before the reload finishes. Checks
        // are cleared before selectedItems is emptied.
        videoItems.removeAll(selectedItems);
        setAllChecked(false);
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        ToastManager.show(getResources().getString(
                R.string.string_video_deleted_succuss));
    }

    private void cancelSelection() {
        // Undoes everything the long click set up: the floating window is shown again, checks are
        // cleared, the edit bar is hidden, the adapter leaves select mode and the list's bottom
        // margin is reset.
        EventBus.getDefault().post(new
                FloatVisibilityEvent("show"));
        setAllChecked(false);
        editBar.setVisibility(View.GONE);
        selectedItems.clear();
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoList.getLayoutParams();
        layoutParams.bottomMargin = 0;
        videoList.setLayoutParams(layoutParams);
    }


    /**
     * Display the video items loaded from the DB, newest first.
     */
    private void showList(ListView list, ImageLoader dl,
                          List<VideoItem> mItems) {
        if(mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }
        // A new list replaces the old one, and the adapter is rebuilt below to match it.
        videoItems = new ArrayList();

        if (mItems != null && mItems.size() > 0) {
            List<VideoItem> items = mItems;
            // items is the same list object as mItems, so this reverses the caller's list in place
            // before copying it.
            Collections.reverse(items);
            videoItems.addAll(mItems);
            VideoItem item = createAdItem();
            if (item != null && !Prefs.isProFlagSet(getActivity())) {
                // With fewer than four videos the extra item goes at the end. Otherwise it takes
                // index 3; for example, six videos show three, then the extra item, then three
                // more.
                if(items.size() < 4){
                    videoItems.add(item);
                } else {
                    //下标从0开始,角标我们显示是从1开始
                    videoItems.add(3, item);
                }
            }
            setEmptyVisibility(View.GONE);
        } else {
            // With no videos the empty layout shows. When the pro flag is set and an extra item
            // exists, the method returns before any adapter is set.
            setEmptyVisibility(View.VISIBLE);
            VideoItem item = createAdItem();
            if (item != null) {
                if (Prefs.isProFlagSet(getActivity())) {
                    return;
                }
                videoItems.add(item);
            }
        }

        // checkedStates is handed over by reference, so setAllChecked and toggleItemSelection
        // change what the adapter draws.
        adapter = new VideoListAdapter(context, videoItems, dl, videoEmptyLayout, checkedStates);
        list.setAdapter(adapter);
        adapter.setListener((videoItem -> {
            // VIP users only get a redraw. A non-VIP tap records the item and waits for a
            // VipBuyEvent, unless the "compress" preference is 1; in that case it is reset to 0
            // and the compressor opens at once.
            if (AppStatusUtil.isVip(context)) {
                adapter.notifyDataSetChanged();
                return;
            }
            compressPending = true;
            currentItem = videoItem;
            Analytics.getInstance(context).logAction("SUB_SHOW_LIST_COMPRESSION", "订阅展示_压缩列表页引导");
            if(Prefs.getIntPref(context, "compress", 0) == 1) {
                Prefs.putIntPref(context, "compress",  0);
                openCompressActivity();
            }
        }));
    }

    private void setAllChecked(boolean b){
        // Covers indices 0 to size minus 1 of videoItems, in both checkedStates and the ListView
        // checks.
        for (int i = 0; i < videoItems.size(); i++) {
            checkedStates.put(i, b);
            videoList.setItemChecked(i, b);
        }
    }

    /**
     * Opens a video in the preview screen, other files in another app.
     */
    private void openItem(VideoItem item) {
        AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_PLAY");
        Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_PLAY", "RecordVideoListAdapter");
        File file = new File(item.getName());

        // A missing file shows a deleted-video toast and nothing opens.
        if (item.getName() == null || !file.exists()) {
            ToastManager.show(context.getString(R.string.string_the_video_deleted_text));
            return;
        }

        try {
            // getPosition selects the handler: 0 opens the in-app preview, 1 an external audio
            // viewer, 2 an external image viewer.
            if(item.getPosition() == 0 ){
                String path = item.getName();
                // Takes the text after the last slash; for example, /sdcard/Movies/a.mp4 gives
                // a.mp4, whose format decides whether the preview accepts it.
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                if(!SystemUtility.isSupVideoFormatPont(fileName)){
                    ToastManager.showResourceWithOptions(R.string.unregnizeformat, -1, 1);
                    return;
                }
                Tools.loadFfmpegLibrary();
                int[] realSize = Tools.getVideoRealWidthHeight(item.getName());
                Intent intent = new Intent(context, VideoPreviewActivity.class);

                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(item.getName());
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", arrayList);
                intent.putExtra("name", item.getUrl());
                intent.putExtra("path", item.getName());
                intent.putExtra("realSize", realSize);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("file://" +item.getName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri =  FileProvider.getUriForFile(context,
                                context.getPackageName() + ".fileprovider",file);
                }

                if (item.getPosition() == 1) {
                    intent.setDataAndType(uri, "audio/*");
                } else if (item.getPosition() == 2) {
                    intent.setDataAndType(uri, "image/*");
                }
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        onOpenFinished();
    }

    private void toggleItemSelection(View view, int position) {
        // The row's tag must be the adapter's VideoViewHolder. position is already header-adjusted
        // and indexes videoItems.
        final VideoListAdapter.VideoViewHolder vh = (VideoListAdapter.VideoViewHolder) view.getTag();
        vh.selectCheckBox.toggle();
        videoList.setItemChecked(position, vh.selectCheckBox.isChecked());
        checkedStates.put(position, vh.selectCheckBox.isChecked());

        if (vh.selectCheckBox.isChecked()) {
            // Each call flips the checkbox, so an item is added when it becomes checked and
            // removed when it becomes unchecked.
            selectedItems.add(videoItems.get(position));
        } else {
            selectedItems.remove(videoItems.get(position));
        }

        // When VideoListAdapter.isEnabled() is true, the total shown is one less than the list
        // size; for example, 5 items display "/4".
        if (VideoListAdapter.isEnabled()) {
            selectNumText.setText("" + (selectedItems.size()));
            totalNumText.setText("/" + (videoItems.size() - 1));
        } else {
            selectNumText.setText("" + (selectedItems.size()));
            totalNumText.setText("/" + (videoItems.size()));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    public void setEmptyVisibility(int visibility) {
        videoEmptyLayout.setVisibility(visibility);
    }

    private void onOpenFinished() {

    }

}
