/*
 * Binds a list of VideoItem records held by the caller to list rows and wires each row's actions:
 * play from the thumbnail, edit (or share in flavor 1), and a popup with delete, rename and share.
 * Here getPosition() acts as a media kind (0 video, 1 audio, 2 image). getName() holds the file
 * path, getUrl() the shown name, getThumbnailPath() the duration text and getPath() the date text.
 * Delete and rename change the file, its VideoDao record and the in-memory list, then redraw.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.VideoPreviewActivity;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ImageLoadConfig;
import com.obsavel.videoeditor.util.TimeUtil;

import app.ads.BuildFlavor;

import app.analytics.Analytics;
import app.util.AppStatusUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * ClassName:  VideoListAdapter
 * PackageName:  com.obsavel.videoeditor.windowmanager
 * 视频列表适配器
 */
public class VideoListAdapter extends BaseAdapter {

    /**
     * Caches one row's child views. getView stores it as the row's tag so that recycled rows skip
     * the findViewById lookups. The native ad views are looked up too, though getView only hides
     * their containers.
     */
    public class VideoViewHolder {
        ImageView frameView;
        TextView timeView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        ImageView shareView;
        RelativeLayout editorView;
        RelativeLayout shareLayout;
        RelativeLayout frameLayout;
        RelativeLayout studioLayout;
        public RelativeLayout selectLayout;

        MediaView adCover;
        TextView adName;
        TextView adPaper;
        TextView adTip;

        com.google.android.gms.ads.formats.MediaView adCoverMob;
        UnifiedNativeAdView adInstallView;
        TextView adNameMob;
        TextView adPaperMob;
        TextView adTipMob;
        FrameLayout adContainer;
        public LinearLayout adChoices;
        public TextView installButton;
        Button downloadButton;
        public AppCompatCheckBox selectCheckBox;
        ImageView closeIv;
    }

    /**
     * item点击事件监听器
     */
    public interface OnVideoItemClickListener {

        /**
         * Called with the row's item when its size label is tapped; only rows drawn in the
         * discounted compression display set that click.
         */
        void onItemClick(VideoItem item);
    }
    public static final String TAG = VideoListAdapter.class.getSimpleName();
    private Context context;
    private List<VideoItem> items;
    private LayoutInflater inflater;
    // 是否处于选择模式
    private boolean selectMode = false;
    /**
     * Maps row position to checked state. The constructor replaces this empty instance with the
     * caller's array, so the adapter and the caller see the same selections.
     */
    private SparseBooleanArray checkedItems = new SparseBooleanArray();
    private RelativeLayout emptyView;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    VideoViewHolder holder = null;
    /**
     * Holds the most recent delete dialog; the confirm listener reads this field when clicked in
     * order to dismiss it.
     */
    Dialog dialog;
    private OnVideoItemClickListener listener;
    private PopupMenu popupMenu;

    private static boolean enabled = false;

    /**
     * Stores the caller's list and checked array by reference, so removeItem and updateItemPath
     * change the caller's data as well.
     */
    public VideoListAdapter(Context context, List<VideoItem> items,
                            ImageLoader loader, RelativeLayout emptyView,
                            SparseBooleanArray checkedItems) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;

