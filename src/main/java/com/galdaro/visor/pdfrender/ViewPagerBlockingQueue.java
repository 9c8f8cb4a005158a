/*
 * Queues Runnable tasks in one list per page position, held in a SparseArray. It accepts only
 * tasks whose page is the current page or one of its two neighbours, and hands them out nearest
 * page first. One ReentrantLock guards the map, the current position and the move direction.
 * take() waits on the notEmpty condition, and add/offer signal it. moveTo shifts the window of
 * accepted pages and drops the list left behind it. Tasks come out oldest first under FIFO and
 * newest first otherwise, because push picks the end to insert at and pop always removes from the
 * head.
 */
package com.galdaro.visor.pdfrender;

import android.util.Log;
import android.util.SparseArray;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementación de cola bloqueante con SparseArray 
 */
@Deprecated
public class ViewPagerBlockingQueue implements BlockingQueue<Runnable>, IViewPagerBlockingQueue {

	private static final String LOG_TAG = "VPBQ";
	private static final boolean verbose = true;

	/**
	 * Fixed at construction. It decides whether push appends or prepends, so it sets the order
	 * tasks leave each page list.
	 */
	private final QueueBehaviour mBehaviour;

	/**
	 * Last move direction. peekStack uses it to choose which neighbour page is served first.
	 */
	enum moveType {
        FORWARD, BACKWARD
    }

	private moveType currentMoveType;

	/**
	 * Key is the page position and the value is that page's pending tasks. A key may hold an empty
	 * list once its tasks have been popped.
	 */
	private SparseArray<LinkedList<ViewPagerRunnable>> stackMap;
	private int currentPosition;

	public enum QueueBehaviour{
		FIFO,LIFO
	}

	public ViewPagerBlockingQueue(QueueBehaviour queueBehaviour) {
		mBehaviour = queueBehaviour;
		currentMoveType = moveType.FORWARD;
		stackMap = new SparseArray<LinkedList<ViewPagerRunnable>>();
		currentPosition = 0;
	}

