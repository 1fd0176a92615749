/*
 * Robolectric tests of the title screen and the options, help and credits screens it opens, plus
 * the sound setting's effect on title music and on SoundManager. Each test writes GameData first,
 * builds screens with buildActivity and presses their buttons with performClick. Shadows report
 * the started activities, created media players, log entries and drawables the checks read.
 */
package com.solvania.shoottheducks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.game.media.SoundManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The title menu and the screens it opens: options, help and credits. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	private GameData gameData;

	@Before
	public void setUp() {
		// This GameData writes the same stored settings the screens read when built.
		gameData = new GameData(RuntimeEnvironment.getApplication());
	}

	@Test
	public void titleButtonsOpenTheirScreens() {
		TitleScreen title = Robolectric.buildActivity(TitleScreen.class).setup().get();
		// The button and screen arrays go in step, so button i must open screens[i].
		int[] buttons = {R.id.playButton, R.id.optionsButton, R.id.helpButton, R.id.creditsButton};
		Class<?>[] screens = {MapScreen.class, OptionsScreen.class, HelpScreen.class, AboutScreen.class};
		for (int i = 0; i < buttons.length; i++) {
			title.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the request off the queue, so each click is checked
			// against the screen that click started.
			assertEquals(screens[i].getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void titleMusicLoopsWhileTheTitleShowsAndStaysSilentWithSoundOff() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source gets a duration of 1000 and no preparation delay, so a created player
		// can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every player created during the test is collected, so the count shows how many were
		// made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		ActivityController<TitleScreen> title = Robolectric.buildActivity(TitleScreen.class).setup();
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		// The title screen makes one player, which plays and loops.
		assertTrue(players.get(0).isLooping());
		title.pause();
		// Pausing the title screen stops the music.
		assertFalse(players.get(0).isPlaying());

		gameData.setSound(false);
		Robolectric.buildActivity(TitleScreen.class).setup().pause();
		Robolectric.buildActivity(MapScreen.class).setup().pause();
		// With sound off, neither a new title screen nor the map makes a player, so the count
		// stays at 1.
		assertEquals(1, players.size());
	}

	@Test
	public void soundOffSilencesTheGameSounds() throws Exception {
		// a fresh process: the sounds load with this test's context
		Field context = SoundManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		// The static field is cleared by reflection; its name must match SoundManager's own, or
		// getDeclaredField throws NoSuchFieldException.
		context.set(null, null);
		SoundManager.loadSounds(RuntimeEnvironment.getApplication());

		SoundManager.playSound(SoundManager.GUNSHOT, 10);
		// A played sound shows here as one log entry under the tag SoundManager.
		assertEquals(1, ShadowLog.getLogsForTag("SoundManager").size());
		gameData.setSound(false);
		SoundManager.playSound(SoundManager.GUNSHOT, 10);
		// With sound off, playSound adds no log entry.
		assertEquals(1, ShadowLog.getLogsForTag("SoundManager").size());
	}

	@Test
	public void optionsShowTheStoredSettingsAndStoreEachChange() {
		// The stored values are set before the screen is built, so showSettings must display them.
		gameData.setDifficulty(2);
		gameData.setTargetMode(GameData.ACCELEROMETER_TARGET);
		gameData.setSound(false);
		gameData.setServerName("Robin");
		OptionsScreen options = Robolectric.buildActivity(OptionsScreen.class).setup().get();
		Spinner difficulty = (Spinner) options.findViewById(R.id.difficultySpinner);
		CheckBox sound = (CheckBox) options.findViewById(R.id.soundCheckbox);
		assertEquals(2, difficulty.getSelectedItemPosition());
		// Difficulty index 2 is named "Hard".
		assertEquals("Hard", difficulty.getSelectedItem().toString());
		assertEquals(R.id.accelerometer, ((RadioGroup) options.findViewById(R.id.targetMode)).getCheckedRadioButtonId());
		assertFalse(sound.isChecked());
		assertEquals("Robin", ((EditText) options.findViewById(R.id.playerName)).getText().toString());

		difficulty.setSelection(0);
		// The spinner reports a selection on the main looper, so idling lets onItemSelected store
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		options.findViewById(R.id.touch).performClick();
		// The click toggles the box from off to on.
		sound.performClick();
		assertEquals(0, gameData.getDifficulty());
		assertEquals(GameData.TOUCH_TARGET, gameData.getTargetMode());
		assertTrue(gameData.isSound());

		options.findViewById(R.id.clearButton).performClick();
		assertEquals(0, gameData.getTargetMode());
		assertEquals("Unnamed Hunter", gameData.getServerName());
		assertEquals(-1, ((RadioGroup) options.findViewById(R.id.targetMode)).getCheckedRadioButtonId());
		// After erasing, the mode is 0 with no radio button checked (-1), the server name is
		// "Unnamed Hunter" and the difficulty is 1.
		assertEquals(1, difficulty.getSelectedItemPosition());
	}

	@Test
	public void helpStepsThroughItsPages() {
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class).setup().get();
		ImageSwitcher pages = (ImageSwitcher) help.findViewById(R.id.imageSwitcher);
		assertEquals(R.drawable.help1, page(pages));
		help.findViewById(R.id.prevButton).performClick();
		// Previous on the first page stays on it.
		assertEquals(R.drawable.help1, page(pages));
		help.findViewById(R.id.nextButton).performClick();
		help.findViewById(R.id.nextButton).performClick();
		help.findViewById(R.id.nextButton).performClick();
		// Three nexts from the first page stop on the last of the three pages.
		assertEquals(R.drawable.help3, page(pages));
		help.findViewById(R.id.prevButton).performClick();
		assertEquals(R.drawable.help2, page(pages));
	}

	@Test
	public void creditsCloseWithTheirButton() {
		AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
		about.findViewById(R.id.startButton).performClick();
		assertTrue(about.isFinishing());
	}

	/** The page shown last; Robolectric's ViewAnimator shadow leaves it on the switcher's next view. */
	private static int page(ImageSwitcher pages) {
		// Reads the resource id the shown image's drawable was made from.
		return shadowOf(((ImageView) pages.getNextView()).getDrawable()).getCreatedFromResId();
	}
}
