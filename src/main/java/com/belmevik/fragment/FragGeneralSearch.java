/*
 * Inflates a search bar layout and wires its controls to three optional listeners, each read only
 * when its event fires, so they can be set at any time. A search runs from the "搜索" text or the
 * keyboard's search action, both passing the trimmed text. A text watcher keeps the clear button's
 * visibility in step with whether the box holds text.
 */
package com.belmevik.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
 * Search title bar for list screens: back button, input box, a clear button shown while there is
 * text, and a "搜索" text. The search listener gets the typed text; the clear listener runs only
 * when the user taps the clear button, not when setText empties the box.
 */
public class FragGeneralSearch extends Fragment {

    /**
     * Receives the trimmed text, which can be empty.
     */
    public interface SimpleSearchListener {
        void run(String data);
    }

    public interface SimpleSearchClearListener {
        void run();
    }

    /**
     * Each may be null; every call site checks before running it.
     */
    SimpleFuncListener mBackListener = null;
    SimpleSearchListener mSearchListener = null;
    SimpleSearchClearListener mClearListener = null;
    /**
     * Null until onCreateView; setText checks this before use.
     */
    EditText mEditText;
    ImageButton mClearButton;

    public void setBackImageListener(SimpleFuncListener listener) {
        mBackListener = listener;
    }

    public void setSearchTextListener(SimpleSearchListener listener) {
        mSearchListener = listener;
    }

    public void setSearchTextClearListener(SimpleSearchClearListener listener) {
        mClearListener = listener;
    }

    /**
     * Ignored until the view exists.
     */
    public void setText(String text) {
        if (mEditText != null) {
            mEditText.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.frag_general_search, container, false);
        mEditText = (EditText) view.findViewById(R.id.frag_general_search_edit);
        mClearButton = (ImageButton) view.findViewById(R.id.frag_general_search_ibtn_clear);
        view.findViewById(R.id.frag_general_search_ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) mBackListener.run();
            }
        });
        view.findViewById(R.id.frag_general_search_tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions, such as done or next, do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs on programmatic setText, so setText("") hides the button too; before
                // the first change the layout's own visibility applies.
                mClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box first makes the watcher hide the button, then the clear
                // listener runs.
                mEditText.setText("");
                if (mClearListener != null) mClearListener.run();
            }
        });
        return view;
    }

    private void search() {
        if (mSearchListener != null) {
            // Example: "  oil  " is passed as "oil"; a blank box passes "".
            mSearchListener.run(mEditText.getText().toString().trim());
        }
    }
}
