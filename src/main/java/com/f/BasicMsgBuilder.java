/*
 * Static builders that fill a NetMessage for the leave, chat and room commands. Each one stamps
 * the message with the next value of the shared Config.msgIndex counter and returns BitmapLoader's
 * encoded bytes.
 */
package com.f;

import com.b.NetMessage;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

import java.io.UnsupportedEncodingException;

public final class BasicMsgBuilder {
	
	/**
	 * Unlike GameMsgBuilder.buildReady, this leaves valueB unset.
	 */
	public static byte[] buildLeaveMsg(byte seat){
		NetMessage msg = new NetMessage();
		msg.cmd = 16;
		msg.target = -1;
		msg.seat = seat;
		// The index is taken modulo 65535 and cast to short, so 40000 becomes -25536.
		msg.index = (short) ((Config.msgIndex++) % 65535);
		return BitmapLoader.encode(msg);
	}
	
	public static byte[] buildChatMsg(byte seat,String msgTxt,int index){
		NetMessage msg = new NetMessage();
		msg.cmd = 19;
		msg.target = -1;
		msg.seat = seat;
		msg.valueA = 0x00010000;
		msg.valueB = index;
		msg.index = (short) ((Config.msgIndex++) % 65535);
		
		try {
			// If GB2312 is unavailable, the stack trace is printed and the message is still
			// returned, but without text.
			BitmapLoader.copyBytes(msgTxt.getBytes("GB2312"), 0, msg.data, 0, BitmapLoader.byteLength(msgTxt));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.print("发送聊天消息 index=" + msg.index + " cmd=" + msg.cmd + " seat=" + msg.seat + " valueA=" + msg.valueA + " valueB="
				+ msg.valueB);
		return BitmapLoader.encode(msg);
	}
	
	public static byte[] buildRoomCmd(int value){
		NetMessage msg = new NetMessage();
		msg.cmd = 834;
		msg.target = -1;
		msg.valueA = value;
		msg.index = (short) ((Config.msgIndex++) % 65535);
		return BitmapLoader.encode(msg);
	}

}
