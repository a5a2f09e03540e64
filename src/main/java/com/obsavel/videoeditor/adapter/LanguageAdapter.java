/*
 * Lists language names in a RecyclerView, with a check mark on the one selected row, and reports
 * taps to an OnItemClickListener. The adapter never changes the selection by itself. The caller
 * receives the tapped position and calls setSelectedPosition, which redraws the list so the mark
 * moves.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
    private OnItemClickListener listener;
    private final String[] languages;
    /**
     * Defaults to 0, so the first language shows the check mark until setSelectedPosition is
     * called.
     */
    private int selectedPosition;

    public class LanguageHolder extends RecyclerView.ViewHolder {
        public ImageView checkIcon;
        public TextView languageName;

        public LanguageHolder(View view) {
            super(view);
            this.languageName = (TextView) view.findViewById(R.id.tv_language);
            this.checkIcon = (ImageView) view.findViewById(R.id.iv_choose);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public LanguageAdapter(Context context, String[] strArr) {
        this.languages = strArr;
    }

    public int getItemCount() {
        return this.languages == null ? 0 : this.languages.length;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public LanguageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_language_item, viewGroup, false);
        LanguageHolder languageHolder = new LanguageHolder(inflate);
        // The holder is also stored as the view's tag.
        inflate.setTag(languageHolder);
        return languageHolder;
    }

    public void onBindViewHolder(LanguageHolder languageHolder, int i) {
        final LanguageHolder languageHolder2 = languageHolder;
        if (this.selectedPosition == i) {
            languageHolder2.checkIcon.setVisibility(View.VISIBLE);
        } else {
            languageHolder2.checkIcon.setVisibility(View.GONE);
        }
        // Guards against a position beyond the array, in which case the name text is left as it
        // was.
        if (i < this.languages.length) {
            languageHolder2.languageName.setText(this.languages[i]);
        }
        languageHolder2.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (LanguageAdapter.this.listener != null) {
                    // The position is read with getAdapterPosition at tap time instead of using
                    // the bound index, so it matches the item's current place.
                    LanguageAdapter.this.listener.onItemClick(view, languageHolder2.getAdapterPosition());
                }
            }
        });
    }

    public void setSelectedPosition(int i) {
        this.selectedPosition = i;
        // A full refresh is needed so both the old row and the new row rebind their check icon.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
