package com.b;

/**
 * Plain data holder: title and clan start null, and code starts at 0.
 */
public class PlayerRecord {
	public byte type;

	public byte level;

	public String title = null;

	public String clan = null;

	public byte code = 0;

	public long timestamp;

}
