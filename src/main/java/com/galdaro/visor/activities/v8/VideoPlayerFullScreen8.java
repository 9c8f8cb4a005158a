/*
 * Full-screen video player that draws into a SurfaceView and always starts new playback from the
 * intent extras. It never takes over an embedded player. When the holder's surface is created it
 * binds the media service. On connection it stops any current playback, starts the video on the
 * holder and shows the controller. adjustVideoSize uses the same aspect-fit math as the
 * TextureView variant, but changes the view's layout params in place.
 */
package com.galdaro.visor.activities.v8;

import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galdaro.R;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.activities.VideoPlayerFullScreen;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.xml.objects.PageItem;

@SuppressWarnings("deprecation")
public class VideoPlayerFullScreen8 extends VideoPlayerFullScreen {

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private View.OnClickListener mSurfaceViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showControllersView();
        }
    };

    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The holder is stored before binding because onServiceConnected hands it to
            // initPlayVideo.
            mSurfaceHolder = holder;
            bindService();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_fullscreen_8);
        mRootLayout = (RelativeLayout) findViewById(R.id.prueba_container);
        mSpiner = (ProgressBar)findViewById(R.id.activity_video_player_fullscreen_8_spinner);

        initSurfaceView();

        // This variant always starts its own playback, so the spinner shows until the player is
        // ready.
        mCameFromEmbeded = false;
        mSpiner.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUriVideo = bundle.getString("videoUri");
            mEventDataPlay = EventDataPlay.fromJSON(bundle.getString("eventData"));
            mPageItemPlay = (PageItem) bundle.getParcelable("pageItem");
        }
    }

    private void initSurfaceView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.activity_video_player_fullscreen_8_surfaceView);

        mSurfaceView.setOnClickListener(mSurfaceViewClickListener);
        mSurfaceHolder = mSurfaceView.getHolder();

        // Before Honeycomb, a SurfaceView must use push buffers to show MediaPlayer video. Later
        // versions set this themselves and deprecate setType, hence the class-level suppression.
        if (VersionUtils.isBeforeHoneycomb()) {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /* add the callback for all the events about the surface */
        mSurfaceHolder.addCallback(mSurfaceHolderCallback);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // Stops and resets any playback still running in the service before starting this video.
        if (mMediaService.isPlayingOrPreparing()) {
            mMediaService.stop();
            mMediaService.reset();
        }

        mMediaService.initPlayVideo(getApplicationContext(), mSurfaceHolder, mUriVideo, mErrorListener, mBufferingUpdateListener,
                mCompletionListener, mPreparedListener, mVideoSizeChangedListener, mEventDataPlay, mPageItemPlay);

        showControllersView();
    }

    /**
     * Adjusts the view to show the video fitted to the screen, keeping its aspect ratio.
     *
     * @param mp the media player whose video size is used
     */
    @Override
    protected void adjustVideoSize(MediaPlayer mp) {
        int width = DeviceUtils.getScreenWidth();
        int height = DeviceUtils.getScreenHeight();

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // A zero width or height means the size is not known yet, so nothing is resized.
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplied ratio test. On a 720x1280 screen with 640x360 video, 1280*640 >
            // 720*360, so the height becomes 720*360/640 = 405 at full width.
            if (DeviceUtils.getScreenHeight() * videoWidth > DeviceUtils.getScreenWidth() * videoHeight) {
                height = DeviceUtils.getScreenWidth() * videoHeight / videoWidth;
            } else if (DeviceUtils.getScreenHeight() * videoWidth < DeviceUtils.getScreenWidth() * videoHeight) {
                width = DeviceUtils.getScreenHeight() * videoWidth / videoHeight;
            }

            // The params object is changed in place without setLayoutParams, so the parent's
            // requestLayout is what applies the new size.
            mSurfaceView.getLayoutParams().width = width;
            mSurfaceView.getLayoutParams().height = height;
            mSurfaceView.getParent().requestLayout();
        }

    }
}
