/*
 * Shows page 1 of a PDF as a grid of rendered bitmap tiles over a background thumbnail, and lets
 * the user zoom it by pinching, by an instant zoom, or by animated zooms to a point or region.
 * Zooming runs in two phases. While a gesture or animation runs, only the transient factor
 * mAmountPinchScale changes, and dispatchDraw applies it as a canvas transform. Then
 * computeNewScale folds it into the committed zoom, rescales the page, drops the tile cache,
 * recomputes the centering offsets and scrolls the parent, and requestLayout makes onMeasure
 * resize the view. Scrolling belongs to the parent ViewGroup. loadPDFPage must run before
 * setPageFitMode, and setPageFitMode before loadBackground.
 */
package com.galdaro.visor.views.pdfview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.pdfrender.Tile;
import com.galdaro.visor.pdfrender.TileFactory;
import com.galdaro.visor.pdfrender.threadpool.RenderTask;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.PDFSecurityFactory;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.PerformanceUtils;
import com.galdaro.visor.views.PMTouchHandler;

import java.io.IOException;
import java.util.Vector;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Page;

/**
 * Subclasses can draw extra content through dispatchDrawWithZooming and change how a new scale is
 * laid out through updateLayoutWithNewScale; the scroll container asks needInvalidate whether a
 * scroll step needs a redraw.
 */
public abstract class IPVPDFZoomableView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, IPVScrollView.InvalidateCallback, PMTouchHandler {

	/**
	 * setPageFitMode treats FIT_NONE exactly like FIT_WIDTH.
	 */
	public enum PageFitMode {

		FIT_WIDTH, FIT_HEIGHT, FIT_NONE
	}

	private static final boolean ENABLE_PERFORMANCE = false;

	/**
	 * Sizes the times array that getTiles hands to PerformanceUtils.
	 */
	static final int NUM_ITERATIONS = 10;

	/**
	 * Tile edge in view pixels at the current zoom; needInvalidate uses the same size to detect
	 * when scrolling crosses a tile boundary.
	 */
	public static final int TILE_WIDTH = 1024;
	public static final int TILE_HEIGHT = 1024;

	/**
	 * Centering offsets of this page; each measure or scale commit recomputes them.
	 */
	@Deprecated
	public int mTopOffset = 0;
	@Deprecated
	public int mLeftOffset = 0;

	/**
	 * Padding added around a zoom target before its scale is computed, in view pixels; zoomToPoint
	 * also uses it to move the point away from the region's edge.
	 */
	private static final float ZOOM_WIDTH_MARGIN = 15.0f;
	private static final float ZOOM_TOP_MARGIN = 20.0f;

	/**
	 * For this many milliseconds after a pinch or animated zoom ends, onTouchEvent swallows every
	 * event.
	 */
	private static final long IGNORING_TIME_ON_SCALING_END = 400;
	
	/**
	 * ZOOM_MAX is always ZOOM_MIN times this factor, so the user can zoom to 3.5 times the fit
	 * scale.
	 */
	private static final float MULTIPLO_SCALE=3.5f;


	private int mId;
	private int mScreenWidth;
	private int mScreenHeight;
	private int mRealScreenHeight;
	private int mRealScreenWidth;

	private IndexPath mIndexPath;

	private boolean mScaleAllowed = true;

	/**
	 * Part of the view visible through the parent's scroll, rebuilt on each draw and used to skip
	 * tiles that are off screen.
	 */
	private Rect mTileVisibleRect = new Rect();

	/**
	 * Fills the top and left offset bands; setBackgroundColor keeps its color in step with the
	 * view background.
	 */
	Paint mBackgroundPaint;

	/**
	 * Time in milliseconds when the last pinch or animated zoom ended, read by onTouchEvent.
	 */
	private long scalingEnd;

	private TileFactory mTileFactory;

	/**
	 * PDF Attributes
	 */
	private Page mPDFPage;
	private String mPath;

	/**
	 * Tile grid for the current zoom, built lazily by getTiles and set to null by computeNewScale
	 * so the next draw rebuilds it.
	 */
	private Vector<Tile> mTiles;
	/**
	 * Grid built while the zoom equalled ZOOM_MIN, kept after zooming in so paintThumbnail can
	 * stretch it under the current tiles.
	 */
	private Vector<Tile> mZeroZoomTiles;

	protected float ZOOM_MIN;
	private float ZOOM_MAX;
	/**
	 * mCurrentScale is the committed zoom, mPreviewScale the value it had before the last commit,
	 * and mAmountPinchScale a transient multiplier on the committed zoom that stays 1 while
	 * nothing is scaling.
	 */
	private float mCurrentScale = 1.0f;
	public float mPreviewScale;
	private float mAmountPinchScale = 1.0f;

	protected float mOriginalPDFPageWidth;
	protected float mOriginalPDFPageHeight;

	/**
	 * Scaling with touch attributes
	 */
	protected boolean mIsLongPress;
	/**
	 * Pivot of the transient scale in view coordinates; computeNewScale also uses it to keep that
	 * point fixed on screen.
	 */
	protected float mScalePivotX;
	protected float mScalePivotY;

	/**
	 * onScaling is set during a pinch or zoomToSmoothly, onAutomaticScaling during zoomToRect;
	 * each selects a different canvas transform in dispatchDraw, and while either is set
	 * onInterceptTouchEvent takes the touch stream.
	 */
	private boolean onScaling;
	private boolean onAutomaticScaling;

	private Handler mHandler = new Handler();

	Paint mTilePaint = new Paint();
	private Matrix mTileMatrix;

	/**
	 * When a tile finishes rendering, this schedules a redraw and sets pintado, which starts the
	 * retry loop in invalidate.
	 */
	private RenderTask.RenderTaskCallback renderingCallback = new RenderTask.RenderTaskCallback() {
		@Override
		public void onSuccess(Tile tile) {
			postInvalidate();
			pintado = true;
		}

		@Override
		public void onError(Tile tile) {
		}
	};

	/**
	 * Background thumb attributes
	 */
	private String mBackgroundPath;
	/**
	 * Background bitmap drawn under the tiles; mInitialThumbScale fits it to the page at ZOOM_MIN,
	 * and onMeasure multiplies that by the current zoom over ZOOM_MIN.
	 */
	private Bitmap mThumbnail;
	private Paint mThumbPaint;
	private Matrix mThumbnailMatrix;
	private float mInitialThumbScale;

