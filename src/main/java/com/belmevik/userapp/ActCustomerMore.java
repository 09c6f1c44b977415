/*
 * Shows the "更多功能" screen, a grid of functions whose list comes from MainGridUISet. A tapped
 * cell's "text" value is passed back to MainGridUISet.runGridFunc, which chooses the action. The
 * title bar's back icon and the device back key both finish with RESULT_CANCELED.
 */
package com.belmevik.userapp;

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
import com.belmevik.userapp.main.MainGridUISet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更多界面
 */
public class ActCustomerMore extends BaseActivity {

    /**
     * These keys must match the keys used in the maps returned by getMoreGridViewList, or the
     * cells show no text or icon.
     */
    final String VIEW_KEY_TV = "text";
    final String VIEW_KEY_IMG = "icon";

    /**
     * The empty list is replaced in setupGridView; the click listener reads the same list, so
     * position indexes match the adapter.
     */
    List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setupTitleFrag();
        setupGridView();
    }

    //创建标题菜单组件
    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("更多功能");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActCustomerMore.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_more_flay_title, tempFrag);
    }

    //创建功能表格组件
    private void setupGridView() {
        mDataList = MainGridUISet.getMoreGridViewList();
        SimpleAdapter listItemAdapter = new SimpleAdapter(this, mDataList,//数据来源
                R.layout.gridlay_more_body,//每一个GridView的Item
                new String[]{VIEW_KEY_TV, VIEW_KEY_IMG},//列表项Map的Key
                new int[]{R.id.grid_more_tv, R.id.grid_more_img});

        //为Grid绑定适配器
        GridView mGridView = (GridView) findViewById(R.id.act_more_grid_body);
        mGridView.setAdapter(listItemAdapter);
        mGridView.setOnItemClickListener(myItemListener);
    }
    //当GridView中的元素被按下时为GridView绑定监听器
    AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cell's label text itself is the dispatch key, so the action depends on the exact
            // label string.
            String mFX = ComFunc.Obj2Str(mDataList.get(position).get(VIEW_KEY_TV));
            MainGridUISet.runGridFunc(ActCustomerMore.this,mFX);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling only repeat count 0 means holding the back key triggers the cancel once, not on
        // each auto-repeat.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ComActFun.backAct4Res(ActCustomerMore.this, RESULT_CANCELED, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
