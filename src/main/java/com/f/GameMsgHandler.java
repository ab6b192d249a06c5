/*
 * Decodes incoming NetMessage payloads into PlayerState seats and MahjongTable fields. A seat is
 * found either from the low nibble of msg.seat or by comparing a name read from msg.data with each
 * seat's detail field, and seats[0]'s serverSeat is the reference for both. The instance methods
 * also call the GameListener, so setListener must be called first. After release, those methods
 * throw NullPointerException.
 */
package com.f;

import android.content.Context;

import com.b.NetMessage;
import com.b.Player;
import com.e.PlayerState;
import com.e.Tile;
import com.h.BitmapLoader;
import com.h.Log;
import com.app.login.MahjongTable;

public final class GameMsgHandler {
	
	GameListener listener;
	Context context;
	
	public GameMsgHandler(Context context){
		this.context = context;
	}
	
	// 返回非零值中的最小值，全为零时返回1
	private static int minNonZero(int[] data){
		byte len = (byte) data.length;
		byte i = 0;
		int min = 0;
		while (i < len){
			if (data[i] != 0){
				min = data[i];
				break;
			}
			i++;
		}
		// The first loop only seeds min, and this pass lowers it. So {0,3,2,0} gives 2, and a
		// negative entry counts as nonzero.
		for (i = 0;i< len;i++){
			if (data[i] != 0 && data[i] < min){
				min  = data[i];		
			}	
		}
		if (min == 0){
			min = 1;
		}
		return min;
	}
	
	/**
	 * Copies two 16-bit values and several figures from the payload, then payload bytes 0 to 100
	 * into tiles[2] onward. player.tiles therefore needs at least 103 slots.
	 */
	public static void applyInitState(NetMessage msg,Player player){
		byte i = 0;
		Log
				.print("msg.valueA = "+msg.valueA +"msg.valueB = "+msg.valueB);	
		player.tiles[0] = (short) (msg.valueA & 0x0000ffff);
		player.tiles[1] = (short) (msg.valueB & 0x0000ffff);
		Log
				.print("msg.valueA = "+msg.valueA +"msg.valueB = "+msg.valueB);
		player.winnings = BitmapLoader.readLong(msg.data, (short) 20);

		player.cap = (msg.data[61]);
		// With data[7] at 3 and tiles[0] at 10, this gives 30, which is negated below to -30 when
		// data[1] is 0.
		player.winTotal = (short)(msg.data[7] * player.tiles[0]);
		player.subtotal = BitmapLoader.readLong(msg.data, (short) 62);
		
   	    while (i < 101){
   	    	// Bytes are stored unsigned, so 0xA3 becomes 163.
   	    	player.tiles[i+2] = (short)((0xff & msg.data[i])%256);
   	    	i++;
   	    }
   	    if (2 == msg.data[28]){
   	    	player.winnings = -player.winnings;
   	    	player.subtotal = -player.subtotal;
   	    		
   	    }
   	    if (msg.data[1] ==0){
   	    	player.winTotal *= -1;
   	    }

	}
	
