/*
 * Registers the account typed into the registration form on a background thread. It compares the
 * two passwords, checks the fields with LoginActivity.validateInput, then posts the trimmed values
 * with a signature hash, retrying while no response arrives. The reply's first character becomes a
 * result sent to the handler as message 3 with a sub-code in arg1, and success also opens the game
 * screen. The shared busy flag is set on entry.
 */
package com.app.login;

import android.content.Intent;
import android.os.Message;

import com.h.BitmapLoader;
import com.h.Hasher;
import com.h.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class RegisterTask extends Thread {
	final LoginActivity activity;

	RegisterTask(LoginActivity newActivity) {
		activity = newActivity;
	}

	@Override
	public final void run() {
		activity.busy = true;
		String username = activity.regUsernameEdit.getText().toString();
		String nickname = activity.regNicknameEdit.getText().toString();
		String password = activity.regPasswordEdit.getText().toString();
		String xpassword = activity.regConfirmEdit.getText().toString();
		String username1 = username.trim();
		String nickname1 = nickname.trim();
		String password1 = password.trim();
		String xpassword1 = xpassword.trim();
		Message msg = new Message();
		msg.what = 3;
		// The mismatch check runs only when both trimmed passwords are longer than one character;
		// otherwise the pair goes on to validateInput.
		if (password1.length() > 1 && xpassword1.length() > 1
				&& password1.compareTo(xpassword1) != 0) {
			msg.obj = "两次输入的密码不一致,请重新输入密码";
			msg.arg1 = 1;
			activity.handler.sendMessage(msg);
			activity.busy = false;
		} else {
			// Codes 1, 2 and 3 report a blank name, password and nickname, and become sub-codes 2,
			// 3 and 4 so the handler clears the matching box.
			byte check = LoginActivity.validateInput(username1, password1, nickname1);
			if (1 == check) {
				msg.obj = "用户名不能为空,请输入用户名";
				msg.arg1 = 2;
				activity.handler.sendMessage(msg);
				activity.busy = false;
			} else if (2 == check) {
				msg.obj = "用户密码不能为空,请输入密码";
				msg.arg1 = 3;
				activity.handler.sendMessage(msg);
				activity.busy = false;
			} else if (3 == check) {
				msg.obj = "用户昵称不能为空,请输入昵称";
				msg.arg1 = 4;
				activity.handler.sendMessage(msg);
				activity.busy = false;
			} else if (check == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("u_name", username1);
				params.put("u_nick", nickname1);
				params.put("u_pwd", password1);
				params.put("u_pwd2", xpassword1);
				// The signature joins name, password, nickname and confirmation in that order, the
				// same four values that are sent.
				String mstr = Hasher.hash(username1 + password1 + nickname1 + xpassword1
						+ "SIGN_SALT_PLACEHOLDER");
				params.put("mstr", mstr);
				// A separate message opens the progress dialog before the blocking request, while
				// msg is kept for the final result.
				Message msg1 = new Message();
				msg1.arg1 = 5;
				msg1.what = 3;
				activity.handler.sendMessage(msg1);
				InputStream is = BitmapLoader.request(
						"https://m.game-portal.example/reg/mobile_reg_recv_android.php",
						params, "UTF-8");
				byte i = 0;
				// retry the request; still no answer afterwards counts as failure
				while (true) {
					if (is != null) {
						break;
					}
					// At most six retries follow the first request, seven requests in all.
					i = (byte) (i + 1);
					if (i > 6) {
						break;
					}
					is = BitmapLoader.request(
							"https://m.game-portal.example/reg/mobile_reg_recv_android.php",
							params, "UTF-8");
				}
				if (is == null) {
					Log.debug("游戏试玩注册失败");

					if (activity.progressDialog != null) {
						activity.progressDialog.cancel();
						activity.progressDialog.dismiss();
						activity.clearProgressDialog();
					}
					msg.obj = "注册失败,请重新注册";
					msg.arg1 = 9;
					activity.handler.sendMessage(msg);
				}else{
					String regstr = BitmapLoader.readString(is);
					// '1' means success, '2' name taken, '3' nickname taken, and '4' a server
					// message after a two-character prefix. Null, empty or any other reply is a
					// generic failure.
					char regstate = regstr == null || regstr.length() == 0 ? '0' : regstr.charAt(0);
					Log.debug("regstate = " + regstate);
					if ('1' == regstate) {

						try {
							// The pause comes before the success toast and before the dialog
							// closes.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						msg.obj = "注册成功,正在进入游戏...";
						msg.arg1 = 6;
						activity.handler.sendMessage(msg);

						if (activity.progressDialog != null) {
							activity.progressDialog.cancel();
							activity.progressDialog.dismiss();
							activity.clearProgressDialog();
						}

						Intent intent = new Intent();
						intent.setClass(activity,
								PhoneMajiongActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("username", username1);
						intent.putExtra("tryaccount",'0');						
						intent.putExtra("rember", true);
						// Concatenation gives text starting with 0, matching tryaccount '0' for a
						// registered account.
						intent.putExtra("userpwd",'0'+Hasher.hash(Hasher.hash(password1)));
						activity.startActivity(intent);
					} else if ('2' == regstate) {

						if (activity.progressDialog != null) {
							activity.progressDialog.cancel();
							activity.progressDialog.dismiss();
							activity.clearProgressDialog();
						}

						Log.debug("注册错误  错误描叙:" + regstr);
						msg.obj = "对不起,该账号已经被人使用,请换个账号!";
						msg.arg1 = 7;
						activity.handler.sendMessage(msg);
					} else if ('3' == regstate) {

						if (activity.progressDialog != null) {
							activity.progressDialog.cancel();
							activity.progressDialog.dismiss();
							activity.clearProgressDialog();
						}

						Log.debug("注册错误  错误描叙:" + regstr);
						msg.obj = "对不起,该昵称已经被人使用,请换个昵称!";
						msg.arg1 = 8;
						activity.handler.sendMessage(msg);
					} else if ('4' == regstate) {
						if (activity.progressDialog != null) {
							activity.progressDialog.cancel();
							activity.progressDialog.dismiss();
							activity.clearProgressDialog();
						}

						Log.debug("其他注册错误  错误描叙:" + regstr);
						msg.obj = regstr.substring(2);
						msg.arg1 = 9;
						activity.handler.sendMessage(msg);
					} else {
						if (activity.progressDialog != null) {
							activity.progressDialog.cancel();
							activity.progressDialog.dismiss();
							activity.clearProgressDialog();
						}
						msg.obj = "注册失败,请重新注册";
						msg.arg1 = 9;
						activity.handler.sendMessage(msg);
					}
				}
				// Reached after every network outcome, so busy is cleared whether registration
				// succeeded or not.
				activity.busy = false;
			}
		}
	}
}
