/*
 * Shows the user's saved watermarks and routes each one to the matching edit screen. onCreate
 * reads the items from a serialized file in the app's files folder into the static
 * WatermarkAdapter.items list. The adapter renders that list, and the edit screens read it too.
 * New text items go straight to the editor; new image items first go through the system image
 * picker. When an editor returns, onActivityResult replaces the item with the same id or appends
 * it, then rewrites the whole file. The list must be loaded before nextId or onActivityResult run.
 */
package com.obsavel.cstwtmk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The list of the user's watermark texts and images; each is edited in EditText/EditImageWatermarkActivity. */
public class CustomWatermarkActivity extends AppCompatActivity {
    /**
     * Holds the serialized ArrayList of every saved item, inside getFilesDir().
     */
    private static final String ITEMS_FILE = "custom_watermark.dat";
    /**
     * Request codes let onActivityResult tell an editor result from a picker result.
     */
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private boolean isFromToolsWindowView;
    private WatermarkAdapter adapter;

    /** A watermark on the screen: sizes and centres are ratios of the screen, h* in landscape, v* in portrait. */
    public static class WatermarkItem implements Serializable {
        /**
         * Unique among saved items because nextId assigns it. An edit result is matched back to
         * its stored item by this value.
         */
        public int id;
        /** 0 text, 1 image */
        public int type;
        public float alpha = 1f;
        /**
         * For image items, the picked image's path; list rows show its file name.
         */
        public String filePath;
        public float widthRatio;
        public float heightRatio;
        public float hCenterX;
        public float hCenterY;
        public float vCenterX;
        public float vCenterY;

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[id:" + id + " type:" + type + " alpha:" + alpha + " filePath:" + filePath
                    + " widthRatio:" + widthRatio + " heightRatio:" + heightRatio + " h:" + hCenterX + "," + hCenterY
                    + " v:" + vCenterX + "," + vCenterY + "]";
        }
    }

    /**
     * Its type keeps the int default 0, which marks text. The image subclass sets 1.
     */
    public static class TextWatermarkItem extends WatermarkItem {
        /**
         * Shown as the row label; new items start with the app name instead of the empty default.
         */
        public String titleName = "";
        public float textSize;
        public int textColor = Color.WHITE;
    }

    public static class ImageWatermarkItem extends WatermarkItem {
        public ImageWatermarkItem() {
            type = 1;
        }
    }

    public static class WatermarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /** The saved watermarks, shared with the edit screens, which draw the others around the one edited. */
        public static List<WatermarkItem> items;
        private final CustomWatermarkActivity activity;

        WatermarkAdapter(CustomWatermarkActivity activity) {
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of this built-in layout is a TextView, which is why onBindViewHolder casts
            // itemView.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The empty anonymous subclass exists because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WatermarkItem item = items.get(position);
            ((TextView) holder.itemView).setText(item.type == 0 ? ((TextWatermarkItem) item).titleName : new File(item.filePath).getName());
            // The position is read when the click happens, not captured at bind time, so the click
            // still hits the right item after rows are removed.
            holder.itemView.setOnClickListener(v -> activity.edit(items.get(holder.getAdapterPosition()), false));
            // A long press deletes the item with no confirmation, persists the shorter list and
            // redraws every row.
            holder.itemView.setOnLongClickListener(v -> {
                items.remove(holder.getAdapterPosition());
                activity.saveItems();
                notifyDataSetChanged();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while items is still null, before onCreate has loaded it.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_watermark);
        isFromToolsWindowView = getIntent().getBooleanExtra("isFromToolsWindowView", false);
        // The items are reloaded from the file each time this screen is created. This happens
        // before the adapter is attached, so its first layout sees them.
        WatermarkAdapter.items = loadItems(this);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WatermarkAdapter(this);
        list.setAdapter(adapter);
        findViewById(R.id.btn_add_text).setOnClickListener(v -> {
            TextWatermarkItem item = new TextWatermarkItem();
            item.id = nextId();
            item.titleName = getString(R.string.app_name);
            edit(item, true);
        });
        findViewById(R.id.btn_add_image).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        });
    }

    /**
     * The orientation extra passed by this screen's caller wins. Without it, the editor gets the
     * current OrientationState. An item that is new is not stored until its editor returns
     * RESULT_OK, so cancelling discards it.
     */
    void edit(WatermarkItem item, boolean isNew) {
        Intent intent = new Intent(this, item.type == 0 ? EditTextWatermarkActivity.class : EditImageWatermarkActivity.class);
        intent.putExtra("data", item);
        intent.putExtra("isNew", isNew);
        intent.putExtra("orientation", getIntent().getBooleanExtra("orientation", OrientationState.isVertical()));
        intent.putExtra("isFromToolsWindowView", isFromToolsWindowView);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Returns one more than the largest id. An empty list gives 1, and ids 1, 4 and 2 give 5. If
     * the top id is deleted, it can be handed out again.
     */
    private int nextId() {
        int id = 0;
        for (WatermarkItem item : WatermarkAdapter.items) {
            id = Math.max(id, item.id);
        }
        return id + 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            String filePath = FileUtil.getPathFromUri(this, data.getData());
            // If the picked URI can't be resolved to a file path, no item is created.
            if (filePath != null) {
                ImageWatermarkItem item = new ImageWatermarkItem();
                item.id = nextId();
                item.filePath = filePath;
                edit(item, true);
            }
        } else if (requestCode == REQUEST_EDIT) {
            WatermarkItem edited = (WatermarkItem) data.getSerializableExtra("data");
            List<WatermarkItem> items = WatermarkAdapter.items;
            int index = -1;
            // The loop keeps the last match. Since ids are unique there is at most one match, and
            // no match means the item is new and gets appended.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == edited.id) {
                    index = i;
                }
            }
            if (index < 0) {
                items.add(edited);
            } else {
                items.set(index, edited);
            }
            saveItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes a fresh ArrayList copy of the list, so the file always holds an ArrayList. A write
     * failure is only logged, and the in-memory list stays as it is.
     */
    void saveItems() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), ITEMS_FILE)))) {
            out.writeObject(new ArrayList<>(WatermarkAdapter.items));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A missing or unreadable file yields an empty ArrayList, so callers never get null.
     */
    @SuppressWarnings("unchecked")
    private static List<WatermarkItem> loadItems(Context context) {
        File file = new File(context.getFilesDir(), ITEMS_FILE);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (List<WatermarkItem>) in.readObject();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return new ArrayList<>();
    }
}
