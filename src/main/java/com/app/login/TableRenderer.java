/*
 * Keeps the drawn mahjong table in step with game events by editing the shared MahjongTable: it
 * fills meld groups, compacts and re-sorts hands, moves tiles between hand, board and discard
 * rows, advances two wall pointers and lays every hand out face up at the end. applyOperation
 * unpacks an operation code and up to three tile codes and hands them to one of the private meld
 * methods, while showDrawnTile, discardTile, drawWallTile, showWallTile and showSettlement are
 * each driven by their own event. Hand slots are fixed Tile objects, so a removal copies card code
 * and bitmap from the tail into the freed slots, hides the tail, lowers handCount and lets
 * sortHand restore the order. Tile faces are resolved from imagePrefix and imageBase through the
 * held Context, which must still be set, and discardTile and showSettlement sleep the calling
 * thread.
 */
package com.app.login;

import android.content.Context;
import android.graphics.Bitmap;

import com.e.PlayerState;
import com.e.Tile;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;
import com.b.PositionedSprite;
import com.game.LayoutConfig;

import java.util.List;

/**
 * Holds no table state of its own: each instance method reads and writes only the MahjongTable,
 * PlayerState and LayoutConfig passed in, plus the Context used to resolve and decode tile
 * bitmaps.
 */
public final class TableRenderer {
    /**
     * Every method that loads a bitmap calls context.getResources(), so releaseContext, which sets
     * this to null, belongs after the last such call.
     */
    private Context context;

    public TableRenderer(Context context) {
        this.context = context;
    }

    /**
     * Loads a tile face for a seat. The resource name is imagePrefix[seat] followed by
     * imageBase[seat] + tileValue in decimal, with an "s" in front in mode 1. For example, 3 and
     * 117 give "3117", or "s3117" in mode 1.
     */
    private Bitmap loadTileImage(MahjongTable table, byte seat, short tileValue) {
        // The sum imageBase[seat] + tileValue is computed as an int and narrowed to short before
        // formatting, so it is written as a plain signed decimal with no padding.
        String baseName = new StringBuilder(String.valueOf(table.imagePrefix[seat])).
                append(Short.toString((short) (table.imageBase[seat] + tileValue))).toString();
        String resName = 1 == Config.screenMode ? "s" + baseName : baseName;
        // The name is resolved and decoded again on every call; this class keeps no cache of tile
        // faces.
        int resId = BitmapLoader.getResourceId(context, resName);
        return BitmapLoader.load(context.getResources(), resId);
    }

    /**
     * Bubble sort over the first handCount slots: larger getSuit() values come first and, within
     * one suit, smaller getRank() values come first. Only image and card code move between slots,
     * so each slot keeps its x, y and visible flag and the row stays where it was drawn.
     */
    public static void sortHand(PlayerState player) {
        for (byte i = 0; i < player.handCount; i++) {
            boolean swapped = false;

            // One pass compares each neighbour pair from slot 0 to handCount - 2; with handCount 0
            // or 1 no pair is checked and the first pass returns at once.
            for (byte td = 0; td < player.handCount - 1; td++) {
                byte stype = ((Tile) player.handTiles.get(td)).getSuit();
                byte pm = ((Tile) player.handTiles.get(td)).getRank();
                byte stype1 = ((Tile) player.handTiles.get(td + 1)).getSuit();
                byte pm1 = ((Tile) player.handTiles.get(td + 1)).getRank();
                Log.log("pm = " + pm + " pm1 = " + pm1);
                // Swap rule, for example: suit 1 rank 5 ahead of suit 2 rank 3 swaps because 1 <
                // 2, putting suit 2 first; suit 2 rank 7 ahead of suit 2 rank 4 swaps because 7 >
                // 4. Equal suit and rank never swap.
                if (stype < stype1 || (stype == stype1 && pm > pm1)) {
                    // The left slot's image and code are parked in locals because the left slot is
                    // overwritten first.
                    Bitmap image = ((Tile) player.handTiles.get(td)).image;
                    short cp = ((Tile) player.handTiles.get(td)).getCardCode();
                    ((Tile) player.handTiles.get(td)).image = ((Tile) player.handTiles.get(td + 1)).image;
                    ((Tile) player.handTiles.get(td)).setCardCode(((Tile) player.handTiles.get(td + 1)).getCardCode());
                    ((Tile) player.handTiles.get(td + 1)).image = image;
                    ((Tile) player.handTiles.get(td + 1)).setCardCode(cp);
                    swapped = true;
                }
            }

            // A pass with no swap means the slots are already in order, so the remaining passes
            // are skipped.
            if (!swapped) {
                return;
            }
        }
    }

    /**
     * Moves scoreA forward to the next visible wall slot, wrapping at 136, hides it and leaves
     * scoreA on the slot after it. If no visible slot turns up within 137 steps, the loop stops
     * and the slot scoreA then points at is hidden anyway.
     */
    public static void takeFromFront(MahjongTable table) {
        Log.log("jiepai_front1" + table.scoreA);
        short tick = 0;

        while (!table.wallTiles[table.scoreA].visible) {
            // The modulo keeps scoreA in 0..135, so slot 135 advances to 0.
            table.scoreA = ((short) ((table.scoreA + 1) % 136));
            if (tick >= 136) {
                break;
            }

            tick++;
        }

        // The taken slot is hidden and scoreA stepped past it, so the next call starts searching
        // one slot further on.
        table.wallTiles[table.scoreA].visible = false;
        table.scoreA = ((short) ((table.scoreA + 1) % 136));
    }

