/*
 * Measures height with AT_MOST and the largest size a MeasureSpec holds, so the grid takes the
 * height of all its rows.
 */
package com.belmevik.comlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 或列表里的 GridView：高度量到全部行，自身不滚动
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps size in the low 30 bits; MAX_VALUE >> 2 is their maximum, leaving the
        // mode bits intact.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
