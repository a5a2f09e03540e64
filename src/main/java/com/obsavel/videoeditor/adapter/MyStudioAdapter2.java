/*
 * Feeds a list view with one row per saved media item (VideoInfo), showing a thumbnail, a date, an
 * optional title, the duration and a selection highlight. getView stores each row's file path,
 * position and name as view tags on the thumbnail, state icon, more button and share button. The
 * click listener inner classes read those tags back at click time instead of holding row data, so
 * the tags must be refreshed whenever a recycled row is rebound. A thumbnail tap opens the file in
 * an external viewer, and the share button launches ShareActivity through the fragment callback.
 * The more button offers delete and rename, which change the VideoManager records, the file on
 * disk, the in-memory list and the media scanner. The list is kept by reference, so removeItem,
 * updateItem and rename change the caller's list in place.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.facebook.ads.MediaView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.fragment.VideoListFragment;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.video.model.VideoInfo;
import app.video.model.VideoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import hl.productor.fxlib.MediaPin;

/**
 *         Adapter for MyStudio adapter
 */
public class MyStudioAdapter2 extends BaseAdapter{
    private static final String TAG = MyStudioAdapter2.class.getSimpleName();

    /**
     * Replaced each time the more button is tapped, so it only ever refers to the most recently
     * shown menu.
     */
    private PopupMenu popupMenu;
    /**
     * Set by every successful rename and sent as the "name" extra on every later share, whichever
     * row is shared; it stays empty until the first rename.
     */
    private String lastRenamedName = "";

	public enum ShareMode{
		ClientShare,
		Normal
	}
	
