/*
 * A bound service that owns one MediaPlayer at a time, used for either audio or video, and records
 * play metrics around it. A client binds through LocalBinder and calls one of the init methods.
 * These store the listeners, clear the state flags and build a fresh player that prepares
 * asynchronously. The player reports preparation to this service, which sets mIsPrepared and then
 * forwards to the client's prepared listener. After that, play() starts playback and stores a
 * pending metric event, and stop() completes and sends it. The flags mIsPrepared, mIsStopped and
 * mIsPreparing decide which player calls are made, and the current page item lives in a static
 * field so the static sendVideoPlayEvent can reach it.
 */
package com.galdaro.visor.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.MetricEvent.EventType;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Audio;
import com.galdaro.visor.xml.objects.PageItem;
import com.galdaro.visor.xml.objects.Video;

import java.util.Date;

/**
 * The service registers itself as each player's prepared listener, so the prepared flag is set
 * before the client's own listener runs.
 */
public class PlayMediaService extends Service implements MediaPlayer.OnPreparedListener {
	private static final String LOG_TAG = "PlayVideoService";
	private final IBinder mBinder = new LocalBinder();

	private OnBufferingUpdateListener bufferingLisnter;
	private OnErrorListener errorListener;
	private OnCompletionListener completionListener;
	private OnVideoSizeChangedListener videoSizeChangedListener;
	private OnPreparedListener preparedListener;
	/**
	 * Set true only in onPrepared, and cleared by the init methods and release;
	 * getCurrentPosition, getDuration, pause, play and stop all check it.
	 */
	private boolean mIsPrepared = false;
	/**
	 * Once stop() has stopped the player, play() will not start it again until an init method
	 * builds a new player.
	 */
	private boolean mIsStopped = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the native player when the service goes away.
		release();
	}

	/**
	 * Enviamos el evento de vídeo al MAS
	 */
	public static void sendVideoPlayEvent() {
		// Reads the static page item, so it reflects whichever init call ran last on any instance.
		if (mPageItem instanceof Video) {
			VisorMASHelper.sendVideoEvent((Video) mPageItem);
		}
		// Fetches the event that createVideoPlayEvent stored under the same literal; the null
		// check skips sending when none is returned.
		MetricEvent event = MetricManager.getInstance().getLazyEvent(
				EventType.VIDEOPLAY.getLiteral());
		if (event != null) {
			// The end time is taken at the moment the event is sent.
			event.getTimeCtx().setEnd(new Date());
			event.send();
		}
	}

	/**
	 * Creamos el evento de vídeo al MAS
	 */
	private void createVideoPlayEvent() {
		PubCtx publicacion = VisorApp.getContext().getPubCtx();
		IssueCtx mIssueCtx = VisorApp.getContext().getIssueCtx();
		if (mPageItem instanceof Video) {
			VisorMASHelper.startVideoEvent(publicacion, (Video) mPageItem);
		}
		// Each call builds and adds a new event under the VIDEOPLAY literal, with no check for an
		// existing one as in the audio path.
		MetricEvent videoEvent = MetricManager.getInstance().newEvent(
				EventType.VIDEOPLAY);
		videoEvent.setEventData(mEventDataPlay);
		videoEvent.setPubCtx(publicacion);
		videoEvent.setIssueCtx(mIssueCtx);
		MetricManager.getInstance().addLazyEvent(
				EventType.VIDEOPLAY.getLiteral(), videoEvent);
	}

	/**
	 * Creamos el evento de audio al MAS
	 */
	private void createAudioPlayEvent() {
		PubCtx publicacion = VisorApp.getContext().getPubCtx();
		IssueCtx mIssueCtx = VisorApp.getContext().getIssueCtx();
		if (mPageItem instanceof Audio) {
			VisorMASHelper.startAudioEvent(publicacion, (Audio) mPageItem);
		}

		// The audio event is kept under the literal key "audioplay". When play() runs again, for
		// example after pause(), an event already stored under that key is kept rather than
		// replaced.
		boolean containt = MetricManager.getInstance().containtLazyEvent(
				"audioplay");
		if (!containt) {
			MetricEvent audioEvent = MetricManager.getInstance().newEvent(
					EventType.AUDIOPLAY);
			audioEvent.setEventData(mEventDataPlay);
			audioEvent.setPubCtx(publicacion);
			audioEvent.setIssueCtx(mIssueCtx);
			MetricManager.getInstance().addLazyEvent(
					"audioplay", audioEvent);
		}
	}

	/**
	 * Enviamos el evento de audio al MAS
	 */
	public void sendAudioPlayEvent() {
		if (mPageItem instanceof Audio) {
			VisorMASHelper.sendAudioEvent((Audio) mPageItem);
		}

		// Same key that createAudioPlayEvent uses to store the event.
		MetricEvent event = MetricManager.getInstance().getLazyEvent("audioplay");
		if (event != null) {
			event.getTimeCtx().setEnd(new Date());
			event.send();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		return super.bindService(service, conn, flags);
	}

	/**
	 * Get the current playback position
	 * 
	 * @return the current position in milliseconds, 0 if the player is not
	 *         prepared
	 */
	public int getCurrentPosition() {
		// Before preparation finishes, or after release, this returns 0 without touching the
		// player.
		return (isInitialized() && mIsPrepared) ? mMediaPlayer
				.getCurrentPosition() : 0;
	}

	/**
	 * Get the duration of the current source
	 * 
	 * @return the duration in milliseconds, 0 if the player is not prepared
	 */
	public int getDuration() {
		return (isInitialized() && mIsPrepared) ? mMediaPlayer.getDuration()
				: 0;
	}

	private MediaPlayer mMediaPlayer;

	/**
	 * Called at the end of every stop() call when a listener is registered.
	 */
	public static interface PlayStopped {
		public void onStop();
	}

	private PlayStopped mPlayStopped;
	private SurfaceHolder mHolder;
	private boolean mIsPreparing;
	/**
	 * Attached as event data to every metric event this service creates.
	 */
	private EventDataPlay mEventDataPlay;
	private boolean mIsPlayingVideo;
	private Surface mSurface;
	/**
	 * Static, so it is shared by every instance of the service.
	 */
	private static PageItem mPageItem;

	public SurfaceHolder getHolder() {
		return mHolder;
	}

	public void initPlayVideo(Context context, SurfaceHolder holder,
			String path, OnErrorListener errorListener,
			OnBufferingUpdateListener bufferingLisnter,
			OnCompletionListener completionListener,
			OnPreparedListener preparedListener,
			OnVideoSizeChangedListener videoSizeChangedListener,
			EventDataPlay eventDataPlay, PageItem pageItem) {
		this.mHolder = holder;
		this.bufferingLisnter = bufferingLisnter;
		this.completionListener = completionListener;
		this.preparedListener = preparedListener;
		this.videoSizeChangedListener = videoSizeChangedListener;
		this.errorListener = errorListener;
		this.mEventDataPlay = eventDataPlay;
		mPageItem = pageItem;
		// Each init drops any earlier PlayStopped listener, so addPlayStoppedListener must be
		// called after init.
		mPlayStopped = null;
		mIsPrepared = false;
		mIsStopped = false;
		playVideo(context, path);
	}

	/**
	 * This variant leaves mHolder as it was, and playVideo uses a non-null holder in preference to
	 * this surface.
	 */
	public void initPlayVideo(Context context, Surface surface, String path,
			OnErrorListener errorListener,
			OnBufferingUpdateListener bufferingLisnter,
			OnCompletionListener completionListener,
			OnPreparedListener preparedListener,
			OnVideoSizeChangedListener videoSizeChangedListener,
			EventDataPlay eventDataPlay, PageItem pageItem) {
		this.mSurface = surface;
		this.bufferingLisnter = bufferingLisnter;
		this.completionListener = completionListener;
		this.preparedListener = preparedListener;
		this.videoSizeChangedListener = videoSizeChangedListener;
		this.errorListener = errorListener;
		this.mEventDataPlay = eventDataPlay;
		mPageItem = pageItem;
		mPlayStopped = null;
		mIsPrepared = false;
		mIsStopped = false;
		playVideo(context, path);
	}

	/**
	 * Leaves the display fields and the video size listener untouched.
	 */
	public void initPlayAudio(String path, OnErrorListener errorListener,
			OnBufferingUpdateListener bufferingLisnter,
			OnCompletionListener completionListener,
			OnPreparedListener preparedListener,
			EventDataPlay eventDataPlay, PageItem pageItem) {
		this.bufferingLisnter = bufferingLisnter;
		this.completionListener = completionListener;
		this.preparedListener = preparedListener;
		this.errorListener = errorListener;
		this.mEventDataPlay = eventDataPlay;
		mPageItem = pageItem;
		mPlayStopped = null;
		mIsPrepared = false;
		mIsStopped = false;
		playAudio(path);
	}

	public void addPlayStoppedListener(PlayStopped listener) {
		mPlayStopped = listener;
	}

	public boolean isInitialized() {
		return mMediaPlayer != null;
	}

	public boolean isPlayingOrPreparing() {
		return isPlaying() || isPreparing();
	}

	/**
	 * MediaPlayer.isPlaying throws IllegalStateException in some states, for example the error
	 * state. Such states report false.
	 */
	public boolean isPlaying() {
		if (mMediaPlayer == null) {
			return false;
		}
		try {
			return mMediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return mBinder;
	};

	/**
	 * For in-process binding, the binder hands the client this service instance directly.
	 */
	public class LocalBinder extends Binder {
		public PlayMediaService getService() {
			return PlayMediaService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The metric is sent before any state check, with mIsPlayingVideo choosing between the video
	 * and audio event.
	 */
	public void stop() {
		if (mIsPlayingVideo) {
			sendVideoPlayEvent();
		} else {
			sendAudioPlayEvent();
		}
		try {
			// The player is stopped only when it is prepared and not already stopped; mIsStopped
			// is set first so a repeated stop() skips the player.
			if (mMediaPlayer != null && mIsPrepared && !mIsStopped) {
				mIsStopped = true;
				mMediaPlayer.stop();
			}
			// Once this is cleared, a later stop() takes the audio branch.
			mIsPlayingVideo = false;
		} catch (IllegalStateException e) {
		}
		// The listener runs even when the player was null or the stop threw.
		if (mPlayStopped != null) {
			mPlayStopped.onStop();
		}
	}

	public void pause() {
		try {
			if (mMediaPlayer != null && mIsPrepared) {
				mMediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
		}
	}

	public boolean isPreparing() {
		return mIsPreparing;
	}

	/**
	 * The isPlaying check keeps a second call from restarting the player or creating a second
	 * metric event.
	 */
	public void play() {
		if (mMediaPlayer != null && mIsPrepared && !mIsStopped
				&& !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
			// mIsPreparing stays true after preparation until playback actually starts here, or
			// until a failed setup clears it.
			mIsPreparing = false;
			if (mIsPlayingVideo) {
				createVideoPlayEvent();
			} else {
				createAudioPlayEvent();
			}
		}
	}

	private void playAudio(String path) {
		try {
			// Releasing first also clears mIsPrepared for the new player.
			release();
			mIsPlayingVideo = false;
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnBufferingUpdateListener(bufferingLisnter);
			mMediaPlayer.setOnErrorListener(errorListener);
			mMediaPlayer.setOnCompletionListener(completionListener);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(path);
			// prepareAsync returns at once, and mIsPreparing is set only if none of the setup
			// calls threw.
			mMediaPlayer.prepareAsync();
			mIsPreparing = true;
		} catch (Exception e) {
			// After a failure, the new player may still exist but is never prepared, so
			// isInitialized can be true while the position and duration calls return 0.
			Log.e(LOG_TAG, "error: " + e.getMessage(), e);
			mIsPreparing = false;
		}
	}

	private void playVideo(Context context, String path) {
		try {
			// Any earlier player, audio or video, is released before a new video player replaces it.
			if (mMediaPlayer != null) {
				release();
				mMediaPlayer = null;
			}
			mMediaPlayer = new MediaPlayer();
			mIsPlayingVideo = true;
			mMediaPlayer.setDataSource(context, Uri.parse(path), null);
			LogUtils.debugLog(LOG_TAG, "Reproduciendo path " + path);

			// A non-null holder takes precedence over the stored surface.
			if (mHolder != null) {
				mMediaPlayer.setDisplay(mHolder);
			} else {
				mMediaPlayer.setSurface(mSurface);
			}
			mMediaPlayer.setOnBufferingUpdateListener(bufferingLisnter);
			mMediaPlayer.setOnErrorListener(errorListener);
			mMediaPlayer.setOnCompletionListener(completionListener);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
			mIsPreparing = true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "error: " + e.getMessage(), e);
			mIsPreparing = false;
		}
	}

	/**
	 * Unlike release, this leaves mIsPrepared and the other flags as they are.
	 */
	public void reset() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
	}

	/**
	 * After release, getMediaPlayer returns null and isInitialized is false; mIsStopped and
	 * mIsPreparing are not changed.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mIsPrepared = false;
		}
	}

	/**
	 * Calls the player directly, so an initialized player is required; seekTo, setHolder,
	 * setSurface and setLoop all share this precondition.
	 */
	public void seekTo(int position) {
		mMediaPlayer.seekTo(position);
	}

	/**
	 * Clearing mSurface makes a later playVideo use this holder.
	 */
	public void setHolder(SurfaceHolder holder) {
		this.mHolder = holder;
		this.mSurface = null;
		mMediaPlayer.setDisplay(holder);
	}

	/**
	 * Clearing mHolder makes a later playVideo fall back to this surface.
	 */
	public void setSurface(Surface surface) {
		this.mSurface = surface;
		this.mHolder = null;
		mMediaPlayer.setSurface(surface);
	}

	public Surface getSurface() {
		return mSurface;
	}

	public void setOnBufferingLisnter(OnBufferingUpdateListener bufferingLisnter) {
		this.bufferingLisnter = bufferingLisnter;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnBufferingUpdateListener(this.bufferingLisnter);
		}
	}

	public void setOnCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(this.completionListener);
		}
	}

	/**
	 * Only stores the listener, because the player keeps this service as its prepared listener and
	 * onPrepared forwards the call.
	 */
	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setOnErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnErrorListener(this.errorListener);
		}
	}

	public void setLoop(boolean looping) {
		mMediaPlayer.setLooping(looping);
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener videoListener) {
		this.videoSizeChangedListener = videoListener;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnVideoSizeChangedListener(videoListener);
		}
	}

	public boolean isPlayingVideo() {
		return mIsPlayingVideo;
	}

	/**
	 * A toast appears only when the framework code is not MEDIA_ERROR_UNKNOWN and the extra code
	 * is MEDIA_ERROR_IO. For example, (MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO) shows it, while
	 * (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO) shows nothing. The duration 1 is Toast.LENGTH_LONG.
	 */
	public static void handlerMediaPlayerError(int framework_err, int impl_err) {
		if (framework_err != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			if (impl_err == MediaPlayer.MEDIA_ERROR_IO) {
				Toast.makeText(
						VisorApp.getInstance().getApplicationContext(),
						android.R.string.VideoView_error_text_unknown, 1)
						.show();
			}
		}
	}

	/**
	 * Returns null after release or before any init.
	 */
	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The flag is set before forwarding, so a client listener that calls play() from its
		// callback passes the mIsPrepared check.
		mIsPrepared = true;
		if (preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
	}
}
