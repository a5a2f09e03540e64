/*
 * Plays one material's audio clip once through a MediaPlayer and keeps an animated ImageView, plus
 * an optional extra image, in step with playback. The constructor prepares the player, and
 * onPrepared starts both the sound and the animation. Completion, error, cancellation or a failed
 * setup all go through reset, which releases the player and restores the views. Each view is
 * tagged with the task that owns it, so a task changes only the views that still carry its tag.
 */
package com.obsavel.videoeditor.task;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.common.FxVolumeManager;

import java.io.IOException;

public class AudioPlayTask extends AsyncTask<String, Void, Boolean> implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	private View view;
	private ImageView imageView;
	private AnimationDrawable animation;
	private ImageView extraImage;
	private TextView textView;

	private Material material;
	private MediaPlayer player;

	/**
	 * Setup runs here, before execute. Any exception calls reset, which nulls the player so that
	 * doInBackground later reports failure.
	 */
	public AudioPlayTask(Material material, View view, ImageView imageView) {
		this.material = material;
		imageView.getContext();
		this.view = view;
		this.imageView = imageView;
		// The tag marks this task as the view's owner. If another task or refreshViews re-tags the
		// view, this task's callbacks leave it alone.
		this.imageView.setTag(this);
		animation = (AnimationDrawable) imageView.getDrawable();
		try {
			player = new MediaPlayer();
			FxVolumeManager.resetPlayerVolume(player);
			player.setDataSource(material.getAudioPath());
			player.setLooping(false);
			player.setVolume(1, 1);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnPreparedListener(this);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			reset();
		} catch (SecurityException e) {
			e.printStackTrace();
			reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			reset();
		} catch (IOException e) {
			e.printStackTrace();
			reset();
		}

	}

	/**
	 * extraBtn is accepted but never stored.
	 */
	public AudioPlayTask(Material material, View view, ImageView imageView,
			ImageView extraImage, Button extraBtn) {
		this(material, view, imageView);
		this.extraImage = extraImage;
		if (this.extraImage != null) {
			this.extraImage.setTag(this);
		}
	}

	/**
	 * Rebinds the task to new views and claims them through their tags. While audio plays it shows
	 * the running animation and hides the extra image; otherwise it does the reverse.
	 */
	public void refreshViews(ImageView imageView, ImageView extraImage,
			Button extraBtn) {
		this.extraImage = extraImage;
		if (this.extraImage != null) {
			this.extraImage.setTag(this);
		}
		this.imageView = imageView;
		this.imageView.setTag(this);
		animation = (AnimationDrawable) imageView.getDrawable();

		AnimationDrawable an = (AnimationDrawable) this.imageView.getDrawable();
		if (isPlaying()) {
			this.imageView.setVisibility(View.VISIBLE);

			an.start();

			if (this.extraImage != null) {
				this.extraImage.setVisibility(View.GONE);
			}
		} else {
			this.imageView.setVisibility(View.GONE);

			an.stop();

			if (this.extraImage != null) {
				this.extraImage.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Safe to call more than once: after the first call player is null, so release is skipped and
	 * only the flag and views are reset again.
	 */
	public void reset() {

		try {
			if (player != null) {
				player.release();
			}
			player = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		material.setPlaying(false);
		view.setEnabled(true);
		// stop the animation after playing
		if (imageView.getTag() == this) {
			animation.stop();
			imageView.setVisibility(View.GONE);
		}
		if (textView != null && textView.getTag() == this) {
			textView.setVisibility(View.VISIBLE);
		}
		if (extraImage != null && extraImage.getTag() == this) {
			extraImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		reset();
		// Returning false makes MediaPlayer also call onCompletion, so reset runs a second time
		// with the player already null.
		return false;
	}

	@Override
	protected void onCancelled() {
		reset();
	}

	@Override
	protected void onCancelled(Boolean result) {
		reset();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		reset();
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// No background work is done; success only means setup left a player in place.
		return player != null;
	}

	@Override
	protected void onPreExecute() {
		material.setPlaying(true);
		if (imageView.getTag() == this) {
			imageView.setVisibility(View.VISIBLE);
		}
		if (textView != null && textView.getTag() == this) {
			textView.setVisibility(View.INVISIBLE);
		}
		if (extraImage != null && extraImage.getTag() == this) {
			extraImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (!success) {
			reset();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback. The animation starts only if this task still owns imageView.
		player.start();
		// start the animation after the player has started
		if (imageView.getTag() == this) {
			animation.start();
		}
	}

	public boolean isPlaying() {
		// The null check covers a player that reset has already released.
		return player != null && player.isPlaying();
	}
}
