/*
 * Calls come on the timer's own thread, not the UI thread.
 */
package com.h;

public interface TimerListener {

	/** A countdown starts. */
	void onReset();

	/** At 0, with the timer's state. */
	void onTimerTimeout(byte state);

	/** Each second, with the seconds left. */
	void onReduceTimer(byte remaining);
}
