/*
 * One instance per row, fixed to that row's position; a click reads the row map and gives its
 * moneyNum and moneyCost strings and the position to the adapter's listener.
 */
package com.evrevan;

import android.view.View;

import java.util.Map;

/**
 * 列表行的购买按钮：把道具名称、价格和位置交给 OnBuyListener
 */
final class BuyClickListener implements View.OnClickListener {
	final ShopListAdapter adapter;
	private final int position;

	BuyClickListener(ShopListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public final void onClick(View view) {
		Map row = (Map) adapter.items.get(position);
		adapter.listener.buy((String) row.get("moneyNum"), (String) row.get("moneyCost"), position);
	}
}
