/*
 * Asks the user for a line of text in a dialog with a title and two buttons. The right button is
 * active only while the field holds text. The setters store values that onCreate reads, so they
 * must be called before the dialog is shown. A text watcher keeps mEditText in step with the field
 * and toggles checkEnable, and it rebuilds the right button only when that state flips. The left
 * button reports 0 and the active right button reports 1 through SimpleTouchListener; neither one
 * closes the dialog.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

////////////////////////////////////////////////////////////////////////////////////////////////
public class DlgEditCheck extends Dialog {
	////////////////////////////////////////////////////////////////////////////////////////////

	public DlgEditCheck(Context context) {
		super(context, R.style.dialog_check);
	}

	public DlgEditCheck(Context context, int theme) {
		super(context, theme);
	}

	String				mTitleText = null;
	String				mHintText = null;
	String				mEditText = null;
	String				mLeftText = null;
	String				mRightText = null;
	
	Button				mButtonLeft = null;
	Button				mButtonRight = null;
	/**
	 * Set by setEdit and by the text watcher; setupRightButton reads it to choose the color and
	 * whether the button reacts to clicks.
	 */
	boolean				checkEnable = false;

	SimpleTouchListener	myListener = null;
	
	////////////////////////////////////////////////////////////////////////////////////////////
	public void setTouchListner(SimpleTouchListener simpleTouchListener){
		// Must be set before onCreate. The left button's click handler is attached only if a
		// listener exists at that point, whereas the right button checks at click time.
		myListener = simpleTouchListener;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		////////////////////////////////////////////////////////////////////////////////////////
		setContentView(R.layout.dialog_edit_check);
		setCanceledOnTouchOutside(false);
		////////////////////////////////////////////////////////////////////////////////////////
		setupColor();
		setupTitleView();
		setupEditView();
		setupButtonView();
	}

    ////////////////////////////////////////////////////////////////////////////////////////////
	int mActiveColor = 0;
	int mUnactiveColor = 0;
    private void setupColor(){
    	mActiveColor = getContext().getResources().getColor(R.color.color_active);
    	mUnactiveColor = getContext().getResources().getColor(R.color.color_unactive);
    	///////////////////////////
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

	private void setupTitleView(){
		TextView titleTextView = findViewById(R.id.dialog_edit_check_tv_title);
		if(titleTextView!=null)
			titleTextView.setText((mTitleText!=null)? mTitleText:"Title");
	}
    ////////////////////////////////////////////////////////////////////////////////////////////
	private void setupEditView(){
		EditText mEditTextView = findViewById(R.id.dialog_edit_check_edit_body);
		if(mEditTextView!=null){
			// The initial text is set before the watcher is added, so it doesn't fire here. The
			// starting button state comes from the checkEnable value set by setEdit.
			mEditTextView.setText((mEditText!=null)? mEditText:"");
			mEditTextView.setHint((mHintText!=null)? mHintText:"");
			mEditTextView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
		            // mEditText follows every edit, so getEditText returns what is currently
		            // typed.
		            mEditText = s.toString();
		            // The button is rebuilt only when the state changes between empty and
		            // non-empty; typing a second character triggers no rebuild.
		            if(mEditText.length()>0){
		            	if(!checkEnable){
		            		checkEnable = true;
		            		setupRightButton();
		            	}
		            }else{
		            	if(checkEnable){
		            		checkEnable = false;
		            		setupRightButton();
		            	}
		            }
				}
			});
		}
	}
    ////////////////////////////////////////////////////////////////////////////////////////////
	private void setupButtonView(){
		mButtonLeft = findViewById(R.id.dialog_edit_check_btn_left);
		mButtonRight = findViewById(R.id.dialog_edit_check_btn_right);
		////////////////////////////////////////////////
		if(mButtonLeft!=null){
			mButtonLeft.setText((mLeftText!=null)? mLeftText:"NO");
			mButtonLeft.setTextColor(mActiveColor);
			if(myListener!=null){
				mButtonLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position 0 means the left button.
						myListener.onItemTouch(0);
					}
				});
			}
		}
		setupRightButton();
	}
	private void setupRightButton(){
		// The right button is null until setupButtonView has run, which includes any early calls
		// from setEdit or the watcher.
		if(mButtonRight!=null){
			mButtonRight.setText((mRightText!=null)? mRightText:"OK");
			if(checkEnable){
				mButtonRight.setTextColor(mActiveColor);
				mButtonRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(myListener!=null) myListener.onItemTouch(1);
					}
				});
			}else{
				mButtonRight.setTextColor(mUnactiveColor);
				// Clearing the handler makes the inactive button ignore taps; only the color
				// signals its state.
				mButtonRight.setOnClickListener(null);
			}
		}
	}
	////////////////////////////////////////////////////////////////////									
	public DlgEditCheck setTitleWord(String titleWord){
		mTitleText = titleWord;
		return this;
	}
	public DlgEditCheck setEditHint(String defaultWord){
		mHintText = defaultWord;
		return this;
	}
	public DlgEditCheck setEdit(String editWord){
		mEditText = editWord;
		// The text must be non-null. A non-empty value starts the dialog with the right button
		// active.
		checkEnable = (mEditText.length() != 0);
		return this;
	}
	public DlgEditCheck setButtonText(String left, String right){
		mLeftText = left;
		mRightText = right;
		return this;
	}

	////////////////////////////////////////////////////////////////////
	public String getEditText() {
		// Null until setEdit is called or the user types, because the initial setText happens
		// before the watcher is attached.
		return mEditText;
	}
	////////////////////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////////////////////
