/*
 * Runs a fixed number of render threads that all take RenderTask objects from one shared
 * TileBlockingQueue, and tracks task ids in two sets guarded by mIdsLock. execute filters
 * duplicate ids before offering to the queue. The RenderThreadListener callbacks move an id from
 * the queued set to the executing set and record each thread's state. A WatchDog thread wakes
 * periodically and swaps any thread that has been executing too long on a position other than the
 * current one for a prepared spare thread, then creates new spares. destroy stops the threads,
 * empties the queue and stops the WatchDog, which then drops the thread arrays and releases the
 * spares.
 */
package com.galdaro.visor.pdfrender.threadpool;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

public class RenderThreadPoolExecutor implements RenderThread.RenderThreadListener {

    private final static boolean verbose = false;
    private final static String LOG_TAG = "RenderTPE";

    /**
     * Guards mTaskQueued, mTaskExecuting, mCurrentIndexPath and the two thread arrays; the
     * WatchDog takes this same lock before it inspects or replaces threads.
     */
    protected Object mIdsLock = new Object();

    private final int mCorePoolSize;
    private TileBlockingQueue mQueue;
    private final int TILE_WIDTH;
    private final int TILE_HEIGHT;
    private HashSet<String> mTaskQueued;
    private HashSet<String> mTaskExecuting;
    protected RenderThread[] mThreads;

    private WatchDog mWatchDog;
    private IndexPath mCurrentIndexPath = IndexPath.createIndexPath(0, 0);
    /**
     * Spare threads, one per slot, built but not started; the WatchDog starts one only when it
     * replaces the thread in the same slot.
     */
    protected RenderThread[] mPreThreads;

    public RenderThreadPoolExecutor(int corePoolSize, int TILE_WIDTH, int TILE_HEIGHT) {
        mCorePoolSize = corePoolSize;
        mQueue = new TileBlockingQueue();
        this.TILE_HEIGHT = TILE_HEIGHT;
        this.TILE_WIDTH = TILE_WIDTH;
        mTaskQueued = new HashSet<String>();
        mTaskExecuting = new HashSet<String>();
        initThreads();
        mWatchDog = new WatchDog(this);
        mWatchDog.start();
    }

    private void initThreads() {
        mThreads = new RenderThread[mCorePoolSize];
        mPreThreads = new RenderThread[mCorePoolSize];
        for ( int i=0; i < mCorePoolSize; i++){
            mThreads[i] = new RenderThread(mQueue, TILE_WIDTH, TILE_HEIGHT,this);
            mThreads[i].start();
            mPreThreads[i] = new RenderThread(mQueue, TILE_WIDTH, TILE_HEIGHT,this);
        }
    }

    private static void log(RenderTask t, String log) {
        LogUtils.debugLog(LOG_TAG, "Task ( " + t.getId() +" ): " + log);
    }

    private static void log(String id, String log) {
        LogUtils.debugLog(LOG_TAG, "Task ( " + id +" ): " + log);
    }

    /**
     * A new id is always offered. An id already in the queued set is offered again only if it is
     * also marked executing; otherwise the duplicate is dropped, since an identical task is still
     * waiting.
     */
    public void execute(RenderTask t) {
        boolean res;

        synchronized (mIdsLock) {
            if (mTaskQueued.add(t.getId())) {
                res =true;
            } else {
                res = mTaskExecuting.contains(t.getId());
            }
        }

        if (res) mQueue.offer(t);
    }

    public boolean executing(String id) {
        synchronized (mIdsLock) {
            return mTaskExecuting.contains(id);
        }
    }

    /**
     * The queue switches first so that waiting threads serve the new position; the stored copy is
     * what the WatchDog compares each thread's position against.
     */
    public void moveTo(IndexPath indexPath) {
        mQueue.moveTo(indexPath);
        synchronized (mIdsLock) {
            mCurrentIndexPath = indexPath;
        }
    }

    public void destroy() {

        synchronized (mIdsLock) {
            for ( int i=0; i<mCorePoolSize; i++){
                mThreads[i].terminate();
            }
            // Sets the queue's destroyed flag and wakes blocked takers, so threads waiting in take
            // return null instead of blocking.
            mQueue.destroyAllPositions();

            mWatchDog.terminate();
            mWatchDog = null;
            mTaskQueued.clear();
        }
    }

