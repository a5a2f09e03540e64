package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import app.render.RenderView;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastManager;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity
        implements TextTimelineView.TimelineListener,
        MaterialDownloadListener {
        private EditorDataManager player2;
        private TextView timeText;
        private TextTimelineView timeline;
        private boolean fontLoadStarted;
        Handler handler;
        FreePuzzleView puzzleView;
        TextEntity currentText;
        boolean hasChanges = false;
        private Button previewButton;
        private RenderView player;
        private MediaDatabase mediaDatabase;
        private FrameLayout container;
        private ImageButton playButton;
        private AudioClipService audioClipService = null;
        private VoiceClipService voiceClipService = null;
        private FxSoundService soundService = null;
        private boolean isPaused = false;
        private int timeOffset = 0;

        private ArrayList<TextEntity> textEntities;
        private boolean isMoveDrag;
        private FxMoveDragEntity currentMoveDrag = null;
        private List<FxMoveDragEntity> moveDragBuffer = null;

        private boolean shouldRestart = false;
        private Thread colorThread;

        public static boolean hasSelectedText;
        private PuzzleItem selectedItem;

        int currentIndex2 = -1;
        float currentTime = 0.0F;
        List<String> textList = new ArrayList<>();
        private boolean isPlayingSubtitle = false;
        private boolean isDataLoaded = false;


        private class PlaybackHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                if(player == null || player2 == null) {
                    return;
                }
                switch (msg.what) {
                    // playback reached the end
                    case 0: {
                        if (isPlayingSubtitle && currentText != null) {
                            isPlayingSubtitle = false;
                            player.resumeRender();
                            stopServices();
                            seekToTime(currentText.startTime);
                            final int startMsec = (int) (currentText.startTime * 1000.0F);
                            timeline.seekTo(startMsec, true);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timeline.getMsecForTimeline() != startMsec) {
                                            timeline.seekTo(startMsec, false);
                                            updateTextControls(currentText);
                                        }
                                    }
                                }, 250L);
                            }
                        } else {
                            if (isMoveDrag) {
                                Logger.info("isMoveDrag", isMoveDrag + "  \u662fisMoveDrag");
                                isMoveDrag = false;
                                puzzleView.setVisibility(View.GONE);
                                if (currentText.moveDragList.size() > 0) {
                                    currentText.moveDragList.add(currentMoveDrag);
                                } else {
                                    currentText.moveDragList.addAll(moveDragBuffer);
                                }
                                currentText.endTime = player2.getMediaData().getTotalDuration() - 0.01F;
                                currentText.gVideoEndTime = (int) (currentText.endTime * 1000.0F);
                                puzzleView.refreshTokens();
                                PuzzleItem item = puzzleView.getTokenList().getSelectedToken();
                                if (item != null) {
                                    item.setTimeRange(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }
                                ToastManager.show(com.nex.screenrecorder.videorecorder.videoeditor.R.string.move_drag_video_play_stop);
                                moveDragBuffer = null;
                                currentMoveDrag = null;
                            }
                            if (audioClipService != null) {
                                audioClipService.resetPlay(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.resetPlay(0, false);
                            }
                            if (soundService != null) {
                                soundService.resetPlay(0, false);
                            }
                            isPlayingSubtitle = false;
                            player.resetRender();
                            puzzleView.setVisibility(View.VISIBLE);
                            currentText = timeline.findTextEntity(0);
                            if (currentText != null) {
                                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                                updateEditState(true);
                                hasSelectedText = true;
                                puzzleView.setIsDrawShow(true);
                            } else {
                                puzzleView.setIsDrawShowAll(false);
                            }
                            timeline.isAutoScrolling = false;
                            timeline.setCurTextEntity(currentText);
                            updateTextControls(currentText);
                        }
                        break;
                    }
                    // playback progress
                    case 3: {
                        Bundle data = msg.getData();
                        float total_time = data.getFloat("total_time");
                        float cur_time = data.getFloat("cur_time");
                        int render_time = (int) (cur_time * 1000);
                        int render_time2 = (int) (total_time * 1000);
                        if(render_time != render_time2 -1) {
                            render_time2 = render_time;
                        }
                        int msecForTimeline = timeline.getMsecForTimeline();
                        if (audioClipService != null) {
                            audioClipService.setCurrentTime(timeOffset + msecForTimeline);
                            audioClipService.setTimeline(player2, timeOffset + render_time2);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.setRenderTime(timeOffset + msecForTimeline);
                        }
                        if (soundService != null) {
                            soundService.setRenderTime(msecForTimeline + timeOffset);
                        }
                        timeText.setText("" + SystemUtility.getTimeMinSecFormt(render_time2));
                        Logger.info("ConfigTextActivity", "================>"+cur_time+"--->"+ render_time2);
                        if (cur_time == 0) {
                            if (!player.isRenderActive()) {
                                if (voiceClipService != null) {
                                    voiceClipService.stopPlay();
                                }
                                if (audioClipService != null) {
                                    audioClipService.stopPlayback();
                                }
                                if (soundService != null) {
                                    soundService.stopPlay();
                                }
                            }
                            timeline.seekTo(0,false);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(0));
                            if (player.isRenderActive()) {
                                previewButton.setVisibility(View.GONE);
                            } else {
                                previewButton.setVisibility(View.VISIBLE);
                            }
                            seekPreviewToTime(cur_time);
                        } else {
                            if (player.isRenderActive()) {
                                Logger.info("myView.isPlaying()", "myView.isPlaying()    is" );
                                if(isPlayingSubtitle && currentText != null &&
                                        cur_time * 1000 >= (currentText.gVideoEndTime - 100)) {
                                    Logger.info("myView.isPlaying()", "myView.isPlaying()   no" );
                                    isPlayingSubtitle  =false;
                                    player.resumeRender();
                                    stopServices();
                                    hasSelectedText = true;
                                    currentText.subtitleIsFadeShow = 1;
                                    seekToTime(currentText.startTime);
                                    timeline.seekTo((int) (currentText.startTime * 1000),false);
                                    System.out.println(currentText.startTime
                                            + " ================>SubtitleByStyle");

                                    System.out.println(player.getRenderTime() + " ================>SubtitleByStyle");
                                    puzzleView.setVisibility(View.VISIBLE);
                                    puzzleView.setIsDrawShow(true);
                                    timeText.setText(""
                                            + SystemUtility.getTimeMinSecFormt((int) (currentText.startTime * 1000)));
                                    updateTextControls(currentText);
                                } else {
                                    Logger.info("myView.isPlaying()", "myView.isPlaying()  isyes ");
                                    if(isMoveDrag && currentText != null) {
                                        if((cur_time + 0.25f) * 1000 > currentText.gVideoEndTime) {
                                            currentText.gVideoEndTime = render_time;
                                        }
                                    }
                                    timeline.seekTo(render_time2,false);
                                    Logger.info("render_time11", render_time2 + "  render_time");

                                    timeText.setText("" + SystemUtility.getTimeMinSecFormt(render_time2));
                                }
                            }
                        }
                        if(!isPlayingSubtitle) {
                            int currentIndex = Integer.valueOf(player2.getClipIndexByTime(cur_time));
                            if (currentIndex2 != currentIndex) {
                                ArrayList<ClipEntity> mediaClipList = player2.getMediaData().getClipArray();
                                if (mediaClipList != null) {
                                    if (currentIndex2 >= 0 && (mediaClipList.size() - 1) >= currentIndex2 &&
                                            currentIndex >= 0 && (mediaClipList.size() - 1) >= currentIndex) {
                                        ClipEntity mediaClip2 = mediaClipList.get(currentIndex2);
                                        ClipEntity mediaClip = mediaClipList.get(currentIndex);

                                        if(mediaClip2.type == MediaType.Video && mediaClip.type == MediaType.Image) {
                                            player.stopPlayback();
                                            player.resetVideoPath();
                                        } else if(mediaClip2.type == MediaType.Image && mediaClip.type == MediaType.Image) {
                                            player.resetVideoPath();
                                        }
                                    }
                                    currentIndex2 = currentIndex;
                                }
                            }
                        }
                        break;
                    }
                    case 8: {
                        if (shouldRestart) {
                            player2.loadMediaData(mediaDatabase);
                            player2.refreshPlayback(true, 0);
                            player.updateRender(1);
                        }
                        break;
                    }
                    case 13: {
                        if(colorThread != null) {
                            colorThread = null;
                        }

                        if(!isPaused && player2 != null) {
                            int type = (Integer) msg.obj;
                            isPaused = true;
                            if (type == 1) {
                                player2.updateSubtitleData(mediaDatabase);
                                if(isPlayingSubtitle) {
                                    player.togglePlay();
                                    resumeServices();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);
                                }
                            } else {
                                player2.updateTextEntities(mediaDatabase);
                            }
                            isPaused = false;
                        }
                        break;
                    }
                    case 25: {
                        if(player2 != null) {
                            isPaused = true;
                            int type = (Integer) msg.obj;
                            if(type == 1) {
                                player2.updateSubtitleData(mediaDatabase);
                            } else {
                                player2.updateTextEntities(mediaDatabase);
                            }
                            isPaused = false;
                        }
                        break;
                    }
                    case 26: {
                        msg.getData().getBoolean("state");
                        seekPreviewToTime(player.getRenderTime());
                        break;
                    }
                }
            }

        }
}
