/*
 * Shows recorded screenshots from an image database in a sticky-header grid, with a long-press
 * multi-select mode for deleting them. A background thread removes database rows whose files are
 * gone and re-queries; a main-thread Handler then binds the result to a new adapter. Positions in
 * the grid index into imageList, which is shared by the click handlers, the selection toggling and
 * deletion, so selectedItems and checkedStates must be cleared whenever that list is replaced.
 * Broadcasts for "imageDbRefresh" or "update_image_list" end any selection and reload the list,
 * including the refresh this fragment sends after deleting.
 */
package com.obsavel.videoeditor.windowmanager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.obsavel.videoeditor.activity.ImageLookActivity;
import com.obsavel.videoeditor.adapter.ImageListAdapter;
import com.obsavel.videoeditor.event.FloatVisibilityEvent;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordImageListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = RecordImageListFragment.class.getSimpleName();

    /**
     * Stored in onAttach and used for the viewer's "deleted" toast, the delete dialog, database
     * access during deletion and the broadcasts deletion sends.
     */
    private Context context;
    private StickyGridHeadersGridView gridView;
    /**
     * Replaced on every load by the list delivered in message 2, after showImageList has reversed
     * it in place, so grid positions match indexes here.
     */
    public List<ShareItem> imageList;
    ImageListAdapter adapter;
    private RelativeLayout emptyLayout;
    private RelativeLayout editBar;
    private LinearLayout delSelectLayout;
    private LinearLayout cancelSelectLayout;
    private TextView selectNumText;
    private TextView totalNumText;
    /**
     * Items picked in selection mode; removal in toggleItemSelection uses list equality, so each
     * tap must add or remove the same object that imageList holds at that position.
     */
    private List<ShareItem> selectedItems = new ArrayList<>();
    /**
     * Keyed by grid position and handed to each new adapter, so the adapter and this fragment read
     * and write the same checked flags.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadImages();
                    break;
                case 2:
                    imageList = (List<ShareItem>) msg.obj;
                    showImageList(imageList);
                    break;
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions lead to the same reload in refreshReceiver; registration here is paired
        // with the unregister in onDestroyView.
        filter.addAction("imageDbRefresh");
        filter.addAction("update_image_list");
        if (getActivity() != null) {
            getActivity().registerReceiver(refreshReceiver, filter);
        }
    }

    private void setListeners() {
        delSelectLayout.setOnClickListener(this);
        cancelSelectLayout.setOnClickListener(this);
        setItemClickListener();
        setItemLongClickListener();
    }

    private void setItemClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The edit bar doubles as the selection-mode flag: while it is visible a tap
                // toggles the item instead of opening the viewer.
                if (editBar.getVisibility() == View.VISIBLE) {
                    toggleItemSelection(view, position);
                } else {
                    String path = imageList.get(position).getName();
                    File file = new File(path);
                    // The database can list files removed outside the app since the last load, so
                    // the file is checked before the viewer is opened.
                    if (file.exists()) {
                        try {
                            //打开图片查看viewpager
                            Intent intent = new Intent(getActivity(), ImageLookActivity.class);
                            Bundle bundle = new Bundle();
                            // The whole list goes to the viewer with the tapped index, letting it
                            // page through every image starting at that one.
                            bundle.putSerializable("imageDetailsBeanList", (Serializable) imageList);
                            bundle.putInt("position", position);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastManager.show(context.getString(R.string.string_the_image_deleted_text));
                    }
                }
            }
        });
    }

    private void setItemLongClickListener() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press enters selection mode: the floating view is hidden, the edit bar
                // shown, and the pressed item becomes the first selection; returning true keeps a
                // normal click from also firing.
                EventBus.getDefault().post(new FloatVisibilityEvent("hidden"));
                editBar.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(true);
                toggleItemSelection(view, position);
                return true;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_image_list, container, false);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.gv_image_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_image_empty);
        editBar = (RelativeLayout) view.findViewById(R.id.rl_edit_bar);
        delSelectLayout = (LinearLayout) view.findViewById(R.id.ll_del_select);
        cancelSelectLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_select);
        selectNumText = (TextView) view.findViewById(R.id.tv_select_num);
        totalNumText = (TextView) view.findViewById(R.id.tv_total_num);

        gridView.setChoiceMode(StickyGridHeadersGridView.CHOICE_MODE_MULTIPLE);
        if (gridView != null) {
            // Images are only loaded when storage write permission is already granted; otherwise
            // the grid stays unloaded until a refresh broadcast arrives.
            if (ContextCompat.checkSelfPermission(view.getContext(), android.Manifest.
                    permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(1);
            }
        }
        registerRefreshReceiver();
        setListeners();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending load or result message, and the null handler tells a still-running
            // load thread not to post its result.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            // Matches the registration made in onCreateView, so each created view registers and
            // unregisters once.
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancel_select:
                cancelSelection();
                break;
            case R.id.ll_del_select:
                showDeleteConfirmDialog();
                break;
            default:
                break;
        }
    }

    private void deleteSelectedImages() {
        ImageDbHelper imageDbHelper = new ImageDbHelper(context);
        for (ShareItem item : selectedItems) {
            String fileName = item.getName();
            imageDbHelper.deleteByPath(fileName);
            FileUtil.deleteFile(fileName);
            // Asks the media scanner to rescan the deleted path so the system's media index also
            // drops the file.
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            scanIntent.setData(Uri.fromFile(new File(fileName)));
            context.sendBroadcast(scanIntent);
        }
        // This fragment's own receiver also listens for this action, so a full reload follows the
        // local list update below.
        Intent scanFinishIntent = new Intent("imageDbRefresh");
        context.sendBroadcast(scanFinishIntent);

        // The local list is trimmed and all positions unchecked right away, so the grid reflects
        // the deletion before the broadcast-triggered reload replaces imageList.
        imageList.removeAll(selectedItems);
        setAllChecked(false);
        editBar.setVisibility(View.GONE);
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        ToastManager.show(getResources().getString(R.string.string_image_deleted_succuss));
    }

    private void cancelSelection() {
        // Undoes the long-press step: the floating view is shown again, every checked flag cleared
        // and the adapter taken out of selection mode.
        EventBus.getDefault().post(new FloatVisibilityEvent("show"));
        setAllChecked(false);
        editBar.setVisibility(View.GONE);
        selectedItems.clear();
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
    }

    private void showDeleteConfirmDialog() {
        // With nothing selected only a toast is shown; the dialog's confirm listener runs the
        // deletion and its cancel listener does nothing.
        if (selectedItems.size() == 0) {
            ToastManager.show(getResources().getString(R.string.string_select_no_content));
        } else {
            DialogUtils.showCustomButtonsDialog(context, null, context.getString(
                    R.string.sure_delete_file), "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedImages();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, null, true);
        }
    }

    private void loadImages() {
        new Thread(() -> {
            // Runs off the main thread: rows whose files no longer exist are deleted, then the
            // table is read again so the delivered list holds only rows that survived the pruning.
            ImageDbHelper imageDbHelper = new ImageDbHelper(getActivity());
            List<ShareItem> mImageDbInfos = imageDbHelper.getAllImages();
            if (mImageDbInfos != null && mImageDbInfos.size() > 0) {
                for (int i = 0; i < mImageDbInfos.size(); i++) {
                    String mImageName = mImageDbInfos.get(i).getName();
                    if (mImageName != null && !new File(mImageName).exists()) {
                        imageDbHelper.deleteByPath(mImageName);
                    }

                }
            }
            List<ShareItem> imageDbInfos = imageDbHelper.getAllImages();

            // The result is posted only while the activity is alive and the handler has not been
            // cleared by onDestroy.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = imageDbInfos;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void showImageList(List<ShareItem> imageList) {
        if (imageList != null && imageList.size() > 0) {
            // Reverses the queried order in place; because the same object becomes imageList,
            // every position used later refers to this reversed order.
            Collections.reverse(imageList);
            setEmptyViewVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            // A fresh adapter is built per load but shares checkedStates; an empty or null result
            // hides the grid and shows the empty layout instead.
            adapter = new ImageListAdapter(getActivity(), checkedStates);
            adapter.setItems(imageList);
            gridView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.GONE);
            setEmptyViewVisibility(View.VISIBLE);
        }
    }

    public void setEmptyViewVisibility(int isVisible) {
        emptyLayout.setVisibility(isVisible);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    private void toggleItemSelection(View view, int position) {
        // Relies on the adapter having stored an ItemHolder as the cell's tag; the checkbox state
        // is then copied to the grid, checkedStates and selectedItems so all agree.
        ImageListAdapter.ItemHolder holder = (ImageListAdapter.ItemHolder) view.getTag();
        holder.checkBox.toggle();
        gridView.setItemChecked(position, holder.checkBox.isChecked());
        checkedStates.put(position, holder.checkBox.isChecked());
        if (holder.checkBox.isChecked()) {
            selectedItems.add(imageList.get(position));
        } else {
            selectedItems.remove(imageList.get(position));
        }
        // Counters show selected and total, e.g. three picked from ten images reads "3" and "/10".
        selectNumText.setText(selectedItems.size() + "");
        totalNumText.setText("/" + imageList.size());
        adapter.notifyDataSetChanged();
    }

    private void setAllChecked(boolean isChecked) {
        // Covers positions 0 to imageList.size() - 1; after a deletion shortens the list, keys
        // beyond the new size keep their earlier value.
        for (int i = 0; i < imageList.size(); i++) {
            checkedStates.put(i, isChecked);
            gridView.setItemChecked(i, isChecked);
        }
    }


    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "on receive action=" + intent.getAction());
            if (intent != null) {
                String action = intent.getAction();
                // Both actions take the same path: any selection is ended if the list has items,
                // then a load is queued through the handler.
                if (action.equals("imageDbRefresh")) {
                    if (gridView != null) {
                        if (imageList != null && imageList.size() != 0) {
                            cancelSelection();
                        }
                        handler.sendEmptyMessage(1);
                    }
                } else if (action.equals("update_image_list")) {
                    if (gridView != null) {
                        if (imageList != null && imageList.size() != 0) {
                            cancelSelection();
                        }
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    };
}
