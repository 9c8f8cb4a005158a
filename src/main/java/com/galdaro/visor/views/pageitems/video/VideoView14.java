/*
 * Embedded video page item that plays through the shared media service (mMediaService, imported
 * statically from the pager activity) onto a TextureView surface, or hands off to a full-screen
 * activity. A tap or autoplay calls openVideo, which moves the view from IDLE to PREPARING, shows
 * a spinner and passes the surface and listeners to the service. The prepared listener then moves
 * it to PLAYING, attaches the surface unless full screen is open, and enables the controller.
 * Completion and the stopped-playback callback call onRestart, which resets the service, detaches
 * the listeners and returns to IDLE with the poster and play icon.
 */
package com.galdaro.visor.views.pageitems.video;

import static com.galdaro.visor.activities.IPVDualPagerActivity.mMediaService;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.VideoPlayerFullScreen;
import com.galdaro.visor.activities.v14.VideoPlayerFullScreen14;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Video;

/**
 * Targeted at API level 14 because TextureView and SurfaceTexture need it; VideoViewCampat picks
 * this class only on Ice Cream Sandwich or higher.
 */
@TargetApi(14)
public class VideoView14 extends VideoView {

	/**
	 * The current state of a video view.
	 */
	private enum State {
		IDLE, PREPARING, PLAYING, PAUSE
	}

	/**
	 * Created in openVideo only when the item shows controls, and removed and nulled in onRestart,
	 * so it is null while idle or when controls are hidden.
	 */
	private VideoControllerView mMediaController;
	private TextureView mTextureView;
	private ProgressBar mSpiner;
	/**
	 * Last percentage from the buffering listener, reported to the controller through
	 * getBufferPercentage.
	 */
	private int mBufferedPercent;
	private Drawable mPosterDrawable;
	private int mVideoWidth, mVideoHight;
	/**
	 * Created once the texture's SurfaceTexture is available and null before that; released in
	 * onDetachedFromWindow.
	 */
	private Surface mSurface;
	/**
	 * Stays null for items that start full screen, since the constructor sets it only in the
	 * embedded case; dispatchDraw treats null like IDLE.
	 */
	private State mCurrentState;
	/**
	 * True while the full-screen activity started from the controller is open; the prepared
	 * listener then leaves the surface unattached.
	 */
	private Boolean mIsFullscreen = false;

	/**
	 * Registered with the service in openVideo, so when the service reports that playback stopped,
	 * this view goes back to its idle look.
	 */
	private PlayMediaService.PlayStopped mPlaybackStopped = new PlayMediaService.PlayStopped() {

		@Override
		public void onStop() {
			onRestart();
		}
	};

