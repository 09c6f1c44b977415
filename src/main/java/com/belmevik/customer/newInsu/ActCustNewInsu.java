/*
 * Hosts the insurance flow for one policy or for the car list, swapping a title fragment and a
 * body fragment in two containers according to mActiveType. The intent sets the starting view
 * type, the policy ID and a numeric status. switchViewType then maps that type, and for
 * TYPE_INSU_DETAIL the status plus enterDetails, to one of the setFrag methods. The public fields
 * hold state shared across these views, including mInsuInfoMap filled from the intent and
 * mInsuDetailMap, which the pay view reads and which is updated after an address is picked.
 * onActivityResult forwards results from started activities to registered callbacks, and
 * onBackPressed walks the view types back toward a summary view or leaves the activity.
 */
package com.belmevik.customer.newInsu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleMapCallBack;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuPay;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myauto.ActGetAutoBrand;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCustNewInsu extends AppCompatActivity{

    /**
     * Current view type, one of the TYPE_* values; switchViewType overwrites it before choosing
     * fragments, and onBackPressed reads it.
     */
    public int mActiveType = 0;
    public String mStrLPN = "";
    public String mStrVIN = "";
    public String mStrBxID = "";
    public String UserID;
    public boolean mAddChange = false;
    public boolean mAddLook = false;
    /**
     * Summary values from the intent: ID and BXState, plus BXCompany, SSPrice and CreateTime
     * unless the activity was opened from a notification.
     */
    public Map<String,Object> mInsuInfoMap = new HashMap<>();
    /**
     * Detail values such as SSMoneyA, AInfo, LPN and StartTime read by setFragNewInsuPay; the PS*
     * address keys are also written here after an address is picked.
     */
    public Map<String,Object> mInsuDetailMap = new HashMap<>();
    public List<Map<String,Object>> mDataSYX = new ArrayList<>();
    /**
     * Single slot: each setOnActivityResultListener call replaces the previous callback.
     */
    public SimpleEditCallBack mActivityResultCallback = null;
    public SimpleMapCallBack simpleMapCallBack = null;
    public Boolean FromNotification = false;

    /**
     * Request codes passed when starting activities for a result and matched in onActivityResult.
     */
    public static final int REQUST_EDIT = 0;
    public static final int REQUST_NUM = 1;
    public static final int REQUST_SEL_COMPANY = 2;
    public static final int REQUST_ADD_CAR = 3;
    public static final int REQUST_GET_ADDR = 4;
    /**
     * View types for switchViewType; TYPE_GO_ADD_CAR shares the value 0 with TYPE_AOTU_LIST.
     */
    public static final int TYPE_AOTU_LIST = 0;
    public static final int TYPE_INSU_LIST = 1;
    public static final int TYPE_INSU_DETAIL = 2;
    public static final int TYPE_INSU_PAY = 3;
    public static final int TYPE_INSU_SYX = 4;
    public static final int TYPE_INSU_DETAIL_TOPAY = 5; //待支付详情
    public static final int TYPE_INSU_ALREADY_TOPAY = 6;  //已支付
    public static final int TYPE_INSU_SUBMIT = 7;  //我已提交
    public static final int TYPE_INSU_EXPIRED = 8; //保险过期
    public static final int TYPE_GO_ADD_CAR = 0;

    /**
     * Policy status parsed from BXState: -1 when that extra is missing, and 0 when the intent has
     * no extras at all.
     */
    protected int state;
    /**
     * False shows the status-specific summary for TYPE_INSU_DETAIL; true shows the full detail
     * fragment instead.
     */
    public boolean enterDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state keeps the framework from restoring old fragments, so
        // switchViewType builds the views afresh.
        if (savedInstanceState != null) {
            final String FRAGMENTS_TAG = "android:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_new_insu);
        recvIntent();
        switchViewType(mActiveType);
    }

    private void recvIntent()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            FromNotification = bundle.getBoolean("Notification", false);
            // Defaults to the car list when no type is passed.
            mActiveType = bundle.getInt("ACT_ACTIVE", TYPE_AOTU_LIST);
            mStrBxID = bundle.getString("ID","");
            UserID = bundle.getString("UserID","");
            // Example: BXState "2" gives state 2, so mAddChange is true and mAddLook false; "3"
            // gives the reverse, and any state above 3 leaves both false.
            state = ComFunc.Obj2Int(bundle.getString("BXState", "-1"));
            mInsuInfoMap.put("ID", bundle.getString("ID",""));
            mInsuInfoMap.put("BXState", bundle.getString("BXState",""));
            // A notification launch only supplies ID and BXState here, so the flags and the other
            // summary values keep their defaults.
            if (!FromNotification) {
                mAddChange = (state < 3);
                mAddLook = (state == 3);
                mInsuInfoMap.put("BXCompany", bundle.getString("BXCompany", ""));
                mInsuInfoMap.put("SSPrice", bundle.getString("SSPrice", ""));
                mInsuInfoMap.put("CreateTime", bundle.getString("CreateTime", ""));
            }
        }
    }

    public void switchViewType(int type)
    {
        mActiveType = type;

        // TYPE_INSU_LIST has no case here, so switching to it only updates mActiveType.
        switch (mActiveType)
        {
            case TYPE_AOTU_LIST:
                setFragNewInsuCar();
                break;
            case TYPE_INSU_DETAIL:
                // With enterDetails false, each known status re-enters this method with its
                // summary type, which replaces mActiveType; with it true, the full detail view is
                // shown. Any other status, such as -1, changes no fragment and leaves mActiveType
                // at TYPE_INSU_DETAIL.
                switch (state)
                {
                    case 1:
                        if(!enterDetails) {
                            switchViewType(TYPE_INSU_DETAIL_TOPAY);
                            break;
                        }
                        setFragNewInsuDetail();
                        //待支付
                        break;
                    case 2:case 3:
                        if(!enterDetails){
                            switchViewType(TYPE_INSU_ALREADY_TOPAY);
                            break;
                        }
                        setFragNewInsuDetail();
                          //已支付
                        break;
                    case 6:case 7:
                        if(!enterDetails) {
                            switchViewType(TYPE_INSU_SUBMIT);
                            break;
                        }
                        setFragNewInsuDetail();
                           //我已提交
                        break;
                    case 11:
                        if(!enterDetails) {
                            switchViewType(TYPE_INSU_EXPIRED);
                            break;
                        }
                        setFragNewInsuDetail();
                          //保险过期
                        break;
                    default:
                        break;
                }
                break;
            case TYPE_INSU_PAY:
                setFragNewInsuPay();
                break;
            case TYPE_INSU_SYX:
                setupFragNewInsuSYX();
                break;
            case TYPE_INSU_DETAIL_TOPAY:
                setFragToPayDetail();
                break;
            case TYPE_INSU_ALREADY_TOPAY:
                setFragAlreadyDetail();
                break;
            case TYPE_INSU_SUBMIT:
                setFragSubmitDetail();
                break;
            case TYPE_INSU_EXPIRED:
                setFragExpiredDetail();
                break;
            default:
                break;
        }
    }
    private void setFragNewInsuCar()
    {
        FragTitle titleFrag = FragTitle.newInstance("保险车辆");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActCustNewInsu.this);
            }
        });
        // The add button opens ActGetAutoBrand for the signed-in user under REQUST_EDIT; a
        // successful result rebuilds this car list in onActivityResult.
        titleFrag.setRight(true, null,R.drawable.nav_add);
        titleFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bun = new Bundle();
                bun.putString("UserID",GlobalData.getUserData("UserID"));
                ComActFun.nextAct4Res(ActCustNewInsu.this, ActGetAutoBrand.class, REQUST_EDIT, bun);

            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, titleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuAotuList());
    }
    /**
     * Full detail view for TYPE_INSU_DETAIL; its back button goes through onBackPressed, so the
     * status-summary logic there applies.
     */
    private void setFragNewInsuDetail()
    {
        FragTitle TitleFrag = FragTitle.newInstance("保险详情");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustNewInsu.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuInsuDetail());
    }
    /**
     * This and the following summary setters differ only in the body fragment, and each routes its
     * back button through onBackPressed.
     */
    private void setFragToPayDetail()
    {
        FragTitle TitleFrag = FragTitle.newInstance("保险详情");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustNewInsu.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuTopayDetail());
    }

    private void setFragAlreadyDetail()
    {
        FragTitle TitleFrag = FragTitle.newInstance("保险详情");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustNewInsu.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuAlreadyPay());
    }

    private void setFragSubmitDetail()
    {
        FragTitle TitleFrag = FragTitle.newInstance("保险详情");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustNewInsu.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuSubmit());

    }

    private void setFragExpiredDetail()
    {
        FragTitle TitleFrag = FragTitle.newInstance("保险详情");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustNewInsu.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, TitleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuExpired());
    }
    private void setFragNewInsuPay()
    {
        FragTitle TitleFrag = FragTitle.newInstance("保险支付");
        TitleFrag.setLeft(true, null, R.drawable.nav_back);
        TitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustNewInsu.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, TitleFrag);
        // Built from mInsuInfoMap and mInsuDetailMap, so mInsuDetailMap must already hold the
        // detail values before switching to TYPE_INSU_PAY.
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body,
                FragSalesNewInsuPay.newInstance("CustInsu",
                        ComFunc.Obj2Str(mInsuInfoMap.get("BXCompany")),
                        ComFunc.Obj2Str(mInsuDetailMap.get("SSMoneyA")) ,
                        ComFunc.Obj2Str(mInsuDetailMap.get("AInfo")) ,
                        ComFunc.Obj2Str(mInsuDetailMap.get("SSMoneyB")),
                        ComFunc.Obj2Str(mInsuDetailMap.get("BInfo")),
                        ComFunc.Obj2Str(mInsuInfoMap.get("ID")),ComFunc.Obj2Str(mInsuDetailMap.get("LPN")),ComFunc.Obj2Str(mInsuDetailMap.get("StartTime")),""));
    }

    private void setupFragNewInsuSYX()
    {
        FragTitle titleFrag = FragTitle.newInstance("商业险");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Goes back through TYPE_INSU_DETAIL, which redirects to the status summary unless
                // enterDetails is set.
                switchViewType(TYPE_INSU_DETAIL);
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_title, titleFrag);
        ComFunc.setupFragment(this,R.id.act_cust_new_insu_flay_body, new FragCustNewInsuSYX());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
        {
            // REQUST_EDIT both rebuilds the car list here and, when data is present, is forwarded
            // to the callback by the switch below.
            if(requestCode == REQUST_EDIT)
            {
                this.switchViewType(TYPE_AOTU_LIST);
            }
            // REQUST_ADD_CAR notifies the callback with position 0 and no value, whether or not
            // data came back.
            if (requestCode == REQUST_ADD_CAR)
            {
                if(mActivityResultCallback!=null)
                    mActivityResultCallback.onEditCallback(0,null);
            }
            else if (data != null)
            {
                switch (requestCode)
                {
                    case REQUST_EDIT:
                    case REQUST_NUM:
                    case REQUST_SEL_COMPANY:
                        // Position defaults to 0 when ACT_NUM is absent, and the value is null
                        // when ACT_RES is absent.
                        int pos = data.getIntExtra("ACT_NUM",0);
                        String value = data.getStringExtra("ACT_RES");
                        if(mActivityResultCallback!=null) {
                           mActivityResultCallback.onEditCallback(pos, value);
                        }
                        break;
                    case REQUST_GET_ADDR:
                        String tel = data.getStringExtra("Tel");
                        String address = data.getStringExtra("Address");
                        String userName = data.getStringExtra("UserName");
                        Map<String,String>map = new HashMap<>();
                        map.put("Tel",tel);
                        map.put("Address",address);
                        map.put("UserName",userName);

                        // The local detail map and the registered map callback are updated before
                        // the server call, so the screen shows the new address while the request
                        // is still pending.
                        mInsuDetailMap.put("PSTel",tel);
                        mInsuDetailMap.put("PSContact",userName);
                        mInsuDetailMap.put("PSAddr",address);

                        if (simpleMapCallBack!=null)
                            simpleMapCallBack.run(map);

                        // Sends the same three values to the server for the policy in mStrBxID.
                        modifyAddress(tel,address,userName);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void modifyAddress(String tel,String address,String userName){
        Map<String,String> postMap = new HashMap<>();
        // BxID comes from the intent's ID extra, empty when none was passed.
        postMap.put("BxID",mStrBxID);
        postMap.put("PSContact",userName);
        postMap.put("PSTel",tel);
        postMap.put("PSAddr",address);

        HttpModifyAddress httpModifyAddress = new HttpModifyAddress();
        httpModifyAddress.setPostData("oalapp_BxAddressModify3",postMap);
        try {
            httpModifyAddress.execute(new URL(GlobalData.linkApiUrl()+"CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void setOnActivityResultListener(SimpleEditCallBack simpleEditCallBack)
    {
        mActivityResultCallback = simpleEditCallBack;
    }
    @Override
    public void onBackPressed() {
        // Summary views and the car and list views leave the activity through ComActFun; the pay
        // and SYX views return to TYPE_INSU_DETAIL, which redirects to the summary.
        switch (mActiveType) {
            case TYPE_AOTU_LIST:
                ComActFun.backAct4Flag(this);
                break;
            case TYPE_INSU_LIST:
                ComActFun.backAct4Flag(this);
                break;
            case TYPE_INSU_DETAIL:
                // A notification launch leaves directly. Otherwise the full detail view goes back
                // to its status summary and clears enterDetails so the next TYPE_INSU_DETAIL
                // switch redirects again. A detail view left in place by an unmatched status
                // leaves the activity.
                if (FromNotification) {
                    ComActFun.backAct4Flag(this);
                }else {
                    if (enterDetails) {
                        switch (state) {
                            case 1:
                                switchViewType(TYPE_INSU_DETAIL_TOPAY);
                                break;
                            case 2:
                            case 3:
                                switchViewType(TYPE_INSU_ALREADY_TOPAY);
                                break;
                            case 6:
                            case 7:
                                switchViewType(TYPE_INSU_SUBMIT);
                                break;
                            case 11:
                                switchViewType(TYPE_INSU_EXPIRED);
                                break;
                            default:
                                break;
                        }
                        enterDetails = false;
                    } else
                        ComActFun.backAct4Flag(this);
                }
                break;
            case TYPE_INSU_PAY:
                switchViewType(TYPE_INSU_DETAIL);
                break;
            case TYPE_INSU_SYX:
                switchViewType(TYPE_INSU_DETAIL);
                break;
            case TYPE_INSU_DETAIL_TOPAY:
                ComActFun.backAct4Flag(this);
                break;
            case TYPE_INSU_ALREADY_TOPAY:
                ComActFun.backAct4Flag(this);
                break;
            case TYPE_INSU_SUBMIT:
                ComActFun.backAct4Flag(this);
                break;
            case TYPE_INSU_EXPIRED:
                ComActFun.backAct4Flag(this);
                break;
            default:
                break;
        }
    }

    class HttpModifyAddress extends GetItemHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only failure is reported here, meaning either a failed request or a nonzero
            // ErrorCode; success shows nothing.
            if (!aBoolean || ErrorCode.intValue() != 0){
                ComFunc.showTxtChkDlg(ActCustNewInsu.this,"保险详情","修改地址失败,请重新修改");
            }
        }
    }


}
