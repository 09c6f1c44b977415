/*
 * A drop-down popup with exactly two fixed choices, each with an image, a text and a clickable
 * container, wired by index through three parallel arrays of view ids. The views exist from the
 * constructor on, so images, texts and the touch listener can be set in any order.
 */
package com.belmevik.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;

public class PopTwoSel {

    private PopupWindow popWindow = null;
    private View contentView = null;
    final int ITEM_COUNT = 2;
    /**
     * Index 0 and index 1 in each array belong to the first and second choice; all three arrays
     * must stay ITEM_COUNT long.
     */
    Integer[] mLogoRes = new Integer[]{R.id.dialog_two_sel_img_logo1, R.id.dialog_two_sel_img_logo2};
    Integer[] mWordRes = new Integer[]{R.id.dialog_two_sel_tv_word1, R.id.dialog_two_sel_tv_word2};
    Integer[] mRLayoutRes = new Integer[]{R.id.dialog_two_sel_body_rlay1, R.id.dialog_two_sel_body_rlay2};


    public PopTwoSel(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_two_sel, null);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }


    public void setSelImage(List<Integer> imgList) {
        // A list shorter than two is ignored as a whole and extra entries go unused: [a, b, c]
        // sets a and b, and [a] changes nothing.
        if (imgList == null || imgList.size() < ITEM_COUNT)
            return;
        for (int i = 0; i < ITEM_COUNT; i++) {
            ImageView iv = (ImageView) contentView.findViewById(mLogoRes[i]);
            if (iv != null) {
                iv.setImageResource(imgList.get(i));
            }
        }
    }

    public void setSelText(List<String> strList) {
        if (strList == null || strList.size() < ITEM_COUNT)
            return;
        for (int i = 0; i < ITEM_COUNT; i++) {
            TextView tv = (TextView) contentView.findViewById(mWordRes[i]);
            if (tv != null) {
                tv.setText(strList.get(i));
            }
        }
    }

    public void setTouchListener(SimpleTouchListener simpleTouchListener) {

        for (int i = 0; i < ITEM_COUNT; i++) {
            RelativeLayout rLayout = (RelativeLayout) contentView.findViewById(mRLayoutRes[i]);
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable; the first container reports 0 and the second 1.
            final int id = i;
            rLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap closes the popup, then reports the index if a listener was given;
                    // calling this method again replaces both click handlers.
                    popWindow.dismiss();
                    if (simpleTouchListener != null) {
                        simpleTouchListener.onItemTouch(id);
                    }
                }
            });
        }
    }


    public void show(View parentView) {
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(parentView);
    }
}
