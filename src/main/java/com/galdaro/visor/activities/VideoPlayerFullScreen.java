/*
 * Base class for a full-screen video player activity that plays through a bound PlayMediaService.
 * Subclasses bind with bindService, attach the listener fields to the service in their
 * onServiceConnected hook, and size the video in adjustVideoSize. Each player callback checks
 * mBound, so calls made before the connection is ready do nothing or return defaults. On exit,
 * setResults reports back under EXTRA_CONTINUE_PLAYING whether playback was still running, had
 * finished or was stopped. Before finishing, the activity detaches its listeners from the service.
 */
package com.galdaro.visor.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.activities.v14.VideoPlayerFullScreen14;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.pageitems.video.VideoControllerView;
import com.galdaro.visor.xml.objects.PageItem;

public abstract class VideoPlayerFullScreen extends MetricFragmentActivity {

    /**
     * Values that setResults stores under EXTRA_CONTINUE_PLAYING for the calling activity.
     */
    public static final int NO_CONTINUE_PLAY = 1;

    public static final int PLAY_COMPLETED = 2;

    public static final int CONTINUE_PLAY = 0;

    public static final String EXTRA_EVENT_DATA = "eventData";

    public static final String EXTRA_EVENT_PAGEITEM = "pageItem";

    public static final String EXTRA_CAME_FROM_EMBEDED = "cameFromEmbeded";

    public static final String EXTRA_URI_VIDEO = "videoUri";

    public static final String EXTRA_CONTINUE_PLAYING = "continuePlaying";

    protected PlayMediaService mMediaService;

    protected boolean mBound = false;

    protected RelativeLayout mRootLayout;

    protected int mContinuePlaying;

    protected EventDataPlay mEventDataPlay;

    protected PageItem mPageItemPlay;

    protected boolean mCameFromEmbeded;

    protected String mUriVideo;

    protected VideoControllerView mVideoControllerView;

    protected ProgressBar mSpiner;

    /**
     * Latest buffered percentage from the buffering callback, which the video controller reads.
     */
    protected int mBufferedPercent;

    /**
     * Set by the completion listener and cleared when playback is prepared again; setResults
     * checks it only when playback has stopped.
     */
    protected boolean mCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flow context that onSaveInstanceState stored, so the flow manager state
        // comes back when the activity is recreated.
        if (savedInstanceState != null)
            VisorApp.getManager().restoreFlowContext(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityCompat.overridePendingTransition(this, R.anim.activity_in_up, R.anim.hold);
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VisorApp.getManager().saveFlowContext(outState);
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mBound)
            adjustVideoSize(mMediaService.getMediaPlayer());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Called before super, which finishes the activity, so the result is set in time.
        setResults();
        super.onBackPressed();
        // Detaches the listeners, so later service callbacks no longer reach this activity.
        if (mMediaService != null) {
            mMediaService.setOnErrorListener(null);
            mMediaService.setOnPreparedListener(null);
            mMediaService.setOnBufferingLisnter(null);
            mMediaService.setOnCompletionListener(null);
            mMediaService.setOnVideoSizeChangedListener(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoControllerCallback.pause();
        if (mBound)
            mMediaService.pause();
        ActivityCompat.overridePendingTransition(this, R.anim.hold, R.anim.activity_out_up);
        // The play metric is sent here only when the player was not opened from an embedded video.
        if (!mCameFromEmbeded)
            PlayMediaService.sendVideoPlayEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    };

    protected ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlayMediaService.LocalBinder binder = (PlayMediaService.LocalBinder) service;
            mMediaService = binder.getService();
            VideoPlayerFullScreen.this.onServiceConnected(className, service);
            // mBound becomes true only after the subclass hook returns, so inside that hook
            // mMediaService is set but the guarded controller calls still do nothing.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

    };

