/*
 * Stand-in for PublisherInterstitialAd of Google Mobile Ads
 * (com.google.android.gms.ads.doubleclick), which no registry serves at a version that still has
 * it. No ad server is asked and no ad is ever filled: every loadAd ends, asynchronously on the
 * main looper, in onAdFailedToLoad(ERROR_CODE_NO_FILL) of the listener set at that time; show()
 * has nothing to show.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

	private static final int ERROR_CODE_NO_FILL = 3;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;

	public PublisherInterstitialAd(Context context) {
	}

	/** No ad server is asked, so the unit is not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void show() {
	}
}
