package com.obsavel.videoeditor.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import app.render.RenderView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * 字幕编辑：可缩放、拖动字幕，并记录字幕的拖动路径和起止时间.
 */
public class ConfigTextActivity extends BaseActivity implements
		TextTimelineView.TextTimelineListener,MaterialDownloadListener {

	private static int screenWidth;
	public static int glViewWidth;
	public static int glViewHeight;

	private ConfigTextActivity context;

	private TextView timeText;
	private TextView lengthText;

	private EditorDataManager player2;
	private RenderView player;
	private FrameLayout container,commonPreviewContainer;
	private ImageButton addTextButton;
	private TextTimelineView timeline;
	private ImageButton playButton;
	private RelativeLayout rootLayout;
	private TextView alphaText;
	private boolean isPlaying = false;
	private MediaDatabase mediaDatabase;
	private Button previewButton;
	float currentTime = 0;
	List<String> subtitlePaths = new ArrayList<String>();
	boolean hasChanges = false;
	private float subtitleSizeBackup = 50f;
	private float lastTouchX;
	private Toolbar toolbar;

	private Button leftButton;

	Handler handler;

	FreePuzzleView puzzleView;
	private PuzzleItem puzzleItem;

	private Boolean fastSettingUsed = false;
	TextEntity currentText;

	private boolean isPlayingSubtitle = false;

	private boolean canDrag;

	private boolean hasInitialized;

	private boolean clickHandled = false;

	// 是否处于拖动路径录制状态
	private boolean isMoveDrag;
	private float moveDragStartTime;
	// 拖动前字幕的结束时间
	private float playbackTime;

	// 拖动字幕区的路径数据
	private FxMoveDragEntity currentMoveDrag = null;
	private List<FxMoveDragEntity> moveDragBuffer = null;// 拖动字幕区域的数据缓存

	private void initViews() {
		container = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		container.setLayoutParams(lp);
		previewButton = (Button) findViewById(R.id.btn_preview_conf_text);
		lengthText = (TextView) findViewById(R.id.tv_length_conf_text);

		timeText = (TextView) findViewById(R.id.tv_seek_conf_text);
		timeline = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
		addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
		playButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
		commonPreviewContainer=(FrameLayout) findViewById(R.id.fl_preview_container_common);
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.toolbox_text));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));

		container.setOnClickListener(buttonClickListener);
		previewButton.setOnClickListener(buttonClickListener);
		playButton.setOnClickListener(buttonClickListener);
		addTextButton.setOnClickListener(buttonClickListener);
		playButton.setEnabled(false);
		addTextButton.setEnabled(false);
		handler = new PlaybackHandler();
		timeline.setOnTimelineListener(this);

		timeText.setText("" + SystemUtility.getTimeMinSecFormt(0));
		puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
		puzzleView.setTouchListener(new FreePuzzleView.TouchListener() {
			@Override
			public void onTouchPoint(float x, float y) {
				if (currentText == null || player == null || puzzleView.getTokenList() == null) {
					return;
				}
				float time = player.getRenderTime();
				int clickPosition = (int) (time * 1000);
				PuzzleItem oldPuzzle = puzzleView.getTokenList().findItemAt(0, currentText.TextId, clickPosition, x, y);
				if (oldPuzzle != null && currentText.TextId != oldPuzzle.index) {
					if (puzzleView != null) {
						puzzleView.setTouchDrag(true);
					}
					oldPuzzle.setDisabled(true);
					timeline.setLock(true);
					timeline.invalidate();

					currentText.subtitleIsFadeShow = 0;
					currentText = timeline.getEntityById(oldPuzzle.index);
					if (currentText != null) {
						currentText.subtitleIsFadeShow = 1;
						timeline.setCurTextEntity(currentText);

						//更新手势工具的id
						puzzleView.getTokenList().updateItemId(0,currentText.TextId);

						boolean hasChangedScreen = (currentText.textModifyViewWidth != glViewWidth ||
								currentText.textModifyViewHeight != glViewHeight);
						//如果视频尺寸改变了，需要重新计算显示区域
						if (!hasInitialized && hasChangedScreen) {
							applyFreeCellMatrix(false);
						}
						applyFreeCellMatrix(currentText.effectMode == 1);
						hasInitialized = true;
						puzzleView.setIsDrawShow(true);

						mediaDatabase.updateTextSort(currentText);
						copyTextValues(currentText);

					}

				}
			}

			@Override
			public void onSelectChanged(boolean selected) {

			}

			@Override
			public void onCellTransform(int action, Matrix matrix,
										float relativeOffsetX, float relativeOffsetY,
										float distance,
										final float totalTranslateX, final float totalTranslateY, boolean translateXAdd, boolean translateYAdd) {
				fastSettingUsed = true;
				if (currentText != null) {
					if (action == 3) {
						Logger.info("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:"+currentText.rotate_rest);

					} else {
						if (isMoveDrag) {
							isMoveDrag = false;
							puzzleView.cancelDrag();
							timeline.setIsDragSelect(false);
							if (player.isRenderActive()) {
								player.resumeRender();
							}

							if(moveDragBuffer != null && moveDragBuffer.size() > 0)
							{
								float time = player.getRenderTime();
								if (time > 0.00f) {
									currentMoveDrag = new FxMoveDragEntity(0f, time, totalTranslateX, totalTranslateY);
									currentMoveDrag.startTime = moveDragBuffer.get(moveDragBuffer.size() - 1).endTime; // 每段拖动时间衔接起来

									if(currentMoveDrag.endTime - currentText.startTime < 0.5f)
									{
										currentMoveDrag.endTime = currentText.startTime + 0.5f;
									}
									moveDragBuffer.add(currentMoveDrag);
								} else {
									currentMoveDrag = moveDragBuffer.get(moveDragBuffer.size() - 1);
								}

								if(currentMoveDrag.endTime >= playbackTime)
								{
									currentText.endTime = currentMoveDrag.endTime;
								}
								else {
									currentText.endTime = playbackTime;
								}

								currentText.gVideoEndTime = (int)(currentText.endTime * 1000);
								// 添加缓存数据
								if(currentText.moveDragList.size() > 0) {
									currentText.moveDragList.add(currentMoveDrag);
								} else {
									currentText.moveDragList.addAll(moveDragBuffer);
								}
							} else {
								currentText.endTime = playbackTime;
								currentText.gVideoEndTime = (int)(currentText.endTime * 1000);
							}
							moveDragBuffer = null;
							currentMoveDrag = null;

							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if(currentText == null)
									{
										return;
									}

									float seekTime = currentText.endTime - 0.001f;
									seekToTime(seekTime);
									timeline.seekTo((int)(seekTime * 1000), false);
									timeText.setText(SystemUtility.getTimeMinSecFormt((int)(seekTime * 1000)));

									PuzzleItem cell = puzzleView.getTokenList().getCurrentItem();
									if (cell != null) {
										cell.setOffset(currentText.gVideoStartTime, currentText.gVideoEndTime);//添加时间范围控制
									}
									applyFreeCellMatrix(false);
								}
							}, 100);

						} else {

							// 根据当前时间点获取当前位置
							int dataSize = currentText.moveDragList.size();
							if(dataSize > 0) {
								float time = player.getRenderTime();
								FxMoveDragEntity moveDragFirsetItem = currentText.moveDragList.get(0);
								if(moveDragFirsetItem == null)
								{
									return;
								}

								if (time <= moveDragFirsetItem.startTime) {
									moveDragFirsetItem.posX = totalTranslateX;
									moveDragFirsetItem.posY = totalTranslateY;
								} else {
									FxMoveDragEntity moveDragLastItem = currentText.moveDragList.get(dataSize - 1);
									if (moveDragLastItem != null && time >= moveDragLastItem.endTime) {
										moveDragLastItem.posX = totalTranslateX;
										moveDragLastItem.posY = totalTranslateY;
									}
									else {
										for (FxMoveDragEntity entity : currentText.moveDragList) {
											if (entity == null) {
												continue;
											} else if (time >= entity.startTime && time < entity.endTime) {
												entity.posX = totalTranslateX;
												entity.posY = totalTranslateY;
											}
											else if(entity.startTime > time)
											{
												break;
											}
										}
									}
								}
							}
						}
						currentText.offset_x = (int) totalTranslateX;
						currentText.offset_y = (int) totalTranslateY;
						matrix.getValues(currentText.matrix_value);

						if (!translateXAdd) {
							Message msg = new Message();
							msg.obj = currentText.effectMode;
							msg.what = 25;
							handler.sendMessage(msg);
						}
					}

				}
			}

			@Override
			public void onCellTransformFull(int action, Matrix matrix,
											final float relativeOffsetX, final float relativeOffsetY,
											float scale_sx, float scale_sy,
											final float distance,
											final float[] matrixValues, final float totalTranslateX, final float totalTranslateY, float rotate_rest,
											double rotationChange, float scaleChange, boolean isSelected) {
				if(action == MotionEvent.ACTION_UP) {
					if (currentText == null) {
						currentText = findTextEntityForTime(player.getRenderTime());
						Logger.info("xxw3", "findText is null 找不到字幕");
						if (currentText == null) {

							return;
						}
					}
					Logger.info("isMoveDrag是否", isMoveDrag + "111111111111111111isMoveDrag");

					// 拖动状态
					if (isMoveDrag) {
						// 每次最后一次的松手都进行拿一次最后的拖动位置数据
						int dataSize = moveDragBuffer.size();
						if (dataSize == 0) {
							currentMoveDrag = new FxMoveDragEntity(moveDragStartTime, player.getRenderTime(), totalTranslateX, totalTranslateY);
							moveDragBuffer.add(currentMoveDrag);
						} else {

							float time = player.getRenderTime();
							if (time > 0.00f) {
								currentMoveDrag = new FxMoveDragEntity(moveDragBuffer.get(dataSize - 1).endTime, time, totalTranslateX, totalTranslateY);
								moveDragBuffer.add(currentMoveDrag);

								// 添加缓存数据，这些数据时间可能不连续，但是为了保证路径的连续性，先加进去路径点
								if(currentText.moveDragList.size() > 0) {
									currentText.moveDragList.add(currentMoveDrag);
								}
							}
						}
					} else {

						// 根据当前时间点获取当前位置
						int dataSize = currentText.moveDragList.size();
						if(dataSize > 0) {
							float time = player.getRenderTime();
							FxMoveDragEntity moveDragFirsetItem = currentText.moveDragList.get(0);
							 if (time <= moveDragFirsetItem.startTime) {
								moveDragFirsetItem.posX = totalTranslateX;
								moveDragFirsetItem.posY = totalTranslateY;
							} else {
								FxMoveDragEntity moveDragLastItem = currentText.moveDragList.get(dataSize - 1);
								if (time >= moveDragLastItem.endTime) {
									moveDragLastItem.posX = totalTranslateX;
									moveDragLastItem.posY = totalTranslateY;
								}
								else {
									for (FxMoveDragEntity entity : currentText.moveDragList) {
										if (time >= entity.startTime && time < entity.endTime) {
											entity.posX = totalTranslateX;
											entity.posY = totalTranslateY;
										}
										else if(entity.startTime > time)
										{
											break;
										}
									}
								}
							}
						}
					}

					currentText.offset_x = (int) totalTranslateX;
					currentText.offset_y = (int) totalTranslateY;

					// 更新信息
					matrix.getValues(currentText.matrix_value);

					isPlayingSubtitle = false;
					Message msg = new Message();
					msg.obj = currentText.effectMode;
					msg.what = 13;
					handler.sendMessage(msg);

					if (!isSelected) {
						if (player.isRenderActive()) {
							player.resumeRender();
						}
					}
				} else if(action == 3) {
					if (currentText != null) {
						if (puzzleView.getTokenList() != null) {
							PuzzleItem currentPuzzleItem = puzzleView.getTokenList().getCurrentItem();
							if (currentPuzzleItem != null) {
								currentText.rotate_init = currentPuzzleItem.rotation;
								//保存当前缩放前尺寸
								PointF cellSize = currentPuzzleItem.getCellSize(matrix);
								currentText.cellWidth = cellSize.x;
								currentText.cellHeight = cellSize.y;
							}
						}

						currentText.scale_sx = scale_sx;
						currentText.scale_sy = scale_sy;

						if (currentText.effectMode == 1) {
                            currentText.subtitleScale = lastTouchX * scale_sx;
                            Logger.info("","CENTER_ROTATE scale_sx: "+scale_sx+" | subtitleScale2: " +
                                    currentText.subtitleScale+" | findText.cellWidth:"+currentText.cellWidth);
                        }

						if(scale_sx > 0 ){
							currentText.size=Tools.scaleFontSize(subtitleSizeBackup, currentText.scale_sx);
						}

						matrix.getValues(currentText.matrix_value);
						if(action == 3) {
							Logger.info("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:"+ rotate_rest);
							currentText.rotate_rest = rotate_rest;
						}

						isPlayingSubtitle = false;
						Message msg = new Message();
						msg.obj = currentText.effectMode;
						msg.what = 13;
						handler.sendMessage(msg);
					}
				}

			}

			@Override
			public void onTouchStateChanged(final boolean isDown) {
				if (currentText == null || player == null || player2 == null) {
					return;
				}

				if (currentText.effectMode == 0) {
					subtitleSizeBackup = currentText.size;
				}
                lastTouchX=currentText.subtitleScale;

				if (isDown) {
					leftButton.performClick();
					// 添加设置拖动路径的开始，根据是否是拖动状态序列进行判定处理
					moveDragBuffer = new ArrayList<FxMoveDragEntity>();
					moveDragStartTime = player.getRenderTime();

					playbackTime = currentText.endTime; // 保存当前结束时间，在修改时间轴之前需要进行还原

					// 需要进行遍历文本的拖动路径，看拖动的起始点是否和某一段拖动路径相交，如果有，则需要将起始的拖动点往后根据相交的位置进行相应移动
					if(currentText.moveDragList.size() > 0)
					{
						List<FxMoveDragEntity> newMoveDragList = new ArrayList<FxMoveDragEntity>();

						for(FxMoveDragEntity entity : currentText.moveDragList)
						{
							if(entity == null)
							{
								continue;
							}
							else if(entity.startTime <= moveDragStartTime)
							{
								newMoveDragList.add(entity);
							}
							else if(entity.endTime > moveDragStartTime)
							{
								break;
							}
						}

						if(newMoveDragList.size() > 0)
						{
							moveDragStartTime = newMoveDragList.get(newMoveDragList.size() - 1).endTime;
						} else {
							if(puzzleView.getTokenList() != null && puzzleView.getTokenList().getCurrentItem() != null)
							{
								PuzzleItem currentPuzzleItem = puzzleView.getTokenList().getCurrentItem();
								PointF centerPoint = currentPuzzleItem.getCenter();
								currentText.offset_x = centerPoint.x;
								currentText.offset_y = centerPoint.y;
							}
						}
						currentText.moveDragList = newMoveDragList;
					}

					currentText.endTime = player2.getMediaData().getTotalDuration() - 0.01f; // 调整结束时间到视频最后
					isPlayingSubtitle = false;
					Message msg = new Message();
					msg.obj = currentText.effectMode;
					msg.what = 13;
					handler.sendMessage(msg);
					if (!player.isRenderActive()) {
						player.togglePlay();
					}

					isMoveDrag = true;

				}
			}

			@Override
			public void onDrawShowChanged(boolean isShow) {
				timeline.setIsDragSelect(isShow);
				if(isShow)
				{
					AnalyticsEvents.logEvent(context,"CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
				}
			}

			@Override
			public void onTouchEnd() {
				if (currentText == null) {
					return;
				}

                lastTouchX=currentText.subtitleScale;
				copyTextValues(currentText);

			}

			@Override
			public void onClick() {
				// 在拖动状态时不进行弹窗
				if(isMoveDrag)
				{
					return;
				}
				// 首字幕唤出键盘
				if (canDrag || !timeline.loadClips()) {
					canDrag = false;
					showEditTextDialog();
				} else {
					canDrag = true;
				}
				Logger.info("isFirstText", canDrag + "            isFirstText");
				if (puzzleView != null) {
					puzzleView.setTouchDrag(false);
					PuzzleItem oldPuzzle = puzzleView.getTokenList().getCurrentItem();
					if (oldPuzzle != null)
						oldPuzzle.setDisabled(false);
				}


				timeline.setLock(false);
				timeline.invalidate();
				clickHandled = false;

			}
		});

	}

}
