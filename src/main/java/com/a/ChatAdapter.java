/*
 * Shows an array of chat strings, one chat_item row per entry, with the row count taken from the
 * array length. Each row gets a ChatItemClickListener holding this adapter and the row index,
 * which reports clicks to the OnItemChosenListener set through setListener.
 */
package com.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.login.R;

/**
 * 聊天列表的适配器
 * 
 */
public final class ChatAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	public String[] msg;

	public ChatAdapter(Context context, String[] msg) {
		this.msg = msg;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	private Context mContext;
	OnItemChosenListener listener;

	public final void setListener(OnItemChosenListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		return msg.length;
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
		// A new row is inflated on each call and convertView is ignored, so every row has its own
		// click listener.
		layout = mLayoutInflater.inflate(R.layout.chat_item, null);

		TextView txtChat = (TextView) layout.findViewById(R.id.txtChat);
		txtChat.setText(msg[position]);

		layout.setOnClickListener(new ChatItemClickListener(this,position));

		return layout;
	}
}
