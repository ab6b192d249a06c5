package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One desk of the game server stand-in (GameServer), which replaces the game's own server, not
 * rebuilt here: the player and three plain bots, and the rounds they play on real state.
 *
 * Seats are numbered 0..3 here and sent as the bits 1, 2, 4, 8; play goes 0, 1, 2, 3. Tile
 * codes: suit in bits 4-7 (1 honours ranks 1-7; 2, 4, 8 suits ranks 1-9), rank in bits 0-3; 34
 * kinds, four of each. A round: a shuffled wall, dice, 12 tiles dealt to each seat in threes of
 * four, a 13th to each and a 14th to the banker, then draws from the front of the wall (kong
 * replacements from the back). Bots discard their most isolated tile and win whenever their hand
 * allows (on their own draw or on a discard). The player is offered peng, gang and hu only when
 * the hand allows them (no chi). A hand wins as four sets and a pair, melds included. A win or
 * an empty wall ends the round with scores in coins.
 *
 * Everything runs on the connection's thread; timed steps (bot moves, the player's safety timeout)
 * are kept as one pending step that the connection runs when it is due.
 */
final class GameDesk {

	/** Pause before each bot step, so the client sees the moves one by one. */
	static final int BOT_DELAY = 300;

	/** The client's own Timer acts for an idle player; this only unsticks a silent client. */
	static final int SAFETY_TIMEOUT = 90000;

	static final int OP_PASS = 1;

	static final int OP_PENG = 8;

	static final int OP_GANG = 16;

	static final int OP_AN_GANG = 32;

	static final int OP_ADD_GANG = 64;

	static final int OP_HU = 128;

	private static final int IDLE = 0;

	private static final int PLAYING = 1;

	private static final int WAIT_DISCARD = 2;

	private static final int WAIT_CLAIM = 3;

	private final GameConnection connection;

	private final GameServer server;

	private final int room;

	private final int base;

	private final Random random = new Random();

	/** The player's seat. */
	private final int me;

	private final String[] names = new String[4];

	private final String[] titles = new String[4];

	private final byte[] roles = new byte[4];

	private final List<List<Integer>> hands = new ArrayList<List<Integer>>();

	/** Per seat: {op, tile, seat it came from} for each peng (8) and kong (16, 32, 64). */
	private final List<List<int[]>> melds = new ArrayList<List<int[]>>();

	/** Per seat: {type 1 claimed / 2 concealed / 3 added kong, tile, payer's seat bit or 0}. */
	private final List<List<int[]>> kongs = new ArrayList<List<int[]>>();

	private final int[] lastDrawn = new int[4];

	private int[] wall;

	private int front;

	private int back;

	private int banker;

	private int phase = IDLE;

	private int discarder = -1;

	private int discardTile;

	private int offered;

	private byte check;

	private long dueAt;

	private Runnable due;

	GameDesk(GameConnection connection, int room) {
		this.connection = connection;
		this.server = connection.server;
		this.room = room;
		this.base = GameServer.ROOM_BASE[room];
		this.me = random.nextInt(4);
		this.banker = me;
		for (int s = 0; s < 4; s++) {
			hands.add(new ArrayList<Integer>());
			melds.add(new ArrayList<int[]>());
			kongs.add(new ArrayList<int[]>());
			if (s == me) {
				names[s] = connection.username;
				titles[s] = connection.nickname;
			} else {
				newBot(s);
			}
		}
	}

	private void newBot(int s) {
		names[s] = server.newBotName();
		titles[s] = "机器人" + names[s].substring(3);
		roles[s] = (byte) (random.nextInt(2));
		server.setCoins(names[s], GameServer.ROOM_LIMIT[room] + base * (5 + random.nextInt(20)));
	}

	private static byte bit(int s) {
		return (byte) (1 << s);
	}

	/** The client's table index of seat s (0 = the player), as its seatIndexOf gives it. */
	private int localIndex(int s) {
		return (me - s + 4) % 4;
	}

	boolean inRound() {
		return phase != IDLE;
	}

	long millisToNextStep() {
		return due == null ? 500 : dueAt - System.currentTimeMillis();
	}

	void runDueStep() {
		if (due != null && System.currentTimeMillis() >= dueAt) {
			Runnable r = due;
			due = null;
			r.run();
		}
	}

	private void schedule(int delay, Runnable r) {
		dueAt = System.currentTimeMillis() + delay;
		due = r;
	}

	// ---------------------------------------------------------------- seating

