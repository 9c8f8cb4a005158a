/*
 * Stand-in for JREngageError of the social sign-in SDK (com.jalnoza.android.engage), which no
 * registry serves: why a sign-in failed.
 */
package com.jalnoza.android.engage;

public class JREngageError {

	private final String mMessage;

	public JREngageError(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
