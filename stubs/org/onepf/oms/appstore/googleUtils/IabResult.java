/*
 * Stand-in for IabResult of OpenIAB (org.onepf.oms.appstore.googleUtils), which no registry
 * serves: a store response code (IabHelper.BILLING_RESPONSE_RESULT_*) and its message.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