    private LayoutInflater inflater;
    /**
     * getCount treats null as an empty list, but getItem, getView, removeItem and updateItem index
     * this list directly.
     */
    private List<VideoInfo> videos;
    Context context;
    public ImageLoader imageLoader;
    VideoListFragment callback;
    /**
     * Boxed value that getView unboxes, so it must be non-null before any row is drawn.
     */
    private Boolean selectMode;
    private VideoManager dao;
    /**
     * The ImageLoader created here belongs to this adapter, and releaseImageLoader clears its
     * cache.
     */
    public MyStudioAdapter2(Context context, List<VideoInfo> videos, VideoListFragment callback, ShareMode share2ClientModel, Boolean selectMode, VideoManager dao) {
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        this.videos = videos;
        this.context = context;
        this.callback = callback;
        this.selectMode = selectMode;
        this.dao = dao;
    }
    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
            return videos == null ? 0 : videos.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View v, ViewGroup group) {
		VideoInfo video=videos.get(position);
    	String filePath=video.filePath;
		String videoName=FileUtil.removeExtension(video.videoName);
		long   showTime=video.showTime;
        String fileSizeStr=video.fileSize;
        int adType= video.adType;
        int isSelect = video.isSelect;
        String videoDuration = video.videoDuration;
        int isShowName = video.isShowName;

        // Text after the last '/', so "/sdcard/Movies/clip.mp4" gives "clip.mp4"; it stays null
        // when filePath is null, and Tools.isGif then receives null.
        String fileName = null;
        if (filePath != null) {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        }

        ViewHolder holder = null;
        // Listeners are created only for a freshly inflated row, and recycled rows keep theirs.
        // Both paths must set the same tags, because the listeners get their row only from the
        // tags.
        if (v == null) {
            v = inflater.inflate(R.layout.mystudio_listview_item_new, null);
            holder = new ViewHolder();
            holder.selectBackView = (LinearLayout)v.findViewById(R.id.selectBackView);

            holder.videoLayout = (RelativeLayout) v.findViewById(R.id.ll_my_studo);
            RelativeLayout thumbLayoutView = (RelativeLayout) v.findViewById(R.id.rela_thumb);
            holder.thumbImage = (ImageView) v.findViewById(R.id.iv_thumb);

            // Tag keys are view ids reused as keys, and their meaning differs per view: here
            // iv_state_icon holds the path and iv_share the position, while on the share button
            // those two keys are swapped.
            holder.thumbImage.setTag(R.id.iv_state_icon, filePath);
            holder.thumbImage.setTag(R.id.iv_share, position);
            holder.thumbImage.setOnClickListener(new ThumbClickListener());
            holder.stateIcon = (ImageView) v.findViewById(R.id.iv_state_icon);
            holder.stateIcon.setTag(R.id.iv_state_icon, filePath);
            holder.stateIcon.setTag(R.id.iv_share, position);
            holder.stateIcon.setOnClickListener(new ThumbClickListener());

            holder.gifIcon = (ImageView) v.findViewById(R.id.iv_state_gif_icon);

            holder.moreMenu = (RelativeLayout) v.findViewById(R.id.rl_more_menu);
            holder.moreMenu.setTag(R.id.rl_more_menu, filePath);
            holder.moreMenu.setTag(R.id.iv_share, position);
            holder.moreMenu.setTag(R.id.tv_title, videoName);
            holder.moreMenu.setOnClickListener(new MoreClickListener());

            holder.shareButton = (RelativeLayout) v.findViewById(R.id.rl_share);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.shareButton.setTag(R.id.iv_share, filePath);
            holder.shareButton.setTag(R.id.iv_state_icon, position);
            holder.shareButton.setTag(R.id.iv_thumb, fileName);
            holder.shareButton.setTag(R.id.tv_time, videoDuration);
            holder.shareButton.setOnClickListener(new ShareClickListener());

            holder.titleText = (TextView) v.findViewById(R.id.tv_title);
            holder.emptyView = v.findViewById(R.id.view_empty);

            holder.durationLayout = (RelativeLayout) v.findViewById(R.id.rl_duration);
            holder.timeText = (TextView) v.findViewById(R.id.tv_time);
            holder.durationIcon = (ImageView) v.findViewById(R.id.tv_duration_icon);
            holder.durationText = (TextView) v.findViewById(R.id.tv_duration);
            holder.adLayout = (FrameLayout) v.findViewById(R.id.fl_ad);


            RelativeLayout rl_ad = (RelativeLayout) v.findViewById(R.id.rl_ad);
            MediaView iv_ad_cover = (MediaView) v.findViewById(R.id.iv_ad_cover);
            TextView tv_ad_name = (TextView) v.findViewById(R.id.tv_ad_name);
            TextView tv_ad_paper = (TextView) v.findViewById(R.id.tv_ad_paper);
            LinearLayout ad_choices = (LinearLayout) v.findViewById(R.id.ad_choices);
            TextView fb_btn_install= (TextView) v.findViewById(R.id.btn_fb_install);
            ImageView iv_ad_goto= (ImageView) v.findViewById(R.id.iv_ad_goto);

            // Holding the ViewHolder as the row's tag lets the recycle branch below reach the
            // cached views without new lookups.
            v.setTag(holder);
        } else {
            if (null != v) {
                holder = (ViewHolder) v.getTag();
                // thumbLayout is assigned only on this rebind path, so it stays null for a row
                // that has just been inflated.
                holder.thumbLayout = (RelativeLayout) v.findViewById(R.id.rela_thumb);
                // Rebinding is required because clicks act on whatever path and position the tags
                // hold at that moment; a stale tag would open, share, delete or rename another
                // row's file.
                holder.thumbImage.setTag(R.id.iv_state_icon, filePath);
                holder.thumbImage.setTag(R.id.iv_share, position);
                holder.stateIcon.setTag(R.id.iv_state_icon, filePath);
                holder.stateIcon.setTag(R.id.iv_share, position);

                holder.moreMenu.setTag(R.id.rl_more_menu, filePath);
                holder.moreMenu.setTag(R.id.iv_share, position);
                holder.moreMenu.setTag(R.id.tv_title, videoName);

                holder.shareButton.setVisibility(View.VISIBLE);
                holder.shareButton.setTag(R.id.iv_share, filePath);
                holder.shareButton.setTag(R.id.iv_state_icon, position);
                holder.shareButton.setTag(R.id.iv_thumb, fileName);
                holder.shareButton.setTag(R.id.tv_time, videoDuration);
            }
        }
        //装填
		int defaultBackground = R.color.white;
		holder.adLayout.setBackgroundResource(defaultBackground);


		// For adType 3 or 7 both the video layout and the ad layout are hidden, which leaves the
		// row empty; any other value shows the video layout. The ad layout is hidden in every
		// case.
		if(adType==3){
            holder.videoLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
		} else if(adType==7){
            holder.videoLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);
        } else {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
        }

        //GIF直接解码显示，其他通过图片加载器显示缩略图
		if (Tools.isGif(fileName)) {

            // GIF files are decoded here on the calling thread at full size. Other files go
            // through the ImageLoader under the "my_studio_videos" key.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            holder.thumbImage.setImageBitmap(bitmap);
            holder.gifIcon.setVisibility(View.VISIBLE);

        } else {

            imageLoader.displayImage(filePath, holder.thumbImage,"my_studio_videos");
            holder.gifIcon.setVisibility(View.GONE);
        }
		
        //显示时间

		Date date = new Date(showTime);
		// A new formatter is built for each row and uses the default locale and time zone. The
		// output is month/day/four-digit year, three spaces, then 24-hour hours:minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy   HH:mm");
		String videoTimeStr = sdf.format(date);
		holder.timeText.setText(videoTimeStr);
		//显示视频名称
		holder.titleText.setText(videoName);

        //有名称时显示标题，否则隐藏标题
        if(isShowName==1){
            // isShowName of 1 shows the title and uses 12sp text with the with-title margins and
            // icon. Any other value hides the title and uses 14sp text with the no-title
            // resources.
            holder.titleText.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // Both branches build fresh layout params instead of editing the old ones, so a
            // recycled row never keeps the margins of the other branch.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The duration block sits below the date text, and its top margin is the only value
            // that differs between the two branches.
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.tv_time);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.setMargins(0, (int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_with_title), 0, 0);
            holder.durationLayout.setLayoutParams(layoutParams1);

            holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.setMargins((int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_with_title), 0, 0, 0);
            holder.durationText.setLayoutParams(layoutParams2);
            holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_with_title));
            holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        }else{
            holder.titleText.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.BELOW, R.id.tv_time);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.setMargins(0, (int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_no_title), 0, 0);
            holder.durationLayout.setLayoutParams(layoutParams1);

            holder.durationIcon.setImageResource(R.drawable.my_studio_time_icon_no_title);

            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, R.id.tv_duration_icon);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.setMargins((int)context.getResources().getDimension(R.dimen.mystudio_item_duration_margin_left_no_title), 0, 0, 0);
            holder.durationText.setLayoutParams(layoutParams2);
            holder.durationText.setTextColor(context.getResources().getColor(R.color.mystudio_item_text_no_title));
            holder.durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        //显示时长
        holder.durationText.setText(videoDuration);

		//设置选中状态
        holder.selectBackView.setVisibility(View.GONE);
        if(selectMode){
            if(isSelect==1){
                holder.selectBackView.setVisibility(View.VISIBLE);
            }else{
                holder.selectBackView.setVisibility(View.GONE);
            }
        }
        
        return v;
    }

	private void openFile(String filePath, Intent intent, String type)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
                intent.setDataAndType(apkUri, type);
            }else{
                intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
            }
			context.startActivity(intent);
        } catch (Throwable th) {
            Logger.error(TAG, th.toString());
        }
    }

    /**
     * 点击更多按钮时弹出菜单
     */
    private void showPopupMenu(View view) {
        // Anchored to the tapped more button, whose tags supply the path, position and current
        // name for both menu actions. Item id 1 is delete and id 2 is rename.
        popupMenu = new PopupMenu(context, view, Gravity.BOTTOM | Gravity.RIGHT);
        Menu menu = popupMenu.getMenu();
        //创建出来两个子选项
        menu.add(0, 1, 0, context.getResources().getString(R.string.delete));
        menu.add(0, 2, 1, context.getResources().getString(R.string.rename));
        // 给子选项添加一个监听
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        AnalyticsEvents.logEvent(context,"CLICK_MYSTUDIO_PAGE_MORE_DELETE");
                        String filePath = (String) ((RelativeLayout) view).getTag(R.id.rl_more_menu);
                        int positionDelete = (int) ((RelativeLayout) view).getTag(R.id.iv_share);
                        confirmDelete(context,positionDelete, filePath,MyStudioAdapter2.this);
                        break;
                    case 2:
                        AnalyticsEvents.logEvent(context,"CLICK_MYSTUDIO_PAGE_MORE_RENAME");
                        String filePathRename = (String) ((RelativeLayout) view).getTag(R.id.rl_more_menu);
                        int positionRename = (int) ((RelativeLayout) view).getTag(R.id.iv_share);
                        String videoName = (String) ((RelativeLayout) view).getTag(R.id.tv_title);
                        showRenameDialog(context, positionRename, filePathRename,MyStudioAdapter2.this,videoName);
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    class ThumbClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!(v instanceof ImageView)) {
				return;
			}
			
			final ImageView imageView = (ImageView) v;
			// Views whose path or position tag is missing are ignored.
			if (imageView.getTag(R.id.iv_state_icon) == null || imageView.getTag(R.id.iv_share) == null){
				return;
			}
			final String filePath = (String) imageView.getTag(R.id.iv_state_icon);
			int position1=(int) imageView.getTag(R.id.iv_share);
			File temp=new File(filePath);
            // When the file is gone from disk, its record is deleted, the row is removed and the
            // fragment reloads. The record is fetched by position before removeItem runs; removing
            // first would shift the list and delete the record of the next item.
            if(!temp.exists()){
                ToastManager.showResource(R.string.the_video_has_been_deleted);
                dao.delete(videos.get(position1));
                removeItem(position1);
                callback.loadMore();
                notifyDataSetChanged();
                return ;
            }

			// Releases the media player on a separate thread so the click does not block. Nothing
			// waits for it before the viewer is started.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					MediaPin.releaseMediaPlayer();
				}
			}).start();
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = "video/*";
			int resultFileType = Tools.getMediaType(filePath);
			if (resultFileType == 0) {
				type = "video/*";
			} else if (resultFileType == 2) {
				type = "image/*";
			} else {
				type = "audio/*";
			}
			openFile(filePath, intent, type);
		}

	}

    /**
     * Reads the path, position, file name and duration from the share button's tags, all of which
     * getView refreshes on each bind. The GIF flag is derived from the file's name.
     */
    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AnalyticsEvents.logEvent(context,"CLICK_MYSTUDIO_PAGE_SHARE_BUTTON");
            AnalyticsEvents.logEvent(context,"CLICK_SHARE_IN_MY_VIDEOS");
            String mExportPath = (String) view.getTag(R.id.iv_share);
            int position = (int) view.getTag(R.id.iv_state_icon);
            String fileName = (String) view.getTag(R.id.iv_thumb);
            String duration = (String) view.getTag(R.id.tv_time);
            boolean isGifExport = Tools.isGif(fileName);

            Intent intent = new Intent();
            intent.setClass(context, ShareActivity.class);
            intent.putExtra("tag", 4);
            intent.putExtra("path", mExportPath);
            intent.putExtra("exporttype", "3");
            intent.putExtra("path", mExportPath);
            intent.putExtra("name", lastRenamedName);
            intent.putExtra("position", position);
            intent.putExtra("enableads", false);
            intent.putExtra("export2share", false);
            intent.putExtra("isGif", isGifExport);
            intent.putExtra("videoDuration", duration);
            // The shared flag is reset before the fragment starts the activity, so ShareActivity
            // is launched through the fragment rather than from this adapter's context.
            VideoEditorApplication.shareFlag = 0;
            callback.launchIntent(intent);
        }
    }

    class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            AnalyticsEvents.logEvent(context,"CLICK_MYSTUDIO_PAGE_MORE_BUTTON");
            //显示popupMenu
            showPopupMenu(view);
        }
    }

    /**
     * Caches a row's views and is stored as that row's tag; getView fills every field when the row
     * is inflated except thumbLayout.
     */
    class ViewHolder {
        public RelativeLayout videoLayout;
        public LinearLayout selectBackView;
        public RelativeLayout thumbLayout;
        public ImageView thumbImage;
        public ImageView stateIcon;
        public ImageView gifIcon;
        public TextView titleText;
        public View emptyView;

        public TextView timeText;
        public RelativeLayout durationLayout;
        public ImageView durationIcon;
        public TextView durationText;

        public RelativeLayout moreMenu;
        public RelativeLayout shareButton;
        public FrameLayout adLayout;
    }

    /**
     *更新数据源，刷新列表
     */
	public void updateVideos(List<VideoInfo> videos)
	{
		// Swaps the list reference and redraws. setVideos below swaps it without notifying, so
		// callers of setVideos must trigger the redraw themselves.
		this.videos = videos;
		notifyDataSetChanged();
	}

    /**
     * 根据位置,移除数据源
     *
     * @param index
     */
    public void removeItem(int index) {
        // Out-of-range indices are silently ignored. The removal also shrinks the caller's list,
        // because that list is shared.
        if (index >= 0 && index < videos.size()) {
            videos.remove(index);
            notifyDataSetChanged();
        }
    }


    public void releaseImageLoader(){
    	if(imageLoader!=null){
			imageLoader.clearCache();
    	}
    }

    /**
     * Does not redraw; the new mode applies when rows are next bound.
     */
    public void setSelectMode(Boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setVideos(List<VideoInfo> videos) {
        this.videos = videos;
    }

    public void updateItem(int index, String videoName, String filePath, int isShowName) {
        // Out-of-range indices are ignored; otherwise the shared list entry is changed in place
        // and the list redraws.
        if (index >= 0 && index < videos.size()) {
            videos.get(index).videoName = videoName;
            videos.get(index).filePath = filePath;
            videos.get(index).isShowName = isShowName;
            notifyDataSetChanged();
        }
    }

    /**
     * 确认删除弹窗
     *
     * @param mActivity
     * @param position
     * @param path
     * @param adapter
     */
    public void confirmDelete(final Context mActivity, final int position, final String path,final MyStudioAdapter2 adapter) {

        // On confirm, the steps run in this order: the record at position is deleted from the
        // store, the file is deleted, the row is removed, the fragment reloads, the media scanner
        // is given the old path, and two MainActivity static fields are reset. The record is
        // looked up before removeItem runs, so the position still matches the list.
        DialogUtils.showConfirmDialog(mActivity, mActivity.getString(R.string.sure_delete),
                mActivity.getString(R.string.sure_delete_file),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dao.delete(videos.get(position));
                        FileUtil.deleteFile(path);
                        adapter.removeItem(position);
                        callback.loadMore();
                        new MediaScanner(mActivity, new File(path));
                        MainActivity.debugModeEnabled = true;
                        MainActivity.currentPath = "";
                    }
                });
    }

    public void showRenameDialog(final Context mActivity,final int position, final String path, final MyStudioAdapter2 adapter, String videoName) {

        final Dialog dialog = DialogUtils.showInputWithTitleDialog(mActivity,
                mActivity.getString(R.string.rename_dialog_title),
                null,
                null, null);
        // The dialog opens with the current name fully selected so that typing replaces it.
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        editText.setText(videoName);
        editText.selectAll();
        editText.requestFocus();
        editText.setFocusable(true);
        Handler mHandler = new Handler();
        // The 200 ms delay gives the dialog time to take focus before the soft keyboard is
        // toggled.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)context.
                                getSystemService(context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, 2);
            }

        }, 200);

        final Button btn_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String renameString = editText.getText().toString();
                // The checks run in order: empty text, special symbols, a name equal to the
                // current one (no change), and a name already held by another stored record. Each
                // case except the last success path only shows a toast or does nothing, and the
                // dialog is dismissed in every case.
                if (!TextUtils.isEmpty(renameString)) {

                    if (FileUtil.hasSpecialSymbols(renameString)) {
                        ToastManager.show(context.getResources().getString(R.string.special_symbols_not_supported));
                    }else if(videoName.equals(renameString)){

                    }else{
                        VideoInfo temp_video = dao.findByNewName(renameString);
                        if(temp_video==null) {
                            //修改文件名称
                            String temp_extensstion = TextFileUtils.getFileExtension(path);
                            // The new path keeps the old extension under the parent path from
                            // FileUtil; with extension "mp4" and input "trip" it becomes parent +
                            // "/trip.mp4".
                            String path_new = FileUtil.getParentPath(path) + File.separator + renameString + "." +temp_extensstion;
                            FileUtil.renameFile(path, path_new);
                            //修改数据库信息
                            VideoInfo video = videos.get(position);
                            video.filePath = path_new;
                            video.videoName = renameString;
                            video.isShowName = 1;
                            video.newName = renameString;
                            lastRenamedName = renameString;
                            dao.update(video);
                            adapter.updateItem(position, renameString, path_new, 1);
                            // Both paths are scanned so that the media index sees the old file
                            // leave and the new file appear.
                            new MediaScanner(mActivity, new File(path));
                            new MediaScanner(mActivity, new File(path_new));
                            MainActivity.debugModeEnabled = true;
                            MainActivity.currentPath = "";
                        }else{
                            ToastManager.show(context.getResources().getString(R.string.rename_used_before));
                        }
                    }
                } else {
                    ToastManager.show(context.getResources().getString(R.string.rename_no_text));
                }
                dialog.dismiss();
            }
        });
    }
}
