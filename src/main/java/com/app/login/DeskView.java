/*
 * Runs one mahjong table screen. It turns server messages (dealMsg), touches (onTouch), countdown
 * ticks and timeouts (Timer) and wall, dice and deal animation callbacks (StackAnimator) into
 * changes on one shared MahjongTable, deskInfo. Replies go back through the DeskSender given to
 * setSender, either built by GameMsgBuilder or assembled as NetMessage objects and encoded with
 * BitmapLoader. drawDesk reads deskInfo every frame to paint the table and overlays, and it also
 * ends several timed toasts as a side effect. The flags canGang, canPeng and canHu split the start
 * of a round into wall, dice and deal phases, and the StackListener callbacks end each one in
 * turn. destroy releases every helper and bitmap, and the object cannot be used after it.
 */
package com.app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;

import com.b.AnimationFrames;
import com.b.BetState;
import com.b.PositionedSprite;
import com.game.LayoutConfig;
import com.b.NetMessage;
import com.b.Player;
import com.b.ScoreBoard;
import com.b.Sprite;
import com.e.PlayerState;
import com.e.Tile;
import com.f.GameListener;
import com.f.GameMsgBuilder;
import com.f.GameMsgHandler;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;
import com.h.Timer;
import com.h.TimerListener;
import com.i.MenuButton;
import com.i.TipView;

import java.util.Calendar;

/**
 * Implements the three listener interfaces so that the message handler, the countdown timer and
 * the tile animator can call back into this one object. The constructor registers it with each of
 * them. All callbacks read and write the same deskInfo as the touch and drawing paths, so flags
 * set in one path are what gate the others.
 */
public final class DeskView implements GameListener, TimerListener, StackListener {
    /**
     * Set only through setSender after construction. Every reply, sound, tip and scoreboard
     * request goes through it, so it has to be set before messages, touches or timer events
     * arrive.
     */
    private DeskSender sender;
    /**
     * Created on the first scoring message (dealMsg case 9) and then kept across rounds. While it
     * is null the record button is put into state 2 (dealMsg case 6, finger-up on the record
     * button), and the close paths in onAction and onRoundStart skip it.
     */
    private ScoreBoard zhanJiView;
    /**
     * One frame counter shared by the three animated waiting texts in drawDesk. waitTick / 20
     * picks 0 to 3 trailing dots and the value wraps after 79, so one full cycle takes 80 frames.
     * Each text that is showing advances it once per frame.
     */
    byte waitTick = 0;
    private Context context;
    /**
     * The shared table state. Touch handling, message handling, timer callbacks, animation
     * callbacks and drawing all read and write it, and destroy sets it to null at the end.
     */
    public MahjongTable deskInfo;
    /**
     * Layout values in design coordinates: the hand row height, the menu and window rectangles,
     * the per-seat toast and chat positions and the text anchor used for the desk-change message.
     */
    private LayoutConfig gameConfig;
    private DeskPainter drawer;
    private TipView tipView;
    private GameMsgHandler msgHandler;
    /**
     * Holds checkCode, which dealMsg case 6 copies from each option message. It is sent back in
     * the cmd 7 message that button 4 builds by hand.
     */
    private GameMsgBuilder packetBuilder;
    /**
     * Package-private countdown. Its state field picks the timeout branch in onTimerTimeout: 0 for
     * the turn and claim countdown, 10 for the post-round countdown started by scoreClosed and 30
     * for the kong choice picker.
     */
    Timer timer;
    /**
     * Animates the wall stack, the dice roll and the deal, and reports back through the
     * StackListener methods (onGiveComplete, onRollComplete, onCardsDealt, onStackReset,
     * onStackPosition).
     */
    private StackAnimator tileAnimator;
    /**
     * Applies discards, draws, operations and settlement to deskInfo for dealMsg, and also offers
     * the static hit tests (isInsideTile, isInsideRect) used by the touch code.
     */
    private TableRenderer renderer;
    /**
     * Smoothing and bitmap filtering, applied to every draw on the scaled
     * canvas.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Builds the helpers and registers this object as their listener. gameConfig is created before
     * MahjongTable because the table is laid out from it. The sender is not set here.
     */
    public DeskView(Context context) {
        this.context = context;
        this.msgHandler = new GameMsgHandler(this.context);
        this.msgHandler.setListener(this);
        this.packetBuilder = new GameMsgBuilder();
        this.gameConfig = new LayoutConfig(this.context);
        this.deskInfo = new MahjongTable(this.context, this.gameConfig);
        this.drawer = new DeskPainter();
        this.tileAnimator = new StackAnimator(this.context);
        this.tileAnimator.setListener(this);
        this.renderer = new TableRenderer(this.context);
        this.timer = new Timer();
        this.timer.setListener(this);
        this.tipView = new TipView();
        Log.print("init desk 111");
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Log.print("init desk 222");
    }

