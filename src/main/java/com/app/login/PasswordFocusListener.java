/*
 * Marks the password box valid or invalid by trimmed length alone when it loses focus; a blank box
 * is left untouched.
 */
package com.app.login;

import android.view.View;

import com.h.BitmapLoader;

final class PasswordFocusListener implements View.OnFocusChangeListener {
	final LoginActivity activity;

	PasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (!v.hasFocus()) {
			String pass1 = activity.regPasswordEdit.getText().toString();
			if (pass1.trim().compareTo("") != 0) {
				// Six trimmed characters is the minimum, so " 12345 " trims to five and gets a
				// toast and the invalid icon.
				if (pass1.trim().length() < 6) {
					BitmapLoader.showToast(activity,
							 "用户密码太过简单", 0, false);
					activity.regPasswordIcon.setImageBitmap(BitmapLoader.load(
							activity.getResources(), R.drawable.invalid));
					activity.regPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					activity.regPasswordIcon.setImageBitmap(BitmapLoader.load(
							activity.getResources(), R.drawable.valid));
					activity.regPasswordIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
