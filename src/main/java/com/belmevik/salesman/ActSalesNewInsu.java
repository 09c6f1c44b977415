/*
 * Runs a multi-screen insurance flow inside one activity by swapping fragments into a title
 * container and a body container, with switchViewType choosing the screen from the TYPE_
 * constants. recvIntent picks the first screen from the launching intent: countType "1" opens a
 * policy detail, "2" opens the new-policy form, and anything else opens the vehicle list. Public
 * fields keep data across screen switches. setOnActivityResultListener lets the current screen
 * receive results of activities it starts, and every screen switch drops that callback. backPrev
 * serves both the title back button and the system back key, and it decides per screen whether to
 * move to another screen, ask for confirmation first, or close the activity.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuAotoList;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuInsuDetail;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuList;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuNewInsu;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuPay;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuSYXDetail;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuSYXNew;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActSalesNewInsu extends BaseActivity{

    /**
     *
     * @category tab
     */
    /**列表*/
    public static final int TYPE_AOTU_LIST = 0;
    /**保险*/
    public static final int TYPE_INSU_LIST = 1;
    /**新建保险*/
    public static final int TYPE_INSU_NEW_INSU = 2;
    /**保险单详情*/
    public static final int TYPE_INSU_DETAIL = 3;
    /**保险相关*/
    public static final int TYPE_INSU_BX = 4;
    public static final int TYPE_INSU_SYX_NEW = 5;
    public static final int TYPE_INSU_SYX_DETAIL = 6;
    public static final int TYPE_INSU_PAY = 7;

    /**
     *
     * @category REQuest
     */
    public static final int REQUST_EDIT = 0;
    /**
     * Request codes routed by onActivityResult: REQUST_ADD_CAR results are forwarded without data,
     * while the other three must carry ACT_NUM and ACT_RES extras.
     */
    public static final int REQUST_NUM = 1;
    public static final int REQUST_SEL_COMPANY = 2;
    public static final int REQUST_ADD_CAR = 3;



    /**
     * Holds every extra of the launching intent under its own key; UserID is read from here at
     * startup and again when the pay screen is built.
     */
    public Map<String, Object> itemSet = new HashMap<String, Object>();

    public Map<String, Object> mAotoDataMap = new HashMap<String, Object>();

    public List<Map<String, Object>> mDataNewInsulList = new ArrayList<Map<String, Object>>();
    public List<Map<String, Object>> mDataNewInsuDetail = new ArrayList<Map<String, Object>>();
    /**
     * Supplies the company, discount, plate and start-time values that setupFragInsuPay passes to
     * the pay screen, so it must be filled before switching to TYPE_INSU_PAY.
     */
    public Map<String, Object> mDataInsuDetailMap = new HashMap<String, Object>();


    /**
     * Cleared on entering the list screen and whenever the new-policy, detail or
     * commercial-insurance screens are left through backPrev.
     */
    public List<Map<String, Object>> mDataSyx = new ArrayList<Map<String, Object>>();
    /**
     * Starts on the vehicle list unless recvIntent overrides it before the first switchViewType.
     */
    public int mActiveType = TYPE_AOTU_LIST;

    public String mStrUserID = "";

    public String mStrBxID = "";

    public String mIsUpdata = "";
    /**
     * Taken from the "state" extra only when countType is "1". A value of 1 adds the pay button on
     * the detail title, and 8 makes leaving the commercial-insurance detail clear
     * mDataNewInsuDetail.
     */
    public int mState = 0;

    public boolean mBxUnchk = false;

    public boolean mUnchange = false;
    public boolean mRealPrice = false;
    public boolean mPicture = false;

    public SimpleEditCallBack mActivityResultCallback = null;

    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Dropping the saved fragment state before super.onCreate stops the framework from
            // restoring the old fragments, so after recreation the screen is rebuilt only from the
            // intent by switchViewType.
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_new_insu);
        recvIntent();
        switchViewType(mActiveType);
    }

    public String mCountType = "";
    /**
     * Bundle.getString with a default returns "" for a missing countType, so the equals checks
     * below cannot hit null. A missing "state" extra gives 0.
     */
    private void recvIntent(){
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            Set<String> set = b.keySet();
            for (String key : set)
                this.itemSet.put(key, b.get(key));
            mStrUserID = ComFunc.Obj2Str(this.itemSet.get("UserID"));

            mCountType=b.getString("countType","");
            mIsUpdata =b.getString("isUpdataSYX","");
            // Example: countType "1" with state 1 opens the detail screen with the pay button;
            // countType "2" forces mState to 0 and opens the new-policy form.
            if (mCountType.equals("1")) {
                mStrBxID = b.getString("BxID");
                mState = b.getInt("state");
                mActiveType=TYPE_INSU_DETAIL;
            } else if (mCountType.equals("2")) {
                mStrBxID = b.getString("BxID");
                mState = 0;
                mActiveType=TYPE_INSU_NEW_INSU;
            }


        }
    }



    /**
     * The callback is cleared first so that a result arriving after the switch is not delivered to
     * the previous screen's handler. TYPE_INSU_BX and unknown values only update mActiveType and
     * leave the current fragments in place.
     */
    public void switchViewType(int type){
        mActivityResultCallback = null;
        mActiveType = type;
        switch (mActiveType){
            case TYPE_AOTU_LIST:
                setFragNewInsuCar();
                break;
            case TYPE_INSU_LIST:
                mDataSyx.clear();
                setFragInsuList();
                break;
            case TYPE_INSU_NEW_INSU:
                setFragNewInsu();
                break;
            case TYPE_INSU_DETAIL:
                setFragInsuDetail();
                break;
            case TYPE_INSU_BX:
                break;
            case TYPE_INSU_PAY:
                setupFragInsuPay();
                break;
            case TYPE_INSU_SYX_NEW:
                setupFragInsuSYXNew();
                break;
            case TYPE_INSU_SYX_DETAIL:
                setupFragInsuSYXDetail();
                break;
            default:
                break;
        }

    }

    private void setFragNewInsuCar(){
        FragTitle frag = FragTitle.newInstance("购买保险");
        frag.setLeft(true, null, R.drawable.nav_back);
        frag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        // Each screen installs a new title fragment and a new body fragment, so returning to a
        // screen rebuilds it from the activity's fields, not from an earlier fragment instance.
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, frag);
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body, new com.belmevik.salesman.NewInsu.FragSalesNewInsuAotoList());
    }

    private void setFragNewInsu(){
        FragTitle TitleFrag = FragTitle.newInstance("新增保险");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body, new com.belmevik.salesman.NewInsu.FragSalesNewInsuNewInsu());
    }

    private void setFragInsuDetail(){
        FragTitle TitleFrag = FragTitle.newInstance("保险详情");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        // Only state 1 gets the right-hand title button, and that button opens the pay screen.
        if(mState==1){

            TitleFrag.setRight(true, "代支付", null);
            TitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
                @Override
                public void run() {
                    switchViewType(TYPE_INSU_PAY);
                }
            });
        }
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body,  new com.belmevik.salesman.NewInsu.FragSalesNewInsuInsuDetail());
    }

    private void setFragInsuList(){
        FragTitle TitleFrag = FragTitle.newInstance("保险列表");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body, new com.belmevik.salesman.NewInsu.FragSalesNewInsuList());
    }
    private void setupFragInsuSYXNew(){
        FragTitle titleFrag = FragTitle.newInstance("商业险");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, titleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body, new FragSalesNewInsuSYXNew());
    }

    private void setupFragInsuSYXDetail(){
        FragTitle titleFrag = FragTitle.newInstance("商业险");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, titleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body, new com.belmevik.salesman.NewInsu.FragSalesNewInsuSYXDetail());
    }

    private void setupFragInsuPay(){
        FragTitle titleFrag = FragTitle.newInstance("保险支付");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_title, titleFrag);
        // Every argument is converted with Obj2Str from mDataInsuDetailMap and itemSet as they
        // stand at the moment of the switch.
        ComFunc.setupFragment(this, R.id.act_sales_new_insu_flay_body,  FragSalesNewInsuPay
                .newInstance("SalesInsu",
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("BXComName")),
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("YHMoneyA")),
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("AInfo")),
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("YHMoneyB")),
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("BInfo")),
                        mStrBxID,
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("LPN")),
                        ComFunc.Obj2Str(mDataInsuDetailMap.get("StartTime")),
                        ComFunc.Obj2Str(itemSet.get("UserID"))

                ));
    }



    /**
     * The registration lasts only until the next switchViewType, which resets it to null.
     */
    public void setOnActivityResultListener(SimpleEditCallBack simpleEditCallBack) {
        this.mActivityResultCallback = simpleEditCallBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) return;
        // Add-car results notify the callback with position 0 and a null value, even when no data
        // intent came back.
        if( requestCode==REQUST_ADD_CAR ){
            if(mActivityResultCallback!=null)
                mActivityResultCallback.onEditCallback(0, null);
            return;
        }
        if (data==null) return;
        switch (requestCode) {
            case REQUST_EDIT:
            case REQUST_NUM:
            case REQUST_SEL_COMPANY: {
                // ACT_NUM defaults to 0 when absent; request codes outside the listed ones fall
                // through and are ignored.
                int pos = data.getIntExtra("ACT_NUM", 0);
                String value = data.getStringExtra("ACT_RES");
                if (mActivityResultCallback != null)
                    mActivityResultCallback.onEditCallback(pos, value);
                break;
            }
        }

    }

    /**
     * Example of the back path: the vehicle list goes to the insurance list, which goes to the
     * policy detail. Pressing back from the detail clears the lists and returns to the insurance
     * list, back again goes to the vehicle list, and a final back closes the activity with
     * RESULT_CANCELED.
     */
    private void backPrev(){
        switch (mActiveType){
            case TYPE_AOTU_LIST:
                ComActFun.backAct4Res(this, RESULT_CANCELED, null);
                break;
            case TYPE_INSU_LIST:
                switchViewType(TYPE_AOTU_LIST);
                break;
            case TYPE_INSU_NEW_INSU:
                // When the form was opened directly with countType "2", back closes the activity
                // without asking. Otherwise a confirmation dialog clears the draft lists and
                // returns to the insurance list, and choosing cancel stays on the form.
                if (mCountType.equals("2"))
                {
                    ComActFun.backAct4Flag(this);
                }
                else
                {
                    ComFunc.showTxtSelDlg(this, "提示", "确定退出新建保险？",
                            "取消", "确定", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    mDataSyx.clear();
                                    mDataNewInsulList.clear();
                                    switchViewType(TYPE_INSU_LIST);
                                }
                            });
                }
                break;
            case TYPE_INSU_DETAIL:
                mDataSyx.clear();
                mDataNewInsuDetail.clear();
                // A detail opened directly with countType "1" closes the activity instead of
                // showing the list.
                if (mCountType.equals("1"))
                {
                    finish();
                }
                else
                {
                    switchViewType(TYPE_INSU_LIST);
                }
                break;
            case TYPE_INSU_BX:

                switchViewType(TYPE_INSU_DETAIL);
                break;
            case TYPE_INSU_PAY:
                // Back from the pay screen returns to the insurance list, not to the detail it
                // came from.
                switchViewType(TYPE_INSU_LIST);
                break;
            case TYPE_INSU_SYX_NEW:
                // Confirming the dialog discards mDataSyx and goes back to the new-policy form;
                // cancelling keeps the unsaved screen.
                ComFunc.showTxtSelDlg(this, "提示", "您还没有保存信息，确定退出？",
                        "取消", "确定", new SimpleFuncListener() {
                            @Override
                            public void run() {
                                mDataSyx.clear();
                                switchViewType(TYPE_INSU_NEW_INSU);
                            }
                        });

                break;
            case TYPE_INSU_SYX_DETAIL:
                if(mState==8)
                {
                    mDataNewInsuDetail.clear();
                }
                switchViewType(TYPE_INSU_DETAIL);


                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the system back key never closes the activity
        // directly; only backPrev's routing does.
        backPrev();
    }
}
