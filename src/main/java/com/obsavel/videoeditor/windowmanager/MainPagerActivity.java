/*
 * Runs the app's main screen: a tabbed pager of recorded videos, images and editing tools, plus a
 * record button, a splash or logo overlay and a floating-window service start. onCreate wires
 * everything in a fixed order, and it sets the self reference `activity` and the shared `handler`
 * before readIntentExtras, initViews and scheduleGc use them. Storage permission gates setup: once
 * it is granted, a PermissionGrantedEvent is posted, and its background subscriber syncs
 * watermark, engine and licence state and rewrites the version file. The record button's timer
 * text refreshes through updateRecordRunnable on `handler`, and onDestroy clears that handler to
 * stop it.
 */
package com.obsavel.videoeditor.windowmanager;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.New1SettingActivity;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.event.EngineReadyEvent;
import com.obsavel.videoeditor.event.FloatVisibilityEvent;
import com.obsavel.videoeditor.event.PermissionGrantedEvent;
import com.obsavel.videoeditor.event.ProReadyEvent;
import com.obsavel.videoeditor.event.RecordBtnUpdateEvent;
import com.obsavel.videoeditor.event.SplashDoneEvent;
import com.obsavel.videoeditor.event.VipBuyEvent;
import app.ads.EventLogger;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.AsyncTaskUtil;
import com.obsavel.videoeditor.util.DeviceUtil;

import app.analytics.Analytics;
import app.util.AppStatusUtil;

import app.ads.AdManager;
import app.ads.BuildFlavor;
import helper.base.StatusBarHelper;

import hl.productor.fxlib.FxConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.melvetor.danmaku.helper.SystemUtility;

public class MainPagerActivity extends BaseActivity implements View.OnClickListener, EventListener {

    /**
     * Set to the activity itself in onCreate, so a static reader sees whichever MainPagerActivity
     * instance was created most recently.
     */
    public static Context appContext;

    private ImageView settingBtn;

    TabLayout mTabLayout;
    private MyViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    /**
     * Stays true until the window first gains focus; onWindowFocusChanged then clears it so its
     * first-focus block runs once per instance.
     */
    private boolean firstFocus = true;
    private TextView recordBtn;
    private Handler handler;
    /**
     * Self reference assigned part way through onCreate and set to null in onDestroy; methods that
     * run before the assignment use `this` instead.
     */
    private MainPagerActivity activity;
    private LinearLayout isVipLayout;
    private LinearLayout notVipLayout;
    private Button homeVipBtn;
    private Button adsWallBtn;
    /**
     * Refresh step for the record button; updateRecordButton re-posts it every 300 ms while the
     * flag stays set, which forms a loop that ends when the flag clears or the handler is nulled.
     */
    private Runnable updateRecordRunnable = () -> {
        Logger.error("MainPagerActivity", "runnable");
        updateRecordButton();
    };

    /**
     * Starts as an empty string but readIntentExtras overwrites it with getStringExtra, which
     * gives null when the extra is absent; that null drives the logo-open analytics event.
     */
    private String mainPagerExtra = "";
    private String shareExportExtra;
    boolean fromLanguageSettings = false;

    //视频tab
    private RecordVideoListFragment recordVideoListFragment;
    //图片/拍照取tab
    private RecordImageListFragment imageFragment;
    //设置tab
    private SettingFragment settingFragment;
    //工具
    private VideoEditorToolsFragment toolsFragment;
    /**
     * The next views are read by showSplash, onKeyDown, onViewClick and showPopup;
     * ButterKnife.bind runs in onCreate before any of them.
     */
    View mAdBadgeTv;
    View mBottomAdIcon;
    View mMainPagerContent;
    RelativeLayout mSplashContent;
    ImageView mSplashAdIv;
    TextView mSkipBtn;
    View mSplashLogoContent;
    View homeGuideDebugBtn;
    /**
     * Removed from mSkipBtn's pending callbacks when the skip button is pressed.
     */
    private Runnable splashRunnable;
    /**
     * Created in showPopup, then dismissed and cleared in onDestroy so the popup window does not
     * outlive the activity.
     */
    private RecorderGuidePopup splashPopup;


