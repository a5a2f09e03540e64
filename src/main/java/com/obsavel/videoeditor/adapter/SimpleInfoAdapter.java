/*
 * A RecyclerView adapter that shows SimpleInf entries as rows with an icon and a name from
 * item_editor_configl. onCreateViewHolder inflates a row, and its holder looks up the two views
 * once. onBindViewHolder then copies the text and drawable of the entry at the given position into
 * them. setItems replaces the list and calls notifyDataSetChanged, which rebinds every visible
 * row.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.entity.SimpleInf;

import java.util.List;

/**
 * @description 适配器  供相关数据显示
 */
public class SimpleInfoAdapter extends RecyclerView.Adapter<SimpleInfoAdapter.SimpleInfoViewHolder> {
    private List<SimpleInf> items;//数据源列表
    private Context context;
    private LayoutInflater inflater;

    /**
     * 相关构造方法
     * @param items     数据源列表
     * @param context   上下文变量
     */
    public SimpleInfoAdapter(List<SimpleInf> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * 设置数据源
     * @param datas 数据源列表
     */
    public void setItems(List<SimpleInf> datas) {
        this.items = datas;
        // A full change notice is sent because the list is swapped wholesale, with no per-item
        // diff.
        notifyDataSetChanged();
    }

    /**
     * 获取数据长度
     * @return  有返回数据长度 无返回0
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called with it.
        return items == null? 0 : items.size();
    }

    /**
     * 创建自定义ViewHolder
     * @param parent    父布局
     * @param viewType  视图类型
     * @return  创建的自定义ViewHolder
     */
    @Override
    public SimpleInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params, while the
        // RecyclerView attaches the row itself.
        return new SimpleInfoViewHolder(this.inflater.inflate(R.layout.item_editor_configl, parent, false));
    }

    /**
     * 绑定数据
     * @param holder    自定义ViewHolder
     * @param position  数据位置
     */
    @Override
    public void onBindViewHolder( SimpleInfoViewHolder holder, final int position) {
        // RecyclerView passes positions below getItemCount, so the list lookups stay in range.
        holder.name.setText(items.get(position).text);
        holder.icon.setImageResource(items.get(position).drawable);

    }

    /**
     * 自定义ViewHolder
     */
    public class SimpleInfoViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        /**
         * The views are found once when the holder is created, so binding does no lookups.
         */
        public SimpleInfoViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.sort_icon);
            name = (TextView) itemView.findViewById(R.id.sort_name);
            RelativeLayout lay_sortitem = (RelativeLayout) itemView.findViewById(R.id.ll_item);
        }
    }

}
