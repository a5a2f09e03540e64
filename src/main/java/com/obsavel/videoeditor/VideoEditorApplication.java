/*
 * Holds app-wide state and sets it up at process start. onCreate stores the singleton and applies
 * the locale, theme and saved skin. It then starts the image loader and calls init, which caches
 * the screen size, the locale tag and the built-in fonts. Work that needs storage runs later
 * through initAfterPermission on a background thread: it makes the folders, loads the site task
 * list and rebuilds the music list. The font and music tables are static maps guarded by locks on
 * themselves. Managers, loaders and the background colour list are created on first request and
 * then reused.
 */
package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.milelia.theme.ThemeManager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsavel.videoeditor.common.ExportNotifier;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.imageutil.TextFileUtils;
import com.obsavel.videoeditor.locale.LocaleUtils;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.SiteInfoLoader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.ClickThrottle;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StorageRootsUtil;

import org.dradelor.videoeditor.database.DraftBoxHandler;
import org.dradelor.videoeditor.database.MediaClipTrim;
import org.dradelor.videoeditor.database.MyFontEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.draft.DraftManager;
import app.video.model.VideoInfo;
import app.video.model.VideoManager;
import hl.productor.fxlib.FxConfig;

public class VideoEditorApplication extends Application {
	private static final String TAG = "VideoEditorApplication";
	/**
	 * Set at the start of onCreate; getInstance returns null before that.
	 */
	private static VideoEditorApplication instance;

	/**
	 * Display pixels, filled by init, or lazily by getScreenWidth when either value is 0.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The shorter screen side, so 1080 for a 1080×2340 display.
	 */
	public static int defaultSize;
	public static boolean hasTwoSdCards = false;
	/**
	 * True only when a second SD card exists and the primary external storage is not mounted;
	 * exposed by useExternalStorage.
	 */
	private static boolean sdCardInUse = false;
	public static String localeTag;
	public static String marketUrlPrefix = "market://details?id=";

	public static boolean isFirstShowDargFunction = false;
	public static boolean addMosaicTipShown = false;
	public static boolean isInitialized = false;
	/**
	 * True while initAfterPermission's thread runs, so overlapping calls return early.
	 */
	private static boolean initializing = false;
	public static boolean autoExportTest = false;
	public static boolean isLicensed = false;
	public static boolean captureFlag = false;
	public static boolean skipSpaceCheck = false;
	public static boolean previewMode = false;
	public static int pendingAdCount = 0;
	public static int shareEntryType = 0;
	public static int shareEntryState = 0;
	public static int pendingShareMode = 0;
	public static int exportFlag = 0;
	public static int exportStatus = 0;
	public static int exportState = 0;
	public static int shareFlag = 0;
	public static ExportNotifier exportNotifier;
	public static ArrayList<MediaClipTrim> trimClipList;

	/**
	 * Keys are index strings for the built-in fonts or downloaded font material ids. Insertion
	 * order is kept, and every access shown here locks the map itself.
	 */
	private static final Map<String, MyFontEntity> fontMap = new LinkedHashMap<>();
	/**
	 * Maps a music file's base name to its metadata fields, rebuilt by loadMusicThemeMap.
	 */
	private static final Map<String, Map<String, String>> musicThemeMap = new LinkedHashMap<>();
	private static final Map<String, Activity> activityMap = new LinkedHashMap<>();

	public Handler mainHandler;
	public Activity currentActivity;
	public boolean mainPagerActive;
	public MaterialDownloadListener downloadListener;
	public Hashtable<String, SiteInfoBean> siteInfoMap;
	// only ever cleared by the screens that hold editor state
	public Object draftSaveBlocker;
	public Object pendingEditData;
	public Object cachedEditorData;
	public Object pendingData;
	public Object pendingDialog;
	public Object pendingEditorResult;

	private final List<String> downloadedMaterialIds = new ArrayList<>();
	/**
	 * A Hashtable, so each single call is synchronized.
	 */
	private final Map<String, Integer> materialStateMap = new Hashtable<>();
	private List<PositionEntity> backgroundColorList;
	private DraftManager draftManager;
	private DraftBoxHandler draftBoxHandler;
	private VideoManager videoManager;
	private SiteInfoLoader siteInfoLoader;

