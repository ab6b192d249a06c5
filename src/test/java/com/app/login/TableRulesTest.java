/*
 * Checks TableRenderer's rules on a MahjongTable built straight from the application context, with
 * no server. hand() writes tile codes into a seat's existing Tile sprites, and board() puts a
 * discard on the board. The tests then call sortHand, collectSetSlots, applyOperation and
 * showDrawnTile and read the counts, melds and flags they change. Tile codes carry the suit in the
 * high nibble and the rank in the low one, as the sorting test shows.
 */
package com.app.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.b.PositionedSprite;
import com.e.PlayerState;
import com.e.Tile;
import com.game.LayoutConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the table model the round rests on: hand order, kong choices, melds, draws. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {
	private LayoutConfig layout;
	private MahjongTable table;
	private TableRenderer renderer;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		layout = new LayoutConfig(context);
		table = new MahjongTable(context, layout);
		renderer = new TableRenderer(context);
	}

	/**
	 * Reuses the Tile objects already in handTiles, so codes must not outnumber them. handCount
	 * becomes codes.length, and tiles past it keep whatever they held.
	 */
	private void hand(PlayerState seat, int... codes) {
		for (int i = 0; i < codes.length; i++) {
			Tile tile = (Tile) seat.handTiles.get(i);
			tile.setCardCode((short) codes[i]);
			tile.image = null;
			tile.visible = true;
		}
		seat.handCount = (byte) codes.length;
	}

	/**
	 * Reads getRawByte of the first handCount tiles, the part of handTiles that counts as the
	 * hand.
	 */
	private int[] codes(PlayerState seat) {
		int[] out = new int[seat.handCount];
		for (int i = 0; i < out.length; i++) {
			out[i] = ((Tile) seat.handTiles.get(i)).getRawByte();
		}
		return out;
	}

	/**
	 * Shows code on boardSprite as the last discard and sets chiSeat to the seat it came from;
	 * applyOperation later records that seat as the meld's source.
	 */
	private void board(int code, byte fromSeat) {
		table.boardSprite.setCardCode((short) code);
		table.boardSprite.visible = true;
		table.chiSeat = fromSeat;
	}

	@Test
	public void sortHandOrdersSuitsDownAndRanksUp() {
		PlayerState seat = table.seats[0];
		// Suits sort by high nibble descending (8, 4, 2, 1) and ranks ascend within a suit, so
		// 0x11, 0x12, 0x13 end the hand.
		hand(seat, 0x12, 0x41, 0x13, 0x89, 0x25, 0x11);
		TableRenderer.sortHand(seat);
		assertArrayEquals(new int[] {0x89, 0x41, 0x25, 0x11, 0x12, 0x13}, codes(seat));
	}

	@Test
	public void collectSetSlotsOffersConcealedAndAddedKongsOnly() {
		PlayerState seat = table.seats[0];
		// The four 0x21 allow a concealed kong, and 0x23 matches the claimed meld at kongs[0]. The
		// meld with code 145 gets no slot, so exactly two slots show.
		hand(seat, 0x21, 0x21, 0x21, 0x21, 0x23, 0x81, 0x45);
		MeldGroup pong = (MeldGroup) seat.kongs.get(0);
		pong.claimed = true;
		pong.cardCode = 0x23;
		MeldGroup concealed = (MeldGroup) seat.kongs.get(1);
		concealed.claimed = true;
		concealed.cardCode = 145;
		seat.kongCount = 2;

		assertEquals(2, TableRenderer.collectSetSlots(table));
		PositionedSprite first = (PositionedSprite) table.showGang.slots.get(0);
		PositionedSprite second = (PositionedSprite) table.showGang.slots.get(1);
		// Slot state 32 marks the kong held four in hand, and 64 the kong added to a claimed meld.
		assertEquals(32, first.state);
		assertEquals(0x21, first.getRawByte());
		assertEquals(64, second.state);
		assertEquals(0x23, second.getRawByte());
		assertFalse(((PositionedSprite) table.showGang.slots.get(2)).visible);
	}

	@Test
	public void pongThenAddedKongThenWinOnIt() {
		PlayerState seat = table.seats[0];
		hand(seat, 0x23, 0x23, 0x23, 0x41, 0x42);
		board(0x23, (byte) 2);
		// Op 8 sits in the high half and the tile in the low half; the second value repeats the
		// tile in both halves. Two of the three 0x23 leave the hand (5 - 2 = 3), and the board
		// tile goes into the meld with chiSeat 2 as its source.
		renderer.applyOperation((byte) 0, 8 << 16 | 0x23, 0x23 << 16 | 0x23, table, (byte) 1, layout);
		MeldGroup meld = (MeldGroup) seat.kongs.get(0);
		assertEquals(1, seat.kongCount);
		assertTrue(meld.claimed);
		assertEquals(0x23, meld.cardCode);
		assertEquals(2, meld.source);
		assertNotNull(meld.imageA);
		assertEquals(3, seat.handCount);
		assertFalse(table.boardSprite.visible);

		// Op 64 on 0x23 turns that meld into a kong. The last 0x23 leaves the hand, level becomes
		// 2, and the meld's fourth image is the back bitmap.
		renderer.applyOperation((byte) 0, 64 << 16, 0x23, table, (byte) 1, layout);
		assertEquals(2, table.level);
		assertEquals(table.backBitmaps[0], meld.imageD);
		assertArrayEquals(new int[] {0x41, 0x42}, codes(seat));
		assertEquals(0, table.huSeat);

		// robbing the added kong: the win takes its tile, which is no longer offered
		renderer.applyOperation((byte) 1, 128 << 16, 0, table, (byte) 8, layout);
		// The acting seat 1 is kept as lastDiscard, and the fifth argument, 8, as discardIndex.
		assertEquals(1, table.lastDiscard);
		assertEquals(8, table.discardIndex);
		assertEquals(0x23, table.winScore);
		assertEquals(0, meld.cardCode);
	}

	@Test
	public void chiOfATailTileAndAnEarlierOneLeavesNoSlotPastTheHand() {
		PlayerState seat = table.seats[0];
		hand(seat, 0x12, 0x41, 0x45, 0x13, 0x47);
		board(0x14, (byte) 3);
		// Chi (op 4) uses 0x13 and 0x12 from the hand with the board's 0x14. These leave from
		// index 3 and index 0, and with handCount down to 3 the sprite at index 3 must be hidden.
		renderer.applyOperation((byte) 0, 4 << 16 | 0x13, 0x12 << 16 | 0x14, table, (byte) 1, layout);
		assertEquals(3, seat.handCount);
		assertEquals(1, seat.kongCount);
		assertFalse(((Tile) seat.handTiles.get(3)).visible);
	}

	@Test
	public void exposedAndConcealedKongsTakeThreeAndFourTiles() {
		PlayerState seat = table.seats[0];
		hand(seat, 0x81, 0x81, 0x81, 0x81, 0x45, 0x45, 0x45, 0x12);
		board(0x45, (byte) 1);
		// The exposed kong (op 16) takes the three 0x45 in hand (8 - 3 = 5), sets flag [0][0] and
		// hides the board tile.
		renderer.applyOperation((byte) 0, 16 << 16 | 0x45, 0, table, (byte) 1, layout);
		assertEquals(5, seat.handCount);
		assertEquals(1, table.seatFlags[0][0]);
		assertEquals(0x45, ((MeldGroup) seat.kongs.get(0)).cardCode);
		assertFalse(table.boardSprite.visible);

		// The first tile's x before the concealed kong. After the four 0x81 leave, the remaining
		// 0x12 moves right by three seat0Offset plus 8.
		short x0 = ((Tile) seat.handTiles.get(0)).x;
		renderer.applyOperation((byte) 0, 32 << 16 | 0x81, 0, table, (byte) 1, layout);
		assertArrayEquals(new int[] {0x12}, codes(seat));
		assertEquals(145, ((MeldGroup) seat.kongs.get(1)).cardCode);
		assertEquals(1, table.seatFlags[0][18]);
		assertEquals(x0 + layout.seat0Offset * 3 + 8, ((Tile) seat.handTiles.get(0)).x);
		assertEquals(2, table.level);
	}

	@Test
	public void drawSetsTurnArrowAndFilesTheBoardTile() {
		// Table seat 3 gets 13 blank tiles, so the drawn tile makes 14.
		table.seats[0].serverSeat = 1;
		hand(table.seats[3], new int[13]);
		board(0x27, (byte) 1);
		table.boardSprite.image = table.handBitmaps[1];
		// server seat 2 sits at table seat 3 when ours is 1
		renderer.showDrawnTile((byte) 2, table, 0x27, layout);
		// lastAction points at the drawing table seat 3. The board tile joins the discards of
		// table seat 1, the seat board() gave, and chiSeat goes back to -1.
		assertEquals(3, table.lastAction);
		assertEquals(14, table.seats[3].handCount);
		assertEquals(1, table.seats[1].discardCount);
		assertTrue(((Tile) table.seats[1].discards.get(0)).visible);
		assertEquals(-1, table.chiSeat);
	}
}
