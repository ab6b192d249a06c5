/*
 * Fills a grid with room cells built from the RoomInfo objects in rooms. A new cell gets a decoded
 * and scaled background bitmap, text margins scaled by Config.scaleX and Config.scaleY, and a
 * RoomViewHolder stored in its tag. A recycled cell reuses that holder, so only the texts are
 * reset on each call. If rooms is not empty, its elements must be RoomInfo, or getView throws a
 * ClassCastException.
 */
package com.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.login.R;
import com.b.RoomInfo;
import com.h.Config;

import java.util.List;

/**
 * 房间列表的适配器
 */
public final class RoomAdapter extends BaseAdapter {
	Context context;
	private List rooms;

	public RoomAdapter(Context context, List rooms) {
		this.context = context;
		this.rooms = rooms;
	}

	@Override
	public final int getCount() {
		return rooms.size();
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
		View view = null;
		RoomViewHolder holder = null;
		// With an empty list no cell is built and getView returns null.
		if (rooms.size() != 0) {
			if (convertView == null) {
				RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(context, R.layout.griditem, null);		

				Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.fangjiankuai);
				// Dimensions are scaled and then truncated by the int cast: an item_width of 200
				// px with a scaleX of 1.5 gives a bmpW of 300.
				int bmpW = (int) (Config.scaleX * context.getResources().getDimension(R.dimen.item_width));
				int bmpH = (int) (Config.scaleY * context.getResources().getDimension(R.dimen.item_height));
				Bitmap bmpscaled = Bitmap.createScaledBitmap(bmp, bmpW, bmpH, true);
				RelativeLayout.LayoutParams p_name = (RelativeLayout.LayoutParams) ((TextView) layout
						.findViewById(R.id.roomName)).getLayoutParams();
				// The name label spans the full width of the scaled bitmap.
				p_name.width = bmpW;
				int top_name = (int) (Config.scaleY * context.getResources().getDimension(R.dimen.itemtext1_top));
				p_name.setMargins(0, top_name, 0, 0);
				RelativeLayout.LayoutParams p_onlineNum = (RelativeLayout.LayoutParams) ((TextView) layout
						.findViewById(R.id.onlineNum)).getLayoutParams();
				int left_onlineNum = (int) (Config.scaleX * context.getResources().getDimension(R.dimen.itemtext2_left));
				int top_onlineNum = (int) (Config.scaleY * context.getResources().getDimension(R.dimen.itemtext3_top));
				p_onlineNum.setMargins(left_onlineNum, top_onlineNum, 0, 0);

				
				RelativeLayout.LayoutParams p_enter = (RelativeLayout.LayoutParams) ((TextView) layout.findViewById(R.id.enter)).getLayoutParams();
				int left_enter = (int) (Config.scaleX * context.getResources().getDimension(R.dimen.itemtext3_left));
				int top_enter = (int) (Config.scaleY * context.getResources().getDimension(R.dimen.itemtext2_top));
				p_enter.setMargins(left_enter, top_enter, 0, 0);

				layout.setBackgroundDrawable(new BitmapDrawable(bmpscaled));
				layout.setMinimumHeight(bmpH);

				holder = new RoomViewHolder();
				holder.nameView = (TextView) layout.findViewById(R.id.roomName);
				holder.onlineView = (TextView) layout.findViewById(R.id.onlineNum);
				holder.enterView = (TextView) layout.findViewById(R.id.enter);

				layout.setTag(holder);
				view = layout;
			} else {
				// A recycled cell keeps the sizing and background from its first build, and its
				// tag must be the RoomViewHolder set then.
				view = convertView;
				holder = (RoomViewHolder) convertView.getTag();
			}

			// All three texts and colours are set on every call, so a recycled cell shows only the
			// current room.
			if (holder != null) {
				holder.nameView.setTextColor(Color.WHITE);
				// A room named A with baseCoins 100 shows "A   100金".
				holder.nameView.setText(((RoomInfo) rooms.get(position)).name + "   "
						+ ((RoomInfo) rooms.get(position)).baseCoins + "金");
				holder.onlineView.setTextColor(Color.rgb(255, 234, 0));
				holder.onlineView.setText("激战人数：  "
						+ Integer.toString(((RoomInfo) rooms.get(position)).playerCount)
						+ " 人  ");

				holder.enterView.setTextColor(Color.WHITE);
				holder.enterView.setTextSize(20);
				holder.enterView.setText("进入");
			}
		}
		return view;
	}
}