	/** cmd 20 for the player (15), cmd 3 with the player's seat, cmd 20 and cmd 23 per bot. */
	void sendSeating() {
		connection.send(seatInfo(me, (byte) 15));
		GameFrame f = new GameFrame(3);
		f.seat = bit(me);
		f.putString(0, names[me], 16);
		connection.send(f);
		for (int s = 0; s < 4; s++) {
			if (s != me) {
				connection.send(seatInfo(s, bit(s)));
			}
		}
		sendBotsReady();
	}

	private GameFrame seatInfo(int s, byte seat) {
		GameFrame f = new GameFrame(20);
		f.seat = seat;
		f.putString(0, titles[s], 32);
		f.data[48] = roles[s];
		f.putLong(80, server.coinsOf(names[s]));
		f.putString(152, names[s], 16);
		f.putInt(218, 1);
		return f;
	}

	private void sendBotsReady() {
		for (int s = 0; s < 4; s++) {
			if (s != me) {
				GameFrame f = new GameFrame(23);
				f.seat = bit(s);
				f.valueB = 1;
				f.putString(0, names[s], 16);
				connection.send(f);
			}
		}
	}

	/** cmd 16 code 3: the seat mask leaves out the player, who is below the coin limit. */
	void sendBelowLimit() {
		GameFrame f = new GameFrame(16);
		f.seat = (byte) (15 - bit(me));
		f.valueB = 3;
		connection.send(f);
	}

	void chat(GameFrame in) {
		GameFrame f = new GameFrame(19);
		f.seat = bit(me);
		f.valueA = in.valueA;
		f.valueB = in.valueB;
		System.arraycopy(in.data, 0, f.data, 0, f.data.length);
		connection.send(f);
	}

	// ---------------------------------------------------------------- round

	/** The bots are always ready, so the player's ready starts the round. */
	void playerReady() {
		if (phase == IDLE) {
			startRound();
		}
	}

	private void startRound() {
		phase = PLAYING;
		buildWall();
		for (int s = 0; s < 4; s++) {
			hands.get(s).clear();
			melds.get(s).clear();
			kongs.get(s).clear();
		}
		discarder = -1;
		GameFrame f = new GameFrame(16);
		f.seat = 15;
		f.valueB = 2;
		connection.send(f);
		int die1 = 1 + random.nextInt(6);
		int die2 = 1 + random.nextInt(6);
		f = new GameFrame(4);
		f.seat = bit(banker);
		f.valueA = die1 | die2 << 16;
		connection.send(f);
		for (int r = 0; r < 3; r++) {
			for (int k = 0; k < 4; k++) {
				for (int i = 0; i < 4; i++) {
					hands.get((banker + k) % 4).add(wall[front++]);
				}
			}
		}
		f = new GameFrame(1);
		f.seat = bit(me);
		for (int i = 0; i < 12; i++) {
			f.data[i] = (byte) (int) hands.get(me).get(i);
		}
		connection.send(f);
		for (int k = 0; k < 4; k++) {
			drawFront((banker + k) % 4);
		}
		drawFront(banker);
		afterDraw(banker);
	}

	private void buildWall() {
		List<Integer> all = new ArrayList<Integer>();
		for (int suit : new int[] { 1, 2, 4, 8 }) {
			for (int rank = 1; rank <= (suit == 1 ? 7 : 9); rank++) {
				for (int i = 0; i < 4; i++) {
					all.add(suit << 4 | rank);
				}
			}
		}
		Collections.shuffle(all, random);
		int[] preset = server.takeNextWall();
		wall = new int[136];
		int n = 0;
		if (preset != null) {
			for (int t : preset) {
				all.remove(Integer.valueOf(t));
				wall[n++] = t;
			}
		}
		for (int t : all) {
			wall[n++] = t;
		}
		front = 0;
		back = 136;
	}

	/** Takes the next front tile into seat s's hand and tells the client (cmd 5). */
	private void drawFront(int s) {
		draw(s, wall[front++]);
	}

	private void draw(int s, int tile) {
		hands.get(s).add(tile);
		lastDrawn[s] = tile;
		GameFrame f = new GameFrame(5);
		f.seat = bit(s);
		f.valueB = s == me ? tile : 0;
		connection.send(f);
	}

