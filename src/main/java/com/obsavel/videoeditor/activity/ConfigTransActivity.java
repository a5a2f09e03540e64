package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.view.StoryBoardView;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 转场: 为选中片段(或全部片段)设置进入该片段的转场效果; 以requestCode 10的结果交回serializableImgData
 */
public class ConfigTransActivity extends BaseActivity {
    /** 转场列表: 位置即转场序号, 值为FxManager的转场效果id; 0为无转场 */
    public static int[] transIds = {-1, 2010, 2001, 2002, 2004, 2006, 2008, 2013, 2003, 2014, 2015, 2012, 2009, 2007,
            2005, 2011};

    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private ThemeFilterAdapter transAdapter;
    private StoryBoardView storyBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_conf_trans);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        List<SimpleInf> items = new ArrayList<SimpleInf>();
        for (int i = 0; i < transIds.length; i++) {
            SimpleInf item = new SimpleInf();
            item.id = transIds[i];
            item.drawable = R.drawable.ic_load_bg;
            item.text = i == 0 ? getString(R.string.editor_trans_type_none) : String.valueOf(i);
            items.add(item);
        }
        transAdapter = new ThemeFilterAdapter(this, items, false, 1);
        GridView transGrid = (GridView) findViewById(R.id.trans_gridview);
        transGrid.setAdapter(transAdapter);
        transGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTrans(currentClip, position);
                transAdapter.setSelectedPosition(position);
            }
        });
        findViewById(R.id.trans_apply_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = currentClip.fxTransEntityNew == null ? 0 : Math.max(0, currentClip.fxTransEntityNew.index);
                for (MediaClip clip : mediaDatabase.getClipArray()) {
                    setTrans(clip, index);
                }
                mediaDatabase.setTR_CURRENT_VALUES(transIds[index]);
            }
        });
        storyBoard = (StoryBoardView) findViewById(R.id.trans_storyboard);
        storyBoard.setData(mediaDatabase.getClipArray());
        storyBoard.getSortClipAdapter().setSelectMode(true);
        storyBoard.getSortClipGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectClip(position);
            }
        });
        selectClip(getIntent().getIntExtra("editorClipIndex", 0));
    }

    private void selectClip(int index) {
        index = Math.max(0, Math.min(index, mediaDatabase.getClipArray().size() - 1));
        currentClip = mediaDatabase.getClip(index);
        storyBoard.getSortClipAdapter().setSelectedIndex(index);
        transAdapter.setSelectedPosition(currentClip.fxTransEntityNew == null ? 0
                : Math.max(0, currentClip.fxTransEntityNew.index));
    }

    private static void setTrans(MediaClip clip, int index) {
        FxTransEntityNew trans = new FxTransEntityNew();
        trans.index = index;
        trans.transId = transIds[index];
        clip.fxTransEntityNew = trans;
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
            Intent data = new Intent();
            data.putExtra("serializableImgData", mediaDatabase);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
