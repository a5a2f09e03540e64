/*
 * Shows a five-column grid of four fixed action icons followed by the image files in the
 * UserSticker folder under the material directory, newest first. One adapter serves both kinds of
 * cell: positions below the icon count show an icon, and later positions are shifted into
 * stickerPaths. Taps and long taps go to the single Listener given by setEventListener, and with
 * none set they do nothing. Cell size is the screen width divided by the column count, so
 * setScreenWidth has to be called again when that width changes.
 */
package com.obsavel.videoeditor.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 贴图面板: 前4项为 拍照/选图片/选GIF/涂鸦, 其后为用户贴图(UserSticker目录)
 */
public class EmojiPanel extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Also the divisor for the cell size: a 1080 px wide screen gives cells of 216 px.
     */
    private static final int COLUMNS = 5;
    /**
     * The length of this array (4) is the offset between grid positions and stickerPaths indices,
     * so position 5 shows stickerPaths.get(1).
     */
    private static final int[] EXTRA_ICONS = {android.R.drawable.ic_menu_camera,
            android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_slideshow,
            android.R.drawable.ic_menu_edit};
    /**
     * Absolute file paths, newest first after refresh; addEmojiPath inserts at index 0.
     */
    private final List<String> stickerPaths = new ArrayList<>();
    private Listener listener;
    /**
     * Side of each square cell in px; it stays 0 until setScreenWidth runs, which the constructor
     * does before it sets the adapter.
     */
    private int itemSize;

    public interface Listener {
        /** @param type 0:内置表情 1:素材贴图路径 2:最近/用户贴图(内置表情以t0开头, 否则为路径) */
        void onEmojiClick(String res, int type);

        void onEmojiLongClick(String res, View view, int position, long id);

        /** @param type 1:拍照 2:选图片 3:选GIF 4:涂鸦 */
        void onExtraStickerClick(Boolean isClick, int type, int position);

        void onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Maps a flat grid position onto either EXTRA_ICONS or stickerPaths, using the icon count as
     * the split point.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return EXTRA_ICONS.length + stickerPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Icon slots give null, so callers check the position before casting the result to a
            // path.
            return position < EXTRA_ICONS.length ? null : stickerPaths.get(position - EXTRA_ICONS.length);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this getView only ever returns ImageViews, so any recycled
            // view is one of them.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setId(R.id.iv_emoji_item);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Integer division: a 216 px cell gets 27 px of padding on each side.
                int padding = itemSize / 8;
                imageView.setPadding(padding, padding, padding, padding);
            }
            // Set on every bind, not only on creation, so a recycled cell picks up a size changed
            // by setScreenWidth.
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            if (position < EXTRA_ICONS.length) {
                // A recycled cell may still have a sticker load in flight; clearing it keeps that
                // load from replacing the icon later.
                Glide.with(getContext()).clear(imageView);
                imageView.setImageResource(EXTRA_ICONS[position]);
            } else {
                Glide.with(getContext()).load(new File((String) getItem(position))).into(imageView);
            }
            return imageView;
        }
    };

    public EmojiPanel(Context context) {
        super(context);
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        // Must come before setAdapter and refresh so that the first getView already has a non-zero
        // itemSize.
        setScreenWidth(context.getResources().getDisplayMetrics().widthPixels);
        setAdapter(adapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        refresh();
    }

    public void setEventListener(Listener listener) {
        this.listener = listener;
    }

    public void setScreenWidth(int screenWidth) {
        // The remainder is dropped: 1000 px over 5 columns gives 200 px, while 1001 px also gives
        // 200 px.
        itemSize = screenWidth / COLUMNS;
        adapter.notifyDataSetChanged();
    }

    /** 重新读取用户贴图 */
    public void refresh() {
        stickerPaths.clear();
        // listFiles gives null when the folder is missing or cannot be read, and the list then
        // stays empty.
        File[] files = new File(FileManager.getMaterialDir(), "UserSticker").listFiles();
        if (files != null) {
            // Newest first: a larger lastModified sorts earlier.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                // Subfolders are skipped; only plain files become stickers.
                if (file.isFile()) {
                    stickerPaths.add(file.getAbsolutePath());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** 把新贴图加到用户贴图最前面; tab为调用方的分页号(用户贴图页=3), 本面板只有这一列表 */
    public void addEmojiPath(String path, int tab) {
        // A null path is ignored and the list is left unchanged.
        if (path == null) {
            return;
        }
        // Removing first means a path already in the list moves to the front instead of appearing
        // twice; the tab argument is not used.
        stickerPaths.remove(path);
        stickerPaths.add(0, path);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the grid down to the four icons; refresh reads the folder again.
     */
    public void release() {
        stickerPaths.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        if (position < EXTRA_ICONS.length) {
            // type is position + 1, so the third icon (position 2) reports type 3, as the
            // Listener's comment lists it.
            listener.onExtraStickerClick(Boolean.TRUE, position + 1, position);
        } else {
            // Stickers always report type 2, with their absolute path as res.
            listener.onEmojiClick((String) adapter.getItem(position), 2);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Icons and a missing listener report the long press as not consumed.
        if (listener == null || position < EXTRA_ICONS.length) {
            return false;
        }
        listener.onEmojiLongClick((String) adapter.getItem(position), view, position, id);
        return true;
    }
}
