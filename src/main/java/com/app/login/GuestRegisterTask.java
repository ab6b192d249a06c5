/*
 * Registers a throwaway guest account on a background thread and, on success, opens the game
 * screen with it. It posts a random name, nickname and password with a signature hash, retries
 * while no response arrives, then reads the reply's first character, drawing a new name or
 * nickname when told one is taken. The shared busy flag stays set for the whole run and the
 * progress dialog is closed on every exit, with failure posted to the activity's handler as
 * message 5.
 */
package com.app.login;

import android.content.Intent;

import com.h.BitmapLoader;
import com.h.Hasher;
import com.h.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class GuestRegisterTask extends Thread {
	final LoginActivity activity;

	GuestRegisterTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Set before any network work so the activity can see a registration is running; every
		// exit path below clears it again.
		activity.busy = true;
		String username = LoginActivity.randomUsername();
		String nickname = LoginActivity.randomNickname();
		String password = LoginActivity.randomPassword();
		Map<String, String> params = new HashMap<String, String>();
		params.put("u_name", username);
		params.put("u_nick", nickname);
		params.put("u_pwd", password);
		params.put("u_pwd2", password);
		// The password appears twice in the signature because it fills both u_pwd and u_pwd2, and
		// the hash must be rebuilt whenever the name or nickname changes.
		String mstr = Hasher.hash(username + password + nickname
				+ password + "SIGN_SALT_PLACEHOLDER");
		params.put("mstr", mstr);
		InputStream is = BitmapLoader.request(
				"https://m.game-portal.example/reg/mobile_reg_recv_android.php", params,
				"UTF-8");
		byte i = 0;
		// retry the request; still no answer afterwards counts as failure
		while (true) {
			if (is != null) {			
				break;
			}
			// The counter starts at 0 and the loop stops once it passes 6, so at most six retries
			// follow the first request, seven requests in all.
			i = (byte) (i + 1);
			if (i > 6) {			
				break;
			}
			is = BitmapLoader.request(
					"https://m.game-portal.example/reg/mobile_reg_recv_android.php",
					params, "UTF-8");
		}
		if (is == null) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				activity.clearProgressDialog();
			}
			Log.debug("游戏试玩注册失败");
			activity.busy = false;
			activity.handler.sendEmptyMessage(5);
		} else {
			String regstr = BitmapLoader.readString(is);
			// A null or empty reply maps to '0', which matches none of the handled codes below.
			char regstate = regstr == null || regstr.length() == 0 ? '0' : regstr.charAt(0);
			Log.debug("regstate = " + regstate);
			byte j = 0;
			// on a taken name or nickname, pick a new one and register again
			while (true) {
				if ('1' == regstate) {				
					break;
				}				
				j = (byte) (j + 1);
				if (j > 6) {					
					break;
				}
				if ('2' == regstate) {
					Log.debug("注册错误  错误描叙:" + regstr);
					username = LoginActivity.randomUsername();
					params.put("u_name", username);
					mstr = Hasher.hash(username + password + nickname
							+ password + "SIGN_SALT_PLACEHOLDER");
				} else if ('3' == regstate) {
					nickname = LoginActivity.randomNickname();
					params.put("u_nick", nickname);
					mstr = Hasher.hash(username + password + nickname
							+ password + "SIGN_SALT_PLACEHOLDER");
					Log.debug("注册错误  错误描叙:" + regstr);
				} else if ('4' == regstate) {
					Log.debug("其他注册错误  错误描叙:" + regstr);
				}
				// Also reached for '4' and '0', which resend the unchanged parameters, while '2'
				// and '3' replace only the rejected field.
				params.put("mstr", mstr);
				regstr = BitmapLoader.readString(BitmapLoader
						.request("https://m.game-portal.example/reg/mobile_reg_recv_android.php",
								params, "UTF-8"));
				regstate = regstr == null || regstr.length() == 0 ? '0' : regstr.charAt(0);
			}
			if ('1' != regstate) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
					activity.progressDialog.dismiss();
					activity.clearProgressDialog();
				}
				Log.debug("注册失败  失败原因:" + regstr);
				activity.busy = false;
				activity.handler.sendEmptyMessage(5);
			} else {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
					activity.progressDialog.dismiss();
					activity.clearProgressDialog();
				}
				activity.busy = false;
				Intent intent = new Intent();
				intent.setClass(activity, PhoneMajiongActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("username", username);				
				intent.putExtra("tryaccount",'1');
				intent.putExtra("try", true);
				intent.putExtra("rember", true);
				// A char plus a String concatenates, so the extra is the text 1 followed by the
				// double hash, its leading digit matching tryaccount.
				intent.putExtra("userpwd",'1'+Hasher.hash(Hasher.hash(password)));
				activity.startActivity(intent);
			}
		}
	}
}
