/*
 * A one-button message dialog: callers set the title and body through the chaining setters, then
 * show it, and onCreate copies those fields into the layout once. The button runs the optional
 * SimpleFuncListener given to the three-argument constructor and then dismisses the dialog.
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

public class DlgTextCheck extends Dialog{
	
	/**
	 * Title and body are read only in onCreate, so they must be set before the dialog is first
	 * created; later calls leave the shown text unchanged.
	 */
	String mTitleText=null;
	String mBodyText=null;
	
	/**
	 * Only the three-argument constructor sets this; with the other two constructors the button
	 * just closes the dialog.
	 */
	SimpleFuncListener myClickListener=null;
	
	public DlgTextCheck(Context context) {
        super(context,R.style.dialog_check);
    }
 
    public DlgTextCheck(Context context, int theme) {
        super(context, theme);
    }
    public DlgTextCheck(Context context,SimpleFuncListener simpleFuncListener) {
        super(context,R.style.dialog_check);
        myClickListener=simpleFuncListener;
    }
 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_check);
 
        // Outside touches do nothing, leaving the button and the back key to close the dialog.
        this.setCanceledOnTouchOutside(false); //点击外部不取消
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        setupTitleView();
        setupTextView();
        setupButtonView();
        
        
    }
    
    private void setupTitleView(){
		TextView titleTextView = (TextView)this.findViewById(R.id.dialog_text_check_tv_title);
		if(titleTextView!=null){
			titleTextView.setText(mTitleText!=null?mTitleText:"Title");
		}
		
	}
    private void setupTextView(){
		TextView bodyTextView = (TextView)this.findViewById(R.id.dialog_text_check_tv_body);
		if(bodyTextView!=null){
			bodyTextView.setText(mBodyText!=null?mBodyText:"");
		}
		
	}
    
    private void setupButtonView(){
    	Button button = (Button) this.findViewById(R.id.dialog_text_check_btn);
    	if(button!=null){
    		button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myClickListener != null) {
                        myClickListener.run();
                    }
                    // Dismissal follows the listener in every case, so a null listener still
                    // closes the dialog.
                    dismiss();
                }
            });
    	}
    }
    
    public DlgTextCheck setTitleWord(String titleWord){
    	mTitleText=titleWord;
    	return this;
    }
    
    public DlgTextCheck setText(String bodytWord){
    	mBodyText=bodytWord;
    	return this;
    }
}
