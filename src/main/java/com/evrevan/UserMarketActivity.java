/*
 * Runs the in-game coin shop screen. onCreate scales every view from Config.scaleX and
 * Config.scaleY and reads the player name and coins from the launching Intent. It then either
 * fills the list from Config.shopItems and Config.payItemIds, when those are already loaded, or
 * starts loader threads. When a row is bought, buy matches the item against Config.payItemIds,
 * decodes a bitmask of payment methods from the matched id, places the enabled method buttons and
 * shows the payment popup. Package-private fields and static helpers that take the activity give
 * the listener and thread classes access to shared state such as progressDialog, payPopup, the
 * edit fields and the selected price and pay key.
 */
package com.evrevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;
import com.app.login.PhoneMajiongActivity;
import com.app.login.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Implements OnBuyListener, so the list adapter reaches the purchase flow through buy once
 * onCreate registers this activity with setListener.
 */
public class UserMarketActivity extends Activity implements OnBuyListener {

    /**
     * Created in onCreate as a MarketHandler before any loader thread is started; buy posts
     * message what=1 with a text object to it when the tapped item has no pay id.
     */
    Handler handler;
    /**
     * Shared with helper classes. showProgress, onCreate and onResume cancel and null it, while
     * clearProgressDialog only nulls the reference, so at most one dialog is tracked at a time.
     */
    ProgressDialog progressDialog;
    /**
     * Raw list of maps from buildItemList, one per Config.shopItems entry and in the same order,
     * handed to ShopListAdapter.
     */
    List itemList;
    private ImageView shopLogo;
    private Button backButton;
    private ImageView moneyIcon;
    private TextView moneyText;
    private ImageView listBackground;
    ListView listView;
    View parentView; // 弹窗的定位视图
    ShopListAdapter itemAdapter;
    /**
     * Indexed by picId minus one in buildItemList; picIds 5 and 6 share the last icon.
     */
    private int[] coinIcons = {R.drawable.coins1, R.drawable.coins2, R.drawable.coins3, R.drawable.coins4, R.drawable.coins5};
    /**
     * Entry 0 is resource id 0, stored when an item has no badge; entries 1 and 2 are chosen by
     * saleType, entries 3 and 4 by funcType.
     */
    private int[] activityIcons = {0, R.drawable.shophot, R.drawable.shopnew, R.drawable.shopsuper, R.drawable.shopyouhui};
    private String playerCoin; // 用户金币
    String userName; // 用户名
    private String itemName; // 购买的道具名称

    /**********************
     * 支付相关
     **********************/
    PopupWindow payPopup;   // 支付选择窗口
    private View paymentLayout;
    private View paymentView = null;    // 支付窗口布局视图
    View szxczView = null; // 神州行充值窗口布局视图
    private View szxczLayout;

    EditText userIdEdit = null;
    EditText orderEdit = null;
    EditText pwdEdit = null;
    private Button payOkButton = null;
    private Button payCloseButton = null;
    PopupWindow szxczPopup; // 神州行充值窗口

    String payUrl = null;
    String payDescription = null;

    // 支付按钮
    private Button payWay1Button;
    private Button payWay2Button;
    private Button payWay3Button;
    private Button payWay4Button;
    private Button closeButton; // 支付窗口关闭按钮

    // 支付弹窗上的支付内容显示
    private TextView coinsText;
    private TextView payText;

    String payPrice = null; //用户选择的充值金额

    private int itemPrice = 0; // itemPrice 用户点击的是那个道具 买的是多少钱
    /**
     * Full pay id string from Config.payItemIds that matched the tapped item; set by buy before
     * the popup opens.
     */
    String selectedPayKey = null;
    private String selectedMoneyNum; // 指定的道具
    boolean isPaying = false;

    /**
     * Set to the current time only when onActivityResult sees a successful payment.
     */
    long lastPayTime; // 上一次付款的时间
    /**
     * Sixty thousand milliseconds, that is one minute, kept alongside lastPayTime.
     */
    long payInterval = 60000L;

