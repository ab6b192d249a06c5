/*
 * Forwards a tap on a row's button to the adapter's ItemActionListener.onItemButtonClick, with the
 * row position fixed at construction, so each row needs its own instance.
 */
package com.a;

import android.view.View;

/**
 * Bound to the button of one row position; reads adapter.listener at click time.
 */
final class ViewButtonClickListener implements View.OnClickListener {
	private final int position;
	final ButtonListAdapter adapter;

	ViewButtonClickListener(ButtonListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.listener.onItemButtonClick(position);
	}
}
