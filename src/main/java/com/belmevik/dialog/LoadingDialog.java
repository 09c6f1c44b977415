/*
 * A dialog that inflates a caller-chosen layout and shows an optional message in it; that layout
 * must contain a TextView with id tips_loading_msg.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmevik.userapp.R;

public class LoadingDialog extends Dialog {

    private int layoutResId;
    /**
     * Fixed at construction. A null value makes the message view GONE, so it takes no space,
     * instead of leaving an empty line.
     */
    private String message = null;
    private TextView tips_loading_msg;

    public LoadingDialog(Context context, int theme, int layoutResId, String msg) {
        super(context, theme);
        this.layoutResId = layoutResId;
        message = msg;
    }

    public LoadingDialog(Context context, int layoutResId, String msg) {
        // Without a theme argument, the dialog uses the same dialog_check style as the other
        // dialogs.
        super(context, R.style.dialog_check);
        this.layoutResId = layoutResId;
        message = msg;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tips_loading_msg = (TextView) findViewById(R.id.tips_loading_msg);
        if (message == null) {
            tips_loading_msg.setVisibility(View.GONE);
        } else {
            tips_loading_msg.setVisibility(View.VISIBLE);
            tips_loading_msg.setText(message);
        }
    }

}