	/**
	 * The low nibble picks the seat: 15 means seats[0], 0 means a seat found by name, and any
	 * other value means the seat mapped by BitmapLoader.seatIndexOf. Each branch reads the title,
	 * detail, timestamp, type and multiple from the same offsets.
	 */
	public static void dealSeatInfo(NetMessage msg,PlayerState[] seats,MahjongTable table)
	{
		byte seat = (byte) (msg.seat & 0x0f);
		Log.print("in DealMsg20  seat = " + seat);
		if (15 == seat){
			seats[0].title = BitmapLoader.readString(msg.data, 0,BitmapLoader.stringLength(msg.data, 0x00, 32));		
			seats[0].detail = BitmapLoader.readString(msg.data, 152,BitmapLoader.stringLength(msg.data, 152, 16));		
			seats[0].timestamp = BitmapLoader.readLong(msg.data, (short) 80);
			seats[0].type = msg.data[48];
			Log.print("role 0 = "+seats[0].type);
			table.multiples[0] = BitmapLoader.readInt(msg.data, 218);
			seats[0].occupied = true;
	   	}else if(seat == 0){
	   		// arrivalCount grows with each arrival and is stored in code. The smallest code is
	   		// therefore the earliest arrival, and that seat is overwritten when no seat matches by
	   		// name and none is empty.
	   		table.arrivalCount++;
	   		String name = BitmapLoader.readString(msg.data, 152,BitmapLoader.stringLength(msg.data, 152, 16));

	   		// Seats 1 to 3 are tried first for a matching name, then for an empty detail, then for
	   		// the smallest code. A tie keeps the lower index, so codes 5, 3, 3 pick seat 2.
	   		int i = 1;
	   		while(i < 4 && (seats[i].detail == null || 
	   				name.compareTo(seats[i].detail) != 0 ) ){i++;}
	   		if (i > 3){
	   			i = 1;
		   		while(i < 4 && seats[i].detail != null){i++;}
	   		}
	   		if (i > 3){
	   			byte min = seats[1].code;
	   			i = 1;
	   			for (byte j = 2;j < 4; j++){
	   				if (seats[j].code < min){
	   					min =  seats[j].code;
	   					i = j;
	   				}
	   			}
	   		}
	   		if (i <4){
				seats[i].title = BitmapLoader.readString(msg.data, 0,BitmapLoader.stringLength(msg.data, 0x00, 32));		
				seats[i].detail = BitmapLoader.readString(msg.data, 152,BitmapLoader.stringLength(msg.data, 152, 16));		
				seats[i].timestamp = BitmapLoader.readLong(msg.data, (short) 80);
				seats[i].type = msg.data[48];
				seats[i].code = table.arrivalCount;
				Log.print("role i= "+seats[0].type);
				seats[i].occupied = true;
				table.multiples[i] = BitmapLoader.readInt(msg.data, 218);
				Log.print("20号指令 name = "+seats[i].detail);
	   		}else
	   			Log.print("error:20号指令没找到可用的位置提供给新来的用户!");
	   	}else{
	   		byte i = BitmapLoader.seatIndexOf(seat, seats[0].serverSeat);
			seats[i].title = BitmapLoader.readString(msg.data, 0,BitmapLoader.stringLength(msg.data, 0x00, 32));		
			seats[i].detail = BitmapLoader.readString(msg.data, 152,BitmapLoader.stringLength(msg.data, 152, 16));		
			seats[i].timestamp = BitmapLoader.readLong(msg.data, (short) 80);
			seats[i].type = msg.data[48];
			// With code 0 here and the counter restarted, the next seat-0 arrival gets code 1, so
			// this seat is overwritten before that one.
			seats[i].code = 0;
			seats[i].serverSeat = seat;
			seats[i].seatIndex = i;
			Log.print("role = "+seats[0].type+"nickname = "+seats[i].title+"seatIndex =" +i);
			table.multiples[i] = BitmapLoader.readInt(msg.data, 218);
			Log.print("mutiple["+i+"]  = "+table.multiples[i]);
			table.arrivalCount = 0;
	   	}
		// Runs after every branch. Multiples of {2,0,4,3} give 2, and all zeros give 1.
		table.drawCount = minNonZero(table.multiples);
		Log.print("curmutiple111 = "+table.drawCount);
	}
	
