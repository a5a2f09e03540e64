/*
 * Feeds a sticky-header grid of ShareItem thumbnails with optional selection checkboxes. setItems
 * groups items by their getUrl value and stores a group number in each item's section field, which
 * getHeaderId hands to the grid. getHeaderView shows that same value as today, yesterday or the
 * text itself. Checked state lives in a SparseBooleanArray supplied by the caller and is read by
 * position on each bind. Checkboxes appear only while selection mode is on.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.MyImageView;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.view.RobotoMediumTextView;
import com.obsavel.videoeditor.windowmanager.ShareItem;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ImageListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private final Context context;
    /**
     * Holds the holder of the most recently bound cell; every getView call overwrites it.
     */
    ItemHolder currentHolder = null;
    private List<ShareItem> items;
    public ImageLoader imageLoader;
    private LayoutInflater inflater;
    private boolean selectionMode = false;

    public static class HeaderHolder {
        public RobotoMediumTextView headerText;
    }

    public static class ItemHolder {
        public AppCompatCheckBox checkBox;
        public MyImageView image;
    }

    public ImageListAdapter(Context context, SparseBooleanArray sparseBooleanArray) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance(this.context);
        this.inflater = LayoutInflater.from(context);
        // The caller's array is kept by reference, so checks the caller records there show up on
        // the next bind.
        this.checkedStates = sparseBooleanArray;
    }

    // Gives every distinct date its own section number, stopping at the first already numbered item.
    private void assignSections(List<ShareItem> list) {
        // Example: url values x, x, y get sections 1, 1, 2. A value of 0 means an item has no
        // section yet, which is why numbering starts at 1.
        if (list != null) {
            Map hashMap = new HashMap();
            int i = 1;
            ListIterator listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                ShareItem shareItem = (ShareItem) listIterator.next();
                if (shareItem.section > 0) {
                    break;
                }
                String url = shareItem.getUrl();
                if (!hashMap.containsKey(url)) {
                    shareItem.section = i;
                    hashMap.put(url, Integer.valueOf(i));
                    i++;
                } else {
                    shareItem.section = ((Integer) hashMap.get(url)).intValue();
                }
            }
        }
    }

    public void setItems(List<ShareItem> list) {
        this.items = list;
        // Sections are filled in before the notify so getHeaderId has them when the grid redraws.
        assignSections(this.items);
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused only when its tag is an ItemHolder, because header views carry
        // a HeaderHolder instead.
        if (view == null || ((view != null && !(view.getTag() instanceof ItemHolder)) || view == null)) {
            view = this.inflater.inflate(R.layout.item_image_list, null);
            this.currentHolder = new ItemHolder();
            this.currentHolder.image = (MyImageView) view.findViewById(R.id.itemImage);
            this.currentHolder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.cb_select);
            view.setTag(this.currentHolder);
        } else {
            this.currentHolder = (ItemHolder) view.getTag();
        }
        ShareItem shareItem = (ShareItem) this.items.get(i);
        if (shareItem != null) {
            // The getName value is passed to the loader as the image source.
            this.imageLoader.displayImage(shareItem.getName(), this.currentHolder.image, "hsview", true);
        }
        // Looked up by adapter position; a position never stored in the array reads as unchecked.
        this.currentHolder.checkBox.setChecked(this.checkedStates.get(i));
        if (this.selectionMode) {
            this.currentHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.currentHolder.checkBox.setVisibility(View.GONE);
        }
        return view;
    }

    public ShareItem getItem(int i) {
        return this.items == null ? null : (ShareItem) this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        HeaderHolder headerHolder;
        if (view == null || ((view != null && !(view.getTag() instanceof HeaderHolder)) || view == null)) {
            headerHolder = new HeaderHolder();
            view = this.inflater.inflate(R.layout.item_image_list_header, viewGroup, false);
            headerHolder.headerText = (RobotoMediumTextView) view.findViewById(R.id.header);
            view.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) view.getTag();
        }
        String today = TimeUtil.getCurrentDate("yyyy-MM-dd");
        // A null url is compared as an empty string; both sides use the yyyy-MM-dd pattern.
        String url = ((ShareItem) this.items.get(i)).getUrl() == null ? "" : ((ShareItem) this.items.get(i)).getUrl();
        long dayDiff = TimeUtil.getDayDiff(url, today, "yyyy-MM-dd");
        // A difference of 0 shows today, 1 shows yesterday, and any other result shows the url
        // text itself.
        if (dayDiff == 0) {
            headerHolder.headerText.setText(R.string.today);
        } else if (dayDiff == 1) {
            headerHolder.headerText.setText(R.string.yesterday);
        } else {
            headerHolder.headerText.setText((CharSequence) ((ShareItem) this.items.get(i)).getUrl());
        }
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        return (long) ((ShareItem) this.items.get(i)).section;
    }

    /**
     * Only stores the flag, and rows change on their next getView; the caller must call
     * notifyDataSetChanged to see the change at once.
     */
    public void setSelectionMode(boolean z) {
        this.selectionMode = z;
    }
}
