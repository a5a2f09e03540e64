/*
 * Shows a list of PositionEntity entries as images, each with a select mark that appears when the
 * entry's visible flag is set. Row views are reused through a holder kept in the view tag, and
 * setItems swaps in a new list and redraws.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.entity.PositionEntity;

import java.util.List;

public class BgSelectAdapter extends BaseAdapter {
	private List<PositionEntity> items;
	private final Context context;

	public BgSelectAdapter(Context context, List<PositionEntity> items) {
		this.context = context;

		this.items = items;

	}

	public void setItems(List<PositionEntity> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn until setItems supplies one.
		return items == null ? 0 : items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Inflation and the findViewById lookups happen once per row view; a recycled view gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_bg_select_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.item_select);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final PositionEntity item = items.get(position);
		holder.image.setImageResource(item.layer);
		if (item.visible) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows
			// keep the same layout.
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public PositionEntity getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ItemHolder {
		ImageView image;
		ImageView selectIcon;
	}

}
