// Stand-in for the game's score server (a game's server is not rebuilt here). It keeps in memory
// what the app sends: players, their best levels per game, and progress handed from one device to
// another, and answers the app's requests from that. It listens on 127.0.0.1 and takes requests as
// an HTTP proxy does (absolute URLs), so the app's fixed host names reach it through the JVM's
// http.proxyHost/http.proxyPort settings.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ScoreServer {
	static final int GAMES = 60, RANK_ROWS = 1000, CHUNKS = 5;

	final HttpServer http;
	final Map<Integer, String> names = new HashMap<>();
	/** best level per game and player id */
	final List<Map<Integer, Integer>> scores = new ArrayList<>();
	int nextId = 1;
	/** the rank files' version: every score change makes new files */
	int rankId = 1;

	/** a device's progress being handed on, under its code */
	static class Transfer {
		final StringBuilder data = new StringBuilder();
		int chunks;
		String code;
		boolean taken;
	}

	final Map<Integer, Transfer> transfers = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	public ScoreServer(int port) throws IOException {
		for (int g = 0; g < GAMES; g++)
			scores.add(new HashMap<>());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/logic/data_rank.php", ex -> answer(ex, rank(query(ex))));
		http.createContext("/logic/data_trans.php", ex -> answer(ex, trans(query(ex))));
		http.createContext("/logic/game_data/", this::rankFile);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the proxy properties so that this JVM's http requests come here. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** The best level that player id has sent for game g, 0 for none. */
	public synchronized int score(int g, int id) {
		return scores.get(g).getOrDefault(id, 0);
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	static void answer(HttpExchange ex, String text) throws IOException {
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Registration and rank upload: s=-game-score-first..., c=id (0: new player), n=name. */
	public synchronized String rank(Map<String, String> q) {
		int id = number(q.getOrDefault("c", "0"));
		if (id <= 0 || !names.containsKey(id))
			id = nextId++;
		names.put(id, q.getOrDefault("n", ""));
		String[] s = q.getOrDefault("s", "").split("-");
		for (int i = 1; i + 1 < s.length; i += 3) {
			int g = number(s[i]), score = number(s[i + 1]);
			if (g >= 0 && g < GAMES && score > 0 && !Integer.valueOf(score).equals(scores.get(g).get(id))) {
				scores.get(g).put(id, score);
				rankId++;
			}
		}
		return "ok:" + id + ":" + rankId + ":" + (GAMES - 1);
	}

	/** game_data/data_<g>.zip: the game's best 1000, one entry data_<g>.dat. */
	void rankFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		int g = file.matches("data_\\d+\\.zip") ? number(file.substring(5, file.length() - 4)) : -1;
		if (g < 0 || g >= GAMES) {
			send(ex, 404, new byte[0]);
			return;
		}
		byte[] text = rankText(g).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			// stored, so that the sizes stand in the entry's local header
			ZipEntry e = new ZipEntry("data_" + g + ".dat");
			CRC32 crc = new CRC32();
			crc.update(text);
			e.setMethod(ZipEntry.STORED);
			e.setSize(text.length);
			e.setCompressedSize(text.length);
			e.setCrc(crc.getValue());
			out.putNextEntry(e);
			out.write(text);
			out.closeEntry();
		}
		send(ex, 200, zip.toByteArray());
	}

	synchronized String rankText(int g) {
		List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(scores.get(g).entrySet());
		rows.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
		sb.append(':').append(rows.size());
		for (int i = 0; i < RANK_ROWS; i++) {
			if (i < rows.size())
				sb.append(':').append(rows.get(i).getValue()).append(':').append(rows.get(i).getKey()).append(':')
						.append(names.get(rows.get(i).getKey()));
			else
				sb.append(":0:0:");
		}
		return sb.toString();
	}

	/** Progress moved to another device: A uploads it in chunks and gets a code, B takes it with the code. */
	public synchronized String trans(Map<String, String> q) {
		int id = number(q.getOrDefault("c", "0"));
		String p = q.getOrDefault("p", ""), d = q.getOrDefault("d", "");
		Transfer t = transfers.get(id);
		switch (d) {
		case "check":
			return t == null ? "ok:del_over" : t.taken ? "ok:del_need" : "ok:check";
		case "no":
			if (t != null && t.taken)
				return "ok:del_need";
			transfers.remove(id);
			return "ok:del_over";
		case "del_A":
			transfers.remove(id);
			return "ok:del_over_A";
		case "add_B":
		case "add_B_ok":
			Transfer b = byCode(p);
			if (b == null)
				return "ok:code_error";
			if (d.equals("add_B"))
				return "ok:" + b.data;
			b.taken = true;
			return "ok:add_B_over";
		default:
			int chunk = number(p);
			if (chunk == 0) {
				t = new Transfer();
				transfers.put(id, t);
			}
			if (t == null || t.code != null || chunk != t.chunks)
				return "ok:add_re";
			t.data.append(d);
			if (++t.chunks < CHUNKS)
				return "ok:add";
			t.code = newCode();
			return "ok:" + t.code;
		}
	}

	Transfer byCode(String code) {
		for (Transfer t : transfers.values())
			if (code.equals(t.code) && !t.taken)
				return t;
		return null;
	}

	String newCode() {
		String digits = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++)
			sb.append(digits.charAt(random.nextInt(digits.length())));
		return sb.toString();
	}

	/** Runs the stand-in on its own: java -cp target/classes server.ScoreServer [port] */
	public static void main(String[] args) throws IOException {
		ScoreServer s = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("score server stand-in on 127.0.0.1:" + s.port());
	}
}
