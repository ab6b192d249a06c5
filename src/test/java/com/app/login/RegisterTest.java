/*
 * Drives the registration form and the guest button of LoginActivity against a PortalServer on
 * loopback, reusing LoginTest's waitFor, start and started. A field check fires when focus leaves
 * the field and answers with a toast and with the icon beside it. Register and guest clicks end
 * either in the hall intent or in a toast. The last test points the app at an HTTP server that
 * answers with no body and expects every request to fail without a crash.
 */
package com.app.login;

import static com.app.login.LoginTest.started;
import static com.app.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Registration and guest play against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	PortalServer portal;
	LoginActivity a;

	@Before
	public void startPortal() throws Exception {
		portal = new PortalServer(0);
		portal.start();
		System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
		// Started after the property is set so that the start-up step reaches this portal.
		a = LoginTest.start();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	private static void leave(View from, View to) {
		// Focusing from and then to makes from lose focus, which triggers its check.
		from.requestFocus();
		to.requestFocus();
	}

	private static int mark(ImageView icon) {
		// Gives the resource id the drawable was made from, or 0 when the icon is empty, for
		// comparison with R.drawable.valid and R.drawable.invalid.
		return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fieldsAreCheckedWhenLeft() {
		a.regUsernameEdit.setText("abc");
		leave(a.regUsernameEdit, a.regNicknameEdit);
		// abc is three characters long and is rejected as soon as focus leaves the field.
		toast("用户名不能少于6个字符");
		assertEquals(View.VISIBLE, a.regUsernameIcon.getVisibility());

		a.regNicknameEdit.setText("演示玩家");
		leave(a.regNicknameEdit, a.regPasswordEdit);
		toast("昵称已被使用,请换个昵称");
		// The portal already has this nickname, so the icon shows the invalid mark.
		assertEquals(R.drawable.invalid, mark(a.regNicknameIcon));

		a.regUsernameEdit.setText("newplayer");
		leave(a.regUsernameEdit, a.regPasswordEdit);
		// A free name is checked with the server, so the valid mark arrives later and must be
		// waited for.
		waitFor(() -> mark(a.regUsernameIcon) == R.drawable.valid);

		a.regPasswordEdit.setText("secret1");
		a.regConfirmEdit.setText("secret2");
		leave(a.regPasswordEdit, a.regConfirmEdit);
		// Leaving the password field and then the confirm field runs both checks; the mismatch
		// hides the confirm icon.
		leave(a.regConfirmEdit, a.regUsernameEdit);
		toast("2次输入密码不一致");
		assertEquals(View.INVISIBLE, a.regConfirmIcon.getVisibility());
	}

	@Test
	public void serverNicknameFillsTheField() {
		a.findViewById(R.id.nicknameButton).performClick();
		toast("获取昵称成功");
		assertTrue(a.regNicknameEdit.getText().length() > 0);
		// The progress dialog is gone once the nickname has arrived.
		assertEquals(null, a.progressDialog);
	}

	@Test
	public void registeredUserEntersTheHall() {
		fill("player01", "新玩家01", "secret1", "secret1");
		Intent i = started(a);
		assertEquals(PhoneMajiongActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("player01", i.getStringExtra("username"));
		assertTrue(portal.checkLogin("player01", i.getStringExtra("userpwd")));
	}

	@Test
	public void registrationMistakesAreReported() {
		fill("demo", "新玩家02", "secret1", "secret1");
		toast("对不起,该账号已经被人使用,请换个账号!");
		// Waited for so that the next register click is not made while the activity is still busy
		// with this one.
		waitFor(() -> !a.busy);
		fill("player02", "新玩家02", "secret1", "secret2");
		toast("两次输入的密码不一致,请重新输入密码");
		// A mismatch clears the confirm field.
		assertEquals("", a.regConfirmEdit.getText().toString());
		fill("player02", "", "secret1", "secret1");
		toast("用户昵称不能为空,请输入昵称");
		// validateInput returns 1 for an empty first argument, 2 for an empty second, and 0 when
		// all three are set.
		assertEquals(1, LoginActivity.validateInput("", "p", "n"));
		assertEquals(2, LoginActivity.validateInput("u", "", "n"));
		assertEquals(0, LoginActivity.validateInput("u", "p", "n"));
	}

	@Test
	public void guestEntersTheHall() throws Exception {
		a.findViewById(R.id.guestButton).performClick();
		Intent i = started(a);
		String name = i.getStringExtra("username");
		assertTrue(i.getBooleanExtra("try", false));
		// A guest login carries try=true and tryaccount '1', where a normal login carries '0'.
		assertEquals('1', i.getCharExtra("tryaccount", ' '));
		assertTrue(portal.checkLogin(name, i.getStringExtra("userpwd")));
		assertTrue(name.length() >= 6);
		// GB2312 stores a Chinese character in two bytes, so six bytes means three such characters
		// or six ASCII ones.
		assertTrue(portal.nicknameOf(name).getBytes("GB2312").length >= 6);
	}

	@Test
	public void emptyRepliesEndAsFailures() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions on any thread are collected here instead, so a crash in a background
		// task fails the final assertion.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			try {
				// Answering after a delay lets the progress dialog appear before the reply, so the
				// path that dismisses it is exercised.
				Thread.sleep(300); // the progress dialog shows first
			} catch (InterruptedException e) {
			}
			// Length -1 sends status 200 with no body at all.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		System.setProperty("server.host", "127.0.0.1:" + empty.getAddress().getPort());
		try {
			a.regUsernameEdit.setText("newplayer");
			a.regNicknameEdit.setText("新玩家03");
			leave(a.regUsernameEdit, a.regNicknameEdit);
			leave(a.regNicknameEdit, a.regPasswordEdit);
			// Waits for the two check threads to end so that their toasts cannot replace the ones
			// awaited below.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t instanceof UsernameCheckTask || t instanceof NicknameCheckTask));
			a.findViewById(R.id.nicknameButton).performClick();
			toast("获取昵称失败,请重新获取");
			fill("player03", "新玩家03", "secret1", "secret1");
			// Together the two waits confirm that the dialog appeared and was dismissed after the
			// empty reply.
			waitFor(() -> a.progressDialog != null);
			waitFor(() -> !a.busy && a.progressDialog == null);
			a.findViewById(R.id.guestButton).performClick();
			toast("进入游戏失败,请重新试玩游戏");
			assertEquals(List.of(), crashes);
		} finally {
			empty.stop(0);
			// The previous handler is put back even when the test fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private void fill(String user, String nick, String pwd, String confirm) {
		// Waiting on busy first keeps a click from landing while an earlier request still runs.
		waitFor(() -> !a.busy);
		a.regUsernameEdit.setText(user);
		a.regNicknameEdit.setText(nick);
		a.regPasswordEdit.setText(pwd);
		a.regConfirmEdit.setText(confirm);
		a.findViewById(R.id.registerButton).performClick();
	}
}
