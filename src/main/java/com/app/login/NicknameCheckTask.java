/*
 * Asks the server, off the UI thread, whether a nickname is free and posts the answer to the
 * activity's handler as message 10.
 */
package com.app.login;

import android.os.Message;

import com.h.BitmapLoader;
import com.h.Log;

import java.util.HashMap;
import java.util.Map;

final class NicknameCheckTask extends Thread {
	final NicknameFocusListener listener;
	private final String nickname;

	NicknameCheckTask(NicknameFocusListener listener,String nickname) {
		this.listener=listener;
		this.nickname=nickname;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = 10;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uname", nickname);
		params.put("type", "2");
		String regstr = BitmapLoader.readString(BitmapLoader.request(
				"http://m.game-portal.example/reg/mobile_checkuser.php", params, "UTF-8"));
		Log.debug("注册-->regstr=" + regstr);
		// No answer means no message, so the nickname icon keeps its current state.
		if (regstr == null || regstr.length() == 0) {
			return;
		}
		// Only a reply starting with '1' counts as free (arg1 1); anything else is reported as
		// taken (arg1 2).
		if ('1' == regstr.charAt(0)) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 2;
		}
		listener.activity.handler.sendMessage(msg);
	}
}
