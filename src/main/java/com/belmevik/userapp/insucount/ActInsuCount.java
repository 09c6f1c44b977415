/*
 * Hosts the policy statistics screen and swaps between a main summary fragment and a detail list
 * fragment inside the same title and body containers. NowShowFrag records which one is showing,
 * and onBackPressed reads it so that back from the detail list returns to the main view instead of
 * leaving. Each switch replaces both the title fragment and the body fragment. The main fragment's
 * "view details" callback is the only way into the detail list.
 */
package com.belmevik.userapp.insucount;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

/**
 * 保单统计
 */
public class ActInsuCount extends BaseActivity{

    /**
     * Holds one of two literal fragment names, which onBackPressed compares exactly, so any new
     * value must be added there as well.
     */
    String NowShowFrag = "FragInsuCountMain";

    FragTitle mainFragTitle;//主页 header

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_insu);

        //显示保单统计的主页
        setInsuCountMainFrag();
    }

    //显示保单统计首页
    private void setInsuCountMainFrag() {
        // The main view is the default, so back from here leaves the activity.
        NowShowFrag = "FragInsuCountMain";
        //设置保单统计主页的标题
        mainFragTitle = FragTitle.newInstance("保单统计");
        mainFragTitle.setLeft(true,null,R.drawable.nav_back);
        mainFragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
               onBackPressed();
            }
        });
        mainFragTitle.setRight(true,null,R.drawable.insu_count_search);
        ComFunc.setupFragment(this,R.id.act_pre_insu_flay_title,mainFragTitle);

        // A new fragment is created each time, so returning from the detail list rebuilds the main
        // view rather than restoring it.
        FragInsuCountMain fragInsuCountMain = new FragInsuCountMain();
        //主页点击 "查看明细" 后的回调
        fragInsuCountMain.setLookDetalilListener(new SimpleFuncListener() {
            @Override
            public void run() {
                //显示保单统计明细列表
                setInsuCountDetalListFrag();
            }
        });
        ComFunc.setupFragment(this,R.id.act_pre_insu_flay_body,fragInsuCountMain);
    }

    /**
     * This writes to mainFragTitle, so it works only after setInsuCountMainFrag has created that
     * title; a null listener is ignored.
     */
    public void setShowPopListener(SimpleFuncListener showSearchListener){
        if(showSearchListener != null){
            //标题右侧按钮的点击回调
            mainFragTitle.setNextImageButtonListener(showSearchListener);
        }
    }

    //显示保单统计明细列表
    private void setInsuCountDetalListFrag() {
        // Setting this first makes both back paths, the title button and the hardware key, return
        // to the main view.
        NowShowFrag = "FragInsuCountDetailList";
        //设置保单统计明细列表的标题
        FragTitle fragTitle = FragTitle.newInstance("保单记录");
        fragTitle.setLeft(true,null,R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                //显示保单统计首页
                setInsuCountMainFrag();
            }
        });
        ComFunc.setupFragment(this,R.id.act_pre_insu_flay_title,fragTitle);
        ComFunc.setupFragment(this,R.id.act_pre_insu_flay_body,new FragInsuCountDetailList());
    }

    @Override
    public void onBackPressed() {

        // This check keeps the detail list from closing the whole activity.
        if(NowShowFrag.equals("FragInsuCountDetailList")){
            //显示保单统计首页
            setInsuCountMainFrag();
        }else {
            ComActFun.backAct4Flag(this);
        }

    }




}
