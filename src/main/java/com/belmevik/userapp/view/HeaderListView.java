/*
 * ListView subclass that adds nothing beyond the constructor used for XML inflation.
 */
package com.belmevik.userapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 专家列表使用的 ListView。
 */
public class HeaderListView extends ListView {

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
