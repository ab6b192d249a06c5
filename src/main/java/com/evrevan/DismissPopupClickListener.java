/*
 * View click listener that closes the activity's pay popup, checking isShowing first so a hidden
 * popup is left alone.
 */
package com.evrevan;

import android.view.View;

final class DismissPopupClickListener implements View.OnClickListener {
	
	final UserMarketActivity activity;

	DismissPopupClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		if(activity.payPopup.isShowing()) activity.payPopup.dismiss();
	}
}
