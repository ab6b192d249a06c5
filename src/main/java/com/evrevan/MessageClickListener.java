/*
 * Dialog click handler that forwards a click to the activity's handler, reached through its
 * ConfirmPaymentListener.
 */
package com.evrevan;

import android.content.DialogInterface;
import android.os.Message;

final class MessageClickListener implements DialogInterface.OnClickListener {

    MessageClickListener(ConfirmPaymentListener parent) {
	this.parent = parent;
    }

    final ConfirmPaymentListener parent;

    @Override
    public final void onClick(DialogInterface di, int i) {

	// Sends message 5 with arg1 = 1 to the activity's handler.
	final Message message = new Message();
	message.what = 5;
	message.arg1 = 1;
	// The parent, its activity and that handler must be non-null when the click arrives, or this
	// chain throws NullPointerException.
	parent.activity.handler.sendMessage(message);
    }
}
