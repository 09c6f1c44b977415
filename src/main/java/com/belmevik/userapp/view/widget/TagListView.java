/*
 * Flow layout for tags. setTags replaces the children with one TagView per Tag, coloured by the
 * tag's checked state and forwarding clicks to the listener. onMeasure and onLayout run the same
 * left-to-right wrapping walk, so the measured height matches where children are placed.
 */
package com.belmevik.userapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belmevik.userapp.R;

import java.util.List;

/**
 * 标签列表：TagView 从左到右排列，一行放不下时换行。
 * Checked tags are drawn in the active colour, the others in slight black.
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    /**
     * Used for both the horizontal gap between tags and the vertical gap between lines.
     */
    private final int mSpacing;
    private OnTagClickListener mOnTagClickListener;

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setTags(List<Tag> tags) {
        // The text colour is set once here from isChecked; clicks do not recolour a tag. The
        // listener is read at click time, so it can be set after setTags.
        removeAllViews();
        for (final Tag tag : tags) {
            final TagView tagView = new TagView(getContext());
            tagView.setText(tag.getTitle());
            tagView.setTextColor(getResources().getColor(tag.isChecked() ? R.color.color_active : R.color.color_slight_black));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, tag);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available for tags, inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check keeps a tag wider than the row on its own line instead of leaving an
            // empty line above it. Example with maxWidth 200, spacing 8 and widths 90, 90, 40: x
            // goes 0 → 98 → 196, then 196 + 40 > 200, so the third tag wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last line's height and the padding. The measured width is always the spec size,
        // whatever the mode.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual laid-out width, with the same wrap rule as onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth(), height = child.getMeasuredHeight();
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + width, getPaddingTop() + y + height);
            x += width + mSpacing;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
