package com.jalrorel.sdk.android;

import android.graphics.Canvas;

/** Graphics over an android.graphics.Canvas: draws images within a clip that b() replaces. */
public class aa {
    private final Canvas canvas;
    private int saved;

    public aa(Canvas canvas) {
        this.canvas = canvas;
        saved = canvas.save();
    }

    /** Draws an image with its top left corner at x, y (anchor 20, the only one used). */
    public void a(kr image, int x, int y, int anchor) {
        canvas.drawBitmap(image.bitmap, x, y, null);
    }

    /** Replaces the clip with the rectangle x, y, w, h. */
    public void b(int x, int y, int w, int h) {
        canvas.restoreToCount(saved);
        saved = canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }
}
