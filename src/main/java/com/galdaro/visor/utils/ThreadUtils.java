package com.galdaro.visor.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Utility method to delay a thread.
 *
 */
public class ThreadUtils {

	/**
	 * Make a few seconds time in a thread.
	 * @param milliseconds Time to stop the thread.
	 */
	public static void silentSleep(final long milliseconds) {
		try {
			// Thread.sleep clears the interrupt flag when it throws, and the exception is only
			// printed, so callers cannot see the interrupt.
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sleep the thread, retrying up to numLimit times if the sleep is interrupted.
	 * @param milliseconds Time to sleep the thread.
	 * @param numLimit Maximum number of attempts.
	 */
	public static void silentSleep(final long milliseconds, final int numLimit) {
		// Each interrupted attempt starts a full sleep again, so the total time can approach
		// numLimit times milliseconds. A numLimit of 0 or less returns without sleeping.
		for (int i = 0; i < numLimit; i++) {
			try {
				Thread.sleep(milliseconds);
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get the ID of the current thread running.
	 *
	 * @return String which contains the ID thread.
	 */
	public static String getId() {
		return String.valueOf(Thread.currentThread().getId());
	}

	/**
	 * Block the threading Listener from thread passed by parameter
	 * @param obj Object listener associated to the thread.
	 */
	public static void silentWait(final Object obj) {
		// A null obj returns at once. Otherwise this blocks until another thread notifies obj; an
		// interrupt also ends the wait silently.
		if (obj != null) {
			try {
				synchronized (obj) {
					obj.wait();
				}
			} catch (InterruptedException e) {
				//DO NOTHING
			}
		}
	}

	/**
	 * Get the Stack Trace of the current thread.
	 *
	 * @return String which contains the Stack Trace of the current thread.
	 */
	public static String printStackTrace() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String data = "";
		for (StackTraceElement trace : stackTrace) {
			// One line per frame, e.g. "com.x.Foo bar() [Foo.java:42]".
			data += trace.getClassName() + " " + trace.getMethodName() + "() [" + trace.getFileName() + ":" + trace.getLineNumber() + "]\n";
		}
		return data;
	}

	/**
	 * Prefix the names of the threads created by the pool with the given name.
	 * @param tpe Pool of threads thread we need to set the name.
	 * @param name New name of thread.
	 */
	public static void setThreadNamesInPool(final ThreadPoolExecutor tpe, final String name) {
		// The pool's current factory is wrapped rather than replaced, so its thread setup is kept
		// and only the name changes. Only threads created after this call are renamed, e.g.
		// "Download ~ pool-1-thread-1".
		final ThreadFactory originalFactory = tpe.getThreadFactory();
		tpe.setThreadFactory(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = originalFactory.newThread(r);
				t.setName(name + " ~ " + t.getName());
				return t;
			}

		});
	}
}
