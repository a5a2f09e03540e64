/*
 * Feeds a sticky-header grid of media items from an album, one cell per ImageDetailInfo and one
 * header per date group. setItems numbers the groups by title and stores each number in the item's
 * orientation field. getHeaderId returns that number so the grid knows which header an item falls
 * under, while getHeaderView turns the same title into today, yesterday or the title text. Cells
 * load thumbnails through the ImageLoader and show either a time label or, in compress mode, the
 * file size. A list given through the constructor is used as it is, without the numbering step.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MyImageView;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.view.RobotoMediumTextView;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class GridDetailAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Context context;
    private List<ImageDetailInfo> items;
    /**
     * Obtained per context through ImageLoader.getInstance; clearCache works on this same
     * instance.
     */
    public ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * The string compress switches cells from the time label to the file size label; any other
     * value, or null, keeps the time label.
     */
    private String mode;

    public static class HeaderHolder {
        public RobotoMediumTextView headerText;
    }

    static class ItemHolder {
        public LinearLayout container;
        public TextView duration;
        public MyImageView image;
        public RelativeLayout sizeContainer;
        public TextView sizeText;
    }

    public GridDetailAdapter(Context context, Album album, String str) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance(this.context);
        this.inflater = LayoutInflater.from(context);
        // With a null album, items stays null, so getCount returns 0 until setItems is called.
        if (album != null) {
            this.items = album.images;
        }
        this.mode = str;
    }

    // Gives every distinct title its own section number, stopping at the first already numbered item.
    private void assignSections(List<ImageDetailInfo> list) {
        // Example: titles A, A, B, A get sections 1, 1, 2, 1. Numbering starts at 1 because 0
        // marks an item that has not been numbered yet.
        if (list != null) {
            Map hashMap = new HashMap();
            int i = 1;
            ListIterator listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                ImageDetailInfo imageDetailInfo = (ImageDetailInfo) listIterator.next();
                if (imageDetailInfo.orientation > 0) {
                    break;
                }
                String str = imageDetailInfo.title;
                if (!hashMap.containsKey(str)) {
                    imageDetailInfo.orientation = i;
                    hashMap.put(str, Integer.valueOf(i));
                    i++;
                } else {
                    imageDetailInfo.orientation = ((Integer) hashMap.get(str)).intValue();
                }
            }
        }
    }

    private void clearCache() {
        Logger.debug("cleanCacheTest", "GridViewDetailAdapter (EditorChoose 第二个选择页面)  clean");
        if (this.imageLoader != null) {
            this.imageLoader.clearCache();
        }
    }

    public void setItems(List<ImageDetailInfo> list) {
        this.items = list;
        // Sections are assigned before the notify, since getHeaderId reads them during the redraw.
        assignSections(this.items);
        notifyDataSetChanged();
    }

    /**
     * Only clears the image cache; items and views are not rebuilt here.
     */
    public void refresh() {
        clearCache();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemHolder itemHolder;
        // A recycled view is reused only if its tag is an ItemHolder; otherwise a new cell is
        // inflated.
        if (view == null || ((view != null && !(view.getTag() instanceof ItemHolder)) || view == null)) {
            view = this.inflater.inflate(R.layout.editorchoose_activity_detail_item, null);
            itemHolder = new ItemHolder();
            itemHolder.image = (MyImageView) view.findViewById(R.id.itemImage);
            itemHolder.duration = (TextView) view.findViewById(R.id.clip_duration);
            itemHolder.container = (LinearLayout) view.findViewById(R.id.itemLn);
            itemHolder.sizeContainer = (RelativeLayout) view.findViewById(R.id.layout_item_file_size);
            itemHolder.sizeText = (TextView) view.findViewById(R.id.item_file_size);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }
        ImageDetailInfo imageDetailInfo = (ImageDetailInfo) this.items.get(i);
        if (imageDetailInfo != null) {
            // A rotation of -1 keeps the cell's place in the grid but hides it.
            if (imageDetailInfo.rotation == -1) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
                Logger.info("GridViewDetailAdapter", "time_modified===>" + imageDetailInfo.dateModified);
                // A positive dateAdded is the value the cell formats as its time label; zero or
                // less shows only the thumbnail, with every label hidden.
                if (imageDetailInfo.dateAdded > 0) {
                    this.imageLoader.displayImage(imageDetailInfo.path, itemHolder.image, "hsview", true);
                    itemHolder.container.setVisibility(View.VISIBLE);
                    itemHolder.duration.setVisibility(View.VISIBLE);
                    if (this.mode != null && this.mode.equals("compress")) {
                        try {
                            itemHolder.container.setVisibility(View.GONE);
                            itemHolder.sizeContainer.setVisibility(View.VISIBLE);
                            // In compress mode the container holding the time label is hidden and
                            // the file size of the path is shown instead.
                            itemHolder.sizeText.setText(FileUtil.formatFileSize(FileUtil.getFileSize(imageDetailInfo.path), 1024 * 1024 * 1024));
                        } catch (NumberFormatException e) {
                            itemHolder.duration.setText("0M");
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            itemHolder.container.setVisibility(View.VISIBLE);
                            itemHolder.sizeContainer.setVisibility(View.GONE);
                            itemHolder.duration.setVisibility(View.VISIBLE);
                            // dateAdded is turned into text and parsed back as an Integer, so a
                            // value outside the int range throws NumberFormatException and the
                            // label shows 00:00.
                            itemHolder.duration.setText(SystemUtility.getTimeMinSecNoMilliFormt(Integer.valueOf(imageDetailInfo.dateAdded + "").intValue()));
                        } catch (NumberFormatException e2) {
                            itemHolder.duration.setText("00:00");
                            e2.printStackTrace();
                        }
                    }
                } else {
                    this.imageLoader.displayImage(imageDetailInfo.path, itemHolder.image, "hsview", true);
                    itemHolder.container.setVisibility(View.GONE);
                    itemHolder.duration.setVisibility(View.GONE);
                    itemHolder.sizeContainer.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    public ImageDetailInfo getItem(int i) {
        return this.items == null ? null : this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder headerHolder;
        if (view == null || ((view != null && !(view.getTag() instanceof HeaderHolder)) || view == null)) {
            headerHolder = new HeaderHolder();
            view = this.inflater.inflate(R.layout.editorchoose_activity_detail_header, viewGroup, false);
            headerHolder.headerText = (RobotoMediumTextView) view.findViewById(R.id.header);
            view.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) view.getTag();
        }
        // Both dates use the yyyy-MM-dd pattern, so a title in that form can be compared with
        // today; a null title is compared as an empty string.
        String today = TimeUtil.getCurrentDate("yyyy-MM-dd");
        String str = this.items.get(i).title == null ? "" : this.items.get(i).title;
        long dayDiff = TimeUtil.getDayDiff(str, today, "yyyy-MM-dd");
        // A difference of 0 shows the today string, 1 the yesterday string, and any other result
        // shows the title as stored.
        if (dayDiff == 0) {
            headerHolder.headerText.setText(R.string.today);
        } else if (dayDiff == 1) {
            headerHolder.headerText.setText(R.string.yesterday);
        } else {
            headerHolder.headerText.setText((CharSequence) this.items.get(i).title);
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        // This is the section number from assignSections; items with equal numbers are grouped
        // under one header.
        return (long) ((ImageDetailInfo) this.items.get(i)).orientation;
    }

    public List<ImageDetailInfo> getItems() {
        return this.items;
    }
}
