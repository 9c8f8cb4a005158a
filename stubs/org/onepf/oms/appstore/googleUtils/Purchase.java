/*
 * Stand-in for Purchase of OpenIAB (org.onepf.oms.appstore.googleUtils), which no registry serves.
 * A store purchase record; the billing stand-in answers unpaid and never makes one.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

	private final String mItemType;
	private final String mSku;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String itemType, String sku, String originalJson, String signature) {
		mItemType = itemType;
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
