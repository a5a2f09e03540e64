/*
 * An AlertDialog that shows a list of GridItem in a GridView and reports the user's choice to an
 * OnShareItemListener. The constructor only stores the items and the listener. The layout, adapter
 * and click handlers are set up in onCreate, when the dialog is first shown. A grid tap reports
 * its position and dismisses, and the close button reports a cancel and dismisses.
 */
package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.GridItemAdapter;

import java.util.ArrayList;

public class GridDialog extends AlertDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button closeButton;
    private ArrayList<GridItem> items;
    private GridView gridView;
    private OnShareItemListener listener;
    private GridItemAdapter adapter;

    /**
     * The list is kept as given and handed to the adapter in onCreate, so any change made to it
     * before showing appears in the grid.
     */
    public GridDialog(Context context, ArrayList<GridItem> items,
                      OnShareItemListener listener) {
        super(context, R.style.gridview_dialog);
        LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the close button sends onItemCancelled, always with 0, and this runs before
        // dismiss.
        if (v.equals(closeButton)) {
            if (listener != null) {
                listener.onItemCancelled(0);
            }
            dismiss();
        }
        // Any other view that routes its clicks here also closes the dialog, without telling the
        // listener.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gridview_dialog_grid);
        this.gridView = (GridView) findViewById(R.id.gridview);
        this.closeButton = (Button) findViewById(R.id.com_dialog_btn_left);
        RelativeLayout llayoutleft = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
        RelativeLayout layoutleftParams = (RelativeLayout) findViewById(R.id.dialog_content);
        TextView tvTxtLeft = (TextView) findViewById(R.id.txt_dialog_title);
        // The adapter receives this dialog along with the item list.
        adapter = new GridItemAdapter(this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        closeButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (listener != null) {
            // The position is the grid index, which matches the index in the items list passed to
            // the constructor.
            listener.onItemSelected(position);
        }
        dismiss();
    }
}
