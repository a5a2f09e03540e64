/*
 * Runs a video or GIF export outside the editing screens. It reads the timeline (MediaDatabase),
 * quality and share choices from an intent and computes a preview size and an export size. It
 * shows a full-screen overlay window with progress and drives a RenderView and an
 * EditorDataManager, which report back through exportHandler. That handler processes 21 (sent by
 * startExport), 52 (starts output on a worker thread), 22 (progress), 24 (end) and 23 (abort,
 * which forwards to 24). A bound activity sends stop, resume and back-key messages through the
 * Messenger, which shrink or restore the overlay. Much state lives in static fields of
 * VideoCreator, FxConfig, FxRenderer and RenderView, so the end path resets them before opening a
 * share screen.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.common.ExportNotifier;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.HomeKeyWatcher;
import com.obsavel.videoeditor.util.ScreenStateReceiver;
import com.obsavel.videoeditor.view.BezierImageView;
import com.obsavel.videoeditor.view.WaveLoadingView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.render.RenderView;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.RenderMode;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 视频后台导出服务
 */
public class FxBgExportService extends Service {
	private static final String TAG = "FxBgExportService";

	/**
	 * Renderer created in initViews with exportHandler as its callback target; it is set back to
	 * null in the end handler after its view is detached.
	 */
	private RenderView glRenderer = null;
	/**
	 * Created once by startExport and never replaced, so a second startExport call on the same
	 * service instance does nothing.
	 */
	private EditorDataManager exportTask = null;
	private MediaDatabase mediaDatabase = null;
	private Context appContext = null;
	/**
	 * Static link to the activity that launched the export. onCreate uses it as the context when
	 * set, and the end handler unbinds and finishes it, then clears it.
	 */
	public static BaseActivity exportActivity = null;
	private boolean isGlViewInit = false;
	private ExportNotifier exportNotifier = null;
	private boolean isScreenOn;
	private ScreenStateReceiver screenReceiver;
	/**
	 * Set by a confirmed cancel or by message 23. The end handler reads it to choose between
	 * deleting the output and routing to sharing, then clears it.
	 */
	private boolean isExportAbortByUser = false;
	/**
	 * True from startExport until the end handler runs. Progress updates and home-key window
	 * changes are ignored while it is false.
	 */
	private boolean isExporting = false;
	private boolean isHomeKeyPressed;
	/**
	 * Overwritten by the "state" value of each progress message. 0 and 1 select the progress bands
	 * and the notification tip, and stopExport uses it to pick which native abort to call.
	 */
	private int exportType = 0;

	/**
	 * Read from "exportvideoquality" with default 1. Values 2 and 3 keep
	 * FxConfig.previewWidthSmall as the sizing base, and 1, 2 and 3 map to GIF sizes 320, 480 and
	 * 640.
	 */
	private int exportVideoQuality = 1;

	private String gifVideoActivity;
	private String gifPhotoActivity;
	private String singleVideoToGif;

	/** 防止用户误操作停止视频导出 */
	private boolean isExitPending = false;
	/**
	 * Chooses the screen opened after a successful export. 0 opens ShareActivity, 1 opens
	 * ShareResultActivity, and several other codes open ShareBackgroundActivity.
	 */
	private int shareChannel = 0;

	private WaveLoadingView waveLoadingView;
	private BezierImageView leftFirstImage, rightFirstImage;
	private BezierImageView leftSecondImage, rightSecondImage;
	private BezierImageView middleImage;

	private String editorMode;

	RelativeLayout rootLayout;
	WindowManager windowManager;
	WindowManager.LayoutParams windowParams;

	private RelativeLayout
			// 导出视频GLSurfaceView布局
			glViewContainer, exportLayout;
	/**
	 * On-screen size of the render view, fitted to the screen by initFromIntent and possibly
	 * swapped for landscape exports.
	 */
	private int glWidth, glHeight;
	private int screenWidth, screenHeight;

	/**
	 * Pixel size passed to beginOutput, EditorDataManager and FxManager. It is derived from the
	 * fitted preview size and reduced further for GIF exports.
	 */
	private int glExportWidth, glExportHeight;

	private TextView exportTipsText;
	private ProgressBar progressBar;
	private TextView progressText;
	private Button exportCancelButton, backstageButton;
	private String outputPath;
	private boolean isExportFinished;

	private String exportName = "";

	private int exportOrdinal = 0;

	/**
	 * Kept so the end handler can read "paramResolveInfo" later for the share channels that need
	 * it.
	 */
	Intent initIntent = null;
	private int windowWidth = 0;
	private int windowHeight = 0;
	private HomeKeyWatcher homeKeyWatcher;
	private String editorType = "";
	/**
	 * Handles lifecycle messages from the bound activity. messenger wraps it, and onBind hands out
	 * its binder.
	 */
	final IncomingHandler incomingHandler = new IncomingHandler();
	final Messenger messenger = new Messenger(incomingHandler);

