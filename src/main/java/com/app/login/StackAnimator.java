/*
 * Steps three tile animations forward by one frame per call. drawRoll shows two dice, updateStack
 * builds the four walls of the stack, and updateStackGive deals from the stack into the players'
 * hands. Each method keeps its own counter in a field between calls. After a fixed number of
 * calls, or on an exception, it reports through the StackListener and resets that counter, so the
 * caller keeps calling until the callback arrives. setListener must come first, because completion
 * is reported without a null check.
 */
package com.app.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.b.Sprite;
import com.e.PlayerState;
import com.e.Tile;
import com.h.BitmapLoader;
import com.h.Config;
import com.h.Log;

public final class StackAnimator {
	Context context;
	/**
	 * One past the last tile index hidden by the current deal; it can exceed 135 because it is not
	 * wrapped.
	 */
	private short position;
	/**
	 * Frame counter of drawRoll, 0 to 26.
	 */
	private byte rollStep;
	/**
	 * Call counter of updateStackGive, 0 to 13.
	 */
	private byte step;
	/**
	 * Call counter of updateStack; phase % 4 picks the wall grown on this call.
	 */
	private byte phase;
	/**
	 * Visible tile count per wall in updateStack, capped at 34.
	 */
	private byte[] tileCounts;
	/**
	 * Hand tiles shown so far per seat in updateStackGive, capped at 12.
	 */
	private byte[] giveCounts;
	private StackListener listener;

	public StackAnimator(Context context) {
		this.rollStep = 0;
		this.tileCounts = new byte[4];
		this.giveCounts = new byte[4];
		this.context = context;
	}

	public final void release() {
		this.tileCounts = null;
		this.giveCounts = null;
		this.listener = null;
		this.context = null;
	}

	/**
	 * The sprites form four walls of 34: 0–33, 34–67, 68–101 and 102–135. Later draws cover
	 * earlier ones, so the first three walls are painted from their highest index down. The fourth
	 * is painted pair by pair with the odd sprite first, so each even sprite sits on top of its
	 * partner. The array must hold at least 136 sprites.
	 */
	public static void drawTiles(Canvas canvas, Sprite[] sprites) {
		for (int i = 33; i >= 0; i = (short)(i - 1)) {
			if ((!sprites[i].visible)
					|| (sprites[i].image == null)
					|| (sprites[i].image.isRecycled()))
				continue;
			canvas.drawBitmap(sprites[i].image,
					sprites[i].x, sprites[i].y, null);
		}
		for (int i = 67; i > 33; i = (short)(i - 1)) {
			if ((!sprites[i].visible)
					|| (sprites[i].image == null)
					|| (sprites[i].image.isRecycled()))
				continue;
			canvas.drawBitmap(sprites[i].image,
					sprites[i].x, sprites[i].y, null);
		}
		for (int i = 101; i > 67; i = (short)(i - 1)) {
			if ((!sprites[i].visible)
					|| (sprites[i].image == null)
					|| (sprites[i].image.isRecycled()))
				continue;
			canvas.drawBitmap(sprites[i].image,
					sprites[i].x, sprites[i].y, null);
		}
		for (int i = 102; i < 136; i += 2) {
			if ((sprites[(i + 1)].visible)
					&& (sprites[(i + 1)].image != null)
					&& (!sprites[(i + 1)].image.isRecycled()))
				canvas.drawBitmap(sprites[(i + 1)].image,
						sprites[(i + 1)].x,
						sprites[(i + 1)].y, null);
			if ((sprites[i].visible)
					&& (sprites[i].image != null)
					&& (!sprites[i].image.isRecycled()))
				canvas.drawBitmap(sprites[i].image,
						sprites[i].x, sprites[i].y, null);
		}
	}