	/**
	 * Controller callbacks that forward transport actions to the shared media service; only the
	 * buffer percentage comes from this view.
	 */
	private VideoControllerView.VideoMediaPlayerControl mVideoController = new VideoControllerView.VideoMediaPlayerControl() {

		@Override
		public void start() {
			mMediaService.play();
		}

		@Override
		public void seekTo(int pos) {
			mMediaService.seekTo(pos);
		}

		@Override
		public void pause() {
			mMediaService.pause();

		}

		@Override
		public boolean isPlaying() {
			return mMediaService.isPlaying();
		}

		@Override
		public int getDuration() {
			return mMediaService.getDuration();
		}

		@Override
		public int getCurrentPosition() {
			return mMediaService.getCurrentPosition();
		}

		@Override
		public int getBufferPercentage() {
			return mBufferedPercent;
		}

		@Override
		public void fullscreen() {
			synchronized (mIsFullscreen) {
				mIsFullscreen = true;
			}
			Intent subActivity = new Intent(getContext(), VideoPlayerFullScreen14.class);
			subActivity.putExtra("cameFromEmbeded", true);
			// The flag is read before the pause below, so it reflects whether playback was running
			// when full screen was requested.
			if (mMediaService.isPlaying())
				subActivity.putExtra(VideoPlayerFullScreen.EXTRA_CONTINUE_PLAYING, VideoPlayerFullScreen.CONTINUE_PLAY);
			else
				subActivity.putExtra(VideoPlayerFullScreen.EXTRA_CONTINUE_PLAYING, VideoPlayerFullScreen.NO_CONTINUE_PLAY);

			subActivity.putExtra("eventData", mEventDataPlay.toJSON().toString());
			subActivity.putExtra("pageItem", (Parcelable) mPageItem);
			// If the pause came before the check above, isPlaying would report false and the
			// full-screen player would get NO_CONTINUE_PLAY.
			mMediaService.pause();

			// Request code 1 is matched in the callback; any other code or a non-OK result returns
			// before mIsFullscreen is cleared.
			IPVDualPagerActivity.getInstance().startActivityForResult(subActivity, 1, new IPVDualPagerActivity.ActivityResult() {

				@Override
				public void onResult(int requestCode, int resultCode, Intent intent) {
					if (requestCode != 1 || resultCode != Activity.RESULT_OK)
						return;
					synchronized (mIsFullscreen) {
						mIsFullscreen = false;
					}

					int response = intent.getExtras().getInt(VideoPlayerFullScreen.EXTRA_CONTINUE_PLAYING, VideoPlayerFullScreen.NO_CONTINUE_PLAY);
					// CONTINUE_PLAY registers this view's listeners again and resumes.
					// NO_CONTINUE_PLAY only reattaches the surface. PLAY_COMPLETED restarts the
					// view, and any other value returns without touching the surface.
					switch (response) {
						case VideoPlayerFullScreen.CONTINUE_PLAY:
							mMediaService.setOnBufferingLisnter(mBufferingUpdateListener);
							mMediaService.setOnCompletionListener(mCompletionListener);
							mMediaService.setOnPreparedListener(mPreparedListener);
							mMediaService.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
							mMediaService.play();
							break;

						case VideoPlayerFullScreen.NO_CONTINUE_PLAY:
							break;
						case VideoPlayerFullScreen.PLAY_COMPLETED:
							restart();
							return; // The view has been restarted, nothing else to do here.
						default:
							return;
					}
					// Reached only for CONTINUE_PLAY and NO_CONTINUE_PLAY; gives the embedded
					// texture back to the service so video draws here again.
					mMediaService.setSurface(mSurface);

				}
			});
			// Zero for both animation resources requests no transition into full screen.
			ActivityCompat.overridePendingTransition(IPVDualPagerActivity.getInstance(), 0, 0);
		}
	};

	/**
	 * Items that start full screen never build the texture view or a state, so taps and autoplay
	 * only launch the full-screen activity for them; the poster loads only when a path is set.
	 */
	public VideoView14(Context context, Video video, ViewPagerPage.ParentInfo parentInfo) {
		super(context, video, parentInfo);
		if (!mPageItem.getStartFullScreen()) {
			initViews();
			mCurrentState = State.IDLE;
		}
		if (!TextUtils.isEmpty(mPageItem.getPoster())) {
			drawPoster();
		}

	}

