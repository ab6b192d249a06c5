/*
 * Adds the level2, gold, rank and score fields to PlayerRecord, with no behavior.
 */
package com.e;

import com.b.PlayerRecord;

public final class PlayerStats extends PlayerRecord{
	
	public byte level2;
	public int gold;
	public short rank;
	public int score;

	
}