	public ViewPagerRunnable element() {

		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
			LinkedList<ViewPagerRunnable> pila = peekStack();
			if (pila == null || pila.size()==0)
				throw new NoSuchElementException();
			else
				return firstElement(pila, mBehaviour);
        } finally {
            lock.unlock();
        }
	}

	public ViewPagerRunnable peek() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
			LinkedList<ViewPagerRunnable> pila = peekStack();
			if (pila == null || pila.size()==0)
				return null;
			else
				return firstElement(pila, mBehaviour);
        } finally {
            lock.unlock();
        }
	}

	public ViewPagerRunnable poll() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
			LinkedList<ViewPagerRunnable> pila = peekStack();
			if (pila == null || pila.size()==0)
				return null;
			else
				return pop(pila);
        } finally {
            lock.unlock();
        }
	}
	
	/**
	 * Never waits: timeout and unit are ignored and the call behaves like poll().
	 */
	public ViewPagerRunnable poll(long timeout, TimeUnit unit)
			throws InterruptedException {
		return poll();
	}
	
	public ViewPagerRunnable remove() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
			LinkedList<ViewPagerRunnable> pila = peekStack();
			if (pila == null || pila.size()==0)
				throw new NoSuchElementException();
			else
				return pop(pila);
        } finally {
            lock.unlock();
        }
	}	

	/**
	 * Blocks until the window of current±1 holds a task. After waking, peekStack checks the same
	 * three keys that sizeNotSynchronized counted, so it returns a non-empty list and pop cannot
	 * fail.
	 */
	public ViewPagerRunnable take() throws InterruptedException {
		final ReentrantLock lock = this.lock;
		lock.lockInterruptibly();
		
		try {
			while (sizeNotSynchronized() == 0) {
				try {
					Log.v(LOG_TAG, "Thread blocked");
					notEmpty.await();
					Log.v(LOG_TAG, "Thread unblocked");
				} catch (InterruptedException ie) {
					// Passes the wake-up on to another waiter before rethrowing, so a signal
					// consumed by this interrupted thread is not lost.
					notEmpty.signal(); // propagate to non-interrupted thread
					throw ie;
				}
			}
			LinkedList<ViewPagerRunnable> pila = peekStack();
			ViewPagerRunnable elem = pop(pila);
			Log.v(LOG_TAG, "Taking task position: " + elem.getPosition() + " currentPosition: " + currentPosition);
			return elem;
		} finally {
			lock.unlock();
		}
	}

	// Current page first, then the next one in the move direction, then the previous one
	private LinkedList<ViewPagerRunnable> peekStack() {
		// Example: with currentPosition 5 and FORWARD, the lists are checked in the order 5, 6, 4.
		// With BACKWARD the order is 5, 4, 6.
		int direction = (currentMoveType == moveType.FORWARD ? 1 : -1);

		LinkedList<ViewPagerRunnable> pila = stackMap.get(currentPosition);
		if(pila == null || pila.size() == 0){
			pila = stackMap.get(currentPosition + direction * 1);
			if(pila == null || pila.size() == 0){
				pila = stackMap.get(currentPosition - direction * 1);
				if(pila == null || pila.size() == 0)
					pila = null;
			}
		}

		return pila;
	}

	// Data Structure operations
	public void clear() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
			stackMap.clear();
        } finally {
            lock.unlock();
        }		
	}
 
	public boolean isEmpty() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return sizeNotSynchronized()==0;
        } finally {
            lock.unlock();
        }	
	}
 
	public int size() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return sizeNotSynchronized();
        } finally {
            lock.unlock();
        }		
	}
	
	/**
	 * Counts only the lists at currentPosition and its two neighbours. Lists stranded further away
	 * by a jump in moveTo stay in the map but are not counted, and take will not serve them.
	 */
	private int sizeNotSynchronized() {
		LinkedList<ViewPagerRunnable> pila;
		int res = 0;

		pila = stackMap.get(currentPosition);
		if(pila != null)
			res += pila.size();

		pila = stackMap.get(currentPosition - 1);
		if(pila != null)
			res += pila.size();
			
		pila = stackMap.get(currentPosition + 1);
		if(pila != null)
			res += pila.size();
		
		return res;
	}
 
	
	public Object[] toArray() {
		return null;
	}
 
	public <T> T[] toArray(T[] array) {
		return null;
	}	

	public int remainingCapacity() {
		return 0;
	}
 
	public boolean contains(Object object) {
		return false;
	}
	
	public int drainTo(Collection<? super Runnable> collection) {
		return 0;
	}
 
	public int drainTo(Collection<? super Runnable> collection, int maxElements) {
		return 0;
	}

	public boolean containsAll(Collection<?> arg0) {
		return false;
	}
 
	public Iterator<Runnable> iterator() {
		return null;
	}	

	public boolean addAll(Collection<? extends Runnable> arg0) {
		return false;
	}
 
	public boolean removeAll(Collection<?> arg0) {
		return false;
	}
 
	public boolean retainAll(Collection<?> arg0) {
		return false;
	}

	/**
	 * Runs without taking the lock. It casts to ViewPagerRunnable and looks only in the list for
	 * that task's own position.
	 */
	public boolean remove(Object object) {
		int pos = ((ViewPagerRunnable)object).getPosition(); 
		if (stackMap.get(pos) != null)
			return stackMap.get(pos).remove(object);
		else
			return false;
	}


	/**
	 * FIFO appends to the tail. Every other behaviour prepends to the head, so the newest task is
	 * popped first.
	 */
	public static void push(LinkedList<ViewPagerRunnable>  stack, ViewPagerRunnable r, QueueBehaviour behaviour) {
		switch(behaviour){
			case FIFO:
				stack.addLast(r);
				break;
			default:
				stack.addFirst(r);
		}	  
	}

	public static ViewPagerRunnable firstElement(LinkedList<ViewPagerRunnable>  stack, QueueBehaviour behaviour) {
		
		ViewPagerRunnable r;

		switch(behaviour){
			case FIFO:				
				r = stack.getFirst();
				break;
			default:
				r = stack.getFirst();
		}
	   return r;
	}

	/**
	 * Throws NoSuchElementException on an empty list. Every caller checks for a non-empty list
	 * first, through peekStack or the size test.
	 */
	public static ViewPagerRunnable pop(LinkedList<ViewPagerRunnable>  stack) {
		ViewPagerRunnable r = stack.removeFirst();
	   return r;
	}

	/**
	 * Non-fair lock. The notEmpty initializer below calls lock.newCondition(), so it must stay
	 * after this field, because instance fields initialize in textual order.
	 */
	private final ReentrantLock lock = new ReentrantLock(false);

	private final Condition notEmpty = lock.newCondition();

	/**
	 * A non-ViewPagerRunnable fails the cast with ClassCastException. A task outside
	 * currentPosition±1 is dropped silently, yet the method still returns true.
	 */
	public boolean add(Runnable e) {
		if (e == null)
			throw new NullPointerException();

		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	ViewPagerRunnable ePDF;
        	ePDF = (ViewPagerRunnable) e;
        	int position = ePDF.getPosition();
        	// Example: with currentPosition 5, positions 4, 5 and 6 are stored. Position 7 is
        	// discarded and never reaches a list.
        	if ((position >= (currentPosition - 1)) && (position <= (currentPosition + 1))){        	

        		LinkedList<ViewPagerRunnable> pila;        	
				pila = stackMap.get(position);
				if (pila == null){
					pila = new LinkedList<ViewPagerRunnable>();
					stackMap.put(position, pila);
				}
				push(pila, ePDF, mBehaviour);
	            // Signals one waiting take() per inserted task.
	            notEmpty.signal();
        	}
	            return true;
        } finally {
            lock.unlock();
        }		
	}

	/**
	 * Same window filter as add, but it logs whether each task was stored or ignored. Both paths
	 * return true.
	 */
	public boolean offer(Runnable e) {
		if (e == null)
			throw new NullPointerException();

		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
			ViewPagerRunnable ePDF;
			ePDF = (ViewPagerRunnable) e;
			int position = ePDF.getPosition();
			if ((position >= (currentPosition - 1)) && (position <= (currentPosition + 1))){

				LinkedList<ViewPagerRunnable> pila;
				pila = stackMap.get(position);
				if (pila == null){
					pila = new LinkedList<ViewPagerRunnable>();
					stackMap.put(position, pila);
				}
	            	push(pila, ePDF, mBehaviour);
	            notEmpty.signal();
				Log.v(LOG_TAG, "Adding task position: " + position + " currentPosition: " + currentPosition);
				return true;
			}else{
				Log.v(LOG_TAG, "Ignoring task position: " + position + " currentPosition: " + currentPosition);
			}
        } finally {
            lock.unlock();
        }		
		
		return true;
	}
	
	public boolean offer(Runnable arg0, long arg1, TimeUnit arg2)
			throws InterruptedException {
 		return offer(arg0);
	}

	public void put(Runnable arg0) throws InterruptedException {
		offer(arg0);
	}

	public void moveTo(int position) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
		LinkedList<ViewPagerRunnable> pila;
		// Moving forward drops the list at currentPosition-1 because it falls out of the new
		// window. Example: moveTo(6) from 5 deletes the list at 4 and keeps 5, which becomes the
		// new lower neighbour. A call with position equal to currentPosition takes the backward
		// branch and deletes currentPosition+1.
		if (currentPosition < position) {
			// Move position forward
			currentMoveType = moveType.FORWARD;
			pila = stackMap.get(currentPosition - 1);
			stackMap.delete(currentPosition - 1);
			Log.v(LOG_TAG, "Move fordward, position: " + position + "; deleted: " + (pila !=null ? pila.size() : 0) + " at position: " + (currentPosition - 1));
				
		} else {
			// Move position backward
			currentMoveType = moveType.BACKWARD;
			pila = stackMap.get(currentPosition + 1);
			stackMap.delete(currentPosition + 1);
			Log.v(LOG_TAG, "Move backward, position: " + position + "; deleted: " + (pila !=null ? pila.size() : 0) + " at position: " + (currentPosition + 1));
		}
		
		currentPosition = position;
		} finally {
			lock.unlock();
		}
	}
}
