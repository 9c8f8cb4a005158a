package com.galdaro.visor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * Runs the main looper while the app's worker threads (downloads, login, senders) do their work.
 */
public final class TestLooper {

	public interface Check {
		boolean ok() throws Exception;
	}

	/** Idles the main looper until the check holds, or the time is up. */
	public static void idleUntil(long millis, Check check) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!check.ok() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private TestLooper() {
	}
}
