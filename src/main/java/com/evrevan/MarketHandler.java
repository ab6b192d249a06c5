/*
 * Dispatches the market screen's steps. Worker threads and click listeners post Message objects
 * whose what code selects a step, and handleMessage runs it on the handler's thread, touching the
 * activity's views, popups and progress dialog. Payment flows chain through here: code 4 checks
 * the user; code 5 with arg1 1 fetches an order and with arg1 2 asks for charge confirmation and
 * starts polling; code 3 with a null obj posts the card data and with a string obj parses the
 * reply. Dialog listeners receive this handler so they can reach the activity.
 */
package com.evrevan;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.h.BitmapLoader;
import com.h.Log;

final class MarketHandler extends Handler {

	final UserMarketActivity activity;

	MarketHandler(UserMarketActivity activity) {
		// The no-argument Handler constructor binds to the looper of the thread that creates it,
		// so messages sent from worker threads are handled on that thread.
		super();
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1: { // 充值结果
			String text = (String) message.obj;
			BitmapLoader.showToast(activity, text, 0, true);
			activity.userIdEdit.setText(activity.userName);
			break;
		}
		case 2: { // 显示充值弹窗
			// The pay popup is closed first so only the card popup is left on screen; the card
			// popup is shown only when it exists and is hidden, so repeated messages don't reopen
			// it.
			if (activity.payPopup.isShowing()) activity.payPopup.dismiss();
			if (activity.szxczPopup != null && !activity.szxczPopup.isShowing()) {
				activity.userIdEdit.setText(activity.userName);
				activity.szxczPopup.showAtLocation(activity.parentView, Gravity.CENTER, 0, 0);
			}
			break;
		}
		case 3: { // 提交充值卡信息
			if (message.obj == null) { // 在 PayThread 中提交，结果再发回这里
				UserMarketActivity.startPayThread(activity, "http://api.gameshop.example:81/androidinterface/dopostdata.php");
				break;
			}
			String resultstr = (String) message.obj;
			// The reply is a status and a text joined by a pipe; a character class is used because
			// a bare pipe is regex alternation. For example, "0|ok" splits into ["0", "ok"].
			String regstr[] = resultstr.split("[|]");
			Log.log("post->regstr=" + resultstr + " regstate = " + regstr[0]
					+ " " + regstr[1]);
			// The progress dialog is closed before any result dialog or toast appears.
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			// Status 0 opens the success dialog and status 1 the error dialog, and both listeners
			// reset the card form; any other status only shows a toast.
			if (0 == Integer.parseInt(regstr[0])) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("充值成功");
				builder.setMessage(regstr[1]);
				builder.setPositiveButton("确定",
						new SuccessDialogListener(this));
				builder.create().show();
			} else if (1 == Integer.parseInt(regstr[0])) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("充值异常");
				builder.setMessage(regstr[1]);
				builder.setPositiveButton("确定",
						new ErrorDialogListener(this));
				builder.create().show();
			} else {
				BitmapLoader.showToast(activity, "未知错误", 0, true);
			}
			break;
		}
		case 4: { // 显示支付弹窗
			UserMarketActivity.checkTelecomUser(activity);
			break;
		}
		case 5: { // 获取订单号并确认扣费
			if (1 == message.arg1) {
				activity.showProgress("正在获取订单号,请稍等...");
				UserMarketActivity.fetchOrderNumber(activity);
			} else if (2 == message.arg1) {
				String orderId = (String) message.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("扣费确认");
				builder.setMessage("获取订单号成功，订单号为:" + orderId
						+ ",即将进行扣费充值，请确认！");
				// Confirming sends the charge SMS for this order id; cancelling just closes the
				// dialog.
				builder.setPositiveButton("确定", new SmsPayListener(this,
						orderId));
				builder.setNegativeButton("取消", new CancelDialogListener(this));
				builder.create().show();
				// The start time and the flag are set before polling starts, because
				// OrderPollingThread loops only while isPaying is true and fewer than payInterval
				// milliseconds have passed since lastPayTime.
				activity.lastPayTime = System.currentTimeMillis();
				activity.isPaying = true;
				UserMarketActivity.startOrderPolling(activity, orderId);
			}
			break;
		}
		case 10: { // 直接显示结果
			String text = (String) message.obj;
			BitmapLoader.showToast(activity, text, 0, true);
			break;
		}
		case 11:{// 获取订单号
			 if(1 == message.arg1){
				 activity.showProgress("正在获取订单号,请稍等...");
				 UserMarketActivity.getAlipayOrder(activity);
			 }
		     else if(2 == message.arg1){
		    	 String orderId = (String)message.obj;
		    	 // The order reply arrives here only after the progress dialog from arg1 1 was
		    	 // shown, so that dialog is closed before the toast.
		    	 if (activity.progressDialog != null) {
	                 activity.progressDialog.cancel();
	                 activity.progressDialog.dismiss();
	                 UserMarketActivity.clearProgressDialog(activity);
		    	 }
				 BitmapLoader.showToast(activity, "订单号:"+orderId+"正在充值中,不晓得跳到哪个界面", 0, true);
			 }
		     break;
		 }
		case 30: { // 商城列表加载完毕，设置适配器
			// Rebuilds the item list through buildItemList, then wires a new adapter with the
			// activity as its listener and attaches it to the list view.
			activity.itemList = activity.buildItemList();
			activity.itemAdapter = new ShopListAdapter(activity, activity.itemList);
			activity.itemAdapter.setListener(activity);
			activity.listView.setAdapter(activity.itemAdapter);
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			break;
		}
		case 31: { // 显示错误信息
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.clearProgressDialog(activity);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setTitle("获取信息异常");
			builder.setMessage("获取商城有效信息失败，请重试！");
			// show() on the builder creates and displays the dialog in one call, and confirming
			// finishes the activity.
			builder.setPositiveButton("确定", new FinishDialogListener(this)).show();
			break;
		}
		}
	}
}
