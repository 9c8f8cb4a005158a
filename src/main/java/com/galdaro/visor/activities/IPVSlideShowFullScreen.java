/*
 * Shows a SlideShow passed through the launching intent as a full-screen IPVSlideShowView.
 * onCreate reads the extras, picks an enter animation from the slide show's full-screen effect
 * type, and builds the view with FakeParentInfo as its parent. onPause reads the same extra again
 * to pick the matching exit animation. The app manager's flow context is saved in
 * onSaveInstanceState and restored in onCreate, and onDestroy reports the full-screen slide show
 * through VisorMASHelper.
 */
package com.galdaro.visor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.slideshow.IPVSlideShowView;
import com.galdaro.visor.xml.objects.SlideShow;

public class IPVSlideShowFullScreen extends MetricFragmentActivity {
    /**
     * Name of the intent's extras used to notify of the models to the fullscreen activity
     */
    public static final String SLIDE_SHOW = "SLIDE_SHOW";
    public static final String ISSUE_CTX = "ISSUE_CTX";
    public static final String PUB_CTX = "PUB_CTX";
    /**
     * Read with Bundle.getInt, so a missing value starts the slide show at index 0.
     */
    public static final String START_PHOTO_INDEX = "START_PHOTO_INDEX";
    private SlideShow mSlideShow;
    private PubCtx mPubCtx;
    private IssueCtx mIssueCtx;
    private IPVSlideShowView slideShowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flow context only when the activity is being recreated, reading back what
        // onSaveInstanceState stored.
        if (savedInstanceState != null) {
            VisorApp.getManager().restoreFlowContext(savedInstanceState);
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getExtras returns null when the intent has no extras, so callers must always pass at
        // least SLIDE_SHOW, which is dereferenced here and again in onPause.
        Bundle extras = getIntent().getExtras();
        mSlideShow = extras.getParcelable(SLIDE_SHOW);
        mIssueCtx = (IssueCtx) extras.getSerializable(ISSUE_CTX);
        mPubCtx = (PubCtx) extras.getSerializable(PUB_CTX);
        int currentPhoto = extras.getInt(START_PHOTO_INDEX);

        // FLIP and SWIPEU share activity_in_up, and DISSOLVE uses activity_in_dissolve, each with
        // hold for the outgoing screen; any other effect type matches no case and keeps the
        // default transition.
        switch (mSlideShow.getFullscreenfxType()) {
            case FLIP:
            case SWIPEU:
                ActivityCompat.overridePendingTransition(this, R.anim.activity_in_up, R.anim.hold);
                break;
            case DISSOLVE:
                ActivityCompat.overridePendingTransition(this, R.anim.activity_in_dissolve, R.anim.hold);
        }

        // FakeParentInfo gives the view a parent with the full screen size, zero offsets and every
        // zoom fixed at 1, because no ViewPagerPage hosts it here.
        slideShowView = new IPVSlideShowView(getBaseContext(), mSlideShow, new FakeParentInfo(),false);
        slideShowView.setCurrentPhoto(currentPhoto);
        slideShowView.setLayoutParams(new PageItemView.LayoutParams(PageItemView.LayoutParams.MATCH_PARENT, PageItemView.LayoutParams.MATCH_PARENT));

        setContentView(slideShowView);
    }

    @Override
    protected void onDestroy() {
        VisorMASHelper.sendFullScreenSlideShow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        SlideShow slideShow = extras.getParcelable(SLIDE_SHOW);

        // Re-reads the slide show from the intent and applies the exit counterpart of the enter
        // animation chosen in onCreate, before super.onPause; unmatched types again keep the
        // default transition.
        switch (slideShow.getFullscreenfxType()) {
            case FLIP:
            case SWIPEU:
                ActivityCompat.overridePendingTransition(this, R.anim.hold, R.anim.activity_out_up);
                break;
            case DISSOLVE:
                ActivityCompat.overridePendingTransition(this, R.anim.hold, R.anim.activity_out_dissolve);
        }
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VisorApp.getManager().saveFlowContext(outState);
    }

    /**
     * Parent description for a view shown outside a pager page: current, min, max and previous
     * zoom and own scale are all 1, size is the device screen, offsets are 0 and getRootParent is
     * null.
     */
    class FakeParentInfo implements ViewPagerPage.ParentInfo {
        @Override
        public float getCurrentZoom() {
            return 1f;
        }

        @Override
        public float getMinZoom() {
            return 1f;
        }

        @Override
        public float getMaxZoom() {
            return 1f;
        }

        @Override
        public float getPrevZoom() {
            return 1f;
        }

        @Override
        public int getParentWidth() {
            return DeviceUtils.getScreenWidth();
        }

        @Override
        public int getParentHeight() {
            return DeviceUtils.getScreenHeight();
        }

        @Override
        public int getLeftOffset() {
            return 0;
        }

        @Override
        public int getTopOffset() {
            return 0;
        }

        @Override
        public ViewPagerPage getRootParent() {
            return null;
        }

        @Override
        public Activity getActivity() {
            return IPVSlideShowFullScreen.this;
        }

        @Override
        public float getOwnScale() {
            return 1f;
        }
    }
}
