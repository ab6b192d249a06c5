/*
 * Hosts the desk on a SurfaceView, passes the desk's requests on to a GameEventListener, and ties
 * drawing to the surface lifecycle. surfaceCreated clears paused, sets running and starts one
 * DrawThread. surfaceDestroyed sets paused, clears running and joins that thread, so at most one
 * drawer runs. paused also decides whether tips become notifications and whether sounds play.
 * setListener must be called before the desk sends anything, because the forwarding methods call
 * the listener without a null check.
 */
package com.app.login;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.b.NetMessage;
import com.h.Log;

import java.util.ArrayList;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback,
		DeskSender {

	private GameEventListener listener;
	private Context context;
	private SurfaceHolder holder = null;
	private DrawThread drawThread = null;
	 /**
	  * Read by DrawThread on its own thread on every loop; volatile so a write from
	  * surfaceDestroyed or release is seen and the loop ends.
	  */
	 volatile boolean running = false; 
	private boolean paused = false;
	/**
	 * Zero-length array used only as the monitor for touch handling.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Ring of the last four arrays passed to send; curIndex is the slot the next one goes into.
	 */
	private byte[][] recentData = null;
	private byte curIndex = 0;
	NotificationManager notificationManager;
	public DeskView deskView;
	public boolean busy = false;

	public GameView(Context context) {
		super(context);
		Log.print("gameMJ-->11");
		this.context = context;
		setFocusable(true);
		this.holder = getHolder();
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		this.holder.setFormat(PixelFormat.RGB_565);
		this.holder.addCallback(this);
		setKeepScreenOn(true);
		this.notificationManager = ((NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		Log.print("gameMJ-->22");
		this.deskView = new DeskView(this.context);
		Log.print("gameMJ-->33");
		this.deskView.setSender(this);
		// send replaces each slot with the caller's array reference, so these 272-byte arrays are
		// gone after four sends.
		this.recentData = new byte[4][272];
	}

	@Override
	public final void prepareRound() {
		this.listener.onPrepareRound();
	}

	 @Override
	 public final void sendSeat(byte seat)
	  {
	    this.listener.onChat(seat);
	  }

	public final void dealMsg(NetMessage message) {
		if (this.deskView != null)
			this.deskView.dealMsg(message);
	}

	public final void setListener(GameEventListener listener) {
		this.listener = listener;
	}

	 @Override
	 public final void showTip(String tickerText)
	  { 
	    // Only notify while the surface is hidden
	    if (this.paused)
	    {
	      Notification.Builder builder = new Notification.Builder(this.context, "game");
	      builder.setSmallIcon(R.drawable.ic_launcher);
	      builder.setTicker(tickerText);
	      builder.setAutoCancel(true);
	      // The first entry keeps its default 0, so vibration starts at once: on 100 ms, off 200
	      // ms, on 300 ms.
	      long[] vibratePattern = new long[4];
	      vibratePattern[1] = 100L;
	      vibratePattern[2] = 200L;
	      vibratePattern[3] = 300L;
	      builder.setVibrate(vibratePattern);
	      Intent intent = new Intent(this.context, PhoneMajiongActivity.class);
	      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	      builder.setContentTitle("\u6d1b\u9633\u6760\u5179").setContentText(tickerText).setContentIntent(pendingIntent);
	      // Creating a channel that already exists does not duplicate it, so this runs on every
	      // tip; its id must match the builder's "game".
	      this.notificationManager.createNotificationChannel(new NotificationChannel("game", this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
	      // surfaceCreated may have cancelled the notifications since paused was read above
	      synchronized (this) {
	        if (this.paused)
	          this.notificationManager.notify(0, builder.build());
	      }
	    }
	  }

	@Override
	public final void playSound(short value) {
		// Sounds are dropped while the surface is hidden.
		if (!this.paused)
			this.listener.onPlaySound(value);
	}

	@Override
	public final void send(byte[] data) {
		 // Blocks the calling thread in 20 ms steps for as long as busy is true.
		 while (this.busy) {
		        try {
		          Thread.sleep(20L);
		        }
		        catch (InterruptedException e)
		        {
		          e.printStackTrace();
		        }
		      }
		      this.recentData[this.curIndex] = data;
		      // Wraps 0, 1, 2, 3, 0; e.g. index 3 becomes (1+3)%4 = 0, overwriting the oldest
		      // entry.
		      this.curIndex = (byte)((1 + this.curIndex) % 4);
		      this.listener.onSend(data);
		 
	}

	@Override
	public final void showScore(StringBuffer[] buffers,
			ArrayList list, int pending) {
		Log.print("gamemj-->isUpdate=" + pending);
		this.listener.onShowScore(buffers, list,
				pending);
	}

	@Override
	public final void hide() {
		this.listener.onHide();
	}

	@Override
	public final void openSettings() {
		this.listener.onOpenSettings();
	}

	@Override
	public final void leaveDesk() {
		this.listener.onLeaveDesk();
	}

	public final void release() {
		// Ends the draw loop after its current frame; resetting stops it from drawing and holds
		// its canvas during the 200 ms wait.
		this.running = false;
		this.deskView.deskInfo.resetting = true;
		try {
			Thread.sleep(200L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The draw thread holds its canvas while resetting is set; clear it so that thread can
		// post the canvas and end before destroy() drops deskInfo.
		this.deskView.deskInfo.resetting = false;
		if (this.deskView != null) {
			this.deskView.destroy();
			this.deskView = null;
		}
		if (this.holder != null)
			this.holder = null;
		if (this.lock != null)
			this.lock = null;
		if (this.notificationManager != null) {
			// Removes any tip posted while the surface was hidden.
			this.notificationManager.cancelAll();
			this.notificationManager = null;
		}
		if (this.listener != null)
			this.listener = null;
		if (this.drawThread != null)
			this.drawThread = null;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		try {
			// If release has nulled lock, entering this block throws NullPointerException, which
			// the outer catch logs; the event is still reported as handled.
			synchronized (this.lock) {
				try {
					Log.print("onTouchEvent");
					if (this.deskView != null)
						this.deskView.onTouch(event);
					// Releases the monitor and waits up to 50 ms, so each touch holds the calling
					// thread about that long, spacing out desk touch handling.
					this.lock.wait(50L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.print("Exception in onTouchEvent err:" + e.toString());
		}
		return true;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceHolder,
			int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			Log.print("set running1");
			// Shares the monitor with showTip's second paused check, so a tip built while paused
			// cannot be posted after these notifications are cancelled.
			synchronized (this) {
			if (this.notificationManager != null) {
				this.notificationManager.cancelAll();
			}
			this.paused = false;
			}
			if (this.listener != null) {
				this.listener.onPauseChanged(this.paused);
			}
			// Set before any thread exists, so a new thread's loop condition holds from its first
			// check.
			this.running = true;
			if (this.deskView != null) {
				this.deskView.deskInfo.isRobot = false;
			}
			// An existing thread is kept; only the flags above are refreshed.
			if (this.drawThread != null) {
				return;
			}
			// release nulls holder, so a fresh one is fetched and this view registered again for
			// surface callbacks.
			if (this.holder == null) {
				this.holder = getHolder();
				this.holder.addCallback(this);
			}
			if (this.holder == null) {
				return;
			}
			this.drawThread = new DrawThread(this, this.holder, this);
			this.drawThread.start();
			// Blocks the caller for one second after the thread starts.
			Thread.sleep(1000L);
		} catch (Exception e) {
			Log.print("Exception in surfaceCreated err:" + e.toString());
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.print("set running2");
		this.paused = true;
		if (this.listener != null) {
			this.listener.onPauseChanged(this.paused);
		}
		// The join below waits for the loop's last canvas to be posted, so nothing draws on the
		// surface after this callback returns, as SurfaceHolder.Callback requires.
		this.running = false;
		if (this.deskView != null) {
			this.deskView.deskInfo.isRobot = true;
			this.deskView.checkNextThing();
		}
		try {
			if (this.drawThread != null)
				this.drawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Cleared so the next surfaceCreated starts a new thread.
		this.drawThread = null;
	}
}
