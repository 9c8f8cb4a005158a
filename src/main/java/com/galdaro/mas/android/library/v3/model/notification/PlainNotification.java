package com.galdaro.mas.android.library.v3.model.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;

/**
 * A push with a message only: tapping it opens the app, and that is all it does.
 */
public class PlainNotification extends MASNotification {

	protected PlainNotification(Bundle extras) throws JSONException {
		super(extras);
	}

	protected PlainNotification(Parcel in) {
		super(in, TYPE.PLAIN.ordinal());
	}

	@Override
	public void performDefaultAction(Activity activity) {
		// the tap already opened the app
	}

	@Override
	public void onReadFromParcel(Parcel in) {
	}

	@Override
	public void onWriteToParcel(Parcel out, int flags) {
	}
}
