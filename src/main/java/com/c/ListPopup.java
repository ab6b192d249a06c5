/*
 * Shows the chat phrases from Config.chatMessages in a scaled popup list. When a phrase that is
 * not blank is chosen, it closes the popup and posts the phrase to the application's handler as a
 * MSG_SEND_CHAT message.
 */
package com.c;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.a.ChatAdapter;
import com.a.OnItemChosenListener;
import com.h.Config;
import com.app.login.MyApp;
import com.app.login.PhoneMajiongActivity;
import com.app.login.R;

public final class ListPopup implements OnItemChosenListener{
	
	private String selectedItem;
	/**
	 * This field is static, so every instance shares the handler of the most recently constructed
	 * popup.
	 */
	private static Handler handler;
	private View view = null;
	private Context context;
	private PopupWindow popup;
	ListView listView;
	private ChatAdapter adapter;
	MyApp app;
	
	public ListPopup(Activity activity,View contentView)
	{
		app=(MyApp)activity.getApplication();
		handler=app.getHandler();
		this.context=activity.getApplicationContext();
		view = contentView;
		// The 850 by 550 size is scaled by Config.scaleX and Config.scaleY.
		popup = new PopupWindow(view, (int)(850*Config.scaleX),(int)(550*Config.scaleY));
		listView = (ListView)this.view.findViewById(R.id.listmsg);
		adapter=new ChatAdapter(this.context,Config.chatMessages);
		adapter.setListener(this);
		listView.setAdapter(adapter);
		Resources res=context.getResources();
		// The cast requires the list's parent to be a RelativeLayout. The margins come from
		// dimension resources, scaled on the same axes as the popup size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		params.topMargin=(int)(res.getDimension(R.dimen.list_top)*Config.scaleY);
		params.leftMargin=(int)(res.getDimension(R.dimen.list_left)*Config.scaleX);
		params.bottomMargin=(int)(res.getDimension(R.dimen.list_bottom)*Config.scaleY);
		params.rightMargin=(int)(res.getDimension(R.dimen.list_right)*Config.scaleX);
	}
	
	public final PopupWindow getPopup() {
		return popup;
	}
	
	@Override
	public final void onItemChosen(int i) {
		  selectedItem = Config.chatMessages[i];
		  // Converts the zero-based row into the one-based number sent in arg1, so row 0 goes out
		  // as 1.
		  i=i+1;
		 
			String value=selectedItem.trim();
			// A whitespace-only phrase is ignored and leaves the popup open.
			if( value.compareTo( "" )!=0 )
			{// 消息非空发送消息
				popup.dismiss();
				Message msg = new Message();
				msg.what = PhoneMajiongActivity.MSG_SEND_CHAT;
				msg.obj = value;
				msg.arg1 = i;//消息序号，从1开始
				handler.sendMessage(msg);
			}
		}

	public final View getView() {
		return view;
	}
	
}
