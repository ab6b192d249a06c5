/*
 * A sprite holding a short card code that is split into suit and rank nibbles, plus cached image
 * dimensions.
 */
package com.e;

import com.b.Sprite;

public class Tile extends Sprite{
	
	private short cachedWidth;
	private short cachedHeight;
	
	private short cardCode;
	
	public Tile(short x, short y) {
		super(x,y,null);
	}
	
	public Tile(){
	}
	
	public final short getCardCode() {
		return cardCode;
	}
	
	public final void setCardCode(short cardCode){
		this.cardCode = cardCode;
	}
	
	/**
	 * For code 0x25, getSuit gives 2 and getRank gives 5.
	 */
	public final byte getSuit(){
		return (byte) ((this.cardCode >> 4) & 0x0f);
	}
	
	public final byte getRank(){
		return (byte) (this.cardCode & 0x0f);
	}
	
	public final short getWidth(){
		// 0 marks an uncached size, so a zero-width image is re-read on each call. image must be
		// set first.
		if (cachedWidth == 0){
			cachedWidth = (short) image.getWidth();
		}
		return cachedWidth;
	}
	
	public final short getHeight(){
		if (cachedHeight == 0){
			cachedHeight = (short) image.getHeight();
		}
		return cachedHeight;
	}
	
	public final void reset(){
		super.recycle();
	}
	
	public final short getRawByte(){
		// The mask already yields a value from 0 to 255, so a code of 0x1A3 returns 163.
		return (short) (((cardCode & 0x00ff) + 256) % 256);
	}
	
}
