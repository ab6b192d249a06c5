/*
 * Checks that LoginActivity builds and shows its account field, password field and login button
 * even when the portal port is unreachable.
 */
package com.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginStartTest {

	@Test
	public void startsAndShowsLoginForm() {
		System.setProperty("server.host", "127.0.0.1:1"); // nothing listens: the start stays offline
		// Nothing is waited on here, so the form must be visible right after setup().
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(activity.accountEdit.isShown());
		assertTrue(activity.passwordEdit.isShown());
		Button login = (Button) activity.findViewById(R.id.loginButton);
		assertTrue(login.isShown());
		assertEquals("登录", login.getText().toString());
	}
}
