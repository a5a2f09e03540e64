/*
 * Shows ImageDetailInfo entries using the same row layout as the album list, with the count label
 * hidden. An entry with a path has its image loaded through the shared ImageLoader and shows its
 * trimmed mimeType as the label. An entry without a path uses its width field as a drawable
 * resource id and shows an empty label. setItems replaces the list and redraws, and getItems hands
 * back that same list.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.view.CustomImageView;

import java.util.List;

/**
 * @description 适配器 数据显示
 */
public class ImageDetailAdapter extends BaseAdapter {
    private List<ImageDetailInfo> items;//数据源列表
    private LayoutInflater inflater;
    public ImageLoader cache;//图片加载器
    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ImageDetailInfo> getItems() {
        return items;
    }

    private class ImageDetailViewHolder {
        CustomImageView image;//图片显示
        TextView label;//数据标签
        TextView labelCount;//标签个数
    }

    /**
     * 构造方法
     * @param context   上下文环境
     */
    public ImageDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        cache = ImageLoader.getInstance(context);

    }

    /**
     * 设置数据源
     * @param datas 数据源内容
     */
    public void setItems(List<ImageDetailInfo> datas) {
        this.items = datas;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A null list counts as empty, so getView is not called.
        return (items != null) ? items.size() : 0;
    }

    public Object getItem(int position) {
        // Reads the list directly; it relies on getCount returning 0 while the list is null.
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageDetailViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ImageDetailViewHolder();
            convertView = inflater.inflate(R.layout.adapter_edit_list_item, null);
            LinearLayout lll = (LinearLayout) convertView.findViewById(R.id.ll_content);
            viewHolder.image = (CustomImageView) convertView.findViewById(R.id.adapter_edit_image);
            viewHolder.label = (TextView) convertView.findViewById(R.id.adapter_edit_label);
            viewHolder.labelCount = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageDetailViewHolder) convertView.getTag();
        }
        // The bounds check keeps a stale position from throwing after the list has shrunk.
        if (items != null && items.size() > position) {
            ImageDetailInfo idi = items.get(position);
            if (idi == null) {
                // A null entry leaves the row as it was, including any earlier image.
                return convertView;
            }
            // The count label is hidden on every bind because this layout is shared with the album
            // rows.
            viewHolder.labelCount.setVisibility(View.GONE);
            // TextUtils.isEmpty treats both null and an empty string as having no path.
            if (!TextUtils.isEmpty(idi.path)) {
                cache.displayImage(idi.path, viewHolder.image,"hsview");
                // mimeType is trimmed here, so it must be non-null whenever path is set.
                viewHolder.label.setText(String.format("%s", idi.mimeType.trim()));
            } else {
                // With no path, the width field is used as a drawable resource id.
                viewHolder.image.setImageResource(idi.width);
                viewHolder.label.setText("");
            }
        }
        return convertView;
    }

}