	/** 导出事件处理 */
	final Handler exportHandler = new Handler() {
		// Runs on the thread that created the service, because the Handler was built without a
		// Looper argument. Case 52 moves beginOutput onto a new thread, and case 24 posts its
		// draft update one second later.
		public void handleMessage(Message msg) {
			Logger.info(TAG,
					"ShareActivity.bgExportHandler.handleMessage msg.what:" + msg.what);
			switch (msg.what) {
			case 22:
				// 显示导出进度（FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS）
				Logger.info(
						TAG,
						"ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS"
								+ " isExporting:" + isExporting);
				if (isExporting) {
					Bundle bundle = msg.getData();
					exportType = bundle.getInt("state");
					int progress = bundle.getInt("progress");
					Logger.info(
							TAG,
							"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"
									+ progress);
					// rateA is the share of the bar given to state 0 and rateB the share given to
					// state 2. With the defaults (rateA 0.80, no GIF) state 0 fills about 0 to 80
					// and state 1 about 80 to 100.
					float rateA = 0.80f;
					if (FxConfig.disableA) {
						if (VideoCreator.exportGif) {
							rateA = 0.9f;
						} else {
							rateA = 0.95f;
						}
					}
					float rateB = 0.0f;
					// With gifOnly, rateA becomes 0 and rateB becomes 1, so in state 0 or 2 a raw
					// progress of 50 maps to (int)(50*1)+0 = 50, unchanged.
					if (VideoCreator.exportGif) {
						rateB = 1 - rateA;
					} else if (VideoCreator.gifOnly) {
						rateB = 1;
						rateA = 0;
					}
					Logger.info(TAG,
							"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:"
									+ rateA + " rateGif:" + rateB + " state:"
									+ exportType);
					// State 2 fills the band that starts at (1 - rateB) * 100. With no GIF, rateB
					// is 0, so this always yields 100.
					if (2 == exportType) {
						progress = (int) (progress * rateB) + (int) ((1 - rateB) * 100);
					} else if (1 == exportType) {
						progress = (int) (progress * (1 - rateA - rateB)) + (int) (100 * rateA);
					} else if (0 == exportType) {
						if (!VideoCreator.gifOnly) {
							progress = (int) (progress * rateA);
						} else {
							progress = (int) (progress * rateB) + (int) ((1 - rateB) * 100);
						}
					}

					// The mapped value is stored as a string in ConfigUtil before the overlay's
					// bar and text are updated.
					ConfigUtil.getInstance().setExportProgress("" + progress);
					updateProgress(progress);
					Logger.info(
							TAG,
							"FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"
									+ progress);

					// The notification is shown when one already exists, when the export is
					// running in the background, or when FxConfig.disableB is set. The notifier is
					// created lazily on first use.
					if (exportNotifier != null || FxRenderer.bkExporting
							|| FxConfig.disableB) {
						// 显示下载进度及点击打开视频界面到通知栏
						ExportNotifyBean downloadProgress = new ExportNotifyBean();
						downloadProgress.title = getResources().getString(
								R.string.app_name);
						downloadProgress.progress = progress;
						downloadProgress.speedStr = "";
						downloadProgress.exportInfo = "";
						if (1 == exportType) {
							downloadProgress.tip = getString(R.string.export_output_muxer_tip);

						} else if (0 == exportType) {
							downloadProgress.tip = appContext
									.getString(R.string.export_output_title);
						}
						if (exportNotifier == null) {
							exportNotifier = new ExportNotifier(appContext);
						}
						exportNotifier.updateExportNotification(
								downloadProgress, false);
					}
				}
				break;

			case 23:
				// 导出停止（FX_STATE_VIDEO_EXPORT_ABORT）
				Logger.info(
						TAG,
						"ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
				// The notification is cleared first. The abort is then handled by the same code as
				// a normal end, through message 24, with isExportAbortByUser set so that code
				// deletes the output.
				if (exportNotifier != null) {
					exportNotifier.updateExportNotification(null, true);
				}
				isExportAbortByUser = true;

				/**
				 * 处理与FX_STATE_VIDEO_EXPORT_END相同的代码逻辑
				 */
				exportHandler.sendEmptyMessage(24);

				break;

			case 21:
				// 导出准备完成
				VideoCreator.setExportMode(4);
				exportLayout.setVisibility(View.VISIBLE);
				ConfigUtil.getInstance().onExportStart(
						RenderView.getOutBuffer(), 1);
				AnalyticsEvents.logEvent(appContext, "BG_EXPORT_PREPARED");
				break;

			case 52:
				Logger.info(
						TAG,
						"ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED");
				// 准备导出
				new Thread(new Runnable() {
					// The GIF flags are written to VideoCreator statics before beginOutput,
					// because they decide the rates used by later progress messages.
					// isExportRunning becomes true here, not in startExport.
					public void run() {
						if (glRenderer != null) {
							isExportRunning = true;
							if ((gifPhotoActivity != null && gifPhotoActivity
									.equalsIgnoreCase("gif_photo_activity"))
									|| (gifVideoActivity != null && gifVideoActivity
											.equalsIgnoreCase("gif_video_activity"))) {
								VideoCreator.exportGif = true;
								VideoCreator.gifWidth = glExportWidth;
								VideoCreator.gifHeight = glExportHeight;
							} else {
								VideoCreator.exportGif = false;
							}

							if (singleVideoToGif != null
									&& singleVideoToGif
											.equalsIgnoreCase("single_video_to_gif")) {
								VideoCreator.gifOnly = true;
								VideoCreator.gifWidth = glExportWidth;
								VideoCreator.gifHeight = glExportHeight;
							} else {
								VideoCreator.gifOnly = false;
							}

							glRenderer.beginOutput(exportVideoQuality,
									glExportWidth, glExportHeight);
						}
					}
				}).start();
				break;

			case 24:
				/**
				 * 导出完成（FX_STATE_VIDEO_EXPORT_END）
				 */
				Logger.info(
						TAG,
						"ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END  "
								+ "isExportAbortByUser:" + isExportAbortByUser
								+ " shareChannel:" + shareChannel);

				// After one second, the hardware encode and decode flags are restored from their
				// backups. The draft's export status is changed only while it is still 0: to -1
				// for a cancel or 1 for success, then it is saved.
				exportHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Logger.info(
								TAG,
								"FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:"
										+ FxConfig.video_hw_encode_enable
										+ " FxConfig.video_hw_encode_enable_bak:"
										+ FxConfig.video_hw_encode_enable_bak);
						FxConfig.video_hw_encode_enable = FxConfig.video_hw_encode_enable_bak;
						Logger.info(
								TAG,
								"FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:"
										+ FxConfig.video_hw_decode_enable
										+ " FxConfig.video_hw_decode_enable_bak:"
										+ FxConfig.video_hw_decode_enable_bak);
						FxConfig.video_hw_decode_enable = FxConfig.video_hw_decode_enable_bak;

						if (isExportAbortByUser) {
							if (mediaDatabase != null
									&& mediaDatabase.isDraftExportSuccessful == 0) {
								mediaDatabase.isDraftExportSuccessful = -1;
								saveDraft();
							}
						} else {
							if (mediaDatabase != null
									&& mediaDatabase.isDraftExportSuccessful == 0) {
								mediaDatabase.isDraftExportSuccessful = 1;
								saveDraft();
							}
						}
					}
				}, 1000);

				// Releases the encoder buffer, clears the current GL target to black and puts
				// FxRenderer back into preview mode before the renderer view is torn down.
				isExportRunning = false;
				VideoEncoder.ReleaseEncodingBuffer();
				ConfigUtil.getInstance().onExportEnd();
				GLES20.glClearColor(0f, 0f, 0f, 1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
						| GLES20.GL_DEPTH_BUFFER_BIT);
				FxRenderer.setRenderMode(RenderMode.Preview);

				if (glRenderer != null) {
					glRenderer.setBackgroundPaused(false);
					glRenderer.releaseBackground();
					glViewContainer.removeView(glRenderer.getRenderView());
					if (true == FxConfig.disableB
							&& glRenderer.getRenderView() != null) {
						HLRenderThread.clearSurface();
					}
					glRenderer = null;
				}
				// Cancel path: the partial output file is deleted, the shared export flags are
				// reset, and the owning activity is unbound. It returns without opening any share
				// screen.
				if (isExportAbortByUser) {
					FileUtil.deleteFile(VideoCreator.outputPath);
					isExportAbortByUser = false;
					Logger.info(
							TAG,
							"EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
					FxConfig.disableB = false;
					RenderView.exportMode = false;
					RenderView.exportStarted = false;
					FxConfig.enableS0 = false;
					Logger.info(TAG, "Set MyView.outPutMode----A = "
							+ RenderView.exportMode);
					isExporting = false;

					if (exportActivity instanceof ShareActivity) {
						((ShareActivity) exportActivity)
								.unbindExportService();
					} else if (exportActivity instanceof ShareResultActivity) {
						((ShareResultActivity) exportActivity).unbindExportService();
					} else if (exportActivity instanceof ConfigTextActivity) {
						((ConfigTextActivity) exportActivity)
								.unbindExportService();
					}
					FxRenderer.bkExporting = false;
					exportActivity = null;
					AnalyticsEvents.logEvent(appContext, "BG_EXPORT_CANCEL");
					return;
				}

				AnalyticsEvents.logEvent(appContext, "BG_EXPORT_SUCCESSFUL");

				// On success a 100% notification is posted only if the export ran in the
				// background or with disableB, and a notifier already exists.
				if ((FxRenderer.bkExporting || FxConfig.disableB)
						&& exportNotifier != null) {
					// 显示下载进度及点击打开视频界面到通知栏
					ExportNotifyBean downloadProgress = new ExportNotifyBean();
					downloadProgress.title = getResources().getString(
							R.string.app_name);
					downloadProgress.progress = 100;
					downloadProgress.speedStr = "";
					downloadProgress.exportInfo = "";
					downloadProgress.tip = getResources().getString(
							R.string.export_output_complete);
					downloadProgress.clsName = "activity.MyStudioActivity";
					exportNotifier.updateExportNotification(downloadProgress,
							false);
				}

				RenderView.exportMode = false;
				RenderView.exportStarted = false;
				FxConfig.enableS0 = false;
				Logger.info(TAG, "Set MyView.outPutMode----B = "
						+ RenderView.exportMode);
				isExporting = false;
				FxConfig.disableB = false;
				FxRenderer.bkExporting = false;
				AnalyticsEvents.logEvent(appContext,
						"VIDEO_EXPORT_SUCCESS_FULLSCREEN");

				isExportFinished = true;
				// The path is copied from VideoCreator before that static is cleared, so the share
				// intents below still carry it.
				outputPath = VideoCreator.outputPath;
				String timeStr = "";
				if (mediaDatabase != null) {
					timeStr = SystemUtility.getTimeMinSecFormt(mediaDatabase
							.getTotalDuration());
				}

				// The second argument is true only when a non-empty export name came in the
				// intent. The duration string stays empty when there is no timeline.
				VideoEditorApplication.getInstance()
						.addExportedVideo(
								outputPath,
								TextUtils.isEmpty(exportName) ? false : true,
								exportOrdinal, timeStr);
				// For GIF exports, a path is built from the output's parent directory, its name
				// without extension and ".mp4", and the file at that path is deleted.
				if (VideoCreator.exportGif) {
					FileUtil.deleteFile(FileUtil.getParentPath(outputPath)
							+ File.separator
							+ FileUtil.removeExtension(FileUtil
									.getFileName(outputPath))
							+ ".mp4");
				}

				VideoCreator.outputPath = null;

				// Channel 0 opens ShareActivity as a new task with the timeline and draft extras.
				// The export activity is unbound and finished right away, if it is not already
				// finishing.
				if (shareChannel == 0) {
					Intent intent = new Intent();

					intent.setClass(appContext, ShareActivity.class);
					intent.putExtra("path", outputPath);

					intent.putExtra("exporttype", "4");
					intent.putExtra("date", mediaDatabase);
					intent.putExtra("isDraft", true);
					intent.putExtra("enableads", true);
					intent.putExtra("export2share", true);
					intent.putExtra("shareChannel", shareChannel);
					VideoEditorApplication.shareEntryType = 0;
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
					if (exportActivity != null
							&& !exportActivity.isFinishing()) {
						if (exportActivity instanceof ShareActivity) {
							((ShareActivity) exportActivity)
									.unbindExportService();
						} else if (exportActivity instanceof ConfigTextActivity) {
							((ConfigTextActivity) exportActivity)
									.unbindExportService();
						}
						exportActivity.finish();
						exportActivity = null;
					}
					VideoCreator.outputPath = null;
					return;

				} else if (shareChannel == 1) {
					Intent intent = new Intent();
					intent.setClass(appContext, ShareResultActivity.class);

					VideoEditorApplication.shareEntryType = 0;
					intent.putExtra("shareChannel", shareChannel);
					intent.putExtra("export2share", true);
					intent.putExtra("path", outputPath);
					intent.putExtra("trimOrCompress", false);
					intent.putExtra("date", mediaDatabase);
					intent.putExtra("glViewWidth", glExportWidth);
					intent.putExtra("glViewHeight", glExportHeight);
					intent.putExtra("exportvideoquality", exportVideoQuality);
					intent.putExtra("gif_video_activity", gifVideoActivity);
					intent.putExtra("gif_photo_activity", gifPhotoActivity);
					intent.putExtra("editor_mode", editorMode);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
					if (exportActivity != null
							&& !exportActivity.isFinishing()) {
						final BaseActivity finishingActivity = exportActivity;
						// The final local keeps a reference for the delayed runnable, because
						// exportActivity is set to null immediately after finish.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (finishingActivity.isDestroyed()) {
									return;
								}
								if (finishingActivity instanceof ShareActivity) {
									((ShareActivity) finishingActivity)
											.unbindExportService();
								} else if (finishingActivity instanceof ConfigTextActivity) {
									((ConfigTextActivity) finishingActivity)
											.unbindExportService();
								}
							}
						}, 1500);
						exportActivity.finish();
						exportActivity = null;
					}
					return;
				}

				// Channels 15, 16, 2, 8, 9, 10, 13 and 14 go to ShareBackgroundActivity without a
				// ResolveInfo. Any channel not listed here falls through and opens nothing.
				if (shareChannel == 15) {
					if (outputPath != null) {
						startShareActivity(shareChannel, outputPath, null);
					}
					return;
				} else if (shareChannel == 16) {
					if (outputPath != null) {
						startShareActivity(shareChannel, outputPath, null);
					}
					return;
				} else if (shareChannel == 2
						|| shareChannel == 8
						|| shareChannel == 9
						|| shareChannel == 10
						|| shareChannel == 14
						|| shareChannel == 13) {
					// 分享
					if (outputPath != null) {
						startShareActivity(shareChannel, outputPath, null);
					}
				} else if (shareChannel == 3
						|| shareChannel == 4
						|| shareChannel == 5
						|| shareChannel == 6
						|| shareChannel == 11
						|| shareChannel == 7) {
					if (outputPath != null) {
						ResolveInfo shareResolveInfo = (ResolveInfo) initIntent
								.getParcelableExtra("paramResolveInfo");
						startShareActivity(shareChannel, outputPath,
								shareResolveInfo);
					}
					return;
				}
				break;

			default:
				break;
			}
		}

		;
	};

	/**
	 * 1 while the bound activity is resumed and 0 after it reports a stop. handleHomeKeyBack
	 * checks it after a delay before clearing bkExporting.
	 */
	public int activityState = 1;

	/**
	 * Message 0 hides the overlay and message 1 restores it. Message 2 tries to cancel with the
	 * same double-press rule as the cancel button, except for single-video-to-GIF exports, which
	 * ignore it.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 导出界面进入后台（MSG_IS_ONSTOP）
				activityState = 0;
				Logger.info(TAG,
						"IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
				handleHomeKeyPressed();
				break;
			case 1:
				// 导出界面处于onResume()界面（MSG_IS_RESUME）
				activityState = 1;
				Logger.info(TAG,
						"IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
				handleHomeKeyBack();
				break;
			case 2:
				// 导出界面按下返回键（MSG_IS_ON_BACKKEY）
				Logger.info(TAG,
						"IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");
				if (singleVideoToGif != null
						&& singleVideoToGif
								.equals("single_video_to_gif")) {

				} else
					stopExport();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/** 导出是否正在运行 */
	public static boolean isExportRunning = false;

	/**
	 * When binding to the service, we return an interface to our messenger for
	 * sending messages to the service
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// The bind path and the legacy start path both run initFromIntent, which creates the
		// overlay window and starts the export.
		Logger.info(TAG,
				"FxBgExportService.onBind() is called~  intent:" + intent);
		initFromIntent(intent);
		return messenger.getBinder();
	}

	/**
	 * Only logs. The overlay sizes are not recalculated when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.info(TAG, "onConfigurationChanged begin");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Logger.info(TAG, "FxBgExportService.onCreate() is called~");
		super.onCreate();
		// Prefers the export activity as the context so its startActivity calls and resources are
		// used. Otherwise it falls back to the application instance.
		if (exportActivity != null) {
			appContext = (Context) exportActivity;
		} else {
			appContext = VideoEditorApplication.getInstance();
		}
		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomeLongPressed() {
				Logger.info(TAG,
						"FxBgExportService.onHomeLongPressed() is called~");

			}

			@Override
			public void onHomePressed() {
				Logger.info(TAG,
						"FxBgExportService.onHomePressed() is called~");
				// Passes true because the system is already going home, so moveToHome only shows
				// the tip and logs, without launching a home intent.
				moveToHome(true);
				isHomeKeyPressed = true;
				AnalyticsEvents.logEvent(appContext, "BG_EXPORT_ONCLICK_HOME_KEY");
			}
		});
		homeKeyWatcher.startWatch();
	}

	@Override
	public void onDestroy() {
		Logger.info(TAG, "FxBgExportService.onDestroy() is called~");
		// The static export flags are reset here as well, so a service destroyed before message 24
		// does not leave them set.
		RenderView.exportMode = false;
		RenderView.exportStarted = false;
		FxConfig.enableS0 = false;
		Logger.info(TAG, "Set MyView.outPutMode----9 = "
				+ RenderView.exportMode);
		super.onDestroy();
		if (rootLayout != null) {
			windowManager.removeView(rootLayout);
		}
		rootLayout = null;
		windowParams = null;

		if (homeKeyWatcher != null) {
			homeKeyWatcher.stopWatch();
		}
		if (screenReceiver != null) {
			screenReceiver.unregister();
		}

		// 退出导出界面要重新赋值
		if (FxConfig.previewWidthSmall == 1080
				&& FxConfig.modeA0 != 0 && FxConfig.modeB0 != 0) {
			FxConfig.previewWidthSmall = FxConfig.modeA0;
			FxConfig.previewWidth = FxConfig.modeB0;
			FxConfig.modeA0 = 0;
			FxConfig.modeB0 = 0;
		}
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Logger.info(TAG,
				"FxBgExportService.onStart() is called~ intent:" + intent
						+ " startId:" + startId);
		super.onStart(intent, startId);
		initFromIntent(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.info(TAG,
				"FxBgExportService.onUnbind() is called~  intent:" + intent);
		return super.onUnbind(intent);
	}

	/**
	 * Cancelling takes two presses within about one second. The first shows a toast and opens a
	 * one-second window, and a second press inside it calls the native abort that matches the
	 * current state.
	 */
	private void stopExport() {
		Logger.info(TAG, "stopExportTip() is called~  isfinished:"
				+ isExitPending);
		if (isExitPending) {
			// 用户确定取消导出
			if (1 == exportType) {
				Logger.info("JNIMsg",
						"VideoMuxer.nativeAbortTranscodingRunningInfo called");
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			} else if (0 == exportType) {
				if (!FxConfig.video_hw_encode_enable) {
					// 软转
					Logger.info("JNIMsg",
							"VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					// 硬转
					Logger.info("JNIMsg",
							"hw VideoEncoder.AbortEncode called");
					RenderView.encodeFrameOk = false;
					Logger.info(TAG,
							"Set encodeFrameIsNotEnded----1 = "
									+ RenderView.encodeFrameOk);
					// 打印日志，确定当前硬件异步是否启用
					Logger.info(TAG,
							"video_hw_decode_encode_asymutex_enable:"
									+ FxConfig.disableA);
					if (FxConfig.disableA) {
						VideoMuxer.nativeAbortTranscodingRunningInfo();
						VideoCreator.skipAudioSteps = true;
					}
				}
			}
			// Only flags the cancel. The file deletion and unbinding happen when the pipeline
			// delivers message 23 or 24.
			isExportAbortByUser = true;
			AnalyticsEvents.logEvent(appContext, "OUTPUT_STOP_EXPORTING");
		} else {
			// 第一次点击取消导出
			Logger.info(TAG,
					"stopExportTip() press again to exit export.");
			ToastManager
					.show(appContext.getResources().getString(R.string.stop_exporting_video_tip),
							-1, 1);
			// Background thread that sets the pending flag, then clears it one second later.
			new Thread() {
				public void run() {
					isExitPending = true;
					try {
						Thread.sleep(1000);
						isExitPending = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * 初始化导出任务管理器，开始导出
	 */
	private void startExport() {
		// The renderer must already exist, because initViews creates it. The export range is set
		// to 0 to 1 and data-init locking is turned off before the manager is built, and the
		// manager reports progress through exportHandler.
		if (exportTask == null) {
			glRenderer.setExportRange(0, 1);
			glRenderer.setDataInitLocked(false);
			glRenderer.setVolumeAdjust(true);
			exportTask = new EditorDataManager(this, glRenderer, exportHandler);
			exportTask.setViewSize(glExportWidth, glExportHeight);
			exportTask.setMediaDatabase(mediaDatabase);
			exportTask.refreshData(true, 0);
			isExporting = true;

			// Message 21 is queued rather than handled inline, so the prepared step runs after
			// this initialization returns.
			Message msg = new Message();
			msg.what = 21;
			exportHandler.sendMessage(msg);
		}
	}

	/**
	 * 导出时候显示相应的级别信息
	 */
	private void setupExportInfoTip() {
		// 导出调试信息开关
		if (Tools.isDebuggable(appContext)) {
			// Debug-only switch. Each click flips the flag stored through FxConfig.setSupportFlag
			// and changes the label text to match.
			RelativeLayout rlShowExportInfoTip = (RelativeLayout) rootLayout
					.findViewById(R.id.rl_show_exportinfo_tip);
			final TextView tvShowExportInfoTip = (TextView) rootLayout
					.findViewById(R.id.tv_show_exportinfo_tip);
			if (FxConfig.getSupportFlag(appContext)) {
				tvShowExportInfoTip.setText("关闭导出详情");
			} else {
				tvShowExportInfoTip.setText("打开导出详情");
			}
			rlShowExportInfoTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isShowExportInfo = FxConfig
							.getSupportFlag(appContext);
					if (!isShowExportInfo) {
						tvShowExportInfoTip.setText("关闭导出详情");
					} else {
						tvShowExportInfoTip.setText("打开导出详情");
					}
					FxConfig.setSupportFlag(appContext,
							!isShowExportInfo);
				}
			});
			rlShowExportInfoTip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		// 初始化导出界面GLSurfaceView布局
		glViewContainer = (RelativeLayout) rootLayout
				.findViewById(R.id.rl_fx_openglview);

		// Marks that initFromIntent may continue with the export start. initFromIntent clears it
		// again afterwards so that block runs once per initialization.
		isGlViewInit = true;
		FxManager.init();
		glRenderer = new RenderView(this, exportHandler);
		glRenderer.initViews(exportName);
		// The render view is laid out at the preview size, while FxManager's surface size is the
		// export size. The view is fully transparent and is only added to the container when
		// hardware encoding is off.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		glRenderer.getRenderView().setLayoutParams(params);
		glRenderer.getRenderView().setVisibility(View.VISIBLE);
		FxManager.setSurfaceSize(glExportWidth, glExportHeight);
		glRenderer.getRenderView().setAlpha(0);
		if (!FxConfig.video_hw_encode_enable) {
			glViewContainer.addView(glRenderer.getRenderView());
		}

		// 初始化导出界面导出参数布局
		exportLayout = (RelativeLayout) rootLayout.findViewById(R.id.fm_export);
		// The animated Bezier and wave views are looked up only when the screen-size product is
		// not 153600. updateProgress and the animation posts use the same check so they never
		// touch the missing views.
		if (VideoEditorApplication.getScreenWidth(appContext, true)
				* VideoEditorApplication.screenHeight != 153600) {
			leftFirstImage = (BezierImageView) rootLayout
					.findViewById(R.id.riv_left_first);
			rightFirstImage = (BezierImageView) rootLayout
					.findViewById(R.id.riv_right_first);

			leftSecondImage = (BezierImageView) rootLayout
					.findViewById(R.id.riv_left_second);
			rightSecondImage = (BezierImageView) rootLayout
					.findViewById(R.id.riv_right_second);

			middleImage = (BezierImageView) rootLayout
					.findViewById(R.id.riv_middle);

			waveLoadingView = (WaveLoadingView) rootLayout
					.findViewById(R.id.waveLoadingView);
		}

		progressBar = (ProgressBar) rootLayout
				.findViewById(R.id.ProgressBar_circular);
		progressText = (TextView) rootLayout
				.findViewById(R.id.ProgressBar_circular_text);
		exportTipsText = (TextView) rootLayout
				.findViewById(R.id.tv_export_tips);
		// At quality 3, GIF exports show the general tip text, while video exports show the
		// separate 1080p tip instead.
		if (exportVideoQuality == 3) {
			if (gifPhotoActivity != null
					&& gifPhotoActivity
							.equalsIgnoreCase("gif_photo_activity")) {
				((TextView) rootLayout.findViewById(R.id.tv_export_1080p_tips))
						.setVisibility(View.INVISIBLE);
				exportTipsText.setVisibility(View.VISIBLE);
			} else if (gifVideoActivity != null
					&& gifVideoActivity
							.equalsIgnoreCase("gif_video_activity")) {
				// gif从视频中生成
				((TextView) rootLayout.findViewById(R.id.tv_export_1080p_tips))
						.setVisibility(View.INVISIBLE);
				exportTipsText.setVisibility(View.VISIBLE);
			} else {
				((TextView) rootLayout.findViewById(R.id.tv_export_1080p_tips))
						.setVisibility(View.VISIBLE);
				exportTipsText.setVisibility(View.INVISIBLE);
			}
		}

		exportCancelButton = (Button) rootLayout
				.findViewById(R.id.bt_export_cancel);
		backstageButton = (Button) rootLayout
				.findViewById(R.id.bt_export_backstage);
		backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		backstageButton.getPaint().setAntiAlias(true);
		if (Prefs.getOutputBackgroundType(
				appContext, 0) == 0) {
			backstageButton.setVisibility(View.VISIBLE);
		} else {
			backstageButton.setVisibility(View.GONE);
		}
		// The cancel button logs the clip count, then goes through stopExport, so it also needs
		// two presses. It reads mediaDatabase without a null check.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.info(TAG,
						"bt_export_cancel.onClick is called~");
				JSONObject clipNumJson = new JSONObject();
				try {
					clipNumJson.put("片段数", mediaDatabase.getClipArray().size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AnalyticsUtil.trackEvent("取消导出", clipNumJson);
				stopExport();
			}
		};
		exportCancelButton.setOnClickListener(onClickListener);

		// 隐藏导出界面的后台导出按钮
		backstageButton.setVisibility(View.GONE);
		// 设置后台导出按钮点击事件
		backstageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				moveToHome(false);
			}
		});
		TextView tvFullContext = (TextView) rootLayout
				.findViewById(R.id.tv_full_context);
		onInitComplete();
	}

	/**
	 * 处理Home键返回通知
	 */
	private void handleHomeKeyBack() {
		Logger.info(TAG,
				"FxBgExportService.onHomeKeyBackHandler() is called~  isExporting:"
						+ isExporting);
		// Does nothing unless an export is running and the overlay exists.
		if (!isExporting || rootLayout == null || windowParams == null) {
			return;
		}

		// Puts the overlay back to full screen size and makes it opaque.
		windowParams.width = windowWidth;
		windowParams.height = windowHeight;
		windowParams.alpha = 1;
		windowManager.updateViewLayout(rootLayout, windowParams);
		// After 500 ms, bkExporting is cleared only if the activity is still resumed, so a stop
		// that follows quickly keeps background mode on.
		incomingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(activityState == 1)
					FxRenderer.bkExporting = false;
			}
		}, 500);
	}

	/**
	 * 处理Home键进入后台处理
	 */
	private void handleHomeKeyPressed() {
		Logger.info(TAG,
				"FxBgExportService.onHomeKeyPressedHandler() is called~  isExporting:"
						+ isExporting);
		if (!isExporting || rootLayout == null || windowParams == null) {
			return;
		}

		// Sets the background flag first, so progress updates from here on also go to the
		// notification, then shrinks the overlay to a transparent 1x1 window.
		FxRenderer.bkExporting = true;

		windowParams.width = 1;
		windowParams.height = 1;
		windowParams.alpha = 0;
		windowManager.updateViewLayout(rootLayout, windowParams);
	}

	private void initWindow() {
		// Builds a TYPE_PHONE overlay anchored at the bottom right, starting at full screen size.
		// The home-key handlers later change only its width, height and alpha.
		windowParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		Logger.info(TAG, "mWindowManager--->" + windowManager);

		windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		windowParams.format = 1;
		windowParams.flags = 8;
		windowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		windowParams.x = 0;
		windowParams.y = 0;
		windowParams.width = windowWidth;
		windowParams.height = windowHeight;

		LayoutInflater inflater = LayoutInflater.from(getApplication());

		// The smaller layout is chosen by the same screen-size product check used in initViews.
		if (VideoEditorApplication.getScreenWidth(appContext, true)
				* VideoEditorApplication.screenHeight == 153600) {
			rootLayout = (RelativeLayout) inflater.inflate(
					R.layout.activity_fullscreen_export_480x320, null);
		} else {
			rootLayout = (RelativeLayout) inflater.inflate(
					R.layout.activity_fullscreen_export, null);
		}
		// The window is added before the measure pass, and rootLayout must exist before initViews
		// looks up its children.
		windowManager.addView(rootLayout, windowParams);
		rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
	}

	/**
	 * 进入后台处理
	 */
	private void moveToHome(boolean type) {
		// Shows the background-export tip as a five-second toast when the preference check returns
		// false.
		if (!Prefs.shouldShowBackgroundExportTip
				(exportActivity)) {
			ToastManager.showResourceWithOptions(R.string.background_export_tips, Gravity.BOTTOM,
					5000);
		}
		// With no activity to start from, NEW_TASK is needed because the service itself launches
		// the home intent.
		if (!type) {
			Intent home = new Intent();
			home.setAction(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			if (exportActivity != null) {
				exportActivity.startActivity(home);
			} else {
				home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(home);
			}
		}

		AnalyticsEvents.logEvent(appContext, "BG_EXPORT_ONCLICK_TO_HOME");
	}

	/**
	 * 更新导出进度
	 */
	private void updateProgress(int progress) {
		// Requires initViews to have run. The wave view is updated only under the same screen-size
		// check that decided whether it was looked up.
		progressBar.setProgress(progress);
		if (VideoEditorApplication.getScreenWidth(appContext, true)
				* VideoEditorApplication.screenHeight != 153600) {
			waveLoadingView.setProgressValue(progress);
		}
		progressText.setText(progress + "%");
	}

	/**
	 * NEW_TASK is set because appContext may be the application rather than an activity. The
	 * export activity is unbound and finished when it is still alive.
	 */
	private void startShareActivity(int shareChannel, String path,
			ResolveInfo resolveInfo) {
		Intent intent = new Intent();
		intent.setClass(appContext, ShareBackgroundActivity.class);
		intent.putExtra("shareChannel", shareChannel);
		intent.putExtra("path", path);
		intent.putExtra("date", mediaDatabase);
		if (resolveInfo != null) {
			intent.putExtra("paramResolveInfo", resolveInfo);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
		if (exportActivity != null && !exportActivity.isFinishing()) {
			if (exportActivity instanceof ShareActivity) {
				((ShareActivity) exportActivity)
						.unbindExportService();
			} else if (exportActivity instanceof ConfigTextActivity) {
				((ConfigTextActivity) exportActivity)
						.unbindExportService();
			}
			exportActivity.finish();
			exportActivity = null;
		}
	}

	/** 保存草稿 */
	public void saveDraft() {
		// Saving runs on its own thread. Callers in the end handler reach here from a runnable
		// posted one second after the export ends.
		new Thread() {
			@Override
			public void run() {
				VideoEditorApplication.getInstance()
						.getDraftManager().saveDraft(mediaDatabase);
			}
		}.start();
	}

	/**
	 * 初始化导出数据
	 */
	void initFromIntent(Intent intent) {
		Logger.info(TAG, "FxBgExportService.init() is called~ intent:" + intent);
		// isExportRunning is reset before the null check, so even a null intent marks no export as
		// running.
		isExportRunning = false;
		if (intent == null) {
			return;
		}

		Logger.info(TAG, "init begin");
		initIntent = intent;
		// Each new intent starts in foreground mode. Background mode is turned on again only by a
		// stop message.
		FxRenderer.bkExporting = false;

		// 时间线数据
		mediaDatabase = (MediaDatabase) initIntent
				.getSerializableExtra("serializableImgData");

		// 导出清晰度
		exportVideoQuality = initIntent.getIntExtra("exportvideoquality",
				1);

		// 当前手机屏幕分辨率
		screenWidth = VideoEditorApplication.screenWidth;
		screenHeight = VideoEditorApplication.screenHeight;
		windowWidth = screenWidth;
		windowHeight = screenHeight;
		// The preview size defaults to the screen size when the intent gives no view size.
		glWidth = initIntent.getIntExtra("glViewWidth", screenWidth);
		glHeight = initIntent.getIntExtra("glViewHeight", screenHeight);

		shareChannel = initIntent.getIntExtra("shareChannel", 0);
		String exportType = initIntent.getStringExtra("exporttype");
		exportName = initIntent.getStringExtra("name");
		gifVideoActivity = initIntent.getStringExtra("gif_video_activity");
		gifPhotoActivity = initIntent.getStringExtra("gif_photo_activity");
		singleVideoToGif = initIntent.getStringExtra("singleVideoToGif");
		editorMode = initIntent.getStringExtra("editor_mode");
		exportOrdinal = initIntent.getIntExtra("ordinal", 0);
		if (exportType != null) {
			Integer.valueOf(exportType).intValue();
		}
		editorType = initIntent.getStringExtra("editorType");
		if (editorType == null) {
			editorType = "";
		}

		boolean horScreen = false;
		// Landscape is taken from the requested view size, not from the device orientation.
		if (glWidth > glHeight) {
			horScreen = true;
		}

		boolean myviewFillout = false;
		if (horScreen == true) {
			// bizhi is the long side divided by the short side. Qualities 2 and 3 keep
			// previewWidthSmall as the base, and other qualities pick a base using the ratio
			// thresholds 1.3 and 1.7.
			float bizhi = glWidth * 1.0f / glHeight;
			int current_ratioMax = FxConfig.previewWidthSmall;
			if (exportVideoQuality == 2
					|| exportVideoQuality == 3) {

			} else {
				if (bizhi < 1.3f) {
					current_ratioMax = FxConfig.thumbWidth;
				} else if (bizhi < 1.7f) {
					current_ratioMax = FxConfig.thumbHeight;
				} else {
					current_ratioMax = FxConfig.lowWidth;
				}
			}
			// Rounded down to a multiple of 8 and compared only with the screen width, which
			// decides between fitting to the portrait width and swapping to landscape bounds.
			int oglv_width = (int) (current_ratioMax * bizhi) / 8 * 8;
			int oglv_height = current_ratioMax / 8;
			screenWidth = VideoEditorApplication.screenWidth;
			screenHeight = VideoEditorApplication.screenHeight;
			if (oglv_width <= screenWidth) {
				// 需要以宽度为准进行填充
				if (glWidth * screenHeight / glHeight > screenWidth) {
					glHeight = (screenWidth * glHeight) / glWidth;
					glWidth = screenWidth;
				} else {
					glWidth = (glWidth * screenHeight) / glHeight;
					glHeight = screenHeight;
				}
				myviewFillout = true;
				horScreen = false;
			} else {
				// 需要以高度为准进行填充 交换宽高
				myviewFillout = false;
				// Swaps the screen bounds so the fit is done in landscape. The screenWidth and
				// screenHeight fields stay swapped after this.
				screenWidth = screenHeight;
				screenHeight = VideoEditorApplication.screenWidth;
				if (glHeight * screenWidth / glWidth > screenHeight) {
					glWidth = (glWidth * screenHeight) / glHeight;
					glHeight = screenHeight;
				} else {
					glHeight = (glHeight * screenWidth) / glWidth;
					glWidth = screenWidth;
				}
				myviewFillout = false;
			}
		} else {
			float bizhi = glHeight * 1.0f / glWidth;
			int current_ratioMax = FxConfig.previewWidthSmall;

			if (exportVideoQuality == 2
					|| exportVideoQuality == 3) {

			} else {
				if (bizhi < 1.3f) {
					current_ratioMax = FxConfig.thumbWidth;
				} else if (bizhi < 1.7f) {
					current_ratioMax = FxConfig.thumbHeight;
				} else {
					current_ratioMax = FxConfig.lowWidth;
				}
			}
			int oglv_width = (int) (current_ratioMax * bizhi) / 8;
			int oglv_height = current_ratioMax / 8;
			screenWidth = VideoEditorApplication.screenWidth;
			screenHeight = VideoEditorApplication.screenHeight;
			// 需要以高度为准进行填充
			if ((glWidth * screenHeight) / glHeight > screenWidth) {
				glHeight = (int) ((screenWidth * glHeight) / glWidth);
				glWidth = screenWidth;
				myviewFillout = false;
			} else {
				glWidth = (glWidth * screenHeight) / glHeight;
				glHeight = screenHeight;
				myviewFillout = false;
			}
		}
		Logger.info(TAG,
				"onCreate formatExportSize befor glWidth:" + glWidth
						+ " glHeight:" + glHeight);
		// Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, are snapped to
		// the exact value. For example, 1072x1904 becomes 1080x1920.
		int diffVal = 16;
		if (Math.abs(glWidth - 720) <= diffVal
				&& Math.abs(glHeight - 1280) <= diffVal) {
			glWidth = 720;
			glHeight = 1280;
		} else if (Math.abs(glHeight - 720) <= diffVal
				&& Math.abs(glWidth - 1280) <= diffVal) {
			glWidth = 1280;
			glHeight = 720;
		}
		if (Math.abs(glWidth - 1080) <= diffVal
				&& Math.abs(glHeight - 1920) <= diffVal) {
			glWidth = 1080;
			glHeight = 1920;
		} else if (Math.abs(glHeight - 1080) <= diffVal
				&& Math.abs(glWidth - 1920) <= diffVal) {
			glWidth = 1920;
			glHeight = 1080;
		}
		Logger.info(TAG,
				"onCreate formatExportSize after glWidth:" + glWidth
						+ " glHeight:" + glHeight);

		// The swapped-landscape branch exports landscape and swaps the preview to portrait. The
		// width-fitted branch exports landscape without swapping, and portrait sources export
		// portrait.
		if (horScreen == true) {
			// 横屏：导出宽高取大小值，预览宽高互换
			glExportWidth = Math.max(glWidth, glHeight);
			glExportHeight = Math.min(glWidth, glHeight);
			glWidth = glExportHeight;
			glHeight = glExportWidth;
		} else if (myviewFillout == true) {
			glExportWidth = Math.max(glWidth, glHeight);
			glExportHeight = Math.min(glWidth, glHeight);
		} else {
			glExportHeight = Math.max(glWidth, glHeight);
			glExportWidth = Math.min(glWidth, glHeight);
		}
		// GIFs are scaled so the long side is 320, 480 or 640 for quality 1, 2 or 3, and 640
		// otherwise. Example: a 1080x1920 export at quality 1 gives a ratio of 0.5625, a height of
		// 320 and a width of (int)(320*0.5625) = 180.
		if ((gifPhotoActivity != null && gifPhotoActivity
				.equalsIgnoreCase("gif_photo_activity"))
				|| (gifVideoActivity != null && gifVideoActivity
						.equalsIgnoreCase("gif_video_activity"))) {

			int bizhiWidth = 640;
			switch (exportVideoQuality) {
			case 1:
				bizhiWidth = 320;
				break;
			case 2:
				bizhiWidth = 480;
				break;
			case 3:
				bizhiWidth = 640;
				break;
			default:
				break;
			}
			float bizhi = glExportWidth * 1.0f / glExportHeight;
			if (glExportWidth > glExportHeight) {
				glExportWidth = bizhiWidth;
				glExportHeight = (int) (glExportWidth / bizhi);
			} else {
				glExportHeight = bizhiWidth;
				glExportWidth = (int) (glExportHeight * bizhi);
			}
		}

		// 注册电源广播监听器
		screenReceiver = new ScreenStateReceiver(this);
		// Only records whether the screen is on. The flag is written here and not read anywhere in
		// the service.
		screenReceiver
				.registerListener(new ScreenStateReceiver.ScreenStateListener() {
					@Override
					public void onScreenOn() {
						// 系统亮屏
						Logger.info(TAG, "onScreenOn");
						isScreenOn = true;
					}

					@Override
					public void onScreenOff() {
						// 系统息屏（灭屏）
						Logger.info(TAG, "onScreenOff");
						isScreenOn = false;
					}
				});

		// The window must exist before initViews searches its layout, and initViews must create
		// the renderer before startExport uses it.
		initWindow();
		initViews();

		if (isGlViewInit) {
			isGlViewInit = false;
			setupExportInfoTip();
			updateProgress(0);
			startExport();

			// The Bezier images appear in pairs at 300 ms and 800 ms, then the middle one at 1300
			// ms. Each flies for 1500 ms toward the wave view.
			if (VideoEditorApplication.getScreenWidth(appContext, true)
					* VideoEditorApplication.screenHeight != 153600) {
				exportHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						leftFirstImage.setVisibility(View.VISIBLE);
						rightFirstImage.setVisibility(View.VISIBLE);
						startBezierAnimation(leftFirstImage, 1500);
						startBezierAnimation(rightFirstImage, 1500);
					}
				}, 300);

				exportHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						leftSecondImage.setVisibility(View.VISIBLE);
						rightSecondImage.setVisibility(View.VISIBLE);
						startBezierAnimation(leftSecondImage, 1500);
						startBezierAnimation(rightSecondImage, 1500);
					}
				}, 800);

				exportHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						middleImage.setVisibility(View.VISIBLE);
						startBezierAnimation(middleImage, 1500);
					}
				}, 1300);
			}
			Logger.info(
					TAG,
					"onWindowFocusChanged glWidth:" + glRenderer.getRenderView().getWidth()
							+ " glHeight:" + glRenderer.getRenderView().getHeight()
							+ " glExportWidth:" + glExportWidth
							+ " glExportHeight:" + glExportHeight);
		}
	}

	private void startBezierAnimation(BezierImageView bezierImageView,
			int duration) {
		// The start point is the view's left edge in window coordinates, at the vertical middle of
		// its own top and bottom.
		int[] location = new int[2];
		bezierImageView.getLocationInWindow(location);
		bezierImageView.setStartPosition(new Point(location[0],
				bezierImageView.getTop()
						+ (bezierImageView.getBottom() - bezierImageView
								.getTop()) / 2));
		location = new int[2];
		waveLoadingView.getLocationInWindow(location);
		// The end point centres the image horizontally over the wave view and lines up its bottom
		// with the wave view's bottom, using layout positions relative to the parent.
		bezierImageView.setEndPosition(new Point(waveLoadingView.getLeft()
				+ (waveLoadingView.getRight() - waveLoadingView.getLeft()) / 2
				- bezierImageView.getWidth() / 2, waveLoadingView.getBottom()
				- bezierImageView.getHeight()));
		bezierImageView.startBezierAnimation(duration);
	}

	/**
	 * Called at the end of initViews and has an empty body.
	 */
	private void onInitComplete() {
	}
}
