/*
 * Holds one seat's table state on top of PlayerRecord: the screen and server seat numbers, status
 * flags and tile lists. Each list is paired with a byte count field that is kept separately from
 * the list's size.
 */
package com.e;

import com.b.PlayerRecord;

import java.util.ArrayList;
import java.util.List;

public final class PlayerState extends PlayerRecord{


	
	public short multiplier;
	

	
	
	/**
	 * 屏幕所在的位置索引
	 */
	public byte seatIndex;
	/**
	 * 服务器的座位号
	 */
	public byte serverSeat;
	
	public short points;
	public boolean occupied;
	public boolean active;
	public List handTiles;
	public byte handCount;
	public List discards;
	public byte discardCount;
	public List kongs;
	public byte kongCount;
	public List pungs;
	public byte pungCount;
	public List chows;
	public byte chowCount;
	public List hiddenGangs;
	public byte hiddenGangCount;
	public List flowers;
	public byte flowerCount;

	
	/**
	 * The numbers passed to ArrayList are only initial capacities. Every list starts empty and
	 * every count starts at 0, so elements must be added before they are indexed.
	 */
	public PlayerState() {
		if (handTiles == null) {
			handTiles = new ArrayList(14);
			handCount = 0;
		}
		if (discards == null) {
			discards = new ArrayList(34);
			discardCount = 0;
		}
		if (kongs == null) {
			kongs = new ArrayList(4);
			kongCount = 0;
		}

		if (pungs == null) {
			pungs = new ArrayList(4);
			pungCount = 0;
		}

		if (chows == null) {
			chows = new ArrayList(4);
			chowCount = 0;		
		}
		if (hiddenGangs ==null){
			hiddenGangs = new ArrayList(4);
			hiddenGangCount = 0;
		}
		if (flowers == null) {
			flowers = new ArrayList(4);
			flowerCount = 0;
		}

			
	}
	
	
}
