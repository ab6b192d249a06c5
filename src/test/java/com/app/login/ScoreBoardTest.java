/*
 * Checks the score lines DeskView hands to its sender when a round ends. desk() seats a view whose
 * sender keeps the last showScore arguments. scores() feeds each seat's cmd 9 total and cmd 17
 * detail through dealMsg, then draws one frame. The tests read shown and pending only after that
 * draw.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.b.NetMessage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scoreboard lines DeskView builds from the round-end messages (cmd 9 and 17). */
@RunWith(RobolectricTestRunner.class)
public class ScoreBoardTest {
	/**
	 * Last lines given to showScore, null until it runs. In these tests index 0 and 3 are the
	 * player's and east's headings, 7 holds east's details and 8 the player's final line.
	 */
	StringBuffer[] shown;
	int pending;

	private DeskView desk() throws Exception {
		DeskView desk = new DeskView(RuntimeEnvironment.getApplication());
		desk.setSender(new DeskSender() {
			public void send(byte[] data) {}
			public void showScore(StringBuffer[] b, ArrayList l, int p) { shown = b; pending = p; }
			public void playSound(short v) {}
			public void showTip(String t) {}
			public void sendSeat(byte s) {}
			public void prepareRound() {}
			public void hide() {}
			public void leaveDesk() {}
			public void openSettings() {}
		});
		return RoundRulesTest.seated(desk);
	}

	/**
	 * Writes v big-endian by filling from the last byte backward, shifting 8 bits each step. For
	 * 300 (0x12C), off+6 gets 0x01, off+7 gets 0x2C and the rest get zeros. Because >>= keeps the
	 * sign, -100 fills the leading bytes with 0xFF.
	 */
	private static void putLong(byte[] b, int off, long v) {
		for (int i = 7; i >= 0; i--, v >>= 8)
			b[off + i] = (byte) v;
	}

	/** Seat bits 2 (me), 4, 8, 1; east (bit 4) takes 300, the others pay 100 each. */
	private static void scores(DeskView desk, long won, long lost) {
		// Totals: the third msg argument is 1 only for east, and bytes 0-7 hold the unsigned
		// amount, 300 for east and 100 for each payer.
		for (int bit : new int[] {2, 4, 8, 1}) {
			NetMessage total = RoundRulesTest.msg(9, bit, bit == 4 ? 1 : 0, 0);
			putLong(total.data, 0, bit == 4 ? won : lost);
			desk.dealMsg(total);
		}
		// Details carry base 10 as the third argument. data[7] is 3 for east and 1 for the others,
		// which gives 胡牌总分:30 for east and -10 for a payer (3 × 10, and 1 × 10 with the payer's
		// sign). Bytes 20 and 62 carry the signed amount.
		for (int bit : new int[] {2, 4, 8, 1}) {
			NetMessage detail = RoundRulesTest.msg(17, bit, 10, 1);
			detail.data[1] = (byte) (bit == 4 ? 11 : 0);
			detail.data[7] = (byte) (bit == 4 ? 3 : 1);
			putLong(detail.data, 20, bit == 4 ? won : -lost);
			putLong(detail.data, 62, bit == 4 ? won : -lost);
			desk.dealMsg(detail);
		}
		// Draws one 1280×720 frame; the assertions read shown and pending only after it.
		desk.drawDesk(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void winnerPayersAndWealthMultiple() throws Exception {
		DeskView desk = desk();
		// cmd 16 with byte 3 set to 2 ends up as the 财富加倍 ×2 line, doubling east's 300 subtotal to
		// 600.
		NetMessage multiple = RoundRulesTest.msg(16, 15, 0, 0);
		multiple.data[3] = 2;
		desk.dealMsg(multiple);
		desk.dealMsg(RoundRulesTest.msg(7, 4, 128 << 16, 0));
		scores(desk, 300, 100);
		assertEquals(1, pending);
		assertEquals("me(负)", shown[0].toString());
		assertEquals("east(胜)", shown[3].toString());
		String east = shown[7].toString();
		assertTrue(east, east.contains("房间底金:10金") && east.contains("炸      弹") && east.contains("胡牌总分:30金币"));
		assertTrue(east, east.contains("小计:300金币") && east.contains("财富加倍 ×2") && east.contains("总分:600金币"));
		assertTrue(shown[4].toString().contains("胡牌总分:-10金币"));
		assertEquals("\n最终分:-100金币", shown[8].toString());
		// The player's final -100 is also written to seat 0's timestamp field.
		assertEquals(-100, desk.deskInfo.seats[0].timestamp);
	}

	@Test
	public void drawnRoundShowsHuangZhuang() throws Exception {
		DeskView desk = desk();
		// Zero amounts give a round with no winner: no mark after the player's name, and the 黄庄
		// line where the score details would be.
		scores(desk, 0, 0);
		assertEquals("me", shown[0].toString());
		assertEquals("\n黄庄", shown[4].toString());
		assertEquals("\n最终分：0金币", shown[8].toString());
	}
}
