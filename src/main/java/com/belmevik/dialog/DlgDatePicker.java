/*
 * Shows a DatePicker seeded from a date string and keeps mDateStr as the picked date in
 * "yyyy-MM-dd" form. setTimeString must be called before the dialog is shown, because parsing
 * happens in onCreate; an empty string means today's date. The parser treats '/' as '-' and drops
 * anything after the first space, and any part it can't read falls back to a default (1970,
 * January, or day 1). The left and right buttons each run their optional listener and then
 * dismiss. A listener can read the result through getDateStr.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

////////////////////////////////////////////////////////////////////////////////////////////////
public class DlgDatePicker extends Dialog {
	////////////////////////////////////////////////////////////////////////////////////////////

	public DlgDatePicker(Context context) {
		super(context, R.style.dialog_check);
	}

	public DlgDatePicker(Context context, int theme) {
		super(context, theme);
	}


	SimpleFuncListener  	myLeftListener = null;
	SimpleFuncListener 		myRightListener = null;

	/**
	 * Empty means "use today"; setupDataPick replaces it during onCreate.
	 */
	private String			mDateStr = "";
    
	////////////////////////////////////////////////////////////////////////////////////////////
    
	public DlgDatePicker setTimeString(String time){
		// The value must not be null, because setupDataPick calls isEmpty on it.
		mDateStr = time;
		return this;
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		////////////////////////////////////////////////////////////////////////////////////////
		setContentView(R.layout.dialog_data_picker);
		setCanceledOnTouchOutside(false);
		////////////////////////////////////////////////////////////////////////////////////////
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		////////////////////////////////////////////////////////////////////////////////////////
		setupDataPick();
		setupButton();
	}
    ////////////////////////////////////////////////////////////////////////////////////////////
    private void setupDataPick(){
		//2014-12-08, 2014-12-08 12:02, 2014/12/08 12:00
    	
		if(mDateStr.isEmpty()){
			// Only used when no date was supplied, giving today's date in the same dash form the
			// parser expects.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd" , Locale.CHINA);
			mDateStr = sDateFormat.format(new java.util.Date());
		}
    	
    	// Normalising slashes lets "2014/12/08 12:00" parse exactly like "2014-12-08 12:00".
    	mDateStr = mDateStr.replace("/", "-");
    	int yPos  = mDateStr.indexOf('-');
    	int mPos  = mDateStr.indexOf('-',yPos+1);
    	// The first space marks the end of the day part. For "2014-12-08 12:02", endP is 10, so
    	// the day becomes "08" and the time is ignored.
    	int endP  = mDateStr.indexOf(" ");
    	if(endP==-1)endP = mDateStr.length();
    	
    	String strY = "1970";
    	try {
    		// With no dash, yPos is -1 and substring(0, -1) throws, so the year keeps its default
    		// of "1970".
    		strY = mDateStr.substring(0, yPos);
		} catch (StringIndexOutOfBoundsException e) {}
    	int year=1970;
    	try {
    		year = Integer.parseInt(strY);
		} catch (NumberFormatException e) {}

    	String strM = "1";
    	try {
    		// With only one dash, mPos is -1 and this substring throws, so strM stays "1", which
    		// gives January.
    		strM = mDateStr.substring(yPos+1,mPos);
		} catch (StringIndexOutOfBoundsException e) {}
    	int month=0;
    	try {
    		// DatePicker months are zero-based, so "12" becomes 11 here.
    		month = Integer.parseInt(strM)-1;
		} catch (NumberFormatException e) {}
    	
    	String strD = "1";
    	try {
    		// Tracing "2014-12-08": yPos=4, mPos=7 and endP=10 give "08", which becomes day 8.
    		strD = mDateStr.substring(mPos+1,endP);
		} catch (StringIndexOutOfBoundsException e) {}
    	int day=1;
    	try {
    		day = Integer.parseInt(strD);
		} catch (NumberFormatException e) {}
    	
    	DatePicker mDtPicker =(DatePicker)findViewById(R.id.dialog_data_picker_pick_data);
    	// init sets the starting date and registers a listener that rewrites mDateStr on every
    	// change, adding 1 to turn the zero-based month back into a calendar month.
    	mDtPicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
    		@Override
    		public void onDateChanged(DatePicker view, int year,
    				int monthOfYear, int dayOfMonth) {
    			mDateStr = String.format("%04d", year) + "-" + String.format("%02d", monthOfYear+1) + "-" + String.format("%02d", dayOfMonth);
    		}
    	});
    	// The field is rewritten in padded form, so getDateStr is normalised even if the user
    	// never touches the picker. For example, "2014/12/8 12:00" becomes "2014-12-08".
    	mDateStr = String.format("%04d", year) + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", day);
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	private void setupButton(){
		TextView leftBtn = (TextView)findViewById(R.id.dialog_data_picker_bottom_tv_left);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the picker is still on screen, and it
				// reads the chosen date through getDateStr.
				if(myLeftListener!=null)myLeftListener.run();
				dismiss();
			}
		});
		TextView rightBtn = (TextView)findViewById(R.id.dialog_data_picker_bottom_tv_right);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(myRightListener!=null) myRightListener.run();
				dismiss();
			}
		});
	}
	////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////
    public DlgDatePicker setLeftListener(SimpleFuncListener simpleFuncListener){
    	myLeftListener = simpleFuncListener;
    	return this;
    }
    public DlgDatePicker setRightListener(SimpleFuncListener simpleFuncListener){
    	myRightListener = simpleFuncListener;
    	return this;
    }

	/**
	 * Before onCreate this returns whatever setTimeString stored; after onCreate it returns the
	 * last picked date as "yyyy-MM-dd".
	 */
	public String getDateStr(){
		return mDateStr;
	}
	////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////////////////////
