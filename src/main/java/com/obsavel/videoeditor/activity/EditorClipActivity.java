package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.SpeedSlideAdapter;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.view.GBSlideBar;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.view.TrimSeekBar;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

import java.util.Arrays;

/**
 * 片段编辑: 视频截取起止时间(TrimSeekBar), 图片时长, 旋转; clip_edit_type为SPEED时只显示视频变速(GBSlideBar);
 * 在底部StoryBoardView选片段、拖动排序、删除.
 * 确认后以requestCode 10的结果把serializableImgData交回EditorActivity
 */
public class EditorClipActivity extends BaseActivity implements TrimSeekBar.SeekBarListener,
        AdapterView.OnItemClickListener {
    /** 工具导出(倒放等)的进度与取消标记, FullScreenExportToolsActivity读写 */
    public static int exportProgress;
    public static boolean cancelExport;

    private static final int MIN_IMAGE_DURATION = 1000;
    /** 各档速度(百分比) */
    private static final int[] SPEEDS = {25, 50, 200, 400};
    private MediaDatabase mediaDatabase;
    private MediaClip currentClip;
    private StoryBoardView storyBoard;
    private TrimSeekBar trimSeekBar;
    private SeekBar durationSeekBar;
    private TextView timeText;
    private GBSlideBar speedBar;
    private SpeedSlideAdapter speedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (mediaDatabase == null || mediaDatabase.getClipArray().isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_editor_clip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        timeText = (TextView) findViewById(R.id.clip_time_text);
        trimSeekBar = (TrimSeekBar) findViewById(R.id.clip_trim_seekbar);
        trimSeekBar.setSeekBarListener(this);
        trimSeekBar.setTriming(true);
        durationSeekBar = (SeekBar) findViewById(R.id.clip_duration_seekbar);
        durationSeekBar.setMax(90);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && currentClip != null && currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
                    currentClip.duration = MIN_IMAGE_DURATION + progress * 100;
                    mediaDatabase.isUpDurtion = true;
                    showTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.clip_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentClip.video_rotate = (currentClip.video_rotate + 90) % 360;
                currentClip.rotate_changed = true;
                storyBoard.getSortClipAdapter().notifyDataSetChanged();
            }
        });
        speedBar = (GBSlideBar) findViewById(R.id.clip_speed_slidebar);
        if ("SPEED".equals(getIntent().getStringExtra("clip_edit_type"))) {
            int[] icons = new int[SPEEDS.length];
            Arrays.fill(icons, R.drawable.clip_edit_speed_selector);
            speedAdapter = new SpeedSlideAdapter(getResources(), icons);
            speedAdapter.setValues(SPEEDS);
            speedBar.setAdapter(speedAdapter);
            speedBar.setOnGbSlideBarListener(new GBSlideBar.OnGbSlideBarListener() {
                @Override
                public void onPositionSelected(int position) {
                    currentClip.videoPlaySpeed = speedAdapter.getValue(position) / 100f;
                    mediaDatabase.isUpDurtion = true;
                    showTime();
                }
            });
            speedBar.setVisibility(View.VISIBLE);
            findViewById(R.id.clip_rotate).setVisibility(View.GONE);
            if (Prefs.shouldShowSpeedPreviewTip(this)) {
                Toast.makeText(this, R.string.editor_clip_speed_tip, Toast.LENGTH_LONG).show();
            }
        }
        storyBoard = (StoryBoardView) findViewById(R.id.clip_storyboard);
        storyBoard.setData(mediaDatabase.getClipArray());
        storyBoard.getSortClipGridView().setOnItemClickListener(this);
        selectClip(getIntent().getIntExtra("editorClipIndex", 0));
    }

    private void selectClip(int index) {
        MediaClip clip = mediaDatabase.getClip(Math.max(0, Math.min(index, mediaDatabase.getClipArray().size() - 1)));
        if (clip == null) {
            return;
        }
        currentClip = clip;
        boolean isVideo = clip.mediaType == VideoEditData.VIDEO_TYPE;
        trimSeekBar.setVisibility(isVideo && speedAdapter == null ? View.VISIBLE : View.GONE);
        durationSeekBar.setVisibility(isVideo || speedAdapter != null ? View.GONE : View.VISIBLE);
        if (speedAdapter != null) {
            // only a video plays at another speed
            speedBar.setEnabled(isVideo);
            int position = -1;
            for (int i = 0; i < SPEEDS.length; i++) {
                if (Math.round(clip.videoPlaySpeed * 100) == SPEEDS[i]) {
                    position = i;
                }
            }
            speedBar.setPosition(position);
        } else if (isVideo) {
            trimSeekBar.setSource(clip.path, clip);
            trimSeekBar.setMinMaxValue(clip);
        } else {
            durationSeekBar.setProgress((clip.duration - MIN_IMAGE_DURATION) / 100);
        }
        storyBoard.getSortClipAdapter().setSelectMode(true);
        storyBoard.getSortClipAdapter().setSelectedIndex(mediaDatabase.getClipArray().indexOf(clip));
        showTime();
    }

    private void showTime() {
        timeText.setText(SystemUtility.getTimeMinSecMsFormtRound(currentClip.getClipDuration()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectClip(position);
    }

    @Override
    public void onProgressChanged(TrimSeekBar seekBar, float progress) {
    }

    @Override
    public void onRangeChanged(TrimSeekBar sender, float minValue, float maxValue, int handleIndex, MotionEvent touchEvent) {
        if (currentClip == null || currentClip.mediaType != VideoEditData.VIDEO_TYPE || maxValue <= minValue) {
            return;
        }
        currentClip.startTime = Math.max(0, (int) (minValue * currentClip.duration));
        currentClip.endTime = Math.min(currentClip.duration, (int) (maxValue * currentClip.duration));
        showTime();
    }

    @Override
    public void onTrimFinished(TrimSeekBar sender) {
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
