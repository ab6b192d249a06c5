/*
 * Callbacks through which GameMsgHandler reports actions, the round-start dice value and dealt
 * cards.
 */
package com.f;

public interface GameListener {
	
	public  abstract void onAction(byte action,byte seat);
	public  abstract void onRoundStart(int dice);
	public  abstract void onCardsDealt();
}
