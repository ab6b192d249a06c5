/*
 * A click only posts an empty message what=4 to the activity's handler, which decides what
 * follows.
 */
package com.evrevan;

import android.os.Message;
import android.view.View;

final class TelecomPayClickListener implements View.OnClickListener {
	final UserMarketActivity activity;

	TelecomPayClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		Message msg = new Message();
		msg.what = 4;
		activity.handler.sendMessage(msg);
	}
}
