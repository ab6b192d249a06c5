/*
 * Only public short fields with fixed defaults, in design-canvas pixels, which the drawing code
 * reads directly; nothing is computed or loaded, and the two methods are empty. The fields are
 * public and not final, so any holder of the object can move an element at run time. Most steps
 * match the drawable sizes in the class comment, as worked below.
 */
package com.game;

import android.content.Context;

/**
 * Positions and steps of everything drawn on the table, on the 1280 x 720 design canvas that
 * Config.scaleX/scaleY map to the screen. Seat 0 is the own seat at the bottom, seat 1 the left,
 * seat 2 the top and seat 3 the right one. Values fit the drawable sizes: own hand tiles 60 x 86,
 * seat 0 faces 40 x 56, seat 2 faces 36 x 50, seat 1 and 3 faces 52 x 40, hand backs of seats 1
 * and 3 24 x 36 and of seat 2 36 x 52, wall tiles 30 x 40 and 40 x 26.
 */
public final class LayoutConfig {
	// option buttons (peng, gang, hu, guo): actionX + k * (actionGap + button width)
	public short actionX = 810;
	public short actionY = 562;
	public short actionGap = 8;

	// bottom menu buttons (chat, tuoguan, setting, zhanji, hide): menuX + k * menuGap
	public short menuX = 90;
	public short menuY = 8;
	public short menuWidth = 84;
	public short menuHeight = 56;
	/**
	 * 84 width plus 10 space: button k starts at 90 + 94k, so the five start at 90, 184, 278, 372
	 * and 466, and the last ends at 550.
	 */
	public short menuGap = 94;

	// the open menu panel and, left of it, the tab that opens it
	public short windowOpenX = 80;
	public short windowOpenY = 0;
	/**
	 * The panel spans 80 to 560 across and 0 to 72 down, enclosing the menu buttons at 90 to 550
	 * and 8 to 64.
	 */
	public short windowOpenWidth = 480;
	public short windowOpenHeight = 72;
	public short windowCloseX = 0;
	public short windowCloseY = 0;
	/**
	 * The tab spans 0 to 72 across and ends 8 pixels before the panel starts at 80.
	 */
	public short windowCloseWidth = 72;
	public short windowCloseHeight = 40;

	// overlays and panels
	public short cancelX = 520;
	public short cancelY = 440;
	public short changeDeskX = 480;
	public short changeDeskY = 330;
	public short ruleX = 320;
	public short ruleY = 160;
	public short showTimeX = 480;
	public short showTimeY = 244;
	public short showTimeWidth = 100;
	public short showTimeHeight = 56;
	public short showGangX = 480;
	public short showGangY = 420;
	public short showGangWidth = 320;
	public short showGangHeight = 120;
	/**
	 * The gang panel spans 480 to 800 across and 420 to 540 down; the first tile sits 20 in from
	 * the left and 17 down from the top.
	 */
	public short showGangTileX = 500;
	public short showGangTileY = 437;
	public short showGangTileGap = 10;
	public short showGangTileWidth = 60;

	// compass, below the dice
	public short wallX = 590;
	public short wallY = 340;

	// ready marks
	public short ready0X = 590;
	public short ready0Y = 540;
	public short ready1X = 150;
	public short ready1Y = 112;
	public short ready2X = 900;
	public short ready2Y = 10;
	public short ready3X = 1030;
	public short ready3Y = 112;

	// seat data
	public short seat0Points = 0;
	/**
	 * Points start at 0 and multipliers at 1 for every seat.
	 */
	public short seat0Multiplier = 1;
	public short seat1Points = 0;
	public short seat1Multiplier = 1;
	public short seat2Points = 0;
	public short seat2Multiplier = 1;
	public short seat3Points = 0;
	public short seat3Multiplier = 1;

	// hands: seat 0 runs right, seat 1 down, seat 2 left, seat 3 up
	public short hand0X = 200;
	public short hand0Y = 628;
	/**
	 * Equal to the 60 pixel tile width, so tiles touch: a 14-tile hand runs from 200 to 200 + 14 *
	 * 60 = 1040.
	 */
	public short hand0Step = 60;
	public short hand1X = 40;
	public short hand1Y = 94;
	public short hand1StepX = 0;
	/**
	 * 36 matches the 36 pixel height of a seat 1 back, so the backs touch going down.
	 */
	public short hand1StepY = 36;
	public short hand2X = 856;
	public short hand2Y = 6;
	public short hand2Step = 36;
	public short hand3X = 1216;
	public short hand3Y = 524;
	public short hand3StepX = 0;
	public short hand3StepY = 36;

	// the shift of a hand for each meld laid down: offset * 3 + 8, or (step - 1) * 3
	public short seat0Offset = 40;
	/**
	 * Worked: seat 0 shifts 40 * 3 + 8 = 128 per meld, seat 1 (41 - 1) * 3 = 120, seat 2 36 * 3 +
	 * 8 = 116 and seat 3 120.
	 */
	public short seat1Step = 41;
	public short seat2Offset = 36;
	public short seat3Step = 41;

