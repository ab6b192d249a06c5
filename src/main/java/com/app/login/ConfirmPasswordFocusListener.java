/*
 * Checks the confirm-password box when it loses focus, but only once both password boxes hold
 * non-blank text. Under six trimmed characters, or a mismatch with the first box, shows a toast
 * and hides both icons; a match shows the valid icon on the confirm box.
 */
package com.app.login;

import android.view.View;

import com.h.BitmapLoader;

final class ConfirmPasswordFocusListener implements
		View.OnFocusChangeListener {
	final LoginActivity activity;

	ConfirmPasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Acts only on losing focus, and asks the view for that instead of reading the hasFocus
		// argument.
		if (!v.hasFocus()) {
			String pass2 = activity.regConfirmEdit.getText().toString();
			String pass1 = activity.regPasswordEdit.getText().toString();
			if (pass2.trim().compareTo("") != 0
					&& pass1.trim().compareTo("") != 0) {
				if (pass2.trim().length() < 6) {
					BitmapLoader.showToast(activity,
							 "用户密码过于简单", 0, false);
					activity.regConfirmIcon.setVisibility(View.INVISIBLE);
					activity.regPasswordIcon.setVisibility(View.INVISIBLE);
				} else if (pass2.trim().compareTo(pass1.trim()) != 0) {
					BitmapLoader.showToast(activity,
							 "2次输入密码不一致", 0, false);
					activity.regConfirmIcon.setVisibility(View.INVISIBLE);
					activity.regPasswordIcon.setVisibility(View.INVISIBLE);
				} else {
					activity.regConfirmIcon.setImageBitmap(BitmapLoader.load(
							activity.getResources(), R.drawable.valid));
					activity.regConfirmIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
