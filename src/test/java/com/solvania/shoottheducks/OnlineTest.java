/*
 * Robolectric tests of the online features: the rankings screen, score submission and renaming
 * through NetworkManager, offline queueing, and PlayerScore's stream parsing. One score server
 * process runs for the whole class, and its printed port becomes the JVM's HTTP proxy, so the
 * app's URLs reach it unchanged. The server keeps its players in memory across tests, so tests
 * find their own entry by the id GameData holds rather than by list size or position. Each test
 * gets a fresh GameData and NetworkManager built on the Robolectric application.
 */
package com.solvania.shoottheducks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvania.shoottheducks.data.GameData;
import com.solvania.shoottheducks.data.NetworkManager;
import com.solvania.shoottheducks.data.PlayerScore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Rankings, score submission and renaming against the score server stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * Shared by every test in the class; only its first output line is ever read.
	 */
	private static Process server;
	private GameData gameData;
	private NetworkManager network;

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs the server source file with this JVM's own java launcher; port argument "0" lets
		// the server pick a free port. Stderr is merged, so the first line read is whatever the
		// process prints first.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/ScoreServer.java", "0").redirectErrorStream(true).start();
		// Blocks until the server prints "listening on PORT", which it does only after it has
		// started accepting requests.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// JVM-wide proxy settings route every plain HTTP request, including those NetworkManager
		// makes, to the local server. For example, "listening on 50123" gives proxy port "50123".
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", line.substring("listening on ".length()));
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
		// Cleared so that test classes run later in the same JVM connect directly again.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Before
	public void setUp() {
		gameData = new GameData(RuntimeEnvironment.getApplication());
		network = new NetworkManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aTabListsThePlayersInOrderWithThePlayersOwnRowHighlighted() throws Exception {
		// The name is set before the first score, because that score registers the player under
		// it.
		gameData.setServerName("Robin");
		network.addScore(700);
		// Other players' scores go straight to the server as raw submit requests, bypassing
		// NetworkManager.
		submit(network.registerPlayer("Ann", "US"), 900, 0);
		submit(network.registerPlayer("Ben", "US"), 100, 0);
		int cid = network.registerPlayer("Cid", "US");
		// Backdated eight days: the 1200 counts in Cid's total of 1500 but not in his last week,
		// which holds only the 300 sent next.
		submit(cid, 1200, Duration.ofDays(8).toMillis());
		submit(cid, 300, 0);
		RankingScreen ranking = Robolectric.buildActivity(RankingScreen.class).setup().get();
		// Lets main-looper work queued within the next second run before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ListView list = (ListView) ranking.findViewById(R.id.rankList);
		View own = null;
		// Starts at MAX_VALUE so the first row always passes the non-increasing check.
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int score = Integer.parseInt(text(row, R.id.scoreText));
			assertTrue(score <= last);
			last = score;
			// Ranks are 1-based list positions.
			assertEquals(String.valueOf(i + 1), text(row, R.id.rankText));
			assertNotNull(((ImageView) row.findViewById(R.id.countryFlag)).getDrawable());
			// The player's own row is found by the name set above. If no row matches, own stays
			// null and the next line fails.
			if (text(row, R.id.nameText).equals("Robin")) own = row;
		}
		// The own row is highlighted with ARGB 0xFFF88017.
		assertEquals(0xFFF88017, ((ColorDrawable) own.getBackground()).getColor());
		// Picks position 0 unless that entry is the player's own, in which case it picks 1, so the
		// recycled row always shows another player.
		int other = ((PlayerScore) list.getAdapter().getItem(0)).id == gameData.getServerId() ? 1 : 0;
		// Passing the highlighted row as the convertView checks that reuse resets its background
		// to color 0.
		View reused = list.getAdapter().getView(other, own, list);
		assertEquals(0, ((ColorDrawable) reused.getBackground()).getColor());

		// the Last 7 Days tab shows the week's points, in the server's order
		((TabHost) ranking.findViewById(R.id.ranksTabHost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		last = Integer.MAX_VALUE;
		boolean cidListed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int week = Integer.parseInt(text(row, R.id.scoreText));
			assertTrue(week <= last);
			last = week;
			// On this tab, the shown number is each entry's lastweek field.
			assertEquals(((PlayerScore) list.getAdapter().getItem(i)).lastweek, week);
			if (text(row, R.id.nameText).equals("Cid")) {
				// 300 and not 1500, because the 1200 is eight days old.
				assertEquals(300, week);
				cidListed = true;
			}
		}
		// Guards against the Cid check above never running.
		assertTrue(cidListed);
	}

	@Test
	public void theDefaultNameAsksForARealOneFirst() {
		// No name is set here, so the screen is expected to ask for one in a dialog holding a text
		// field.
		RankingScreen ranking = Robolectric.buildActivity(RankingScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Other dialogs may also be shown. Any dialog without an EditText is skipped.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			EditText name = nameField(shown.getWindow().getDecorView());
			if (name == null) continue;
			assertTrue(shown.isShowing());
			name.setText("Wilma");
			((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Two seconds let the rename and the list reload that follows it run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals("Wilma", gameData.getServerName());
		ListView list = (ListView) ranking.findViewById(R.id.rankList);
		boolean listed = false;
		// The new name must come back from the server's list, not only from local data.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			listed |= ((PlayerScore) list.getAdapter().getItem(i)).name.equals("Wilma");
		assertTrue(listed);
	}

	@Test
	public void optionsRenameThePlayerOnTheServer() {
		// Registers the player first, so the rename has a server id to target.
		network.addScore(50);
		OptionsScreen options = Robolectric.buildActivity(OptionsScreen.class).setup().get();
		((EditText) options.findViewById(R.id.playerName)).setText("Zelda");
		// The assertion follows with no looper idling, so the rename has to reach the server
		// during the click.
		options.findViewById(R.id.setNameButton).performClick();
		assertEquals("Zelda", own().name);
	}

	@Test
	public void anOnlineScoreRegistersThePlayerReachesTheServerAndRaisesTheCash() {
		network.addScore(500);
		// A nonzero id shows registration happened. The server hands out ids from 1 up.
		assertTrue(gameData.getServerId() != 0);
		assertEquals(500, own().score);
		// The same points also raise the local cash.
		assertEquals(500, gameData.getScore());
	}

	@Test
	public void anOfflineScoreIsQueuedAndSentWithItsOwnTimeByTheNextOnlineOne() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored later.
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		network.addScore(300);
		assertEquals(300, gameData.getScore());
		// Id 0 means no registration was attempted while offline.
		assertEquals(0, gameData.getServerId());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// online, but the server can't be reached: the queued score and the new one stay queued
		String port = System.getProperty("http.proxyPort");
		// Binds a free port and closes it right away, so proxy connections to that port are most
		// likely refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		network.addScore(100);
		System.setProperty("http.proxyPort", port);
		// Reaching the server sends all three scores: 300 + 100 + 200 = 600.
		network.addScore(200);
		assertEquals(600, gameData.getScore());
		PlayerScore own = own();
		assertEquals(600, own.score);
		// the queued scores count in the last 7 days only if their times came back intact
		assertEquals(600, own.lastweek);
	}

	@Test
	public void anIdPastOneByteComesBackWhole() {
		int id = 0;
		String name = null;
		// Registers players until an id reaches 0x80 (128), the first value with a byte's high bit
		// set. Earlier registrations count toward that, since ids rise by one per player.
		for (int i = 0; id < 0x80; i++)
			id = network.registerPlayer(name = "Duck" + i, "us");
		// The last name registered must come back with exactly the id that registration returned.
		for (PlayerScore score : network.getScores())
			if (score.name.equals(name)) assertEquals(score.id, id);
	}

	@Test
	public void aScoreArrivingAByteAtATimeIsReadWhole() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes one list entry as the server does: int id, then name and country as short length
		// plus Latin-1 bytes, then total and last-week ints.
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(7);
		out.writeShort(5);
		out.writeBytes("Robin");
		out.writeShort(2);
		out.writeBytes("us");
		out.writeInt(900);
		out.writeInt(300);
		// Returns at most one byte per read and reports nothing available, so a reader must loop
		// until each field is complete.
		InputStream trickle = new ByteArrayInputStream(bytes.toByteArray()) {
			@Override public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1)); }
			@Override public synchronized int available() { return 0; }
		};
		PlayerScore score = new PlayerScore();
		// ISO-8859-1 maps each byte to exactly one char.
		score.readFromStream(new InputStreamReader(trickle, "ISO-8859-1"));
		assertEquals("Robin", score.name);
		assertEquals("us", score.country);
		assertEquals(900, score.score);
		assertEquals(300, score.lastweek);
	}

	@Test
	public void withoutAConnectionAnAlertClosesTheRankings() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RankingScreen ranking = Robolectric.buildActivity(RankingScreen.class).setup().get();
		// The alert is already shown once setup returns.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet connection!", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's queued work, including the finish, run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ranking.isFinishing());
	}

	/** The player's entry in the server's global list. */
	private PlayerScore own() {
		// Throws if the player's id is not listed, for example while it is still 0.
		for (PlayerScore score : network.getScores())
			if (score.id == gameData.getServerId()) return score;
		throw new AssertionError("player not listed");
	}

	private static void submit(int id, int points, long age) throws Exception {
		// The first query key, "s", selects the server's submit operation. t is the time in ms,
		// backdated by age; v is the points and p is the player id.
		new URL(NetworkManager.ROOT_URL + "?s&t=" + (System.currentTimeMillis() - age) + "&v=" + points + "&p=" + id)
				.openStream().close();
	}

	/**
	 * Depth-first search returning the first EditText in the tree, or null if there is none.
	 */
	private static EditText nameField(View view) {
		if (view instanceof EditText) return (EditText) view;
		// The instanceof check ends the loop at once for a view that has no children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = nameField(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
