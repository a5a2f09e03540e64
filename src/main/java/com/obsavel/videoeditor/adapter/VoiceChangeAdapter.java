/*
 * Binds a list of SimpleInf entries into a RecyclerView, where each row shows the entry's drawable
 * and text and is highlighted when it matches the selection. Selection is held as both a position
 * and an item id, and setSelectedPosition resets the id and redraws every row. Clicks go to an
 * ItemClickListener with the row's position at the moment of the click.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.ImageLoadConfig;

import java.util.List;

/**
 * RecyclerView adapter for the voice change items.
 */
public class VoiceChangeAdapter extends RecyclerView.Adapter<VoiceChangeAdapter.ItemHolder> {

    private Context context;
    private List<SimpleInf> items;
    private LayoutInflater inflater;
    /**
     * Row 0 is highlighted by default, before any call to setSelectedPosition.
     */
    private int selectedPosition = 0;
    /**
     * An item whose id equals this value is highlighted as well; at -1 the position is in practice
     * the only match.
     */
    private int selectedItemId = -1;

    /**
     * When false no row is highlighted; the shown code never changes it.
     */
    private boolean selectionEnabled = true;
    private ItemClickListener itemClickListener;

    public VoiceChangeAdapter(Context context, List<SimpleInf> items) {
        this.context = context;
        this.items = items;
        ImageLoadConfig.buildOptions(R.drawable.ic_load_bg, true, true, true);
        inflater = LayoutInflater.from(context);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        /** 素材对象 */
        public Material material;
        /** 背景 */
        public LinearLayout container;
        public ImageView image;
        /** 显示文字值 */
        public TextView label;

        public ItemHolder(View view) {
            super(view);

            this.container = (LinearLayout) view.findViewById(R.id.ll_item);
            this.image = (ImageView) view.findViewById(R.id.itemImage);
            this.image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageView markerImageView = (ImageView) view.findViewById(R.id.iv_marker);
            this.label = (TextView) view.findViewById(R.id.itemText);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.voice_change_recycler_item, parent, false);
        ItemHolder holder = new ItemHolder(view);
        // The holder is kept in the view tag as well as by RecyclerView.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final SimpleInf item = items.get(position);
        holder.material = item.getMaterial();

        // The label carries its SimpleInf so code holding only the view can reach the entry.
        holder.label.setTag(item);
        bindClickListener(holder, item);

        holder.image.setTag(holder);
        holder.itemView.setTag(holder);
        holder.image.setImageResource(item.drawable);
        holder.label.setText(item.text);

        // A row is highlighted if either its position or its id matches, and both the container
        // and the label get the selected state.
        if (selectionEnabled && (selectedPosition == position || selectedItemId == item.id)) {
            holder.container.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.container.setSelected(false);
            holder.label.setSelected(false);
        }

        holder.label.setVisibility(View.VISIBLE);

        // A 1 dp padding on every side is set again on each bind.
        holder.container.setPadding(
                DeviceUtil.dipToPx(this.context, 1.0F),
                DeviceUtil.dipToPx(this.context, 1.0F),
                DeviceUtil.dipToPx(this.context, 1.0F),
                DeviceUtil.dipToPx(this.context, 1.0F)
        );
    }

    protected void bindClickListener(final ItemHolder holder, SimpleInf item) {
        // A listener is attached only if one is set at bind time, so setOnItemClickListener must
        // be called before rows are bound.
        if (this.itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the reported position reflects
                    // later layout changes rather than the position from binding.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Clearing the id leaves the position as the only match, and the full refresh redraws both
        // the old and new rows.
        selectedItemId = -1;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
