/*
 * Feeds a list view with music entries. Each row is inflated once from a single layout, and its
 * child views are cached in a holder stored as the view's tag. When a row is reused, only the
 * texts are refilled from the entry at that position. The whole list can be swapped through
 * setMusicList, which redraws the rows; a null list shows as an empty list.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.entity.MusicInfo;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so later changes the caller makes to this list appear only
     * after a notifyDataSetChanged call.
     */
    private ArrayList<MusicInfo> musicList;

    public MusicListAdapter(Context paramContext, ArrayList<MusicInfo> musicList, int listType) {
        this.inflater = LayoutInflater.from(paramContext);
        this.musicList = musicList;
    }

    /**
     * Replaces the backing list and asks the view to rebuild its rows; passing null leaves the
     * view with zero rows.
     */
    public void setMusicList(ArrayList<MusicInfo> musicList){
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view requests no row while no list is set.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if(musicList != null)
            return musicList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder = null;
        View view = null;
        // Inflate only when the list view offers no recycled row; the holder then becomes the
        // row's tag so reused rows skip the findViewById lookups.
        if(convertView == null){
            holder = new MusicViewHolder();
            view = this.inflater.inflate(R.layout.adapter_single_music, null);

            holder.playMarkerButton=(Button)view.findViewById(R.id.bt_music_item_play_marker);
            LinearLayout llPreload = (LinearLayout) view.findViewById(R.id.preload_lay);
            holder.preloadNameView = (TextView) view.findViewById(R.id.tx_music_item_preload_name);
            holder.preloadTimeView = (TextView) view.findViewById(R.id.tx_music_item_preload_time);
            LinearLayout llLocal = (LinearLayout) view.findViewById(R.id.local_lay);
            holder.localNameView = (TextView) view.findViewById(R.id.tx_music_item_local_name);
            holder.localArtistTimeView = (TextView) view.findViewById(R.id.tx_music_item_local_artist_time);

            // The play button is hidden only when the row is created, and nothing shows it again,
            // so recycled rows keep it hidden.
            holder.playMarkerButton.setVisibility(View.GONE);

            view.setTag(holder);
        }else{
            holder = (MusicViewHolder) convertView.getTag();
            view = convertView;
        }

        final MusicInfo music = musicList.get(position);
        // Both the preload and the local text views are filled for every row, whichever container
        // the layout shows.
        holder.preloadNameView.setText(music.name);
        holder.preloadTimeView.setText(music.time);
        holder.localNameView.setText(music.name);
        // Artist and time are joined by two spaces; for example, artist "Band" and time "03:20"
        // give "Band  03:20".
        holder.localArtistTimeView.setText(String.format("%s  %s", music.artist, music.time));

        holder.playMarkerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }

        });

        return view;
    }


    private class MusicViewHolder{
        TextView preloadNameView,preloadTimeView;
        TextView localNameView,localArtistTimeView;
        Button playMarkerButton;
    }
}
