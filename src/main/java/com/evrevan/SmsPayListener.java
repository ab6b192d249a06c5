/*
 * Charge-confirmation listener. It chooses an SMS number and message body from the activity's pay
 * price (10, 20 or 30), appends the order id, sends it with UserMarketActivity.sendSms and shows a
 * progress dialog while OrderPollingThread checks the result.
 */
package com.evrevan;

import android.content.DialogInterface;

import com.h.Log;

final class SmsPayListener implements DialogInterface.OnClickListener {

	final MarketHandler handler;
	private final String orderId;

	SmsPayListener(MarketHandler handler, String orderId) {
		super();
		this.handler = handler;
		this.orderId = orderId;
	}

	public final void onClick(DialogInterface dialog, int which) {

		String phoneNumber = "";
		String msgContent = "";
		String szsMoney = handler.activity.payPrice;
		Log.log("szsMoney=" + szsMoney);
		// payPrice must be an integer string or parseInt throws; any amount other than these three
		// leaves both the number and the body empty.
		if (Integer.parseInt(szsMoney) == 10) {
			// 发10元获取金币
			msgContent = "1044#HJ302#" + orderId;
			phoneNumber = "1066916504";
		} else if (Integer.parseInt(szsMoney) == 20) {
			// 发送20元获取金币
			msgContent = "198#HJ303#" + orderId;
			phoneNumber = "1066916506";
		} else if (Integer.parseInt(szsMoney) == 30) {
			// 发送30元获取金币
			msgContent = "1055#HJ304#" + orderId;
			phoneNumber = "1066916508";
		}
		Log.log("phoneNumber=" + phoneNumber + " msgContent=" + msgContent);

		UserMarketActivity.sendSms(phoneNumber.trim(), msgContent.trim());
		handler.activity.showProgress("正在充值，请稍候...");
	}
}
