/*
 * Picker screen: open starts it for a result, and onCreate lists the type-4 materials from the
 * site store in an AudioPickerAdapter. The adapter's onAction callback ends the activity with the
 * chosen item's audio path. The adapter is kept in a field so playback can be stopped both when an
 * item is chosen and when the activity is destroyed.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.AudioPickerAdapter;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * 音效选择: 列出已下载的音效素材(类型4), 点击试听, "添加"以结果码1返回音频路径(extra_data)
 */
public class SoundEffectPicker extends BaseActivity implements AudioPickerAdapter.OnItemActionListener {
    private AudioPickerAdapter adapter;

    public static void open(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, SoundEffectPicker.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.toolbox_sound_effect);
        List<Material> sounds = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(4);
        // The store's list is copied, and a null result becomes an empty list, so the adapter
        // never sees null or the store's own list.
        adapter = new AudioPickerAdapter(this, sounds == null ? new ArrayList<Material>() : new ArrayList<Material>(sounds));
        adapter.setOnItemActionListener(this);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void onAction(AudioPickerAdapter sender, Material item) {
        sender.stopPlaying();
        Intent data = new Intent();
        data.putExtra("extra_data", item.getAudioPath());
        // Result code 1, not RESULT_OK, so the caller must check for 1.
        setResult(1, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.stopPlaying();
        }
        super.onDestroy();
    }
}
