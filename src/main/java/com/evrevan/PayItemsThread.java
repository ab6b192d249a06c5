/*
 * Off the UI thread, fetches the pay-item text with up to seven GET tries and sends message 31
 * when none succeeds; otherwise it polls every 100 ms for Config.shopItems before sending message
 * 30.
 */
package com.evrevan;

import java.io.InputStream;

import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

/**
 * 取可购买道具列表（"N|id1|...|idN"），等商城道具解析完后通知列表加载完毕
 */
final class PayItemsThread extends Thread {

	final UserMarketActivity activity;

	PayItemsThread(UserMarketActivity activity) {
		super();
		this.activity = activity;
	}

	public final void run() {
		InputStream result = null;
		for (int i = 0; result == null && i < 7; i++)
			result = BitmapLoader.get("http://api.gameshop.example:81/payitems.txt");
		String resultstr = BitmapLoader.readString(result);
		Log.log("payitems result = " + resultstr);
		if (resultstr == null) {
			activity.handler.sendEmptyMessage(31);
			return;
		}
		// 道具列表由 ShopListLoader 解析，解析完才能生成商城列表
		while (Config.shopItems == null && !activity.isFinishing()) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// Still null here only when the activity finished first; then no message is sent.
		if (Config.shopItems != null) {
			// A literal-bar split: "2|a|b" gives ["2", "a", "b"], the count first.
			Config.payItemIds = resultstr.split("[|]");
			activity.handler.sendEmptyMessage(30);
		}
	}
}
