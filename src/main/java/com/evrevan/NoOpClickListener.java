/*
 * Dialog click handler for a ConfirmPaymentListener; onClick does nothing, so this button posts no
 * message to the activity.
 */
package com.evrevan;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(ConfirmPaymentListener parent) {
	this.parent = parent;
    }

    final ConfirmPaymentListener parent;

    @Override
    public final void onClick(DialogInterface di, int i) {
    }

}
