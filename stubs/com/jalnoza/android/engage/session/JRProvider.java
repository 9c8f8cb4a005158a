/*
 * Stand-in for JRProvider of the social sign-in SDK (com.jalnoza.android.engage.session), which no
 * registry serves. A sign-in provider; the stand-in carries no provider art, so it has no
 * icon.
 */
package com.jalnoza.android.engage.session;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class JRProvider {

	public Drawable getProviderIcon(Context context) {
		return null;
	}
}
