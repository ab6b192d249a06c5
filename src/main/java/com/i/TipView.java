/*
 * Draws a timed tip on every call, keeping the timer in shownText and shownAt from one call to the
 * next.
 */
package com.i;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A one-line tip in a dark box, centred on the design canvas above the own hand. A tip stays up
 * for SHOW_TIME ms from its first drawing (or from a change of text) and then hides itself.
 */
public final class TipView {
	private static final long SHOW_TIME = 3000L;

	public boolean visible = false;

	private String shownText;

	private long shownAt = 0L;

	public final void draw(Canvas canvas, String text, Paint paint) {
		if (text == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// A shownAt of 0 means no tip is being timed; after a hide it is 0 again, so the next call
		// starts a new window.
		if (shownAt == 0L || !text.equals(shownText)) {
			shownText = text;
			shownAt = now;
		}
		// The test is strictly greater: shown at 1000 ms, a draw at 4000 still paints and one at
		// 4001 hides.
		if (now - shownAt > SHOW_TIME) {
			visible = false;
			shownAt = 0L;
			return;
		}
		float width = paint.measureText(text);
		float size = paint.getTextSize();
		Paint box = new Paint();
		// semi-transparent black
		box.setColor(0xB0000000);
		// For text 200 wide at size 30 the box spans x 520 to 760 and y 430 to 486, and the text
		// starts at x 540.
		canvas.drawRect(640.0F - width / 2 - 20, 470.0F - size - 10, 640.0F + width / 2 + 20, 470.0F + 16, box);
		canvas.drawText(text, 640.0F - width / 2, 470.0F, paint);
	}
}
