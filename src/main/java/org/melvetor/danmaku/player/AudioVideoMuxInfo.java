/*
 * Plain parameter holder for an audio/video mux job. It carries the paths of the clip, its
 * original audio, background music, voice recording, sound effects and output, along with
 * per-track volumes and int flags. It also holds trim times and string lists for multi-segment
 * volume, trim and fade settings, plus declared limits. It has no behaviour of its own; callers
 * fill the public fields directly.
 */
package org.melvetor.danmaku.player;

import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

public class AudioVideoMuxInfo{
	private static final long serialVersionUID = 1L;

	/**
	 * Every path except tmpFileDir starts as an empty string, not null.
	 */
	public String videoClipPath = ""; //视频片段路径
    public String originalAudioPath = ""; //原始视频片段音频文件路径
    public String bgMusicPath = ""; //背景音乐文件路径
    public String bgVoicePath = ""; //背景录音文件路径
    public String fxSoundPath = ""; //音效文件路径
    public String outputFilePath = ""; //最终输出文件路径
    public double originalAudioVolume = 1.0; //原始视频片段音频文件音量
    public double bgMusicVolume = 1.0; //背景音乐文件音量
    public double bgVoiceVolume = 1.0; //背景录音文件音量
    public double fxSoundVolume = 1.0; //音效文件音量
    /**
     * Unlike the other paths, this one has no initializer, so it stays null until set.
     */
    public String tmpFileDir; //临时文件目录
    /**
     * These track flags are ints with 0 as the default, meaning the track is absent until a caller
     * sets another value.
     */
    public int haveOriginAudioOrNot = 0; //是否有原始视频片段音频
    public int haveBGMusicOrNot = 0; //是否有背景音乐
    public int haveBGVoiceOrNot = 0; //是否有背景录音
    public int haveFXSoundOrNot = 0; //是否有音效
    public int trimStartTime = 0; //待裁剪视频片段起始裁剪时间
    public int trimEndTime = 0; //待裁剪视频片段结束裁剪时间
    public int isVideoMuted = 0; //视频片段是否静音
    public String trimVideoClipPath = ""; //裁剪后的视频片段的路径
    public int outputRotateOrNot = 0; //输出视频方向是否变化
    /**
     * All the list fields start as null rather than empty, so a reader must check for null before
     * iterating.
     */
    public ArrayList<String>  OrignAudioMultiVolumeToBM = null; //用户设置的原始音频到背景配乐的多段变调信息
    public ArrayList<String> OrignAudioMultiVolumeToBV = null; //用户设置的原始音频到背景录音的多段变调信息
    public ArrayList<String> OrignAudioMultiVolumeToFX = null; //用户设置的原始音频到音效的多段变调信息
    public ArrayList<String> BGMusicMultiVolume = null; //用户设置的背景配乐的多段变调信息
    public ArrayList<String> BGVoiceMultiVolume = null; //用户设置的背景录音的多段变调信息
    public ArrayList<String> FXSoundMultiVolume = null; //用户设置的音效的多段变调信息
    public ArrayList<String> BMTrimMultiStartTime = null; //用户针对背景音乐声音素材的多段裁剪开始时间点时间
    public ArrayList<String> BMTrimMultiEndTime = null; //用户针对背景音乐声音素材的多段裁剪结束时间点时间
    public ArrayList<String> BVTrimMultiStartTime = null; //用户针对背景录音素材的多段裁剪开始时间点时间
    public ArrayList<String> BVTrimMultiEndTime = null; //用户针对背景录音素材的多段裁剪结束时间点时间
    public ArrayList<String> FXSoundTrimMultiStartTime = null; //用户针对音效声音素材的多段裁剪开始时间点时间
    public ArrayList<String> FXSoundTrimMultiEndTime = null; //用户针对音效声音素材的多段裁剪结束时间点时间
    /**
     * Each count below is paired with the list named in its comment, and nothing here keeps them
     * in step when a list is replaced.
     */
    public int HaveMultiVolumeAdjust = 0; //是否有多段变调标志
    public int BMVolumeMultiAdjustNum = 0; //对背景配乐的变调次数 对应于BGMusicMultiVolume
    public int BVVolumeMultiAdjustNum = 0; //对背景录音的变调次数 对应于BGVoiceMultiVolume
    public int FXSoundVolumeMultiAdjustNum = 0; //对音效的变调次数 对应于FXSoundMultiVolume
    public int TotoalMergeAudioTime = 0; //合成后音频总时长
    /**
     * Output encoding mode defaults to the modeE setting from FxConfig.
     */
    public int videoEncodeType = FxConfig.modeE; //视频输出编码模式
    public int EnableGradualVolume = 0; //是否开启渐变
    public int GraduleVolumeDuration = 0; //渐变时长
    public ArrayList<String> AudioFadeInStartTime = null; //用户针对声音的淡入效果开始时间点时间
    public ArrayList<String> AudioFadeInEndTime = null; //用户针对声音的淡入效果结束时间点时间
    public ArrayList<String> AudioFadeOutStartTime = null; //用户针对声音的淡出效果开始时间点时间
    /**
     * A single count covers all four fade lists, so the fade-in and fade-out start and end lists
     * are expected to share this length.
     */
    public int AudioFadeNum = 0; //用户针对声音的淡出淡入效果数量
    public ArrayList<String> AudioFadeOutEndTime = null; //用户针对声音的淡出效果结束时间点时间
    public String customMetadata = null;

    /**
     * Limits kept alongside the counts; nothing in this class checks a list or count against them.
     */
    public static final int MAX_BG_MUSIC_NUMS = 20;
    public static final int MAX_VOLUME_ADJUST_NUMS = 50;
}
