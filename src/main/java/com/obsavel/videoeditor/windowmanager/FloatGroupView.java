/*
 * Builds the expanded floating control group: a timer text plus record, tools, paint and
 * pause-or-home icons whose images and click actions depend on Prefs.isProFlagSet when each is
 * read. Clicks go through onClick into FloatWindowManager, the recorder service, EventCenter and
 * activity launches, and refreshFloatState removes the bubble and may show the small window. One
 * handler serves two jobs: message 1, sent 5 seconds after construction, collapses the group
 * unless a click or drag cancels it, and with the flag set timerRunnable reposts itself every 150
 * ms to redraw elapsed time. onDetachedFromWindow stops both.
 */
package com.obsavel.videoeditor.windowmanager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.Analytics;

import com.facebook.FacebookSdk;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.milelia.theme.ThemeManager;
import com.obsavel.videoeditor.activity.New1SettingActivity;
import com.obsavel.videoeditor.activity.PaintBrushOnRecordActivity;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;

import org.greenrobot.eventbus.EventBus;

public class FloatGroupView extends RelativeLayout implements View.OnTouchListener,
		View.OnClickListener {
	private View rootView;

	/**
	 * 记录小悬浮窗的宽度
	 */
	public int width;

	/**
	 * 记录小悬浮窗的高度
	 */
	public int height;
	private Context context;

	private TextView timerText;
	private ImageView recorderIcon;
	private ImageView pauseOrHomeIcon;
	
	private String logTag = "FloatGroupView";

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * builds this view; construction must happen on a looper thread such as the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// Message 1 is the delayed auto-collapse; other message codes are ignored.
			switch (msg.what){
				case 1:{
					refreshFloatState(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * isLeft picks both the layout and the direction the icons slide in from.
	 */
	public FloatGroupView(Context context, boolean isLeft) {
		super(context);
		initViews(context,isLeft);
		if(handler!=null){
			// Auto-collapse after 5 seconds; a drag, a tap on the timer text, or a tap on the
			// record icon removes this message first.
			handler.sendEmptyMessageDelayed(1,5000);
		}
		// With the flag set, the text shows a live elapsed time on a themed background; otherwise
		// it is blanked and made transparent.
		if (Prefs.isProFlagSet(getContext())) {
			timerText.setText("");

			if(handler!=null){
				handler.postDelayed(timerRunnable, 100);
			}

			// resolveAttribute with resolveRefs true leaves the referenced color or drawable id in
			// resourceId; the same TypedValue is reused for the second lookup, so its first result
			// must be read before it.
			TypedValue tv = new TypedValue();
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.record_time, tv, true);
			int token = tv.resourceId;
			timerText.setTextColor(getContext().getResources().getColor(token));
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.btn_recording_icon, tv, true);
			int driver = tv.resourceId;
			timerText.setBackgroundResource(driver);
		} else {
			timerText.setText("");
			timerText.setTextColor(getContext().getResources()
					.getColor(R.color.transparent));
		}
	}

	/**
	 * Refreshes the timer text, then schedules itself again 150 ms later until the handler's
	 * callbacks are cleared on detach.
	 */
	private Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			updateTimerText();
			if(handler!=null){
				handler.postDelayed(this, 150);
			}
		}

		void updateTimerText() {
			String timeStr = DateUtils
					.formatElapsedTime((StartRecorderBackgroundActivity.lastCheckTime) / (1000));

			timerText.setText(timeStr);
		}
	};


	/**
	 * Collapses the group, clears the main-pager-first preference and opens MainPagerActivity on
	 * home tab index 0.
	 */
	private void openHomePage() {
		AnalyticsEvents.logEvent(getContext(), "FLOAT_CLICK_HOME");
		Analytics.getInstance(getContext()).logAction("FLOAT_CLICK_HOME","FloatGroupView");
		refreshFloatState(true);
		Prefs.setMainPagerFirst(getContext(), false);

		// The activity is launched through a PendingIntent from a background thread; a cancelled
		// intent is only printed.
		new Thread(() -> {
			Intent intentRecorder = new Intent(getContext(), MainPagerActivity.class);
			intentRecorder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentRecorder.putExtra("HomePagerIndex", 0);
			PendingIntent recorderPedningIntent = PendingIntent.getActivity(
					getContext(), 0, intentRecorder,
					PendingIntent.FLAG_UPDATE_CURRENT);

			try {
				recorderPedningIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}).start();
	}


	/**
	 * Flips the static recording state before publishing, so the event code reflects the new
	 * state: 201 when floatingEnabled is now true, 200 when false.
	 */
	private void toggleRecording() {
		FloatGroupView.this.toggleRecordState();
		if (FloatWindowManager.floatingEnabled) {
			EventCenter.getInstance().publish(201, true);
			Analytics.getInstance(getContext()).logAction("CLICK_PAUSE_BUTTON_FLOATING","FloatGroupView");
		} else {
			EventCenter.getInstance().publish(200, true);
			Analytics.getInstance(getContext()).logAction("CLICK_CONTINUE_BUTTON_FLOATING","FloatGroupView");
		}
		// Applies the floating-window setting with the freshly flipped value.
		FloatingWindowSetter.applyFloatingWindow(FloatGroupView.this.getContext(),
				FloatWindowManager.floatingEnabled);
	}

	@Override
	public void onClick(View v) {

		// Read once per click, so all branches below see the same flag value.
		boolean existProFlag = Prefs.isProFlagSet(this.getContext());

		switch (v.getId()) {

		// With the flag set this button stops recording by removing the bubble and sending the
		// notifStop action to StartRecorderService; without it, the button opens the tool window.
		case R.id.pauseOrHomePageIv:{
			if(existProFlag){
				FloatWindowManager.removeBubble(getContext());
				if (existProFlag) {
					AnalyticsEvents.logEvent(getContext(), "FLOAT_CLICK_STOP");
					Analytics.getInstance(getContext()).logAction("FLOAT_CLICK_STOP","FloatGroupView");
				}
				Intent intent = new Intent(getContext(),
						StartRecorderService.class);
				intent.putExtra("action", "notifStop");
				getContext().startService(intent);
			}else{
				FloatWindowManager.showToastWindow(getContext());
				Analytics.getInstance(getContext()).logAction("FLOAT_CLICK_MORE_TOOL","悬浮窗点击工具");
			}
		}
		break;

		// The timer text carries the iv_toggle id, so tapping it collapses the group and switches
		// the pause-or-home icon to the tools image.
		case R.id.iv_toggle:
			refreshFloatState(true);
			TypedValue tv3 = new TypedValue();
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_tools, tv3, true);
			int driver = tv3.resourceId;
			pauseOrHomeIcon.setImageResource(driver);
			Analytics.getInstance(getContext()).logAction("NEW2_FLOAT_TOGGLEMENU","TEMPLLOG");
			break;

		case R.id.toolsIv:{
			// This branch tests Prefs.isProReady rather than the flag read above; when not ready,
			// the settings screen opens instead of the tool window.
			if(Prefs.isProReady()){
				FloatWindowManager.showToastWindow(getContext());
				Analytics.getInstance(getContext()).logAction("FLOAT_CLICK_MORE_TOOL","悬浮窗点击工具");
				Analytics.getInstance(getContext()).logAction("NEW2_FLOAT_CLICK_MORE_TOOL","TEMPLLOG");
			}else{
				New1SettingActivity.start(context);
			}
		}
		break;

		case R.id.paintIv:{

			Analytics.getInstance(FacebookSdk.getApplicationContext()).logAction("FLOAT_CLICK_BRUSH","点击悬浮窗的涂鸦");
			Analytics.getInstance(getContext()).logAction("NEW2_FLOAT_CLICK_BRUSH","TEMPLLOG");
			if(Prefs.isProReady()) {
				Intent intentRecorder = new Intent(getContext(),
						PaintBrushOnRecordActivity.class);
				// NEW_TASK is needed because the context here need not be an Activity.
				intentRecorder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intentRecorder);
			}else{
				// When not ready, the paint icon acts as a home button.
				refreshFloatState(true);
				openHomePage();
			}


		}
		break;

		case R.id.iv_recorder:{ //start recorder

			// Posted on every record tap, before the flag decides whether to toggle or start.
			EventBus.getDefault().post(new BusEvent("confirmDel"));

			if(existProFlag){
				AnalyticsEvents.logEvent(getContext(), "FLOAT_CLICK_PAUSE");
				Analytics.getInstance(getContext()).logAction("FLOAT_CLICK_PAUSE","FloatGroupView");
				Analytics.getInstance(getContext()).logAction("NEW2_FLOAT_CLICK_PAUSE","TEMPLLOG");
			}else{
				AnalyticsEvents.logEvent(getContext(), "FLOAT_CLICK_RECORD");
				Analytics.getInstance(getContext()).logAction("FLOAT_CLICK_RECORD","FloatGroupView");
				Analytics.getInstance(getContext()).logAction("NEW2_FLOAT_CLICK_RECORD","TEMPLLOG");
			}

			// With the flag set the tap pauses or resumes; otherwise it removes the bubble and
			// starts StartRecorderBackgroundActivity through a PendingIntent on a new thread.
			if(existProFlag){
				this.toggleRecording();
			}else{
				FloatWindowManager.removeBubble(getContext());
				new Thread(()->{
					Intent intentRecorder = new Intent(getContext(), StartRecorderBackgroundActivity.class);
					intentRecorder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent recorderPedningIntent = PendingIntent.getActivity(
							getContext(), 0, intentRecorder,
							PendingIntent.FLAG_UPDATE_CURRENT);

					try {
						recorderPedningIntent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}).start();
			}

			// Either path cancels the pending auto-collapse.
			if(handler!=null){
				handler.removeMessages(1);
			}
		}
		break;

		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(handler!=null){
			// Passing null removes every queued message and runnable, stopping both the timer loop
			// and the auto-collapse.
			handler.removeCallbacksAndMessages(null);
		}
		Logger.error(logTag,"onDetachedFromWindow");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getWidth and getHeight report the last completed layout, not the sizes just measured, so
		// they are 0 on the first pass; the height check keeps that 0 from being stored.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = rootView.getWidth();
		height = rootView.getHeight();
		// A height of 420 is also never saved.
		if (height > 0 && height != 420) {
			Prefs.setFloatGroupViewHeight(getContext(), height);
		}
		Log.i(logTag, width + "====" + height);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only ACTION_MOVE acts, collapsing the group; returning false lets the click listener
		// still receive the tap.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			refreshFloatState(true);
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/**
	 * Toggles the shared floatingEnabled flag, sets the stop image on the pause-or-home icon, then
	 * gives the record icon the start image when the new value is true and the pause image when
	 * false.
	 */
	public void toggleRecordState() {
		FloatWindowManager.floatingEnabled = !FloatWindowManager.floatingEnabled;

		TypedValue tv = new TypedValue();
		int driver = 0;
		ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
				.resolveAttribute(R.attr.btn_record_stop, tv, true);

		driver = tv.resourceId;
		pauseOrHomeIcon.setImageResource(driver);

		driver = 0;
		ThemeManager.getInstance().resolveContext((FacebookSdk.getApplicationContext())).getTheme()
				.resolveAttribute(
						FloatWindowManager.floatingEnabled ? R.attr.floating_ic_start
								: R.attr.floating_ic_pause, tv, true);

		driver = tv.resourceId;
		recorderIcon.setImageResource(driver);
	}

	/**
	 * Keeps the caller's context for launching settings, but inflates with the themed application
	 * context so theme attributes resolve.
	 */
	private void initViews(Context context,boolean isLeft) {
		this.context = context;
		Context themeContext = ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext());
		// true inflates layout_float_group_right and false inflates layout_float_group_left.
		if(isLeft) {
			rootView = LayoutInflater.from(themeContext).inflate(
					R.layout.layout_float_group_right, this);
		}
		else {
			rootView = LayoutInflater.from(themeContext).inflate(
					R.layout.layout_float_group_left, this);
		}

		findViewById(R.id.rl_float_group_view);

		// The timer TextView is the view whose id is iv_toggle.
		timerText = (TextView) rootView.findViewById(R.id.iv_toggle);



		recorderIcon = (ImageView) rootView.findViewById(R.id.iv_recorder);
		ImageView toolsIcon = rootView.findViewById(R.id.toolsIv);
		ImageView paintIcon = (ImageView) rootView.findViewById(R.id.paintIv);
		pauseOrHomeIcon = (ImageView) rootView.findViewById(R.id.pauseOrHomePageIv);
		// Flag set: stop, draw and tools images; flag clear: tools, settings and home images on
		// the same three icons.
		boolean existProFlag = Prefs.isProFlagSet(context);
		if (existProFlag) {
			TypedValue tv = new TypedValue();
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.btn_record_stop, tv, true);
			int driver = tv.resourceId;
			pauseOrHomeIcon.setImageResource(driver);

			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_draw, tv, true);
			int driver1 = tv.resourceId;
			paintIcon.setImageResource(driver1);

			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_tools, tv, true);
			int driver2 = tv.resourceId;
			toolsIcon.setImageResource(driver2);

		} else {
			TypedValue tv3 = new TypedValue();
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_tools, tv3, true);
			int driver3 = tv3.resourceId;
			pauseOrHomeIcon.setImageResource(driver3);
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_setting, tv3, true);
			int driver4 = tv3.resourceId;
			toolsIcon.setImageResource(driver4);
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_home, tv3, true);
			int driver5 = tv3.resourceId;
			paintIcon.setImageResource(driver5);
		}

		// The record icon shows the recorder image when the flag is clear, otherwise start or
		// pause according to floatingEnabled.
		if (!existProFlag) {

			TypedValue tv6 = new TypedValue();
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(R.attr.floating_ic_recorder, tv6, true);
			int driver6 = tv6.resourceId;
			recorderIcon.setImageResource(driver6);
		} else {
			TypedValue tv7 = new TypedValue();
			ThemeManager.getInstance().resolveContext(FacebookSdk.getApplicationContext()).getTheme()
					.resolveAttribute(
							FloatWindowManager.floatingEnabled ? R.attr.floating_ic_start
									: R.attr.floating_ic_pause, tv7, true);
			int driver7 = tv7.resourceId;
			recorderIcon.setImageResource(driver7);
		}
		// Stores the timer text's declared layout height, which may be a negative constant such as
		// MATCH_PARENT or WRAP_CONTENT rather than pixels.
		Prefs.setSmallViewHeight(context, timerText.getLayoutParams().height);
		ViewTreeObserver vto = rootView.getViewTreeObserver();

		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// The timer text gets both listeners, so a drag collapses through onTouch and a tap goes
		// through onClick.
		timerText.setOnTouchListener(this);
		timerText.setOnClickListener(this);
		recorderIcon.setOnClickListener(this);
		toolsIcon.setOnClickListener(this);
		paintIcon.setOnClickListener(this);
		pauseOrHomeIcon.setOnClickListener(this);

		//动画
		if(isLeft) {
			// Record and tools icons slide vertically from opposite sides; paint and pause-or-home
			// slide horizontally, from +100 when isLeft and from -100 otherwise.
			animateTranslation(recorderIcon, "translationY", 100, 0);
			animateTranslation(toolsIcon, "translationY", -100, 0);
			animateTranslation(paintIcon, "translationX", 100, 0);
			animateTranslation(pauseOrHomeIcon, "translationX", 100, 0);
		}
		else {
			animateTranslation(recorderIcon, "translationY", 100, 0);
			animateTranslation(toolsIcon, "translationY", -100, 0);
			animateTranslation(paintIcon, "translationX", -100, 0);
			animateTranslation(pauseOrHomeIcon, "translationX", -100, 0);
		}
	}
	/**
	 * Animates one property from startX to endX while fading alpha from 0 to 1, both over 300 ms,
	 * for example translationY 100 to 0 moves the icon up 100 px into place.
	 */
	private void animateTranslation(ImageView view, String property, float startX, float endX) {

		ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, startX, endX);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f,1.0f);
		AnimatorSet set = new AnimatorSet();
		set.play(animator).with(alpha);
		set.setDuration(300);
		set.start();
	}
	/**
	 * Always removes the bubble; the small window is shown unless both the flag and the
	 * video-float-window preference are set.
	 */
	private void refreshFloatState(boolean needRefreshHide) {
		FloatWindowManager.removeBubble(getContext());
		if (!Prefs.isProFlagSet(getContext()) || (!Prefs.isVideoFloatWindow(getContext()))) {
			FloatWindowManager.showSmallWindow(getContext(), false);
		}

		// Only user-driven refreshes cancel the pending auto-collapse; the auto-collapse itself
		// passes false.
		if(needRefreshHide){
			if(handler!=null){
				handler.removeMessages(1);
			}
		}
	}

}