	/**
	 * Only availability matters: the SurfaceTexture is wrapped in a Surface for the media service.
	 * Returning true from the destroyed callback lets the TextureView release the SurfaceTexture
	 * itself.
	 */
	private TextureView.SurfaceTextureListener mSurfaceTextureLisnter = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			return true;
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			mSurface = new Surface(surface);
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mBufferedPercent = percent;
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completion is ignored unless the view is PLAYING.
			if (mCurrentState == State.PLAYING)
				onRestart();
		}
	};

	/**
	 * Runs once the service has prepared the clip. PLAYING hides the poster in dispatchDraw, the
	 * spinner is removed, the texture hidden by onRestart is shown again, and the controller,
	 * created disabled, is enabled.
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = State.PLAYING;
			synchronized (mIsFullscreen) {
				// While mIsFullscreen is set the surface is not attached; the full-screen result
				// callback attaches it later.
				if (!mIsFullscreen)
					mMediaService.setSurface(mSurface);
			}
			mMediaService.play();
			clearSpinerLoading();
			if (mTextureView.getVisibility() == View.INVISIBLE)
				mTextureView.setVisibility(View.VISIBLE);
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
				mMediaController.show();
			}

		}
	};

	/**
	 * Reused by adjustVideoAspect and reset by onRestart.
	 */
	private Matrix mTextureTransform = new Matrix();

	/**
	 * The texture view fills this view; its listener supplies mSurface once the texture is ready.
	 */
	private void initViews() {
		mTextureView = new TextureView(getContext());
		mTextureView.setLayoutParams(new PageItemView.LayoutParams(PageItemView.LayoutParams.MATCH_PARENT, PageItemView.LayoutParams.MATCH_PARENT));
		mTextureView.setSurfaceTextureListener(mSurfaceTextureLisnter);
		addView(mTextureView);
	}

	@Override
	public void onTapConfirmed() {

		// Offline taps on non-local items only show a message.
		if (!NetworkUtils.isConnected() && !mPageItem.getLocal()) {
			Toast.makeText(getContext(), ResourceResolver.getTextByLevel("text_disconnected_info"), Toast.LENGTH_LONG)
					.show();
			return;
		}

		if (mPageItem.getStartFullScreen()) {
			Intent subActivity = new Intent(getContext(), VideoPlayerFullScreen14.class);
			subActivity.putExtra("cameFromEmbeded", false);
			subActivity.putExtra("videoUri", getVideoUri());
			subActivity.putExtra("eventData", mEventDataPlay.toJSON().toString());
			subActivity.putExtra("pageItem", (Parcelable) mPageItem);
			IPVDualPagerActivity.getInstance().startActivity(subActivity);
		} else {
			if (mPlayIconImg != null)
				mPlayIconImg.setVisibility(GONE);
			// From IDLE the video opens; while preparing or playing a tap only brings the controls
			// back.
			if (mCurrentState == State.IDLE) {
				openVideo();
			} else {
				if (mPageItem.getShowControls())
					mMediaController.show();
			}

		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the poster, listeners and spinner, and releases the Surface so the native surface
		// is not held after the view leaves the window.
		super.onDetachedFromWindow();
		mPosterDrawable = null;
		clearMediaListeners();
		mSpiner = null;
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
			mSurfaceTextureLisnter = null;
		}
	}

	@Override
	protected void onNetworkDisconnected() {
		// Restarts only when the service reports playing; a preparing or idle view is left as it
		// is.
		if (mMediaService.isPlaying())
			restart();
	}

	@Override
	protected void onNetworkReEstablished() {
	}

	@Override
	protected void onAutoplay() {
		// Uses the same connectivity rule as a tap, but for embedded items it opens without
		// checking the state, so openVideo stops any clip already playing first.
		if (NetworkUtils.isConnected() || mPageItem.getLocal()) {
			if (mPlayIconImg != null)
				mPlayIconImg.setVisibility(GONE);

			if (mPageItem.getStartFullScreen()) {
				Intent subActivity = new Intent(getContext(), VideoPlayerFullScreen14.class);
				subActivity.putExtra("cameFromEmbeded", false);
				subActivity.putExtra("videoUri", getVideoUri());
				subActivity.putExtra("eventData", mEventDataPlay.toJSON().toString());
				subActivity.putExtra("pageItem", (Parcelable) mPageItem);
				IPVDualPagerActivity.getInstance().startActivity(subActivity);
			} else
				openVideo();
		}
	}

	@Override
	protected void onRestart() {
		// Resets the service, hides the texture and clears the background so the poster shows, and
		// removes the controller so the next openVideo builds a new one.
		mMediaService.reset();
		setBackgroundColor(Color.TRANSPARENT);
		if (mTextureView != null) {
			mTextureView.setVisibility(View.INVISIBLE);
		}
		// Checked before the state is overwritten, so the event goes out only when playback had
		// actually started.
		if (mCurrentState == State.PLAYING)
			PlayMediaService.sendVideoPlayEvent();
		mCurrentState = State.IDLE;
		if (mTextureTransform != null)
			mTextureTransform.reset();
		if (mMediaController != null) {
			removeView(mMediaController);
			mMediaController = null;
		}

		clearSpinerLoading();
		if (mPlayIconImg != null)
			mPlayIconImg.setVisibility(VISIBLE);
		clearMediaListeners();
	}

	/**
	 * Detaches this view's callbacks from the shared service so it stops calling back into this
	 * view; the null check covers a service not yet set.
	 */
	private void clearMediaListeners() {
		if (mMediaService != null) {
			mMediaService.setOnErrorListener(null);
			mMediaService.setOnPreparedListener(null);
			mMediaService.setOnBufferingLisnter(null);
			mMediaService.setOnCompletionListener(null);
			mMediaService.setOnVideoSizeChangedListener(null);
		}
	}

	/**
	 * The spinner is created once at 100 by 100 pixels, centred, and added again on each call;
	 * clearSpinerLoading removes it.
	 */
	private void showSpinerLoading() {
		if (mSpiner == null) {
			mSpiner = new ProgressBar(getContext());
			mSpiner.setIndeterminate(true);
			PageItemView.LayoutParams params = new PageItemView.LayoutParams(100, 100);
			params.gravity = Gravity.CENTER;
			mSpiner.setLayoutParams(params);
		}
		addView(mSpiner);
	}

	private void clearSpinerLoading() {
		removeView(mSpiner);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The poster is painted only while idle (or always for items without a state), before the
		// children, so the texture view and play icon draw over it.
		if (mPosterDrawable != null && (mCurrentState == State.IDLE || mCurrentState == null)) {
			mPosterDrawable.setBounds(0, 0, getWidth(), getHeight());
			mPosterDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Loads the poster asynchronously as a file URI under the current context's output folder. On
	 * success it is stored and postInvalidate, which works from any thread, schedules a redraw; a
	 * failure or cancellation leaves no poster.
	 */
	private void drawPoster() {
		if (mPosterDrawable == null) {
			String imgPathOnDisc = "file://" + VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + mPageItem.getPoster();
			ImageLoaderWrapper.loadImage(imgPathOnDisc, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mPosterDrawable = new BitmapDrawable(getResources(), loadedImage);
					postInvalidate();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

		}
	}

	private void openVideo() {

		// Stops whatever the shared service is playing or preparing before setting it up again for
		// this clip.
		if (mMediaService.isPlayingOrPreparing())
			mMediaService.stop();
		mCurrentState = State.PREPARING;
		setBackgroundColor(Color.BLACK);

		showSpinerLoading();

		// The controller starts disabled and is enabled by the prepared listener.
		if (mMediaController == null && mPageItem.getShowControls()) {
			mMediaController = new VideoControllerView(getContext(), this, VideoControllerView.ScreenModoButton.START_FULLSCREEN,
					mVideoController);
			mMediaController.setEnabled(false);
		}

		// Passes mSurface as it stands, null if the texture is not yet available; the prepared
		// listener sets the surface again.
		mMediaService.initPlayVideo(getContext(), mSurface, getVideoUri(), null, mBufferingUpdateListener,mCompletionListener, mPreparedListener, mVideoSizeChangedListener, mEventDataPlay, mPageItem);
		mMediaService.addPlayStoppedListener(mPlaybackStopped);

	}

	/**
	 * Shrinks one axis of the texture and centres it when the video and view aspect ratios differ,
	 * comparing them by cross-multiplying. Example: a view of 800x800 and a video of 1600x900 give
	 * 1,280,000 > 720,000, so scalY = 800/1600 = 0.5 and distY = (800 - 400)/2 = 200.
	 */
	private void adjustVideoAspect() {
		float distX = 0, distY = 0, scalX = 1, scalY = 1;
		mTextureView.getTransform(mTextureTransform);
		// getTransform fills the matrix, but reset clears it so each call starts from identity.
		mTextureTransform.reset();

		if (mVideoWidth * getHeight() > getWidth() * mVideoHight) {
			// We must scale the height
			scalY = (float) getWidth() / (float) mVideoWidth;
			distY = (getHeight() - (getHeight() * scalY)) / 2f;

		} else if (mVideoWidth * getHeight() < getWidth() * mVideoHight) {
			// We must scale width
			scalX = (float) getHeight() / (float) mVideoHight;
			distX = (getWidth() - (getWidth() * scalX)) / 2f;
		}

		// Pre-concatenation means points are scaled first and then translated, so the shrunk axis
		// ends up centred.
		mTextureTransform.preTranslate(distX, distY);
		mTextureTransform.preScale(scalX, scalY);
		mTextureView.setTransform(mTextureTransform);
	}

}
