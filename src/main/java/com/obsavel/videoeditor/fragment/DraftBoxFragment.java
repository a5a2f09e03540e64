/*
 * Shows the user's saved drafts as a paged list and lets each one be opened in the editor,
 * exported, copied, deleted or renamed. loadData asks loadDrafts for the first page, which
 * DraftBoxRunnable reads from DraftManager on a worker thread and stores in cachedDrafts; a
 * delayed runnable on messageHandler then builds a DraftAdapter over that same list and switches
 * between the empty layout and the list. When the list is scrolled to its end,
 * LoadMoreScrollListener fetches the next page on a worker thread and posts it to messageHandler,
 * which appends it. A long press starts selection mode, tracked both in selectedDrafts and in each
 * entity's isSelect flag, and the selection count is published through EventCenter; batch delete
 * and cancel arrive as button clicks or as EventCenter messages. Rename state kept in renamedName,
 * renamePosition and renameOrdinal is read later when a row launches the editor or the share
 * screen.
 */
package com.obsavel.videoeditor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.facebook.ads.MediaView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.control.DataLoadCallback;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.gsonentity.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.draft.DraftEntity;
import app.draft.DraftManager;
import app.video.model.VideoInfo;
import app.video.model.VideoManager;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * A Fragment that keeps a reference to its host activity and shares one draft list between itself
 * and its adapter, so positions reported by the list view index both the same way.
 */
@SuppressLint("ValidFragment")
public class DraftBoxFragment extends Fragment implements OnClickListener {
    /**
     * Host activity, set in onAttach and filled from getActivity in onCreateView if still null; it
     * is the context for dialogs, the vibrator and every activity launch made here.
     */
    private Activity activity;

    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView createOneView;
    private DraftAdapter adapter;
    private View footerView;

    private ProgressBar progressBar;
    // 1 = loaded, 2 = load failed
    private int loadState;
    /**
     * Row that started selection mode through a long press; the item-click handler skips that row
     * once so the click that follows the press does not undo the selection, then resets it to -1.
     */
    private int selectedPosition;

    /**
     * Drafts requested per page; every offset and page count in this class is derived from it.
     */
    private int pageSize = 10;
    /**
     * Number of pages in the store, computed as ceil(count / pageSize); while it stays 1 the
     * scroll listener loads nothing more.
     */
    private int pageCount = 1;
    /**
     * Cleared while a page fetch is running and set again by messageHandler, so only one scroll
     * fetch runs at a time.
     */
    private boolean canLoadMore = true;
    /**
     * Subtracted from list item counts to get draft offsets; it is never changed here, so offsets
     * equal item counts.
     */
    private int extraCount = 0;
    /**
     * Set once the view hierarchy exists; the load callback only builds the adapter after this is
     * true.
     */
    private boolean viewCreated = false;

    /**
     * True while rows are being picked for batch deletion; getView and both item listeners branch
     * on it.
     */
    public boolean selectMode = false;
    /**
     * Entities picked in selection mode, in the order they were tapped; each one also has isSelect
     * set to 1 until cancelSelection clears it.
     */
    final List<DraftEntity> selectedDrafts = new ArrayList<>();

    /**
     * Makes the first visible moment trigger one load; reset in onAttach and onDestroy so a new
     * attachment loads again.
     */
    private boolean loadRequested;
    /**
     * Replaced by DraftAdapter.setDrafts with the adapter's own list, so after the first load the
     * fragment and the adapter hold the same List object.
     */
    private List<DraftEntity> drafts = new ArrayList<>();

    /**
     * Name given by the last rename or by the duplicate-name lookup on open or share; sent as the
     * "name" extra unless another row was renamed.
     */
    private String renamedName = "";
    /**
     * Row index of the last rename, or -1 before any rename; used to decide whether renamedName
     * applies to the row being opened.
     */
    private int renamePosition = -1;
    private int renameOrdinal = 0;

    private PopupMenu popupMenu;

    private boolean hasBeenVisible = false;

