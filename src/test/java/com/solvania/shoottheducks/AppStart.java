/*
 * The app's start under Robolectric, its host here (the README's start command; not part of the
 * test suite): launches the manifest's launcher activity and follows the screens it opens until
 * the title menu shows, printing each screen.
 */
package com.solvania.shoottheducks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs under Robolectric's test runner, so the app's manifest and resources are loaded without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Asks the package manager for the launch intent, which names the manifest's launcher
		// activity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = open(intent);
		// The launcher is kept to hand it a result at the end.
		Activity screen = launcher;
		while (!(screen instanceof TitleScreen)) {
			ShadowActivity.IntentForResult next;
			// peek leaves the request queued. Sleeping and idling the main looper lets delayed
			// work, such as a loading timer, start the next screen, and the loop waits with no
			// time limit.
			while ((next = shadowOf(screen).peekNextStartedActivityForResult()) == null) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Each screen opened becomes the one whose requests are watched next.
			screen = open(next.intent);
		}
		System.out.println("Title menu:" + buttons(screen.getWindow().getDecorView()));
		screen.finish();
		// Takes the launcher's own request and hands back RESULT_CANCELED, as when the title
		// screen returns, then the launcher's finishing state is printed.
		shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		System.out.println(launcher.getClass().getSimpleName() + " finished: " + launcher.isFinishing());
	}

	private Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component name; asSubclass throws ClassCastException
		// if it is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Opening " + type.getSimpleName());
		// setup takes the activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Walks the view tree depth first, collecting each Button's text in layout order; a view that
	 * is neither a Button nor a ViewGroup adds nothing.
	 */
	private String buttons(View view) {
		if (view instanceof Button) return " [" + ((Button) view).getText() + "]";
		String found = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found += buttons(((ViewGroup) view).getChildAt(i));
		return found;
	}
}
