/*
 * Robolectric tests of MapScreen. Each stores level grades or a score in GameData, builds the map,
 * then checks its views. The checks cover the marker drawables and visibility, the pointer's
 * place, the cash text, and which screen each marker or button starts. A last test shows which ad
 * view is left after idling. Results from opened screens are passed back by hand with
 * receiveResult.
 */
package com.solvania.shoottheducks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	private GameData gameData;

	@Before
	public void setUp() {
		// This GameData writes the same stored data the map reads when it is built.
		gameData = new GameData(RuntimeEnvironment.getApplication());
	}

	@Test
	public void markersShowStoredGradesWithThePointerAtTheFirstUnplayedLevel() {
		// Markers are numbered from 1, so marker1 stands for level 0.
		gameData.setLevelStatus(0, 3);
		gameData.setLevelStatus(1, 2);
		gameData.setLevelStatus(2, 1);
		MapScreen map = Robolectric.buildActivity(MapScreen.class).setup().get();

		// Grade 3 shows the gold marker and grade 2 the silver one.
		assertEquals(R.drawable.goldmarker, background(map, R.id.marker1));
		assertEquals(R.drawable.silvermarker, background(map, R.id.marker2));
		// marker3 (level 2, grade 1) and marker4 (level 3, the first unplayed) are shown, while
		// marker5 and marker12 further on stay hidden.
		assertEquals(View.VISIBLE, map.findViewById(R.id.marker3).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.marker4).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.marker5).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.marker12).getVisibility());

		RelativeLayout parent = (RelativeLayout) map.findViewById(R.id.marker4).getParent();
		// The pointer is taken to be the last child of the markers' layout.
		ImageView pointer = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) pointer.getLayoutParams();
		// The pointer is aligned left with marker4, the first level with no grade.
		assertEquals(R.id.marker4, place.getRules()[RelativeLayout.ALIGN_LEFT]);
		assertEquals(R.drawable.guide, shadowOf(pointer.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aMarkerOpensItsLevelAfterTheLoadingDialog() {
		// Levels 0 and 1 are played, so marker3 (level 2) is open.
		gameData.setLevelStatus(0, 1);
		gameData.setLevelStatus(1, 1);
		MapScreen map = Robolectric.buildActivity(MapScreen.class).setup().get();
		map.findViewById(R.id.marker3).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the loading dialog shows, no screen has been started yet.
		assertNull(shadowOf(map).peekNextStartedActivityForResult());

		// Moving the main looper on by one second runs the delayed start of GameScreen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent game = shadowOf(map).getNextStartedActivityForResult().intent;
		assertEquals(GameScreen.class.getName(), game.getComponent().getClassName());
		// Marker3 opens level index 2.
		assertEquals(2, game.getIntExtra("level", -1));
	}

	@Test
	public void cashShowsTheStoredScoreAndTheButtonsOpenTheirScreens() {
		gameData.setScore(1234);
		MapScreen map = Robolectric.buildActivity(MapScreen.class).setup().get();
		// The cash text is the stored score after a leading space.
		assertEquals(" 1234", ((TextView) map.findViewById(R.id.cashText)).getText().toString());

		int[] buttons = {R.id.shopButton, R.id.rankButton, R.id.medalButton};
		Class<?>[] screens = {ShopScreen.class, RankingScreen.class, MedalsScreen.class};
		for (int i = 0; i < buttons.length; i++) {
			map.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(map).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// The score changes while the opened screen is up, and the map shows 0, 100, then 200
			// once each result comes back, so it reads the score again on return.
			gameData.setScore(100 * i);
			shadowOf(map).receiveResult(opened, Activity.RESULT_CANCELED, null);
			assertEquals(" " + 100 * i, ((TextView) map.findViewById(R.id.cashText)).getText().toString());
		}
	}

	@Test
	public void whenTheMobclixAdFailsTheAdMobViewShows() {
		MapScreen map = Robolectric.buildActivity(MapScreen.class).setup().get();
		// Idling runs the posted ad work; afterwards the first ad view is gone and the second is
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, map.findViewById(R.id.mobclix).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.admob).getVisibility());
	}

	private static int background(Activity activity, int id) {
		// The resource id the view's background drawable was made from.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
