package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.adapter.SimpleInfAdapter;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import java.util.ArrayList;
import java.util.List;
import app.render.RenderView;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TextTimelineListener,
MaterialDownloadListener
{
	private static int screenWidth;
	private RenderView player;
	private EditorDataManager player2;
	RadioGroup radioGroup;
	ViewPager viewPager;
	private PopupWindow popupWindow;
	private RobotoBoldButton applyButton;
	List<String> fontIds;
	boolean hasChanges = false;
	private boolean isEditing2 = false;
	private boolean isTextMoving;
	private boolean fontSelectionLocked;
	ArrayList<String> pathList = new ArrayList<String>();
	private ConfigTextActivity context;
	private FxSoundService soundService = null;
	private PuzzleItem puzzleItem;
	TextEntity currentText;
	private String fontId = "9";
	private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
			"UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
	private SimpleInfAdapter fontAdapter2;
	private FontListAdapter fontAdapter;
	private ImageView addIcon;
	private boolean popupReady = true;
	private RelativeLayout rootLayout;
	private ImageButton editButton;

	private void showPopup(View sender)
	{
		if (player == null || player2 == null || currentText == null)
			return;
		// nothing to do while the render is playing
		if (player.isRenderActive())
		{
			return;
		}
		if (popupWindow == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout pop = (LinearLayout) layoutInflater.inflate(
					R.layout.popwindow_config_text, null);
			radioGroup = (RadioGroup) pop
					.findViewById(R.id.toolbox_group_config_text);
			applyButton = (RobotoBoldButton) pop
					.findViewById(R.id.btn_config_text_ok);

			addIcon = (ImageView)pop.findViewById(R.id.editor_nav_indicator);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int tabWidth = metrics.widthPixels / 3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth,
					getResources().getDimensionPixelSize(R.dimen.slider_height));
			addIcon.setLayoutParams(layoutParams);
			
			viewPager = (ViewPager) pop.findViewById(R.id.emojis_pager);
			pageViews = new ArrayList<View>();
			View pageEmojis = layoutInflater.inflate(
					R.layout.layout_config_text_color, null);
			View pageText = layoutInflater.inflate(
					R.layout.layout_config_text_my_font, null);
			View pageSetting = layoutInflater.inflate(
					R.layout.layout_config_text_setting, null);
			initColorPicker(pageEmojis);
			bindFontViews(pageText);
			bindSettingViews(pageSetting);
			pageViews.add(pageEmojis);
			pageViews.add(pageText);
			pageViews.add(pageSetting);
			PagerAdapter pagerAdapter = new PagerAdapter()
			{
				@Override
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}

				@Override
				public int getCount()
				{
					return pageViews.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position)
				{
					container.addView(pageViews.get(position));
					return pageViews.get(position);
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object)
				{
					container.removeView(pageViews.get(position));
				}
			};
			viewPager.setAdapter(pagerAdapter);
			
			OnPageChangeListener mOnPageChangeListener = new SimpleOnPageChangeListener() {
		        @Override
		        public void onPageSelected(int i) {
		            super.onPageSelected(i);
		            slideToTab(i);
		            viewPager.setCurrentItem(i);
		            switch (i) {
		                case -1:
		                    radioGroup.check(R.id.toolbox_effect);
		                    break;

		                case 0:
		                    radioGroup.check(R.id.toolbox_color);
		                    break;
		                case 1:
		                    radioGroup.check(R.id.toolbox_font);
		                    break;
		                case 2:
		                    radioGroup.check(R.id.toolbox_setting);
		                    break;
		            }
		        }

		    };
		    viewPager.setOnPageChangeListener(mOnPageChangeListener);
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId)
						{
							switch (checkedId)
							{
							case R.id.toolbox_color:
								slideToTab(0);
								refreshTab(1, true);
								viewPager.setCurrentItem(0);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SET_COLOR");
								break;
							case R.id.toolbox_font:
								slideToTab(1);
								refreshTab(2, true);
								viewPager.setCurrentItem(1);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
								break;
							case R.id.toolbox_setting:
								slideToTab(2);
								refreshTab(3, true);
								viewPager.setCurrentItem(2);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SETTING");
								break;
							case R.id.toolbox_effect:
								slideToTab(0);
								refreshTab(0, true);
								viewPager.setCurrentItem(0);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
								break;
							}
						}
					});
			int popHeight = (screenWidth / 2)
					+ getResources().getDimensionPixelSize(
							R.dimen.emoji_tab_height);
			popupWindow = new PopupWindow(pop,
					ViewGroup.LayoutParams.MATCH_PARENT, popHeight);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					popupWindow = null;
					showPreciseTimeTip();
					popupReady = true;
					invalidateOptionsMenu();
				}
			});
			popupWindow
					.setAnimationStyle(R.style.sticker_popup_animation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		popupWindow.showAtLocation(sender, Gravity.BOTTOM, 0, 0);
		refreshTab(1, true);

		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				popupReady = false;
				invalidateOptionsMenu();
			}
		}, 400);
	}

	private void updateAlignIcons(boolean show, int currentAlign)
	{
		switch (currentAlign)
		{
		case 0:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right));
			break;
		case 1:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left_press));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center));
			break;
		case 2:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center_press));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right));
			break;
		case 3:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right_press));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center));
			break;
		default:
		}
	}

	private void refreshTab(int index, boolean show)
	{
		switch (index)
		{
		case 0:
			if (show && fontAdapter2 != null)
			{
				// 埋点统计 字幕 当前选中的特效tab
				AnalyticsEvents.logEvent(context, "SELECT_SUBTITLE_EFFECT_TAB");
				if (pathList != null)
				{
					fontAdapter2.getItemCount();
					throw null;
				}
				List<SimpleInf> allInfoList = loadEffectList();
				fontAdapter2.setItems(allInfoList);
				throw null;
			}
			break;
		case 1:
			if (show)
			{
				applyButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
				});
			}
			break;
		case 2:
			if (show)
			{
				if (fontIds == null || fontAdapter.getItemCount() == 0) {
					if (VideoEditorApplication.isInitializing()) return;
					VideoEditorApplication.getInstance().downloadListener = this;
					scheduleFontLoad();
					fontAdapter.setListener(new FontListAdapter.FontItemListener() {
						@Override
						public void onItemClicked(int pos, String id) {
							boolean downloaded = EaseUtils.isValid(id);
							if (downloaded) {
								if (pos == fontAdapter.getSelectedPosition()) return;
								fontSelectionLocked = false;
								fontAdapter.setSuppressHighlight(true);
								fontAdapter.notifyItemChanged(fontAdapter.getSelectedPosition());
								fontAdapter.setSuppressHighlight(false);

								fontAdapter.selectPosition(pos);
								fontAdapter.notifyItemChanged(fontAdapter.getSelectedPosition());
								fontId = id;
								if (pos < fontNames.length && Integer.parseInt(id) < fontNames.length) {
									AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontNames[Integer.valueOf(id)]);
								} else {
									AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
								}
								if (currentText != null) {
									if (fontId == currentText.font_type) return;
									currentText.font_type = fontId;
									updateTextTitle(currentText.title);
								}
								return;
							}
							fontAdapter.setSelectedPosition(pos);
							fontId = id;
							AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
							if (currentText != null) {
								if (fontId == currentText.font_type) return;
								currentText.font_type = fontId;
								updateTextTitle(currentText.title);
							}
						}
						@Override
						public void onDownloadStateChanged(boolean downloading) {
							fontSelectionLocked = downloading;
						}
					});
				}
				applyButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						if (popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
				});
			}
			break;
		case 3:
			if (currentText != null)
			{
				if (currentText.isBold)
				{
					boldButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_bold_press));
				}
				else
				{
					boldButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_bold));
				}
				if (currentText.isSkew)
				{

					alignIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_italic_press));
				}
				else
				{
					alignIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_italic));
				}
				if (currentText.isShadow)
				{
					shadowButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_shadow_press));
				}
				else
				{
					shadowButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_shadow));
				}

				updateAlignIcons(
						currentText.effectMode == 1 ? true : false,
						currentText.subtitleTextAlign);
				alphaSeekBar.setProgress(currentText.textAlpha);
				alphaText
				.setText(Math.round(((float) currentText.textAlpha) / 255 * 100)
						+ "%");
			}else
			{
				boldButton.setImageDrawable(getResources().getDrawable(
						R.drawable.subtitle_btn_bold));
				alignIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.subtitle_btn_italic));
				shadowButton.setImageDrawable(getResources().getDrawable(
						R.drawable.subtitle_btn_shadow));

				updateAlignIcons(false, 0);
				alphaSeekBar.setProgress(0);
				alphaText.setText("0%");
			}
			applyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}

				}
			});
			break;
		}
	}

	private void reset() {
	}

	@Override
	public void onEntitySelected(TextEntity entity)
	{
	}



	private ImageView alignLeftButton, alignCenterButton, alignRightButton;
	private ImageView alignIcon;
	private ImageView boldButton, shadowButton;
	private SeekBar alphaSeekBar;
	private TextView alphaText;
	List<View> pageViews;
}
