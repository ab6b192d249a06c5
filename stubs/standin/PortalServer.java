package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's web servers, which are not rebuilt here: the game portal
 * (m.game-portal.example: user name and nickname checks, registration, notice, update check and
 * download), the nickname service on m.game-server.example, and the shop
 * (api.gameshop.example:81: item list, pay-item list, order numbers and polling, card recharge).
 * The client reaches it through the system property server.host. Registered users and orders
 * are kept in memory; users.txt, notice.txt, gameshop.xml and payitems.txt beside this class
 * give the starting data. Payments stay unpaid: card recharges are refused and orders stay
 * pending unless markPaid is called.
 *
 * Paths and answers (UTF-8, no trailing newline):
 *   POST /reg/mobile_checkuser.php          uname, type (1 user name, 2 nickname) -> 1 free, 2 taken
 *   POST /reg/mobile_reg_recv_android.php   u_name, u_nick, u_pwd, u_pwd2 -> 1 ok, 2 name taken,
 *                                           3 nickname taken, 4|message
 *   POST /reg/mobile_modify_recv_android.php -> 3|nickname (a random one nobody has)
 *   GET  /notice.txt                        notice lines joined by ###, or 0 when there is none
 *   GET  /update.txt                        versionCode|download URL
 *   GET  /download/mahjong.apk              the update file
 *   GET  /gameshop.xml                      the shop items
 *   GET  /payitems.txt                      N|id1|...|idN
 *   POST /huajian/getorder.php              action=1 -> new order number;
 *                                           action=2, orderid -> 1|pending or 0|orderid once paid
 *   POST /androidinterface/dopostdata.php   card recharge -> 1|reason (always refused)
 */
public class PortalServer {

	private static final String[] NICK_HEADS = { "快乐", "幸运", "潇洒", "聪明", "开心", "勇敢", "悠闲", "神气" };

	private static final String[] NICK_TAILS = { "雀友", "牌客", "高手", "玩家", "庄家", "过客", "新手", "达人" };

	private final int requestedPort;

	private HttpServer server;

	private ExecutorService executor;

	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();

	private final Map<String, String[]> orders = new HashMap<String, String[]>();

	private final Random random = new Random();

	private String[] notice;

	private int version = 1;

	private int orderCount;

	private final byte[] updateFile;

