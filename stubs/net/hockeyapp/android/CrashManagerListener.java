/*
 * Stand-in for CrashManagerListener of HockeySDK (net.hockeyapp.android), which no registry
 * serves. The answers the app may override; the crash manager stand-in never asks them.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	public boolean shouldAutoUploadCrashes() {
		return false;
	}

	public String getDescription() {
		return null;
	}
}
