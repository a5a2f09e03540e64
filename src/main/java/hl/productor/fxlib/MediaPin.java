/*
 * Puts one media item of an editor timeline onto the GL renderer. Still images are decoded, scaled
 * and uploaded as bitmaps. Video plays through a MediaPlayer into a SurfaceTexture for preview,
 * and during export it is pulled frame by frame from a MediaCodecDecoder or from VideoProvider
 * into a byte buffer. The player, its SurfaceTexture, the video texture, both decoders and the
 * decode buffer are static, so every MediaPin shares them, and the static helpers act through the
 * instance returned by getInstance. prepareFrame is the per-frame entry: it picks the image,
 * preview or export path, reloads the source when the clip or file changes, and keeps clip timing
 * in static fields. Player and SurfaceTexture callbacks set shared flags such as isVideoPrepared
 * and isUpdated, which the frame path and the play, pause, seek and mute calls read.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.common.FxVolumeManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import engine.media.decoder.MediaCodecDecoder;
import app.render.RenderView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Implements the renderable item and listens to both the SurfaceTexture and the shared
 * MediaPlayer. Because the player and its texture are static, callbacks from whichever instance
 * loaded the video change state that every instance sees.
 */
@SuppressLint("NewApi")
public class MediaPin implements Renderable, SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	/**
	 * Chooses the branch taken by prepareFrame and render. Image and Video have their own frame
	 * paths, while Camera and Unknown only get shader or readiness setup in render.
	 */
	MediaType type = MediaType.Unknown;
	/**
	 * Path handed to BitmapFactory, MediaPlayer or the decoders. prepareFrame compares it with
	 * currentVideoFile by reference (!=), so a new clip is detected only when a different String
	 * object is set here.
	 */
	String sourcePath = "";
	/**
	 * Decoded, possibly rescaled image waiting to be uploaded. prepareFrame recycles it and sets
	 * it to null once the upload succeeds, so it is decoded again only when it is null.
	 */
	Bitmap previewBitmap = null;
	/**
	 * Target that every draw and upload call writes to. It must be set through setRenderer before
	 * prepareFrame, applyRotation or any draw method runs, because those methods dereference it
	 * without a null check.
	 */
	FxFrame renderer = null;
	/**
	 * Reported by isReady. It is set after a preview image is loaded or a shader texture is
	 * created, and render sets it directly for types without setup.
	 */
	boolean isPreviewReady = false;

	/**
	 * True once the current image has reached the renderer. It stops prepareFrame from uploading
	 * again, and it is cleared at the start of an export (renderTime 0) so each export uploads the
	 * image afresh.
	 */
	public boolean bitmapUpdated = false;

	/**
	 * 4x4 texture transform, filled from a SurfaceTexture after each updateTexImage or replaced by
	 * one of the fixed matrices below. isRotationAllowed reads it, so it must be refreshed before
	 * that check runs.
	 */
	float[] videoMatrix = new float[16];
	/**
	 * Set by onFrameAvailable and cleared after the preview path draws. It tells prepareFrame that
	 * the SurfaceTexture holds a frame it has not consumed yet.
	 */
	boolean isUpdated = false;
	/**
	 * Rotation applied by applyRotation. When useRotateDegree is false, loadPreviewImage replaces
	 * it with the rotation read from the image file.
	 */
	int rotateDegree = 0;

	/**
	 * When true, the degree given to setRotateState takes priority over the file's own rotation,
	 * and loadPreviewImage skips applyRotation.
	 */
	boolean useRotateDegree = false;
	/**
	 * Frame size used by the export paths. The software path fills it from VideoProvider, rounds
	 * the width and may halve both values; the direct-copy buffer uploads use it as the buffer
	 * size.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	/**
	 * Seconds per frame of the loaded file, computed as 1 / FPS when the software export loads a
	 * clip.
	 */
	double videoTimeStep;
	/**
	 * Last accepted volume in the range 0 to 1. setMute restores it when it unmutes.
	 */
	float videoVolume = 1.0f;
	/**
	 * Set when a decoder reports no more frames for the current clip. Export then stops decoding
	 * until a new clip load clears it.
	 */
	boolean outputEnd = false;

	/**
	 * Number of export frames emitted for the current clip. It is reset to 1 on a clip change and
	 * multiplied by 0.04 s to get the timestamp the decoder must reach.
	 */
	public int frameCounter = 0;
	/**
	 * Counts prepareFrame calls since the preview player was last (re)loaded.
	 */
	public int framePrepCount = 0;
	public ClipEntity clipEntity = null;

	/**
	 * The single preview player shared by all instances. Null means no video is loaded, so every
	 * method that uses it checks for null first or catches the exception and drops it.
	 */
	static MediaPlayer mediaPlayer = null;
	static ShaderProgram imageShader = null;
	/**
	 * Receives the player's frames into videoTexture. loadPreviewVideo releases and recreates it
	 * each time, and the preview path calls updateTexImage on it.
	 */
	static SurfaceTexture surfaceTexture = null;
	/**
	 * Texture the preview path draws from. It is created with each new player, and also by
	 * initCameraShader.
	 */
	static FxFrame videoTexture = null;
	static ShaderProgram cameraShader = null;
	/**
	 * Software decoder whose instance methods set trim points and report size, FPS and rotation
	 * during export. clearAll creates it if it is missing.
	 */
	static VideoProvider videoProvider = null;
	/**
	 * Direct, native-order buffer that VideoProvider.nextFrame fills and the renderer reads during
	 * software export. clearAll sizes it once for the largest frame allowed by maxDecodeWidth
	 * times maxDecodeHeight.
	 */
	public static ByteBuffer decodeBuffer = null;
	/**
	 * Texture holding the blurred background of an image. prepareFrame refuses to draw (returns
	 * false) while it is not valid.
	 */
	FxFrame bgTexture = new FxFrame();
	Integer frameLock = 0;
	Integer playerLock = 0;
	/**
	 * Timestamp in seconds of the last frame decoded for export. A frame is shown only after it
	 * reaches the target for the current output frame; it goes back to 0 at clip end or on clip
	 * change.
	 */
	public float videoDecTimeStamp = 0.0f;

	/**
	 * Source of the video currently loaded in the player or decoder. resetVideoFilePath and an
	 * export reset set it to "" so the next prepareFrame reloads.
	 */
	private static String currentVideoFile = "";
	/**
	 * Timeline time in seconds at which the loaded clip begins. prepareFrame measures renderTime
	 * against it to find when the clip is over.
	 */
	private static float currentVideoStartTime = 0.0f;
	/**
	 * Clip lengths in seconds kept across export calls. lastClipDuration is the current clip's
	 * trimmed length minus export_run_time, and its value is copied into prevClipDuration on the
	 * next call.
	 */
	static float lastClipDuration, prevClipDuration;

	/**
	 * Width and height limits of the decode buffer, taken from FxConfig.previewHeight and
	 * FxConfig.maxWidth as written. The software export halves a frame whose area is larger than
	 * their product.
	 */
	static int maxDecodeWidth = FxConfig.previewHeight;
	static int maxDecodeHeight = FxConfig.maxWidth;
	/**
	 * Crop rectangle in source-picture coordinates. All four at zero means draw the whole frame,
	 * and isDirectDraw also requires that. The software export halves them together with an
	 * oversized frame.
	 */
	public int topLeftX = 0;
	public int topLeftY = 0;
	public int adjustWidth = 0;
	public int adjustHeight = 0;
	/**
	 * Full size of the source picture. It is used to scale the crop rectangle into bitmap pixels
	 * and to spot a crop that covers the whole picture.
	 */
	public int picWidth = 0;
	public int picHeight = 0;
	/**
	 * Rotation of the source in degrees. rotation % 180 decides whether width and height are
	 * treated as swapped; the preview video path subtracts rotationOffset first.
	 */
	public int rotation = 0;
	public int rotationOffset = 0;

	/**
	 * Preview frames requested with no new video frame since the player started. After 100 such
	 * misses the player is reloaded.
	 */
	int noVideoDataTimes = 0;

	/**
	 * Instance behind the static helpers. clearAll sets it to null, so the next getInstance
	 * creates and registers a new one.
	 */
	public static MediaPin instance = null;

	/**
	 * Video size cached from the player, reset to 0 on each load and read again only while either
	 * value is 0.
	 */
	public int curVideoWidth = 0;
	public int curVideoHeight = 0;
	/**
	 * True from a player (re)load until two frames have been drawn. While true, missing frames
	 * count toward the reload limit.
	 */
	boolean isVideoFirstPlay = false;
	/**
	 * External mute request. While true, setMute treats every call as a request to mute and
	 * setMultiVolume leaves the volume alone.
	 */
	boolean muteExt = false;

	/**
	 * Current mute state as last applied to the player by setMute.
	 */
	private boolean isVideoMute = false;

	/**
	 * True once the player is prepared and ready for seeks. It is cleared whenever the player is
	 * released, completes, errors or is about to be prepared.
	 */
	public static boolean isVideoPrepared = false;

	/**
	 * Number of image frames emitted during export. It is subtracted as 0.04 s each when
	 * export_run_time is computed for a following video clip.
	 */
	public static int latestPicOutputCount = 0;

	// cleared when the hardware decoder aborts before delivering a frame
	public static boolean isHwDecodeOk = true;

	/**
	 * Frames drawn since the player last loaded. The second draw ends the first-play phase.
	 */
	public static int hasVideoDataTimes = 0;

	/**
	 * Static entry that pauses the shared player through the singleton.
	 */
	public static void pauseVideoStatic() {

		Logger.info("MediaPin", "BlackScreen-MediaPin.pauseVideoStatic entry ");
		getInstance().pauseVideo();
	}

	/**
	 * Starts the shared player through playVideoForce. Unlike playVideo, this really calls start.
	 */
	public static void playVideoStatic() {
		Logger.info("MediaPin", "BlackScreen-MediaPin.playVideoStaticForce entry ");
		getInstance().playVideoForce();
	}

	/**
	 * Stops and releases the shared player without taking playerLock. Any exception is swallowed,
	 * and in that case the field stays set.
	 */
	public static void releaseMediaPlayer() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				isVideoPrepared = false;
				mediaPlayer = null;
				Logger.info("MediaPin", "SET_PLAYER_NULL releaseMediaPlayer");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forgets the loaded video so the next preview or export frame sees a different source and
	 * reloads. The player itself stays alive.
	 */
	public static void resetVideoFilePath() {
		Logger.info("ClearVideoPath", "MediaPin.resetVideoFilePath");
		currentVideoFile = "";

		isVideoPrepared = false;
	}

	/**
	 * Releases the shared player under playerLock. If stop or release throws, the field is still
	 * cleared, so a broken player is never reused.
	 */
	private void stopVideo() {

		synchronized (playerLock) {
			Logger.info("MediaPin", "BlackScreen-MediaPin.stopVideo entry player1:" + mediaPlayer);
			if (mediaPlayer == null) {
				return;
			}
			Logger.info("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + mediaPlayer);
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				isVideoPrepared = false;
				mediaPlayer = null;
				Logger.info("MediaPin", "SET_PLAYER_NULL stopVideo---1");
			} catch (Exception ex) {
				Logger.info("MediaPin", "BlackScreen-MediaPin.stopVideo entry player2:" + mediaPlayer);
				ex.printStackTrace();
				mediaPlayer = null;
				Logger.info("MediaPin", "SET_PLAYER_NULL stopVideo---2");
			}
		}
	}

	/**
	 * Static entry for stopVideo, going through the singleton.
	 */
	public static void stopVideoStatic() {

		Logger.info("MediaPin", "BlackScreen-MediaPin.stopVideoStatic entry player1:" + mediaPlayer);
		getInstance().stopVideo();
	}

	/**
	 * Hardware decoder used by the export path when video_hw_decode_enable is set. It is created
	 * by loadFileByDecoder and dropped by stopDecoder.
	 */
	public static MediaCodecDecoder mMediaCodecDecoder = null;

	/**
	 * Stops and drops the hardware decoder. Export calls this before loading the next clip,
	 * because loadFileByDecoder does nothing while a decoder exists.
	 */
	public static void stopDecoder() {
		if (mMediaCodecDecoder != null) {
			mMediaCodecDecoder.stop();
			Logger.info("MediaPin", "mMediaCodecDecoder stop begin");
			mMediaCodecDecoder = null;
		}

		// When the last hardware run ended without a good frame, hardware decoding is switched off
		// in both the live and backup flags for the rest of the session, and the device model and
		// GL info are logged as an analytics event.
		if (isHwDecodeOk == false) {
			FxConfig.video_hw_decode_enable = false;
			FxConfig.video_hw_decode_enable_bak = false;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("model", DeviceUtil.getModel());
			map.put("gpu", GLEnvState.glVersionName + "_" + GLEnvState.glExtensions);
			AnalyticsEvents.logEventWithParams(VideoEditorApplication.getInstance(), "HW_DECODER_ABORT_GPU_INFO", map);
		}

	}

	/**
	 * Resets the shared playback state and drops the singleton. It also creates the VideoProvider
	 * and, only if missing, allocates the decode buffer. The buffer size depends on
	 * GLEnvState.sampleCount, which a saved preference overrides when one is stored.
	 */
	public static void clearAll() {
		resetVideoFilePath();
		Logger.info("ClearVideoPath", "MediaPin.clear");
		releaseMediaPlayer();
		instance = null;
		if (videoProvider == null) {
			videoProvider = new VideoProvider();
		}

		if (decodeBuffer == null) {
			int decFlag = Prefs.getVideoDecFlag(VideoEditorApplication.getInstance(), -1);
			if (decFlag != -1) {
				GLEnvState.sampleCount = decFlag;
			}
			Logger.info("MediaPin", "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + GLEnvState.sampleCount);
			// A sampleCount of 1 gets 3 bytes per pixel and any other value 2, plus 128 spare
			// bytes. For example, limits of 1280 and 720 give 2,764,928 bytes at 3 bytes per
			// pixel.
			if (GLEnvState.sampleCount == 1) {
				decodeBuffer = ByteBuffer.allocateDirect((maxDecodeWidth * maxDecodeHeight * 3) + 128)
						.order(ByteOrder.nativeOrder());
			} else {
				decodeBuffer = ByteBuffer.allocateDirect((maxDecodeWidth * maxDecodeHeight * 2) + 128)
						.order(ByteOrder.nativeOrder());
			}
		}
	}

	/**
	 * Lazily creates the shared instance without synchronization, so callers are expected to use
	 * it from one thread.
	 */
	public static MediaPin getInstance() {
		if (instance == null) {
			instance = new MediaPin();
		}

		return instance;
	}

	/**
	 * Reads the player position into a local first, so a concurrent release that nulls the field
	 * cannot cause a null dereference. It returns 0 when there is no player or the call throws.
	 */
	public static int getCurrentPositionStatic() {
		MediaPlayer player = mediaPlayer;
		if (player == null)
			return 0;
		try {
			return player.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same position read as getCurrentPositionStatic, with logging; 0 means no player or a failed
	 * call.
	 */
	private int getVideoTime() {
		MediaPlayer player = mediaPlayer;
		if (player == null)
			return 0;
		try {
			int pos = player.getCurrentPosition();
			Logger.info("MediaPin", "MediaPin.getVideoTime player1:" + mediaPlayer + " pos:" + pos);
			return pos;
		} catch (Exception ex) {
			Logger.info("MediaPin", "MediaPin.getVideoTime player2:" + mediaPlayer);
			ex.printStackTrace();
		}
		return 0;
	}

	public static int getVideoTimeStatic() {
		Logger.info("MediaPin", "MediaPin.getVideoTimeStatic entry player:" + mediaPlayer);
		return getInstance().getVideoTime();
	}

	/**
	 * Registering with ShaderRegistry ties each new instance to GL object management as soon as it
	 * exists.
	 */
	public MediaPin() {
		Logger.info("MediaPin", "MediaPin construct");
		Logger.info("TimeTag", "GLObjectManager.AddObject MediaPin()");
		ShaderRegistry.register(this);
	}

	/**
	 * True only when direct drawing is enabled in FxConfig and no crop rectangle is set. In that
	 * case frames are drawn whole with no rotation or crop handling.
	 */
	private boolean isDirectDraw() {
		if (FxConfig.directDrawEnabled && topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setClip(ClipEntity e) {
		this.clipEntity = e;
	}

	/**
	 * Draws the next hardware-decoded frame cropped to the crop rectangle. The frame size is
	 * passed in already swapped for 90/270. It blocks, requesting frames until one is ready, then
	 * latches it into the SurfaceTexture and reads its transform.
	 */
	public void drawDecoderFrame(int videoWidth, int videoHeight, int rotationPiPing) {
		mMediaCodecDecoder.requestFrame();
		while (!mMediaCodecDecoder.hasFrame()) {
			mMediaCodecDecoder.requestFrame();
		}

		SurfaceTexture mSurfaceTexture = mMediaCodecDecoder.getSurfaceTexture();
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(videoMatrix);

		// A frame arrived, so the decoder counts as working, and stopDecoder will not disable
		// hardware decoding.
		isHwDecodeOk = true;
		Logger.info("MediaPin", "mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation);
		// Java's % keeps the sign, so 450 becomes 90 but -90 stays -90. That is why each branch
		// below also tests the negative equivalent.
		rotationPiPing = rotationPiPing % 360;
		Logger.info("MediaPin",
				"mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation + "rotation1=" + rotationPiPing);

		// Rotation starts at 0 on every frame. If the decoder's matrix already carries its
		// rotation, a fixed matrix replaces it; otherwise the renderer is rotated instead.
		renderer.setRotation(0.0f);
		if (rotationPiPing == 0) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = flipVerticalMatrix.clone();
			} else {
				renderer.setRotation(0.0f);
			}

		} else if (rotationPiPing == 90 || rotationPiPing == -270) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = rotate90Matrix.clone();
			} else {
				renderer.setRotation(90.0f);
			}
		} else if (rotationPiPing == 180 || rotationPiPing == -180) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = rotate180Matrix.clone();
			} else {
				renderer.setRotation(180.0f);
			}
		} else if (rotationPiPing == -90 || rotationPiPing == 270) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = rotate270Matrix.clone();
			} else {
				renderer.setRotation(270.0f);
			}
		}
		// The decoder frame must be released after drawing, or the next requestFrame loop cannot
		// get another one.
		FxFrame sourceFrame = mMediaCodecDecoder.getFxFrame();
		renderer.drawFxFrame(sourceFrame, videoMatrix, videoWidth, videoHeight, topLeftX, topLeftY, adjustWidth,
				adjustHeight);
		mMediaCodecDecoder.releaseFrame();

	}
	/**
	 * Fixed 4x4 texture matrices, named by the orientation they are chosen for, that replace the
	 * decoder's transform when isRotationAllowed accepts it.
	 */
	public static final float[] flipVerticalMatrix = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f };
	public static final float[] rotate90Matrix = new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f };
	public static final float[] rotate180Matrix = new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f };
	public static final float[] rotate270Matrix = new float[] { 0.0f, -1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f };

	/**
	 * Builds the shader pair used for the Camera type. The vertex stage flips the texture y
	 * coordinate (1 - y) before applying video_matrix, and the fragment stage samples an external
	 * texture. It also creates and configures a new texture and marks the item ready.
	 */
	void initImageShader() {
		imageShader = new ShaderProgram(
				"uniform mat4 video_matrix; void main(){\n"
						+ "vec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\n"
						+ "float uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\n"
						+ "gl_Position=pos;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv.y=1.0-uv.y;\n"
				+ "uv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n", "");
		imageShader.setFragmentSource("#version 100\n" + "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n" + "varying vec2 hlf_texcoord;\n"
				+ "uniform samplerExternalOES sTexture1;\n" + "uniform mat4 texture_matrix;\n" + "void main() {\n"
				+ " vec4 uv=vec4(hlf_texcoord.xy,0,0);\n" + "  gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		final float scale = 1;
		final QuadMesh quad_mesh = new QuadMesh(2 * scale, 2 * scale);

		// Generates a texture and sets its parameters on the GL thread; glGenTextures needs a
		// current GL context.
		int[] text = new int[1];
		GLES20.glGenTextures(1, text, 0);
		int texId = text[0];
		FxFrame texSource = new FxFrame(texId);

		GLES20.glBindTexture(0x8D65, texId);
		GLES20.glTexParameterf(0x8D65, 0x2801, 0x2601);
		GLES20.glTexParameterf(0x8D65, 0x2800, 0x2601);
		isPreviewReady = true;
	}

	/**
	 * Same shader pair as initImageShader, but the texture it creates becomes the shared
	 * videoTexture. render calls it for the Video type.
	 */
	void initCameraShader() {
		cameraShader = new ShaderProgram(
				"uniform mat4 video_matrix; void main(){\n"
						+ "vec4 pos=vec4(hlv_position.xyz,1);\npos.z*=0.001;\n"
						+ "float uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\n"
						+ "gl_Position=pos;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv.y=1.0-uv.y;\n"
				+ "uv=video_matrix*uv;hlf_texcoord=uv.xy;\n}\n", "");
		cameraShader.setFragmentSource("#version 100\n" + "#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n" + "varying vec2 hlf_texcoord;\n"
				+ "uniform samplerExternalOES sTexture1;\n" + "uniform mat4 texture_matrix;\n" + "void main() {\n"
				+ "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n" + "  gl_FragColor = texture2D(sTexture1, uv.xy);\n}\n");
		final float scale = 1;
		final QuadMesh quad_mesh = new QuadMesh(2 * scale, 2 * scale);

		int[] text = new int[1];
		GLES20.glGenTextures(1, text, 0);
		int texId = text[0];
		videoTexture = new FxFrame(texId);

		GLES20.glBindTexture(0x8D65, texId);
		GLES20.glTexParameterf(0x8D65, 0x2801, 0x2601);
		GLES20.glTexParameterf(0x8D65, 0x2800, 0x2601);
		isPreviewReady = true;
	}

	/**
	 * Draws the next hardware frame whole, at the decoder's size. It waits until the decoder has a
	 * frame, latches it, then corrects orientation: when the matrix lacks the decoder rotation,
	 * the renderer is rotated instead, and for ±90 the width and height are swapped.
	 */
	public void renderDecodedFrame() {
		int videoWidth = mMediaCodecDecoder.width;
		int videoHeight = mMediaCodecDecoder.height;

		mMediaCodecDecoder.requestFrame();
		while (!mMediaCodecDecoder.hasFrame()) {
			mMediaCodecDecoder.requestFrame();
		}

		SurfaceTexture mSurfaceTexture = mMediaCodecDecoder.getSurfaceTexture();
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(videoMatrix);

		Logger.info("MediaPin", "mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation);
		isHwDecodeOk = true;
		renderer.setRotation(0.0f);
		// The 90 and -90 cases swap the size, because a sideways frame of 1920x1080 fills a
		// 1080x1920 area once rotated.
		if (isRotationAllowed() == false && MediaCodecDecoder.rotation == -90) {
			renderer.setRotation(270.0f);
			videoWidth = mMediaCodecDecoder.height;
			videoHeight = mMediaCodecDecoder.width;
		} else if (isRotationAllowed() == false && MediaCodecDecoder.rotation == 90) {
			renderer.setRotation(90.0f);
			videoWidth = mMediaCodecDecoder.height;
			videoHeight = mMediaCodecDecoder.width;
		} else if (MediaCodecDecoder.rotation == 180) {
			if (isRotationAllowed() == false) {
				renderer.setRotation(180.0f);
			} else {
				videoMatrix = rotate180Matrix.clone();
			}
		}

		Logger.info("MediaPin",
				"videoMatrix =" + videoMatrix[0] + ",      " + videoMatrix[1] + ",     " + videoMatrix[2] + ",     "
						+ videoMatrix[3] + "\n               " + videoMatrix[4] + ",         " + videoMatrix[5]
						+ ",         " + videoMatrix[6] + ",         " + videoMatrix[7] + "\n               "
						+ videoMatrix[8] + ",         " + videoMatrix[9] + ",         " + videoMatrix[10]
						+ ",        " + videoMatrix[11] + "\n               " + videoMatrix[12] + ",        "
						+ videoMatrix[13] + ",        " + videoMatrix[14] + ",        " + videoMatrix[15]);
		FxFrame sourceFrame = mMediaCodecDecoder.getFxFrame();
		renderer.drawVideoFrame(sourceFrame, videoMatrix, videoWidth, videoHeight);

		mMediaCodecDecoder.releaseFrame();

	}

	/**
	 * Loads previewBitmap once, sized to the screen and preview limits. It reads size and rotation
	 * first, picks the sample size and target size from computeScale, decodes, rescales if the
	 * decoded width is off, and then rotates the renderer unless a fixed degree was set.
	 */
	public void loadPreviewImage() {
		Logger.info("MediaPin", "LoadForPreviewImage entry");
		Logger.info("TimeTag", "MediaPin.LoadForPreviewImage begin");
		if (previewBitmap == null) {
			TimeUtil.resetStartTime();
			int w1 = 0;
			int h1 = 0;
			try {
				// The info array holds width, height and rotation. If reading it fails, the size
				// stays 0x0 and the rotation falls back to 0 unless a fixed degree is in use.
				int[] arr = BitmapRotator.getImageInfo(sourcePath);
				int rotation1 = arr[2];
				Logger.info("MediaPin", "rotation:" + rotation1 + " * " + sourcePath);
				w1 = arr[0];
				h1 = arr[1];
				rotateDegree = useRotateDegree ? rotateDegree : rotation1;
			} catch (Exception e1) {
				e1.printStackTrace();
				rotateDegree = useRotateDegree ? rotateDegree : 0;
			}
			Logger.info("MediaPin", "mRotateDegree=" + rotateDegree);
			Logger.info("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
			if (previewBitmap == null) {
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = false;
					// computeScale returns the sample size and the target width and height. For
					// example, a 4000x3000 photo may give sample size 3 and a target of 1333x999.
					int ss[] = computeScale(w1, h1, 3);
					opt.inSampleSize = ss[0];
					Logger.info("MediaPin", "opt.inSampleSize=" + opt.inSampleSize);

					Logger.info("TimeTag", "MediaPin.LoadForPreviewImage w1:" + w1 + " h1:" + h1 + " rot:"
							+ rotateDegree + " inSampleSize:" + opt.inSampleSize);
					// decodeFile can return null, in which case the next line throws into the
					// catch below and previewBitmap stays null, so a later prepareFrame will try
					// again.
					previewBitmap = BitmapFactory.decodeFile(sourcePath, opt);
					Logger.info("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:"
							+ previewBitmap.getHeight());
					Logger.info("MediaPin", "decode time=" + TimeUtil.getElapsedTime());
					// Rescales when the decoded width differs from the target, then recycles the
					// oversized decode. A decode that is already 1333 wide is kept as is.
					if (previewBitmap != null && previewBitmap.getWidth() != ss[1]) {
						Bitmap tmp = previewBitmap;
						previewBitmap = Bitmap.createScaledBitmap(previewBitmap, ss[1], ss[2], true);
						if (tmp.isRecycled() == false) {
							tmp.recycle();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					Logger.info("MediaPin", e.toString());
					System.gc();
				}
			}
			isPreviewReady = true;

			if (useRotateDegree == false) {
				applyRotation();

			}
		}

		Logger.info("TimeTag", "MediaPin.LoadForPreviewImage end");
	}

	/**
	 * Replaces the shared player with a new one that plays sourcePath into a fresh SurfaceTexture
	 * and texture. It prepares synchronously under playerLock, so by the time it returns,
	 * onPrepared has run or loading has failed and the player is null.
	 */
	public void loadPreviewVideo() {

		synchronized (playerLock) {
			try {
				Logger.info("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + mediaPlayer);
				// Clearing the cached size makes the preview path read it again from the new
				// player.
				curVideoWidth = 0;
				curVideoHeight = 0;
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
						mediaPlayer.release();
						isVideoPrepared = false;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mediaPlayer = null;
					Logger.info("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---1");
				}
				mediaPlayer = new MediaPlayer();
				hasVideoDataTimes = 0;
				Logger.info("MediaPin", "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + mediaPlayer);
				// A new texture and SurfaceTexture are made for every load. The old SurfaceTexture
				// is released first, because it belongs to the old player.
				int[] text = new int[1];
				GLES20.glGenTextures(1, text, 0);
				int texId = text[0];
				videoTexture = new FxFrame(texId);

				GLES20.glBindTexture(0x8D65, texId);
				GLES20.glTexParameterf(0x8D65, 0x2801, 0x2601);
				GLES20.glTexParameterf(0x8D65, 0x2800, 0x2601);

				if (surfaceTexture != null) {
					surfaceTexture.release();
				}
				surfaceTexture = new SurfaceTexture(texId);
				Surface surface = new Surface(surfaceTexture);

				mediaPlayer.setSurface(surface);
				// Volume is reset before the data source is set, and the listeners are attached
				// before prepare, so that onPrepared and the error callbacks reach this instance.
				FxVolumeManager.resetPlayerVolume(mediaPlayer);
				mediaPlayer.setDataSource(sourcePath);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnErrorListener(this);

				surfaceTexture.setOnFrameAvailableListener(this);
				// Cleared just before prepare so that the guard in onPrepared lets the prepare
				// callback run.
				isVideoPrepared = false;
				mediaPlayer.prepare();
				Logger.info("MediaPin", "MediaPin.LoadForPreviewVideo onVideoPrepared");
			} catch (Exception e) {
				Logger.error("MediaPin", "MediaPin.LoadForPreviewVideo player start failed.");
				e.printStackTrace();
				if (mediaPlayer != null) {
					try {
						mediaPlayer.stop();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mediaPlayer.release();
					isVideoPrepared = false;
					mediaPlayer = null;
					Logger.info("MediaPin", "SET_PLAYER_NULL LoadForPreviewVideo---2");
				}
			}

		}

	}

	/**
	 * Checks whether the decoder's transform matrix actually carries the decoder's reported
	 * rotation. For ±90, element 1 must not be near zero; for 180, element 0 must be about -1 or
	 * less. Each mismatch marks the matrix invalid in FxConfig and counts it. Other rotations
	 * always pass. Callers must refresh videoMatrix first.
	 */
	boolean isRotationAllowed() {
		if (MediaCodecDecoder.rotation == -90) {
			if (Math.abs(videoMatrix[1]) < 0.1f) {
				FxConfig.rotationMatrixValid = false;
				FxConfig.rotationMismatchCount++;
				return false;
			}
			return true;
		} else if (MediaCodecDecoder.rotation == 90) {
			if (Math.abs(videoMatrix[1]) < 0.1f) {
				FxConfig.rotationMatrixValid = false;
				FxConfig.rotationMismatchCount++;
				return false;
			}
			return true;
		} else if (MediaCodecDecoder.rotation == 180) {
			if (videoMatrix[0] > -0.7f) {
				FxConfig.rotationMatrixValid = false;
				FxConfig.rotationMismatchCount++;
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Returns the decode timestamp to 0 so the next clip's frames are compared against targets
	 * from its start.
	 */
	public void resetVideoTimestamp() {
		videoDecTimeStamp = 0.0f;
	}

	/**
	 * Frees the renderer's targets, and does nothing when no renderer is set.
	 */
	public void releaseRenderer() {
		if (renderer != null)
			renderer.releaseTargets();
	}

	/**
	 * Instance form of the position read; it logs the value and returns 0 when there is no player
	 * or the call fails.
	 */
	public int getCurrentPosition() {
		MediaPlayer player = mediaPlayer;
		int pos = 0;
		if (player != null) {
			try {
				pos = player.getCurrentPosition();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Logger.debug("MediaPin", "getCurrentPosition pos:" + pos);
		return pos;
	}

	public FxFrame getRenderer() {
		return renderer;
	}

	public MediaType getType() {
		return type;
	}

	/**
	 * Reports whether the shared player is playing. A player in an illegal state is dropped and a
	 * new one is loaded at once, and false is returned for that call.
	 */
	public boolean isVideoPlaying() {
		MediaPlayer player = mediaPlayer;
		if (player == null) {
			return false;
		}
		boolean playing = false;
		try {
			playing = player.isPlaying();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer = null;
			Logger.info("MediaPin", "SET_PLAYER_NULL isVideoPlaying");
			Logger.info("MediaPin", "BlackScreen-MediaPin.isVideoPlaying entry player3:" + mediaPlayer);
			loadPreviewVideo();
		}

		return playing;
	}

	/**
	 * Pauses the shared player. If pause throws, the player field is dropped without release, so
	 * later calls see no player.
	 */
	public void pauseVideo() {
		Logger.info("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player:" + mediaPlayer);
		MediaPlayer player = mediaPlayer;
		if (player == null) {
			return;
		}

		try {
			player.pause();
		} catch (Exception ex) {
			Logger.info("MediaPin", "BlackScreen-MediaPin.pauseVideo entry player2:" + mediaPlayer);
			mediaPlayer = null;
			Logger.info("MediaPin", "SET_PLAYER_NULL pauseVideo");
			ex.printStackTrace();
		}
	}

	/**
	 * At the end of playback the player is stopped and released, so the next preview frame finds
	 * no player and reloads it.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info("MediaPin", "BlackScreen-MediaPin.onCompletion entry player:" + mediaPlayer + " mp:" + mp);
		isVideoPrepared = false;
		stopVideo();
	}

	/**
	 * Maps the error code to a name for the log and resets the player when the media server died.
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 * The player is left in place but marked unprepared, which blocks seeks.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String str = null;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			str = "MEDIA_ERROR_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			str = "MEDIA_ERROR_SERVER_DIED";
			mp.reset();
			break;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			str = "MEDIA_ERROR_UNSUPPORTED";
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			str = "MEDIA_ERROR_MALFORMED";
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			str = "MEDIA_ERROR_IO";
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			str = "MEDIA_ERROR_TIMED_OUT";
			break;
		}
		Logger.info("MediaPin", "MediaPin.onError entry player:" + mediaPlayer + " mp:" + mp + " err:" + str);
		isVideoPrepared = false;
		return true;
	}

	/**
	 * Runs on the thread where SurfaceTexture delivers frames. It only raises isUpdated under
	 * frameLock, and the GL thread latches the frame later in prepareFrame.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (frameLock) {
			isUpdated = true;
		}
	}

	/**
	 * Maps the info code to a name for the log only. Returning false leaves the event unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		String str = null;
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			str = "MEDIA_INFO_UNKNOWN";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			str = "MEDIA_INFO_VIDEO_RENDERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			str = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			str = "MEDIA_INFO_BUFFERING_START";
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			str = "MEDIA_INFO_BUFFERING_END";
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			str = "MEDIA_INFO_BAD_INTERLEAVING";
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			str = "MEDIA_INFO_NOT_SEEKABLE";
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			str = "MEDIA_INFO_METADATA_UPDATE";
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			str = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			str = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
			break;
		}

		Logger.info("MediaPin", "MediaPin.onInfo entry player:" + mediaPlayer + " mp:" + mp + " info:" + str);

		return false;
	}

	/**
	 * Runs once per prepare. The isVideoPrepared guard turns repeated callbacks into no-ops. If
	 * the player is idle, it mutes and tells RenderView that the video is prepared, passing false,
	 * before anything starts.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:" + isVideoPrepared
				+ " entry player1:" + mediaPlayer);
		Logger.info(null, "TEST_DEBUG onPrepared isVideoOnPrepared:" + isVideoPrepared);
		try {
			if (isVideoPrepared) {
				return;
			} else {
				isVideoPrepared = true;
			}
			Logger.info(null, "TEST_DEBUG onPrepared player:" + mediaPlayer);
			if (mediaPlayer != null && mediaPlayer.isPlaying() == false) {
				Logger.info(null, "TEST_DEBUG onPrepared 111");
				Logger.info("MediaPin", "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + mediaPlayer);
				setMute(true, true);
				RenderView.notifyVideoPrepared(false);

			} else {
				Logger.info(null, "TEST_DEBUG onPrepared 222");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		RenderView.onSeekCompleted(mp);
	}

	/**
	 * Does not start playback. It sets the prepare-play and prepared flags and notifies RenderView
	 * with true, only when no prepare-play is pending and the player is idle. The actual start
	 * happens in playVideoForce, which clears isPreparePlay again.
	 */
	public void playVideo() {
		synchronized (playerLock) {
			Logger.info("MediaPin", "BlackScreen-MediaPin.playVideo entry player1:" + mediaPlayer);
			if (mediaPlayer == null) {
				return;
			}
			try {
				boolean playing = mediaPlayer.isPlaying();
				Logger.info("MediaPin", "BlackScreen-MediaPin.playVideo entry player2:" + mediaPlayer
						+ " isPreparePlay:" + isPreparePlay + " isPlaying:" + playing);
				if (isPreparePlay == false) {
					if (playing == false) {
						isPreparePlay = true;
						isVideoPrepared = true;
						RenderView.notifyVideoPrepared(true);
					}
				}
			} catch (Exception ex) {
				Logger.info("MediaPin", "BlackScreen-MediaPin.playVideo entry player3:" + mediaPlayer);
				ex.printStackTrace();

			}
		}

	}

	/**
	 * Starts the player if it is not playing and clears the pending prepare-play flag. With no
	 * player it only clears that flag.
	 */
	public void playVideoForce() {
		Logger.info(null, "TEST_DEBUG playVideoForce entry~ ");
		synchronized (playerLock) {
			Logger.info(null, "TEST_DEBUG playVideoForce player:" + mediaPlayer);
			if (mediaPlayer == null) {
				isPreparePlay = false;
				return;
			}
			{
				try {
					boolean playing = mediaPlayer.isPlaying();
					if (playing == false) {
						Logger.info(null, "TEST_DEBUG playVideoForce player.start()");
						mediaPlayer.start();
					}

					isPreparePlay = false;
					isVideoPrepared = true;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears to the background color. graphicsMode 1 is white and 2 or 3 is black. Modes 4 and up
	 * index the app's background color list at mode minus 4 (mode 5 takes entry 1), reading posX,
	 * posY and scale as 0-255 red, green and blue.
	 */
	public void clearScreen() {
		if (FxConfig.graphicsMode == 1) {
			GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else if (FxConfig.graphicsMode == 2) {
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		} else if (FxConfig.graphicsMode == 3) {
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		} else {
			PositionEntity pos = (PositionEntity) VideoEditorApplication.getInstance().getBackgroundColorList()
					.get(FxConfig.graphicsMode - 4);
			GLES20.glClearColor(pos.posX / 255.0f, pos.posY / 255.0f,
					pos.scale / 255.0f, 1.0f);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Applies rotateDegree to the renderer, which must already be set.
	 */
	public void applyRotation() {
		getRenderer().setRotation(rotateDegree);
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setType(MediaType type) {
		this.type = type;
	}

	public void setRenderer(FxFrame renderer) {
		this.renderer = renderer;
	}

	/**
	 * Fixes the rotation to a caller-given degree that overrides the file's own, and applies it at
	 * once.
	 */
	public void setRotateState(boolean isEnabled, int degree) {
		useRotateDegree = isEnabled;
		rotateDegree = degree;
		applyRotation();
	}

	/**
	 * Draws the next hardware frame as a centered square cut from a frame of the given size. For
	 * example, 1080x1920 gives a 1080 square starting 420 pixels down, and 1920x1080 gives a 1080
	 * square starting 420 pixels across.
	 */
	public void drawFrameSized(int clipWidth, int clipHeight, int rotationPiPing) {
		mMediaCodecDecoder.requestFrame();
		while (!mMediaCodecDecoder.hasFrame()) {
			mMediaCodecDecoder.requestFrame();
		}
		SurfaceTexture mSurfaceTexture = mMediaCodecDecoder.getSurfaceTexture();
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(videoMatrix);
		isHwDecodeOk = true;
		// Same sign-keeping normalization and matrix-or-renderer rotation choice as
		// drawDecoderFrame.
		rotationPiPing = rotationPiPing % 360;
		Logger.info("MediaPin",
				"mMediaCodecDecoder.rotation = " + MediaCodecDecoder.rotation + "rotation1=" + rotationPiPing);

		renderer.setRotation(0.0f);
		if (rotationPiPing == 0) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = flipVerticalMatrix.clone();
			} else {
				renderer.setRotation(0.0f);
			}

		} else if (rotationPiPing == 90 || rotationPiPing == -270) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = rotate90Matrix.clone();
			} else {
				renderer.setRotation(90.0f);
			}
		} else if (rotationPiPing == 180 || rotationPiPing == -180) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = rotate180Matrix.clone();
			} else {
				renderer.setRotation(180.0f);
			}
		} else if (rotationPiPing == -90 || rotationPiPing == 270) {
			if (isRotationAllowed() && MediaCodecDecoder.rotation != 0) {
				videoMatrix = rotate270Matrix.clone();
			} else {
				renderer.setRotation(270.0f);
			}
		}
		FxFrame sourceFrame = mMediaCodecDecoder.getFxFrame();
		if (clipHeight >= clipWidth) {
			renderer.drawFxFrame(sourceFrame, videoMatrix, clipWidth, clipHeight, 0, (clipHeight - clipWidth) / 2,
					clipWidth, clipWidth);
		} else {
			renderer.drawFxFrame(sourceFrame, videoMatrix, clipWidth, clipHeight, (clipWidth - clipHeight) / 2, 0,
					clipHeight, clipHeight);
		}
		mMediaCodecDecoder.releaseFrame();
	}

	/**
	 * Picks a decode sample size and target size for an image of w by h. It compares the long and
	 * short sides with the smaller of the screen and preview limits, rounds each ratio to the
	 * nearest integer, keeps the larger one as out[0], fits out[1] by out[2] inside the limits
	 * with the same aspect ratio, and swaps them back for portrait input.
	 */
	public static int[] computeScale(int w, int h, int percent) {
		int w1, h1;
		w1 = Math.max(w, h);
		h1 = Math.min(w, h);
		int w2, h2;
		w2 = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		h2 = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
		int[] out = { 1, 1, 1 };
		int pscale = 1;
		int w3, h3;
		w3 = Math.max(FxConfig.previewWidthSmall, FxConfig.previewWidth);
		h3 = Math.min(FxConfig.previewWidthSmall, FxConfig.previewWidth);
		int w4, h4;
		// pscale is always 1, so w4 and h4 are the smaller of the preview and screen sides.
		w4 = Math.min(w3, w2) * pscale;
		h4 = Math.min(h3, h2) * pscale;
		int a, b, c;
		if (w4 <= 0) {
			a = 1;
		} else {
			// Adding 0.5 rounds to the nearest integer. With w4 of 1920, a 4000 side gives
			// (int)(2.08 + 0.5) = 2, and with h4 of 1080, a 3000 side gives (int)(2.78 + 0.5) = 3,
			// so c = 3. Results of 0, and limits of 0 or less, fall back to 1.
			a = (int) (1.0f * w1 / w4 + 0.5f);
			a = a == 0 ? 1 : a;
		}
		if (h4 <= 0) {
			b = 1;
		} else {
			b = (int) (1.0f * h1 / h4 + 0.5f);
			b = b == 0 ? 1 : b;
		}
		c = Math.max(a, b);
		out[0] = c;
		// With c = 3 the sampled long side is 1333. The first two branches fit the long or short
		// side to the limit when the sampled size reaches it; here neither does, so the third
		// keeps 1333 and derives 1333 * 3000 / 4000 = 999.
		if (w4 <= w1 / out[0]) {
			out[1] = w4;
			out[2] = out[1] * h1 / w1;
		} else if (h4 <= h1 / out[0]) {
			out[2] = h4;
			out[1] = out[2] * w1 / h1;
		} else if (w4 > w1 / out[0]) {
			out[1] = w1 / out[0];
			out[2] = out[1] * h1 / w1;
		}
		// The work above was done in long-side-first order, so a portrait source gets its width
		// and height exchanged back.
		if (w < h) {
			int tmp = out[1];
			out[1] = out[2];
			out[2] = tmp;
		}
		return out;
	}

	/**
	 * Creates and loads the hardware decoder only when none exists. Callers replacing a clip must
	 * call stopDecoder first.
	 */
	public static void loadFileByDecoder(String input) {
		if (mMediaCodecDecoder == null) {
			mMediaCodecDecoder = new MediaCodecDecoder();
			Logger.info("MediaPin", "mMediaCodecDecoder LoadVideo begin");

			mMediaCodecDecoder.setUiHandler(RenderView.uiHandler);
			mMediaCodecDecoder.loadVideo(input);
		}

	}

	/**
	 * Both trim setters take microseconds and are ignored when no decoder is loaded. A 2.5 s trim
	 * start becomes 2,500,000.
	 */
	public static void setStartTime(long startTimeUS) {
		if (mMediaCodecDecoder != null) {
			mMediaCodecDecoder.setStartTime(startTimeUS);
			Logger.info("MediaPin", "mMediaCodecDecoder setStartTime okay");
		}
	}

	public static void setEndTime(long endTimeUS) {
		if (mMediaCodecDecoder != null) {
			mMediaCodecDecoder.setEndTime(endTimeUS);
			Logger.info("MediaPin", "mMediaCodecDecoder setEndTime okay");
		}
	}

	@Override
	public boolean isReady() {
		return isPreviewReady;
	}

	/**
	 * Records an external mute request, then applies it through setMute. With no player the
	 * request is not stored at all.
	 */
	public void setMuteExt(boolean fromUser, boolean isMute) {
		Logger.info("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + mediaPlayer + " mute:" + fromUser
				+ " force:" + isMute);
		if (mediaPlayer == null) {
			return;
		} else {
			muteExt = fromUser;
			setMute(fromUser, isMute);
		}

	}

	/**
	 * Prepares this item's frame for renderTime (in seconds). It returns false when the textures
	 * are not valid, when image upload fails, or while a preview video is still waiting for its
	 * first frames; otherwise it returns true. Images are uploaded once per load. Preview video is
	 * drawn from the shared player. Export video is decoded until the target frame time is
	 * reached. pin2 being an image stops the preview player from loading, and e supplies the trim
	 * and timeline times.
	 */
	public boolean prepareFrame(RenderMode renderMode, float renderTime, MediaPin pin2, ClipEntity e) {
		clearScreen();
		// Both the background and the main target must be valid before anything is drawn or
		// uploaded.
		if (this.bgTexture.isTextureValid() == false || this.renderer.isTextureValid() == false) {
			return false;
		}
		if (this.type == MediaType.Image) {
			TimeUtil.resetStartTime();
			// An export starting at time 0 must upload the image again, even if preview already
			// did.
			if (FxRenderer.isRenderModeOutput() && renderTime == 0) {
				Logger.info("MediaPin", "the PrepareFromMode output state need to be synced");
				bitmapUpdated = false;
			}
			FxConfig.setCacheTier(1);
			Bitmap bkBitmap = null;
			// The image is decoded only when nothing has been uploaded and no bitmap is waiting.
			// Export also records the clip first.
			if (!bitmapUpdated && previewBitmap == null) {

				Logger.info("MediaPin",
						"PrepareFromMode bitmap_updated:" + bitmapUpdated + " previewBitmap:" + previewBitmap);
				if (renderMode == RenderMode.Output) {
					ConfigUtil.getInstance().recordClip(sourcePath, "clip_image");
				}
				loadPreviewImage();
				Logger.info("MediaPin", "PrepareFromMode rotation:" + rotateDegree);
				Logger.info("MediaPin", "PrepareFromMode timeGap:" + TimeUtil.getElapsedTime());
			}
			// Each image frame emitted during export is counted, because later video clips
			// subtract 0.04 s per counted image from their timing.
			if (renderMode == RenderMode.Output) {
				MediaPin.latestPicOutputCount++;

			}
			if (bitmapUpdated == false && previewBitmap != null) {
				// The blurred background is built from a 30x30 thumbnail, blurred, color-adjusted
				// and merged with a transparent overlay. If its upload fails, the bitmap is
				// recycled and the frame fails, so the next call tries again.
				if (FxConfig.blurBackground && FxConfig.bgBlurAllowed) {
					int newSize = 30;
					Bitmap tmpThumb = ThumbnailUtils.extractThumbnail(previewBitmap, newSize, newSize);
					bkBitmap = BitmapRotator.blurBitmap(tmpThumb, tmpThumb.getWidth() / 20,
							true);
					bkBitmap = BitmapRotator.adjustBitmap(bkBitmap, 0.8f, 1.0f, 0.5f, 0, true);
					bkBitmap = FileUtil.mergeBitmap(bkBitmap, EditorActivity.getTransparentBitmap(), true);
					bitmapUpdated = bgTexture.updateFromBitmap(bkBitmap, false);
					if (bitmapUpdated == false) {
						if (bkBitmap.isRecycled() == false) {
							bkBitmap.recycle();
							Logger.info("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
						}
						System.gc();
						return false;
					}
					this.renderer.onAttach(bgTexture);
				}
				// A bitmap with a known config is uploaded directly. One with no config is first
				// copied to ARGB_8888 in the else branch.
				if (previewBitmap.getConfig() != null) {
					if (isDirectDraw()) {
						if (renderMode == RenderMode.Output) {
							Logger.info("MediaPin", "updateFromBitmap renderTime =" + renderTime);

						}
						bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
					} else {
						// Ratio of bitmap pixels to source-picture pixels, taken from the short
						// sides. A 999-high bitmap of a 3000-high picture gives 0.333, so a crop
						// at x = 400 becomes about 133 bitmap pixels.
						float scaleFactor = (float) ((Math.min(previewBitmap.getHeight(), previewBitmap.getWidth())
								+ 0.0) / (Math.min(picHeight, picWidth) + 0.0));
						Logger.info("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
						Logger.info("MediaPin", "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
						Logger.info("MediaPin",
								"topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth
										+ "adjustHeight=" + adjustHeight);
						Logger.info("MediaPin",
								"picWidth=" + picWidth + "picHeight=" + picHeight + "previewBmp width = "
										+ previewBitmap.getWidth() + "previewBmp width = " + previewBitmap.getHeight());

						Logger.info("MediaPin:", "Rotate pic " + rotation);
						// The renderer rotates the upload. The branches below only choose between
						// the whole bitmap, a centered square, or the scaled crop, by rotation
						// parity and orientation.
						renderer.setRotation(rotation);
						Logger.info("MediaPin:", "set pic rotation " + rotation);

						// check the rotation is 0 or 180,90 or 270
						if (rotation % 180 == 0) { // 0 or 180 degree
							// With no crop and square crop on, a landscape 1333x999 bitmap uploads
							// a 999 square starting (1333 - 999) / 2 = 167 pixels across.
							if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap,
												(previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, 0,
												previewBitmap.getHeight(), previewBitmap.getHeight());
									}
								} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth
										&& adjustHeight == picHeight) { // direct copy
									this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(previewBitmap,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}
							} else {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, 0,
												(previewBitmap.getHeight() - previewBitmap.getWidth()) / 2,
												previewBitmap.getWidth(), previewBitmap.getWidth());
									}

								} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth
										&& adjustHeight == picHeight) { // direct copy
									this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(previewBitmap,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}

							}

						} else { // 90 or 270 degree
							if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, 0,
												(previewBitmap.getWidth() - previewBitmap.getHeight()) / 2,
												previewBitmap.getHeight(), previewBitmap.getHeight());
									}

								} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth
										&& adjustWidth == picHeight) { // direct copy
									this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(previewBitmap,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}
							} else {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap,
												(previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, 0,
												previewBitmap.getWidth(), previewBitmap.getWidth());
									}

								} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth
										&& adjustWidth == picHeight) { // direct copy
									this.bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(previewBitmap,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}

							}
						}

					}
				} else {

					// The ARGB copy is uploaded instead of previewBitmap in the cropped branches
					// and is recycled after the upload.
					Bitmap temp = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
					if (isDirectDraw()) {
						bitmapUpdated = this.renderer.updateFromBitmap(previewBitmap, true);
					} else {
						float scaleFactor = (float) ((Math.min(temp.getHeight(), temp.getWidth()) + 0.0)
								/ (Math.min(picHeight, picWidth) + 0.0));
						Logger.info("MediaPin", "Bitmap scaleFactor = " + scaleFactor);
						renderer.setRotation(rotation);
						Logger.info("MediaPin:", "set pic rotation " + rotation);

						// check the rotation is 0 or 180,90 or 270
						if (rotation % 180 == 0) { // 0 or 180 degree
							if (temp.getWidth() > temp.getHeight()) {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(temp,
												(temp.getWidth() - temp.getHeight()) / 2, 0, temp.getHeight(),
												temp.getHeight());
									}
								} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth
										&& adjustHeight == picHeight) { // direct copy
									this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(temp,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}
							} else {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(temp,
												(temp.getHeight() - temp.getWidth()) / 2, 0, temp.getWidth(),
												temp.getWidth());
									}
								} else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth
										&& adjustHeight == picHeight) { // direct copy
									this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(temp,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}

							}

						} else { // 90 or 270 degree
							if (temp.getWidth() > temp.getHeight()) {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(temp, 0,
												(temp.getWidth() - temp.getHeight()) / 2, temp.getHeight(),
												temp.getHeight());
									}
								} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth
										&& adjustWidth == picHeight) { // direct copy
									this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(temp,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}

							} else {
								if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
									if (FxConfig.squareCropEnabled == false) {
										this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
									} else {
										this.bitmapUpdated = renderer.updateFromSubBitmap(temp, 0,
												(temp.getHeight() - temp.getWidth()) / 2, temp.getWidth(),
												temp.getWidth());
									}
								} else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth
										&& adjustWidth == picHeight) { // direct copy
									this.bitmapUpdated = renderer.updateFromBitmap(temp, true);
								} else {
									this.bitmapUpdated = this.renderer.updateFromSubBitmap(temp,
											(int) ((0.0f + topLeftX) * scaleFactor),
											(int) ((0.0f + topLeftY) * scaleFactor),
											(int) ((0.0f + adjustWidth) * scaleFactor),
											(int) ((0.0f + adjustHeight) * scaleFactor));

								}

							}
						}
					}
					// The copy was only needed for this upload, so it is freed whatever the
					// outcome.
					if (temp.isRecycled() == false) {
						temp.recycle();
					}
				}
				Logger.info("MediaPin", "PrepareFromMode path:" + sourcePath);
				Logger.info("MediaPin", "PrepareFromMode updateFromBitmap~");
				// The background bitmap was already uploaded to bgTexture, so the local copy is
				// freed.
				if (FxConfig.blurBackground && FxConfig.bgBlurAllowed) {
					if (bkBitmap.isRecycled() == false) {
						bkBitmap.recycle();
						Logger.info("MediaPin", "PrepareFromMode bkBitmap.isRecycled()~");
					}
				}
				// After a successful upload the source bitmap is dropped, so the next frame skips
				// both decode and upload; a failed upload keeps it for a retry.
				if (bitmapUpdated) {
					if (previewBitmap.isRecycled() == false) {
						previewBitmap.recycle();
						Logger.info("MediaPin", "PrepareFromMode previewBitmap.isRecycled()~");
					}
					previewBitmap = null;
				}
				System.gc();
			}
			// At the start of an export the bitmap is dropped and the updated flag cleared, so the
			// image is decoded and uploaded fresh on a later call.
			if (renderMode == RenderMode.Output && renderTime == 0) {
				bitmapUpdated = false;
				if (previewBitmap != null) {
					if(previewBitmap.isRecycled() == false){
						previewBitmap.recycle();
						Logger.info("MediaPin","PrepareFromMode previewBitmap.isRecycled()~");
					}

				}
				previewBitmap = null;
			}
		} else if (this.type == MediaType.Video) {
			// Preview video follows the shared player. It reloads when the source or clip changes,
			// draws when a new frame has arrived, and counts the calls that produce no frame.
			if (renderMode == RenderMode.Preview) {
				FxConfig.setCacheTier(FxConfig.cacheTier);
				// Trimmed length in seconds. A trim end of 0 means untrimmed, so the full duration
				// is used; a trim from 2 to 6 gives 4.
				float duration = e.trimEndTime == 0 ? e.duration : (e.trimEndTime - e.trimStartTime);
				Logger.info(null, "test===duration:" + duration + " renderTime:(" + renderTime + "-"
						+ currentVideoStartTime + ")=" + (renderTime - currentVideoStartTime));
				// Steps the clip start back by whole durations until renderTime is at or after it.
				// A start of 10 with duration 4 and renderTime 3 goes to 6, then 2.
				while (renderTime - currentVideoStartTime < 0) {
					currentVideoStartTime -= duration;
				}
				// The clip is treated as over once renderTime passes its end by more than 0.04 s,
				// one frame at 25 fps. For example, with start 2 and duration 4, renderTime 6.05
				// counts as a new clip.
				boolean newVideoClip = renderTime - currentVideoStartTime > duration + 0.04f;
				// The player is reloaded only when pin2 is absent or not an image.
				boolean isVideo2 = pin2 == null || pin2.type != MediaType.Image;
				// Source change is checked by reference. On a change, the clip start moves to the
				// clip's timeline start, all frame counters reset, the player is reloaded, and the
				// renderer targets are reset.
				if (isVideo2 && (this.sourcePath != currentVideoFile || newVideoClip)) {
					currentVideoStartTime = e.gVideoClipStartTime;
					isVideoFirstPlay = true;
					hasVideoDataTimes = 0;
					noVideoDataTimes = 0;
					framePrepCount = 0;
					DateUtils2.now();
					Logger.info("MediaPin",
							"test===duration2 video source2:" + this.sourcePath + " currentVideoFile2:"
									+ currentVideoFile);
					currentVideoFile = this.sourcePath;
					this.loadPreviewVideo();
					this.renderer.resetTargets();
				}
				// Frame checks run under frameLock, so isUpdated cannot change between the test
				// and the clear below.
				framePrepCount++;
				synchronized (this.frameLock) {
					Logger.info("MediaPin", "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + isUpdated
							+ " isVideoFirstPlay:" + isVideoFirstPlay + " noVideoDataTimes:" + noVideoDataTimes
							+ " hasVideoDataTimes:" + hasVideoDataTimes);
					// Drawing happens on a new frame, or on every call when drawWithoutUpdate is
					// set and no seek preview is running.
					if (this.isUpdated || (FxConfig.drawWithoutUpdate && !RenderView.seekPreview)) {
						// A player lost since the last call is reloaded before the texture is
						// latched.
						if (isVideo2 && mediaPlayer == null) {
							noVideoDataTimes = 0;
							hasVideoDataTimes = 0;
							isVideoFirstPlay = false;
							loadPreviewVideo();
							framePrepCount = 0;
						}
						// updateTexImage latches the newest player frame into videoTexture, and
						// the transform read next belongs to that frame.
						surfaceTexture.updateTexImage();
						surfaceTexture.getTransformMatrix(this.videoMatrix);
						int videoWidth = 0, videoHeight = 0;
						// The size is asked from the player only while it is unknown, which avoids
						// a query on every frame.
						if (mediaPlayer != null && (curVideoHeight == 0 || curVideoWidth ==0) ) {
							curVideoWidth =mediaPlayer.getVideoWidth();
							curVideoHeight = mediaPlayer.getVideoHeight();
						}
						videoWidth = curVideoWidth;
						videoHeight = curVideoHeight;
						Logger.info("MediaPin", "curVideoWidth = "+curVideoWidth +"curVideoHeight = " + curVideoHeight );
						this.renderer.setRotation(0);
						// In direct mode the frame is drawn whole with no rotation. Otherwise the
						// renderer turns by rotation minus rotationOffset, so rotation 90 with
						// offset 90 draws unrotated.
						if (isDirectDraw()) {
							this.renderer.drawVideoFrame(MediaPin.videoTexture, videoMatrix, videoWidth,
									videoHeight);
						}  else {
							int iRenderRotation = rotation - rotationOffset;
							renderer.setRotation(iRenderRotation);
							Logger.info("MediaPin",
									"rotation = " + rotation + " tmpRotation = " + iRenderRotation);
							// 90 or 270 degree: swap width and height
							if (iRenderRotation % 180 != 0) {
								int tmp = videoWidth;
								videoWidth = videoHeight;
								videoHeight = tmp;
							}
							Logger.info("MediaPin", "video size:  " + videoWidth + "x" + videoHeight);
							Logger.info("MediaPin",
									"topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
							Logger.info("MediaPin",
									"adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
							Logger.info("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
							Logger.info("MediaPin", "rotation =" + rotation);
							if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
								if (FxConfig.squareCropEnabled == false) {
									this.renderer.drawVideoFrame(videoTexture, videoMatrix, videoWidth,
											videoHeight);
								} else {
									// Square crop centers the short side. For example, 720x1280
									// gives a 720 square starting 280 down.
									if (videoHeight >= videoWidth) {
										this.renderer.drawFxFrame(MediaPin.videoTexture, videoMatrix, videoWidth,
												videoHeight, 0, (videoHeight - videoWidth) / 2, videoWidth,
												videoWidth);
									} else {
										this.renderer.drawFxFrame(MediaPin.videoTexture, videoMatrix, videoWidth,
												videoHeight, (videoWidth - videoHeight) / 2, 0, videoHeight,
												videoHeight);
									}
								}
							} else { // scale copy
								Logger.info("MediaPin", "CaptureFromSubVideo begin");
								renderer.drawFxFrame(videoTexture, videoMatrix, videoWidth, videoHeight, topLeftX,
										topLeftY, adjustWidth, adjustHeight);
							}
						}
						// The frame is consumed. The second drawn frame ends the first-play phase
						// and clears the miss count.
						this.isUpdated = false;
						if (++hasVideoDataTimes > 1) {
							isVideoFirstPlay = false;
							noVideoDataTimes = 0;
						}
					} else {
						// Misses are counted only before any frame has arrived. The 101st miss
						// (the post-increment test passes at 100) reloads the player, and every
						// miss returns false so the caller does not show the empty frame.
						if (isVideo2 && (isVideoFirstPlay || hasVideoDataTimes == 0)) {
							if (noVideoDataTimes++ >= 100) {
								noVideoDataTimes = 0;
								hasVideoDataTimes = 0;
								isVideoFirstPlay = false;
								loadPreviewVideo();
								framePrepCount = 0;
							}
							return false;
						}
					}
				}
			} else if (renderMode == RenderMode.Output) {
				// Export of a video clip. On a clip change it loads the decoder and records the
				// clip boundary, then decodes until the decoded time reaches frameCounter times
				// 0.04 s. The hardware branch is used while video_hw_decode_enable is set, and the
				// software VideoProvider branch otherwise.
				if (FxConfig.video_hw_decode_enable) {
					this.frameCounter++;
					Logger.info("MediaPin", "OutPut Mode, topleftXLoc=" + this.topLeftX + "topleftYLoc=" + this.topLeftY
							+ "adjustWidth=" + this.adjustWidth + "adjustHeight=" + this.adjustHeight + "picWidth="
							+ this.picWidth + "picHeight=" + this.picHeight);
					VideoCreator.outputCounter++;

					// Last call's remaining length becomes the previous clip length used for the
					// timing correction below.
					prevClipDuration = lastClipDuration;

					Logger.info("MediaPin", "prevVidClipDuration = " + prevClipDuration + "ms");

					lastClipDuration = e.trimEndTime == 0 ? e.duration : (e.trimEndTime - e.trimStartTime);
					float clipDuration = lastClipDuration;
					// The untouched length is kept in clipDuration for the clip-end test, while
					// lastClipDuration is reduced by the run-time correction.
					lastClipDuration -= RenderView.export_run_time;
					Logger.info("MediaPin",
							"frame_counter = " + frameCounter + " source:" + this.sourcePath + " currentVideoFile:"
									+ currentVideoFile + " outputend:" + outputEnd + "duration = " + lastClipDuration);
					// The clip is over once renderTime passes its start plus its trimmed length.
					boolean differentClip = renderTime > currentVideoStartTime + clipDuration;
					if (differentClip) {
						Logger.info("MediaPin", "Test----1 this:+" + this + " renderTime:" + renderTime
								+ " currentVideoStartTime:" + currentVideoStartTime + " curVidClipDuration:"
								+ lastClipDuration);
					}
					Logger.info("MediaPin", "differentClip = " + differentClip);
					// Reload when the source object changed, when the clip ended with no second
					// pin, or when RenderView asked for a reset.
					if ((this.sourcePath != currentVideoFile) || (differentClip && pin2 == null)
							|| (RenderView.renderEnabled)) {
						Logger.info("MediaPin",
								"Test----2 this:+" + this + " differentClip:" + differentClip + " pin2:" + pin2
										+ " MyView.OutputIsReset:" + RenderView.renderEnabled
										+ " MyView.output_video_time:" + RenderView.output_video_time + " source:"
										+ sourcePath + " currentVideoFile:" + currentVideoFile);
						if (RenderView.export_index > 0) {
							// Run-time correction: elapsed time in the old clip, minus its length,
							// minus 0.04 s per exported image. For example, 10.2 - 6 - 4 - 1 *
							// 0.04 = 0.16. It is not computed for the first clip.
							RenderView.export_run_time = renderTime - currentVideoStartTime - prevClipDuration
									- latestPicOutputCount * 0.04f;
							Logger.info("MediaPin",
									"Test----3 this:+" + this + " MyView.outputDurDelayAdjustVal:"
											+ RenderView.export_run_time + " renderTime:" + renderTime
											+ " currentVideoStartTime:" + currentVideoStartTime
											+ " prevVidClipDuration:" + prevClipDuration + " latestPicOuputCntr:"
											+ latestPicOutputCount);
							Logger.info("MediaPin", " meet the next video clip, MyView.outputDurDelayAdjustVal = "
									+ RenderView.export_run_time);
						}
						RenderView.export_index++;
						// A reset on the same file clears currentVideoFile and turns the reset
						// off, so it is handled once.
						if (RenderView.renderEnabled && sourcePath == currentVideoFile) {
							Logger.info("MediaPin", "OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							RenderView.disableRender();
						}

						currentVideoStartTime = e.gVideoClipStartTime;
						// Counting restarts at 1, so the first target is 0.04 s into the new clip.
						frameCounter = 1;
						if (outputEnd) {
							outputEnd = false;
						}
						// An earlier clip's decoder is stopped before loading, because
						// loadFileByDecoder keeps an existing one.
						if (currentVideoFile != "") {
							MediaPin.stopDecoder();
							resetVideoTimestamp();
						}
						ConfigUtil.getInstance().recordClip(this.sourcePath, "clip_video");
						Logger.info("MediaPin", "LoadFileByHwDecoder begin");
						loadFileByDecoder(this.sourcePath);
						currentVideoFile = this.sourcePath;
						Logger.info("MediaPin", "trimStartTime = " + e.trimStartTime + " second");
						// The first clip only opens a boundary; later clips close the previous one
						// before opening their own.
						if (VideoCreator.outputCounter <= 1) {
							VideoCreator.recordClipStart();
						} else {
							VideoCreator.recordClipEnd();
							VideoCreator.recordClipStart();
						}

						// Trim points go to the decoder in microseconds and only when positive.
						if (e.trimStartTime > 0) {
							long startTimeUS = (long) (e.trimStartTime * 1000000);
							Logger.info("MediaPin", "mediaExtractor SetStartTime to " + startTimeUS + " us");
							MediaPin.setStartTime(startTimeUS);
						}
						if (e.trimEndTime > 0) {
							long endTimeUS = (long) (e.trimEndTime * 1000000);
							Logger.info("MediaPin", "mediaExtractor SetStartTime to " + endTimeUS + " us");
							MediaPin.setEndTime(endTimeUS);
						}

						videoWidth = mMediaCodecDecoder.outWidth;
						videoHeight = mMediaCodecDecoder.outHeight;

					}

					// Nothing is decoded once the clip reported its end. A reset still pending in
					// RenderView is turned off before decoding.
					if (outputEnd == false) {
						if (RenderView.renderEnabled) {
							RenderView.disableRender();
						}

						// Target time for this output frame. For example, frameCounter 3 gives
						// 0.12 s, so decoding continues past a 0.08 s frame and stops at 0.12 s.
						float outputTimeStamp = frameCounter * (0.04f);
						Logger.info("MediaPin", "OutputTimeStamp = " + outputTimeStamp + " second");
						boolean didRender = false;
						// When the decoder is already at or past the target, no frame is decoded
						// and the last one drawn stays.
						if (videoDecTimeStamp < outputTimeStamp) {
							while (didRender == false && outputEnd == false) {
								Logger.info("MediaPin",
										"VideoTimeTest" + " 1111" + " videoDecTimeStamp:" + videoDecTimeStamp
												+ " OutputTimeStamp:" + outputTimeStamp);
								if (isDirectDraw()) {
									renderDecodedFrame();
								} else {
									// These locals read the fields set by the software branch and
									// are swapped for 90/270 before the crop draws.
									int videoWidth = this.videoWidth;
									int videoHeight = this.videoHeight;

									Logger.info("MediaPin", "rotation = " + rotation);
									// 90 or 270 degree: swap width and height
									if (rotation % 180 != 0) {
										int tmp = videoWidth;
										videoWidth = videoHeight;
										videoHeight = tmp;
									}
									Logger.info("MediaPin", "video size:  " + videoWidth + "x" + videoHeight);
									Logger.info("MediaPin",
											"topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
									Logger.info("MediaPin",
											"adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
									Logger.info("MediaPin", "picWidth =" + picWidth + "picHeight =" + picHeight);
									Logger.info("MediaPin", "rotation =" + rotation);
									if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) { // direct copy
										if (FxConfig.squareCropEnabled == false) {
											Logger.info("MediaPin", "HwVideoDecodeOneFrame begin haha");
											renderDecodedFrame();
										} else {
											Logger.info("MediaPin", "HwVideoDecodeOneCutDefaultFrame begin haha");
											drawFrameSized(videoWidth, videoHeight, rotation);
										}
									} else { // scale copy
										Logger.info("MediaPin", "HwVideoDecodeOneCutFrame begin");
										drawDecoderFrame(videoWidth, videoHeight, rotation);
									}
								}
								// A negative pts from the decoder marks the end of the clip. It
								// sets outputEnd and ends the loop without a render.
								long videoPts = mMediaCodecDecoder.getVideoPts();
								Logger.info("MediaPin", "videopts = " + videoPts);
								if (videoPts >= 0) {
									// The pts is in microseconds, so 120000 becomes 0.12 s.
									videoDecTimeStamp = (videoPts + 0.0f) / 1000000;
									Logger.info("MediaPin", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
									if (didRender == false) {
										if (videoDecTimeStamp >= outputTimeStamp) {
											didRender = true;
										}
									}
								} else {
									outputEnd = true;
									resetVideoTimestamp();
									Logger.info("MediaPin", "outputend is set to be true!");
									Logger.info("MediaPin",
											"meet output end videoDecTimeStamp = " + videoDecTimeStamp);
								}
							}
						}

					}
				} else {
					// Software export, with the same timing and clip-change logic as the hardware
					// branch but decoding into decodeBuffer through VideoProvider.
					this.frameCounter++;
					Logger.info("MediaPin", "OutPut Mode, topleftXLoc=" + this.topLeftX + "topleftYLoc=" + this.topLeftY
							+ "adjustWidth=" + this.adjustWidth + "adjustHeight=" + this.adjustHeight + "picWidth="
							+ this.picWidth + "picHeight=" + this.picHeight);
					VideoCreator.outputCounter++;

					prevClipDuration = lastClipDuration;

					Logger.info("JNIMsg", "prevVidClipDuration = " + prevClipDuration + "ms");

					lastClipDuration = e.trimEndTime == 0 ? e.duration : (e.trimEndTime - e.trimStartTime);
					float clipDuration = lastClipDuration;
					lastClipDuration -= RenderView.export_run_time;
					Logger.info("MediaPin",
							"frame_counter = " + frameCounter + " source:" + this.sourcePath + " currentVideoFile:"
									+ currentVideoFile + " outputend:" + outputEnd + "duration = " + lastClipDuration);
					boolean differentClip = renderTime > currentVideoStartTime + clipDuration;
					if ((this.sourcePath != currentVideoFile) || (differentClip && pin2 == null)
							|| (RenderView.renderEnabled)) {
						if (RenderView.export_index > 0) {
							RenderView.export_run_time = renderTime - currentVideoStartTime - prevClipDuration
									- latestPicOutputCount * 0.04f;
							Logger.info("JNIMsg",
									"renderTime :" + renderTime + "currentVideoStartTime : " + currentVideoStartTime
											+ "prevVidClipDuration :" + prevClipDuration + "latestPicOuputCntr :"
											+ latestPicOutputCount);
							Logger.info("JNIMsg", " meet the next video clip, MyView.outputDurDelayAdjustVal = "
									+ RenderView.export_run_time);
						}
						RenderView.export_index++;
						if (RenderView.renderEnabled && sourcePath == currentVideoFile) {
							Logger.info("MediaPin", "OutputIsReset, need clear currentVideoFile");
							currentVideoFile = "";
							RenderView.disableRender();
						}

						currentVideoStartTime = e.gVideoClipStartTime;
						frameCounter = 1;
						if (outputEnd) {
							outputEnd = false;
						}
						// Encoding of the previous clip is aborted before the next file is loaded.
						if (currentVideoFile != "") {

							VideoProvider.AbortEncoding();
							resetVideoTimestamp();
						}
						ConfigUtil.getInstance().recordClip(this.sourcePath, "clip_video");
						Logger.info("JNIMsg", "ggg loadFromFile begin");
						VideoProvider.loadFromFile(this.sourcePath);
						currentVideoFile = this.sourcePath;
						Logger.info("JNIMsg", "trimStartTime = " + e.trimStartTime + " second");
						if (VideoCreator.outputCounter <= 1) {
							VideoCreator.recordClipStart();
						} else {
							VideoCreator.recordClipEnd();
							VideoCreator.recordClipStart();
						}

						if (e.trimStartTime > 0) {
							Logger.info("JNIMsg", "SetStartTime to " + e.trimStartTime + " second");
							MediaPin.videoProvider.SetStartTime(e.trimStartTime);
						}
						if (e.trimEndTime > 0) {
							MediaPin.videoProvider.SetEndTime(e.trimEndTime);
						}
						// Width is rounded down to a multiple of 8 when sampleCount is 1, or of 4
						// otherwise: 1082 becomes 1080 in both cases.
						this.videoWidth = MediaPin.videoProvider.getWidth();
						if (GLEnvState.sampleCount == 1) {
							videoWidth = videoWidth / 8 * 8;
						} else {
							videoWidth = videoWidth / 4 * 4;
						}
						this.videoHeight = MediaPin.videoProvider.getHeight();
						// A frame larger in area than the decode buffer limits is halved, and so
						// is the crop rectangle, so 3840x2160 becomes 1920x1080.
						if (videoWidth * videoHeight > maxDecodeWidth * maxDecodeHeight) {
							videoWidth = videoWidth / 2;
							videoHeight = videoHeight / 2;
							adjustWidth = adjustWidth / 2;
							adjustHeight = adjustHeight / 2;
							topLeftX = topLeftX / 2;
							topLeftY = topLeftY / 2;

						}
						// Seconds per frame; 25 FPS gives 0.04.
						videoTimeStep = 1.0 / VideoProvider.getFPS();
						Logger.info("JNIMsg", "videoTimeStep = " + videoTimeStep);

						int videoRotation = MediaPin.videoProvider.getVideoRotation();

						Logger.info("JNIMsg", "outputend = " + outputEnd);
						// The file's own rotation is set on the renderer at load; the crop paths
						// later replace it with rotation.
						this.renderer.setRotation(videoRotation);
						System.gc();
					}

					if (!outputEnd) {
						if (RenderView.renderEnabled) {
							RenderView.disableRender();
						}

						float outputTimeStamp = frameCounter * (0.04f);
						Logger.info("JNIMsg", "OutputTimeStamp = " + outputTimeStamp + " second");
						boolean didRender = false;
						if (videoDecTimeStamp < outputTimeStamp) {
							while (!didRender && !outputEnd) {
								Logger.info(null, "VideoTimeTest" + " 1111" + " videoDecTimeStamp:" + videoDecTimeStamp
										+ " OutputTimeStamp:" + outputTimeStamp);

								int[] info;
								// nextFrame is called again while info[1] is 0. A -1 is logged and
								// then handled like any other value.
								do {
									info = MediaPin.videoProvider.nextFrame(MediaPin.decodeBuffer,
											GLEnvState.sampleCount);
									Logger.info(null, "VideoTimeTest 2222");
								} while (info[1] == 0);
								if (info[1] == -1) {
									Logger.error("MediaPin", "decode video file error, just skip !");
								}
								// info[0] of 1 means a frame was decoded and info[1] holds its
								// time in milliseconds, so 120 becomes 0.12 s. Any other info[0]
								// ends the clip.
								if (info[0] == 1) { // a frame is decoded
									videoDecTimeStamp = (float) ((info[1] + 0.0f) / 1000.0);
									Logger.info("JNIMsg", "videoDecTimeStamp = " + videoDecTimeStamp + "second");
									if (!didRender) {
										if (videoDecTimeStamp >= outputTimeStamp) {

											// A frame is uploaded only when it reaches the target.
											// Earlier frames are decoded and skipped.
											if (this.isDirectDraw()) {
												this.renderer.updateFromBuffer(this.videoWidth, this.videoHeight,
														MediaPin.decodeBuffer);
											} else {

												this.renderer.setRotation(rotation);
												Logger.info("MediaPin",
														"video size:" + this.videoWidth + "x" + this.videoHeight);

												// check the rotation is 0 or 180,90 or 270
												if (rotation % 180 == 0) { // 0 or 180 degree
													if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0
															&& adjustHeight == 0) { // direct copy
														if (FxConfig.squareCropEnabled == false) {
															this.renderer.updateFromBuffer(this.videoWidth,
																	this.videoHeight, MediaPin.decodeBuffer);
														} else {
															// Square crop centers the short side of the buffer
															// frame, as in the preview path.
															if (this.videoHeight >= this.videoWidth) {
																this.renderer.drawFromBuffer(MediaPin.decodeBuffer,
																		this.videoWidth, this.videoHeight, 0,
																		(this.videoHeight - this.videoWidth) / 2,
																		this.videoWidth, this.videoWidth);
															} else {
																this.renderer.drawFromBuffer(MediaPin.decodeBuffer,
																		this.videoWidth, this.videoHeight,
																		(this.videoWidth - this.videoHeight) / 2, 0,
																		this.videoHeight, this.videoHeight);
															}
														}
													} else { // scale copy
														Logger.info("MediaPin", "updateFromSubBuffer 0 or 180 degree");
														this.renderer.drawFromBuffer(MediaPin.decodeBuffer,
																this.videoWidth, this.videoHeight, this.topLeftX,
																this.topLeftY, this.adjustWidth, this.adjustHeight);
													}
												} else { // 90 or 270 degree
													if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0
															&& adjustHeight == 0) { // direct copy
														if (FxConfig.squareCropEnabled == false) {
															this.renderer.updateFromBuffer(this.videoWidth,
																	this.videoHeight, MediaPin.decodeBuffer);
														} else {
															if (this.videoHeight >= this.videoWidth) {
																this.renderer.drawFromBuffer(MediaPin.decodeBuffer,
																		this.videoWidth, this.videoHeight, 0,
																		(this.videoHeight - this.videoWidth) / 2,
																		this.videoWidth, this.videoWidth);
															} else {
																this.renderer.drawFromBuffer(MediaPin.decodeBuffer,
																		this.videoWidth, this.videoHeight, 0,
																		(this.videoWidth - this.videoHeight) / 2,
																		this.videoHeight, this.videoHeight);
															}
														}
													} else { // scale copy
														Logger.info("MediaPin",
																"updateFromSubBuffer 90 or 270 degree ");
														this.renderer.drawFromBuffer(MediaPin.decodeBuffer,
																this.videoWidth, this.videoHeight, this.topLeftX,
																this.topLeftY, this.adjustWidth, this.adjustHeight);
													}
												}
											}

											// One upload per call; the loop ends here.
											didRender = true;
										}
									}
								} else {
									// End of the clip: decoding stops until the next clip load
									// clears outputEnd.
									outputEnd = true;
									resetVideoTimestamp();
									Logger.info("JNIMsg", "outputend is set to be true!");
									Logger.info("JNIMsg", "meet output end videoDecTimeStamp = " + videoDecTimeStamp);

								}

							}
						}
					}
				}
			}

		}
		return true;

	}

	/**
	 * Static entry that seeks the shared player through the singleton.
	 */
	public static void seekVideoStatic(int time) {
		Logger.info("MediaPin", "seekVideo MediaPin.seekVideoStatic(int) entry player:" + mediaPlayer);
		getInstance().seekVideo(time);

	}

	/**
	 * Lets other code set or clear the pending prepare-play flag that gates playVideo.
	 */
	public static void setPreparePlay(boolean isPrepare){
		isPreparePlay = isPrepare;
	}

	/**
	 * True after playVideo has notified RenderView and before playVideoForce has started playback,
	 * so repeated playVideo calls notify only once.
	 */
	private static boolean isPreparePlay = false;

	/**
	 * Seeks only a prepared player, to positive times in milliseconds that differ from the current
	 * position by more than 50 ms. A seek to 1040 from 1000 is skipped, and one to 1100 is made.
	 */
	private void seekVideo(int seekTime) {

		if (mediaPlayer != null && isVideoPrepared) {
			if (seekTime<=0) {
				return;
			}
			try {
				Logger.info("MediaPin", "prepared: MediaPin.seekVideo2 player2:" + mediaPlayer + " seekTime:" + seekTime);
				if (Math.abs(seekTime - mediaPlayer.getCurrentPosition()) > 50) {
					mediaPlayer.seekTo(seekTime);
				}
			} catch (Exception e) {
				Logger.info("MediaPin", "MediaPin.seekVideo2 player3:" + mediaPlayer);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets up GL resources by type. Video gets the shader that creates the shared videoTexture and
	 * Camera gets the other one; images need none because prepareFrame uploads them. Any other
	 * type is simply marked ready.
	 */
	@Override
	public void render() {
		if(this.type == MediaType.Image){
			// images are uploaded when the frame is prepared
		}else if(this.type == MediaType.Video){
			initCameraShader();
		}else if(this.type == MediaType.Camera){
			initImageShader();
		}else{
			isPreviewReady = true;
		}
	}

	/**
	 * Counts setMultiVolume calls. It is reset when the volume changes, so an unchanged volume is
	 * applied again every fifth call.
	 */
	static private int volumeRefreshCounter = 0;

	/**
	 * Stores a volume in the range 0 to 1 and applies it to the player only when force is set.
	 * Values outside the range are ignored, so -0.1 and 1.5 leave the old volume.
	 */
	public void setVolume(float volume, boolean force) {
		Logger.info("MediaPin", "setVideoVolume videoVolume:" + volume + " refresh:" + force);
		if (volume >= 0 && volume <= 1) {
			videoVolume = volume;
			if (force && mediaPlayer != null) {
				try {
					Logger.info("MediaPin", "player.setVolume-111 videoVolume:" + volume);
					mediaPlayer.setVolume(volume, volume);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Takes a percentage, so 80 becomes 0.8. The volume is applied when forced, when it changed,
	 * or on calls 1, 6, 11 and so on of an unchanged value, and only while neither mute flag is
	 * set.
	 */
	public void setMultiVolume(int volume, boolean force) {
		final float video_volume = volume * 1.0f / 100;
		Logger.info("MediaPin", "muteErrDebug videoVolume:" + volume + " isNeedResetVideoVolume:" + force);
		boolean needRefresh = (videoVolume != video_volume) || (++volumeRefreshCounter % 5 == 1);
		Logger.info("MediaPin", "muteErrDebug setVideoMultiVolume voluem:" + video_volume + " this.videoVolume:"
				+ videoVolume + " needRefresh:" + needRefresh + " isVideoMute:" + isVideoMute + " muteExt:" + muteExt);
		if (isVideoMute == false && muteExt == false) {
			if (force || needRefresh) {
				if(videoVolume != video_volume){
					volumeRefreshCounter =0;
				}
				setVolume(video_volume, true);
			}
		}

	}

	/**
	 * Applies mute to the player. An external mute turns every call into a mute request. Without
	 * isMute, calls never unmute and never repeat the current state: when muted, (false, false)
	 * returns, while (false, true) unmutes and restores videoVolume.
	 */
	public void setMute(boolean fromUser, boolean isMute){
		Logger.info("setVideoVol", "MediaPin.setVideoMute entry player:" + mediaPlayer);
		if(mediaPlayer == null){
			return;
		}
		Logger.info("setVideoVol", "MediaPin.setVideoMute force:" + isMute+" muteExt:"+muteExt+" mute:"+fromUser+" isVideoMute:"+isVideoMute);
		if (muteExt) {
			fromUser = muteExt;
		}
		if (isMute == false) {
			if (isVideoMute) {
				return;
			} else if (isVideoMute == fromUser) {
				return;
			}
		}
		// The state is saved before touching the player, so a player in an illegal state still
		// leaves the intended mute state recorded.
		isVideoMute = fromUser;
		try {

			if (fromUser) {
				Logger.info("MediaPin", "player.setVolume-333-1 videoVolume:" + 0);
				mediaPlayer.setVolume(0, 0);
			} else {
				Logger.info("MediaPin", "player.setVolume-333-2 videoVolume:" + videoVolume);
				mediaPlayer.setVolume(videoVolume, videoVolume);
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}

	}

}
