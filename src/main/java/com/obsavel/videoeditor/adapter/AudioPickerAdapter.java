/*
 * Shows a list of audio materials, each row with a title, a duration label, a play area and an add
 * button. Tapping a row resets the task of the previously tapped item, then starts a new
 * AudioPlayTask for the tapped item on the serial executor. That task is remembered per material,
 * so later binds can hand the recycled row's icons back to it. The add button only forwards the
 * item to the registered OnItemActionListener. Durations are read once per audio path through
 * MediaPlayer and kept in a static cache shared by all instances.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.task.AudioPlayTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

public class AudioPickerAdapter extends BaseAdapter {
    /**
     * Maps an audio path to the value MediaPlayer.getDuration returned for it; being static, it
     * lasts for the process and serves every adapter instance.
     */
    public static Map<String, Integer> durationCache = new HashMap();
    private Context context;
    private LayoutInflater inflater;
    private OnItemActionListener listener;
    /**
     * Holds one task per material, keyed by the Material object; a new tap on the same item
     * replaces its entry.
     */
    private HashMap<Material, AudioPlayTask> playingTasks;
    /**
     * -1 means no row has been tapped yet, which makes stopPlaying do nothing.
     */
    private int selectedPosition = -1;
    private List<Material> items;

    public interface OnItemActionListener {
        void onAction(AudioPickerAdapter adapter, Material item);
    }

    private class ViewHolder {
        Button addButton;
        ImageView icon;
        ImageView playIcon;
        TextView title;
        TextView duration;

        private ViewHolder() {
        }
    }

    public AudioPickerAdapter(Context context, ArrayList<Material> audios) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        playingTasks = new HashMap();
        items = audios;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View finalView = convertView;
        ViewHolder holder;
        if (finalView == null) {
            holder = new ViewHolder();
            finalView = inflater.inflate(R.layout.adapter_material_audio_picker, parent, false);
            holder.icon = (ImageView) finalView.findViewById(R.id.iv_sound_icon);
            holder.playIcon = (ImageView) finalView.findViewById(R.id.iv_sound_play_icon);
            holder.title = (TextView) finalView.findViewById(R.id.tv_title);
            holder.duration = (TextView) finalView.findViewById(R.id.tv_duration);
            holder.addButton = (Button) finalView.findViewById(R.id.bt_add);
            finalView.setTag(holder);
        } else {
            holder = (ViewHolder) finalView.getTag();
        }
        // Recycled rows may still show another item's playing state, so each bind starts from the
        // idle look before the item's own task updates it.
        holder.playIcon.setVisibility(View.GONE);
        holder.duration.setVisibility(View.VISIBLE);
        holder.playIcon.setImageResource(R.drawable.anim_sound_drawable);
        final Material entity = getItem(position);
        AudioPlayTask task = (AudioPlayTask) playingTasks.get(entity);
        // Every view of the row carries the item's task, or null when the item has never been
        // tapped.
        holder.icon.setTag(task);
        holder.playIcon.setTag(task);
        holder.addButton.setTag(task);
        holder.duration.setTag(task);
        if (task != null) {
            // Hands this row's icons to the existing task so it draws its state on whichever row
            // now shows the item.
            task.refreshViews(holder.playIcon, holder.icon, null);
        }
        holder.title.setText(entity.getMaterial_name());
        String audioPath = ((Material) items.get(position)).getAudioPath();
        // A cache hit avoids creating a MediaPlayer on every bind while scrolling.
        if (durationCache.containsKey(audioPath)) {
            holder.duration.setText(SystemUtility.getTimeMinSecFormt(((Integer) durationCache.get(audioPath)).intValue()));
        } else {
            Uri uri = Uri.parse(audioPath);
            if (uri != null) {
                // The player is created on the calling thread only to read the length and is
                // released at once; if create returns null nothing is cached, so the next bind
                // tries again.
                MediaPlayer player = MediaPlayer.create(context, uri);
                if (player != null) {
                    int duration = player.getDuration();
                    player.release();
                    holder.duration.setText(SystemUtility.getTimeMinSecFormt(duration));
                    durationCache.put(audioPath, Integer.valueOf(duration));
                }
            }
        }
        final ImageView imageView = holder.playIcon;
        final ImageView imageView2 = holder.icon;
        final Button button = holder.addButton;
        finalView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The previous item is reset before selectedPosition moves, because stopPlaying
                // finds the task through the old position.
                stopPlaying();
                selectedPosition = position;
                // The row is disabled before the task starts, and the row and its views are passed
                // to the task.
                v.setEnabled(false);
                AudioPlayTask task = new AudioPlayTask(entity, v, imageView, imageView2, button);
                playingTasks.put(entity, task);
                // SERIAL_EXECUTOR runs these tasks one after another, never in parallel.
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{""});
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled only while the listener runs synchronously, then enabled
                // again.
                v.setEnabled(false);
                if (listener != null) {
                    listener.onAction(AudioPickerAdapter.this, entity);
                }
                v.setEnabled(true);
            }
        });
        return finalView;
    }

    public void stopPlaying() {
        if (this.selectedPosition >= 0) {
            AudioPlayTask prevPlayTask = (AudioPlayTask) this.playingTasks.get(getItem(this.selectedPosition));
            if (prevPlayTask != null) {
                prevPlayTask.reset();
            }
        }
    }

    public Material getItem(int position) {
        // Returns null for an empty list or for a position at or past the end.
        if (this.items.size() <= 0 || position >= this.items.size()) {
            return null;
        }
        return (Material) this.items.get(position);
    }

    public void setItems(List<Material> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
