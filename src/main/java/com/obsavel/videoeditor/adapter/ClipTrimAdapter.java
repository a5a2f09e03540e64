/*
 * Feeds a four-column grid of trimmed clips, where each cell shows the clip bitmap, its index, its
 * length and a delete button. Cell sizes are worked out once in the constructor from the screen
 * width. Built views are cached by position in a map that notifyDataSetChanged empties, so a
 * change to clips appears only after that call, which removeClip, moveClip and setClips all make.
 * moveClip reorders the list, tells the listener and marks the dropped cell to be drawn hidden
 * once.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * 排序适配器
 */
public class ClipTrimAdapter extends BaseAdapter {

    /**
     * Backing list, held by reference; removeClip and moveClip change it in place.
     */
    public List<MediaClipTrim> clips;
    private ActionListener actionListener;
    private View.OnClickListener clickListener;
    private RelativeLayout.LayoutParams durationParams;

    private FrameLayout.LayoutParams thumbParams;
    private RelativeLayout.LayoutParams contentParams;

    private DisplayMetrics displayMetrics;

    private Context context;

    private boolean selectMode;
    private int selectedIndex = -1;
    // 显示的图标
    private int selectedBackground = -1;
    // 点击的位置
    private int clickedPosition;

    /**
     * Index where the last moveClip put its item; getView hides the cell there once while
     * hideDragged is set.
     */
    private int dropPosition;

    public boolean hideDragged = false;
    private boolean suppressSelection = false;

    private boolean showDelete = true;

    /**
     * Position-to-view cache; getView ignores convertView and returns these views until the next
     * notifyDataSetChanged clears them.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    /**
     * Callbacks for item clicks and for moves, the latter sent after the list has been reordered.
     */
    public interface ActionListener {
        void onItemClick(int position);

        void onItemMoved(ClipTrimAdapter adapter, int from, int to);
    }