	/**
	 * diceValues packs the first die in its low byte and the second in the next byte, each 1 to 6
	 * and used minus one as an index into diceFaces; e.g. 0x0305 gives indices 4 and 2.
	 */
	public final void drawRoll(Canvas canvas, int diceValues,
			Bitmap[] rollFrames, Bitmap[] diceFaces) {
		try {
			byte firstDie = (byte) (diceValues - 1);
			byte secondDie = (byte) ((diceValues >> 8) - 1);
			// Frames 0–5 tumble, with the second die six frames ahead in rollFrames; frames 6–11
			// show the final faces, and frames 12–26 draw nothing before completion.
			if (this.rollStep < 6) {
				canvas.drawBitmap(rollFrames[(this.rollStep % rollFrames.length)],
						600.0F, 300.0F, null);
				canvas.drawBitmap(
						rollFrames[((6 + this.rollStep) % rollFrames.length)], 700.0F,
						300.0F, null);
			} else if ((this.rollStep > 5) && (this.rollStep < 12)) {
				canvas.drawBitmap(diceFaces[firstDie], 600.0F, 300.0F,
						null);
				canvas.drawBitmap(diceFaces[secondDie], 700.0F, 300.0F,
						null);
			}
			rollStep = (byte) (1 + rollStep);
			// The 27th call reports completion and rewinds, so one roll spans 27 calls.
			if (rollStep > 26) {
				listener.onRollComplete();
				this.rollStep = 0;
			}
		} catch (Exception e) {
			// Any failure, such as a face index out of range, ends the roll at once so the caller
			// is not left waiting.
			listener.onRollComplete();
			this.rollStep = 0;
			Log.print("Exception in Roll");
		}
	}

	public final void setListener(StackListener listener) {
		this.listener = listener;
	}

	public final void updateStackGive(short start, byte seat,
			Sprite[] sprites, PlayerState[] players) {
		try {
			int i;
			// Steps 0–11 deal; each call hides the first 4 + 4*step tiles from start, wrapping
			// past 135 to 0. E.g. start 130 at step 1 hides 130–135 and 0–1 and sets position to
			// 138.
			if (step < 12) {
				i = (short) (start + 4 + 4 * step);
				if ((step >= 0) && (step < 12)) {
					for (int l = start; l < i; l++)
						sprites[(l % 136)].visible = false;
					this.position = (short) i;
				}
				if ((step > 11) && (step < 16)) {
					i = (short) (position + 1 * (step - 12));
					this.listener.onStackPosition((short) i);
					if (i % 2 == 0) {
						i++;
						sprites[i].visible = false;
					} else {
						i--;
						sprites[i].visible = false;
					}
				}

				// Each step hands four more tiles to the next seat in turn
				if (step % 4 == 0) {
					// This branch serves seat itself, and the branches below serve seat+3, seat+2
					// and seat+1 mod 4. After 12 steps every seat has had three turns of 4 and
					// reached the cap of 12.
					giveCounts[(seat % 4)] = (byte) (giveCounts[(seat % 4)] + 4);
					if (giveCounts[(seat % 4)] > 12)
						giveCounts[(seat % 4)] = 12;
					// Shows every tile dealt so far, not only the new four, so handTiles must hold
					// at least that many tiles.
					for (byte b1 = 0; b1 < giveCounts[(seat % 4)]; b1++)
						((Tile) players[(seat % 4)].handTiles
								.get(b1)).visible = true;
				} else if (step % 4 == 1) {
					this.giveCounts[((3 + seat) % 4)] = (byte) (this.giveCounts[((3 + seat) % 4)] + 4);
					if (this.giveCounts[((3 + seat) % 4)] > 12)
						this.giveCounts[((3 + seat) % 4)] = 12;
					for (int l = 0; l < this.giveCounts[((3 + seat) % 4)]; l++)
						((Tile) players[((3 + seat) % 4)].handTiles
								.get(l)).visible = true;
				} else if (step % 4 == 2) {
					this.giveCounts[((2 + seat) % 4)] = (byte) (this.giveCounts[((2 + seat) % 4)] + 4);
					if (this.giveCounts[((2 + seat) % 4)] > 12)
						this.giveCounts[((2 + seat) % 4)] = 12;
					for (byte b2 = 0; b2 < this.giveCounts[((2 + seat) % 4)]; b2++)
						((Tile) players[((2 + seat) % 4)].handTiles
								.get(b2)).visible = true;
				} else if (step % 4 == 3) {
					this.giveCounts[((1 + seat) % 4)] = (byte) (this.giveCounts[((1 + seat) % 4)] + 4);
					if (this.giveCounts[((1 + seat) % 4)] > 12)
						this.giveCounts[((1 + seat) % 4)] = 12;
					for (byte b3 = 0; b3 < this.giveCounts[((1 + seat) % 4)]; b3++)
						((Tile) players[((1 + seat) % 4)].handTiles
								.get(b3)).visible = true;
				}
			}
			// Step 12 moves player 0's hand tiles down by 6 pixels.
			if (step == 12) {
				for (byte b4 = 0; b4 < players[0].handTiles
						.size(); b4 = (byte) (b4 + 1))
					((Tile) players[0].handTiles.get(b4)).y += 6;
			}
			// Step 13 gives player 0's tiles their face images; a tile whose raw byte is 0 is left
			// unchanged.
			if (step == 13)
				for (byte b5 = 0; b5 < players[0].handTiles
						.size(); b5++)
					if (((Tile) players[0].handTiles.get(b5))
							.getRawByte() == 0)
						continue;
					else {
						// The resource name is "o" plus 100 + the raw byte, e.g. raw 5 gives
						// "o105", with an "s" prefix when Config.screenMode is 1.
						String str = "o"
								+ Short.toString((short) (100 + ((Tile) players[0].handTiles
										.get(b5)).getRawByte()));
						if (1 == Config.screenMode)
							str = "s" + str;
						int resId = BitmapLoader.getResourceId(this.context, str);
						Bitmap bitmap = BitmapLoader.load(
								this.context.getResources(), resId);
						// A failed load is tried once more with the same id; the tile can still
						// end up with a null image.
						if (bitmap == null)
							bitmap = BitmapLoader.load(
									this.context.getResources(), resId);
						((Tile) players[0].handTiles.get(b5)).image = bitmap;
						((Tile) players[0].handTiles.get(b5)).visible = true;
					}
			// Step 13's call advances to 14, reports onStackReset and clears the counters, so a
			// deal takes 14 calls. An exception skips this advance, so the same step runs again on
			// the next call.
			this.step = (byte) (1 + this.step);
			if (this.step > 13) {
				this.listener.onStackReset();
				this.step = 0;
				this.position = 0;
				for (byte b6 = 0; b6 < 4; b6 = (byte) (b6 + 1))
					this.giveCounts[b6] = 0;
			}
		} catch (Exception e) {
			Log.print("Exception in UpdataStack_Give err:"
					+ e.toString());
		}
	}

