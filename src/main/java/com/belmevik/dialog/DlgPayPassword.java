/*
 * Shows a title, an amount, a password field and a pay text in a transparent dialog that an
 * outside tap does not close. Chained setters store the values before the dialog is shown, and
 * onCreate copies them into the views once. The field's text watcher then keeps mEditText in step
 * with what is typed, so getEditText returns the current input. Tapping the pay text runs the pay
 * listener, if set, and dismisses the dialog.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

//  输入密码确认框
public class DlgPayPassword extends Dialog {
    String mTitleText = null;
    String mMoneyNumText = null;
    /**
     * Starts empty rather than null so its length can be read. Both setEditText and typing update
     * it.
     */
    String mEditText = "";
    String mHintText = null;
    String mPayNameText = null;
    SimpleFuncListener mPayListener = null;
    /**
     * True when setEditText received non-empty text; typing does not change it.
     */
    boolean checkEnable = false;
    int mActiveColor = 0;
    int mUnactiveColor = 0;

    Context mContext;
    public DlgPayPassword(Context context) {
        super( context, R.style.dialog_check );
        mContext=context;
    }
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.dialog_pay_password );
        setCanceledOnTouchOutside(false);
        setupColor();
        setupTitleView();
        setupContentView();
    }

    private void setupColor() {
        mActiveColor = getContext().getResources().getColor(R.color.color_active);
        mUnactiveColor = getContext().getResources().getColor(R.color.color_unactive);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    //设置标题.金额
    private void setupTitleView() {
        TextView mTextViewTitle = (TextView)findViewById( R.id.dialog_pay_password_tv_title );
        TextView mTextViewMoneyNum = (TextView)findViewById( R.id.dialog_pay_password_tv_moneynumber );

        if (null != mTextViewTitle) {
            mTextViewTitle.setText( mTitleText != null ? mTitleText : "Title" );
        }
        if (null != mTextViewMoneyNum) {
            // "moneyNum" shows when no amount was set.
            mTextViewMoneyNum.setText( mMoneyNumText != null ? mMoneyNumText : "moneyNum" );
        }
    }
    //设置密码输入框
    private void setupContentView() {
        EditText mEditTextValuse = (EditText)findViewById( R.id.dialog_pay_password_et_values );
        if (null != mEditTextValuse) {
            // Prefilled from setEditText. The watcher is attached after this, so the initial text
            // does not trigger it.
            mEditTextValuse.setText( mEditText != null ? mEditText : "" );
            mEditTextValuse.setHint( mHintText != null ? mHintText : "" );

            mEditTextValuse.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit updates the stored text, including deleting down to empty. The
                    // pay view is rebound only while the text is non-empty.
                    mEditText = s.toString();

                    if (0 < mEditText.length()) {
                        setupPayTVView();
                    }
                }
            });
        }

        // Bound once on creation so the pay text works even when nothing has been typed.
        setupPayTVView();
    }

    private void payColorChange() {
        if(checkEnable) {

        }
    }
    //确认支付按钮
    private void setupPayTVView() {
        TextView mTextView = (TextView)findViewById( R.id.dialog_pay_password_tv_pay );
        if (null != mTextView) {
            mTextView.setText( mPayNameText != null ? mPayNameText : "" );
            // Each call replaces the previous click listener, so repeated binding from the watcher
            // leaves a single active handler.
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mPayListener) {
                        mPayListener.run();
                    }

                    dismiss();
                }
            });
        }
    }
    // methods
    //设置标题
    public DlgPayPassword setTitleWord(String titleWord) {
        mTitleText = titleWord;

        return this;
    }
    //设置金额
    public DlgPayPassword setMoneyNumber(String moneyNum) {
        mMoneyNumText = moneyNum;

        return this;
    }
    //设置输入密码
    public DlgPayPassword setEditText(String s) {
        // s must not be null, because its length is read right away to set checkEnable.
        mEditText = s;

        checkEnable = (0 != mEditText.length());

        return this;
    }
    public String getEditText() {
        return mEditText;
    }
    //设置密码默认显示内容
    public DlgPayPassword setEditHint(String defaultWord) {
        mHintText = defaultWord;

        return this;
    }
    //设置确定支付按钮
    public DlgPayPassword setPayClick(String payName, SimpleFuncListener payListener) {
        mPayNameText = payName;
        mPayListener = payListener;

        return this;
    }

}
