/*
 * Carousel that shows a list of ImageViews in a ViewPager, with a row of dots overlaid near the
 * bottom. setImageResources and loadData each build a list of pages and pass it to showViews.
 * showViews stores the pages in mImageViews, installs an adapter that reads that list, rebuilds
 * the dots and restarts the cycle. mCycleTask, the page listener and the touch and attach hooks
 * share mImageViews and the pending cycle task: touches pause the cycle, and releases or attaching
 * restart the full delay.
 */
package com.belmevik.userapp.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 加底部圆点，默认每 3 秒翻到下一张，手指按住时暂停。
 * Pages come from URLs loaded with Glide (setImageResources), from the default drawables, or from
 * image views the caller builds (loadData).
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Holds values for the caller's LoadImageCallBack; the carousel itself never reads these
     * fields.
     */
    public static class ImageInfo {
        public String image;
        public String text;
        public String value;

        public ImageInfo(String image, String text, String value) {
            this.image = image;
            this.text = text;
            this.value = value;
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }

    public interface LoadImageCallBack {
        ImageView loadAndDisplay(ImageInfo imageInfo);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    /**
     * Shared by the adapter, mCycleTask and startCycle; it is replaced only in showViews.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Empty by default, which means no placeholder and no fallback pages.
     */
    private int[] mDefaultDrawable = new int[0];
    private boolean mAutoCycle = true;

    /**
     * Advances one page and wraps: with 3 pages it goes 0, 1, 2, 0. It reposts itself, so it keeps
     * running until removeCallbacks. Only startCycle posts it, and only when there are at least
     * two pages, so the modulo never sees zero.
     */
    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
            postDelayed(this, CYCLE_DELAY);
        }
    };

    /**
     * The pager fills the frame. The dot row sits centred 8 dp above the bottom edge. The page
     * listener keeps the dots in step with both swipes and automatic turns.
     */
    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(mIndicator, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * 没有网络图片时显示的图片；第一张也是网络图片的占位图
     */
    public void setDefaultDrawable(int[] resIds) {
        // This only stores the array, so call it before setImageResources for it to have any
        // effect.
        mDefaultDrawable = resIds;
    }

    public void setAutoCycle(boolean autoCycle) {
        // Calling startCycle applies the change at once: false cancels the pending turn, and true
        // starts a fresh 3-second wait.
        mAutoCycle = autoCycle;
        startCycle();
    }

    /**
     * isNetwork 为 true 且有地址时用 Glide 加载这些地址，否则显示默认图片。
     */
    public void setImageResources(ArrayList<String> imageUrls, final ImageCycleViewListener listener, boolean isNetwork) {
        List<ImageView> views = new ArrayList<>();
        // Falls back to the default drawables when isNetwork is false or the URL list is null or
        // empty.
        if (isNetwork && imageUrls != null && !imageUrls.isEmpty()) {
            for (String url : imageUrls) {
                ImageView imageView = new ImageView(getContext());
                DrawableRequestBuilder<String> request = Glide.with(getContext()).load(url);
                if (mDefaultDrawable.length > 0) {
                    request.placeholder(mDefaultDrawable[0]);
                }
                request.into(imageView);
                views.add(imageView);
            }
        } else {
            // If there are no defaults either, the pager ends up empty and the dots are hidden.
            for (int resId : mDefaultDrawable) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(resId);
                views.add(imageView);
            }
        }
        for (int i = 0; i < views.size(); i++) {
            // Each click listener captures its own page index, which is what onImageClick
            // receives.
            final int position = i;
            views.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
        }
        showViews(views);
    }

    /**
     * 每张图由调用方的 callBack 生成并加载
     */
    public void loadData(List<ImageInfo> list, LoadImageCallBack callBack) {
        List<ImageView> views = new ArrayList<>();
        for (ImageInfo info : list) {
            views.add(callBack.loadAndDisplay(info));
        }
        showViews(views);
    }

    /**
     * Replaces every page. It installs a new adapter on each call and resets the dots to page 0.
     */
    private void showViews(List<ImageView> views) {
        mImageViews.clear();
        mImageViews.addAll(views);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same ImageView instance from the list is added to the pager and returned as
                // the key. isViewFromObject matches it by identity, and destroyItem detaches it so
                // it can be added again later.
                View view = mImageViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            // Each dot is a 6 dp square with 3 dp on each side, which spaces the dot centres 12 dp
            // apart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mIndicator.addView(new View(getContext()), params);
        }
        // The dots are hidden when there are zero or one pages.
        mIndicator.setVisibility(views.size() > 1 ? VISIBLE : GONE);
        updateIndicator(0);
        startCycle();
    }

    /**
     * Makes a new oval background for every dot: fully opaque white for the selected page and
     * half-transparent white for the others.
     */
    private void updateIndicator(int selected) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    private void startCycle() {
        // Removing first means repeated calls never queue two tasks, which would turn pages twice
        // as often.
        removeCallbacks(mCycleTask);
        if (mAutoCycle && mImageViews.size() > 1) {
            postDelayed(mCycleTask, CYCLE_DELAY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees the touch even when the ViewPager consumes it. A down pauses the
        // cycle; an up or cancel waits a full delay before the next turn.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mCycleTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startCycle();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task here keeps it from running on a view that is no longer on screen.
        removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Truncates toward zero: at density 1.5, 6 dp gives 9 px and 3 dp gives 4 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
