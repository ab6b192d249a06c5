/*
 * Drives the hall and a table through RoundTest.Table, whose servers run on loopback. The tests
 * tap screen points or press MahjongTable's buttons, then wait on Robolectric's records of popups,
 * dialogs, toasts and notifications. The menu's open state is read from t.tingEnabled, the
 * auto-play overlay from chiAvailable and selected, and the rule view from hasTing. A new Table is
 * built before each test and closed after it, and most tests call enter() first so that t is set.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.b.Sprite;
import com.i.MenuButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The table's menu and side jobs, from the hall against the game stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TableMenuTest {
	/**
	 * A new one for every test; JUnit runs close() after each test even when the test fails.
	 */
	private RoundTest.Table table;
	/**
	 * Set by enter() or by the test itself; a test that never enters leaves it null.
	 */
	private MahjongTable t;

	@Before
	public void servers() throws Exception {
		table = new RoundTest.Table();
	}

	@After
	public void close() throws InterruptedException {
		table.close();
	}

	/**
	 * Keeps the MahjongTable that Table.enter().draw() leaves, for the helpers below.
	 */
	private void enter() throws Exception {
		t = table.enter().draw().t;
	}

	/**
	 * Taps the middle of windowCloseTile (its x and y plus half the bitmap's width and height),
	 * which must open the menu.
	 */
	private void openMenu() {
		Sprite tab = t.windowCloseTile;
		table.tap(tab.x + tab.image.getWidth() / 2, tab.y + tab.image.getHeight() / 2);
		assertTrue(t.tingEnabled);
	}

	/**
	 * Opens the menu, presses the button, and checks that the press leaves the menu closed.
	 */
	private void menu(MenuButton button) {
		openMenu();
		table.press(button);
		assertFalse(t.tingEnabled);
	}

	@Test
	public void menuOpensClosesOnATouchOutsideAndOffersChat() throws Exception {
		enter();
		openMenu();
		// A tap at 640,360, off the menu, must close it.
		table.tap(640, 360);
		assertFalse(t.tingEnabled);
		menu(t.chatButton);
		// The chat popup shows up only later, so this polls Robolectric's latest popup until it is
		// showing.
		RoundTest.Table.waitFor(() -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup != null && popup.isShowing();
		});
	}

	@Test
	public void autoPlayTogglesItsOverlayAndATouchCancelsIt() throws Exception {
		enter();
		menu(t.tuoguanButton);
		// Auto-play raises chiAvailable and sets selected to 2; any tap on the table clears both.
		assertTrue(t.chiAvailable);
		assertEquals(2, t.selected);
		table.tap(640, 360);
		assertFalse(t.chiAvailable);
		assertEquals(0, t.selected);
	}

	@Test
	public void scoreboardFromTheMenuOnlyAfterARound() throws Exception {
		enter();
		openMenu();
		// Before any round has ended, the scoreboard button opens no dialog.
		table.press(t.zhanjiButton);
		assertNull(ShadowDialog.getLatestDialog());
		table.tap(640, 360);
		// Ends a round through the view that win() returns, then continue and begin start the next
		// one. zhanjiButton must reach state 0 before the menu entry opens the dialog.
		table.win().performClick();
		RoundTest.Table.waitFor(() -> t.continueButton.isVisible());
		table.press(t.continueButton);
		table.begin();
		RoundTest.Table.waitFor(() -> t.zhanjiButton.getState() == 0);
		menu(t.zhanjiButton);
		RoundTest.Table.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changeDeskSeatsUsAtAnotherDeskThenTheButtonsComeBack() throws Exception {
		enter();
		table.win().performClick();
		RoundTest.Table.waitFor(() -> t.changeDeskButton.isVisible());
		// The name at table seat 1 before the change; another desk must show a different one.
		String before = t.seats[1].title;
		table.press(t.changeDeskButton);
		assertFalse(t.continueButton.isVisible());
		// The waits follow the new desk's start: flowerShown and seziShown first, then zimo once
		// seziShown has cleared.
		RoundTest.Table.waitFor(() -> t.flowerShown && t.seziShown);
		RoundTest.Table.waitFor(() -> t.zimo && !t.seziShown);
		assertFalse(before.equals(t.seats[1].title));
		// The continue and change-desk buttons come back only after zimo clears.
		RoundTest.Table.waitFor(() -> !t.zimo && t.continueButton.isVisible() && t.changeDeskButton.isVisible());
	}

	@Test
	public void ruleShowsUntilTheNextTouchSettingsOpensSoundAndHideClosesTheMenu() throws Exception {
		enter();
		// The rule button is pressed without opening the menu; hasTing stays set until the next
		// tap.
		table.press(t.ruleButton);
		assertTrue(t.hasTing);
		table.tap(640, 360);
		assertFalse(t.hasTing);
		menu(t.settingButton);
		RoundTest.Table.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		// The settings dialog's first item is the sound entry.
		assertEquals("声音", shadowOf(settings).getItems()[0].toString());
		menu(t.hideButton);
	}

	@Test
	public void belowTheCoinLimitTheHallTakesUsBack() throws Exception {
		// 50 coins is under this room's limit, so entering sends the player back to the hall with
		// a toast.
		table.game.setCoins("demo", 50);
		table.enterRoom();
		// gameView becomes null when the hall takes over again.
		RoundTest.Table.waitFor(() -> table.activity.gameView == null);
		assertEquals(View.VISIBLE, table.activity.findViewById(R.id.hallPanel).getVisibility());
		assertEquals("您的金币不够房间下限,退出了房间!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hiddenTableNotifiesAndPlaysOnInRobotMode() throws Exception {
		t = table.enter().t;
		GameView view = table.view;
		// Destroying the surface hides the table. A round begun then must post a notification
		// whose intent opens PhoneMajiongActivity, and creating the surface again removes it.
		view.surfaceDestroyed(view.getHolder());
		table.begin();
		ShadowNotificationManager notifications = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals(PhoneMajiongActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		view.surfaceCreated(view.getHolder());
		assertEquals(0, notifications.size());
	}

	@Test
	public void tableShownAgainAtOnceHasOneDrawThread() throws Exception {
		GameView view = table.enter().view;
		// Create, destroy and create in a row must leave exactly one DrawThread owned by this
		// view. The loop counts every live thread the JVM lists.
		view.surfaceCreated(view.getHolder());
		view.surfaceDestroyed(view.getHolder());
		view.surfaceCreated(view.getHolder());
		int drawing = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof DrawThread && ((DrawThread) thread).owner == view)
				drawing++;
		assertEquals(1, drawing);
	}
}
