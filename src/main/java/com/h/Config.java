/*
 * Static fields only, shared by all code without locking; those not set here start at 0 or null
 * until other code assigns them. For example, the first chat phrase is sent as 1.
 */
package com.h;

import com.evrevan.ShopItem;

import java.util.List;

/**
 * Shared settings and state of the client.
 */
public final class Config {

	/** Screen scale against the 1280x720 design canvas; 0 until set. */
	public static float scaleX;

	public static float scaleY;

	/** 1 selects the small-screen drawing and the "s" art. */
	public static int screenMode;

	/** Counter for the index of outgoing messages. */
	public static int msgIndex;

	/** Preset chat phrases; a phrase is sent as its 1-based position. */
	public static String[] chatMessages = {
		"快点吧，等得花儿都谢了",
		"大家好，很高兴见到各位",
		"不好意思，刚才掉线了",
		"这把牌真不错",
		"别走啊，再来一局",
		"你的牌打得太好了",
		"今天手气真背",
		"和你合作真愉快",
		"下次再玩吧，我先走了"
	};

	/**
	 * Null until the shop list is parsed; PayItemsThread waits for it to become non-null.
	 */
	public static List<ShopItem> shopItems;

	/** Pay-item list: count, then the ids. */
	public static String[] payItemIds;

	public static int coinClaimFlag;

	/** How far a touched hand tile is raised. */
	public static int touchOffset = 20;

	public static int bonusTableSize;

	public static byte fontSize;
}
