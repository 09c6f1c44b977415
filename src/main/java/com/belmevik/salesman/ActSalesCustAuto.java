/*
 * Hosts one body fragment under a title fragment: either a vehicle list or a policy list for a
 * chosen vehicle, with viewType recording which one. switchViewType replaces both the title and
 * the body, and both back paths go through backPrev. From the policy list, back returns to the
 * vehicle list; from the vehicle list it leaves the activity.
 */
package com.belmevik.salesman;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.custauto.FragSalesCustAutoInsu;
import com.belmevik.salesman.custauto.FragSalesCustAutoList;
import com.belmevik.userapp.R;

public class ActSalesCustAuto extends BaseActivity {

	/**
	 * Values for viewType and switchViewType; any other value changes viewType but leaves the
	 * fragments as they are.
	 */
	public static final int TYPE_AUTO_LIST = 0;//车辆列表
	public static final int TYPE_INSU_LIST = 1;//保单列表
	
	public FragTitle mTitleFrag;
	
	int viewType = TYPE_AUTO_LIST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sales_cust_auto);
		
		viewType = TYPE_AUTO_LIST;
		
		switchViewType(viewType);
	}
	
	public void switchViewType(int type){
		switchViewType(type, "", "");
	}
	
	/**
	 * data and vin are used only by the policy-list fragment; the vehicle list ignores them.
	 */
	public void switchViewType(int type, String data, String vin){
		viewType = type;
		
		switch (type) {
		case TYPE_AUTO_LIST:
			setAutoFrag();
			break;
		case TYPE_INSU_LIST:
			setInsuFrag(data, vin);
			break;

		default:
			break;
		}
	}
	
	private void setAutoFrag(){
		mTitleFrag = FragTitle.newInstance("伙伴车辆");
		mTitleFrag.setLeft(true, "", R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			public void run() {
				backPrev();
			}
		});
		ComFunc.setupFragment(this, R.id.act_sales_cust_auto_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_cust_auto_body, new FragSalesCustAutoList());
	}
	
	private void setInsuFrag(String data, String vin){
		mTitleFrag = FragTitle.newInstance("保单列表");
		mTitleFrag.setLeft(true, "", R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			public void run() {
				backPrev();
			}
		});
		ComFunc.setupFragment(this, R.id.act_sales_cust_auto_title, mTitleFrag);
		ComFunc.setupFragment(this, R.id.act_sales_cust_auto_body, FragSalesCustAutoInsu.newInstance(data, vin));
	}
	
	@Override
	public void onBackPressed() {
		backPrev();
	}
	
	/**
	 * The system back key and the title's back button both come here, so both behave the same way.
	 */
	private void backPrev(){
		switch (viewType) {
		case TYPE_AUTO_LIST:
			ComActFun.backAct4Flag(this);
			break;
		case TYPE_INSU_LIST:
			switchViewType(TYPE_AUTO_LIST);
			break;

		default:
			ComActFun.backAct4Flag(this);
			break;
		}
	}
}
