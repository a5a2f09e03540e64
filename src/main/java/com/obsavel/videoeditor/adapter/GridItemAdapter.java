/*
 * Binds a list of GridItem entries to grid cells for a GridDialog, each cell showing an icon and a
 * title. Cells are reused through an ItemViewHolder stored as the view tag, and each holder is
 * built with the host dialog. The list is set only in the constructor and read directly by every
 * method, so it must not be null.
 */
package com.obsavel.videoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.GridDialog;
import com.obsavel.videoeditor.tool.GridItem;
import com.obsavel.videoeditor.tool.ItemViewHolder;

import java.util.ArrayList;

/**
 * @description Grid条目的适配器类 绑定数据
 */
public class GridItemAdapter extends BaseAdapter {

    private ArrayList<GridItem> items;//Grid条目数据集合
    private GridDialog host;//Grid显示视图
    private LayoutInflater inflater;//布局装载器

    /**
     * 构造方法
     * @param host  GridDialog 显示视图
     * @param items 数据源集合
     */
    public GridItemAdapter(GridDialog host, ArrayList<GridItem> items) {
        super();

        this.host = host;
        this.items = items;
        // The inflater comes from the dialog's context, so host must be non-null here.
        inflater = LayoutInflater.from(host.getContext());
    }

    /**
     * 数据长度
     * @return  返回数据长度
     */
    @Override
    public int getCount() {

        // Reads the list directly, with no null guard.
        return items.size();
    }

    /**
     * 获取数据项
     * @param position  获取的位置
     * @return  GridItem数据项
     */
    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    /**
     * 获取当前ID值
     * @param position  item项所在位置ID值
     * @return  返回对应位置ID值
     */
    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // The entry is read before the view is resolved and is used for both the icon and the
        // title.
        GridItem item = items.get(position);
        ItemViewHolder holder;

        if (view == null) {
            // 只在第一次进行加载布局文件进view
            view = inflater.inflate(R.layout.gridview_dialog_grid_item, null);
            // Each new holder is built with the host dialog.
            holder = new ItemViewHolder(host);
            // 初始化控件
            holder.imageView = (ImageView) view.findViewById(R.id.img_icon);
            holder.textView = (TextView) view.findViewById(R.id.txt_name);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // An index of -1 means the icon comes from the item's drawable; any other value is used as
        // a drawable resource id.
        if (item != null) {
            // 为控件设置图标
            if (-1 == item.index)
                holder.imageView.setImageDrawable(item.icon);
            else
                holder.imageView.setImageResource(item.index);
        }
        holder.textView.setText(item.title);

        return view;
    }
}
