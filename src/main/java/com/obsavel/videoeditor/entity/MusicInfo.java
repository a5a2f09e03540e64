package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class. Changing the fields changes it
 * and stops older serialized data from being read.
 */
public class MusicInfo implements Serializable
{
    public long songId;// 歌曲ID
    public String name;// 歌曲名
    public String time;// 歌曲的总播放时长
    public boolean type;// 类型:区分音乐或者录音
    public String path;// 文件路径
    public boolean isplay;// 标识歌曲是否在被播放状态
    public int duration;// 记录歌曲总时长
    public String artist;// 艺术家
    // 专辑ID
    public long albumId;
    public String express;
    public int fileState;// 当前更新的状态
    public String musicName;// 音乐名称
    public String musicTimeStamp;// 音乐时间参数
    public String musicExpress;// 音乐描述参数
    public String musicUser;// 音乐用户参数
    public long last_time;// 最后播放时间
    // 专辑的艺术家
    public String albumArtist;
}
