/*
 * Plain field holder with no methods; both counts start at 0.
 */
package com.b;

/**
 * One room of the hall, as the game server lists it after login.
 */
public final class RoomInfo {
	public String name;
	public int baseCoins;
	public int playerCount;
}
