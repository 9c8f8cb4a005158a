/*
 * Stand-in for JREngageDelegate of the social sign-in SDK (com.jalnoza.android.engage), which no
 * registry serves: the callbacks the app implements. The JREngage stand-in only ever calls
 * jrAuthenticationDidFailWithError.
 */
package com.jalnoza.android.engage;

import com.jalnoza.android.engage.net.async.HttpResponseHeaders;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;

public interface JREngageDelegate {

	void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response, String tokenUrlPayload,
			String provider);

	void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider);

	void jrAuthenticationDidFailWithError(JREngageError error, String provider);

	void jrAuthenticationDidNotComplete();

	void jrAuthenticationDidSucceedForUser(JRDictionary authInfo, String provider);

	void jrSocialDidCompletePublishing();

	void jrSocialDidNotCompletePublishing();

	void jrSocialDidPublishJRActivity(JRActivityObject activity, String provider);

	void jrEngageDialogDidFailToShowWithError(JREngageError error);

	void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider);
}
