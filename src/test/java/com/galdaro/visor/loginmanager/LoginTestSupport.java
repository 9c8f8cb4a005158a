package com.galdaro.visor.loginmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.IFlowManager;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Start of the login tests: the content server stand-in, the app's flow start (global payload and
 * webapp assets), and a fresh LoginManager as after a restart of the process.
 */
public class LoginTestSupport {

	public static void startApp() throws Exception {
		ContentServer.start(ContentServer.DEFAULT_PORT);
		final boolean[] done = new boolean[1];
		VisorApp.getInstance().manager.init(new IFlowManager.AdapterFlowManagerCallback() {
			@Override
			public void onError(Throwable exception) {
				done[0] = true;
			}

			@Override
			public void onSuccess() {
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		restartLoginManager();
	}

	/** Drops the LoginManager singleton, as a new process would, and waits for its start. */
	public static LoginManager restartLoginManager() throws Exception {
		Field instance = LoginManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		final LoginManager manager = LoginManager.getInstance();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !manager.isLoginInProcess() && manager.getCurrentLogin() != null;
			}
		});
		return manager;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next observer code of the LoginManager. */
	public static int nextCode(LinkedBlockingQueue<Object> codes) throws Exception {
		Object code = codes.poll(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return code == null ? 0 : (Integer) code;
	}
}
