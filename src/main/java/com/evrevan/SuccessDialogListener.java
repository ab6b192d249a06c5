/*
 * Positive-button listener for the recharge success dialog. It resets the card form to the current
 * user, clears the order and password fields and hides szxczPopup if it is showing.
 */
package com.evrevan;

import android.content.DialogInterface;

final class SuccessDialogListener implements DialogInterface.OnClickListener {
	final MarketHandler handler;

	SuccessDialogListener(MarketHandler handler) {
		super();
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		handler.activity.userIdEdit.setText(handler.activity.userName);
		handler.activity.orderEdit.setText("");
		handler.activity.pwdEdit.setText("");
		
		if(handler.activity.szxczPopup.isShowing()) handler.activity.szxczPopup.dismiss();
	}
}
