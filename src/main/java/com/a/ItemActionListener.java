/*
 * Lets a list's owner tell a tap on a row from a tap on that row's button.
 */
package com.a;

/**
 * Callbacks of a ButtonListAdapter row: the row itself and its button, each with the row's position.
 */
public interface ItemActionListener {
	void onItemClick(int position);

	void onItemButtonClick(int position);
}
