package com.i;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A one-line tip in a dark box, centred on the design canvas above the own hand.
 */
public final class TipView {
	public boolean visible = false;

	public final void draw(Canvas canvas, String text, Paint paint) {
		if (text == null) {
			return;
		}
		float width = paint.measureText(text);
		float size = paint.getTextSize();
		Paint box = new Paint();
		// semi-transparent black
		box.setColor(0xB0000000);
		canvas.drawRect(640.0F - width / 2 - 20, 470.0F - size - 10, 640.0F + width / 2 + 20, 470.0F + 16, box);
		canvas.drawText(text, 640.0F - width / 2, 470.0F, paint);
	}
}
