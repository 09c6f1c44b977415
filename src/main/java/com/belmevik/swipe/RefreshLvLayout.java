package com.belmevik.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RefreshLayout whose pull-up loading can be switched off once the last page has arrived.
 */
public class RefreshLvLayout extends RefreshLayout {

    private boolean mBottomEnabled = true;

    public RefreshLvLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false: 没有更多数据，上拉不再加载
     */
    public void setBottomEnabled(boolean enabled) {
        mBottomEnabled = enabled;
    }

    @Override
    protected boolean canLoad() {
        return mBottomEnabled && super.canLoad();
    }
}
