/*
 * Shows an audio control bar with a play/pause button, a seek bar, a time label and a close
 * button, and forwards user actions to the callbacks object given to the constructor. The host
 * reports the duration through setMaxProgress and the position through updateProgress, both in
 * milliseconds; these become a percentage for the seek bar and a time string for the label.
 * Dragging the bar maps the percentage back to milliseconds for seekTo. Closing plays an animation
 * whose end resets the views and calls close.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;

/**
 *  This class manages the audio control bar.
 */

public class PlaybakControlsView extends RelativeLayout implements View.OnClickListener{
	
	private IPVDualPagerActivity.IPlaybakControlsCallbacks mPlaybakCallbacks;
	private ImageView mPlayImg;
	private ImageView mCloseImg;
	private TextView mTimeLbl;
	private Animation aFadeIn;
	private SeekBar mProgressBar;
	private boolean mIsPlaying;
	private int mMaxProgress;
	
	public  PlaybakControlsView(Context c, IPVDualPagerActivity.IPlaybakControlsCallbacks callbacks){
		super(c);
		mPlaybakCallbacks = callbacks;
		mIsPlaying = false;
		initView();
		// The animation loaded here is the one closeControls plays; the close itself happens in
		// its end listener below.
		aFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		
		aFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				resetViews();
				mPlaybakCallbacks.close();
				// Resetting lets the same animation start again on the next close.
				aFadeIn.reset();
			}
		});
		
		
		
	}
	
	private void bindToUI(){
		mPlayImg = (ImageView)findViewById(R.id.audio_play_img);
		mPlayImg.setOnClickListener(this);
		mPlayImg.setImageDrawable(ResourceResolver.getDrawableByLevel(getContext(),"play_icon.png",ResourceResolver.Level.ISSUE));
		mProgressBar = (SeekBar)findViewById(R.id.audio_progress_seekbar);
		mProgressBar.setOnSeekBarChangeListener(new ProgressBarChangeListener());
		// The bar stays disabled until setMaxProgress supplies a duration, since without one a
		// dragged percentage cannot be mapped to a position.
		mProgressBar.setEnabled(false);
		mCloseImg = (ImageView)findViewById(R.id.audio_close_img);
		mCloseImg.setOnClickListener(this);
		mTimeLbl = (TextView)findViewById(R.id.audio_time_label);
	}
	
	/**
	 * Only stores the new duration; unlike setMaxProgress it leaves the bar's enabled and
	 * indeterminate state unchanged.
	 */
	public void reset(int max){
		mMaxProgress = max;		
	}
	
	public void setMaxProgress(int max){
		mProgressBar.setIndeterminate(false);
		mProgressBar.setEnabled(true);	
		mMaxProgress = max;	
	}
	
	public void updateProgress(int progress){
		mTimeLbl.setText(""+milliSecondsToTimer(progress));
		// For example, progress 30000 with a maximum of 120000 gives 30 of 120 seconds, so the bar
		// is set to 25.
		mProgressBar.setProgress(this.computeProgressPercentage(progress, mMaxProgress));
	}
	
	/**
	 * Closes the controls with a fade-out animation.
	 */
	public void closeControls(){
		//stop any loading indicator and, if visible, start the close animation.
		mProgressBar.setIndeterminate(false);
		// When the bar is already gone no animation runs, so the close callback is not invoked.
		if(getVisibility()!= View.GONE){
			
			this.startAnimation(aFadeIn);
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the reference to the callbacks once the view leaves the window.
		mPlaybakCallbacks = null;
	}

	/** Class implementation for listen for progress changes. */
	
	private class ProgressBarChangeListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser){
	        	// The fromUser check ignores changes made by updateProgress, which would otherwise
	        	// feed back into seekTo. Multiplying before dividing keeps precision: 25 * 120000
	        	// / 100 seeks to 30000 ms.
	        	mPlaybakCallbacks.seekTo(seekBar.getProgress() * mMaxProgress / 100);
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	
	public int computeProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
		// Both values are truncated to whole seconds before the ratio is taken.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		// calculating percentage
		percentage = ((double)currentSeconds / totalSeconds) * 100;
		// return percentage
		return percentage.intValue();
	}
	
	/** Init view frame. */
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.audio_controls,
	            this, true);

		int screenWidth = DeviceUtils.getScreenWidth();
		// The bar is as wide as the screen but no wider than 450 pixels, with a fixed height of
		// 40.
		if(screenWidth > 450){
			screenWidth = 450;
		}
		android.widget.RelativeLayout.LayoutParams lParams=new android.widget.RelativeLayout.LayoutParams(screenWidth, 40);
		lParams.setMargins(0, 10, 0, 0);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(lParams);
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.audio_bg));
        
		bindToUI();
	}
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	private String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";
		
		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // For example, 65000 ms gives 0 hours, 1 minute and 5 seconds, which becomes "1:05".
		   int minutes = (int)(milliseconds % (1000*60*60))/(1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60) % (1000*60)/1000));
		   // Add hours if there
		   if(hours > 0){
			   finalTimerString = hours + ":";
		   }
		   
		   // Prepending 0 to seconds if it is one digit
		   if(seconds < 10){ 
			   secondsString = "0" + seconds;
		   }else{
			   secondsString = "" + seconds;}
		   
		   finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Hiding the bar clears the time, progress and play state, so it starts at 0:00 when shown
		// again.
		if(visibility == View.GONE){
			this.resetViews();
		}
		super.setVisibility(visibility);
	}
	
	private void resetViews(){
		mTimeLbl.setText("0:00");
		mProgressBar.setProgress(0);
		mIsPlaying = false;
	}
	
	/**
	 * Lets the host mark playback as started, so the next click on the button pauses instead of
	 * playing.
	 */
	public void setPlaying(){
		mIsPlaying = true;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.audio_play_img:
			if(mIsPlaying){
				mPlaybakCallbacks.pause();
			}else{
				mPlaybakCallbacks.play();
			}

			// The state is flipped right after the callback.
			mIsPlaying = !mIsPlaying;
			break;
		case R.id.audio_close_img:
			this.closeControls();
			break;
		}
	}
	
	public void setIndeterminateProgressBar(){
        // Shows a loading indicator and blocks seeking until setMaxProgress enables the bar again.
        mProgressBar.setIndeterminate(true);
        mProgressBar.setEnabled(false);
	}
	
	

}
