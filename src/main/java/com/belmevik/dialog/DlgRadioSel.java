/*
 * Offers fixed choices as radio buttons, a text field that appears only when the last choice is
 * picked, and two bottom buttons. The strings are set through chained setters before showing;
 * onCreate builds one RadioButton per string, checks the first and tracks the picked index in
 * mSelId. After a button press, getResString gives the picked string or, for the last choice, the
 * typed text. Both buttons run their optional listener and then dismiss.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;

//固定数据选择框
public class DlgRadioSel extends Dialog {
    String mTitleStr = "Title";
    /**
     * The last entry stands for a free-text choice whose value comes from mEditView. The list must
     * hold at least one entry before showing, since the first radio is checked unconditionally.
     */
    List<String> mRadioStrs = new ArrayList<>();
    String mEditHintStr = "";
    String mBottomLeftStr = "Cancel";
    String mBottomRightStr = "OK";

    EditText mEditView = null;
    SimpleFuncListener mLeftListener = null;
    SimpleFuncListener mRightListener = null;
    /**
     * Index into mRadioStrs of the checked button. It starts at 0 to match the first button being
     * checked on creation.
     */
    int mSelId = 0;

    public DlgRadioSel(Context context) {
        super( context, R.style.dialog_check );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_radio_sel );
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setupTitleView();
        setupBodyView();
        setupButtonView();
    }

    private void setupTitleView() {
        TextView titleTextView = (TextView)findViewById( R.id.dialog_refuse_reason_tv_title );
        if (null != titleTextView) {
            titleTextView.setText( mTitleStr != null ? mTitleStr : "Title" );
        }
    }

    private void setupBodyView() {
        mEditView = (EditText) findViewById(R.id.dialog_refuse_reason_content);
        // Hidden at first because the first choice starts checked; the hint is applied even while
        // the field is hidden.
        mEditView.setVisibility( View.GONE);
        mEditView.setHint( mEditHintStr );

        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.dialog_refuse_reason_radiogroup);
        // Buttons are added in list order, so child index i of the group matches mRadioStrs index
        // i.
        for (String singleStr : mRadioStrs) {
            RadioButton singleRadio = new RadioButton(getContext());
            singleRadio.setText(singleStr);
            singleRadio.setTextSize(12);
            singleRadio.setTextColor(Color.BLACK);
            singleRadio.setGravity(Gravity.CENTER_VERTICAL);
            radioGroup.addView(singleRadio);
        }
        ((RadioButton)radioGroup.getChildAt( 0 )).setChecked( true );

        // 选中最后一项时显示输入框
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup gives each added button an id, and this loop maps the checked id back
                // to its index. With ["A","B","Other"], checking the third button gives mSelId 2,
                // which equals size-1, so the text field shows.
                for (int i = 0; i < mRadioStrs.size(); ++i) {
                    if (checkedId == group.getChildAt( i ).getId()) {
                        mSelId = i;

                        if (mSelId == mRadioStrs.size()-1) {
                            mEditView.setVisibility( View.VISIBLE );
                        }
                        else {
                            mEditView.setVisibility( View.GONE );
                        }
                    }
                }
            }
        });
    }

    private void setupButtonView() {
        Button leftButton = (Button)findViewById( R.id.dialog_refuse_reason_btn_left );
        if (null != leftButton) {
            leftButton.setText( mBottomLeftStr );
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mLeftListener) {
                        mLeftListener.run();
                    }

                    dismiss();
                }
            });
        }

        Button rightButton = (Button)findViewById( R.id.dialog_refuse_reason_btn_right );
        if (null != rightButton) {
            rightButton.setText( mBottomRightStr );
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it can call getResString for the
                    // current choice.
                    if (null != mRightListener) {
                        mRightListener.run();
                    }

                    dismiss();
                }
            });
        }
    }

    // method
    public DlgRadioSel setTitleStr(String titleStr) {
        mTitleStr = titleStr;

        return this;
    }

    public DlgRadioSel setRadioStr(List<String> radioStrs) {
        mRadioStrs = radioStrs;

        return this;
    }

    public DlgRadioSel setEditHint(String hintStr) {
        mEditHintStr = hintStr;

        return this;
    }

    public DlgRadioSel setBottomLeft(String leftStr, SimpleFuncListener listener) {
        mBottomLeftStr = leftStr;
        mLeftListener = listener;

        return this;
    }

    public DlgRadioSel setBottmRight(String rightStr, SimpleFuncListener listener) {
        mBottomRightStr = rightStr;
        mRightListener = listener;

        return this;
    }

    /**
     * With ["A","B","Other"] and mSelId 1 this returns "B". With mSelId 2 it returns whatever is
     * typed in the field, possibly empty. The last-choice case needs onCreate to have run, since
     * mEditView is null until then.
     */
    public String getResString() {
        return mSelId == (mRadioStrs.size()-1) ? mEditView.getText().toString() : mRadioStrs.get(mSelId);
    }

}
