/*
 * Stand-in for the game's score server (not part of the app): serves the score protocol that
 * NetworkManager and RankingScreen speak, from what it is sent, held in memory, plus one
 * placeholder PNG for every flag. The app's URLs stay as written: start the app with
 * http.proxyHost/http.proxyPort pointing here and its requests arrive as proxy requests.
 *
 * Run: java stubs/server/ScoreServer.java PORT   (PORT 0 picks a free one; loopback only)
 * It prints "listening on PORT" once it accepts requests.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ScoreServer {
	static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	static class Player {
		int id;
		String name, country;
		int score;
		/** Each submission as {time, points}, for the last 7 days' score. */
		List<long[]> submissions = new ArrayList<>();

		int lastWeek(long now) {
			int sum = 0;
			for (long[] s : submissions)
				if (s[0] > now - WEEK) sum += s[1];
			return sum;
		}
	}

	private final Map<Integer, Player> players = new LinkedHashMap<>();
	private final byte[] flag;

	ScoreServer() throws IOException {
		BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 24; x++)
				image.setRGB(x, y, 0x3366CC);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		flag = png.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/shoottheduck/", scores::handle);
		server.start();
		System.out.println("listening on " + server.getAddress().getPort());
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.startsWith("/shoottheduck/flags/") && path.endsWith(".png")) {
			body = flag;
		} else if (path.equals("/shoottheduck/scorev2.php")) {
			body = answer(exchange.getRequestURI().getRawQuery(), System.currentTimeMillis());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	synchronized byte[] answer(String query, long now) throws IOException {
		Map<String, String> params = new HashMap<>();
		String op = "";
		if (query != null) {
			for (String part : query.split("&")) {
				int eq = part.indexOf('=');
				String key = eq < 0 ? part : part.substring(0, eq);
				if (op.isEmpty()) op = key;
				params.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Player player = players.get(parseInt(params.get("p")));
		switch (op) {
			case "r":
				// ids are handed out from 1 up
				Player created = new Player();
				created.id = players.size() + 1;
				created.name = params.getOrDefault("n", "");
				created.country = params.getOrDefault("c", "");
				players.put(created.id, created);
				out.writeInt(created.id);
				break;
			case "rn":
				if (player != null) player.name = params.getOrDefault("n", player.name);
				break;
			case "s":
				if (player != null) {
					int points = parseInt(params.get("v"));
					player.score += points;
					player.submissions.add(new long[] {parseLong(params.get("t")), points});
				}
				break;
			default:
				List<Player> list = new ArrayList<>();
				for (Player p : players.values())
					if (!op.equals("qc") || p.country.equalsIgnoreCase(params.get("qc"))) list.add(p);
				if (op.equals("ql"))
					list.sort(Comparator.comparingInt((Player p) -> p.lastWeek(now)).reversed());
				else
					list.sort(Comparator.comparingInt((Player p) -> p.score).reversed());
				out.writeInt(list.size());
				for (Player p : list) {
					out.writeInt(p.id);
					writeString(out, p.name);
					writeString(out, p.country);
					out.writeInt(p.score);
					out.writeInt(p.lastWeek(now));
				}
		}
		return bytes.toByteArray();
	}

	private static void writeString(DataOutputStream out, String text) throws IOException {
		byte[] latin = text.getBytes(StandardCharsets.ISO_8859_1);
		out.writeShort(latin.length);
		out.write(latin);
	}

	private static int parseInt(String value) {
		return (int) parseLong(value);
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}
}
