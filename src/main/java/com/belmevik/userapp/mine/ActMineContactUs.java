/*
 * Shows an "about us" screen in two states that swap fragments in the same two containers.
 * TYPE_CONTACTUS shows FragContactUs under a title whose back closes the activity.
 * TYPE_CONTACT_DETAIL shows FragAboutUs under a title whose back returns to the contact state.
 * mActiveType records the current state so that the back key makes the same choice. Tapping the
 * phone text opens a confirm dialog that places a call.
 */
package com.belmevik.userapp.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.contactus.FragAboutUs;
import com.belmevik.userapp.mine.contactus.FragContactUs;

/**
 * 关于我们 （含有 联系我们 信息）
 */
public class ActMineContactUs extends BaseActivity
{
	/**
	 * Values for mActiveType and switchViewType.
	 */
	public final int TYPE_CONTACTUS = 0;
	public final int TYPE_CONTACT_DETAIL = 1;
	int mActiveType = TYPE_CONTACTUS;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		
		switchViewType(TYPE_CONTACTUS);
		setupTel();
	}
	
	private void setupTel()
	{
		// If the layout has no such view, the phone dialog is never set up.
		TextView txtTel = (TextView)findViewById(R.id.act_mine_contactus_tv_4);
		if(txtTel != null)
		{
			txtTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DlgTextSelcet dialog = new DlgTextSelcet(ActMineContactUs.this);
					dialog.setTitleText("联系客服");
					dialog.setBodyText("4000000000");
					dialog.setRightButton("确定", new SimpleFuncListener() {
						@Override
						public void run() {
							// ACTION_CALL places the call directly, with no dialer step. The
							// dialog's confirm button is the only prompt before dialing.
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
							startActivity(intent);
						}
					});
					dialog.setLeftButton("取消", null);
						dialog.show();
				}
			});
		}
	}
	
	public void switchViewType(int type)
	{
		// Recorded before the swap so onKeyDown sees the new state. A value other than the two
		// types changes only this field.
		mActiveType = type;

		switch (type)
		{
			case TYPE_CONTACTUS:
				setContactFrag();
				break;
			case TYPE_CONTACT_DETAIL:
				setContactDetailFrag();
				break;
		}
	}
	
	private void setFragTitle()
	{
		FragTitle tempFrag = new FragTitle();
		tempFrag = FragTitle.newInstance("关于我们");
		tempFrag.setLeft(true, "", R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener()
		{
			@Override
			public void run()
			{
				ComActFun.backAct4Res(ActMineContactUs.this, RESULT_CANCELED, null);
			}
		});
		ComFunc.setupFragment(this, R.id.act_mine_contactus_flay_title, tempFrag);
	}
	
	private void setContactFrag() 
	{
		// The leaving title comes back in place of the detail one.
		setFragTitle();
		ComFunc.setupFragment(ActMineContactUs.this, R.id.act_mine_contactus_rlay_qc, new FragContactUs());
	}
        
	private void setContactDetailFrag() 
	{
		FragTitle tempFrag = new FragTitle();
		tempFrag = FragTitle.newInstance("关于我们");
		tempFrag.setLeft(true, "", R.drawable.nav_back);
		// In the detail state, the title's back returns to the contact state instead of closing
		// the activity.
		tempFrag.setBackImageButtonListener(new SimpleFuncListener()
		{
			@Override
			public void run() 
			{
				switchViewType(TYPE_CONTACTUS);
			}
		});
		ComFunc.setupFragment(this, R.id.act_mine_contactus_flay_title, tempFrag);
		
		FragAboutUs au = new FragAboutUs();
		ComFunc.setupFragment(ActMineContactUs.this, R.id.act_mine_contactus_rlay_qc, au);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{			
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			// Back from the detail state steps to the contact state, and from the contact state it
			// closes with RESULT_CANCELED.
			if(mActiveType == TYPE_CONTACT_DETAIL)
			{
				switchViewType(TYPE_CONTACTUS);
			}
			else
			{
				ComActFun.backAct4Res(ActMineContactUs.this, RESULT_CANCELED, null);
			}
		}
		
		// True for back; other keys reach the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
