/*
 * Turns activity lifecycle and memory-trim callbacks into app-level foreground and background
 * events for the registered listeners. mIsBackground starts true, so the first activity created or
 * resumed fires appEnterForeground once. A pause posts a delayed check that reports background
 * only if no resume arrives in time. A UI-hidden trim reports background at once. The Handler runs
 * the check on the looper of the thread that built this object.
 */
package com.galdaro.mas.android.library.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PMAppStateUtil implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2
{

	/**
	 * Delay in milliseconds between a pause and the background check; an activity switch whose
	 * resume comes within this time is not reported as background.
	 */
	public static final long			CHECK_DELAY		= 1000;

	private boolean						mIsBackground	= true;
	/**
	 * foreground is set by a resume and cleared by the background check; paused is true after a
	 * pause until the next resume.
	 */
	private boolean						foreground		= false, paused = true;
	private Handler						handler			= new Handler();
	/**
	 * Pending background check, kept so that a later pause, a resume or a trim can cancel it.
	 */
	private Runnable					check;

	private List<OnAppStateChangedListener>	listeners	= new ArrayList<>();

	public static interface OnAppStateChangedListener
	{
		void onActivityStarted(Activity paramActivity);

		void appEnterBackground();

		void appEnterForeground(Activity paramActivity);
	}

	public void addOnAppChangedListener(OnAppStateChangedListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void onActivityDestroyed(Activity paramActivity)
	{
	}

	@Override
	public void onActivityPaused(Activity paramActivity)
	{
		paused = true;
		if (check != null)
		{
			// Drops an earlier pending check so that only one is queued at a time.
			handler.removeCallbacks(check);
		}
		// Already in background, so there is nothing to report and no check is posted.
		if (!mIsBackground)
		{
			// Report background only if no activity resumes within the delay
			handler.postDelayed(check = new Runnable()
			{
				public void run()
				{
					// Example: A pauses at t=0 and B resumes at t=300 ms; the resume removes this
					// runnable, so it never runs. If nothing resumes by t=1000 ms, both flags hold
					// and background is reported.
					if (foreground && paused)
					{
						foreground = false;
						mIsBackground = true;
						for (OnAppStateChangedListener listener : listeners)
							listener.appEnterBackground();
					}
				}
			}, CHECK_DELAY);
		}
	}

	@Override
	public void onActivityResumed(Activity paramActivity)
	{
		paused = false;
		foreground = true;
		if (check != null)
			handler.removeCallbacks(check);
		// With the check cancelled above, a quick pause and resume stays silent; the foreground
		// event fires only after a real background state.
		if (mIsBackground)
		{
			mIsBackground = false;
			for (OnAppStateChangedListener listener : listeners)
				listener.appEnterForeground(paramActivity);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity paramActivity,
			Bundle paramBundle)
	{
	}

	@Override
	public void onActivityStarted(Activity paramActivity)
	{
		for (OnAppStateChangedListener listener : listeners)
			listener.onActivityStarted(paramActivity);
	}

	@Override
	public void onActivityStopped(Activity paramActivity)
	{
	}

	@Override
	public void onActivityCreated(Activity paramActivity,
			Bundle paramBundle)
	{
		// Reports foreground for an activity created while in background, before its resume; that
		// resume then sees mIsBackground false and does not report again.
		if (mIsBackground)
		{
			mIsBackground = false;
			for (OnAppStateChangedListener listener : listeners)
				listener.appEnterForeground(paramActivity);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration arg0)
	{
	}

	@Override
	public void onLowMemory()
	{
	}

	@Override
	public void onTrimMemory(int level)
	{
		// Reports background at once; the pending check is cancelled because foreground is not
		// cleared here, and the check would otherwise report background a second time.
		if (!mIsBackground && level == TRIM_MEMORY_UI_HIDDEN)
		{
			if (check != null)
			{
				handler.removeCallbacks(check);
				check = null;
			}

			mIsBackground = true;
			for (OnAppStateChangedListener listener : listeners)
				listener.appEnterBackground();
		}
	}
}
