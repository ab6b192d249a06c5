/*
 * Plain holder of public fields with no methods; a new instance starts hidden, with 0 seconds left
 * and a null image.
 */
package com.b;

import android.graphics.Bitmap;

/**
 * The countdown shown while the player may act: its box image and place, where the digits go, and
 * the seconds left.
 */
public final class BetState {
	public Bitmap image;

	public short x;

	public short y;

	public short width;

	public short height;

	public short textX;

	public short textY;

	public boolean visible = false;

	public byte remaining = 0;
}
