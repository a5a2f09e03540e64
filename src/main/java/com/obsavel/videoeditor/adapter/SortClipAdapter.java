/*
 * Feeds a four-column grid of media clips for reordering, with a trailing placeholder cell
 * (addMadiaClip == 1) that shows an add icon instead of a clip. Views are cached by position and
 * discarded by notifyDataSetChanged, which also moves the placeholder to the end of the list, so
 * the caller's list is changed too. Image clips are rotated and get a photo badge, video clips
 * show their trimmed length. moveClip reorders clips, reports through ActionListener and sets a
 * pending flag that finishPendingMove later turns into onMoveFinished.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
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
import com.obsavel.videoeditor.bitmap.BitmapRotator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 排序适配器
 * 
 */
public class SortClipAdapter extends BaseAdapter {
	/**
	 * Backing list, held by reference; removeClip, moveClip and notifyDataSetChanged all change it
	 * in place.
	 */
	public List<MediaClip> clips;
	private Context context;
	private ImageLoader imageLoader;

	private FrameLayout.LayoutParams sImageParams;
	private RelativeLayout.LayoutParams imageparams;
	private RelativeLayout.LayoutParams durationParams;

	private boolean suppressSelection = false;
	public boolean hideDragged = false;

	private boolean showDelete = true;

	private int selectedIndex = -1;
	/**
	 * When false, the placeholder cell gets no add icon and its image has its click listener
	 * cleared.
	 */
	private boolean showAddIcon = true;
	// 1 = large display mode
	private int displayMode = 0;

	// 显示的图标
	private int selectedBackground = -1;
	// 点击的位置
	private int clickedPosition=-1;

	public int getClickedPosition() {
		return clickedPosition;
	}

	public void setClickedPosition(int clickedPosition) {
		this.clickedPosition = clickedPosition;
	}

	public void setSelectedBackground(int selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	private DisplayMetrics dm;

	/**
	 * Position-to-view cache used instead of convertView.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private boolean selectMode;

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * onItemMoved follows each accepted moveClip; onMoveFinished is sent only from
	 * finishPendingMove.
	 */
	public interface ActionListener {

		void onMoveFinished();

		void onItemClick(int position);

		void onItemMoved(SortClipAdapter adapter, int from, int to);
	}

	public SortClipAdapter(Context ctx) {
		context = ctx;
		dm = ctx.getResources().getDisplayMetrics();
		imageLoader = new ImageLoader(context);
		int spacing = context.getResources().getDimensionPixelOffset(
				R.dimen.sort_gridview_spacing);
		int margin = context.getResources().getDimensionPixelOffset(
				R.dimen.clip_item_margin);
		// four columns per row
		int contentWidth = (dm.widthPixels - 5 * spacing)
				/ 4;
		sImageParams = new FrameLayout.LayoutParams(contentWidth, contentWidth);
		imageparams = new RelativeLayout.LayoutParams(contentWidth - 2 * margin,
				contentWidth - 2 * margin);
		imageparams.addRule(RelativeLayout.CENTER_IN_PARENT);

		durationParams = new RelativeLayout.LayoutParams(contentWidth
				- 2 * margin, ctx.getResources().getDimensionPixelOffset(
				R.dimen.clip_item_duration_height));
		durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		durationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		durationParams.bottomMargin = margin;

		if (viewMap == null) {
			viewMap = new HashMap<Integer, View>();
		}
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

	private View.OnClickListener itemClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The position tag is set on the delete button in getView; position 0 is ignored.
			int position = (Integer) view.getTag();
			if (position == 0) {
				return;
			}
			// A plain click listener takes priority; the action listener is used only when none is
			// set.
			if (clickListener != null) {
				clickedPosition = position;
				clickListener.onClick(view);
			} else if (actionListener != null) {
				actionListener.onItemClick(position);
			}
		}
	};
	private View.OnClickListener clickListener;
	private ActionListener actionListener;
	private int dropPosition;

	@Override
	public int getCount() {
		return clips == null ? 0 : clips.size();
	}

