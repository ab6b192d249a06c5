/*
 * Plays whole rounds through PhoneMajiongActivity under Robolectric, with a PortalServer and
 * GameServer on loopback and a background thread drawing frames into a bitmap. Table holds that
 * setup: enter() logs in and waits until the seats are filled and the begin button shows, and
 * draw() starts the frame thread. Tests fix the wall with setNextWall before begin() and play by
 * dispatching touches at design coordinates scaled by Config.scaleX and Config.scaleY. close()
 * runs after each test to stop the frame thread, destroy the activity and stop both servers.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.e.Tile;
import com.h.Config;
import com.h.Hasher;
import com.i.MenuButton;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import standin.GameServer;
import standin.PortalServer;

/** A whole round from the hall's table against the game stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {

	/** The hall with its table entered, the stand-ins, and a thread drawing frames as DrawThread does. */
	static final class Table {
		/**
		 * Built at field initialisation and started first; the constructor then builds the game
		 * server from it.
		 */
		final PortalServer portal = new PortalServer(0);
		final GameServer game;
		ActivityController<PhoneMajiongActivity> controller;
		PhoneMajiongActivity activity;
		GameView view;
		MahjongTable t;
		/**
		 * Declared volatile so that the frame thread sees close() setting it to false.
		 */
		private volatile boolean drawing;
		private Thread frames;

		Table() throws Exception {
			portal.start();
			game = new GameServer(0, portal);
			game.start();
			System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
			System.setProperty("game.host", "127.0.0.1:" + game.getPort());
		}

		/** Logs in as the stand-in's user "demo" and taps the first room. */
		Table enterRoom() throws Exception {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneMajiongActivity.class);
			intent.putExtra("username", "demo");
			intent.putExtra("userpwd", '0' + Hasher.hash(Hasher.hash("123456")));
			// The controller is kept so that close() can destroy the activity.
			controller = Robolectric.buildActivity(PhoneMajiongActivity.class, intent).setup();
			activity = controller.get();
			GridView grid = (GridView) activity.findViewById(R.id.roomGrid);
			waitFor(() -> grid.getCount() > 0);
			grid.performItemClick(null, 0, 0);
			view = activity.gameView;
			// deskInfo is read right after the click, so entering must create deskView before
			// performItemClick returns.
			t = view.deskView.deskInfo;
			return this;
		}

		Table enter() throws Exception {
			enterRoom();
			// A nonzero own server seat, a titled seat 3 and a visible begin button together mark
			// a table that is ready to start.
			waitFor(() -> t.seats[0].serverSeat != 0 && t.seats[3].title != null && t.beginButton.isVisible());
			return this;
		}

		/** Draws frames on a bitmap while the table is shown (the surface here gives no canvas). */
		Table draw() {
			drawing = true;
			frames = new Thread(() -> {
				Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
				while (drawing) {
					// Read again on every frame because deskView can become null while the thread
					// runs.
					DeskView desk = view.deskView;
					if (desk != null)
						desk.drawDesk(canvas);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			frames.start();
			return this;
		}

		void close() throws InterruptedException {
			// The frame thread is stopped and joined before the activity is destroyed, so no frame
			// is drawn on a desk being torn down.
			drawing = false;
			if (frames != null)
				frames.join();
			if (controller != null)
				controller.destroy();
			game.stop();
			portal.stop();
		}

		void touch(int action, float x, float y) {
			// Design coordinates are scaled to screen pixels; with a scaleX of 1.5, a tap at x 640
			// arrives at 960.
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * Config.scaleX, y * Config.scaleY, 0));
		}

		void tap(float x, float y) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			touch(MotionEvent.ACTION_UP, x, y);
		}

		void press(MenuButton b) {
			// Aims at the centre of the current state's image, so a button at (100, 200) with an
			// 80 by 40 image is tapped at (140, 220); integer halving drops the half pixel on odd
			// sizes.
			tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
		}

		Tile hand(int i) {
			return (Tile) t.seats[0].handTiles.get(i);
		}

		/** Begin, then wait until the deal is over and our first discard is due. */
		void begin() throws InterruptedException {
			press(t.beginButton);
			// Fourteen tiles, no win offered and a discard allowed mean the deal is finished and
			// our discard is due.
			waitFor(() -> t.seats[0].handCount == 14 && !t.canHu && t.canDiscard);
		}

		/** Plays WIN_WALL's round, won on our first turn; gives the scoreboard the hall shows. */
		ViewGroup win() throws InterruptedException {
			// The wall must be set before begin() because the deal follows the begin press.
			game.setNextWall(WIN_WALL);
			begin();
			waitFor(() -> t.canChi && t.huButton.getState() == 0);
			press(t.huButton);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			// The scoreboard's columns sit in the first child of the content view, where HallTest
			// reads them too.
			return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		}

		static void waitFor(BooleanSupplier condition) throws InterruptedException {
			// 1000 rounds of 20 ms allow about twenty seconds, twice the limit in HallTest.
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.getAsBoolean())
					return;
				Thread.sleep(20);
			}
			throw new AssertionError("timed out");
		}
	}

	/**
	 * Our seat is the banker's: we are dealt wall[0..4), [16..20), [32..36), 48 and 52; the seat
	 * after ours gets [4..8), [20..24), [36..40), 49 and draws 53 after our discard.
	 */
	static final int[] OPTIONS_WALL = {
			0x21, 0x21, 0x21, 0x21, 0x81, 0x26, 0x26, 0x26, 0x11, 0x11, 0x14, 0x14, 0x12, 0x12, 0x16, 0x16,
			0x22, 0x22, 0x22, 0x22, 0x27, 0x27, 0x27, 0x48, 0x41, 0x44, 0x47, 0x83, 0x42, 0x45, 0x48, 0x84,
			0x81, 0x45, 0x47, 0x13, 0x48, 0x48, 0x49, 0x49, 0x85, 0x87, 0x89, 0x17, 0x86, 0x88, 0x15, 0x17,
			0x15, 0x85, 0x23, 0x25, 0x81, 0x29 };

	/** As OPTIONS_WALL, but our 14 tiles are four sets and a pair. */
	static final int[] WIN_WALL = OPTIONS_WALL.clone();
	static {
		// Sorted ascending, as Arrays.binarySearch requires; these are the 14 wall positions the
		// OPTIONS_WALL comment lists as ours.
		int[] mine = { 0, 1, 2, 3, 16, 17, 18, 19, 32, 33, 34, 35, 48, 52 };
		int[] hand = { 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x41, 0x42, 0x43, 0x82, 0x83, 0x84, 0x11, 0x11 };
		int[] others = { 0x28, 0x29, 0x28, 0x29, 0x28, 0x29, 0x14, 0x16, 0x15, 0x16, 0x17, 0x47, 0x46, 0x46, 0x46 };
		// Each position is visited once and tested against its original cloned value, so one
		// replacement never triggers another.
		for (int i = 0, k = 0; i < WIN_WALL.length; i++) {
			int at = java.util.Arrays.binarySearch(mine, i);
			if (at >= 0)
				WIN_WALL[i] = hand[at];
			else if (WIN_WALL[i] == 0x21 || WIN_WALL[i] == 0x22 || WIN_WALL[i] == 0x11 || WIN_WALL[i] == 0x81)
				WIN_WALL[i] = others[k++];
		}
	}

	private Table table;

	@Before
	public void enter() throws Exception {
		table = new Table().enter().draw();
	}

	@After
	public void close() throws InterruptedException {
		table.close();
	}

	private int handIndexOf(int code) {
		// Searches only the first handCount tiles and fails the test when the code is not there.
		for (int i = 0; i < table.t.seats[0].handCount; i++)
			if (table.hand(i).getRawByte() == code)
				return i;
		throw new AssertionError("no tile " + code);
	}

	private void discard(int code) {
		Tile tile = table.hand(handIndexOf(code));
		// Taps the tile's centre, using tile.x and tile.y in design coordinates like the buttons.
		table.tap(tile.x + tile.getWidth() / 2, tile.y + tile.getHeight() / 2);
	}

	@Test
	public void beginDealsTheHandsWallAndCompass() throws Exception {
		MahjongTable t = table.t;
		assertTrue(t.beginButton.isVisible());
		table.begin();
		assertTrue(t.wallTile.visible && t.wallTile.image != null);
		// The compass bounds come from the wall tile's position and the size of its current image.
		Rect compass = new Rect(t.wallTile.x, t.wallTile.y, t.wallTile.x + t.wallTile.image.getWidth(),
				t.wallTile.y + t.wallTile.image.getHeight());
		// Rect.intersects with four numbers is true on any overlap, so the compass must clear both
		// 40 by 40 squares.
		assertFalse(compass.intersects(600, 300, 640, 340) || compass.intersects(700, 300, 740, 340));
		for (int i = 0; i < 14; i++)
			assertTrue(table.hand(i).visible && table.hand(i).image != null);
		// The seat after ours holds 13 tiles while we hold 14 before our first discard.
		assertEquals(13, t.seats[1].handCount);
	}

	@Test
	public void discardByTouchThenTheBotsPlay() throws Exception {
		MahjongTable t = table.t;
		table.game.setNextWall(OPTIONS_WALL);
		table.begin();
		discard(0x13);
		// Waits for both our discard and the board sprite's code, which arrive from the server
		// after the tap.
		Table.waitFor(() -> t.seats[0].discardCount == 1 && t.boardSprite.getRawByte() == 0x81);
		assertEquals(13, t.seats[0].handCount);
		Tile discarded = (Tile) t.seats[0].discards.get(0);
		assertTrue(discarded.visible && discarded.image != null);
		assertEquals(3, t.chiSeat);
	}

	@Test
	public void gangChooserPassAndPeng() throws Exception {
		MahjongTable t = table.t;
		table.game.setNextWall(OPTIONS_WALL);
		table.begin();
		assertEquals(0, t.gangButton.getState());
		table.press(t.gangButton);
		assertTrue(t.showGang.active);
		Tile choice = (Tile) t.showGang.slots.get(0);
		// A tap 5 pixels inside the first chooser slot selects it.
		table.tap(choice.x + 5, choice.y + 5);
		Table.waitFor(() -> t.seats[0].kongCount == 1 && t.canChi);
		// Passing on the offer lets play go on to our discard.
		table.press(t.guoButton);
		discard(0x13);
		Table.waitFor(() -> t.canChi && t.pengAltButton.getState() == 0);
		table.press(t.pengAltButton);
		Table.waitFor(() -> t.seats[0].kongCount == 2);
		assertEquals(0x81, ((MeldGroup) t.seats[0].kongs.get(1)).cardCode);
		assertEquals(8, t.seats[0].handCount);
	}

	@Test
	public void countdownTimeoutsPlayForUsAndLeadToAutoPlay() throws Exception {
		MahjongTable t = table.t;
		table.game.setNextWall(OPTIONS_WALL);
		// A 3-second countdown makes the timeouts come quickly.
		table.game.setCountdown(3);
		table.begin();
		// Waits until the countdown has started ticking after the draw.
		Table.waitFor(() -> t.drawn && t.showTime.remaining < 3);
		Table.waitFor(() -> t.seats[0].discardCount == 1);
		// After the first timeout discards for us, selected is 1; it rises as further timeouts
		// follow, and by then the cancel tile has an image.
		assertEquals(1, t.selected);
		Table.waitFor(() -> t.selected > 1);
		assertTrue(t.cancelTile.image != null);
	}

	@Test
	public void winShowsTheScoresThenContinueStartsTheNextRound() throws Exception {
		MahjongTable t = table.t;
		ViewGroup board = table.win();
		String mine = ((TextView) board.getChildAt(0)).getText().toString();
		assertTrue(mine, mine.startsWith(t.seats[0].title + "(胜)") && mine.contains("最终分:"));
		// A click on the board closes it, and then the continue button and timer state 10 are
		// awaited.
		board.performClick();
		Table.waitFor(() -> t.animating && t.continueButton.isVisible() && table.view.deskView.timer.state == 10);
		table.press(t.continueButton);
		// A second begin after continue shows that the table can deal again.
		table.begin();
	}

	@Test
	public void soundsReachTheHall() throws Exception {
		table.begin();
		List<Integer> tones = new ArrayList<Integer>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones())
			tones.add(tone.type());
		// 289 & 15 is 1 and 288 & 15 is 0, so the played tones must include types 1 and 0.
		assertTrue(tones.toString(), tones.contains(289 & 15) && tones.contains(288 & 15));
	}
}