    /**
     * This runs on finger-up over the hand. It either lowers the raised tile again or discards it.
     * A discard only happens within 4 s of the tile being raised, only while canDiscard is set, and
     * only when the hand has 3n + 2 tiles (for example 14 or 11), meaning a discard is due.
     * touchDownY holds the y of the touch-down, and gangSeat holds the index of the raised tile.
     */
    private void handleCardRelease(float x, float y) {
        // startTime is stamped when selectCardAt or dragCardAt raises a tile. A release more than
        // 4000 ms later does nothing, and the tile stays raised. Example: raised at t and released
        // at t + 4500, so the method returns with no change.
        if (System.currentTimeMillis() - this.deskInfo.startTime <= 4000L) {
            // First case: the finger is released over the raised tile itself.
            if (TableRenderer.isInsideTile((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat), x, y)) {
                // The tile must still sit at the raised height, hand0Y + 6 - touchOffset. If
                // anything has moved it, the release is ignored.
                if (((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).y != this.gameConfig.hand0Y + 6 - Config.touchOffset) {
                    return;
                }
                // A release more than 20 below the touch-down point is a downward swipe and lowers
                // the tile. Example: touchDownY 600 and release y 625 give 625 > 620, so the tile
                // drops back to hand0Y + 6.
                if (y > this.deskInfo.touchDownY + 20) {
                    ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).y = (short) (this.gameConfig.hand0Y + 6);
                } else if (this.deskInfo.canDiscard && (this.deskInfo.seats[0].handCount - 2) % 3 == 0) {
                    // canDiscard is cleared before anything is sent, so a second release or the
                    // turn timeout cannot play a second tile for the same turn.
                    this.deskInfo.canDiscard = false;
                    this.deskInfo.canChi = false;
                    // Stopping the timer and clearing drawn together stop the countdown drawing,
                    // and onTimerTimeout does nothing while drawn is false.
                    this.timer.stop();
                    this.deskInfo.drawn = false;
                    Log.print("touchevent can outmj");
                    // Records which hand slot was played, the same field the timeout path sets to
                    // the last slot.
                    this.deskInfo.discardSlot = this.deskInfo.gangSeat;
                    // A pass goes out before the play message, the same two-message pair that
                    // onTimerTimeout sends when the turn runs out.
                    this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                    this.sender.send(this.packetBuilder.buildPlayCard(this.deskInfo.seats[0].serverSeat, ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).getRawByte()));
                }
            } else if (y >= this.deskInfo.touchDownY - 40 || this.deskInfo.touchDownY == 0) {
                if (y > this.deskInfo.touchDownY + 20) {
                    Log.print("else");
                    ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).y = (short) (this.gameConfig.hand0Y + 6);
                }
            } else if (this.deskInfo.canDiscard && (this.deskInfo.seats[0].handCount - 2) % 3 == 0) {
                this.deskInfo.canDiscard = false;
                this.deskInfo.canChi = false;
                this.timer.stop();
                this.deskInfo.drawn = false;
                this.deskInfo.discardSlot = this.deskInfo.gangSeat;
                this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                this.sender.send(this.packetBuilder.buildPlayCard(this.deskInfo.seats[0].serverSeat, ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).getRawByte()));
            } else {
                ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).y = (short) (this.gameConfig.hand0Y + 6);
            }
        }
    }

    /**
     * selected counts timeouts for the auto-play marker. false resets it to 0. true adds one, but
     * 127 first drops to 1, so the value never passes 127. From 0, one timeout gives 1 and a
     * second gives 2, which is when drawDesk starts drawing cancelTile (selected > 1).
     */
    private void advanceAutoPlay(boolean increase) {
        if (127 == this.deskInfo.selected) {
            this.deskInfo.selected = 1;
        }
        if (increase) {
            this.deskInfo.selected++;
        } else {
            this.deskInfo.selected = 0;
        }
    }

    /**
     * Raises the tile under the finger and lowers every other tile in the hand, then records the
     * touch-down y, the raised index in gangSeat and the time for handleCardRelease. If no tile is
     * hit, every tile is lowered and gangSeat keeps its old value, which is -1 after a finished
     * release.
     */
    private void selectCardAt(float x, float y) {
        // i is a byte like the other hand indices. The loop covers only the first handCount
        // entries of handTiles.
        for (byte i = 0; i < this.deskInfo.seats[0].handCount; i = (byte) (i + 1)) {
            if (TableRenderer.isInsideTile((Tile) this.deskInfo.seats[0].handTiles.get(i), x, y)) {
                this.deskInfo.touchDownY = (short) y;
                ((Tile) this.deskInfo.seats[0].handTiles.get(i)).y = (short) (this.gameConfig.hand0Y + 6 - Config.touchOffset);
                this.deskInfo.gangSeat = i;
                this.deskInfo.startTime = System.currentTimeMillis();
            } else {
                ((Tile) this.deskInfo.seats[0].handTiles.get(i)).y = (short) (this.gameConfig.hand0Y + 6);
            }
        }
    }

    /**
     * button is the id from MenuButton.getId(), and -1 means the button was disabled. Every
     * real action first clears the option buttons, the pending state and the countdown, so a late
     * timer timeout cannot send a second reply.
     */
    private void handleButtonClick(short button) {
        Log.print("Touch id :" + button);
        if (-1 == button) {
            Log.print("点击的按钮处于不可点击状态");
        } else {
            // The pending button index is cleared at once, so later move or up events cannot fire
            // the same button again.
            this.deskInfo.lastCard = -1;
            switch (button) {
                // Button id 2 answers a claim on the tile in boardSprite with operation code 8,
                // but only if hasTwoOf finds two matching tiles in the hand. Otherwise it falls
                // back to a pass so the server still gets a reply.
                case 2:
                    this.deskInfo.canChi = false;
                    this.deskInfo.canDiscard = false;
                    this.timer.stop();
                    this.deskInfo.drawn = false;
                    if (TableRenderer.hasTwoOf(this.deskInfo.boardSprite.getRawByte(), this.deskInfo.seats[0])) {
                        this.sender.send(this.packetBuilder.buildOptMsg(this.deskInfo.seats[0].serverSeat, (byte) 8, this.deskInfo.boardSprite.getRawByte()));
                        break;
                    }
                    Log.print("出错,后台给用户发送了可碰操作码,客户端不能碰牌,直接发过!");
                    this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                    break;
                // Button id 3. A hand whose size is not 3n + 2 is claiming someone else's discard,
                // which needs three matching tiles and is sent as operation 16. A 3n + 2 hand is
                // on its own turn, and the possible choices are collected instead. Example:
                // handCount 13 gives (13 - 2) % 3 = 2 and takes the claim path. handCount 14 gives
                // 0 and takes the choice path.
                case 3: {
                    this.deskInfo.canChi = false;
                    this.deskInfo.canDiscard = false;
                    this.timer.stop();
                    this.deskInfo.drawn = false;
                    if ((this.deskInfo.seats[0].handCount - 2) % 3 != 0) {
                        if (TableRenderer.hasThreeOf(this.deskInfo.boardSprite.getRawByte(), this.deskInfo.seats[0])) {
                            this.sender.send(this.packetBuilder.buildOptMsg(this.deskInfo.seats[0].serverSeat, (byte) 16, this.deskInfo.boardSprite.getRawByte()));
                            break;
                        }
                        Log.print("出错,后台给用户发送了可杠操作码,客户端不能杠牌,直接发过!");
                        this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                        break;
                    }
                    // collectSetSlots marks the possible choices as visible entries in
                    // showGang.slots and returns how many there are.
                    byte gangCount = TableRenderer.collectSetSlots(this.deskInfo);
                    Log.print("可以杠牌的方式有：" + gangCount);
                    // With more than one choice the picker opens under a countdown in state 30. If
                    // it expires, onTimerTimeout case 30 discards or passes and closes the picker.
                    // drawn has to be true for both the countdown drawing and the timeout to act.
                    if (gangCount > 1) {
                        this.deskInfo.showGang.active = true;
                        this.deskInfo.showDiscard = true;
                        this.deskInfo.showTime.visible = true;
                        this.timer.duration = 15;
                        this.timer.state = 30;
                        this.timer.start();
                        this.deskInfo.drawn = true;
                        break;
                    }
                    // i is declared outside the loop so the check below can tell whether the loop
                    // ran off the end.
                    byte i;
                    // With zero or one choice, the first visible entry is sent directly as its
                    // state (the operation code) and its tile byte.
                    for (i = 0; i < this.deskInfo.showGang.slots.size(); i++) {
                        if (((PositionedSprite) this.deskInfo.showGang.slots.get(i)).visible) {
                            this.sender.send(this.packetBuilder.buildOptMsg(this.deskInfo.seats[0].serverSeat, ((PositionedSprite) this.deskInfo.showGang.slots.get(i)).state, ((PositionedSprite) this.deskInfo.showGang.slots.get(i)).getRawByte()));
                            break;
                        }
                    }
                    // No visible entry was found. The countdown restarts in state 0 with canDiscard
                    // set, so when it expires the timeout discards the last tile instead of
                    // leaving the turn hanging.
                    if (this.deskInfo.showGang.slots.size() == i) {
                        Log.print("出错，没有找到要杠的牌,直接发过");
                        this.deskInfo.showTime.visible = true;
                        this.timer.duration = 15;
                        this.timer.state = 0;
                        this.timer.start();
                        this.deskInfo.drawn = true;
                        this.deskInfo.canDiscard = true;
                    }
                    break;
                }
                // Button id 4 branches on discardSeat. Value 1 sends operation 128 in a hand-built
                // cmd 7 message. Values 2 and 3 only show the tip text, and with value 2 a hand
                // that is not 3n + 2 also sends a pass.
                case 4:
                    if (1 == this.deskInfo.discardSeat) {
                        this.deskInfo.canChi = false;
                        this.deskInfo.canDiscard = false;
                        this.timer.stop();
                        this.deskInfo.drawn = false;
                        // The message is built by hand rather than through packetBuilder. target
                        // -1 and the seat and check fields mirror what the option message
                        // supplied.
                        byte seat = this.deskInfo.seats[0].serverSeat;
                        NetMessage netMessage = new NetMessage();
                        netMessage.cmd = 7;
                        netMessage.target = -1;
                        netMessage.seat = seat;
                        // checkCode is whatever dealMsg case 6 stored from the most recent option
                        // message.
                        netMessage.check = this.packetBuilder.checkCode;
                        // 8388608 is 128 << 16. The operation type sits in the upper 16 bits of
                        // valueA, and dealMsg case 7 reads it back with valueA >> 16 as type 128.
                        netMessage.valueA = 8388608;
                        // msgIndex is shared by every hand-built message. The remainder modulo
                        // 65535 is cast to short, so values from 32768 to 65534 go out as negative
                        // numbers. Example: 40000 is sent as -25536.
                        netMessage.index = (short) (Config.msgIndex++ % 65535);
                        Log.print("send.index = " + netMessage.index);
                        Log.print("cmd=7 check=" + this.packetBuilder.checkCode);
                        this.sender.send(BitmapLoader.encode(netMessage));
                    } else if (2 == this.deskInfo.discardSeat) {
                        if ((this.deskInfo.seats[0].handCount - 2) % 3 != 0) {
                            this.deskInfo.canChi = false;
                            this.deskInfo.canDiscard = false;
                            this.timer.stop();
                            this.deskInfo.drawn = false;
                            this.deskInfo.lastText = "您的番数不够,不能胡牌";
                            this.tipView.visible = true;
                            this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                        } else {
                            this.deskInfo.lastText = "您的番数不够,不能胡牌";
                            this.tipView.visible = true;
                        }
                    } else if (3 == this.deskInfo.discardSeat) {
                        this.deskInfo.lastText = "您的番数不够,不能胡牌";
                        this.tipView.visible = true;
                    }
                    // Whichever discardSeat branch ran, the button goes to state 2. selectButtonAt
                    // stops on a state 2 button without selecting it, so it cannot be pressed
                    // again.
                    this.deskInfo.huButton.setState((byte) 2);
                    break;
                // Button id 5 passes. If canDiscard is still set, it is the player's own turn, so
                // the countdown keeps running and its timeout can still discard. Otherwise the
                // countdown is stopped.
                case 5:
                    this.deskInfo.canChi = false;
                    this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                    if (!this.deskInfo.canDiscard) {
                        this.timer.stop();
                        this.deskInfo.drawn = false;
                    }
                    break;
                // Button id 6 sends ready. hasWon set to true makes drawDesk show the animated
                // text for waiting on other players, and initialized set to false stops drawDesk
                // drawing Begin and Back.
                case 6:
                    this.deskInfo.canChi = false;
                    this.timer.stop();
                    this.deskInfo.drawn = false;
                    this.deskInfo.initialized = false;
                    this.deskInfo.beginButton.setVisible(false);
                    this.deskInfo.changeDeskButton.setVisible(false);
                    this.deskInfo.backButton.setVisible(false);
                    this.deskInfo.hasWon = true;
                    this.waitTick = 0;
                    this.deskInfo.discardTiles[0].visible = true;
                    // The ping goes last: the round it starts clears these flags again.
                    this.sender.send(GameMsgBuilder.buildReady(this.deskInfo.seats[0].serverSeat));
                    break;
                // Button id 7 continues after a round. These are the same steps as onTimerTimeout
                // case 10, which runs when the player lets the post-round countdown expire
                // instead.
                case 7:
                    this.deskInfo.canChi = false;
                    this.timer.stop();
                    this.deskInfo.drawn = false;
                    // paused is set by onRoundStart and cleared by dealMsg case 9. While it is set
                    // a new round has already begun, so the table is not reset and no ready is
                    // sent.
                    if (!this.deskInfo.paused) {
                        this.deskInfo.reInit(this.gameConfig);
                        try {
                            // Short pause after reInit before the buttons are hidden and ready
                            // goes out.
                            Thread.sleep(30L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    this.deskInfo.beginButton.setVisible(false);
                    this.deskInfo.continueButton.setVisible(false);
                    this.deskInfo.changeDeskButton.setVisible(false);
                    this.deskInfo.backButton.setVisible(false);
                    this.deskInfo.animating = false;
                    // inRound makes drawDesk show the animated text for waiting on the others to
                    // restart.
                    this.deskInfo.inRound = true;
                    this.waitTick = 0;
                    // Returning the timer to state 0 means the post-round countdown (state 10) no
                    // longer selects its continuation branch.
                    this.timer.state = 0;
                    this.deskInfo.discardTiles[0].visible = true;
                    if (!this.deskInfo.paused) {
                        this.sender.send(GameMsgBuilder.buildReady(this.deskInfo.seats[0].serverSeat));
                    }
                    break;
                // Button id 12 asks for a different desk with cmd 852. lockedSeat and seziShown
                // mark the change as pending, and seziShown also drives the animated text for the
                // desk change.
                case 12: {
                    this.deskInfo.canChi = false;
                    this.timer.stop();
                    this.deskInfo.drawn = false;
                    Log.print("发送换桌指令！");
                    this.deskInfo.lockedSeat = true;
                    byte seat = this.deskInfo.seats[0].serverSeat;
                    NetMessage msg = new NetMessage();
                    msg.cmd = 852;
                    msg.target = -1;
                    msg.seat = seat;
                    msg.index = (short) (Config.msgIndex++ % 65535);
                    Log.print("send.index=" + msg.index + " cmd=" + msg.cmd + " seat=" + seat);
                    this.deskInfo.seziShown = true;
                    this.deskInfo.beginButton.setVisible(false);
                    this.deskInfo.continueButton.setVisible(false);
                    this.deskInfo.changeDeskButton.setVisible(false);
                    this.deskInfo.backButton.setVisible(false);
                    // Records which button set was showing. inGang false means the Begin set was
                    // up, and inGang true means the Continue set. When the desk-change toast ends,
                    // drawDesk restores the matching set from inGang.
                    if (this.deskInfo.initialized) {
                        this.deskInfo.initialized = false;
                        this.deskInfo.inGang = false;
                    }
                    if (this.deskInfo.animating) {
                        this.deskInfo.animating = false;
                        this.deskInfo.inRound = false;
                        this.deskInfo.inGang = true;
                    }
                    this.waitTick = 0;
                    this.timer.state = 0;
                    // Sent last: the new desk's seat message (dealMsg case 3) reads seziShown.
                    this.sender.send(BitmapLoader.encode(msg));
                    break;
                }
                // Button id 13 leaves the desk. The back button is returned to its normal state
                // before the sender takes over.
                case 13:
                    this.deskInfo.canChi = false;
                    this.deskInfo.backButton.setState((byte) 0);
                    this.sender.leaveDesk();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only while the kong picker is drawn (showDiscard). It finds the first visible entry under
     * the finger and stores its index in lastSeat, or -1 if none is hit. Example: three entries
     * and no hit leave i at 3, which equals itemCount, so lastSeat becomes -1.
     */
    private void selectGangAt(float x, float y) {
        if (this.deskInfo.showDiscard) {
            byte itemCount = (byte) this.deskInfo.showGang.slots.size();
            byte i = 0;
            while (true) {
                if (i >= itemCount) {
                    break;
                } else if (((PositionedSprite) this.deskInfo.showGang.slots.get(i)).visible && TableRenderer.isInsideTile((Tile) this.deskInfo.showGang.slots.get(i), x, y)) {
                    this.deskInfo.lastSeat = i;
                    break;
                } else {
                    i = (byte) (i + 1);
                }
            }
            if (i == itemCount) {
                this.deskInfo.lastSeat = -1;
            }
            Log.print("selectGang = " + this.deskInfo.lastSeat);
            return;
        }
        this.deskInfo.lastSeat = -1;
    }

    /**
     * Called on move with lastSeat already valid. If the finger leaves the chosen entry the choice
     * is dropped, so lifting the finger sends nothing.
     */
    private void deselectGangIfMiss(float x, float y) {
        if (!TableRenderer.isInsideTile((Tile) this.deskInfo.showGang.slots.get(this.deskInfo.lastSeat), x, y)) {
            this.deskInfo.lastSeat = -1;
        }
    }

    /**
     * Only while the option buttons are shown (canChi). The first visible button under the finger
     * decides: state 2 ends the search with no selection, and state 0 is selected and pressed into
     * state 1. A button already in state 1 is passed over. If nothing matches, lastCard keeps its
     * current value, which is -1 after a handled click.
     */
    private void selectButtonAt(float x, float y) {
        if (this.deskInfo.canChi) {
            short buttonCount = (short) this.deskInfo.buttons.size();
            for (short i = 0; i < buttonCount; i++) {
                MenuButton button = (MenuButton) this.deskInfo.buttons.get(i);
                Log.print("visible = " + button.isVisible() + "state = " + button.getState() + "x = " + button.getX() + "y = " + button.getY() + "width = " + button.getWidth() + "height = " + button.getHeight() + "touchx = " + x + "touchy = " + y + "\n");
                if (button.isVisible() && TableRenderer.isInsideRect(button.getX(), button.getY(), button.getWidth(), button.getHeight(), x, y)) {
                    if (2 == button.getState()) {
                        break;
                    }
                    if (button.getState() == 0) {
                        this.deskInfo.lastCard = i;
                        button.setState((byte) 1);
                        break;
                    }
                }
            }
            Log.print("selectButton = " + this.deskInfo.lastCard);
            return;
        }
        // With no option buttons showing, any pending selection is cleared. onTouch relies on this
        // before it tests the Begin, Continue, Change desk and Back buttons.
        this.deskInfo.lastCard = -1;
    }

    /**
     * On move inside the hand row, the raise slides to whichever other tile the finger is over,
     * and the touch-down point and time are stamped again. The tile that is already raised is
     * never touched here, so it stays up while the finger is still on it.
     */
    private void dragCardAt(float x, float y) {
        if (y > this.gameConfig.hand0Y + 6 - Config.touchOffset) {
            for (byte i = 0; i < this.deskInfo.seats[0].handCount; i = (byte) (i + 1)) {
                if (this.deskInfo.gangSeat != i) {
                    if (TableRenderer.isInsideTile((Tile) this.deskInfo.seats[0].handTiles.get(i), x, y)) {
                        ((Tile) this.deskInfo.seats[0].handTiles.get(i)).y = (short) (this.gameConfig.hand0Y + 6 - Config.touchOffset);
                        this.deskInfo.touchDownY = (short) y;
                        this.deskInfo.gangSeat = i;
                        this.deskInfo.startTime = System.currentTimeMillis();
                    } else {
                        ((Tile) this.deskInfo.seats[0].handTiles.get(i)).y = (short) (this.gameConfig.hand0Y + 6);
                    }
                }
            }
        }
    }

    @Override
    public final void onReset() {
    }

    /**
     * Acts only while drawn is set, so a countdown stopped by a button, a release or a new message
     * has no effect. After any branch the timer goes back to state 0, drawn is cleared and the
     * timer is stopped.
     */
    @Override
    public final void onTimerTimeout(byte state) {
        try {
            Log.print("计时器超时! type = " + state);
            if (this.deskInfo.drawn) {
                switch (state) {
                    // State 0, the turn or claim countdown. If a discard is due the last hand tile
                    // (index handCount - 1) is played after a pass. Otherwise only the pass is
                    // sent. Each timeout also advances the auto-play counter.
                    case 0:
                        this.deskInfo.canChi = false;
                        if (this.deskInfo.canDiscard && (this.deskInfo.seats[0].handCount - 2) % 3 == 0) {
                            this.deskInfo.canDiscard = false;
                            this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                            this.deskInfo.discardSlot = (byte) (this.deskInfo.seats[0].handCount - 1);
                            this.sender.send(this.packetBuilder.buildPlayCard(this.deskInfo.seats[0].serverSeat, ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.seats[0].handCount - 1)).getRawByte()));
                            advanceAutoPlay(true);
                        } else {
                            this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                            advanceAutoPlay(true);
                        }
                        break;
                    // State 10, the post-round countdown: the same steps as button 7 run, so the
                    // next round is requested without a tap.
                    case 10:
                        this.deskInfo.reInit(this.gameConfig);
                        // The InterruptedException this sleep can throw is caught by the outer
                        // handler.
                        Thread.sleep(30L);
                        this.deskInfo.beginButton.setVisible(false);
                        this.deskInfo.continueButton.setVisible(false);
                        this.deskInfo.changeDeskButton.setVisible(false);
                        this.deskInfo.backButton.setVisible(false);
                        this.deskInfo.animating = false;
                        this.deskInfo.inRound = true;
                        this.waitTick = 0;
                        this.sender.send(GameMsgBuilder.buildReady(this.deskInfo.seats[0].serverSeat));
                        break;
                    // State 30, the kong picker: with a 3n + 2 hand the last tile is discarded,
                    // otherwise only a pass is sent, and the picker is closed and its selection
                    // cleared.
                    case 30:
                        if ((this.deskInfo.seats[0].handCount - 2) % 3 == 0) {
                            this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                            this.sender.send(this.packetBuilder.buildPlayCard(this.deskInfo.seats[0].serverSeat, ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.seats[0].handCount - 1)).getRawByte()));
                        } else {
                            this.sender.send(this.packetBuilder.buildPass(this.deskInfo.seats[0].serverSeat));
                        }
                        this.deskInfo.showDiscard = false;
                        this.deskInfo.lastSeat = -1;
                        advanceAutoPlay(true);
                        break;
                    default:
                        break;
                }
                this.timer.state = 0;
                this.deskInfo.drawn = false;
                this.timer.stop();
            }
        } catch (Exception e) {
            Log.print("Exception in desk doEvent_step err:" + e.toString() + "type =" + state);
        }
    }

    @Override
    public final void onAction(byte state, byte who) {
        // State 1 reports players who left. who holds the seat bits of those still present, so 15
        // - who masked to four bits gives the bits of those who left. Example: who 13 (binary
        // 1101) gives 2, so only seat bit 2 left.
        if (1 == state) {
            Log.print("询问游戏是否开始");
            String canceluser = "";
            byte seatindex = BitmapLoader.seatIndexOf((byte) (15 - who), this.deskInfo.seats[0].serverSeat);
            Log.print("userQuit seatindex = " + seatindex + " seat = " + who);
            // The names are gathered only when seatIndexOf of the whole mask is not 0.
            if (seatindex != 0) {
                // Only the low 4 bits count as seats. The loop below tests bits 1, 2, 4 and 8.
                byte quitSeats = (byte) (15 - who & 0xf);
                byte seatBit = 1;
                for (byte i = 0; i < 4; i++) {
                    if ((quitSeats & seatBit) > 0) {
                        byte quitIndex = BitmapLoader.seatIndexOf(seatBit, this.deskInfo.seats[0].serverSeat);
                        // Each leaving seat's title is appended with a trailing comma, in bit
                        // order 1, 2, 4 and 8.
                        canceluser = canceluser + this.deskInfo.seats[quitIndex].title + ",";
                    }
                    seatBit *= 2;
                }
            }
            this.deskInfo.lastText = "用户" + canceluser + "退出了游戏";
            // Every other seat (1 to 3) is marked empty, so drawDesk stops drawing them. Seat 0,
            // the player's own, stays.
            for (byte i = 1; i < 4; i = (byte) (i + 1)) {
                this.deskInfo.seats[i].occupied = false;
            }
            this.tipView.visible = true;
            return;
        }
        // State 2 reports seats without enough coins, using the same 15 - who mask as state 1.
        if (2 == state) {
            String notifyusername = " ";
            byte noMoneySeat = (byte) (15 - who & 0xf);
            Log.print("noMoneySeat = " + noMoneySeat);
            // The player's own bit is in the mask. The tip is shown, any scoreboard is closed with
            // pending 3 and the sender hides the desk.
            if ((this.deskInfo.seats[0].serverSeat & noMoneySeat) == this.deskInfo.seats[0].serverSeat) {
                this.deskInfo.lastText = "您的金币不够房间下限,退出了房间!";
                this.tipView.visible = true;
                if (this.zhanJiView != null) {
                    this.zhanJiView.finished = true;
                    this.zhanJiView.pending = 3;
                    this.deskInfo.ready = true;
                }
                this.sender.hide();
            } else {
                if (noMoneySeat > 0) {
                    for (byte i = 0; i < 4; i++) {
                        byte seatBit = (byte) (1 << i);
                        if (seatBit != this.deskInfo.seats[0].serverSeat && (noMoneySeat & seatBit) == seatBit) {
                            // Converts the seat bit position i into a table index relative to the
                            // player. Example: own seat number 1 and i 3 give (1 + 4 - 3) % 4 = 2.
                            byte seatindex = (byte) ((BitmapLoader.toSeatNumber(this.deskInfo.seats[0].serverSeat) + 4 - i) % 4);
                            notifyusername = notifyusername + this.deskInfo.seats[seatindex].title + "  ";
                        }
                    }
                }
                this.deskInfo.lastText = "用户" + notifyusername + "的金币不够房间下限,退出了房间";
                this.tipView.visible = true;
            }
        } else if (3 == state) {
            this.deskInfo.lastText = "游戏开始了";
            this.deskInfo.initialized = false;
            this.deskInfo.beginButton.setVisible(false);
            this.deskInfo.changeDeskButton.setVisible(false);
            this.deskInfo.backButton.setVisible(false);
            this.deskInfo.hasWon = false;
            this.deskInfo.inRound = false;
            this.tipView.visible = true;
        }
    }

    /**
     * A new round is starting. This closes any open scoreboard, hides the leftover end-of-round
     * state and starts the wall stack animation with canGang. dice is stored as the packed dice
     * word that onCardsDealt and drawRoll unpack later.
     */
    @Override
    public final void onRoundStart(int dice) {
        // pending 3 marks a forced close, which scoreClosed ignores, so no post-round buttons come
        // back.
        if (this.zhanJiView != null) {
            Log.print("游戏开始了，战绩关闭");
            this.zhanJiView.finished = true;
            this.zhanJiView.pending = 3;
            this.deskInfo.ready = true;
        }
        this.deskInfo.wallTile.visible = false;
        // paused tells button 7 that a new round is under way, so it must not reset the table or
        // send ready.
        this.deskInfo.paused = true;
        this.deskInfo.hasWon = false;
        this.timer.state = 0;
        for (byte i = 0; i < 4; i = (byte) (i + 1)) {
            this.deskInfo.discardTiles[i].visible = false;
        }
        // animating means the post-round buttons were up. They are hidden and the type-10
        // countdown is stopped, so its timeout cannot send a second ready.
        if (this.deskInfo.animating) {
            this.deskInfo.animating = false;
            this.deskInfo.continueButton.setVisible(false);
            this.deskInfo.beginButton.setVisible(false);
            this.deskInfo.changeDeskButton.setVisible(false);
            this.deskInfo.backButton.setVisible(false);
            this.timer.stop();
            this.deskInfo.drawn = false;
        }
        this.deskInfo.inRound = false;
        this.deskInfo.round = dice;
        this.deskInfo.canGang = true;
        this.sender.playSound((short) 289);
        // For a robot player the wall animation runs to its end right here, until a callback
        // clears canGang. For others drawDesk advances it one step per frame.
        while (this.deskInfo.isRobot && this.deskInfo.canGang) {
            this.tileAnimator.updateStack(this.deskInfo.wallTiles);
        }
    }

    /**
     * Paints one frame from deskInfo. The layers go from the background through the wall, seats,
     * dice, highlight, pickers, buttons and countdown up to the toasts and chat, and later layers
     * cover earlier ones. It also ends timed states: the 5 s menu, the 2 s operation toast, the
     * desk-change steps and the 3 s chat.
     */
    public final void drawDesk(Canvas canvas) {
        try {
            // Nothing is drawn while dealMsg case 7 has resetting set, so no frame shows a
            // half-applied operation.
            if (!this.deskInfo.resetting) {
                // All layout is in design coordinates scaled by scaleMatrix. onTouch divides touch
                // points by scaleX and scaleY to reach the same space.
                canvas.setMatrix(this.deskInfo.scaleMatrix);
                canvas.setDrawFilter(this.drawFilter);
                Sprite background = this.deskInfo.gameBgTile;
                MenuButton ruleButton = this.deskInfo.ruleButton;
                try {
                    if (background != null && background.image != null && !background.image.isRecycled()) {
                        canvas.save();
                        // The background is stretched by a further 2.6666667 by 2.25 on top of the
                        // table scale. Example: an image 480 wide covers 1280 design units.
                        canvas.scale(2.6666667F, 2.25F);
                        canvas.drawBitmap(background.image, background.x, background.y, null);
                        canvas.restore();
                    }
                    if (ruleButton != null) {
                        canvas.save();
                        canvas.scale(1.0F, 1.0F);
                        canvas.drawBitmap(ruleButton.getImage(), ruleButton.getX(), ruleButton.getY(), null);
                        canvas.restore();
                    }
                } catch (Exception ex) {
                    // In screenMode 1 a failure here may leave the matrix changed, so a plain
                    // scale matrix is installed to keep the later layers at the right size.
                    if (1 == Config.screenMode) {
                        Matrix matrix = new Matrix();
                        matrix.setScale(Config.scaleX, Config.scaleY);
                        canvas.setMatrix(matrix);
                    }
                    Log.print("Exception in DrawBackGround err:" + ex.toString());
                }
                // For a human player the wall animation advances one step per frame until
                // onGiveComplete clears canGang.
                if (this.deskInfo.canGang && !this.deskInfo.isRobot) {
                    this.tileAnimator.updateStack(this.deskInfo.wallTiles);
                }
                StackAnimator.drawTiles(canvas, this.deskInfo.wallTiles);
                // The deal animation steps once per frame while canHu is set. scoreD is its start
                // position, and the banker's relative seat picks the direction.
                if (this.deskInfo.canHu) {
                    this.tileAnimator.updateStackGive(this.deskInfo.scoreD, BitmapLoader.seatIndexOf(this.deskInfo.shownFlag, this.deskInfo.seats[0].serverSeat), this.deskInfo.wallTiles, this.deskInfo.seats);
                }
                // clock in the top left corner
                try {
                    // Wall clock in 24-hour form with zero padding. Example: 9:05 is drawn as
                    // 09:05.
                    Calendar calendar = Calendar.getInstance();
                    byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                    byte minute = (byte) calendar.get(Calendar.MINUTE);
                    Paint paint = new Paint();
                    paint.setTextSize(24.0F);
                    paint.setColor(Color.YELLOW);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    String time;
                    if (hour < 10) {
                        time = "0" + Byte.toString(hour) + ":";
                    } else {
                        time = Byte.toString(hour) + ":";
                    }
                    canvas.drawText(minute < 10 ? time + "0" + Byte.toString(minute) : time + Byte.toString(minute), 90.0F, 22.0F, paint);
                } catch (Exception ex) {
                    Log.print("Exception in draw\tTimer err:" + ex.toString());
                }
                // Seats are drawn from 3 down to 0 so the player's own seat ends up on top. Empty
                // or missing seats are skipped.
                for (byte i = 3; i >= 0; i = (byte) (i + -1)) {
                    if (!(this.deskInfo.seats[i] == null || !this.deskInfo.seats[i].occupied)) {
                        DeskPainter.drawSeat(canvas, this.deskInfo.seats[i], i);
                    }
                }
                if (this.deskInfo.wallTileShown) {
                    Tile laizi = this.deskInfo.tableSprite;
                    if (laizi != null) {
                        try {
                            if (laizi.visible && laizi.image != null && !laizi.image.isRecycled()) {
                                canvas.drawBitmap(laizi.image, laizi.x, laizi.y, null);
                            }
                        } catch (Exception ex) {
                            Log.print("Exception in drawLaizipi err:" + ex.toString());
                        }
                    }
                }
                // One marker per seat, hidden at round start and shown for seat 0 by buttons 6 and
                // 7.
                for (byte i = 0; i < 4; i = (byte) (i + 1)) {
                    if (this.deskInfo.discardTiles[i].visible) {
                        canvas.drawBitmap(this.deskInfo.discardTiles[i].image, this.deskInfo.discardTiles[i].x, this.deskInfo.discardTiles[i].y, null);
                    }
                }
                // The dice roll is drawn while canPeng is set. round holds the packed dice value
                // that onRoundStart stored.
                if (this.deskInfo.canPeng && !this.deskInfo.isRobot) {
                    this.tileAnimator.drawRoll(canvas, this.deskInfo.round, this.deskInfo.diceFaces, this.deskInfo.diceBitmaps);
                }
                // The auto-play cancel marker shows while chiAvailable is set or the timeout
                // counter is above 1.
                if (this.deskInfo.chiAvailable || this.deskInfo.selected > 1) {
                    Sprite cancelTile = this.deskInfo.cancelTile;
                    if (cancelTile != null) {
                        try {
                            if (cancelTile.image != null && !cancelTile.image.isRecycled()) {
                                canvas.drawBitmap(cancelTile.image, cancelTile.x, cancelTile.y, null);
                            }
                        } catch (Exception ex) {
                            Log.print("Exception in drawCancelTuoGuan err:" + ex.toString());
                        }
                    }
                }
                // Highlights the tile just played, with an animated frame behind the tile.
                if (this.deskInfo.ownTurn) {
                    Tile outCard = this.deskInfo.boardSprite;
                    AnimationFrames frames = this.deskInfo.outAnimation;
                    try {
                        if (outCard.visible && outCard.image != null && !outCard.image.isRecycled()) {
                            // The highlight frame advances at most once per interval, whatever the
                            // frame rate. index keeps growing and is wrapped with % frameCount
                            // when it is used.
                            if (System.currentTimeMillis() - frames.startTime >= frames.duration) {
                                frames.index++;
                                frames.startTime = System.currentTimeMillis();
                            }
                            short top;
                            short left;
                            // flags picks the offset of the highlight frame from the tile, one
                            // pair per table side. Any other value puts the frame at 0, 0.
                            switch (frames.flags) {
                                case 0:
                                    left = (short) (outCard.x - 26);
                                    top = (short) (outCard.y - 15);
                                    break;
                                case 1:
                                    left = (short) (outCard.x - 17);
                                    top = (short) (outCard.y - 23);
                                    break;
                                case 2:
                                    left = (short) (outCard.x - 28);
                                    top = (short) (outCard.y - 17);
                                    break;
                                case 3:
                                    left = (short) (outCard.x - 19);
                                    top = (short) (outCard.y - 23);
                                    break;
                                default:
                                    top = 0;
                                    left = 0;
                                    break;
                            }
                            // In screenMode 1 the highlight and tile are drawn with an identity
                            // matrix, so their coordinates are raw screen pixels. save before
                            // setMatrix lets restore bring the scaled matrix back.
                            if (1 == Config.screenMode) {
                                canvas.save();
                                Matrix matrix = new Matrix();
                                matrix.setScale(1.0F, 1.0F);
                                canvas.setMatrix(matrix);
                            }
                            // Example: index 7 with four frames shows frame 3.
                            canvas.drawBitmap(frames.frames[frames.index % frames.frameCount], left, top, null);
                            canvas.drawBitmap(outCard.image, outCard.x, outCard.y, null);
                            if (1 == Config.screenMode) {
                                canvas.restore();
                            }
                        }
                    } catch (Exception ex) {
                        // An exception may skip the restore above, so the scaled matrix is set
                        // again by hand.
                        if (1 == Config.screenMode) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(Config.scaleX, Config.scaleY);
                            canvas.setMatrix(matrix);
                        }
                        Log.print("Exception in drawOutCard err:" + ex.toString());
                    }
                }
                if (this.deskInfo.showDiscard) {
                    DeskPainter.drawGangChoices(canvas, this.deskInfo);
                }
                // The claim and option buttons are drawn only while canChi is set, the same flag
                // that gates selectButtonAt.
                if (this.deskInfo.canChi) {
                    DeskPainter.drawButtons(canvas, this.deskInfo.buttons);
                }
                if (this.deskInfo.drawn) {
                    BetState countdown = this.deskInfo.showTime;
                    try {
                        if (countdown.visible) {
                            Paint paint = new Paint();
                            paint.setTextSize(38.0F);
                            paint.setColor(Color.WHITE);
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                            // Example: remaining 12 shows 12 in white, 7 shows 07 in white and 3
                            // shows 03 in red.
                            canvas.drawBitmap(countdown.image, countdown.x, countdown.y, null);
                            // Values below 10 get a leading zero. Below 5 the text turns red.
                            if (countdown.remaining < 10) {
                                if (countdown.remaining < 5) {
                                    paint.setColor(Color.RED);
                                }
                                canvas.drawText("0" + Byte.toString(countdown.remaining), countdown.textX, countdown.textY, paint);
                            } else {
                                canvas.drawText(Byte.toString(countdown.remaining), countdown.textX, countdown.textY, paint);
                            }
                        }
                    } catch (Exception ex) {
                        Log.print("Exception in drawTimer err:" + ex.toString());
                    }
                }
                // Shows lastText. Many handlers set visible, and nothing in this class clears it.
                if (this.tipView.visible) {
                    try {
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(32.0F);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        this.tipView.draw(canvas, this.deskInfo.lastText, paint);
                    } catch (Exception ex) {
                        Log.print("Exception in drawTips err:" + ex.toString());
                    }
                }
                // Begin and Back appear after the player joins a table (initialized). Continue and
                // Back appear after a round (animating). The change-desk button appears with
                // either set, but only while it is visible.
                if (this.deskInfo.initialized) {
                    canvas.drawBitmap(this.deskInfo.beginButton.getImage(), this.deskInfo.beginButton.getX(), this.deskInfo.beginButton.getY(), null);
                    canvas.drawBitmap(this.deskInfo.backButton.getImage(), this.deskInfo.backButton.getX(), this.deskInfo.backButton.getY(), null);
                }
                if (this.deskInfo.animating) {
                    canvas.drawBitmap(this.deskInfo.continueButton.getImage(), this.deskInfo.continueButton.getX(), this.deskInfo.continueButton.getY(), null);
                    canvas.drawBitmap(this.deskInfo.backButton.getImage(), this.deskInfo.backButton.getX(), this.deskInfo.backButton.getY(), null);
                }
                if ((this.deskInfo.initialized || this.deskInfo.animating) && this.deskInfo.changeDeskButton.isVisible()) {
                    canvas.drawBitmap(this.deskInfo.changeDeskButton.getImage(), this.deskInfo.changeDeskButton.getX(), this.deskInfo.changeDeskButton.getY(), null);
                }
                // Example: waitTick 0 to 19 draws no dots, 20 to 39 one dot, 40 to 59 two and 60
                // to 79 three.
                if (this.deskInfo.hasWon) {
                    if (this.waitTick / 20 == 0) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户进入游戏");
                    } else if (1 == this.waitTick / 20) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户进入游戏.");
                    } else if (2 == this.waitTick / 20) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户进入游戏..");
                    } else if (3 == this.waitTick / 20) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户进入游戏...");
                    }
                    // Counts up to 79 and then returns to 0. Example: 45 becomes 46 and 79 becomes
                    // 0.
                    this.waitTick = (byte) (79 != this.waitTick ? this.waitTick + 1 : 0);
                }
                if (this.deskInfo.inRound) {
                    if (this.waitTick / 20 == 0) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户重新开局");
                    } else if (1 == this.waitTick / 20) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户重新开局.");
                    } else if (2 == this.waitTick / 20) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户重新开局..");
                    } else if (3 == this.waitTick / 20) {
                        DeskPainter.drawCenterText(canvas, "等待其他用户重新开局...");
                    }
                    this.waitTick = (byte) (79 != this.waitTick ? this.waitTick + 1 : 0);
                }
                // The compass is visible from dealMsg case 4 until the next round start, or until
                // an all-zero score summary.
                if (this.deskInfo.wallTile.visible) {
                    Sprite compass = this.deskInfo.wallTile;
                    byte banker = this.deskInfo.shownFlag;
                    try {
                        if (compass.image != null && !compass.image.isRecycled()) {
                            canvas.drawBitmap(compass.image, compass.x, compass.y, null);
                            // shownFlag 0 means no banker has been announced, so only the compass
                            // image is drawn.
                            if (banker != 0) {
                                Paint paint = new Paint();
                                paint.setColor(Color.YELLOW);
                                paint.setTextSize(24.0F);
                                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                                // One character of the fixed direction string, chosen by the
                                // banker's seat number, labels the banker.
                                String text = "庄家:" + "南西北东北西南".charAt(BitmapLoader.toSeatNumber(banker));
                                canvas.drawText(text, compass.x + 15, compass.image.getHeight() + compass.y + 20, paint);
                            }
                        } else {
                            Log.print("compass is null!");
                        }
                    } catch (Exception ex) {
                        Log.print("Exception in drawCompass err:" + ex.toString());
                    }
                }
                // Shown only for multipliers above 1. Example: drawCount 2 draws the label
                // followed by × 2.
                if (this.deskInfo.drawCount > 1) {
                    Paint paint = new Paint();
                    paint.setColor(Color.YELLOW);
                    paint.setTextSize(30.0f);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawText("财富加倍 × " + this.deskInfo.drawCount, 550.0f, 280.0f, paint);
                }
                // lastAction is the relative seat whose turn it is, and -1 (set by dealMsg cases 2
                // and 9) hides the arrow. Seats 1 and 3 reuse the shared arrow rotated -90 and +90
                // degrees about 640, 300, seat 2 draws it unrotated and seat 0 uses its own
                // bitmap.
                if (this.deskInfo.lastAction >= 0) {
                    Bitmap guide = this.deskInfo.guideBitmap;
                    Bitmap guideSelf = this.deskInfo.guideBitmap0;
                    byte direction = this.deskInfo.lastAction;
                    try {
                        // save and restore keep the rotation from leaking into later layers.
                        canvas.save();
                        switch (direction) {
                            case 0:
                                canvas.drawBitmap(guideSelf, 611.0F, 315.0F, null);
                                break;
                            case 1:
                                canvas.rotate(-90.0F, 640.0F, 300.0F);
                                canvas.drawBitmap(guide, 615.0F, 240.0F, null);
                                break;
                            case 2:
                                canvas.drawBitmap(guide, 620.0F, 250.0F, null);
                                break;
                            case 3:
                                canvas.rotate(90.0F, 640.0F, 300.0F);
                                canvas.drawBitmap(guide, 625.0F, 240.0F, null);
                                break;
                            default:
                                break;
                        }
                        canvas.restore();
                    } catch (Exception ex) {
                        Log.print("Exception in drawDirect err:" + ex.toString());
                    }
                }
                // tingEnabled means the side menu is open. Otherwise only the closed-menu tab is
                // drawn.
                if (this.deskInfo.tingEnabled) {
                    Sprite windowOpen = this.deskInfo.windowOpenTile;
                    MenuButton chatButton = this.deskInfo.chatButton;
                    MenuButton tuoguanButton = this.deskInfo.tuoguanButton;
                    MenuButton settingButton = this.deskInfo.settingButton;
                    MenuButton zhanjiButton = this.deskInfo.zhanjiButton;
                    MenuButton hideButton = this.deskInfo.hideButton;
                    try {
                        if (windowOpen != null && windowOpen.image != null && !windowOpen.image.isRecycled()) {
                            canvas.drawBitmap(windowOpen.image, windowOpen.x, windowOpen.y, null);
                        }
                        if (chatButton != null) {
                            canvas.drawBitmap(chatButton.getImage(), chatButton.getX(), chatButton.getY(), null);
                        }
                        if (tuoguanButton != null) {
                            canvas.drawBitmap(tuoguanButton.getImage(), tuoguanButton.getX(), tuoguanButton.getY(), null);
                        }
                        if (settingButton != null) {
                            canvas.drawBitmap(settingButton.getImage(), settingButton.getX(), settingButton.getY(), null);
                        }
                        if (zhanjiButton != null) {
                            canvas.drawBitmap(zhanjiButton.getImage(), zhanjiButton.getX(), zhanjiButton.getY(), null);
                        }
                        if (hideButton != null) {
                            canvas.drawBitmap(hideButton.getImage(), hideButton.getX(), hideButton.getY(), null);
                        }
                    } catch (Exception ex) {
                        Log.print("Exception in DrawWindowOpen err:" + ex.toString());
                    }
                    // A menu opened through the tab (autoPlay set, frameTime stamped in onTouch)
                    // closes by itself 5000 ms later.
                    if (this.deskInfo.autoPlay && System.currentTimeMillis() - this.deskInfo.frameTime > 5000L) {
                        this.deskInfo.tingEnabled = false;
                    }
                } else {
                    Sprite windowClose = this.deskInfo.windowCloseTile;
                    if (windowClose != null) {
                        try {
                            if (windowClose.image != null && !windowClose.image.isRecycled()) {
                                canvas.drawBitmap(windowClose.image, windowClose.x, windowClose.y, null);
                            }
                        } catch (Exception ex) {
                            Log.print("Exception in DrawWindowClose err:" + ex.toString());
                        }
                    }
                }
                // Hands the scoreboard to the screen once. finished and ready are set by scoring,
                // by the record button or by a forced close, and ready is cleared here so the next
                // frame does not show it again. pending tells scoreClosed why it was opened: 1
                // after a round, 2 from the menu, 3 forced.
                if (this.zhanJiView != null && this.zhanJiView.finished && this.deskInfo.ready) {
                    this.sender.showScore(this.zhanJiView.buildScoreText(this.deskInfo), this.zhanJiView.history, this.zhanJiView.pending);
                    this.deskInfo.ready = false;
                }
                // The operation toast from dealMsg case 7 lasts 2000 ms from lastTime. The flag is
                // cleared in the frame that passes the limit, but that frame still draws it.
                if (this.deskInfo.waiting) {
                    if (System.currentTimeMillis() - this.deskInfo.lastTime > 2000L) {
                        this.deskInfo.waiting = false;
                    }
                    Sprite operationTile = this.deskInfo.markerTile;
                    if (operationTile != null) {
                        try {
                            if (operationTile.image != null && !operationTile.image.isRecycled()) {
                                // In screenMode 1 the toast position is in raw screen pixels, as
                                // with the played-tile highlight.
                                if (1 == Config.screenMode) {
                                    canvas.save();
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(1.0F, 1.0F);
                                    canvas.setMatrix(matrix);
                                }
                                canvas.drawBitmap(operationTile.image, operationTile.x, operationTile.y, null);
                                if (1 == Config.screenMode) {
                                    canvas.restore();
                                }
                            }
                        } catch (Exception ex) {
                            if (1 == Config.screenMode) {
                                Matrix matrix = new Matrix();
                                matrix.setScale(Config.scaleX, Config.scaleY);
                                canvas.setMatrix(matrix);
                            }
                            Log.print("drawRule err: " + ex.toString());
                        }
                    }
                }
                // Rule panel, opened and closed by taps on the rule button in onTouch.
                if (this.deskInfo.hasTing) {
                    Sprite ruleTile = this.deskInfo.bgTile;
                    if (ruleTile != null) {
                        try {
                            if (ruleTile.image != null && !ruleTile.image.isRecycled()) {
                                canvas.drawBitmap(ruleTile.image, ruleTile.x, ruleTile.y, null);
                            }
                        } catch (Exception ex) {
                            Log.print("drawRule err: " + ex.toString());
                        }
                    }
                }
                // zimo is the desk-change confirmation toast. After 2000 ms it ends, unlocks the
                // seat and brings back the change-desk button, plus Continue and Back if inGang
                // was set by button 12, or Begin and Back otherwise.
                if (this.deskInfo.zimo) {
                    if (System.currentTimeMillis() - this.deskInfo.lastTick > 2000L) {
                        this.deskInfo.zimo = false;
                        this.deskInfo.lockedSeat = false;
                        this.deskInfo.changeDeskButton.setState((byte) 0);
                        this.deskInfo.changeDeskButton.setVisible(true);
                        if (this.deskInfo.inGang) {
                            this.deskInfo.animating = true;
                            this.deskInfo.continueButton.setVisible(true);
                            this.deskInfo.continueButton.setState((byte) 0);
                            this.deskInfo.backButton.setVisible(true);
                            this.deskInfo.backButton.setState((byte) 0);
                        } else {
                            this.deskInfo.initialized = true;
                            this.deskInfo.beginButton.setVisible(true);
                            this.deskInfo.beginButton.setState((byte) 0);
                            this.deskInfo.backButton.setVisible(true);
                            this.deskInfo.backButton.setState((byte) 0);
                        }
                    }
                    Sprite changeDeskTile = this.deskInfo.changeDeskTile;
                    if (changeDeskTile != null) {
                        try {
                            if (changeDeskTile.image != null && !changeDeskTile.image.isRecycled()) {
                                canvas.drawBitmap(changeDeskTile.image, changeDeskTile.x, changeDeskTile.y, null);
                            }
                        } catch (Exception ex) {
                            Log.print("changeDeskOkToast err: " + ex.toString());
                        }
                    }
                }
                // flowerShown is set by dealMsg case 3 when a new seat arrives during a desk
                // change. 4000 ms later it ends the changing text (seziShown) and starts the 2000
                // ms zimo toast.
                if (this.deskInfo.flowerShown && System.currentTimeMillis() - this.deskInfo.elapsed > 4000L) {
                    this.deskInfo.flowerShown = false;
                    this.deskInfo.zimo = true;
                    this.deskInfo.seziShown = false;
                    this.deskInfo.lastTick = System.currentTimeMillis();
                }
                // Animated text shown while the desk change is pending, using the shared waitTick
                // cycle.
                if (this.deskInfo.seziShown) {
                    if (this.waitTick / 20 == 0) {
                        DeskPainter.drawTextAt(canvas, "正在换桌中", this.gameConfig.textX, (short) (this.gameConfig.textY + 10));
                    } else if (1 == this.waitTick / 20) {
                        DeskPainter.drawTextAt(canvas, "正在换桌中.", this.gameConfig.textX, (short) (this.gameConfig.textY + 10));
                    } else if (2 == this.waitTick / 20) {
                        DeskPainter.drawTextAt(canvas, "正在换桌中..", this.gameConfig.textX, (short) (this.gameConfig.textY + 10));
                    } else if (3 == this.waitTick / 20) {
                        DeskPainter.drawTextAt(canvas, "正在换桌中...", this.gameConfig.textX, (short) (this.gameConfig.textY + 10));
                    }
                    this.waitTick = (byte) (79 != this.waitTick ? this.waitTick + 1 : 0);
                }
                if (this.deskInfo.chatShown) {
                    // The chat bubble stays up 3 s after dealMsg case 19 stamped chatTime.
                    if (System.currentTimeMillis() - this.deskInfo.chatTime > 3000L) {
                        this.deskInfo.chatShown = false;
                    }
                    Sprite chatBox = this.deskInfo.chatBoxTile;
                    String message = this.deskInfo.message;
                    try {
                        Paint paint = new Paint();
                        paint.setTextSize(34.0F);
                        paint.setColor(Color.BLACK);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        if (chatBox != null && chatBox.image != null) {
                            canvas.drawBitmap(chatBox.image, chatBox.x, chatBox.y, null);
                        }
                        if (message != null) {
                            // long messages are split over two lines
                            if (message.length() > 12) {
                                canvas.drawText(message.substring(0, 12), chatBox.x + 10, chatBox.y + 50, paint);
                                canvas.drawText(message.substring(12, message.length()), chatBox.x + 10, chatBox.y + 85, paint);
                            } else {
                                canvas.drawText(message, chatBox.x + 10, chatBox.y + 55, paint);
                            }
                        }
                    } catch (Exception ex) {
                        Log.print("Exception in drawChatToast err:" + ex.toString());
                    }
                }
            }
        } catch (Exception ex) {
            Log.print("in draw err:" + ex.toString());
        }
    }

    /**
     * Handles one touch event. Down picks the target (hand tile, menu slot, option or lobby
     * button, kong entry), move cancels or slides a selection, and up acts on what down picked.
     * Every exception is logged and swallowed so input can never break the view.
     */
    public final void onTouch(MotionEvent event) {
        // Used only as the new value of hasTing when the rule button is tapped.
        boolean consumed = false;
        try {
            float x = event.getX();
            float y = event.getY();
            // Buttons are always hit-tested in screen coordinates divided by the scale. In
            // screenMode 1, hand tiles and gang entries use the raw coordinates instead.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    float designX = x / Config.scaleX;
                    float designY = y / Config.scaleY;
                    float touchY = 1 == Config.screenMode ? y : designY;
                    // With the menu closed, any touch-down turns off chiAvailable and resets the
                    // timeout counter, which hides the cancel marker. With the menu open, the
                    // second menu slot (menuX + menuGap) is pressed instead.
                    if (!this.deskInfo.tingEnabled) {
                        this.deskInfo.chiAvailable = false;
                        advanceAutoPlay(false);
                    } else if (TableRenderer.isInsideRect(this.gameConfig.menuX + this.gameConfig.menuGap, this.gameConfig.menuY, this.gameConfig.menuWidth, this.gameConfig.menuHeight, designX, designY)) {
                        this.deskInfo.tuoguanPressed = true;
                        this.deskInfo.tuoguanButton.setState((byte) 1);
                    } else {
                        this.deskInfo.chiAvailable = false;
                        advanceAutoPlay(false);
                    }
                    // A touch outside the open window closes the menu. This runs before the slot
                    // checks below, which need tingEnabled, so only touches inside the window can
                    // press a slot.
                    if (this.deskInfo.tingEnabled && !TableRenderer.isInsideRect(this.gameConfig.windowOpenX, this.gameConfig.windowOpenY, this.gameConfig.windowOpenWidth, this.gameConfig.windowOpenHeight, designX, designY)) {
                        this.deskInfo.tingEnabled = false;
                    }
                    Log.print("touchY=" + y + " xyz=" + (this.gameConfig.hand0Y + 6 - Config.touchOffset));
                    // Below the raised-tile line the touch belongs to the hand row. In screenMode
                    // 1 the raw y is compared with a threshold given in design units.
                    if (touchY > this.gameConfig.hand0Y + 6 - Config.touchOffset) {
                        if (1 == Config.screenMode) {
                            selectCardAt(x, y);
                        } else {
                            selectCardAt(designX, designY);
                        }
                    } else {
                        // A touch on the closed-menu tab opens the menu and starts its 5 s
                        // auto-close in drawDesk.
                        if (TableRenderer.isInsideRect(this.gameConfig.windowCloseX, this.gameConfig.windowCloseY, this.gameConfig.windowCloseWidth, this.gameConfig.windowCloseHeight, designX, designY)) {
                            this.deskInfo.tingEnabled = true;
                            this.deskInfo.autoPlay = true;
                            this.deskInfo.frameTime = System.currentTimeMillis();
                        }
                        // Menu slot 0, at menuX, is chat. Slots 2, 3 and 4, at menuX plus two,
                        // three and four times menuGap, are settings, records and hide. Each press
                        // only marks the button here, and ACTION_UP performs the action.
                        if (this.deskInfo.tingEnabled && TableRenderer.isInsideRect(this.gameConfig.menuX, this.gameConfig.menuY, this.gameConfig.menuWidth, this.gameConfig.menuHeight, designX, designY)) {
                            this.deskInfo.chatPressed = true;
                            this.deskInfo.chatButton.setState((byte) 1);
                        }
                        if (this.deskInfo.tingEnabled && TableRenderer.isInsideRect(this.gameConfig.menuX + (this.gameConfig.menuGap * 2), this.gameConfig.menuY, this.gameConfig.menuWidth, this.gameConfig.menuHeight, designX, designY)) {
                            this.deskInfo.settingPressed = true;
                            this.deskInfo.settingButton.setState((byte) 1);
                        }
                        if (this.deskInfo.tingEnabled && TableRenderer.isInsideRect(this.gameConfig.menuX + (this.gameConfig.menuGap * 3), this.gameConfig.menuY, this.gameConfig.menuWidth, this.gameConfig.menuHeight, designX, designY)) {
                            Log.print("zhanjibutton-->zhanjiButton.getState=" + this.deskInfo.zhanjiButton.getState());
                            // The records button can be pressed only in state 0. State 2 means no
                            // scoreboard exists yet.
                            if (this.deskInfo.zhanjiButton.getState() == 0) {
                                this.deskInfo.zhanjiPressed = true;
                                this.deskInfo.zhanjiButton.setState((byte) 1);
                            }
                        }
                        if (this.deskInfo.tingEnabled && TableRenderer.isInsideRect(this.gameConfig.menuX + (this.gameConfig.menuGap * 4), this.gameConfig.menuY, this.gameConfig.menuWidth, this.gameConfig.menuHeight, designX, designY)) {
                            this.deskInfo.hidePressed = true;
                            this.deskInfo.hideButton.setState((byte) 1);
                        }
                        // Touching above the hand row lowers any raised tile. The 0 to 13 range
                        // check skips the -1 that means no tile is raised.
                        if (this.deskInfo.gangSeat >= 0 && this.deskInfo.gangSeat < 14) {
                            ((Tile) this.deskInfo.seats[0].handTiles.get(this.deskInfo.gangSeat)).y = (short) (this.gameConfig.hand0Y + 6);
                        }
                        this.deskInfo.gangSeat = -1;
                        // A touchDownY of 0 makes handleCardRelease treat the next release outside
                        // the tile as a non-flick.
                        this.deskInfo.touchDownY = 0;
                        // A touch outside the rule button closes the rule panel. If the touch is
                        // on the button, the toggle below handles it.
                        if (this.deskInfo.hasTing) {
                            if (!TableRenderer.isInsideRect(this.deskInfo.ruleButton.getX(), this.deskInfo.ruleButton.getY(), this.deskInfo.ruleButton.getWidth(), this.deskInfo.ruleButton.getHeight(), designX, designY)) {
                                this.deskInfo.hasTing = false;
                            }
                        }
                        // Tapping the rule button toggles the panel. If it was closed, consumed
                        // becomes true and opens it. If it was open, the check above left it open,
                        // consumed stays false and it closes.
                        if (this.deskInfo.ruleButton.isVisible() && TableRenderer.isInsideRect(this.deskInfo.ruleButton.getX(), this.deskInfo.ruleButton.getY(), this.deskInfo.ruleButton.getWidth(), this.deskInfo.ruleButton.getHeight(), designX, designY)) {
                            if (!this.deskInfo.hasTing) {
                                consumed = true;
                            }
                            this.deskInfo.hasTing = consumed;
                        }
                        // Tests the option buttons first. When none are showing it clears
                        // lastCard, so the lobby buttons below may set it.
                        selectButtonAt(designX, designY);
                        if (!this.deskInfo.canChi) {
                            Log.print("touchDownInButtonFor2-->");
                            if (this.deskInfo.beginButton.isVisible() && TableRenderer.isInsideRect(this.deskInfo.beginButton.getX(), this.deskInfo.beginButton.getY(), this.deskInfo.beginButton.getWidth(), this.deskInfo.beginButton.getHeight(), designX, designY) && this.deskInfo.beginButton.getState() == 0) {
                                // Begin and Continue assume that the button with id n sits at
                                // position n - 1 in deskInfo.buttons, because finger-up maps
                                // lastCard back through buttons.get(lastCard).getId().
                                this.deskInfo.lastCard = (short) (this.deskInfo.beginButton.getId() - 1);
                                this.deskInfo.beginButton.setState((byte) 1);
                            }
                            if (this.deskInfo.continueButton.isVisible() && TableRenderer.isInsideRect(this.deskInfo.continueButton.getX(), this.deskInfo.continueButton.getY(), this.deskInfo.continueButton.getWidth(), this.deskInfo.continueButton.getHeight(), designX, designY) && this.deskInfo.continueButton.getState() == 0) {
                                this.deskInfo.lastCard = (short) (this.deskInfo.continueButton.getId() - 1);
                                this.deskInfo.continueButton.setState((byte) 1);
                            }
                            // lastCard 7 and 8 are fixed positions in deskInfo.buttons. Finger-up
                            // sends handleButtonClick whatever id the button stored at that
                            // position reports.
                            if (this.deskInfo.changeDeskButton.isVisible() && TableRenderer.isInsideRect(this.deskInfo.changeDeskButton.getX(), this.deskInfo.changeDeskButton.getY(), this.deskInfo.changeDeskButton.getWidth(), this.deskInfo.changeDeskButton.getHeight(), designX, designY) && this.deskInfo.changeDeskButton.getState() == 0) {
                                this.deskInfo.lastCard = 7;
                                this.deskInfo.changeDeskButton.setState((byte) 1);
                            }
                            if (this.deskInfo.backButton.isVisible() && TableRenderer.isInsideRect(this.deskInfo.backButton.getX(), this.deskInfo.backButton.getY(), this.deskInfo.backButton.getWidth(), this.deskInfo.backButton.getHeight(), designX, designY) && this.deskInfo.backButton.getState() == 0) {
                                this.deskInfo.lastCard = 8;
                                this.deskInfo.backButton.setState((byte) 1);
                            }
                        }
                        // The kong picker is hit-tested only while it is active. Otherwise any
                        // earlier choice is dropped.
                        if (this.deskInfo.showGang.active) {
                            if (1 == Config.screenMode) {
                                selectGangAt(x, y);
                            } else {
                                selectGangAt(designX, designY);
                            }
                        } else {
                            this.deskInfo.lastSeat = -1;
                        }
                    }
                    break;
                }
                // Acts in a fixed order: the raised hand tile, the pressed option or lobby button,
                // the chosen kong entry and then the pressed menu buttons.
                case MotionEvent.ACTION_UP: {
                    float designX = x / Config.scaleX;
                    float designY = y / Config.scaleY;
                    // A raised tile is handled and then always cleared, so the next touch starts
                    // fresh.
                    if (this.deskInfo.gangSeat != -1) {
                        if (1 == Config.screenMode) {
                            handleCardRelease(x, y);
                        } else {
                            handleCardRelease(designX, designY);
                        }
                        this.deskInfo.gangSeat = -1;
                    }
                    // lastCard indexes deskInfo.buttons, and the button's own id picks the case in
                    // handleButtonClick.
                    if (-1 != this.deskInfo.lastCard) {
                        handleButtonClick(((MenuButton) this.deskInfo.buttons.get(this.deskInfo.lastCard)).getId());
                    }
                    // The chosen kong entry is sent as its operation code and tile byte. Then the
                    // picker, its countdown and the selection are all cleared, so the state-30
                    // timeout cannot send a second answer.
                    if (-1 != this.deskInfo.lastSeat) {
                        Log.print("touchUpInGang : gang_value = " + ((PositionedSprite) this.deskInfo.showGang.slots.get(this.deskInfo.lastSeat)).getRawByte() + " gang_type = " + ((PositionedSprite) this.deskInfo.showGang.slots.get(this.deskInfo.lastSeat)).state);
                        this.sender.send(this.packetBuilder.buildOptMsg(this.deskInfo.seats[0].serverSeat, ((PositionedSprite) this.deskInfo.showGang.slots.get(this.deskInfo.lastSeat)).state, ((PositionedSprite) this.deskInfo.showGang.slots.get(this.deskInfo.lastSeat)).getRawByte()));
                        this.timer.stop();
                        this.deskInfo.drawn = false;
                        this.timer.state = 0;
                        this.deskInfo.lastSeat = -1;
                        this.deskInfo.showGang.active = false;
                        this.deskInfo.showDiscard = false;
                    }
                    // The auto-play button toggles chiAvailable. Switching it on sets selected to
                    // 2 so the cancel marker shows at once, since drawDesk needs a value above 1.
                    if (this.deskInfo.tuoguanPressed) {
                        this.deskInfo.tingEnabled = false;
                        this.deskInfo.tuoguanPressed = false;
                        this.deskInfo.tuoguanButton.setState((byte) 0);
                        this.deskInfo.chiAvailable = !this.deskInfo.chiAvailable;
                        if (this.deskInfo.chiAvailable) {
                            this.deskInfo.selected = 2;
                        } else {
                            this.deskInfo.selected = 0;
                        }
                    }
                    if (this.deskInfo.settingPressed) {
                        this.deskInfo.tingEnabled = false;
                        this.deskInfo.settingPressed = false;
                        this.deskInfo.settingButton.setState((byte) 0);
                        this.sender.openSettings();
                    }
                    // The records button reopens the last scoreboard with pending 2, which
                    // scoreClosed ignores. With no scoreboard yet, the button is set to state 2.
                    if (this.deskInfo.zhanjiPressed) {
                        this.deskInfo.tingEnabled = false;
                        this.deskInfo.zhanjiPressed = false;
                        if (this.zhanJiView != null) {
                            this.zhanJiView.finished = true;
                            this.zhanJiView.pending = 2;
                            this.deskInfo.ready = true;
                            this.deskInfo.zhanjiButton.setState((byte) 0);
                        } else {
                            this.deskInfo.zhanjiButton.setState((byte) 2);
                        }
                        this.deskInfo.zhanjiButton.setVisible(true);
                    }
                    if (this.deskInfo.hidePressed) {
                        this.deskInfo.tingEnabled = false;
                        this.deskInfo.hidePressed = false;
                        this.deskInfo.hideButton.setState((byte) 0);
                    }
                    // Opens chat through the sender with the player's own server seat.
                    if (this.deskInfo.chatPressed) {
                        this.deskInfo.tingEnabled = false;
                        this.deskInfo.chatPressed = false;
                        this.deskInfo.chatButton.setState((byte) 0);
                        this.sender.sendSeat(this.deskInfo.seats[0].serverSeat);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float designX = x / Config.scaleX;
                    float designY = y / Config.scaleY;
                    // Sliding the raise to another tile is allowed only when no discard is due.
                    // When one is due the raised tile stays put, so an upward flick plays the tile
                    // that was first touched.
                    if (this.deskInfo.gangSeat != -1 && ((this.deskInfo.seats[0].handCount - 2) % 3 != 0 || !this.deskInfo.canDiscard)) {
                        if (1 == Config.screenMode) {
                            dragCardAt(x, y);
                        } else {
                            dragCardAt(designX, designY);
                        }
                    }
                    // A pressed button whose area the finger leaves goes back to state 0 and is no
                    // longer pending, so lifting the finger does nothing.
                    if (-1 != this.deskInfo.lastCard) {
                        Log.print("selectButton 2= " + this.deskInfo.lastCard);
                        if (-1 != this.deskInfo.lastCard) {
                            MenuButton button = (MenuButton) this.deskInfo.buttons.get(this.deskInfo.lastCard);
                            if (!(button == null || TableRenderer.isInsideRect(button.getX(), button.getY(), button.getWidth(), button.getHeight(), designX, designY))) {
                                this.deskInfo.lastCard = -1;
                                button.setState((byte) 0);
                            }
                        }
                    }
                    // The same cancel-on-leave rule for the kong picker, using raw coordinates in
                    // screenMode 1.
                    if (-1 != this.deskInfo.lastSeat && this.deskInfo.showGang.active) {
                        if (1 == Config.screenMode) {
                            deselectGangIfMiss(x, y);
                        } else {
                            deselectGangIfMiss(designX, designY);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.print("err in onTouch:" + ex.toString());
        }
    }

    /**
     * Dispatches one server message by cmd. The low four bits of seat carry the sender's seat bit
     * (1, 2, 4 or 8), and seatIndexOf turns that into a table index relative to the player, where
     * 0 is the player. Any exception is logged, and resetting is cleared so drawing can resume.
     */
    public final void dealMsg(NetMessage message) {
        try {
            short cmd = message.cmd;
            Log.print("Game cmd = 0x" + Integer.toHexString(message.cmd));
            switch (cmd) {
                case 1:
                    // Case 1 deals a hand, but only when the message is for the player's own seat.
                    if ((message.seat & 15) == this.deskInfo.seats[0].serverSeat) {
                        this.msgHandler.dealCards(message, this.deskInfo.seats);
                    }
                    break;
                // Case 2 is a discard. The countdown stops, the turn arrow is hidden and
                // boardSprite takes the discarded tile, which buttons 2 and 3 then test the hand
                // against.
                case 2: {
                    this.timer.state = 0;
                    this.deskInfo.drawn = false;
                    this.timer.stop();
                    this.deskInfo.lastAction = -1;
                    Log.print("in DealMsg2");
                    this.deskInfo.boardSprite.setCardCode((short) message.valueB);
                    // chiSeat keeps the discarder's relative index. Case 5 checks it before adding
                    // its pause.
                    this.deskInfo.chiSeat = BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat);
                    Log.print("处理出牌指令:牌值为 " + message.valueB + " mj = " + ((short) message.valueB) + "  座位号为:" + (message.seat & 15));
                    // level 1 makes the next draw in case 5 take its tile from the front of the
                    // wall.
                    this.deskInfo.level = 1;
                    this.deskInfo.canDiscard = false;
                    this.deskInfo.canChi = false;
                    try {
                        Log.print("case 2 try");
                        // Only the low byte of valueB is the tile value.
                        this.renderer.discardTile((byte) (message.seat & 15), (short) (message.valueB & 255), this.deskInfo, this.gameConfig);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.print("role = " + this.deskInfo.seats[BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat)].type);
                    // Seats of type 0 play the tile value directly as the sound index.
                    if (this.deskInfo.seats[BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat)].type == 0) {
                        this.sender.playSound((short) (message.valueB & 255));
                        break;
                    }
                    // The sound index is the tile value itself when type is 0, and 768 higher
                    // otherwise. Example: tile 5 plays 5 or 773.
                    short soundindex = (short) ((message.valueB & 255) + 768);
                    Log.print("soundindexaaaa = " + soundindex);
                    this.sender.playSound(soundindex);
                    break;
                }
                case 3: {
                    // A seat given while a desk change is pending (seziShown, case 12) completes
                    // that change: flowerShown and elapsed start the confirmation in drawDesk.
                    // reInit below clears seziShown, so it is read first and set again.
                    boolean deskChanged = this.deskInfo.seziShown;
                    // visible is cleared by the fourth scoring message in case 9, so the first
                    // seat message after a round resets the table first.
                    if (this.deskInfo != null && !this.deskInfo.visible) {
                        this.deskInfo.reInit(this.gameConfig);
                    }
                    this.msgHandler.assignSeat(message, this.deskInfo);
                    if (deskChanged) {
                        this.deskInfo.seziShown = true;
                        this.deskInfo.flowerShown = true;
                        this.deskInfo.elapsed = System.currentTimeMillis();
                    }
                    break;
                }
                // Case 4 names the banker. Changing desk is locked for the round, the banker's
                // seat bit is stored for the compass and animations, the menu is closed and only
                // the banker's seat is marked active, which case 9 copies as isBanker.
                case 4:
                    this.deskInfo.changeDeskButton.setVisible(false);
                    this.deskInfo.changeDeskButton.setState((byte) 2);
                    this.deskInfo.lockedSeat = true;
                    this.msgHandler.updateSeatFlags(message, this.deskInfo.seats);
                    this.deskInfo.shownFlag = (byte) (message.seat & 15);
                    this.deskInfo.wallTile.visible = true;
                    Log.print("绘制天窗标志    " + this.deskInfo.tingEnabled);
                    this.deskInfo.tingEnabled = false;
                    Log.print("庄家座位号为: seat_east = " + this.deskInfo.shownFlag);
                    this.sender.prepareRound();
                    if (this.deskInfo.isRobot) {
                        this.sender.showTip("游戏开始了...");
                    }
                    for (byte i = 0; i < 4; i = (byte) (i + 1)) {
                        if (i == BitmapLoader.seatIndexOf(this.deskInfo.shownFlag, this.deskInfo.seats[0].serverSeat)) {
                            this.deskInfo.seats[i].active = true;
                        } else {
                            this.deskInfo.seats[i].active = false;
                        }
                    }
                    break;
                // Case 5 is a draw.
                case 5: {
                    // Blocks in 20 ms steps until the deal animation clears canHu, so a drawn tile
                    // is never applied before the deal has finished.
                    while (this.deskInfo.canHu) {
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    byte playSeat = (byte) (message.seat & 15);
                    int cardData = message.valueB;
                    try {
                        // When a discard is on the table the draw is held back by a random 500 to
                        // 800 ms. Example: Math.random() 0.3 gives 300, which is raised to 500.
                        // 0.65 gives 650. 0.95 gives 950, which is capped at 800.
                        if (-1 != this.deskInfo.chiSeat && this.deskInfo.boardSprite.visible) {
                            short sleeptime = (short) (Math.random() * 1000.0d);
                            if (sleeptime < 500) {
                                sleeptime = 500;
                            }
                            if (sleeptime > 800) {
                                sleeptime = 800;
                            }
                            Thread.sleep(sleeptime);
                        }
                        // level picks how the tile is taken: 1 (set by case 2) from the front of
                        // the wall, 2 through drawWallTile.
                        if (1 == this.deskInfo.level) {
                            TableRenderer.takeFromFront(this.deskInfo);
                        } else if (2 == this.deskInfo.level) {
                            this.renderer.drawWallTile(this.deskInfo);
                        }
                        this.renderer.showDrawnTile(playSeat, this.deskInfo, cardData, this.gameConfig);
                        // The player's own hand is sorted only when it holds exactly 13 tiles
                        // after the draw.
                        if (this.deskInfo.seats[0].serverSeat == playSeat && this.deskInfo.seats[0].handCount == 13) {
                            TableRenderer.sortHand(this.deskInfo.seats[0]);
                        }
                    } catch (Exception ex) {
                        Log.print("Exception in desk jiepai  err:" + ex.toString());
                    }
                    break;
                }
                // Case 6 offers options to a seat. applyOptions fills the buttons and state, the
                // check code is kept for replies and a state-0 countdown starts from
                // showTime.remaining as it stands after applyOptions.
                case 6:
                    GameMsgHandler.applyOptions(message, this.deskInfo);
                    this.packetBuilder.checkCode = message.check;
                    Log.print("sendMsgGame.check=" + this.packetBuilder.checkCode);
                    if (this.zhanJiView != null) {
                        this.deskInfo.zhanjiButton.setState((byte) 0);
                    } else {
                        this.deskInfo.zhanjiButton.setState((byte) 2);
                    }
                    this.timer.duration = this.deskInfo.showTime.remaining;
                    this.timer.state = 0;
                    this.timer.start();
                    this.deskInfo.drawn = true;
                    if (this.deskInfo.isRobot && (message.seat & 15) == this.deskInfo.seats[0].serverSeat) {
                        this.sender.showTip("轮到您操作了...");
                    }
                    break;
                // Case 7 applies an operation, such as a claim or a kong, to the table and plays
                // its sound and toast.
                case 7: {
                    // resetting keeps drawDesk from painting while applyOperation changes the
                    // table. If it throws, the catch at the end of this method clears the flag.
                    this.deskInfo.resetting = true;
                    this.renderer.applyOperation(BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat), message.valueA, message.valueB, this.deskInfo, (byte) (message.seat & 15), this.gameConfig);
                    this.deskInfo.resetting = false;
                    byte seatIndex = BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat);
                    // The low 12 bits of valueB carry the value that type 64 compares with 21.
                    short value1 = (short) (message.valueB & 4095);
                    // The operation type is in the upper 16 bits of valueA. The same codes 8 and 16
                    // are sent from handleButtonClick, and 128 from its button 4.
                    short type = (short) (message.valueA >> 16);
                    // Each operation type plays one sound, 256 range for type 0 seats and 512
                    // range for the others. Example: type 8 plays 257 or 513. Type 32 uses the
                    // same sounds as 16. Type 64 picks its sound from value1 being 21 and the
                    // seat's kongCount.
                    switch (type) {
                        case 4:
                            if (this.deskInfo.seats[seatIndex].type == 0) {
                                // The sound depends on type: the 512 range is the 256 range
                                // shifted up by 256.
                                this.sender.playSound((short) 256);
                            } else {
                                this.sender.playSound((short) 512);
                            }
                            break;
                        case 8:
                            if (this.deskInfo.seats[seatIndex].type == 0) {
                                this.sender.playSound((short) 257);
                            } else {
                                this.sender.playSound((short) 513);
                            }
                            break;
                        case 16:
                            if (this.deskInfo.seats[seatIndex].type == 0) {
                                this.sender.playSound((short) 258);
                            } else {
                                this.sender.playSound((short) 514);
                            }
                            break;
                        case 32:
                            if (this.deskInfo.seats[seatIndex].type == 0) {
                                this.sender.playSound((short) 258);
                            } else {
                                this.sender.playSound((short) 514);
                            }
                            break;
                        case 64:
                            if (value1 == 21) {
                                if (this.deskInfo.seats[seatIndex].kongCount == 0) {
                                    if (this.deskInfo.seats[seatIndex].type == 0) {
                                        this.sender.playSound((short) 263);
                                    } else {
                                        this.sender.playSound((short) 519);
                                    }
                                } else if (this.deskInfo.seats[seatIndex].type == 0) {
                                    this.sender.playSound((short) 259);
                                } else {
                                    this.sender.playSound((short) 515);
                                }
                            } else if (this.deskInfo.seats[seatIndex].type == 0) {
                                this.sender.playSound((short) 258);
                            } else {
                                this.sender.playSound((short) 514);
                            }
                            break;
                        case 128:
                            if (this.deskInfo.seats[seatIndex].type == 0) {
                                this.sender.playSound((short) 262);
                            } else {
                                this.sender.playSound((short) 518);
                            }
                            break;
                        default:
                            break;
                    }
                    // For another player's operation, a toast image is chosen by type (8 uses
                    // image 0, 16, 32 and 64 use image 1, 128 uses image 2) and placed at that
                    // seat's position. Any other type keeps the previous image. drawDesk shows it
                    // for 2000 ms.
                    if (seatIndex != 0) {
                        if (8 == type) {
                            this.deskInfo.markerTile.image = this.deskInfo.toastTiles[0].image;
                        } else if (16 == type || 32 == type || 64 == type) {
                            this.deskInfo.markerTile.image = this.deskInfo.toastTiles[1].image;
                        } else if (128 == type) {
                            this.deskInfo.markerTile.image = this.deskInfo.toastTiles[2].image;
                        }
                        switch (seatIndex) {
                            case 1:
                                this.deskInfo.markerTile.x = this.gameConfig.seat1X;
                                this.deskInfo.markerTile.y = this.gameConfig.seat1Y;
                                break;
                            case 2:
                                this.deskInfo.markerTile.x = this.gameConfig.seat2X;
                                this.deskInfo.markerTile.y = this.gameConfig.seat2Y;
                                break;
                            case 3:
                                this.deskInfo.markerTile.x = this.gameConfig.seat3X;
                                this.deskInfo.markerTile.y = this.gameConfig.seat3Y;
                                break;
                            default:
                                break;
                        }
                        this.deskInfo.waiting = true;
                        this.deskInfo.lastTime = System.currentTimeMillis();
                    }
                    break;
                }
                // Case 8 updates the table cards. The gameOver flag makes showWallTile run once
                // until the flag is cleared again.
                case 8:
                    Log.print("处理番尾牌没1");
                    GameMsgHandler.updateDeskCards(message, this.deskInfo);
                    if (!this.deskInfo.gameOver) {
                        this.deskInfo.gameOver = true;
                        this.renderer.showWallTile(this.deskInfo);
                    }
                    break;
                // Case 9 is one seat's score, arriving once per seat at the end of a round.
                case 9: {
                    this.deskInfo.paused = false;
                    this.deskInfo.lastAction = -1;
                    Log.print("发送胡牌算分9号指令");
                    // The scoreboard is created once and reused for every later round.
                    if (this.zhanJiView == null) {
                        this.zhanJiView = new ScoreBoard(this.context, BitmapLoader.roomTypeOf(this.deskInfo.phase), this.deskInfo.seats[0].serverSeat, this.deskInfo.seatFlags);
                    }
                    // Copies each seat's name, coin count (kept in the seat's timestamp field) and
                    // banker flag. The winner is the seat whose index equals lastDiscard.
                    for (byte i2 = 0; i2 < 4; i2 = (byte) (i2 + 1)) {
                        this.zhanJiView.players[i2].name = this.deskInfo.seats[i2].title;
                        this.zhanJiView.players[i2].coins = this.deskInfo.seats[i2].timestamp;
                        Log.print("drawZhanJi.zhanji[i].startMoney = " + this.zhanJiView.players[i2].coins + "deskInfo.players[i].coin=" + this.deskInfo.seats[i2].timestamp);
                        this.zhanJiView.players[i2].isBanker = this.deskInfo.seats[i2].active;
                        if (i2 == this.deskInfo.lastDiscard) {
                            this.zhanJiView.players[i2].won = true;
                        } else {
                            this.zhanJiView.players[i2].won = false;
                        }
                    }
                    this.zhanJiView.multiplier = this.deskInfo.drawCount;
                    // scoreCount counts scoring messages. On the fourth, one per seat, the round
                    // summary is finished and the counter goes back to 0.
                    this.deskInfo.scoreCount++;
                    this.zhanJiView.showDetails = false;
                    // The score row is chosen by the sender's relative seat. The base score comes
                    // from the low byte of valueB and the total from the first 8 bytes of data.
                    Player player = this.zhanJiView.players[BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat)];
                    Log.print("基础分:" + ((byte) message.valueB));
                    player.seat = (byte) message.valueB;
                    player.totalScore = BitmapLoader.readLong(message.data, (short) 0);
                    // A zero low byte in valueA marks a loss, so the total is negated. Example: 500
                    // becomes -500.
                    if (((byte) message.valueA) == 0) {
                        player.totalScore = 0L - player.totalScore;
                    }
                    byte[] data = message.data;
                    Log.print("totalmoney = " + player.totalScore + " totalmoney1 = " + BitmapLoader.readLong(message.data, (short) 16) + " totalmoney2 = " + ((long) (data[16] & 0xff) << 56
                            | (long) (data[17] & 0xff) << 48 | (long) (data[18] & 0xff) << 40
                            | (long) (data[19] & 0xff) << 32 | (long) (data[20] & 0xff) << 24
                            | (long) (data[21] & 0xff) << 16 | (long) (data[22] & 0xff) << 8 | data[23] & 0xff));
                    // On the fourth score the summary is completed. If every total is 0 the
                    // details view is used and the compass is hidden. Then the scoreboard is
                    // handed to drawDesk with pending 1, and visible is cleared so the next seat
                    // message resets the table.
                    if (4 == this.deskInfo.scoreCount) {
                        this.zhanJiView.history.clear();
                        if (this.zhanJiView.players[0].totalScore == 0L && this.zhanJiView.players[1].totalScore == 0L && this.zhanJiView.players[2].totalScore == 0L && this.zhanJiView.players[3].totalScore == 0L) {
                            this.zhanJiView.showDetails = true;
                            this.zhanJiView.finished = true;
                            this.deskInfo.zhanjiButton.setState((byte) 0);
                            this.deskInfo.wallTile.visible = false;
                            if (this.deskInfo.isRobot) {
                                this.sender.showTip("游戏结束了...");
                            }
                        }
                        this.deskInfo.scoreCount = 0;
                        this.zhanJiView.pending = 1;
                        this.deskInfo.ready = true;
                        this.zhanJiView.finished = true;
                        this.deskInfo.visible = false;
                    }
                    break;
                }
                // Case 15 shows a seat's settlement. The 4 by 15 seatCounts table is created on
                // first use.
                case 15: {
                    Log.print("15号指令");
                    if (this.deskInfo.seatCounts == null) {
                        this.deskInfo.seatCounts = new short[4][15];
                    }
                    byte seatNum = BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat);
                    this.renderer.showSettlement(seatNum, message.valueA, message.valueB, this.deskInfo, this.gameConfig);
                    break;
                }
                case 16:
                    this.msgHandler.onOperation(message, this.deskInfo);
                    break;
                // Case 17 is one seat's detailed result. It reads zhanJiView, which case 9
                // creates, so a case 9 message has to arrive before the first 17.
                case 17: {
                    Log.print("发送胡牌详细信息17号指令");
                    this.deskInfo.resultCount++;
                    Log.print("deskInfo.result_count11111 = " + this.deskInfo.resultCount);
                    byte seatnum = BitmapLoader.seatIndexOf((byte) (message.seat & 15), this.deskInfo.seats[0].serverSeat);
                    GameMsgHandler.applyInitState(message, this.zhanJiView.players[seatnum]);
                    // The seat's coin count grows by the winnings that applyInitState just filled
                    // in.
                    this.deskInfo.seats[seatnum].timestamp += this.zhanJiView.players[seatnum].winnings;
                    // After the fourth result the scoreboard is shown with pending 1, the records
                    // button is set to state 2 and the counter is reset.
                    if (4 == this.deskInfo.resultCount) {
                        Log.print("result_count222 = " + this.deskInfo.resultCount);
                        this.zhanJiView.finished = true;
                        this.zhanJiView.pending = 1;
                        this.deskInfo.ready = true;
                        this.deskInfo.zhanjiButton.setState((byte) 2);
                        this.deskInfo.resultCount = 0;
                        if (this.deskInfo.isRobot) {
                            this.sender.showTip("游戏结束了...");
                        }
                    }
                    break;
                }
                case 18:
                case 25:
                    break;
                // Case 19 is chat. A message from seat 0 is always free text read from data (at
                // most 200 bytes). From a player seat, valueA >> 16 of 1 or 2 selects a stock
                // phrase by the low byte of valueB, and any other value means free text.
                case 19: {
                    Log.print("收到聊天消息 seat=" + (message.seat & 15) + "value(0)=" + (message.valueA >> 16) + " value(3)=" + (message.valueB >> 16 & 0xff) + " valueB=" + message.valueB);
                    String str;
                    if ((message.seat & 15) != 0) {
                        if (message.valueA >> 16 != 1 && message.valueA >> 16 != 2) {
                            str = BitmapLoader.readString(message.data, 0, BitmapLoader.stringLength(message.data, 0, 200));
                        } else {
                            // The phrase number is 1-based. A low byte of 3 selects
                            // chatMessages[2].
                            str = Config.chatMessages[(message.valueB & 255) - 1];
                            Log.print("收到聊天消息:短语消息为" + str);
                        }
                    } else {
                        str = BitmapLoader.readString(message.data, 0, BitmapLoader.stringLength(message.data, 0, 200));
                        Log.print("收到聊天消息:自定义消息为" + str);
                    }
                    Log.print("收到聊天消息:消息为" + BitmapLoader.readString(message.data, 0, BitmapLoader.stringLength(message.data, 0, 200)));
                    byte seatBit = (byte) (message.seat & 15);
                    byte chatseat = BitmapLoader.seatIndexOf(seatBit, this.deskInfo.seats[0].serverSeat);
                    Log.print("收到聊天消息:座位号为 seatBit = " + seatBit + "  chatseat=" + chatseat);
                    // Only a single-seat bit (1, 2, 4 or 8) shows a bubble, so messages with seat
                    // 0 are only logged.
                    if (seatBit != 1 && seatBit != 2 && seatBit != 4 && seatBit != 8) {
                        break;
                    }
                    this.deskInfo.message = str.trim();
                    Log.print("收到聊天消息:显示的聊天消息为 " + this.deskInfo.message.trim());
                    this.deskInfo.chatTime = System.currentTimeMillis();
                    this.deskInfo.chatShown = true;
                    // The bubble goes to the sender's relative seat, and drawDesk keeps it up for
                    // 3 s.
                    switch (chatseat) {
                        case 0:
                            this.deskInfo.chatBoxTile.x = this.gameConfig.chat0X;
                            this.deskInfo.chatBoxTile.y = this.gameConfig.chat0Y;
                            break;
                        case 1:
                            this.deskInfo.chatBoxTile.x = this.gameConfig.chat1X;
                            this.deskInfo.chatBoxTile.y = this.gameConfig.chat1Y;
                            break;
                        case 2:
                            this.deskInfo.chatBoxTile.x = this.gameConfig.chat2X;
                            this.deskInfo.chatBoxTile.y = this.gameConfig.chat2Y;
                            break;
                        case 3:
                            this.deskInfo.chatBoxTile.x = this.gameConfig.chat3X;
                            this.deskInfo.chatBoxTile.y = this.gameConfig.chat3Y;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Case 20 brings seat info. The multiples array is created on first use, and the
                // seats are mapped only once the player's own server seat is known (not 0).
                case 20:
                    if (this.deskInfo.multiples == null) {
                        this.deskInfo.multiples = new int[4];
                    }
                    if (this.deskInfo.seats[0].serverSeat != 0) {
                        TableRenderer.mapSeats(this.deskInfo.seats);
                    }
                    GameMsgHandler.dealSeatInfo(message, this.deskInfo.seats, this.deskInfo);
                    break;
                // Case 21 removes a player and shows the tip.
                case 21:
                    GameMsgHandler.removePlayer(message, this.deskInfo);
                    this.tipView.visible = true;
                    Log.print("清除玩家21号指令");
                    break;
                case 22:
                    Log.print("发送玩家退出22号指令");
                    break;
                case 23:
                    // Case 23 marks a player ready. Case 851 updates a player flag.
                    GameMsgHandler.markPlayerReady(message, this.deskInfo);
                    Log.print("广播玩家点击OK按钮23号指令");
                    break;
                case 851:
                    GameMsgHandler.updatePlayerFlag(message, this.deskInfo);
                    break;
                default:
                    Log.print("收到未定义的指令，指令号为cmd = " + cmd);
                    break;
            }
        } catch (Exception ex) {
            // Also ends a reset begun by case 7 if applyOperation threw, so drawDesk does not stay
            // blank.
            this.deskInfo.resetting = false;
            Log.print("Exception in desk dealmsg err:" + ex.toString() + "cmd =" + message.cmd);
        }
    }

    /**
     * Must run before any message, touch or timer event. All outgoing traffic and screen requests
     * use this sender.
     */
    public final void setSender(DeskSender sender) {
        this.sender = sender;
    }

    /**
     * The screen closed the scoreboard that showScore opened. After a round's (pending 1),
     * Continue, Change desk and Back come up under the type-10 countdown, whose timeout continues
     * by itself.
     */
    public final void scoreClosed(int pending) {
        // Only a scoreboard shown at the end of a round (pending 1) leads on to the post-round
        // buttons. Boards opened from the menu (2) or forced closed (3) end here.
        if (1 != pending) {
            return;
        }
        // animating makes drawDesk draw Continue and Back, and tells onRoundStart to hide them
        // again if the next round starts first.
        this.deskInfo.animating = true;
        this.deskInfo.continueButton.setVisible(true);
        this.deskInfo.continueButton.setState((byte) 0);
        this.deskInfo.changeDeskButton.setVisible(true);
        this.deskInfo.changeDeskButton.setState((byte) 0);
        this.deskInfo.backButton.setVisible(true);
        this.deskInfo.backButton.setState((byte) 0);
        this.deskInfo.showTime.visible = true;
        // The countdown runs in state 10, so onReduceTimer shows it two below the timer. Example:
        // a reported remaining of 12 shows 10.
        this.timer.duration = 12;
        this.timer.state = 10;
        this.timer.start();
        this.deskInfo.drawn = true;
    }

    @Override
    public final void onStackPosition(short tilePos) {
        // The animator reports the current wall position. onCardsDealt sets the same field from
        // the dice.
        this.deskInfo.scoreA = tilePos;
    }

    /**
     * Runs animation phases that are still pending, all the way through, for a robot player only:
     * the wall stack until canGang clears, then the dice are released without rolling, then the
     * deal until canHu clears.
     */
    public final void checkNextThing() {
        try {
            while (this.deskInfo.isRobot && this.deskInfo.canGang) {
                this.tileAnimator.updateStack(this.deskInfo.wallTiles);
            }
            if (this.deskInfo.isRobot && this.deskInfo.canPeng) {
                this.deskInfo.canPeng = false;
                Thread.sleep(20L);
                this.deskInfo.releaseSezi();
            }
            while (this.deskInfo.canHu && this.deskInfo.isRobot) {
                this.tileAnimator.updateStackGive(this.deskInfo.scoreD, BitmapLoader.seatIndexOf(this.deskInfo.shownFlag, this.deskInfo.seats[0].serverSeat), this.deskInfo.wallTiles, this.deskInfo.seats);
            }
        } catch (Exception ex) {
            Log.print("Exception in desk checkNextThing  err:" + ex.toString());
        }
    }

    /**
     * Updates the countdown display only while drawn is set, and plays the warning sound near the
     * end. In state 0 and 30 the display shows remaining as it is and warns below 5.
     */
    @Override
    public final void onReduceTimer(byte remaining) {
        try {
            if (this.deskInfo != null && this.deskInfo.drawn) {
                if (10 == this.timer.state) {
                    // In timer state 10 the display runs two behind the timer and stops at 0.
                    // Example: remaining 6 shows 4 and plays the warning sound. remaining 2 shows 0
                    // silently.
                    this.deskInfo.showTime.remaining = (byte) (remaining - 2);
                    if (this.deskInfo.showTime.remaining > 0) {
                        if (remaining < 7) {
                            this.sender.playSound((short) 290);
                        }
                    } else {
                        this.deskInfo.showTime.remaining = 0;
                    }
                } else {
                    this.deskInfo.showTime.remaining = remaining;
                    if (remaining < 5) {
                        this.sender.playSound((short) 290);
                    }
                }
            }
        } catch (Exception ex) {
            Log.print("Exception in desk doReduceTimer  err:" + ex.toString());
        }
    }

    /**
     * The dice roll has finished. Clearing canPeng stops drawRoll in drawDesk and lets
     * onCardsDealt stop waiting. The dice are released after a 20 ms pause.
     */
    @Override
    public final void onRollComplete() {
        this.deskInfo.canPeng = false;
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.deskInfo.releaseSezi();
    }

    /**
     * The wall stack animation has finished. For a human player the dice bitmaps are loaded and
     * canPeng is set to start the roll in drawDesk. A robot skips the roll. In both cases canGang
     * is cleared, which ends the stack loops in onRoundStart, checkNextThing and drawDesk.
     */
    @Override
    public final void onGiveComplete() {
        try {
            if (!this.deskInfo.isRobot) {
                try {
                    Log.print("initSezi");
                    // diceLoaded is set true even when loading fails, so the wait below always ends.
                    this.deskInfo.diceLoaded = false;
                    int[] faces = {R.drawable.dice_1, R.drawable.dice_2, R.drawable.dice_3, R.drawable.dice_4,
                            R.drawable.dice_5, R.drawable.dice_6};
                    int[] anims = {R.drawable.dice_anim1, R.drawable.dice_anim2, R.drawable.dice_anim3,
                            R.drawable.dice_anim4, R.drawable.dice_anim5, R.drawable.dice_anim6, R.drawable.dice_anim7,
                            R.drawable.dice_anim8, R.drawable.dice_anim9, R.drawable.dice_anim10};
                    // diceBitmaps gets the six still faces and diceFaces the ten animation frames,
                    // one entry per array slot.
                    for (byte i = 0; i < this.deskInfo.diceBitmaps.length; i++) {
                        this.deskInfo.diceBitmaps[i] = BitmapLoader.load(this.deskInfo.resources, faces[i]);
                    }
                    for (byte i = 0; i < this.deskInfo.diceFaces.length; i++) {
                        this.deskInfo.diceFaces[i] = BitmapLoader.load(this.deskInfo.resources, anims[i]);
                    }
                    this.deskInfo.diceLoaded = true;
                    Log.print("initSezi222");
                } catch (Exception ex) {
                    this.deskInfo.diceLoaded = true;
                }
                while (!this.deskInfo.diceLoaded) {
                    Thread.sleep(20L);
                }
                // diceLoaded is reset for the next round, and the roll starts with canPeng and its
                // sound.
                this.deskInfo.diceLoaded = false;
                this.deskInfo.canPeng = true;
                this.sender.playSound((short) 288);
            } else {
                this.deskInfo.canPeng = false;
            }
            this.deskInfo.canGang = false;
        } catch (Exception ex) {
            Log.print("Exception in desk wallOver  err:" + ex.toString());
        }
    }

    /**
     * The deal animation has finished. Clearing canHu releases the wait in dealMsg case 5 and ends
     * the deal loops.
     */
    @Override
    public final void onStackReset() {
        this.deskInfo.canHu = false;
    }

    @Override
    public final void onCardsDealt() {
        // Waits in 20 ms steps until both the stack phase (canGang) and the dice phase (canPeng)
        // have ended.
        while (this.deskInfo.canPeng || this.deskInfo.canGang) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // the dice sum picks where dealing starts in the 136-tile wall
        int seatOffset = BitmapLoader.seatIndexOf(this.deskInfo.shownFlag, this.deskInfo.seats[0].serverSeat);
        int dice = this.deskInfo.round;
        // The low byte of round is the first die and the next byte is the second.
        byte firstDie = (byte) dice;
        byte secondDie = (byte) (dice >> 8);
        seatOffset += 13;
        // Example: banker at relative seat 1 and dice 3 and 5. seatOffset is 14, the smaller die
        // doubled is 6 and (14 - 3 - 5) % 4 = 2, which adds 2 × 17 × 2 = 68, so scoreA = 74.
        this.deskInfo.scoreA = (short) ((firstDie >= secondDie ? secondDie : firstDie) * 2 + (seatOffset - firstDie - secondDie) % 4 * 17 * 2);
        this.deskInfo.scoreA %= 136;
        // Two positions before scoreA, wrapping around 136. Example: 74 gives 72, and 0 gives 134.
        this.deskInfo.scoreB = (short) ((this.deskInfo.scoreA + 136 - 2) % 136);
        Log.print("倒数第二张牌的值为   " + this.deskInfo.scoreB);
        // scoreD keeps the unshifted start, which the deal animation uses as its origin.
        // scoreA itself moves on below.
        this.deskInfo.scoreD = this.deskInfo.scoreA;
        // Example: 74 moves to (74 + 48) % 136 = 122.
        this.deskInfo.scoreA = (short) ((this.deskInfo.scoreA + 48) % 136);
        // Starts the deal phase. drawDesk advances it per frame for a human player, and the loop
        // below runs it to the end for a robot.
        this.deskInfo.canHu = true;
        while (this.deskInfo.canHu && this.deskInfo.isRobot) {
            this.tileAnimator.updateStackGive(this.deskInfo.scoreD, BitmapLoader.seatIndexOf(this.deskInfo.shownFlag, this.deskInfo.seats[0].serverSeat), this.deskInfo.wallTiles, this.deskInfo.seats);
        }
    }

    /**
     * Tears everything down: the timer is stopped first so no timeout runs during teardown, then
     * each helper is released and set to null, then every seat's tile lists and every table bitmap
     * are recycled and set to null. Bitmaps are recycled only if they are not already recycled.
     * The object cannot be used afterwards.
     */
    public final void destroy() {
        try {
            if (this.timer != null) {
                // -1 is a state that no branch of onTimerTimeout handles.
                this.timer.state = -1;
                this.timer.stop();
                this.timer = null;
            }
            if (this.zhanJiView != null) {
                this.zhanJiView.release();
                this.zhanJiView = null;
            }
            if (this.tipView != null) {
                this.tipView = null;
            }
            if (this.renderer != null) {
                this.renderer.releaseContext();
                this.renderer = null;
            }
            if (this.gameConfig != null) {
                this.gameConfig.release();
                this.gameConfig = null;
            }
            if (this.tileAnimator != null) {
                this.tileAnimator.release();
                this.tileAnimator = null;
            }
            if (this.drawer != null) {
                this.drawer = null;
            }
            if (this.packetBuilder != null) {
                this.packetBuilder = null;
            }
            if (this.msgHandler != null) {
                this.msgHandler.release();
                this.msgHandler = null;
            }
            if (this.sender != null) {
                this.sender = null;
            }
            // Each seat's tile lists are reset or recycled item by item, then cleared and set to
            // null, and the seat slot itself is nulled.
            if (this.deskInfo != null) {
                if (this.deskInfo.seats != null) {
                    byte seatCount = (byte) this.deskInfo.seats.length;
                    for (byte i = 0; i < seatCount; i = (byte) (i + 1)) {
                        if (this.deskInfo.seats[i] != null) {
                            PlayerState seat = this.deskInfo.seats[i];
                            if (seat.title != null) {
                                seat.title = null;
                            }
                            if (seat.detail != null) {
                                seat.detail = null;
                            }
                            seat.handCount = 0;
                            if (seat.handTiles != null) {
                                byte c = (byte) seat.handTiles.size();
                                for (byte j = 0; j < c; j = (byte) (j + 1)) {
                                    if (seat.handTiles.get(j) != null) {
                                        ((Tile) seat.handTiles.get(j)).reset();
                                    }
                                }
                                seat.handTiles.clear();
                                seat.handTiles = null;
                            }
                            seat.discardCount = 0;
                            if (seat.discards != null) {
                                byte c2 = (byte) seat.discards.size();
                                for (byte j2 = 0; j2 < c2; j2 = (byte) (j2 + 1)) {
                                    if (seat.discards.get(j2) != null) {
                                        ((Sprite) seat.discards.get(j2)).recycle();
                                    }
                                }
                                seat.discards.clear();
                                seat.discards = null;
                            }
                            seat.kongCount = 0;
                            if (seat.kongs != null) {
                                byte c3 = (byte) seat.kongs.size();
                                for (byte j3 = 0; j3 < c3; j3 = (byte) (j3 + 1)) {
                                    if (seat.kongs.get(j3) != null) {
                                        ((MeldGroup) seat.kongs.get(j3)).clear();
                                    }
                                }
                                seat.kongs.clear();
                                seat.kongs = null;
                            }
                            seat.pungCount = 0;
                            if (seat.pungs != null) {
                                byte c4 = (byte) seat.pungs.size();
                                for (byte j4 = 0; j4 < c4; j4 = (byte) (j4 + 1)) {
                                    if (seat.pungs.get(j4) != null) {
                                        ((Sprite) seat.pungs.get(j4)).recycle();
                                    }
                                }
                                seat.pungs.clear();
                                seat.pungs = null;
                            }
                            seat.chowCount = 0;
                            if (seat.chows != null) {
                                byte c5 = (byte) seat.chows.size();
                                for (byte j5 = 0; j5 < c5; j5 = (byte) (j5 + 1)) {
                                    if (seat.chows.get(j5) != null) {
                                        ((Sprite) seat.chows.get(j5)).recycle();
                                    }
                                }
                                seat.chows.clear();
                                seat.chows = null;
                            }
                            seat.hiddenGangCount = 0;
                            if (seat.hiddenGangs != null) {
                                byte c6 = (byte) seat.hiddenGangs.size();
                                for (byte j6 = 0; j6 < c6; j6 = (byte) (j6 + 1)) {
                                    if (seat.hiddenGangs.get(j6) != null) {
                                        ((Sprite) seat.hiddenGangs.get(j6)).recycle();
                                    }
                                }
                                seat.hiddenGangs.clear();
                                seat.hiddenGangs = null;
                            }
                            seat.flowerCount = 0;
                            if (seat.flowers != null) {
                                byte c7 = (byte) seat.flowers.size();
                                for (byte j7 = 0; j7 < c7; j7 = (byte) (j7 + 1)) {
                                    if (seat.flowers.get(j7) != null) {
                                        ((Sprite) seat.flowers.get(j7)).recycle();
                                    }
                                }
                                seat.flowers.clear();
                                seat.flowers = null;
                            }
                            this.deskInfo.seats[i] = null;
                        }
                    }
                    this.deskInfo.seats = null;
                }
                if (this.deskInfo.handBitmaps != null) {
                    byte numBitmaps = (byte) this.deskInfo.handBitmaps.length;
                    for (byte j8 = 0; j8 < numBitmaps; j8 = (byte) (j8 + 1)) {
                        if (this.deskInfo.handBitmaps[j8] != null && !this.deskInfo.handBitmaps[j8].isRecycled()) {
                            this.deskInfo.handBitmaps[j8].recycle();
                            this.deskInfo.handBitmaps[j8] = null;
                        }
                    }
                    this.deskInfo.handBitmaps = null;
                }
                if (this.deskInfo.windowOpenTile != null) {
                    this.deskInfo.windowOpenTile.recycle();
                    this.deskInfo.windowOpenTile = null;
                }
                if (this.deskInfo.windowCloseTile != null) {
                    this.deskInfo.windowCloseTile.recycle();
                    this.deskInfo.windowCloseTile = null;
                }
                if (this.deskInfo.cancelTile != null) {
                    this.deskInfo.cancelTile.recycle();
                    this.deskInfo.cancelTile = null;
                }
                if (this.deskInfo.backBitmaps != null) {
                    for (byte i2 = 0; i2 < 4; i2 = (byte) (i2 + 1)) {
                        if (this.deskInfo.backBitmaps[i2] != null && !this.deskInfo.backBitmaps[i2].isRecycled()) {
                            this.deskInfo.backBitmaps[i2].recycle();
                            this.deskInfo.backBitmaps[i2] = null;
                        }
                    }
                }
                if (this.deskInfo.bgTile != null) {
                    this.deskInfo.bgTile.recycle();
                    this.deskInfo.bgTile = null;
                }
                // Only the first three toast images are recycled, the three that dealMsg case 7
                // chooses from.
                for (int i3 = 0; i3 < 3; i3++) {
                    if (this.deskInfo.toastTiles[i3] != null) {
                        this.deskInfo.toastTiles[i3].recycle();
                        this.deskInfo.toastTiles[i3] = null;
                    }
                }
                if (this.deskInfo.markerTile != null) {
                    this.deskInfo.markerTile.recycle();
                    this.deskInfo.markerTile = null;
                }
                if (this.deskInfo.outAnimation != null) {
                    AnimationFrames frames = this.deskInfo.outAnimation;
                    if (frames.frames != null) {
                        for (byte i4 = 0; i4 < frames.frameCount; i4 = (byte) (i4 + 1)) {
                            if (frames.frames[i4] != null && !frames.frames[i4].isRecycled()) {
                                frames.frames[i4].recycle();
                                frames.frames[i4] = null;
                            }
                        }
                        frames.frames = null;
                    }
                    this.deskInfo.outAnimation = null;
                }
                if (this.deskInfo.chatBoxTile != null) {
                    this.deskInfo.chatBoxTile.recycle();
                    this.deskInfo.chatBoxTile = null;
                }
                if (this.deskInfo.diceBitmaps != null) {
                    byte num = (byte) this.deskInfo.diceBitmaps.length;
                    for (byte j9 = 0; j9 < num; j9 = (byte) (j9 + 1)) {
                        if (this.deskInfo.diceBitmaps[j9] != null && !this.deskInfo.diceBitmaps[j9].isRecycled()) {
                            this.deskInfo.diceBitmaps[j9].recycle();
                            this.deskInfo.diceBitmaps[j9] = null;
                        }
                    }
                    this.deskInfo.diceBitmaps = null;
                }
                if (this.deskInfo.diceFaces != null) {
                    byte numb = (byte) this.deskInfo.diceFaces.length;
                    for (byte j10 = 0; j10 < numb; j10 = (byte) (j10 + 1)) {
                        if (this.deskInfo.diceFaces[j10] != null && !this.deskInfo.diceFaces[j10].isRecycled()) {
                            this.deskInfo.diceFaces[j10].recycle();
                            this.deskInfo.diceFaces[j10] = null;
                        }
                    }
                    this.deskInfo.diceFaces = null;
                }
                if (this.deskInfo.wallTiles != null) {
                    short num2 = (short) this.deskInfo.wallTiles.length;
                    for (short j11 = 0; j11 < num2; j11 = (short) (j11 + 1)) {
                        if (this.deskInfo.wallTiles[j11] != null) {
                            this.deskInfo.wallTiles[j11].recycle();
                            this.deskInfo.wallTiles[j11] = null;
                        }
                    }
                    this.deskInfo.wallTiles = null;
                }
                if (this.deskInfo.guideBitmap != null && !this.deskInfo.guideBitmap.isRecycled()) {
                    this.deskInfo.guideBitmap.recycle();
                    this.deskInfo.guideBitmap = null;
                }
                if (this.deskInfo.guideBitmap0 != null && !this.deskInfo.guideBitmap0.isRecycled()) {
                    this.deskInfo.guideBitmap0.recycle();
                    this.deskInfo.guideBitmap0 = null;
                }
                if (this.deskInfo.wallTile != null) {
                    this.deskInfo.wallTile.recycle();
                    this.deskInfo.wallTile = null;
                }
                if (this.deskInfo.gameBgTile != null) {
                    this.deskInfo.gameBgTile.recycle();
                    this.deskInfo.gameBgTile = null;
                }
                if (this.deskInfo.tableSprite != null) {
                    this.deskInfo.tableSprite.reset();
                    this.deskInfo.tableSprite = null;
                }
                if (this.deskInfo.seatFlags != null) {
                    this.deskInfo.seatFlags = null;
                }
                if (this.deskInfo.scaleMatrix != null) {
                    this.deskInfo.scaleMatrix = null;
                }
                if (this.deskInfo.imagePrefix != null) {
                    this.deskInfo.imagePrefix = null;
                }
                if (this.deskInfo.imageBase != null) {
                    this.deskInfo.imageBase = null;
                }
                if (this.deskInfo.multiples != null) {
                    this.deskInfo.multiples = null;
                }
                // Each option button is released before the list is cleared. The named button
                // fields further down are only set to null.
                if (this.deskInfo.buttons != null) {
                    byte c8 = (byte) this.deskInfo.buttons.size();
                    for (byte j12 = 0; j12 < c8; j12 = (byte) (j12 + 1)) {
                        if (this.deskInfo.buttons.get(j12) != null) {
                            ((MenuButton) this.deskInfo.buttons.get(j12)).release();
                        }
                    }
                    this.deskInfo.buttons.clear();
                    this.deskInfo.buttons = null;
                }
                if (this.deskInfo.boardSprite != null) {
                    this.deskInfo.boardSprite.reset();
                    this.deskInfo.boardSprite = null;
                }
                if (this.deskInfo.discardTiles != null) {
                    byte c9 = (byte) this.deskInfo.discardTiles.length;
                    for (byte j13 = 0; j13 < c9; j13 = (byte) (j13 + 1)) {
                        if (this.deskInfo.discardTiles[j13] != null) {
                            this.deskInfo.discardTiles[j13].recycle();
                            this.deskInfo.discardTiles[j13] = null;
                        }
                    }
                    this.deskInfo.discardTiles = null;
                }
                if (this.deskInfo.lastText != null) {
                    this.deskInfo.lastText = null;
                }
                if (this.deskInfo.seatCounts != null) {
                    this.deskInfo.seatCounts = null;
                }
                // The kong picker's background is recycled and each entry restarted before the
                // list is dropped.
                if (this.deskInfo.showGang != null) {
                    GangDisplay gang = this.deskInfo.showGang;
                    if (gang.background != null && !gang.background.isRecycled()) {
                        gang.background.recycle();
                        gang.background = null;
                    }
                    if (gang.slots != null) {
                        byte c10 = (byte) gang.slots.size();
                        for (byte j14 = 0; j14 < c10; j14 = (byte) (j14 + 1)) {
                            if (gang.slots.get(j14) != null) {
                                ((PositionedSprite) gang.slots.get(j14)).restart();
                            }
                        }
                        gang.slots.clear();
                        gang.slots = null;
                    }
                    this.deskInfo.showGang = null;
                }
                if (this.deskInfo.showTime != null) {
                    BetState countdown = this.deskInfo.showTime;
                    if (countdown.image != null && !countdown.image.isRecycled()) {
                        countdown.image.recycle();
                        countdown.image = null;
                    }
                    this.deskInfo.showTime = null;
                }
                if (this.deskInfo.pengButton != null) {
                    this.deskInfo.pengButton = null;
                }
                if (this.deskInfo.pengAltButton != null) {
                    this.deskInfo.pengAltButton = null;
                }
                if (this.deskInfo.gangButton != null) {
                    this.deskInfo.gangButton = null;
                }
                if (this.deskInfo.huButton != null) {
                    this.deskInfo.huButton = null;
                }
                if (this.deskInfo.guoButton != null) {
                    this.deskInfo.guoButton = null;
                }
                if (this.deskInfo.beginButton != null) {
                    this.deskInfo.beginButton = null;
                }
                if (this.deskInfo.continueButton != null) {
                    this.deskInfo.continueButton = null;
                }
                if (this.deskInfo.chatButton != null) {
                    this.deskInfo.chatButton = null;
                }
                if (this.deskInfo.tuoguanButton != null) {
                    this.deskInfo.tuoguanButton = null;
                }
                if (this.deskInfo.settingButton != null) {
                    this.deskInfo.settingButton = null;
                }
                if (this.deskInfo.backButton != null) {
                    this.deskInfo.backButton = null;
                }
                if (this.deskInfo.changeDeskButton != null) {
                    this.deskInfo.changeDeskButton = null;
                }
                if (this.deskInfo.zhanjiButton != null) {
                    this.deskInfo.zhanjiButton = null;
                }
                if (this.deskInfo.hideButton != null) {
                    this.deskInfo.hideButton = null;
                }
                // deskInfo is nulled last because every step above reads through it.
                this.deskInfo = null;
            }
            if (this.context != null) {
                this.context = null;
            }
        } catch (Exception ex) {
            Log.print("Exception in destroyDesk err:" + ex.toString());
        }
    }
}
