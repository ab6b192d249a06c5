/*
 * Holds a copy of a bitmap frame sequence with a default duration of 400. The playback fields
 * startTime, index and flags start at zero.
 */
package com.b;

import android.graphics.Bitmap;

public final class AnimationFrames {
	public long startTime;

	public int index;

	public int duration;

	public Bitmap[] frames;

	public int frameCount;

	public byte flags;

	public AnimationFrames(Bitmap[] source) {
		frameCount = source.length;
		if (frames == null) {
			frames = new Bitmap[frameCount];
		}
		duration = 400;
		for (byte i = 0; i < frameCount; i++) {
			frames[i] = source[i];
		}
	}
}
