/*
 * Draws the text itself instead of calling super.onDraw. It uses the lines TextView has already
 * laid out and places each character so that every line except a paragraph's last one fills the
 * full content width.
 */
package com.belmevik.userapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的 TextView：每段除最后一行外，多出的宽度平均分到字与字之间。
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            float y = getPaddingTop() + layout.getLineBaseline(i);
            float x = getPaddingLeft();
            // A line counts as a paragraph's last line if it is the final layout line or ends in a
            // newline; such lines are drawn left-aligned.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = line.replace("\n", "");
            // Lines under two characters are drawn plainly, which also avoids a division by zero
            // in the gap calculation.
            if (lastOfParagraph || line.length() < 2) {
                canvas.drawText(line, x, y, paint);
                continue;
            }
            // The leftover width is shared among the spaces between characters. For example, 300
            // px of width and 280 px of text over 11 characters gives (300 − 280) / 10 = 2 px
            // after each character.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            for (int j = 0; j < line.length(); j++) {
                String c = String.valueOf(line.charAt(j));
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
            }
        }
    }
}
