/*
 * Runs the shop activity against a local PortalServer. setUp starts the portal on a free port,
 * points server.host at it and clears Config's cached shop lists. It then launches
 * UserMarketActivity for user demo with 5000 coins and waits until the list has an adapter. The
 * tests click rows and pay buttons, then read the popups, dialogs, toasts and SMS that Robolectric
 * records. Because portal answers arrive later, they poll through waitFor, which idles the main
 * looper between checks.
 */
package com.evrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.app.login.R;
import com.h.Config;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PortalServer;

/** The shop as the hall opens it, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private PortalServer portal;
	private UserMarketActivity shop;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; getPort() then gives the one in use.
		portal = new PortalServer(0);
		portal.start();
		// Points server.host at the local portal before the activity starts.
		System.setProperty("server.host", "127.0.0.1:" + portal.getPort());
		// Static fields outlive a single test in this JVM; clearing them makes this activity load
		// the lists again.
		Config.shopItems = null;
		Config.payItemIds = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMarketActivity.class)
				.putExtra("uname", "demo").putExtra("playercoin", "5000");
		// setup() takes the activity through create, start and resume; the adapter appears later,
		// so setUp waits for it.
		shop = Robolectric.buildActivity(UserMarketActivity.class, intent).setup().get();
		waitFor(() -> shop.listView.getAdapter() != null);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/**
	 * Polls for up to 15 s. Each pass idles the main looper so posted callbacks run, checks the
	 * condition, then sleeps 20 ms. Past the deadline it fails with an AssertionError.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	private View row(int position) {
		return shop.listView.getAdapter().getView(position, null, shop.listView);
	}

	/**
	 * Clicks the row's buy button and idles the looper so the click's work runs. It returns
	 * payPopup's content whether or not the popup opened.
	 */
	private View buy(int position) {
		row(position).findViewById(R.id.btnbuy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shop.payPopup.getContentView();
	}

	/**
	 * Waits for the latest alert dialog to carry this exact title, so an older dialog with another
	 * title is not taken for it.
	 */
	private static AlertDialog dialogTitled(String title) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void itemListShowsTheShopXml() {
		// Six items, and the first pay item id is 5. The first row shows the coins, the price
		// line, the cost with ￥ and the shophot badge.
		assertEquals(6, shop.listView.getAdapter().getCount());
		assertEquals("5", Config.payItemIds[0]);
		View first = row(0);
		assertEquals("10000金币", ((TextView) first.findViewById(R.id.moneyNum)).getText().toString());
		assertEquals("10元购买10000金币", ((TextView) first.findViewById(R.id.moneyPrice)).getText().toString());
		assertEquals("￥10", ((TextView) first.findViewById(R.id.moneyCost)).getText().toString());
		assertEquals(R.drawable.shophot, shadowOf(((android.widget.ImageView) first.findViewById(R.id.huodong)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void buyOpensThePayPopupWithItsPayWays() {
		View popup = buy(0); // c_10_13: card, telecom and Alipay
		assertTrue(shop.payPopup.isShowing());
		assertEquals("10000金币", ((TextView) popup.findViewById(R.id.coins)).getText().toString());
		assertEquals("￥10", ((TextView) popup.findViewById(R.id.pay)).getText().toString());
		// Pay way 2 is not among this item's ways, so only that button is not clickable.
		assertTrue(popup.findViewById(R.id.btnpayway1).isClickable());
		assertFalse(popup.findViewById(R.id.btnpayway2).isClickable());
		assertTrue(popup.findViewById(R.id.btnpayway3).isClickable());
		assertTrue(popup.findViewById(R.id.btnpayway4).isClickable());
		popup.findViewById(R.id.close).performClick();
		assertFalse(shop.payPopup.isShowing());

		buy(5); // v_30_1 is not on the pay list
		// An item off the pay list opens no popup and only shows a toast.
		assertFalse(shop.payPopup.isShowing());
		assertEquals("商城当前尚无此道具", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardRechargeIsRefused() throws Exception {
		// Pay way 1 swaps the pay popup for the card popup.
		buy(0).findViewById(R.id.btnpayway1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shop.payPopup.isShowing());
		assertTrue(shop.szxczPopup.isShowing());
		// A 17-digit card number and an 18-digit password are refused with the 充值异常 dialog.
		shop.orderEdit.setText("12345678901234567");
		shop.pwdEdit.setText("123456789012345678");
		shop.szxczView.findViewById(R.id.payok).performClick();
		AlertDialog answer = dialogTitled("充值异常");
		assertEquals("充值卡信息校验失败,充值未成功", shadowOf(answer).getMessage().toString());
		// Closing the card popup also empties orderEdit.
		shop.szxczView.findViewById(R.id.payclose).performClick();
		assertFalse(shop.szxczPopup.isShowing());
		assertEquals("", shop.orderEdit.getText().toString());
	}

	@Test
	public void telecomSmsOrderIsPolledUntilPaid() throws Exception {
		TelephonyManager phone = (TelephonyManager) shop.getSystemService(Context.TELEPHONY_SERVICE);
		// The first subscriber id is not taken as telecom: a toast appears and no popup stays
		// open. The second id, set below, passes.
		shadowOf(phone).setSubscriberId("460001234567890");
		buy(3).findViewById(R.id.btnpayway3).performClick(); // c_10_4: telecom only
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您不是电信用户"));
		assertFalse(shop.payPopup.isShowing());

		shadowOf(phone).setSubscriberId("460031234567890");
		// the platform's SMS service, which SmsManager.divideMessage asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class,
				new Object() { public IBinder asBinder() { return new Binder(); } }));
		buy(3).findViewById(R.id.btnpayway3).performClick();
		// Three confirmations in this order, each waited for by its title, come before the SMS
		// goes out.
		dialogTitled("电信用户确认").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogTitled("充值确认").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogTitled("扣费确认").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The last SMS sent must go to the shop's number and start with the fixed prefix; what
		// follows the prefix is the order id.
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1066916504", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("1044#HJ302#"));

		// isPaying stays true while the order is polled. Marking that order paid at the portal
		// ends it with the success toast.
		assertTrue(shop.isPaying);
		portal.markPaid(sms.getText().substring("1044#HJ302#".length()));
		waitFor(() -> !shop.isPaying);
		assertTrue(ShadowToast.showedToast("充值成功!"));
	}

	@Test
	public void alipayOrderNumberIsShownAndThePaymentResultReported() throws Exception {
		// Alipay first shows the order number in a toast.
		buy(4).findViewById(R.id.btnpayway4).performClick(); // c_20_8: Alipay only
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("订单号:"));

		// With requestCode 1000, result 1 shows errorstr with the failure suffix. Result 0 sets
		// Config.coinClaimFlag to 1 and finishes the shop.
		shop.onActivityResult(1000, 0, new Intent().putExtra("result", 1).putExtra("errorstr", "余额不足"));
		assertEquals("余额不足,购买失败", ShadowToast.getTextOfLatestToast());
		shop.onActivityResult(1000, 0, new Intent().putExtra("result", 0));
		assertEquals(1, Config.coinClaimFlag);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void backKeyFinishesTheShop() {
		// The back key alone must finish the activity.
		shop.findViewById(R.id.backKey).performClick();
		assertTrue(shop.isFinishing());
	}
}
