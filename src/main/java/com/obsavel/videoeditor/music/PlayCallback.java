package com.obsavel.videoeditor.music;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

/**
 * 播放界面callback
 */
public interface PlayCallback {

    /**
     * 音频停止
     * @param materialID ： 音频ID
     */
    void onMusicStop(int materialID);

    /**
     * 缓冲进度更新回调
     */
    void onBufferingUpdate(MediaPlayer mp, MusicInfoBean info);

    /**
     * 播放开始
     */
    void onMusicStart(MusicInfoBean info);

    /**
     * 音乐播放完成
     * @param materialID : 音频id
     */
    void onMusicComplete(int materialID);

    /**
     * 播放进度回调
     * @param playerInfo : 播放音频信息
     */
    void onProgress(MusicInfoBean playerInfo);

    /**
     * 播放暂停回调
     */
    void onMusicPause(MusicInfoBean info);

}
