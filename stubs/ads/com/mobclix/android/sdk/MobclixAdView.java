/*
 * Stand-in for the Mobclix ad view (an ad service, not rebuilt here). No ad network is
 * reachable, so every listener that is added is told, once the view runs, that the load failed.
 */
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobclixAdView extends View {
	/** Error code reported when no ad network can be reached. */
	public static final int NO_NETWORK = -1;

	public MobclixAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMobclixAdViewListener(final MobclixAdViewListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onFailedLoad(MobclixAdView.this, NO_NETWORK);
			}
		});
	}
}
