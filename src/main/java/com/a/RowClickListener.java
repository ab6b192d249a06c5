/*
 * Forwards a tap on one row of a ButtonListAdapter to its ItemActionListener.onItemClick, with the
 * position fixed when the row was bound.
 */
package com.a;

import android.view.View;

/**
 * Bound to one row position; reads adapter.listener at click time.
 */
final class RowClickListener implements View.OnClickListener {
	private final int position;
	final ButtonListAdapter adapter;

	RowClickListener(ButtonListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.listener.onItemClick(position);
	}
}
