/*
 * A plain holder for the kong chooser's state: the panel bitmap, its place and size in
 * design-canvas shorts, and two flags, with no behaviour of its own.
 */
package com.app.login;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The kong chooser: a panel with one PositionedSprite slot per choice, filled by
 * TableRenderer.collectSetSlots. active is set while the player picks.
 */
public final class GangDisplay {
	public Bitmap background;

	public short x;

	public short y;

	public short width;

	public short height;

	public boolean visible = false;

	public boolean active = false;

	public List slots = new ArrayList(7);
}
