/*
 * Shows a looping slideshow in which two layers, main and back, each zoom and pan a bitmap and
 * cross-fade over each other. The loop thread calls onDraw(float, float) off the UI thread to
 * update each layer's matrix and alpha under the view's lock, and onDraw(Canvas) paints the layers
 * under the same lock. A four-slot cache holds the images. Main uses slots 0 and 2 and the even
 * path indices, back uses slots 1 and 3 and the odd ones, and each layer prefetches its next image
 * when its animation starts. setBitmaps must be called before the view is sized or started.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.galdaro.visor.utils.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.Thread.State;
import java.util.Random;

/**
 * View that displays a Ken Burns effect
 */
@SuppressLint("WrongCall")
public class KenBurnsView extends View {
	private static final int MIN_PADDING = 30;
	private final int CACHE_SIZE = 4;
	private int DURATION = 8000;
	private float SCALE_INCREMENT = 0.15f;
	/**
	 * Four bitmaps, never null. Each slot starts as a 1x1 placeholder and is replaced only by
	 * setBitmaps or LoadImageTask.onPostExecute.
	 */
	Bitmap[] mCache;
	String[] mImagesPath;
	Random random = new Random();
	Matrix mainMatrix = new Matrix();
	Paint mainPaint = new Paint();
	float mainInitialScale;

	private KenBurnsLoopThread gameLoopThread;

	int mainFinalX = 0;
	int mainFinalY = 0;

	// Cache pointers
	private int mainCachePointer = 0;
	final int mainX = 0;
	final int mainY = 0;
	/**
	 * Index in mImagesPath of the next image each layer will prefetch. Both step by 2, wrapping by
	 * the path count.
	 */
	private int mainNextIdsPointer;
	private int backNextIdsPointer;

	/**
	 * Starts at -1, so the start hook fires only after the ratio has been exactly 0 once. restart
	 * sets these to 0.
	 */
	private float lastMainInterpolatedRatio = -1;

	Matrix backMatrix = new Matrix();
	Paint backPaint = new Paint();
	float backInitialScale;

	int backFinalX = 0;
	int backFinalY = 0;

	// Cache pointers
	private int backCachePointer = 1;
	final int backX = 0;
	final int backY = 0;

	private float lastBackInterpolatedRatio = -1;

	boolean started = false;
	/**
	 * True while main is drawn over back. Each layer's finish hook hands the top position to the
	 * other layer.
	 */
	boolean mMainOnTop = true;