	public static VideoEditorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that anything later in startup can call getInstance.
		instance = this;
		LocaleUtils.refreshLocale(this);
		// Bound to the main looper so clearCache and showSaveErrorDialog can be called from any
		// thread.
		mainHandler = new Handler(Looper.getMainLooper());
		FacebookSdk.sdkInitialize(this);
		// ThemeManager hands out this context to the floating views, which resolve the app theme's attributes
		setTheme(R.style.AppTheme);
		ThemeManager.getInstance().init(this);
		// the skin picked in the settings (SettingFragment saves its place in the list)
		int skin = Prefs.getIntPref(this, "skin_index", -1);
		// A value of -1 means no skin was saved. Otherwise the number is used as a position in
		// ThemeManager's theme list.
		if (skin >= 0) {
			ThemeManager.getInstance().setCurrentStyle(ThemeManager.getInstance().getThemes().get(skin).getThemeId());
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		init();
	}

	public void init() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		defaultSize = Math.min(screenWidth, screenHeight);
		Configuration config = getResources().getConfiguration();
		// Language and country joined by a dash, for example "en-US"; a locale with no country
		// gives "en-".
		localeTag = config.locale.getLanguage() + "-" + config.locale.getCountry();
		loadBuiltInFonts();
		// Set only after the fonts are loaded, at the end of init.
		isInitialized = true;
	}

	/** isWidth true: the screen width, false: its height */
	public static int getScreenWidth(Context context, boolean isWidth) {
		// Fills the cached size when either side is still 0, for example when this is called
		// before init.
		if (screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return isWidth ? screenWidth : screenHeight;
	}

	/**
	 * On a 1080×2340 portrait screen, modeW becomes 1080 and FxConfig.screenWidth becomes the
	 * longer side, 2340.
	 */
	public void initFxConfig() {
		FxConfig.modeW = getScreenWidth(this, true);
		FxConfig.screenWidth = Math.max(screenWidth, screenHeight);
	}

	public static void initFxEnvironment() {
		VideoEditorApplication app = getInstance();
		// Only the first call, while modeW is still 0, computes the sizes; later calls only reread
		// the graphics mode.
		if (FxConfig.modeW == 0) {
			app.initFxConfig();
		}
		// The stored preference wins, and the current mode is the default when none is stored.
		FxConfig.graphicsMode = Prefs.getVideoBackground(app, FxConfig.graphicsMode);
	}

	public void initStorage() {
		// Two cards are assumed only if the storage roots contain an "externalSdCard" entry.
		hasTwoSdCards = StorageRootsUtil.getStorageRoots().get("externalSdCard") != null;
		sdCardInUse = hasTwoSdCards && !FileManager.isExternalStorageMounted();
		// The app root folder is created before the temp and workspace folders.
		FileUtil.createDir(FileManager.getAppRootDir());
		FileUtil.createDir(getTempDirPath());
		FileUtil.createDir(FileManager.getWorkspaceRootDir());
	}

	public void initAfterPermission() {
		if (initializing) {
			return;
		}
		initializing = true;
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs in this order: folders, task list, then every material group. An
					// exception skips the remaining steps and is only logged.
					initStorage();
					getSiteInfoLoader().loadTaskList();
					initMaterialFiles(true, true, true, true, true);
				} catch (Exception e) {
					Logger.error(TAG, e.toString());
				} finally {
					// Cleared in finally so that a failed run does not block a later retry.
					initializing = false;
				}
			}
		}.start();
	}

	public static boolean isInitializing() {
		return initializing;
	}

	/** Makes the material folders and rebuilds the lists read from them. */
	public void initMaterialFiles(boolean music, boolean theme, boolean fonts, boolean sound, boolean subtitle) {
		// Each flag independently selects one group to prepare.
		if (music) {
			loadMusicThemeMap();
		}
		if (theme) {
			FileUtil.createDir(FileManager.getThemeNewDir());
		}
		if (fonts) {
			FileManager.getFontsDir();
		}
		if (sound) {
			FileUtil.createDir(FileManager.getFxSoundDir());
		}
		if (subtitle) {
			FileUtil.createDir(FileManager.getSubtitleStyleDir());
		}
	}

	public void loadBuiltInMaterials() {
		// Loads only when the music list is empty and no background init is running, because that
		// init rebuilds the list too.
		if (musicThemeMap.isEmpty() && !initializing) {
			initMaterialFiles(true, false, false, false, false);
		}
	}

	private void loadMusicThemeMap() {
		String dir = FileManager.getMusicPreloadDir();
		FileUtil.createDir(dir);
		// listFiles returns null if the folder can't be read; the map is then cleared and left
		// empty.
		File[] files = new File(dir).listFiles();
		// Clearing and refilling under the lock means any reader that locks the map never sees a
		// half-built list.
		synchronized (musicThemeMap) {
			musicThemeMap.clear();
			if (files == null) {
				return;
			}
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}
				// Defaults to "0" when no duration metadata exists. A file the retriever can't
				// open is skipped completely.
				String duration = "0";
				try {
					retriever.setDataSource(f.getAbsolutePath());
					String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (d != null) {
						duration = d;
					}
				} catch (Exception e) {
					continue;
				}
				// The key is the name without its extension. So "a.mp3" and "a.m4a" both map to
				// "a", and whichever is listed later replaces the other.
				String name = FileUtil.removeExtension(f.getName());
				Map<String, String> music = new LinkedHashMap<>();
				music.put("fileName", f.getName());
				music.put("musicName", name);
				music.put("artist", "");
				music.put("songId", name);
				music.put("duration", duration);
				music.put("isShow", "1");
				music.put("lang", "");
				musicThemeMap.put(name, music);
			}
			// The single retriever is released once after the loop; a failure to release is
			// ignored.
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Returns the live map, not a copy; the loader writes to it only while holding its lock.
	 */
	public static Map<String, Map<String, String>> getMusicThemeMap() {
		return musicThemeMap;
	}

	public static String getTempDirPath() {
		return FileManager.getTmpRootDir();
	}

	public static boolean useExternalStorage() {
		return sdCardInUse;
	}

	private static void loadBuiltInFonts() {
		String[] families = {"sans-serif", "cursive", "sans-serif-condensed", "casual", "sans-serif-medium",
				"serif-monospace", "sans-serif-light", "serif", "sans-serif-smallcaps"};
		synchronized (fontMap) {
			for (int i = 0; i < families.length; i++) {
				// Built-in fonts get keys "0" to "8" for the nine families; the default typeface
				// follows as key "9".
				fontMap.put("" + i, new MyFontEntity(i, Typeface.create(families[i], Typeface.NORMAL), families[i]));
			}
			fontMap.put("" + families.length, new MyFontEntity(families.length, Typeface.DEFAULT, "Default"));
		}
	}

	public static Map<String, MyFontEntity> getFontMap() {
		return fontMap;
	}

	/** The typeface of a built-in font index or of a downloaded font material id; null if none. */
	public static Typeface getFontTypeface(String key) {
		if (key == null) {
			return null;
		}
		synchronized (fontMap) {
			MyFontEntity entity = fontMap.get(key);
			if (entity != null) {
				return entity.typeface;
			}
			// On a cache miss, the key is appended to the fonts folder path. If that is a folder,
			// the first file ending in ttf or otf (checked case-insensitively) is used; a plain
			// file is used directly.
			File file = new File(FileManager.getFontsDir() + key);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// Cleared so that a folder with no font file ends as null below.
				file = null;
				for (int i = 0; files != null && i < files.length; i++) {
					String ext = TextFileUtils.getFileExtension(files[i].getName()).toLowerCase();
					if (ext.equals("ttf") || ext.equals("otf")) {
						file = files[i];
						break;
					}
				}
			}
			if (file == null || !file.isFile()) {
				return null;
			}
			try {
				Typeface typeface = Typeface.createFromFile(file);
				// Cached under the key with the next free index, so later lookups hit the map. A
				// load failure returns null and caches nothing, so the next call tries again.
				fontMap.put(key, new MyFontEntity(fontMap.size(), typeface, key));
				return typeface;
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static int getResId(String resName) {
		if (resName == null) {
			return 0;
		}
		// getIdentifier returns 0 when no drawable has that name.
		return instance.getResources().getIdentifier(resName, "drawable", instance.getPackageName());
	}

	public static String getResName(int resId) {
		try {
			// Returns null when the id doesn't match any resource.
			return instance.getResources().getResourceEntryName(resId);
		} catch (Exception e) {
			return null;
		}
	}

	public static void registerActivity(Activity activity, String name) {
		synchronized (activityMap) {
			// Registering under an existing name replaces the older activity.
			activityMap.put(name, activity);
		}
	}

	public static void exitActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (activityMap) {
			// Removes one entry that maps to this activity. The activity is finished even if it
			// was never registered.
			activityMap.values().remove(activity);
		}
		activity.finish();
	}

	public static boolean isActivityDestroyed(Activity activity) {
		// A null activity counts as destroyed.
		return activity == null || activity.isDestroyed();
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Each one is compared by exact class
		// name.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; services != null && i < services.size(); i++) {
			if (services.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** true when called again within 500 ms of the last accepted call */
	public static synchronized boolean isFastDoubleClick() {
		// Synchronized, so concurrent callers are handled one at a time.
		return ClickThrottle.isRapidRepeat(500);
	}

	public static String newProjectName() {
		return "Project_" + DateUtils2.formatDate(DateUtils2.now(), false);
	}

	public static boolean isVipUser() {
		return isLicensed;
	}

	public static void setPreviewMode(boolean mode) {
		previewMode = mode;
	}

	public void clearCache() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Glide's clearMemory must run on the main thread, which is why it is posted
				// through mainHandler.
				Glide.get(VideoEditorApplication.this).clearMemory();
			}
		});
	}

	/** The draft file couldn't be written (storage unavailable): tell the user, from any thread. */
	public void showSaveErrorDialog() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(VideoEditorApplication.this, R.string.unvailable_sd, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * These getters create their object on the first call and return the same one afterwards.
	 * getSiteInfoLoader is also reached from the initAfterPermission thread.
	 */
	public DraftManager getDraftManager() {
		if (draftManager == null) {
			draftManager = new DraftManager(this);
		}
		return draftManager;
	}

	public DraftBoxHandler getDraftBoxHandler() {
		if (draftBoxHandler == null) {
			draftBoxHandler = new DraftBoxHandler();
		}
		return draftBoxHandler;
	}

	public VideoManager getVideoManager() {
		if (videoManager == null) {
			videoManager = new VideoManager(this);
		}
		return videoManager;
	}

	public SiteInfoLoader getSiteInfoLoader() {
		if (siteInfoLoader == null) {
			siteInfoLoader = new SiteInfoLoader(this);
		}
		return siteInfoLoader;
	}

	public Map<String, SiteInfoBean> getTaskMap() {
		// siteInfoMap is a public field that stays null until this getter first runs.
		if (siteInfoMap == null) {
			siteInfoMap = new Hashtable<>();
		}
		return siteInfoMap;
	}

	public List<String> getDownloadedMaterialIds() {
		return downloadedMaterialIds;
	}

	public Map<String, Integer> getMaterialStateMap() {
		return materialStateMap;
	}

	/** Adds an exported video to My Studio. */
	public void addExportedVideo(String path, boolean showName, int ordinal, String duration) {
		// A null or missing path adds nothing to the video list.
		if (path == null || !new File(path).exists()) {
			return;
		}
		File file = new File(path);
		VideoInfo video = new VideoInfo();
		video.filePath = path;
		video.videoName = file.getName();
		video.newName = FileUtil.removeExtension(file.getName());
		video.fileSize = FileUtil.formatFileSize(file.length(), 1048576L);
		video.showTime = System.currentTimeMillis();
		video.videoDuration = duration;
		// The boolean is stored as 1 or 0.
		video.isShowName = showName ? 1 : 0;
		video.ordinal = ordinal;
		getVideoManager().add(video);
	}

	/** The 20 colour backgrounds of the video settings; modes 4..23. */
	public List<PositionEntity> getBackgroundColorList() {
		if (backgroundColorList == null) {
			List<PositionEntity> list = new ArrayList<>();
			String pkg = getPackageName();
			for (int i = 1; i <= 20; i++) {
				PositionEntity entity = new PositionEntity();
				// Colour modes run from 4 to 23: i=1 gives 4 and i=20 gives 23. fxType holds the
				// colour resource id, or 0 if that resource is missing.
				entity.color = i + 3;
				entity.fxType = getResources().getIdentifier("video_set_bg_color_" + i, "color", pkg);
				// The drawable name splits i+10 into tens and units. i=1 gives
				// bg_color_circle_1_1, i=10 gives 2_0, and i=20 gives 3_0.
				entity.layer = getResources().getIdentifier("bg_color_circle_" + (i + 10) / 10 + "_" + (i + 10) % 10, "drawable", pkg);
				// A missing colour counts as 0, so posX, posY and scale, which carry the red,
				// green and blue components from 0 to 255, are all 0.
				int rgb = entity.fxType == 0 ? 0 : getResources().getColor(entity.fxType);
				entity.posX = Color.red(rgb);
				entity.posY = Color.green(rgb);
				entity.scale = Color.blue(rgb);
				list.add(entity);
			}
			// Built once. Later calls return the same entities, including their current visible
			// flags.
			backgroundColorList = list;
		}
		return backgroundColorList;
	}

	/** Marks the background of the given mode as selected (0..3: none of the colours). */
	public void selectBackgroundColor(int mode) {
		for (PositionEntity entity : getBackgroundColorList()) {
			// Modes 4 to 23 make exactly one entry visible; any other mode hides them all.
			entity.visible = entity.color == mode;
		}
	}

	public PositionEntity getBackgroundColorEntity(int mode) {
		List<PositionEntity> list = getBackgroundColorList();
		// Mode 7 gives index 3, the entry for i=4. Modes outside 4 to 23 fall back to the first
		// entry, mode 4.
		return mode >= 4 && mode - 4 < list.size() ? list.get(mode - 4) : list.get(0);
	}

	public void displayImage(String path, ImageView imageView, DisplayImageOptions options) {
		String uri = path != null && !path.contains("://") ? "file://" + path : path;
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
