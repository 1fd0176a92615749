/*
 * One Robolectric test of LoadingScreen. It builds the screen and polls in real time, for up to 15
 * seconds, until the screen asks to start TitleScreen. It then checks the wait lasted at least 4.5
 * seconds and the progress bar is full. When the title screen returns cancelled, the loading
 * screen finishes.
 */
package com.solvania.shoottheducks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {
	@Test
	public void fillsTheBarThenOpensTitleAndFinishesWhenTitleReturns() throws Exception {
		// Wall-clock time is used because the wait below is real sleeping.
		long started = System.currentTimeMillis();
		LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
		ShadowActivity shadow = shadowOf(loading);
		ShadowActivity.IntentForResult next;
		// peek leaves the request in the queue. If none comes within 15 seconds, next stays null
		// and the check below fails with an exception.
		while ((next = shadow.peekNextStartedActivityForResult()) == null
				&& System.currentTimeMillis() - started < 15000) {
			Thread.sleep(50);
		}
		// Idling runs the main-thread work still pending, so the progress bar shows its last
		// value.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(TitleScreen.class.getName(), next.intent.getComponent().getClassName());
		// Starting the title screen took at least 4.5 seconds of real time.
		assertTrue(System.currentTimeMillis() - started >= 4500);
		assertEquals(100, ((ProgressBar) loading.findViewById(R.id.progress)).getProgress());
		// A cancelled result from the title screen is what makes LoadingScreen finish.
		shadow.receiveResult(next.intent, Activity.RESULT_CANCELED, null);
		assertTrue(loading.isFinishing());
	}
}
