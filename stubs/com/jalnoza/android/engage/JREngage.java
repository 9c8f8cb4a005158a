/*
 * Stand-in for JREngage of the social sign-in SDK (com.jalnoza.android.engage), which no registry
 * serves. No sign-in provider is reached and sign-in never succeeds: showAuthenticationDialog
 * says so, on the main looper, through the delegate's jrAuthenticationDidFailWithError. Nobody is
 * ever signed in, so cancelling and signing out have nothing to do.
 */
package com.jalnoza.android.engage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JREngage {

	private final JREngageDelegate mDelegate;

	private JREngage(JREngageDelegate delegate) {
		mDelegate = delegate;
	}

	public static JREngage initInstance(Context context, String appId, String tokenUrl, JREngageDelegate delegate) {
		return new JREngage(delegate);
	}

	/** Initialization is done when initInstance returns. */
	public static void blockOnInitialization() {
	}

	public void showAuthenticationDialog(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mDelegate.jrAuthenticationDidFailWithError(
						new JREngageError("Social sign-in is not available."), null);
			}
		});
	}

	public void cancelAuthentication() {
	}

	public void signoutUserForAllProviders() {
	}
}
