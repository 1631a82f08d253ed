package com.facedraw.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Draws face keypoints on the overlay canvas.
 */
public class DrawUtil {

    /**
     * Draws each point whose visible value is non-zero as a small dot with the given paint; with
     * mirror set, x is flipped across the width.
     */
    public static void drawPoints(Canvas canvas, Paint paint, PointF[] points, float[] visible, int width, int height, boolean mirror) {
        for (int i = 0; i < points.length; i++) {
            if (visible[i] == 0) {
                continue;
            }
            float x = mirror ? width - points[i].x : points[i].x;
            canvas.drawCircle(x, points[i].y, paint.getStrokeWidth(), paint);
        }
    }
}
