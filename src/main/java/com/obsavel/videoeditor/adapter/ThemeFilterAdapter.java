/*
 * Supplies rows for a strip of theme or filter thumbnails, binding each SimpleInf to a recycled
 * row view held in an ItemViewHolder. getView picks the layout and marker by mode, loads the
 * thumbnail, applies the selection highlight, and for downloadable themes reads the
 * application-wide material state and task maps (keyed by the material id as a string) to show
 * download, progress or done states. Tapping such a thumbnail stores its holder in holder1 and
 * posts message 1. The handler then calls downloadMaterial and, if the download is accepted, marks
 * the row as downloading and refreshes the list.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ImageLoadConfig;

import java.io.File;
import java.util.List;

/**
 * 主题、滤镜列表适配器
 */
public class ThemeFilterAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holder of the most recently tapped downloadable thumbnail; onClick sets it and the handler
     * reads it, so a tap must always precede message 1.
     */
    private ItemViewHolder holder1;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper; the
     * adapter must be built on a thread that has one, normally the UI thread.
     */
    private Handler handler;
    private List<SimpleInf> items;

    private final Activity activity;

    /**
     * Selection by list position; -1 means position-based selection is off.
     */
    private int selectedPosition = -1;
    /**
     * Selection by item id; -1 means id-based selection is off. setSelectedPosition and
     * setSelectedId each reset the other criterion.
     */
    private int selectedId = -1;
    private boolean showSelection = true;
    private boolean showCheckMark = false;
    private String apiBaseUrl = "";
    public ImageLoader imageLoader;
    /**
     * Controls row layout and behaviour: 0 uses the theme layout and enables the download and lock
     * handling, 2 and 0 show the first-row marker, and 4 has its own selection check.
     */
    private int mode;

    private DisplayImageOptions displayOptions;
    /**
     * A single LayoutParams instance shared by every row, so all rows get the same width.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    public ThemeFilterAdapter(Activity activity, List<SimpleInf> items, boolean loadImg, int mode) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 comes from onClick via sendEmptyMessage, which carries no
                // "oldVerCode", so getInt falls back to 0 and downloadMaterial receives version 0.
                switch (msg.what) {
                    case 1:
                        if (holder1 == null || holder1.material == null) return;
                        if (msg.getData() == null) return;
                        Logger.info("SlidingThemeFilterTransAdapter", "holder1.state" + holder1.state);
                        // The holder's current state is passed as the download mode; a row in
                        // state 4 makes downloadMaterial tag the task as an update.
                        if (downloadMaterial(holder1.material, holder1.material.getMaterial_name(),
                                holder1.state, msg.getData().getInt("oldVerCode", 0))) {
                            // Only a download that downloadMaterial reports as started moves the
                            // row to state 1 (downloading); the refresh below then re-reads the
                            // shared maps either way.
                            holder1.state = 1;
                        }
                        ThemeFilterAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        };
        this.activity = activity;
        this.items = items;
        this.mode = mode;
        if (loadImg) {
            // Without loadImg no ImageLoader exists, and getView falls back to the placeholder for
            // local thumbnails.
            imageLoader = new ImageLoader(activity);
        }
        int gw = VideoEditorApplication.getScreenWidth(activity, true);
        // Each item is one fifth of the screen width, e.g. a 1080-pixel screen gives 216-pixel
        // items, so five fit across.
        int w = Math.round(gw / 5f);
        itemLayoutParams =
                new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
        displayOptions =
                ImageLoadConfig.buildOptions(R.drawable.ic_load_bg,
                        true, true, true);

    }

    /**
     * Selects by position and clears id selection, so only the row at this index is highlighted.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        selectedId = -1;
        notifyDataSetChanged();
    }

    /**
     * 设置选中
     *
     * @param id
     */
    public void setSelectedId(int id) {
        // Selects by item id and clears position selection; getView matches against each
        // SimpleInf's id field.
        selectedPosition = -1;
        selectedId = id;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns null when there is no list; a valid position is otherwise required, as items.get
     * throws for indices out of range.
     */
    public SimpleInf getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int viewPosition, View convertView,
            ViewGroup parent) {
        View rowView = convertView;
        ItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ItemViewHolder();

            // Mode 0 uses the theme row layout; every other mode uses the filter row layout, and
            // both must contain the same view ids looked up below.
            if (mode == 0) {
                rowView =
                        LayoutInflater.from(activity).inflate(
                                R.layout.conf_synmusic_theme_slidingview_item, null);
            } else {
                rowView =
                        LayoutInflater.from(activity).inflate(R.layout.conf_filter_slidingview_item,
                                null);
            }
            holder.imageView = (ImageView) rowView.findViewById(R.id.itemImage);
            holder.circleImageView = (ImageView) rowView.findViewById(R.id.itemImage_circle);
            holder.circleEditImageView = (ImageView) rowView.findViewById(R.id.itemImage_circle_edit);
            holder.markerView = (ImageView) rowView.findViewById(R.id.iv_marker);
            holder.titleView = (TextView) rowView.findViewById(R.id.itemText);
            holder.downloadView = (ImageView) rowView.findViewById(R.id.itemDown);
            holder.proView = (ImageView) rowView.findViewById(R.id.itemPro);
            holder.lockView = (ImageView) rowView.findViewById(R.id.itemLock);
            holder.downloadCoverView = rowView.findViewById(R.id.view_down_cover);
            holder.progressView = (TextView) rowView.findViewById(R.id.tv_process);
            LinearLayout llEffectItem =
                    (LinearLayout) rowView.findViewById(R.id.ln_editor_effect_item);
            // The effect item container takes the shared one-fifth-width params, fixing each row's
            // width regardless of the inflated layout.
            llEffectItem.setLayoutParams(itemLayoutParams);
            rowView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // The holder is stored on the image view so onClick can recover it from the clicked view
        // alone.
        holder.imageView.setTag(holder);

        final SimpleInf item = getItem(viewPosition);
        holder.material = item.getMaterial();
        // Tags derive from the material id, e.g. material 42 gives "iv_down42", "iv_lock42",
        // "view_down_cover42" and "tv_process42"; they are reset on every bind because rows are
        // recycled.
        holder.downloadView.setTag("iv_down" + item.getMaterialId());
        holder.lockView.setTag("iv_lock" + item.getMaterialId());
        holder.downloadCoverView.setTag("view_down_cover" + item.getMaterialId());
        holder.progressView.setTag("tv_process" + item.getMaterialId());

        if (mode == 0) {
            holder.titleView.setTag(item);
            // The first row carries a marker until the matching Prefs flag says the new-theme
            // download has been seen.
            if (viewPosition == 0 && !Prefs.isNewThemeDownload(activity)) {
                holder.markerView.setVisibility(View.VISIBLE);
            } else {
                holder.markerView.setVisibility(View.INVISIBLE);
            }

        } else if (mode == 2) {
            // In mode 2 the same first-row marker depends on a separate Prefs flag.
            if (viewPosition == 0 && !Prefs.isNewMultiMusic(activity)) {
                holder.markerView.setVisibility(View.VISIBLE);
            } else {
                holder.markerView.setVisibility(View.INVISIBLE);
            }
        }

        if (item.drawable == 0) {
            if (item.path != null && item.path.startsWith("http://")) {
                VideoEditorApplication.getInstance().displayImage(item.path, holder.imageView, displayOptions);
            } else {
                if (this.imageLoader != null) {
                // Local thumbnails are looked up as path + "icon.png" first, then path +
                // "_icon.png"; if neither file exists the placeholder is shown.
                File fileIcon = new File(item.path + "icon.png");
                if (!fileIcon.exists()) {
                    fileIcon = new File(item.path + "_icon.png");
                }
                if (fileIcon.exists()) {
                    this.imageLoader.displayImage(fileIcon.getAbsolutePath(),
                            holder.imageView, "hsview");
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_load_bg);
                }
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_load_bg);
                }
            }
        } else {
            holder.imageView.setImageResource(item.drawable);
        }
        holder.titleView.setText(item.text);
        if (item.proFlag == 1) {
            holder.proView.setVisibility(View.GONE);
        } else {
            holder.proView.setVisibility(View.GONE);
        }
        // The pro badge view keeps the material id as an Integer tag.
        holder.proView.setTag(Integer.valueOf(item.getMaterialId()));
        // The edit ring is hidden by default and only shown again for a selected row that
        // qualifies below.
        holder.circleEditImageView.setVisibility(View.GONE);

        if (showSelection) {// 是否显示选中状态
            // 如果列表位置和滤镜id匹配选中
            if (selectedPosition == viewPosition || selectedId == item.id) {
                // The edit ring appears only for selected rows past index 1 and only when
                // setShowCheckMark(true) was called.
                if(viewPosition>1 && showCheckMark){
                    holder.circleEditImageView.setVisibility(View.VISIBLE);
                }
                holder.imageView.setSelected(true);
                holder.circleImageView.setSelected(true);
                holder.titleView.setSelected(true);
            } else {
                if (mode == 4) {
                    if (selectedPosition == viewPosition && selectedId == item.id) {
                        if(viewPosition>1 && showCheckMark){
                            holder.circleEditImageView.setVisibility(View.VISIBLE);
                        }
                        holder.imageView.setSelected(true);
                        holder.circleImageView.setSelected(true);
                        holder.titleView.setSelected(true);
                    } else {
                        holder.imageView.setSelected(false);
                        holder.circleImageView.setSelected(false);
                        holder.titleView.setSelected(false);
                    }
                } else {
                    // Every branch explicitly sets the selected flags, because a recycled row may
                    // still carry the highlight from another item.
                    holder.imageView.setSelected(false);
                    holder.circleImageView.setSelected(false);
                    holder.titleView.setSelected(false);
                }
            }
        } else {
            holder.imageView.setSelected(false);
            holder.circleImageView.setSelected(false);
            holder.titleView.setSelected(false);
        }

        // Download handling applies only in mode 0 to items flagged downloadable; the click
        // listener is attached here and removed in every other branch, so onClick fires only for
        // such rows.
        if (mode == 0 && item.downloadFlag == 1) {
            holder.downloadView.setVisibility(View.VISIBLE);
            holder.lockView.setVisibility(View.GONE);
            holder.downloadCoverView.setVisibility(View.VISIBLE);
            holder.state = 0;
            holder.imageView.setOnClickListener(this);
            int state = 0;
            // A missing entry in the material state map leaves state at 0, treated as not
            // downloaded.
            if (null != VideoEditorApplication.getInstance().getMaterialStateMap().get(""
                    + item.getMaterialId())) {
                state =
                        (Integer) VideoEditorApplication.getInstance().getMaterialStateMap()
                                .get("" + item.getMaterialId());
                // A "downloaded" local item whose config.json is absent is treated as not
                // downloaded: its stored site info is deleted, a finished task entry is dropped,
                // and state resets to 0 so the download button shows again.
                if (state == 3 && !item.path.startsWith("http://") && !FileUtil.fileExists(item.path + "config.json")) {
                    VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.deleteSiteInfo(item.getMaterialId());
                    SiteInfoBean siteinfoBean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskMap().get("" + item.getMaterialId());
                    if (siteinfoBean != null && siteinfoBean.state == 3) {
                        VideoEditorApplication.getInstance().getTaskMap().remove("" + item.getMaterialId());
                    }
                    state = 0;
                }
            }
            switch (state) {
                case 0:
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.state = 0;
                    break;
                case 1:
                    // A task whose state is 6 is shown with the plain download button instead of
                    // progress, and holder.state stays at the 0 set above.
                    if (null != VideoEditorApplication.getInstance().getTaskMap().get("" + item.getMaterialId())
                            && ((SiteInfoBean) VideoEditorApplication.getInstance().getTaskMap().get("" + item.getMaterialId()))
                            .state == 6) {
                        Logger.info("SlidingThemeFilterTransAdapter", "taskList state=6");
                        holder.downloadView.setVisibility(View.VISIBLE);
                        holder.downloadCoverView.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                    } else {
                        holder.state = 1;
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.downloadView.setVisibility(View.GONE);
                        holder.downloadCoverView.setVisibility(View.VISIBLE);
                        SiteInfoBean siteInfoBean =
                                (SiteInfoBean) VideoEditorApplication.getInstance().getTaskMap().get("" + item.getMaterialId());
                        if (siteInfoBean != null) {
                            File file =
                                    new File(siteInfoBean.sFilePath + File.separator
                                            + siteInfoBean.sFileName);
                            long finishLenth = 0L;
                            // Progress uses the partial file on disk when present, otherwise the
                            // length recorded in the task.
                            if (file.exists()) {
                                finishLenth = file.length();
                            } else {
                                finishLenth = siteInfoBean.downloadLength;

                            }
                            // Percentage truncated to whole numbers, e.g. 1000 of 3000 bytes gives
                            // floor(333.33) = 333, then integer division by 10 gives "33%".
                            int progress =
                                    (int) Math.floor((float) finishLenth
                                            / siteInfoBean.fileSize * 1000f) / 10;
                            holder.progressView.setText("" + progress + "%");

                        } else {
                            // With no task entry yet, the row shows 0% while still in the
                            // downloading layout.
                            holder.progressView.setText("0%");
                        }
                    }
                    break;
                case 2:
                    Logger.info("SlidingThemeFilterTransAdapter", "case1   View.GONE holder.state = 2  itemposition为" + viewPosition);
                    holder.state = 2;
                    holder.downloadView.setVisibility(View.GONE);
                    holder.downloadCoverView.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    holder.state = 3;
                    holder.downloadView.setVisibility(View.GONE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    // Both lines clear the same object, since getItem returns items.get(position);
                    // with the flag cleared, later binds take the plain branch with no download
                    // controls.
                    items.get(viewPosition).downloadFlag=0;
                    item.downloadFlag=0;
                    // A downloaded theme no longer triggers downloads when tapped.
                    holder.imageView.setOnClickListener(null);
                    break;
                case 4:
                    // Only the holder state changes; the download icon and cover set visible at
                    // the top of this branch stay as they are.
                    holder.state = 4;
                    break;
                case 5:
                    holder.state = 5;
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                default:
                    Logger.info("SlidingThemeFilterTransAdapter", "default  View.GONE    holder.state = 3    itemposition为" + viewPosition);
                    holder.state = 3;
                    holder.downloadView.setVisibility(View.VISIBLE);
                    holder.downloadCoverView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
            }

        } else if (mode == 0 && item.lockFlag == 1) {
            holder.imageView.setOnClickListener(null);
            holder.downloadCoverView.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            holder.lockView.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.GONE);
        } else {
            holder.imageView.setOnClickListener(null);
            holder.downloadView.setVisibility(View.GONE);
            holder.lockView.setVisibility(View.GONE);
            holder.downloadCoverView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.GONE);
        }


        return rowView;
    }

    private boolean downloadMaterial(Material material, String materialName, int materialMode, int mCurrentVerCode) {
        String downZipUrl = "";
        // Types 5 and 14 use the bundle with music unless a stored site info for music_id already
        // has a music path; an entry with an empty music path is deleted so it is not trusted
        // later.
        if (material.getMaterial_type() == 5 || material.getMaterial_type() == 14) {
            Boolean b = true;
            if (material.music_id > 0) {
                SiteInfoBean si =
                        (SiteInfoBean) VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getSiteInfo(material.music_id);
                if (si != null) {
                    if (TextUtils.isEmpty(si.getMusicPath())) {
                        VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.deleteSiteInfo(material.music_id);
                    } else {
                        b = false;
                    }
                }
            }
            if (b) {
                downZipUrl = material.getDown_zip_music_url();
            } else {
                downZipUrl = material.getDown_zip_url();
            }
        } else if (material.getMaterial_type() == 6) {
            Boolean b = true;
            if (material.music_id > 0) {
                SiteInfoBean si =
                        (SiteInfoBean) VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getSiteInfo(material.music_id);
                if (si != null) {
                    if (TextUtils.isEmpty(si.getMusicPath())) {
                        VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.deleteSiteInfo(material.music_id);
                    } else {
                        b = false;
                    }
                }
            }
            if (b) {
                downZipUrl =
                        apiBaseUrl + "materialId=" + material.getId() + "&verCode=0&newVerCode="
                                + material.getVer_code() + "&isMusic=1";
            } else {
                downZipUrl =
                        apiBaseUrl + "materialId=" + material.getId() + "&verCode=0&newVerCode="
                                + material.getVer_code() + "&isMusic=0";
            }

        } else {
            downZipUrl = material.getDown_zip_url();
        }

        // Downloads are always directed to the new theme directory, whatever the material type.
        String dirThemeIcon = FileManager.getThemeNewDir();

        // The material's item list is serialized to JSON and carried in the task record.
        String itemList = new Gson().toJson(material.getItemlist());
        Logger.info("SlidingThemeFilterTransAdapter","itemList为"+itemList);

        String[] result;
        // A blank item list aborts with a retry toast and reports the download as not started.
        if (itemList != null && itemList.trim().length() > 0) {
            // The material id string serves both as the file name and as the task key, and the
            // last argument marks state 4 rows as "supdate".
            SiteInfoBean siteInfoBean =
                    new SiteInfoBean(0, "", downZipUrl, dirThemeIcon, material.getId() + "", 0,
                            material.getMaterial_name(), material.getMaterial_icon(),
                            material.getId() + "", material.music_id, material.getMaterial_type(),
                            mCurrentVerCode, material.getVer_code(), material.getPrice(),
                            material.getMaterial_paper(), "", material.getMaterial_detail(),
                            material.getPub_time(), material.getIs_new(), material.getMaterial_pic(),
                            material.getMaterial_sort(), material.getMusic_timeStamp(),
                            itemList, material.getFile_size(),
                            materialMode, "",
                            "", 1, null, null, null,
                            materialMode == 4 ? "supdate" : "");
            // checkDownloadState returns a string array whose second element "0" is the only value
            // counted as a started download.
            result = MaterialDownloader.checkDownloadState(siteInfoBean, activity);
        } else {
            ToastManager.showResourceWithOptions(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        if (result[1] != null && result[1].equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Per-row view cache stored as the row's tag; material and state describe the item last bound
     * to that row, and state can also reach 5.
     */
    public class ItemViewHolder {
        public ImageView imageView;
        public ImageView circleImageView;
        public ImageView circleEditImageView;
        public ImageView markerView;
        public TextView titleView;
        public ImageView downloadView;
        public ImageView proView;
        public ImageView lockView;
        public View downloadCoverView;
        public TextView progressView;
        public Material material;
        public int state = 0;// 0为未下载，1为下载中，2为暂停，3为已下载，4为更新

    }

    /**
     * Takes effect on the next refresh, as no notifyDataSetChanged is issued here.
     */
    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Replaces the list without copying and redraws; the current selection position and id are
     * kept as they are.
     */
    public void setItems(List<SimpleInf> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the thumbnail image start a download, and the listener is attached only
        // to downloadable theme rows.
        switch (v.getId()) {
            case R.id.itemImage:
                holder1 = (ItemViewHolder) v.getTag();
                handler.sendEmptyMessage(1);
                break;
        }
    }
}
