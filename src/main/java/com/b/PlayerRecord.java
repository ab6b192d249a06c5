package com.b;

/**
 * Plain data holder: title and detail start null, and code starts at 0.
 */
public class PlayerRecord {
	public byte type;

	public byte level;

	public String title = null;

	public String detail = null;

	public byte code = 0;

	public long timestamp;

}
