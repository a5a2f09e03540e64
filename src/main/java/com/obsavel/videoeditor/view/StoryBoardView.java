/*
 * Hosts a sortable grid of media clips, built from an inflated layout with a SortClipAdapter, and
 * keeps a running total of video duration. It also shows an empty-state tip, a clip count and a
 * drag notice. When heightRate is 4, the view is measured at a quarter of the screen height and
 * shows the count and title. Any other heightRate hides those and always reports the list as
 * non-empty. An expand button slides the view up or down by half the screen height through a
 * translate animation plus a layout resize. Adapter events for delete and move are forwarded to
 * the registered listeners.
 */
package com.obsavel.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.EditorChooseActivityTab;
import com.obsavel.videoeditor.activity.EditorClipActivity;
import com.obsavel.videoeditor.adapter.SortClipAdapter;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.util.List;


import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Clip列表容器
 */
public class StoryBoardView extends RelativeLayout implements SortClipAdapter.ActionListener {
    private DisplayMetrics displayMetrics;
    private int screenWidth;
    private int screenHeight;
    /** 是否是展开状态 */
    private boolean expanded = false;
    /**
     * Set when the last clip in the list is the add entry, which is then left out of the displayed
     * count.
     */
    private boolean lastIsAddClip = false;// 最后clip是否是添加clip
    /** 总时长 */
    private long timeTotal = 0;

    private LayoutInflater inflater;
    private View titleView;
    private View clipLayout;
    private SortClipGridView clipGridView;
    private ImageView expandButton;
    private TextView beforeText;
    private TextView noClipTipsText;
    private TextView countTipsText;
    private RelativeLayout dragNoticeLayout;
    private boolean dragNoticeVisible;
    private SortClipAdapter sortClipAdapter;

    /** 高度倍数;viewHeight=screenHeight/heightRate */
    private float heightRate = 0;
    /** 是否允许改变布局 */
    private boolean allowLayout;
    private DeleteClipListener deleteClipListener;
    private StartBtnBgListener startBtnBgListener;
    private MoveListener moveListener;

    public void setOnDeleteClipListener(final DeleteClipListener l) {
        this.deleteClipListener = l;
    }

    public void setStartBtnBgListener(final StartBtnBgListener l) {
        this.startBtnBgListener = l;
    }

    public void setMoveListener(final MoveListener l) {
        this.moveListener = l;
    }

    /**
     * Scrolls to the last clip after updating.
     */
    public void setData(final List<MediaClip> list) {
        this.updateClips(list, list.size() - 1);
    }

    public void setData(final int index) {
        this.clipGridView.smoothScrollToPosition(index);
    }

    public void setDragNoticeLayoutVisible(final boolean visible) {
        this.dragNoticeVisible = visible;
    }

    /** 获取Clip列表所占高度倍数 */
    public float getHeightRate() {
        return heightRate;
    }

    /** 获取Clip列表View */
    public SortClipGridView getSortClipGridView() {
        return clipGridView;
    }

    /** 获取Clip列表适配器 */
    public SortClipAdapter getSortClipAdapter() {
        return sortClipAdapter;
    }

    /** 设置TextBefore控件的显示状态 */
    public void setTextBeforeVisible(final int visible) {
        beforeText.setVisibility(visible);
    }

    /** 设置ViewTitle控件的显示状态 */
    public void setViewTitleVisible(final int vis) {
        titleView.setVisibility(vis);
    }

    /** 设置TxtCountTips控件的显示状态(Clip数量控件) */
    public void setTxtCountTipsVisible(final int vis) {
        countTipsText.setVisibility(vis);
    }

    /** 设置BtnExpand控件的显示状态(展开关闭按钮) */
    public void setBtnExpandVisible(final int vis) {
        expandButton.setVisibility(vis);
    }

    /** 获取当前总时长 */
    public long getTimeTotal() {
        return this.timeTotal;
    }

    /** 设置是否允许布局改变 */
    public void setAllowLayout(final boolean allowLayout) {
        this.allowLayout = allowLayout;
    }

