/*
 * Exercises LoginActivity against a PortalServer on a loopback port: login and remembered
 * accounts, the start-up notice and update check, and the retry after a failed start. The static
 * helpers waitFor, start and started are shared with RegisterTest. They pump the main looper so
 * that replies from background threads land before the assertions run.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.d.PrefsStore;
import com.h.Hasher;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** The login screen's jobs against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	PortalServer portal;

	@Before
	public void startPortal() throws Exception {
		// Port 0 picks a free port, and the property is set before any activity starts.
		portal = new PortalServer(0);
		portal.start();
		System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	static void waitFor(BooleanSupplier condition) {
		// The deadline is checked only after the condition, so a condition that is already true
		// passes even after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails through assertTrue, so a timeout shows up as an ordinary AssertionError.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the launcher and waits for its start-up network step. */
	static LoginActivity start() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// progressDialog returns to null once start-up ends, whether it succeeded or not;
		// failedStartOffersRetryAndBackKeyExits depends on that.
		waitFor(() -> a.progressDialog == null);
		return a;
	}

	static Intent started(LoginActivity a) {
		// peek leaves the intent queued and get then removes it, so a later call sees only
		// activities started after this one.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void logInSavesAccountAndStartsHall() {
		LoginActivity a = start();
		a.accountEdit.setText("demo");
		a.passwordEdit.setText("123456");
		// The click turns remember-password on, so the hashed password is stored under the account
		// name.
		a.rememberView.performClick();
		a.findViewById(R.id.loginButton).performClick();
		Intent i = started(a);
		assertEquals(PhoneMajiongActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("demo", i.getStringExtra("username"));
		assertEquals('0', i.getCharExtra("tryaccount", ' '));
		assertTrue(i.getBooleanExtra("rember", false));
		String userpwd = i.getStringExtra("userpwd");
		// userpwd is whatever the activity sent; checkLogin shows that the portal accepts it as
		// the hashed password for demo.
		assertTrue(portal.checkLogin("demo", userpwd));
		assertEquals(userpwd, new PrefsStore(a).getString("demo", LoginActivity.ACCOUNTS));
		a.clearPasswordButton.performClick();
		assertEquals("", a.passwordEdit.getText().toString());
	}

	@Test
	public void savedAccountsArePickedAndDeleted() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
				LoginActivity.ACCOUNTS, 0);
		String demoPwd = '0' + Hasher.hash(Hasher.hash("123456"));
		// alice has an empty saved password and demo a remembered one, in the same form the
		// activity writes.
		prefs.edit().putString("alice", "").putString("demo", demoPwd).commit();
		LoginActivity a = start();
		assertEquals("demo", a.accountEdit.getText().toString());
		// A remembered password shows as eight asterisks, not as its hash.
		assertEquals("********", a.passwordEdit.getText().toString());

		a.dropDownButton.performClick();
		ListView list = (ListView) a.accountPopup.getContentView();
		// Row 0 is alice; picking an account with no saved password empties the field and turns
		// remembering off.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("alice", a.accountEdit.getText().toString());
		assertEquals("", a.passwordEdit.getText().toString());
		assertFalse(a.rememberPassword);

		a.dropDownButton.performClick();
		// The row's view_btn deletes that account, and the idle lets the deletion finish, after
		// which the account field falls back to demo.
		list.getAdapter().getView(0, null, list).findViewById(R.id.view_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.contains("alice"));
		assertEquals("demo", a.accountEdit.getText().toString());
		a.findViewById(R.id.loginButton).performClick();
		// Logging in from the remembered entry sends the stored hash, which the portal accepts.
		assertTrue(portal.checkLogin("demo", started(a).getStringExtra("userpwd")));

		// Row 0 is now demo; deleting the last account closes the popup and hides the drop-down
		// button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.view_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(a.accountPopup.isShowing());
		assertEquals(View.INVISIBLE, a.dropDownButton.getVisibility());
		a.accountEdit.setText("demo");
		a.passwordEdit.setText("123456");
		a.findViewById(R.id.loginButton).performClick();
		// The clear buttons reappear once both fields hold text again.
		assertEquals(View.VISIBLE, a.clearAccountButton.getVisibility());
		assertEquals(View.VISIBLE, a.clearPasswordButton.getVisibility());
	}

	@Test
	public void noticeShowsAndSameVersionDoesNotUpdate() {
		LoginActivity a = start();
		waitFor(() -> a.statusText.getText().toString().contains("欢迎来到四人麻将！\n新用户注册"));
		// updater stays null when the portal reports the app's own version.
		assertNull(a.updater);
		portal.setNotice();
		LoginActivity b = start();
		waitFor(() -> "暂无公告".equals(b.statusText.getText().toString()));
	}

	@Test
	public void newerVersionIsDownloadedAndOffered() {
		portal.setVersion(2);
		LoginActivity a = start();
		Intent i = started(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The offered file is the 64 KiB (65536-byte) download the portal serves once
		// setVersion(2) is set.
		assertEquals(64 * 1024, new File(i.getData().getPath()).length());
	}

	@Test
	public void failedStartOffersRetryAndBackKeyExits() {
		// Port 1 has no listener, so the start-up request fails.
		System.setProperty("server.host", "127.0.0.1:1");
		LoginActivity a = start();
		waitFor(() -> latestDialog() != null);
		assertEquals("检测更新失败!", ShadowToast.getTextOfLatestToast());
		// The property points back at the portal before the retry click, so the retry reads it
		// again and succeeds.
		System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.statusText.getText().toString().contains("欢迎来到四人麻将"));

		// BACK raises a confirm dialog whose positive button finishes the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}

	/** The latest dialog that shows and is not a progress dialog. */
	private static AlertDialog latestDialog() {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so it is screened out here along with hidden
		// dialogs; waiting on this method therefore waits for a real prompt that is showing.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : (AlertDialog) d;
	}
}
