/*
 * Builds a four-seat score sheet as twelve text buffers. Indices 0 to 3 hold each seat's heading,
 * 4 to 7 its detail column, and 8 to 11 its final line. The constructor creates four Player
 * objects with default values and copies a 4 by 27 card grid, so the player fields must be set
 * before buildScoreText reads them together with the table's server seats. release drops the
 * bitmap and the references, so no other call may follow it.
 */
package com.b;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.login.MahjongTable;
import com.app.login.R;
import com.h.BitmapLoader;
import com.h.Log;

import java.util.ArrayList;

public final class ScoreBoard {
	public Player[] players;

	private Context context;

	public Bitmap background;

	private short[][] cards;

	public int baseScore;

	public int multipliedScore;

	public byte ownSeat;

	public boolean hasRound = false;

	public ArrayList history = new ArrayList();

	public byte pending = 0;

	/**
	 * lineCount, effectType, value, kind and targetValue are overwritten for each record during
	 * buildScoreText, so afterwards they hold the values of the last record read.
	 */
	public short lineCount;

	public short effectType;

	public byte value;

	public byte kind;

	public short targetValue;

	public boolean finished;

	public byte roomType;

	/**
	 * Each subtotal is multiplied by this for the total line. At 0 the 财富加倍 line is skipped and
	 * every total prints 0.
	 */
	public int multiplier;

	public boolean showDetails = false;

	/**
	 * cards2 must be at least 4 by 27. Its values are copied, so later changes to cards2 do not
	 * reach this board.
	 */
	public ScoreBoard(Context context2, byte roomType2, byte ownSeat, short[][] cards2) {
		context = context2;
		roomType = roomType2;
		this.background = BitmapLoader.load(this.context.getResources(), R.drawable.zhanjibg);
		this.ownSeat = ownSeat;
		if (players == null) {
			players = new Player[4];
			for (byte pseat = 0; pseat < 4; pseat++) {
				players[pseat] = new Player();
			}
		}
		if (cards == null) {
			cards = new short[4][27];
			for (byte aSeat = 0; aSeat < 4; aSeat++) {
				for (byte pos = 0; pos < 27; pos++) {
					cards[aSeat][pos] = cards2[aSeat][pos];
				}
			}
		}
	}

	public final void release() {
		if (cards != null) {
			cards = null;
		}
		if (this.background != null && !this.background.isRecycled()) {
			this.background.recycle();
			this.background = null;
		}
		players = null;
		context = null;
		this.history = null;
	}