	public final void updateStack(Sprite[] sprites) {
		try {
			// Each call grows one wall by 8, in the order 0, 1, 2, 3, capped at 34.
			if (phase % 4 == 0) {
				tileCounts[0] = (byte) (8 + tileCounts[0]);
				if (tileCounts[0] > 34) {
					tileCounts[0] = 34;
				}
				for (byte b1 = 0; b1 < tileCounts[0]; b1 = (byte) (b1 + 1)) {
					sprites[b1].visible = true;
				}
			}
			if (phase % 4 == 1) {
				tileCounts[1] = (byte) (8 + tileCounts[1]);
				if (tileCounts[1] > 34) {
					tileCounts[1] = 34;
				}
				for (byte b1 = 34; b1 < 34 + tileCounts[0]; b1 = (byte) (b1 + 1)) {
					sprites[b1].visible = true;
				}
			}
			if (phase % 4 == 2) {
				tileCounts[2] = (byte) (8 + tileCounts[2]);
				if (tileCounts[2] > 34) {
					tileCounts[2] = 34;
				}
				for (byte b1 = 68; b1 < 68 + tileCounts[0]; b1 = (byte) (b1 + 1)) {
					sprites[b1].visible = true;
				}
			}
			if (phase % 4 == 3) {
				tileCounts[3] = (byte) (8 + tileCounts[3]);
				if (tileCounts[3] > 34) {
					tileCounts[3] = 34;
				}
				for (int b1 = 102; b1 < 102 + tileCounts[0]; b1++) {
					sprites[b1].visible = true;
				}
			}
			phase = (byte) (1 + phase);
			// Wall 3 reaches 34 on its fifth turn (8, 16, 24, 32, 34), at phase 19, so a full
			// build takes 20 calls.
			if (tileCounts[3] > 33) {
				listener.onGiveComplete();
				phase = 0;
				for (byte b1 = 0; b1 < 4; b1 = (byte) (b1 + 1)) {
					tileCounts[b1] = 0;
				}
			}
		} catch (Exception e) {
			// On failure every sprite is shown and completion is reported, so the stack appears
			// complete and the caller does not wait for a callback that never comes.
			for (short i = 0; i < 136; i = (short) (i + 1)) {
				sprites[i].visible = true;
			}
			listener.onGiveComplete();
			phase = 0;
			for (byte i = 0; i < 4; i = (byte) (i + 1)) {
				tileCounts[i] = 0;
			}
			Log.print("Exception in UpdateStack err:" + e.toString());
		}
	}
}
