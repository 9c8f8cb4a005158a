package com.galdaro.visor.resourcesmanager.networktask.model;

import org.json.JSONObject;

/**
 * One option of a notification category: {"id":…, "title":…, "subtitle":…}.
 */
public class NotificationPushModel {

	private String mId;
	private String mTitle;
	private String mSubtitle;
	private boolean mPersisted = false;

	public NotificationPushModel(JSONObject json) {
		mId = json.optString("id");
		mTitle = json.optString("title");
		mSubtitle = json.optString("subtitle");
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	/**
	 * @return true if the user has this notification stored as selected
	 */
	public boolean isPersisted() {
		return mPersisted;
	}

	public void setPersisted(boolean persisted) {
		mPersisted = persisted;
	}
}