    /**
     * 用"@"连接三个参数后加密
     * @return 返回加密的字符串
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String buildSignedParam(
            String uid, String orderid, String price)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Example: uid "1001", orderid "A7" and price "10" give the plain text "1001@A7@10", which
        // DesEncrypter encrypts under the key KeyDecoder produces from the fixed string; every
        // crypto exception propagates to the caller.
        return DesEncrypter.encrypt(uid + "@" + orderid + "@" + price,
                KeyDecoder.decode("MgSdHwHq1U8="));
    }

    /**
     * Requires Config.shopItems to be non-null, since it calls size() on it. Each item becomes a
     * map under the keys iconMoney, moneyNum, huodong, moneyPrice, moneyCost and imghuodong, and
     * list position i always corresponds to shopItems index i.
     */
    final List buildItemList() {
        List list = new ArrayList();
        int i = 0;
        for (int size = Config.shopItems.size(); i < size; i++) {
            Map map = new HashMap();
            // picIds 1 to 4 map to coinIcons[0] to coinIcons[3], and 5 and 6 both map to
            // coinIcons[4]; any other picId leaves iconMoney out of the map entirely rather than
            // storing 0.
            switch (Config.shopItems.get(i).picId) {
                case 1:
                    map.put("iconMoney", coinIcons[0]);
                    break;
                case 2:
                    map.put("iconMoney", coinIcons[1]);
                    break;
                case 3:
                    map.put("iconMoney", coinIcons[2]);
                    break;
                case 4:
                    map.put("iconMoney", coinIcons[3]);
                    break;
                case 5:
                case 6:
                    map.put("iconMoney", coinIcons[4]);
                    break;
                default:
                    break;
            }
            map.put("moneyNum", Config.shopItems.get(i).itemName);
            // saleType 1 stores activityIcons[1] and saleType 2 stores activityIcons[2]; any other
            // value stores 0, meaning no drawable.
            if (Config.shopItems.get(i).saleType == 1)
                map.put("huodong", activityIcons[1]);
            else if (Config.shopItems.get(i).saleType == 2)
                map.put("huodong", activityIcons[2]);
            else
                map.put("huodong", activityIcons[0]);
            map.put("moneyPrice", Config.shopItems.get(i).desc);
            // The (int) cast drops any fraction before formatting, so a prize of 9.9 is shown as
            // "9".
            map.put("moneyCost", (new StringBuilder(String.valueOf((int) Config.shopItems.get(i).prize)))
                    .toString());
            // Same scheme as saleType, but funcType 1 and 2 pick activityIcons[3] and
            // activityIcons[4] for the separate imghuodong key.
            if (Config.shopItems.get(i).funcType == 1)
                map.put("imghuodong", activityIcons[3]);
            else if (Config.shopItems.get(i).funcType == 2)
                map.put("imghuodong", activityIcons[4]);
            else
                map.put("imghuodong", activityIcons[0]);
            list.add(map);
        }

        return list;
    }

