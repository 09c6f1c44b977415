/*
 * Inflates a search bar and routes taps to three optional listeners that take no arguments;
 * callers read the query through InputContentStr. Tapping the search text and the keyboard's
 * search action run the same listener. The edit-box listener is checked once, while the view is
 * built, so it must be set before onCreateView to turn the box into a tap target.
 */
package com.belmevik.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

/**
 * Search title bar: back button, input box and a "搜索" text. When an edit listener is set, the
 * input box is not editable here and a tap on it only calls that listener (used to open a
 * separate search screen).
 */
public class FragSearch extends Fragment {
    /**
     * Back, search and edit-box listeners, in that order; any may be null.
     */
    SimpleFuncListener mBackListener = null, mSearchTextViewListener = null, mSearchEditextListener = null;
    /**
     * Null before the view is built, which InputContentStr checks.
     */
    EditText mEditText;

    public void setBackImageButtonListener(SimpleFuncListener listener) {
        mBackListener = listener;
    }

    public void setSearchTextViewListener(SimpleFuncListener listener) {
        mSearchTextViewListener = listener;
    }

    public void setSearchEditextListener(SimpleFuncListener listener) {
        mSearchEditextListener = listener;
    }

    /**
     * 输入的搜索内容，视图未建立时为空串
     */
    public String InputContentStr() {
        // Trims spaces at both ends, so "  oil " gives "oil".
        return mEditText == null ? "" : mEditText.getText().toString().trim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_search, container, false);
        mEditText = (EditText) view.findViewById(R.id.frag_search_edit);
        ImageButton back = (ImageButton) view.findViewById(R.id.frag_search_IB_icon);
        TextView search = (TextView) view.findViewById(R.id.frag_search_tv_search);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) mBackListener.run();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchTextViewListener != null) mSearchTextViewListener.run();
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchTextViewListener != null) {
                    mSearchTextViewListener.run();
                }
                // false lets the editor's default action handling run as well.
                return false;
            }
        });
        if (mSearchEditextListener != null) {
            // Not focusable, so a tap fires the click listener instead of focusing the box and
            // opening the keyboard.
            mEditText.setFocusable(false);
            mEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchEditextListener.run();
                }
            });
        }
        return view;
    }
}
