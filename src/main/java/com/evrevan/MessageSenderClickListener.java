/*
 * View click listener that posts a message with what code 7 to the activity's handler, leaving the
 * response to whatever that handler does with code 7.
 */
package com.evrevan;

import android.os.Message;
import android.view.View;

final class MessageSenderClickListener implements View.OnClickListener {
	final UserMarketActivity activity;

	MessageSenderClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		Message msg = new Message();
		msg.what = 7;
		activity.handler.sendMessage(msg);
	}
}