	@Override
	public MediaClip getItem(int position) {
		if (clips == null || position < 0
				|| clips.size() <= 0
				|| clips.size() <= position) {
			return null;
		}
		return clips.get(position);
	}

	public void setClips(List<MediaClip> items) {
		this.clips = items;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		// Rebuilds the views so they are drawn again with the new listener in place.
		this.notifyDataSetChanged();
	}

	public void setSuppressSelection(boolean suppress) {
		suppressSelection = suppress;
	}

	public List<MediaClip> getClips() {
		return clips;
	}

	public void removeClip(int position) {
		// Out-of-range positions are skipped, but the grid is refreshed anyway.
		if (clips != null && position < clips.size()) {
			clips.remove(position);
		}
		notifyDataSetChanged();
	}

	public void setAddIconVisible(boolean isVisible) {
		showAddIcon = isVisible;
	}

	public boolean isAddIconVisible() {
		return showAddIcon;
	}

	public MediaClip getSelectedClip() {
		MediaClip mediaClip = null;
		// clips must be non-null here; the index is checked against the current size.
		if (selectedIndex >= 0 && selectedIndex < clips.size()) {
			mediaClip = getItem(selectedIndex);
		}
		return mediaClip;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// Only the old and new selected cells are dropped from the cache, and
		// super.notifyDataSetChanged is called instead of the override, so other cells are reused
		// and the placeholder is not moved.
		if (viewMap != null) {
			viewMap.remove(selectedIndex);
			viewMap.remove(index);
		}

		this.selectedIndex = index;
		super.notifyDataSetChanged();
	}

	public void moveClip(int from, final int to) {
		// A drop onto the placeholder is refused, so nothing is ever placed after it.
		if (getItem(to).addMadiaClip == 1) {
			return;
		}
		dropPosition = to;
		MediaClip item = getItem(from);
		// Moving up: inserting at to pushes the old copy to from + 1, which is then removed; e.g.
		// from 3, to 1 inserts at 1 and removes index 4.
		if (to != -1 && from >= to) {

			clips.add(to, item);
			if (from > -1 && from < clips.size()) {

				clips.remove(from + 1);
			}

		} else {
			// Moving down: the item goes in after to, and the old copy is still at from because
			// the insert lies beyond it; e.g. from 1, to 3 inserts at 4, removes index 1, and the
			// item ends at 3.
			clips.add(to + 1, item);
			if (from > -1 && from < clips.size()) {

				clips.remove(from);
			}

		}
		hideDragged = true;
		// Records that onMoveFinished is owed; finishPendingMove delivers it once.
		movePending = true;
		if (actionListener != null) {
			actionListener.onItemMoved(this, from, to);
		}
		notifyDataSetChanged();
	}

	private boolean movePending = false;

	public void finishPendingMove() {
		// The flag is cleared whether or not a listener exists, so a second call does nothing.
		if (movePending && actionListener != null) {
			actionListener.onMoveFinished();
		}
		movePending = false;
	}

	public void moveSelection(int index) {
		// The index moves by the given offset and is held at 0 on the low side; the refresh may
		// then step it back off the last slot.
		selectedIndex += index;
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}

