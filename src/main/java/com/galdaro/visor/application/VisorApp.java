/*
 * Boots the app's shared services when the process starts and exposes them through static
 * accessors. onCreate records a version marker in the default preferences and wraps the default
 * crash handler so that a crash sets a termination flag. It then initializes the UUID, PDF, flow
 * manager, download, config, templating and MAS services, may re-send a push registration, hooks
 * up lifecycle tracking and queues an app-launch metric. The instance also owns one no-connection
 * message bar, a lazily built cookie store, and two observables that pass network and foreground
 * events to registered observers. The inner lifecycle controller decides foreground and background
 * transitions and toggles interstitial ads around them.
 */
package com.galdaro.visor.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.PersistentCookieStore;
import com.galdaro.mas.android.library.uuid.PM_UUID;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.ads.InstertitialWrapper;
import com.galdaro.visor.ads.InterstitialAds;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.broadcastreceiver.NetworkStateObservable;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.mas.MASInitializer;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataAppLaunch;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.AppStateControllerService;
import com.galdaro.visor.utils.PDFNetHelper;
import com.galdaro.visor.utils.ResourceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.MessageBar;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Observer;

public class VisorApp extends MultiDexApplication {
	public FlowManager manager;
	public AppConfig config;
	private static final String LOG_TAG = "VisorApp";

	/**
	 * Captured once at class load, before onCreate replaces the default handler, so the custom
	 * handler can delegate to the original handler instead of to itself.
	 */
	private static final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	private static VisorApp _instance;
	private static final String KEY_LAST_KNOWN_VERSION = "lastKnownAppVersion";
	private static final String PREFERENCE_KEY_TERMINATED = "TerminatedWithError";

	private static PersistentCookieStore cookieStore;

