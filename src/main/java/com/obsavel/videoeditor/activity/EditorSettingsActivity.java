/*
 * Settings screen for the editor. It reads a MediaDatabase and the GL view size from the launch
 * intent, then offers three video modes, a background choice and a music fade switch. The
 * background is picked either from three radio buttons or from a color grid. Music fade is saved
 * as soon as it is toggled. Mode and background are written only in onBackPressed, which the home
 * and tick menu items also call. There saveVideoMode and applyBackgroundColor update the
 * MediaDatabase and static FxConfig fields, and the database is returned with the unchanged width
 * and height as a RESULT_OK intent.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.BgSelectAdapter;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;

import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorSettingsActivity extends BaseActivity {
    /**
     * Mode tapped on this screen: 0 wide, 1 square, 2 vertical. It stays -1 until a mode layout is
     * clicked, and saveVideoMode has no case for -1, so videoMode is then left as it came in.
     */
    private int videoModeSelection = -1;

    private BgSelectAdapter colorAdapter = null;
    private RadioGroup backgroundColorGroup = null;
    private Context context;
    private MediaDatabase mediaDatabase;
    private Toolbar toolbar;
    private LinearLayout wideModeLayout;
    private LinearLayout squareModeLayout;
    private LinearLayout verticalModeLayout;
    private int glViewWidth;
    private int glViewHeight;
    private SwitchCompat musicFadeSwitch;
    /**
     * Grid entry last tapped. It stays null when the grid was never tapped, and the default branch
     * of setColorTmp then fills it from the application.
     */
    private PositionEntity tmpColor;
    private boolean tmpFlag;

    /**
     * 应用选中的背景色至编辑器
     */
    private void setColorTmp() {
        // Each radio case writes prefs and logs analytics only when graphicsMode differs, so
        // keeping the current choice logs nothing. No checked radio (id -1, for example after
        // clearCheck) falls to the default branch, where the grid color is used.
        switch (backgroundColorGroup.getCheckedRadioButtonId()) {
            case R.id.rb_0:
                if (FxConfig.graphicsMode != 3) {
                    AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
                    Prefs.setVideoBackground(context, 3);
                    FxConfig.blurBackground = true;//背景是否是模糊
                    FxConfig.graphicsMode = 3;//背景类型：1纯白，2纯黑，3模糊
                }
                break;
            case R.id.rb_1:
                if (FxConfig.graphicsMode != 1) {
                    AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
                    Prefs.setVideoBackground(context, 1);
                    FxConfig.blurBackground = false;
                    FxConfig.graphicsMode = 1;
                }
                break;
            case R.id.rb_2:
                if (FxConfig.graphicsMode != 2) {
                    AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
                    Prefs.setVideoBackground(context, 2);
                    FxConfig.blurBackground = false;
                    FxConfig.graphicsMode = 2;
                }
                break;
            default:
                // With no grid tap, the entity the application holds for the current graphicsMode
                // is used instead. This covers a screen opened with a grid color already applied
                // and no radio checked.
                if (tmpColor == null) {
                    tmpColor = VideoEditorApplication.getInstance().getBackgroundColorEntity(FxConfig.graphicsMode);
                }
                // The grid entry's color field becomes the new graphicsMode code, stored in prefs
                // just like 1, 2 and 3.
                if (FxConfig.graphicsMode != tmpColor.color) {
                    Prefs.setVideoBackground(context, tmpColor.color);
                    FxConfig.blurBackground = false;
                    FxConfig.graphicsMode = tmpColor.color;
                }
        }
    }

    /**
     * 保存背景类型，并据此设定背景色
     */
    private void applyBackgroundColor() {
        // setColorTmp must run first because it updates graphicsMode and possibly tmpColor, and
        // both are read by the branches below.
        setColorTmp();
        int backgroundType = FxConfig.graphicsMode;
        mediaDatabase.background_color = backgroundType;
        if (backgroundType == 1) {
            // -1 is 0xFFFFFFFF, opaque white as an ARGB int, the same as Color.WHITE.
            FxConfig.backgroundColor = -1;
        } else if (backgroundType == 2) {
            // -16777216 is 0xFF000000, opaque black, the same as Color.BLACK. Blur mode below uses
            // it as well.
            FxConfig.backgroundColor = -16777216;
        } else if (backgroundType == 3) {
            FxConfig.backgroundColor = -16777216;
        } else {
            // Codes other than 1 to 3 are only reached through the default branch of setColorTmp,
            // which ensures tmpColor is set. Its fxType is resolved as a color resource.
            FxConfig.backgroundColor = getResources().getColor(tmpColor.fxType);
        }
    }

    /**
     * 保存设置
     */
    private void saveVideoMode() {
        // Each case logs and writes only on a real change. -1 matches no case and leaves videoMode
        // as it was.
        switch (videoModeSelection) {
            case 0:
                if (mediaDatabase.videoMode != 0) {
                    AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
                    mediaDatabase.videoMode = 0;
                }
                break;
            case 1:
                if (mediaDatabase.videoMode != 1) {
                    AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
                    mediaDatabase.videoMode = 1;
                }
                break;
            case 2:
                if (mediaDatabase.videoMode != 2) {
                    AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
                    mediaDatabase.videoMode = 2;
                }
                break;
        }
        // Set on every exit, whether or not the mode changed.
        FxConfig.videoModeChanged = true;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // Missing extras give 0. With both at 0, setupVideoMode sees equal sides and highlights
        // square.
        glViewWidth = intent.getIntExtra("glViewWidth", 0);
        glViewHeight = intent.getIntExtra("glViewHeight", 0);

        // Called from onCreate, where mediaDatabase is still null, so the serialized database from
        // the intent is always taken.
        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
    }

    private void setupMusicFade() {
        musicFadeSwitch = (SwitchCompat) findViewById(R.id.sb_setting_music_fade);
        // Initial state comes from the stored flag.
        musicFadeSwitch.setChecked(UserPrefs.isMusicFadeFlag(this));

        musicFadeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persisted on every toggle, not deferred to onBackPressed like the other
                // settings.
                UserPrefs.setMusicFadeFlag(EditorSettingsActivity.this, isChecked);
                if (isChecked) {
                    AnalyticsEvents.logEventWithValue(EditorSettingsActivity.this, "MUSIC_FADE_ON", "音乐淡入淡出开启");
                } else {
                    AnalyticsEvents.logEventWithValue(EditorSettingsActivity.this, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
                }
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
    }

    private void setupBackgroundColor() {
        // Maps the stored background code to a radio index: 3 (blur) gives rb_0, 1 (white) gives
        // rb_1, 2 (black) gives rb_2. Any other code keeps -1 so no radio is checked. For example,
        // background_color 3 gives checkid 0, and rb_0 is checked further down.
        int color = mediaDatabase.background_color;
        int checkid = -1;
        if (color == 1) {
            checkid = 1;
        } else if (color == 2) {
            checkid = 2;
        } else if (color == 3) {
            checkid = 0;
        }

        // The stored code goes to the application's selection before the adapter is built from its
        // color list.
        VideoEditorApplication.getInstance().selectBackgroundColor(color);

        colorAdapter = new BgSelectAdapter(context, VideoEditorApplication.getInstance().getBackgroundColorList());

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // tmpColor is assigned before the visible check. Tapping an entry whose visible
                // flag is set still records it, but then returns without refreshing anything.
                tmpColor = (PositionEntity) VideoEditorApplication.getInstance().getBackgroundColorList().get(position);
                if (tmpColor.visible) {
                    return;
                }
                // The grid position is passed offset by 4, so the first cell passes 4.
                VideoEditorApplication.getInstance().selectBackgroundColor(position + 4);
                colorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColorList());
                // clearCheck fires onCheckedChanged with -1. Without this guard,
                // radioCheckListener would pass 0 to the selection and override the grid pick just
                // made.
                ignoreRadioChange = true;
                backgroundColorGroup.clearCheck();
                ignoreRadioChange = false;
            }
        };
        final RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A real radio change passes 0 to the selection and reloads the grid from the
                // updated list.
                if (!ignoreRadioChange) {
                    VideoEditorApplication.getInstance().selectBackgroundColor(0);
                    colorAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColorList());
                }
            }
        };

        RadioButton rb0 = (RadioButton) findViewById(R.id.rb_0);
        RadioButton rb2 = (RadioButton) findViewById(R.id.rb_1);
        RadioButton rb3 = (RadioButton) findViewById(R.id.rb_2);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        rb0.setTypeface(face);
        rb2.setTypeface(face);
        rb3.setTypeface(face);
        backgroundColorGroup = (RadioGroup) findViewById(R.id.rg_group);
        // The check happens before any listener is attached, so the initial selection does not
        // reach radioCheckListener.
        switch (checkid) {
            case 0:
                backgroundColorGroup.check(R.id.rb_0);
                break;
            case 1:
                backgroundColorGroup.check(R.id.rb_1);
                break;
            case 2:
                backgroundColorGroup.check(R.id.rb_2);
                break;
            case -1:
                break;
        }

        // This forwarding listener is replaced by the direct registration at the end of this
        // method, so only radioCheckListener stays attached.
        backgroundColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioGroup.OnCheckedChangeListener listener = radioCheckListener;
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
            }
        });

        GridView gv = (GridView) findViewById(R.id.gv_bg_color_select);
        gv.setOnItemClickListener(onItemClickListener);
        gv.setAdapter(colorAdapter);
        backgroundColorGroup.setOnCheckedChangeListener(radioCheckListener);

    }

    private void setupVideoMode() {
        wideModeLayout = (LinearLayout) findViewById(R.id.ll_settings_wide_mode);
        squareModeLayout = (LinearLayout) findViewById(R.id.ll_settings_square_mode);
        verticalModeLayout = (LinearLayout) findViewById(R.id.ll_settings_vertical_mode);

        ImageView squareModeIcon = (ImageView) findViewById(R.id.iv_settings_square_mode);
        TextView squareModeText = (TextView) findViewById(R.id.tv_settings_square_mode);
        ImageView verticalModeIcon = (ImageView) findViewById(R.id.iv_settings_vertical_mode);
        TextView verticalModeText = (TextView) findViewById(R.id.tv_settings_vertical_mode);

        // The initial highlight follows the GL view's shape. For example, 1080 wide by 1920 high
        // is taller than wide and selects vertical.
        if (glViewHeight == glViewWidth) {
            squareModeLayout.setSelected(true);
        } else if (glViewHeight > glViewWidth) {
            verticalModeLayout.setSelected(true);
        } else if (glViewHeight < glViewWidth) {
            wideModeLayout.setSelected(true);
        }

        // Only the first element of the clip type array is checked. Value 2 is the only one that
        // can leave vertical mode enabled.
        int clipType = (Integer) mediaDatabase.getClipType()[0];
        // A theme with id above 1 that does not support size 3 locks the screen to wide: square
        // and vertical are disabled and greyed.
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase.getIsThemeSupportSize(3)) {
            //锁定到全屏模式
            wideModeLayout.setSelected(true);
            squareModeLayout.setEnabled(false);
            squareModeIcon.setImageResource(R.drawable.resolution_btn_squaremode_unable);
            squareModeText.setTextColor(getResources().getColor(R.color.unable_gray));
            verticalModeLayout.setEnabled(false);
            verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
            verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
        } else {
            // Otherwise square stays enabled. Vertical is disabled when clipType is not 2, or when
            // a theme above 1 does support size 3.
            if (clipType != 2) {
                verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
                verticalModeLayout.setEnabled(false);
            } else if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && mediaDatabase.getIsThemeSupportSize(3)) {
                verticalModeIcon.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
                verticalModeText.setTextColor(getResources().getColor(R.color.unable_gray));
                verticalModeLayout.setEnabled(false);
            }
        }

        // Reset so that only an explicit tap changes videoMode on exit.
        videoModeSelection = -1;

        // One listener serves all three layouts, switching on view id and keeping exactly one
        // highlighted. Disabled layouts do not dispatch clicks, so their cases never run.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_settings_wide_mode:
                        videoModeSelection = 0;
                        wideModeLayout.setSelected(true);
                        squareModeLayout.setSelected(false);
                        verticalModeLayout.setSelected(false);
                        break;
                    case R.id.ll_settings_square_mode:
                        videoModeSelection = 1;
                        wideModeLayout.setSelected(false);
                        squareModeLayout.setSelected(true);
                        verticalModeLayout.setSelected(false);
                        break;
                    case R.id.ll_settings_vertical_mode:
                        videoModeSelection = 2;
                        wideModeLayout.setSelected(false);
                        squareModeLayout.setSelected(false);
                        verticalModeLayout.setSelected(true);
                        break;
                }
            }
        };
        wideModeLayout.setOnClickListener(listener);
        squareModeLayout.setOnClickListener(listener);
        verticalModeLayout.setOnClickListener(listener);
    }

    /**
     * Requires readIntentExtras to have run, since the video mode and background setup read
     * mediaDatabase and the view size.
     */
    private void initViews() {
        setupToolbar();

        setupVideoMode();

        setupBackgroundColor();

        setupMusicFade();
    }

    @Override
    public void onBackPressed() {
        // Both calls mutate mediaDatabase, so they must finish before it is put into the result
        // intent.
        saveVideoMode();
        applyBackgroundColor();
        Intent returnIntent = new Intent(this, EditorActivity.class);
        returnIntent.putExtra("serializableImgData", mediaDatabase);
        returnIntent.putExtra("glViewWidth", glViewWidth);
        returnIntent.putExtra("glViewHeight", glViewHeight);
        // setResult must come before super.onBackPressed, which finishes the activity.
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.editor_activity_new_settings);
        // Extras are read before initViews, which depends on them.
        readIntentExtras();

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor_activity_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the home and the tick items go through onBackPressed, so each of them saves and
        // returns the result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True only while clearCheck runs inside a grid tap, so the radio listener skips that change.
     */
    private boolean ignoreRadioChange;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

}
