/*
 * Wraps a Google Publisher interstitial so that loadRequest starts a load and the shared listener
 * shows the ad as soon as it arrives. It keeps the inherited mIsLoading and mIsShowing flags in
 * step and forwards closing and load failure to mInterstitialListener.
 */
package com.galdaro.visor.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class GoogleDFP extends InterstitialAds {

	private PublisherInterstitialAd mInterstitial;
	private AdListener adListener;

	public GoogleDFP(Activity activity, String adUnitId) {
		
		mInterstitial = new PublisherInterstitialAd(activity);
		mInterstitial.setAdUnitId(adUnitId);
		
		adListener = new AdListener() {
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				
				// The flags are reset only when a listener has been registered; with none set they
				// keep their previous values.
				if(mInterstitialListener != null){
					
					mIsShowing = false;
					mIsLoading = false;
					mInterstitialListener.onDismissScreen();
				}
				
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				if(mInterstitialListener != null) {
					
					mIsShowing = false;
					mIsLoading = false;
					mInterstitialListener.onError();
				}
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mIsLoading = false;
				mIsShowing = true;
				// Show is called straight from the load callback, so any ad that loads is
				// displayed without a separate show call.
				mInterstitial.show();
				
			}
			
		};
	}

	@Override
	public void loadRequest() {
		
		mIsLoading = true;
		
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
		// The callbacks in adListener are the only code here that clears mIsLoading again.
		mInterstitial.setAdListener(adListener);

	}

	@Override
	public boolean isShowing() {
		return mIsShowing;
	}

	@Override
	public boolean isLoading() {
		return mIsLoading;
	}
	
}
