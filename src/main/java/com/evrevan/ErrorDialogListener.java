/*
 * Positive-button listener for the recharge error dialog. It resets the card form to the current
 * user with empty order and password fields, then hides szxczPopup if it is showing.
 */
package com.evrevan;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
	final MarketHandler handler;

	ErrorDialogListener(MarketHandler handler) {
		super();
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// 设置当前用户名
		handler.activity.userIdEdit.setText(handler.activity.userName);
		handler.activity.orderEdit.setText("");
		handler.activity.pwdEdit.setText("");

		if (handler.activity.szxczPopup.isShowing())
			handler.activity.szxczPopup.dismiss();
	}
}
