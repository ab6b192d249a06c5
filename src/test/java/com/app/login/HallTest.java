/*
 * Runs PhoneMajiongActivity under Robolectric against a PortalServer and GameServer on loopback
 * ports, which it reaches through the server.host and game.host system properties. Each test
 * launches the hall with a saved-password login and drives it by clicks, key events and direct
 * calls. Between steps, waitFor pumps the main looper until the network replies have been
 * delivered. enter() is the shared path into the first room and returns the GameView once all four
 * seats are filled.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrevan.UserMarketActivity;
import com.h.Config;
import com.h.Hasher;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.PortalServer;

/** The hall as the login screen starts it, against the stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HallTest {
	private PortalServer portal;
	private GameServer game;

	@Before
	public void startServers() throws Exception {
		// Port 0 takes a free ephemeral port; the real one is read back with getPort for the
		// properties.
		portal = new PortalServer(0);
		portal.start();
		// The game server is built after the portal has started because it is handed the portal
		// object.
		game = new GameServer(0, portal);
		game.start();
		// Set before any launch so the activity under test finds both servers on loopback.
		System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
		System.setProperty("game.host", "127.0.0.1:" + game.getPort());
	}

	@After
	public void stopServers() {
		// Stopped in the reverse order of starting.
		game.stop();
		portal.stop();
	}

	private PhoneMajiongActivity launch(String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneMajiongActivity.class);
		intent.putExtra("username", "demo");
		intent.putExtra("tryaccount", '0');
		intent.putExtra("rember", true);
		// A char plus a String concatenates, so the extra is the text 0 followed by the double
		// hash, the same form LoginTest stores for a remembered account.
		intent.putExtra("userpwd", '0' + Hasher.hash(Hasher.hash(password)));
		// setup() runs create, start, resume and visible before the activity is returned.
		return Robolectric.buildActivity(PhoneMajiongActivity.class, intent).setup().get();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of idling plus 20 ms sleeps allow roughly ten seconds before the
		// AssertionError.
		for (int i = 0; i < 500; i++) {
			// Idling runs whatever background threads have posted to the main thread, and the
			// conditions depend on that work.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private static GridView grid(PhoneMajiongActivity activity) {
		return (GridView) activity.findViewById(R.id.roomGrid);
	}

	private static boolean seated(GameView view) {
		// Our own seat counts once it is occupied; the three others count only once they carry a
		// title.
		return view != null && view.deskView != null && view.deskView.deskInfo.seats[0].occupied
				&& view.deskView.deskInfo.seats[1].title != null && view.deskView.deskInfo.seats[2].title != null
				&& view.deskView.deskInfo.seats[3].title != null;
	}

	private static GameView enter(PhoneMajiongActivity activity) throws InterruptedException {
		waitFor(() -> grid(activity).getCount() > 0);
		// Position 0 with a null view and id 0 acts as a tap on the first room.
		grid(activity).performItemClick(null, 0, 0);
		// Captured once, right after the click, so the click must create the GameView before it
		// returns; otherwise seated(null) stays false until the timeout.
		GameView view = activity.gameView;
		waitFor(() -> seated(view));
		return view;
	}

	@Test
	public void logsInAndListsRooms() throws Exception {
		PhoneMajiongActivity activity = launch("123456");
		waitFor(() -> grid(activity).getCount() > 0);
		// The tile view is built from the adapter directly, without waiting for the grid to lay
		// out.
		View tile = grid(activity).getAdapter().getView(0, null, grid(activity));
		String name = ((TextView) tile.findViewById(R.id.roomName)).getText().toString();
		assertTrue(name, name.endsWith("金"));
		assertTrue(((TextView) activity.findViewById(R.id.hallInfo)).getText().toString().startsWith("demo"));
	}

	@Test
	public void wrongPasswordGoesBackToLogin() throws Exception {
		PhoneMajiongActivity activity = launch("wrong1");
		// The failed login ends the activity on its own; waiting on isFinishing covers the network
		// round trip.
		waitFor(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
	}

	@Test
	public void entersRoomAndIsSeated() throws Exception {
		PhoneMajiongActivity activity = launch("123456");
		GameView view = enter(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableFrame).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.hallPanel).getVisibility());
	}

	@Test
	public void leavesByBackButtonAndBackKeyAndEntersAgain() throws Exception {
		PhoneMajiongActivity activity = launch("123456");
		GameView first = enter(activity);
		first.leaveDesk();
		// The effect of leaveDesk on activity.gameView is waited for, while the back key below is
		// checked at once, so that path clears deskView inside onKeyDown.
		waitFor(() -> activity.gameView == null);
		assertNull(first.deskView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hallPanel).getVisibility());
		GameView second = enter(activity);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(second.deskView);
		// A third entry shows that the back-key exit still leaves the hall able to seat us.
		enter(activity);
	}

	@Test
	public void shopButtonOpensShopWithNameAndCoins() throws Exception {
		PhoneMajiongActivity activity = launch("123456");
		waitFor(() -> grid(activity).getCount() > 0);
		activity.findViewById(R.id.shopBtn).performClick();
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserMarketActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("demo", shop.getStringExtra("uname"));
		// The coin count goes over as a decimal string, not as a long extra.
		assertEquals(Long.toString(activity.coins), shop.getStringExtra("playercoin"));
	}

	@Test
	public void chatPhraseGoesThroughAppHandlerToTheDesk() throws Exception {
		PhoneMajiongActivity activity = launch("123456");
		GameView view = enter(activity);
		// Passing our own server seat is what opens the chat phrase popup.
		view.sendSeat(view.deskView.deskInfo.seats[0].serverSeat); // the menu's chat button
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listmsg);
		list.getAdapter().getView(0, null, list).performClick(); // ListPopup posts what=400 to MyApp's handler
		// The popup closes synchronously on the click; the phrase reaching deskInfo.message takes
		// the handler and network steps, hence the wait.
		assertTrue(!popup.isShowing());
		waitFor(() -> Config.chatMessages[0].equals(view.deskView.deskInfo.message));
	}

	@Test
	public void scoreboardShowsTwelveBlocksAndClosesWhenTheNextRoundStarts() throws Exception {
		PhoneMajiongActivity activity = launch("123456");
		GameView view = enter(activity);
		StringBuffer[] text = new StringBuffer[12];
		for (int i = 0; i < 12; i++)
			text[i] = new StringBuffer(i < 4 ? "P" + i : "\nL" + i);
		view.showScore(text, new ArrayList(), 1); // round end
		shadowOf(Looper.getMainLooper()).idle();
		Dialog board = ShadowDialog.getLatestDialog();
		ViewGroup columns = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, columns.getChildCount());
		// Column 3 joins P3 with L7 and L11, each on a new line.
		assertEquals("P3\nL7\nL11", ((TextView) columns.getChildAt(3)).getText().toString());
		view.showScore(text, new ArrayList(), 3); // DeskView.onRoundStart: a new round closes it
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!board.isShowing());
	}
}
