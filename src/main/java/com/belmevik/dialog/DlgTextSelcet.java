/*
 * A two-button choice dialog with a title and a body text. Callers chain setTitleText,
 * setBodyText, setLeftButton and setRightButton before showing it. onCreate then loads two colors,
 * clears the window background and copies the stored texts into the layout. Each button runs its
 * own optional listener and then dismisses the dialog.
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

public class DlgTextSelcet extends Dialog {
    /**
     * All texts and listeners are read only in onCreate, so changes made after the dialog is first
     * created are not shown. Button labels have no fallback, unlike the title ("Title") and the
     * body (empty).
     */
    String mTitleText = null;
    String mBodyText = null;
    String mLBtnText = null;
    String mRBtnText = null;
    /**
     * Kept so that setupColor can look up the two color resources.
     */
    Context mContext = null;
    SimpleFuncListener mLeftListener = null;
    SimpleFuncListener mRightListener = null;

    /**
     * Filled from color_active and color_unactive each time onCreate runs; they stay zero until
     * then.
     */
    int mActiveColor = 0;
    int mUnactiveColor = 0;

    public DlgTextSelcet(Context context) {
        super(context, R.style.dialog_check);
        mContext = context;
    }

    public DlgTextSelcet(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_select);

        // Outside touches are ignored; only the buttons or the back key close the dialog.
        this.setCanceledOnTouchOutside(false); //点击外部不取消

        setupColor();

        setupTitleView();
        setupTextView();
        setupButtonView();


    }

    private void setupColor() {
        mActiveColor = mContext.getResources().getColor(R.color.color_active);
        mUnactiveColor = mContext.getResources().getColor(R.color.color_unactive);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setupTitleView() {
        TextView titleTextView = (TextView) this.findViewById(R.id.dialog_text_select_tv_title);
        if (titleTextView != null) {
            titleTextView.setText(mTitleText != null ? mTitleText : "Title");
        }

    }

    private void setupTextView() {
        TextView bodyTextView = (TextView) this.findViewById(R.id.dialog_text_select_tv_body);
        if (bodyTextView != null) {
            bodyTextView.setText(mBodyText != null ? mBodyText : "");
        }

    }

    /**
     * Both buttons are wired the same way. Each takes its stored label, runs its listener if one
     * is set, then dismisses, so either choice closes the dialog even without a listener.
     */
    private void setupButtonView() {

        Button leftButton = (Button) this.findViewById(R.id.dialog_text_select_btn_left);
        if (leftButton != null) {
            leftButton.setText(mLBtnText);
            leftButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLeftListener != null) {
                        mLeftListener.run();
                    }
                    dismiss();
                }
            });
        }
        Button rightButton = (Button) this.findViewById(R.id.dialog_text_select_btn_right);
        if (rightButton != null) {
            rightButton.setText(mRBtnText);
            rightButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRightListener != null) {
                        mRightListener.run();
                    }
                    dismiss();
                }
            });
        }

    }

    public DlgTextSelcet setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    public DlgTextSelcet setBodyText(String bodyText) {
        mBodyText = bodyText;
        return this;
    }

    /**
     * The label and the listener are set together; a null listener makes the button only close the
     * dialog.
     */
    public DlgTextSelcet setLeftButton(String leftButton, SimpleFuncListener leftListener) {
        mLBtnText = leftButton;
        mLeftListener = leftListener;
        return this;
    }

    public DlgTextSelcet setRightButton(String rightButton, SimpleFuncListener rightListener) {
        mRBtnText = rightButton;
        mRightListener = rightListener;
        return this;
    }

}
