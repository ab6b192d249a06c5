/*
 * Runs the hall and the table. connect starts a thread that opens the socket, writes the login
 * frame and then reads fixed 272-byte frames until the connection ends. Login answers (cmd 801)
 * fill the room list, and every other frame goes to the current GameView. Outgoing frames pass
 * through a single-thread executor. The table's GameEventListener calls become HallHandler
 * messages on the main looper, which handles leaving, the scoreboard, chat and settings. gameView
 * is the shared switch: while it is null, game frames are dropped and table UI requests return
 * early.
 */
package com.app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.a.RoomAdapter;
import com.b.NetMessage;
import com.b.RoomInfo;
import com.c.ListPopup;
import com.evrevan.UserMarketActivity;
import com.f.BasicMsgBuilder;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 游戏大厅: connects to the game server, logs in with the Intent's username and userpwd, lists the
 * rooms and shows the table (GameView) of the room the user enters.
 */
public class PhoneMajiongActivity extends Activity implements GameEventListener {
	/**
	 * The what codes of HallHandler; 400 is public because the chat popup posts it to the Handler
	 * that MyApp holds.
	 */
	static final int MSG_ROOMS = 1;
	static final int MSG_FAILED = 2;
	static final int MSG_SCORE = 3;
	static final int MSG_LEAVE = 4;
	static final int MSG_CHAT = 5;
	static final int MSG_SETTINGS = 6;
	public static final int MSG_SEND_CHAT = 400;

	String username;
	String userpwd;
	long coins;
	/**
	 * Set by the connection thread and cleared by closeConnection; volatile, so the send thread
	 * and the UI thread see the latest value.
	 */
	private volatile Socket socket;
	private volatile OutputStream out;
	/**
	 * A single thread, so frames leave in the order send was called and never on the UI thread.
	 */
	private final ExecutorService sendQueue = Executors.newSingleThreadExecutor();
	/**
	 * Read by the connection thread for every frame, and set and cleared on the UI thread.
	 */
	volatile GameView gameView;
	private final List rooms = new ArrayList();
	private RoomAdapter roomAdapter;
	private View hallPanel;
	private FrameLayout tableFrame;
	private TextView hallInfo;
	Handler handler;
	/**
	 * Set by onChat and used when the chosen phrase arrives as MSG_SEND_CHAT, so a chat must be
	 * opened through onChat first.
	 */
	private byte chatSeat;
	boolean soundOn = true;
	private ToneGenerator tone;
	private Dialog scoreDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 初始化宽高比例
		initScale(this);
		setContentView(R.layout.hall);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		userpwd = intent.getStringExtra("userpwd");
		handler = new HallHandler();
		((MyApp) getApplication()).setHandler(handler);

