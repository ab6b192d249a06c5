/*
 * Stateless static helpers used from network and drawing code. request and get open one HTTP
 * connection each, redirect it to the server.host override when that property is set, and return
 * the body stream only for a 2xx status, else null. readString(InputStream) then drains and closes
 * the stream, so callers can simply loop while the result is null. encode and the read helpers
 * handle the big-endian game frame, and seatIndexOf turns seat bits into table positions.
 */
package com.h;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.b.NetMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Static helpers: HTTP, text and byte conversion, the game frame, seats, bitmaps and toasts.
 */
public final class BitmapLoader {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * With the system property server.host set (host:port), the URL's scheme, host and port are
	 * replaced by http:// and that value; path and query stay.
	 */
	private static URL toUrl(String url) throws IOException {
		URL u = new URL(url);
		String host = System.getProperty("server.host");
		if (host != null && host.length() > 0) {
			// getFile keeps the path and the query, e.g. /p.php?x=1, and drops any fragment.
			u = new URL("http://" + host + u.getFile());
		}
		return u;
	}

	private static InputStream open(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// A failed connection throws from getResponseCode, and an unparsable status gives -1,
		// which also ends here as null.
		if (code < 200 || code > 299) {
			conn.disconnect();
			return null;
		}
		return conn.getInputStream();
	}

	/** Form POST; null when the server cannot be reached or does not answer 2xx. */
	public static InputStream request(String url, Map<String, String> params, String charset) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				// Field order follows the map's iteration, which a HashMap does not fix; a null
				// value is sent empty, so {a="x y", b=null} gives a=x+y&b=.
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), charset)).append('=');
					body.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
				}
			}
			// Encoded text is ASCII, so the byte count equals the length passed to
			// setFixedLengthStreamingMode, which must be exact.
			byte[] bytes = body.toString().getBytes(charset);
			HttpURLConnection conn = (HttpURLConnection) toUrl(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			// The whole body is written and closed before open reads the status.
			out.close();
			return open(conn);
		} catch (IOException e) {
			return null;
		}
	}

	/** GET; null when the server cannot be reached or does not answer 2xx. */
	public static InputStream get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) toUrl(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return open(conn);
		} catch (IOException e) {
			return null;
		}
	}

	/** The whole stream as UTF-8 text; null when the stream is null or reading fails. */
	public static String readString(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Decoding once at the end keeps a multi-byte character intact when it straddles two
			// 4096-byte reads.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** GB2312 text of len bytes from off. */
	public static String readString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, "GB2312");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** Bytes before the first NUL from off, at most max. */
	public static int stringLength(byte[] b, int off, int max) {
		int n = 0;
		// Stops at a NUL, at max or at the array end: bytes 'a', 'b', 0 from off 0 with max 10
		// give 2.
		while (n < max && off + n < b.length && b[off + n] != 0) {
			n++;
		}
		return n;
	}

	/** The 272-byte big-endian frame: cmd, target, seat, check, spare, index, valueA, valueB, data. */
	public static byte[] encode(NetMessage msg) {
		// Byte 5, the spare, stays 0; data shorter than 256 leaves zeros up to byte 271, and
		// longer data is cut at 256.
		byte[] b = new byte[272];
		// The cast keeps the low 8 bits, so cmd 0x1234 gives 0x12 and then 0x34.
		b[0] = (byte) (msg.cmd >> 8);
		b[1] = (byte) msg.cmd;
		b[2] = msg.target;
		b[3] = msg.seat;
		b[4] = msg.check;
		b[6] = (byte) (msg.index >> 8);
		b[7] = (byte) msg.index;
		writeInt(b, 8, msg.valueA);
		writeInt(b, 12, msg.valueB);
		if (msg.data != null) {
			System.arraycopy(msg.data, 0, b, 16, Math.min(256, msg.data.length));
		}
		return b;
	}

	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	/** Big-endian 8 bytes. */
	public static long readLong(byte[] b, short off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			// Masking with 0xff stops sign extension: byte -1 adds 255, not -1.
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}

	/** Big-endian 4 bytes. */
	public static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static void copyBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	/** GB2312 byte length. */
	public static int byteLength(String s) {
		try {
			// One byte per ASCII character and two per Chinese one: "a中" gives 3.
			return s.getBytes("GB2312").length;
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}

	/** Seat bit 1, 2, 4, 8 to server seat number 0..3. */
	public static int toSeatNumber(byte seatBit) {
		// Any other value, 1 included, gives seat 0.
		switch (seatBit) {
			case 2:
				return 1;
			case 4:
				return 2;
			case 8:
				return 3;
			default:
				return 0;
		}
	}

	/**
	 * Table index of a seat bit, 0 being our own seat and the others counter-clockwise, as
	 * TableRenderer.mapSeats places them: own 1 gives 2 -> 3, 4 -> 2, 8 -> 1.
	 */
	public static byte seatIndexOf(byte seatBit, byte ownServerSeat) {
		// Adding 4 keeps the sum non-negative before %: own bit 4 (seat 2) with bit 8 (seat 3)
		// gives (2 + 4 - 3) % 4 = 3.
		return (byte) ((toSeatNumber(ownServerSeat) + 4 - toSeatNumber(seatBit)) % 4);
	}

	public static byte roomTypeOf(byte phase) {
		return phase;
	}

	/** Drawable id by name; 0 when missing. */
	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** Unscaled by density: the images are sized on the design canvas that Config.scaleX/scaleY map to the screen. */
	public static Bitmap load(Resources res, int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	public static Bitmap load(Resources res, int id, int w, int h) {
		Bitmap bitmap = load(res, id);
		// When decoding gives null, so does this, without scaling.
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Shows a Toast on the UI thread. */
	public static void showToast(final Context context, final String text, final int duration, boolean flag) {
		// Off the main thread the toast is posted to the main looper, since Toast needs a looper
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
