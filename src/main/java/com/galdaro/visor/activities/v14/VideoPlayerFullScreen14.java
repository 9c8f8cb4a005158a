/*
 * Full-screen video player that draws into a TextureView. When the view's SurfaceTexture becomes
 * available, it wraps it in a Surface and binds the media service. On connection it either takes
 * over a player already running in the embedded view, pointing it at the new surface and this
 * activity's listeners, or starts new playback from the video URI, event data and page item in the
 * intent extras. Tapping the view shows the controller, and adjustVideoSize fits the view to the
 * video's aspect ratio.
 */
package com.galdaro.visor.activities.v14;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galdaro.R;
import com.galdaro.visor.activities.VideoPlayerFullScreen;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.pageitems.video.VideoControllerView;
import com.galdaro.visor.xml.objects.PageItem;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoPlayerFullScreen14 extends VideoPlayerFullScreen {

    private Surface mSurface;

    private View.OnClickListener mTextureViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showControllersView();
        }
    };
    private TextureView mTextureView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player_fullscreen_14);
        // These layout references are fields of the superclass and are filled in here, once the
        // API 14 layout is set.
        mRootLayout = (RelativeLayout) findViewById(R.id.prueba_container);
        mSpiner = (ProgressBar)findViewById(R.id.activity_video_player_fullscreen_14_spinner);

        mVideoControllerView = new VideoControllerView(getApplicationContext(),
                mRootLayout, VideoControllerView.ScreenModoButton.EXIT_FULLSCREEN,mVideoControllerCallback);

        // Only attaches listeners and reads the view. Binding waits until the SurfaceTexture is
        // available.
        initTextureView();


        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mCameFromEmbeded = bundle.getBoolean("cameFromEmbeded",false);
            // The embedded case reads only the continue-playing flag, because the service already
            // holds the player and its URI. The fresh case shows the spinner and reads everything
            // needed to start playback.
            if(mCameFromEmbeded) {
                mContinuePlaying = bundle.getInt(EXTRA_CONTINUE_PLAYING, NO_CONTINUE_PLAY);
            } else {
                mSpiner.setVisibility(View.VISIBLE);
                mUriVideo = bundle.getString("videoUri");
                mEventDataPlay = EventDataPlay.fromJSON(bundle.getString("eventData"));
                mPageItemPlay = (PageItem) bundle.getParcelable("pageItem");
            }
        }
    }

    private void initTextureView() {
        mTextureView = (TextureView) findViewById(R.id.activity_video_player_fullscreen_14_textureView);
        // The view is resized here only when the service is already bound, since the player is
        // reached through it.
        if(mCameFromEmbeded && mBound) {
            adjustVideoSize(mMediaService.getMediaPlayer());
        }

        mTextureView.setSurfaceTextureListener(mSurfaceTextureLisnter);
        mTextureView.setOnClickListener(mTextureViewClickListener);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        if(mCameFromEmbeded) {
            // The existing player is re-pointed at this activity's Surface and listeners, so
            // buffering, completion and size events reach this screen.
            mMediaService.setSurface(mSurface);
            mMediaService.setOnBufferingLisnter(mBufferingUpdateListener);
            mMediaService.setOnCompletionListener(mCompletionListener);
            mMediaService.setOnPreparedListener(mPreparedListener);
            mMediaService.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
            adjustVideoSize(mMediaService.getMediaPlayer());

            if(mContinuePlaying == CONTINUE_PLAY) {
                mMediaService.play();
            } else {
                // Start and pause right away so the current frame is shown without playing
                mMediaService.play();
                // An interrupted sleep is ignored and pause still runs.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                mMediaService.pause();
            }
            showControllersView();
        } else {
            // Any earlier playback is stopped and reset, so initPlayVideo starts from a clean
            // player.
            if (mMediaService.isPlayingOrPreparing()) {
                mMediaService.stop();
                mMediaService.reset();
            }

            mMediaService.initPlayVideo(getApplicationContext(), mSurface, mUriVideo, mErrorListener, mBufferingUpdateListener,
                    mCompletionListener, mPreparedListener, mVideoSizeChangedListener, mEventDataPlay, mPageItemPlay);
        }

        // Set only after setup finishes. initTextureView checks it before using the service's
        // player.
        mBound = true;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureLisnter = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The Surface is released here and returning true lets TextureView release the SurfaceTexture.
            if (mSurface != null) {
                mSurface.release();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new Surface is made for each available texture. bindService comes after it,
            // because onServiceConnected passes mSurface to the service.
            mSurface = new Surface(surface);
            bindService();
        }
    };


    @Override
    protected void adjustVideoSize(MediaPlayer mp) {
        int width = DeviceUtils.getScreenWidth();
        int height = DeviceUtils.getScreenHeight();

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // A zero width or height means the size is not known yet, so the view keeps its size.
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying. On a 1080x1920 screen with 1920x1080
            // video, 1920*1920 > 1080*1080, so the height becomes 1080*1080/1920 = 607 and the
            // width stays 1080. Matching ratios leave full screen.
            if (DeviceUtils.getScreenHeight() * videoWidth > DeviceUtils.getScreenWidth() * videoHeight) {
                height = DeviceUtils.getScreenWidth() * videoHeight / videoWidth;
            } else if (DeviceUtils.getScreenHeight() * videoWidth < DeviceUtils.getScreenWidth() * videoHeight) {
                // Case where the video is relatively taller than the screen. On a 1920x1080 screen
                // with 640x480 video, 1080*640 < 1920*480, so the width becomes 1080*640/480 =
                // 1440.
                width = DeviceUtils.getScreenHeight() * videoWidth / videoHeight;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTextureView.getLayoutParams();
            params.width = width;
            params.height = height;

            mTextureView.setLayoutParams(params);
        }

    }

}
