/*
 * Shows Album entries as rows, each with a cover image, a trimmed name and a count or caption
 * label. Cover images load through the ImageLoader from ImageLoader.getInstance, and clearCache
 * asks that same loader to drop its cached data. setItems stores the list and triggers a redraw.
 * getView reuses rows through a holder kept in the view tag and fills them from the album at that
 * position.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.ImageDetailInfo;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.view.CustomImageView;

import java.util.List;

/**
 * @description 相册列表适配器 返回数据显示的视图
 */
public class EditListAdapter extends BaseAdapter {
    private List<Album> items;//数据源
    private LayoutInflater inflater;//布局装载器
    /**
     * Public, so callers can use or clear the same loader directly.
     */
    public ImageLoader cache;//图片加载器
    /**
     * ViewHolder 单项内容布局
     */
    private class EditListViewHolder {
        CustomImageView image;//图片显示
        TextView label;//标签值
        TextView labelCount;//标签计数个数
    }

    /**
     * 适配器构造方法
     * @param context 上下文变量
     */
    public EditListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        cache = ImageLoader.getInstance(context);
    }

    /**
     * 将内存中保存的数据清除
     */
    private void cleanCache() {
        // Logs before clearing so cache clears can be traced in debug output.
        Logger.debug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (cache != null) {
            cache.clearCache();
        }
    }

    /**
     * 设置数据源显示
     * @param datas 数据源
     */
    public void setItems(List<Album> datas) {
        this.items = datas;
        notifyDataSetChanged();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        cleanCache();
    }

    /**
     *  获取数据长度
     * @return  实际数据长度
     */
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return (items != null) ? items.size() : 0;
    }

    /**
     * 根据位置获取数据
     * @param position  位置
     * @return  位置对应的数据
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取ID
     * @param position  位置
     * @return  位置ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is filled only when the position lies inside the list. A null album returns the row
     * untouched, so a recycled row keeps its earlier contents.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditListViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new EditListViewHolder();
            convertView = inflater.inflate(R.layout.adapter_edit_list_item, null);
            LinearLayout lll = (LinearLayout) convertView.findViewById(R.id.ll_content);
            viewHolder.image = (CustomImageView) convertView.findViewById(R.id.adapter_edit_image);
            viewHolder.label = (TextView) convertView.findViewById(R.id.adapter_edit_label);
            viewHolder.labelCount = (TextView) convertView.findViewById(R.id.adapter_edit_label_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EditListViewHolder) convertView.getTag();
        }
        if (items != null && items.size() > position) {
            Album album = items.get(position);
            if (album == null) {
                return convertView;
            }
            String name = album.name;
            if (name != null) {
                // The name is trimmed before display; a null name sets an empty label so a
                // recycled row drops an older name.
                viewHolder.label.setText(String.format("%s", name.trim()));
            } else {
                viewHolder.label.setText("");
            }
            // sortOrder -1 selects the other branch, where bucketId is used as a drawable resource
            // id and coverPath is shown as the caption text; otherwise the cover is loaded from
            // coverPath.
            if (album.sortOrder != -1) {
                cache.displayImage(album.coverPath, viewHolder.image,"hsview");
                List<ImageDetailInfo> imageLst = album.images;
                // The count is the size of the album's image list whether or not the album is
                // selected, or 0 when the list is null; an album with 12 images shows "12".
                int selCount = 0;
                if (imageLst == null) {
                    selCount = 0;
                } else if (album.selected) {
                    selCount = imageLst.size();
                } else {
                    selCount = imageLst.size();
                }
                viewHolder.labelCount.setText(String.format("%s", selCount));
            } else {
                // 展示原拍相册
                viewHolder.image.setImageResource(album.bucketId);
                viewHolder.labelCount.setText(album.coverPath);
            }
        }
        return convertView;
    }

}
