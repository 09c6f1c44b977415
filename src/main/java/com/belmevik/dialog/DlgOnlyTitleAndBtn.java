/*
 * Shows a title and a left and a right button in a transparent dialog that an outside tap does not
 * close. Callers set the title and each button's text and listener through the chained setters
 * before showing it, and onCreate reads those fields once to fill the views. Either button runs
 * its listener, if one was given, and then dismisses the dialog.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

//只有标题和按钮的消息框
public class DlgOnlyTitleAndBtn extends Dialog {
    /**
     * Falls back to "Title" when left null. The button texts have no fallback, so a button shows
     * empty text when its text is not set.
     */
    String mTitleText = null;
    String mLBtnText = null;
    String mRBtnText = null;
    Context mContext = null;
    SimpleFuncListener mLeftListener = null;
    SimpleFuncListener mRightListener = null;
    int mActiveColor = 0;
    int mUnactiveColor = 0;


    public DlgOnlyTitleAndBtn(Context context) {
        super( context, R.style.dialog_check );
        mContext = context;
    }

    public DlgOnlyTitleAndBtn(Context context, int theme) {
        super( context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_only_title_and_btn );
        setCanceledOnTouchOutside(false);
        setupColor();
        setupTitleView();
        setupButtonView();
    }

    private void setupColor() {
        // Colors are read through the stored context's resources each time the dialog is created.
        mActiveColor = mContext.getResources().getColor(R.color.color_active);
        mUnactiveColor = mContext.getResources().getColor(R.color.color_unactive);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setupTitleView() {
        TextView titleTextView = (TextView)findViewById( R.id.dialog_only_title_and_btn_tv_title );
        if (null != titleTextView) {
            titleTextView.setText( mTitleText != null ? mTitleText : "Title" );
        }
    }

    private void setupButtonView() {
        Button leftButton = (Button)findViewById( R.id.dialog_only_title_and_btn_btn_left );
        if (null != leftButton) {
            leftButton.setText( mLBtnText );
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it can still read the dialog's state. A
                    // null listener makes the button a plain close button.
                    if (null != mLeftListener) {
                        mLeftListener.run();
                    }
                    dismiss();
                }
            });
        }

        Button rightButton = (Button)findViewById( R.id.dialog_only_title_and_btn_btn_right );
        if (null != rightButton) {
            rightButton.setText( mRBtnText );
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as the left button: run the optional listener, then close.
                    if (null != mRightListener) {
                        mRightListener.run();
                    }
                    dismiss();
                }
            });
        }
    }

    // method
    //设置标题
    public DlgOnlyTitleAndBtn setTitleText(String titleText){
        mTitleText = titleText;

        return this;
    }
    //设置左按钮
    public DlgOnlyTitleAndBtn setLeftButton(String leftText, SimpleFuncListener leftListener) {
        mLBtnText = leftText;
        mLeftListener = leftListener;

        return this;
    }
    //设置右按钮
    public DlgOnlyTitleAndBtn setRightButton(String rightButton, SimpleFuncListener rightListener) {
        mRBtnText = rightButton;
        mRightListener = rightListener;

        return this;
    }
}
