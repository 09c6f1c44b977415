/*
 * Shows one of seven coupon screens inside a single activity by rebuilding a title fragment and a
 * body fragment in two fixed containers whenever switchViewType is called. The starting screen
 * comes from the intent's ACT_ACTIVE extra, or the list when there is none. Every screen's title
 * back button and the hardware back key lead to the same parent screen: each screen returns to the
 * list, except add-client, which returns to give, and customer-list, which returns to add-client.
 * Leaving the list finishes with RESULT_CANCELED. The public fields hold state that persists
 * across these swaps.
 */
package com.belmevik.salesman;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.PopSelWin;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ticket.FragSalesTicketAddClient;
import com.belmevik.salesman.ticket.FragSalesTicketCustList;
import com.belmevik.salesman.ticket.FragSalesTicketEdit;
import com.belmevik.salesman.ticket.FragSalesTicketList;
import com.belmevik.salesman.ticket.FragSalesTicketNew;
import com.belmevik.salesman.ticket.FragSalesTicketSend;
import com.belmevik.salesman.ticket.FragSalesTicketSendRecordList;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActSalesTicket extends BaseActivity {
	/**
	 * Screen codes taken by switchViewType and read from the ACT_ACTIVE extra; each value selects
	 * one case in switchViewType and one in onKeyDown, so a new screen needs a case in both.
	 */
	public static final int TYPE_TICKET_LIST = 0;
	public static final int TYPE_TICKET_NEW = 1;
	public static final int TYPE_TICKET_GIVELIST = 2;
	public static final int TYPE_TICKET_EDIT = 3;
	public static final int TYPE_TICKET_GIVE = 4;
	public static final int TYPE_TICKET_ADDCLIENT = 5;
	public static final int TYPE_TICKET_CUSTLIST = 6;
		
	/**
	 * Kept on the activity, so the contents survive switchViewType calls, which create new
	 * fragment instances every time; mCustomList is emptied each time the give screen is entered.
	 */
	public Map<String, Object> mTicketData = new HashMap<String, Object>();
	public List<Map<String, Object>> mCustomList = new LinkedList<Map<String,Object>>();
	
	/**
	 * Records the current screen; onKeyDown reads it to pick the back target.
	 */
	public int mActiveType = TYPE_TICKET_LIST;
	public int mItemId = 0;
	public FragTitle mTitleFrag = null;
	
	/* 显示选择窗 */
	PopSelWin.PopWinUnit[] popWinList = { 
			new PopSelWin.PopWinUnit(R.drawable.ic_add, "新增券   ") ,
			new PopSelWin.PopWinUnit(R.drawable.ic_record, "赠送记录") 
	};
	/**
	 * Id 0 opens the new-coupon screen and 1 opens the send-record list; popWinList holds the add
	 * and record entries in that same order, and any other id does nothing.
	 */
	SimpleTouchListener popTouch = new SimpleTouchListener() {			
		@Override
		public void onItemTouch(int aId) {
			if (aId == 0) {
				switchViewType(TYPE_TICKET_NEW);
			}
			if (aId == 1) {
				switchViewType(TYPE_TICKET_GIVELIST);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_ticket);
		// This must run before the first switch so the extra can open another screen directly; for
		// example, an ACT_ACTIVE of 3 starts on the edit screen.
		recvIntent();
		switchViewType(mActiveType);
	}
	
	private void showPopWin(View aView) {
		// Each unit is converted to a map in array order, so list positions follow popWinList.
		List<Map<String, Object>> popDataList = new ArrayList<Map<String, Object>>();
		for (PopSelWin.PopWinUnit aUnit : popWinList) {
			popDataList.add(aUnit.getMapData());
		}
		
		PopSelWin popwin = new PopSelWin(this, popDataList, popTouch);
		popwin.show(aView);		
	}
		
	private void recvIntent() {
		Bundle getData = this.getIntent().getExtras();
		if (getData != null) {
			// getInt falls back to the list screen when the extras exist but lack this key.
			mActiveType = getData.getInt("ACT_ACTIVE",TYPE_TICKET_LIST);
		}
	}
	
	public void switchViewType(int aType) { 
		// The code is stored before the switch, so an unknown value replaces mActiveType, installs
		// nothing and leaves back presses matching no case in onKeyDown.
		mActiveType = aType;
		
		switch (mActiveType) {
		case TYPE_TICKET_LIST: 
			// Only the return to the list hides the soft keyboard before the fragments are
			// swapped.
			hideKeyboard();
			setFragSalesTicketList(); 
			break;
		case TYPE_TICKET_NEW: setFragSalesTicketNew(); break;
		case TYPE_TICKET_GIVELIST:setFragSalesTicketGiveList(); break;
		case TYPE_TICKET_EDIT: setFragSalesTicketEdit(); break;
		// Clearing here means every route into the give screen starts with an empty customer list,
		// including backing out of add-client.
		case TYPE_TICKET_GIVE: mCustomList.clear(); setFragSalesTicketGive(); break;
		case TYPE_TICKET_ADDCLIENT: setFragSalesTicketAddClient(); break;
		case TYPE_TICKET_CUSTLIST:setFragSalesTicketCustList(); break;
		}
	}
	
	/**
	 * mTitleFrag is null until the first switch and is replaced on every switch, so this listener
	 * applies only to the current title and is lost at the next switch.
	 */
	public void setTitleListener(SimpleFuncListener aLis) {
		mTitleFrag.setNextImageButtonListener(aLis);
	}
		
	private void setFragSalesTicketList() {
		// Every screen setter follows this pattern: build a new title, wire its buttons, then
		// install the title and a fresh body fragment into the two containers.
		mTitleFrag = FragTitle.newInstance("商铺优惠券");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				// Only the list screen leaves the activity; it returns RESULT_CANCELED with no
				// data.
				ComActFun.backAct4Res(ActSalesTicket.this, RESULT_CANCELED, null);
			}
		});
		mTitleFrag.setRight(true, null, R.drawable.nav_more);
		mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				// The popup is anchored to the title's right image, which only this screen shows.
				showPopWin(mTitleFrag.getRightImage());
			}
		});
		
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketList());
	}
		
	private void setFragSalesTicketNew() {
		mTitleFrag = FragTitle.newInstance("添加优惠券");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				switchViewType(TYPE_TICKET_LIST);
			}
		});
		
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketNew());
	}
	
	private void setFragSalesTicketGiveList() {
		mTitleFrag = FragTitle.newInstance("赠送记录");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				switchViewType(TYPE_TICKET_LIST);
			}
		});
		
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketSendRecordList());
	}
		
	private void setFragSalesTicketEdit() {
		mTitleFrag = FragTitle.newInstance("修改优惠券");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				switchViewType(TYPE_TICKET_LIST);
			}
		});

		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketEdit());
	}
	
	private void setFragSalesTicketGive() { 
		mTitleFrag = FragTitle.newInstance("赠送优惠券");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				switchViewType(TYPE_TICKET_LIST);
			}
		});
		
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketSend());
	}
		
	private void setFragSalesTicketAddClient() {
		// Shares the give screen's title but adds a text button on the right; its back target is
		// the give screen, which clears mCustomList again.
		mTitleFrag = FragTitle.newInstance("赠送优惠券");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				switchViewType(TYPE_TICKET_GIVE);
			}
		});
		mTitleFrag.setRight(true, "赠送", null);
		
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketAddClient());
	}
	
	private void setFragSalesTicketCustList() {
		mTitleFrag = FragTitle.newInstance("选择客户");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				switchViewType(TYPE_TICKET_ADDCLIENT);
			}
		});
		// The right text button is shown here, but no listener is set in this method; a body
		// fragment can attach one through setTitleListener.
		mTitleFrag.setRight(true, "确定", null);
				
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_ticket_flay_body, new FragSalesTicketCustList());
	}

	@Override
	public boolean onKeyDown(int aKey, KeyEvent aEvent) {
		// Autorepeats are ignored so one long press moves just one step; from the customer list,
		// presses go to add-client, give, list, then exit, four in all.
		if (aKey == KeyEvent.KEYCODE_BACK && aEvent.getRepeatCount() == 0) {
			switch (mActiveType) {
			case TYPE_TICKET_LIST: ComActFun.backAct4Res(ActSalesTicket.this, RESULT_CANCELED, null); break; 
			case TYPE_TICKET_NEW: switchViewType(TYPE_TICKET_LIST); break; 
			case TYPE_TICKET_GIVELIST: switchViewType(TYPE_TICKET_LIST); break; 
			case TYPE_TICKET_EDIT: switchViewType(TYPE_TICKET_LIST);break; 
			case TYPE_TICKET_GIVE: switchViewType(TYPE_TICKET_LIST); break; 
			case TYPE_TICKET_ADDCLIENT:switchViewType(TYPE_TICKET_GIVE); break; 
			case TYPE_TICKET_CUSTLIST: switchViewType(TYPE_TICKET_ADDCLIENT); break; 
			}
		}
		// Back keys are consumed here. All other keys go on to the base class.
		if (aKey == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(aKey, aEvent);
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() {
		// Without a focused view or its window token there is nothing to hide, so the method
		// returns silently.
		if(ActSalesTicket.this.getCurrentFocus() != null) {
			if(ActSalesTicket.this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) ActSalesTicket.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ActSalesTicket.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