	protected boolean mFourThirds;

	/**
	 * pintado is true while a visible tile has no bitmap yet, or after a render succeeded;
	 * paintTiles clears it at the start of each pass. invalidating ensures only one retry loop
	 * runs at a time.
	 */
	boolean pintado=false;
	boolean invalidating = false;

	/**
	 * While tiles are pending, a single runnable first runs after 450 ms and then posts another
	 * invalidate every 350 ms. It posts at most 15 times, because the check i++ < 15 passes for i
	 * = 0 to 14, and it stops early once a draw pass finds every visible tile ready.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (pintado && !invalidating){
			invalidating=true;
			postDelayed(new Runnable(){
				int i=0;
				@Override
				public void run() {
					if( pintado && (i++)<15 ) {
						LogUtils.LOGD("Tile", " [ "+i+" ]\u00a0[  POST  AGAIN  ] ");
						postInvalidate();
						postDelayed(this, 350);
					}  else {
						invalidating = false;
						LogUtils.LOGD("Tile", "\u00a0[  POST FINISH  ] ");
					}
				}
			},450);
		}
	}

	/**
	 * Leaves the tile factory, scale detector, paints and index path unset; only the four-argument
	 * constructor prepares them.
	 */
	public IPVPDFZoomableView(Context context) {
		super(context);
	}

	/**
	 * fourThirds, together with the fixed 4:3 ratio setting in AppConfig, sets both centering
	 * offsets to zero. The translucent red and blue paints are used only for the zoom-region
	 * overlays. The screen sizes cached here are refreshed in onConfigurationChanged.
	 */
	public IPVPDFZoomableView(Context context, TileFactory tileFactory, IndexPath indexPath, boolean fourThirds) {
		super(context);

		mFourThirds = fourThirds;
		mZoomRect = new RectF();
		mZoomRectPaint = new Paint();
		mZoomRectPaint.setColor(Color.RED);
		mZoomRectPaint.setAlpha(70);

		mZoomedRect = new RectF();
		mZoomedRectPaint = new Paint();
		mZoomedRectPaint.setColor(Color.BLUE);
		mZoomedRectPaint.setAlpha(70);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.WHITE);

		mScaleDetector = new ScaleGestureDetector(getContext(), this);
		mTileFactory = tileFactory;

		initPDFAttributes();

		mScreenWidth = DeviceUtils.getScreenWidth();
		mScreenHeight = DeviceUtils.getFullScreenHeight();
		mRealScreenHeight = DeviceUtils.getScreenHeight();
		
		mRealScreenWidth=DeviceUtils.getScreenWidth();
		
