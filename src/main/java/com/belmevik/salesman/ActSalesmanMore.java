/*
 * Shows a grid of extra functions whose items come from MainGridUISet and runs the function chosen
 * by an item's label. The title back button and the hardware back key both end the activity with
 * RESULT_CANCELED.
 */
package com.belmevik.salesman;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.main.MainGridUISet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActSalesmanMore extends BaseActivity {

	/**
	 * These keys serve both as the adapter's source fields and as the lookup key in the click
	 * handler, so they must match the keys in the maps MainGridUISet returns.
	 */
	final String VIEW_KEY_TV    = "text"; 
    final String VIEW_KEY_IMG   = "icon";
    List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setupTitleFrag();
        setupGridView();
    }
	    
    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("更多功能");
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ComActFun.backAct4Res(ActSalesmanMore.this,RESULT_CANCELED, null);
			}
		});
        ComFunc.setupFragment(this, R.id.act_more_flay_title, tempFrag);
    }
    
    private void setupGridView() {
        // The adapter and the click handler both read mDataList, so a clicked position indexes the
        // same map the grid shows.
        mDataList = MainGridUISet.getMoreGridViewList();
	    
	    SimpleAdapter tempAdapter = new SimpleAdapter(	
	    		this, 
	    		mDataList,
	    		R.layout.gridlay_more_body,
	    		new String[] { VIEW_KEY_TV, VIEW_KEY_IMG },			             
	    		new int[]    { R.id.grid_more_tv, R.id.grid_more_img }
	    );
	    GridView tempGv  = (GridView)this.findViewById(R.id.act_more_grid_body);
	    tempGv.setAdapter(tempAdapter);
	    tempGv.setOnItemClickListener(myItemListener);
	}

    AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {   
		@Override
		public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
			// The item's label text doubles as the command name, so renaming a label changes which
			// function runs.
			String cmdStr   = ComFunc.Obj2Str(mDataList.get(aPosition).get(VIEW_KEY_TV));
			MainGridUISet.runGridFunc(ActSalesmanMore.this, cmdStr);
		}
	};
	
	/* 按下键盘上返回按钮 */
	@Override
	public boolean onKeyDown(int aKey, KeyEvent aEvent){
		// Only the first back event finishes the activity; autorepeats go to the base class.
		if (aKey == KeyEvent.KEYCODE_BACK && aEvent.getRepeatCount() == 0) {
			ComActFun.backAct4Res(ActSalesmanMore.this,RESULT_CANCELED, null);
			return true;
		}
		return super.onKeyDown(aKey, aEvent);
	}
}
