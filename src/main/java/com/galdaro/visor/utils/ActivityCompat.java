/*
 * Checks whether the device's window and transition animation scales are both non-zero, and
 * applies an activity's pending transition only in that case. On Jelly Bean MR1 or higher the
 * scales are read from the global settings. The older system settings are read instead on earlier
 * versions, or when the global transition scale is absent. The application instance supplies the
 * content resolver.
 */
package com.galdaro.visor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;

public class ActivityCompat {

    /**
     * Does nothing when isAnimationWindowEnabled returns false, so the requested enter and exit
     * animations are dropped.
     */
    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if(isAnimationWindowEnabled()) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @SuppressLint("NewApi")
    public static boolean isAnimationWindowEnabled() {
        ContentResolver cr = VisorApp.getInstance().getContentResolver();

        boolean animationsEnabled = true;
        boolean found = Boolean.valueOf(false);

        boolean windowAnimationsEnabled = true;
        boolean transitionAnimationsEnabled = true;

        String windowAnimation;
        String transitionAnimation;

        if (VersionUtils.isJellyBeanMr1OrHigher()) {
            windowAnimation = Settings.Global.getString(cr, Settings.Global.WINDOW_ANIMATION_SCALE);
            transitionAnimation = Settings.Global.getString(cr, Settings.Global.TRANSITION_ANIMATION_SCALE);

            // A missing or empty setting counts as disabled. A value such as "0.5" counts as
            // enabled, and "0" or "0.0" counts as disabled. Non-numeric text makes Float.valueOf
            // throw NumberFormatException out of this method.
            windowAnimationsEnabled = (!TextUtils.isEmpty(windowAnimation)) ? Float.valueOf(windowAnimation) != 0.0f : false;
            transitionAnimationsEnabled = (!TextUtils.isEmpty(transitionAnimation)) ? Float.valueOf(transitionAnimation) != 0.0f : false;

            // Only a null transition scale, not the window scale, sends the lookup to the legacy
            // settings below.
            found = (transitionAnimation != null) ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        // Fall back to the legacy system settings when the global ones are not available
        if (!found) {
            windowAnimation = Settings.System.getString(cr, Settings.System.WINDOW_ANIMATION_SCALE);
            transitionAnimation = Settings.System.getString(cr, Settings.System.TRANSITION_ANIMATION_SCALE);

            windowAnimationsEnabled = (!TextUtils.isEmpty(windowAnimation)) ? Float.valueOf(windowAnimation) != 0.0f : false;
            transitionAnimationsEnabled = (!TextUtils.isEmpty(transitionAnimation)) ? Float.valueOf(transitionAnimation) != 0.0f : false;
        }

        // Both scales must be non-zero, so window 1.0 with transition 0 gives false.
        animationsEnabled = (windowAnimationsEnabled && transitionAnimationsEnabled) ? true : false;
        
        return animationsEnabled;
    }
}
