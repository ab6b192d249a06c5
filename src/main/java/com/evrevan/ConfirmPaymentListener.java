/*
 * On click, builds and shows a second confirmation dialog that quotes the activity's user name and
 * pay price. Confirming hands off to MessageClickListener, and cancelling goes to
 * NoOpClickListener.
 */
package com.evrevan;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ConfirmPaymentListener implements DialogInterface.OnClickListener {
	
	final UserMarketActivity activity;
	
	ConfirmPaymentListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		builder.setTitle("充值确认");
		// userName and payPrice are read when the button is clicked, so the text shows whatever
		// the activity holds at that moment.
		builder.setMessage("您正在使用电信短信充值服务为用户"+activity.userName+" 充值 "+activity.payPrice+"元,请确认是否充值!");
		builder.setPositiveButton("确定", new MessageClickListener(this));
		builder.setNegativeButton("取消",new NoOpClickListener(this));
		builder.create().show();
	}
}
