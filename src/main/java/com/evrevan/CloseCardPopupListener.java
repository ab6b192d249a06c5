/*
 * Before the popup closes, its user-id box is reset to the stored user name and the card number
 * and password boxes are emptied, so reopening shows no earlier entry.
 */
package com.evrevan;

import android.view.View;

/**
 * 充值卡窗口的关闭按钮
 */
final class CloseCardPopupListener implements View.OnClickListener {
	final UserMarketActivity activity;

	CloseCardPopupListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.userIdEdit.setText(activity.userName);
		activity.orderEdit.setText("");
		activity.pwdEdit.setText("");
		if (activity.szxczPopup.isShowing()) activity.szxczPopup.dismiss();
	}
}