    protected void bindService() {
        bindService(new Intent(this, PlayMediaService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    // Se llama desde onServiceConnected del ServiceConnection
    protected abstract void onServiceConnected(ComponentName className, IBinder service);

    protected MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            adjustVideoSize(mp);
        }
    };

    protected MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The percent runs from 0 to 100 and is only stored here; getBufferPercentage reports
            // it.
            mBufferedPercent = percent;
        }
    };

    protected MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Enviamos la métrica
            PlayMediaService.sendVideoPlayEvent();
            // Set before onBackPressed, so setResults reports PLAY_COMPLETED unless the service
            // still reports playing.
            mCompleted = true;
            onBackPressed();
        }
    };

    protected MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mSpiner.setVisibility(View.GONE);
            // Playback starts and the controls appear only once the service is bound; the spinner
            // is hidden either way.
            if (mBound) {
                mMediaService.play();
                showControllersView();
                mCompleted = false;
            }
        }
    };

    protected MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        // Error listener for MediaPlayer object to handle error cases.

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String m = ResourceResolver.getTextByLevel("literal_video_error");
            Toast.makeText(getApplicationContext(), m, Toast.LENGTH_LONG).show();
            switch (what) {
            case (MediaPlayer.MEDIA_ERROR_UNKNOWN): {
                LogUtils.errorLog("", "unknown media playback error");
                break;
            }
            case (MediaPlayer.MEDIA_ERROR_SERVER_DIED): {
                LogUtils.errorLog("", "server connection died");
                break;
            }
            default: {
                LogUtils.errorLog("", "generic video playback error (" + what + "," + extra + ")");
            }
            }

            switch (extra) {
            case (MediaPlayer.MEDIA_ERROR_TIMED_OUT): {
                LogUtils.errorLog("", "media timeout error");
                break;
            }
            case (MediaPlayer.MEDIA_ERROR_MALFORMED): {
                LogUtils.errorLog("", "media error, malformed");
                break;
            }
            case (MediaPlayer.MEDIA_ERROR_UNSUPPORTED): {
                LogUtils.errorLog("", "unsupported media content");
                break;
            }
            case (MediaPlayer.MEDIA_ERROR_IO): {
                LogUtils.errorLog("", "IO media error");
                break;
            }
            default: {
                LogUtils.errorLog("", "unknown playback error (" + what + "," + extra + ")");
            }
            }
            // Detaches itself first, so further errors from the service do not show more toasts
            // while the activity finishes.
            mMediaService.setOnErrorListener(null);
            finish();
            // Returning false tells MediaPlayer the error was not handled, and its contract then
            // calls the completion callback.
            return false;
        }
    };

    protected void setResults() {
        if (this instanceof VideoPlayerFullScreen14) {
            // Reuses the launching intent, so its extras go back with the result, plus the
            // continue-playing value.
            Intent result = getIntent();
            // Checked in order: still playing gives CONTINUE_PLAY (0); else finished gives
            // PLAY_COMPLETED (2); otherwise NO_CONTINUE_PLAY (1).
            if (mMediaService != null && mMediaService.isPlaying()) {
                result.putExtra(EXTRA_CONTINUE_PLAYING, CONTINUE_PLAY);
            } else if (mCompleted)
                result.putExtra(EXTRA_CONTINUE_PLAYING, PLAY_COMPLETED);
            else
                result.putExtra(EXTRA_CONTINUE_PLAYING, NO_CONTINUE_PLAY);

            setResult(RESULT_OK, result);
        }
    }

    protected VideoControllerView.VideoMediaPlayerControl mVideoControllerCallback = new VideoControllerView.VideoMediaPlayerControl() {

        @Override
        public void start() {
            if (mBound)
                mMediaService.play();
        }

        @Override
        public void seekTo(int pos) {
            if (mBound)
                mMediaService.seekTo(pos);
        }

        @Override
        public void pause() {
            if (mBound)
                mMediaService.pause();
        }

        @Override
        public boolean isPlaying() {
            // While unbound, the controller sees a stopped, zero-length video.
            return mBound ? mMediaService.isPlaying() : false;
        }

        @Override
        public int getDuration() {
            return mBound ? mMediaService.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return mBound ? mMediaService.getCurrentPosition() : 0;
        }

        @Override
        public int getBufferPercentage() {
            return mBufferedPercent;
        }

        @Override
        public void fullscreen() {
            // The controller is created with an exit-fullscreen button, so pressing it leaves the
            // player the same way the back key does.
            onBackPressed();
        }

    };

    /**
     * Ajustar el tamaño del video al contenedor según la resolución.
     * @param mp
     */
    abstract protected void adjustVideoSize(MediaPlayer mp);

    protected void showControllersView() {
        // Created once and then reused; mRootLayout must be set by the subclass before playback is
        // first prepared.
        if (mVideoControllerView == null) {
            mVideoControllerView = new VideoControllerView(getApplicationContext(), mRootLayout,
                    VideoControllerView.ScreenModoButton.EXIT_FULLSCREEN, mVideoControllerCallback);
        }
        mVideoControllerView.show();
    }
}