	public KenBurnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		create(context);
	}

	public KenBurnsView(Context context) {
		super(context);
		create(context);
	}

	public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		create(context);
	}

	/**
	 * Fills the cache with placeholders so drawing works before any image loads, and hides the
	 * back layer until its fade-in.
	 */
	private void create(Context context) {
		setClickable(true);
		gameLoopThread = new KenBurnsLoopThread(this);
		mCache = new Bitmap[CACHE_SIZE];
		for (int i = 0; i < CACHE_SIZE; i++) {
			mCache[i] = Bitmap.createBitmap(1, 1, Config.RGB_565);
		}

		backPaint.setAlpha(0);
		mainInitialScale = 1;
	}

	private void onMainAnimationStarted() {
		// Prefetches into the slot main will use next, (pointer + 2) % 4, while the current slot
		// is still on screen.
		fetchImage((mainCachePointer + 2) % CACHE_SIZE, mImagesPath[mainNextIdsPointer]);

		mainInitialScale = mainInitialScale == -1 ? 1 : calculateInitialScale(
				mCache[mainCachePointer], getWidth(), getHeight());

		// The pan range is how far the bitmap at its end scale overhangs the view. Random.nextInt
		// needs this to be positive, and calculateInitialScale leaves at least MIN_PADDING on both
		// axes to ensure it. Example: a 1000x800 bitmap at scale 1 in a 600x400 view gives ranges
		// of 550 and 520.
		int finalX = (int) (mCache[mainCachePointer].getWidth()
				* (mainInitialScale + SCALE_INCREMENT) - getWidth());
		int finalY = (int) (mCache[mainCachePointer].getHeight()
				* (mainInitialScale + SCALE_INCREMENT) - getHeight());

		// Negative offsets, so the image slides left and up; onDraw scales them by progress.
		mainFinalX = -random.nextInt(finalX);
		mainFinalY = -random.nextInt(finalY);
	}

	private void onBackAnimationStarted() {
		fetchImage((backCachePointer + 2) % CACHE_SIZE, mImagesPath[backNextIdsPointer]);

		// Unlike the main layer, the back scale is always recalculated from its bitmap.
		backInitialScale = calculateInitialScale(mCache[backCachePointer], getWidth(), getHeight());

		int finalX = (int) (mCache[backCachePointer].getWidth() * (backInitialScale
				+ SCALE_INCREMENT) - getWidth());
		int finalY = (int) (mCache[backCachePointer].getHeight() * (backInitialScale
				+ SCALE_INCREMENT) - getHeight());

		backFinalX = -random.nextInt(finalX);
		backFinalY = -random.nextInt(finalY);
	}

	/**
	 * Returns 1 if the bitmap exceeds the view by more than MIN_PADDING on both axes. Otherwise it
	 * scales by the axis that needs the larger scale. Example: bitmap 500x800, view 600x400 gives
	 * diffW -130 and diffH 370, so res = 630 / 500 = 1.26.
	 */
	private float calculateInitialScale(Bitmap bmp, float w, float h) {
		float res;
		int diffW = (int) ((bmp.getWidth() - (w + MIN_PADDING)));
		int diffH = (int) ((bmp.getHeight() - (h + MIN_PADDING)));

		if (diffW > 0 && diffH > 0) {
			res = 1f;
		} else {
			if ((w + MIN_PADDING) / bmp.getWidth() > (h + MIN_PADDING) / bmp.getHeight()) {
				res = (w + MIN_PADDING) / bmp.getWidth();
			} else {
				res = (h + MIN_PADDING) / bmp.getHeight();
			}
		}
		return res;
	}

	/**
	 * Moves main to its other cache slot and next path. The slot just left becomes the next
	 * prefetch target.
	 */
	private void onMainAnimationFinished() {
		mMainOnTop = false;
		mainCachePointer = (mainCachePointer + 2) % CACHE_SIZE;
		mainNextIdsPointer = (mainNextIdsPointer + 2) % mImagesPath.length;
	}

	private void onBackAnimationFinished() {
		mMainOnTop = true;
		backCachePointer = (backCachePointer + 2) % CACHE_SIZE;
		backNextIdsPointer = (backNextIdsPointer + 2) % mImagesPath.length;
	}

	protected void onDraw(float mainInterpolatedRatio, float backInterpolatedRatio) {
		float _tempScale, _tempX, _tempY;

		// A rise from 0 marks the start of a cycle, and a drop to 0 marks its end, matching the
		// gap in the loop thread.
		if (lastMainInterpolatedRatio == 0 && mainInterpolatedRatio > 0) {
			onMainAnimationStarted();
		}

		// Scale grows linearly with progress from the initial scale by up to SCALE_INCREMENT,
		// while the offset moves from 0 to the chosen final point.
		_tempScale = mainInitialScale + SCALE_INCREMENT * mainInterpolatedRatio;
		_tempX = 0 + (mainX + mainFinalX) * mainInterpolatedRatio;
		_tempY = 0 + (mainY + mainFinalY) * mainInterpolatedRatio;

		// The lock keeps onDraw(Canvas) on the UI thread from drawing a half-rebuilt matrix.
		synchronized (this) {
			mainMatrix.reset();
			mainMatrix.postScale(_tempScale, _tempScale);
			mainMatrix.postTranslate(_tempX, _tempY);
		}

		// Past 75% progress, main fades out and back fades in, with back given a head start of
		// 100. Example at 0.9: alphaInc = 153, back alpha 253, main 102; at 1.0 back is 255 and
		// main 0. Below 0.75 alphaInc is negative and is not applied.
		int alphaInc = (int) ((mainInterpolatedRatio - 0.75f) * 255 / (1 - 0.75f));
		if (mainInterpolatedRatio > 0.75) {
			backPaint.setAlpha(Math.min(alphaInc + 100, 255));
			mainPaint.setAlpha(255 - alphaInc);
		}

		if (lastMainInterpolatedRatio > 0 && mainInterpolatedRatio == 0) {
			onMainAnimationFinished();
		}

		lastMainInterpolatedRatio = mainInterpolatedRatio;

		if (lastBackInterpolatedRatio == 0 && backInterpolatedRatio > 0) {
			onBackAnimationStarted();
		}

		_tempScale = backInitialScale + SCALE_INCREMENT * backInterpolatedRatio;
		_tempX = 0 + (backX + backFinalX) * backInterpolatedRatio;
		_tempY = 0 + (backY + backFinalY) * backInterpolatedRatio;

		synchronized (this) {
			backMatrix.reset();
			backMatrix.postScale(_tempScale, _tempScale);
			backMatrix.postTranslate(_tempX, _tempY);
		}

		// Same cross-fade with the roles swapped.
		alphaInc = (int) ((backInterpolatedRatio - 0.75f) * 255 / (1 - 0.75f));
		if (backInterpolatedRatio > 0.75) {
			mainPaint.setAlpha(Math.min(alphaInc + 100, 255));
			backPaint.setAlpha(255 - alphaInc);
		}

		if (lastBackInterpolatedRatio > 0 && backInterpolatedRatio == 0) {
			onBackAnimationFinished();
		}

		lastBackInterpolatedRatio = backInterpolatedRatio;

		// This runs on the loop thread, so it requests the redraw on the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			if (mMainOnTop) {
				canvas.drawBitmap(mCache[backCachePointer], backMatrix, backPaint);
				canvas.drawBitmap(mCache[mainCachePointer], mainMatrix, mainPaint);
			} else {
				canvas.drawBitmap(mCache[mainCachePointer], mainMatrix, mainPaint);
				canvas.drawBitmap(mCache[backCachePointer], backMatrix, backPaint);
			}
		}
	}

	private void fetchImage(final int position, final String path) {
		// AsyncTask has to be started on the main thread, and this runs from the loop thread's
		// frame callback, so the launch is posted to the main looper.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				new LoadImageTask(position, false, KenBurnsView.this).execute(path);
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs on the first layout with a real size, while the thread is still unstarted and slot
		// 0 is still a placeholder. It loads the first two images sized to the view, and only slot
		// 0's task redraws.
		if (w != 0 && h != 0 && gameLoopThread.getState() == Thread.State.NEW
				&& mCache[0] != null && mCache[0].getWidth() == 1) {
			new LoadImageTask(0, true, KenBurnsView.this).execute(mImagesPath[0]);
			new LoadImageTask(1, false, KenBurnsView.this).execute(mImagesPath.length > 1 ? mImagesPath[1]
					: mImagesPath[0]);
		}
	}

	public void start() {
		if (!started) {
			started = true;
			gameLoopThread.setRunning(true);
			gameLoopThread.start();
			// Calling this after start() is fine, because run() checks for a missing animation and
			// then waits on the lock until it is set.
			gameLoopThread.startAnimation(DURATION, true);
		} else {
			Thread.State state = gameLoopThread.getState();
			// A finished Thread cannot be restarted, so a new one is created; so is one for a
			// stopped thread that is still ending its last frame.
			if (state == State.NEW || state == State.TERMINATED || !gameLoopThread.isRunning()) {
				gameLoopThread = new KenBurnsLoopThread(this);
				gameLoopThread.setRunning(true);
				gameLoopThread.start();
				gameLoopThread.startAnimation(DURATION, true);
			}
		}
	}

	/**
	 * Stops the loop, puts both layers back on their first slots and paths, and reloads the first
	 * two images. The next prefetches are paths 2 and 3 wrapped by the path count, e.g. 0 and 1
	 * for two paths.
	 */
	public void restart() {
		if (gameLoopThread != null) {
			gameLoopThread.stopAnimation();
		}
		mainCachePointer = 0;
		backCachePointer = 1;

		mainNextIdsPointer = 2 % mImagesPath.length;
		backNextIdsPointer = 3 % mImagesPath.length;

		// Set to 0 rather than -1, so the next rise in progress runs the start hooks.
		lastMainInterpolatedRatio = 0;
		lastBackInterpolatedRatio = 0;
		mainInitialScale = 1;

		mainMatrix.setScale(1, 1);
		backMatrix.setScale(1, 1);
		mainPaint.setAlpha(255);
		backPaint.setAlpha(0);
		// Loads only once the view has layout params, that is, once it has been added to a parent.
		if (getLayoutParams() != null) {
			new LoadImageTask(0, true, KenBurnsView.this).execute(mImagesPath[0]);
			new LoadImageTask(1, false, KenBurnsView.this).execute(mImagesPath.length > 1 ? mImagesPath[1]
					: mImagesPath[0]);
		}

		postInvalidate();
	}

	public void stop() {
		if (gameLoopThread != null) {
			gameLoopThread.stopAnimation();
		}
	}

	/**
	 * Needs at least one path, since index 0 is read and the length is used as a modulus. The
	 * reload tasks are launched before the slots are reset to placeholders, and their results
	 * replace those slots later in onPostExecute.
	 */
	public void setBitmaps(String[] ids) {
		mImagesPath = ids;

		if (mCache != null) {
			if (getLayoutParams() != null) {
				new LoadImageTask(0, true, KenBurnsView.this).execute(mImagesPath[0]);
				new LoadImageTask(1, false, KenBurnsView.this).execute(mImagesPath.length > 1 ? mImagesPath[1]
						: mImagesPath[0]);
			}
			for (int i = 0; i < CACHE_SIZE; i++) {
				mCache[i] = Bitmap.createBitmap(1, 1, Config.RGB_565);
			}
		}

		mainNextIdsPointer = 2 % ids.length;
		backNextIdsPointer = 3 % ids.length;
	}

	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		int mPosition;
		boolean mPostInvalidate;
		int maxWidth;
		int maxHeight;

		public LoadImageTask(int position, boolean postInvalidate, View v) {
			mPosition = position;
			mPostInvalidate = postInvalidate;
			// The target size is the view plus 20 pixels each way, read when the task is built.
			this.maxWidth = v.getWidth() + 20;
			this.maxHeight = v.getHeight() + 20;
		}

		/**
		 * Loads file as a Bitmap trying to fit given width and height.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream stream = null;
			try {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				stream = new FileInputStream(params[0]);
				// This first decode fills outWidth and outHeight. The stream is then closed and
				// reopened for the real decode.
				BitmapFactory.decodeStream(stream, null, bitmapOptions);
				stream.close();

				stream = new FileInputStream(params[0]);

				int resultWidth, resultHeight;
				int w = maxWidth;
				int h = maxHeight;

				// Portrait and square images are fitted by width and landscape ones by height,
				// keeping the aspect ratio. Example: a 4000x3000 image into 1080x800 targets
				// 1066x800, and inSampleSize = max(4000 / 1066, 3000 / 800) = 3.
				if (bitmapOptions.outWidth <= bitmapOptions.outHeight) {
					resultWidth = w;
					resultHeight = (int) (w * (float) bitmapOptions.outHeight
							/ (float) bitmapOptions.outWidth);
				} else {
					resultWidth = (int) (h * (float) bitmapOptions.outWidth
							/ (float) bitmapOptions.outHeight);
					resultHeight = h;
				}

				bitmapOptions.inSampleSize = Math.max(bitmapOptions.outWidth
						/ resultWidth, bitmapOptions.outHeight / resultHeight);

				Bitmap result = BitmapFactory.decodeStream(stream, null, bitmapOptions);
				// A failed decode or open yields a 1x1 placeholder, so cache slots never hold
				// null.
				return result != null ? result : Bitmap.createBitmap(1, 1, Config.RGB_565);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return Bitmap.createBitmap(1, 1, Config.RGB_565);
			} catch (IOException e) {
				e.printStackTrace();
				return Bitmap.createBitmap(1, 1, Config.RGB_565);
			} finally {
				IOUtils.silentClose(stream);
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. The new bitmap takes the slot and the old one is recycled, so
			// nothing else may still be holding it.
			Bitmap pop = mCache[mPosition];
			mCache[mPosition] = result;
			pop.recycle();

			if (mPostInvalidate) {
				postInvalidate();
			}

			System.gc();
		}
	}
}
