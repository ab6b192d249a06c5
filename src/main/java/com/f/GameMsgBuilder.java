/*
 * Builds outgoing game commands as encoded NetMessage bytes. The instance methods copy checkCode
 * into each message, while the static buildReady leaves check unset.
 */
package com.f;

import com.b.NetMessage;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

public final class GameMsgBuilder {
	
	/**
	 * Copied unchanged into msg.check of each operation, play-card and pass message.
	 */
	public byte checkCode = 0;
	
	public static byte[] buildReady(byte seat){
		NetMessage msg = new NetMessage();
		msg.cmd = 16;
		msg.target = -1;
		msg.seat = seat;
		msg.valueB = 1;
		msg.index = (short) ((Config.msgIndex++) % 65535);
		Log.print("send.index = "+msg.index);
		return BitmapLoader.encode(msg);
	}
	
	public final byte[] buildOptMsg(byte seat,byte type,short mj){
		NetMessage msg = new NetMessage();
		// The card keeps its low 12 bits under a fixed 0x2000 flag. For type 4 and mj 0x25, code
		// is 0x2025, valueA is 0x00042025 and valueB is 0x20252025.
		short code = (short) (0x2000 | (mj & 0x0fff));
		msg.cmd = 0x07;
		msg.target = -1;
		msg.seat = seat;
		msg.check = checkCode;
		msg.valueA = type << 16;
		msg.valueA = msg.valueA | code;
		msg.valueB = code | code << 16;
		msg.index = (short) ((Config.msgIndex++) % 65535);
		Log.print("send.index = "+msg.index);
		Log
		.print("SendOptMsg7: type = " + type + " mj = " + mj + "  seat = " + seat + " valueA = " + msg.valueA
				+ " valueB = " + msg.valueB);
		Log.print("cmd=7 check="+checkCode);
		return BitmapLoader.encode(msg);
	}
	
	public final byte[] buildPlayCard(byte seat,short mj){
		NetMessage msg = new NetMessage();
		msg.cmd = 0x02;
		msg.target = -1;
		msg.seat = seat;
		msg.check = checkCode;
		// Uses the same packing with 0x4000 instead, so mj 0x25 gives a valueB of 0x4025.
		msg.valueB = 0x4000 | (mj & 0x0fff);
		msg.index = (short) ((Config.msgIndex++) % 65535);
		Log.print("send.index = "+msg.index);
		Log.print("发送出牌指令:牌值为 " + msg.valueB + " mj = " + mj+ "  座位号为:" + seat);
    	Log.print("cmd=2 check="+checkCode);
		return BitmapLoader.encode(msg);
	}
	
	  public final byte[] buildPass(byte seat){
		  NetMessage msg = new NetMessage();
		  msg.cmd = 0x07;
		  msg.target = -1;
		  msg.seat = seat;
		  msg.check = checkCode;
		  // Same command as buildOptMsg, with type 1 in the upper half and no card code.
		  msg.valueA = 0x00010000;
		  msg.index = (short) ((Config.msgIndex++) % 65535);
		  Log.print("send.index = "+msg.index);
		  Log.print("cmd=7 check="+checkCode);
		  return BitmapLoader.encode(msg);
	  }

}