	/**
	 * Buttons and claim markers are reset for every message. The offered actions are decoded only
	 * when the message's seat equals seats[0]'s server seat, and the countdown is always shown.
	 */
	public static void applyOptions(NetMessage msg,MahjongTable table){
		short value = (short)(msg.valueA >> 16);	

	   	  // 重置操作按钮状态
	   	table.pengButton.setState((byte)2);
	   	table.pengButton.setEnabled(false);
	   	table.pengAltButton.setState((byte)2);
	   	table.pengAltButton.setEnabled(true);
	   	table.gangButton.setState((byte)2);
	   	table.gangButton.setEnabled(true);
	   	table.huButton.setState((byte)2);
	   	table.huButton.setEnabled(true);
	   	table.guoButton.setState((byte)2);
	   	table.guoButton.setEnabled(true);
	   	table.lastCard= -1;
	   	table.gangSeat = -1;
	   	table.lastSeat = -1;
	   	table.chatButton.setEnabled(false);
	   	table.chatButton.setState((byte)0);
	   	table.tuoguanButton.setEnabled(false);
	   	table.tuoguanButton.setState((byte)0);
	   	table.settingButton.setEnabled(false);
	   	table.settingButton.setState((byte)0);
	   	table.zhanjiButton.setEnabled(false);
	   	table.hideButton.setEnabled(false);
	   	table.hideButton.setState((byte)0);
	   	table.beginButton.setEnabled(false);
	   	table.continueButton.setEnabled(false);
	   	table.changeDeskButton.setEnabled(false);
	   	table.backButton.setEnabled(false);
	   	Log.print("seat = "+(msg.seat&0x0f)+"opt = "+value+" msg.valueA = "+msg.valueA+" time = "+System.currentTimeMillis());
	   	if((msg.seat&0xf) == table.seats[0].serverSeat)
	   	{	
	   		boolean pengjifei = false;
	   		boolean anyClaim = false;
	   		// Bits are read lowest first, so bit 7 sees pengjifei already set by bits 2 to 6, and
	   		// a value of 0x85 enables guo, peng and hu. For a negative value, % 2 gives -1 on odd
	   		// steps, which matches no case.
	   		for(byte i=0;i<8;i++)
	   		{
	   			short bit=(short)(value%2);
	   			value=(short)(value/2);
	   			if(1==bit)
	   			{
	   				switch(i)
	   				{
		   				case 0:
		   					{
		   						table.guoButton.setState((byte)0);
		   					}
		   					break;
		   				case 2:
		   					{
		   						table.pengButton.setState((byte)0);
		   						anyClaim = true;
		   						pengjifei = true;
		   					}
		   					break;
		   				case 3:
		   					{
		   						table.pengAltButton.setState((byte)0);
		   						anyClaim = true;
		   						pengjifei = true;
		   					}
		   					break;
		   				case 4:
		   				case 5:
		   				case 6:
		   					{
		   						table.gangButton.setState((byte)0);
		   						anyClaim = true;
		   						pengjifei = true;
		   					}
		   					break;
		   				case 7:
		   					{
		   						short zhahu=(short)msg.valueA;
		   						Log.print("zhahu = "+zhahu);
		   						// discardSeat is 1 when valueA's low bit is clear, 2 when it is
		   						// set, and 3 when it is set after a peng or gang bit.
		   						if(1==(zhahu&0x01))
		   						{
		   							table.discardSeat = 2;
		   							if (pengjifei)
		   								table.discardSeat = 3;
		   						}
		   						else
		   							table.discardSeat = 1;
		   						table.huButton.setState((byte)0);
		   						anyClaim = true;
		   					}
		   					break;
		   				default:
		   					break;
	   				}
	   			}
	   		}
	   		if (anyClaim)
	   			table.canChi = true;
	   		else{
	   			table.canChi = false;
	   			table.lastAction = 0;
	   		}
	   		// Hand counts of 14, 11 and 2 allow a discard, but 13 does not. A count of 0 gives -2,
	   		// which is also false.
	   		if ((table.seats[0].handCount - 2)% 3 == 0){
	   			table.canDiscard = true;
	   			Log.print("can outmj");
	   		}
	   		else{
	   			table.canDiscard = false;
	   			Log.print("can't outmj");
	   		}

	   	}

	   	
    	// Values below 2 become 15, so 0 shows 15 and 20 shows 20, unless selected is above 1.
    	table.showTime.remaining = (table.selected > 1)?((byte)2):(msg.data[100] < 2)?((byte)15):msg.data[100];
    	table.showTime.visible = true;
        
	}
	
