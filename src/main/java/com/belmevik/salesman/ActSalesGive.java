/*
 * Shows a coupon-giving fragment for the user named in the intent extras. The title's right button
 * swaps the body to a points-giving fragment, renames the title and hides itself, so the switch
 * can happen only once. Back, from either fragment, leaves the activity, and the countType extra
 * decides how.
 */
package com.belmevik.salesman;

import android.os.Bundle;
import android.view.KeyEvent;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.give.FragGiveBonus;
import com.belmevik.salesman.give.FragGiveTicket;
import com.belmevik.userapp.R;

public class ActSalesGive extends BaseActivity
{
	FragGiveTicket mFragGiveTicket;
	String mUserID = "";
	String mBxID = "";
	int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sales_give);
		receive();
		setFragment();
	}

	/**
	 * With no extras at all, mType stays 0; with extras but no countType, it defaults to 1.
	 */
	private void receive()
	{
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			mUserID = bundle.getString("UserID", "");
			mType = bundle.getInt("countType",1);
			mBxID= bundle.getString("BxID", "");
		}
	}

	private void setFragment()
	{
		final FragTitle fragTitle = FragTitle.newInstance("送优惠券");
		fragTitle.setLeft(true, null, R.drawable.nav_back);
		// 右上角改为给该客户送积分
		fragTitle.setRight(true, "送积分", null);
		fragTitle.setNextImageButtonListener(new SimpleFuncListener()
		{
			@Override
			public void run()
			{
				// Hiding the right button stops a second switch; back from here still leaves the
				// activity instead of returning to the coupon fragment.
				fragTitle.setTitleText("送积分");
				fragTitle.setRight(false, null, null);
				ComFunc.setupFragment(ActSalesGive.this, R.id.act_sales_give_flay_body, FragGiveBonus.newInstance(mUserID));
			}
		});
		fragTitle.setBackImageButtonListener(new SimpleFuncListener()
		{

			@Override
			public void run()
			{
				back();
			}
		});
		ComFunc.setupFragment(ActSalesGive.this, R.id.act_sales_give_flay_title, fragTitle);
		// Reuses the coupon fragment if one was already created on this instance; otherwise builds
		// it from the user and BxID extras.
		if(mFragGiveTicket == null)
			mFragGiveTicket = FragGiveTicket.newInstance(mUserID,mBxID);
		ComFunc.setupFragment(this, R.id.act_sales_give_flay_body, mFragGiveTicket);
	}

	private void back()
	{
		// A countType of -1 does a plain back; any other value returns to ActSalesNewInsu with
		// countType passed along.
		if(mType == -1)
		{
			ComActFun.backAct4Flag(this);
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putInt("countType", mType);
			ComActFun.backActivity(this, ActSalesNewInsu.class, bundle);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed, but only the first press, with a repeat count of 0,
		// triggers back.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(event.getRepeatCount() == 0)
				back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
