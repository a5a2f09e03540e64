/*
 * A RecyclerView adapter over SimpleInf items whose only working state is a selected index.
 * setSelectedIndex stores the index and rebinds every row. Every other method throws a
 * NullPointerException through throw null.
 */
package com.obsavel.videoeditor.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.videoeditor.entity.SimpleInf;

import java.util.List;

public class SimpleInfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
        throw null;
    }

    public void removeItem(int position) {
        throw null;
    }

    public void setItems(List<SimpleInf> simpleInfs) {
        throw null;
    }

    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw null;
    }
}