		mIndexPath = indexPath;

	}

	/**
	 * Sizes the view to the page at the committed zoom plus the centering offset. Example: a 600
	 * pt tall page at zoom 1.2 is 720 px; on a 1280 px screen the top offset is 280, so the
	 * measured height is 1000 and the page content starts at y = 280.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int DeviceWidth = getMeasuredWidth();
		int DeviceHeight = getMeasuredHeight();

		int PDFwidthSpec = Math.round(mOriginalPDFPageWidth * getZoom());
		int PDFheightSpec = Math.round(mOriginalPDFPageHeight * getZoom());

		if (PDFheightSpec < DeviceUtils.getScreenHeight()) {
			mTopOffset = (DeviceUtils.getScreenHeight() - PDFheightSpec) / 2;
			// With an odd 1 px gap the integer halving gives an offset of 0, so the page grows by
			// one pixel to fill the screen.
			if (mTopOffset == 0)
				PDFheightSpec++;

		} else {
			mTopOffset = 0;
		}
		if (PDFwidthSpec < DeviceUtils.getScreenWidth()) {
			mLeftOffset = (DeviceUtils.getScreenWidth() - PDFwidthSpec) / 2;
			if (mLeftOffset == 0)
				PDFwidthSpec++;
		} else {
			mLeftOffset = 0;
		}

		if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
			mTopOffset = 0;
			mLeftOffset = 0;
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(mLeftOffset + PDFwidthSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mTopOffset + PDFheightSpec, MeasureSpec.EXACTLY));

		// The thumbnail matrix is rebuilt from scratch on every measure, so any pre-scale added in
		// computeNewScale is replaced by initial scale × zoom / ZOOM_MIN.
		if (mThumbnailMatrix != null) {
			mThumbnailMatrix.reset();
			mThumbnailMatrix.setTranslate(mLeftOffset, mTopOffset);
			mThumbnailMatrix.preScale(mInitialThumbScale * getZoom() / ZOOM_MIN, mInitialThumbScale * getZoom() / ZOOM_MIN);
		}
	}

	/**
	 * Refreshes the cached sizes that needInvalidate relies on after rotation.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mScreenWidth = DeviceUtils.getScreenWidth();
		mScreenHeight = DeviceUtils.getFullScreenHeight();
		mRealScreenHeight = DeviceUtils.getScreenHeight();
	}

	/**
	 * Writes into mZoomRect, the red overlay, while setZoomededRect below writes into mZoomedRect,
	 * the blue overlay.
	 */
	private void setZoomedRect(Rect rect) {
		mZoomRect.left = rect.left;
		mZoomRect.right = rect.right;
		mZoomRect.top = rect.top;
		mZoomRect.bottom = rect.bottom;
	}
	
	private void setZoomededRect(Rect rect) {
		mZoomedRect.left = rect.left;
		mZoomedRect.right = rect.right;
		mZoomedRect.top = rect.top;
		mZoomedRect.bottom = rect.bottom;
	}

	/**
	 * Builds a screen-sized window at the parent's scroll position and clips its right and bottom
	 * edges to the view size; left and top come straight from the scroll values.
	 */
	private void setVisibleRect(Rect visibleRect) {
		int right = parentGetScrollX() + DeviceUtils.getScreenWidth();
		int bottom = parentGetScrollY() + DeviceUtils.getScreenHeight();
		int parentGetScrollX = parentGetScrollX();
		int parentGetScrollY = parentGetScrollY();
		if (right > getWidth()) {
			right = getWidth();
		}
		if (bottom > getHeight()) {
			bottom = getHeight();
		}
		visibleRect.set(parentGetScrollX, parentGetScrollY, right, bottom);
	}

	/**
	 * Hook that runs after the tiles and before the child views, on the same transformed canvas.
	 */
	protected void dispatchDrawWithZooming(Canvas canvas) {

	}

	protected boolean mIsPaintOverlays = false;

	/**
	 * times, currentTile and currentIteration are timing state for PerformanceUtils.
	 */
	long[] times = new long[NUM_ITERATIONS];
	int currentTile = 0;
	int currentIteration = 0;

	/**
	 * Draws in this order: the transient scale transform, the thumbnail, the stretched min-zoom
	 * tiles when zoomed in, the current tiles, the subclass hook, the children, the optional
	 * overlays and finally the background bands over the offsets. The canvas is saved at the start
	 * and restored at the end.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		float paddingScaledTop = mTopOffset;
		float paddingScaledLeft = mLeftOffset;

		if (onScaling) {

			// Shift of the pivot point caused by the transient scale; the two translations below
			// take it into account together with the parent scroll.
			float moveX = ((getAmountPinchScale() - 1) * mScalePivotX);
			float moveY = ((getAmountPinchScale() - 1) * mScalePivotY);

			int devWidth = DeviceUtils.getScreenWidth();
			int devHeight = DeviceUtils.getScreenHeight();

			if (!mFourThirds || !AppConfig.getInstance().isFixedRatio43()) {

				// paddingScaled is the margin left on each side when the scaled page is smaller
				// than the screen. Example: screen width 800, view width plus offset 700 and pinch
				// factor 0.8 give 560 px and a padding of 120. The translations below use these
				// paddings as bounds.
				paddingScaledTop = Math.max(devHeight - (getHeight() + mTopOffset) * getAmountPinchScale(), 0) / 2f;
				paddingScaledLeft = Math.max(devWidth - (getWidth() + mLeftOffset) * getAmountPinchScale(), 0) / 2f;

				float currentWidth = (getWidth() + mLeftOffset) * getAmountPinchScale();
				float currentHeight = (getHeight() + mTopOffset) * getAmountPinchScale();

				canvas.translate(Math.max(parentGetScrollX() + moveX + devWidth - currentWidth, paddingScaledLeft), Math.max(parentGetScrollY() + moveY + devHeight - currentHeight, paddingScaledTop));

				canvas.translate(Math.min(parentGetScrollX() + moveX, -paddingScaledLeft), Math.min(parentGetScrollY() + moveY, -paddingScaledTop));
			}
			canvas.scale(getAmountPinchScale(), getAmountPinchScale(), mScalePivotX, mScalePivotY);
		} else if (onAutomaticScaling) {
			canvas.translate(-mAmountTranslateX, -mAmountTranslateY);
			canvas.scale(getAmountPinchScale(), getAmountPinchScale());
		}

		setVisibleRect(mTileVisibleRect);

		if (mThumbnail != null && mThumbnailMatrix != null) {
			canvas.drawBitmap(mThumbnail, mThumbnailMatrix, mThumbPaint);
			if (getZoom() > ZOOM_MIN) {
				paintThumbnail(canvas);
			}
		}

		paintTiles(canvas);
		dispatchDrawWithZooming(canvas);

		super.dispatchDraw(canvas);

		canvas.translate(0, 0);

		// The overlay rectangles are stored in ZOOM_MIN coordinates, so they are multiplied by
		// zoom / ZOOM_MIN to match the current layout.
		if (mDoPaintZoomRect && mZoomRect != null) {
			float zoom = getZoom() / ZOOM_MIN;
			canvas.drawRect(mZoomRect.left * zoom, mZoomRect.top * zoom, mZoomRect.right * zoom, mZoomRect.bottom * zoom, mZoomRectPaint);
		}

		if (mDoPaintZoomRect && mZoomedRect != null) {
			float zoom = getZoom() / ZOOM_MIN;
			canvas.drawRect(mZoomedRect.left * zoom, mZoomedRect.top * zoom, mZoomedRect.right * zoom, mZoomedRect.bottom * zoom, mZoomedRectPaint);
		}

		// Covers the top and left offset bands. Each band reaches up or left by the padding
		// divided by the pinch factor, so the margin exposed by pinching out is also painted.
		canvas.drawRect(0, -paddingScaledTop / getAmountPinchScale(), getWidth(), mTopOffset, mBackgroundPaint);
		canvas.drawRect(-paddingScaledLeft / getAmountPinchScale(), 0, mLeftOffset, getHeight(), mBackgroundPaint);
		canvas.restore();
	}

	private ScaleGestureDetector mScaleDetector;

	/**
	 * Feeds the detector even when the event is not intercepted, so the detector sees the
	 * pointer-down events a pinch starts with. Once scaling starts, returning true takes the
	 * stream from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isZoomingAllowed()) {
			mScaleDetector.onTouchEvent(ev);
		}
		return onAutomaticScaling || onScaling;
	}

	/**
	 * Swallows every event within 400 ms of scalingEnd. When zooming is not allowed, returns false
	 * without offering the event to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;

		if (System.currentTimeMillis() - scalingEnd < IGNORING_TIME_ON_SCALING_END) {
			handled = true;
		} else if (isZoomingAllowed() && (mScaleDetector.onTouchEvent(ev) || super.onTouchEvent(ev))) {
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dy, int numPointers) {
		if (numPointers > 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int numPointers) {
		if (numPointers > 1) {
			return true;
		} else {
			return false;
		}
	}

	protected GestureDetectorCompat mGestureDetector;

	/**
	 * Instant zoom: sets the transient factor to target / current, then commits it right away.
	 * Example: current zoom 1, target 2, so the factor is 2 and computeNewScale commits zoom 2,
	 * keeping (x, y) fixed on screen.
	 */
	protected void zoomTo(float zoom, float x, float y) {
		if (isZoomingAllowed()) {
			mScalePivotX = x;
			mScalePivotY = y;

			setAmountPinchScale(zoom / getZoom());
			ViewCompat.postInvalidateOnAnimation(this);

			computeNewScale();

			setAmountPinchScale(1f);
			updateLayoutWithNewScale();
		}
	}

	/**
	 * Raises the transient factor linearly from 1 to scale / zoom over duration milliseconds,
	 * reposting itself to the handler each step. Example: from 1 to 2 over 300 ms gives 1.5 at 150
	 * ms. The committed zoom does not change until dobleTapZoomAnimationCompleted runs at the end.
	 */
	protected void zoomToSmoothly(final float scale, final float x, final float y, final float duration) {
		if (isZoomingAllowed()) {
			onScaling = true;
			mScalePivotX = x;
			mScalePivotY = y;

			final long startTime = System.currentTimeMillis();

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					long now = System.currentTimeMillis();
					float currentMs = Math.min(duration, now - startTime);
					float targetZoom = (scale / getZoom() - 1f) * currentMs / duration;
					setAmountPinchScale(1 + targetZoom);

					if (currentMs < duration) {
						ViewCompat.postInvalidateOnAnimation(IPVPDFZoomableView.this);
						mHandler.post(this);
					} else {
						dobleTapZoomAnimationCompleted();
						onScaling = false;
					}
				}
			});
		}

	}

	/**
	 * Eases the progress of zoomToRect.
	 */
	AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

	/**
	 * Scratch rectangle reused by the three-argument intersects for each tile test.
	 */
	Rect zoomedRect = new Rect();

	/**
	 * Widens location by the margins and computes the absolute zoom at which that width fills the
	 * screen, deviceWidth × ZOOM_MIN / width, with the rectangle in ZOOM_MIN layout coordinates.
	 * The final region is written into the zoomedRect parameter and its top-left corner becomes
	 * the scroll target.
	 */
	private float getRectToZoom(Rect location, Rect zoomedRect) {
		zoomedRect.set(location);
		zoomedRect.left = (int) (zoomedRect.left - ZOOM_WIDTH_MARGIN);
		zoomedRect.right = (int) (zoomedRect.right + ZOOM_WIDTH_MARGIN);
		zoomedRect.top = (int) (zoomedRect.top - ZOOM_TOP_MARGIN);
		int deviceWidth = DeviceUtils.getScreenWidth();
		float deviceWidthInitial = deviceWidth * ZOOM_MIN;
		float deviceHeight = DeviceUtils.getScreenHeight();

		// Limitando el zoom maximo
		float newScale = deviceWidthInitial / zoomedRect.width();
		// Example at ZOOM_MAX 3.5 on an 800 px screen with ZOOM_MIN 1: a 10 px rectangle at x =
		// 200 becomes 185 to 225 with margins, which would give zoom 20. It is widened by 94.29 on
		// each side to 90..319, giving zoom 800 / 229 ≈ 3.49.
		if (newScale > ZOOM_MAX) {
			newScale = ZOOM_MAX;
			float newWidth = deviceWidthInitial / ZOOM_MAX;
			float diff = (newWidth - zoomedRect.width()) / 2f;
			zoomedRect.left = (int) (zoomedRect.left - diff);
			zoomedRect.right = (int) (zoomedRect.right + diff);
			newScale = deviceWidthInitial / zoomedRect.width();
		}

		setZoomededRect(zoomedRect);
		// Pushes the region right so it does not start inside the left offset; if it overflows the
		// screen on the right, it is pulled back by the overflow and then moved by mLeftOffset.
		if (zoomedRect.left < mLeftOffset) {
			int diff = mLeftOffset - zoomedRect.left;
			zoomedRect.left += diff;
			zoomedRect.right += diff;
		} else if (zoomedRect.right > deviceWidth) {
			int diff = zoomedRect.right - deviceWidth;
			zoomedRect.left -= diff;
			zoomedRect.left += mLeftOffset;
			zoomedRect.right -= diff;
			zoomedRect.right += mLeftOffset;
		}
		// A region above the top offset is moved down. Otherwise, when the scaled top plus
		// ZOOM_MIN × screen height passes the page height scaled by ZOOM_MIN and newScale, top
		// moves up by that excess divided by newScale and then down by mTopOffset.
		if (zoomedRect.top < mTopOffset) {
			zoomedRect.bottom += mTopOffset - zoomedRect.top;
			zoomedRect.top += mTopOffset - zoomedRect.top;
		} else {
			if ((zoomedRect.top * newScale) + (ZOOM_MIN * deviceHeight) > (mOriginalPDFPageHeight * ZOOM_MIN) * newScale) {
				int diff = (int) ((zoomedRect.top * newScale) + (ZOOM_MIN * deviceHeight) - (mOriginalPDFPageHeight * ZOOM_MIN) * newScale);
				zoomedRect.top -= diff / newScale;
				zoomedRect.top += mTopOffset;
			}
		}

		setZoomededRect(zoomedRect);
		return newScale;
	}

	/**
	 * Turns a tap into a 10 × 10 region. Left moves back by the width margin and is clamped at 0.
	 * Top moves up by the top margin and by half the screen height divided by ZOOM_MAX, for
	 * example 1280 / 3.5 / 2 ≈ 183, and is clamped at 0.
	 */
	protected void zoomToPoint(Point location, float duration) {
		Rect zoomRect = new Rect();
		zoomRect.left = (int) ((location.x - ZOOM_WIDTH_MARGIN) >= 0 ? (location.x - ZOOM_WIDTH_MARGIN) : 0);
		zoomRect.top = (int) (location.y - ZOOM_TOP_MARGIN);
		zoomRect.top -= DeviceUtils.getScreenHeight() / ZOOM_MAX / 2f;
		zoomRect.top = zoomRect.top >= 0 ? zoomRect.top : 0;

		zoomRect.right = zoomRect.left + 10;
		zoomRect.bottom = zoomRect.top + 10;

		zoomToRect(zoomRect, duration);
	}

	/**
	 * Animated zoom that scrolls at the same time. It records the red overlay and blocks the
	 * parent from intercepting, then on each handler step sets the eased transient factor and a
	 * translation. The translation starts at 0, so the first frame matches the current view, and
	 * ends at region.left × factor − scroll, placing the region's scaled corner at the visible
	 * origin. At the end the translation is handed to the parent scroll, the scale is committed,
	 * and the parent may intercept again 100 ms later.
	 */
	protected void zoomToRect(Rect location, final float duration) {
		setZoomedRect(location);
		final Rect finalRegion = new Rect();
		final float scale = getRectToZoom(location, finalRegion);
		onAutomaticScaling = true;
		onScaling = false;

		getParent().requestDisallowInterceptTouchEvent(true);

		// With the pivot at 0, dispatchDraw's automatic branch scales from the corner and
		// computeNewScale does not add a pivot shift to the scroll.
		mScalePivotX = 0;
		mScalePivotY = 0;
		final float totalDistX = finalRegion.left - parentGetScrollX();
		final float totalDistY = finalRegion.top - parentGetScrollY();
		final long startTime = System.currentTimeMillis();

		final float scaleDiff = (scale / getZoom() - 1f);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				float currentMs = Math.min(duration, System.currentTimeMillis() - startTime);
				float interpolatorFactor = mInterpolator.getInterpolation(currentMs / duration);

				setAmountPinchScale(1 + scaleDiff * interpolatorFactor);

				float distX = totalDistX - totalDistX * interpolatorFactor;
				float distY = totalDistY - totalDistY * interpolatorFactor;

				mAmountTranslateX = finalRegion.left * getAmountPinchScale() - distX - parentGetScrollX();
				mAmountTranslateY = finalRegion.top * getAmountPinchScale() - distY - parentGetScrollY();

				if (currentMs < duration) {
					invalidate();
					mHandler.post(this);
				} else {
					onAutomaticScaling = false;
					parentScrollTo((int) (mAmountTranslateX + parentGetScrollX()), (int) (mAmountTranslateY + parentGetScrollY()));
					dobleTapZoomAnimationCompleted();

					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getParent().requestDisallowInterceptTouchEvent(false);
						}
					}, 100);
				}
			}
		});
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		setAmountPinchScale(getAmountPinchScale() * detector.getScaleFactor());
		mScalePivotX = detector.getFocusX();
		mScalePivotY = detector.getFocusY();
		constraintAmountPinchScale();
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Stops the parent scroll view from taking the pointers while the pinch runs.
		getParent().requestDisallowInterceptTouchEvent(true);
		onScaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Commit order matters: computeNewScale reads the transient factor, so it is reset to 1
		// only afterwards, and the relayout then measures at the new zoom.
		getParent().requestDisallowInterceptTouchEvent(false);
		scalingEnd = System.currentTimeMillis();
		computeNewScale();
		setAmountPinchScale(1f);
		updateLayoutWithNewScale();
	}

	public float getZoom() {
		return mCurrentScale;
	}

	private void setZoom(float zoom) {
		mCurrentScale = zoom;
	}

	public float getAmountPinchScale() {
		return mAmountPinchScale;
	}

	public void setAmountPinchScale(float amountPinchScale) {
		mAmountPinchScale = amountPinchScale;
	}

	public float getZoomMin() {
		return ZOOM_MIN;
	}

	public float getZoomMax() {
		return ZOOM_MAX;
	}

	/**
	 * Returns the committed zoom from before the last commit or fit change.
	 */
	public float getLastZoom() {
		return mPreviewScale;
	}

	public float getOriginalPDFPageWidth() {
		return mOriginalPDFPageWidth;
	}

	public float getOriginalPDFPageHeight() {
		return mOriginalPDFPageHeight;
	}

	public int getTopOffset() {
		return mTopOffset;
	}

	public int getLeftOffset() {
		return mLeftOffset;
	}

	/**
	 * The id is stored only in mId and passed to each Tile; the View's own id is not set here.
	 */
	@Override
	public void setId(int id) {
		mId = id;
	}

	/**
	 * Zooms to ZOOM_MIN about the page center at that zoom, then scrolls the parent back to the
	 * origin.
	 */
	public void resetScale() {
		zoomTo(ZOOM_MIN, (mOriginalPDFPageWidth * ZOOM_MIN) / 2, (mOriginalPDFPageHeight * ZOOM_MIN) / 2);
		parentScrollTo(0, 0);
	}

	protected PageFitMode mPageFitMode;

	/**
	 * The mode is stored before the check, and the check throws if loadPDFPage has not loaded a
	 * page. FIT_HEIGHT falls back to width fitting when the page would be too wide: a 600 × 800
	 * page on a 720 × 1280 screen scales by 1.6 to 960 px wide, which exceeds 720, so width
	 * fitting is used.
	 */
	public void setPageFitMode(PageFitMode mode) {
		mPageFitMode = mode;

		if (mPDFPage == null) {
			throw new IllegalStateException("No se puede setear el tipo de Page Fit antes de llamar al método loadPDFPAge");
		}

		switch (mode) {
		case FIT_HEIGHT:
			float scale = DeviceUtils.getScreenHeight() / mOriginalPDFPageHeight;
			int newWidth = (int) (mOriginalPDFPageWidth * scale);
			if (newWidth > DeviceUtils.getScreenWidth()) {
				computePDFScaleFitWitdh();
				break;
			}

			computePDFScaleFitHeight();
			break;
		case FIT_WIDTH:
			computePDFScaleFitWitdh();
			break;
		case FIT_NONE:
			computePDFScaleFitNone();
			break;
		}
	}
	
	/**
	 * Ratio of the page width to a reference width; 0 selects 1024 in landscape or 768 in
	 * portrait, so a 2048 pt page in landscape gives 2.0.
	 */
	public float getIpadScale(int xmlScaleWidth){
		
		if(xmlScaleWidth==0){
			if(DeviceUtils.getDeviceOrientation()==DeviceUtils.Orientation.LANDSCAPE)
				xmlScaleWidth=1024;
			else
				xmlScaleWidth=768;
		}
		
		return getOriginalPDFPageWidth() / xmlScaleWidth;
	}
	
	/**
	 * The parent must be a ViewGroup; all scrolling is read from and written to the parent, never
	 * this view.
	 */
	protected void parentScrollTo(int x, int y) {
		((ViewGroup) this.getParent()).scrollTo(x, y);
	}

	public int parentGetScrollX() {
		return ((ViewGroup) this.getParent()).getScrollX();
	}

	public int parentGetScrollY() {
		return ((ViewGroup) this.getParent()).getScrollY();
	}

	/**
	 * Triggers onMeasure, which resizes the view to the committed zoom; subclasses can override
	 * it.
	 */
	protected void updateLayoutWithNewScale() {
		requestLayout();
	}

	private void initPDFAttributes() {
		mTileMatrix = new Matrix();
		mTilePaint.setAntiAlias(true);
		mTilePaint.setFilterBitmap(true);
		mTilePaint.setDither(true);
	}

	/**
	 * Commits the transient factor. It reloads page 1 through getPDFDoc and scales it by the old
	 * committed zoom, cancels this page's non-priority render tasks, drops the tile cache, then
	 * multiplies the zoom by the factor and scales the page, crop box and media box by the factor.
	 * PDF failures are logged and the remaining steps still run.
	 */
	private void computeNewScale() {
		try {
			mPDFPage = getPDFDoc().getPage(1);
			mPDFPage.scale(getZoom());
		} catch (PDFNetException e) {
			LogUtils.wtf("PDFViewGroup", e);
		} catch (IOException e) {
			LogUtils.wtf("PDFViewGroup", e);
		}

		mTileFactory.destroyNonPriorTasksForPosition(mIndexPath);
		onScaling = false;
		mTiles = null;
		mPreviewScale = getZoom();
		setZoom(getZoom() * getAmountPinchScale());
		try {
			
			pdftron.PDF.Rect rCrop = mPDFPage.getCropBox();
			pdftron.PDF.Rect rMedia = mPDFPage.getMediaBox();
			mPDFPage.scale(getAmountPinchScale());
			rCrop.setX1(rCrop.getX1() * getAmountPinchScale());
			rCrop.setX2(rCrop.getX2() * getAmountPinchScale());
			rCrop.setY1(rCrop.getY1() * getAmountPinchScale());
			rCrop.setY2(rCrop.getY2() * getAmountPinchScale());
			mPDFPage.setCropBox(rCrop);
			
			rMedia.setX1(rMedia.getX1() * getAmountPinchScale());
			rMedia.setX2(rMedia.getX2() * getAmountPinchScale());
			rMedia.setY1(rMedia.getY1() * getAmountPinchScale());
			rMedia.setY2(rMedia.getY2() * getAmountPinchScale());
			mPDFPage.setMediaBox(rMedia);

		} catch (PDFNetException e) {
			LogUtils.wtf("PDFViewGroup", e);
		}

		int deviceWidth;
		int deviceHeight;

		// Offsets are recomputed only when the page is smaller than the screen; otherwise the
		// previous values stay until onMeasure sets them to 0.
		deviceHeight = DeviceUtils.getScreenHeight();
		if (mOriginalPDFPageHeight * getZoom() < deviceHeight) {
			int pdfWidth = Math.round(mOriginalPDFPageHeight * getZoom());
			mTopOffset = (deviceHeight - pdfWidth) / 2;
		}

		deviceWidth = DeviceUtils.getScreenWidth();
		if (mOriginalPDFPageWidth * getZoom() < deviceWidth) {
			int pdfHeight = Math.round(mOriginalPDFPageWidth * getZoom());
			mLeftOffset = (deviceWidth - pdfHeight) / 2;
		}

		if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
			mTopOffset = 0;
			mLeftOffset = 0;
		}

		if (mThumbnailMatrix != null) {
			mThumbnailMatrix.setTranslate(mLeftOffset, mTopOffset);
		}
		if (mThumbnail != null) {
			mThumbnailMatrix.preScale(getAmountPinchScale(), getAmountPinchScale());
		}

		// Moves the scroll so the pivot stays under the fingers. Example: pivot 400, factor 2,
		// offset 0, scroll 0 gives newX = 800 − 400 = 400, so the point that moved to 800 in
		// content is still shown at screen x 400. IPVScrollView.clamp limits the result against
		// the parent size and the scaled size.
		int newX = parentGetScrollX() + (int) (mScalePivotX * getAmountPinchScale() - mScalePivotX - (getAmountPinchScale() * mLeftOffset));
		int newY = parentGetScrollY() + (int) (mScalePivotY * getAmountPinchScale() - mScalePivotY - (getAmountPinchScale() * mTopOffset));

		parentScrollTo(IPVScrollView.clamp(newX, ((ViewGroup) this.getParent()).getWidth(), (int) (getWidth() * getAmountPinchScale())), IPVScrollView.clamp(newY, ((ViewGroup) this.getParent()).getHeight(),
				(int) (getHeight() * getAmountPinchScale())));
	}

	/**
	 * Unlocks the document at mPath again on every call, using the security type reported by the
	 * activity instance.
	 */
	private PDFDoc getPDFDoc() throws PDFNetException, IOException {
		IPVDualPagerActivity activity = IPVDualPagerActivity.getInstance();
		PDFSecurity pdfSecurity = PDFSecurityFactory.createInstance(activity.getPDSecurityType());
		PDFDoc doc = pdfSecurity.unlock(mPath);
		return doc;
	}

	/**
	 * Clamps zoom × factor into [ZOOM_MIN, ZOOM_MAX] and, when a bound is hit, rewrites the factor
	 * so the product equals that bound. Example: zoom 1, ZOOM_MAX 3.5, factor 4 becomes factor
	 * 3.5.
	 */
	private void constraintAmountPinchScale() {
		float scale = Math.min(ZOOM_MAX, Math.max(ZOOM_MIN, getZoom() * getAmountPinchScale()));
		if (scale == ZOOM_MAX || scale == ZOOM_MIN) {
			setAmountPinchScale(scale / getZoom());
		}
	}

	/**
	 * Makes the page width fill the screen: on 720 px with a 600 pt page, ZOOM_MIN is 1.2 and
	 * ZOOM_MAX is 4.2. mPreviewScale takes the zoom from before the reset.
	 */
	private void computePDFScaleFitWitdh() {
		ZOOM_MIN = (DeviceUtils.getScreenWidth() / mOriginalPDFPageWidth);
		ZOOM_MAX = ZOOM_MIN * MULTIPLO_SCALE;
		mPreviewScale = getZoom();
		setZoom(ZOOM_MIN);

		try {
			mPDFPage.scale(ZOOM_MIN);
		} catch (PDFNetException e) {
			LogUtils.wtf("PDFViewGroup", e);
		}
	}

	/**
	 * Starts from screen height / page height, then switches to a 4:3 box whenever the screen
	 * ratio is at least 4:3. In landscape, 1280 × 800 gives a box width of 800 × 4 / 3 = 1066
	 * (integer division), and with a 600 pt page ZOOM_MIN becomes 1.777. Here mPreviewScale ends
	 * up equal to the new zoom.
	 */
	private void computePDFScaleFitHeight() {
		int width = DeviceUtils.getScreenWidth();
		int height = DeviceUtils.getScreenHeight();
		ZOOM_MIN = (DeviceUtils.getScreenHeight() / mOriginalPDFPageHeight);
		if ((float) width / (float) height >= 1.3333334f) {
			ZOOM_MIN = (height * 4 / 3) / mOriginalPDFPageWidth;
		} else if ((float) height / (float) width >= 1.3333334f) {
			ZOOM_MIN = (width * 4 / 3) / mOriginalPDFPageHeight;
		}
		ZOOM_MAX = (ZOOM_MIN * MULTIPLO_SCALE);
		setZoom(ZOOM_MIN);
		mPreviewScale = getZoom();
		try {
			mPDFPage.scale(ZOOM_MIN);
		} catch (PDFNetException e) {
			LogUtils.wtf("PDFViewGroup", e);
		}
	}

	private void computePDFScaleFitNone() {
		computePDFScaleFitWitdh();
	}

	/**
	 * Reads the page size rounded up to whole points. If loading fails, the error is only logged,
	 * the sizes keep their previous values and mPDFPage keeps its previous page.
	 */
	protected void loadPDFPage(String path) {
		mPath = path;

		try {
			mPDFPage = getPDFDoc().getPage(1);
			mOriginalPDFPageWidth = (int) Math.ceil(mPDFPage.getPageWidth());
			mOriginalPDFPageHeight = (int) Math.ceil(mPDFPage.getPageHeight());
		} catch (PDFNetException e) {
			LogUtils.wtf("PDFViewGroup", e);
		} catch (IOException e) {
			LogUtils.wtf("PDFViewGroup", e);
		}
	}

	/**
	 * Splits the view into full tiles plus a narrower last column and a shorter last row. Example:
	 * 2500 × 1024 gives 2 full columns with 452 px left over and 1 row that divides exactly, so
	 * there are three tiles: 0, 1024 and 2048 wide 452. A view of size 0 yields no tiles.
	 */
	private Vector<Tile> getTiles() {
		if (mTiles == null) {
			PerformanceUtils.startIteration(times, currentIteration);
			mTiles = new Vector<Tile>();
			float width = getWidth();
			float height = getHeight();
			int tilesAcross = (int) Math.floor(width / TILE_WIDTH);
			boolean exactAcross = false;
			if (tilesAcross == Math.ceil(width / TILE_WIDTH)) {
				exactAcross = true;
			}

			int extraX = (int) (width - (tilesAcross * TILE_WIDTH));
			int tilesDown = (int) Math.floor(height / TILE_HEIGHT);
			boolean exactDown = false;
			if (tilesDown == Math.ceil(height / TILE_HEIGHT)) {
				exactDown = true;
			}
			int extraY = (int) (height - (tilesDown * TILE_HEIGHT));

			int xOffset = 0;
			int yOffset = 0;

			for (int y = 0; y < tilesDown; y++) {
				for (int x = 0; x < tilesAcross; x++) {
					xOffset = x * TILE_WIDTH;
					yOffset = y * TILE_HEIGHT;
					addRect(xOffset, yOffset, TILE_WIDTH, TILE_HEIGHT);
				}
				if (!exactAcross) {
					xOffset = tilesAcross * TILE_WIDTH;
					yOffset = y * TILE_HEIGHT;
					addRect(xOffset, yOffset, extraX, TILE_HEIGHT);
				}
			}
			if (!exactDown) {
				yOffset = tilesDown * TILE_HEIGHT;
				for (int x = 0; x < tilesAcross; x++) {
					xOffset = x * TILE_WIDTH;
					addRect(xOffset, yOffset, TILE_WIDTH, extraY);
				}
				if (!exactAcross) {
					xOffset = tilesAcross * TILE_WIDTH;
					addRect(xOffset, yOffset, extraX, extraY);
				}
			}
			// Keeps the grid built at minimum zoom for the underlay in paintThumbnail.
			if (getZoom() == ZOOM_MIN) {
				mZeroZoomTiles = mTiles;
			}
		}
		return mTiles;
	}

	private void addRect(int left, int top, int width, int height) {
		Rect rect = new Rect(left, top, (left + width), (top + height));
		// Tiles built at minimum zoom are marked as priority, which computeNewScale's cancellation
		// and paintTiles' off-screen requests rely on.
		boolean prior = ZOOM_MIN == getZoom();
		Tile t = new Tile(mPDFPage, rect, getZoom(), mId, TILE_WIDTH, TILE_HEIGHT, prior);
		mTiles.add(t);
	}
	
	/**
	 * Enables drawing of the red and blue zoom-region overlays in dispatchDraw.
	 */
	private boolean mDoPaintZoomRect = false;

	/**
	 * Visible tiles that are ready are drawn at their position plus the centering offsets and
	 * released right away. A visible tile with no bitmap sets pintado so invalidate keeps
	 * retrying. Off-screen priority tiles are still requested with the callback and released
	 * unused if already available.
	 */
	private void paintTiles(final Canvas canvas) {
		Tile tile;
		Bitmap btmp;

		pintado = false;

		for (int i = 0; i < getTiles().size(); i++) {
			tile = getTiles().get(i);
			if (intersects(mTileVisibleRect, tile.mRect)) {
				btmp = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback);
				if (btmp != null) {
					mTileMatrix.reset();
					mTileMatrix.preTranslate(tile.getTileX() + mLeftOffset, tile.getTileY() + mTopOffset);
					canvas.drawBitmap(btmp, mTileMatrix, mTilePaint);

					mTileFactory.releaseBitmapBuffer(tile);
				}else{
					pintado = true;
				}
			} else if (tile.isPrior()) {
				btmp = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback);
				if (btmp != null) {
					mTileFactory.releaseBitmapBuffer(tile);
				}
			}
		}

	}

	/**
	 * Counts shared edges as overlap, unlike Rect.intersects: right 100 and left 100 returns true.
	 */
	public static boolean intersects(Rect one, Rect other) {
		return one.left <= other.right && other.left <= one.right && one.top <= other.bottom && other.top <= one.bottom;
	}

	/**
	 * Scales the tile's min-zoom rectangle into the current layout before the strict
	 * Rect.intersects test.
	 */
	private boolean intersects(Rect rect, Rect tileRect, float scale) {
		zoomedRect.set((int) (tileRect.left * scale), (int) (tileRect.top * scale), (int) (tileRect.right * scale), (int) (tileRect.bottom * scale));
		return Rect.intersects(rect, zoomedRect);
	}

	Matrix m = new Matrix();
	Matrix mThumbMatrix = new Matrix();

	/**
	 * Stretches the min-zoom tiles by zoom / ZOOM_MIN, for example 2.4 / 1.2 = 2, so a
	 * lower-resolution page shows where current tiles are still missing. The offsets are divided
	 * by that factor so they land correctly after the canvas scale, which is undone at the end.
	 */
	private void paintThumbnail(final Canvas canvas) {

		float difference = getZoom() / ZOOM_MIN;

		mThumbMatrix.setScale(difference, difference);

		canvas.scale(difference, difference);

		Tile tile;
		Bitmap btmp;

		for (int i = 0; i < mZeroZoomTiles.size(); i++) {
			tile = mZeroZoomTiles.get(i);
			if (intersects(mTileVisibleRect, tile.mRect, difference)) {
				btmp = mTileFactory.getBitmapBuffer(tile, mIndexPath, renderingCallback);
				if (btmp != null) {
					m.reset();
					m.preTranslate(tile.getTileX(), tile.getTileY());
					m.postTranslate(mLeftOffset / difference, mTopOffset / difference);
					canvas.drawBitmap(btmp, m, mTilePaint);
					mTileFactory.releaseBitmapBuffer(tile);
				}
			}
		}
		canvas.scale(1 / difference, 1 / difference);
	}

	/**
	 * Takes the bitmap from the image loader's memory cache or decodes it from the file.
	 * mPageFitMode must already be set, because the initial scale follows the same fit rules as
	 * setPageFitMode, including the 4:3 box.
	 */
	protected void loadBackground(String backgroundPath) {
		mBackgroundPath = backgroundPath;

		mThumbnail = (Bitmap) ImageLoaderWrapper.getInstance().getMemoryCache().get(backgroundPath);
		if (mThumbnail == null) {
			mThumbnail = BitmapFactory.decodeFile(mBackgroundPath);
		}

		if (mThumbnail != null) {
			mThumbPaint = new Paint();
			mThumbPaint.setFilterBitmap(true);

			mThumbnailMatrix = new Matrix();

			int width = DeviceUtils.getScreenWidth();
			int height = DeviceUtils.getScreenHeight();
			switch (mPageFitMode) {
			case FIT_WIDTH:
			case FIT_NONE:
				if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
					if ((float) width / (float) height > 1.3333334f) {
						mInitialThumbScale = (float) (height * 4 / 3) / mThumbnail.getWidth();
					} else {
						mInitialThumbScale = (float) DeviceUtils.getScreenWidth() / mThumbnail.getWidth();
					}
				} else {
					mInitialThumbScale = (float) DeviceUtils.getScreenWidth() / mThumbnail.getWidth();
				}
				break;
			case FIT_HEIGHT:
				if (mFourThirds && AppConfig.getInstance().isFixedRatio43()) {
					if ((float) width / (float) height > 1.3333334f) {
						mInitialThumbScale = (float) (height * 4 / 3) / mThumbnail.getWidth();
					} else if ((float) height / (float) width > 1.3333334f) {
						mInitialThumbScale = (float) (width * 4 / 3) / mThumbnail.getHeight();
					} else {
						mInitialThumbScale = (float) DeviceUtils.getScreenHeight() / mThumbnail.getHeight();
						int newWidth = (int) (mThumbnail.getWidth() * mInitialThumbScale);
						if (newWidth > DeviceUtils.getScreenWidth()) {
							mInitialThumbScale = (float) DeviceUtils.getScreenWidth() / mThumbnail.getWidth();
						}
					}
				} else {
					mInitialThumbScale = (float) DeviceUtils.getScreenHeight() / mThumbnail.getHeight();
					int newWidth = (int) (mThumbnail.getWidth() * mInitialThumbScale);
					if (newWidth > DeviceUtils.getScreenWidth()) {
						mInitialThumbScale = (float) DeviceUtils.getScreenWidth() / mThumbnail.getWidth();
					}
				}
				break;
			}

		}
	}

	private float mAmountTranslateX;
	private float mAmountTranslateY;

	/**
	 * Commits an animated zoom. If the result matches ZOOM_MIN to two decimals, for example 1.2049
	 * against 1.2 (both 1.20), it snaps to exactly ZOOM_MIN and scrolls to the origin. This lets
	 * the equality tests for priority tiles and the zoom > ZOOM_MIN underlay check behave as at
	 * minimum zoom.
	 */
	private void dobleTapZoomAnimationCompleted() {
		scalingEnd = System.currentTimeMillis();
		computeNewScale();

		if ((Math.floor(getZoom() * 100)) / 100 == (Math.floor(ZOOM_MIN * 100)) / 100) {
			setZoom(ZOOM_MIN);
			parentScrollTo(0, 0);
		}

		setAmountPinchScale(1f);
		updateLayoutWithNewScale();
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		mBackgroundPaint.setColor(color);
	}

	/**
	 * Returns true only when the scroll moves the leading edge of the screen window across a tile
	 * boundary. Example: screen width 720 scrolling right from 300 to 320 moves the right edge
	 * from 1020 to 1040, crossing 1024, so it returns true; no movement returns false.
	 */
	@Override
	public boolean needInvalidate(float oldX, float oldY, float newX, float newY) {
		return (newX < oldX ? Math.floor(oldX / TILE_WIDTH) != Math.floor(newX / TILE_WIDTH) : (newX > oldX ? Math.floor((mScreenWidth + oldX) / TILE_WIDTH) != Math.floor((mScreenWidth + newX) / TILE_WIDTH)
				: false))
				|| (newY < oldY ? Math.floor(oldY / TILE_HEIGHT) != Math.floor(newY / TILE_HEIGHT) : (newY > oldY ? Math.floor((mRealScreenHeight + oldY) / TILE_HEIGHT) != Math.floor((mRealScreenHeight + newY)
						/ TILE_HEIGHT) : false));
	}

	/**
	 * zoomTo, zoomToSmoothly and the touch handlers check this flag; zoomToRect and zoomToPoint do
	 * not.
	 */
	public boolean isZoomingAllowed() {
		return mScaleAllowed;
	}

	public void setZoomingAllowed(boolean zoomingAllowed) {
		mScaleAllowed = zoomingAllowed;
	}

	private RectF mZoomRect, mZoomedRect;
	private Paint mZoomRectPaint, mZoomedRectPaint;

}
