/*
 * Holds RenderTask objects per page position and serves only those of the current IndexPath. Tasks
 * live in two nested SparseArray maps, keyed by the position's H and then V value, whose leaves
 * are LinkedHashMaps from task id to task; the prior map is always drained before the normal one.
 * Every public operation runs under one ReentrantLock, and take blocks on the notEmpty condition
 * until the current position has work. moveTo changes that position and wakes all takers;
 * destroyAllPositions empties everything and makes take return null. Tasks queued for other
 * positions stay stored until the position becomes current or is destroyed.
 */
package com.galdaro.visor.pdfrender.threadpool;

import android.util.SparseArray;

import com.galdaro.visor.pdfrender.IndexPath;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TileBlockingQueue implements BlockingQueue<Runnable> {

    private final static boolean verbose = false;
    private final static boolean verbose_nav = false;
    private boolean destroyed = false;

    private final static String LOG_TAG = "VPBQ";

    private Object mStacksLock = new Object();
    /**
     * Tasks flagged isPrior go here, and peekStack checks this map first, so at a given position
     * every prior task is served before any normal one.
     */
    private SparseArray <SparseArray<LinkedHashMap<String, RenderTask>>> PriorZoomMap;
    private SparseArray <SparseArray<LinkedHashMap<String, RenderTask>>> ZoomMap;

    private IndexPath mCurrentIndexPath = IndexPath.createIndexPath(0, 0);

    /**
     * Protects both maps, mCurrentIndexPath and destroyed; mStacksLock is taken only inside it
     * while a leaf map is changed or read.
     */
    private final ReentrantLock lock = new ReentrantLock(false);
    private final Condition notEmpty = lock.newCondition();


    public TileBlockingQueue() {
        PriorZoomMap = new SparseArray<>();
        ZoomMap = new SparseArray<>();
    }

    @Override
    public RenderTask element() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LinkedHashMap<String, RenderTask> pila = peekStack();
            if(pila != null && pila.size() > 0){
                return firstElement(pila);
            }else{
                throw new NoSuchElementException();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RenderTask peek() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LinkedHashMap<String, RenderTask> pila = peekStack();
            if(pila != null && pila.size() > 0){
                return  firstElement(pila);
            }else{
                return null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RenderTask poll() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LinkedHashMap<String, RenderTask> pila = peekStack();
            if(pila != null && pila.size() > 0){
                return  pop(pila);
            }else{
                return null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RenderTask poll(long timeout, TimeUnit unit) throws InterruptedException {
        return poll();
    }

    @Override
    public RenderTask remove() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            LinkedHashMap<String, RenderTask> pila = peekStack();
            if(pila != null && pila.size() > 0){
                return pop(pila);
            }else{
                throw new NoSuchElementException();
            }

        } finally {
            lock.unlock();
        }
    }

    @Override
    public RenderTask take() throws InterruptedException {

        final ReentrantLock lock = this.lock;
        lock.lockInterruptibly();
        try {
            if (destroyed) return null;

            // Looped because moveTo wakes every taker, and the new position may also be empty.
            while (sizeNotSynchronized() == 0) {
                try {
                    notEmpty.await();
                } catch (InterruptedException ie) {

                    notEmpty.signal(); // propagate to non-interrupted thread
                    throw ie;
                }
                if (destroyed) return null;
            }
            // The loop guarantees a nonzero size here, so peekStack returns a map and pop has an
            // element.
            LinkedHashMap<String, RenderTask> pila = peekStack();
            return pop(pila);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Example: at position (0,0) with no prior tasks and two normal tasks, the normal map is
     * returned; with both empty the result is null.
     */
    private LinkedHashMap<String, RenderTask> peekStack() {
        LinkedHashMap<String, RenderTask> pila  = getPriorZoomMapStack(mCurrentIndexPath);
        if(pila.size() > 0){
            return pila;
        }else {
            pila = getZoomMapStack(mCurrentIndexPath);
            if (pila.size() > 0) {
                return pila;
            }
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return sizeNotSynchronized() == 0;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return sizeNotSynchronized();
        } finally {
            lock.unlock();
        }
    }

    private int sizeNotSynchronized() {
        return sizeNotSynchronized(mCurrentIndexPath);
    }

    /**
     * Counts one position only, so size() and isEmpty() reflect the current position: with three
     * tasks stored at another position and none at the current one, size() is 0.
     */
    private int sizeNotSynchronized(IndexPath indexPath) {
        int res = 0;
        LinkedHashMap<String, RenderTask> pila  = getPriorZoomMapStack(indexPath);
        res += pila.size();
        pila = getZoomMapStack(indexPath);
        res += pila.size();
        return res;
    }

    @Override
    public boolean add(Runnable e) {
        // Checked before locking; a Runnable that is not a RenderTask fails below with a
        // ClassCastException.
        if (e == null) throw new NullPointerException();

        final ReentrantLock lock = this.lock;
        lock.lock();

        try {
            RenderTask ePDF = (RenderTask) e;
            IndexPath indexPath = ePDF.getIndexPath();

            push(indexPath, ePDF);
            // One task was added, so waking a single taker is enough.
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
        return true;
    }

    @Override
    public boolean offer(Runnable e) {
        if (e == null) throw new NullPointerException();
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {

            RenderTask ePDF = (RenderTask) e;
            IndexPath indexPath = ePDF.getIndexPath();

            push(indexPath, ePDF);

            notEmpty.signal();
        } finally {
            lock.unlock();
        }

        return true;
    }

    @Override
    public boolean offer(Runnable e, long timeout, TimeUnit unit) throws InterruptedException {
        return offer(e);
    }

    @Override
    public void put(Runnable e) throws InterruptedException {
        offer(e);
    }

    @Override
    public boolean addAll(Collection<? extends Runnable> c) {
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return false;
    }

    @Override
    public Iterator<Runnable> iterator() {
        return null;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return false;
    }

    @Override
    public Object[] toArray() {
        return null;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return null;
    }

    @Override
    public boolean contains(Object o) {
        return false;
    }

    @Override
    public int drainTo(Collection<? super Runnable> c) {
        return 0;
    }

    @Override
    public int drainTo(Collection<? super Runnable> c, int maxElements) {
        return 0;
    }

    @Override
    public int remainingCapacity() {
        return 0;
    }

    @Override
    public boolean remove(Object o) {
        return false;
    }

    /**
     * Keys are task ids, so pushing an id already present replaces the stored task while
     * LinkedHashMap keeps the entry's original place in the order.
     */
    private void push(IndexPath indexPath, RenderTask r){
        LinkedHashMap<String, RenderTask> stack;
        if(r.isPrior()) {
            stack = getPriorZoomMapStack(indexPath);
        }else{
            stack = getZoomMapStack(indexPath);
        }
        synchronized (mStacksLock) {
            stack.put(r.getId(), r);
        }
    }

    /**
     * Iteration order of a LinkedHashMap is insertion order, so the oldest task at the position
     * comes out first.
     */
    private RenderTask firstElement(LinkedHashMap<String,RenderTask> stack){
        RenderTask result;
        synchronized (mStacksLock){
            result = stack.values().iterator().next();
        }
        return result;

    }

    private RenderTask pop(LinkedHashMap<String,RenderTask> stack){
        RenderTask result;
        synchronized (mStacksLock){
            result = stack.values().iterator().next();
            // Removed by id, which is the key the task was stored under in push.
            stack.remove(result.getId());
        }
        return result;
    }

    /**
     * The signal lets every taker blocked on the old empty position recheck against the new one.
     */
    public void moveTo(IndexPath indexPath) {

        lock.lock();
        try {
            mCurrentIndexPath = indexPath;

            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Empties both maps at the position and returns every id that was removed, so the executor can
     * forget them; the emptied maps stay in place.
     */
    public Set<String> destroyPosition(IndexPath indexPath) {
        final ReentrantLock lock = this.lock;
        Set<String> lista = new HashSet<>();
        lock.lock();
        try {
            LinkedHashMap<String,RenderTask> map = getPriorZoomMapStack(indexPath);
            lista.addAll(map.keySet());
            map.clear();
            map = getZoomMapStack(indexPath);
            lista.addAll(map.keySet());
            map.clear();
        } finally {
            lock.unlock();
        }
        return lista;
    }

    /**
     * Only the normal map is cleared; prior tasks at the position stay queued.
     */
    public Set<String> destroyNonPriorTasksForPosition(IndexPath indexPath) {
        final ReentrantLock lock = this.lock;
        Set<String> lista = new HashSet<>();
        lock.lock();
        try {
            LinkedHashMap<String,RenderTask> stack = getZoomMapStack(indexPath);
            lista.addAll(stack.keySet());
            stack.clear();
        } finally {
            lock.unlock();
        }
        return lista;
    }

    public void destroyAllPositions() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            PriorZoomMap.clear();
            ZoomMap.clear();
            // Nothing resets this flag, so every later take returns null at once.
            destroyed = true;
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            PriorZoomMap.clear();
            ZoomMap.clear();
        } finally {
            lock.unlock();
        }
    }

    private LinkedHashMap<String, RenderTask> getPriorZoomMapStack(IndexPath indexPath) {
        return getStackFromMap(indexPath, PriorZoomMap);
    }

    private LinkedHashMap<String, RenderTask> getZoomMapStack(IndexPath indexPath) {
        return getStackFromMap(indexPath, ZoomMap);
    }

    /**
     * Creates any missing level on lookup, so it never returns null; even read-only calls such as
     * size add empty entries, e.g. a first lookup at H 2, V 5 stores a new empty map under those
     * keys.
     */
    private LinkedHashMap<String, RenderTask> getStackFromMap(IndexPath indexPath, SparseArray <SparseArray<LinkedHashMap<String, RenderTask>>> map) {
        SparseArray<LinkedHashMap<String, RenderTask>> mHorizontalStack = map.get(indexPath.getH());
        if (mHorizontalStack == null) {
            mHorizontalStack = new SparseArray<LinkedHashMap<String, RenderTask>>();
            map.put(indexPath.getH(), mHorizontalStack);
        }

        LinkedHashMap<String, RenderTask> mVerticalStack = mHorizontalStack.get(indexPath.getV());
        if (mVerticalStack == null) {
            mVerticalStack = new LinkedHashMap<String, RenderTask>();
            mHorizontalStack.put(indexPath.getV(), mVerticalStack);
        }

        return mVerticalStack;
    }
}
