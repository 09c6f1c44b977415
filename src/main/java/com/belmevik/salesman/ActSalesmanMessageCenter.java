/*
 * Hosts the salesman's message screens in one activity, rebuilding a title and a body fragment in
 * two containers on each switchViewType call. The center screen's title has a back button to
 * MainActivity and a menu offering the sent-message record and the send screen. Both of those
 * screens' back buttons rebuild the center screen.
 */
package com.belmevik.salesman;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.PopTwoSel;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.FragGeneralMessageCenter;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.message.FragSalesMessageRecord;
import com.belmevik.salesman.message.FragSalesMessageSend;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import java.util.Arrays;

public class ActSalesmanMessageCenter extends BaseActivity {
	public static final int TYPE_MESSAGE_CENTER = 0;
	public static final int TYPE_MESSAGE_RECORD = 1;
	public static final int TYPE_MESSAGE_SEND = 2;
	
	FragTitle mFragTitle;
	/**
	 * Always starts on the center screen; unlike the coupon activity, no intent extra is read.
	 */
	int mActiveType = TYPE_MESSAGE_CENTER;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sales_message_center);
		switchViewType(mActiveType);
	}
	
	public void switchViewType(int aType) {
		mActiveType = aType;
		switch(mActiveType) {
		case TYPE_MESSAGE_CENTER: 
			setMessageCenterFrag();
			break;
		case TYPE_MESSAGE_RECORD: 
			setMessageRecord(); 
			break;
		case TYPE_MESSAGE_SEND: 
			setSendMessage(); 
			break;
		}
	}
	
	/* 消息中心 */
	private void setMessageCenterFrag() {
		mFragTitle = FragTitle.newInstance("普通消息");
		mFragTitle.setLeft(true, null, R.drawable.nav_back);
		mFragTitle.setRight(true, null, R.drawable.nav_more);
		mFragTitle.setBackImageButtonListener(new SimpleFuncListener(){
			@Override
			public void run() {
				// Back here jumps to MainActivity through backActivity instead of returning a
				// result.
				ComActFun.backActivity(ActSalesmanMessageCenter.this, MainActivity.class, null);
			}			
		});
		mFragTitle.setNextImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				PopTwoSel popWin = new PopTwoSel(ActSalesmanMessageCenter.this);
				popWin.setSelImage(Arrays.asList(new Integer[] { R.drawable.bonus_gift, R.drawable.bonus_pay }));
				popWin.setSelText(Arrays.asList(new String[] { "消息记录", "发送消息" }));
				popWin.setTouchListener(new SimpleTouchListener() {
					@Override
					public void onItemTouch(int aId) {
						// Id 0 opens the record screen and any other id opens the send screen.
						int getId = (aId == 0) ? TYPE_MESSAGE_RECORD : TYPE_MESSAGE_SEND ;
						switchViewType(getId);
					}
				});
				popWin.show(mFragTitle.getRightImage());
			}
		});
		
		ComFunc.setupFragment(this, R.id.act_sales_message_center_flay_title, mFragTitle);
		ComFunc.setupFragment(this, R.id.act_sales_message_center_flay, new FragGeneralMessageCenter());
	}
	
	private void setSendMessage() {
		mFragTitle = FragTitle.newInstance("消息发送");
		mFragTitle.setLeft(true, null, R.drawable.nav_back);
		mFragTitle.setBackImageButtonListener(new SimpleFuncListener(){
			@Override
			public void run() {
				// Returning to the center creates a fresh title fragment, so its menu is wired
				// again.
				switchViewType(TYPE_MESSAGE_CENTER);
			}			
		});
		
        ComFunc.setupFragment(this, R.id.act_sales_message_center_flay_title, mFragTitle);
		ComFunc.setupFragment(this, R.id.act_sales_message_center_flay, new FragSalesMessageSend());
	}
	
	private void setMessageRecord() {
		mFragTitle = FragTitle.newInstance("已发送消息");
		mFragTitle.setLeft(true, null, R.drawable.nav_back);
		mFragTitle.setBackImageButtonListener(new SimpleFuncListener(){
			@Override
			public void run() {
				switchViewType(TYPE_MESSAGE_CENTER);
			}			
		});
		
        ComFunc.setupFragment(this, R.id.act_sales_message_center_flay_title, mFragTitle);
		ComFunc.setupFragment(this, R.id.act_sales_message_center_flay, new FragSalesMessageRecord());
	}
}
