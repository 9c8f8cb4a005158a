package com.galdaro.visor.pdfrender;

import android.graphics.Bitmap;

import com.galdaro.visor.pdfrender.threadpool.RenderTask;
import com.galdaro.visor.pdfrender.threadpool.RenderThreadPoolExecutor;
import com.galdaro.visor.utils.SystemUtils;

/**
 * Clase que permite crear los bitmaps, manejar la caché y
 * controlar los threads.
 * 
 */
public class TileFactory {
	public static final String LOG_TAG = "TileFactory";
	private final static boolean verbose = false;
	private Object mLock = new Object();

	RenderCache mCache;
	private RenderThreadPoolExecutor mTPE;
	/**
	 * Static, so every new TileFactory overwrites the value.
	 */
	private static int NUM_Threads;

	public TileFactory(int width, int height) {
		NUM_Threads = SystemUtils.getNumCores();
		mCache = new RenderCache(width, height);
		// initCache puts every slot index into the LRU. Without it, getEmptyBuffer has no slots to
		// choose from.
		mCache.initCache();
		mTPE = new RenderThreadPoolExecutor(NUM_Threads, width, height);
	}

	/**
	 * Devuelve el bitmap del tile si ya está en la caché. Si no lo está,
	 * lanza una tarea de renderizado y devuelve null.
	 * 
	 * @param tile tile a obtener
	 * @param indexPath posición del documento
	 * @param callback callback de la tarea de renderizado
	 * @return bitmap en caché o null
	 */
	public Bitmap getBitmapBuffer(Tile tile, IndexPath indexPath,
			RenderTask.RenderTaskCallback callback) {

		// Holds mLock so destroy cannot null mTPE or mCache during the lookup.
		synchronized (mLock) {
			if (mTPE == null) {
				return null;
			}
			// When the tile is already being rendered, null is returned and no second task is
			// queued.
			if (mTPE.executing(tile.getId())) {
				return null;
			}
			// A hit locks the buffer; the caller must later call releaseBitmapBuffer for this
			// tile.
			Bitmap bitmap = mCache.getBuffer(String.valueOf(tile.getPageId()),
					tile.getZoom(), tile.getPositionX(), tile.getPositionY());

			if (bitmap == null) {
				// llamar al thread
				RenderTask task = RenderTask.init(tile, callback, mCache,
						indexPath);
				// On a miss the caller gets null now, while the render task runs on the pool.
				if (task != null) {
					mTPE.execute(task);
				}
			}
			return bitmap;
		}
	}

	public void releaseBitmapBuffer(Tile tile) {
		synchronized (mLock) {
		if(mCache != null){
		mCache.releaseBuffer(String.valueOf(tile.getPageId()), tile.getZoom(), tile.getPositionX(), tile.getPositionY());
		}
		}
	}

	public void moveTo(IndexPath indexPath) {
		if (mTPE != null) {
			mTPE.moveTo(indexPath);
		}
	}

	public int destroyPosition(IndexPath indexPath) {
		return mTPE != null ? mTPE.destroyPosition(indexPath) : 0;
	}

	public int destroyNonPriorTasksForPosition(IndexPath indexPath) {
		return mTPE != null ? mTPE.destroyNonPriorTasksForPosition(indexPath)
				: 0;
	}

	/**
	 * After this, getBitmapBuffer returns null, and reset and releaseBitmapBuffer find no cache.
	 */
	public void destroy() {
		synchronized (mLock) {
			mTPE.destroy();
			mTPE = null;
			mCache.clear();
			mCache = null;
		}
	}

	public void reset() {
		synchronized (mLock) {
			if (mCache != null) {
				mCache.resetAll();
			}
		}
	}
}