    /**
     * Returns how many queued tasks were dropped for that position; their ids leave mTaskQueued so
     * later execute calls for them are accepted.
     */
    public int destroyPosition(IndexPath indexPath) {
        synchronized (mIdsLock) {
            Set<String> ids = mQueue.destroyPosition(indexPath);
            mTaskQueued.removeAll(ids);
            return ids.size();
        }
    }

    public int destroyNonPriorTasksForPosition(IndexPath indexPath) {
        synchronized (mIdsLock) {
            Set<String> ids = mQueue.destroyNonPriorTasksForPosition(indexPath);
            mTaskQueued.removeAll(ids);
            return ids.size();
        }
    }


    /*
     * RenderThread Listener
     */
    @Override
    public void onRenderTaskStarted(RenderTask t, RenderThread renderThread) {
        // Marking the thread EXECUTING under the same lock lets the WatchDog see a consistent
        // state and position when it decides whether to replace the thread.
        synchronized (mIdsLock) {
            mTaskQueued.remove(t.getId());
            mTaskExecuting.add(t.getId());
            renderThread.setThreadState(RenderThread.ThreadState.EXECUTING);
        }
    }

    @Override
    public void onRenderTaskFinished(RenderTask t, RenderThread renderThread) {
        synchronized (mIdsLock) {
            mTaskExecuting.remove(t.getId());
            renderThread.setThreadState(RenderThread.ThreadState.ITERATING);
        }
    }

    //-----------------------------------------------------------------------------
    private static class WatchDog extends Thread {

        private volatile boolean running = true;
        private RenderThreadPoolExecutor mRTPE;

        public WatchDog(RenderThreadPoolExecutor RTPE) {
            mRTPE = RTPE;
        }

        public void terminate() {
            running = false;
        }

         @Override
         public void run() {
             // The running flag is volatile so terminate, called from destroy on another thread,
             // ends this loop.
             while (running){
                 Thread.currentThread().setName("RenderThreadPool "+getClass().getSimpleName()+"@"+Integer.toHexString(hashCode()));

                 ThreadUtils.silentSleep(1000L, 2);
                 synchronized (mRTPE.mIdsLock) {
                     // Rechecked after the sleep and under the lock, so no thread is replaced once
                     // destroy has run.
                     if (!running) break;

                     // Replace threads stuck on a position other than the current one
                     for (int i=0; i<mRTPE.mCorePoolSize; i++){
                         final RenderThread t = mRTPE.mThreads[i];
                         // A thread is replaced only if it has been executing for more than 5000
                         // (per getTimeElapsedSinceWorking) on a position other than the current
                         // one.
                         if ( (t.getThreadState() == RenderThread.ThreadState.EXECUTING) &&
                         (t.getTimeElapsedSinceWorking() > 5000) &&
                         (!mRTPE.mCurrentIndexPath.equals(t.getCurrentIndexPath()))
                         ) {
                             // The old thread is asked to stop and lowered in priority rather than
                             // waited on, and its slot gets the spare, which is started here.
                             mRTPE.mThreads[i].terminate();
                             mRTPE.mThreads[i].setPriority(Thread.MIN_PRIORITY);
                             mRTPE.mThreads[i] = mRTPE.mPreThreads[i];
                             mRTPE.mThreads[i].start();
                             mRTPE.mPreThreads[i] = null;
                         }
                     }
                 }

                 // Done outside the lock: any slot emptied above gets a fresh, unstarted spare for
                 // the next replacement.
                 for ( int i=0; i<mRTPE.mCorePoolSize; i++){
                     if (mRTPE.mPreThreads[i] == null){
                         final RenderThread preThread = new RenderThread(mRTPE.mQueue,
                                 mRTPE.TILE_WIDTH, mRTPE.TILE_HEIGHT, mRTPE);
                         mRTPE.mPreThreads[i] = preThread;
                     }
                 }

             }

             if (mRTPE.mThreads != null){
                 for ( int i=0; i<mRTPE.mCorePoolSize; i++){
                     mRTPE.mThreads[i] = null;
                 }
                 mRTPE.mThreads = null;
             }

             if (mRTPE.mPreThreads != null){
                 for (int i=0; i<mRTPE.mCorePoolSize; i++){
                     // Spares were never started, so they are released instead of terminated.
                     mRTPE.mPreThreads[i].release();
                     mRTPE.mPreThreads[i] = null;
                 }
                 mRTPE.mPreThreads = null;
             }
             mRTPE = null;
         }
     }
}
