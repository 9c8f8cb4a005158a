/*
 * Builds a bottom bar inside the anchor, starting GONE. show() makes it visible, starts a progress
 * refresh loop every 500 ms and schedules hiding after 3 s. Dragging the seek bar cancels the hide
 * until the finger lifts. All playback goes through VideoMediaPlayerControl, whose duration and
 * position are mapped onto a 0–1000 bar.
 */
package com.galdaro.visor.views.pageitems.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Controles de un video sobre su ancla: play/pausa, barra de posicion y boton de pantalla completa
 * (entrar o salir). Se muestran con show() y se ocultan solos pasados unos segundos.
 */
public class VideoControllerView extends LinearLayout {

	private static final int HIDE_TIMEOUT = 3000;
	private static final int PROGRESS_UPDATE = 500;

	public enum ScreenModoButton {
		START_FULLSCREEN, EXIT_FULLSCREEN
	}

	public interface VideoMediaPlayerControl {
		void start();

		void pause();

		void seekTo(int pos);

		boolean isPlaying();

		int getDuration();

		int getCurrentPosition();

		int getBufferPercentage();

		void fullscreen();
	}

	private final VideoMediaPlayerControl mPlayer;
	private final Button mPauseButton;
	private final SeekBar mProgress;

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	private final Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// The loop ends by itself once mHide has set GONE.
			if (getVisibility() == View.VISIBLE) {
				postDelayed(this, PROGRESS_UPDATE);
			}
		}
	};

	public VideoControllerView(Context context, ViewGroup anchor, ScreenModoButton screenMode,
			VideoMediaPlayerControl player) {
		super(context);
		mPlayer = player;
		setBackgroundColor(Color.parseColor("#99000000"));
		setGravity(Gravity.CENTER_VERTICAL);
		mPauseButton = new Button(context);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				show();
			}
		});
		mProgress = new SeekBar(context);
		// Progress is in thousandths of the duration.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Only user drags seek, so setProgress in updateProgress never triggers a
					// seek. The long product avoids int overflow: duration 120000 ms at progress
					// 250 seeks to 30000 ms.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Holds the bar open while the user drags.
				removeCallbacks(mHide);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show();
			}
		});
		Button fullscreen = new Button(context);
		// The label tells entering full screen from leaving it; both call the same fullscreen() on
		// the player.
		fullscreen.setText(screenMode == ScreenModoButton.START_FULLSCREEN ? "[ ]" : "] [");
		fullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayer.fullscreen();
			}
		});
		addView(mPauseButton);
		addView(mProgress, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(fullscreen);
		setVisibility(View.GONE);
		anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void show() {
		setVisibility(View.VISIBLE);
		updateProgress();
		// Removed before posting so that repeated show() calls keep a single refresh loop.
		removeCallbacks(mUpdateProgress);
		post(mUpdateProgress);
		// Each show() restarts the 3 s countdown.
		removeCallbacks(mHide);
		postDelayed(mHide, HIDE_TIMEOUT);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mPauseButton.setEnabled(enabled);
		mProgress.setEnabled(enabled);
	}

	private void updateProgress() {
		mPauseButton.setText(mPlayer.isPlaying() ? "||" : ">");
		int duration = mPlayer.getDuration();
		// Without a positive duration the bar keeps its last value, which also avoids dividing by
		// zero. For example, 45000 ms of 90000 ms gives 500.
		if (duration > 0) {
			mProgress.setProgress((int) (1000L * mPlayer.getCurrentPosition() / duration));
		}
		// A buffer percentage of 0–100 is multiplied by 10 to match the 0–1000 scale.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
	}
}
