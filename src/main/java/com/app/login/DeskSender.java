/*
 * The calls DeskView makes to its host screen, so that sending, sound, dialogs and leaving the
 * table happen in the host rather than in the desk itself.
 */
package com.app.login;

import java.util.ArrayList;

/**
 * What DeskView hands on to the screen that holds it: packets to send, sounds, tips, the
 * scoreboard and the requests to leave or hide the table.
 */
public interface DeskSender {
	public abstract void send(byte[] data);

	public abstract void showScore(StringBuffer[] buffers, ArrayList list, int pending);

	public abstract void playSound(short value);

	public abstract void showTip(String tickerText);

	public abstract void sendSeat(byte seat);

	public abstract void prepareRound();

	public abstract void hide();

	public abstract void leaveDesk();

	public abstract void openSettings();
}
