/*
 * Replaces the store query of IabHelperSynchronized with a fixed answer. Each SKU asked for gets a
 * SkuDetails of its type. The returned PaidInventory reports the constructor's lists as owned: the
 * subscription list for the subs type, the in-app list for any other type. Tests put it in the
 * billing service's helper field to make a purchase look present.
 */
package com.galdaro.visor.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Test only: a store that answers paid. Its inventory knows the SKUs asked for and holds the
 * given purchases (getAllOwnedSkus).
 */
public class PaidStore extends IabHelperSynchronized {

	private final List<String> mOwnedInApp;
	private final List<String> mOwnedSubs;

	public PaidStore(Context context, List<String> ownedInApp, List<String> ownedSubs) {
		super(context, new OpenIabHelper.Options());
		mOwnedInApp = ownedInApp;
		mOwnedSubs = ownedSubs;
	}

	@Override
	public Inventory queryInventory(boolean querySkuDetails, List<String> inApp, List<String> subs) {
		// querySkuDetails is not read; details are added for every SKU either way.
		PaidInventory inv = new PaidInventory(mOwnedInApp, mOwnedSubs);
		for (String sku : inApp) {
			inv.addSkuDetails(new SkuDetails(IabHelper.ITEM_TYPE_INAPP, sku));
		}
		for (String sku : subs) {
			inv.addSkuDetails(new SkuDetails(IabHelper.ITEM_TYPE_SUBS, sku));
		}
		return inv;
	}

	/** An inventory holding purchases. */
	public static class PaidInventory extends Inventory {
		private final List<String> mInApp;
		private final List<String> mSubs;

		public PaidInventory(List<String> inApp, List<String> subs) {
			mInApp = inApp;
			mSubs = subs;
		}

		@Override
		public List<String> getAllOwnedSkus(String itemType) {
			// Returns a copy, so callers can change the result without touching the held lists.
			return new ArrayList<String>(IabHelper.ITEM_TYPE_SUBS.equals(itemType) ? mSubs : mInApp);
		}
	}
}
