package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.SortClipAdapter;
import com.obsavel.videoeditor.view.SortClipGridView;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 片段排序: 长按拖动片段改变顺序; 以requestCode 20的结果交回serializableImgData
 */
public class ConfigSortItemActivity extends BaseActivity {
    private MediaDatabase mediaDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_conf_sort);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SortClipAdapter adapter = new SortClipAdapter(this);
        adapter.setShowDelete(false);
        adapter.setClips(mediaDatabase.getClipArray());
        SortClipGridView gridView = (SortClipGridView) findViewById(R.id.sort_clip_gridview);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_next_tick) {
            mediaDatabase.updateIndex();
            Intent data = new Intent();
            data.putExtra("serializableImgData", mediaDatabase);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
