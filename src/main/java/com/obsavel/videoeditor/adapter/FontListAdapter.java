/*
 * Shows a RecyclerView list of font choices in which each item string is the "more_font" marker, a
 * numeric id, or a plain font name. Numeric ids inside the built-in name table use a built-in
 * typeface. Larger ids are remote materials that render with their typeface once the site store
 * lists them; otherwise they show an icon and a download marker and start a download when tapped.
 * Remote metadata is the JSON font list stored in UserPrefs, parsed with Gson. Taps go out through
 * FontItemListener, and selectedPosition with suppressHighlight decides which row is drawn orange.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.ExportBackgroundConfig;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.FontListResponse;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.util.EaseUtils;

import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
    private Context context;
    private List<String> items;
    private List<Material> localMaterials;
    private List<Material> remoteMaterials;
    /**
     * Package-visible so it can be set directly as well as through setListener; while it is null,
     * every tap handler skips its callback.
     */
    FontItemListener listener = null;
    private boolean suppressHighlight;
    /**
     * -1 matches no adapter position, because positions start at 0, so no row is highlighted until
     * one is chosen.
     */
    private int selectedPosition = -1;
    /**
     * Ids of tracked downloads. Slot i pairs with ExportBackgroundConfig.emptyIntArray[i] in
     * getAnimeIcon, so both arrays must keep the same order.
     */
    private int[] downloadIds;
    /**
     * The array index is the numeric item id: "1" shows "Lobster". Ids 0 to 9 count as built-in,
     * and 10 and up are looked up as remote materials.
     */
    private String[] builtInFontNames = {"Helvetica", "Lobster", "Impact", "Pointy", "Robot", "Finished",
                                         "Futura", "Didot", "Birth", "Default"};

    /**
     * When Gson yields null, remoteMaterials becomes an empty list rather than null. That keeps
     * the list loops working, and getMaterById then re-reads the stored JSON on its next call.
     */
    public FontListAdapter(Context context, int pos, PopupWindow timeLinePopwindow) {
        this.context = context;
        items = new ArrayList<>();
        LayoutInflater mInflater = LayoutInflater.from(context);
        String fontListData = UserPrefs.getFontList(context);
        Gson gson = new Gson();
        FontListResponse fontListResponse = gson.fromJson(fontListData, FontListResponse.class);
        if (fontListResponse != null) {
            this.remoteMaterials = fontListResponse.getMateriallist();
        } else {
            this.remoteMaterials = new ArrayList<>();
        }
        // Starts as all zeros, sized from ExportBackgroundConfig.emptyStringArray, until
        // setDownloadIds replaces it.
        downloadIds = new int[ExportBackgroundConfig.emptyStringArray.length];
    }

    /**
     * Linear search of localMaterials by font name; the first match builds a Typeface from its
     * saved file path, and the method returns null when no name matches.
     */
    private Typeface loadTypeface(String fontName) {
        for (Material material : localMaterials) {
            if (material.getFont_name().equals(fontName)) {
                Typeface typeface = Typeface.createFromFile(material.getSave_path());
                return typeface;
            }
        }
        return null;
    }

    /**
     * Looks up each tracked id in the application task map, keyed by the id as a string. It
     * returns true as soon as a different id has a task whose state is not 3. For example, with
     * downloadIds {12, 15}, current id 12 and task "15" in state 1, the result is true.
     */
    private boolean isOtherDownloading(int currentDownloadId) {
        for (int i = 0; i < downloadIds.length; i++) {
            SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskMap().get(downloadIds[i] + "");
            if (currentDownloadId != downloadIds[i] && siteInfoBean != null
                    && siteInfoBean.state != 3) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null items list counts as an empty adapter.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Only records the position and does not refresh, unlike setSelectedPosition, so the caller
     * must notify the adapter itself.
     */
    public void selectPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.adapter_my_font, null);
        FontViewHolder holder = new FontViewHolder(view);
        // Storing the holder as the view tag lets code that only has the view get its holder back.
        view.setTag(holder);
        return holder;
    }

    /**
     * When the cached list is empty, the stored font list is parsed again, since it may have been
     * saved after this adapter was built. Ids are compared as strings, so "12" matches a material
     * whose id is 12. The method returns null when nothing matches.
     */
    private Material getMaterById(String materParam) {
        if (remoteMaterials != null) {
            if (remoteMaterials.size() == 0) {
                String fontListData = UserPrefs.getFontList(context);
                Gson gson = new Gson();
                FontListResponse fontListResponse = gson.fromJson(fontListData, FontListResponse.class);
                if (fontListResponse != null) {
                    this.remoteMaterials = fontListResponse.getMateriallist();
                }
            }
            int i;
            for (i = 0; i < remoteMaterials.size(); i++) {
                if ((materParam.equals(remoteMaterials.get(i).getId() + ""))) {
                    Material mat = remoteMaterials.get(i);
                    return mat;
                }
            }
        }
        return null;
    }

    /**
     * Returns the drawable paired with the id's slot in downloadIds, or 0 when the id is not
     * tracked.
     */
    private int getAnimeIcon(int currentId) {
        for (int i = 0; i < downloadIds.length; i++) {
            if (currentId == downloadIds[i]) {
                return ExportBackgroundConfig.emptyIntArray[i];
            }
        }
        return 0;
    }

    /**
     * Counts an id as downloaded only if the site store lists a material of type 25 with that id,
     * compared as strings.
     */
    private boolean isDown(String pos) {
        List<Material> fontDownList = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore
                .getMaterialsByType(25);
        for (int i = 0; i < fontDownList.size(); i++) {
            if ((pos.equals(fontDownList.get(i).getId() + ""))) {
                return true;
            }
        }
        return false;
    }

    public void setDownloadIds(int[] downloadIds) {
        this.downloadIds = downloadIds;
    }

    /**
     * Copies the given items into a fresh list, so later changes to the caller's list do not reach
     * the adapter. Null or empty input leaves the list empty, and the whole list is redrawn.
     */
    public void setItems(List<String> items) {
        if (this.items != null) {
            this.items = new ArrayList<>();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSuppressHighlight(boolean suppressHighlight) {
        this.suppressHighlight = suppressHighlight;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position) {
        // The string tags are built from the item value, for example "tv_process12" for item "12",
        // so each item's progress and download views can be found by tag.
        holder.itemView.setTag(holder);
        holder.backImage.setTag(position);
        holder.progressText.setTag("tv_process" + items.get(position));
        holder.downloadIcon.setTag("iv_text_download" + items.get(position));
        final String name = items.get(position);
        // Holders are recycled, so both icons are hidden first; only the undownloaded remote
        // branch shows them again.
        holder.fontIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(name) && name.equals("more_font")) {
            holder.addMoreButton.setVisibility(View.VISIBLE);
            holder.addMoreButton.setBackgroundResource(R.drawable.subtitle_btn_download);
            holder.addMoreButton.setTag("btn_add_more_font");
            holder.vipIcon.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.addMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(position, name);
                    }
                }
            });
        } else if (EaseUtils.isInteger(name)) {
            holder.addMoreButton.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.vipIcon.setVisibility(View.GONE);
            int index = Integer.valueOf(name);
            // With ten names, indexes 0 to 9 take the built-in branch.
            if (index <= builtInFontNames.length - 1) {
                String builtInMaterialName = builtInFontNames[Integer.valueOf(name)];
                holder.nameText.setTypeface(VideoEditorApplication.getFontTypeface(name));
                holder.nameText.setText(builtInMaterialName);
            } else {
                // The name and typeface are shown only when the store lists the material and the
                // application can supply its typeface; otherwise the row falls back to the icon
                // and download marker.
                if (isDown(name) && VideoEditorApplication.getFontTypeface(name) != null) {
                    holder.nameText.setTypeface(VideoEditorApplication.getFontTypeface(name));
                    holder.nameText.setText(getMaterialName(name));

                } else {
                    holder.nameText.setText("");
                    holder.fontIcon.setImageResource(getAnimeIcon(Integer.parseInt(name)));
                    holder.fontIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);

                }
            }
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An id past the built-in table that is not yet downloaded starts a download.
                    // The listener hears of this only when no other tracked download is running.
                    // Any other numeric id counts as a normal selection.
                    if ((Integer.valueOf(name) > builtInFontNames.length - 1) && !isDown(name)) {
                        Material mat = getMaterById(name);
                        downloadMaterial(mat, holder.index, 0);
                        holder.progressText.setVisibility(View.VISIBLE);
                        if (!isOtherDownloading((Integer.parseInt(name)))) {
                            if (listener != null) {
                                listener.onDownloadStateChanged(true);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClicked(position, name);
                        }
                    }
                }
            });
        } else {
            // A plain font name is shown in its own typeface, taken from localMaterials when that
            // list has entries and otherwise from the application.
            holder.addMoreButton.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.vipIcon.setVisibility(View.GONE);
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(position, name);
                    }
                }
            });
            if (localMaterials != null && localMaterials.size() > 0) {
                holder.nameText.setTypeface(loadTypeface(name));
            } else {
                holder.nameText.setTypeface(VideoEditorApplication.getFontTypeface(name));
            }
            holder.nameText.setText(name);
        }
        // suppressHighlight overrides the selection, so even the selected row keeps the plain
        // background.
        if (position == selectedPosition && !suppressHighlight) {
            holder.backImage.setBackgroundResource(R.drawable.bg_orange);
        } else {
            holder.backImage.setBackgroundColor(context.getResources().getColor(R.color.music_download_bg));
        }
    }

    /**
     * Copies the material's fields into a SiteInfoBean that targets the fonts directory with the
     * material id as the file name. The last argument becomes "supdate" only when index is 4. The
     * result is true when MaterialDownloader.checkDownloadState reports "0" in its second slot.
     */
    private boolean downloadMaterial(Material mat, int index, int same_material) {
        // 获得下载URL
        String downUrl = mat.getDown_zip_url();
        // 获得保存路径
        String savePath = FileManager.getFontsDir();
        // 获得素材ID
        String fileName = mat.getId() + "";
        String material_name = mat.getFont_name();
        String material_icon = mat.getMaterial_icon();
        int material_id = mat.getId();
        int material_type = mat.getMaterial_type();
        int ver_code = mat.getVer_code();
        int file_size = mat.getFile_size();
        double price = mat.getPrice();
        String material_bytes = mat.getMaterial_paper();
        String material_des = mat.getMaterial_detail();
        String use_count = mat.getPub_time();
        int is_pay = mat.getIs_new();
        String dest_folder = mat.getMaterial_pic();
        int state = mat.getMaterial_sort();
        String version_code = mat.getMusic_timeStamp();
        SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", downUrl, savePath, fileName,
                0, material_name, material_icon, "" + material_id, mat.getMusic_id(),
                material_type, same_material, ver_code, price, material_bytes, "", material_des, use_count,
                is_pay, dest_folder, state, version_code, "[]", file_size, index, "", "", 1, null, null, null,
                (index == 4) ? "supdate" : "");
        String result[] = MaterialDownloader.checkDownloadState(siteInfoBean, context);
        if (result[1] != null && result[1].equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Prefers the material name from the downloaded store entries, falls back to font_name from
     * the remote list, and returns an empty string when neither has the id.
     */
    private String getMaterialName(String materId) {
        List<Material> fontDownList = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore
                .getMaterialsByType(25);
        for (int i = 0; i < fontDownList.size(); i++) {
            if ((materId.equals(fontDownList.get(i).getId() + ""))) {
                return fontDownList.get(i).getMaterial_name();
            }
        }
        if (remoteMaterials != null) {
            for (int i = 0; i < remoteMaterials.size(); i++) {
                if ((materId.equals(remoteMaterials.get(i).getId() + ""))) {
                    return remoteMaterials.get(i).getFont_name();
                }
            }
        }
        return "";
    }


    /**
     * Unlike selectPosition, this redraws every row, so the highlight moves at once.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public void setListener(FontItemListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClicked receives the position and raw item string, while onDownloadStateChanged(true)
     * is sent when a tap starts a download and no other tracked download is running.
     */
    public interface FontItemListener {
        void onItemClicked(int position, String font);
        void onDownloadStateChanged(boolean hasDownloadingTask);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private ImageView backImage;
        private TextView nameText;
        private Button addMoreButton;
        private ImageView fontIcon;
        private TextView progressText;
        private ImageView downloadIcon;
        private ImageView vipIcon;
        /**
         * Stays 0 unless set from outside, and is passed to downloadMaterial as the bean's index.
         */
        public int index = 0;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.backImage = (ImageView) itemView.findViewById(R.id.itemImageBack);
            this.nameText = (TextView) itemView.findViewById(R.id.itemType);
            ImageView item_user_red = (ImageView) itemView.findViewById(R.id.item_user_red);
            this.addMoreButton = (Button) itemView.findViewById(R.id.btn_add_more_font);
            this.fontIcon = (ImageView) itemView.findViewById(R.id.iv_font);
            this.progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.iv_text_download);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
        }
    }
}
