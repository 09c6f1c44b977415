/*
 * Sets up a search screen with a list, a text field and a button that empties the field. The text
 * watcher's three callbacks have empty bodies. The input method manager is fetched from the system
 * service at the end of setup.
 */
package com.belmevik.userapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;

public class ActMyFollowInputSearch extends BaseActivity {
    private ListView mList;
    private EditText mEdiText;
    private TextView mTextClear;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_input_search);

        setupWidget();
    }

    private void setupWidget() {
        mList = (ListView) findViewById(R.id.act_my_follow_input_search_listview);
        mEdiText = (EditText) findViewById(R.id.act_my_follow_input_search_edi_search);
        // The watcher is attached only when the field exists in the layout.
        if (mEdiText != null) {
            mEdiText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // A click on this view empties the search field.
        mTextClear = (TextView) findViewById(R.id.act_my_follow_input_search_btn_search);
        if (mTextClear != null) {
            mTextClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing goes through setText, so the field's text watcher also sees the
                    // change.
                    mEdiText.setText("");
                }
            });
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }
}
