/*
 * Plays a sequence of drawable resources on an ImageView by posting one delayed Runnable per frame
 * on the view itself. start() draws frame 0 at once, and each posted Runnable draws the next
 * frame, reports it and posts another. The chain ends when the frames run out or paused is set.
 */
package com.obsavel.videoeditor.windowmanager;

import android.widget.ImageView;

/**
 * 实现帧动画效果
 *
 */
public class FrameAnimator {
	private int frameIndex;
	private boolean uniformDuration;
	private long duration;
	private int[] frames = null;
	private int[] durations= null;
	private boolean paused;
	private boolean stopped;
	private ImageView imageView;
	private FrameAnimationListener listener;

	/**
	 * 功能描述 : 帧动画监听
	 */
	public interface FrameAnimationListener {
		// 渲染完成时执行
		public void onFinished();
		// 每帧执行操作
		public void onFrame(int frameIndex);
	}
	/**
	 * 功能描述 : 
	 * @param imageView 绘制对象
	 * @param frames    每帧的资源id
	 * @param duration  时间
	 */
	public FrameAnimator(ImageView imageView, int[] frames, int duration) {
		init(imageView, frames);
		this.duration = duration;
		uniformDuration = true;
	}

	private void init(ImageView imageView, int[] frames) {
		this.imageView = imageView;
		this.frames = frames;
		frameIndex = 0;
		paused = false;
		stopped = false;
	}

	public void setListener(FrameAnimationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 等待一帧后绘制下一张画面
	 */
	private void scheduleNextFrame() {
		if (null == imageView) return;
		imageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Setting paused ends the chain, because this Runnable neither draws nor reposts.
				// Clearing it later with setPaused(false) does not resume anything; start() must
				// be called, and it begins again from frame 0.
				if (frameIndex < frames.length && !paused) {
					setFrameImage(imageView, frames[frameIndex]);
					// The listener hears only frames from index 1 on, because start() draws frame
					// 0 itself. With three frames, onFrame gets 1 and 2, and onFinished follows
					// frame 2.
					if (null != listener) {
						listener.onFrame(frameIndex);
						// 完成
						if (frameIndex == frames.length - 1) {
							listener.onFinished();
						}
					}
					++frameIndex;
					scheduleNextFrame();
				} else if (stopped && !paused) {
					start();
				}
			}
		}, computeDelay());
	}
	/**
	 * 功能描述 : 
	 * @return 下一帧的延迟时间
	 */
	private long computeDelay() {
		float randomDelay = 0.0f;
		if (uniformDuration) {
			randomDelay = duration;
		} else {
			if (frameIndex - 1 < this.durations.length)
			randomDelay = this.durations[frameIndex - 1];
			else
				return 0;
		}
		// Each delay is 65% of the frame duration, so a duration of 100 ms gives 65 ms between
		// frames.
		return (long)(randomDelay * 0.65f);
	}
	/**
	 * 功能描述 : 设置是否绘制
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	private void setFrameImage(ImageView view, int resid) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    view.setImageResource(resid);	
		} else {
		    view.setImageResource(resid);
		}
	}
	/**
	 * 功能描述 :开始调用
	 */
	public void start() {
		// frames must hold at least one entry, since frames[0] is drawn without a length check.
		if (frames != null) {
			frameIndex = 0;
			setFrameImage(imageView, frames[frameIndex]);
			++frameIndex;
			scheduleNextFrame();
		}
	}
}
