package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

/** An image over an android.graphics.Bitmap. */
public class kr {
    final Bitmap bitmap;

    public kr(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Width in pixels. */
    public int c() {
        return bitmap.getWidth();
    }

    /** Height in pixels. */
    public int b() {
        return bitmap.getHeight();
    }
}