	public final StringBuffer[] buildScoreText(MahjongTable table) {
		StringBuffer sb[] = new StringBuffer[12];
		boolean isliuju = true;
		byte i = 0;

		for (i = 0; i < 4; i++) {// 总分：
			Log.debug("总分:" + players[i].totalScore + "金币");
		}

		int j;
		for (i = 0; i < 12; i++) {
			sb[i] = new StringBuffer();
		}
		// Detail mode returns early: the heading is just the name, buffer 4+i is replaced with 黄庄,
		// and buffer 8+i holds totalScore.
		if (showDetails) {

			for (i = 0; i < 4; i++) {
				String tmp = players[i].name;
				sb[i].append(tmp);

				StringBuffer player = new StringBuffer();
				player.append('\n').append("黄庄");
				sb[i + 4] = player;

				player = new StringBuffer();
				tmp = "最终分：" + players[i].totalScore + "金币";
				player.append('\n' + tmp);
				sb[i + 8] = player;
				Log.debug("zhanji...huangzhuang2..." + showDetails);
				Log.debug("zhanji...sb[i]..." + i + "..." + sb[i]);
				Log.debug("zhanji...sb[i+4]." + (i + 4) + ".." + sb[i + 4]);
				Log.debug("zhanji...sb[i+8].." + (i + 8) + ".." + sb[i + 8]);

			}

			return sb;
		}

		// j only passes 3 when all four totalScores are zero, and that case blanks the subtotal
		// lines below.
		for (j = 0; j < 4; j++) {
			if (0 == players[j].totalScore) {
				continue;
			} else {
				break;
			}
		}
		if (j > 3) {// 四家得分均为0,
			isliuju = true;
		} else {
			isliuju = false;
		}

		for (i = 0; i < 4; i++) {
			String tmp = players[i].name;
			if (players[i].won) {
				tmp = players[i].name + "(胜)";
				StringBuffer player = new StringBuffer(tmp);
				sb[i] = player;
			} else {
				tmp = players[i].name + "(负)";
				StringBuffer player = new StringBuffer(tmp);
				sb[i] = player;
			}
			Log.debug("getZhanji->i=" + i + tmp);
		}

		for (i = 0; i < 4; i++) {
			String numstr = "房间底金:" + players[i].tiles[0] + "金";

			sb[i + 4].append('\n' + numstr);
			numstr = "初始:" + players[i].coins + "金币";
			sb[i + 4].append('\n' + numstr);
			Log.debug(" 初始金币:getZhanji->i=" + i + numstr);
		}

		for (i = 0; i < 4; i++) {

			sb[i + 4].append('\n' + "-------------------");
		}

		for (i = 0; i < 4; i++) {
			if (players[i].isBanker) {

				StringBuffer num = new StringBuffer();
				num.append('\n').append("庄家");
				sb[i + 4].append(num);

			} else {

				StringBuffer num = new StringBuffer();
				num.append('\n').append(" ");
				sb[i + 4].append(num);
			}
		}

		// For a winner, tiles[3] picks the label. Values 11 to 14 give fixed labels. Any other
		// value is read as a server seat: that seat's column gets the 包 胡 line and the winner's
		// column gets 杠 兹.
		for (i = 0; i < 4; i++) {
			if (players[i].won) {

				if (11 == players[i].tiles[3]) {
					StringBuffer num = new StringBuffer();
					num.append('\n').append("炸      弹");
					sb[i + 4].append(num);

				} else if (12 == players[i].tiles[3]) {
					StringBuffer num = new StringBuffer();
					num.append('\n').append("杠      兹");
					sb[i + 4].append(num);

				} else if (13 == players[i].tiles[3]) {
					StringBuffer num = new StringBuffer();
					num.append('\n').append("杠      兹");
					sb[i + 4].append(num);

				} else if (14 == players[i].tiles[3]) {
					StringBuffer num = new StringBuffer();
					num.append('\n').append("糊  涂  兹");
					sb[i + 4].append(num);

				} else {
					StringBuffer num = new StringBuffer();
					num.append('\n').append("杠      兹");
					sb[i + 4].append(num);

					StringBuffer baohu = new StringBuffer();
					// That seat is converted relative to seat 0's serverSeat, and "包胡" goes into that
					// seat's column. The result must be 0 to 3.
					int seat = BitmapLoader.seatIndexOf((byte) players[i].tiles[3], table.seats[0].serverSeat);// 获取包扛胡seat

					baohu.append('\n').append("包      胡");
					sb[seat + 4].append(baohu);

				}
			} else {
				StringBuffer num = new StringBuffer();
				num.append('\n').append("");
				sb[i + 4].append(num);
			}

		}

		for (i = 0; i < 4; i++) {
			if (players[i].tiles[47] > 0) {
				int replenishSeat = players[i].tiles[47];
			}
		}

		byte i3 = 0;
		// tiles[73] counts seven-short records that start at tiles[74], and only the first three
		// shorts of each are read. Record k sits at 74+7k, so with 103 slots the count must be at
		// most 4, since a fifth record would read index 103.
		for (i3 = 0; i3 < 4; i3++) {
			lineCount = players[i3].tiles[73];
			for (int i2 = 0; i2 < lineCount; i2++) {
				effectType = players[i3].tiles[74 + i2 * 7];
				// The second short packs the tile, with the rank in the low nibble and the suit in
				// the next one. For 35, value is 35 % 16 = 3 and kind is 35 / 16 % 16 = 2, giving
				// 3条.
				value = (byte) (players[i3].tiles[75 + i2 * 7] % 16);
				kind = (byte) ((players[i3].tiles[75 + i2 * 7] / 16) % 16);
				targetValue = players[i3].tiles[76 + i2 * 7];
				String gangTxt = "";
				// Kind 1 maps values 1 to 7 to named tiles, and kinds 2, 4 and 8 put the rank
				// before a suit name. Any other kind leaves the text empty.
				switch (kind) {
				case 1:
					switch (value) {
					case 1:
						gangTxt = "东风";
						break;
					case 2:
						gangTxt = "南风";
						break;
					case 3:
						gangTxt = "西风";
						break;
					case 4:
						gangTxt = "北风";
						break;
					case 5:
						gangTxt = "红中";
						break;
					case 6:
						gangTxt = "发财";
						break;
					case 7:
						gangTxt = "白板";
						break;
					}
					break;
				case 2:
					gangTxt = value + "条";
					break;
				case 4:
					gangTxt = value + "万";
					break;
				case 8:
					gangTxt = value + "筒";
					break;
				}

				// With tiles[0] = 10, a type 2 record shows 30 on the owner's line and -10 for
				// each other seat, while types 1 and 3 use 10 for both. Any other type keeps the
				// previous record's scores.
				switch (effectType) {
				case 1:
					gangTxt += "明杠";
					baseScore = players[i3].tiles[0];
					multipliedScore = players[i3].tiles[0];
					break;
				case 2:
					gangTxt += "暗杠:";
					baseScore = players[i3].tiles[0];
					multipliedScore = players[i3].tiles[0] * 3;
					break;
				case 3:
					gangTxt += "明杠:";
					baseScore = players[i3].tiles[0];
					multipliedScore = players[i3].tiles[0];
					break;
				}

				// Each seat's column gets exactly one line per record, and the line is empty when
				// a type 1 or 3 record does not charge that seat.
				for (byte i5 = 0; i5 < 4; i5++) {
					if (i5 == i3) {
						String msg = gangTxt + multipliedScore;
						sb[i5 + 4].append('\n' + msg);
					} else {
						if (effectType == 1 || effectType == 3) {
							// For types 1 and 3 only the seat whose serverSeat equals targetValue
							// pays.
							if (table.seats[i5].serverSeat == targetValue) {
								String msg = gangTxt + "-" + baseScore;
								sb[i5 + 4].append('\n' + msg);
							} else {
								sb[i5 + 4].append('\n' + "");
							}
						} else {
							String msg = gangTxt + "-" + baseScore;
							sb[i5 + 4].append('\n' + msg);
						}
					}
				}
			}
		}

		for (i = 0; i < 4; i++) {
			String feng;
			if (1 == (players[i].tiles[1] & 15)) {
				feng = "胡牌总分:" + players[i].winTotal + "金币";
				sb[i + 4].append('\n' + feng);
			} else {
				feng = "胡牌总分:" + players[i].winTotal + "金币";
				sb[i + 4].append('\n' + feng);
			}
		}

		for (i = 0; i < 4; i++) {

			sb[i + 4].append('\n' + "===============");
			if (!isliuju) {
				String str = "小计:" + players[i].subtotal + "金币";
				sb[i + 4].append('\n' + str);
				Log.debug("printZhanJi 小计: zhanji[i].NofeeScore i =" + i + " str = " + str);
			} else {
				StringBuffer num = new StringBuffer();
				num.append('\n').append("");
				sb[i + 4].append(num);
			}
		}

		for (i = 0; i < 4; i++) {

			if (multiplier != 0) {
				String beishu1 = "财富加倍 ×" + multiplier;
				sb[i + 4].append('\n' + beishu1);
			}
		}

		for (i = 0; i < 4; i++) {

			// A subtotal of 50 with a multiplier of 2 prints 100. 封顶 needs both a nonzero
			// multiplier and a positive cap; otherwise an empty line is added.
			String num = "总分:" + players[i].subtotal * multiplier + "金币";
			sb[i + 4].append('\n' + num);
			if (multiplier != 0 && players[i].cap > 0) {
				StringBuffer str = new StringBuffer();
				str.append('\n').append("封顶");
				sb[i + 4].append(str);
			} else {
				StringBuffer str = new StringBuffer();
				str.append('\n').append("");
				sb[i + 4].append(str);
			}

		}
		// The low nibble of tiles[1] picks the unit: 1 labels winnings in 金币 and anything else in
		// 金条. For example, tiles[1] = 33 gives 33 & 15 = 1.
		for (i = 0; i < 4; i++) {
			String winStr = "";
			if (1 == (players[i].tiles[1] & 15)) {
				winStr = "最终分:" + players[i].winnings + "金币";
				sb[i + 8].append('\n' + winStr);
			} else {
				winStr = "最终分:" + players[i].winnings + "金条";
				sb[i + 8].append('\n' + winStr);
			}
		}
		return sb;
	}

}
