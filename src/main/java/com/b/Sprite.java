/*
 * A positioned bitmap with a visibility flag. recycle frees the bitmap only if it is present and
 * not yet recycled, then drops the reference, so later calls do nothing.
 */
package com.b;

import android.graphics.Bitmap;

public class Sprite {

        public short x;

        public short y;

        public Bitmap image;

        public boolean visible;

        public Sprite() {

        }

        public Sprite(short x, short y, Bitmap image) {
                
                this.x = x;
                this.y = y;
                this.image = image;

        }

        public final void recycle() {
                if (this.image != null && !this.image.isRecycled()) {
                        this.image.recycle();
                        this.image = null;
                }
        }

}
