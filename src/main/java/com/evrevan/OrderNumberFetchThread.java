/*
 * Worker thread that asks the order endpoint (action 1) for a new order number for the current
 * user, price and selected item, retrying while the response is null. It closes the progress
 * dialog either way, then reports through the activity's handler: a failure toast through what 1,
 * or the order string through what 5 with arg1 2, which makes MarketHandler show the charge
 * confirmation.
 */
package com.evrevan;

import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.h.BitmapLoader;
import com.h.Log;

final class OrderNumberFetchThread extends Thread {

	final UserMarketActivity activity;
	
	OrderNumberFetchThread(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void run() {
		Map params2 = new HashMap();
		params2.put("action", "1");
		params2.put("userid", activity.userName);
		params2.put("money", activity.payPrice);
		params2.put("proid", activity.selectedPayKey);
		InputStream result = BitmapLoader.request("http://api.gameshop.example:81/huajian/getorder.php",
				params2, "UTF-8");
		// The check retries++ > 5 allows a new request while retries goes from 0 to 5, so there
		// are at most six retries after the first call, seven requests in total.
		byte retries = 0;
		while (result == null) { // 结果为空时重试
			if (retries++ > 5)
				break;
			else
				result = BitmapLoader.request(
						"http://api.gameshop.example:81/huajian/getorder.php", params2, "UTF-8");
		}
		if (result == null) {
			Log.log("电信充值失败，请重试！");
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "获取订单号失败,请重试!";
			activity.handler.sendMessage(msg);
		} else {
			// The whole response body is taken as the order id and passed on unchanged.
			String resultstr = BitmapLoader.readString(result);
			Log.log("订单号为：" + resultstr);
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = 2;//弹出扣费确认窗口
			msg.obj = resultstr;
			activity.handler.sendMessage(msg);
		}
	}
}
