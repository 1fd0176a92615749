/*
 * Stand-in for the AdMob ad view (an ad service, not rebuilt here): a blank view whose requests
 * for an ad load nothing, as no ad network is reachable.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
	}
}
