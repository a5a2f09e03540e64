/*
 * Keeps per-track lists of volume segments (music, voice, sound effects) for one timeline and
 * turns them into export settings and live playback fades. addEntity and clearEntities file
 * segments by a numeric type code, and keep the music and voice lists sorted by start time.
 * fillMuxInfo fills an AudioVideoMuxInfo in a fixed order: checkVolumeConsistent decides whether
 * per-segment volumes are exported, the fade checks set the gradual-volume switch, and
 * fillFadeInfo adds fade windows when the user preference allows. startGradualVolume ramps a
 * MediaPlayer's volume from a pooled task that polls the timeline's render time. setTimeline must
 * be called before any method that reads the timeline.
 */
package com.obsavel.videoeditor.common;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.FxVolumeEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ThreadPools;
import com.obsavel.videoeditor.util.EntityStartTimeComparator;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.render.RenderView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.melvetor.danmaku.player.AudioVideoMuxInfo;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Callers reach one shared instance through getInstance, so the segment lists and fade flags are
 * shared by everything that uses it.
 */
public class FxVolumeManager {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static FxVolumeManager instance;
    /**
     * Segment lists stay null until the first addEntity for their type, so every reader checks for
     * null before use.
     */
    private ArrayList<FxVolumeEntity> musicEntities = null;
    private ArrayList<FxVolumeEntity> voiceEntities = null;
    /**
     * Only ever cleared here, by clearEntities with type 1; nothing in this class adds to it.
     */
    private ArrayList<FxVolumeEntity> extraEntities = null;
    private ArrayList<FxVolumeEntity> fxSoundEntities = null;
    /**
     * Per-track stop signals for fade loops: startGradualVolume sets the flag false so an older
     * loop on the same track exits at its next poll, and the new task sets it true again.
     */
    private boolean musicGradualRunning = true;
    private boolean voiceGradualRunning = true;
    /**
     * Supplies the total output time and the current render time; it is null until setTimeline is
     * called.
     */
    private RenderView timeline = null;

    public static FxVolumeManager getInstance() {
        if (instance == null) {
            instance = new FxVolumeManager();
        }
        return instance;
    }


    public int getMusicCount() {
        int musicCount = 0;
        if (musicEntities != null) {
            musicCount = musicEntities.size();
        }
        return musicCount;
    }

    public int getVoiceCount() {
        int voiceCount = 0;
        if (voiceEntities != null) {
            voiceCount = voiceEntities.size();
        }
        return voiceCount;
    }


    /**
     * Sums the music, voice and fx sound lists; a segment added with type 1 sits in all three
     * lists and is counted three times.
     */
    public int getTotalCount() {
        int count = 0;
        if (musicEntities != null) {
            count += musicEntities.size();
        }

        if (voiceEntities != null) {
            count += voiceEntities.size();
        }

        if (fxSoundEntities != null) {
            count += fxSoundEntities.size();
        }
        return count;
    }


    /**
     * Package-private check that is true when any music or voice segment lasts at least four
     * seconds, and always false while FxConfig.enableN is false.
     */
    boolean hasGradualClip() {
        if (FxConfig.enableN == false) {
            return false;
        }
        boolean need = false;
        //使用渐变 只有大于4秒的剪辑才有效
        if (musicEntities != null) {
            int size = musicEntities.size();
            for (int i = 0; i < size; i++) {
                FxVolumeEntity thisOne = musicEntities.get(i);
                if (thisOne.isDurationAtLeast4s()) {
                    need = true;
                    break;
                }
            }
        }

        if (voiceEntities != null) {
            int size = voiceEntities.size();
            for (int i = 0; i < size; i++) {
                FxVolumeEntity thisOne = voiceEntities.get(i);
                if (thisOne.isDurationAtLeast4s()) {
                    need = true;
                    break;
                }
            }
        }
        return need;
    }


