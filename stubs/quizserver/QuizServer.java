// Stand-in for the quiz game's server, which cannot be had here. It speaks what MiServer asks and
// reads (see README): users, hearts, diamonds, answers and competitions live in memory, questions
// and competitions come from quiz-data.txt beside this file, and every answer is computed from that
// state and the request. It also serves the version file, the apk, the notice page and the images.
// The app reaches it through the platform's HTTP proxy setting, so its requests carry the app's own
// URLs. Run on its own: java -cp target/classes quizserver.QuizServer [port]
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuizServer {
	public static final int HEARTS_MAX = 5;
	public static final int PRICE = 10;

	static class User {
		String uid, mac, name, signedOn = "";
		int hearts, money, answered;
		final Set<String> shares = new HashSet<String>();
		final Map<String, Integer> attempts = new HashMap<String, Integer>();
	}

	static class Competition {
		String[] fields; // id, image, start, end, state, title, introduction, attempts, cost
		final List<String[]> questions = new ArrayList<String[]>(); // id, text, answer, image
		final Map<String, Integer> best = new LinkedHashMap<String, Integer>(); // name -> time
	}

	private final File dir;
	private final List<String[]> questions = new ArrayList<String[]>();
	private final Map<String, Competition> competitions = new LinkedHashMap<String, Competition>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final List<User> users = new ArrayList<User>();
	private String[] rewards = { "5", "0", "3" };
	private int startHearts = HEARTS_MAX, startMoney = 20;
	private HttpServer server;
	/** The version the version file announces; a setting of the stand-in. */
	public volatile String version = System.getProperty("quiz.version", "1.0");

	public QuizServer(File dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(new File(dir, "quiz-data.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
			if (f[0].equals("user")) {
				startHearts = Integer.parseInt(f[1]);
				startMoney = Integer.parseInt(f[2]);
			} else if (f[0].equals("reward")) {
				rewards = rest;
			} else if (f[0].equals("q")) {
				questions.add(rest);
			} else if (f[0].equals("c")) {
				Competition c = new Competition();
				c.fields = rest;
				competitions.put(rest[0], c);
			} else if (f[0].equals("cq")) {
				competitions.get(f[1]).questions.add(java.util.Arrays.copyOfRange(f, 2, f.length));
			} else if (f[0].equals("r")) {
				competitions.get(f[1]).best.put(f[2], Integer.parseInt(f[3]));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("quiz.port", 18480);
		new QuizServer(new File(System.getProperty("quiz.dir", "stubs/quizserver"))).start(port);
		System.out.println("quiz server stand-in on 127.0.0.1:" + port);
	}

	public QuizServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			if (path == null || ex.getRequestMethod().equals("CONNECT")) {
				status = 502; // only the quiz game's own hosts are served here
				body = "no route".getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/st8")) {
				body = api(query(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".json")) {
				body = ("{\"av\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".apk")) {
				body = new byte[64 * 1024];
				type = "application/vnd.android.package-archive";
			} else if (path.endsWith(".html")) {
				body = "<html><body><h3>今日公告</h3><p>每天都有新题。</p></body></html>".getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				File image = new File(new File(dir, "images"), new File(path).getName());
				if (image.isFile()) {
					body = Files.readAllBytes(image.toPath());
					type = "image/png";
				} else {
					status = 404;
					body = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	synchronized String api(Map<String, String> q) {
		String scr = q.getOrDefault("scr", "");
		if (scr.equals("login02")) {
			return login(q.get("account"), q.getOrDefault("mac", ""));
		}
		User u = sessions.get(q.get("sid"));
		if (u == null) {
			return answer("10000");
		}
		String id = q.get("id");
		Competition c = id == null ? null : competitions.get(id);
		switch (scr) {
		case "s0101":
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String first = today.equals(u.signedOn) ? "0" : "1";
			u.signedOn = today;
			return answer("00200", group(item(first)));
		case "s03":
			List<String[]> items = new ArrayList<String[]>();
			for (Competition each : competitions.values()) {
				String[] f = each.fields;
				items.add(new String[] { f[0], f[1], f[2], f[3], f[4], f[5] });
			}
			return answer("00200", group(items.toArray(new String[0][])), group(item(String.valueOf(sessions.size()))));
		case "s01":
			int ahead = 0;
			for (User other : users) {
				ahead += other.answered > u.answered ? 1 : 0;
			}
			return answer("00200", group(item(u.name, "" + u.hearts, "" + u.money, "" + u.answered)),
					group(item("" + ahead)), group(item(rewards[0]), item(rewards[1]), item(rewards[2])));
		case "s02":
			int offset = Integer.parseInt(q.get("offset")), limit = Integer.parseInt(q.get("limit"));
			List<String[]> page = new ArrayList<String[]>();
			for (int i = offset; i < questions.size() && i < offset + limit; i++) {
				page.add(questions.get(i));
			}
			return answer("00200", group(page.toArray(new String[0][])));
		case "s0201":
			return upAnswers(u, q);
		case "s0202":
			if (u.hearts <= 0) {
				return answer("10200");
			}
			u.hearts--;
			return answer("00201", group(item(u.name, "" + u.hearts)));
		case "s0203":
			if (u.money < PRICE) {
				return answer("10203");
			}
			u.money -= PRICE;
			u.hearts = Math.min(HEARTS_MAX, u.hearts + 1);
			return answer("00202", group(item("" + u.money)));
		case "s0301":
			return competitionInfo(u, c);
		case "s030103":
			List<String[]> play = new ArrayList<String[]>();
			if (c != null && attempts(u, c) > 0) {
				u.attempts.put(id, attempts(u, c) - 1);
				play.addAll(c.questions);
			}
			return answer("00203", group(play.toArray(new String[0][])), group(item("" + u.money, "" + u.money / PRICE)));
		case "s030101":
			if (u.money < PRICE) {
				return answer("10203");
			}
			u.money -= PRICE;
			return answer("00205", group(item("" + u.money)));
		case "s030102":
			int time = Integer.parseInt(q.get("cnt"));
			Integer best = c.best.get(u.name);
			if (best == null || time < best) {
				c.best.put(u.name, time);
			}
			return answer("00204", group(item("" + rank(c, u.name))));
		case "s030104":
			int coin = Integer.parseInt(q.get("coin"));
			if (c == null || u.money < coin) {
				return answer("10206");
			}
			u.money -= coin;
			u.attempts.put(id, attempts(u, c) + 1);
			return answer("00206");
		case "share01":
			String shared = q.containsKey("qid") ? "q" + q.get("qid") : "c" + q.get("bid");
			if (!u.shares.add(shared)) {
				return answer("10204");
			}
			u.money++;
			return answer("00207");
		default:
			return answer("10000");
		}
	}

	private String login(String account, String mac) {
		User u = null;
		for (User each : users) {
			if ((account != null && account.equals(each.uid)) || (account == null && !mac.isEmpty() && mac.equals(each.mac))) {
				u = each;
			}
		}
		if (u == null) {
			u = new User();
			u.uid = String.valueOf(10001 + users.size());
			u.mac = mac;
			u.name = "玩家" + u.uid;
			u.hearts = startHearts;
			u.money = startMoney;
			users.add(u);
		}
		String sid = "s" + u.uid + "x" + Long.toHexString(System.nanoTime());
		sessions.put(sid, u);
		return "{\"code\":\"00200\",\"sid\":\"" + sid + "\",\"account\":\"" + u.uid + "\",\"uid\":\"" + u.uid + "\"}";
	}

	private String upAnswers(User u, Map<String, String> q) {
		try {
			String[] ids = q.get("qid").split(":"), answers = q.get("ans").split(":");
			int exp = Integer.parseInt(q.get("exp")), count = Integer.parseInt(q.get("cnt"));
			for (int i = 0; i < ids.length && i < answers.length; i++) {
				for (String[] question : questions) {
					if (question[0].equals(ids[i])) {
						int col = "yes".equals(answers[i]) ? 4 : 5;
						question[col] = String.valueOf(Integer.parseInt(question[col]) + 1);
					}
				}
			}
			u.money += exp;
			u.answered = count;
			return answer("00200");
		} catch (RuntimeException e) {
			return answer("10200");
		}
	}

	private String competitionInfo(User u, Competition c) {
		if (c == null) {
			return answer("10000");
		}
		Integer best = c.best.get(u.name);
		List<String[]> ranking = new ArrayList<String[]>();
		for (Map.Entry<String, Integer> e : sorted(c)) {
			ranking.add(new String[] { "" + (ranking.size() + 1), e.getKey(), "" + e.getValue() });
		}
		String[] f = c.fields;
		return answer("00200", group(item(f[0], f[6], "" + attempts(u, c), best == null ? "0" : "" + rank(c, u.name),
				best == null ? "0" : "" + best, f[8])), group(ranking.toArray(new String[0][])));
	}

	private int attempts(User u, Competition c) {
		Integer left = u.attempts.get(c.fields[0]);
		return left == null ? Integer.parseInt(c.fields[7]) : left;
	}

	private static List<Map.Entry<String, Integer>> sorted(Competition c) {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(c.best.entrySet());
		list.sort(Map.Entry.comparingByValue());
		return list;
	}

	private static int rank(Competition c, String name) {
		int rank = 1;
		for (Map.Entry<String, Integer> e : sorted(c)) {
			if (e.getKey().equals(name)) {
				return rank;
			}
			rank++;
		}
		return 0;
	}

	private static String[] item(String... vals) {
		return vals;
	}

	private static String[][] group(String[]... items) {
		return items;
	}

	/** An answer with no groups, such as an error, carries no list at all. */
	private static String answer(String code, String[][]... groups) {
		if (groups.length == 0) {
			return "{\"code\":\"" + code + "\"}";
		}
		StringBuilder sb = new StringBuilder("{\"code\":\"").append(code).append("\",\"list\":[");
		for (int g = 0; g < groups.length; g++) {
			sb.append(g == 0 ? "" : ",").append("{\"item\":[");
			for (int i = 0; i < groups[g].length; i++) {
				sb.append(i == 0 ? "" : ",").append("{\"lbl\":[");
				for (int k = 0; k < groups[g][i].length; k++) {
					sb.append(k == 0 ? "" : ",").append("{\"val\":\"").append(json(groups[g][i][k])).append("\"}");
				}
				sb.append("]}");
			}
			sb.append("]}");
		}
		return sb.append("]}").toString();
	}

	private static String json(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
