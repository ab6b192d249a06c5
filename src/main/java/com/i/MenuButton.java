/*
 * Keeps a button's design-canvas position, id and three state bitmaps; the byte state indexes that
 * array, so getImage and the size getters follow whichever state was set last.
 */
package com.i;

import android.graphics.Bitmap;

/**
 * A button drawn on the table. State 0 is normal, 1 pressed and 2 disabled, and each state has
 * its own image. Only a visible button is drawn and hit-tested; setEnabled shows or hides it.
 */
public final class MenuButton {
	/**
	 * Top-left corner in design coordinates; RoundTest aims at getX() + getWidth() / 2 to hit the
	 * centre.
	 */
	private float x;

	private float y;

	private short id;

	private Bitmap[] images;

	private byte state = 0;

	private boolean visible = false;

	public MenuButton(float x, float y, short id, Bitmap normal, Bitmap pressed, Bitmap disabled) {
		this.x = x;
		this.y = y;
		this.id = id;
		this.images = new Bitmap[] { normal, pressed, disabled };
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setEnabled(boolean enabled) {
		this.visible = enabled;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final byte getState() {
		return state;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	public final Bitmap getImage() {
		// Valid states are 0 to 2; any other value makes this index throw
		// ArrayIndexOutOfBoundsException.
		return images[state];
	}

	public final int getWidth() {
		return getImage().getWidth();
	}

	public final int getHeight() {
		return getImage().getHeight();
	}

	public final short getId() {
		return id;
	}

	/**
	 * States may share one bitmap, so each is recycled at most once.
	 */
	public final void release() {
		// Slots are nulled even when already recycled, so after release getImage returns null and
		// the size getters can no longer be called.
		for (byte i = 0; i < images.length; i++) {
			if (images[i] != null && !images[i].isRecycled()) {
				images[i].recycle();
			}
			images[i] = null;
		}
	}
}
