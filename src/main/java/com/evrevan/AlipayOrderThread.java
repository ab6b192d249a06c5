/*
 * Runs off the UI thread: posts the activity's user name, price and item key as a form, then hands
 * the outcome to the activity's handler. A reply becomes message what=11, arg1=2, with the reply
 * text as obj. No reply closes any open progress dialog and sends what=1 with an error text.
 */
package com.evrevan;

import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.h.BitmapLoader;
import com.h.Log;

/**
 * 支付宝充值：取订单号
 */
final class AlipayOrderThread extends Thread {

	final UserMarketActivity activity;

	AlipayOrderThread(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void run() {
		Map params = new HashMap();
		params.put("action", "1");
		params.put("userid", activity.userName);
		params.put("money", activity.payPrice);
		params.put("proid", activity.selectedPayKey);
		InputStream result = null;
		// At most seven tries, stopping at the first non-null stream.
		for (int i = 0; result == null && i < 7; i++)
			result = BitmapLoader.request("http://api.gameshop.example:81/huajian/getorder.php", params, "UTF-8");
		String resultstr = BitmapLoader.readString(result);
		Log.log("支付宝订单号为：" + resultstr);
		Message msg = new Message();
		if (resultstr == null) {
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			msg.what = 1;
			msg.obj = "获取订单号失败,请重试!";
		} else {
			msg.what = 11;
			msg.arg1 = 2;
			msg.obj = resultstr;
		}
		activity.handler.sendMessage(msg);
	}
}