		hallPanel = findViewById(R.id.hallPanel);
		tableFrame = (FrameLayout) findViewById(R.id.tableFrame);
		hallInfo = (TextView) findViewById(R.id.hallInfo);
		GridView grid = (GridView) findViewById(R.id.roomGrid);
		roomAdapter = new RoomAdapter(this, rooms);
		grid.setAdapter(roomAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				enterRoom(position);
			}
		});
		findViewById(R.id.shopBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shop = new Intent(PhoneMajiongActivity.this, UserMarketActivity.class);
				shop.putExtra("uname", username);
				shop.putExtra("playercoin", Long.toString(coins));
				startActivity(shop);
			}
		});
		connect();
	}

	/** Opens the game connection on a thread of its own; that thread logs in and reads. */
	final void connect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				readMessages();
			}
		}).start();
	}

	final void readMessages() {
		Socket s = null;
		try {
			// The value is host:port, split at the last colon, so "h:9100" gives host "h" and port
			// 9100.
			String host = System.getProperty("game.host", "m.game-server.example:9100");
			int colon = host.lastIndexOf(':');
			s = new Socket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
			// Stored before the login is written, so closeConnection can close a socket that is
			// still logging in.
			socket = s;
			OutputStream o = s.getOutputStream();
			o.write(buildLogin());
			o.flush();
			// out is set only after the login frame is flushed; send drops anything queued before
			// that, so no frame overtakes the login.
			out = o;
			DataInputStream in = new DataInputStream(s.getInputStream());
			// 16 header bytes plus 256 data bytes. readFully blocks until a whole frame has
			// arrived and throws at end of stream, which ends the loop.
			byte[] frame = new byte[272];
			while (true) {
				in.readFully(frame);
				NetMessage msg = new NetMessage();
				// Big-endian: bytes 0x03 0x21 give 801.
				msg.cmd = (short) ((frame[0] & 255) << 8 | frame[1] & 255);
				msg.target = frame[2];
				msg.seat = frame[3];
				msg.check = frame[4];
				msg.index = (short) ((frame[6] & 255) << 8 | frame[7] & 255);
				// The two ints come from bytes 8..11 and 12..15; the data block is bytes 16..271.
				msg.valueA = BitmapLoader.readInt(frame, 8);
				msg.valueB = BitmapLoader.readInt(frame, 12);
				BitmapLoader.copyBytes(frame, 16, msg.data, 0, 256);
				// 801 is handled here even while at a table, so the login that leaveTable sends
				// again refreshes coins and rooms.
				if (801 == msg.cmd) {
					onLoginAnswer(msg);
				} else {
					// A local copy, so a clear on another thread cannot null the view between the
					// check and the call.
					GameView view = gameView;
					if (view != null)
						view.dealMsg(msg);
				}
			}
		} catch (Exception e) {
			Log.print("game connection ended: " + e.toString());
			// Only a connection this screen did not close itself sends the user back to login.
			if (s == socket)
				handler.obtainMessage(MSG_FAILED, "无法连接游戏服务器").sendToTarget();
		}
	}

	/** Login (cmd 800): data[0..32) username, data[32..96) userpwd, GB2312, NUL-ended. */
	final byte[] buildLogin() throws IOException {
		NetMessage login = new NetMessage();
		login.cmd = 800;
		byte[] name = username.getBytes("GB2312");
		// At most 31 and 63 bytes are copied, leaving the last byte of each field for the closing
		// NUL; a longer name is cut.
		BitmapLoader.copyBytes(name, 0, login.data, 0, Math.min(name.length, 31));
		byte[] pwd = userpwd.getBytes("GB2312");
		BitmapLoader.copyBytes(pwd, 0, login.data, 32, Math.min(pwd.length, 63));
		return BitmapLoader.encode(login);
	}

	private void onLoginAnswer(NetMessage msg) {
		// Any valueA other than 1 is a failed login. The connection is closed before posting, so
		// the read loop's own failure finds socket cleared and the user sees only one message.
		if (1 != msg.valueA) {
			closeConnection();
			handler.obtainMessage(MSG_FAILED, "登录失败,用户名或密码错误").sendToTarget();
			return;
		}
		// data[0..8) holds the coin count, and the 40-byte room records start at offset 8.
		coins = BitmapLoader.readLong(msg.data, (short) 0);
		List list = new ArrayList();
		for (int i = 0; i < msg.valueB; i++) {
			// Record i holds a 32-byte name, then the base coins and player count as ints; i = 2
			// starts at 88, with its ints at 120 and 124.
			int off = 8 + 40 * i;
			RoomInfo room = new RoomInfo();
			room.name = BitmapLoader.readString(msg.data, off, BitmapLoader.stringLength(msg.data, off, 32));
			room.baseCoins = BitmapLoader.readInt(msg.data, off + 32);
			room.playerCount = BitmapLoader.readInt(msg.data, off + 36);
			list.add(room);
		}
		// The list is built on the connection thread and handed to the UI thread, which replaces
		// the rooms shown.
		handler.obtainMessage(MSG_ROOMS, list).sendToTarget();
	}

	/** Writes one frame to the game server, off the UI thread. */
	final void send(final byte[] data) {
		sendQueue.execute(new Runnable() {
			@Override
			public void run() {
				// out is read when the task runs; it is null before login or after
				// closeConnection, and then the frame is dropped.
				OutputStream o = out;
				if (o == null)
					return;
				try {
					o.write(data);
					o.flush();
				} catch (IOException e) {
					Log.print("send failed: " + e.toString());
				}
			}
		});
	}

	final void closeConnection() {
		Socket s = socket;
		// The fields are cleared before closing, so the failing read loop sees s != socket and
		// stays quiet, and queued sends stop.
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				Log.print("close failed: " + e.toString());
			}
		}
	}

	final void enterRoom(int position) {
		// Only one table at a time; a second tap while seated does nothing.
		if (gameView != null)
			return;
		GameView view = new GameView(this);
		view.setListener(this);
		tableFrame.addView(view);
		hallPanel.setVisibility(View.GONE);
		tableFrame.setVisibility(View.VISIBLE);
		// Set after the view is in place; game frames that arrive before this are dropped by the
		// connection thread.
		gameView = view;
		// The grid position is the room index sent to the server.
		send(BasicMsgBuilder.buildRoomCmd(position));
	}

	/**
	 * Leaves the desk (cmd 16 without the ready flag) and logs in again on the same connection,
	 * whose answer brings the coins and the rooms anew.
	 */
	final void leaveTable() {
		GameView view = gameView;
		if (view == null)
			return;
		// Cleared first so the connection thread stops feeding the view released below, and so the
		// score dialog's dismiss listener returns early.
		gameView = null;
		send(BasicMsgBuilder.buildLeaveMsg(view.deskView.deskInfo.seats[0].serverSeat));
		try {
			// The same connection is kept; the 801 answer to this login brings back coins and
			// rooms.
			send(buildLogin());
		} catch (IOException e) {
			Log.print("login frame failed: " + e.toString());
		}
		if (scoreDialog != null) {
			scoreDialog.dismiss();
			scoreDialog = null;
		}
		view.release();
		tableFrame.removeView(view);
		tableFrame.setVisibility(View.GONE);
		hallPanel.setVisibility(View.VISIBLE);
	}

	/** Shows the 12 text blocks of the scoreboard, one column per seat, over zhanjibg. */
	final void showScore(StringBuffer[] text, int pending) {
		if (scoreDialog != null) {
			scoreDialog.dismiss();
			scoreDialog = null;
		}
		// A pending of 3 shows no board, and neither does a call after the table is gone; any
		// older board is closed in both cases.
		if (3 == pending || gameView == null)
			return;
		LinearLayout board = new LinearLayout(this);
		board.setBackgroundDrawable(new BitmapDrawable(getResources(),
				BitmapLoader.load(getResources(), R.drawable.zhanjibg)));
		// Sizes are design units scaled by Config, so a padding of 60 becomes 90 pixels at scaleX
		// 1.5.
		board.setPadding((int) (60 * Config.scaleX), (int) (60 * Config.scaleY), 0, 0);
		for (int i = 0; i < 4; i++) {
			TextView column = new TextView(this);
			column.setTextColor(Color.BLACK);
			// Column i joins blocks i, i+4 and i+8, so column 1 shows blocks 1, 5 and 9; twelve
			// blocks are needed.
			column.setText(text[i].toString() + text[i + 4] + text[i + 8]);
			board.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		}
		final Dialog dialog = new Dialog(this);
		final int shown = pending;
		// Closed by the user (not replaced here): a round's board brings up Continue on the table.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				GameView view = gameView;
				// Only the board still held in scoreDialog reports its closing, and only while the
				// table exists.
				if (scoreDialog != dialog || view == null || view.deskView == null)
					return;
				scoreDialog = null;
				view.deskView.scoreClosed(shown);
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(board, new ViewGroup.LayoutParams((int) (1000 * Config.scaleX), (int) (600 * Config.scaleY)));
		board.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		scoreDialog = dialog;
		dialog.show();
	}

	final void showChat() {
		if (gameView == null)
			return;
		View view = LayoutInflater.from(this).inflate(R.layout.chatlist, null);
		// The chosen phrase comes back as MSG_SEND_CHAT through the Handler that MyApp holds.
		PopupWindow popup = new ListPopup(this, view).getPopup();
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.showAtLocation(tableFrame, Gravity.CENTER, 0, 0);
	}

	final void showSettings() {
		new AlertDialog.Builder(this).setTitle("设置")
				.setMultiChoiceItems(new String[] { "声音" }, new boolean[] { soundOn },
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Takes effect at once, because onPlaySound reads soundOn for
								// every sound.
								soundOn = isChecked;
							}
						})
				.setPositiveButton("确定", null).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the table while seated; in the hall it keeps its usual behaviour.
		if (KeyEvent.KEYCODE_BACK == keyCode && gameView != null) {
			leaveTable();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		GameView view = gameView;
		// Cleared before the socket is closed, so the dying read loop neither feeds the view nor,
		// with socket already null, sends the user back to login.
		gameView = null;
		closeConnection();
		if (view != null)
			view.release();
		sendQueue.shutdown();
		// Uses the same lock as onPlaySound, so the tone is never released while a sound is being
		// started.
		synchronized (this) {
			if (tone != null) {
				tone.release();
				tone = null;
			}
		}
		MyApp app = (MyApp) getApplication();
		// Cleared only if it is still this screen's handler, so a newer screen's handler is kept.
		if (app.getHandler() == handler)
			app.setHandler(null);
		super.onDestroy();
	}

	// ---- GameEventListener: what the table (GameView) hands to this screen ----

	@Override
	public void onShowScore(StringBuffer[] buffers, ArrayList list, int pending) {
		// pending travels in arg1 and the text blocks in obj, so showScore runs on the UI thread.
		handler.obtainMessage(MSG_SCORE, pending, 0, buffers).sendToTarget();
	}

	/** A sound id of the table: a plain placeholder tone, picked by the id's low bits. */
	@Override
	public synchronized void onPlaySound(short value) {
		if (!soundOn)
			return;
		if (tone == null)
			tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
		// value & 15 picks one of the 16 consecutive DTMF tones and plays it for 120 ms; 0x23
		// gives TONE_DTMF_0 + 3.
		tone.startTone(ToneGenerator.TONE_DTMF_0 + (value & 15), 120);
	}

	@Override
	public void onSend(byte[] data) {
		send(data);
	}

	@Override
	public void onPrepareRound() {
	}

	@Override
	public void onPauseChanged(boolean paused) {
	}

	/** The player was sent away from the desk (below the room's coin limit). */
	@Override
	public void onHide() {
		GameView view = gameView;
		if (view != null && view.deskView != null)
			BitmapLoader.showToast(this, view.deskView.deskInfo.lastText, 1, true);
		handler.sendEmptyMessage(MSG_LEAVE);
	}

	/** The chat button: seat is the player's own seat bit. */
	@Override
	public void onChat(byte seat) {
		chatSeat = seat;
		handler.sendEmptyMessage(MSG_CHAT);
	}

	/** The settings button. */
	@Override
	public void onOpenSettings() {
		handler.sendEmptyMessage(MSG_SETTINGS);
	}

	/** The table's Back button. */
	@Override
	public void onLeaveDesk() {
		handler.sendEmptyMessage(MSG_LEAVE);
	}

	private final class HallHandler extends Handler {
		HallHandler() {
			// Uses the main looper, so messages from the connection thread and from table
			// callbacks all run on the UI thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ROOMS:
				rooms.clear();
				rooms.addAll((List) msg.obj);
				roomAdapter.notifyDataSetChanged();
				// coins was set on the connection thread before the list was posted.
				hallInfo.setText(username + "  " + coins + "金币");
				break;
			case MSG_FAILED:
				BitmapLoader.showToast(PhoneMajiongActivity.this, (String) msg.obj, 1, true);
				// Back to login: CLEAR_TOP closes the activities above it, and finish closes this
				// one.
				Intent intent = new Intent(PhoneMajiongActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case MSG_SCORE:
				showScore((StringBuffer[]) msg.obj, msg.arg1);
				break;
			case MSG_LEAVE:
				leaveTable();
				break;
			case MSG_CHAT:
				showChat();
				break;
			case MSG_SETTINGS:
				showSettings();
				break;
			case MSG_SEND_CHAT:
				// 聊天: obj is the phrase, arg1 its 1-based index in Config.chatMessages
				send(BasicMsgBuilder.buildChatMsg(chatSeat, (String) msg.obj, msg.arg1));
				break;
			default:
				break;
			}
		}
	}

	/** Sets Config.scaleX/scaleY from the screen (the 1280x720 design canvas); the shop uses it too. */
	public static void initScale(Activity activity) {
		// Computed only once per process, and later screens reuse the values.
		if (0.0f == Config.scaleX && 0.0f == Config.scaleY) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// The sides are swapped if needed, so the longer one maps to 1280 whatever the
			// orientation: 1920x1080 gives 1.5 and 1.5, and 480x800 gives 0.625 and about 0.667.
			if (height < width) {
				int tmp = height;
				height = width;
				width = tmp;
			}
			Config.scaleX = height / 1280F;
			Config.scaleY = width / 720F;
		}
	}
}
