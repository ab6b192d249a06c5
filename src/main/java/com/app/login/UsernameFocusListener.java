/*
 * Validates the registration username when the box loses focus; a blank box is ignored.
 */
package com.app.login;

import android.view.View;

import com.h.BitmapLoader;
import com.h.Log;

final class UsernameFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;

	UsernameFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (!v.hasFocus()) {
			String name = activity.regUsernameEdit.getText().toString();
			Log.debug("name = " + name + "name.length = "
					+ name.length());
			if (name.trim().compareTo("") != 0) {
				// Under six trimmed characters shows a toast and the invalid icon at once.
				// Otherwise UsernameCheckTask asks the server, getting the untrimmed text and
				// trimming it itself.
				if (name.trim().length() < 6) {
					BitmapLoader.showToast(activity,  "用户名不能少于6个字符", 0, false);
					activity.regUsernameIcon.setImageBitmap(BitmapLoader.load(
							activity.getResources(), R.drawable.invalid));
					activity.regUsernameIcon.setVisibility(View.VISIBLE);
				} else {
					new UsernameCheckTask(this, name).start();
				}
			}
		}
	}
}