		notifyDataSetChanged();

	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		View view;
		// A cached position is returned as is; otherwise a cell is inflated and filled.
		if (!viewMap.containsKey(position)) {
			holder = new ItemHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.sort_clip_item, null);
			holder.subscribeLayout = (RelativeLayout) view
					.findViewById(R.id.rl_subscribe);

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
			holder.subscribeLayout.setLayoutParams(sImageParams);
			holder.clipSrc.setLayoutParams(imageparams);
			holder.selectMarker.setLayoutParams(imageparams);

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
			MediaClip clip = getItem(position);
			if (clip != null) {

				// The placeholder hides the delete button and the duration, and its view is never
				// cached, so it is rebuilt on every call.
				if (clip.addMadiaClip == 1) {
					if (showAddIcon) {
						holder.clipSrc.setImageResource(R.drawable.ic_clipedit_add);
					} else {
						holder.clipSrc.setOnClickListener(null);
					}

					holder.deleteButton.setVisibility(View.GONE);
					holder.durationText.setVisibility(View.GONE);
					holder.videoLayout.setVisibility(View.GONE);
				} else {
					String imgName = clip.path;
					if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
						// When rotate_changed is false the angle is read from the file at the clip
						// path; otherwise clip.video_rotate is used.
						if (!clip.rotate_changed) {
							BitmapRotator.applyRotation(BitmapRotator.readRotation(imgName),
									holder.clipSrc);
						} else {
							BitmapRotator.applyRotation(clip.video_rotate,
									holder.clipSrc);
						}
						// Display mode 1 hides the duration strip for images, and for videos shows
						// it without the badge icon.
						if (displayMode == 1) {
							holder.videoLayout.setVisibility(View.GONE);
						} else {
							holder.captureIcon
							.setImageResource(R.drawable.bg_sort_clip_photo);
						}

						holder.durationText
						.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));

					} else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {

						try {
							if (displayMode == 1) {
								holder.videoLayout.setVisibility(View.VISIBLE);
								holder.captureIcon.setVisibility(View.GONE);
							} else {
								holder.captureIcon
								.setImageResource(R.drawable.bg_sort_clip_video);
							}

							// When end is after start the trimmed length is shown, otherwise the
							// full duration; formatting failures show 00:00.
							if(clip.endTime>clip.startTime)
							{
								holder.durationText
								.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.endTime-clip.startTime));
							}
							else
							{
								holder.durationText
								.setText(SystemUtility.getTimeMinSecMsFormtRound(clip.duration));
							}
						} catch (NumberFormatException e) {
							holder.durationText.setText("00:00");
							e.printStackTrace();
						}

					}
					// Every non-placeholder clip is passed to the loader with its path and start
					// time under the "sortclip" key.
					imageLoader.displayImage(imgName, clip.startTime,
							holder.clipSrc, "sortclip", true);
					holder.indexText.setText("" + position);
					holder.deleteButton.setTag(Integer.valueOf(position));
					holder.deleteButton.setOnClickListener(itemClickHandler);
					// The dropped cell is drawn invisible once and the flag is cleared;
					// setSuppressSelection(true) skips this.
					if (hideDragged && position == dropPosition && !suppressSelection) {
						view.setVisibility(View.INVISIBLE);
						hideDragged = false;
					}
					viewMap.put(position, view);
				}
			}
		} else {
			view = viewMap.get(position);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		if (viewMap != null) {
			// A new map replaces the cache, so every cell is rebuilt.
			viewMap = new HashMap<Integer, View>();
		}
		if (clips != null && clips.size() > 0) {
			// The first placeholder found is removed and a fresh one appended, then i is set to
			// the size to end the loop; e.g. [A, +, B] becomes [A, B, +].
			for (int i = 0; i < clips.size(); i++) {
				MediaClip mediaClip = clips.get(i);
				if (mediaClip.addMadiaClip == 1) {
					 clips.remove(i);
					clips.add(createBlankClip());
					i = clips.size();
				}
			}
			// A selection on the last slot, where the placeholder now sits, is stepped back one;
			// e.g. with 3 items an index of 2 becomes 1. This happens whether or not a placeholder
			// exists.
			if(selectedIndex==(clips.size()-1))
			{
				selectedIndex--;
			}
		}

		super.notifyDataSetChanged();

	}

	/**
	 * Placeholder clip with no path; only addMadiaClip marks it.
	 */
	private MediaClip createBlankClip() {
		MediaClip clip = new MediaClip(null, null);
		clip.addMadiaClip = 1;
		return clip;
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		notifyDataSetChanged();
	}

	public void triggerClick(int position) {
		// Only position 0 is handled, and only with an action listener set; the click listener
		// still takes priority and receives a null view.
		if (position == 0 && actionListener != null) {
			if (clickListener != null) {
				clickedPosition = position;
				clickListener.onClick(null);
			} else if (actionListener != null) {
				actionListener.onItemClick(position);
			}
		}
	}

}
