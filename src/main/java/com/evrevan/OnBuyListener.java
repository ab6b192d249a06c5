/*
 * ShopListAdapter holds one implementation, and each BuyClickListener calls it once per click.
 */
package com.evrevan;

/**
 * 商城列表中购买按钮的回调
 */
interface OnBuyListener {
	void buy(String moneyName, String moneyPrice, int position);
}
