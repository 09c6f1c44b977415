/*
 * Hosts the vehicle service screens in one activity, with a title fragment and a body fragment
 * chosen from mActiveType. The type comes from the intent's "type" extra. The list type shows
 * FragVehicleSev, and types 0 to 5 show FragVehicleSevGeneral with two option labels, or empty
 * labels where a service has a single image. Back navigation depends on the type shown: LUOJI and
 * LINPAI return to the list inside this activity, while the rest leave through backAct4Flag.
 */
package com.belmevik.userapp;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.vehiclesev.FragVehicleSev;
import com.belmevik.userapp.vehiclesev.FragVehicleSevGeneral;

public class ActVehicleSevAgent extends BaseActivity
{
	/**
	 * Marks the service list. The TYPE_ values 0 to 5 also serve as indexes into
	 * mVehicleGridviewIconText, in the same order.
	 */
	public static final int TYPE_VEHICLE_SEV = 10;
	public static final int TYPE_GUOHU = 0; //过户
	public static final int TYPE_SHANGPAI = 1;
	public static final int TYPE_ZHUANGJI = 2;
	public static final int TYPE_NIANJIAN = 3;
	public static final int TYPE_LUOJI = 4;
	public static final int TYPE_LINPAI = 5;
	/**
	 * Stays TYPE_VEHICLE_SEV when the intent carries no extras. switchViewType and setBack both
	 * read it.
	 */
	public int mActiveType = TYPE_VEHICLE_SEV;
	/**
	 * Replaced with one or two drawable ids each time a service type is shown, before its body
	 * fragment is created. Showing the list leaves the previous array in place.
	 */
	public int[] mImgContext = null;
	public String[] mVehicleGridviewIconText = {"汽车过户", "车辆上牌", "转籍提档", "代办年检", "车辆落籍", "代办临牌"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust_special_serv);
		
		recvIntent();
		
		switchViewType(mActiveType);
	}
	
	private void recvIntent()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null)
		{
			// When extras are present but have no "type" key, the default is TYPE_GUOHU, not the
			// list.
			mActiveType = bundle.getInt("type", TYPE_GUOHU);
		}
	}

	/**
	 * Records the type first so a later setBack sees it, then installs the fragments. A value that
	 * matches no case changes no fragment.
	 */
	public void switchViewType(int Type)
	{
		mActiveType = Type;
		
		switch (mActiveType)
		{
		case TYPE_VEHICLE_SEV:
			setFragVehicleServ();
			break;
			
		case TYPE_ZHUANGJI:
			mImgContext = new int[] {R.drawable.img_vehicle_sev_zhuanji_d, R.drawable.img_vehicle_sev_zhuanji_g};
			setFragVehicleServGeneral(TYPE_ZHUANGJI);
			
			ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, 
								  FragVehicleSevGeneral.newInstance("公司车辆", "个人车辆"));
			break;
			
		case TYPE_GUOHU:
			mImgContext = new int[] {R.drawable.img_vehicle_sev_guohu_d, R.drawable.img_vehicle_sev_guohu_g};
			setFragVehicleServGeneral(TYPE_GUOHU);
			
			ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, 
								  FragVehicleSevGeneral.newInstance("个人对单位", "个人对个人"));
			break;
			
		case TYPE_SHANGPAI:
			mImgContext = new int[] {R.drawable.img_vehicle_sev_shangpai_g, R.drawable.img_vehicle_sev_shangpai_d};
			setFragVehicleServGeneral(TYPE_SHANGPAI);
			
			ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, 
								  FragVehicleSevGeneral.newInstance("本地牌照", "外地牌照"));
			break;
			
		case TYPE_NIANJIAN:
			// NIANJIAN and LINPAI get a single image and empty option labels.
			mImgContext = new int[] {R.drawable.img_vehicle_sev_nianjian};
			setFragVehicleServGeneral(TYPE_NIANJIAN);
			
			ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, 
								  FragVehicleSevGeneral.newInstance("", ""));
			break;
			
		case TYPE_LUOJI:
			mImgContext = new int[] {R.drawable.img_vehicle_sev_luoji_d, R.drawable.img_vehicle_sev_luoji_g};
			setFragVehicleServGeneral(TYPE_LUOJI);
			
			ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, 
								  FragVehicleSevGeneral.newInstance("落籍到公司", "落籍到个人"));
			break;
			
		case TYPE_LINPAI:
			mImgContext = new int[] {R.drawable.img_vehicle_sev_linpai};
			setFragVehicleServGeneral(TYPE_LINPAI);
			ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, 
								  FragVehicleSevGeneral.newInstance("", ""));
			
			break;
		default:
			break;
		}
	}
	
	private void setFragVehicleServ()
	{
		FragTitle tempFrag = FragTitle.newInstance("车辆交易");
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setBackImageButtonListener
		(
				 new SimpleFuncListener()
				 {
					@Override
					public void run() 
					{
						ComActFun.backAct4Flag(ActVehicleSevAgent.this);
					}
				 }
		);

		ComFunc.setupFragment(this, R.id.act_special_serv_frag_title, tempFrag);
		ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, new FragVehicleSev());
	}
	
	/**
	 * The type value indexes the label array directly: for example, TYPE_LUOJI (4) gives "车辆落籍".
	 * Only 0 to 5 are in range, so the list type uses setFragVehicleServ instead.
	 */
	private void setFragVehicleServGeneral(int title)
	{
		FragTitle tempFrag = FragTitle.newInstance(mVehicleGridviewIconText[title]);
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setBackImageButtonListener
		(
				 new SimpleFuncListener()
				 {
					@Override
					public void run() 
					{
						// The title back button follows setBack alone, without the default back
						// handling that onBackPressed runs first for most types.
						setBack();
					}
				 }
		);

		ComFunc.setupFragment(this, R.id.act_special_serv_frag_title, tempFrag);
	}
	
	/**
	 * LUOJI and LINPAI go back to the service list inside this activity, while the list and the
	 * other four types leave through backAct4Flag. Types outside these cases do nothing.
	 */
	private void setBack()
	{
		switch (mActiveType)
		{
		case TYPE_VEHICLE_SEV :
			ComActFun.backAct4Flag(this);
			break;

		case TYPE_GUOHU :
		case TYPE_SHANGPAI :
		case TYPE_ZHUANGJI :
		case TYPE_NIANJIAN :
			ComActFun.backAct4Flag(this);
			break;
			
		case TYPE_LUOJI :
		case TYPE_LINPAI :
			switchViewType(TYPE_VEHICLE_SEV);
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Default back handling runs first, then setBack. LUOJI and LINPAI skip the default
		// handling so that they return to the service list.
		if (mActiveType != TYPE_LUOJI && mActiveType != TYPE_LINPAI)
		{
			super.onBackPressed();
		}
		setBack();
	}
}
