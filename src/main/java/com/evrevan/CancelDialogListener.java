/*
 * Dialog button listener that keeps the market handler but does nothing on click, so pressing the
 * button only closes the dialog.
 */
package com.evrevan;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	final MarketHandler handler;

	CancelDialogListener(MarketHandler handler) {
		super();
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
