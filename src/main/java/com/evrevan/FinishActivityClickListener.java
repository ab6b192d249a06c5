/*
 * View click listener that ends the whole UserMarketActivity by calling finish on it.
 */
package com.evrevan;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
	
	final UserMarketActivity activity;

	FinishActivityClickListener(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