    /**
     * Closes and forgets any existing dialog first, so repeated calls never leave an older dialog
     * on screen untracked; the new one can't be dismissed by touching outside it.
     */
    final void showProgress(String s) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(s);
        progressDialog.show();
    }

    /**
     * divideMessage splits text longer than one SMS into parts, and each part goes to sdest with
     * no sent or delivery intents. The loop's update clause sends the part its body has just read,
     * so the parts go out once each and in order; a null message sends nothing.
     */
    public static void sendSms(String sdest, String smsg) {
        SmsManager smsmanager = SmsManager.getDefault();
        if (smsg != null) {
            String s1;
            for (Iterator iterator = smsmanager.divideMessage(smsg).iterator(); iterator
                    .hasNext(); smsmanager.sendTextMessage(sdest, null, s1, null,
                    null))
                s1 = (String) iterator.next();
        }

    }

    static void startPayThread(UserMarketActivity activity, String text) {
        new PayThread(activity, text).start();
    }

    /**
     * Drops the reference without dismissing the dialog, so a later showProgress or onResume finds
     * null and leaves that dialog alone.
     */
    static void clearProgressDialog(UserMarketActivity activity) {
        activity.progressDialog = null;
    }

    /**
     * Classifies the SIM by its subscriber id (IMSI) prefix. A missing TelephonyManager or a null
     * id falls through to operator 0.
     */
    static void checkTelecomUser(UserMarketActivity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService("phone");
        int operator;
        if (telephonyManager != null) {
            String subscriberId = telephonyManager.getSubscriberId();
            if (subscriberId != null) {
                // 根据IMSI前缀判断运营商：1移动 2联通 3电信
                if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                    operator = 1;
                } else if (subscriberId.startsWith("46001")) {
                    operator = 2;
                } else if (subscriberId.startsWith("46003")) {
                    operator = 3;
                } else {
                    operator = 0;
                }
            } else {
                operator = 0;
            }
        } else {
            operator = 0;
        }
        // Only operator 3 gets the confirmation dialog, whose OK runs ConfirmPaymentListener and
        // whose cancel runs ActivityClickListener. Every other case, including an unreadable id,
        // shows the toast and closes the payment popup.
        if (3 == operator) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("电信用户确认");
            builder.setMessage("您正在使用电信短信充值服务,请确认您是电信用户!");
            builder.setPositiveButton("确定", new ConfirmPaymentListener(activity));
            builder.setNegativeButton("取消", new ActivityClickListener(activity));
            builder.create().show();
        } else {
            BitmapLoader.showToast(activity,
                    "您不是电信用户，请使用其它充值方式，或者上星河游戏官方网站进行充值！",
                    0, true);
            // Checking isShowing first means a popup that is already closed is left alone.
            if (activity.payPopup != null && activity.payPopup.isShowing()) {
                activity.payPopup.dismiss();
            }
        }
    }

    static void fetchOrderNumber(UserMarketActivity activity) {
        new OrderNumberFetchThread(activity).start();
    }

    static void startOrderPolling(UserMarketActivity activity, String orderId) {
        new OrderPollingThread(activity, orderId).start();
    }

    /**
     * Only the PayOrderRequest constructor runs here; any exception it throws is logged and
     * swallowed, so the caller never sees it.
     */
    static void createPayOrder(UserMarketActivity activity) {
        try {
            new PayOrderRequest(activity);
        } catch (Exception e) {
            Log.log("in getAlipayOrder thread err " + e.toString());
        }
    }

    /**
     * Starts AlipayOrderThread; an exception from construction or start is logged and not
     * rethrown.
     */
    static void getAlipayOrder(UserMarketActivity activity) {
        try {
            Log.log("getAlipayOrder");
            new AlipayOrderThread(activity).start();
        } catch (Exception e) {
            Log.log("in getAlipayOrder thread err " + e.toString());
        }
    }

    /**
     * Called with the tapped row's name, price text and list position. Config.payItemIds[0] holds
     * the number of pay ids, and entries 1 to count are compared with the itemId of shopItems at
     * position. On a match, the third "_"-separated field of that id is a bitmask of payment
     * methods.
     */
    @Override
    public final void buy(String moneyName, String moneyPrice, int position) {
        boolean isIndexLegal = false;
        byte payType = 0;
        int index = 0;
        itemName = moneyName;
        // parseInt throws NumberFormatException on text that is not a plain integer, such as "9.9"
        // or " 10", before any UI changes.
        itemPrice = Integer.parseInt(moneyPrice);
        Log.log((new StringBuilder("doButtonEvent-->pos="))
                .append(position).toString());
        // The count is narrowed to byte, so a value above 127 wraps negative and the loop then
        // never runs, which ends in the "no such item" message.
        byte payCount = (byte) Integer.parseInt(Config.payItemIds[0]);
        /**
         * 根据itemID查出的用户点的道具是那个
         */
        for (int k = 0; k < payCount; k++) {
            String str = Config.payItemIds[1 + k];
            String str2 = ((ShopItem) Config.shopItems.get(position)).itemId;
            Log.log((new StringBuilder("testA-->str=")).append(str)
                    .append(" str2=").append(str2).toString());
            if (str.equals(str2)) {
                // 将字符串拆分，并把第3个数字取出来作为支付类型
                String split[] = str2.split("[_]");
                payType = (byte) Integer.parseInt(split[2]);
                Log.log((new StringBuilder("testA-->str= payWay=")).append(
                        payType).toString());
                isIndexLegal = true;
                index = k;
                break;
            }
        }

        Resources resources = getResources();
        /**
         * 弹出支付窗口
         */
        if (isIndexLegal) {
            // Because the loop stopped on equality, payItemIds[1 + index] is the same string as
            // the matched itemId.
            selectedPayKey = Config.payItemIds[1 + index];
            selectedMoneyNum = ((ShopItem) Config.shopItems.get(index)).itemName;
            // If the popup is already open, a second tap returns here, but itemName, itemPrice,
            // selectedPayKey and selectedMoneyNum have already been overwritten by this tap.
            if (payPopup == null || payPopup.isShowing()) {
                return;
            }
            coinsText.setText(moneyName); // 支付窗口上显示的货币名称
            payText.setText("￥" + moneyPrice); // 支付窗口上需要支付的数额
            payPrice = moneyPrice.trim(); // 充值金额 支付数额
            // All four buttons are blanked and made unclickable first, so methods enabled for a
            // previously shown item don't carry over; only the bits set in payType turn them back
            // on.
            payWay1Button.setBackgroundResource(0);
            payWay1Button.setClickable(false);
            payWay2Button.setBackgroundResource(0);
            payWay2Button.setClickable(false);
            payWay3Button.setBackgroundResource(0);
            payWay3Button.setClickable(false);
            payWay4Button.setBackgroundResource(0);
            payWay4Button.setClickable(false);

            boolean hasPyWay1 = false;
            boolean hasPyWay2 = false;
            Log.log((new StringBuilder("testA-->payWay2=")).append(payType)
                    .toString());
            // Bit 1 enables payWay1, bit 4 enables payWay3 and bit 8 enables payWay4; bit 2 is
            // never tested, so payWay2 stays hidden. Enabled buttons fill slots in that order.
            if ((payType & 1) != 0) {
                Log.log((new StringBuilder("testA-->神州行充值="))
                        .append(payType).toString());
                // Margins are dimension resources multiplied by the screen scale factors, the same
                // scheme onCreate uses for every view.
                RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) payWay1Button
                        .getLayoutParams();
                layoutparams.setMargins(
                        (int) ((float) Config.scaleX * resources
                                .getDimension(R.dimen.btnpay1_left)),
                        (int) ((float) Config.scaleY * resources
                                .getDimension(R.dimen.btnpay1_top)), 0, 0);
                hasPyWay1 = true;
                payWay1Button.setBackgroundResource(R.drawable.szxcz);
                payWay1Button.setClickable(true);
            }
            if ((payType & 4) != 0) {
                Log.log((new StringBuilder("testA-->电信充值="))
                        .append(payType).toString());
                RelativeLayout.LayoutParams layoutparams1 = (RelativeLayout.LayoutParams) payWay3Button
                        .getLayoutParams();
                // payWay3 takes slot 2 if payWay1 already holds slot 1, and otherwise takes slot 1
                // itself; only slot 2 sets hasPyWay2.
                if (hasPyWay1) {
                    layoutparams1.setMargins(
                            (int) ((float) Config.scaleX * resources
                                    .getDimension(R.dimen.btnpay2_left)),
                            (int) ((float) Config.scaleY * resources
                                    .getDimension(R.dimen.btnpay2_top)), 0, 0);
                    hasPyWay2 = true;
                } else {
                    hasPyWay1 = true;
                    layoutparams1.setMargins(
                            (int) ((float) Config.scaleX * resources
                                    .getDimension(R.dimen.btnpay1_left)),
                            (int) ((float) Config.scaleY * resources
                                    .getDimension(R.dimen.btnpay1_top)), 0, 0);
                }
                payWay3Button.setBackgroundResource(R.drawable.dianx);
                payWay3Button.setClickable(true);
            }
            if ((payType & 8) != 0) {
                Log.log((new StringBuilder("testA-->支付宝充值="))
                        .append(payType).toString());
                RelativeLayout.LayoutParams layoutparams2 = (RelativeLayout.LayoutParams) payWay4Button
                        .getLayoutParams();
                // Example: payType 12 (4 and 8) puts payWay3 in slot 1 and payWay4 in slot 2,
                // while payType 13 places payWay1, payWay3 and payWay4 in slots 1, 2 and 3.
                if (hasPyWay1) {
                    if (hasPyWay2) {
                        layoutparams2.setMargins(
                                (int) ((float) Config.scaleX * resources
                                        .getDimension(R.dimen.btnpay3_left)),
                                (int) ((float) Config.scaleY * resources
                                        .getDimension(R.dimen.btnpay3_top)), 0,
                                0);
                    } else {
                        layoutparams2.setMargins(
                                (int) ((float) Config.scaleX * resources
                                        .getDimension(R.dimen.btnpay2_left)),
                                (int) ((float) Config.scaleY * resources
                                        .getDimension(R.dimen.btnpay2_top)), 0,
                                0);
                    }
                } else {
                    layoutparams2.setMargins(
                            (int) ((float) Config.scaleX * resources
                                    .getDimension(R.dimen.btnpay1_left)),
                            (int) ((float) Config.scaleY * resources
                                    .getDimension(R.dimen.btnpay1_top)), 0, 0);
                }
                payWay4Button.setBackgroundResource(R.drawable.dianx);
                payWay4Button.setClickable(true);
            }
            // Shown centred over parentView, which onCreate sets to the list view.
            payPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        } else {
            // The item has no entry in payItemIds, so the handler gets message what=1 with a text
            // and no popup is shown.
            Message message = new Message();
            message.what = 1;
            message.obj = "商城当前尚无此道具";
            handler.sendMessage(message);
        }
    }


    /**
     * Handles only request code 1000. The result extra defaults to 1, so a missing extra counts as
     * failure. On success the time is recorded, Config.coinClaimFlag is set to 1 and the shop
     * finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (data != null) {
                int retCode = data.getIntExtra("result", 1);
                if (retCode == 0) {
                    Toast
                            .makeText(
                                    this,
                                    "购买成功,正在给您领取金币,如果没有领取成功,请重新登陆领取",
                                    Toast.LENGTH_LONG).show();
                    lastPayTime = System.currentTimeMillis(); // 刷新上次支付时间
                    Config.coinClaimFlag = 1; // 提示用户领取金币
                    finish();
                } else {
                    // If the extra is absent the toast shows "null" in front of the failure text.
                    String errorStr = data
                            .getStringExtra("errorstr");
                    Toast.makeText(this, errorStr + ",购买失败",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Null data means the payment screen returned nothing at all, which is treated as
                // not paid.
                Toast.makeText(this, "未支付,购买失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to run before setContentView, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.usershop1);

        // Shown before any loading starts; onResume and the already-loaded branch at the end of
        // onCreate both close and clear it.
        showProgress("正在获取商城信息,请稍等...");

        // 初始化宽高比例
        PhoneMajiongActivity.initScale(this);

        /**
         * 获取用户数据
         */
        Intent intent = getIntent();
        // Either extra may be null if the launcher didn't supply it; both are used as-is for the
        // coin label and the default recharge user id.
        playerCoin = intent.getStringExtra("playercoin");
        userName = intent.getStringExtra("uname");
        Log.log((new StringBuilder("商城-->大厅传来的-用户名："))
                .append(userName).append("  金币：").append(playerCoin)
                .toString());
        /**
         * 创建自定义Handler对象。
         */
        handler = new MarketHandler(this);

        // 数据信息初始化
        if (Config.shopItems == null) {
            try {
                new ShopListLoader(this).start();
            } catch (Exception e) {
                Log.log((new StringBuilder(
                        "Exception in shoplistInit err:")).append(
                        e.toString()).toString());
            }
        }

        backButton = (Button) findViewById(R.id.backKey);
        // The back button finishes the activity through FinishActivityClickListener.
        backButton.setOnClickListener(new FinishActivityClickListener(this));

        moneyIcon = (ImageView) findViewById(R.id.imgMoney);

        moneyText = (TextView) findViewById(R.id.numMoney);
        moneyText.setText(playerCoin);

        shopLogo = (ImageView) findViewById(R.id.shopLogo);

        listBackground = (ImageView) findViewById(R.id.listbj);

        listView = (ListView) findViewById(R.id.listView);
        // Anchor for both popups' showAtLocation calls.
        parentView = listView;

        /*******************************
         * 初始化支付布局
         *******************************/
        Resources resources = getResources();
        paymentView = getLayoutInflater().inflate(R.layout.payment, null);
        // 创建支付Popup窗口
        payPopup = new PopupWindow(paymentView,
                (int) (846 * Config.scaleX),
                (int) (555 * Config.scaleY));
        payPopup.setFocusable(true);
        payPopup.setOutsideTouchable(false);
        payPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        coinsText = (TextView) paymentView.findViewById(R.id.coins);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) coinsText
                .getLayoutParams();
        layoutparams.setMargins(
                (int) ((float) Config.scaleX * resources
                        .getDimension(R.dimen.coins_left)),
                (int) ((float) Config.scaleY * resources
                        .getDimension(R.dimen.coins_top)), 0, 0);
        payText = (TextView) paymentView.findViewById(R.id.pay);
        layoutparams = (RelativeLayout.LayoutParams) payText
                .getLayoutParams();
        layoutparams.setMargins((int) ((float) Config.scaleX * resources
                        .getDimension(R.dimen.pay_left)),
                (int) ((float) Config.scaleY * resources
                        .getDimension(R.dimen.pay_top)), 0, 0);
        // One scaled width and height shared by all four payment-method buttons.
        int payButtonWidth = (int) ((float) Config.scaleX * resources
                .getDimension(R.dimen.btnpay_width));
        int payButtonHeight = (int) ((float) Config.scaleY * resources
                .getDimension(R.dimen.btnpay_height));
        /**
         * 付款方式1
         */
        payWay1Button = (Button) paymentView.findViewById(R.id.btnpayway1);
        layoutparams = (RelativeLayout.LayoutParams) payWay1Button
                .getLayoutParams();
        layoutparams.width = payButtonWidth;
        layoutparams.height = payButtonHeight;
        // Each method button has its own listener; all start blank and unclickable until buy
        // enables the ones allowed by the item's bitmask.
        payWay1Button
                .setOnClickListener(new CardPopupClickListener(this));
        payWay1Button.setBackgroundResource(0);
        payWay1Button.setClickable(false);
        /**
         * 付款方式2
         */
        payWay2Button = (Button) paymentView.findViewById(R.id.btnpayway2);
        layoutparams = (RelativeLayout.LayoutParams) payWay2Button
                .getLayoutParams();
        layoutparams.width = payButtonWidth;
        layoutparams.height = payButtonHeight;
        payWay2Button.setOnClickListener(new MessageSenderClickListener(this));
        payWay2Button.setBackgroundResource(0);
        payWay2Button.setClickable(false);
        /**
         * 付款方式3
         */
        payWay3Button = (Button) paymentView.findViewById(R.id.btnpayway3);
        layoutparams = (RelativeLayout.LayoutParams) payWay3Button
                .getLayoutParams();
        layoutparams.width = payButtonWidth;
        layoutparams.height = payButtonHeight;
        payWay3Button.setOnClickListener(new TelecomPayClickListener(this));
        payWay3Button.setBackgroundResource(0);
        payWay3Button.setClickable(false);
        /**
         * 付款方式4
         */
        payWay4Button = (Button) paymentView.findViewById(R.id.btnpayway4);
        layoutparams = (RelativeLayout.LayoutParams) payWay4Button
                .getLayoutParams();
        layoutparams.width = payButtonWidth;
        layoutparams.height = payButtonHeight;
        payWay4Button.setOnClickListener(new RequestOrderClickListener(this));
        payWay4Button.setBackgroundResource(0);
        payWay4Button.setClickable(false);
        /**
         * 支付窗口关闭按钮
         */
        closeButton = (Button) paymentView.findViewById(R.id.close);
        // The close button is sized and placed by its own scaled dimensions and dismisses the
        // payment popup through DismissPopupClickListener.
        layoutparams = (RelativeLayout.LayoutParams) closeButton
                .getLayoutParams();
        layoutparams.width = (int) ((float) Config.scaleX * resources
                .getDimension(R.dimen.imgclose_width));
        layoutparams.height = (int) ((float) Config.scaleY * resources
                .getDimension(R.dimen.imgclose_height));
        layoutparams.setMargins(
                (int) ((float) Config.scaleX * resources
                        .getDimension(R.dimen.imgclose_left)),
                (int) ((float) Config.scaleY * resources
                        .getDimension(R.dimen.imgclose_top)), 0, 0);
        closeButton.setOnClickListener(new DismissPopupClickListener(this));

        /**
         * 神州行充值窗口初始化
         */
        Resources rs = getResources();
        // A second popup of 846 by 636 base units holding the user id, order and password fields;
        // the user id field is prefilled with userName from the Intent.
        szxczView = getLayoutInflater().inflate(R.layout.szxczpopup, null);
        szxczPopup = new PopupWindow(szxczView,
                (int) (846 * Config.scaleX),
                (int) (636 * Config.scaleY));
        szxczPopup.setFocusable(true);
        szxczPopup.setOutsideTouchable(false);
        szxczPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
        userIdEdit = (EditText) szxczView.findViewById(R.id.useridedt);
        RelativeLayout.LayoutParams paramsUserIdEdit = (RelativeLayout.LayoutParams) userIdEdit
                .getLayoutParams();
        int leftUserIdEdit = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.payuseridedt_left));
        int topUserIdEdit = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.payuseridedt_top));
        paramsUserIdEdit.width = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.payedit_width));
        paramsUserIdEdit.height = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.payedit_height));
        paramsUserIdEdit.setMargins(leftUserIdEdit, topUserIdEdit, 0, 0);
        // 设置默认充值用户ID
        userIdEdit.setText(userName);


        orderEdit = (EditText) szxczView.findViewById(R.id.orderedt);
        RelativeLayout.LayoutParams paramsOrderEdit = (RelativeLayout.LayoutParams) orderEdit
                .getLayoutParams();
        paramsOrderEdit.width = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.payedit_width));
        paramsOrderEdit.height = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.payedit_height));
        int leftOrderEdit = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.payorderedt_left));
        int topOrderEdit = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.payorderedt_top));
        paramsOrderEdit.setMargins(leftOrderEdit, topOrderEdit, 0, 0);

        pwdEdit = (EditText) szxczView.findViewById(R.id.pwdedt);
        RelativeLayout.LayoutParams paramsPwdEdit = (RelativeLayout.LayoutParams) pwdEdit
                .getLayoutParams();
        paramsPwdEdit.width = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.payedit_width));
        paramsPwdEdit.height = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.payedit_height));
        int leftPwd = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.paypwdedt_left));
        int topPwd = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.paypwdedt_top));
        paramsPwdEdit.setMargins(leftPwd, topPwd, 0, 0);

        payOkButton = (Button) szxczView.findViewById(R.id.payok);
        RelativeLayout.LayoutParams paramsPayOkButton = (RelativeLayout.LayoutParams) payOkButton
                .getLayoutParams();
        paramsPayOkButton.width = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.paybtnok_width));
        paramsPayOkButton.height = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.paybtnok_height));
        int leftPayok = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.paybtnok_left));
        int topPayok = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.paybtnok_top));
        paramsPayOkButton.setMargins(leftPayok, topPayok, 0, 0);
        // The OK button of the recharge popup goes to RechargeClickListener, and its close button
        // to CloseCardPopupListener.
        payOkButton.setOnClickListener(new RechargeClickListener(this));


        payCloseButton = (Button) szxczView.findViewById(R.id.payclose);
        RelativeLayout.LayoutParams paramsPayCloseButton = (RelativeLayout.LayoutParams) payCloseButton
                .getLayoutParams();
        paramsPayCloseButton.width = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.paybtnclose_width));
        paramsPayCloseButton.height = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.paybtnclose_height));
        int leftClose = (int) ((float) Config.scaleX * rs
                .getDimension(R.dimen.paybtnclose_left));
        int topClose = (int) ((float) Config.scaleY * rs
                .getDimension(R.dimen.paybtnclose_top));
        paramsPayCloseButton.setMargins(leftClose, topClose, 0, 0);
        payCloseButton.setOnClickListener(new CloseCardPopupListener(this));

        /*******************************
         * 布局整体初始化
         * 备注：按屏幕宽高比例缩放各控件的尺寸和边距
         *******************************/
        Resources r = getResources();
        int height;
        int width;
        int aLeft;
        int aTop;
        RelativeLayout.LayoutParams params;

        // In this block, height and width carry the top and left margins, while aLeft and aTop
        // carry the view width and height.
        params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        height = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.back_margintop));
        width = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.back_marginleft));
        aLeft = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.back_width));
        aTop = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.back_height));
        params.width = aLeft;
        params.height = aTop;
        params.setMargins(width, height, 0, 0);

        params = (RelativeLayout.LayoutParams) moneyIcon.getLayoutParams();
        height = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.imgMoney_margintop));
        width = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.imgMoney_marginleft));
        aLeft = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.imgMoney_width));
        aTop = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.imgMoney_height));
        params.width = aLeft;
        params.height = aTop;
        params.setMargins(width, height, 0, 0);

        // The coin label gets only scaled margins and keeps the size set in its layout.
        params = (RelativeLayout.LayoutParams) moneyText
                .getLayoutParams();
        height = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.numMoney_margintop));
        width = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.numMoney_marginleft));
        params.setMargins(width, height, 0, 0);

        params = (RelativeLayout.LayoutParams) shopLogo.getLayoutParams();
        height = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.shoplogo_margintop));
        width = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.shoplogo_marginleft));
        aLeft = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.shoplogo_width));
        aTop = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.shoplogo_height));
        params.width = aLeft;
        params.height = aTop;
        params.setMargins(width, height, 0, 0);

        params = (RelativeLayout.LayoutParams) listBackground
                .getLayoutParams();
        height = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.listbj_margintop));
        width = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.listbj_marginleft));
        aLeft = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.listbj_width));
        aTop = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.listbj_height));
        params.width = aLeft;
        params.height = aTop;
        params.setMargins(width, height, 0, 0);

        // The list view gets all four scaled margins, and its size comes from the layout.
        params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.topMargin = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.listview_margintop));
        params.leftMargin = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.listview_marginleft));
        params.bottomMargin = (int) ((float) Config.scaleY * r
                .getDimension(R.dimen.listview_marginbottom));
        params.rightMargin = (int) ((float) Config.scaleX * r
                .getDimension(R.dimen.listview_marginright));

        // 数据信息初始化
        if (Config.payItemIds == null) {
            try {
                new PayItemsThread(this).start();
            } catch (Exception e) {
                Log.log((new StringBuilder("in getList thread err "))
                        .append(e.toString()).toString());
            }
        } else {
            // 数据信息初始化
            itemList = buildItemList();
            itemAdapter = new ShopListAdapter(this, itemList);
            // Registers this activity as the OnBuyListener, which is the route from a list row
            // into buy.
            itemAdapter.setListener(this);
            listView.setAdapter(itemAdapter); // 设置ListView适配器
            // 关闭显示进度条
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes any tracked progress dialog every time the activity returns to the foreground,
     * including the first resume right after onCreate and the return from the payment screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
