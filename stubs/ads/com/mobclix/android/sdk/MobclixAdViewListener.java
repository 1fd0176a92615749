/*
 * Stand-in for the Mobclix ad SDK's listener (an ad service, not rebuilt here): only the
 * callbacks that MapScreen implements.
 */
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();
	String query();
	void onSuccessfulLoad(MobclixAdView view);
	void onFailedLoad(MobclixAdView view, int errorCode);
	void onAdClick(MobclixAdView adView);
	void onCustomAdTouchThrough(MobclixAdView adView, String touchThroughUrl);
	boolean onOpenAllocationLoad(MobclixAdView adView, int allocation);
}