        this.emptyView = emptyView;
        this.checkedItems = checkedItems;
        ImageLoadConfig.buildOptions(R.drawable.empty_photo, true, true, true);

    }

    /**
     * A null list reports zero rows.
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so ids shift after removeItem.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row in three steps: reuse the holder of a recycled view or inflate a new row, fill
     * the content views when the item is non-null, then apply the checked state and select mode.
     * Positions never recorded in checkedItems read as unchecked. Every view touched here must be
     * set on each call, because a recycled row still carries the previous item's text, visibility
     * and listeners.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final VideoItem item = items.get(position);

        if (convertView == null) {
            holder = new VideoViewHolder();
            // Build flavor 1 uses its own row layout. Both layouts must contain every id looked up
            // below, or later calls on the missing view throw.
            if (BuildFlavor.getVersionCode() == 1) {
                convertView = inflater.inflate(R.layout.new1_item_video_details, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_video_details, parent, false);
            }
            holder.frameView = (ImageView) convertView.findViewById(R.id.iv_video_frame);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_video_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_video_size);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_video_date);
            holder.shareView = (ImageView) convertView.findViewById(R.id.iv_video_share);
            holder.editorView = (RelativeLayout) convertView.findViewById(R.id.iv_video_editor);
            holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_share);
            holder.frameLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_frame);
            holder.adCover = (MediaView) convertView.findViewById(R.id.iv_ad_cover);
            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.fl_ad);
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name);
            holder.adPaper = (TextView) convertView.findViewById(R.id.tv_ad_paper);
            holder.adTip = (TextView) convertView.findViewById(R.id.tv_ad_tip);
            holder.adInstallView= (UnifiedNativeAdView) convertView.findViewById(R.id.native_app_install_ad_view);
            holder.adCoverMob= (com.google.android.gms.ads.formats.MediaView) convertView.findViewById(R.id.iv_ad_cover_mob);
            holder.adNameMob= (TextView) convertView.findViewById(R.id.tv_ad_name_mob);
            holder.adPaperMob= (TextView) convertView.findViewById(R.id.tv_ad_paper_mob);
            holder.adTipMob= (TextView) convertView.findViewById(R.id.tv_ad_tip_mob);
            holder.studioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_my_studio);
            holder.adChoices = (LinearLayout) convertView.findViewById(R.id.ad_choices);
            holder.installButton = (TextView) convertView.findViewById(R.id.btn_fb_install);
            holder.downloadButton = (Button) convertView.findViewById(R.id.bt_download_ad_material_item);
            holder.selectCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_select);
            holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cb_select);
            holder.closeIv = (ImageView) convertView.findViewById(R.id.closeIv);
            // Storing the holder as the tag lets the else branch below recover it when the list
            // hands back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }
        if (item != null) {
            // Ad views are reset to hidden and the studio layout shown on every bind, so content
            // rows never display an ad area.
            holder.adContainer.setBackgroundResource(R.color.white);
            if (item.getPosition() == 0) {
                // 视频item显示编辑按钮
                holder.editorView.setVisibility(View.VISIBLE);
            } else {
                // 非视频item隐藏编辑按钮
                holder.editorView.setVisibility(View.GONE);
            }
            holder.studioLayout.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);
            holder.adInstallView.setVisibility(View.GONE);
            // Audio items get a fixed artwork. Every other kind loads a frame from the file path
            // through Glide, and the existing comments describe the request it builds.
            if (item.getPosition() == 1) {
                holder.frameView.setImageResource(R.drawable.bg_mp3_normal);
            } else {
                // 加载视频缩略图
                RequestBuilder<Drawable> request = Glide.with(context).load(item.getName());
                // Glide first loads a copy at 10% of full size as a quick preview, then replaces
                // it with the full image.
                request = request.thumbnail(0.1f);
                request = request.centerCrop();
                request = request.placeholder(R.drawable.bg_mp3_normal);
                request.into(holder.frameView);
            }
            // The duration text comes from getThumbnailPath(). It is shown in the time view here
            // and captured for the editor click handler below.
            final String t = item.getThumbnailPath();
            Logger.error(TAG, "t:" + t);
            // 显示视频时长
            holder.timeView.setText(t);

            // 视频名称显示以"/"开头，去掉"/"
            if (item.getUrl().startsWith("/")) {
                holder.nameView.setText(item.getUrl().substring(1));
            } else {
                // 视频名称直接显示源名称
                holder.nameView.setText(item.getUrl());
            }

            // Unpurchased users with the compression flag set see a discount-style size: the real
            // size struck through, then an estimate at 20% of it, then an icon, and tapping it
            // reaches the listener. For a 10 MB file the label reads 10 MB struck through, then 2
            // MB, then the icon.
            if (!AppStatusUtil.isPurchased(context)
                    && UserPrefs.isCompressBuy(context)) {
                // File.length() returns 0 for a missing file, so a deleted file shows a zero size
                // instead of failing.
                final long size = new File(item.getName()).length();
                String string = Formatter.formatFileSize(context, size); //格式化
                SpannableStringBuilder style = new SpannableStringBuilder(string);
                style.setSpan(new StrikethroughSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //中划线


                String rsize = Formatter.formatFileSize(context, (long) (size * 0.200f)); //格式化结果
                style.append(" ").append(rsize).append(" ");
                style.append(">");
                // The trailing > is only a placeholder character; the ImageSpan draws the size
                // icon in its place.
                style.setSpan(new ImageSpan(context, R.drawable.home_ic_size, ImageSpan.ALIGN_BASELINE), style.length() - 1, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The start index style.length() - rsize.length() - 2 is exactly where rsize
                // begins, after the struck size and one space. The span runs to the end, so it
                // colours the estimate, the following space and the icon.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#163FFF")), style.length() - rsize.length() - 2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.sizeView.setText(style);
                holder.sizeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                holder.sizeView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                // Outside that case the plain formatted size is shown without strike or icon.
                final long size = new File(item.getName()).length();
                String string = Formatter.formatFileSize(context, size); //格式化
                holder.sizeView.setText(string);
            }

            // getPath() supplies the text for the date view.
            holder.dateView.setText(item.getPath());
            //分享布局设置Tag，获取
            holder.shareLayout.setTag(R.id.rl_video_share, item.getName());
            // Together with the path and name tags beside it, this position tag is read back by
            // showPopupMenu from the anchor view. All three are rewritten on every bind, so the
            // position stays current once notifyDataSetChanged redraws the rows.
            holder.shareLayout.setTag(R.id.iv_share, position);
            holder.shareLayout.setTag(R.id.tv_video_name, item.getUrl());
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_MORE");
                    // 点击分享按钮触发弹出菜单动作
                    showPopupMenu(v);

                }
            });

            holder.editorView.setTag(item.getName());
            holder.editorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In build flavor 1 the editor button shares the file instead of opening the
                    // editor, using the path stored as the view's tag.
                    if (BuildFlavor.getVersionCode() == 1) {
                        String path = (String) v.getTag();
                        shareVideo(path);
                        return;
                    }
                    // 点击编辑按钮触发事件
                    AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_EDIT");
                    
                    Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_EDIT", "RecordVideoListAdapter");

                    if (SystemUtility.isSupVideoFormatPont(item.getName())) {
                        // 解析视频时长
                        TimeUtil.getInstance().parseDurationSeconds(t);
                    }
                    // 启动EditorActivity页面编辑视频
                    Intent intent = new Intent(context, EditorActivity.class);
                    // Both the edit directory and the temporary root are created before the
                    // MediaDatabase is built from them.
                    String showVideoPath = FileManager.ensureVideoEditDir(3);
                    FileUtil.createDir(showVideoPath);
                    String outPutPath = FileManager.getTmpRootDir();
                    FileUtil.createDir(outPutPath);
                    MediaDatabase mediaDatabase = new MediaDatabase(showVideoPath, outPutPath);
                    //将当前视频添加到mediaDatabase视频编辑列表
                    mediaDatabase.addClip(item.getName(), "video", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("load_type", "video");
                    // The clip list is passed as a Serializable extra under serializableImgData,
                    // together with load_type set to video and the mainpagerinsert marker.
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtras(bundle);
                    intent.putExtra("mainpagerinsert", "mainpagerinsert");
                    context.startActivity(intent);

                }
            });

            //缩略图添加点击播放事件
            holder.frameLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playVideo(item);
                }
            });
        }
        // 据选择项记录状态勾选指定项的checkbox复选框
        holder.selectCheckBox.setChecked(checkedItems.get(position));

        // 设置页面可点击状态
        if (selectMode) {
            // Select mode swaps the share and editor buttons for the checkbox and stops the size
            // label from reacting to taps.
            holder.sizeView.setClickable(false);
            holder.selectLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.editorView.setVisibility(View.GONE);
        } else {
            holder.sizeView.setClickable(true);
            holder.selectLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            // Leaving select mode restores the editor button only for video items (kind 0),
            // matching the rule applied earlier in getView.
            holder.editorView.setVisibility(item.getPosition() == 0 ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Out-of-range positions are ignored. A valid removal shifts later items down by one and
     * redraws the list.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(VideoItem videoItem) {
        // Opens a file according to its kind: videos (kind 0) go to VideoPreviewActivity after an
        // extension check, and other kinds go to an external viewer through ACTION_VIEW. A missing
        // file shows a deleted-file toast instead. Exceptions thrown while building or starting
        // the intent are only printed.
        Logger.info("xtt", "videoItemClick");

        AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_PLAY");
        
        Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_PLAY", "RecordVideoListAdapter");
        File currenvideoFile = new File(videoItem.getName());

        if ((videoItem.getName() != null && currenvideoFile.exists())) {
            try {
                if (videoItem.getPosition() == 0) {
                    String path = videoItem.getName();
                    boolean checkFlag = true;
                    // The format check uses only the name after the last slash, so /a/b/clip.mp4
                    // is checked as clip.mp4. A path with no slash is checked whole, because
                    // lastIndexOf returns -1.
                    String name = path.substring(
                            path.lastIndexOf("/") + 1, path.length());
                    if (SystemUtility.isSupVideoFormatPont(name)) {
                        checkFlag = true;
                    } else {
                        checkFlag = false;
                    }
                    if (!checkFlag) {
                        ToastManager.showResourceWithOptions(
                                R.string.unregnizeformat,
                                -1, 1);
                        return;
                    }
                    // The library is loaded before getVideoRealWidthHeight is called, and the
                    // returned size goes to the preview as realSize.
                    Tools.loadFfmpegLibrary();
                    int[] realSize = com.obsavel.videoeditor.activity.Tools
                            .getVideoRealWidthHeight(videoItem.getName());
                    //调用视频播放页面
                    Intent intent = new Intent(
                            context,
                            VideoPreviewActivity.class);
                    ArrayList<String> videoPaths = new ArrayList<String>();
                    videoPaths.add(videoItem.getName());
                    // The preview gets a playlist with one entry and selected index 0, plus the
                    // shown name and the file path.
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", videoPaths);
                    intent.putExtra("name", videoItem.getUrl());
                    intent.putExtra("path", videoItem.getName());
                    intent.putExtra("realSize", realSize);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("file://" + videoItem.getName());
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(
                                context,
                                context.getPackageName()
                                        + ".fileprovider", currenvideoFile);
                    }
                    if (videoItem.getPosition() == 1) {
                        intent.setDataAndType(uri, "audio/*");
                    } else if (videoItem.getPosition() == 2) {
                        intent.setDataAndType(uri, "image/*");
                    }
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastManager.show(context.getString(R.string.string_the_video_deleted_text));
        }
    }



    public void setListener(OnVideoItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 显示弹出菜单
     *
     * @param anchor 锚定视图
     */
    private void showPopupMenu(final View anchor) {
        // 创建弹出菜单
        popupMenu = new PopupMenu(context, anchor, Gravity.BOTTOM | Gravity.RIGHT);
        // Builds a three-entry menu anchored at the tapped share layout: id 1 delete, 2 rename, 3
        // share, in that order. Each action reads the path, position and name tags that getView
        // stored on that anchor.
        Menu menu = popupMenu.getMenu();
        // 添加菜单项
        menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
        menu.add(0, 3, 2, context.getResources().getString(R.string.string_video_item_share_text));

        // 设置菜单项点击监听器
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_MORE_DELETE");
                        final String path1 = (String) anchor.getTag(R.id.rl_video_share);
                        // The position tag was stored as an Integer, so this cast unboxes it.
                        final int position = (int) anchor.getTag(R.id.iv_share);
                        showDeleteDialog(context, position, path1, VideoListAdapter.this);
                        break;
                    case 2:
                        AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_MORE_RENAME");
                        final String path = (String) anchor.getTag(R.id.rl_video_share);
                        final int position1 = (int) anchor.getTag(R.id.iv_share);
                        String oldName = (String) anchor.getTag(R.id.tv_video_name);
                        // 显示重命名对话框
                        showRenameDialog(context, position1, path, VideoListAdapter.this, oldName);
                        break;
                    case 3:
                        AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_MORE_SHARE");
                        
                        Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_MORE_SHARE", "RecordVideoListAdapter");
                        String path2 = (String) anchor.getTag(R.id.rl_video_share);
                        // 分享视频
                        shareVideo(path2);
                        break;
                }
                return false;
            }
        });

        // 显示弹出菜单
        popupMenu.show();
    }

    /**
     * 分享视频
     */
    private void shareVideo(final String path) {
        if (path != null) {
            File shareFile = new File(path);
            Uri shareUri = Uri.fromFile(shareFile);
            Intent intent = new Intent();
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareUri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName()
                                    + ".fileprovider", shareFile);

                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                intent.putExtra(Intent.EXTRA_TITLE, "Title");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCapture");
                intent.putExtra(Intent.EXTRA_TEXT, "#DemoCaptureApp made with @DemoCaptureApp");
                intent.setType("video/*");
                context.startActivity(Intent.createChooser(intent,
                        "share"));
            } catch (Throwable e) {
                Logger.error(TAG, e.toString());
            }
        }


    }

    /**
     * 显示删除对话框
     *
     * @param context 上下文对象
     * @param adapter 适配器对象
     */
    public void showDeleteDialog(final Context context, final int position, final String path, final VideoListAdapter adapter) {
        // 创建并显示删除对话框
        dialog = DialogUtils.showCustomButtonsDialog(context, context.getString(R.string.new1_del_title), context.getString(R.string.new1_del_content),
                context.getString(R.string.new1_delete),
                context.getString(R.string.new1_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the database record goes first, because it is looked up from
                        // the item still in the list; then the file, then the list entry. When the
                        // last row goes, the empty view is shown. The position was captured when
                        // the menu opened.
                        dialog.dismiss();
                        // A position at or past the end means the list shrank since the menu
                        // opened, and nothing is deleted.
                        if (position >= items.size()) {
                            return;
                        }
                        // 删除数据库记录
                        deleteRecord(items.get(position));
                        // 删除原文件
                        FileUtil.deleteFile(path);
                        // 删除列表项
                        adapter.removeItem(position);
                        // 如果列表为空则显示empty view
                        if (adapter.getCount() == 0
                                && emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Returning false leaves key events such as back to the dialog's default
                        // handling.
                        return false;
                    }
                }, false);
    }

    /**
     * The record is matched by the shown name from getUrl(), not by the file path.
     */
    private void deleteRecord(VideoItem item) {
        VideoDao dao = new VideoDao(context);
        dao.deleteByName(item.getUrl());
    }

    /**
     * 显示重命名对话框
     *
     * @param context 上下文对象
     * @param adapter 适配器对象
     * @param oldName 旧名称
     */
    public void showRenameDialog(final Context context, final int position, final String path, final VideoListAdapter adapter,
                                 final String oldName) {
        // 显示输入对话框
        final Dialog dialog = DialogUtils.showInputWithTitleDialog(context,
                context.getString(R.string.rename_dialog_title),
                null,
                null, null);
        // Renames the file and its record from the dialog input. Empty input or special symbols
        // show a toast, an unchanged name does nothing, and a name already in the database is
        // refused. Each outcome ends with the dialog dismissed.
        final EditText text = (EditText) dialog.findViewById(R.id.dialog_edit);
        final VideoDao dao = new VideoDao(context);
        View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新名称
                final String newName = text.getText().toString();
                // TextUtils.isEmpty rejects only zero-length input, so a name made of spaces
                // passes on to the symbol check.
                if (!TextUtils.isEmpty(newName)) {
                    // 特殊符号禁止使用
                    if (FileUtil.hasSpecialSymbols(newName)) {
                        ToastManager
                                .show(context
                                        .getResources()
                                        .getString(
                                                R.string.special_symbols_not_supported));
                        dialog.dismiss();
                        return;
                    }
                    // oldName is the shown name from the row tag, so the comparison is against the
                    // name without folder or extension.
                    if (!oldName.equals(newName)) {
                        // 数据库查询新名称是否已被使用
                        if (dao.getByName(newName) == null) {
                            // 待修改文件
                            final String suffix = TextFileUtils.getFileExtension(path);
                            // The file stays in its folder and keeps its extension, so
                            // /dir/clip.mp4 renamed to trip becomes /dir/trip.mp4.
                            final String newPath = FileUtil.getParentPath(path) + File.separator + newName + "." + suffix;
                            // 修改文件名称
                            FileUtil.renameFile(path, newPath);
                            // 修改内存数据中的item对象
                            final VideoItem videoItem = items.get(position);
                            // The item is updated in memory first. Then the database row is found
                            // by the old path, which the database still holds at that point, and
                            // is overwritten from the updated item.
                            videoItem.setName(newPath);
                            videoItem.setUrl(newName);
                            // 修改数据库
                            dao.updateVideo(dao.getIdByPath(path), videoItem);
                            // 更新列表
                            adapter.updateItemPath(position, newName, newPath);
                            // 通知多媒体库更新
                            MediaScanner media = new MediaScanner(context, new File(path));
                            MediaScanner media2 = new MediaScanner(context, new File(newPath));
                        } else {
                            ToastManager.show(context.getResources().getString(R.string.rename_used_before));
                        }
                    }
                } else {
                    ToastManager.show(context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        };

        Button confirm = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirm.setOnClickListener(okClickListener);
        // The old name is prefilled and selected, so typing replaces it outright.
        text.setText(oldName);
        text.selectAll();
        text.requestFocus();
        text.setFocusable(true);
        // The keyboard call runs 200 ms later through a Handler on the current thread instead of
        // immediately.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it opens the keyboard only if the
                // keyboard is hidden when this runs.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 修改item的path
     *
     * @param newName
     * @param newPath
     */
    public void updateItemPath(int position, String newName, String newPath) {
        // Out-of-range positions are ignored. The rename flow calls this after already setting the
        // same values on the item, so there its effect is the redraw.
        if (position >= 0 && position < items.size()) {
            items.get(position).setUrl(newName);
            items.get(position).setName(newPath);
            notifyDataSetChanged();
        }
    }

    /**
     * 功能描述 : 设置是否处于选择模式
     */
    public void setSelectMode(boolean selectMode) {
        // Only the flag changes; rows show the new mode once the caller triggers a redraw, for
        // example through notifyDataSetChanged.
        this.selectMode = selectMode;
    }

}
