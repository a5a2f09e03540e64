/*
 * Runs the settings page: it binds its views with Butter Knife, fills in the save path, the pro
 * badges, the watermark and screen-off switches and the current theme name, and acts on taps
 * through onViewClicked. Choices go straight into Prefs or ThemeManager, and dialogs pick the
 * storage volume and the theme. Paid features, such as turning the watermark off or picking a paid
 * theme, are checked against AppStatusUtil and open UnlockPrompt when locked.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milelia.theme.ThemeInfo;
import com.milelia.theme.ThemeManager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.OrientationState;
import com.obsavel.videoeditor.storage.StorageUtils;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.unlock.UnlockPrompt;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.rating.RateUsDialog;
import app.util.AppStatusUtil;

public class SettingFragment extends BaseFragment {
    RobotoRegularTextView mSavePathTv;
    RobotoRegularTextView mSavePathNameTv;
    SwitchCompat mWaterMarkSwitchCompat;
    View mProBadgeIv;
    View mCustomProBadgeIv;
    LinearLayout llVideoTermsRestore;
    SwitchCompat sc_screen_off_continue_recording;
    RobotoRegularTextView tvSettingTheme;
    private Unbinder unbinder;
    /**
     * The hosting activity, set in onCreateView and used by every handler below.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        context = getActivity();
        showSavePath();
        // refreshProState runs before the watermark listener is attached, so its setChecked does
        // not write the preference.
        refreshProState();
        sc_screen_off_continue_recording.setChecked(Prefs.isScreenOffContinueRecording(context));
        sc_screen_off_continue_recording.setOnCheckedChangeListener((v, checked) -> Prefs.setScreenOffContinueRecording(context, checked));
        mWaterMarkSwitchCompat.setOnCheckedChangeListener((v, checked) -> {
            // the recorder draws the watermark whenever it is not pro, whatever this switch says
            if (!checked && !AppStatusUtil.isPro(context)) {
                // Setting the switch back on fires this listener again with checked true, which
                // stores the watermark flag as on.
                v.setChecked(true);
                UnlockPrompt.show(context, "watermark");
                return;
            }
            Prefs.setWaterFlag(context, checked);
        });
        ThemeManager themeManager = ThemeManager.getInstance();
        // none picked yet: the first free skin
        tvSettingTheme.setText(themeManager.getThemes().get(0).getThemeName());
        for (ThemeInfo info : themeManager.getThemes()) {
            if (info.getThemeId() == themeManager.getCurrentStyle()) {
                tvSettingTheme.setText(info.getThemeName());
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, so the switches and texts must not be touched after
        // this.
        unbinder.unbind();
    }

    private void showSavePath() {
        mSavePathTv.setText(Prefs.getSavePath(context));
        mSavePathNameTv.setText(Prefs.getPathName(context));
    }

    /** Shows the switch and the badges as the recorder's purchase check answers. */
    private void refreshProState() {
        boolean pro = AppStatusUtil.isPro(context);
        // Non-pro users always see the switch on; pro users see their stored flag, which defaults
        // to off.
        mWaterMarkSwitchCompat.setChecked(!pro || Prefs.getWaterFlag(context, false));
        mProBadgeIv.setVisibility(pro ? View.GONE : View.VISIBLE);
        // The custom-watermark badge follows a separate unlock check, so it can hide while the
        // other badge shows.
        mCustomProBadgeIv.setVisibility(AppStatusUtil.isUnlocked(context) ? View.GONE : View.VISIBLE);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.savePathLayout:
                chooseSavePath();
                break;
            case R.id.customWatermarksRL:
                Intent intent = new Intent(context, CustomWatermarkActivity.class);
                intent.putExtra("orientation", OrientationState.isVertical());
                startActivity(intent);
                break;
            case R.id.ll_setting_theme:
                chooseTheme();
                break;
            case R.id.touchEffectSetting:
                // "show touches" is a system developer option: an app can only open the page that holds it
                try {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
                break;
            case R.id.ll_video_terms_restore:
                // Re-reads the purchase state, then redraws the badges and switch from it; the
                // watermark listener is attached by now, so a change here can write the flag.
                MainPagerActivity.initPlayerState(context);
                MainPagerActivity.syncProState(context);
                refreshProState();
                break;
            case R.id.rateUsLl:
                new RateUsDialog(context).setupViews(true);
                break;
        }
    }

    /** The recordings go to a "NEXRecorder" folder on the chosen storage, as StartRecorderBackgroundActivity reads it. */
    private void chooseSavePath() {
        final List<StorageUtils.StorageVolume> volumes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (StorageUtils.StorageVolume volume : StorageUtils.getVolumes(context)) {
            // Only mounted volumes are offered; volumes and names are filled together, so the
            // dialog's index which points at the same entry in both.
            if ("mounted".equals(volume.getState())) {
                volumes.add(volume);
                names.add(volume.getDescription());
            }
        }
        new AlertDialog.Builder(context).setTitle(R.string.record_video_save_path)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // The path is the volume root plus a separator and a fixed folder name, so a
                    // root of /storage/emulated/0 gives that folder directly under it.
                    Prefs.setSavePath(context, volumes.get(which).getPath() + File.separator + "NEXRecorder");
                    Prefs.setPathName(context, volumes.get(which).getDescription());
                    showSavePath();
                }).show();
    }

    private void chooseTheme() {
        final List<ThemeInfo> themes = ThemeManager.getInstance().getThemes();
        String[] names = new String[themes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(themes.get(i).getThemeName());
        }
        new AlertDialog.Builder(context).setItems(names, (dialog, which) -> {
            ThemeInfo info = themes.get(which);
            // A paid theme needs VIP status; without it nothing is saved and the prompt opens.
            if (!info.isFree() && !AppStatusUtil.isVip(context)) {
                UnlockPrompt.show(context, "theme");
                return;
            }
            ThemeManager.getInstance().setCurrentStyle(info.getThemeId());
            // VideoEditorApplication puts it back at the next start
            Prefs.putIntPref(context, "skin_index", which);
            tvSettingTheme.setText(info.getThemeName());
            // Recreating the activity rebuilds its views so the new theme takes effect.
            getActivity().recreate();
        }).show();
    }
}