    public ClipTrimAdapter(Context context) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        new ImageLoader(context);
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.clip_item_margin);
        // four columns per row
        int contentWidth = (displayMetrics.widthPixels - 5 * spacing) / 4;
        thumbParams = new FrameLayout.LayoutParams(contentWidth, contentWidth);
        contentParams = new RelativeLayout.LayoutParams(contentWidth - 2 * margin,
                contentWidth - 2 * margin);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        durationParams = new RelativeLayout.LayoutParams(contentWidth - 2 * margin,
                context.getResources().getDimensionPixelOffset(R.dimen.clip_item_duration_height));
        // The duration strip sits at the bottom of the cell, as wide as the thumbnail and raised
        // by the same margin.
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        durationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        durationParams.bottomMargin = margin;

        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
    }

    public void removeClip(int position) {
        // Out-of-range positions are skipped, but the views are still refreshed.
        if (clips != null && position < clips.size()) {
            clips.remove(position);
        }
        notifyDataSetChanged();
    }

    public void triggerClick(int position) {
        // Only position 0 is handled, and only when an action listener is set, even though the
        // call may then go to the click listener instead.
        if (position == 0 && actionListener != null) {
            if (clickListener != null) {
                clickListener.onClick(null);
            } else if (actionListener != null) {
                actionListener.onItemClick(position);
            }
        }
    }

    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the position set on the delete button in getView; position 0 is never
            // acted on.
            int position = (Integer) view.getTag();
            if (position == 0) return;

            if (clickListener != null) {
                clickedPosition = position;
                clickListener.onClick(view);
            } else if (actionListener != null) {
                actionListener.onItemClick(position);
            }
        }
    };

    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        // A position is built once and then served from the cache, so settings changed later show
        // only after notifyDataSetChanged.
        if (!viewCache.containsKey(position)) {
            holder = new ItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);
            holder.subscribeLayout = (RelativeLayout) view.findViewById(R.id.rl_subscribe);

            holder.clipSrc = (ImageView) view.findViewById(R.id.clip_src);
            holder.selectMarker = (ImageView) view
                    .findViewById(R.id.clip_select_marker);
            holder.indexText = (TextView) view.findViewById(R.id.clip_index);
            holder.deleteButton = (ImageView) view.findViewById(R.id.clip_del);
            holder.durationText = (TextView) view
                    .findViewById(R.id.clip_durations);
            holder.videoLayout = (RelativeLayout) view
                    .findViewById(R.id.clip_ln_video);
            holder.captureIcon = (ImageView) view
                    .findViewById(R.id.clip_icon_capture);
            holder.subscribeLayout.setLayoutParams(thumbParams);
            holder.clipSrc.setLayoutParams(contentParams);
            holder.selectMarker.setLayoutParams(contentParams);

            holder.videoLayout.setLayoutParams(durationParams);

            if (selectedBackground != -1) {
                holder.selectMarker.setBackgroundResource(selectedBackground);
            }
            if (showDelete) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            if (selectMode && selectedIndex == position) {
                holder.selectMarker.setSelected(true);

            } else {
                holder.selectMarker.setSelected(false);

            }
            MediaClipTrim item = getItem(position);
            // A position with no clip returns a fresh view that is not cached, so it is inflated
            // again on every call.
            if (item == null) return view;
            try {
                holder.captureIcon.setVisibility(View.GONE);

                // When end is after start the trimmed length is shown; e.g. start 2000 and end
                // 5000 give 3000. Otherwise the full duration is shown.
                if (item.endTime > item.startTime) {
                    holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(item.endTime - item.startTime));
                } else {
                    holder.durationText.setText(SystemUtility.getTimeMinSecMsFormtRound(item.duration));
                }
            } catch (NumberFormatException e) {
                holder.durationText.setText("00:00");
                e.printStackTrace();
            }
            Bitmap bitmap = item.bitmap;
            if (bitmap != null) {
                holder.clipSrc.setImageBitmap(bitmap);
            }
            holder.indexText.setText(position + "");
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(internalClickListener);
            // The dropped cell is drawn invisible once and the flag is cleared, so later rebuilds
            // show it; setSuppressSelection(true) skips this.
            if (hideDragged && position == dropPosition && !suppressSelection) {
                view.setVisibility(View.INVISIBLE);
                hideDragged = false;
            }
            viewCache.put(position, view);
        } else {
            view = viewCache.get(position);
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache forces every cell to be rebuilt from the current list on the next
        // layout.
        if (viewCache != null) {
            viewCache.clear();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public MediaClipTrim getItem(int position) {
        // Returns null rather than throwing for a null list or any index outside 0..size-1.
        if (clips == null || position < 0
                || clips.size() <= 0
                || clips.size() <= position) {
            return null;
        }
        return clips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void moveClip(int from, int to) {
        dropPosition = to;
        MediaClipTrim item = getItem(from);
        // Moving up: inserting at to shifts the old copy one place right, so it is removed at from
        // + 1; e.g. from 3, to 1 inserts at 1 and removes index 4.
        if (to != -1 && from >= to) {

            clips.add(to, item);
            if (from > -1 && from < clips.size()) {

                clips.remove(from + 1);
            }
        } else {
            // Moving down, or to -1: the item is inserted after to, and the old copy stays at from
            // unless the insert landed before it; e.g. from 1, to 3 inserts at 4, removes index 1,
            // and the item ends at 3.
            clips.add(to + 1, item);
            if (from > -1 && from < clips.size()) {

                clips.remove(to + 1 <= from ? from + 1 : from);
            }

        }
        // The listener hears of the move after the list is reordered, and the final refresh
        // rebuilds every cell.
        hideDragged = true;
        if (actionListener != null) {
            actionListener.onItemMoved(this, from, to);
        }
        notifyDataSetChanged();
    }

    private class ItemHolder {
        RelativeLayout subscribeLayout;
        ImageView clipSrc;
        ImageView selectMarker;
        TextView indexText;
        ImageView deleteButton;

        TextView durationText;
        RelativeLayout videoLayout;
        ImageView captureIcon;

    }

    /**
     * The list is kept as given, and the refresh clears the view cache.
     */
    public void setClips(List<MediaClipTrim> items) {
        this.clips = items;
        this.notifyDataSetChanged();
    }

    public void setSuppressSelection(boolean suppress) {
        suppressSelection = suppress;
    }

}
