/*
 * Static drawing helpers that the desk calls with one Canvas to paint the seats, the kong chooser,
 * the option buttons and the texts. Every image goes through drawImage, which skips null or
 * recycled bitmaps, so a part freed by MeldGroup.clear or not yet loaded is left out instead of
 * throwing. drawSprite also checks the sprite's visible flag. Each text call builds a new white,
 * anti-aliased Paint of size 32.
 */
package com.app.login;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.b.PositionedSprite;
import com.b.Sprite;
import com.e.PlayerState;
import com.e.Tile;
import com.i.MenuButton;

import java.util.List;

/**
 * Draws what drawDesk leaves to it: each seat's discards, melds and hand, the gang chooser, the
 * option buttons and the centred or placed texts. Coordinates are those of the 1280 x 720 design
 * canvas, which drawDesk's matrix maps to the screen.
 */
public final class DeskPainter {

	/**
	 * Discards first, then melds, then the hand. A meld's three tiles follow the seat's hand
	 * direction (the step from hand slot 0 to slot 1; for the top and bottom seats, whose hands
	 * use other tile sizes, the meld tile's own width), and its fourth tile lies on the middle
	 * one, raised by a quarter of its height.
	 */
	public static void drawSeat(Canvas canvas, PlayerState seat, byte index) {
		for (byte i = 0; i < seat.discards.size(); i++) {
			drawSprite(canvas, (Sprite) seat.discards.get(i));
		}
		// At least two hand tiles are needed, since slots 0 and 1 are read to get the step; for
		// example, slot 0 at (100, 600) and slot 1 at (160, 600) give a step of (60, 0).
		Tile slot0 = (Tile) seat.handTiles.get(0);
		Tile slot1 = (Tile) seat.handTiles.get(1);
		int stepX = slot1.x - slot0.x;
		int stepY = slot1.y - slot0.y;
		// Only the first kongCount entries of kongs are drawn.
		for (byte i = 0; i < seat.kongCount; i++) {
			MeldGroup meld = (MeldGroup) seat.kongs.get(i);
			// For an even seat index the step keeps its sign but takes imageA's width as its
			// length, so a step of -60 with a 44-wide tile becomes -44; once replaced, that step
			// also holds for the melds that follow.
			if (index % 2 == 0 && meld.imageA != null) {
				stepX = (stepX < 0 ? -1 : 1) * meld.imageA.getWidth();
			}
			drawImage(canvas, meld.imageA, meld.x, meld.y);
			drawImage(canvas, meld.imageB, meld.x + stepX, meld.y + stepY);
			drawImage(canvas, meld.imageC, meld.x + stepX * 2, meld.y + stepY * 2);
			if (meld.imageD != null) {
				// Example: a meld at (300, 500) with step (44, 0) and a 64-high tile puts D at
				// (344, 484).
				drawImage(canvas, meld.imageD, meld.x + stepX, meld.y + stepY - meld.imageD.getHeight() / 4);
			}
		}
		// The hand is drawn last, so it covers discards and melds where they overlap.
		for (byte i = 0; i < seat.handTiles.size(); i++) {
			drawSprite(canvas, (Sprite) seat.handTiles.get(i));
		}
	}

	/** The chooser's panel and every visible choice on it. */
	public static void drawGangChoices(Canvas canvas, MahjongTable table) {
		GangDisplay gang = table.showGang;
		drawImage(canvas, gang.background, gang.x, gang.y);
		for (byte i = 0; i < gang.slots.size(); i++) {
			drawSprite(canvas, (PositionedSprite) gang.slots.get(i));
		}
	}

	/** Every visible button, in the image of its state. */
	public static void drawButtons(Canvas canvas, List buttons) {
		for (byte i = 0; i < buttons.size(); i++) {
			MenuButton button = (MenuButton) buttons.get(i);
			if (button != null && button.isVisible()) {
				drawImage(canvas, button.getImage(), button.getX(), button.getY());
			}
		}
	}

	/** Centred across the table, above the compass. */
	public static void drawCenterText(Canvas canvas, String text) {
		Paint paint = textPaint();
		paint.setTextAlign(Paint.Align.CENTER);
		// 640 is the horizontal middle of the 1280-wide design canvas.
		canvas.drawText(text, 640.0F, 240.0F, paint);
	}

	public static void drawTextAt(Canvas canvas, String text, float x, float y) {
		canvas.drawText(text, x, y, textPaint());
	}

	private static Paint textPaint() {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(32.0F);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		return paint;
	}

	private static void drawSprite(Canvas canvas, Sprite sprite) {
		if (sprite != null && sprite.visible) {
			drawImage(canvas, sprite.image, sprite.x, sprite.y);
		}
	}

	private static void drawImage(Canvas canvas, Bitmap image, float x, float y) {
		if (image != null && !image.isRecycled()) {
			canvas.drawBitmap(image, x, y, null);
		}
	}
}
