/*
 * Asks the server, off the UI thread, whether a username is free and posts the answer to the
 * handler as message 11. It uses the nickname check's endpoint with type 1 instead of 2.
 */
package com.app.login;

import android.os.Message;

import com.h.BitmapLoader;
import com.h.Log;

import java.util.HashMap;
import java.util.Map;

final class UsernameCheckTask extends Thread {
	final UsernameFocusListener listener;
	private final String username;

	UsernameCheckTask(UsernameFocusListener listener, String name) {
		this.listener=listener;
		username = name;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = 11;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uname", username.trim());
		params.put("type", "1");
		String regstr = BitmapLoader.readString(BitmapLoader.request(
				"http://m.game-portal.example/reg/mobile_checkuser.php", params, "UTF-8"));
		Log.debug("reg =" + regstr);
		// An empty or missing reply posts nothing; otherwise a leading '1' gives arg1 1 and
		// anything else arg1 2.
		if (regstr == null || regstr.length() == 0) {
			return;
		}
		if ('1' == regstr.charAt(0)) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 2;
		}
		listener.activity.handler.sendMessage(msg);
	}
}
