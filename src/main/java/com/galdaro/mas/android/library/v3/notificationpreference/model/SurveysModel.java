/*
 * Parses one survey JSON object entirely in the constructor. A missing field (JSONException) or a
 * date that does not match DATE_PATTERN (ParseException) makes construction fail. All fields are
 * final afterwards.
 */
package com.galdaro.mas.android.library.v3.notificationpreference.model;

import com.galdaro.mas.android.library.v3.notificationpreference.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the app's survey list: {"survey": id, "type": "notification_pref", "published":
 * true, "last_modified": "dd-MM-yyyy HH:mm:ss Z"}.
 */
public class SurveysModel {

	public static final String DATE_PATTERN = "dd-MM-yyyy HH:mm:ss Z";

	private final String mSurvey;
	private final Constant.MasSurveyTypes mSurveyType;
	private final boolean mPublished;
	private final Date mLastModified;

	public SurveysModel(JSONObject json) throws ParseException, JSONException {
		mSurvey = json.getString("survey");
		// Any type other than Constant.MAS_SURVEY_TYPE_NOTIFICATION_PUSH leaves the type null, so
		// callers must handle null.
		mSurveyType = Constant.MAS_SURVEY_TYPE_NOTIFICATION_PUSH.equals(json.getString("type"))
				? Constant.MasSurveyTypes.NOTIFICATION_PUSH : null;
		mPublished = json.getBoolean("published");
		// Locale.US with Z expects a numeric offset such as +0100 at the end of the text.
		mLastModified = new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(json.getString("last_modified"));
	}

	public String getSurvey() {
		return mSurvey;
	}

	public Constant.MasSurveyTypes getSurveyType() {
		return mSurveyType;
	}

	public boolean isPublished() {
		return mPublished;
	}

	public Date getLastModified() {
		return mLastModified;
	}
}
