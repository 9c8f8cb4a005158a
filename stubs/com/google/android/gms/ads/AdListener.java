/*
 * Stand-in for AdListener of Google Mobile Ads (com.google.android.gms.ads), which no registry
 * serves at a version that still has it. The callbacks do nothing; subclasses override them. With
 * the ads stand-in no ad is ever filled, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