	private void afterDraw(int s) {
		if (s != me) {
			schedule(BOT_DELAY, () -> botTurn(s));
			return;
		}
		int bits = 0;
		List<Integer> hand = hands.get(me);
		if (wins(hand, 0)) {
			bits |= OP_HU;
		}
		if (front < back) {
			for (int t : hand) {
				if (count(hand, t) == 4) {
					bits |= OP_AN_GANG;
				}
				if (pengOf(me, t) != null) {
					bits |= OP_ADD_GANG;
				}
			}
		}
		phase = WAIT_DISCARD;
		sendOptions(bits);
		schedule(SAFETY_TIMEOUT, () -> discard(me, hand.contains(lastDrawn[me]) ? lastDrawn[me] : hand.get(hand.size() - 1)));
	}

	/** cmd 6 to the player: option bits in valueA's high half (1 = pass) and the countdown. */
	private void sendOptions(int bits) {
		offered = bits == 0 ? 0 : bits | OP_PASS;
		GameFrame f = new GameFrame(6);
		f.seat = bit(me);
		f.check = ++check;
		f.valueA = offered << 16;
		f.data[100] = (byte) server.countdown();
		connection.send(f);
	}

	private void botTurn(int s) {
		if (wins(hands.get(s), 0)) {
			win(s, -1);
		} else {
			discard(s, isolatedTile(hands.get(s)));
		}
	}

	private void discard(int s, int tile) {
		due = null;
		phase = PLAYING;
		hands.get(s).remove(Integer.valueOf(tile));
		discarder = s;
		discardTile = tile;
		GameFrame f = new GameFrame(2);
		f.seat = bit(s);
		f.valueB = tile;
		connection.send(f);
		for (int k = 1; k < 4; k++) {
			int o = (s + k) % 4;
			if (o == me) {
				List<Integer> hand = hands.get(me);
				int bits = 0;
				if (wins(hand, tile)) {
					bits |= OP_HU;
				}
				if (front < back && count(hand, tile) >= 2) {
					bits |= OP_PENG;
				}
				if (front < back && count(hand, tile) == 3) {
					bits |= OP_GANG;
				}
				if (bits != 0) {
					phase = WAIT_CLAIM;
					sendOptions(bits);
					schedule(SAFETY_TIMEOUT, this::playerPassed);
					return;
				}
			} else if (wins(hands.get(o), tile)) {
				schedule(BOT_DELAY, () -> win(o, s));
				return;
			}
		}
		schedule(BOT_DELAY, this::nextDraw);
	}

	private void nextDraw() {
		if (front >= back) {
			endRound(-1, -1);
			return;
		}
		int s = (discarder + 1) % 4;
		drawFront(s);
		afterDraw(s);
	}

	/** The player passed on a discard: a bot after the player may still win on it. */
	private void playerPassed() {
		due = null;
		phase = PLAYING;
		if (!laterBotWins()) {
			schedule(BOT_DELAY, this::nextDraw);
		}
	}

	private boolean laterBotWins() {
		for (int o = (me + 1) % 4; o != discarder; o = (o + 1) % 4) {
			if (wins(hands.get(o), discardTile)) {
				int w = o;
				schedule(BOT_DELAY, () -> win(w, discarder));
				return true;
			}
		}
		return false;
	}

	void playerDiscard(int tile) {
		if (phase != WAIT_DISCARD) {
			return;
		}
		if (hands.get(me).contains(tile)) {
			discard(me, tile);
		} else {
			sendOptions(0);
		}
	}

	/** cmd 7 from the player: op in valueA's high half, the tile in its low byte. */
	void playerOperation(int op, int tile) {
		List<Integer> hand = hands.get(me);
		if (phase == WAIT_CLAIM) {
			due = null;
			phase = PLAYING;
			if (op == OP_HU && (offered & OP_HU) != 0) {
				win(me, discarder);
			} else if (op == OP_PENG && (offered & OP_PENG) != 0 && tile == discardTile) {
				if (!laterBotWins()) {
					claim(OP_PENG, 2);
					phase = WAIT_DISCARD;
					sendOptions(0);
					schedule(SAFETY_TIMEOUT, () -> discard(me, hand.get(hand.size() - 1)));
				}
			} else if (op == OP_GANG && (offered & OP_GANG) != 0 && tile == discardTile) {
				if (!laterBotWins()) {
					claim(OP_GANG, 3);
					kongs.get(me).add(new int[] { 1, tile, bit(discarder) });
					draw(me, wall[--back]);
					afterDraw(me);
				}
			} else {
				playerPassed();
			}
		} else if (phase == WAIT_DISCARD) {
			if (op == OP_HU && wins(hand, 0)) {
				due = null;
				win(me, -1);
			} else if (op == OP_AN_GANG && count(hand, tile) == 4 && front < back) {
				for (int i = 0; i < 4; i++) {
					hand.remove(Integer.valueOf(tile));
				}
				melds.get(me).add(new int[] { OP_AN_GANG, tile, me });
				kongs.get(me).add(new int[] { 2, tile, 0 });
				sendOperation(me, OP_AN_GANG, tile);
				draw(me, wall[--back]);
				afterDraw(me);
			} else if (op == OP_ADD_GANG && pengOf(me, tile) != null && hand.contains(tile) && front < back) {
				int[] m = pengOf(me, tile);
				hand.remove(Integer.valueOf(tile));
				m[0] = OP_ADD_GANG;
				kongs.get(me).add(new int[] { 3, tile, bit(m[2]) });
				sendOperation(me, OP_ADD_GANG, tile);
				draw(me, wall[--back]);
				afterDraw(me);
			}
		}
	}