	// meld groups, one per kong slot
	public short kong0X = 200;
	public short kong0Y = 660;
	public short kong0Width = 40;
	public short kong1X = 26;
	public short kong1Y = 94;
	public short kong1StepX = 3;
	public short kong1StepY = 61;
	public short kong2X = 852;
	public short kong2Y = 6;
	public short kong2Width = 41;
	public short kong3X = 1202;
	public short kong3Y = 520;
	public short kong3StepX = 0;
	public short kong3StepY = 56;

	// pung, chow, hidden gang and flower slots: columns of four rows
	public short meld0X = 200;
	public short meld0Y = 660;
	public short meld0RowStep = 0;
	/**
	 * Three 40-wide faces take 120, plus 5 space; likewise seat 2 uses 3 * 36 + 5 = 113, and seats
	 * 1 and 3, whose faces are 40 high, use 121 and 122.
	 */
	public short meld0ColStep = 125;
	public short meld1X = 26;
	public short meld1Y = 94;
	public short meld1RowStep = 0;
	public short meld1ColStepX = 0;
	public short meld1ColStepY = 121;
	public short meld2X = 852;
	public short meld2Y = 6;
	public short meld2RowStep = 0;
	public short meld2ColStep = 113;
	public short meld3X = 1202;
	public short meld3Y = 520;
	public short meld3RowStep = 0;
	public short meld3ColStepX = 0;
	public short meld3ColStepY = 122;

	// discard rows of nine
	public short discard0X = 460;
	public short discard0Y = 516;
	/**
	 * 40 matches the face width, so nine discards span 460 to 820; the row step of 50 is 6 less
	 * than the 56 face height.
	 */
	public short discard0StepX = 40;
	public short discard0StepY = 50;
	public short discard1X = 148;
	public short discard1Y = 160;
	public short discard1StepX = 0;
	public short discard1StepY = 40;
	/**
	 * Faces of seats 1 and 3 are 52 wide and 40 high, so discards stack every 40 and rows sit 52
	 * apart.
	 */
	public short discard1RowStep = 52;
	public short discard2X = 786;
	public short discard2Y = 116;
	public short discard2StepX = 36;
	public short discard2StepY = 46;
	public short discard3X = 1080;
	public short discard3Y = 480;
	public short discard3StepX = 0;
	public short discard3StepY = 40;
	public short discard3RowStep = 52;

	// where each seat's last discard lies before it joins its row
	public short discardX0 = 514;
	public short discardY0 = 345;
	public short discardX1 = 394;
	public short discardY1 = 310;
	public short discardX2 = 728;
	public short discardY2 = 276;
	public short discardX3 = 834;
	public short discardY3 = 310;

	// walls: 17 stacks of two a side, the upper tile at Top
	public short wall0X = 865;
	public short wall0Y = 584;
	public short wall0TopX = 865;
	public short wall0TopY = 576;
	/**
	 * Equal to the 30 pixel tile width, so 17 stacks take 510 pixels; each upper tile sits 8
	 * higher, at 576 against 584.
	 */
	public short wall0Step = 30;
	public short wall1X = 100;
	public short wall1Y = 536;
	public short wall1TopX = 100;
	public short wall1TopY = 528;
	public short wall1StepX = 0;
	/**
	 * 27 per stack is one more than the 26 height of the 40 x 26 wall tiles.
	 */
	public short wall1StepY = 27;
	public short wall2X = 385;
	public short wall2Y = 74;
	public short wall2TopX = 385;
	public short wall2TopY = 66;
	public short wall2Step = 30;
	public short wall3X = 1140;
	public short wall3Y = 104;
	public short wall3TopX = 1140;
	public short wall3TopY = 96;
	public short wall3StepX = 0;
	public short wall3StepY = 27;

	// hands shown face up at the end of a round
	public short topY = 650;
	public short seat0Spacing = 40;
	public short seat1SpacingX = 0;
	public short seat1SpacingY = 40;
	public short seat2Spacing = 36;
	public short seat3SpacingX = 0;
	public short seat3SpacingY = 34;

	// operation toasts of seats 1 to 3, chat bubbles, the "changing desk" text
	public short seat1X = 340;
	public short seat1Y = 400;
	public short seat2X = 900;
	public short seat2Y = 2;
	public short seat3X = 820;
	public short seat3Y = 400;
	public short chat0X = 420;
	public short chat0Y = 400;
	public short chat1X = 160;
	public short chat1Y = 200;
	public short chat2X = 420;
	public short chat2Y = 120;
	public short chat3X = 700;
	public short chat3Y = 200;
	public short textX = 560;
	public short textY = 250;

	/**
	 * The values are those of the design canvas, so the context is not needed to compute them.
	 */
	public LayoutConfig(Context context) {
	}

	/**
	 * Holds no bitmaps or other resources, so there is nothing to free.
	 */
	public void release() {
	}
}
