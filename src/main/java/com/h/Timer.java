/*
 * Each start makes a new daemon thread and records it in thread. stop clears that field, and run
 * compares it with its own thread under lock, so a stopped or replaced run returns at its next
 * check. stop's notifyAll also cuts the current one-second wait short.
 */
package com.h;

/**
 * A countdown on its own thread: from duration down to 0, once a second it calls onReduceTimer
 * with the seconds left, and at 0 onTimerTimeout with state. stop() ends it; the listener may
 * call stop() from its callbacks.
 */
public final class Timer implements Runnable {

	public byte duration;

	public byte state;

	private TimerListener listener;

	private Thread thread;

	private final Object lock = new Object();

	public void setListener(TimerListener listener) {
		this.listener = listener;
	}

	public void start() {
		synchronized (lock) {
			thread = new Thread(this, "Timer");
			thread.setDaemon(true);
			thread.start();
			lock.notifyAll();
		}
	}

	public void stop() {
		synchronized (lock) {
			thread = null;
			lock.notifyAll();
		}
	}

	private boolean running(Thread me) {
		synchronized (lock) {
			return thread == me;
		}
	}

	@Override
	public void run() {
		Thread me = Thread.currentThread();
		// Duration is read once, so changing it mid-run has no effect. With 3 the calls are
		// onReset, onReduceTimer 2, 1 and 0, then onTimerTimeout; with 0 or less, only onReset and
		// then onTimerTimeout.
		byte remaining = duration;
		TimerListener l = listener;
		if (l != null) {
			l.onReset();
		}
		while (remaining > 0) {
			long end = System.currentTimeMillis() + 1000L;
			synchronized (lock) {
				long left;
				// Recomputing left after each wake absorbs early wakeups.
				while (thread == me && (left = end - System.currentTimeMillis()) > 0) {
					try {
						lock.wait(left);
					} catch (InterruptedException e) {
						return;
					}
				}
				if (thread != me) {
					return;
				}
			}
			remaining--;
			l = listener;
			if (l != null && running(me)) {
				l.onReduceTimer(remaining);
			}
		}
		l = listener;
		if (l != null && running(me)) {
			l.onTimerTimeout(state);
		}
	}
}
