/*
 * Lets the owner of a chat phrase list react to the row that was picked.
 */
package com.a;

/**
 * Told which row of a chat list was picked.
 */
public interface OnItemChosenListener {
	public abstract void onItemChosen(int position);
}
