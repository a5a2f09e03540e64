package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.fragment.MusicConfigFragment;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.MusicListHost;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 音乐库: 已下载 / 本地 / 历史三个列表(MusicConfigFragment); 试听后确认的音乐以结果码2交回(item + serializableImgData),
 * 去除原声和不加音乐以结果码12交回
 */
public class MusicActivityNew extends BaseActivity implements MusicListHost.MusicListListener {
    /** 最近确认的音乐及其上下文, 结果intent丢失时调用方从这里读取 */
    public static SoundEntity selectedSound;
    public static int editorClipIndex;
    public static float editorRenderTime;
    public static ArrayList<SoundEntity> soundListCache;
    public static boolean isCamera;
    /** 从其它应用选取的音乐, 回到本界面时试听 */
    public static MusicInfo pendingMusic;
    public static boolean reloadTab;
    private static MusicActivityNew instance;

    private MediaDatabase mediaDatabase;
    private MediaPlayer mediaPlayer;
    private MusicConfigFragment[] fragments;
    private ViewPager viewPager;
    private int musicStart;
    private int musicEnd;
    private final Handler handler = new Handler();
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                if (musicEnd > musicStart && position >= musicEnd) {
                    mediaPlayer.seekTo(musicStart);
                }
                MusicListHost host = fragments[viewPager.getCurrentItem()].musicPlayer;
                if (host != null && host.isDialogShowing()) {
                    host.updateProgress(position);
                }
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        selectedSound = null;
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        soundListCache = (ArrayList<SoundEntity>) intent.getSerializableExtra("soundList");
        String editorMode = intent.getStringExtra("editor_mode");
        if (editorMode == null) {
            editorMode = "editor_mode_pro";
        }
        setContentView(R.layout.activity_music_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mediaPlayer = new MediaPlayer();
        fragments = new MusicConfigFragment[3];
        final int[] titles = {R.string.downloaded, R.string.new1_local_music, R.string.music_history};
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new MusicConfigFragment(this, mediaPlayer, i, editorMode);
        }
        viewPager = (ViewPager) findViewById(R.id.music_viewpager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.music_tabs)).setupWithViewPager(viewPager);
        handler.post(progressTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadTab) {
            reloadTab = false;
            if (pendingMusic != null) {
                viewPager.setCurrentItem(1);
                fragments[1].playSelectedMusic(pendingMusic);
                pendingMusic = null;
            }
        }
    }

    /**
     * @param type 0 试听窗口关闭, 1 点选试听(item: MusicInfo), 2 确认(item: SoundEntity), 3 截取范围(music_start/music_end)
     */
    @Override
    public void onResult(int choice, int type, Intent intent) {
        switch (type) {
            case 1:
                MusicInfo info = (MusicInfo) intent.getSerializableExtra("item");
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(info.path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    musicStart = 0;
                    musicEnd = mediaPlayer.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showResource(R.string.unsupport_audio_format);
                }
                break;
            case 2:
                SoundEntity sound = (SoundEntity) intent.getSerializableExtra("item");
                selectedSound = sound;
                Intent data = new Intent();
                data.putExtra("item", sound);
                data.putExtra("serializableImgData", mediaDatabase);
                setResult(2, data);
                finish();
                break;
            case 3:
                musicStart = intent.getIntExtra("music_start", 0);
                musicEnd = intent.getIntExtra("music_end", 0);
                break;
            default:
                break;
        }
    }

    public static boolean isVideosMuted() {
        return instance != null && instance.mediaDatabase != null && instance.mediaDatabase.isVideosMute;
    }

    /** 不添加音乐: 清除已有配乐 */
    public static void cancelMusic() {
        if (instance == null) {
            return;
        }
        if (instance.mediaDatabase != null && instance.mediaDatabase.getSoundList() != null) {
            instance.mediaDatabase.getSoundList().clear();
        }
        Intent data = new Intent();
        data.putExtra("cancelMusic", true);
        data.putExtra("serializableImgData", instance.mediaDatabase);
        instance.setResult(12, data);
        instance.finish();
    }

    /** 去除/恢复视频原声 */
    public static void toggleVideoMute() {
        if (instance == null || instance.mediaDatabase == null) {
            return;
        }
        instance.mediaDatabase.isVideosMute = !instance.mediaDatabase.isVideosMute;
        Intent data = new Intent();
        data.putExtra("isVideosMuteFlag", true);
        data.putExtra("isVideosMute", instance.mediaDatabase.isVideosMute);
        data.putExtra("serializableImgData", instance.mediaDatabase);
        instance.setResult(12, data);
        instance.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(progressTask);
        for (MusicConfigFragment fragment : fragments == null ? new MusicConfigFragment[0] : fragments) {
            if (fragment.musicPlayer != null && fragment.musicPlayer.isDialogShowing()) {
                fragment.musicPlayer.dismiss();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
