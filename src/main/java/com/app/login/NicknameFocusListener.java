/*
 * Validates the nickname box when it loses focus: a short nickname gets a toast and the invalid
 * icon, while a long enough one starts NicknameCheckTask.
 */
package com.app.login;

import android.view.View;

import com.h.BitmapLoader;

final class NicknameFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;

	NicknameFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		try {
			if (!v.hasFocus()) {
				String nickname = activity.regNicknameEdit.getText().toString()
						.trim();
				if (nickname.compareTo("") != 0) {
					// Length is counted in GB2312 bytes, two per Chinese character and one per
					// ASCII character, so three Chinese characters pass and abc fails. Any
					// exception here is swallowed below.
					if (nickname.getBytes("gb2312").length < 6) {
						BitmapLoader.showToast(activity,  "用户昵称不能少于6位", 0,false);
						activity.regNicknameIcon.setImageBitmap(BitmapLoader
								.load(activity.getResources(),
										R.drawable.invalid));
						activity.regNicknameIcon.setVisibility(View.VISIBLE);
					} else {
						new NicknameCheckTask(this,nickname).start();
					}
				}
			}
		} catch (Exception e) {

		}
	}
}