	/** The player takes the discard with `fromHand` tiles of the same kind. */
	private void claim(int op, int fromHand) {
		for (int i = 0; i < fromHand; i++) {
			hands.get(me).remove(Integer.valueOf(discardTile));
		}
		melds.get(me).add(new int[] { op, discardTile, discarder });
		sendOperation(me, op, discardTile);
	}

	/** cmd 7: op in valueA's high half; the tile in valueA's low half and both halves of valueB. */
	private void sendOperation(int s, int op, int tile) {
		GameFrame f = new GameFrame(7);
		f.seat = bit(s);
		f.valueA = op << 16 | tile;
		f.valueB = tile << 16 | tile;
		connection.send(f);
	}

	private int[] pengOf(int s, int tile) {
		for (int[] m : melds.get(s)) {
			if (m[0] == OP_PENG && m[1] == tile) {
				return m;
			}
		}
		return null;
	}

	/** Seat w wins, on its own draw (from -1) or on seat from's discard. */
	private void win(int w, int from) {
		sendOperation(w, OP_HU, from < 0 ? lastDrawn[w] : discardTile);
		endRound(w, from);
	}

	/** cmd 15 (hands), cmd 8 (the tile after the wall's end), cmd 9 and cmd 17 per seat. */
	private void endRound(int winner, int from) {
		due = null;
		for (int s = 0; s < 4; s++) {
			List<Integer> shown = new ArrayList<Integer>(hands.get(s));
			if (s == winner && from < 0) {
				shown.remove(Integer.valueOf(lastDrawn[s]));
				shown.add(lastDrawn[s]);
			}
			for (int i = 0; i < shown.size(); i += 4) {
				GameFrame f = new GameFrame(15);
				f.seat = bit(s);
				f.valueB = tileAt(shown, i) | tileAt(shown, i + 1) << 16;
				f.valueA = tileAt(shown, i + 2) | tileAt(shown, i + 3) << 16;
				connection.send(f);
			}
		}
		GameFrame f = new GameFrame(8);
		f.data[2] = (byte) (front < back ? wall[front] : wall[135]);
		connection.send(f);

		long[] delta = new long[4];
		int[] huTimes = new int[4];
		if (winner >= 0) {
			if (from < 0) {
				for (int s = 0; s < 4; s++) {
					if (s != winner) {
						huTimes[s] = 2;
						huTimes[winner] += 2;
					}
				}
			} else {
				huTimes[from] = 3;
				huTimes[winner] = 3;
			}
			for (int s = 0; s < 4; s++) {
				delta[s] += (s == winner ? huTimes[s] : -huTimes[s]) * (long) base;
				for (int[] k : kongs.get(s)) {
					for (int o = 0; o < 4; o++) {
						if (o != s && (k[0] == 2 || bit(o) == k[2])) {
							delta[o] -= base;
							delta[s] += base;
						}
					}
				}
			}
		}
		for (int s = 0; s < 4; s++) {
			server.addCoins(names[s], delta[s]);
		}
		for (int s = 0; s < 4; s++) {
			f = new GameFrame(9);
			f.seat = bit(s);
			f.valueA = delta[s] >= 0 ? 1 : 0;
			f.valueB = base;
			f.putLong(0, Math.abs(delta[s]));
			f.putLong(16, server.coinsOf(names[s]));
			connection.send(f);
		}
		for (int s = 0; s < 4; s++) {
			f = new GameFrame(17);
			f.seat = bit(s);
			f.valueA = base & 0xffff;
			f.valueB = 1;
			f.data[1] = (byte) (s == winner ? 12 : 0);
			f.data[7] = (byte) huTimes[s];
			f.putLong(20, Math.abs(delta[s]));
			f.data[28] = (byte) (delta[s] < 0 ? 2 : 0);
			f.putLong(62, Math.abs(delta[s]));
			if (winner >= 0) {
				List<int[]> ks = kongs.get(s);
				f.data[71] = (byte) ks.size();
				for (int i = 0; i < ks.size(); i++) {
					f.data[72 + 7 * i] = (byte) ks.get(i)[0];
					f.data[73 + 7 * i] = (byte) ks.get(i)[1];
					f.data[74 + 7 * i] = (byte) ks.get(i)[2];
				}
			}
			connection.send(f);
		}
		if (winner >= 0) {
			banker = winner;
		}
		phase = IDLE;
		applyCoinLimit();
	}

