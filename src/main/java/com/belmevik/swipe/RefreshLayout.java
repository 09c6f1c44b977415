/*
 * Adds a pull-up "load more" trigger to SwipeRefreshLayout's pull-down refresh. On layout it finds
 * the ListView once, registers itself as the list's scroll listener and records mTarget, the
 * direct child whose scrollability decides whether the bottom is reached. dispatchTouchEvent
 * records the raw Y of the down event and of the latest move; both ACTION_UP and onScroll then
 * check canLoad. loadData sets the loading state before calling the listener, and the caller must
 * call setLoading(false) before another load can start.
 */
package com.belmevik.swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 下拉刷新 + 上拉加载更多。
 * The one content child is the ListView itself or a scrolling view holding it (found at any
 * depth). When that child cannot scroll further down, the list has rows and the finger has pulled
 * up at least a touch slop, onLoad is called once; a spinner sits under the last row until
 * setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private View mTarget;
    private final View mFooterView;
    private OnLoadListener mOnLoadListener;
    /**
     * While true, this blocks repeated onLoad calls; only setLoading changes it.
     */
    private boolean mIsLoading = false;
    private final int mTouchSlop;
    /**
     * Raw screen Y of the last ACTION_DOWN and of the latest move; down minus last is the distance
     * the finger pulled upward.
     */
    private int mYDown, mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooterView = new ProgressBar(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The lookup runs after layout, when inflated children exist; once the list is found it is
        // cached and later calls return it.
        getListView();
    }

    private ListView getListView() {
        if (mListView == null) {
            mListView = findListView(this);
            if (mListView != null) {
                mListView.setOnScrollListener(this);
                // the direct child that holds the list
                mTarget = mListView;
                // Climbs parents up to the direct child of this layout; this ends because
                // findListView only returns descendants of this layout.
                while (mTarget.getParent() != this) {
                    mTarget = (View) mTarget.getParent();
                }
            }
        }
        return mListView;
    }

    /**
     * Depth-first search in child order; the first ListView met wins.
     */
    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView listView = findListView((ViewGroup) child);
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }

    public void setAdapter(ListAdapter adapter) {
        // Requires a ListView among the descendants; this works before the first layout because
        // getListView does the lookup itself.
        getListView().setAdapter(adapter);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
        if (loading) {
            // mListView must already be found, either after a layout pass or through setAdapter.
            mListView.addFooterView(mFooterView);
        } else {
            mListView.removeFooterView(mFooterView);
            // 需要新的上拉手势才会再次加载
            mYDown = 0;
            mLastY = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoad()) loadData();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    protected boolean canLoad() {
        // Example: with a touch slop of 16 px, a finger down at y=900 and last seen at y=880 gives
        // 20 >= 16, so the load fires if the list is at its end and not already loading.
        return mOnLoadListener != null && !mIsLoading && isBottom() && (mYDown - mLastY) >= mTouchSlop;
    }

    private boolean isBottom() {
        // Bottom means mTarget can't scroll down any more; getCount also counts header and footer
        // rows.
        return mListView != null && mListView.getCount() > 0 && !mTarget.canScrollVertically(1);
    }

    private void loadData() {
        // setLoading(true) comes first: onLoad may call setLoading(false) at once.
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Lets scrolling that reaches the end start a load before the finger lifts, as long as the
        // recorded pull already exceeds the slop.
        if (canLoad()) loadData();
    }
}
