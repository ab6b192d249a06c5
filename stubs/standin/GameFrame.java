package standin;

import java.nio.charset.Charset;

/**
 * One message of the game socket, for the game server stand-in (GameServer), which replaces the
 * game's own server, not rebuilt here. A message is one 272-byte big-endian frame: cmd short @0,
 * target byte @2, seat byte @3, check byte @4, a spare byte @5, index short @6, valueA int @8,
 * valueB int @12, data[256] @16. Strings in data are GB2312, NUL-ended.
 */
final class GameFrame {

	static final int SIZE = 272;

	static final Charset GB2312 = Charset.forName("GB2312");

	int cmd;

	byte target = -1;

	byte seat;

	byte check;

	short index;

	int valueA;

	int valueB;

	final byte[] data = new byte[256];

	GameFrame(int cmd) {
		this.cmd = cmd;
	}

	static GameFrame decode(byte[] b) {
		GameFrame f = new GameFrame((short) ((b[0] & 0xff) << 8 | b[1] & 0xff));
		f.target = b[2];
		f.seat = b[3];
		f.check = b[4];
		f.index = (short) ((b[6] & 0xff) << 8 | b[7] & 0xff);
		f.valueA = readInt(b, 8);
		f.valueB = readInt(b, 12);
		System.arraycopy(b, 16, f.data, 0, 256);
		return f;
	}

	byte[] encode() {
		byte[] b = new byte[SIZE];
		b[0] = (byte) (cmd >> 8);
		b[1] = (byte) cmd;
		b[2] = target;
		b[3] = seat;
		b[4] = check;
		b[6] = (byte) (index >> 8);
		b[7] = (byte) index;
		writeInt(b, 8, valueA);
		writeInt(b, 12, valueB);
		System.arraycopy(data, 0, b, 16, 256);
		return b;
	}

	/** Writes s as GB2312 at off, cut to max - 1 bytes so a NUL always follows. */
	void putString(int off, String s, int max) {
		byte[] t = s.getBytes(GB2312);
		System.arraycopy(t, 0, data, off, Math.min(t.length, max - 1));
	}

	String getString(int off, int max) {
		int n = 0;
		while (n < max && off + n < data.length && data[off + n] != 0) {
			n++;
		}
		return new String(data, off, n, GB2312);
	}

	void putInt(int off, int v) {
		writeInt(data, off, v);
	}

	void putLong(int off, long v) {
		writeInt(data, off, (int) (v >> 32));
		writeInt(data, off + 4, (int) v);
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
	}

	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}
}