    /**
     * 最后一个音乐剪辑是否接近视频结尾
     */
    public boolean isLastClipNearEnd() {
        // The last entry is the latest-starting segment, because addEntity keeps musicEntities
        // sorted by start time.
        if (FxConfig.enableN == false) {
            return false;
        }
        boolean isLastClipNearEnd = false;
        if (musicEntities != null && musicEntities.size() > 0) {
            FxVolumeEntity music = musicEntities.get(musicEntities.size() - 1);

            // The timeline reports seconds; multiplying by 1000 gives milliseconds, the unit of
            // the segment times.
            int totalTime = (int) (timeline.getTotalOutputTime() * 1000);

            if (music.isDurationAtLeast2s()) {
                //最后一个音乐剪辑的结束时间距离视频的结束时间不超过500毫秒
                int value = (music.endTime - totalTime) + 500;
                // Example with a 10000 ms output: a segment ending at 9600 gives 9600 - 10000 +
                // 500 = 100, so it is near the end; one ending at 9400 gives -100, so it is not.
                if (value >= 0) {
                    isLastClipNearEnd = true;
                }
            }
        }

        return isLastClipNearEnd;
    }

    public int getFxSoundCount() {
        int fxSoundCount = 0;
        if (fxSoundEntities != null) {
            fxSoundCount = fxSoundEntities.size();
        }
        return fxSoundCount;
    }

    public void setTimeline(RenderView timeline) {
        this.timeline = timeline;
    }

