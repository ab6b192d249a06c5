/*
 * Shows each string in items as a vlist2 row with a name label and a button, so the list must hold
 * only strings. getView casts every element to String. The row and its button each get their own
 * listener object, built with this adapter and the row position. The ItemActionListener passed to
 * setListener is kept in a package-visible field that those objects can reach.
 */
package com.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.login.R;

import java.util.List;

/**
 * 带查看按钮的列表适配器
 * 
 */
public final class ButtonListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	public List items;
	ItemActionListener listener;

	public ButtonListAdapter(Context context, List list) {
		this.items = list;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	public final void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View layout = null;
		// A fresh row is inflated on every call and convertView is not reused, so each row carries
		// listeners bound to its own position.
		layout = mLayoutInflater.inflate(R.layout.vlist2, null);
		TextView name = (TextView) layout.findViewById(R.id.name);
		Button btn = (Button) layout.findViewById(R.id.view_btn);
		name.setText((String) items.get(position));
		layout.setOnClickListener(new RowClickListener(this,position));
		btn.setOnClickListener(new ViewButtonClickListener(this,position));
		return layout;
	}
}
