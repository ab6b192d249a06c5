package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's own server (the game socket), which is not rebuilt here: a plain
 * server that lets the client run, playing real rounds on real state. It checks logins against
 * the PortalServer's registered users, keeps each player's coins, lists the rooms (base coins,
 * coin limit, player count) and seats a player who enters a room at a desk of their own with
 * three plain bots (GameDesk). There a round is played on a shuffled 136-tile wall: dice, deal,
 * draws, discards, peng / gang / hu when a hand allows it, a win or an empty wall, scores. Chat
 * is relayed to the desk, a player can change desk or leave, and after each round the room's
 * coin limit is applied.
 *
 * Messages are 272-byte big-endian frames (GameFrame). Client to server: 800 login (data[0..32)
 * username, data[32..96) userpwd), 834 enter room (valueA = position in the room list), 16 ready
 * (valueB 1) or leave the desk (valueB 0), 2 discard, 7 claim or pass, 19 chat, 852 change desk.
 * Server to client: 801 login answer and rooms, then the desk messages 1-9 and 15-23 that the
 * client's DeskView handles.
 *
 * Listens on 127.0.0.1; port 0 picks a free port. One thread per connection, at most
 * MAX_CONNECTIONS at once; stop() closes every connection and waits for the threads.
 */
public class GameServer {

	static final int MAX_CONNECTIONS = 32;

	/** Coins a player has the first time the server sees them. */
	static final long START_COINS = 5000;

	static final String[] ROOM_NAMES = { "新手场", "初级场", "中级场", "高级场" };

	static final int[] ROOM_BASE = { 10, 50, 200, 500 };

	/** A seat below its room's limit after a round leaves the desk. */
	static final int[] ROOM_LIMIT = { 100, 1000, 3000, 5000 };

	private final int requestedPort;

	private final PortalServer portal;

	private ServerSocket serverSocket;

	private Thread acceptThread;

	private final List<GameConnection> connections = new ArrayList<GameConnection>();

	private final Map<String, Long> coins = new HashMap<String, Long>();

	private int[] nextWall;

	private int countdown = 15;

	private int botCount;

	public GameServer(int port, PortalServer portal) {
		this.requestedPort = port;
		this.portal = portal;
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(this::acceptLoop, "game-accept");
		acceptThread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		if (serverSocket == null) {
			return;
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		List<GameConnection> open;
		synchronized (this) {
			open = new ArrayList<GameConnection>(connections);
		}
		for (GameConnection s : open) {
			s.close();
		}
		try {
			acceptThread.join(2000);
			for (GameConnection s : open) {
				s.thread.join(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		serverSocket = null;
	}

	/** Sets a player's (or a bot's, by its user name "botN") coins; a test's own call. */
	public synchronized void setCoins(String username, long amount) {
		coins.put(username, amount);
	}

	/**
	 * The next round dealt at any desk takes its wall from these tile codes, in the order the
	 * wall is used (the deal, then draws from the front, kong replacements
	 * from the back); the rest of the 136 tiles follow shuffled. A test's own call.
	 */
	public synchronized void setNextWall(int... tiles) {
		int[] left = new int[256];
		for (int suit : new int[] { 1, 2, 4, 8 }) {
			for (int rank = 1; rank <= (suit == 1 ? 7 : 9); rank++) {
				left[suit << 4 | rank] = 4;
			}
		}
		for (int t : tiles) {
			if (t < 0 || t > 255 || left[t]-- <= 0) {
				throw new IllegalArgumentException("not a tile, or more than four: " + t);
			}
		}
		nextWall = tiles.clone();
	}

	/** Seconds of the countdown sent with cmd 6 (data[100]; the client reads below 2 as 15); a test's own call. */
	public synchronized void setCountdown(int seconds) {
		countdown = seconds;
	}

	synchronized int countdown() {
		return countdown;
	}

	synchronized int[] takeNextWall() {
		int[] w = nextWall;
		nextWall = null;
		return w;
	}

	private void acceptLoop() {
		while (true) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (this) {
				if (connections.size() >= MAX_CONNECTIONS) {
					try {
						socket.close();
					} catch (IOException e) {
						// refused anyway
					}
					continue;
				}
				GameConnection s = new GameConnection(this, socket);
				connections.add(s);
				s.thread.start();
			}
		}
	}

	synchronized void removed(GameConnection s) {
		connections.remove(s);
	}

	boolean checkLogin(String username, String userpwd) {
		return portal.checkLogin(username, userpwd);
	}

	String nicknameOf(String username) {
		String nick = portal.nicknameOf(username);
		return nick == null ? username : nick;
	}

	synchronized long coinsOf(String name) {
		Long c = coins.get(name);
		if (c == null) {
			c = START_COINS;
			coins.put(name, c);
		}
		return c;
	}

	synchronized void addCoins(String name, long delta) {
		coins.put(name, coinsOf(name) + delta);
	}

	synchronized String newBotName() {
		botCount++;
		return "bot" + botCount;
	}

	/** Everyone seated in the room: four per desk (the player and three bots). */
	synchronized int playerCount(int room) {
		int n = 0;
		for (GameConnection s : connections) {
			if (s.room == room) {
				n += 4;
			}
		}
		return n;
	}
}
