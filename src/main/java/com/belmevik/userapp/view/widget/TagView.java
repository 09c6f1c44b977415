/*
 * CheckedTextView styled as a pill: 10 dp side and 4 dp top/bottom padding inside a 12 dp-radius
 * light grey border. Calls to setChecked are dropped until setCheckEnable(true).
 */
package com.belmevik.userapp.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * 标签：圆角边框里的一段文字。Its checked state only changes after setCheckEnable(true).
 */
public class TagView extends CheckedTextView {
    private boolean mCheckEnable = false;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        // The stroke width truncates the density: 1 px at density 1.0 or 1.5, 3 px at 3.0.
        background.setStroke((int) density, 0xFFCCCCCC);
        setBackground(background);
    }

    public void setCheckEnable(boolean checkEnable) {
        mCheckEnable = checkEnable;
    }

    @Override
    public void setChecked(boolean checked) {
        // CheckedTextView.toggle also goes through setChecked, so it is ignored too while
        // disabled.
        if (mCheckEnable) {
            super.setChecked(checked);
        }
    }
}
