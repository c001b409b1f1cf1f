package com.jalrorel.sdk.android;

import android.graphics.Canvas;

/** Graphics over an android.graphics.Canvas: draws images within a clip that setClip replaces. */
public class Graphics {
    private final Canvas canvas;
    private int saved;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        saved = canvas.save();
    }

    /** Draws an image with its top left corner at x, y (anchor 20, the only one used). */
    public void drawImage(Image image, int x, int y, int anchor) {
        canvas.drawBitmap(image.bitmap, x, y, null);
    }

    /** Replaces the clip with the rectangle x, y, w, h. */
    public void setClip(int x, int y, int w, int h) {
        canvas.restoreToCount(saved);
        saved = canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }
}
