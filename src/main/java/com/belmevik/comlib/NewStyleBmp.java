/*
 * Draws src through a bitmap shader into a new ARGB_8888 bitmap shaped as a rounded rectangle; a
 * radius of half the side turns a square into a circle. Any style other than 0 gives the rounded
 * rectangle, and src is only read.
 */
package com.belmevik.comlib;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 把图片裁成新样式：style 0 为圆形（取中间的正方形），1 为圆角矩形（圆角为短边的 1/8）
 */
public class NewStyleBmp {

    public static Bitmap cretaBmp(Bitmap src, int style) {
        int width = src.getWidth();
        int height = src.getHeight();
        int left = 0;
        int top = 0;
        float radius;
        if (style == 0) {
            // Example: 300x200 gives size 200, left 50, top 0, radius 100; any other style keeps
            // 300x200 with radius 200 / 8 = 25.
            int size = Math.min(width, height);
            left = (width - size) / 2;
            top = (height - size) / 2;
            width = size;
            height = size;
            radius = size / 2f;
        } else {
            radius = Math.min(width, height) / 8f;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so the centre square's corner lands at the output's origin.
        matrix.setTranslate(-left, -top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return out;
    }
}