    public MainPagerActivity() {
        // The receiver object finishes this activity when it gets an intent whose action is
        // currentActivityFinish.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info("scott", "on receive action=" + intent.getAction());
                if (intent != null && intent.getAction().equals("currentActivityFinish")) {
                    finish();
                }
            }
        };
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        // Only flavor code 1 inflates the new1 layout that holds the settings image, so in other
        // flavors settingBtn stays null and is not touched.
        if (BuildFlavor.getVersionCode() == 1) {
            settingBtn = (ImageView) findViewById(R.id.img_setting);
            settingBtn.setOnClickListener(view -> New1SettingActivity.start(activity));
        }
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        recordBtn = (TextView) findViewById(R.id.tv_main_video_record_start);

        adsWallBtn = (Button) findViewById(R.id.btn_ads_wall);
        notVipLayout = findViewById(R.id.ll_not_vip);
        isVipLayout = findViewById(R.id.ll_is_vip);
        homeVipBtn = findViewById(R.id.btn_home_vip);

        adsWallBtn.setOnClickListener(this);
        homeVipBtn.setOnClickListener(this);

        // When the flag is set, the click is logged as a stop and a notifStop action is sent to
        // StartRecorderService. Otherwise it is logged as a start and
        // StartRecorderBackgroundActivity opens in a new task.
        recordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (Prefs.isProFlagSet(activity)) {
                    Analytics.getInstance(activity).logAction("MAIN_CLICK_STOP", "Main");
                    Analytics.getInstance(currentContext).logAction("NEW2_MAINPAGE_RECORDSTOP", "TEMPLLOG");
                } else {
                    Analytics.getInstance(currentContext).logAction("NEW2_MAINPAGE_RECORDSTART", "TEMPLLOG");
                    Analytics.getInstance(activity).logAction("MAIN_CLICK_RECORD", "Main");
                }
                if (!Prefs.isProFlagSet(v.getContext())) {
                    Intent recordIntent = new Intent(MainPagerActivity.this, StartRecorderBackgroundActivity.class);
                    recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(recordIntent);
                } else {
                    Intent intent = new Intent(v.getContext(), StartRecorderService.class);
                    intent.putExtra("action", "notifStop");
                    startService(intent);
                }
            }
        });
        // handler is created in onCreate before initViews, so this check passes there; the 50 ms
        // post starts the timer-text refresh loop at once when the flag is already set.
        if (Prefs.isProFlagSet(this)) {
            if (handler != null) {
                handler.postDelayed(updateRecordRunnable, 50);
            }
        }

    }


    //检查是否弹五星好评
    private void showRatingDialog() {
        if (Prefs.isShowRuteus(activity)) {
            return;
        }
        if (this.isFinishing()) {
            return;
        }
        new AtomicInteger(0);
        BuildFlavor.startHelper(activity);
    }

    /**
     * Compares the stored number with the constant 17. A result of 0 (no file, or a file that
     * could not be read) is logged as a create, and a lower value is logged as an update. Either
     * case then writes the Base64 text of 17. For example, stored 16 logs an update from 16 to 17
     * and rewrites the file, stored 17 only logs the current value, and stored 18 does nothing.
     * Any throwable, including stream errors, is caught and printed.
     */
    public static void checkVersionUpdate() {
        String verPath = getVersionFilePath("ver.dat");

        try {
            int oldVer = readVersionNumber(verPath);
            int newVer = 17;

            if (oldVer < newVer) {
                if (oldVer == 0) {
                    logCreateVersion(newVer);
                } else {
                    logUpdateVersion(oldVer, newVer);
                }
                //do update
                byte[] temp = Base64.encode(String.valueOf(newVer).getBytes(), Base64.DEFAULT);
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(verPath));
                dos.writeChars(new String(temp));
            } else if (oldVer == newVer) {
                Logger.error("MainPagerActivity", "current:" + oldVer);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logCreateVersion(int newVer) {
        Logger.error("MainPagerActivity", "onCreateVersion:" + newVer);
    }

    public static void logUpdateVersion(int oldVer, int newVer) {
        Logger.error("MainPagerActivity", "onUpdateVersion: oldVer" + oldVer + " newVer:" + newVer);
    }

    /**
     * Reads the first line, Base64-decodes it and parses an int. Any exception returns 0, the same
     * value as a missing file, so an unreadable file is treated like a first run by
     * checkVersionUpdate.
     */
    private static int readVersionNumber(String verPath) {
        try {
            File verFile = new File(verPath);
            if (!verFile.exists()) {
                return 0;
            }
            DataInputStream dis = new DataInputStream(new FileInputStream(verFile));
            String oldVerStr = dis.readLine();
            byte[] buffer = Base64.decode(oldVerStr, Base64.DEFAULT);
            String oldVerS = new String(buffer);
            int oldVer = Integer.parseInt(oldVerS);
            Logger.error("MainPagerActivity", oldVerS + " " + oldVer);
            return oldVer;
        } catch (Exception e) {
            Logger.error("MainPagerActivity", e);
        }
        return 0;
    }

    /**
     * Joins the external storage root, FileManager.appDirPath and the name with no separator
     * added, so the result has only the slashes that appDirPath itself carries.
     */
    public static String getVersionFilePath(String verName) {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        Logger.error("MainPagerActivity", sd);
        String verPath = sd + FileManager.appDirPath;
        String filePath = verPath + verName;
        return filePath;
    }

    /**
     * Acts only on the first run, and only sets the new-user flag to true; it never clears it.
     */
    public static void syncVipState(Context context) {
        //如果是第一次运行，那么检查是否是新用户，并保存其状态
        if (UserPrefs.isFirstRun(context)) {
            if (FileManager.isNewUser(context)) {
                UserPrefs.setNewUser(context, true);
            }
        }
    }

    /**
     * Acts only on a first install with the pro flag unset. It uses a fresh main-thread Handler
     * rather than the field, so onDestroy's removeCallbacksAndMessages does not cancel this 2000
     * ms interstitial load.
     */
    private void startDelayedInit() {
        if (!Prefs.isFirstInstall(activity) || Prefs.isProFlagSet(getApplicationContext())) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().loadInterstitial(activity, AdManager.getInstance().interstitialAdUnitId);
            }
        }, 2000);
    }

    /**
     * Runs only when this is not a first install. After 50 ms it requests a GC and then shows the
     * guide popup, passing the field handler so that showPopup can bail out once onDestroy has
     * nulled it.
     */
    private void scheduleGc() {
        //not first install...
        if (!Prefs.isFirstInstall(activity)) {
            if (handler != null) {
                handler.postDelayed(() -> {
                    System.gc();
                    MainPagerActivity.this.showPopup(handler);
                }, 50);
            }
        }
    }

    /**
     * For update-required and missing services it shows a toast and asks the library to prompt the
     * user to fix it. Disabled and invalid services get only a toast, and other non-success codes
     * fall through silently.
     */
    private void checkGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            switch (result) {
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    /**
                     * The installed version of Google Play services is out of date.
                     * */
                    Toast.makeText(this, "The installed version of Google Play services is out of date.", Toast.LENGTH_SHORT).show();
                    googleAPI.makeGooglePlayServicesAvailable(this);
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    /**
                     * Google Play services is missing on this device.
                     * */
                    Toast.makeText(this, "Google Play services is missing on this device", Toast.LENGTH_SHORT).show();
                    googleAPI.makeGooglePlayServicesAvailable(this);
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                case ConnectionResult.SERVICE_INVALID:
                    /**
                     * The installed version of Google Play services has been disabled on this device.
                     * */
                    /**
                     * The version of the Google Play services installed on this device is not authentic.
                     * */
                    Toast.makeText(this, "Google play service is not available !", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Logger.error("MainPagerActivity", "Google play service is available");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout choice must come before ButterKnife.bind and every findViewById below.
        if (BuildFlavor.getVersionCode() == 1) {
            setContentView(R.layout.new1_activity_main_pager);
        } else {
            setContentView(R.layout.activity_main_pager);
        }
        MainPagerActivity.appContext = this;
        StatusBarHelper.setColor(this, Color.parseColor("#f99e30"), 0);
        ButterKnife.bind(this);
        // Id 111 is matched in onMessage to finish this activity; onDestroy removes the listener
        // with the same id.
        EventCenter.getInstance().addListener(Integer.valueOf(111), this);
        EventBus.getDefault().register(this);

        checkGooglePlayServices();

        saveTopicLanguage();

        activity = this;

        handler = new Handler();

        // Runs after `activity` is assigned, because the analytics calls inside read it.
        readIntentExtras();

        initViews();

        setupViewPager();
        // May request storage permission and return early; the rest of the storage setup then
        // resumes from onRequestPermissionsResult.
        initStorageAndMedia();

        scheduleGc();

        Intent intent = getIntent();
        handleHomeIndex(intent);

        this.handleLanguageIntent(intent);
        saveScreenScale();

        showSplash();

        startFloatWindow();

        onTabsReady();

        // A launch intent carrying the notifStop action stops the recording right away.
        if ("notifStop".equals(getIntent().getStringExtra("action"))) {
            stopRecording();
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        startDelayedInit();

        Analytics.getInstance(currentContext).logAction("NEW2_MAINPAGE_SHOW", "TEMPLLOG");
    }

    /**
     * Also called from onNewIntent, so a reused activity still jumps to the requested tab (default
     * 0). An incoming MIME type containing image or video is counted as an app open from a share.
     */
    private void handleHomeIndex(Intent intent) {
        if (intent != null) {
            int index = intent.getIntExtra("HomePagerIndex", 0);
            if (viewPager != null) {
                viewPager.setCurrentItem(index);
            }

            String type = intent.getType();
            if (type != null && (type.contains("image") || type.contains("video"))) {
                Analytics.getInstance(this).logAction("OPENAPPIN_SHARE", "MainPagerActivity");
            }
        }
    }

    /**
     * Acts only when launched from the language settings screen: it reapplies the floating-window
     * setting if pro is ready, and resets it otherwise.
     */
    private void handleLanguageIntent(Intent intent) {
        fromLanguageSettings = intent.getBooleanExtra("isFromSettingLanguageActivity", false);
        if (fromLanguageSettings) {
            if (Prefs.isProReady()) {
                FloatingWindowSetter.applyFloatingWindow(currentContext, FloatWindowManager.floatingEnabled);
            } else {
                FloatingWindowSetter.resetFloatingWindow(currentContext);
            }
        }
    }

    /**
     * Computed only while the stored value is 0. The cast to float avoids integer division; for a
     * 1080 by 2340 screen the stored scale is about 0.4615, whereas int division would give 0 and
     * the scale would be recomputed on every launch.
     */
    private void saveScreenScale() {
        float f = UserPrefs.getWidthHeightScale(activity);
        if (f == 0) {
            DisplayMetrics metrics = DeviceUtil.getRealDisplayMetrics(this);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            float scale = (float) width / height;
            UserPrefs.setWidthHeightScale(activity, scale);
            Logger.info("test", "======width=" + width + "===height=" + height + "==scale=" + scale);
        }
    }

    /**
     * Opening from the home notification logs three events. Only when both main_pager and
     * notifHome are absent is the open counted as a launch from the logo.
     */
    private void readIntentExtras() {

        getIntent().getBooleanExtra("thirdPart", false);
        mainPagerExtra = getIntent().getStringExtra("main_pager");
        shareExportExtra = getIntent().getStringExtra("shareExport");

        String notifHomeFlag = getIntent().getStringExtra("notifHome");
        if (notifHomeFlag != null && notifHomeFlag.equals("notifHome")) {
            AnalyticsEvents.logEvent(activity, "NOTIF_CLICK_HOME");
            Analytics.getInstance(activity).logAction("NOTIF_CLICK_HOME", "MainPagerActivity");
            Analytics.getInstance(activity).logAction("OPENAPPIN_NOTIF", "MainPagerActivity");
        }

        if (mainPagerExtra == null && notifHomeFlag == null) {
            Analytics.getInstance(activity).logAction("OPENAPPIN_LOGO", "MainPagerActivity");
        }

        String umengIntent = getIntent().getStringExtra("umeng");
        // This branch starts FloatWindowService in the foreground with the screen height from the
        // intent; the extra key spelled sreenHeight matches the one used in showPopup and
        // startFloatWindow.
        if (umengIntent != null && umengIntent.equals("umeng")) {
            int screenHeight = getIntent().getIntExtra("sreenHeight", 0);
            final Intent startIntent = new Intent(activity, FloatWindowService.class);
            startIntent.putExtra("sreenHeight", screenHeight);
            ContextCompat.startForegroundService(this, startIntent);
        }
    }

    /**
     * The adapter is built once and reused. An offscreen limit of 4 keeps every page's fragment
     * alive while switching tabs.
     */
    private void setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Logger.info("MainPagerActivity", arg0 + "==" + arg1 + "===" + arg1);
            }

            // Position 2 logs both the settings and the tool events; position 1 logs nothing.
            @Override
            public void onPageSelected(int position) {
                onPageChanged();
                switch (position) {
                    case 0:
                        AnalyticsEvents.logEvent(activity, "MAIN_CLICK_MY_VIDEOS");
                        Analytics.getInstance(activity).logAction("MAIN_CLICK_MY_VIDEOS", "MainPagerActivity");
                        break;
                    case 1:
                        break;
                    case 2:
                        AnalyticsEvents.logEvent(activity, "MAIN_CLICK_SETTINGS");
                        Analytics.getInstance(activity).logAction("MAIN_CLICK_SETTINGS", "MainPagerActivity");
                        Analytics.getInstance(activity).logAction("MAIN_CLICK_TOOL", "MainPagerActivity");
                        break;
                    default:
                        break;
                }

            }
        });

        // Flavor 1 gets three text tabs coloured black and the main colour; other flavors get four
        // icon tabs.
        if (BuildFlavor.getVersionCode() == 1) {
            mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new1_tab_video));
            mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new1_tab_photo));
            mTabLayout.addTab(mTabLayout.newTab().setText(R.string.new1_tab_edit));
            mTabLayout.setTabTextColors(Color.BLACK, getResources().getColor(R.color.new1_main_color));
        } else {
            mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.main_tab_video_list));
            mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.main_tab_image_list));
            mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.main_tab_tools));
            mTabLayout.addTab(mTabLayout.newTab().setIcon(R.drawable.main_tab_settings));
        }

        // These two listeners keep the pager and tab strip in step in both directions: swiping
        // moves the tab indicator, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void onPageChanged() {
    }

    private void onTabsReady() {
    }

    /**
     * A state of hidden hides the record button; any other state shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HiddenRecordButtonEvent(FloatVisibilityEvent event) {
        Logger.info("MainPagerActivity", event.getState());
        if (event.getState().equals("hidden")) {
            recordBtn.setVisibility(View.GONE);
        } else {
            recordBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the main-pager-first preference before the normal back handling closes the
        // activity.
        Prefs.setMainPagerFirst(activity, false);
        super.onBackPressed();
    }

    /**
     * The ads wall button does nothing here; the VIP button logs an event with the source home.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ads_wall:
                break;
            case R.id.btn_home_vip:
                EventLogger.logEvent3(activity, "home");
                break;

        }

    }

    /**
     * Skip hides the splash, clears the fullscreen flags, cancels the pending splash runnable and
     * posts SplashDoneEvent, which onEvent may turn into a daily-launch record.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.skipBtn:
                mSplashContent.setVisibility(View.GONE);
                hideSystemUi();
                mSkipBtn.removeCallbacks(splashRunnable);
                EventBus.getDefault().post(new SplashDoneEvent());
                break;
            case R.id.homeGuideDebugBtn:
                showPopup(handler);
                break;
        }
    }


    /**
     * Sends the same notifStop action the record button uses, but it is logged under a separate
     * analytics name.
     */
    private void stopRecording() {
        Intent it = new Intent(currentContext, StartRecorderService.class);
        it.putExtra("action", "notifStop");
        startService(it);
        Analytics.getInstance(currentContext).logAction("NEW2_MAINPAGE_STOPRECORD", "TEMPLLOG");
    }

    /**
     * Normalises the locale tag: for example en-GB becomes en_US, zh-CN becomes zh_CN, zh-HK
     * becomes zh_TW, and fr-CA becomes fr. Both branches below write the current values, so after
     * this runs the stored language and topic version equal the current ones.
     */
    private void saveTopicLanguage() {
        String lang = DeviceUtil.getLocaleTag();
        if (lang.startsWith("en")) {
            lang = "en_US";
        } else if (lang.startsWith("zh")) {
            if ("zh-CN".equals(lang)) {
                lang = "zh_CN";
            } else {
                lang = "zh_TW";
            }
        } else {
            lang = lang.split("-")[0];
        }
        // The version number comes from the literal 1.1.7 through SystemUtility, not from the
        // installed package.
        int iVersion = SystemUtility.getVersionNameCastNum("1.1.7");
        int interVersion = Prefs.getIntPref(this, "topic_version", 0);
        String interlang = Prefs.getStringPrefWithFile(this, "topic_lang", "");
        if (TextUtils.isEmpty(interlang)) {
            Prefs.putStringPref(this, "topic_lang", lang);
        } else if (!interlang.equals(lang)) {
            Prefs.putStringPref(this, "topic_lang", lang);
        }
        if (interVersion == 0) {
            Prefs.putIntPref(this, "topic_version", iVersion);
        } else if (interVersion != iVersion) {
            Prefs.putIntPref(this, "topic_version", iVersion);
        }
    }

    /**
     * Skipped when AppStatusUtil reports enabled. Otherwise it compares today's day-of-year with
     * the saved one; for example, saved 45 and today 46 logs first_in once and stores 46, and
     * later calls on day 46 do nothing.
     */
    private void recordDailyLaunch() {
        if (AppStatusUtil.isEnabled(activity)) {
            return;
        }
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int saveDay = Prefs.getCurrentVipDate(activity);
        if (saveDay == 0 || saveDay != currentDay) {
            EventLogger.logEvent3(activity, "first_in");
            Prefs.setCurrentVipDate(activity, currentDay);
        }
    }


    /**
     * 检查存储权限并初始化
     */
    private void initStorageAndMedia() {
        // Request code 1 marks storage. Its result comes back through onRequestPermissionsResult,
        // which calls this method again after a grant.
        if (!hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        VideoEditorApplication app = (VideoEditorApplication) getApplicationContext();
        MainActivity.reportExportCrash(this);
        // Storage initialisation runs on a new thread so onCreate does not block on disk work.
        new Thread(app::initStorage).start();

        // The audio permission is asked for only when the audio preference is on; request code 3
        // routes its result.
        if (Prefs.isVideoAudio(activity)) {
            if (!hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
            }
        }

    }

    /**
     * Request code 1 is storage, 3 is audio, and 2 is the settings screen result handled in
     * onActivityResult. An empty grantResults array, as when the request is cancelled, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(null, "onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MainActivity.reportExportCrash(this);
                    // Posted before storage setup reruns; the subscriber runs on a background
                    // thread and does the licence and version sync.
                    EventBus.getDefault().post(new PermissionGrantedEvent());
                    initStorageAndMedia();
                    sendBroadcast(new Intent("videoDbRefresh"));
                    sendBroadcast(new Intent("imageDbRefresh"));
                } else {
                    showPermissionDialog();
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // A denied audio request turns the audio preference off, so
                    // initStorageAndMedia stops asking on later runs.
                    Prefs.setVideoAudio(activity, false);
                }
                break;
        }

    }

    /**
     * Allow asks again when the platform says a rationale may be shown. Otherwise the system
     * dialog would not appear (as after the user chose not to be asked again), so it opens this
     * app's settings page with request code 2. Cancel finishes the activity.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.string_needs_storage);
        builder.setPositiveButton(R.string.allow, (dialog, which) -> {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 2);
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> MainPagerActivity.this.finish());
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the settings page the grant is checked again; the dialog repeats until storage
        // is granted or the user cancels.
        if (requestCode == 2) {
            if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EventBus.getDefault().post(new PermissionGrantedEvent());
                initStorageAndMedia();
            } else {
                showPermissionDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && hasFocus) {
            firstFocus = false;
            final String shareExport = shareExportExtra;
            if (shareExport == null) {
                if (Prefs.isFirstInstall(activity)) {
                    Logger.info("onWindowFocusChanged", "当前界面发生改变===" + hasFocus);
                }

            }

        }
        // On each focus gain, the rating prompt shows only when the saved video date is today, the
        // count flag is set, and the count is 1, 4 or 6, or at least 10 and a multiple of 5. For
        // example, 10 and 15 qualify but 12 does not. Clearing the flag afterwards stops repeat
        // prompts on later focus changes.
        if (hasFocus) {
            int videoDate = Prefs.getVideoDate(activity);
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

            boolean ifVideoCountFlag = Prefs.isVideoCountFlag(activity);
            int videoCount = Prefs.getVideoCount(activity);

            if (!(videoDate == dayOfYear
                    && ifVideoCountFlag
                    && (videoCount == 1
                    || videoCount == 4
                    || videoCount == 6
                    || (videoCount >= 10 && videoCount % 5 == 0)))) {
                return;
            }

            Analytics.getInstance(activity).logAction("FIVE_STAR_SHOW", "弹出五星好评");
            showRatingDialog();
            Prefs.setVideoCountFlag(activity, false);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A value of -1 means the video configuration has not been checked. The check runs off the
        // main thread and its result is stored, so later resumes skip it.
        if (Prefs.getCheckVideoConfig(this) == -1) {
            AsyncTaskUtil.execute(arg -> {
                Prefs.setCheckVideoConfig(this, FxConfig.checkVideoConfig());
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as in showPopup, read the new intent; the
        // other extras are not re-read here.
        setIntent(intent);
        handleHomeIndex(intent);
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed before super.onDestroy so its window is closed while the activity
        // is still valid.
        if (splashPopup != null) {
            splashPopup.dismiss();
            splashPopup = null;
        }

        super.onDestroy();
        if (handler != null) {
            // Removing every callback and nulling the handler stops the record-button loop and
            // makes any later post guarded by a null check skip.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        VideoEditorApplication.getInstance().mainPagerActive = false;
        // These unregistrations mirror the registrations in onCreate.
        EventCenter.getInstance().removeListener(111, this);
        EventBus.getDefault().unregister(this);

        activity = null;
        System.gc();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SplashDoneEvent splashDoneEvent) {
        // Records the daily launch only on a first install; the call itself still checks
        // AppStatusUtil and the saved day.
        if (Prefs.isFirstInstall(activity)) {
            recordDailyLaunch();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the splash or logo is visible, back hides both and consumes the key, so the first
        // press closes the overlay instead of the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSplashContent.getVisibility() == View.VISIBLE
                    || mSplashLogoContent.getVisibility() == View.VISIBLE) {
                mSplashContent.setVisibility(View.GONE);
                mSplashLogoContent.setVisibility(View.GONE);
                hideSystemUi();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        // Setting 0 clears every system UI flag set by showSplash, which brings the status and
        // navigation bars back.
        decorView.setSystemUiVisibility(0);
    }

    private void showSplash() {
        final View decorView = getWindow().getDecorView();
        // Immersive fullscreen flags are applied first. In the non-enabled case they stay set
        // until skip or back clears them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // When AppStatusUtil reports enabled, only the logo shows, for 3000 ms, before
        // SplashDoneEvent is posted and the status bar is recoloured. hideSystemUi runs right
        // after scheduling, so the fullscreen flags clear at once rather than when the logo hides.
        if (AppStatusUtil.isEnabled(this)) {
            mSplashContent.setVisibility(View.GONE);
            mSplashLogoContent.setVisibility(View.VISIBLE);
            mSplashLogoContent.postDelayed(() -> {
                mSplashLogoContent.setVisibility(View.GONE);
                EventBus.getDefault().post(new SplashDoneEvent());
                StatusBarHelper.setColor(this, getResources().getColor(R.color.new1_main_color), 0);
            }, 3000);
            hideSystemUi();

        }
    }

    /**
     * Does nothing when FloatWindowService is already running. On a first install it starts the
     * service in the foreground with the display height in pixels.
     */
    private void startFloatWindow() {
        if (VideoEditorApplication.isServiceRunning(currentContext, FloatWindowService.class.getName())) {
            return;
        }

        if (Prefs.isFirstInstall(activity)) {
            WindowManager wm = getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenHeight = dm.heightPixels;
            final Intent startIntent = new Intent(this, FloatWindowService.class);
            startIntent.putExtra("sreenHeight", screenHeight);
            ContextCompat.startForegroundService(this, startIntent);
        }
    }

    /**
     * EventBus delivers this on a background thread, so the file and preference work stays off the
     * main thread. initPlayerState posts ProReadyEvent and syncProState posts EngineReadyEvent, in
     * that order, before the version file is checked and the application finishes its setup.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPermissionEvent(PermissionGrantedEvent event) {
        syncVipState(this);
        initPlayerState(this);
        syncProState(this);
        checkVersionUpdate();
        VideoEditorApplication.getInstance().initAfterPermission();
    }

    private void showPopup(Handler handler) {
        // A null handler means onDestroy has run, so no popup is created.
        if (null == handler) {
            return;
        }
        int screenHeight = this.getIntent().getIntExtra("sreenHeight", 0);
        splashPopup = new RecorderGuidePopup(this, screenHeight);

        if (this.isFinishing()) {
            return;
        }

        if (mMainPagerContent != null && getWindow() != null) {
            View decorView = getWindow().getDecorView();
            // Posting to the content view delays showing until the view can anchor a popup. The
            // lambda checks splashPopup again because onDestroy may have cleared it by then.
            mMainPagerContent.post(() -> {
                if (splashPopup != null) {
                    splashPopup.showAtLocation(mMainPagerContent, Gravity.BOTTOM, 0, 0);
                }

            });
        }
        // When the guide popup finishes, the daily launch is recorded through the same day check
        // as recordDailyLaunch.
        splashPopup.setOnFinishListener(() -> {
            recordDailyLaunch();

        });
    }

    /**
     * Logs every check, then returns whether the permission is currently granted to this context.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Log.i("", "permission:" + permission + " grant:" + hasPermission);
        return hasPermission;
    }

    /**
     * When licensed, the compress-purchase preference is set to the result of
     * ensureCompressDataFile. When not licensed, a failed ensure is only logged. EngineReadyEvent
     * is posted on every path.
     */
    public static void syncProState(Context context) {
        if (VideoEditorApplication.isLicensed == true) {
            if (FileManager.ensureCompressDataFile()) {
                UserPrefs.setCompressBuy(context, true);
            } else {
                UserPrefs.setCompressBuy(context, false);
            }
        } else {
            if (!FileManager.ensureCompressDataFile()) {
                Logger.error("MainPagerActivity", "has Compress dat:" + FileManager.ensureCompressDataFile());
            }
        }
        EventBus.getDefault().post(new EngineReadyEvent());
    }

    /**
     * engineMode is set to 1 on every path. The watermark preference is false only when licensed
     * with no data file: unlicensed gives true, and licensed with a data file also gives true.
     * ProReadyEvent is posted at the end.
     */
    public static void initPlayerState(Context context) {
        if (VideoEditorApplication.isLicensed == false) {
            UserPrefs.setHasWatermark(context, true);
            FxConfig.engineMode = 1;

            if (!FileManager.hasDataFile()) {
                Logger.error("MainPagerActivity", "has:" + FileManager.ensureDataFile());
            }
        } else {
            if (FileManager.hasDataFile()) {
                UserPrefs.setHasWatermark(context, true);
                FxConfig.engineMode = 1;
            } else {
                FxConfig.engineMode = 1;
                UserPrefs.setHasWatermark(context, false);
            }
        }
        EventBus.getDefault().post(new ProReadyEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordBtn(RecordBtnUpdateEvent message) {
        // Removing before posting keeps at most one pending copy of the runnable, so repeated
        // events do not stack several refresh loops.
        if (handler != null) {
            handler.removeCallbacks(updateRecordRunnable);
            handler.post(updateRecordRunnable);
        }
    }

    /**
     * Shows the VIP layout and hides the non-VIP one; nothing in this class switches them back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateVipBuyView(VipBuyEvent eventMessage) {
        isVipLayout.setVisibility(View.VISIBLE);
        notVipLayout.setVisibility(View.GONE);
    }

    /**
     * While the flag is set, the text shows lastCheckTime converted from milliseconds to seconds;
     * for example, 125000 ms becomes 125 s and displays as 02:05. The step then re-posts itself
     * every 300 ms. Otherwise the icon background returns with transparent text, and nothing
     * re-posts, which ends the loop.
     */
    void updateRecordButton() {
        if (recordBtn == null) {
            return;
        }
        if (Prefs.isProFlagSet(getApplicationContext())) {
            String duration = DateUtils.formatElapsedTime(StartRecorderBackgroundActivity.lastCheckTime / 1000);
            recordBtn.setText(duration);
            recordBtn.setBackground(getDrawable(R.drawable.btn_mainpager_recording_icon));
            recordBtn.setTextColor(getResources().getColor(R.color.white));
            if (handler != null) {
                handler.postDelayed(updateRecordRunnable, 300);
            }
        } else {
            recordBtn.setBackground(getDrawable(R.mipmap.new1_float_icon));
            recordBtn.setTextColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onMessage(EventMessage eventMessage) {
        // Id 111 is the one registered in onCreate; other ids are ignored.
        switch (eventMessage.getId()) {
            case 111:
                finishActivity();
                break;
        }
    }

    public void finishActivity() {
        finish();
        Logger.info("finish =", "ofinish");
    }


    /**
     * Each page's fragment is cached in an activity field, so getItem hands back the same instance
     * on repeat calls. getCount reports 3 pages, so the pager asks only for positions 0 to 2.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (recordVideoListFragment == null) {
                        recordVideoListFragment = new RecordVideoListFragment();
                    }

                    fragment = recordVideoListFragment;
                    break;

                case 1:
                    if (imageFragment == null) {
                        imageFragment = new RecordImageListFragment();

                    }

                    fragment = imageFragment;
                    break;
                case 2:
                    if (toolsFragment == null) {
                        toolsFragment = new VideoEditorToolsFragment();
                    }

                    fragment = toolsFragment;
                    break;

                case 3:
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }

                    fragment = settingFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

}
