/*
 * Shows one special-service page at a time by putting a title fragment and a body fragment into
 * two containers, chosen by an integer type. The intent picks the first page (the landing page by
 * default) and a back mode. Back from a sub-page then either leaves the activity or returns to the
 * landing page. switchViewType changes pages and records the current type in mActiveType, which
 * setBack reads for the general pages' title button and for the hardware back key.
 */
package com.belmevik.customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.customer.special.FragCustSServDaijia;
import com.belmevik.customer.special.FragCustSServMain;
import com.belmevik.customer.special.FragSpecialSevGeneral;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

/*
* 特殊服务Activity
*/
public class ActCustSpecialServ extends AppCompatActivity {

    /**
     * Page types. Types 0 to 3 also index mSpecialGridviewIconText for the page title; no case
     * handles 4, so switchViewType(4) installs no fragment.
     */
    public static final int TYPE_DAOLU_JIUYUAN = 0;   //道路救援
    public static final int TYPE_DAIBU = 1;   //事故代步
    public static final int TYPE_DAIJIA = 2;   //代驾
    public static final int TYPE_NIANJIAN = 3;   //代办年检
    public static final int TYPE_SPECIAL_SERV = 5;   //特殊服务（首页）
    /**
     * Current page type, starting on the landing page (5).
     */
    public int mActiveType = 5;
    /**
     * 0 means back from a sub-page leaves the activity; any other value means it returns to the
     * landing page.
     */
    public int mBackType = TYPE_DAOLU_JIUYUAN;
    /**
     * Image list for the current general page, one drawable each; it is replaced on each switch to
     * types 0, 1 and 3 and kept otherwise.
     */
    public int[] mImgContext = null;
    // specialGridviewIcon
    public String[] mSpecialGridviewIconText = {
            "道路救援", "事故车代步", "代驾服务", "代办年检"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_special_serv);

        recvIntentData();
        switchViewType(mActiveType);
    }

    /*
    接收传递过来的数据
     */
    private void recvIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Without extras both defaults stay: the landing page and back mode 0.
            mActiveType = bundle.getInt("ACT_TYPE", TYPE_SPECIAL_SERV);
            // A missing "type" extra reads as 0, so back from the opened sub-page leaves the
            // activity.
            mBackType = bundle.getInt("type");
        }
        return;
    }

    public void switchViewType(int Type) {
        // Set before the switch, so an unmatched type still changes mActiveType while installing
        // nothing.
        mActiveType = Type;
        switch (Type) {
            case TYPE_DAOLU_JIUYUAN:
                mImgContext = new int[]{R.drawable.img_vehicle_sev_jiuyuan,};
                setFragSpecialSevGeneral(TYPE_DAOLU_JIUYUAN);   //设置道路救援title
                // The three general pages share FragSpecialSevGeneral and differ only in title and
                // mImgContext.
                ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, FragSpecialSevGeneral.newInstance("", ""));
                break;
            case TYPE_DAIBU:
                mImgContext = new int[]{R.drawable.img_vehicle_sev_daibu,};
                setFragSpecialSevGeneral(TYPE_DAIBU);   //设置事故代步title
                ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, FragSpecialSevGeneral.newInstance("", ""));
                break;
            case TYPE_DAIJIA:
                // TYPE_DAIJIA has its own body fragment and title-back rule, and leaves
                // mImgContext as it was.
                setFragDaijia();    //代驾title
                break;
            case TYPE_NIANJIAN:
                mImgContext = new int[]{R.drawable.img_vehicle_sev_nianjian,};
                setFragSpecialSevGeneral(TYPE_NIANJIAN);   //设置代办年检title
                ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, FragSpecialSevGeneral.newInstance("", ""));
                break;
            case TYPE_SPECIAL_SERV:
                // Once the landing page has been shown, back from any later sub-page returns here
                // instead of leaving.
                mBackType = 1;
                setFragSpecialServ();
                break;
        }
    }

    /*
    设置特殊服务title
     */
    private void setFragSpecialServ() {
        FragTitle tempFrag = FragTitle.newInstance("特殊服务");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActCustSpecialServ.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_special_serv_frag_title, tempFrag);
        ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, new FragCustSServMain());
    }

    /*
    设置代驾title
     */
    private void setFragDaijia() {
        FragTitle tempFrag = FragTitle.newInstance("代驾服务");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // With mBackType 0 this title button calls finish directly, while the hardware
                // back key on this page goes through setBack and backAct4Flag.
                if (mBackType != TYPE_DAOLU_JIUYUAN) {
                    switchViewType(TYPE_SPECIAL_SERV);
                } else {
                    finish();
                }
            }
        });
        ComFunc.setupFragment(this, R.id.act_special_serv_frag_title, tempFrag);
        ComFunc.setupFragment(this, R.id.act_special_serv_frag_body, new FragCustSServDaijia());
    }

    /*
    设置标题栏
     */
    private void setFragSpecialSevGeneral(int title) {
        // The type is used as the array index, so it must be 0 to 3.
        FragTitle tempFrag = FragTitle.newInstance(mSpecialGridviewIconText[title]);
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                setBack();
            }
        });
        ComFunc.setupFragment(this, R.id.act_special_serv_frag_title, tempFrag);
    }

    private void setBack() {
        switch (mActiveType) {
            case TYPE_DAOLU_JIUYUAN:
            case TYPE_DAIBU:
            case TYPE_DAIJIA:
                // Opened from the landing page (mBackType not 0), back returns to it.
                if (mBackType == TYPE_DAOLU_JIUYUAN) {
                    ComActFun.backAct4Flag(ActCustSpecialServ.this);
                } else {
                    switchViewType(TYPE_SPECIAL_SERV);
                }
                break;
            // TYPE_NIANJIAN always returns to the landing page, whatever mBackType holds.
            case TYPE_NIANJIAN:
                switchViewType(TYPE_SPECIAL_SERV);
                break;
            case 5:  //特殊服务（首页）
                ComActFun.backAct4Flag(this);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check makes a held back key act only once. Back returns true, so
        // the system never handles back on its own; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setBack();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); //返回true不执行系统的返回事件
    }
}
