/*
 * Stand-in for the constants and listeners of IabHelper in OpenIAB
 * (org.onepf.oms.appstore.googleUtils), which no registry serves. The helper itself is
 * org.onepf.oms.OpenIabHelper.
 */
package org.onepf.oms.appstore.googleUtils;

public final class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private IabHelper() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