    /**
     * Records a four of tileValue for a seat: the seat's next meld group (index kongCount) gets
     * three back images and one face, then four tiles leave the hand. Seat 0 must hold all four
     * copies; other seats only lose their last four slots. kongCount advances at the end, so the
     * meld group at that index must exist beforehand.
     */
    private void showAnGang(MahjongTable table, byte seat, short tileValue, LayoutConfig layout) {
        PlayerState player = table.seats[seat];
        // Scratch holders: each takes a copy of a surviving tail tile's code and bitmap before the
        // tail slots are hidden.
        Tile spare1 = new Tile();
        Tile spare2 = new Tile();
        Tile spare3 = new Tile();
        Tile spare4 = new Tile();
        Bitmap backImage = table.backBitmaps[seat];
        ((MeldGroup) player.kongs.get(player.kongCount)).imageA = backImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).imageB = backImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).imageC = backImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).cardCode = tileValue;
        Bitmap faceImage = loadTileImage(table, seat, tileValue);
        ((MeldGroup) player.kongs.get(player.kongCount)).imageD = faceImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).cardCode = 145;
        switch (seat) {
            case 0: {
                // The remaining hand slides right by offset * 3 + 8 pixels; with seat0Offset 20
                // that is 68. The slide happens before the tile search, so it stays applied even
                // when the search fails and the method returns.
                short offset = layout.seat0Offset;
                byte i;
                for (i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).x += offset * 3 + 8;
                }

                byte first = -1;
                byte second = -1;
                byte third = -1;
                byte fourth = -1;

                // Each search starts just past the previous hit, so a full run gives first <
                // second < third < fourth. When an earlier search misses, its index stays -1 and
                // the next search starts from 0; the -1 check below catches it.
                for (i = 0; i < player.handCount; i++) {
                    if (tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                        first = i;
                        break;
                    }
                }

                for (i = (byte) (first + 1); i < player.handCount; i++) {
                    if (i != first && tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                        second = i;
                        break;
                    }
                }

                for (i = (byte) (second + 1); i < player.handCount; i++) {
                    if (i != first && i != second && tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                        third = i;
                        break;
                    }
                }

                for (i = (byte) (third + 1); i < player.handCount; i++) {
                    if (i != first && i != second && i != third && tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                        fourth = i;
                        break;
                    }
                }

                // Any index still -1 means the hand holds fewer than four copies; the method
                // returns before hiding any tile, with the group's images already set but the
                // group not flagged claimed and kongCount unchanged.
                if (-1 == first || -1 == second || -1 == third || -1 == fourth) {
                    Log.log("showAnGang\u51fa\u9519,\u5728\u7528\u6237\u624b\u4e0a\u6ca1\u6709\u627e\u5230\u76f8\u5e94\u7684\u6697\u6760\u7684\u724c!");
                    return;
                }

                // These four bitmaps are recycled because each of the slots either ends up hidden
                // or receives a tail tile's bitmap below; the meld group shows the images set
                // above instead.
                Bitmap image1 = ((Tile) player.handTiles.get(first)).image;
                Bitmap image2 = ((Tile) player.handTiles.get(second)).image;
                Bitmap image3 = ((Tile) player.handTiles.get(third)).image;
                Bitmap image4 = ((Tile) player.handTiles.get(fourth)).image;
                if (image1 != null && !image1.isRecycled()) {
                    image1.recycle();
                }

                if (image2 != null && !image2.isRecycled()) {
                    image2.recycle();
                }

                if (image3 != null && !image3.isRecycled()) {
                    image3.recycle();
                }

                if (image4 != null && !image4.isRecycled()) {
                    image4.recycle();
                }

                // The four tiles already sit at the end of the hand: just hide them.
                if (first == player.handCount - 4 && second == player.handCount - 3 && third == player.handCount - 2 && fourth == player.handCount - 1) {
                    ((Tile) player.handTiles.get(first)).visible = false;
                    ((Tile) player.handTiles.get(second)).visible = false;
                    ((Tile) player.handTiles.get(third)).visible = false;
                    ((Tile) player.handTiles.get(fourth)).visible = false;
                    // Nothing moves between slots in this case, so no sort is run.
                    player.handCount -= 4;
                    break;
                }

                // Otherwise the tail tiles are moved into the freed slots before the tail is hidden.
                if (second == player.handCount - 4) {
                    // From here on the set is not all at the tail. With n = handCount before
                    // removal, the tail is n-4..n-1, and each tail slot outside the set holds a
                    // surviving tile that is copied into a freed slot in front before the whole
                    // tail is hidden. In this branch second is n-4, so only first lies in front
                    // and one tail tile survives: n-1 when third and fourth are n-3 and n-2, n-2
                    // when they are n-3 and n-1.
                    if (third == player.handCount - 3) {
                        if (fourth == player.handCount - 2) {
                            spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                            spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                        } else if (fourth == player.handCount - 1) {
                            spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                            spare1.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                        }

                        ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                        ((Tile) player.handTiles.get(first)).image = spare1.image;
                        ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                        player.handCount -= 4;
                        // The copied tile lands in first's slot, which may be out of order, so the
                        // hand is re-sorted.
                        sortHand(player);
                        break;
                    }

                    // With second at n-4 and third at n-2, fourth is n-1 and the survivor is n-3;
                    // for n = 14 with the set at 5, 10, 12, 13, slot 11 moves into slot 5.
                    if (third == player.handCount - 2) {
                        if (fourth == player.handCount - 1) {
                            spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                            spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                            ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                            ((Tile) player.handTiles.get(first)).image = spare1.image;
                            ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                            ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                            ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                            ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                            player.handCount -= 4;
                            sortHand(player);
                            break;
                        }

                        Log.log("error in showAnGang!");
                    }

                    // Leaves the switch without lowering handCount when neither inner pattern
                    // matched; ascending indices rule those patterns out once second is n-4.
                    break;
                }

                // second at n-3 forces third to n-2 and fourth to n-1, so the single survivor is
                // n-4 and goes into first; any other layout is only logged.
                if (second == player.handCount - 3) {
                    if (third == player.handCount - 2 && fourth == player.handCount - 1) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                        ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                        ((Tile) player.handTiles.get(first)).image = spare1.image;
                        ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                        player.handCount -= 4;
                        sortHand(player);
                        break;
                    }

                    Log.log("err in AnGang1111");
                    break;
                }

                // Two set tiles, first and second, lie in front and two tail tiles survive. With
                // third at n-4 the survivors are the two tail slots other than fourth, copied into
                // first and second in slot order, or in reverse when fourth is n-1; sortHand
                // orders them right after.
                if (third == player.handCount - 4) {
                    if (fourth == player.handCount - 3) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                        spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                        spare2.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    } else if (fourth == player.handCount - 2) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                        spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                        spare2.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    } else if (fourth == player.handCount - 1) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                        spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                        spare2.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    } else {
                        Log.log("err in AnGang222");
                    }

                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                // third at n-3: the survivors are n-4 and whichever of n-2 and n-1 fourth does not
                // hold; for n = 14 with the set at 2, 6, 11, 12, slots 10 and 13 move into 2 and
                // 6.
                if (third == player.handCount - 3) {
                    if (fourth == player.handCount - 2) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                        spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                        spare2.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    } else if (fourth == player.handCount - 1) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                        spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                        spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    } else {
                        Log.log("err in AnGang3333!");
                    }

                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                // third at n-2 pins fourth to n-1, leaving n-4 and n-3 as the survivors for first
                // and second.
                if (third == player.handCount - 2) {
                    if (fourth == player.handCount - 1) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                        spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                        spare2.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    } else {
                        Log.log("err in AnGang444!");
                    }

                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                // Three set tiles lie in front and fourth opens part of the tail. The branches for
                // fourth at n-4, n-3, n-2 and n-1 each copy the other three tail slots into first,
                // second and third, in the orders written out in each branch.
                if (fourth == player.handCount - 4) {
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    spare3.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare3.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(third)).setCardCode(spare3.getCardCode());
                    ((Tile) player.handTiles.get(third)).image = spare3.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                if (fourth == player.handCount - 3) {
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    spare3.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare3.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(third)).setCardCode(spare3.getCardCode());
                    ((Tile) player.handTiles.get(third)).image = spare3.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                if (fourth == player.handCount - 2) {
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                    spare3.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare3.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(third)).setCardCode(spare3.getCardCode());
                    ((Tile) player.handTiles.get(third)).image = spare3.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                if (fourth == player.handCount - 1) {
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    spare3.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                    spare3.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare2.image;
                    ((Tile) player.handTiles.get(third)).setCardCode(spare3.getCardCode());
                    ((Tile) player.handTiles.get(third)).image = spare3.image;
                    ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount -= 4;
                    sortHand(player);
                    break;
                }

                // All four set tiles lie before the tail, so all four tail tiles survive and fill
                // first, second, third and fourth from n-3, n-2, n-4 and n-1; for n = 14 with the
                // set at 0..3 that copies slots 11, 12, 10 and 13.
                spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                spare3.setCardCode(((Tile) player.handTiles.get(player.handCount - 4)).getCardCode());
                spare3.image = ((Tile) player.handTiles.get(player.handCount - 4)).image;
                spare4.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                spare4.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                ((Tile) player.handTiles.get(first)).image = spare1.image;
                ((Tile) player.handTiles.get(second)).setCardCode(spare2.getCardCode());
                ((Tile) player.handTiles.get(second)).image = spare2.image;
                ((Tile) player.handTiles.get(third)).setCardCode(spare3.getCardCode());
                ((Tile) player.handTiles.get(third)).image = spare3.image;
                ((Tile) player.handTiles.get(fourth)).setCardCode(spare4.getCardCode());
                ((Tile) player.handTiles.get(fourth)).image = spare4.image;
                ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                player.handCount -= 4;
                // The copied tiles sit in arbitrary freed slots, and the sort puts them back into
                // suit and rank order.
                sortHand(player);
                break;
            }
            case 1: {
                // Seats other than 0 have no tile search or copy: the hand moves by (step - 1) * 3
                // along y, 27 for a step of 10, and the last four slots are hidden.
                short step = layout.seat1Step;

                for (byte i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).y += (step - 1) * 3;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                player.handCount -= 4;
                break;
            }
            case 2: {
                // Seat 2 slides left by the same offset * 3 + 8 formula that seat 0 uses to the
                // right, here with seat2Offset.
                short offset = layout.seat2Offset;

                for (byte i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).x -= offset * 3 + 8;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                player.handCount -= 4;
                break;
            }
            case 3: {
                // Seat 3 mirrors seat 1, lowering each y by (seat3Step - 1) * 3.
                short step = layout.seat3Step;

                for (byte i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).y -= (step - 1) * 3;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 4)).visible = false;
                player.handCount -= 4;
                break;
            }
            default:
                break;
        }

        ((MeldGroup) player.kongs.get(player.kongCount)).claimed = true;
        // The next meld goes into the following group; a seat outside 0..3 matches no case but its
        // group is still claimed and counted.
        player.kongCount++;
    }

    /**
     * Exposes a three-tile meld for a seat: opType 8 shows tile1's face three times, opType 4
     * shows tile1, tile2 and tile3 in that order. Two tiles leave the hand (the slots holding
     * tile1 and tile2 at seat 0, the last two slots elsewhere), the group at kongCount is claimed
     * and counted, and the board tile is hidden and its bitmap recycled. tile3 is used only for
     * its image.
     */
    private void showChiOrPeng(MahjongTable table, byte seat, short tile1, short tile2, short tile3, LayoutConfig layout, short opType) {
        PlayerState player = table.seats[seat];
        Tile spare1 = new Tile();
        Tile spare2 = new Tile();
        byte first = -1;
        byte second = -1;
        byte i;
        if (seat == 0) {
            // Seat 0 looks for one slot holding tile1 and a different slot holding tile2; both
            // searches start at 0, so for equal values second lands after first, while for
            // different values second can come before it.
            for (i = 0; i < player.handCount; i++) {
                if (tile1 == ((Tile) player.handTiles.get(i)).getRawByte()) {
                    first = i;
                    break;
                }
            }

            for (i = 0; i < player.handCount; i++) {
                if ((i != first) && (tile2 == ((Tile) player.handTiles.get(i)).getRawByte())) {
                    second = i;
                    break;
                }
            }

            // A missing tile aborts before anything on the table has changed.
            if ((-1 == first) || (-1 == second)) {
                Log.log("showChi_Peng\uff1a\u51fa\u9519,\u5728\u7528\u6237\u624b\u4e0a\u6ca1\u6709\u627e\u5230\u8981\u5403\u78b0\u7684\u724c");
                return;
            }
        }

        // 8: three identical faces, 4: three different faces.
        if (8 == opType) {
            // One decoded face is shared by all three places of the group.
            Bitmap image = loadTileImage(table, seat, tile1);
            ((MeldGroup) player.kongs.get(player.kongCount)).imageA = image;
            ((MeldGroup) player.kongs.get(player.kongCount)).imageB = image;
            ((MeldGroup) player.kongs.get(player.kongCount)).imageC = image;
        } else if (4 == opType) {
            Bitmap image1 = loadTileImage(table, seat, tile1);
            Bitmap image2 = loadTileImage(table, seat, tile2);
            Bitmap image3 = loadTileImage(table, seat, tile3);
            ((MeldGroup) player.kongs.get(player.kongCount)).imageA = image1;
            ((MeldGroup) player.kongs.get(player.kongCount)).imageB = image2;
            ((MeldGroup) player.kongs.get(player.kongCount)).imageC = image3;
        }

        // The tile taken from another seat is drawn face down at that seat's side.
        if ((tile1 == tile2) && (table.chiSeat >= 0) && (table.chiSeat < 4)) {
            // When tile1 equals tile2 and chiSeat is 0..3, one place is replaced with the back
            // image, chosen by (chiSeat - seat + 4) % 4 - 1: for seat 0, chiSeat 1 gives place A,
            // 2 gives B and 3 gives C, while chiSeat equal to seat gives -1 and nothing changes.
            Bitmap faceImage = loadTileImage(table, seat, tile1);
            Bitmap backImage = table.backBitmaps[seat];
            switch ((table.chiSeat - seat + 4) % 4 - 1) {
                case 0:
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageA = backImage;
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageB = faceImage;
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageC = faceImage;
                    break;
                case 1:
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageA = faceImage;
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageB = backImage;
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageC = faceImage;
                    break;
                case 2:
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageA = faceImage;
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageB = faceImage;
                    ((MeldGroup) player.kongs.get(player.kongCount)).imageC = backImage;
                    break;
                default:
                    break;
            }
        }

        // Equal tiles also store the tile code and the seat it came from; showExposedKong later
        // finds the group by that code and picks its fourth image from that seat. Groups built
        // from three different tiles keep whatever code they already had.
        if (tile1 == tile2) {
            Log.log("\u78b0\u724c\u5012\u94fa!");
            ((MeldGroup) player.kongs.get(player.kongCount)).cardCode = tile1;
            ((MeldGroup) player.kongs.get(player.kongCount)).source = table.chiSeat;
        }

        switch (seat) {
            case 0: {
                // Same rightward slide of offset * 3 + 8 as in showAnGang.
                short offset = layout.seat0Offset;

                for (i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).x += offset * 3 + 8;
                }

                // Both removed slots are either hidden or given a tail bitmap below, so their own
                // bitmaps are recycled first.
                Bitmap image1 = ((Tile) player.handTiles.get(first)).image;
                Bitmap image2 = ((Tile) player.handTiles.get(second)).image;
                if (image1 != null && !image1.isRecycled()) {
                    image1.recycle();
                }

                if (image2 != null && !image2.isRecycled()) {
                    image2.recycle();
                }

                // The cases below take first as the earlier slot, which a chi may have found last.
                if (first > second) {
                    // i is reused as the swap temporary; the loops that used it are finished.
                    i = first;
                    first = second;
                    second = i;
                }

                // With n = handCount the tail is n-2 and n-1. When both removed tiles are already
                // there they are just hidden, with nothing to copy.
                if ((first == player.handCount - 2) && (second == player.handCount - 1)) {
                    ((Tile) player.handTiles.get(first)).visible = false;
                    ((Tile) player.handTiles.get(second)).visible = false;
                    player.handCount -= 2;
                } else if (second == player.handCount - 1) {
                    // first lies in front and second is the last slot, so the survivor n-2 moves
                    // into first; for n = 11 with first 3 and second 10, slot 9 moves into slot 3.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    player.handCount -= 2;
                } else if (second == player.handCount - 2) {
                    // second at n-2 with first further forward leaves n-1 as the survivor, copied
                    // into first.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    player.handCount -= 2;
                } else {
                    // Both removed tiles lie in front: n-2 goes into first and n-1 into second,
                    // the tail is hidden and the hand re-sorted.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare2.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(first)).visible = true;
                    ((Tile) player.handTiles.get(second)).visible = true;
                    player.handCount -= 2;
                    sortHand(player);
                }
                break;
            }
            case 1: {
                // Seats other than 0 drop their last two slots after the same seat-specific slide
                // used in showAnGang.
                short step = layout.seat1Step;

                for (i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).y += (step - 1) * 3;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                player.handCount -= 2;
                break;
            }
            case 2: {
                short offset = layout.seat2Offset;

                for (i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).x -= offset * 3 + 8;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                player.handCount -= 2;
                break;
            }
            case 3: {
                short step = layout.seat3Step;

                for (i = 0; i < player.handCount; i++) {
                    ((Tile) player.handTiles.get(i)).y -= (step - 1) * 3;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                player.handCount -= 2;
                break;
            }
            default:
                break;
        }

        ((MeldGroup) player.kongs.get(player.kongCount)).claimed = true;
        player.kongCount++;
        // The claimed tile no longer lies on the board, so the board sprite is hidden and its
        // bitmap released; image is nulled so later checks find nothing to recycle.
        table.boardSprite.visible = false;
        if ((table.boardSprite.image != null) && (!table.boardSprite.image.isRecycled())) {
            table.boardSprite.image.recycle();
            table.boardSprite.image = null;
        }
    }

    /**
     * Fills in serverSeat for players 1 to 3 from the value already held by players[0], which must
     * be 1, 2, 4 or 8; any other value leaves them unchanged. Each value is a single bit, and
     * players[3], players[2] and players[1] take the next bits upward in turn, wrapping from 8 to
     * 1: a value of 4 gives them 8, 1 and 2.
     */
    public static void mapSeats(PlayerState[] players) {
        byte ownServerSeat = players[0].serverSeat;
        // Only the seatIndex of players[0] is set here.
        players[0].seatIndex = 0;
        // Server seats are bit flags; the other players follow in counter-clockwise order.
        switch (ownServerSeat) {
            case 1:
                players[3].serverSeat = 2;
                players[2].serverSeat = 4;
                players[1].serverSeat = 8;
                break;
            case 2:
                players[3].serverSeat = 4;
                players[2].serverSeat = 8;
                players[1].serverSeat = 1;
                break;
            case 4:
                players[3].serverSeat = 8;
                players[2].serverSeat = 1;
                players[1].serverSeat = 2;
                break;
            case 8:
                players[3].serverSeat = 1;
                players[2].serverSeat = 2;
                players[1].serverSeat = 4;
                break;
            default:
                break;
        }

        for (byte i = 0; i < 4; i++) {
            Log.log("flictServeSeatToClientSeat i = " + i + "serverseat = " + players[i].serverSeat);
        }
    }

    /**
     * Sorts a packed row in place. Index 14 holds the tile count and the entries before it hold
     * codes whose bits 4-7 are the type and bits 0-3 the rank, e.g. 0x25 is type 2 rank 5. The
     * order matches sortHand: higher type first, lower rank first within a type.
     */
    private static void sortPackedTiles(short[] tiles, boolean excludeLast) {
        byte count;
        // excludeLast sorts one entry fewer, so the entry at count - 1 stays where it is; with a
        // count of 14 only entries 0..12 are sorted.
        if (excludeLast) {
            count = (byte) (tiles[14] - 1);
        } else {
            count = (byte) tiles[14];
        }

        for (byte i = 0; i < count; i++) {
            boolean swapped = false;

            for (int j = 0; j < count - 1; j = (byte) (j + 1)) {
                byte type = (byte) (tiles[j] >> 4 & 0xF);
                byte pm = (byte) (tiles[j] & 0xF);
                byte type1 = (byte) (tiles[j + 1] >> 4 & 0xF);
                byte pm1 = (byte) (tiles[j + 1] & 0xF);
                // Same swap rule as sortHand, worked on the nibbles: 0x15 ahead of 0x23 swaps
                // because type 1 < 2, and 0x27 ahead of 0x24 swaps because rank 7 > 4.
                if ((type < type1) || (type == type1 && pm > pm1)) {
                    short temp = tiles[j];
                    tiles[j] = tiles[j + 1];
                    tiles[j + 1] = temp;
                    swapped = true;
                }
            }

            if (!swapped) {
                return;
            }
        }
    }

    /**
     * Edges count as inside on all four sides: a rectangle at x 10 with width 50 accepts x from 10
     * through 60.
     */
    public static boolean isInsideRect(float rectX, float rectY, int rectWidth, int rectHeight, float x, float y) {
        return (x >= rectX) && (x <= rectWidth + rectX) && (y >= rectY) && (y <= rectHeight + rectY);
    }

    /**
     * Same inclusive test, with the rectangle taken from the tile's current x and y and its
     * getWidth and getHeight.
     */
    public static boolean isInsideTile(Tile tile, float x, float y) {
        float tileX = tile.x;
        float tileY = tile.y;
        float w = tile.getWidth();
        float h = tile.getHeight();
        return (x >= tileX) && (x <= tileX + w) && (y >= tileY) && (y <= tileY + h);
    }

    /**
     * Counts slots whose raw code equals tileValue and stops at the third hit, so the result is
     * true for three or more copies and four copies also give true.
     */
    public static boolean hasThreeOf(short tileValue, PlayerState player) {
        byte count = 0;

        for (byte i = 0; i < player.handCount; ++i) {
            if (tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                count = (byte) (count + 1);
                if (3 == count) {
                    break;
                }
            }
        }

        return 3 == count;
    }

    /**
     * Builds the same resource name as loadTileImage but never adds the s prefix, whatever
     * Config.screenMode holds.
     */
    private Bitmap loadTileImageRaw(MahjongTable table, byte seat, short tileValue) {
        String baseName = new StringBuilder(String.valueOf(table.imagePrefix[seat])).append(Short.toString((short) (table.imageBase[seat] + tileValue))).toString();
        int resId = BitmapLoader.getResourceId(context, baseName);
        return BitmapLoader.load(context.getResources(), resId);
    }

    /**
     * Exposes a four of tileValue for a seat: all four places of the next meld group show the face
     * and the group stores tileValue, then three tiles leave the hand. Seat 0 must hold three
     * copies; other seats lose their last three slots. As in showChiOrPeng, the group is then
     * claimed and counted and the board tile cleared.
     */
    private void showMingGang(MahjongTable table, byte seat, short tileValue, LayoutConfig layout) {
        PlayerState player = table.seats[seat];
        Tile spare1 = new Tile();
        Tile spare2 = new Tile();
        Tile spare3 = new Tile();
        byte first = -1;
        byte second = -1;
        byte third = -1;
        byte i;
        if (seat == 0) {
            for (i = 0; i < player.handCount; ++i) {
                if (tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                    first = i;
                    break;
                }
            }

            // Each search starts after the previous hit, so found indices are strictly ascending;
            // a -1 anywhere is caught below before the table changes.
            for (i = (byte) (first + 1); i < player.handCount; ++i) {
                if ((i != first) && (tileValue == ((Tile) player.handTiles.get(i)).getRawByte())) {
                    second = i;
                    break;
                }
            }

            for (i = (byte) (second + 1); i < player.handCount; ++i) {
                if ((i != first) && (i != second) && (tileValue == ((Tile) player.handTiles.get(i)).getRawByte())) {
                    third = i;
                    break;
                }
            }

            if ((-1 == first) || (-1 == second) || (-1 == third)) {
                Log.log("showGangPai\u51fa\u9519,\u5728\u7528\u6237\u624b\u4e0a\u6ca1\u6709\u627e\u5230\u8981\u6760\u7684\u724c!");
                return;
            }
        }

        Bitmap faceImage = loadTileImage(table, seat, tileValue);
        ((MeldGroup) player.kongs.get(player.kongCount)).imageA = faceImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).imageB = faceImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).imageC = faceImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).imageD = faceImage;
        ((MeldGroup) player.kongs.get(player.kongCount)).cardCode = tileValue;
        switch (seat) {
            case 0: {
                short offset = layout.seat0Offset;

                for (i = 0; i < player.handCount; ++i) {
                    ((Tile) player.handTiles.get(i)).x += offset * 3 + 8;
                }

                // Recycled because each of the three slots is either hidden or overwritten with a
                // tail bitmap below.
                Bitmap image1 = ((Tile) player.handTiles.get(first)).image;
                Bitmap image2 = ((Tile) player.handTiles.get(second)).image;
                Bitmap image3 = ((Tile) player.handTiles.get(third)).image;
                if ((image1 != null) && (!image1.isRecycled())) {
                    image1.recycle();
                }

                if ((image2 != null) && (!image2.isRecycled())) {
                    image2.recycle();
                }

                if ((image3 != null) && (!image3.isRecycled())) {
                    image3.recycle();
                }

                // With n = handCount the tail is n-3..n-1. As in showAnGang, tail slots outside
                // the set hold surviving tiles that are copied into freed front slots before the
                // tail is hidden; when all three set tiles are already at the tail, no copy is
                // needed.
                if ((first == player.handCount - 3) && (second == player.handCount - 2) && (third == player.handCount - 1)) {
                    ((Tile) player.handTiles.get(first)).visible = false;
                    ((Tile) player.handTiles.get(second)).visible = false;
                    ((Tile) player.handTiles.get(third)).visible = false;
                    player.handCount -= 3;
                } else if (second == player.handCount - 3) {
                    // second at n-3 means only first lies in front; the survivor is whichever of
                    // n-2 and n-1 third does not hold, copied into first.
                    if (third == player.handCount - 2) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    } else if (third == player.handCount - 1) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    } else {
                        Log.log("showGangPai  \u51fa\u95191111");
                    }

                    ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    player.handCount -= 3;
                    sortHand(player);
                } else if (second == player.handCount - 2) {
                    // second at n-2 forces third to n-1, so n-3 survives into first.
                    if (third == player.handCount - 1) {
                        spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                        spare1.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                        ((Tile) player.handTiles.get(first)).setCardCode(spare1.getCardCode());
                        ((Tile) player.handTiles.get(first)).image = spare1.image;
                        ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                        ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                        player.handCount -= 3;
                        sortHand(player);
                    } else {
                        Log.log("showGangPai   \u51fa\u95192222");
                    }
                } else if (third == player.handCount - 3) {
                    // Two set tiles in front with third at n-3: the survivors n-2 and n-1 go into
                    // first and second; for n = 14 with the set at 1, 4, 11, slots 12 and 13 move
                    // into 1 and 4.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare2.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(first)).visible = true;
                    ((Tile) player.handTiles.get(second)).visible = true;
                    player.handCount -= 3;
                    sortHand(player);
                } else if (third == player.handCount - 2) {
                    // third at n-2: the survivors n-3 and n-1 go into first and second.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare2.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(first)).visible = true;
                    ((Tile) player.handTiles.get(second)).visible = true;
                    player.handCount -= 3;
                    sortHand(player);
                } else if (third == player.handCount - 1) {
                    // third at n-1: the survivors n-3 and n-2 go into first and second.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare2.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare1.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(first)).visible = true;
                    ((Tile) player.handTiles.get(second)).visible = true;
                    player.handCount -= 3;
                    sortHand(player);
                } else {
                    ((Tile) player.handTiles.get(first)).visible = false;
                    ((Tile) player.handTiles.get(second)).visible = false;
                    ((Tile) player.handTiles.get(third)).visible = false;
                    // All three set tiles lie in front: n-2, n-1 and n-3 go into first, second and
                    // third. The set slots are hidden first and shown again after the copy, so
                    // only the tail stays hidden.
                    spare1.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                    spare1.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                    spare2.setCardCode(((Tile) player.handTiles.get(player.handCount - 2)).getCardCode());
                    spare2.image = ((Tile) player.handTiles.get(player.handCount - 2)).image;
                    spare3.setCardCode(((Tile) player.handTiles.get(player.handCount - 3)).getCardCode());
                    spare3.image = ((Tile) player.handTiles.get(player.handCount - 3)).image;
                    ((Tile) player.handTiles.get(first)).setCardCode(spare2.getCardCode());
                    ((Tile) player.handTiles.get(first)).image = spare2.image;
                    ((Tile) player.handTiles.get(second)).setCardCode(spare1.getCardCode());
                    ((Tile) player.handTiles.get(second)).image = spare1.image;
                    ((Tile) player.handTiles.get(third)).setCardCode(spare3.getCardCode());
                    ((Tile) player.handTiles.get(third)).image = spare3.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                    ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                    ((Tile) player.handTiles.get(first)).visible = true;
                    ((Tile) player.handTiles.get(second)).visible = true;
                    ((Tile) player.handTiles.get(third)).visible = true;
                    player.handCount -= 3;
                    sortHand(player);
                }
                break;
            }
            case 1: {
                // Seats other than 0 lose their last three slots after the seat's slide.
                short step = layout.seat1Step;

                for (i = 0; i < player.handCount; ++i) {
                    ((Tile) player.handTiles.get(i)).y += (step - 1) * 3;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                player.handCount -= 3;
                break;
            }
            case 2: {
                short offset = layout.seat2Offset;

                for (i = 0; i < player.handCount; ++i) {
                    ((Tile) player.handTiles.get(i)).x -= offset * 3 + 8;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                player.handCount -= 3;
                break;
            }
            case 3: {
                short step = layout.seat3Step;

                for (i = 0; i < player.handCount; ++i) {
                    ((Tile) player.handTiles.get(i)).y -= (step - 1) * 3;
                }

                ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 2)).visible = false;
                ((Tile) player.handTiles.get(player.handCount - 3)).visible = false;
                player.handCount -= 3;
                break;
            }
            default:
                break;
        }

        ((MeldGroup) player.kongs.get(player.kongCount)).claimed = true;
        player.kongCount++;
        // Clears the board tile the same way showChiOrPeng does.
        table.boardSprite.visible = false;
        if ((table.boardSprite.image != null) && (!table.boardSprite.image.isRecycled())) {
            table.boardSprite.image.recycle();
            table.boardSprite.image = null;
        }
    }

    public static boolean hasTwoOf(short tileValue, PlayerState player) {
        byte count = 0;

        for (byte i = 0; i < player.handCount; ++i) {
            if (tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                count = (byte) (count + 1);
                if (2 == count) {
                    break;
                }
            }
        }

        return count > 1;
    }

    /**
     * Rebuilds the offer list in table.showGang for seat 0: all seven slots are cleared, then
     * slots 0, 1 and 2 are filled, first free slot first, and the number filled is returned, at
     * most 3. Candidates beyond the third are dropped without being counted.
     */
    public static byte collectSetSlots(MahjongTable table) {
        PlayerState player = table.seats[0];
        GangDisplay gangDisplay = table.showGang;

        // Slots 3 to 6 are only cleared here; the fills below use slots 0, 1 and 2.
        for (byte i = 0; i < 7; ++i) {
            ((PositionedSprite) gangDisplay.slots.get(i)).visible = false;
            ((PositionedSprite) gangDisplay.slots.get(i)).state = 0;
            ((PositionedSprite) gangDisplay.slots.get(i)).setCardCode((short) 0);
        }

        // Lowered here and not raised again by this method.
        gangDisplay.active = false;
        byte detected = 0;

        // Four of a kind in hand.
        for (byte index = 0; index < player.handCount; ++index) {
            // For each slot only later slots are counted, so a four counts 3 at its first copy and
            // 2, 1 and 0 at the later ones; each four is offered once. The inner loop stops after
            // the third match.
            short value = ((Tile) player.handTiles.get(index)).getRawByte();
            List tiles = player.handTiles;
            byte handCount = player.handCount;
            byte matches = 0;

            for (byte j = (byte) (index + 1); j < handCount; j++) {
                if (((Tile) tiles.get(j)).getRawByte() == value) {
                    matches++;
                    if (matches > 2) {
                        break;
                    }
                }
            }

            if (3 == matches) {
                // State 32 is the same number applyOperation routes to showAnGang; the slot takes
                // the bitmap and raw code of the first copy.
                if (!((PositionedSprite) table.showGang.slots.get(0)).visible) {
                    ((PositionedSprite) table.showGang.slots.get(0)).image = ((Tile) player.handTiles.get(index)).image;
                    ((PositionedSprite) table.showGang.slots.get(0)).setCardCode(((Tile) player.handTiles.get(index)).getRawByte());
                    ((PositionedSprite) table.showGang.slots.get(0)).state = 32;
                    ((PositionedSprite) table.showGang.slots.get(0)).visible = true;
                    ++detected;
                } else if (!((PositionedSprite) table.showGang.slots.get(1)).visible) {
                    ((PositionedSprite) table.showGang.slots.get(1)).image = ((Tile) player.handTiles.get(index)).image;
                    ((PositionedSprite) table.showGang.slots.get(1)).setCardCode(((Tile) player.handTiles.get(index)).getRawByte());
                    ((PositionedSprite) table.showGang.slots.get(1)).state = 32;
                    ((PositionedSprite) table.showGang.slots.get(1)).visible = true;
                    ++detected;
                } else if (!((PositionedSprite) table.showGang.slots.get(2)).visible) {
                    ((PositionedSprite) table.showGang.slots.get(2)).image = ((Tile) player.handTiles.get(index)).image;
                    ((PositionedSprite) table.showGang.slots.get(2)).setCardCode(((Tile) player.handTiles.get(index)).getRawByte());
                    ((PositionedSprite) table.showGang.slots.get(2)).state = 32;
                    ((PositionedSprite) table.showGang.slots.get(2)).visible = true;
                    ++detected;
                }
            }
        }

        // A claimed meld whose tile is also held in hand.
        for (byte meld = 0; meld < player.kongCount; meld++) {
            // Only claimed groups whose stored code is neither 0 nor 145 are checked, which leaves
            // out groups built by showAnGang and groups cleared by applyOperation's case 128. Each
            // hand slot holding that code fills one offer slot with state 64, the number
            // applyOperation routes to showExposedKong, so two held copies take two offer slots.
            if (((MeldGroup) player.kongs.get(meld)).claimed
                    && ((MeldGroup) player.kongs.get(meld)).cardCode != 0
                    && ((MeldGroup) player.kongs.get(meld)).cardCode != 145) {
                for (byte index = 0; index < player.handCount; index++) {
                    if (((MeldGroup) player.kongs.get(meld)).cardCode == ((Tile) player.handTiles.get(index)).getRawByte()) {
                        if (!((PositionedSprite) table.showGang.slots.get(0)).visible) {
                            ((PositionedSprite) table.showGang.slots.get(0)).image = ((Tile) player.handTiles.get(index)).image;
                            ((PositionedSprite) table.showGang.slots.get(0)).setCardCode(((Tile) player.handTiles.get(index)).getRawByte());
                            ((PositionedSprite) table.showGang.slots.get(0)).state = 64;
                            ((PositionedSprite) table.showGang.slots.get(0)).visible = true;
                            ++detected;
                        } else if (!((PositionedSprite) table.showGang.slots.get(1)).visible) {
                            ((PositionedSprite) table.showGang.slots.get(1)).image = ((Tile) player.handTiles.get(index)).image;
                            ((PositionedSprite) table.showGang.slots.get(1)).setCardCode(((Tile) player.handTiles.get(index)).getRawByte());
                            ((PositionedSprite) table.showGang.slots.get(1)).state = 64;
                            ((PositionedSprite) table.showGang.slots.get(1)).visible = true;
                            ++detected;
                        } else if (!((PositionedSprite) table.showGang.slots.get(2)).visible) {
                            ((PositionedSprite) table.showGang.slots.get(2)).image = ((Tile) player.handTiles.get(index)).image;
                            ((PositionedSprite) table.showGang.slots.get(2)).setCardCode(((Tile) player.handTiles.get(index)).getRawByte());
                            ((PositionedSprite) table.showGang.slots.get(2)).state = 64;
                            ((PositionedSprite) table.showGang.slots.get(2)).visible = true;
                            ++detected;
                        }
                    }
                }
            }
        }

        return detected;
    }

    /**
     * Adds a fourth tile to a claimed group whose stored code is tileValue. The fourth place shows
     * the back when the group's source seat is two places round from seat, and the face otherwise;
     * one tile leaves the hand. Seat 0 must hold a copy, and nothing changes when no group stores
     * tileValue.
     */
    private void showExposedKong(MahjongTable table, byte seat, short tileValue) {
        PlayerState player = table.seats[seat];
        Tile spare = new Tile();
        byte index = -1;
        if (seat == 0) {
            for (byte i = 0; i < player.handCount; ++i) {
                if (tileValue == ((Tile) player.handTiles.get(i)).getRawByte()) {
                    index = i;
                    break;
                }
            }

            if (-1 == index) {
                Log.log("showKaiGang\u51fa\u9519\uff0c\u5728\u7528\u6237\u624b\u4e0a\u6ca1\u6709\u627e\u5230\u8981\u6760\u7684\u724c!");
                return;
            }
        }

        // Only the first matching group is updated; every path below ends the loop with break.
        for (byte meld = 0; meld < player.kongCount; meld++) {
            if (((MeldGroup) player.kongs.get(meld)).cardCode == tileValue) {
                Log.log("\u627e\u5230\u78b0\u6760\u7684\u724c  \u724c\u503c\u4e3a:" + tileValue);
                // (source - seat + 4) % 4 is 2 only for opposite seats, e.g. seat 1 with source 3
                // gives 2.
                if (2 == (((MeldGroup) player.kongs.get(meld)).source - seat + 4) % 4) {
                    Bitmap backImage = table.backBitmaps[seat];
                    ((MeldGroup) player.kongs.get(meld)).imageD = backImage;
                } else {
                    // Same name rule as loadTileImage, built inline.
                    String baseName = new StringBuilder(String.valueOf(table.imagePrefix[seat])).append(Short.toString((short) (table.imageBase[seat] + tileValue))).toString();
                    String resName = 1 == Config.screenMode ? "s" + baseName : baseName;
                    int resId = BitmapLoader.getResourceId(context, resName);
                    Bitmap faceImage = BitmapLoader.load(context.getResources(), resId);
                    ((MeldGroup) player.kongs.get(meld)).imageD = faceImage;
                }

                // Seat in the high nibble, meld index in the low nibble.
                table.huSeat = ((byte) ((meld & 0xf) | (seat << 4 & 0xf0)));
                // Seats other than 0 simply drop their last slot. The huSeat value just written,
                // e.g. 0x12 = 18 for seat 1 and group 2, is what applyOperation's case 128 decodes
                // with >> 4 and & 0xf, so it holds group indices up to 15.
                if (seat != 0) {
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    player.handCount--;
                    break;
                }

                // At seat 0 the slot that held the tile loses its bitmap; unless that slot is the
                // last one, the last slot's tile is moved into it and the hand re-sorted.
                Bitmap oldImage = ((Tile) table.seats[seat].handTiles.get(index)).image;
                if (oldImage != null && !oldImage.isRecycled()) {
                    oldImage.recycle();
                }

                ((Tile) player.handTiles.get(index)).visible = false;
                spare.setCardCode(((Tile) player.handTiles.get(player.handCount - 1)).getCardCode());
                spare.image = ((Tile) player.handTiles.get(player.handCount - 1)).image;
                if (index != table.seats[seat].handCount - 1) {
                    ((Tile) player.handTiles.get(index)).setCardCode(spare.getCardCode());
                    ((Tile) player.handTiles.get(index)).image = spare.image;
                    ((Tile) player.handTiles.get(player.handCount - 1)).visible = false;
                    ((Tile) player.handTiles.get(index)).visible = true;
                    player.handCount--;
                    sortHand(player);
                    break;
                }

                // The removed tile was in the last slot, which is already hidden above, so only
                // the count drops.
                player.handCount--;
                break;
            }
        }
    }

    public final void releaseContext() {
        this.context = null;
    }

    /**
     * Handles a meld or win notice. valueA carries the operation in its upper 16 bits and tile1 in
     * its low 12; valueB carries tile2 in bits 16-27 and tile3 in its low 12. For example valueA
     * 0x00080023 with valueB 0x00230000 gives operation 8 with tile1 and tile2 both 0x23.
     * Operations 4 and 8 set level 1; 16, 32 and 64 also append the tile's nibbles to
     * seatFlags[seat] and set level 2; 128 sets level 1 and takes the tile stored in winScore.
     */
    public final void applyOperation(byte seat, int valueA,
                                     int valueB, MahjongTable table,
                                     byte winnerMask, LayoutConfig layout) {
        // Operation in the high half of valueA, tiles in the low 12 bits of each half.
        short op = (short) (valueA >> 16);
        short tile1 = (short) (valueA & 0xfff);
        short tile2 = (short) (valueB >> 16 & 0xfff);
        short tile3 = (short) (valueB & 0xfff);
        Log.log("In daoPu:opt = " + op + "   seatindex = " + seat + "  mj1 = " + tile1 + "  mj2 = " + tile2 + "  mj3 = " + tile3 + "  valueA = " + valueA + "  valueB = " + valueB);
        switch (op) {
            case 4:
                table.level = 1;
                this.showChiOrPeng(table, seat, tile1, tile2, tile3, layout, op);
                break;
            case 8:
                table.level = 1;
                this.showChiOrPeng(table, seat, tile1, tile2, tile3, layout, op);
                break;
            case 16:
                // seatFlags[seat] holds three counted lists: count at 0 with pairs from 1, count
                // at 9 with pairs from 10, count at 18 with pairs from 19. Each pair stores the
                // tile's low nibble then its high nibble, so 0x23 stores 3 then 2. Pair k of this
                // list goes to 2k-1 and 2k, the first to 1 and 2 and the fourth to 7 and 8, the
                // last places before index 9.
                table.seatFlags[seat][0] = (short) (table.seatFlags[seat][0] + 1);
                table.seatFlags[seat][table.seatFlags[seat][0] * 2 - 1] = (short) (tile1 & 0xf);
                table.seatFlags[seat][table.seatFlags[seat][0] * 2] = (short) (tile1 >> 4 & 0xf);
                table.level = 2;
                this.showMingGang(table, seat, tile1, layout);
                break;
            case 32:
                // Count at 18; pair k lands at 2k+17 and 2k+18, so the first pair uses 19 and 20.
                table.seatFlags[seat][18] = (short) (table.seatFlags[seat][18] + 1);
                table.seatFlags[seat][table.seatFlags[seat][18] * 2 + 18 - 1] = (short) (tile1 & 0xf);
                table.seatFlags[seat][table.seatFlags[seat][18] * 2 + 18] = (short) (tile1 >> 4 & 0xf);
                table.level = 2;
                this.showAnGang(table, seat, tile1, layout);
                break;
            case 64:
                // Count at 9; pair k lands at 2k+8 and 2k+9, the first at 10 and 11. This case
                // reads tile3 rather than tile1 and passes it on to showExposedKong.
                table.seatFlags[seat][9] = (short) (table.seatFlags[seat][9] + 1);
                table.seatFlags[seat][table.seatFlags[seat][9] * 2 + 9 - 1] = (short) (tile3 & 0xf);
                table.seatFlags[seat][table.seatFlags[seat][9] * 2 + 9] = (short) (tile3 >> 4 & 0xf);
                table.level = 2;
                this.showExposedKong(table, seat, tile3);
                break;
            case 128: {
                table.level = 1;
                // lastDiscard takes this notice's seat and discardIndex gains winnerMask;
                // showSettlement tests discardIndex against each player's serverSeat bit.
                table.lastDiscard = seat;
                table.discardIndex = (short) (table.discardIndex + winnerMask);
                // With no tile on the board and no huSeat recorded there is no tile to take, and
                // winScore keeps its value.
                if (!table.boardSprite.visible && table.huSeat == -1) {
                    break;
                }

                short winTile = 0;
                // A tile lying on the board is the one taken: its code is read, then the sprite is
                // hidden and its bitmap recycled. Otherwise the tile comes from the group huSeat
                // points at, e.g. 0x12 reads seat 1 group 2, and that group's code is cleared to 0
                // so collectSetSlots stops offering it.
                if (table.boardSprite.visible) {
                    winTile = table.boardSprite.getRawByte();
                    table.boardSprite.visible = false;
                    if ((table.boardSprite.image != null) && (!table.boardSprite.image.isRecycled())) {
                        table.boardSprite.image.recycle();
                        table.boardSprite.image = null;
                    }
                } else if (table.huSeat != -1) {
                    winTile = ((MeldGroup) table.seats[table.huSeat >> 4].kongs.get(table.huSeat & 0xf)).cardCode;
                    ((MeldGroup) table.seats[table.huSeat >> 4].kongs.get(table.huSeat & 0xf)).cardCode = 0;
                }

                // winScore stays 0 when no tile was taken; showSettlement appends the stored tile
                // only when it is non-zero.
                table.winScore = winTile;
                break;
            }
            // Any other operation code changes nothing.
            default:
                break;
        }
    }

    /**
     * Collects each seat's revealed tiles and, once every seat holds as many as its handCount,
     * lays all four hands out face up. Calls for the same seat add to table.seatCounts[seat] until
     * its count at index 14 reaches handCount, up to four codes per call, so a hand of 13 needs at
     * least four calls. When the layout finishes, or anything throws, seatCounts is set to null.
     */
    public final void showSettlement(byte seat, int valueA,
                                     int valueB, MahjongTable table,
                                     LayoutConfig layout) {
        try {
            byte showSeat = 3;
            // Codes are used in this order: valueB low half, valueB high half, valueA low half,
            // valueA high half, keeping only bits 0-7 of each half; valueB 0x00150013 gives 0x13
            // then 0x15. Zero codes are skipped below.
            short[] mj = new short[]{(short) (valueB & 0xff), (short) (valueB >> 16 & 0xff), (short) (valueA & 0xff), (short) (valueA >> 16 & 0xff)};

            // First free slot; 0 when all fourteen are taken.
            int index = 0;
            while (true) {
                if (index >= 14) {
                    index = 0;
                    break;
                }

                if (table.seatCounts[seat][index] == 0) {
                    break;
                }

                index++;
            }

            Log.log("showLeftMj inHandCount = " + table.seats[seat].handCount);
            int source = 0;

            // Copies non-zero codes into consecutive places from index on, stopping when the count
            // reaches handCount or after the fourth code; index moves only when a code is stored.
            while (table.seatCounts[seat][14] < table.seats[seat].handCount) {
                if ((mj[source] != 0) && (index < 15) && (index >= 0)) {
                    Log.log("in showLeftMJ seatindex = " + seat + "  index = " + index + " players[seatindex].inHandCount = " + table.seats[seat].handCount + " deskInfo.daopumj[seatindex][14] = " + table.seatCounts[seat][14]);
                    table.seatCounts[seat][index] = mj[source];
                    table.seatCounts[seat][14]++;
                    index++;
                }

                source++;
                if (source > 3) {
                    break;
                }
            }

            Log.log("daopumj0 = " + table.seatCounts[0][14] + "daopumj1 = " + table.seatCounts[1][14] + "daopumj2 = " + table.seatCounts[2][14] + "daopumj3 = " + table.seatCounts[3][14]);
            byte overCount = 0;

            // A seat is complete when its count equals its handCount; until all four are, the call
            // returns and waits for more tiles.
            for (byte i = 0; i < 4; i++) {
                if (table.seatCounts[i][14] == table.seats[i].handCount) {
                    overCount++;
                    Log.log("over_count = " + overCount);
                }
            }

            if (overCount != 4) {
                return;
            }

            for (byte i = 0; i < 4; i++) {
                // A seat whose serverSeat bit is in discardIndex and whose handCount leaves
                // remainder 2 when divided by 3, e.g. 14, keeps its last entry out of the sort, so
                // that entry stays at the end of the row.
                if ((table.seats[i].serverSeat & table.discardIndex) != 0 && (table.seats[i].handCount - 2) % 3 == 0) {
                    sortPackedTiles(table.seatCounts[i], true);
                } else {
                    sortPackedTiles(table.seatCounts[i], false);
                }
            }

            Bitmap oldImage = null;
            Log.log("over_count =" + overCount + " hupai_seat = " + table.discardIndex);
            if (4 == overCount) {
                // Seats are laid out from 3 down to 0, so seat 0 comes last.
                for (; showSeat >= 0; showSeat--) {
                    if (showSeat == 0) {
                        // Before laying out seat 0 the calling thread sleeps 4 s; then seat 0's
                        // first slot moves to layout.topY and 300 px right, or 300 * Config.scaleX
                        // in screen mode 1, and every later slot is placed from it.
                        Thread.sleep(4000L);
                        ((Tile) table.seats[0].handTiles.get(0)).y = layout.topY;
                        if (Config.screenMode == 1) {
                            Tile firstTile = (Tile) table.seats[0].handTiles.get(0);
                            firstTile.x = (short) (firstTile.x + 300.0F * Config.scaleX);
                        } else {
                            ((Tile) table.seats[0].handTiles.get(0)).x += 300;
                        }
                    }

                    // slot runs up to the packed count, which equals handCount for every seat at
                    // this point.
                    for (byte slot = 0; slot < table.seatCounts[showSeat][14]; slot++) {
                        // Each place gets a freshly loaded face; only seat 0's previous bitmaps
                        // are recycled, after the slot has been given the new one.
                        Bitmap faceImage = this.loadTileImage(table, showSeat, table.seatCounts[showSeat][slot]);
                        if (showSeat == 0) {
                            oldImage = ((Tile) table.seats[showSeat].handTiles.get(slot)).image;
                        }

                        ((Tile) table.seats[showSeat].handTiles.get(slot)).image = faceImage;
                        ((Tile) table.seats[showSeat].handTiles.get(slot)).setCardCode(table.seatCounts[showSeat][slot]);
                        ((Tile) table.seats[showSeat].handTiles.get(slot)).visible = true;
                        if (showSeat == 0 && oldImage != null && !oldImage.isRecycled()) {
                            oldImage.recycle();
                            oldImage = null;
                        }

                        // Slots after the first are chained from their left neighbour with the
                        // seat's spacing; seat 2 keeps each slot's own y.
                        if (slot > 0) {
                            switch (showSeat) {
                                case 0:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).x = (short) (((Tile) table.seats[showSeat].handTiles.get(slot - 1)).x + layout.seat0Spacing);
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).y = ((Tile) table.seats[showSeat].handTiles.get(0)).y;
                                    // The last slot gets an extra gap, 20 px here and 10 px for
                                    // the other seats, when winScore is 0 and (handCount - 2) % 3
                                    // == 0; the two branches differ only in discardIndex, so
                                    // discardIndex does not change the result. For example
                                    // handCount 14 gives 12 % 3 == 0 and a gap.
                                    if (slot == table.seatCounts[showSeat][14] - 1) {
                                        if (table.discardIndex != 0 && table.winScore == 0) {
                                            if ((table.seats[showSeat].handCount - 2) % 3 == 0) {
                                                ((Tile) table.seats[showSeat].handTiles.get(slot)).x += 20;
                                            }
                                        } else if (table.discardIndex == 0 && table.winScore == 0 && (table.seats[showSeat].handCount - 2) % 3 == 0) {
                                            ((Tile) table.seats[showSeat].handTiles.get(slot)).x += 20;
                                        }
                                    }
                                    break;
                                case 1:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).y = (short) (((Tile) table.seats[showSeat].handTiles.get(slot - 1)).y + layout.seat1SpacingY);
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).x = (short) (((Tile) table.seats[showSeat].handTiles.get(slot - 1)).x - layout.seat1SpacingX);
                                    // Seat 1 chains down by seat1SpacingY and left by
                                    // seat1SpacingX, and its last-slot gap is 10 px of y.
                                    if (slot == table.seatCounts[showSeat][14] - 1) {
                                        if (table.discardIndex != 0 && table.winScore == 0) {
                                            if ((table.seats[showSeat].handCount - 2) % 3 == 0) {
                                                ((Tile) table.seats[showSeat].handTiles.get(slot)).y += 10;
                                            }
                                        } else if (table.discardIndex == 0 && table.winScore == 0 && (table.seats[showSeat].handCount - 2) % 3 == 0) {
                                            ((Tile) table.seats[showSeat].handTiles.get(slot)).y += 10;
                                        }
                                    }
                                    break;
                                case 2:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).x = (short) (((Tile) table.seats[showSeat].handTiles.get(slot - 1)).x - layout.seat2Spacing);
                                    // Seat 2 chains left by seat2Spacing, with a 10 px leftward
                                    // gap for the last slot.
                                    if (slot == table.seatCounts[showSeat][14] - 1) {
                                        if (table.discardIndex != 0 && table.winScore == 0) {
                                            if ((table.seats[showSeat].handCount - 2) % 3 == 0) {
                                                ((Tile) table.seats[showSeat].handTiles.get(slot)).x -= 10;
                                            }
                                        } else if (table.discardIndex == 0 && table.winScore == 0 && (table.seats[showSeat].handCount - 2) % 3 == 0) {
                                            ((Tile) table.seats[showSeat].handTiles.get(slot)).x -= 10;
                                        }
                                    }
                                    break;
                                case 3:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).y = (short) (((Tile) table.seats[showSeat].handTiles.get(slot - 1)).y - layout.seat3SpacingY);
                                    ((Tile) table.seats[showSeat].handTiles.get(slot)).x = (short) (((Tile) table.seats[showSeat].handTiles.get(slot - 1)).x - layout.seat3SpacingX);
                                    // Seat 3 chains up by seat3SpacingY and left by seat3SpacingX,
                                    // with a 10 px upward gap for the last slot.
                                    if (slot == table.seatCounts[showSeat][14] - 1) {
                                        if (table.discardIndex != 0 && table.winScore == 0) {
                                            if ((table.seats[showSeat].handCount - 2) % 3 == 0) {
                                                ((Tile) table.seats[showSeat].handTiles.get(slot)).y -= 10;
                                            }
                                        } else if (table.discardIndex == 0 && table.winScore == 0 && (table.seats[showSeat].handCount - 2) % 3 == 0) {
                                            ((Tile) table.seats[showSeat].handTiles.get(slot)).y -= 10;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // A winner who won on another seat's tile gets that tile appended to the hand.
                        if (slot == table.seatCounts[showSeat][14] - 1 && table.discardIndex != 0 && table.winScore != 0
                                && (table.discardIndex & table.seats[showSeat].serverSeat) != 0
                                && (table.seats[showSeat].handCount - 2) % 3 != 0) {
                            // The tile in winScore goes into the slot after the last, set off by a
                            // larger gap (10 px for seats 0 and 2, 20 px for seats 1 and 3), and
                            // handCount grows by one, e.g. 13 becomes 14. The loop bound is the
                            // packed count, so this extra slot is not visited again.
                            Bitmap winImage = this.loadTileImage(table, showSeat, table.winScore);
                            ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).image = winImage;
                            ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).setCardCode(table.winScore);
                            ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).visible = true;
                            table.seats[showSeat].handCount++;
                            switch (showSeat) {
                                case 0:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).x = (short) (((Tile) table.seats[showSeat].handTiles.get(slot)).x + layout.seat0Spacing + 10);
                                    ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).y = layout.topY;
                                    break;
                                case 1:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).y = (short) (((Tile) table.seats[showSeat].handTiles.get(slot)).y + layout.seat1SpacingY + 20);
                                    break;
                                case 2:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).x = (short) (((Tile) table.seats[showSeat].handTiles.get(slot)).x - layout.seat2Spacing - 10);
                                    break;
                                case 3:
                                    ((Tile) table.seats[showSeat].handTiles.get(slot + 1)).y = (short) (((Tile) table.seats[showSeat].handTiles.get(slot)).y - layout.seat3SpacingY - 20);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }

                // The packed rows are dropped once all hands are shown.
                table.seatCounts = null;
                return;
            }
        } catch (Exception ee) {
            // Any failure, including an interrupted sleep, drops the packed rows and is only
            // logged.
            table.seatCounts = null;
            Log.log("Exception in showLeftMj err:" + ee.toString());
        }
    }

    /**
     * Puts a drawn tile into the first free hand slot of the seat named by the low nibble of seat,
     * translated to a client index against the serverSeat of seat 0. The slot gets the seat's hand
     * bitmap, and seat 0 also gets the face loaded. Afterwards a tile still lying on the board
     * moves to chiSeat's discard row and huSeat is reset to -1; exceptions are logged and
     * swallowed.
     */
    public final void showDrawnTile(byte seat, MahjongTable table, int tilePacked, LayoutConfig tileLayout) {
        try {
            short y = 0;
            // Only the low 16 bits carry the tile.
            short tileValue = (short) (0xffff & tilePacked);
            byte drawSeat = BitmapLoader.seatIndexOf((byte) (seat & 0xf), table.seats[0].serverSeat);
            short x;
            // With twelve tiles in hand, the slot keeps its own stored position, and
            // the turn arrow (lastAction) is left unchanged.
            if (12 == table.seats[drawSeat].handCount) {
                x = ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).x;
                y = ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).y;
            } else {
                switch (drawSeat) {
                    case 0:
                        // Outside the twelve-tile case the new slot sits past the row with a 10 px
                        // gap: seat 0 with its first tile at x 100, handCount 13 and hand0Step 40
                        // gets x 100 + 520 + 10 = 630 and y hand0Y + 6. discardTile later moves
                        // the last slot 10 px back the other way.
                        x = (short) (((Tile) table.seats[drawSeat].handTiles.get(0)).x + table.seats[drawSeat].handCount * tileLayout.hand0Step + 10);
                        y = (short) (tileLayout.hand0Y + 6);
                        break;
                    case 1:
                        // Seat 1 steps left by hand1StepX and down by hand1StepY per tile, with
                        // the 10 px gap added to y.
                        x = (short) (((Tile) table.seats[drawSeat].handTiles.get(0)).x - table.seats[drawSeat].handCount * tileLayout.hand1StepX);
                        y = (short) (((Tile) table.seats[drawSeat].handTiles.get(0)).y + table.seats[drawSeat].handCount * tileLayout.hand1StepY + 10);
                        break;
                    case 2:
                        // Seat 2 steps left by hand2Step per tile plus the gap and keeps the y
                        // already stored in the target slot.
                        x = (short) (((Tile) table.seats[drawSeat].handTiles.get(0)).x - table.seats[drawSeat].handCount * tileLayout.hand2Step - 10);
                        y = ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).y;
                        break;
                    case 3:
                        // Seat 3 steps left by hand3StepX and up by hand3StepY per tile, with the
                        // 10 px gap taken off y.
                        x = (short) (((Tile) table.seats[drawSeat].handTiles.get(0)).x - table.seats[drawSeat].handCount * tileLayout.hand3StepX);
                        y = (short) (((Tile) table.seats[drawSeat].handTiles.get(0)).y - table.seats[drawSeat].handCount * tileLayout.hand3StepY - 10);
                        break;
                    default:
                        x = 0;
                        break;
                }
                table.lastAction = drawSeat;
            }

            ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).image = table.handBitmaps[drawSeat];
            ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).setCardCode(tileValue);
            ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).x = x;
            ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).y = y;

            // The local seat shows the face at once. Its resource name uses the raw code plus 100
            // instead of imageBase[seat].
            if (drawSeat == 0) {
                String baseName = new StringBuilder(String.valueOf(table.imagePrefix[drawSeat]))
                        .append(Short.toString((short) (((Tile) table.seats[0].handTiles.get(table.seats[0].handCount)).getRawByte() + 100))).toString();
                String resName = 1 == Config.screenMode ? "s" + baseName : baseName;
                int resId = BitmapLoader.getResourceId(this.context, resName);
                Bitmap image = BitmapLoader.load(this.context.getResources(), resId);
                ((Tile) table.seats[0].handTiles.get(table.seats[0].handCount)).image = image;
                ((Tile) table.seats[0].handTiles.get(table.seats[0].handCount)).visible = true;
            } else {
                ((Tile) table.seats[drawSeat].handTiles.get(table.seats[drawSeat].handCount)).visible = true;
            }

            // handCount grows only after the slot at the old count is filled, so every index used
            // above is the first free slot.
            table.seats[drawSeat].handCount++;
            // The tile lying on the board goes to its owner's discard row.
            if (-1 != table.chiSeat && table.boardSprite.visible) {
                // In screen mode 1 the board bitmap is recycled further down, so the discard row
                // gets its own freshly loaded face; otherwise the row reuses the board's bitmap
                // object.
                if (1 == Config.screenMode) {
                    ((Tile) table.seats[table.chiSeat].discards.get(table.seats[table.chiSeat].discardCount)).image = this.loadTileImage(table, table.chiSeat, table.boardSprite.getRawByte());
                } else {
                    ((Tile) table.seats[table.chiSeat].discards.get(table.seats[table.chiSeat].discardCount)).image = table.boardSprite.image;
                }

                ((Tile) table.seats[table.chiSeat].discards.get(table.seats[table.chiSeat].discardCount)).visible = true;
                // discardCount is the next free place in that seat's discard row and moves past
                // it.
                table.seats[table.chiSeat].discardCount++;
                table.boardSprite.visible = false;
                if (1 == Config.screenMode) {
                    // resetting is raised only for the time of the recycle.
                    table.resetting = true;
                    Bitmap boardImage = table.boardSprite.image;
                    if (boardImage != null && !boardImage.isRecycled()) {
                        boardImage.recycle();
                    }

                    table.resetting = false;
                }

                // chiSeat at -1 means no board tile is waiting for a discard row, so the check
                // above skips the move next time.
                table.chiSeat = -1;
            }

            // Cleared on each draw that reaches this point, so applyOperation's case 128 can no
            // longer take a tile from a group recorded before this draw.
            table.huSeat = -1;
        } catch (Exception e) {
            Log.log("in jiepai Exception err:" + e.toString());
        }
    }

    /**
     * Removes a discarded tile from a seat's hand and places the board sprite at that seat's
     * discard spot to start the out animation. The board sprite's raw code must already hold the
     * discarded tile, since its face is loaded from that code; tile is only used to find the slot
     * at seat 0. Each seat's branch sleeps at least 90 ms, blocking the caller.
     */
    public final void discardTile(byte seat, short tile, MahjongTable table, LayoutConfig layout) throws InterruptedException {
        byte clientSeat = BitmapLoader.seatIndexOf(seat, table.seats[0].serverSeat);
        byte cardIndex = -1;
        // Holds the last slot's tile while it is moved into the freed slot.
        Tile slotTile = new Tile();
        Log.log("in outcard seatindex=" + clientSeat);
        switch (clientSeat) {
            case 0: {
                // The last slot is nudged 10 px back, undoing the gap showDrawnTile gives a drawn
                // tile; each seat below moves its last slot 10 px opposite to its draw gap.
                Log.log("case 0");
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).x -= 10;
                // discardSlot, when in range, is the preferred slot for the discard. It is used only
                // if that slot holds the discarded code, and it is cleared either way.
                if (table.discardSlot < 0 || table.discardSlot >= table.seats[clientSeat].handCount) {
                    // No usable hint: the first slot from the left holding the code is taken.
                    for (byte i = 0; i < table.seats[clientSeat].handCount; i++) {
                        if (tile == ((Tile) table.seats[clientSeat].handTiles.get(i)).getRawByte()) {
                            cardIndex = i;
                            break;
                        }
                    }
                } else {
                    // A hint whose slot holds another code falls back to a full scan, ending at -1
                    // when nothing matches.
                    if (tile != ((Tile) table.seats[clientSeat].handTiles.get(table.discardSlot)).getRawByte()) {
                        cardIndex = 0;
                        while (true) {
                            if (cardIndex >= table.seats[clientSeat].handCount) {
                                cardIndex = -1;
                                break;
                            }

                            if (tile == ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).getRawByte()) {
                                break;
                            }

                            cardIndex++;
                        }
                    } else {
                        cardIndex = table.discardSlot;
                    }

                    table.discardSlot = -1;
                }

                Log.log("in outCard :card_index = " + cardIndex);
                // When nothing is found the hand keeps its tiles, only the 10 px nudge has been
                // applied, and the board is not touched.
                if (-1 == cardIndex) {
                    Log.log("\u6253\u724c\u91cc\u9762\u51fa\u9519\u4e86,\u5728\u7528\u6237\u624b\u4e0a\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u7684\u724c!");
                    break;
                }

                ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).visible = false;
                ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).y = ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).y;
                // The freed slot has just taken the last slot's y so a moved tile lines up with
                // the row; the last tile's code and bitmap are saved before anything is
                // overwritten.
                slotTile.setCardCode(((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).getCardCode());
                slotTile.image = ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).image;
                // The board face comes from boardSprite's own code, without the s prefix in any
                // screen mode.
                table.boardSprite.image = this.loadTileImageRaw(table, clientSeat, table.boardSprite.getRawByte());
                Thread.sleep(90L);
                table.boardSprite.x = layout.discardX0;
                table.boardSprite.y = layout.discardY0;
                // The out animation restarts from frame 0, with flags set to the client seat and
                // the current time as its start.
                table.outAnimation.index = 0;
                table.outAnimation.flags = 0;
                table.outAnimation.startTime = System.currentTimeMillis();
                table.boardSprite.visible = true;
                table.ownTurn = true;
                // The discarded slot's bitmap is recycled only now, after the board has its own
                // face.
                Bitmap oldImage = ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).image;
                if (oldImage != null && !oldImage.isRecycled()) {
                    oldImage.recycle();
                }

                // When the discard was not the last slot, the last tile moves into the gap, the
                // tail slot is hidden after a second 90 ms pause and the hand is re-sorted.
                if (cardIndex != table.seats[clientSeat].handCount - 1) {
                    ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).setCardCode(slotTile.getCardCode());
                    ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).image = slotTile.image;
                    ((Tile) table.seats[clientSeat].handTiles.get(cardIndex)).visible = true;
                    Thread.sleep(90L);
                    ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).visible = false;
                    table.seats[clientSeat].handCount--;
                    sortHand(table.seats[0]);
                    break;
                }

                // Discarding the last slot itself only needs the count to drop; that slot was
                // hidden above.
                table.seats[clientSeat].handCount--;
                break;
            }
            case 1: {
                Log.log("case 1");
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).y -= 10;
                // Other seats show only backs, so any slot can stand in: Math.random() * 100 %
                // handCount gives 0..handCount - 1, e.g. 0..13 for 14 tiles. That slot is hidden
                // during the 90 ms pause and shown again, while the slot actually removed is the
                // last one.
                byte randomIndex = (byte) (Math.random() * 100.0 % table.seats[clientSeat].handCount);
                Log.log("1:card_index = " + randomIndex);
                ((Tile) table.seats[clientSeat].handTiles.get(randomIndex)).visible = false;
                table.boardSprite.image = this.loadTileImageRaw(table, clientSeat, table.boardSprite.getRawByte());
                Thread.sleep(90L);
                table.boardSprite.x = layout.discardX1;
                table.boardSprite.y = layout.discardY1;
                table.outAnimation.index = 0;
                // flags carries the client seat for the out animation: 1 here, 2 and 3 in the
                // branches below.
                table.outAnimation.flags = 1;
                table.outAnimation.startTime = System.currentTimeMillis();
                table.boardSprite.visible = true;
                table.ownTurn = true;
                ((Tile) table.seats[clientSeat].handTiles.get(randomIndex)).visible = true;
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).visible = false;
                table.seats[clientSeat].handCount--;
                break;
            }
            case 2: {
                Log.log("case 2");
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).x += 10;
                byte randomIndex = (byte) (Math.random() * 100.0 % table.seats[clientSeat].handCount);
                Log.log("2:card_index = " + randomIndex);
                ((Tile) table.seats[clientSeat].handTiles.get(randomIndex)).visible = false;
                table.boardSprite.image = this.loadTileImageRaw(table, clientSeat, table.boardSprite.getRawByte());
                Thread.sleep(90L);
                table.boardSprite.x = layout.discardX2;
                table.boardSprite.y = layout.discardY2;
                table.outAnimation.index = 0;
                table.outAnimation.flags = 2;
                table.outAnimation.startTime = System.currentTimeMillis();
                table.boardSprite.visible = true;
                table.ownTurn = true;
                ((Tile) table.seats[clientSeat].handTiles.get(randomIndex)).visible = true;
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).visible = false;
                table.seats[clientSeat].handCount--;
                break;
            }
            case 3: {
                Log.log("case 3");
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).y += 10;
                // Same as seat 1, with the last slot nudged 10 px down.
                byte randomIndex = (byte) (Math.random() * 100.0 % table.seats[clientSeat].handCount);
                Log.log("3:card_index = " + randomIndex);
                ((Tile) table.seats[clientSeat].handTiles.get(randomIndex)).visible = false;
                table.boardSprite.image = this.loadTileImageRaw(table, clientSeat, table.boardSprite.getRawByte());
                Thread.sleep(90L);
                table.boardSprite.x = layout.discardX3;
                table.boardSprite.y = layout.discardY3;
                table.outAnimation.index = 0;
                table.outAnimation.flags = 3;
                table.outAnimation.startTime = System.currentTimeMillis();
                table.boardSprite.visible = true;
                table.ownTurn = true;
                ((Tile) table.seats[clientSeat].handTiles.get(randomIndex)).visible = true;
                ((Tile) table.seats[clientSeat].handTiles.get(table.seats[clientSeat].handCount - 1)).visible = false;
                table.seats[clientSeat].handCount--;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Takes the next tile from the back end of the wall with scoreB, hides it and moves
     * tableSprite onto the wall slot scoreB then points at. scoreB walks in pairs: an even slot
     * steps to its odd partner and an odd slot steps back to the even slot of the previous pair,
     * e.g. 10, 11, 8, 9, 6, 7, with 1 wrapping to 134. tableSprite's raw code must be set
     * beforehand, since its face is loaded from it when the wall side changes.
     */
    public final void drawWallTile(MahjongTable table) {
        int height = 0;
        short tick = 0;

        // Walk the wall from the back, skipping tiles already taken.
        while (!table.wallTiles[table.scoreB].visible) {
            // Skips slots already hidden along that walk; as in takeFromFront, the loop gives up
            // after 137 steps and takes whatever slot it reached.
            if (table.scoreB % 2 == 0) {
                table.scoreB = (short) ((table.scoreB + 1) % 136);
            } else {
                table.scoreB = (short) ((table.scoreB - 3 + 136) % 136);
            }

            if (tick >= 136) {
                break;
            }

            Log.log("\u63a5\u724c5\u53f7\u6307\u4ee4 1\uff1a " + table.scoreB);
            tick++;
        }
        Log.log("\u63a5\u724c5\u53f7\u6307\u4ee42 \uff1a " + table.scoreB);
        // The slot is taken and scoreB moves one more step along the same walk, so it rests on the
        // next tile to take.
        table.wallTiles[table.scoreB].visible = false;
        if (table.scoreB % 2 == 0) {
            table.scoreB = (short) ((table.scoreB + 1) % 136);
            Log.log("\u63a5\u724c5\u53f7\u6307\u4ee43 \uff1a " + table.scoreB);
        } else {
            table.scoreB = (short) ((table.scoreB - 3 + 136) % 136);
            Log.log("\u63a5\u724c5\u53f7\u6307\u4ee44 \uff1a " + table.scoreB);
        }
        Log.log("\u63a5\u724c5\u53f7\u6307\u4ee45 \uff1a " + table.scoreB);
        // side is 0..3 for scoreB 0..135 in blocks of 34, e.g. 70 / 34 = 2.
        byte side = (byte) (table.scoreB / 34);
        int width;
        switch (side) {
            case 0:
                table.tableSprite.x = table.wallTiles[table.scoreB].x;
                // tableSprite sits on the slot at scoreB, shifted up by the y gap between the
                // first two slots of that side (0 and 1, 34 and 35, 68 and 69, 102 and 103). Its
                // size comes from a sample slot's bitmap on the same side.
                table.tableSprite.y = (short) (table.wallTiles[table.scoreB].y - (table.wallTiles[1].y - table.wallTiles[0].y));
                width = table.wallTiles[0].image.getWidth();
                height = table.wallTiles[0].image.getHeight();
                break;
            case 1:
                table.tableSprite.x = table.wallTiles[table.scoreB].x;
                table.tableSprite.y = (short) (table.wallTiles[table.scoreB].y - (table.wallTiles[35].y - table.wallTiles[34].y));
                width = table.wallTiles[36].image.getWidth();
                height = table.wallTiles[36].image.getHeight();
                break;
            case 2:
                table.tableSprite.x = table.wallTiles[table.scoreB].x;
                table.tableSprite.y = (short) (table.wallTiles[table.scoreB].y - (table.wallTiles[69].y - table.wallTiles[68].y));
                width = table.wallTiles[69].image.getWidth();
                height = table.wallTiles[69].image.getHeight();
                break;
            case 3:
                table.tableSprite.x = table.wallTiles[table.scoreB].x;
                table.tableSprite.y = (short) (table.wallTiles[table.scoreB].y - (table.wallTiles[103].y - table.wallTiles[102].y));
                width = table.wallTiles[103].image.getWidth();
                height = table.wallTiles[103].image.getHeight();
                break;
            default:
                width = 0;
                break;
        }

        // The bitmap is reloaded only when the side changes: the new one is decoded at the sample
        // size and installed, then the old one is recycled. This name never gets the s prefix.
        if (side != table.wallSide) {
            Log.log("\u63a5\u724c5\u53f7\u6307\u4ee46 \uff1a " + table.scoreB + " deskinfo.direction: " + table.wallSide);
            String name = new StringBuilder(String.valueOf(table.imagePrefix[side]))
                    .append(Short.toString((short) (table.imageBase[side] + table.tableSprite.getRawByte()))).toString();
            int resId = BitmapLoader.getResourceId(this.context, name);
            Log.log("jiepai_back:" + name);
            Bitmap oldImage = table.tableSprite.image;
            Bitmap newImage = BitmapLoader.load(this.context.getResources(), resId, width, height);
            table.tableSprite.image = newImage;
            if (oldImage != null && !oldImage.isRecycled()) {
                oldImage.recycle();
            }
        }
        table.wallSide = side;
        Log.log("\u63a5\u724c5\u53f7\u6307\u4ee47 \uff1a " + table.scoreB + " deskinfo.direction: " + table.wallSide);
    }

    /**
     * Turns the wall slot at scoreB face up: tableSprite moves onto it at the same position, takes
     * a face decoded at the side's sample size and becomes visible, while the slot itself is
     * hidden. Unlike drawWallTile, scoreB then steps forward by one, and the face name gets the s
     * prefix in screen mode 1.
     */
    public final void showWallTile(MahjongTable table) {
        Log.log("8\u53f7\u6307\u4ee40 \uff1a " + table.scoreB + " deskinfo.direction: " + table.wallSide);
        // side is taken from scoreB before it moves and indexes imagePrefix and imageBase.
        short side = (short) (table.scoreB / 34);
        String baseName = new StringBuilder(String.valueOf(table.imagePrefix[side]))
                .append(Short.toString((short) (table.imageBase[side] + table.tableSprite.getRawByte()))).toString();
        String resName = 1 == Config.screenMode ? "s" + baseName : baseName;
        int resId = BitmapLoader.getResourceId(this.context, resName);
        table.tableSprite.x = table.wallTiles[table.scoreB].x;
        table.tableSprite.y = table.wallTiles[table.scoreB].y;
        int height;
        int width;
        switch (side) {
            case 0:
                width = table.wallTiles[0].image.getWidth();
                height = table.wallTiles[0].image.getHeight();
                Log.log("0:deskInfo.laizipi_wall.x=" + table.tableSprite.x + "deskInfo.laizipi_wall.y=" + table.tableSprite.y);
                break;
            case 1:
                width = table.wallTiles[36].image.getWidth();
                height = table.wallTiles[36].image.getHeight();
                Log.log("1:deskInfo.laizipi_wall.x=" + table.tableSprite.x + "deskInfo.laizipi_wall.y=" + table.tableSprite.y);
                break;
            case 2:
                width = table.wallTiles[69].image.getWidth();
                height = table.wallTiles[69].image.getHeight();
                break;
            case 3:
                width = table.wallTiles[103].image.getWidth();
                height = table.wallTiles[103].image.getHeight();
                Log.log("3: deskInfo.laizipi_wall.x=" + table.tableSprite.x + "deskInfo.laizipi_wall.y=" + table.tableSprite.y);
                break;
            default:
                height = 0;
                width = 0;
                break;
        }

        // The slot is hidden before scoreB moves, so the one turned up is the slot scoreB pointed
        // at on entry.
        table.wallTiles[table.scoreB].visible = false;
        table.scoreB = (short) ((table.scoreB + 1) % 136);
        table.wallSide = side;
        table.tableSprite.image = BitmapLoader.load(this.context.getResources(), resId, width, height);
        table.tableSprite.visible = true;
        // Sets wallTileShown to true whenever the wall tile is shown.
        table.wallTileShown = true;
        Log.log("8\u53f7\u6307\u4ee41 \uff1a " + table.scoreB + " deskinfo.direction: " + table.wallSide);
    }
}
