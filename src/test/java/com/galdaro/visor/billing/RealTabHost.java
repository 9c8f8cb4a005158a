package com.galdaro.visor.billing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host only: puts the framework's own TabHost and TabSpec back in place of Robolectric's shadows,
 * which keep their own tab list and find the TabWidget only in an Activity (not in a dialog).
 * Registered in robolectric.properties, for the tests and the start tool alike.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
