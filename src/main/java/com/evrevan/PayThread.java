/*
 * Runs off the UI thread and posts the user name, the item key and a signed card info to the url
 * given at construction. The card info is built from the price and the card number and password
 * that RechargeClickListener stored in payUrl and payDescription. An MD5 of user name, item key
 * and card info, in that order with a fixed suffix, is sent as msg. A reply goes to the handler as
 * what=3 with its text; if seven tries get none, a toast is shown and any progress dialog is
 * closed.
 */
package com.evrevan;

import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.h.BitmapLoader;
import com.h.Hasher;
import com.h.Log;

/**
 * 提交充值卡信息（网络请求不在界面线程上），把服务器的回答发回 handler 的 what=3
 */
final class PayThread extends Thread {

	final UserMarketActivity activity;
	private final String url;

	PayThread(UserMarketActivity activity, String url) {
		super();
		this.activity = activity;
		this.url = url;
	}

	public final void run() {
		Map params;
		params = new HashMap();
		params.put("userid", activity.userName);
		params.put("goodsid", activity.selectedPayKey);
		String cardinfo = null;
		try {
			cardinfo = UserMarketActivity.buildSignedParam(activity.payPrice, activity.payUrl, activity.payDescription);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If signing threw, cardinfo is null here: request sends it as an empty value, while the
		// hashed text below contains "null".
		params.put("cardinfo", cardinfo);
		String msg = activity.userName + activity.selectedPayKey + cardinfo
				+ "SIGN_SALT_PLACEHOLDER";
		msg = Hasher.hash(msg);
		params.put("msg", msg);
		Log.log("userid="+activity.userName+" goodsid="+activity.selectedPayKey+" money="+activity.payPrice+" cardnum="+activity.payUrl+" cardpwd=***"+" msg="+msg);
		InputStream result = null;
		for (int i = 0; result == null && i < 7; i++) // 结果为空时重试
			result = BitmapLoader.request(url, params, "UTF-8");
		String resultstr = BitmapLoader.readString(result);
		if (resultstr == null) {
			String str = new String("充值失败，请重试！");
			Log.log(str);
			BitmapLoader.showToast(activity, str, 0, true);
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			return;
		}
		Message message = new Message();
		message.what = 3;
		message.obj = resultstr;
		activity.handler.sendMessage(message);
	}
}
