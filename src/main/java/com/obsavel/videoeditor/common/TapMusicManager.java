/*
 * Fits the project's clip durations to the beat points of a theme's music so that regular clips
 * change on beats. The singleton keeps a speed set through setSpeed, and applyTapMusic then uses
 * it. applyTapMusic converts the theme's millisecond beat stamps to seconds and rescales them
 * through adjustTimeStamps when speed is not 1. It walks the clips, looping the beat list as often
 * as needed, and rewrites each regular clip's duration (and for images its effectDuration). At the
 * end it stores the resulting total and writes it, in milliseconds, as the first sound's
 * gVideoEndTime.
 */
package com.obsavel.videoeditor.common;

import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EditProject;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.EaseUtils;

import hl.productor.fxlib.MediaType;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class TapMusicManager {

    /**
     * Created on the first getInstance call and then reused, so a speed set once stays in force
     * for later applyTapMusic calls.
     */
    private static TapMusicManager tapMusicManager;
    /**
     * Seconds of timeline reached by the clips, taken from targetClipTime at the end of
     * applyTapMusic.
     */
    private float totalDuration = 0;
    /**
     * Beat density multiplier, kept within 0.1 to 10 by setSpeed and read by applyTapMusic.
     */
    private float speed = 1.0f;

    /**
     * While negative, setSpeed uses its argument; any value of zero or more replaces the argument
     * instead, before clamping.
     */
    public static float speedOverride = -1;

    public static TapMusicManager getInstance() {
        if (tapMusicManager == null) {
            tapMusicManager = new TapMusicManager();
        }
        return tapMusicManager;
    }

    public void setSpeed(float speed) {
        if (speedOverride < 0) {
            this.speed = speed;
        } else {
            this.speed = speedOverride;
        }
        // Clamping runs after the override, so an override of 0.05 still ends up as 0.1 and 25
        // ends up as 10.
        if (this.speed < 0.1f) {
            this.speed = 0.1f;
        } else if (this.speed > 10f) {
            this.speed = 10f;
        }
    }

    /**
     * Returns false, leaving everything unchanged, when the project, database, theme, beat stamps
     * or clip list is missing or empty; otherwise it changes clip durations in place and returns
     * true.
     */
    public boolean applyTapMusic(EditProject editProject, MediaDatabase
            mediaDatabase) {
        if (editProject == null || mediaDatabase == null) {
            return false;
        }

        FxThemeU3DEntity themeU3D = editProject.getThemeU3DEntity();
        if (themeU3D == null || themeU3D.musicTimeStamp == null) {
            return false;
        }

        ArrayList<ClipEntity> clips = editProject.getClipList();
        if (clips == null || clips.size() <= 0) {
            return false;
        }

        //copy time stamps in seconds so themeU3D stays untouched
        float[] tapMusicTimeStamp = new float[themeU3D.musicTimeStamp.length];
        for (int i = 0; i < themeU3D.musicTimeStamp.length; i++) {
            tapMusicTimeStamp[i] = themeU3D.musicTimeStamp[i] / 1000f;
        }

        // Above 1, beat points are thinned; below 1, extra points are inserted between them.
        if (speed != 1.0) {
            tapMusicTimeStamp = adjustTimeStamps(tapMusicTimeStamp, speed);
        }

        // The last stamp is taken as the length of one music loop, so a pass through the beats
        // again at index 0 lands at musicRepeatTimes times this length plus the stamp.
        float totalMusicTimeStamp = tapMusicTimeStamp[tapMusicTimeStamp.length - 1];
        boolean isAppendClip = clips.get(0).isAppendClip;
        // Minimum beat gaps scale with speed: at speed 2, an image needs a gap of at least 2 s and
        // any other clip at least 8 s.
        float ignoreFatpPlayIfUnderTime = 4 * speed;
        float ignoreImageIfUnderTime = 1 * speed;
        // targetClipTime is where the timeline has reached; realClipTime is the beat time (or clip
        // end) the last regular clip was fitted to.
        float targetClipTime = 0;
        float realClipTime = 0;
        int musicStartIndex = 0;
        int startIndex = musicStartIndex;
        int musicRepeatTimes = 0;
        boolean isBreakAll = false;
        String clipTime = "";
        for (int i = 0; i < clips.size(); i++) {
            ClipEntity clip = clips.get(i);
            if (clip == null) {
                continue;
            }
            if (i == 0 && clip.isAppendClip) {//首个追加片段
                targetClipTime = clip.duration;
            } else if (i != 0 && clip.isAppendClip) {//后续追加片段
                targetClipTime += clip.duration;
            } else {//普通片段
                // The while loop keeps scanning the beat list, wrapping to index 0, until a beat
                // far enough past the last fitted point is found for this clip.
                isBreakAll = true;
                startIndex = musicStartIndex;
                while (isBreakAll) {
                    for (int j = startIndex; j < tapMusicTimeStamp.length; j++) {
                        // startIndex is the point the next scan resumes from, so the next clip
                        // continues after the beat this one used.
                        startIndex = j + 1;
                        if (startIndex >= tapMusicTimeStamp.length) {
                            startIndex = 0;
                        }
                        // With stamps 0.5, 1.0, 1.5, 2.0 s and one completed loop, index 0 gives
                        // 2.0 + 0.5 = 2.5 s.
                        float tmpMusicTime = musicRepeatTimes *
                                totalMusicTimeStamp + tapMusicTimeStamp[j];
                        if (tmpMusicTime >= targetClipTime) {//节奏点已到达目标时间
                            float tapMusicSecondsToLastPoint = tmpMusicTime - realClipTime;

                            if (clip.type == MediaType.Image) {
                                if (tapMusicSecondsToLastPoint >= ignoreImageIfUnderTime) {

                                    // Only images after the first regular clip subtract their
                                    // effect; when the first clip is an appended one, index 1 is
                                    // also treated as that first clip.
                                    if ((isAppendClip && i > 1 ||
                                            !isAppendClip && i > 0) && clip.hasEffect) {
                                        // The image and its effect together fill the beat gap: a
                                        // gap of 2.5 s with a 1.0 s effect gives a duration of
                                        // 1.5; a gap shorter than the effect shrinks the effect to
                                        // the gap and leaves duration 0.
                                        if (tapMusicSecondsToLastPoint < clip.effectDuration) {
                                            clip.effectDuration = tapMusicSecondsToLastPoint;
                                            clip.duration = 0;
                                        } else {
                                            clip.duration = EaseUtils.roundFloat(
                                                    tapMusicSecondsToLastPoint - clip.effectDuration, 3, 4);
                                        }
                                    } else {
                                        clip.duration = EaseUtils.roundFloat(tapMusicSecondsToLastPoint, 3, 4);
                                    }
                                    // The timeline advances by the whole gap, and the chosen beat
                                    // becomes the reference point for the next clip.
                                    targetClipTime += tapMusicSecondsToLastPoint;
                                    if (j >= tapMusicTimeStamp.length - 1) {
                                        musicRepeatTimes++;
                                    }
                                    realClipTime = tmpMusicTime;
                                    musicStartIndex = startIndex;
                                    isBreakAll = false;
                                    break;
                                } else {
                                    if (j >= tapMusicTimeStamp.length - 1) {
                                        musicRepeatTimes++;
                                    }

                                    continue;
                                }
                            } else {
                                // Non-image clips are only ever shortened to the beat gap, never
                                // lengthened, and the next reference point is the clip's own end,
                                // which can fall before the beat.
                                if (tapMusicSecondsToLastPoint >= ignoreFatpPlayIfUnderTime) {
                                    clip.duration = EaseUtils.roundFloat(Math.min(clip.duration, tapMusicSecondsToLastPoint), 3, 4);
                                    realClipTime = targetClipTime + clip.duration;
                                    targetClipTime = realClipTime;
                                    if (j >= tapMusicTimeStamp.length - 1) {
                                        musicRepeatTimes++;
                                    }
                                    musicStartIndex = startIndex;
                                    isBreakAll = false;
                                    break;
                                } else {
                                    if (j >= tapMusicTimeStamp.length - 1) {
                                        musicRepeatTimes++;
                                    }

                                    continue;
                                }
                            }

                        } else {
                            // Passing the final stamp means the next scanned beat belongs to the
                            // next loop of the music.
                            if (j >= tapMusicTimeStamp.length - 1) {
                                musicRepeatTimes++;
                            }

                        }
                    }
                }
            }
            // Position of the last fitted point inside one music loop, for logging; an exact loop
            // end shows as the loop length instead of 0.
            float tatalSeconds = realClipTime % totalMusicTimeStamp;
            if (tatalSeconds == 0) {
                tatalSeconds = totalMusicTimeStamp;
            }
            clipTime += i + ": " + EaseUtils.padDecimal(String.valueOf(EaseUtils.roundFloat(tatalSeconds, 3, 4)), 0, 3) + "," +
                    clip.duration + "," + clip.effectDuration + "\n";
        }

        totalDuration = targetClipTime;
        ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
        if (musicList != null && musicList.size() > 0) {
            SoundEntity music = musicList.get(0);
            // Seconds become whole milliseconds by truncation, so 12.3456 s gives 12345.
            music.gVideoEndTime = (int) (totalDuration * 1000);
        }
        Logger.info("FxTapMusicManager", "TapMusicFunc clipTime-1:" + clipTime);
        return true;
    }

    /**
     * Returns a new beat list in seconds for the given speed, or the same array when speed is 1,
     * or null when the input is null or empty.
     */
    private float[] adjustTimeStamps(float[] musicTimeStamp, float speed) {
        if (musicTimeStamp == null || musicTimeStamp.length == 0) {
            return null;
        }
        if (speed == 1.0) {
            return musicTimeStamp;
        }

        // Output holds about length / speed points, at least one: 4 stamps at speed 0.5 give 8
        // slots, at speed 2 give 2.
        float[] adjustMusicTimeStamp = new float[Math.max(1, (int) (musicTimeStamp.length / speed))];

        // Slow branch: each original gap is split into 1 / speed equal parts, with the fractional
        // part carried over so that some gaps get one extra part.
        if (speed < 1d) {
            float standard = 1 / speed;
            int standardInt = (int) (standard);
            float standardRemain = standard - standardInt;
            float remainTapMusicStampTimes = 0;

            int tapCounter = 0;
            float musicStampTimeGap = 0;
            float musicLastStampTime = 0;
            int tapMusicIndex = 0;
            for (int i = 0; i < musicTimeStamp.length; i++) {
                float musicStamp = musicTimeStamp[i];
                musicStampTimeGap = musicStamp - musicLastStampTime;
                musicLastStampTime = musicStamp;
                remainTapMusicStampTimes += standardRemain;
                Logger.info("FxTapMusicManager", "TapMusicFunc remainTapMusicStampTimes:" + remainTapMusicStampTimes +
                        " musicStampTimeGap:" + musicStampTimeGap);
                // A carried fraction reaching 1 turns into one extra sub-point for this gap.
                if (remainTapMusicStampTimes >= 1) {
                    tapCounter = standardInt + 1;
                    remainTapMusicStampTimes = remainTapMusicStampTimes - 1;
                } else {
                    tapCounter = standardInt;
                }

                float musicStampTimeGapPerStandard = musicStampTimeGap / tapCounter;
                Logger.info("FxTapMusicManager", "TapMusicFunc tapCounter:" + tapCounter +
                        " musicStampTimeGapPerStandard:" + musicStampTimeGapPerStandard);
                // Only the final sub-point reuses the original stamp; the others step evenly from
                // the previous output point. With speed 0.5 and stamps 1 and 2, the output is 0.5,
                // 1, 1.5, 2.
                for (int j = 0; j < tapCounter; j++) {
                    if (j == tapCounter - 1) {
                        adjustMusicTimeStamp[tapMusicIndex] = musicStamp;
                    } else if (tapMusicIndex == 0) {
                        adjustMusicTimeStamp[tapMusicIndex] = musicStampTimeGapPerStandard;
                    } else {
                        adjustMusicTimeStamp[tapMusicIndex] = adjustMusicTimeStamp[tapMusicIndex - 1] + musicStampTimeGapPerStandard;
                    }

                    Logger.info("FxTapMusicManager", "TapMusicFunc adjustMusicTimeStamp[" + tapMusicIndex + "]:" + adjustMusicTimeStamp[tapMusicIndex]);
                    tapMusicIndex++;
                }
            }
        } else {


            // Fast branch: standard is how many stamps to drop between kept ones, with its
            // fractional part carried over as in the slow branch.
            float standard = speed - 1;
            int standardInt = (int) (standard);
            float standardRemain = standard - standardInt;
            float remainTapMusicStampTimes = 0;

            int dont_count_next_untill = -1;


            int tapMusicIndex = 0;
            for (int i = 0; i < musicTimeStamp.length; i++) {
                float musicStamp = musicTimeStamp[i];
                // The last original stamp always fills the last output slot, keeping the loop
                // length used by applyTapMusic unchanged.
                if (musicTimeStamp.length - 1 == i) {//如果是最后一个节点，直接保留
                    adjustMusicTimeStamp[adjustMusicTimeStamp.length - 1] = musicTimeStamp[i];
                    Logger.info("FxTapMusicManager", "TapMusicFunc adjustMusicTimeStamp2[" + (adjustMusicTimeStamp.length - 1) + "]:" + adjustMusicTimeStamp[adjustMusicTimeStamp.length - 1] + " i:" + i);
                } else {
                    //跳过多余的节点
                    if (dont_count_next_untill == -1 && standardInt > 0) {
                        // For speed 2 or more, skip standardInt stamps (one more when the carry
                        // reaches 1) and keep the next one. With speed 2 and stamps 1, 2, 3, 4,
                        // the result is 2 and 4.
                        remainTapMusicStampTimes += standardRemain;
                        if (remainTapMusicStampTimes >= 1) {
                            dont_count_next_untill = standardInt + 1;
                            remainTapMusicStampTimes = remainTapMusicStampTimes - 1;
                        } else {
                            dont_count_next_untill = standardInt;
                        }

                        // The jump stops at the second-to-last index, so the loop still reaches
                        // the final stamp.
                        i = Math.min(i + (dont_count_next_untill - 1), musicTimeStamp.length - 2);
                    } else {
                        // Between speed 1 and 2 no stamp is skipped by jumping; instead a stamp is
                        // dropped each time the carry reaches 1. Speed 1.5 on stamps 1 to 6 keeps
                        // 1, 3 and 5, then the final 6.
                        if (standardInt == 0) {
                            remainTapMusicStampTimes += standardRemain;
                            if (remainTapMusicStampTimes >= 1) {

                                remainTapMusicStampTimes = remainTapMusicStampTimes - 1;

                                i = i + 0;
                                dont_count_next_untill = 1;

                                continue;
                            }
                        }
                        // A kept stamp is copied unchanged and the skip cycle starts again on the
                        // next stamp.
                        adjustMusicTimeStamp[tapMusicIndex] = musicTimeStamp[i];
                        Logger.info("FxTapMusicManager", "TapMusicFunc adjustMusicTimeStamp1[" + tapMusicIndex + "]:" + adjustMusicTimeStamp[tapMusicIndex] + " i:" + i);
                        tapMusicIndex++;
                        dont_count_next_untill = -1;
                    }
                }

            }
        }

        return adjustMusicTimeStamp;
    }

}
