/*
 * Dialog listener that reaches the activity through the handler and finishes it; MarketHandler
 * attaches it after the shop list fails to load.
 */
package com.evrevan;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
	final MarketHandler handler;

	FinishDialogListener(MarketHandler handler) {
		super();
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		handler.activity.finish();
	}
}
