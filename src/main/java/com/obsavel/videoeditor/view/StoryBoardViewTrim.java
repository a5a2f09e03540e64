/*
 * Hosts a four-column sortable grid of trim clips backed by a ClipTrimAdapter, and acts as that
 * adapter's action listener. Clicking a clip removes it from the adapter and then reports it to
 * the delete listener. Unless layout changes are allowed, the view is measured at a fixed quarter
 * of the screen height.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.ClipTrimAdapter;

import java.util.List;

import org.dradelor.videoeditor.database.MediaClipTrim;

/**
 * 多段剪切的片段列表容器(StoryBoardView的MediaClipTrim版)
 */
public class StoryBoardViewTrim extends RelativeLayout implements ClipTrimAdapter.ActionListener {
    private SortClipGridViewTrim clipGridView;
    private ClipTrimAdapter clipAdapter;
    /** 是否允许改变布局 */
    private boolean allowLayout;
    private DeleteClipListener deleteClipListener;

    public interface DeleteClipListener {
        /** @param clip 被删除的片段 */
        void onDeleteClip(MediaClipTrim clip);
    }

    public StoryBoardViewTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same spacing is used between columns, between rows and as padding around the grid.
        int spacing = getResources().getDimensionPixelOffset(R.dimen.sort_gridview_spacing);
        clipGridView = new SortClipGridViewTrim(context);
        clipGridView.setNumColumns(4);
        clipGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        clipGridView.setHorizontalSpacing(spacing);
        clipGridView.setVerticalSpacing(spacing);
        clipGridView.setPadding(spacing, spacing, spacing, spacing);
        addView(clipGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        clipAdapter = new ClipTrimAdapter(context);
        clipAdapter.setActionListener(this);
        clipGridView.setAdapter(clipAdapter);
    }

    public void setOnDeleteClipListener(DeleteClipListener l) {
        this.deleteClipListener = l;
    }

    /** 设置是否允许布局改变 */
    public void setAllowLayout(boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    public void setData(List<MediaClipTrim> clips) {
        // Expects a non-null list. After the clips are set, the grid scrolls to the last one, or
        // to position 0 when the list is empty.
        clipAdapter.setClips(clips);
        clipGridView.smoothScrollToPosition(Math.max(0, clips.size() - 1));
    }

    public SortClipGridViewTrim getSortClipGridView() {
        return clipGridView;
    }

    @Override
    public void onItemClick(int position) {
        // 删除某段clip
        MediaClipTrim clip = clipAdapter.getItem(position);
        if (clip == null) {
            return;
        }
        clipAdapter.removeClip(position);
        if (deleteClipListener != null) {
            deleteClipListener.onDeleteClip(clip);
        }
    }

    @Override
    public void onItemMoved(ClipTrimAdapter adapter, int from, int to) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!allowLayout) {
            // 未允许改变布局时高度为屏幕的1/4
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels / 4,
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