    /**
     * 检查音量大小和个数是否是一致的
     * 音量一致:走快速模式（不需要关注声音的片段插入和拖动问题）
     * 音量不一致:走普通模式
     *
     * @return true：走普通模式（多段音量调节）；false：走快速模式
     */
    public boolean checkVolumeConsistent() {
        // Output length in milliseconds, used below to compare with the summed segment durations.
        int renderTime=(int)(timeline.getTotalOutputTime()*1000);

        ArrayList<String> volumeDiff = new ArrayList<String>();

        ArrayList<ClipEntity> clipList = timeline.getMediaDatabase().getClipList();
        if (clipList != null) {
            int clipSize = clipList.size();

            // Starts true, so a clip list that is empty or holds only images returns true, which
            // selects the normal multi-volume mode.
            boolean photoFound = true;
            for (int i = 0; i < clipSize; i++) {
                ClipEntity clip = clipList.get(i);
                if (clip.type != MediaType.Image) {
                    photoFound = false;
                    break;
                }
            }
            if (photoFound) {
                return true;
            }

            // With this database flag set, normal mode is chosen whatever the segment volumes are.
            if (timeline.getMediaDatabase().isVideosMuteExceptSoundArea) {
                return true;
            }
        }

        int musicVolumeTotal = 0;
        int musicCount = 0;
        if (musicEntities != null && musicEntities.size() > 0) {
            for (FxVolumeEntity music : musicEntities) {
                musicCount++;
                int currentMusicVolume = music.volume;
                // Volumes are collected as strings so the later check can test for the exact value
                // "50"; this list holds each distinct volume once across all three tracks.
                if (!volumeDiff.contains("" + currentMusicVolume)) {
                    volumeDiff.add("" + currentMusicVolume);
                }
                musicVolumeTotal += music.endTime - music.startTime;
            }
        }

        int voiceVolumeTotal = 0;
        int voiceCount = 0;
        if (voiceEntities != null && voiceEntities.size() > 0) {
            for (FxVolumeEntity voice : voiceEntities) {
                voiceCount++;
                int currentVoiceVolume = voice.volume;
                if (!volumeDiff.contains("" + currentVoiceVolume)) {
                    volumeDiff.add("" + currentVoiceVolume);
                }
                voiceVolumeTotal += voice.endTime - voice.startTime;
            }
        }

        int fxSoundVolumeTotal = 0;
        int fxSoundCount = 0;
        if (fxSoundEntities != null && fxSoundEntities.size() > 0) {
            for (FxVolumeEntity fxSound : fxSoundEntities) {
                fxSoundCount++;
                int currentFxSoundVolume = fxSound.volume;
                if (!volumeDiff.contains("" + currentFxSoundVolume)) {
                    volumeDiff.add("" + currentFxSoundVolume);
                }
                fxSoundVolumeTotal += fxSound.endTime - fxSound.startTime;
            }
        }

        // No sound segments at all means nothing needs per-segment volume, so fast mode is chosen.
        if (musicCount+voiceCount+fxSoundCount == 0) {
            //当前时间线中不包含声音片段
            AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(),"DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
            return false;
        } else {
            // Fast mode is chosen only when every segment on every track has volume 50; any other
            // mix goes on to the single-track test below.
            if (volumeDiff.size() != 1 || !volumeDiff.contains("50")) {
                if (volumeDiff.size() == 1 &&
                        ( (musicCount == 0 && voiceCount != 0 && fxSoundCount == 0)//只包含旁白
                                || (musicCount!=0 && voiceCount == 0 && fxSoundCount == 0)//只包含音乐
                                || (musicCount == 0 && voiceCount == 0 && fxSoundCount != 0)//只包含音效
                                )
                        ) {
                    //判定步骤1：判断音量是否为50  50，则快速模式，音量不为50，则判定步骤2
                    //判定步骤2：判断短时间内的片段移动和插入不新增声音 能否分辨覆盖
                    //快速模式下，导出视频 音量仍为源视频音量
                    //普通模式下，插入和拖动造成的声音闪得问题可以通过重新插入得到解决

                    //普通模式
                    //如果音频中仅有一个音频片段，且于导出视频总时长相比较，只少10毫秒
                    //判定为拖动或插入片段后 恢复了被删除的部分
                    AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(),"DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
                    // Example: one music segment at volume 80 running from 0 to 9995 ms on a 10000
                    // ms output gives 9995 + 10 >= 10000, so it still counts as covering the whole
                    // video and fast mode is kept.
                    if(musicVolumeTotal+voiceVolumeTotal+fxSoundVolumeTotal+10 >= renderTime) {
                        //总时长和视频总时长一致
                        return false;
                    }
                    return true;
                }
                //普通模式
                AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(),"DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
                return true;
            }
            //快速模式
            AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(),"DIFF_VOLUME_MUSIC_OR_SOUND_50");
            return false;
        }
    }


    /**
     * Type 2 files the entity under music, 3 under voice and 4 under fx sound; type 1 files the
     * same object in all three lists, and null entities are ignored.
     */
    public void addEntity(FxVolumeEntity entity, int type) {
        if (entity == null) {
            return;
        }
        // Sorting after each add keeps the start-time order that isLastClipNearEnd and the
        // first-match search in getVideoVolume rely on.
        if (2 == type || 1 == type) {
            if (musicEntities == null) {
                musicEntities = new ArrayList<FxVolumeEntity>();
            }
            musicEntities.add(entity);
            //sort by startTime
            sortByStartTime(musicEntities);
        }
        if (3 == type || 1 == type) {
            if (voiceEntities == null) {
                voiceEntities = new ArrayList<FxVolumeEntity>();
            }
            voiceEntities.add(entity);
            //sort by startTime
            sortByStartTime(voiceEntities);
        }

        // The fx sound list is appended to without sorting, so it keeps insertion order.
        if (4 == type || 1 == type) {
            if (fxSoundEntities == null) {
                fxSoundEntities = new ArrayList<FxVolumeEntity>();
            }
            fxSoundEntities.add(entity);
        }
    }

    /**
     * Lists are emptied, not set to null, so the count methods return 0 afterwards.
     */
    public void clearEntities(int type) {
        if (2 == type || 1 == type) {
            if (musicEntities != null) {
                musicEntities.clear();
            }
        }
        if (3 == type || 1 == type) {
            if (voiceEntities != null) {
                voiceEntities.clear();
            }
        }

        // Type 1 empties the music, voice and extra lists; the fx sound list is emptied only when
        // type 4 is passed.
        if (1 == type) {
            if (extraEntities != null) {
                extraEntities.clear();
            }
        }
        if (4 == type) {
            if (fxSoundEntities != null) {
                fxSoundEntities.clear();
            }
        }
    }

    public void clearAll() {
        clearEntities(1);
    }

    public void setVolumeEnabled(int type, boolean enabled) {
    }


    /**
     * Picks the segment covering renderTime on each requested track, where both ends of the
     * interval match, and returns 100 minus that segment's volume.
     */
    public int getVideoVolume(int renderTime, int volumeType, int defValue) {
        Logger.info("FxVolumeManager", "getVideoVolume time:" + renderTime + " volumeType:" + volumeType);
        int volume = defValue;
        int musicVolume1 = -1;
        if ((2 == volumeType || 1 == volumeType) && musicEntities != null && musicEntities.size() > 0) {
            for (FxVolumeEntity fxVolume : musicEntities) {
                if (fxVolume.startTime <= renderTime && fxVolume.endTime >= renderTime) {
                    // The first covering segment in list order wins, and since the list is sorted
                    // by start time, overlapping segments resolve to the earliest-starting one.
                    musicVolume1 = 100 - fxVolume.volume;
                    Logger.info("FxVolumeManager", "muteErrDebug getVideoVolume music fxVolume:" + fxVolume.toString());
                    break;
                }
            }
        }

        int voiceVolume1 = -1;
        if ((3 == volumeType || 1 == volumeType) && voiceEntities != null && voiceEntities.size() > 0) {
            for (FxVolumeEntity fxVolume : voiceEntities) {
                if (fxVolume.startTime <= renderTime && fxVolume.endTime >= renderTime) {
                    Logger.info("FxVolumeManager", "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                    voiceVolume1 = 100 - fxVolume.volume;
                    break;
                }
            }
        }

        int volumeT = -1;
        if ((4 == volumeType || 1 == volumeType) && fxSoundEntities != null && fxSoundEntities.size() > 0) {
            for (FxVolumeEntity fxVolume : fxSoundEntities) {
                if (fxVolume.startTime <= renderTime && fxVolume.endTime >= renderTime) {
                    Logger.info("FxVolumeManager", "muteErrDebug getVideoVolume voice fxVolume:" + fxVolume.toString());
                    volumeT = 100 - fxVolume.volume;
                    break;
                }
            }
        }

        // When music and voice both cover the time, the smaller value is used. Example: music
        // volume 30 gives 70 and voice volume 60 gives 40, so 40 is returned. Fx sound counts only
        // when neither music nor voice covers the time.
        if (musicVolume1 != -1 && voiceVolume1 != -1) {
            volume = Math.min(musicVolume1, voiceVolume1);
        } else if (musicVolume1 != -1) {
            volume = musicVolume1;
        } else if (voiceVolume1 != -1) {
            volume = voiceVolume1;
        } else if (volumeT != -1) {
            volume = volumeT;
        } else {
            volume = defValue;
        }
        return volume;
    }

    public static void resetPlayerVolume(MediaPlayer player) {
    }


    /**
     * 填充音量渐变相关信息
     */
    public void fillFadeInfo(AudioVideoMuxInfo data) {
        // An empty music track exports zero fades and leaves the existing fade-time lists
        // untouched.
        if (musicEntities == null || musicEntities.size() == 0) {
            data.AudioFadeNum = 0;
            return;
        }

        ArrayList<FxVolumeEntity> list = new ArrayList<FxVolumeEntity>();

        //从musicEntities中过滤出真是的音乐剪辑 放到list中
        for (FxVolumeEntity fxVolumeEntity : musicEntities) {
            // Keeps only segments whose path is set and differs, ignoring case, from the
            // blank-audio file, so silent filler segments produce no fade entries.
            if (fxVolumeEntity.path != null && (!fxVolumeEntity.path.equalsIgnoreCase(FileManager.getBlankAudioPath()))) {
                list.add(fxVolumeEntity);
            }
        }

        //sort by startTime
        sortByStartTime(list);

        int musicCount = list.size();

        // The count is rebuilt from zero and the four lists are created or cleared, so a repeated
        // call replaces earlier fade data instead of adding to it.
        data.AudioFadeNum = 0;

        if (data.AudioFadeInStartTime == null) {
            data.AudioFadeInStartTime = new ArrayList<String>();
        } else {
            data.AudioFadeInStartTime.clear();
        }
        if (data.AudioFadeInEndTime == null) {
            data.AudioFadeInEndTime = new ArrayList<String>();
        } else {
            data.AudioFadeInEndTime.clear();
        }

        if (data.AudioFadeOutStartTime == null) {
            data.AudioFadeOutStartTime = new ArrayList<String>();
        } else {
            data.AudioFadeOutStartTime.clear();
        }

        if (data.AudioFadeOutEndTime == null) {
            data.AudioFadeOutEndTime = new ArrayList<String>();
        } else {
            data.AudioFadeOutEndTime.clear();
        }


        boolean used = false;

        for (int i = 0; i < musicCount; i++) {
            // At most 20 fade entries are written, even when more music segments qualify.
            if (i >= 20) {
                break;
            }
            FxVolumeEntity music = list.get(i);
            data.AudioFadeNum++;

            boolean isBlankAudio = false;
            if (music.path == null) {
                isBlankAudio = true;
            }

            //如果音乐片段的时长>=4s
            if (!isBlankAudio && music.isDurationAtLeast4s()) {
                used = true;

                //设置淡入位置
                data.AudioFadeInStartTime.add("" + music.startTime / 1000.0f);
                data.AudioFadeInEndTime.add("" + (music.startTime + music.startGradualChangeTime) / 1000.0f);
                //设置淡出位置
                data.AudioFadeOutEndTime.add("" + music.endTime / 1000.0f);
                data.AudioFadeOutStartTime.add("" + (music.endTime - music.endGradualChangeTime) / 1000.0f);
            } else {
                // Segments shorter than four seconds get zero-length fade windows, so every index
                // still has one entry in each of the four lists.
                data.AudioFadeInStartTime.add("" + music.startTime / 1000.0f);
                data.AudioFadeInEndTime.add("" + music.startTime / 1000.0f);
                //设置淡出位置
                data.AudioFadeOutStartTime.add("" + music.endTime / 1000.0f);
                data.AudioFadeOutEndTime.add("" + music.endTime / 1000.0f);
            }

            // Indexing by i works because each pass appends exactly one value to every fade list.
            Logger.info("FxVolumeManager", "JNIMsg i:" + i + " " + "AudioFadeNum:" + data.AudioFadeNum
                    + " FadeIn:[" + data.AudioFadeInStartTime.get(i) + "," + data.AudioFadeInEndTime.get(i) + "]"
                    + " FadeOut:[" + data.AudioFadeOutStartTime.get(i) + "," + data.AudioFadeOutEndTime.get(i) + "]");
        }
        // Logs an analytics event recording whether any real fade was written during this export.
        if (used) {
            AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITH_MUSIC_FADE");
        } else {
            AnalyticsEvents.logEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITHOUT_MUSIC_FADE");
        }
    }

    //sort by Time
    public void sortByStartTime(ArrayList<FxVolumeEntity> list) {
        // Sorts the given list in place; addEntity and fillFadeInfo both rely on it for start-time
        // order.
        Collections.sort(list, new EntityStartTimeComparator(1));
    }


    public void fillMuxInfo(AudioVideoMuxInfo data) {
        // Evaluated first because its analytics events and result decide which branch below fills
        // the per-segment volume lists.
        boolean hasVolume = checkVolumeConsistent();
        // Gradual volume is enabled if the last music segment ends within 500 ms of the video end
        // or any music or voice segment lasts at least four seconds.
        if (isLastClipNearEnd() || hasGradualClip()) {
            data.EnableGradualVolume = 1;
        } else {
            data.EnableGradualVolume = 0;
        }

        // A fixed 2000 ms gradual-volume duration is written whatever the segments contain.
        data.GraduleVolumeDuration = 2000;


        if (hasVolume != true) {
            data.HaveMultiVolumeAdjust = 0;
        } else {
            data.HaveMultiVolumeAdjust = 1;

            // These counts are the full list sizes, while the loops below copy at most 50 entries
            // per track.
            data.BMVolumeMultiAdjustNum = getMusicCount();
            data.BVVolumeMultiAdjustNum = getVoiceCount();
            data.FXSoundVolumeMultiAdjustNum = getFxSoundCount();
            Logger.info("JNIMsg", "data.FXSoundVolumeMultiAdjustNum = " + data.FXSoundVolumeMultiAdjustNum);
            int musicSize = 0;
            if (musicEntities != null) {
                musicSize = musicEntities.size();

                if (musicSize > 50) {
                    Logger.warn("FxVolumeManager", "audio multiple clip nums must not exceed 50");
                }

                // Entries are appended to the target lists, which are not cleared here, in the
                // music list's start-time order.
                for (int i = 0; i < musicSize; i++) {
                    if (i >= 50) {
                        break;
                    }
                    FxVolumeEntity music = musicEntities.get(i);
                    data.BGMusicMultiVolume.add("" + music.volume);
                    // The original audio gets the complement of the segment volume. Example: a
                    // music volume of 30 gives 70 for the source audio in that range.
                    data.OrignAudioMultiVolumeToBM.add("" + (100 - music.volume));

                    data.BMTrimMultiStartTime.add("" + music.startTime);
                    data.BMTrimMultiEndTime.add("" + music.endTime);
                }
            }

            int voiceSize = 0;
            if (voiceEntities != null) {
                voiceSize = voiceEntities.size();
                if (voiceSize > 50) {
                    Logger.warn("FxVolumeManager", "audio multiple clip nums must not exceed 50");
                }
                for (int i = 0; i < voiceSize; i++) {
                    if (i >= 50) {
                        break;
                    }
                    FxVolumeEntity voice = voiceEntities.get(i);
                    data.BGVoiceMultiVolume.add("" + voice.volume);
                    data.OrignAudioMultiVolumeToBV.add("" + (100 - voice.volume));

                    data.BVTrimMultiStartTime.add("" + voice.startTime);
                    data.BVTrimMultiEndTime.add("" + voice.endTime);
                }
            }

            int fxSoundSize = 0;
            if (fxSoundEntities != null) {
                fxSoundSize = fxSoundEntities.size();
                if (fxSoundSize > 50) {
                    Logger.warn("FxVolumeManager", "audio multiple clip nums must not exceed 50");
                }
                for (int i = 0; i < fxSoundSize; i++) {
                    if (i >= 50) {
                        break;
                    }
                    FxVolumeEntity fxMusic = fxSoundEntities.get(i);
                    data.FXSoundMultiVolume.add("" + fxMusic.volume);
                    data.OrignAudioMultiVolumeToFX.add("" + (100 - fxMusic.volume));

                    data.FXSoundTrimMultiStartTime.add("" + fxMusic.startTime);
                    data.FXSoundTrimMultiEndTime.add("" + fxMusic.endTime);
                }
            }
        }

        // Fade windows are exported only when the user has switched music fading on; otherwise the
        // fade fields are left as they were.
        boolean musicFadeFlag = UserPrefs.isMusicFadeFlag(VideoEditorApplication.getInstance());
        if (musicFadeFlag) {
            fillFadeInfo(data);
        }
    }


    /**
     * 声音渐变：初始音量渐变为音量设置的大小
     */
    public boolean startGradualVolume(final MediaPlayer player, final SoundEntity soundEntity, final int track, final int volumeMode) {
        // Returns false and changes nothing when the player or sound entity is null, fading is
        // switched off, or no matching segment of at least four seconds exists.
        if (player == null || soundEntity == null) {
            Logger.info(null, "AudioTest FxVolumeManager gradualVolume player:" + player + " soundEntity:" + soundEntity);
            return false;
        }

        boolean fadeStatus = UserPrefs.isMusicFadeFlag(VideoEditorApplication.getInstance());
        if (!fadeStatus) {
            Logger.info(null, "AudioTest FxVolumeManager gradualVolume return fadeStatus:" + fadeStatus);
            return false;
        }

        ArrayList<FxVolumeEntity> fxVolumeEntities = null;
        // Track 1 reads the music segments and track 2 the voice segments; any other value leaves
        // the list null and returns false.
        if (track == 1) {
            fxVolumeEntities = musicEntities;
            // Clearing the flag before the new task starts stops a fade loop already running on
            // this track, so two loops never keep adjusting the same track.
            musicGradualRunning = false;
        } else if (track == 2) {
            fxVolumeEntities = voiceEntities;
            voiceGradualRunning = false;
        }
        if (fxVolumeEntities == null) {
            Logger.info(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntities:" + fxVolumeEntities);
            return false;
        }

        //需要找到soundEntity 对应的 fxvolume
        //判有定条件：路径 开始 时间 结束时间均相同
        FxVolumeEntity fxVolumeEntity = null;
        // A match needs equal start and end times, a path equal ignoring case, and a segment
        // volume equal to 100 minus the sound's musicset_video value.
        int size = fxVolumeEntities.size();
        for (int i = 0; i < size; i++) {
            fxVolumeEntity = fxVolumeEntities.get(i);
            if (soundEntity.gVideoStartTime == fxVolumeEntity.startTime
                    && fxVolumeEntity.endTime == soundEntity.gVideoEndTime) {
                if (fxVolumeEntity.path.equalsIgnoreCase(soundEntity.path)
                        && (fxVolumeEntity.volume == (100 - soundEntity.musicset_video))) {
                    break;
                }
            }
            // Resetting to null on every non-matching pass means a full loop with no break leaves
            // null, which reads as not found.
            fxVolumeEntity = null;
        }

        // Fades apply only to segments of at least four seconds, the same limit hasGradualClip
        // uses for export.
        if (fxVolumeEntity == null || false == fxVolumeEntity.isDurationAtLeast4s()) {
            Logger.info(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntity:" + fxVolumeEntity);
            return false;
        }

        // Mode 1 starts silent and fades in; mode 2 starts at the segment's full volume and only
        // fades out near the end.
        if (volumeMode == 1) {
            Logger.info(null, "AudioTest FxVolumeManager gradualVolume volume1:0");
            player.setVolume(0, 0);
        } else if (volumeMode == 2) {
            // Because of the matching rule above, this equals the segment volume divided by 100.
            // Example: musicset_video 20 gives 0.8.
            float volume2 = (100 - soundEntity.musicset_video) / 100.0f;
            Logger.info(null, "AudioTest FxVolumeManager gradualVolume volume2:" + volume2);
            player.setVolume(volume2, volume2);
        }

        // The ramp runs on a pooled thread; the caller gets true as soon as the task is handed
        // over.
        final ExecutorService executorService = ThreadPools.getPool(4);
        Logger.info("FxVolumeManager", "executorService---1:" + executorService);
        final FxVolumeEntity fxVolumeEntity2 = fxVolumeEntity;
        Runnable volumeThread = new Runnable() {
            @Override
            public void run() {
                boolean volumeThreadCanRunning = true;
                // isup tells the loop whether it is still in the fade-in phase or waiting for the
                // fade-out window.
                boolean isup = true;

                if (volumeMode == 1) {
                    isup = true;
                } else if (volumeMode == 2) {
                    isup = false;
                }

                // Setting the flag here undoes the stop signal sent earlier, so this loop keeps
                // running until a later call clears it again.
                if (track == 1) {
                    musicGradualRunning = true;
                } else if (track == 2) {
                    voiceGradualRunning = true;
                }

                while (volumeThreadCanRunning) {

                    if (timeline == null) {
                        break;
                    }

                    // Render time is polled every 100 ms and converted to milliseconds to match
                    // the segment times.
                    int curTime = (int) (timeline.getRenderTime() * 1000);

                    if (track == 1) {
                        // Reading the flag on each pass is how a later startGradualVolume call on
                        // the same track stops this loop.
                        volumeThreadCanRunning = musicGradualRunning;
                    } else if (track == 2) {
                        volumeThreadCanRunning = voiceGradualRunning;
                    }

                    Logger.info("FxVolumeManager", "executorService---2:" + executorService + " volumeThreadCanRunning:" + volumeThreadCanRunning);

                    Logger.info(null, "AudioTest FxVolumeManager gradualVolume rendTime:" + curTime + " gStart:" + soundEntity.gVideoStartTime + " gEnd:" + soundEntity.gVideoEndTime);
                    // Once the render time leaves the segment's range, the loop stops only in the
                    // fade-out phase; while fading in it keeps polling.
                    if (timeline != null && false == (soundEntity.gVideoStartTime <= curTime && curTime <= soundEntity.gVideoEndTime)) {
                        Logger.info(null, "AudioTest FxVolumeManager gradualVolume return rendTime:" + curTime);
                        if (!isup) {
                            break;
                        }
                    }

                    try {

                        int curTimeTemp = 0;
                        Logger.info(null, "AudioTest FxVolumeManager gradualVolume curTime:" + curTimeTemp);
                        float rate = 1.0f;
                        if (isup) {
                            // Once elapsed time passes the fade-in length, the phase flips to
                            // fade-out and this pass sets the full segment volume, since rate
                            // stays 1.0.
                            curTimeTemp = (curTime - soundEntity.gVideoStartTime);
                            if (curTimeTemp > fxVolumeEntity2.startGradualChangeTime) {
                                isup = false;
                            } else {
                                // Example: startGradualChangeTime 2000 and 500 ms elapsed give
                                // rate 0.25.
                                rate = curTimeTemp * 1.0f / fxVolumeEntity2.startGradualChangeTime;
                            }

                        } else {
                            // Until the remaining time falls below the fade-out length, the pass
                            // only sleeps, so the volume set last stays in place.
                            curTimeTemp = (soundEntity.gVideoEndTime - curTime);
                            if (curTimeTemp >= fxVolumeEntity2.endGradualChangeTime) {
                                Thread.sleep(100);
                                continue;
                            } else {
                                rate = curTimeTemp * 1.0f / fxVolumeEntity2.endGradualChangeTime;
                            }
                        }

                        // Scales the segment volume from 0–100 to the player's 0–1 range. Example:
                        // volume 80 at rate 0.25 gives 0.2.
                        float vol = (fxVolumeEntity2.volume * rate / 100);
                        Logger.info(null, "AudioTest FxVolumeManager gradualVolume volume3:" + vol + " rate:" + rate + " isUp:" + isup);
                        player.setVolume(vol, vol);

                        Thread.sleep(100);

                    } catch (IllegalStateException e1) {
                        Logger.info(null, "AudioTest FxVolumeManager gradualVolume IllegalStateException ");
                        e1.printStackTrace();
                        break;
                    } catch (Exception e) {
                        Logger.info(null, "AudioTest FxVolumeManager gradualVolume Exception ");
                        e.printStackTrace();
                        break;
                    }


                }
            }
        };

        try {
            // A rejected task is only logged, so the method can still return true with no fade
            // running.
            executorService.execute(volumeThread);
        } catch (Exception e) {
            Logger.error("FxVolumeManager", e.toString());
        }

        // True means a fade was started, not that it finished; the matching segment's initial
        // volume has already been applied for modes 1 and 2.
        return true;
    }
}
