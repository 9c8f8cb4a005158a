/*
 * Worker thread that repeatedly takes RenderTasks from a TileBlockingQueue and runs each one with
 * its own PDFRasterizer and one reused pixel buffer. It notifies a listener just before and after
 * each task. The thread state is read and written under mStateLock so other threads can poll it.
 * terminate() clears the running flag, which is checked only between tasks. When the loop ends the
 * thread destroys its rasterizer and drops its references. release() covers a thread that never
 * ran.
 */
package com.galdaro.visor.pdfrender.threadpool;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.ThreadUtils;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFRasterizer;

public class RenderThread extends Thread {

	private static final String LOG_TAG = "RenderThread";

	public enum ThreadState{EXECUTING, WAITING, ITERATING, STOPPED, STARTED}

	private Object mStateLock = new Object();
	/**
	 * Volatile so a terminate() call from another thread is seen by the loop.
	 */
	private volatile boolean running = true;
	private ThreadState mState;
	/**
	 * Start time of the most recent task. It stays 0 until the first task, so
	 * getTimeElapsedSinceWorking returns the raw current time until then.
	 */
	private long mWorkStartedAt;
    private IndexPath mCurrentIndexPath;
	private int mTileWidht, mTileHeight;
	private TileBlockingQueue mBlockingQueue;
	private RenderThreadListener mListener;
	private RenderTask mCurrentTask;

	private PDFRasterizer mRasterizer;
	private int[] mPixels;

	public interface RenderThreadListener {
		void onRenderTaskStarted(RenderTask task, RenderThread thread);

		void onRenderTaskFinished(RenderTask task, RenderThread thread);
	}

	/**
	 * Creates the rasterizer with caching and image smoothing enabled. If PDFNetException is
	 * thrown, the stack trace is printed and mRasterizer stays null.
	 */
	public RenderThread(TileBlockingQueue blockingQueue, int tileWidth,
			int tileHeight, RenderThreadListener listener) {
		mTileWidht = tileWidth;
		mTileHeight = tileHeight;
		mBlockingQueue = blockingQueue;
		mListener = listener;

		try {
			mRasterizer = new PDFRasterizer();
			mRasterizer.setCaching(true);
			mRasterizer.setImageSmoothing(true);
		} catch (PDFNetException e) {
			e.printStackTrace();
		}
	}

	public void terminate() {
		running = false;
	}

	/**
	 * Destroys the rasterizer only when the thread is not alive. After run() ends, the rasterizer
	 * is already destroyed and null, so this matters mainly for a thread that was never started.
	 */
	public void release() {
		if (!isAlive() && mRasterizer != null) {
            try {
                mRasterizer.destroy();
            } catch (PDFNetException e) {
                LogUtils.info(LOG_TAG, "mRasterizer.destroy() "+e.getMessage());
            }
			mRasterizer = null;
		}
	}

	public ThreadState getThreadState() {
		synchronized (mStateLock) {
			return mState;
		}
	}

    public void setThreadState(RenderThread.ThreadState state) {
		synchronized (mStateLock) {
			this.mState = state;
		}
	}

	public long getTimeElapsedSinceWorking() {
		return System.currentTimeMillis() - mWorkStartedAt;
	}

    public IndexPath getCurrentIndexPath(){
        return mCurrentIndexPath;
    }

	@Override
	public void run() {

		Thread.currentThread().setName(
				getClass().getSimpleName() + "@"
						+ Integer.toHexString(hashCode()));

		// Allocated on the worker thread and reused for every task, sized to one tile of
		// tileWidth×tileHeight ints.
		mPixels = new int[mTileWidht * mTileHeight];

		LogUtils.debugLog(LOG_TAG, " [ "+ThreadUtils.getId()+" ] Empieza");

		// A thread blocked in take leaves the loop only once take returns or throws. An interrupt
		// makes retrieveTaskWaiting return null, and the flag is then rechecked.
		while (running) {
            setThreadState(RenderThread.ThreadState.WAITING);
			// A null task, from an interrupted take, skips the listener calls and loops again.
			mCurrentTask = retrieveTaskWaiting();
			if (mCurrentTask != null) {
				mListener.onRenderTaskStarted(mCurrentTask, RenderThread.this);
                mCurrentIndexPath = mCurrentTask.getIndexPath();
                mWorkStartedAt = System.currentTimeMillis();
				mCurrentTask.run(mRasterizer, mPixels);
				mListener.onRenderTaskFinished(mCurrentTask, this);
			}
		}

        LogUtils.debugLog(LOG_TAG, " [ "+ThreadUtils.getId()+" ] Termina");


        try {
            mRasterizer.destroy();
        } catch (PDFNetException e) {
            LogUtils.info(LOG_TAG, "mRasterizer.destroy() "+e.getMessage());
        }

        mPixels = null;
		mRasterizer = null;
		mListener = null;
        mBlockingQueue = null;
        mCurrentTask = null;
        System.gc();
	}

	/**
	 * Swallows InterruptedException and returns null.
	 */
	private RenderTask retrieveTaskWaiting() {
        RenderTask task = null;
        try {
            task = mBlockingQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return task;
	}
}