    /**
     * 展开关闭操作
     */
    private void animateExpand(final int distanceY, final boolean expanding) {
        // Expanding resizes first and then animates from distanceY below back to zero, so the
        // enlarged view appears to slide up. Collapsing animates down by distanceY and shrinks
        // only when the animation ends.
        TranslateAnimation animation = null;
        if (expanding) {
            animation = new TranslateAnimation(0, 0, distanceY, 0);
            resizeContent(expanding, distanceY);
        } else {
            animation = new TranslateAnimation(0, 0, 0, distanceY);
        }
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the end position until onAnimationEnd clears the animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                clearAnimation();
                // The button's selected state records the expanded state, and the click handler
                // reads it to choose the direction.
                expandButton.setSelected(expanding);
                if (!expanding) {
                    resizeContent(expanding, distanceY);
                }
            }
        });
        startAnimation(animation);
    }

    /**
     * clipLayout is this view itself, because inflate with attachToRoot true returns the root. Its
     * height grows or shrinks by the distance, and its top moves by the same amount so the bottom
     * stays put. At a screen height of 1920, expanding adds 960 px and raises the top by 960.
     */
    private void resizeContent(final boolean e, final int d) {
        // 设置宽高
        int distanceY = e ? d : -d;
        ViewGroup.LayoutParams layoutParams = clipLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = clipLayout.getHeight() + distanceY;
        clipLayout.setLayoutParams(layoutParams);
        int left = getLeft();
        int top = getTop();
        layout(left, top - distanceY, left + getWidth(), top + getHeight());
        expanded = e;
    }

    /** 更新Clip列表 */
    public void updateClips(final List<MediaClip> clips, int showIndex) {
         // 更新时长；更新Clip列表数据；更新控件显示
        updateTotalDuration(clips);
        // The duration total is recomputed from the list before the adapter gets it.
        sortClipAdapter.setClips(clips);
        // An index past the end is clamped to the last position; an empty list gives -1.
        if (showIndex >= clips.size()) {
            showIndex = clips.size() - 1;
        }
        clipGridView.smoothScrollToPosition(showIndex);

        // An empty list leaves lastIsAddClip as it was.
        if(clips!=null&&clips.size()>0){
            if(clips.get(clips.size()-1).addMadiaClip==1){
                lastIsAddClip = true;
            }else{
                lastIsAddClip = false;
            }
        }
        updateState();
    }

    private void updateState() {
        // Exact float comparison against the default rate of 4.
        if (heightRate == 4.0f) {// 高度为1/4时
            // 显示、隐藏视频素材区域
            if (sortClipAdapter.getCount() == 0) {
                noClipTipsText.setVisibility(View.VISIBLE);
                clipGridView.setVisibility(View.GONE);
            } else {
                noClipTipsText.setVisibility(View.GONE);
                clipGridView.setVisibility(View.VISIBLE);
            }

            // The drag notice is changed only while collapsed and enabled, and is shown only with
            // at least two items.
            if (!expanded && dragNoticeVisible) {
                if (dragNoticeVisible && sortClipAdapter.getCount() >= 2) {
                    dragNoticeLayout.setVisibility(View.VISIBLE);
                } else {
                    dragNoticeLayout.setVisibility(View.INVISIBLE);
                }
            }

            // 控制开始编辑按钮背景
            if (startBtnBgListener != null) {
                startBtnBgListener.onEmptyChanged(sortClipAdapter.getCount() == 0);
            }

            // With five items ending in an add entry, the count shows 4.
            if (lastIsAddClip) {
                countTipsText.setText("" + (sortClipAdapter.getCount() - 1));
            } else {
                countTipsText.setText("" + sortClipAdapter.getCount());
            }
        } else {// 高度非1/4;即与时间线对齐状态
            noClipTipsText.setVisibility(View.GONE);

            // 控制开始编辑按钮背景
            if (startBtnBgListener != null) {
                startBtnBgListener.onEmptyChanged(false);
            }
        }
    }

    /** 更新时长 */
    private void updateTotalDuration(final List<MediaClip> clips) {
        // Only VIDEO_TYPE clips add to the total.
        timeTotal = 0;
        for (MediaClip clip : clips) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                timeTotal += clip.duration;
            }
        }
    }

    @Override
    public void onItemClick(final int position) {
        // 删除某段clip
        final MediaClip clip = sortClipAdapter.getItem(position);
        // The clip was read before the animation, so the callback still has it after the grid
        // removes the item.
        clipGridView.deleteWithAnimation(position, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The total drops by the deleted clip's duration without rescanning the list, then
                // the display and the listener are updated.
                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    timeTotal -= clip.duration;
                }
                updateState();
                if (deleteClipListener != null) {
                    deleteClipListener.onClipDeleted(clip);
                }
            }
        });
    }

    @Override
    public void onItemMoved(final SortClipAdapter sender, final int fromPosition, final int toPosition) {
        if (moveListener != null) {
            moveListener.onMove(fromPosition, toPosition);
        }
    }

    @Override
    public void onMoveFinished() {
        if (moveListener != null) {
            moveListener.onDragEnd();
        }
    }


    public StoryBoardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public StoryBoardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StoryBoardView(final Context context) {
        super(context);
        init(context, null);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // 获取屏幕宽高
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // 获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StoryBoardView);
        // Must be read before the layout is set up, because it decides below whether the count and
        // title are hidden.
        heightRate = a.getFloat(0, 4f);
        a.recycle();

        // 导入布局文件
        inflater = LayoutInflater.from(context);
        // Attaches the layout to this view; the findViewById calls below rely on it.
        clipLayout = inflater.inflate(R.layout.storyboard_clip_view_layout, this, true);

        // 初始化各种view
        clipGridView = (SortClipGridView) findViewById(R.id.clipgridview);
        expandButton = (ImageView) findViewById(R.id.bt_expand);
        dragNoticeLayout = (RelativeLayout) findViewById(R.id.rlayout_notice);
        dragNoticeLayout.setVisibility(GONE);
        titleView = findViewById(R.id.view_title);
        RelativeLayout contentView = (RelativeLayout) findViewById(R.id.view_content);

        noClipTipsText = (TextView) findViewById(R.id.txt_no_clip_tips);
        countTipsText = (TextView) findViewById(R.id.txt_count_info);
        beforeText = (TextView) findViewById(R.id.text_before);

        // getTextSize returns pixels while setTextSize(float) takes sp, so the value is divided by
        // density after scaling by 1.2. At density 2, a 28 px text becomes 16.8.
        if (DeviceUtil.isTablet(getContext())) {
            float density = getResources().getDisplayMetrics().density;

            float tvSize = countTipsText.getTextSize() * 1.2f / density;
            countTipsText.setTextSize(tvSize);

            tvSize = noClipTipsText.getTextSize() * 1.2f / density;
            noClipTipsText.setTextSize(tvSize);
        }

        // 高度非1/4时，隐藏素材数量和标题栏
        if (heightRate != 4f) {
            countTipsText.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }

        // 初始化适配器，并注册监听器
        sortClipAdapter = new SortClipAdapter(getContext());
        // Registers this view so item clicks delete clips and moves reach moveListener.
        sortClipAdapter.setActionListener(this);
        clipGridView.setAdapter(sortClipAdapter);

        // 显示初始时素材个数
        countTipsText.setText("" + sortClipAdapter.getCount());

        // 注册展开关闭按钮监听器
        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The slide distance is half the screen height in both directions.
                final int distanceY = screenHeight / 2;
                if (expandButton.isSelected()) {//关闭
                    animateExpand(distanceY, false);
                    if(context instanceof EditorClipActivity){
                        AnalyticsEvents.logEvent(context, "CLICK_EDITORCLIP_DRAW_CLOSE");
                    }
                } else {//打开
                    animateExpand(distanceY, true);
                    if(context instanceof EditorClipActivity){
                        AnalyticsEvents.logEvent(context, "CLICK_EDITORCLIP_DRAW_OPEN");
                    }
                    if(context instanceof EditorChooseActivityTab){
                        if("editor_video".equals(EditorChooseActivityTab.editorType)){
                            AnalyticsEvents.logEvent(context, "CLIPCHOOSE_PAGE_DRAW_OPEN");
                        }
                    }
                }
            }
        });
    }

    public interface MoveListener {
        /**
         * 移动
         *
         * @param from 移动前位置
         * @param to   移动后位置
         */
        void onMove(int from, int to);

        /** 拖拽松开监听 */
        void onDragEnd();
    }

    public interface StartBtnBgListener {
        /**
         * clip个数发生变化
         *
         * @param empty clip数量为0时返回true, 否则返回为false
         */
        void onEmptyChanged(boolean empty);
    }

    public interface DeleteClipListener {
        /**
         * @param clip 被删除的clip
         */
        void onClipDeleted(MediaClip clip);

        /**
         * @param clip 被添加的clip
         */
        void onClipAdded(MediaClip clip);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the bounds change, allocating a new delegate each time.
        if (changed) {
            // 1、计算状态栏高度;
            Rect outRect = new Rect();
            getWindowVisibleDisplayFrame(outRect);
            int statusBarHeight = outRect.top;

            // 2、按钮拓展点击区域
            int inset = (int) getResources().getDisplayMetrics().density * 50;
            // The button's bounds are in its parent's coordinates, so the widened rectangle and
            // the delegate belong to that parent.
            View parent = (View) expandButton.getParent();
            Rect rect = new Rect(expandButton.getLeft() - inset, expandButton.getTop() - inset, expandButton.getRight() + inset,
                    expandButton.getBottom() + inset);
            // The cast applies to density before multiplying, so at density 2.75 the inset is 2 *
            // 50 = 100 px on each side.
            parent.setTouchDelegate(new TouchDelegate(rect, expandButton));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int mWidthMeasureSpec = widthMeasureSpec;
        int mHeightMeasureSpec = heightMeasureSpec;
        // While collapsed and layout changes are not allowed, the height is forced to the screen
        // height divided by heightRate; 1920 / 4 gives exactly 480. Otherwise the parent's spec is
        // used unchanged.
        if (!expanded && !this.allowLayout) {
            mHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (screenHeight * 1 / heightRate), MeasureSpec.EXACTLY);
        }
        super.onMeasure(mWidthMeasureSpec, mHeightMeasureSpec);
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // An exception while drawing children is printed rather than rethrown, so that frame is
        // drawn only partly.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
