/*
 * Robolectric tests of the shop and medals screens. Each test sets up GameData first, since that
 * is the state both screens read. Rows are built through each ListView's adapter, and clicks on
 * their buttons are checked against GameData and the screen's counters.
 */
package com.solvania.shoottheducks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopAndMedalsTest {
	private GameData gameData;

	@Before
	public void setUp() {
		gameData = new GameData(RuntimeEnvironment.getApplication());
	}

	@Test
	public void buyingTakesTheCostAndAddsOneItem() {
		// 2500 minus the Bomb's cost of 2000 leaves the 500 checked below.
		gameData.setScore(2500);
		ShopScreen shop = Robolectric.buildActivity(ShopScreen.class).setup().get();
		View bomb = row(shop, R.id.shopList, 1);
		assertEquals("Bomb", text(bomb, R.id.itemText));
		assertEquals("2000", text(bomb, R.id.costText));

		bomb.findViewById(R.id.buyButton).performClick();
		assertEquals(1, gameData.getItemCount(GameData.BOMB_ITEM));
		assertEquals(500, gameData.getScore());
		// Both counters refresh right after a purchase.
		assertEquals("x1", ((TextView) shop.findViewById(R.id.bombCount)).getText().toString());
		assertEquals("500", ((TextView) shop.findViewById(R.id.coinsCount)).getText().toString());
	}

	@Test
	public void tooLittleCashShowsAnAlertAndTheDogCannotBeBought() {
		gameData.setScore(500);
		ShopScreen shop = Robolectric.buildActivity(ShopScreen.class).setup().get();
		// The row 0 item costs more than 500. Its count is read below as WHISTLE_ITEM.
		row(shop, R.id.shopList, 0).findViewById(R.id.buyButton).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Not enough points!", Shadows.shadowOf(alert).getTitle().toString());
		assertEquals(0, gameData.getItemCount(GameData.WHISTLE_ITEM));
		assertEquals(500, gameData.getScore());

		View dog = row(shop, R.id.shopList, 2);
		assertEquals("Dog", text(dog, R.id.itemText));
		// With 500 points the Dog's buy button is disabled, not just refused.
		assertFalse(dog.findViewById(R.id.buyButton).isEnabled());
	}

	@Test
	public void medalsCountTheLevelsAtEachGradeAndTheButtonCloses() {
		// The statuses give one level at 1, one at 2 and three at 3 (levels 0, 1 and 11). Those
		// counts are the expected ones for grades 0, 1 and 2, and row 2 is the gold row.
		gameData.setLevelStatus(0, 3);
		gameData.setLevelStatus(1, 3);
		gameData.setLevelStatus(2, 2);
		gameData.setLevelStatus(3, 1);
		gameData.setLevelStatus(11, 3);
		MedalsScreen medals = Robolectric.buildActivity(MedalsScreen.class).setup().get();
		String[] counts = {"1", "1", "3"};
		for (int grade = 0; grade < counts.length; grade++)
			assertEquals(counts[grade], text(row(medals, R.id.medalList, grade), R.id.medalCount));
		assertEquals("Gold medals", text(row(medals, R.id.medalList, 2), R.id.medalText));

		medals.findViewById(R.id.startButton).performClick();
		assertTrue(medals.isFinishing());
	}

	private static View row(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		// A null convertView makes the adapter build a fresh row that is never attached to the
		// list.
		return view.getAdapter().getView(position, null, view);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
