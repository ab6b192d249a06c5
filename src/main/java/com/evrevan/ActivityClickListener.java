/*
 * Dialog click handler that keeps a UserMarketActivity reference; onClick ignores the dialog and
 * button index and returns at once.
 */
package com.evrevan;

import android.content.DialogInterface;

final class ActivityClickListener implements DialogInterface.OnClickListener {

    ActivityClickListener(UserMarketActivity activity) {
	this.activity = activity;
    }

    final UserMarketActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int arg) {
    }
}
