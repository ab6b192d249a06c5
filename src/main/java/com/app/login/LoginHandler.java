/*
 * Applies results posted by the registration, name-check and other worker threads to the login
 * screen on the handler's thread, keyed by msg.what. Codes 1 and 2 cover update checks, 3
 * registration outcomes with a sub-code in arg1, 5 guest failure, 10 and 11 nickname and username
 * checks, 100 deleting a saved account, 101 status text, and 200 and 201 nickname fetching.
 * Workers post here rather than touching views themselves.
 */
package com.app.login;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.h.BitmapLoader;
import com.h.Log;
import com.h.Updater;

final class LoginHandler extends Handler {
	final LoginActivity activity;

	LoginHandler(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Only the first message 1 builds and starts an Updater with the URL in msg.obj; later
			// ones are ignored while one exists.
			if (activity.updater == null) {
				activity.updater = new Updater(activity, (String) msg.obj,
						activity.updateFileName);
				activity.updater.setListener(activity);
				activity.prepareUpdate();
				activity.updater.start();
			}
			break;
		case 2:
			BitmapLoader.showToast(activity, "检测更新失败!", 0, true);
			break;
		case 3:
			// Sub-codes match those sent by RegisterTask: 1 to 4 clear the offending box and focus
			// it, 5 opens the progress dialog, and 6 to 9 only show msg.obj.
			switch (msg.arg1) {
				case 1:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
					activity.regPasswordEdit.setText("");
					activity.regConfirmEdit.setText("");
					activity.regPasswordIcon.setVisibility(View.INVISIBLE);
					activity.regConfirmIcon.setVisibility(View.INVISIBLE);

					activity.regPasswordEdit.requestFocus();
				break;
				case 2:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
					activity.regUsernameEdit.setText("");
					activity.regUsernameEdit.requestFocus();
				break;
				case 3:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
					activity.regPasswordEdit.setText("");
					activity.regPasswordEdit.requestFocus();
				break;
				case 4:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
					activity.regNicknameEdit.setText("");
					activity.regNicknameEdit.requestFocus();
				break;
				case 5:
					activity.showProgress("正在注册,请稍候...");
				break;
				case 6:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
				break;
				case 7:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
				break;
				case 8:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
				break;
				case 9:
					BitmapLoader.showToast(activity, (String) msg.obj, 0, true);
				break;
			}
			break;
		case 5:
			BitmapLoader.showToast(activity, "进入游戏失败,请重新试玩游戏", 0, true);
			break;
		case 10:
			// arg1 1 means the server accepted the name and 2 that it is taken; any other value
			// leaves the icon untouched.
			if (1 == msg.arg1) {
				activity.regNicknameIcon.setImageResource(R.drawable.valid);
				activity.regNicknameIcon.setVisibility(View.VISIBLE);
			} else if (2 == msg.arg1) {
				BitmapLoader.showToast(activity,  "昵称已被使用,请换个昵称", 0, false);
				activity.regNicknameIcon.setImageResource(R.drawable.invalid);
				activity.regNicknameIcon.setVisibility(View.VISIBLE);
			}
			break;
		case 11:
			// Same arg1 coding as case 10, here sent by the username check thread.
			if (1 == msg.arg1) {
				activity.regUsernameIcon.setImageResource(R.drawable.valid);
				activity.regUsernameIcon.setVisibility(View.VISIBLE);
			} else if (2 == msg.arg1) {
				BitmapLoader.showToast(activity,
						 "该用户名已经被人使用了,请换个试试",
						 0, false);
				activity.regUsernameIcon.setImageResource(R.drawable.invalid);
				activity.regUsernameIcon.setVisibility(View.VISIBLE);
			}
			break;
		case 100:
			// msg.obj holds the list index of the saved account to delete.
			int position = ((Integer) msg.obj).intValue();
			Log.debug("name = "
					+ activity.accountNames.get(position)
					+ "  name1 = " + activity.accountEdit.getText());
			// When the account shown in the box is the one being deleted, the box moves to a
			// neighbour: the previous entry, or entry 1 when deleting entry 0. For example,
			// deleting index 0 of [a, b, c] shows b.
			if (activity.accountNames.get(position)
					.compareTo(activity.accountEdit.getText()
							.toString()) == 0) {
				if (activity.accountNames.size() > 1) {
					if (position > 0) {
						activity.selectedAccount = activity.accountNames
								.get(position - 1);
					} else {
						activity.selectedAccount = activity.accountNames.get(1);
					}
					activity.accountEdit.setText(activity.selectedAccount);
					if (activity.accountPasswords.containsKey(activity.selectedAccount)) {
						// The looked-up saved value replaces selectedAccount. A blank value clears
						// the password box and turns remembering off; otherwise eight asterisks
						// fill the box and remembering is on.
						activity.selectedAccount =activity.accountPasswords.get(activity.selectedAccount);
						if (activity.selectedAccount.trim().compareTo("") == 0) {
							activity.passwordEdit.setText("");
							activity.rememberView
									.setBackgroundDrawable(activity.getResources()
											.getDrawable(R.drawable.gzk));
							activity.rememberPassword = false;
						} else {
							activity.passwordEdit.setText("********");
							activity.rememberView
									.setBackgroundDrawable(activity.getResources()
											.getDrawable(R.drawable.g));
							activity.rememberPassword = true;
						}
					} else {
						activity.passwordEdit.setText("");
						activity.rememberView
								.setBackgroundDrawable(activity.getResources()
										.getDrawable(R.drawable.gzk));
						activity.rememberPassword = false;
					}
				} else {
					// Deleting the only account resets the login box to its empty state.
					activity.accountEdit.setText("");
					activity.passwordEdit.setText("");
					activity.dropDownButton.setVisibility(View.INVISIBLE);
					activity.clearAccountButton.setVisibility(View.INVISIBLE);
					activity.clearPasswordButton.setVisibility(View.INVISIBLE);
					activity.accountPlaceholder.setVisibility(View.VISIBLE);
					activity.rememberView
							.setBackgroundDrawable(activity.getResources().getDrawable(
									R.drawable.gzk));
					activity.rememberPassword = false;
				}
			}
			if (activity.accountNames != null
					&& activity.accountNames.contains(activity.accountNames
							.get(position))) {
				// remove(Object) drops the first entry equal to that name, so with duplicate names
				// it may not be the entry at position.
				activity.accountNames.remove(activity.accountNames
						.get(position));
				activity.accountAdapter.notifyDataSetChanged();
			}
			// An empty list closes the drop-down and lets the activity switch to its
			// no-saved-accounts state.
			if (activity.accountNames.size() == 0) {
				activity.accountPopup.dismiss();
				activity.onAccountsEmpty();
			}
			break;
		case 101:
			activity.statusText.setText((CharSequence) msg.obj);
			break;
		case 200:
			// Both fetch outcomes close any progress dialog first; success copies
			// activity.fetchedNickname into the nickname box.
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				activity.clearProgressDialog();
			}
			BitmapLoader.showToast(activity, "获取昵称成功", 0, false);
			activity.regNicknameEdit.setText(activity.fetchedNickname);
			break;
		case 201:
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				activity.clearProgressDialog();
			}
			BitmapLoader.showToast(activity, "获取昵称失败,请重新获取", 0, false);
			break;	
		}
	}
}