    /**
     * Stores the activity before calling super and clears loadRequested, so the next visibility
     * after attaching starts a fresh load.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        loadRequested = false;
        super.onAttach(activity);
    }

    /**
     * Routes the two selection-bar buttons to the same actions that the EventCenter receiver
     * triggers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancelSelection();
                break;
            case R.id.btn_delete:
                showBatchDeleteDialog();
                break;
        }
    }

    /**
     * Builds the list screen: registers for EventCenter messages, installs the scroll listener and
     * adds the loading footer before any adapter is set, then starts the load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shots, null);

        registerEvents();

        listView = rootView.findViewById(R.id.draftbox_listview);
        emptyLayout = rootView.findViewById(R.id.layout_my_studio_null);
        createOneView = rootView.findViewById(R.id.tv_create_one);

        listView.setOnScrollListener(new LoadMoreScrollListener());

        progressBar = rootView.findViewById(R.id.pb_load_videos);

        // This footer acts as a loading indicator; it stays while the first page loads and is
        // removed once the adapter is installed.
        footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);

        listView.addFooterView(footerView);

        if (activity == null) {
            activity = getActivity();
        }

        viewCreated = true;
        // Dropping the old adapter lets the load callback build a new one for this view, since it
        // only does so while adapter is null.
        adapter = null;
        loadData();
        initListeners();

        return rootView;
    }

    /**
     * Removes this fragment's receiver from the shared EventCenter and clears the adapter's image
     * cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        loadRequested = false;

        if(adapter != null) {
            adapter.release();
        }
    }

    /**
     * Pairs with onResume so analytics session timing covers only the time the screen is in the
     * foreground.
     */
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
     * Called when a pager shows or hides this page. The first time it becomes visible with an
     * activity attached it loads the drafts once; otherwise, while cachedDrafts is still null (for
     * example after a failed load), it tries again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!loadRequested && activity != null) {
                loadRequested = true;

                if (null == activity) {
                    if (getActivity() == null) {
                        return;
                    } else {
                        activity = getActivity();
                    }
                }

                loadData();
            } else if (cachedDrafts == null) {
                loadData();
            }
        }

        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }

    /**
     * Must pass the same eventReceiver instance that registerEvents added, so the listener added
     * for each id is the one removed.
     */
    private void unregisterEvents() {
        // 28: batch delete confirmed, 29: batch selection cancelled
        EventCenter.getInstance().removeListener(28, this.eventReceiver);
        EventCenter.getInstance().removeListener(29, this.eventReceiver);
    }

    /**
     * Wires the row tap, row long-press and "create one" handlers; it is called from onCreateView
     * after the list view is found.
     */
    private void initListeners() {
        // OnItemClickListener for pick mode
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps only matter in selection mode; outside it, the row's thumbnail and buttons
                // handle clicks themselves.
                if (selectMode) {
                    //选择模式-点击
                    if (selectedPosition != position) {
                        // The overlay is changed on the tapped view at once and isSelect is
                        // changed too, so a later getView draws the same state.
                        if (drafts.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            drafts.get(position).isSelect = 0;
                            selectedDrafts.remove(drafts.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            drafts.get(position).isSelect = 1;
                            selectedDrafts.add(drafts.get(position));
                        }
                        // Publishes the selection size under id 24 with type 1 after every toggle;
                        // for example, after three rows are picked the size sent is 3.
                        MyStudioBatchDeleteInfo myStudioBatchDeleteInfo = new MyStudioBatchDeleteInfo();
                        myStudioBatchDeleteInfo.setType(1);
                        myStudioBatchDeleteInfo.setSize(selectedDrafts.size());
                        EventCenter.getInstance().publish(24, myStudioBatchDeleteInfo);
                    } else {
                        selectedPosition = -1;
                    }
                }
            }
        });

        // OnItemLongClickListener for pick mode
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press while already selecting does nothing.
                if (selectMode) {
                } else {
                    // Gives a 50 ms vibration, enters selection mode with the pressed row
                    // selected, and redraws every row so getView applies the selection-mode
                    // overlay rules.
                    Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
                    vib.vibrate(50);
                    selectMode = true;
                    selectedPosition = position;
                    view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    drafts.get(position).isSelect = 1;
                    selectedDrafts.add(drafts.get(position));
                    adapter.notifyDataSetChanged();

                    MyStudioBatchDeleteInfo myStudioBatchDeleteInfo = new MyStudioBatchDeleteInfo();
                    myStudioBatchDeleteInfo.setType(1);
                    myStudioBatchDeleteInfo.setSize(selectedDrafts.size());
                    EventCenter.getInstance().publish(24, myStudioBatchDeleteInfo);
                }
                // Returning false leaves the press unconsumed, so the list also delivers an item
                // click for this row when the finger lifts; selectedPosition absorbs that click.
                return false;
            }
        });

        // Opens the media chooser for a new video edit and finishes the host activity, so Back
        // does not return to this list.
        createOneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到编辑页面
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


    /**
     * Single receiver instance so the same object can be both added and removed in EventCenter.
     */
    private DraftEventReceiver eventReceiver = new DraftEventReceiver();

    /**
     * Maps incoming EventCenter messages to the batch-delete dialog or to leaving selection mode,
     * the same actions as the buttons handled in onClick.
     */
    private class DraftEventReceiver implements EventListener {
        @Override
        public void onMessage(EventMessage event) {
            switch (event.getId()) {
                case 28:
                    showBatchDeleteDialog();
                    break;
                case 29:
                    cancelSelection();
                    break;
            }
        }
    }

    /**
     * Starts the first-page load. onSuccess runs on the caller's thread for a cache hit and on a
     * worker thread otherwise, so all view changes are posted to messageHandler.
     */
    private void loadData() {
        loadDrafts(activity, new DataLoadCallback() {
            @Override
            public void onFailed(String errorCode) {
                loadState = 2;
            }

            @Override
            public void onSuccess(Object data) {
                // Only the first result is kept, so later visibility changes reuse the same list
                // instead of reading the store again.
                if (cachedDrafts == null) {
                    cachedDrafts = (List<DraftEntity>) data;
                }
                // The adapter is built only once the view exists and no adapter is set yet, after
                // a 250 ms delay on messageHandler.
                if (viewCreated && cachedDrafts != null && adapter == null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If two loads both posted this runnable, the second finds a filled
                            // adapter and does nothing.
                            if (adapter != null && adapter.getCount() > 0) {
                                return;
                            }

                            adapter = new DraftAdapter(activity);

                            // An empty first page shows the empty layout with its "create one"
                            // link instead of the list.
                            if (cachedDrafts == null || cachedDrafts.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }

                            loadState = 1;
                            listView.setAdapter(adapter);
                            progressBar.setVisibility(View.GONE);
                            // After this call the adapter, the fragment's drafts field and
                            // cachedDrafts all point to the same list, so later appends and
                            // removals show in all three.
                            adapter.setDrafts(cachedDrafts);
                            // The first page is on screen, so the loading footer added in
                            // onCreateView is taken away.
                            listView.removeFooterView(footerView);
                        }
                    }, 250);
                }
            }
        });
    }

    /**
     * Listens for the batch-delete and cancel-selection ids; unregisterEvents removes the same
     * pair on destroy.
     */
    private void registerEvents() {
        EventCenter.getInstance().addListener(Integer.valueOf(28), this.eventReceiver);
        EventCenter.getInstance().addListener(Integer.valueOf(29), this.eventReceiver);
    }

    /**
     * Loads the next page when the last row becomes visible and the store holds more pages than
     * the list shows.
     */
    private final class LoadMoreScrollListener implements OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, final int totalItemCount) {
            // With one page or fewer known there is nothing more to load; pageCount is only raised
            // when the first page comes back full.
            if (pageCount <= 1) {
                return;
            }
            // page = ceil((totalItemCount - extraCount) / pageSize), the number of pages already
            // shown; for example 20 items give 2 and 23 items give 3.
            int page = (totalItemCount - extraCount) % pageSize == 0 ?
                    (totalItemCount - extraCount) / pageSize : (totalItemCount - extraCount) / pageSize + 1;
            // Fetches only when the last visible row is the last item, the list is not empty, one
            // more page exists and no fetch is running; with 25 drafts (pageCount 3) it fetches at
            // 10 and 20 items and stops at 25 because page 3 + 1 > 3.
            if (listView.getLastVisiblePosition() + 1 == totalItemCount
                    && (totalItemCount - extraCount) > 0
                    && page + 1 <= pageCount
                    && canLoadMore) {
                // Cleared before the thread starts so repeated onScroll calls during the fetch do
                // not start more threads; messageHandler sets it again.
                canLoadMore = false;

                listView.addFooterView(footerView);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoEditorApplication videoEditorApplication = VideoEditorApplication.getInstance();
                            // The next page starts at the number of drafts already listed, for
                            // example offset 10 after the first page.
                            List<DraftEntity> newDrafts = videoEditorApplication.getDraftManager()
                                    .getDrafts(totalItemCount - extraCount, pageSize);
                            // The page travels as the message object to the main-thread handler,
                            // which adds it to the adapter.
                            messageHandler.sendMessage(messageHandler.obtainMessage(100, newDrafts));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }

        }
    }

    /**
     * Bound to the looper of the thread that constructed the fragment. It runs the posted
     * adapter-building runnable, and for every message it treats obj as a list of drafts, appends
     * it through the adapter, removes the loading footer if present and allows the next scroll
     * fetch.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<DraftEntity> drafts = (List<DraftEntity>) msg.obj;

            adapter.addDrafts(drafts);
            adapter.notifyDataSetChanged();

            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }

            canLoadMore = true;
        }
    };

    /**
     * First page as returned by DraftManager; loadDrafts returns it directly when it is set, and
     * after setDrafts it is the same object as the adapter's list.
     */
    List<DraftEntity> cachedDrafts = null;

    /**
     * Redraws at once so the new name shows, then writes the renamed entity with insertDraftRecord
     * on a worker thread and logs the result.
     */
    private void saveRenamedDraft(final DraftEntity draft) {
        adapter.notifyDataSetChanged();

        new Thread(new Runnable() {
            public void run() {
                try {
                    DraftManager draftManager = VideoEditorApplication.getInstance().getDraftManager();
                    Logger.debug("ShotsFragment", "deleteDraftBoxDataFile: " +
                            draftManager.insertDraftRecord(draft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs after the row has already left the adapter. It deletes the draft on a worker thread,
     * then either recounts pages or fills up the short list. For example, with 15 rows (14 after
     * removal) 14 + 1 >= 10, so 24 stored drafts give pageCount 3; with 8 rows (7 after removal)
     * it fetches up to 10 drafts from offset 8 and posts any found to messageHandler.
     */
    private void deleteDraft(DraftEntity draft) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DraftManager draftManager = VideoEditorApplication.getInstance().getDraftManager();
                    draftManager.readDraftFile(draft.filePath);
                    Logger.debug("ShotsFragment", "deleteDraftBoxDataFile: " +
                            draftManager.deleteDraft(draft));

                    if (adapter.getCount() + 1 >= pageSize + extraCount) {
                        int count = draftManager.getDraftCount();
                        pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                    } else {
                        List<DraftEntity> newDrafts = draftManager.getDrafts(adapter.getCount() + 1
                                - extraCount, pageSize);
                        if (newDrafts != null && newDrafts.size() > 0) {
                            messageHandler
                                    .sendMessage(messageHandler.obtainMessage(100, newDrafts));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes a batch on a worker thread, then recomputes pageCount if the list still holds at
     * least a full page, or sets it to 1, which stops scroll loading. For example 12 rows left and
     * 12 stored give ceil(12 / 10) = 2.
     */
    private void deleteDrafts(List<DraftEntity> drafts) {
        DraftManager draftManager = VideoEditorApplication.getInstance().getDraftManager();
        new Thread(new Runnable() {
            public void run() {
                try {
                    draftManager.deleteDrafts(drafts);
                    //剩余视频条数多于页大小就重新计算页数，否则设置为1
                    if (adapter.getCount() + 1 >= pageSize + extraCount) {
                        int countNum = draftManager.getDraftCount();
                        pageCount = countNum % pageSize == 0 ? countNum / pageSize : countNum / pageSize + 1;
                    } else {
                        pageCount = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for confirmation; on confirm the selected entities leave the shared list at once and
     * the adapter is given the list again so it redraws.
     */
    public void showBatchDeleteDialog() {
        DialogUtils.showConfirmDialog(activity,
                activity.getString(R.string.sure_delete),
                activity.getString(R.string.sure_delete_file), false,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (DraftEntity draft : selectedDrafts) {
                            // List.remove(Object) removes the first equal element, so each
                            // selected entity is taken out once even if it appears more than once.
                            drafts.remove(draft);
                        }
                        adapter.setDrafts(drafts);

                        // A copy is handed to the worker because cancelSelection clears
                        // selectedDrafts right after, possibly before the background deletion
                        // reads it.
                        List<DraftEntity> deletedDrafts = new ArrayList<>();
                        deletedDrafts.addAll(selectedDrafts);
                        deleteDrafts(deletedDrafts);

                        MainActivity.debugModeEnabled = true;
                        MainActivity.currentPath = "";

                        // Ends selection mode, clears every isSelect flag and shows the empty
                        // layout if no rows remain.
                        cancelSelection();
                    }
                });
    }

    /**
     * Returns cachedDrafts synchronously when present; otherwise reads the first page on a new
     * thread, and the callback then runs on that thread.
     */
    public void loadDrafts(Context context, DataLoadCallback callback) {
        if (cachedDrafts != null) {
            callback.onSuccess(cachedDrafts);
            return;
        }
        new Thread(new DraftBoxRunnable(callback)).start();
    }

    /**
     * On confirm, the row at position is removed from the adapter's list and redrawn before the
     * store is touched; if it was the last row the empty layout replaces the list, then
     * deleteDraft removes the stored draft in the background.
     */
    public void showDeleteDialog(final Context context, final int position, final DraftEntity draft) {
        DialogUtils.showConfirmDialog(context,
                context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file), false,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        deleteDraft(draft);
                    }
                });
    }

    /**
     * Reads the first page (offset 0, pageSize drafts) and reports it through the callback before
     * counting pages. pageCount is only recomputed when the page is full: 10 drafts returned and
     * 23 stored give pageCount 3, while 7 returned leave it at 1. Any exception is reported to
     * onFailed with "ERROR".
     */
    class DraftBoxRunnable implements Runnable {
        DataLoadCallback callback;

        public DraftBoxRunnable(DataLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                VideoEditorApplication application = VideoEditorApplication.getInstance();
                DraftManager draftBoxDataManager = application.getDraftManager();
                List<DraftEntity> newDrafts = draftBoxDataManager.getDrafts(0, pageSize);
                callback.onSuccess(newDrafts);

                if (newDrafts.size() >= pageSize) {
                    int count = draftBoxDataManager.getDraftCount();
                    pageCount = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed("ERROR");
            }
        }
    }

    /**
     * Clears isSelect on every picked entity, empties the selection and redraws so the overlays
     * disappear; the empty layout is shown if a batch delete left no rows. Id 25 is published in
     * every case, even when selection mode was not active.
     */
    public void cancelSelection() {
        if (selectMode) {
            for (DraftEntity draft : selectedDrafts) {
                draft.isSelect = 0;
            }

            selectedDrafts.clear();
            selectMode = false;
            adapter.notifyDataSetChanged();

            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        EventCenter.getInstance().publish(25, null);
    }

    /**
     * Adapter over a list it shares with the fragment; addDrafts and removeItem change that list
     * without notifying, so callers must call notifyDataSetChanged.
     */
    public class DraftAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Loads row thumbnails; release clears its cache when the fragment is destroyed.
         */
        public ImageLoader imageLoader;
        private List<DraftEntity> drafts;

        private LayoutInflater inflater;

        public DraftAdapter(Context context) {
            this.context = context;
            this.imageLoader = new ImageLoader(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Points both the fragment's field and the adapter's field at the same list, keeping
         * positions from the list view valid for both.
         */
        public void setDrafts(List<DraftEntity> drafts) {
            DraftBoxFragment.this.drafts = drafts;
            this.drafts = drafts;

            notifyDataSetChanged();
        }

        /**
         * Appends in place, which also grows cachedDrafts when it is the same list; no redraw
         * happens here.
         */
        public void addDrafts(List<DraftEntity> newDrafts) {
            drafts.addAll(newDrafts);
        }

        /**
         * Positions past the end are ignored, so a stale tag removes nothing instead of throwing.
         */
        public void removeItem(int position) {
            if (position < drafts.size()) {
                drafts.remove(position);
            }
        }

        @Override
        public int getCount() {
            if (drafts != null) {
                return drafts.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id; ids change when rows are inserted or removed.
            return position;
        }

        /**
         * Caches the row's child views on the row itself so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            public ImageView thumbView;
            public ImageView stateIconView;
            public RelativeLayout moreMenuLayout;
            public RelativeLayout shareLayout;

            public TextView titleView;
            public View emptyView;
            public TextView timeView;
            public RelativeLayout durationLayout;
            public ImageView durationIconView;
            public TextView durationView;

            public RelativeLayout itemLayout;
            public LinearLayout selectBackView;

            public FrameLayout adLayout;
        }

        /**
         * A new row is inflated and its click listeners attached once; a recycled row only gets
         * new position tags, because each listener reads the position from the tag when clicked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.mystudio_listview_item_new, null);
                holder = new ViewHolder();

                holder.itemLayout = view.findViewById(R.id.ll_my_studo);
                holder.selectBackView = view.findViewById(R.id.selectBackView);

                // thumb
                holder.thumbView = view.findViewById(R.id.iv_thumb);
                holder.thumbView.setOnClickListener(new ThumbClickListener());
                // The tag is the row position the thumbnail listener reads when clicked.
                holder.thumbView.setTag(position);

                // video/image state
                holder.stateIconView = view.findViewById(R.id.iv_state_icon);
                holder.stateIconView.setOnClickListener(new ThumbClickListener());
                holder.stateIconView.setTag(position);
                holder.stateIconView.setBackgroundResource(R.drawable.my_studio_edit_icon);

                // bottom menu
                holder.moreMenuLayout = view.findViewById(R.id.rl_more_menu);
                holder.moreMenuLayout.setOnClickListener(new MoreMenuClickListener());
                holder.moreMenuLayout.setTag(position);

                holder.shareLayout = view.findViewById(R.id.rl_share);
                holder.shareLayout.setTag(position);
                holder.shareLayout.setOnClickListener(new ShareClickListener());

                holder.titleView = view.findViewById(R.id.tv_title);
                holder.emptyView = view.findViewById(R.id.view_empty);
                holder.durationLayout = view.findViewById(R.id.rl_duration);
                holder.timeView = view.findViewById(R.id.tv_time);

                holder.durationIconView = view.findViewById(R.id.tv_duration_icon);
                holder.durationView = view.findViewById(R.id.tv_duration);

                // Ads
                holder.adLayout = view.findViewById(R.id.fl_ad);

                RelativeLayout r_ad = view.findViewById(R.id.rl_ad);
                MediaView iv_ad_cover = view.findViewById(R.id.iv_ad_cover);
                TextView tv_ad_name = view.findViewById(R.id.tv_ad_name);
                TextView tv_ad_paper = view.findViewById(R.id.tv_ad_paper);
                LinearLayout ll_ad_choices = view.findViewById(R.id.ad_choices);
                TextView tv_fb_install = view.findViewById(R.id.btn_fb_install);
                ImageView iv_ad_goto = view.findViewById(R.id.iv_ad_goto);

                view.setTag(holder);
            } else {
                // Recycled rows keep their listeners, so only the position tags are updated here.
                holder = (ViewHolder) view.getTag();

                holder.thumbView.setTag(position);
                holder.stateIconView.setTag(position);
                holder.moreMenuLayout.setTag(position);
                holder.shareLayout.setTag(position);
            }

            // init data
            DraftEntity draft = drafts.get(position);
            if (draft != null) {
                // Entries with adType 3 or 7 hide both the item layout and the ad layout; every
                // other value shows the item layout.
                if (draft.adType == 3) {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                } else if (draft.adType == 7) {
                    holder.itemLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                } else {
                    holder.itemLayout.setVisibility(View.VISIBLE);
                    holder.adLayout.setVisibility(View.GONE);
                }

                String filePath = draft.showPicPath;
                // The thumbnail comes from showPicPath, loaded with the "hsview_big" option.
                imageLoader.displayImage(filePath, holder.thumbView, "hsview_big");

                // Two-digit month and day, four-digit year, three spaces, then a 24-hour time.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
                holder.timeView.setText(sdf.format(new Date(draft.showTime)));

                // title
                holder.titleView.setText(draft.drafName);

                // With a shown name the title and spacer appear and the time and duration use 12sp
                // with the with-title color and margins; without one they use 14sp with the
                // no-title values. New layout params are built on every bind so a recycled row
                // never keeps the other style.
                if (draft.isShowName == 1) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.emptyView.setVisibility(View.VISIBLE);

                    // time
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
                    holder.durationLayout.setLayoutParams(params);

                    // duration
                    holder.durationIconView.setImageResource(R.drawable.my_studio_time_icon);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params1.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
                    holder.durationView.setLayoutParams(params1);
                    holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
                    holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.emptyView.setVisibility(View.GONE);

                    holder.timeView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.tv_time);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.setMargins(0, (int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
                    holder.durationLayout.setLayoutParams(params);

                    // duration
                    holder.durationIconView.setImageResource(R.drawable.my_studio_time_icon_no_title);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
                    params1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params1.setMargins((int) context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
                    holder.durationView.setLayoutParams(params1);
                    holder.durationView.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
                    holder.durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                }

                // duration
                if (draft.drafDuration == 0) {
                    holder.durationLayout.setVisibility(View.GONE);
                } else {
                    holder.durationLayout.setVisibility(View.VISIBLE);
                    holder.durationView.setText(SystemUtility.getTimeMinSecFormt(draft.drafDuration));
                }
            }

            // Reset first because a recycled row may still show a previous row's overlay; it is
            // shown again only in selection mode for entries with isSelect 1.
            holder.selectBackView.setVisibility(View.GONE);
            if (selectMode) {
                if (draft.isSelect == 1) {
                    holder.selectBackView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBackView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Opens a draft in the editor. The listed entity is reloaded from its file and validated;
         * if that fails or it has no project database a message dialog is shown and nothing else
         * happens. Name, duration and ordinal fields are then copied from the listed entity onto
         * the loaded one before launching.
         */
        public class ThumbClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                int position = (Integer) ((ImageView) v).getTag();
                DraftEntity item = null;

                // Takes the entry from the adapter and falls back to the fragment's list; both
                // normally hold the same list.
                if (adapter.getCount() > position) {
                    item = (DraftEntity) adapter.getItem(position);
                } else if (drafts.size() > position) {
                    item = drafts.get(position);
                }
                DraftManager draftBoxDataManager = VideoEditorApplication.getInstance().getDraftManager();

                DraftEntity draft = null;
                if (item != null) {
                    draft = draftBoxDataManager.validateDraft(draftBoxDataManager.readDraftFile(item.filePath));
                }

                if (draft == null || draft.getPreviewProjectDatabase() == null) {
                    DialogUtils.showMessageDialog(context,
                            getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            });

                    return;
                }

                if (item != null) {
                    draft.drafName = item.drafName;
                    draft.drafDuration = item.drafDuration;
                    draft.isShowName = item.isShowName;
                    draft.ordinal = item.ordinal;
                    draft.ordinalName = item.ordinalName;
                }

                MediaDatabase mediaDatabase = draft.getPreviewProjectDatabase();
                if (mediaDatabase == null) {
                    return;
                }
                // A theme with id above 1 and a set path whose config.json file is missing is
                // cleared and the theme is set up again with no entity.
                if (mediaDatabase.getFxThemeU3DEntity() != null && (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
                        && !TextUtils.isEmpty(mediaDatabase.getFxThemeU3DEntity().u3dThemePath)) {
                    String jsonPath = mediaDatabase.getFxThemeU3DEntity().u3dThemePath + "config.json";
                    File jsonFile = new File(jsonPath);
                    if (!jsonFile.exists()) {
                        mediaDatabase.setThemeU3dEntity(null);
                        mediaDatabase.initThemeU3D(null, true, false, false);
                    }
                }
                mediaDatabase.isDraft = true;

                // For drafts with versionCode 0, every text or sticker whose config x value is
                // non-zero has its config position and size moved into the live fields and the
                // config fields zeroed; entries whose config x is 0 are left as they are.
                if (draft.versionCode == 0) {
                    for (TextEntity te : mediaDatabase.getTextList()) {
                        if (te.config_offset_x != 0) {
                            te.offset_x = te.config_offset_x;
                            te.offset_y = te.config_offset_y;
                            te.size = te.config_size;
                            te.config_offset_x = 0;
                            te.config_offset_y = 0;
                            te.config_size = 0;
                        }
                    }

                    for (FxStickerEntity se : mediaDatabase.getStickerList()) {
                        if (se.configStickerPosX != 0) {
                            se.stickerPosX = se.configStickerPosX;
                            se.stickerPosY = se.configStickerPosY;
                            se.stickerWidth = se.configStickerWidth;
                            se.stickerHeight = se.configStickerHeight;
                            se.configStickerPosX = 0;
                            se.configStickerPosY = 0;
                            se.configStickerWidth = 0;
                            se.configStickerHeight = 0;
                        }
                    }
                    for (FxStickerEntity se : mediaDatabase.getDrawStickerList()) {
                        if (se.configStickerPosX != 0) {
                            se.stickerPosX = se.configStickerPosX;
                            se.stickerPosY = se.configStickerPosY;
                            se.stickerWidth = se.configStickerWidth;
                            se.stickerHeight = se.configStickerHeight;
                            se.configStickerPosX = 0;
                            se.configStickerPosY = 0;
                            se.configStickerWidth = 0;
                            se.configStickerHeight = 0;
                        }
                    }
                }

                // For drafts with a shown name, an existing exported video with the same name gets
                // a numbered suffix: ordinal 0 gives "(1)", and a video "Trip" with ordinal 2
                // gives "Trip(3)" with renameOrdinal 3.
                if (drafts.get(position).isShowName == 1) {
                    VideoManager videoManager = new VideoManager(context);
                    renamedName = draft.drafName;
                    VideoInfo videoInfo = videoManager.findByNewName(renamedName);
                    if (videoInfo == null) {
                    } else {
                        String fName = videoInfo.newName;
                        int ordinal = videoInfo.ordinal;
                        if (ordinal == 0) {
                            renamedName = fName + "(" + 1 + ")";
                            renameOrdinal = 1;
                        } else {
                            renamedName = fName + "(" + (ordinal + 1) + ")";
                            renameOrdinal = ordinal + 1;
                        }
                    }
                }

                Intent intent = new Intent(activity, EditorActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("draftboxentity", draft);
                intent.putExtras(mBundle);
                intent.putExtra("selected", 0);
                intent.putExtra("isone_clip", "false");

                // Sends an empty name when a different row was renamed last; for example
                // renamePosition 4 and a click on row 2 give "", while renamePosition -1 or 2
                // gives renamedName.
                intent.putExtra("name", renamePosition != position && renamePosition != -1 ? "" : renamedName);
                intent.putExtra("ordinal", renameOrdinal);

                // Passes DraftManager's static hasMissingFile flag along as "isClipDel".
                intent.putExtra("isClipDel", DraftManager.hasMissingFile);

                // The host activity is finished so the editor replaces this screen.
                activity.startActivity(intent);
                activity.finish();
            }
        }

        /**
         * Exports a draft through the share screen after the same reload, validation, metadata
         * copy and versionCode 0 migration as the thumbnail listener, without the theme check.
         */
        class ShareClickListener implements OnClickListener {
            /**
             * Launches the share screen with the project, the rename extras for this row and the
             * clip type's third entry as the 1080p flag, then finishes the host activity.
             */
            private void OnShare(View v, MediaDatabase export) {
                Intent intent = new Intent();
                intent.setClass(context, ShareActivity.class);
                intent.putExtra("tag", 3);
                intent.putExtra("serializableImgData", export);
                intent.putExtra("exporttype", "4");

                // Same name rule as when opening in the editor, using the row position stored in
                // the clicked view's tag.
                intent.putExtra("name",
                        renamePosition != (Integer) v.getTag() && renamePosition != -1 ? "" : renamedName);
                intent.putExtra("ordinal", renameOrdinal);
                boolean isClip1080p = (Boolean) export.getClipType()[2];
                intent.putExtra("isClip1080p", isClip1080p);
                VideoEditorApplication.shareEntryType = 0;
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
                AnalyticsEvents.logEvent(context, "CLICK_EXPORT_IN_MY_DRATFS");

                int position = (Integer) v.getTag();
                DraftEntity item = null;

                if (adapter.getCount() > position) {
                    item = (DraftEntity) adapter.getItem(position);
                } else if (drafts.size() > position) {
                    item = drafts.get(position);
                }
                DraftManager videoEditorApplication = VideoEditorApplication.getInstance().getDraftManager();

                // The listed entry is made the manager's current draft before its file is
                // reloaded.
                videoEditorApplication.setCurrentDraft(item);
                DraftEntity draft = null;
                if (item != null) {
                    draft = videoEditorApplication.validateDraft(videoEditorApplication.readDraftFile(item.filePath));
                }

                if (draft == null || draft.getPreviewProjectDatabase() == null) {
                    DialogUtils.showMessageDialog(context,
                            getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    dialog.dismiss();
                                    return false;
                                }
                            });

                    return;
                }

                if (item != null) {
                    draft.drafName = item.drafName;
                    draft.drafDuration = item.drafDuration;
                    draft.isShowName = item.isShowName;
                    draft.ordinal = item.ordinal;
                    draft.ordinalName = item.ordinalName;
                }

                MediaDatabase mediaDatabase = draft.getPreviewProjectDatabase();
                if (mediaDatabase == null) {
                    return;
                }
                mediaDatabase.isDraft = true;

                if (draft.versionCode == 0) {
                    for (TextEntity te : mediaDatabase.getTextList()) {
                        if (te.config_offset_x != 0) {
                            te.offset_x = te.config_offset_x;
                            te.offset_y = te.config_offset_y;
                            te.size = te.config_size;
                            te.config_offset_x = 0;
                            te.config_offset_y = 0;
                            te.config_size = 0;
                        }
                    }

                    for (FxStickerEntity se : mediaDatabase.getStickerList()) {
                        if (se.configStickerPosX != 0) {
                            se.stickerPosX = se.configStickerPosX;
                            se.stickerPosY = se.configStickerPosY;
                            se.stickerWidth = se.configStickerWidth;
                            se.stickerHeight = se.configStickerHeight;
                            se.configStickerPosX = 0;
                            se.configStickerPosY = 0;
                            se.configStickerWidth = 0;
                            se.configStickerHeight = 0;
                        }
                    }
                    for (FxStickerEntity se : mediaDatabase.getDrawStickerList()) {
                        if (se.configStickerPosX != 0) {
                            se.stickerPosX = se.configStickerPosX;
                            se.stickerPosY = se.configStickerPosY;
                            se.stickerWidth = se.configStickerWidth;
                            se.stickerHeight = se.configStickerHeight;
                            se.configStickerPosX = 0;
                            se.configStickerPosY = 0;
                            se.configStickerWidth = 0;
                            se.configStickerHeight = 0;
                        }
                    }
                }

                if (drafts.get(position).isShowName == 1) {
                    VideoManager videoManager = new VideoManager(context);
                    renamedName = draft.drafName;

                    VideoInfo videoInfo = videoManager.findByNewName(renamedName);
                    if (videoInfo == null) {

                    } else {
                        String fName = videoInfo.newName;
                        int ordinal = videoInfo.ordinal;
                        if (ordinal == 0) {
                            renamedName = fName + "(" + 1 + ")";
                            renameOrdinal = 1;
                        } else {
                            renamedName = fName + "(" + (ordinal + 1) + ")";
                            renameOrdinal = ordinal + 1;
                        }
                    }
                }
                OnShare(v, mediaDatabase);
            }
        }

        /**
         * Logs the click and opens the row's popup menu anchored to the clicked view.
         */
        public class MoreMenuClickListener implements OnClickListener {

            @Override
            public void onClick(final View anchor) {
                AnalyticsEvents.logEvent(context, "CLICK_MYDRAFT_PAGE_MORE_BUTTON");
                showMoreMenu(anchor);
            }
        }

        /**
         * Builds a popup at the anchor's top right with items 1 copy, 2 delete and 3 rename, shown
         * in that order. Every action reads the row position from the anchor's tag at click time
         * and returns false.
         */
        @SuppressLint("RestrictedApi")
        private void showMoreMenu(final View anchor) {
            //Creating the instance of PopupMenu
            popupMenu = new PopupMenu(context, anchor, Gravity.TOP | Gravity.RIGHT);
            Menu popupMenuMenu = popupMenu.getMenu();

            popupMenuMenu.add(0, 1, 0, context.getResources().getString(R.string.editor_clip_copy));
            popupMenuMenu.add(0, 2, 1, context.getResources().getString(R.string.delete));
            popupMenuMenu.add(0, 3, 2, context.getResources().getString(R.string.rename));

            //registering popup with OnMenuItemClickListener
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 1:
                            JSONObject mUseMakePip = new JSONObject();
                            AnalyticsUtil.trackEvent("使用草稿复制功能", mUseMakePip);
                            AnalyticsEvents.logEvent(context, "CLICK_MYDRAFT_PAGE_MORE_COPY");

                            int position = (Integer) ((RelativeLayout) anchor).getTag();

                            // A tag past the end of the list means the row is gone, so the action
                            // is dropped.
                            if (position > adapter.getCount() - 1) {
                                return false;
                            }
                            Object _item = adapter.getItem(position);
                            if (_item == null) {
                                return false;
                            }

                            VideoEditorApplication videoEditorApplication = VideoEditorApplication.getInstance();
                            DraftManager draftManager = videoEditorApplication.getDraftManager();

                            DraftEntity draftEntity = (DraftEntity) _item;
                            DraftEntity newDraft = null;
                            if (draftEntity != null) {
                                newDraft = draftManager.validateDraft(draftManager.readDraftFile(draftEntity.filePath));
                            }

                            if (draftEntity == null || newDraft == null || newDraft.getPreviewProjectDatabase() == null) {
                                DialogUtils.showMessageDialog(context, getString(R.string.draftbox_is_null_tip_revert), new OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        dialog.dismiss();
                                        return false;
                                    }
                                });

                                return false;
                            }

                            // Copying rebuilds a draft from the loaded project through the
                            // manager's current draft, which is cleared before and after so no
                            // earlier draft leaks into the copy.
                            draftManager.clearDraft();
                            draftManager.createDraftFromProject(newDraft.previewProjectDatabase, false);
                            DraftEntity newDraftEntity = draftManager.getDraft();
                            // The name is looked up by ordinalName, or by drafName when
                            // ordinalName is empty. If a record is found, the copy takes its
                            // ordinal + 1 and its base name: copying "Trip" whose stored ordinal
                            // is 0 gives "Trip(1)" with ordinalName "Trip". Otherwise the listed
                            // entity's ordinal + 1 and drafName are used the same way.
                            DraftEntity existedDraft = draftManager.getDraftFromDatabase(TextUtils.isEmpty((draftEntity).ordinalName) ? draftEntity.drafName : draftEntity.ordinalName);
                            if (existedDraft != null) {
                                // duplicated
                                newDraftEntity.ordinal = existedDraft.ordinal + 1;
                                if (TextUtils.isEmpty(existedDraft.ordinalName)) {
                                    newDraftEntity.ordinalName = existedDraft.drafName;
                                } else {
                                    newDraftEntity.ordinalName = existedDraft.ordinalName;
                                }
                                newDraftEntity.drafName = newDraftEntity.ordinalName + "(" + newDraftEntity.ordinal + ")";
                            } else {
                                newDraftEntity.ordinal = draftEntity.ordinal + 1;
                                newDraftEntity.drafName = draftEntity.drafName + "(" + newDraftEntity.ordinal + ")";
                                newDraftEntity.ordinalName = draftEntity.drafName;
                            }
                            newDraftEntity.isShowName = draftEntity.isShowName;
                            // The copy is stored and listed without a project database, like the
                            // other listed entries, which are reloaded from filePath when opened.
                            newDraftEntity.previewProjectDatabase = null;
                            //保存草稿
                            draftManager.insertDraftRecord(newDraftEntity);
                            draftManager.clearDraft();
                            // The copy goes to the top of the shared list, so it also appears in
                            // cachedDrafts.
                            drafts.add(0, newDraftEntity);
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            AnalyticsEvents.logEvent(context, "CLICK_MYDRAFT_PAGE_MORE_DELETE");
                            // Deleting first checks the position is still in range, then asks for
                            // confirmation through showDeleteDialog.
                            final int position1 = (Integer) ((RelativeLayout) anchor).getTag();

                            if (position1 > adapter.getCount() - 1) {
                                return false;
                            }
                            Object item1 = adapter.getItem(position1);
                            if (item1 == null) {
                                return false;
                            }

                            final DraftEntity draftEntity1 = (DraftEntity) item1;
                            showDeleteDialog(activity, position1, draftEntity1);
                            break;
                        case 3:
                            AnalyticsEvents.logEvent(context, "CLICK_MYDRAFT_PAGE_MORE_RENAME");

                            final int position2 = (Integer) ((RelativeLayout) anchor).getTag();

                            // Rename falls through into default, which only breaks.
                            showRenameDialog(context, position2, adapter);

                        default:
                            break;
                    }
                    return false;
                }
            });
            //displaying the popup
            popupMenu.show();

        }

        /**
         * Called from onDestroy to free the image loader's cache.
         */
        public void release() {
            if (this.imageLoader != null) {
                this.imageLoader.clearCache();
            }
        }

        /**
         * Shows the rename dialog for a row still in range. The dialog's content argument is empty
         * for names starting with "AutoDraft", and the edit field is then filled with the current
         * name and fully selected.
         */
        public void showRenameDialog(final Context context, final int position, final DraftAdapter adapter) {
            if (position >= adapter.getCount()) {
                return;
            }

            Object _item = adapter.getItem(position);
            if (_item == null) {
                return;
            }

            final DraftEntity item = (DraftEntity) _item;

            String title = context.getString(R.string.rename_dialog_title);
            String content = item.drafName;
            if (content != null && content.startsWith("AutoDraft")) {
                content = "";
            }
            //弹出的修改草稿名称的对话框
            final Dialog dialog = DialogUtils.showInputWithTitleDialog(context, title, content, null, null);
            final EditText edit = dialog.findViewById(R.id.dialog_edit);
            edit.setText(item.drafName);
            edit.selectAll();
            edit.requestFocus();
            edit.setFocusable(true);
            // The keyboard is toggled 200 ms later so it opens after the dialog's window is
            // showing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);

            Button dialog_ok = dialog.findViewById(R.id.bt_dialog_ok);
            dialog_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks in order: an empty name or one with special symbols shows a toast; an
                    // unchanged name does nothing; a name already used by a draft or an exported
                    // video shows a toast. Otherwise the entity gets the new name with isShowName
                    // 1, ordinal 0 and ordinalName equal to the name, the rename state is recorded
                    // and the draft is saved.
                    String newName = edit.getText().toString();

                    if (TextUtils.isEmpty(newName)) {
                        ToastManager.show(context.getResources().getString(R.string.rename_no_text));
                    } else {
                        if (FileUtil.hasSpecialSymbols(newName)) {
                            ToastManager.show(context.getResources().getString(R.string.special_symbols_not_supported));
                        } else {
                            if (newName.equals(item.drafName)) {
                                // same name
                            } else {
                                VideoEditorApplication videoEditorApplication = VideoEditorApplication.getInstance();
                                DraftManager draftManager = videoEditorApplication.getDraftManager();
                                VideoManager videoManager = new VideoManager(context);

                                if (draftManager.getDraftByPath(newName) != null || videoManager.findByNewName(newName) != null) {
                                    ToastManager.show(context.getResources().getString(R.string.rename_used_before));
                                } else {
                                    if (item == null) {
                                        return;
                                    }
                                    item.drafName = newName;
                                    item.isShowName = 1;
                                    item.ordinal = 0;
                                    item.ordinalName = newName;

                                    renamedName = newName;
                                    renamePosition = position;

                                    saveRenamedDraft(item);
                                }
                            }
                        }
                    }
                    // The dialog closes after every outcome, including the rejected ones, so a
                    // retry needs the menu again.
                    dialog.dismiss();
                }
            });
        }
    }
}
