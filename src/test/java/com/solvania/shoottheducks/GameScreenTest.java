/*
 * Robolectric tests that play a round of GameScreen and the briefing, aim-choice and result
 * screens around it. Each test stores settings in GameData and opens the game with start(), which
 * answers the briefing and calls the scene's onInit. The test then moves the round on itself: each
 * update() calls onUpdate(50) and idles the main looper. A duck is found by drawing a frame into a
 * bitmap and searching it for duck colours, then aimed at with a touch or a tilt. The ammunition
 * and crosshair are read from static fields of BulletsManager and TargetManager, and the last test
 * runs GameView's own loop thread with a stub scene.
 */
package com.solvania.shoottheducks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.game.GameView;
import com.solvania.shoottheducks.game.SceneManager;
import com.solvania.shoottheducks.game.actors.BulletsManager;
import com.solvania.shoottheducks.game.actors.TargetManager;
import com.solvania.shoottheducks.game.scenes.GameScene;

import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/** The round and the screens around it, driven as the game loop and the player would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
	/**
	 * findDuck compares pixels to these exact ARGB values, so they must match the colours the
	 * scene draws a duck with, to the bit.
	 */
	private static final int[] DUCK_COLOURS = {0xFF785028, 0xFF8C5F32, 0xFF64411E};
	private GameData gameData;
	/**
	 * game, view and scene are set by start() and used by every helper below, so start() must come
	 * before touch, update or findDuck.
	 */
	private GameScreen game;
	private GameView view;
	private SceneManager scene;

	@Before
	public void setUp() {
		// GameData on the application context reads and writes the same stored settings that the
		// screens built below read.
		gameData = new GameData(RuntimeEnvironment.getApplication());
		// offline, so that a finished round queues its score instead of reaching for the server
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means the device is offline.
		shadowOf(network).setActiveNetworkInfo(null);
	}

	@Test
	public void briefingShowsTheLevelsQuotaAndTimeAndContinueStartsTheRound() {
		// Level index 5 shows a quota of 10 ducks and 40 on the clock.
		LevelBriefingScreen briefing = Robolectric.buildActivity(LevelBriefingScreen.class,
				new Intent().putExtra("level", 5)).setup().get();
		assertEquals("10", text(briefing, R.id.duckCount));
		assertEquals("40", text(briefing, R.id.duckTimer));
		// The description is looked up in levelDescription by the same level index.
		assertEquals(briefing.getResources().getStringArray(R.array.levelDescription)[5], text(briefing, R.id.levelText));

		gameData.setTargetMode(GameData.TOUCH_TARGET);
		start(5);
		// The score reads as a two-digit count of downed ducks over the quota.
		assertEquals("00/10", text(game, R.id.scoreView));
		assertEquals("40", text(game, R.id.timerView));
	}

	@Test
	public void aimChoiceIsAskedOnceAndStored() {
		// No aim mode is stored yet, so GameScreen asks for TargetScreen before anything else.
		game = Robolectric.buildActivity(GameScreen.class, new Intent().putExtra("level", 0)).setup().get();
		Intent choice = started(game, TargetScreen.class);
		TargetScreen target = Robolectric.buildActivity(TargetScreen.class, choice).setup().get();
		target.findViewById(R.id.touchscreenButton).performClick();
		assertEquals(GameData.TOUCH_TARGET, gameData.getTargetMode());
		// The aim screen's result is handed back by hand, since Robolectric does not return it on
		// its own.
		shadowOf(game).receiveResult(choice, shadowOf(target).getResultCode(), shadowOf(target).getResultIntent());
		view = (GameView) game.findViewById(R.id.gameView);
		touch(new Point(100, 60));
		// In touch mode the crosshair's x follows the touch straight away: a touch at 100 puts it
		// at 100.
		assertEquals(100, TargetManager.x);

		// A second GameScreen on the same stored data asks only for the briefing, which shows the
		// choice was kept.
		GameScreen next = Robolectric.buildActivity(GameScreen.class, new Intent().putExtra("level", 0)).setup().get();
		assertNotNull(started(next, LevelBriefingScreen.class));
		// started() has already used up this activity's queue looking for the briefing, and a
		// TargetScreen request would have been found, so null means it was never asked for.
		assertNull(started(next, TargetScreen.class));
	}

	@Test
	public void aDuckUnderTheTouchedCrosshairIsShotUntilTheBulletsRunOutThenTheGunReloads() {
		gameData.setTargetMode(GameData.TOUCH_TARGET);
		// Level 2 has a quota of 7, and the loop below shows the gun holds six bullets.
		start(2);
		for (int shot = 1; shot <= 6; shot++) {
			shootWith(false);
			assertEquals(String.format("%02d/7", shot), text(game, R.id.scoreView));
		}
		// After six shots the gun is empty.
		assertEquals(0, BulletsManager.bulletCount);
		Point duck = waitForDuck();
		// With no bullets a touch on a duck fires nothing, so the score stays at 06.
		touch(duck);
		update(1);
		assertEquals("06/7", text(game, R.id.scoreView));
		// Twenty-two updates after the last shot the gun holds six bullets again.
		update(21);
		assertEquals(6, BulletsManager.bulletCount);
		// The clock has moved down from 40 during the round.
		assertTrue(Integer.parseInt(text(game, R.id.timerView)) < 40);
	}

	@Test
	public void tiltingMovesTheCrosshairOntoADuckAndShootsIt() {
		gameData.setTargetMode(GameData.ACCELEROMETER_TARGET);
		start(0);
		// In accelerometer mode a touch does not move the crosshair, which stays at the canvas's
		// centre x.
		touch(new Point(0, 0));
		assertEquals(GameScene.canvasWidth / 2, TargetManager.x);
		shootWith(true);
		assertEquals("01/5", text(game, R.id.scoreView));
	}

	@Test
	public void whistleAndBombUseUpTheStoredItemsAndTheBombDownsEveryDuck() {
		gameData.setTargetMode(GameData.TOUCH_TARGET);
		// Items are stored before start() so the round shows their buttons.
		gameData.setItemCount(GameData.WHISTLE_ITEM, 1);
		gameData.setItemCount(GameData.BOMB_ITEM, 2);
		start(0);
		View whistle = game.findViewById(R.id.whistleButton);
		View bomb = game.findViewById(R.id.bombButton);

		whistle.performClick();
		assertEquals(0, gameData.getItemCount(GameData.WHISTLE_ITEM));
		// With no whistle left its button is hidden.
		assertEquals(View.INVISIBLE, whistle.getVisibility());
		update(30);
		shootWith(false);
		assertEquals("01/5", text(game, R.id.scoreView));
		bomb.performClick();
		assertEquals(1, gameData.getItemCount(GameData.BOMB_ITEM));
		// One bomb is left, so its button stays shown.
		assertEquals(View.VISIBLE, bomb.getVisibility());
		update(30);
		// six ducks drawn by the whistle and one from the regular spawn, all downed; the one shot
		// before the bomb, still falling, counts once
		assertEquals("07/5", text(game, R.id.scoreView));

		bomb.performClick();
		assertEquals(0, gameData.getItemCount(GameData.BOMB_ITEM));
		// The last bomb used hides the button.
		assertEquals(View.INVISIBLE, bomb.getVisibility());
	}

	@Test
	public void meetingTheQuotaShowsTheCompleteScreenAndContinueStoresTheGrade() {
		gameData.setTargetMode(GameData.TOUCH_TARGET);
		gameData.setItemCount(GameData.WHISTLE_ITEM, 1);
		gameData.setItemCount(GameData.BOMB_ITEM, 1);
		start(0);
		game.findViewById(R.id.whistleButton).performClick();
		update(30);
		game.findViewById(R.id.bombButton).performClick();
		// The whistle draws ducks in and the bomb downs them, which takes level 0 past its quota
		// of 5.
		update(30);

		Intent result = started(game, LevelResultScreen.class);
		// A default of true means the assertion passes only if the extra is really there and
		// false.
		assertFalse(result.getBooleanExtra("failed", true));
		// the bomb takes the count past the quota, one duck at a time, and the round ends once
		assertNull(started(game, LevelResultScreen.class));
		LevelResultScreen screen = answer(result, R.id.continueButton);
		// Values the result screen shows for this round: 2 bonus, 3800 bonus points and 5 ducks.
		assertEquals("2", text(screen, R.id.bonusCount));
		assertEquals("3800", text(screen, R.id.bonusPoints));
		assertEquals("5", text(screen, R.id.duckCount));

		// Continue stores grade 3 for level 0.
		assertEquals(3, gameData.getLevelStatus(0));
		// The stored score is 140 plus the 3800 bonus shown on the result screen.
		assertEquals(140 + 3800, gameData.getScore());
		assertTrue(game.isFinishing());
	}

	@Test
	public void theClockFailsTheRoundAtZeroRestartStartsOverAndContinueNeverLowersTheGrade() {
		gameData.setTargetMode(GameData.TOUCH_TARGET);
		// An earlier grade of 2 is stored for level 0.
		gameData.setLevelStatus(0, 2);
		start(0);
		update(30);
		// Thirty updates take the clock from 40 to 39.
		assertEquals("39", text(game, R.id.timerView));
		// Another 39 × 30 updates run the clock to zero, and the round is failed.
		update(39 * 30);
		Intent result = started(game, LevelResultScreen.class);
		assertTrue(result.getBooleanExtra("failed", false));
		// The start button restarts the round: the clock is back at 40 and GameScreen stays open.
		answer(result, R.id.startButton);
		assertEquals("40", text(game, R.id.timerView));
		assertFalse(game.isFinishing());

		// A full 40 × 30 updates fail the new round too; continuing from that failure leaves the
		// stored grade at 2.
		update(40 * 30);
		answer(started(game, LevelResultScreen.class), R.id.continueButton);
		assertEquals(2, gameData.getLevelStatus(0));
		assertTrue(game.isFinishing());
	}

	@Test
	public void theLoopCountsNoPausedTimeAndAnEarlyStopStillEndsIt() throws Exception {
		// The semaphore starts with no permits, so the stub's onInit blocks until the test
		// releases one; the test uses this to decide when scene setup ends.
		final Semaphore init = new Semaphore(0);
		// One-element arrays serve as counters the anonymous scene writes from the loop thread and
		// the test reads.
		final long[] longest = {0}, updates = {0};
		final GameView loop = new GameView(RuntimeEnvironment.getApplication(), null);
		// The stub scene records the largest time ever passed to onUpdate and counts the calls.
		loop.setSceneManager(new SceneManager(RuntimeEnvironment.getApplication(), null) {
			@Override public void onInit() { init.acquireUninterruptibly(); }
			@Override public void onDrawFrame(Canvas canvas) {}
			@Override public void onUpdate(long time) { longest[0] = Math.max(longest[0], time); updates[0]++; }
		});
		// One permit lets the first onInit return at once.
		init.release();
		loop.surfaceCreated(loop.getHolder());
		// Losing window focus pauses the loop that surfaceCreated started.
		loop.onWindowFocusChanged(false);
		Thread.sleep(1500);
		// The maximum and the count are reset after the pause, so only updates after focus returns
		// are judged.
		longest[0] = 0;
		long seen = updates[0];
		loop.onWindowFocusChanged(true);
		while (updates[0] < seen + 2) Thread.sleep(10);
		// After 1500 ms paused, the first updates after resuming must each get less than 700, so
		// the paused time was not passed to onUpdate.
		assertTrue("pause counted as play: " + longest[0], longest[0] < 700);
		loop.surfaceDestroyed(loop.getHolder());

		// the surface goes while the scene is still being set up
		loop.surfaceCreated(loop.getHolder());
		// surfaceDestroyed waits for the loop to end, and onInit is blocked with no permit, so it
		// runs on its own thread to keep the test going.
		Thread stop = new Thread(() -> loop.surfaceDestroyed(loop.getHolder()));
		stop.start();
		while (stop.getState() != Thread.State.WAITING) Thread.sleep(10);
		// The permit lets onInit return; the stopping thread must then end within 3 seconds.
		init.release();
		stop.join(3000);
		assertFalse(stop.isAlive());
	}

	/** Opens GameScreen for a level and closes its briefing as the player would. */
	private void start(int level) {
		// Setting up GameScreen makes it request the briefing first.
		game = Robolectric.buildActivity(GameScreen.class, new Intent().putExtra("level", level)).setup().get();
		Intent request = started(game, LevelBriefingScreen.class);
		LevelBriefingScreen briefing = Robolectric.buildActivity(LevelBriefingScreen.class, request).setup().get();
		briefing.findViewById(R.id.continueButton).performClick();
		// Passing the briefing's result back starts the round.
		shadowOf(game).receiveResult(request, shadowOf(briefing).getResultCode(), shadowOf(briefing).getResultIntent());
		view = (GameView) game.findViewById(R.id.gameView);
		scene = view.getSceneManager();
		// onInit is called by the test itself so the scene is set up before update() drives it.
		scene.onInit();
	}

	/** Opens the result screen that GameScreen asked for, presses a button and hands its answer back. */
	private LevelResultScreen answer(Intent result, int button) {
		// The result screen is built from the intent GameScreen requested, so it gets extras such
		// as failed.
		LevelResultScreen screen = Robolectric.buildActivity(LevelResultScreen.class, result).setup().get();
		screen.findViewById(button).performClick();
		shadowOf(game).receiveResult(result, shadowOf(screen).getResultCode(), null);
		return screen;
	}

	/**
	 * Takes started requests off the activity's queue until one is for the given screen. Requests
	 * before it are dropped, and null means none matched, so a second call for the same screen
	 * checks it was asked for only once.
	 */
	private static Intent started(Activity activity, Class<?> screen) {
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent().getClassName().equals(screen.getName())) return next.intent;
		}
		return null;
	}

	private void update(int times) {
		for (int i = 0; i < times; i++) {
			scene.onUpdate(50);
			// Idling the main looper after each update runs the UI changes the update posted, such
			// as the score and timer text.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Where a duck is drawn on the next frame: the first duck pixel from the top. */
	private Point findDuck() {
		// The bitmap is the size of the scene's canvas, so pixel positions match touch positions.
		Bitmap frame = Bitmap.createBitmap(GameScene.canvasWidth, GameScene.canvasHeight, Bitmap.Config.ARGB_8888);
		scene.onDrawFrame(new Canvas(frame));
		int width = frame.getWidth();
		int[] pixels = new int[width * frame.getHeight()];
		frame.getPixels(pixels, 0, width, 0, 0, width, frame.getHeight());
		// Scans row by row from the top; on a 480-wide frame, index 961 is x 1 and y 2, returned
		// as (1, 7), 5 pixels down into the duck.
		for (int i = 0; i < pixels.length; i++)
			for (int colour : DUCK_COLOURS)
				if (pixels[i] == colour) return new Point(i % width, i / width + 5);
		return null;
	}

	private Point waitForDuck() {
		// Gives up after 1000 updates with no duck drawn.
		for (int i = 0; i < 1000; i++) {
			Point duck = findDuck();
			if (duck != null) return duck;
			update(1);
		}
		throw new AssertionError("no duck came");
	}

	private void touch(Point at) {
		// A single down event at the point, with down and event time 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
	}

	/** Tilts so that the crosshair's destination is the given point, as the orientation sensor would. */
	private void tilt(Point at) {
		int cx = GameScene.canvasWidth / 2, cy = GameScene.canvasHeight / 2;
		// Offsets from the canvas centre, scaled by a thirtieth of the half-size with integer
		// division. On a 480 × 320 canvas, cx is 240 and cy is 160. For the point (120, 200), dX
		// is 120 / 8 = 15 and dY is 40 / 5 = 8.
		float dX = (cx - at.x) / (float) (cx / 30), dY = (at.y - cy) / (float) (cy / 30);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// An all-zero reading comes first, then the offset reading is sent 300 times.
		view.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, 0}).build());
		for (int i = 0; i < 300; i++)
			view.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {0, dX + 0.5f, dY + 0.5f}).build());
	}

	/** Aims at a duck until the gun fires, and checks that one bullet is gone. */
	private void shootWith(boolean tilt) {
		int bullets = BulletsManager.bulletCount;
		// Each try looks for the duck again, since ducks move, aims and steps once; 500 tries
		// without a shot fail the test.
		for (int tries = 0; BulletsManager.bulletCount == bullets; tries++) {
			assertTrue("never fired", tries < 500);
			Point duck = waitForDuck();
			if (tilt) tilt(duck); else touch(duck);
			update(1);
		}
		// Exactly one bullet was used.
		assertEquals(bullets - 1, BulletsManager.bulletCount);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
