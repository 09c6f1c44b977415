/*
 * Builds a row of equal-width tabs in code, one per text entry, and tracks the selected tab by
 * index. A tap only reports its index to the listener; the selection changes when setActiveItem
 * runs, which swaps each tab's image between the active and inactive lists and recolours its text.
 */
package com.belmevik.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one tab per entry of the text list, each an image over a text. The image and
 * text lists share the same index order. Setters may run before the view exists; the values are
 * applied when the tabs are built.
 */
public class FragBottom extends Fragment {
    /**
     * The image lists are read at the same indexes as mTextList, so each needs at least as many
     * entries as there are texts.
     */
    List<Integer> mActiveImages = new ArrayList<>(), mUnActiveImages = new ArrayList<>();
    List<String> mTextList = new ArrayList<>();
    /**
     * Filled by onCreateView in tab order and empty until then.
     */
    List<ImageView> mImageViews = new ArrayList<>();
    List<TextView> mTextViews = new ArrayList<>();
    int mActiveItem = 0;
    SimpleTouchListener mButtonListener = null;

    public static FragBottom newInstance() {
        return new FragBottom();
    }

    public FragBottom() {
        // Required empty public constructor
    }

    /**
     * Stores the caller's list itself, so later changes to it show on the next selection or build.
     */
    public void setActiveButtonImage(List<Integer> images) {
        mActiveImages = images;
    }

    public void setUnActiveButtonImagge(List<Integer> images) {
        mUnActiveImages = images;
    }

    public void setBottomText(List<String> textList) {
        mTextList = textList;
    }

    /**
     * The listener gets the tab index. It is read at click time.
     */
    public void setButtonListener(SimpleTouchListener listener) {
        mButtonListener = listener;
    }

    public void setActiveItem(int item) {
        mActiveItem = item;
        // Loops over built views only, so before onCreateView this just stores the index. Example:
        // with three tabs and item 1, tab 1 gets the active image and colour and tabs 0 and 2 the
        // inactive ones; an index out of range leaves every tab inactive.
        for (int i = 0; i < mTextViews.size(); i++) {
            boolean active = i == mActiveItem;
            mImageViews.get(i).setImageResource(active ? mActiveImages.get(i) : mUnActiveImages.get(i));
            mTextViews.get(i).setTextColor(getResources().getColor(active ? R.color.color_active : R.color.color_unactive));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(getResources().getColor(R.color.color_white));
        // onCreateView can run again when the view is rebuilt; clearing keeps old views from
        // shifting the indexes.
        mImageViews.clear();
        mTextViews.clear();
        for (int i = 0; i < mTextList.size(); i++) {
            LinearLayout tab = new LinearLayout(getActivity());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(getActivity());
            TextView text = new TextView(getActivity());
            text.setText(mTextList.get(i));
            text.setGravity(Gravity.CENTER);
            tab.addView(image);
            tab.addView(text);
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonListener != null) {
                        mButtonListener.onItemTouch(index);
                    }
                }
            });
            mImageViews.add(image);
            mTextViews.add(text);
            // Width 0 with weight 1 splits the bar equally among the tabs.
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Applies a selection that was stored before the views existed.
        setActiveItem(mActiveItem);
        return bar;
    }
}
