/*
 * Binds a list of media files, each described by a string map, to list rows in one of two modes.
 * In Normal mode a row shows a thumbnail, a title, a modified time, a share button and a more
 * menu. Tapping the thumbnail opens the file in an external viewer, and the more menu deletes or
 * renames it after a dialog. In ClientShare mode tapping a row returns the file's URI as the
 * hosting Activity's result and finishes that Activity. getView writes each row's path and
 * position into view tags, and the click listeners read them back from those tags.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.facebook.ads.MediaView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的工作室适配器
 */
public class MyStudioAdapter extends BaseAdapter {
    /**
     * Log tag for the errors caught in openFile and in the ClientShare result path.
     */
    private static final String TAG = MyStudioAdapter.class.getSimpleName();
    /**
     * Loads thumbnails by file path, with a different third argument per mode ("my_studio_videos"
     * in Normal, "video" in ClientShare).
     */
    public ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * One map per row; the keys read are path, name, lastmodified, size, isSelect and adType. The
     * reference is kept as given, so removeItem and updateItem change the caller's list too.
     */
    private List<HashMap<String, String>> items;

    Context context;
    /**
     * Replaced by a new menu on every more-button tap.
     */
    private PopupMenu popupMenu;
    /**
     * Chooses the row layout, the holder type and what a click does.
     */
    public enum ViewMode {
        ClientShare,
        Normal
    }

    /**
     * Unboxed in getView in Normal mode, so it must not be null there.
     */
    private Boolean selectMode;

    /**
     * Fixed at construction; getView and ItemClickListener branch on it, so one adapter never
     * mixes the two layouts.
     */
    private ViewMode mode;

