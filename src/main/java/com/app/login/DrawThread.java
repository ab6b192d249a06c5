/*
 * Draws the shared desk onto a SurfaceView at a steady frame pace until the owning GameView clears
 * running. Each pass locks the holder's canvas and draws the desk while holding the holder's
 * monitor. It then posts the canvas, even on frames where nothing was drawn. GameView sets running
 * before starting this thread, and clears it and joins the thread before the surface goes away.
 */
package com.app.login;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.h.Log;

final class DrawThread extends Thread {

	private final SurfaceHolder holder;
	private final GameView view;
	private Canvas canvas;
	/**
	 * Target frame length in milliseconds; a frame that finishes early sleeps for the rest, e.g.
	 * 30 ms of work sleeps 20 ms, and a 60 ms frame does not sleep.
	 */
	private long frameInterval = 50L;
	final GameView owner;

	DrawThread(GameView owner,SurfaceHolder holder,GameView view) {
		this.owner = owner;
		this.view = view;
		this.holder = holder;
	}

	@Override
	public final void run() {
		while (this.owner.running) {
			long frameStart = System.currentTimeMillis();
			try {
				this.canvas = this.holder.lockCanvas(null);
				if (this.canvas != null)
					synchronized (this.holder) {
						// Drawing is skipped while the desk is resetting, but a canvas that was
						// locked is still posted in the finally block, so the surface is not left
						// locked.
						if ((this.owner.deskView != null)
								&& (!this.owner.deskView.deskInfo.resetting))
							if (this.view.deskView != null) {
								this.view.deskView.drawDesk(this.canvas);
							}
					}
			} catch (Exception e) {
				Log.print("Exception in FlushThread err:"
						+ e.toString());
			} finally {
				if (this.canvas != null) {
					// Hold the canvas until a reset of the desk has finished
					DeskView desk = this.owner.deskView;
					MahjongTable info = (desk != null) ? desk.deskInfo : null;
					// Reads the flag on every turn, so the loop ends as soon as release clears
					// resetting.
					while ((info != null) && (info.resetting))
						try {
							DrawThread.sleep(10L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					this.holder.unlockCanvasAndPost(this.canvas);
				}
			}
			int elapsed = (int) (System.currentTimeMillis() - frameStart);
			if (elapsed < this.frameInterval)
				try {
					DrawThread.sleep(this.frameInterval - elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
}
