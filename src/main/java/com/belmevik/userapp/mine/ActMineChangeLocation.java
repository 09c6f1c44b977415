/*
 * Edits a city value as text. The field is prefilled from the caller's ACT_VALUE, a button copies
 * the city name held by MyApplication into it, and the soft keyboard is toggled shortly after
 * start. Save returns the typed text as ACT_RES with the caller's ACT_NUM and RESULT_OK. The
 * title's back button and the hardware back key return RESULT_CANCELED with no intent. A non-empty
 * ACT_LIMIT switches the field to number input.
 */
package com.belmevik.userapp.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.MyApplication;
import com.belmevik.userapp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改城市选择
 */
public class ActMineChangeLocation extends BaseActivity
{
	String mEditTitle = "";
	String mEditValue = "";
	/**
	 * Holds the ACT_LIMIT extra, of which only emptiness is checked.
	 */
	String mNum = "";
	int mEditNum = 0;
	EditText mEditText = null;
	private String mCity;
	Button mButton = null;
	/**
	 * One-shot timer that toggles the keyboard, also cancelled in onDestroy.
	 */
	Timer mTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_change_location);
		// Looked up first because setLocation, setupEdit and the save listener all use mEditText.
		mEditText = (EditText)findViewById(R.id.act_mine_change_location_flay_body);
		recvIntent();
		setupTitleFrag();
		setLocation();
		setupEdit();
	}
	
	private void recvIntent()
	{
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			mEditTitle = b.getString("ACT_TITLE","");
			mEditValue = b.getString("ACT_VALUE","");
			mEditNum = b.getInt("ACT_NUM",0);
			mNum = b.getString("ACT_LIMIT","");
		}
	}
	
	private void setupTitleFrag()
	{
		FragTitle tempFrag = FragTitle.newInstance(mEditTitle);
		tempFrag.setLeft(true,null,R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener()//这里实现Fragment的onClick事件
		{
			@Override
			public void run() {
				backPrev(null);

			}
		});
		
		tempFrag.setRight(true,"保存",null);
		
		tempFrag.setNextImageButtonListener(new SimpleFuncListener()//这里实现Fragment中的onClick事件
		{
			public void run() {
				backPrev(mEditText.getText().toString());

			}
		});
		ComFunc.setupFragment(ActMineChangeLocation.this,R.id.act_mine_change_location_flay_title,tempFrag);
	}
	private void setLocation(){
		mButton = (Button) findViewById(R.id.act_mine_change_location_flay_body_btn);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city is read at click time, so it reflects whatever the application holds
				// then. A null city leaves the text unchanged.
				mCity = MyApplication.getInstance().mCityName;
				if (mCity != null){
					mEditText.setText(mCity);
				}
			}
		});
	}
	
	private void setupEdit()
	{
		if(!mNum.isEmpty())		//限制输入为数字
		{
			// Any non-empty ACT_LIMIT, whatever its content, restricts input to digits.
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setHint("请输入数字");
		}
		mEditText.setText(mEditValue);
		
		// After 100 ms the task toggles the soft keyboard once, then cancels its own timer, so it
		// never repeats. If the screen closes first, onDestroy cancels it.
		mTimer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				InputMethodManager inputMethod = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mTimer.cancel();
			}
			};
		mTimer.schedule(task, 100);
	}
	
	 /**
	  * A null backStr means cancel. Any other string, even an empty one, is returned with
	  * RESULT_OK.
	  */
	 private void backPrev(String backStr)
	 {
		Intent intent = null;
		
		// Caller's extras are reused, so the returned bundle also carries what the caller sent.
		Bundle bundle=getIntent().getExtras();
		/**设置Intent对象*/
		if(backStr != null)
		{
			intent=new Intent();
			bundle.putString("ACT_RES",backStr);
			bundle.putInt("ACT_NUM",mEditNum);
			intent.putExtras(bundle);
		}
		ComActFun.backAct4Res(ActMineChangeLocation.this,(intent==null)?RESULT_CANCELED:RESULT_OK,intent);
	 }
	 
	 @Override
	 protected void onDestroy()
	 {
		if(mTimer != null)
		{
			mTimer.cancel();
		}
		super.onDestroy();
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)  
	 {	
		boolean backRes = false;
		
		// Only the first back press cancels, and repeated back events and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			backPrev(null);
			backRes = true;
		}
		else
		{
			backRes = super.onKeyDown(keyCode, event);
		}
		
		return backRes;
	 }
	 
}
