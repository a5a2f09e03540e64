/*
 * Supplies an AdapterView with one tile per SimpleInf entry, each showing the entry's icon and
 * text. Every tile container gets its position as its tag and the same click and touch listeners,
 * so one handler can read the tag to find which entry was hit. setSelectedPosition and setItems
 * store new state and call notifyDataSetChanged, which makes the view call getView again. getView
 * marks only the tile at selectedPosition as selected, and only while selectionVisible is true.
 * Tile width is computed once in the constructor from the screen width.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.SimpleInf;

import java.util.List;

import app.util.AppStatusUtil;

/**
 * @description 相关资源加载适配器
 */
public class EditAdvanceAdapter extends BaseAdapter {
    private List<SimpleInf> items;//数据源列表
    private final Context context;//上下文变量
    /**
     * -1 matches no position, so no tile is selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;//记录选中项
    private boolean selectionVisible = true;//设置是否显示选中
    private RelativeLayout.LayoutParams itemLayoutParams;//控件布局参数
    private View.OnClickListener clickListener;//点击监听接口
    private View.OnTouchListener touchListener;//触屏监听接口

    /**
     * 构造方法
     * @param context       上下文变量
     * @param items         相关资源数据
     * @param listener      点击监听接口
     * @param mOnTouch      触屏监听接口
     */
    public EditAdvanceAdapter(Context context,
            List<SimpleInf> items,View.OnClickListener listener,View.OnTouchListener mOnTouch) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
        this.touchListener = mOnTouch;
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so each tile fills the height of its
        // parent.
        int card_height = -1;
        // Screen width divided by 5.5 and rounded, so about five and a half tiles fit across; for
        // example 1080 / 5.5 = 196.36, giving 196 px.
        int card_width = Math.round(VideoEditorApplication.getScreenWidth(
                this.context, true) / 5.5f);
        // This one instance is applied to every tile container that getView inflates, so all tiles
        // share the same size.
        this.itemLayoutParams = new RelativeLayout.LayoutParams(card_width, card_height);
    }

    /**
     * 设置是否显示选中项
     * @param selectionVisible   是 否
     */
    public void setSelectionVisible(boolean selectionVisible) {
        this.selectionVisible = selectionVisible;
    }

    /**
     * 获取数据源
     * @return  数据源列表
     */
    public List<SimpleInf> getItems() {
        return items;
    }

    /**
     * 设置选中项
     * @param position  选中项位置
     */
    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
        // Redrawing lets getView clear the old selected tile and mark the new one.
        notifyDataSetChanged();
    }

    /**
     *
     * @return  数据源长度
     */
    public int getCount() {
        // A null list counts as empty, so getView is never asked to bind a row.
        return items == null ? 0 : items.size();
    }

    /**
     * 按位置获取数据
     * @param position  获取的位置
     * @return  该位置的对应项
     */
    public SimpleInf getItem(int position) {
        // Returns null only when the list is null; a position outside the list still throws from
        // List.get.
        return items == null ? null : items.get(position);
    }

    /**
     * 获取显示项的ID
     * @param position  显示项的对应位置
     * @return  该项所在位置ID
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 视图ViewHolder 控件元素
     */
    class EditAdvanceViewHolder {
        ImageView icon;//图标
        ImageView marker;//标记
        TextView label;//文本显示视图
        LinearLayout container;//容器
    }

    /**
     * 获取显示
     * @param position      显示项的对应位置
     * @param convertView   转换视图
     * @param parent        父布局
     * @return  条目显示的Item
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        EditAdvanceViewHolder holder;
        if (convertView == null) {
            holder = new EditAdvanceViewHolder();
            // The layout is inflated without a parent, and the container is then given
            // itemLayoutParams explicitly.
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.adapter_edit_advance, null);
            holder.icon = ((ImageView) convertView
                    .findViewById(R.id.itemImage));
            holder.marker = ((ImageView) convertView
                    .findViewById(R.id.iv_marker));
            holder.label = ((TextView) convertView
                    .findViewById(R.id.itemText));
            holder.container = ((LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item));
            holder.container.setLayoutParams(itemLayoutParams);
            // The holder is kept as the tag, so recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (EditAdvanceViewHolder) convertView.getTag();
        }
        // Tag and listeners are set on every bind because a recycled view may have been showing
        // another position.
        holder.container.setTag(position);
        holder.container.setOnClickListener(clickListener);
        holder.container.setOnTouchListener(touchListener);
        SimpleInf inf = getItem(position);
        // Resetting first stops a recycled tile from keeping a marker shown for an earlier entry;
        // INVISIBLE keeps the marker's space in the layout.
        holder.marker.setVisibility(View.INVISIBLE);
        // The marker is shown only for the entry whose drawable is edit_btn_mosaics, and only
        // while AppStatusUtil.isUnlocked returns false.
        if(inf.drawable == R.drawable.edit_btn_mosaics)
        {
            if(!AppStatusUtil.isUnlocked(context)) {
                holder.marker.setVisibility(View.VISIBLE);
            }
        }
        holder.icon.setImageResource(inf.drawable);
        holder.label.setText(inf.text);
        // Both branches set the state explicitly so recycled views carry no stale selection. With
        // selectedPosition 2 and selectionVisible true, only tile 2 is selected; with
        // selectionVisible false, no tile is.
        if ((this.selectedPosition == position) && this.selectionVisible) {
            holder.icon.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.icon.setSelected(false);
            holder.label.setSelected(false);
        }

        
        return convertView;
    }

    /**
     * 设置数据源
     * @param datas 数据源
     */
    public void setItems(List<SimpleInf> datas) {
        // The list passed in is stored as is, so changes the caller makes to it appear on the next
        // redraw.
        this.items = datas;
        notifyDataSetChanged();
    }
}