	/**
	 * Acts only when the low byte of valueB is 1. The first of seats 1 to 3 that is either empty
	 * or carries the name gets its discardTiles shown, so an earlier empty seat wins.
	 */
	public static void markPlayerReady(NetMessage msg,MahjongTable table){
		byte flag  = 0;
		String name = BitmapLoader.readString( msg.data, 0,BitmapLoader.stringLength( msg.data, 0, 16));
		flag = (byte) msg.valueB;

		if(1 == flag)
		{
			int i = 1;
			while(i < 4)
			{
		   		if(table.seats[i].detail == null || name.compareTo(table.seats[i].detail) == 0)
		   		{
		   			table.discardTiles[i].visible = true;
		   			break;
		   		}
		   		i++;
			}
		}
	}
	
	/**
	 * Searches all four seats, skipping empty ones. The first name match is cleared but keeps its
	 * title for lastText, and when there is no match nothing changes.
	 */
	public static void removePlayer(NetMessage msg,MahjongTable table){
		int i = 0;
		String name = BitmapLoader.readString( msg.data, 0,BitmapLoader.stringLength( msg.data, 0, 16));
		while(i < 4)
		{
       		if(table.seats[i].detail == null || name.compareTo(table.seats[i].detail) != 0)
       		{
       		    i++;
       			continue;
       		}
       		else
       		{
       			table.seats[i].occupied = false;
       			table.seats[i].detail = null;
       			table.seats[i].level = 0;
       			table.lastText = table.seats[i].title+"退出了游戏";
       			break;
       		}
		}
	}
	
	/**
	 * Bytes are copied signed, so a third byte of 0x80 or more gives tableSprite a negative card
	 * code.
	 */
	public static void updateDeskCards(NetMessage msg,MahjongTable table){
		Log.print("in DealMsg8");

		for(byte i=0;i<101;i++)
 		{
 			table.scoreTable[i]=msg.data[i];
 		}
		Log.print("deskInfo.arr[i] = "+table.scoreTable[0]+"  "+table.scoreTable[1]+" "+table.scoreTable[2]);
		short boss = table.scoreTable[2];
		Log.print("in DealMsg8_1");
		table.tableSprite.setCardCode(boss);
		Log.print("in DealMsg8_2");
	}
	
	/**
	 * Changes only the first of seats 1 to 3 with the matching name. Flag 2 gives level 0, flags
	 * 1, 3 and 4 give level 1, and other flags change nothing.
	 */
	public static void updatePlayerFlag(NetMessage msg,MahjongTable table){
		byte flag  = 0;
		String name = BitmapLoader.readString( msg.data, 0,BitmapLoader.stringLength( msg.data, 0, 16));
		flag = (byte) msg.valueA;

		int i = 1;
		while(i < 4)
		{
       		if(table.seats[i].detail == null || name.compareTo(table.seats[i].detail) != 0)
       		{
       		    i++;
       			continue;
       		}
       		else
       		{
       			if(2 == flag)
       			{
       				table.seats[i].level = 0;
       			}
       			else if(1 == flag || 3 == flag || 4 == flag)
       			{
       				table.seats[i].level = 1;
       			}
       			break;
       		}
		}
	}
	
	public final void setListener(GameListener listener){
		this.listener = listener;
	}
	
