/*
 * Feeds DeskView hand-built NetMessages without any network. The tests fix how server seat bits
 * map to table positions, and how an options message sets button states, flags and the countdown
 * length. Outgoing bytes are collected in sent through a DeskSender whose other callbacks do
 * nothing.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.b.NetMessage;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the round rests on, fed to DeskView as the server's messages: seats and option bits. */
@RunWith(RobolectricTestRunner.class)
public class RoundRulesTest {
	private DeskView desk;
	private MahjongTable table;
	final List<byte[]> sent = new ArrayList<byte[]>();

	static NetMessage msg(int cmd, int seat, int valueA, int valueB) {
		NetMessage m = new NetMessage();
		m.cmd = (short) cmd;
		m.seat = (byte) seat;
		m.valueA = valueA;
		m.valueB = valueB;
		return m;
	}

	/**
	 * The name goes in as GB2312 bytes at offset 0; cmd 20 messages carry it a second time at
	 * offset 152.
	 */
	static NetMessage named(int cmd, int seat, String name) throws Exception {
		NetMessage m = msg(cmd, seat, 0, 0);
		byte[] b = name.getBytes("GB2312");
		System.arraycopy(b, 0, m.data, 0, b.length);
		if (cmd == 20)
			System.arraycopy(b, 0, m.data, 152, b.length);
		return m;
	}

	static DeskView desk(final List<byte[]> sent) {
		DeskView desk = new DeskView(RuntimeEnvironment.getApplication());
		desk.setSender(new DeskSender() {
			public void send(byte[] data) { sent.add(data); }
			public void showScore(StringBuffer[] b, ArrayList l, int p) {}
			public void playSound(short v) {}
			public void showTip(String t) {}
			public void sendSeat(byte s) {}
			public void prepareRound() {}
			public void hide() {}
			public void leaveDesk() {}
			public void openSettings() {}
		});
		return desk;
	}

	/** We sit at server seat 2; the others arrive at seats 4, 8 and 1. */
	static DeskView seated(DeskView desk) throws Exception {
		desk.dealMsg(named(20, 15, "me"));
		desk.dealMsg(named(3, 2, "me"));
		desk.dealMsg(named(20, 4, "east"));
		desk.dealMsg(named(20, 8, "south"));
		desk.dealMsg(named(20, 1, "west"));
		return desk;
	}

	@Before
	public void seat() throws Exception {
		desk = seated(desk(sent));
		table = desk.deskInfo;
	}

	@Test
	public void seatBitsMapCounterClockwiseFromOwnSeat() {
		assertEquals(2, table.seats[0].serverSeat);
		assertEquals("east", table.seats[3].title);
		assertEquals("south", table.seats[2].title);
		assertEquals("west", table.seats[1].title);
	}

	@Test
	public void quitterAtSeatEightIsNamed() {
		// The seat field holds 15 minus the seat bit, so 15 - 8 = 7 names the player who sat at
		// seat 8.
		desk.dealMsg(msg(16, 15 - 8, 0, 1));
		assertEquals("用户south,退出了游戏", table.lastText);
	}

	@Test
	public void optionBitsEnableTheirButtons() {
		// valueA is 0x850001: 0x85 in the upper half enables guo, peng and hu but leaves gang
		// disabled, and data[100] sets the countdown to 9.
		NetMessage options = msg(6, 2, 0x85 << 16 | 1, 0);
		options.data[100] = 9;
		desk.dealMsg(options);
		assertEquals(0, table.guoButton.getState());
		assertEquals(0, table.pengButton.getState());
		assertEquals(2, table.gangButton.getState());
		assertEquals(0, table.huButton.getState());
		assertEquals(3, table.discardSeat);
		assertTrue(table.canChi);
		assertFalse(table.canDiscard);
		assertEquals(9, desk.timer.duration);

		// With a low half of 0 and data[100] left unset, canChi goes off and the duration falls
		// back to 15.
		desk.dealMsg(msg(6, 2, 0x01 << 16, 0));
		assertFalse(table.canChi);
		assertEquals(0, table.lastAction);
		assertEquals(15, desk.timer.duration);

		// The same option bits sent for another seat disable peng and guo instead.
		desk.dealMsg(msg(6, 4, 0x85 << 16, 0));
		assertEquals(2, table.pengButton.getState());
		assertEquals(2, table.guoButton.getState());
	}
}
