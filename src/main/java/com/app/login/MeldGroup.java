/*
 * Holds one meld's bitmaps, position and claim data. DeskPainter draws it from x, y and the
 * images, and clear() resets it between rounds while keeping its position.
 */
package com.app.login;

import android.graphics.Bitmap;

/**
 * One laid-down meld of a seat at (x, y): three tiles A, B, C and the fourth tile D of a kong.
 * cardCode is the pong's tile (145 after a concealed kong, 0 once a win took the added tile),
 * source the seat the claimed tile came from.
 */
public final class MeldGroup {
	public short x;

	public short y;

	public Bitmap imageA;

	public Bitmap imageB;

	public Bitmap imageC;

	public Bitmap imageD;

	public short cardCode;

	public boolean claimed;

	public byte source;

	public MeldGroup(short x, short y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Empties the meld for the next round and frees its images; images shared by several tiles
	 * are recycled once.
	 */
	public final void clear() {
		Bitmap[] images = { imageA, imageB, imageC, imageD };
		for (byte i = 0; i < images.length; i++) {
			if (images[i] != null && !images[i].isRecycled()) {
				images[i].recycle();
			}
		}
		// Nulling the fields after recycling makes DeskPainter's null checks skip them; x, y and
		// source stay for the next round.
		imageA = null;
		imageB = null;
		imageC = null;
		imageD = null;
		cardCode = 0;
		claimed = false;
	}
}
