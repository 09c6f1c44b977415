/*
 * Star-rating view. onMeasure fixes the star size and the total width. onDraw builds one star path
 * per slot, paints it grey, then paints the filled share amber through a clip rectangle. Touches
 * map the finger's x position to a whole star count, and the listener is called only when that
 * count changes the rating.
 */
package com.belmevik.userapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级评分控件：画出一排五角星，按分数填色（可为小数，如 4.5 颗）。
 * When clickable, a touch sets the rating to the star under the finger and reports it; setStar
 * sets it silently.
 */
public class RatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int COLOR_FILL = 0xFFFFB400;
    private static final int COLOR_EMPTY = 0xFFDDDDDD;

    /**
     * mStar may be fractional and may exceed mStarCount; onDraw caps each star's fill at one.
     */
    private int mStarCount = 5;
    private float mStar = 0f;
    private boolean mClickable = true;
    /**
     * Defaults to 18 dp and is replaced by the height whenever the height is measured EXACTLY.
     */
    private int mStarSize;
    private final int mStarPadding;
    private OnRatingChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = (int) (18 * density);
        mStarPadding = (int) (4 * density);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    /**
     * false: 只显示，不响应触摸
     */
    public void setmClickable(boolean clickable) {
        // When false, onTouchEvent returns false, so touches go to the parent and the rating stays
        // fixed.
        mClickable = clickable;
    }

    /**
     * 星星个数
     */
    public void setStarCount(int starCount) {
        // Requests a layout because the measured width depends on the star count.
        mStarCount = starCount;
        requestLayout();
        invalidate();
    }

    /**
     * 评分（亮几颗星）
     */
    public void setStar(float star) {
        // Only redraws; the listener is not told.
        mStar = star;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height sets the star size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            mStarSize = MeasureSpec.getSize(heightMeasureSpec);
        }
        // With 5 stars, an 18 px size and 4 px padding, the width is 5 × 18 + 4 × 4 = 106 px. The
        // max keeps a zero count from producing a negative width.
        int width = mStarCount * mStarSize + Math.max(0, mStarCount - 1) * mStarPadding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mStarSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mStarCount; i++) {
            // The slot pitch is size plus padding, the same pitch onTouchEvent divides by.
            float left = i * (mStarSize + mStarPadding);
            buildStar(left + mStarSize / 2f, mStarSize / 2f, mStarSize / 2f);
            mPaint.setColor(COLOR_EMPTY);
            canvas.drawPath(mPath, mPaint);
            // For a rating of 3.5, star 3 gets 0.5 and is half clipped, star 4 gets −0.5 and is
            // skipped, and stars 0–2 are capped at 1.
            float fill = Math.min(1f, mStar - i);
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + mStarSize * fill, mStarSize);
                mPaint.setColor(COLOR_FILL);
                canvas.drawPath(mPath, mPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Builds ten points, 36° apart, starting straight up and alternating between the outer radius
     * and an inner radius of 0.4 times it, which gives a five-pointed star centred at cx, cy.
     */
    private void buildStar(float cx, float cy, float outer) {
        float inner = outer * 0.4f;
        mPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) mPath.moveTo(x, y);
            else mPath.lineTo(x, y);
        }
        mPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mClickable) {
            return false;
        }
        // Rounds up by slot: with a 22 px pitch, x = 30 gives ceil(1.36) = 2 stars, and a touch in
        // the gap after a star counts as the next star. The result is clamped to 0…mStarCount.
        // Because this returns true, moves and ups arrive here too, so dragging keeps updating the
        // rating.
        int star = (int) Math.ceil(event.getX() / (mStarSize + mStarPadding));
        star = Math.max(0, Math.min(mStarCount, star));
        if (star != mStar) {
            setStar(star);
            if (mListener != null) {
                mListener.onRatingChange(star);
            }
        }
        return true;
    }
}
