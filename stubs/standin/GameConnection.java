package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * One client connection of the game server stand-in (GameServer), which replaces the game's own
 * server, not rebuilt here. Its thread reads the client's frames and, between them, runs the
 * desk's timed steps (bot moves, the safety timeout), so everything of one player happens on
 * this one thread: login, the room list, entering a room, the desk's round, chat, change desk
 * and leaving.
 */
final class GameConnection {

	final GameServer server;

	final Thread thread;

	private final Socket socket;

	private OutputStream out;

	String username;

	String nickname;

	/** The room the player sits in, -1 when not seated. */
	volatile int room = -1;

	private GameDesk desk;

	GameConnection(GameServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
		this.thread = new Thread(this::run, "game-connection");
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	private void run() {
		try {
			InputStream in = socket.getInputStream();
			out = socket.getOutputStream();
			byte[] frame = new byte[GameFrame.SIZE];
			int filled = 0;
			while (true) {
				long wait = desk == null ? 500 : desk.millisToNextStep();
				socket.setSoTimeout((int) Math.max(1, Math.min(500, wait)));
				try {
					int n = in.read(frame, filled, GameFrame.SIZE - filled);
					if (n < 0) {
						break;
					}
					filled += n;
					if (filled == GameFrame.SIZE) {
						filled = 0;
						try {
							handle(GameFrame.decode(frame));
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				} catch (SocketTimeoutException e) {
					// time for the desk's next step
				}
				try {
					if (desk != null) {
						desk.runDueStep();
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// the client went away or the server stops
		} finally {
			room = -1;
			desk = null;
			close();
			server.removed(this);
		}
	}

	void send(GameFrame f) {
		try {
			out.write(f.encode());
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	private void handle(GameFrame f) {
		if (f.cmd == 800) {
			login(f);
			return;
		}
		if (username == null) {
			return;
		}
		switch (f.cmd) {
		case 834:
			enterRoom(f.valueA);
			break;
		case 16:
			if (desk != null) {
				if (f.valueB == 1) {
					desk.playerReady();
				} else if (f.valueB == 0) {
					leaveDesk();
				}
			}
			break;
		case 2:
			if (desk != null) {
				desk.playerDiscard(f.valueB & 0xff);
			}
			break;
		case 7:
			if (desk != null) {
				desk.playerOperation(f.valueA >> 16, f.valueA & 0xff);
			}
			break;
		case 19:
			if (desk != null) {
				desk.chat(f);
			}
			break;
		case 852:
			if (desk != null && !desk.inRound()) {
				seat(room);
			}
			break;
		default:
			break;
		}
	}

	private void login(GameFrame f) {
		String name = f.getString(0, 32);
		String pwd = f.getString(32, 64);
		GameFrame a = new GameFrame(801);
		leaveDesk();
		if (server.checkLogin(name, pwd)) {
			username = name;
			nickname = server.nicknameOf(name);
			a.valueA = 1;
			a.putLong(0, server.coinsOf(name));
			a.valueB = GameServer.ROOM_NAMES.length;
			for (int i = 0; i < GameServer.ROOM_NAMES.length; i++) {
				a.putString(8 + 40 * i, GameServer.ROOM_NAMES[i], 32);
				a.putInt(8 + 40 * i + 32, GameServer.ROOM_BASE[i]);
				a.putInt(8 + 40 * i + 36, server.playerCount(i));
			}
		}
		send(a);
	}

	private void enterRoom(int index) {
		if (index < 0 || index >= GameServer.ROOM_NAMES.length) {
			return;
		}
		seat(index);
	}

	/** Seats the player at a new desk of the room with three new bots. */
	private void seat(int index) {
		room = index;
		desk = new GameDesk(this, index);
		desk.sendSeating();
		if (server.coinsOf(username) < GameServer.ROOM_LIMIT[index]) {
			desk.sendBelowLimit();
			leaveDesk();
		}
	}

	void leaveDesk() {
		desk = null;
		room = -1;
	}
}
