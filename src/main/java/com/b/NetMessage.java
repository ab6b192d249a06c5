/*
 * Field holder with no methods; BitmapLoader.encode lays it out big-endian and copies at most 256
 * data bytes to offset 16.
 */
package com.b;

/**
 * One game message, the fields of a 272-byte frame in the order they travel: cmd, target, seat,
 * check, one spare byte, index, valueA, valueB, then data.
 */
public final class NetMessage {
	public short cmd;

	public byte target;

	public byte seat;

	public byte check;

	public short index;

	public int valueA;

	public int valueB;

	public byte[] data = new byte[256];
}
