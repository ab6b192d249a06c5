/*
 * Worker thread that waits briefly, then polls the order endpoint (action 2) for one order id. It
 * stops when the server reports a status other than 1, when isPaying is cleared, or when
 * payInterval milliseconds have passed since lastPayTime. A status other than 1 first sends a
 * success toast. In every case the thread then closes the progress dialog, clears isPaying and
 * sends a final hint message, so success produces two toasts.
 */
package com.evrevan;

import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.h.BitmapLoader;
import com.h.Log;

final class OrderPollingThread extends Thread {

	final UserMarketActivity activity;
	private final String orderId;

	OrderPollingThread(UserMarketActivity activity, String orderId) {
		super();
		this.activity = activity;
		this.orderId = orderId;
	}

	public final void run() {
		Log.log("startHuaJian-等3秒钟->orderid=" + orderId + " threadflag="
				+ activity.isPaying);
		try {
			// Waits two seconds before the first poll; an interrupt is swallowed and polling
			// starts early.
			sleep(2000L);
		} catch (Exception e) {
		}
		Log.log("已经等了3秒钟");
		while (activity.isPaying && System.currentTimeMillis() - activity.lastPayTime < activity.payInterval) {
			// 如果跳出循环表示充值成功或者剩余时间到，充值结束
			Log.log("startHuajian-->come in while()");
			Map params = new HashMap();
			params.put("action", "2");
			params.put("userid", activity.userName);
			params.put("orderid", orderId);
			
			InputStream result = BitmapLoader.request("http://api.gameshop.example:81/huajian/getorder.php",
					params, "UTF-8");

			String resultstr = BitmapLoader.readString(result);
			Log.log("startHuajiang-->order-->reg1=" + resultstr);
			// A null or empty reply counts as not ready yet, so the loop waits three seconds and
			// polls again, still bounded by the loop condition.
			if(resultstr == null || "".equals(resultstr)){
				try {
					sleep(3000);
				} catch (Exception e) {
					Log.log("err int getorder"+e.toString());
				}
				continue;
			}
			
			String regstr[] = resultstr.split("[|]");
			Log.log("startHuajiang-->order->regstr1=" + resultstr);
			// Status 1 means the order is still pending, so the loop sleeps three seconds and
			// checks again; any other status, for example "0|123", is treated as finished and
			// breaks out.
			if (1 == Integer.parseInt(regstr[0])) {
				try {
					sleep(3000);// 3秒钟查看一次
				} catch (Exception e) {
					Log.log("err int getorder"+e.toString());
				}
			} else {
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
					activity.progressDialog.dismiss();
					UserMarketActivity.clearProgressDialog(activity);
				}
				Log.log("startHuajiang-->order->dingdan=" + regstr[1]);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "充值成功!";
				activity.handler.sendMessage(msg);
				break;
			}
		}
		if (activity.progressDialog != null) {
			activity.progressDialog.cancel();
			activity.progressDialog.dismiss();
			UserMarketActivity.clearProgressDialog(activity);
		}
		// Clearing isPaying marks the payment as over for any code that reads the shared flag.
		activity.isPaying = false;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "如果您收到充值提醒短信，表示充值成功，若金币未及时到账，请等2分钟后重新登陆!";
		activity.handler.sendMessage(msg);
	}
}
