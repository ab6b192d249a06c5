/*
 * View click listener that starts the order request by posting what 11 with arg1 1;
 * MarketHandler's case 11 then shows progress and calls getAlipayOrder.
 */
package com.evrevan;

import android.os.Message;
import android.view.View;

final class RequestOrderClickListener implements View.OnClickListener {

	final UserMarketActivity activity;
	
	RequestOrderClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		// 请求获取订单号
		Message msg = new Message();
		msg.what = 11;
		msg.arg1 = 1;
		activity.handler.sendMessage(msg);
	}
}
