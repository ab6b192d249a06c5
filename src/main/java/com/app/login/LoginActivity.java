/*
 * Runs the login screen. onCreate loads saved accounts from two PrefsStore profiles, fills the
 * form with the last used one and calls startNetwork. startNetwork shows a progress dialog while
 * the notice and the update check are fetched on background threads; the check's answer comes back
 * on the UI thread and may pass a download URL to the handler. The form's buttons log in, fetch a
 * nickname, register or enter as guest, and busy guards the last two. A login stores the account
 * and its userpwd, then opens PhoneMajiongActivity with the credentials as Intent extras.
 */
package com.app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.a.ButtonListAdapter;
import com.a.ItemActionListener;
import com.d.PrefsStore;
import com.h.BitmapLoader;
import com.h.Hasher;
import com.h.Updater;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The launcher: login form with saved accounts, registration panel, guest entry, the notice and the
 * update check.
 */
public final class LoginActivity extends Activity implements ItemActionListener,
		Updater.UpdateListener, View.OnClickListener {

	static final String NOTICE_URL = "http://m.game-portal.example/notice.txt";
	static final String UPDATE_URL = "http://m.game-portal.example/update.txt";
	/** Profile of the saved accounts: account name -> saved userpwd ("" = password not saved). */
	static final String ACCOUNTS = "accounts";
	/** Profile holding the account of the last login. */
	static final String LAST = "lastaccount";

	/**
	 * Shared by the three random* generators below.
	 */
	private static final Random random = new Random();

	Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Checked before a register or guest task starts; volatile, so a write made on another thread
	 * is seen on the UI thread.
	 */
	volatile boolean busy;
	String noticeText;
	/** The nickname suggested by the server. */
	String fetchedNickname;
	Updater updater;
	/** File name the update is saved under. */
	String updateFileName = "update.apk";
	private ProgressDialog downloadDialog;

	EditText regUsernameEdit, regNicknameEdit, regPasswordEdit, regConfirmEdit;
	ImageView regUsernameIcon, regNicknameIcon, regPasswordIcon, regConfirmIcon;
	EditText accountEdit, passwordEdit;
	/**
	 * Sorted once at load; names added later by login are appended at the end.
	 */
	List<String> accountNames = new ArrayList<String>();
	Map<String, String> accountPasswords = new HashMap<String, String>();
	String selectedAccount;
	View rememberView;
	/**
	 * Mirrors the remember toggle; setRemember keeps this flag and the view's image in step.
	 */
	boolean rememberPassword;
	View dropDownButton, clearAccountButton, clearPasswordButton, accountPlaceholder;
	PopupWindow accountPopup;
	ButtonListAdapter accountAdapter;
	TextView statusText;
	private PrefsStore accountStore;
	private PrefsStore lastStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		PhoneMajiongActivity.initScale(this);
		handler = new LoginHandler(this);

		accountEdit = (EditText) findViewById(R.id.accountEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		rememberView = findViewById(R.id.rememberView);
		dropDownButton = findViewById(R.id.dropDownButton);
		clearAccountButton = findViewById(R.id.clearAccountButton);
		clearPasswordButton = findViewById(R.id.clearPasswordButton);
		accountPlaceholder = findViewById(R.id.accountPlaceholder);
		statusText = (TextView) findViewById(R.id.statusText);
		regUsernameEdit = (EditText) findViewById(R.id.regUsernameEdit);
		regNicknameEdit = (EditText) findViewById(R.id.regNicknameEdit);
		regPasswordEdit = (EditText) findViewById(R.id.regPasswordEdit);
		regConfirmEdit = (EditText) findViewById(R.id.regConfirmEdit);
		regUsernameIcon = (ImageView) findViewById(R.id.regUsernameIcon);
		regNicknameIcon = (ImageView) findViewById(R.id.regNicknameIcon);
		regPasswordIcon = (ImageView) findViewById(R.id.regPasswordIcon);
		regConfirmIcon = (ImageView) findViewById(R.id.regConfirmIcon);
		regUsernameEdit.setOnFocusChangeListener(new UsernameFocusListener(this));
		regNicknameEdit.setOnFocusChangeListener(new NicknameFocusListener(this));
		regPasswordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
		regConfirmEdit.setOnFocusChangeListener(new ConfirmPasswordFocusListener(this));
		int[] buttons = { R.id.rememberView, R.id.dropDownButton, R.id.clearAccountButton,
				R.id.clearPasswordButton, R.id.loginButton, R.id.nicknameButton,
				R.id.registerButton, R.id.guestButton };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		// Two stores used with different profiles: ACCOUNTS holds every saved name, and LAST holds
		// only the key "name".
		accountStore = new PrefsStore(this);
		lastStore = new PrefsStore(this);
		Map saved = accountStore.getAll(ACCOUNTS);
		for (Object name : saved.keySet()) {
			accountNames.add((String) name);
			accountPasswords.put((String) name, (String) saved.get(name));
		}
		// Sorted so the drop-down lists names alphabetically and the fallback below picks the last
		// name in that order.
		Collections.sort(accountNames);
		accountAdapter = new ButtonListAdapter(this, accountNames);
		accountAdapter.setListener(this);
		String last = lastStore.getString("name", LAST);
		// A missing or no-longer-saved last account falls back to the alphabetically last name.
		// With saved amy and bob and no last account, bob is picked; with no saved names, last
		// stays null and the empty layout is shown.
		if (last == null || !accountNames.contains(last)) {
			last = accountNames.isEmpty() ? null : accountNames.get(accountNames.size() - 1);
		}
		if (last != null) {
			pickAccount(last);
		} else {
			onAccountsEmpty();
		}
		startNetwork();
	}

	/** The start-up network step: the notice and the update check. */
	private void startNetwork() {
		showProgress("正在连接服务器,请稍候...");
		// The notice and the update check run in parallel; onUpdateChecked dismisses whatever
		// progress dialog it finds.
		new NoticeThread(this, NOTICE_URL).start();
		new Thread() {
			@Override
			public void run() {
				// Network reads stay off the UI thread, and runOnUiThread hands the answer back
				// because onUpdateChecked builds dialogs.
				final String answer = BitmapLoader.readString(BitmapLoader.get(UPDATE_URL));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onUpdateChecked(answer);
					}
				});
			}
		}.start();
	}

	/** answer: "version|url" from the update check, null when the server was not reached. */
	private void onUpdateChecked(String answer) {
		// Clearing the field after dismissing it keeps a later showProgress from cancelling a
		// dialog that is already closed.
		if (progressDialog != null) {
			progressDialog.dismiss();
			clearProgressDialog();
		}
		// The class [|] matches a literal bar, which a bare | would not do as a regex; "12|u"
		// gives ["12", "u"].
		String[] parts = answer == null ? null : answer.trim().split("[|]");
		// A null answer, or one without a bar, counts as no connection: message 2 goes to the
		// handler and the user can retry or exit.
		if (parts == null || parts.length < 2) {
			handler.sendEmptyMessage(2);
			new AlertDialog.Builder(this).setMessage("无法连接服务器,请检查网络")
					.setPositiveButton("重试", new RetryClickListener(this))
					.setNegativeButton("退出", new ExitClickListener(this)).show();
			return;
		}
		// Only a strictly higher server version asks for the update: 12 against versionCode 11
		// sends message 1 with parts[1], while 11 against 11 does nothing.
		if (Integer.parseInt(parts[0]) > appVersion()) {
			handler.obtainMessage(1, parts[1]).sendToTarget();
		}
	}

	private int appVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returning 0 makes any positive server version count as newer.
			return 0;
		}
	}

	void retry() {
		// Restarts both the notice fetch and the update check, as on create.
		startNetwork();
	}

	void clearProgressDialog() {
		progressDialog = null;
	}

	void showProgress(String s) {
		// Keeps at most one progress dialog: an open one is closed before the new one shows.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(s);
		progressDialog.show();
	}

	void prepareUpdate() {
		// The three update callbacks below use downloadDialog, so it must exist before the
		// download reports anything.
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setMessage("正在下载更新...");
		downloadDialog.show();
	}

	@Override
	public void onUpdateProgress(final int bytes) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Integer division, so 5000 bytes show as 4 KB.
				downloadDialog.setMessage("正在下载更新... " + bytes / 1024 + " KB");
			}
		});
	}

	@Override
	public void onUpdateDone(final File file) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The APK MIME type lets the system package installer open the downloaded file.
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onUpdateFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadDialog.dismiss();
				updater = null;
				BitmapLoader.showToast(LoginActivity.this, "下载更新失败", 0, true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rememberView) {
			setRemember(!rememberPassword);
		} else if (id == R.id.dropDownButton) {
			// The popup is built only on first use, so its width is the account field's width at
			// that moment.
			if (accountPopup == null) {
				ListView list = new ListView(this);
				list.setAdapter(accountAdapter);
				accountPopup = new PopupWindow(list, accountEdit.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// A background drawable is set so that a touch outside the popup dismisses it.
				accountPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
			}
			accountPopup.showAsDropDown(accountEdit);
		} else if (id == R.id.clearAccountButton) {
			accountEdit.setText("");
		} else if (id == R.id.clearPasswordButton) {
			passwordEdit.setText("");
		} else if (id == R.id.loginButton) {
			login();
		} else if (id == R.id.nicknameButton) {
			showProgress("正在获取昵称,请稍候...");
			new RegisterThread(this).start();
		} else if (id == R.id.registerButton) {
			// busy keeps a second registration from starting while one is running.
			if (!busy) {
				new RegisterTask(this).start();
			}
		} else if (id == R.id.guestButton) {
			if (!busy) {
				showProgress("正在进入游戏,请稍候...");
				new GuestRegisterTask(this).start();
			}
		}
	}

	/** Starts the game screen with the typed account, or the saved one; saves the account. */
	private void login() {
		// The name is trimmed here; the password is trimmed only when it is hashed below.
		String name = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		String saved = accountPasswords.get(name);
		String userpwd;
		// The saved userpwd is reused only when remember is on, the field still holds the
		// eight-star mask put there by pickAccount, and a non-empty value is saved; any edit to
		// the field forces a fresh hash.
		if (rememberPassword && "********".equals(password) && saved != null
				&& saved.length() > 0) {
			userpwd = saved;
		} else {
			// A char plus a String concatenates, so userpwd is "0" followed by Hasher.hash applied
			// twice to the trimmed password.
			userpwd = '0' + Hasher.hash(Hasher.hash(password.trim()));
		}
		// An empty value keeps the name in the list but tells pickAccount that no password is
		// saved.
		accountStore.putString(name, rememberPassword ? userpwd : "", ACCOUNTS);
		lastStore.putString("name", name, LAST);
		accountPasswords.put(name, rememberPassword ? userpwd : "");
		// A first-time name joins the drop-down and brings back the controls that onAccountsEmpty
		// hid.
		if (!accountNames.contains(name)) {
			accountNames.add(name);
			accountAdapter.notifyDataSetChanged();
			dropDownButton.setVisibility(View.VISIBLE);
			clearAccountButton.setVisibility(View.VISIBLE);
			clearPasswordButton.setVisibility(View.VISIBLE);
			accountPlaceholder.setVisibility(View.INVISIBLE);
		}
		Intent intent = new Intent();
		intent.setClass(this, PhoneMajiongActivity.class);
		// With CLEAR_TOP, a game screen already in the task has the activities above it closed
		// rather than a new copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// username and userpwd are the extras PhoneMajiongActivity reads to log in.
		intent.putExtra("username", name);
		intent.putExtra("tryaccount", '0');
		intent.putExtra("rember", rememberPassword);
		intent.putExtra("userpwd", userpwd);
		startActivity(intent);
	}

	private void setRemember(boolean on) {
		rememberPassword = on;
		rememberView.setBackgroundDrawable(getResources().getDrawable(
				on ? R.drawable.g : R.drawable.gzk));
	}

	/** Shows a saved account in the form, with its saved password when there is one. */
	private void pickAccount(String name) {
		selectedAccount = name;
		accountEdit.setText(name);
		String saved = accountPasswords.get(name);
		boolean remembered = saved != null && saved.length() > 0;
		// The mask stands for the saved userpwd; login recognises it and sends the saved value
		// instead of hashing the mask.
		passwordEdit.setText(remembered ? "********" : "");
		setRemember(remembered);
	}

	@Override
	public void onItemClick(int position) {
		// Item clicks come from the popup's list, so accountPopup already exists when this runs.
		pickAccount(accountNames.get(position));
		accountPopup.dismiss();
	}

	@Override
	public void onItemButtonClick(int position) {
		// Only the stored entry is removed in this method; accountNames and accountPasswords stay
		// as they are, and the position goes to the handler as message 100.
		accountStore.remove(accountNames.get(position), ACCOUNTS);
		handler.obtainMessage(100, Integer.valueOf(position)).sendToTarget();
	}

	void onAccountsEmpty() {
		dropDownButton.setVisibility(View.INVISIBLE);
		accountPlaceholder.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back asks first, and returning true consumes the key, so the screen stays open
			// unless exit is chosen.
			new AlertDialog.Builder(this).setMessage("确定要退出游戏吗?")
					.setPositiveButton("退出", new ExitClickListener(this))
					.setNegativeButton("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	static String randomUsername() {
		// 100000 plus a value in [0, 900000) gives 100000..999999, so the prefix is always
		// followed by six digits.
		return "guest" + (100000 + random.nextInt(900000));
	}

	static String randomNickname() {
		// 1000 plus a value in [0, 9000) gives a four-digit number from 1000 to 9999.
		return "游客" + (1000 + random.nextInt(9000));
	}

	static String randomPassword() {
		// The low 32 bits (0..4294967295) taken mod 900000000 and shifted by 100000000 fall in
		// 100000000..999999999. In base 36 that is always six characters, since 36^5 = 60466176
		// and 36^6 = 2176782336.
		return Long.toString(100000000L + (random.nextLong() & 0xffffffffL) % 900000000L, 36);
	}

	static byte validateInput(String username, String password, String nickname) {
		// The codes name the first empty field in the order username, password, nickname, and 0
		// means none is empty; only length is checked, so a field of spaces passes.
		if (username.length() == 0) {
			return 1;
		}
		if (password.length() == 0) {
			return 2;
		}
		if (nickname.length() == 0) {
			return 3;
		}
		return 0;
	}
}