    public MyStudioAdapter(Context context, List<HashMap<String, String>> items, ViewMode mode, Boolean selectMode) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader(context);
        this.items = items;
        this.context = context;
        this.selectMode = selectMode;
        this.mode = mode;
    }

    /**
     * 删除列表项
     *
     * @param position 要删除第几个position
     */
    public void removeItem(int position) {
        // An out-of-range position is ignored; notifying after the removal makes the list redraw
        // without that row.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; the other methods dereference items directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching the current mode is filled; the other stays null.
        ViewHolder holder = null;
        ShareViewHolder shareHolder = null;
        // All row values are read up front so they can be stored in view tags before any listener
        // fires.
        HashMap<String, String> item = items.get(position);
        String path = item.get("path");
        // The title is shown without its file extension.
        String _name = FileUtil.removeExtension(item.get("name"));
        String last_modified = item.get("lastmodified");
        String size = item.get("size");

        String adType = item.get("adType");
        String isSelect = item.get("isSelect");
        // The tag keys differ per view: thumb and stateIcon hold the path under iv_state_icon;
        // moreMenu holds the path under rl_more_menu and the position under iv_share; shareButton
        // holds the path under iv_share and the position under iv_state_icon. Each listener must
        // read the key matching its view.
        if (convertView == null && mode == ViewMode.Normal) {
            convertView = inflater.inflate(R.layout.mystudio_listview_item, null);
            holder = new ViewHolder();
            holder.selectBack = (LinearLayout) convertView.findViewById(R.id.selectBackView);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.ll_my_studo);
            RelativeLayout thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            holder.thumb.setTag(R.id.iv_state_icon, path);
            // Each view gets its own listener instance; these listeners keep no per-row state and
            // read everything from tags.
            holder.thumb.setOnClickListener(new ItemClickListener());
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_state_icon);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setOnClickListener(new ItemClickListener());
            holder.moreMenu = (RelativeLayout) convertView.findViewById(R.id.rl_more_menu);
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, position);

            holder.moreMenu.setOnClickListener(new MoreClickListener());
            holder.shareButton = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setTag(R.id.iv_share, path);
            holder.shareButton.setTag(R.id.iv_state_icon, position);

            holder.shareButton.setOnClickListener(new ShareClickListener());
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad);

            RelativeLayout adContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ad);
            MediaView ivAdPic = (MediaView) convertView.findViewById(R.id.iv_ad_cover);
            TextView tvAdTitle = (TextView) convertView.findViewById(R.id.tv_ad_name);
            TextView tvAdDes = (TextView) convertView.findViewById(R.id.tv_ad_paper);
            Button button = (Button) convertView.findViewById(R.id.btn_ad_action);
            // Storing the holder lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else if (convertView != null && mode == ViewMode.Normal) {
            // A recycled row may now show a different item, so the tags are rewritten here;
            // otherwise clicks would act on the previous file.
            holder = (ViewHolder) convertView.getTag();
            holder.thumbLayout = (RelativeLayout) convertView.findViewById(R.id.rela_thumb);
            holder.thumb.setTag(R.id.iv_state_icon, path);
            holder.stateIcon.setTag(R.id.iv_state_icon, path);
            holder.moreMenu.setTag(R.id.rl_more_menu, path);
            holder.moreMenu.setTag(R.id.iv_share, position);
            holder.shareButton.setVisibility(View.VISIBLE);

            holder.shareButton.setTag(R.id.iv_share, path);
        }
        if (convertView == null && mode == ViewMode.ClientShare) {

            // The click listener is on the whole row, and ItemClickListener reads the
            // ShareViewHolder back from the row's tag.
            convertView = inflater.inflate(R.layout.share_tutorail_item, null);
            shareHolder = new ShareViewHolder();
            convertView.setOnClickListener(new ItemClickListener());
            shareHolder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb_Content);
            shareHolder.name = (TextView) convertView.findViewById(R.id.sharevideo_name);
            shareHolder.size = (TextView) convertView.findViewById(R.id.sharevideo_Size);
            shareHolder.createTime = (TextView) convertView.findViewById(R.id.sharevideo_CreateTime);
            // Keeping the path in the holder lets a row click return the file this row currently
            // shows.
            shareHolder.path = path;
            convertView.setTag(shareHolder);
        } else if (convertView != null && mode == ViewMode.ClientShare) {
            shareHolder = (ShareViewHolder) convertView.getTag();
            shareHolder.path = path;
        }
        if (mode == ViewMode.Normal) {
            if (adType != null && adType.equals("3") && !UserPrefs.isGooglePlaySub(context)) {


            } else {
                // Resets visibility so the row shows the file and hides the ad frame.
                holder.root.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);
            }

            imageLoader.displayImage(path, holder.thumb, "my_studio_videos");
            // lastmodified is epoch milliseconds as a decimal string; a missing or non-numeric
            // value makes parseLong throw NumberFormatException.
            long last_modif = Long.parseLong(last_modified);
            Date lastModifDate = new Date(last_modif);
            // Formats as month/day/year, three spaces, then 24-hour hours:minutes, in the default
            // locale and time zone.
            holder.time.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(lastModifDate).toString());
            holder.title.setText(_name);

        } else if (mode == ViewMode.ClientShare) {

            // Odd positions get light gray and even ones white, so position 3 is gray and 4 is
            // white. The color is set on every bind because rows are reused.
            if (position % 2 != 0) {
                convertView.setBackgroundColor(0xFFF9F9F9);
            } else {
                convertView.setBackgroundColor(0xFFFFFFFF);
            }
            imageLoader.displayImage(path, shareHolder.thumb, "video");
            shareHolder.name.setText(_name);
            shareHolder.size.setText(size);
            long last_modif = Long.parseLong(last_modified);
            Date lastModifDate = new Date(last_modif);
            shareHolder.createTime.setText(new SimpleDateFormat("MM/dd/yyyy   HH:mm").format(lastModifDate).toString());
        }
        if (mode == ViewMode.Normal) {
            //隐藏选择标志
            holder.selectBack.setVisibility(View.GONE);
            if (selectMode) {
                if (isSelect.equals("1")) {
                    holder.selectBack.setVisibility(View.VISIBLE);
                } else {
                    holder.selectBack.setVisibility(View.GONE);
                }
            }


        }

        return convertView;
    }

    /**
     * 确认对话框
     *
     * @param context
     * @param position 第几个
     * @param path     删除的文件路径
     * @param adapter  我的工作室适配器
     */
    public void confirmDelete(final Context context, final int position, final String path,
                              final MyStudioAdapter adapter) {

        // On confirmation the file is deleted, its row is removed at the position captured when
        // the menu opened, and a scanner is built on the old path.
        DialogUtils.showConfirmDialog(context, context.getString(R.string.sure_delete),
                context.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FileUtil.deleteFile(path);
                        adapter.removeItem(position);
                        // The scanner instance is not kept; only its construction with the deleted
                        // file is needed here.
                        MediaScanner mMediaScanner = new MediaScanner(context, new File(path));
                        // Sets MainActivity's static debugModeEnabled and clears currentPath,
                        // state shared with that activity.
                        MainActivity.debugModeEnabled = true;
                        MainActivity.currentPath = "";
                    }
                });
    }

    /**
     * 更新列表项
     *
     * @param position 第几个
     * @param title    标题
     * @param path     文件路径
     */
    public void updateItem(int position, String title, String path) {
        // Uses the same bounds rule as removeItem; it replaces name and path in the existing map
        // and redraws.
        if (position >= 0 && position < items.size()) {
            items.get(position).put("name", title);
            items.get(position).put("path", path);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 点击条目：普通模式下打开文件，分享模式下把文件返回给调用方
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mode == ViewMode.Normal) {
                // Only the thumbnail and state icon, both ImageViews, react in Normal mode; both
                // carry the path under iv_state_icon.
                if (v instanceof ImageView) {

                    // Runs on a new thread so the click does not block; the viewer intent below is
                    // sent without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MediaPin.releaseMediaPlayer();
                        }
                    }).start();

                    ImageView iv = (ImageView) v;
                    String path = (String) iv.getTag(R.id.iv_state_icon);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = "";
                    if (Tools.getMediaType(path) == 0) {
                        type = "video/*";
                    } else {
                        type = "audio/*";
                    }
                    openFile(path, intent, type);

                }
            } else if (mode == ViewMode.ClientShare) {
                Bundle bundle = new Bundle();
                bundle.putString("results", "Thanks Thanks");

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                // In this mode the listener sits on the row view, whose tag is the ShareViewHolder
                // set in getView.
                ShareViewHolder holder = (ShareViewHolder) v.getTag();
                String path = holder.path;
                Uri uri = Uri.parse("file://" + path);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                    }
                    mIntent.setData(uri);
                    ((Activity) context).setResult(Activity.RESULT_OK, mIntent);
                } catch (Throwable e) {
                    // If the error happens before setResult, the activity finishes without
                    // RESULT_OK.
                    Logger.error(TAG, e.toString());
                }
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Opens the file in a viewer using the same URI choice as the share path, with the authority
     * package name plus ".fileprovider". Any failure, such as no app able to view the type, is
     * logged and swallowed.
     */
    private void openFile(String path, Intent intent, String type) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(
                        context, context.getPackageName() + ".fileprovider",
                        new File(path));
                intent.setDataAndType(contentUri, type);

            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), type);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * 事件监听类
     */
    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Logs the tap, then anchors the delete/rename popup to the tapped more-menu view.
            AnalyticsEvents.logEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            showPopupMenu(v);
        }
    }

    /**
     * Reads the path and position from the share button's tags, prepares an intent for
     * ShareActivity with export extras, and resets the application's exportFlag to 0.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AnalyticsEvents.logEvent(context, "CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            ImageView iv = (ImageView) view;
            String path = (String) iv.getTag(R.id.iv_share);
            // The position is read from this button's iv_state_icon key, and the path from its
            // iv_share key.
            int position = (Integer) iv.getTag(R.id.iv_state_icon);
            Intent intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("tag", 4);
            intent.putExtra("path", path);
            intent.putExtra("exporttype", "3");
            intent.putExtra("path", path);
            intent.putExtra("position", position);
            intent.putExtra("enableads", false);
            intent.putExtra("export2share", false);
            VideoEditorApplication.exportFlag = 0;
        }
    }

    /**
     * 点击弹出菜单
     *
     * @param v 弹出菜单
     */
    private void showPopupMenu(final View v) {
        // A new popup is built on each call, anchored to the top right of the view. Delete is
        // Menu.FIRST and rename is Menu.FIRST + 1, in that order.
        popupMenu = new PopupMenu(context, v, Gravity.TOP | Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        menu.add(0, Menu.FIRST + 0, 0, context.getResources().getString(R.string.delete));
        menu.add(0, Menu.FIRST + 1, 1, context.getResources().getString(R.string.rename));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case Menu.FIRST + 0:
                        AnalyticsEvents.logEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        // Path and position come from the more-menu view's tags, written in
                        // getView for the row it belongs to.
                        String path = (String) v.getTag(R.id.rl_more_menu);
                        int position = (int) v.getTag(R.id.iv_share);

                        confirmDelete(context, position, path, MyStudioAdapter.this);
                        break;
                    case Menu.FIRST + 1:
                        AnalyticsEvents.logEvent(context, "CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        String rpath = (String) v.getTag(R.id.rl_more_menu);
                        int rposition = (int) v.getTag(R.id.iv_share);
                        showRenameDialog(context, rposition, rpath, MyStudioAdapter.this);

                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * 重命名对话框
     *
     * @param context
     * @param position 第几个
     * @param path     文件路径
     * @param adapter  我的工作室适配器
     */
    public void showRenameDialog(final Context context, final int position, final String path,
                                 final MyStudioAdapter adapter) {

        // The dialog layout must provide dialog_edit and bt_dialog_ok, which are looked up by id
        // on the returned dialog.
        Dialog dialog = DialogUtils.showInputWithTitleDialog(context, context.getString(R.string.rename_dialog_title), null,
                null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new path keeps the parent directory and the extension: renaming a file
                // ending in .mp4 to "trip" gives the parent path, a separator, then trip.mp4.
                String title = editText.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    String ext = TextFileUtils.getFileExtension(path);
                    String newpath = FileUtil.getParentPath(path) + File.separator + title + "." + ext;
                    FileUtil.renameFile(path, newpath);
                    adapter.updateItem(position, title, newpath);
                    // Scanners are built for both the old and the new path, so each is handed to
                    // MediaScanner after the rename.
                    MediaScanner mMediaScanner = new MediaScanner(context, new File(path));
                    new MediaScanner(context, new File(newpath));
                    MainActivity.debugModeEnabled = true;
                    MainActivity.currentPath = "";
                } else {
                    // An empty title shows a toast and renames nothing; the dialog is dismissed in
                    // both cases.
                    ToastManager.show(MyStudioAdapter.this.context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });

    }


    /**
     * Holds the Normal-mode row views; thumbLayout is assigned only when a row is reused.
     */
    class ViewHolder {
        public RelativeLayout thumbLayout;
        public ImageView thumb;
        public TextView title;
        public TextView time;
        public ImageView stateIcon;
        public RelativeLayout moreMenu;
        public ImageView shareButton;
        public RelativeLayout root;
        public LinearLayout selectBack;
        public FrameLayout adContainer;

    }

    /**
     * Holds the ClientShare row views; path is rewritten on every bind for the row click to
     * return.
     */
    class ShareViewHolder {
        public ImageView thumb;
        public TextView name;
        public TextView size;
        public TextView createTime;
        public String path;
    }

}