	/**
	 * Code 0 also stores the int at data[0] as drawCount. Codes 2 and 3 report actions 3 and 2
	 * respectively, and any other code is ignored.
	 */
	public final void onOperation(NetMessage msg,MahjongTable table){
		byte optCode = (byte) msg.valueB;
    	byte seat = msg.seat;
    	Log.print("in DealMsg16: seat = " + seat  + " valueB = " + optCode);
		if(optCode == 0)
		{
			table.drawCount = BitmapLoader.readInt(msg.data, 0);
			listener.onAction((byte)0, seat);
			Log.print("curmutiple222 = "+table.drawCount);
		}
		else if(1 == optCode)
		{
			// msg.seat is unmasked and signed here, so values of 15 and above are dropped but
			// negative values pass.
			if(seat < 15)
				listener.onAction((byte)1, seat);
		}
		else if(2 == optCode )
			listener.onAction((byte)3, seat);
		else if(3 == optCode)
		{
			listener.onAction((byte)2, seat);
		}
	}
	
	/**
	 * onRoundStart runs even when no seat matched, and if several seats share the serverSeat, all
	 * of them are marked active.
	 */
	public final void updateSeatFlags(NetMessage msg,PlayerState[] seats){
		byte serverSeat = (byte) (msg.seat & 0x0f);
		byte count = (byte) seats.length;
		int value = msg.valueA;
		byte i = 0;
		boolean found = false;
		while (i < count){
			if (serverSeat == seats[i].serverSeat){
				seats[i].active = true;
				found = true;
			}else{
				seats[i].active = false;
			}
			i++;
		}
		if (!found){
			Log.print("error:4号指令里面没有找到庄家");
		}
    	byte con = (byte)value;
    	byte dir =(byte)(value>>16);
    	// dir is bits 16 to 23 of valueA and con is bits 0 to 7, so 0x00020005 gives 517. If bit
    	// 23 is set, dice is negative.
    	int dice = (dir<<8)+(con&0xff);
    	listener.onRoundStart(dice);	
	}
	
	public final void assignSeat(NetMessage msg,MahjongTable table){
		PlayerState[] seats = table.seats;
		byte serverSeat = (byte) (msg.seat & 0x0f);
    	String detail = BitmapLoader.readString( msg.data, 0,
    			BitmapLoader.stringLength( msg.data, 0, 16));
    	Log.print("3号指令name = "+detail);
    	byte i = 0;
    	byte count = (byte) seats.length;
		while (i < count){
			// An empty seat ahead of the one carrying the name takes the server seat instead.
			if (seats[i].detail == null ||detail.compareTo(seats[i].detail) == 0){
				seats[i].serverSeat = serverSeat;	
				Log.print("i = "+i+" serverseat = "+seats[i].serverSeat);
	            break;
	        }
			i++;
	     }

	     if (i ==count){
		 	Log.print("error:3号摸风指令,没找到对应的用户!");
	     }
	     // Only the local seat with a nonzero serverSeat loads the "east" image picked by
	     // BitmapLoader.toSeatNumber.
	     if (i == 0 && seats[0].serverSeat!=0){
	         // A toSeatNumber result of 2 looks up the resource named east2.
	         String eastStr = "east"+Byte.toString((byte) BitmapLoader.toSeatNumber( seats[0].serverSeat));
	         int id = BitmapLoader.getResourceId(context, eastStr);
	         table.wallTile.image = BitmapLoader.load(context.getResources(), id);
	         table.wallTile.visible = false;
	         table.wallTile.visible = true;
	       }
	}
	
	/**
	 * The data bytes are signed and are written into existing list elements, so seats[0].handTiles
	 * must already hold 12 Tile objects. The other seats only get a count.
	 */
	public final void dealCards(NetMessage msg,PlayerState[] seats){
		short card;
		Log.print("card count = 12");
		for (byte i = 0; i < 12; i++) {

			card = msg.data[i];
			Log.print("i = "+i+" card = "+card);
			
			((Tile)seats[0].handTiles.get(i)).setCardCode(card);

		}
		for(byte i=0;i < 4;i++){
			seats[i].handCount = 12;
			seats[i].occupied = true;
		}
		
		listener.onCardsDealt();

	}
	
	public final void release(){
		listener = null;
		context = null;
	}

}