	private static int tileAt(List<Integer> tiles, int i) {
		return i < tiles.size() ? tiles.get(i) : 0;
	}

	/**
	 * The player below the room's limit gets cmd 16 code 3 and leaves the desk. Bots below it
	 * leave (cmd 16 code 1 with the mask of those who stay, cmd 21 each) and new bots take their
	 * seats (cmd 20 newcomer); every bot is then ready again (cmd 23).
	 */
	private void applyCoinLimit() {
		int limit = GameServer.ROOM_LIMIT[room];
		if (server.coinsOf(names[me]) < limit) {
			sendBelowLimit();
			connection.leaveDesk();
			return;
		}
		int quit = 0;
		for (int s = 0; s < 4; s++) {
			if (s != me && server.coinsOf(names[s]) < limit) {
				quit |= bit(s);
			}
		}
		if (quit != 0) {
			GameFrame f = new GameFrame(16);
			f.seat = (byte) (15 - quit);
			f.valueB = 1;
			connection.send(f);
			for (int s = 0; s < 4; s++) {
				if ((quit & bit(s)) != 0) {
					f = new GameFrame(21);
					f.seat = bit(s);
					f.putString(0, names[s], 16);
					connection.send(f);
				}
			}
			// A newcomer lands in the client's first free seat, so they come in table order.
			for (int local = 1; local < 4; local++) {
				int s = (me - local + 4) % 4;
				if ((quit & bit(s)) != 0) {
					newBot(s);
					connection.send(seatInfo(s, (byte) 0));
				}
			}
			for (int s = 0; s < 4; s++) {
				if (s != me && (quit & bit(s)) == 0) {
					connection.send(seatInfo(s, bit(s)));
				}
			}
		}
		sendBotsReady();
	}

	// ---------------------------------------------------------------- hands

	private static int count(List<Integer> hand, int tile) {
		int n = 0;
		for (int t : hand) {
			if (t == tile) {
				n++;
			}
		}
		return n;
	}

	/** Whether hand (plus extra, when not 0) is sets and one pair; melds are sets already. */
	static boolean wins(List<Integer> hand, int extra) {
		int[] c = new int[256];
		int n = 0;
		for (int t : hand) {
			c[t]++;
			n++;
		}
		if (extra != 0) {
			c[extra]++;
			n++;
		}
		if (n % 3 != 2) {
			return false;
		}
		for (int t = 0; t < 256; t++) {
			if (c[t] >= 2) {
				c[t] -= 2;
				boolean ok = sets(c);
				c[t] += 2;
				if (ok) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean sets(int[] c) {
		int t = 0;
		while (t < 256 && c[t] == 0) {
			t++;
		}
		if (t == 256) {
			return true;
		}
		if (c[t] >= 3) {
			c[t] -= 3;
			boolean ok = sets(c);
			c[t] += 3;
			if (ok) {
				return true;
			}
		}
		if (t >> 4 != 1 && (t & 15) <= 7 && c[t + 1] > 0 && c[t + 2] > 0) {
			c[t]--;
			c[t + 1]--;
			c[t + 2]--;
			boolean ok = sets(c);
			c[t]++;
			c[t + 1]++;
			c[t + 2]++;
			return ok;
		}
		return false;
	}

	/** The tile with the fewest partners (same kind, neighbours of its suit); lowest code on ties. */
	static int isolatedTile(List<Integer> hand) {
		int best = -1;
		int bestScore = Integer.MAX_VALUE;
		for (int t : hand) {
			int score = 4 * (count(hand, t) - 1);
			if (t >> 4 != 1) {
				for (int d = -2; d <= 2; d++) {
					int u = t + d;
					if (d != 0 && u >> 4 == t >> 4 && hand.contains(u)) {
						score += Math.abs(d) == 1 ? 2 : 1;
					}
				}
			}
			if (score < bestScore || score == bestScore && t < best) {
				best = t;
				bestScore = score;
			}
		}
		return best;
	}
}
