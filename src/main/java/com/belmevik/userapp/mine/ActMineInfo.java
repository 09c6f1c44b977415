/*
 * Shows the personal info screen: it sets the layout and a title fragment whose back button
 * returns to ActMinestate through ComActFun.backActivity.
 */
package com.belmevik.userapp.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Map;

public class ActMineInfo extends BaseActivity{

	/**
	 * Remains null unless setupSwipeView looks it up.
	 */
	SwipeRefreshLayout mSwipeView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		
		setupTitleFrag();
	}
	
	private void setupTitleFrag(){
		FragTitle tempFrag = FragTitle.newInstance("个人资料");
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ComActFun.backActivity(ActMineInfo.this, ActMinestate.class);
			}
		});
		ComFunc.setupFragment(this, R.id.act_mine_info_flay_title, tempFrag);
	}
	
	private void setupSwipeView(){
		mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_mine_info_swipe);
	}
	
	private void setupListData(){
		
	}
	
	/**
	 * Describes one row with a title, a key and an integer type.
	 */
	class MineInfoUnit{
		String mTitle;
		String mKey;
		int mType;
		
		MineInfoUnit(String title, String key, int type){
			mTitle = title;
			mKey = key;
			mType = type;
		}
		
		/**
		 * Builds a fresh map holding only the title and type entries; mKey stays on the unit and
		 * is not copied into the map.
		 */
		Map<String, Object> getMapData(){
			Map<String, Object> tempSet = new HashMap<String, Object>();
			tempSet.put("title", mTitle);
			tempSet.put("type", mType);
			return tempSet;
		}
	}
}
