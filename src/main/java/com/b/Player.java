/*
 * Per-seat score data read by ScoreBoard. tiles packs counters and records by index, and
 * bonusTable is sized from Config.bonusTableSize whenever a Player is created.
 */
package com.b;

import com.h.Config;

public final class Player {
	public short[] tiles = new short[103];

	public String name;

	public long coins;

	public boolean won = false;

	public byte seat;

	public byte[] hand = new byte[14];

	public short cap;

	public long totalScore;

	public long subtotal;

	public long winnings;

	public short winTotal;

	public short[] melds = new short[18];

	public boolean isBanker;

	public int[] bonusTable = new int[Config.bonusTableSize];

}
