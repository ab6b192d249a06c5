/*
 * A click only posts message what=2 to the activity's handler, so the popup work is done there,
 * not in this listener.
 */
package com.evrevan;

import android.os.Message;
import android.view.View;

/**
 * 神州行充值卡按钮：打开充值卡窗口
 */
final class CardPopupClickListener implements View.OnClickListener {
	final UserMarketActivity activity;

	CardPopupClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		Message msg = new Message();
		msg.what = 2;
		activity.handler.sendMessage(msg);
	}
}