	public PortalServer(int port) {
		requestedPort = port;
		for (String line : readLines("users.txt")) {
			String[] f = line.split("\\s+");
			if (f.length == 3) {
				users.put(f[0], new String[] { f[1], f[2] });
			}
		}
		List<String> lines = readLines("notice.txt");
		notice = lines.toArray(new String[lines.size()]);
		updateFile = new byte[64 * 1024];
		for (int i = 0; i < updateFile.length; i++) {
			updateFile[i] = (byte) i;
		}
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			executor.shutdownNow();
		}
	}

	/** The game stand-in's login check: userpwd is '0' or '1' + md5hex(md5hex(password)). */
	public synchronized boolean checkLogin(String username, String userpwd) {
		String[] user = users.get(username);
		if (user == null || userpwd == null || userpwd.length() < 2) {
			return false;
		}
		char kind = userpwd.charAt(0);
		return (kind == '0' || kind == '1') && userpwd.substring(1).equals(md5(md5(user[1])));
	}

	/** Nickname of a registered user, null for an unknown one. */
	public synchronized String nicknameOf(String username) {
		String[] user = users.get(username);
		return user == null ? null : user[0];
	}

	/** Marks an order paid; only a test calls this. */
	public synchronized void markPaid(String order) {
		String[] o = orders.get(order);
		if (o != null) {
			o[3] = "paid";
		}
	}

	/** Replaces the notice; no lines gives the answer 0 (no notice). */
	public synchronized void setNotice(String... lines) {
		notice = lines;
	}

	/** The version code the update check reports (the app's own is 1). */
	public synchronized void setVersion(int versionCode) {
		version = versionCode;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			if (path.equals("/download/mahjong.apk")) {
				send(ex, 200, updateFile, "application/vnd.android.package-archive");
				return;
			}
			String answer = answer(path, p, ex.getRequestHeaders().getFirst("Host"));
			if (answer == null) {
				send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
			} else {
				String type = path.endsWith(".xml") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8";
				send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), type);
			}
		} catch (RuntimeException e) {
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
		}
	}

	private synchronized String answer(String path, Map<String, String> p, String host) {
		switch (path) {
			case "/reg/mobile_checkuser.php":
				return checkUser(p.get("uname"), p.get("type"));
			case "/reg/mobile_reg_recv_android.php":
				return register(p);
			case "/reg/mobile_modify_recv_android.php":
				return "3|" + freshNickname();
			case "/notice.txt":
				return notice.length == 0 ? "0" : String.join("###", notice);
			case "/update.txt":
				return version + "|http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/download/mahjong.apk";
			case "/gameshop.xml":
				return String.join("\n", readLines("gameshop.xml"));
			case "/payitems.txt": {
				List<String> ids = readLines("payitems.txt");
				return ids.size() + (ids.isEmpty() ? "" : "|" + String.join("|", ids));
			}
			case "/huajian/getorder.php":
				return order(p);
			case "/androidinterface/dopostdata.php":
				return "1|充值卡信息校验失败,充值未成功";
			default:
				return null;
		}
	}

	private String checkUser(String name, String type) {
		name = name == null ? "" : name.trim();
		if (name.isEmpty()) {
			return "0";
		}
		if ("2".equals(type)) {
			return nicknameTaken(name) ? "2" : "1";
		}
		return users.containsKey(name) ? "2" : "1";
	}

	private boolean nicknameTaken(String nick) {
		for (String[] user : users.values()) {
			if (user[0].equals(nick)) {
				return true;
			}
		}
		return false;
	}

	private String register(Map<String, String> p) {
		String name = p.getOrDefault("u_name", "").trim();
		String nick = p.getOrDefault("u_nick", "").trim();
		String pwd = p.getOrDefault("u_pwd", "");
		String pwd2 = p.getOrDefault("u_pwd2", "");
		if (name.isEmpty() || nick.isEmpty() || pwd.isEmpty()) {
			return "4|用户名、昵称和密码都不能为空";
		}
		if (!pwd.equals(pwd2)) {
			return "4|两次输入的密码不一致";
		}
		if (users.containsKey(name)) {
			return "2";
		}
		if (nicknameTaken(nick)) {
			return "3";
		}
		users.put(name, new String[] { nick, pwd });
		return "1";
	}

	private String freshNickname() {
		while (true) {
			String nick = NICK_HEADS[random.nextInt(NICK_HEADS.length)] + NICK_TAILS[random.nextInt(NICK_TAILS.length)]
					+ (10 + random.nextInt(90));
			if (!nicknameTaken(nick)) {
				return nick;
			}
		}
	}

	private String order(Map<String, String> p) {
		String action = p.get("action");
		if ("1".equals(action)) {
			String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderCount);
			orders.put(id, new String[] { p.getOrDefault("userid", ""), p.getOrDefault("money", ""),
					p.getOrDefault("proid", ""), "pending" });
			return id;
		}
		if ("2".equals(action)) {
			String id = p.getOrDefault("orderid", "");
			String[] o = orders.get(id);
			if (o == null) {
				return "1|no such order";
			}
			return "paid".equals(o[3]) ? "0|" + id : "1|pending";
		}
		return "1|unknown action";
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Non-empty lines of a data file beside this class, without # comments. */
	private static List<String> readLines(String name) {
		List<String> lines = new ArrayList<String>();
		try (InputStream in = PortalServer.class.getResourceAsStream("/standin/" + name)) {
			if (in == null) {
				throw new IllegalStateException("missing data file standin/" + name);
			}
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String line : text.split("\r?\n")) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return lines;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
