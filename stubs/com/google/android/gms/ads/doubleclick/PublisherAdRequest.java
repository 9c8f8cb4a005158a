/*
 * Stand-in for PublisherAdRequest of Google Mobile Ads (com.google.android.gms.ads.doubleclick),
 * which no registry serves at a version that still has it. An empty request: no ad server is
 * asked (see PublisherInterstitialAd).
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
