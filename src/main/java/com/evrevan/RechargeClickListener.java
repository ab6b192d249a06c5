/*
 * Stores the trimmed card number and password in the fields PayThread reads, shows the progress
 * text, then posts what=3 without obj to the activity's handler.
 */
package com.evrevan;

import android.os.Message;
import android.view.View;

/**
 * 充值卡窗口的确定按钮：取卡号和密码，提交充值
 */
final class RechargeClickListener implements View.OnClickListener {
	final UserMarketActivity activity;

	RechargeClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.payUrl = activity.orderEdit.getText().toString().trim(); // 卡号
		activity.payDescription = activity.pwdEdit.getText().toString().trim(); // 卡密码
		activity.showProgress("正在充值，请稍候...");
		Message msg = new Message();
		msg.what = 3;
		activity.handler.sendMessage(msg);
	}
}
