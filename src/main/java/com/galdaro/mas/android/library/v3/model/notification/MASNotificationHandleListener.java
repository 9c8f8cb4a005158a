package com.galdaro.mas.android.library.v3.model.notification;

/**
 * Told by the activity that handles a tapped push whether it did; if not, the default action runs.
 */
public interface MASNotificationHandleListener {

	void onNotificationHandled(boolean handled);
}
