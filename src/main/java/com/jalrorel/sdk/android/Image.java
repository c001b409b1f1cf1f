package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

/** An image over an android.graphics.Bitmap. */
public class Image {
    final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Width in pixels. */
    public int getWidth() {
        return bitmap.getWidth();
    }

    /** Height in pixels. */
    public int getHeight() {
        return bitmap.getHeight();
    }
}
