/*
 * Shows the user's saved videos as a paged list and lets them pick several for deletion. Once the
 * view exists and the fragment is visible, loadData runs loadVideosAsync on a worker thread. On
 * first run with an empty store, that method fills VideoManager by scanning the video folders,
 * then returns the first page, and the result is posted to the main-thread handler, which builds
 * the adapter. Scrolling to the last row fetches the next page off-thread and hands it to the
 * handler as a message to append. A long press starts select mode; deletion comes from the buttons
 * or from events 26 and 27.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.adapter.MyStudioAdapter2;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.control.DataLoadCallback;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.video.model.VideoInfo;
import app.video.model.VideoManager;

import org.melvetor.danmaku.helper.SystemUtility;

@SuppressLint("ValidFragment")
public class VideoListFragment extends Fragment implements View.OnClickListener{
    private LinearLayout emptyLayout;
    private ListView listView;
    private MyStudioAdapter2 adapter;
    private VideoManager dataManager;
    /**
     * Passed to startActivityForResult in launchIntent; public so the host can set it, and -1
     * until it does.
     */
    public int requestCode = -1;
    private ProgressBar progressBar;
    private View footerView;
    private Activity activity;
    /**
     * Makes setUserVisibleHint trigger loadData only once per attachment; onAttach and onDestroy
     * reset it.
     */
    private boolean hasAttached;
    /**
     * Rows per database query, and also the threshold that decides whether further pages may
     * exist.
     */
    private int pageSize = 10;
    /**
     * Total pages, as the ceiling of count over pageSize: 23 videos with pageSize 10 gives 3.
     * Worker threads write it, and ScrollLoadListener ignores scrolling while it is 1 or less.
     */
    private int pageCount = 1;
    /**
     * Cleared when a page fetch starts and set again by the handler when the page arrives, so at
     * most one scroll fetch runs at a time.
     */
    private boolean canLoadMore = true;
    /**
     * Header rows subtracted from list positions before they are used as database offsets; nothing
     * here changes it from 0.
     */
    private int headerCount = 0;
    /**
     * Row that was long-pressed to start select mode. The click that follows the same press on
     * that row is skipped once, and the field is then reset to -1.
     */
    private int selectPosition;
    private boolean isViewCreated = false;
    private boolean isUserVisible = false;
    private TextView createButton;
    public boolean isSelectMode = false;
    /**
     * Holds the same VideoInfo objects as videoList, each marked with isSelect 1, so removing them
     * by reference also removes them from the list.
     */
    final List<VideoInfo> selectedItems = new ArrayList<>();
    /**
     * Replaced as a whole when the first page loads and appended to for later pages; the adapter
     * is handed this list.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    private EventReceiver eventReceiver = new EventReceiver();
    /**
     * Every message is treated as a page of VideoInfo, since only what 100 is sent. The posted
     * Runnables from loadData run on this handler without passing through handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<VideoInfo> list = (List<VideoInfo>) msg.obj;
            videoList.addAll(list);
            adapter.setVideos(videoList);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            canLoadMore = true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // Reset so the next visible hint after a re-attach loads the data again.
        hasAttached = false;
        super.onAttach(activity);
    }


    @Override
    public void onClick(final View v) {
        // btn_cancel leaves select mode and btn_delete asks for confirmation; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
                exitSelectMode();
                break;
            case R.id.btn_delete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_shots,null);
        registerEvents();
        listView = (ListView) layoutView.findViewById(R.id.draftbox_listview);
        listView.setOnScrollListener(new ScrollLoadListener());
        emptyLayout = (LinearLayout) layoutView.findViewById(R.id.layout_my_studio_null);
        createButton = (TextView) layoutView.findViewById(R.id.tv_create_one);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.pb_load_videos);
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer acts as a loading row until the first page is posted; onSuccess then removes
        // it.
        listView.addFooterView(footerView);
        // Falls back to getActivity when onAttach(Activity) did not run before the view was
        // created.
        if (activity == null) {
            activity = VideoListFragment.this.getActivity();
        }
        // Set before loadData so that, if the fragment is already visible, the first page loads
        // right away.
        isViewCreated = true;
        // The shared VideoManager from the application; all reads, counts and deletes go through
        // it.
        dataManager = VideoEditorApplication.getInstance().getVideoManager();
        loadData();
        setListeners();
        return layoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        hasAttached = false;
        if (null != adapter) {
            adapter.releaseImageLoader();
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

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * A pager calls this when the page is shown or hidden. The first time the page becomes visible
     * after attaching, with an activity known, it calls loadData. If the view is not built yet,
     * loadData does nothing, and onCreateView performs the load instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUserVisible = true;
            if (!hasAttached && null != activity) {
                hasAttached = true;
                if (activity == null) {
                    Activity mainActivity = this.getActivity();
                    if (mainActivity == null) {
                        return;
                    }
                    activity = mainActivity;
                }
                loadData();
            }
        } else {
            isUserVisible = false;
        }
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }

    /**
     * Recomputes pageCount on a worker thread after a deletion. With pageSize 10 and headerCount
     * 0, an adapter count of 9 or more triggers a fresh database count; a smaller count means a
     * single page.
     */
    private void updatePageCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter.getCount() + 1 >= pageSize + headerCount) {
                        int size = dataManager.count();
                        pageCount = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                    } else {
                        pageCount = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Outside select mode, taps on rows do nothing here.
                if (isSelectMode) {
                    if (selectPosition != position) {
                        // Toggles isSelect and the row's selectBackView overlay directly on the
                        // clicked view, so no adapter refresh is needed for a single tap.
                        if (videoList.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).
                                    setVisibility(View.GONE);
                            videoList.get(position).isSelect = 0;
                            selectedItems.remove(videoList.get(position));
                        } else {
                            ((View) view.findViewById(R.id.selectBackView)).
                                    setVisibility(View.VISIBLE);
                            videoList.get(position).isSelect = 1;
                            selectedItems.add(videoList.get(position));
                        }
                        // After every toggle, publishes event 24 with type 0 and the current
                        // number of selected items.
                        MyStudioBatchDeleteInfo entity = new MyStudioBatchDeleteInfo();
                        entity.setType(0);
                        entity.setSize(selectedItems.size());
                        EventCenter.getInstance().publish(24, entity);
                    } else {
                        selectPosition = -1;
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Only the first long press counts; while select mode is on, long presses are
                // ignored. It vibrates for 50 ms, selects the pressed row and redraws the rows in
                // select mode.
                if (!isSelectMode) {
                    Vibrator vibrator = (Vibrator) activity.getSystemService(
                            Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    isSelectMode = true;
                    adapter.setSelectMode(isSelectMode);
                    selectPosition = position;
                    ((View) view.findViewById(R.id.selectBackView)).
                            setVisibility(View.VISIBLE);
                    videoList.get(position).isSelect = 1;
                    selectedItems.add(videoList.get(position));
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo entity = new MyStudioBatchDeleteInfo();
                    entity.setType(0);
                    entity.setSize(selectedItems.size());
                    EventCenter.getInstance().publish(24, entity);
                }
                // Returning false lets the normal click fire too; selectPosition makes the click
                // handler skip that one click instead of toggling the row back off.
                return false;
            }
        });
        // Opens EditorChooseActivityTab with the input and editor extras, then finishes the host
        // activity.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), EditorChooseActivityTab.class);
                intent.putExtra("type", "input");
                intent.putExtra("load_type", "image/video");
                intent.putExtra("bottom_show", "true");
                intent.putExtra("editortype", "editor_video");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private boolean hasBeenVisible = false;

    /**
     * Runs only when both isViewCreated and isUserVisible hold; onCreateView and
     * setUserVisibleHint each call it, so whichever happens second performs the load.
     */
    private void loadData() {
        if (isViewCreated) {
            if (isUserVisible) {
                loadVideosAsync(activity, new DataLoadCallback() {
                    @Override
                    public void onFailed(String error) {
                        // Callbacks arrive on the worker thread, so every view change is posted to
                        // the main-thread handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, the empty layout is shown only if nothing has been
                                // loaded yet, leaving any existing rows on screen.
                                if (videoList == null || videoList.size() == 0) {
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Object object) {
                        final List<VideoInfo> videos = (List<VideoInfo>) object;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the list and builds a new adapter each time. It removes
                                // the loading footer and hides the progress bar whether or not any
                                // videos came back.
                                videoList = videos;
                                if (videoList == null || videoList.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                                adapter = new MyStudioAdapter2(activity, videoList, VideoListFragment.this, MyStudioAdapter2.ShareMode.Normal, isSelectMode, dataManager);
                                listView.setAdapter(adapter);
                                listView.removeFooterView(footerView);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        }

    }

    private final class ScrollLoadListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
            // Returns early while pageCount is still 1, including before loadVideosAsync has
            // counted the store.
            if (pageCount <= 1) {
                return;
            }
            // Acts only when the last row is visible. count is the number of pages already shown:
            // with pageSize 10 and pageCount 3, 10 rows give 1, so a fetch starts at offset 10. 20
            // rows give 2, so a fetch starts at offset 20. 23 rows give 3, and since 4 exceeds 3,
            // nothing more is fetched.
            if (listView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount - headerCount > 0) {
                int count = (totalItemCount - headerCount) % pageSize == 0 ? (totalItemCount - headerCount) / pageSize
                        : (totalItemCount - headerCount) / pageSize + 1;
                if (count + 1 <= pageCount) {
                    if (!canLoadMore) {
                        return;
                    }
                    canLoadMore = false;
                    // Adding the footer raises totalItemCount by one, but canLoadMore blocks a
                    // second fetch until handleMessage removes the footer again.
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The offset is the number of data rows already shown, so each
                                // page continues where the last one ended.
                                List<VideoInfo> list = dataManager.listPage(totalItemCount - headerCount, pageSize);
                                handler.sendMessage(handler.obtainMessage(100, list));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {

        }
    }


    /**
     * EventReceiver handles both ids; onDestroy removes them again through unregisterEvents.
     */
    private void registerEvents() {
        EventCenter.getInstance().addListener(Integer.valueOf(26), this.eventReceiver);
        EventCenter.getInstance().addListener(Integer.valueOf(27), this.eventReceiver);
    }

    private void unregisterEvents() {
        EventCenter.getInstance().removeListener(26, this.eventReceiver);
        EventCenter.getInstance().removeListener(27, this.eventReceiver);
    }

    /**
     * Scans the primary video folder. With two SD cards, it also scans the second folder if that
     * exists and is a different path, and otherwise creates it. Failures on the second card are
     * swallowed.
     */
    public void scanLocalVideos() {
        String path1 = FileManager.ensureVideoEditDir(1);
        File file1 = new File(path1);
        scanDirectory(file1);
        if (VideoEditorApplication.hasTwoSdCards) {
            try {
                String path2 = FileManager.ensureVideoEditDir(2);
                if (FileUtil.fileExists(path2) && !path1.equals(path2)) {
                    File file2 = new File(path2);
                    scanDirectory(file2);
                } else {
                    FileUtil.createDir(path2);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Nothing changes until the dialog's confirm button is pressed.
     */
    public void confirmDelete() {
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Removes the records from the store, then for each item deletes the file, drops
                // it from videoList, recomputes pageCount and runs a MediaScanner on the deleted
                // path.
                dataManager.removeAll(selectedItems);
                for (VideoInfo item : selectedItems) {
                    final String pathName = item.filePath;
                    FileUtil.deleteFile(pathName);
                    videoList.remove(item);
                    updatePageCount();
                    new MediaScanner(activity, new File(pathName));
                }
                adapter.updateVideos(videoList);
                // Flags MainActivity that the studio contents changed and clears its stored video
                // path.
                MainActivity.isStudioChanged = true;
                MainActivity.studioVideoPath = "";
                // Also clears selectedItems and publishes event 25.
                exitSelectMode();
            }

        });
    }

    /**
     * When the adapter holds a full page or more, this only recomputes pageCount. Otherwise it
     * fetches pageSize rows starting at the adapter count plus one minus headerCount; with 4 rows
     * that is offset 5. A non-empty result is appended through the handler.
     */
    public void loadMore() {
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter.getCount() + 1 >= pageSize + headerCount) {
                        int size = dataManager.count();
                        pageCount = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                    } else {
                        List<VideoInfo> list = dataManager.listPage(adapter.getCount() + 1 - headerCount, pageSize);
                        if (list != null && list.size() > 0) {
                            handler.sendMessage(handler.obtainMessage(100, list));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // On first run with an empty database, fills it from the video folders before loading the first page.
    private void loadVideosAsync(final Context context, final DataLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int size = dataManager.count();
                    // The scan runs only when the first-run flag is unset and the store is empty;
                    // the flag is set afterwards, so later launches skip the scan.
                    if (!UserPrefs.isMyVideoDataInit(context) && size == 0) {
                        scanLocalVideos();
                        UserPrefs.setMyVideoDataInit(context, true);
                    }
                    List<VideoInfo> videoList = dataManager.listPage(0, pageSize);
                    // The first page is delivered before pageCount is computed, so scroll loading
                    // can start only after the following count finishes.
                    callback.onSuccess(videoList);
                    // A first page shorter than pageSize means everything fits on one page, so the
                    // store is not counted again.
                    if (videoList.size() >= pageSize) {
                        size = dataManager.count();
                        pageCount = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the count, scan or query reaches the callback as
                    // onFailed.
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * Resets every selected item's isSelect, clears the selection and redraws the rows in normal
     * mode.
     */
    public void exitSelectMode() {
        if (isSelectMode) {
            for (VideoInfo item : selectedItems) {
                item.isSelect = 0;
            }
            selectedItems.clear();
            isSelectMode = false;
            adapter.setSelectMode(isSelectMode);
            adapter.notifyDataSetChanged();
            // Shows the empty layout when a deletion removed every row.
            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        // Event 25 is published even when select mode was not on.
        EventCenter.getInstance().publish(25, null);
    }

    // Walks the directory tree and stores every supported video in the database; the filter result is unused.
    private void scanDirectory(File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                // Names without a dot are treated as possible folders and scanned recursively.
                // Named files with an unsupported extension are ignored.
                if (name.indexOf('.') != -1) {
                    if (SystemUtility.isSupVideoFormat(TextFileUtils.getFileExtension(name))) {
                        // Empty files and files that DeviceUtil rejects are skipped without being
                        // stored.
                        if (file.length() == 0) {
                            return true;
                        }
                        String pathName = file.getAbsolutePath();

                        if (!DeviceUtil.videoIsSupportedOrNot(pathName)) {
                            return true;
                        }
                        VideoInfo info = new VideoInfo();
                        info.filePath = pathName;
                        info.fileSize = formatFileSize(file.length());
                        info.videoName = file.getName();
                        info.showTime = file.lastModified();
                        try {
                            // Takes the duration from element 3 of the Tools result. If that
                            // throws, it falls back to element 3 of BitmapRotator.getVideoInfo,
                            // and if both fail, videoDuration stays unset.
                            Tools.loadFfmpegLibrary();
                            info.videoDuration =
                                    SystemUtility.getTimeMinSecNoMilliFormt(
                                            Tools.getVideoRealWidthHeight(file.getAbsolutePath())[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                info.videoDuration =
                                        SystemUtility.getTimeMinSecNoMilliFormt(
                                                BitmapRotator.getVideoInfo(file.getAbsolutePath())[3]);
                            } catch (Exception exception) {
                                e.printStackTrace();
                            }
                        }
                        info.isShowName = 0;
                        // Stores the file name without its extension as newName, with isShowName
                        // 0.
                        info.newName = FileUtil.removeExtension(file.getName());
                        dataManager.add(info);
                        return true;
                    }
                } else {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    }
                }
                return false;
            }

        });
    }

    /**
     * Uses binary units and the pattern "#.00". For example, 1536 becomes 1.5, so the result is
     * "1.50K", and 500 becomes "500.00B". Zero gives ".00B", but scanDirectory never passes
     * zero-length files.
     */
    public String formatFileSize(long l) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String fileSizerStr = "";
        if (l < 1024) {
            fileSizerStr = decimalFormat.format((double) l) + "B";
        } else if (l < 1048576) {
            fileSizerStr = decimalFormat.format((double) l / 1024) + "K";
        } else if (l < 1073741824) {
            fileSizerStr = decimalFormat.format((double) l / 1048576) + "M";
        } else {
            fileSizerStr = decimalFormat.format((double) l / 1073741824) + "G";
        }
        return fileSizerStr;
    }

    /**
     * Starts the intent from the host activity, so the result is delivered to the activity's
     * onActivityResult rather than this fragment's.
     */
    public void launchIntent(Intent launchIntent) {
        activity.startActivityForResult(launchIntent, requestCode);
    }

    /**
     * Event 26 opens the delete confirmation dialog and event 27 leaves select mode; other ids are
     * ignored.
     */
    private class EventReceiver implements EventListener {
        @Override
        public void onMessage(final EventMessage msg) {
            switch (msg.getId()) {
                case 26:
                    confirmDelete();
                    break;
                case 27:
                    exitSelectMode();
                    break;
            }
        }
    }
}