	private NetworkStateObservable mNetworkObservable = new NetworkStateObservable();
	private AppEnterForeground mAppEnterForegroubndObservable = new AppEnterForeground();

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onCreate() {
		super.onCreate();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		// 0 is returned when nothing was stored, and that case is treated as the first launch.
		int lastKnownVersion = prefs.getInt(KEY_LAST_KNOWN_VERSION, 0);

		if(lastKnownVersion == 0) {
			// On the first launch the termination flag is set as if the previous run had crashed;
			// wasTerminatedWithError reads and removes it, so it reports true once.
			editor.putBoolean(PREFERENCE_KEY_TERMINATED, true);
			editor.putInt("lastKnownAppVersion", 11);
			editor.apply();

		}else if (11 > lastKnownVersion){
			editor.putInt("lastKnownAppVersion", 11);
			editor.apply();
		}

		// Register UncaughtExceptionHandler to detect terminations
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Notify the termination
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_instance.getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(PREFERENCE_KEY_TERMINATED, true);
				editor.apply();

				// After the flag is saved, the captured original handler is called so the normal
				// crash handling still happens.
				defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
			}
		});

		PM_UUID.init(this);
		PDFNetHelper.initialize(this);

		// getInstance returns null until this line runs.
		VisorApp._instance = this;
		this.manager = new FlowManager();

        ProgressiveDownload.getInstance();
		config = AppConfig.getInstance();

        // Templates are read from webapp/templates under the app's internal files directory and
        // compiled with Mustache.
        WebWrapper.initInstance(HtmlCompilerFactory.HtmlCompilerType.MUSTACHE,
								getApplicationContext().getFilesDir().toString() + File.separator + "webapp" + File.separator +
										"templates");

		MASInitializer.init(getApplicationContext());

		// Re-registration runs only when a previous send was recorded (timestamp above 0) and is
		// more than 86,400,000 ms (24 hours) old; with no prior send, this branch never starts it.
		if (SharedPreferencesWrapper.getLastUEPushSent() > 0 && System.currentTimeMillis() -
				SharedPreferencesWrapper.getLastUEPushSent() > 86400000) {
			checkUEPushExternalRegister();
		}

		// Lifecycle tracking is registered only on Ice Cream Sandwich or later; on older versions
		// AppStateController sends no foreground or background notices.
		if (VersionUtils.isIceCreamSandwichOrHigher()) {
			final AppStateController controller = new AppStateController();
			registerActivityLifecycleCallbacks(controller);
			registerComponentCallbacks(controller);
		}

		startEventManager();
	}

	/**
	 * Resets the metric singleton, then queues an APPLAUNCH event as a lazy event keyed by the
	 * type's literal, so each call from onCreate starts with a fresh launch event.
	 */
	public void startEventManager() {
		//Creamos el singleton para resetearlo, si existe
		MetricManager metricManagerInstance = MetricManager.getInstance();
		metricManagerInstance.resetSingleton();

		// Fetched again through getInstance rather than the local reference, so the event goes to
		// whatever instance is current after the reset.
		MetricEvent applaunchEvent = MetricManager.getInstance()
				.newEvent(MetricEvent.EventType.APPLAUNCH)
				.setEventData(new EventDataAppLaunch(true));

		MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.APPLAUNCH.getLiteral(), applaunchEvent);
	}

	public static VisorApp getInstance() {
		return _instance;
	}

	/**
	 * Both accessors dereference the static instance directly, so they depend on onCreate having
	 * run.
	 */
	public static FlowContext getContext() {
		return VisorApp.getInstance().manager.getCurrentContext();
	}

	public static FlowManager getManager() {
		return VisorApp.getInstance().manager;
	}

	private MessageBar mMessageBar;

	/**
	 * The bar is built only on the first call, tied to that activity and listener. Later calls
	 * reuse it and just show it again, even when a different activity or listener is passed, until
	 * clearMessage drops it.
	 */
	public void showNoConnectionMessagePermanently(Activity where, MessageBar.OnMessageClickListener listener) {
		if (mMessageBar == null) {
			mMessageBar = new MessageBar(where);
			mMessageBar.setOnClickListener(listener);
		}
		mMessageBar.show(ResourceResolver.getTextByLevel("text_disconnected_info"),
				ResourceResolver.getTextByLevel("text_try_again"), true);
	}

    public void onNoConnectionMessageRestoreInstanceState(Bundle state) {
        if (this.mMessageBar != null) {
            this.mMessageBar.onRestoreInstanceState(state);
        }
    }

    public Bundle onNoConnectionMessageInstanceState() {
        return this.mMessageBar.onSaveInstanceState();
    }

	public boolean isShowingNoConnectionMessage() {

		// Returns false when no bar has been created or after clearMessage.
		return mMessageBar == null ? false : mMessageBar.isShowing();
	}

	/**
	 * Nulling the field lets the next showNoConnectionMessagePermanently build a fresh bar for the
	 * current activity.
	 */
	public void clearMessage() {
		if (mMessageBar != null) {
			mMessageBar.clear();
			mMessageBar = null;
		}
	}

	/**
	 * Synchronized so that concurrent first callers create only one store; later calls return that
	 * same object.
	 */
	synchronized public PersistentCookieStore getCookieStore() {
		if (cookieStore == null)
			cookieStore = new PersistentCookieStore(this.getApplicationContext());
		return cookieStore;
	}

	/**
	 * Observers added here are notified through networkStateChanged, which forwards the
	 * NetworkInfo to the observable.
	 */
	public void registerNetworkStateObserver(Observer newObserver) {
		mNetworkObservable.addObserver(newObserver);
	}

	public void deleteNetworkStateObserver(Observer observer) {
		mNetworkObservable.deleteObserver(observer);
	}

	public void networkStateChanged(NetworkInfo netStateInfo) {
		mNetworkObservable.notifyNetworkChanged(netStateInfo);
	}

	public void registerAppEnterForegroundObserver(Observer observer) {
		mAppEnterForegroubndObservable.addObserver(observer);
	}

	public void deleteAppEnterForegroundObserver(Observer observer) {
		mAppEnterForegroubndObservable.deleteObserver(observer);
	}

	public void appEnterForeground() {
		mAppEnterForegroubndObservable.notifyAppEnterForeground();
	}

	/**
	 * Posting to a Handler on the main looper lets callers on any thread show the toast, since the
	 * Toast is created and shown on the main thread.
	 */
	public void toastMessage(final String message, final int duration) {
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(VisorApp.this.getApplicationContext(), message, duration).show();
			}
		});
	}

	/**
	 * Reads the termination flag and removes it with a synchronous commit, so each crash or first
	 * launch is reported at most once.
	 */
	private boolean wasTerminatedWithError() {
		boolean mReturn = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean(PREFERENCE_KEY_TERMINATED, false)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PREFERENCE_KEY_TERMINATED);
			editor.commit();
			mReturn = true;
		}
		return mReturn;
	}

	/**
	 * A hard reset also restarts the global payload download and resets metrics. Both modes clear
	 * the message bar, launch SplashActivity and finish the calling activity.
	 */
	public void resetApp(Activity activity, boolean hard){
		clearMessage();
		if (hard) {
			this.manager.initGlobalPayLoadEndDownload();
			MetricManager.getInstance().resetSingleton();
		}

		Intent next = new Intent(this.getApplicationContext(), SplashActivity.class);
		activity.startActivity(next);
		activity.finish();
	}

	public void updateMasClient(){
		MASInitializer.init(getApplicationContext());
	}

	// registramos el token de UE

		/* Prepare the device for using GCM */
	private void checkUEPushExternalRegister(){
		// Runs only when a string resource named ue_push_url exists (id above 0). The work goes to
		// a new thread because it makes a network request.
		if(ResourceUtils.getIdStringByName("ue_push_url") > 0){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					HTTPResourceLoader httpClient = new HTTPResourceLoader();
					try {
						GCMRegistrar.checkDevice(getApplicationContext());
						GCMRegistrar.checkManifest(getApplicationContext());
						boolean GCMcompatible = true;
						if (GCMcompatible) {
							String gcmToken = GCMRegistrar.getRegistrationId(getApplicationContext());
							String url = getString(ResourceUtils.getIdStringByName("ue_push_url"));
							// we compose the target url
							// To retrieve the application ID.
							String applicationID = getString(ResourceUtils.getIdStringByName("ue_push_app_id")); // Application ID in UE
							// The request URL carries the app id, the GCM token and a fixed
							// version string as query parameters.
							url += "?idaplicacion=" + applicationID + "&token=" + gcmToken + "&VERSION=" + "2.8.201702171217";

							// An empty token means no request is sent and the timestamp stays
							// unchanged.
							if (!gcmToken.isEmpty()) {
								httpClient.getStringBufferFromURL(url, "utf-8", null, false).toString();
								// The timestamp is saved only after the request returns without
								// throwing; any failure lands in the catch and is only printed.
								SharedPreferencesWrapper.saveLastUEPushSent(System.currentTimeMillis());
							}
						}
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
			});

			thread.start();
		}
	}

	@SuppressLint("NewApi")
	private final class AppStateController implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

		/**
		 * Delay in milliseconds, here 1000, between an activity pausing and the background check.
		 */
		public static final long CHECK_DELAY = 500 * 2;

		/**
		 * Starts as true so the first activity created or resumed counts as entering the
		 * foreground.
		 */
		private boolean mIsBackground = true;
		private boolean foreground = false;
		private boolean paused = true;

		/**
		 * Built when onCreate creates this controller on the main thread, so posted checks run on
		 * that thread.
		 */
		private Handler handler = new Handler();
		private Runnable check;

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		}

		@Override
		public void onLowMemory() {
		}

		@Override
		public void onTrimMemory(int level) {
			// TRIM_MEMORY_UI_HIDDEN means all UI is hidden, so background is declared at once. Any
			// pending delayed check is cancelled so it cannot report background a second time.
			if (!mIsBackground && level == TRIM_MEMORY_UI_HIDDEN) {
				if (check != null) {
					handler.removeCallbacks(check);
					check = null;
				}
				mIsBackground = true;
				AppStateControllerService.appEnterBackground();
				InstertitialWrapper.enableInterstitialAds(VisorApp.getInstance());
			}
		}

   	    @Override
		public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
            // When a new activity is created while in the background, the flag is cleared here.
            // The following onActivityResumed then skips its foreground branch and loads no
            // interstitial, so the ad path runs only when an existing activity resumes from the
            // background.
            if (mIsBackground) {
                mIsBackground = false;
				boolean fromNotification = activity.getIntent().getBooleanExtra("fromNot", false);
				AppStateControllerService.appEnterForeground(fromNotification);
            }
		}


		@Override
		public void onActivityResumed(final Activity activity) {
			paused = false;
			foreground = true;
			// Cancels a pending background check. For example, activity A pauses and activity B
			// resumes 300 ms later, so the 1000 ms check never runs and no background transition
			// is reported.
			if (check != null)
				handler.removeCallbacks(check);

            if (mIsBackground) {
                mIsBackground = false;
				boolean fromNotification = activity.getIntent().getBooleanExtra("fromNot", false);
				AppStateControllerService.appEnterForeground(fromNotification);
                // The ad server config supplies the adname and idserver keys; with no config, or
                // when create returns null, no ad is requested.
                final HashMap<String, String> adServer = AppConfig.getInstance().getAdServer();
                if (adServer != null) {
                	final String serverName = adServer.get("adname");
                    final String idServer = adServer.get("idserver");
                    final InterstitialAds mAds = InterstitialAds.create(activity, serverName, idServer);
                    if (mAds != null) {
                        mAds.addInterstitialAdsListener(new InterstitialAds.onInterstitialAdsListener() {
                            @Override
                            public void onError() {}

                            @Override
                            public void onDismissScreen() {}

                        });
                        mAds.loadRequest();
                        // Interstitials are disabled in the foreground after one is requested, and
                        // re-enabled on each background transition.
                        InstertitialWrapper.disableInterstitialAds(activity);
                    }
                }
            }
		}

		@Override
		public void onActivityPaused(final Activity activity) {
			paused = true;

			if (check != null)
				handler.removeCallbacks(check);
			// The check is posted only while in the foreground. It reports background only if no
			// resume reset foreground or paused during the delay.
			if (!mIsBackground) {
                handler.postDelayed(check = new Runnable() {
                    @Override
                    public void run() {
                        if (foreground && paused) {
                            foreground = false;
                            mIsBackground = true;
                            AppStateControllerService.appEnterBackground();
                            InstertitialWrapper.enableInterstitialAds(activity);
                        }
                    }
                }, CHECK_DELAY);
            }
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}
	}

}
