package com.evrevan;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.h.BitmapLoader;
import com.h.Digest;
import com.h.Log;

final class MarketHandler extends Handler {

	final UserMarketActivity activity;

	MarketHandler(UserMarketActivity activity) {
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
			if (activity.payPopup.isShowing()) activity.payPopup.dismiss();
			if (activity.szxczPopup != null && !activity.szxczPopup.isShowing()) {
				activity.userIdEdit.setText(activity.userName);
				activity.szxczPopup.showAtLocation(activity.parentView, 17, 0, 0);
			}
			break;
		}
		case 3: { // 提交充值卡信息
			Map params;
			params = new HashMap();
			params.put("userid", activity.userName);
			params.put("goodsid", activity.selectedPayKey);
			String cardinfo = null;
			try {
				cardinfo = activity.buildSignedParam(activity.payPrice, activity.payUrl, activity.payDescription);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			params.put("cardinfo", cardinfo);
			String msg = activity.userName + activity.selectedPayKey + cardinfo
					+ "SIGN_SALT_PLACEHOLDER";
			msg = Digest.digest(msg);
			params.put("msg", msg);
			Log.log("userid="+activity.userName+" goodsid="+activity.selectedPayKey+" money="+activity.payPrice+" cardnum="+activity.payUrl+" cardpwd=***"+" msg="+msg);
			InputStream result = BitmapLoader.post(
					"http://api.gameshop.example:81/androidinterface/dopostdata.php", params,
					"UTF-8");
			byte b = 0;
			while(result == null){
				if(b++>5)break;//结果为空时重试
				result = BitmapLoader.post(
						"http://api.gameshop.example:81/androidinterface/dopostdata.php", params,
						"UTF-8");
			}
			if(b>5){
				String str = new String("充值失败，请重试！");
				Log.log(str);
				BitmapLoader.showToast(activity, str, 0, true);
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
					activity.progressDialog.dismiss();
					UserMarketActivity.dismissProgress(activity);
				}
				break;
			}
			String resultstr = BitmapLoader.readText(result);
			String regstr[] = resultstr.split("[|]");
			Log.log("post->regstr=" + resultstr + " regstate = " + regstr[0]
					+ " " + regstr[1]);
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.dismissProgress(activity);
			}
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
			UserMarketActivity.showPayPopup(activity);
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
				builder.setPositiveButton("确定", new SmsPayListener(this,
						orderId));
				builder.setNegativeButton("取消", new CancelDialogListener(this));
				builder.create().show();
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
				 UserMarketActivity.fetchOrderNumberAgain(activity);
			 }
		     else if(2 == message.arg1){
		    	 String dingdan = (String)message.obj;
		    	 if (activity.progressDialog != null) {
	                 activity.progressDialog.cancel();
	                 activity.progressDialog.dismiss();
	                 UserMarketActivity.dismissProgress(activity);
		    	 }
				 BitmapLoader.showToast(activity, "订单号:"+dingdan+"正在充值中,不晓得跳到哪个界面", 0, true);
			 }
		     break;
		 }
		case 30: { // 商城列表加载完毕，设置适配器
			activity.itemList = activity.buildItemList();
			activity.itemAdapter = new ShopListAdapter(activity, activity.itemList);
			activity.itemAdapter.setListener(activity);
			activity.listView.setAdapter(activity.itemAdapter);
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.dismissProgress(activity);
			}
			break;
		}
		case 31: { // 显示错误信息
			if (activity.progressDialog != null) {
				activity.progressDialog.cancel();
				activity.progressDialog.dismiss();
				UserMarketActivity.dismissProgress(activity);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setTitle("获取信息异常");
			builder.setMessage("获取商城有效信息失败，请重试！");
			builder.setPositiveButton("确定", new FinishDialogListener(this)).show();
			break;
		}
		}
	}
}
