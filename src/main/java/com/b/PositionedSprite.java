/*
 * A Tile at a given position with a state byte; restart delegates to Tile.reset.
 */
package com.b;

import com.e.Tile;

public final class PositionedSprite extends Tile {
	public byte state;

	public PositionedSprite(short x, short y) {
		super(x, y);
	}

	public final void restart() {
		super.reset();
	}
}
