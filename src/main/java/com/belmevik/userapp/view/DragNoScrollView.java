/*
 * ScrollView that gives up a gesture once it moves more sideways than vertically, so horizontal
 * swipes reach the child views.
 */
package com.belmevik.userapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView 只拦截竖向拖动；横向滑动留给里面的控件（如轮播图）。
 */
public class DragNoScrollView extends ScrollView {
    private float mDownX, mDownY;

    public DragNoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Compares the total travel since the down event. For example, 30 px across and 10
                // px down returns false and leaves the move to the child; a tie goes to the
                // ScrollView.
                if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
