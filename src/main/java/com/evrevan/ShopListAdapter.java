/*
 * Backs the shop list with a list of row maps: getView inflates a new row on each call, fills it
 * from the map and gives its buy button a BuyClickListener for that position. BuyClickListener
 * reads items and listener straight from this adapter, so setListener must run before any buy
 * button is clicked.
 */
package com.evrevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.login.R;

import java.util.List;
import java.util.Map;

/**
 * 商城道具列表的适配器，每行是 buildItemList 生成的一个 Map
 */
final class ShopListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	List items;
	OnBuyListener listener;

	ShopListAdapter(Context context, List list) {
		this.items = list;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	final void setListener(OnBuyListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the id, so ids follow row order, not item identity.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View layout = mLayoutInflater.inflate(R.layout.shopitem, null);
		// The row map needs Integer drawable ids under iconMoney, huodong and imghuodong, and a
		// missing one throws on unboxing. The cost is shown with a ￥ prefix, e.g. "6" as "￥6",
		// while BuyClickListener passes the bare "6".
		Map row = (Map) items.get(position);
		((ImageView) layout.findViewById(R.id.iconMoney)).setImageResource((Integer) row.get("iconMoney"));
		((TextView) layout.findViewById(R.id.moneyNum)).setText((String) row.get("moneyNum"));
		((ImageView) layout.findViewById(R.id.huodong)).setImageResource((Integer) row.get("huodong"));
		((TextView) layout.findViewById(R.id.moneyPrice)).setText((String) row.get("moneyPrice"));
		((TextView) layout.findViewById(R.id.moneyCost)).setText("￥" + row.get("moneyCost"));
		((ImageView) layout.findViewById(R.id.imghuodong)).setImageResource((Integer) row.get("imghuodong"));
		Button buyButton = (Button) layout.findViewById(R.id.btnbuy);
		buyButton.setOnClickListener(new BuyClickListener(this, position));
		return layout;
	}
}
