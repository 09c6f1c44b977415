/*
 * Hosts the pre-insurance inquiry flow: one title fragment and one body fragment are swapped
 * inside this activity according to mActiveType, while the public fields hold state that the body
 * fragments read and write. onCreate discards saved fragment state, loads the launch extras into
 * the fields, then calls switchViewType with the start type from the extras. Child fragments
 * register callbacks, and onActivityResult uses them to pass values picked in other screens back
 * to those fragments. backPrev serves both the title back button and the system back key. It
 * chooses the next screen or activity from mActiveType, mState, fromSource and whether unsaved
 * commercial-insurance data exists.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleEditCodeCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.NewInsu.FragSalesNewInsuPay;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActPreInsu extends BaseActivity {
    public static final int TYPE_PREINSULIST = 0;//保险车辆列表
    public static final int TYPE_PREINSU = 1;//创建保险
    public static final int TYPE_PREINSUDETAIL = 2;//保险详情
    public static final int TYPE_PREINSU_SYX = 3;//商业险
    public static final int TYPE_PREINSU_PAY = 4;//保险支付
    /**
     * Has the same value 3 as TYPE_PREINSU_SYX; in onActivityResult request code 3 takes the same
     * path as TYPE_TV and reaches the list callback.
     */
    public static final int TYPE_INSU_COMPANY = 3;
    /**
     * Request codes checked in onActivityResult; the REQUST_LPN branch falls through into the
     * REQUST_MODEL branch, so both store brand, category and model ids.
     */
    public static final int REQUST_SYX   = 7;//跳转商业险
    public static final int REQUST_EDIT  = 6;//跳转保险详情编辑
    public static final int REQUST_LPN  = 108;
    public static final int REQUST_MODEL  = 107;
    public static final int REQUEST_UPLOAD  = 109;//新增询价上传

    /**
     * Used as request code 0 in onActivityResult, not as a view type.
     */
    public static final int TYPE_TV      = 0;//选择车型列表
    /**
     * Filled from the launch extras only when the data extra is non-empty, and read by
     * setupPreInsuPay to build the payment fragment.
     */
    public Map<String, Object>  mInsuDetail    = new HashMap<>();//保险详情数据
    /**
     * Examine and ActCar launches replace this list with one from the extras, whose second entry
     * must exist and carry backCode.
     */
    public List<Map<String, Object>>   mDatalistNew   = new LinkedList<>();//新增保险数据
    public List<Map<String, Object>>   mDataSyx       = new ArrayList<>();//商业险数据
    /**
     * Read by backPrev to choose where back goes; every switchViewType call overwrites it.
     */
    public int mActiveType = TYPE_PREINSULIST;//当先Activity类型
    public String mListclick = "";
    public String mBxID  = "";
    public String OldBxID  = "";
    /**
     * Comes from the state extra or from ChangePreInsuState; the title setup and backPrev compare
     * it with 0, 1, 6 and 8.
     */
    public int mState    = 0;
    public boolean mBxUnchk = false;
    public boolean mSYXBackchk = false;
    public String mSYXPrice = "";
    public String mform = "";//交强险，商业险
    public String mTempModel = "";//车型
    public String mBrand = "";//品牌
    public String mCateId = "";//类目id
    public String mModelId = "";//车型id
    public String mUserId = "";
    /**
     * Saved under the key Remark in onSaveInstanceState and emptied in onDestroy.
     */
    public String remark = "";
    public String BxCode = "";
    public String mLpn = "";
    /**
     * Never null: it starts empty and getString with a default returns that default when the key
     * is missing, so the equals calls below are safe to make.
     */
    String fromSource ="";
    public List<Map<String, Object>> mDataNewInsuDetail = new ArrayList<>();//客户详情
    /**
     * setFragInsuSYX appends mDataSyx to this list each time that screen is built; nothing here
     * clears it first.
     */
    public List<Map<String, Object>> mTempSyx = new ArrayList<>();//已选择商业险条目


    /**
     * Each callback stays null until a fragment registers it, and onActivityResult checks for null
     * before calling any of them.
     */
    public SimpleEditCodeCallBack mActivityResultCallback = null;//列表更新接口
    public SimpleEditCallBack mActivityResultCallbackDetail = null;//保险详情更新接口
    public SimpleEditCallBack mActivityResultCallbackSYX = null;//商业险更新接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops the saved fragment state under the framework's key before it is restored, so old
        // fragments are not recreated alongside the ones switchViewType adds below.
        if (savedInstanceState != null) {
            /* 移除Fragment缓存数据 */
            final String FRAGMENTS_TAG = "android:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // Pan mode keeps the window size fixed when the keyboard opens and shifts the content so
        // the focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_pre_insu);

        // Restored before recvIntent runs, so for Examine and ActCar launches the remark extra
        // overrides the saved value.
        if (savedInstanceState != null) {
            remark = savedInstanceState.getString("Remark");
        }

        //取传参
        recvIntent();

        // Holds the countType extra here, or TYPE_PREINSULIST when the activity was started with
        // no extras.
        switchViewType(mActiveType);
    }

    /**
     * 取得传参
     */
    private void recvIntent() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            fromSource = b.getString("fromSource","");
            // getInt returns 0 for a missing key, so a missing countType starts on
            // TYPE_PREINSULIST and a missing state counts as 0.
            mState     = b.getInt("state");
            mActiveType = b.getInt("countType");
            mLpn = b.getString("lpn","");
            mform = b.getString("form","");
            if(fromSource.equals("Examine") || fromSource.equals("ActCar")){
                // Assumes both extras hold serialized lists of maps, and that the insurance list
                // has at least two entries because backCode is read from index 1.
                mDataSyx = (List)b.getSerializable("mSYXData");
                mDatalistNew = (List)b.getSerializable("mInsuData");
                BxCode = ComFunc.Obj2Str(mDatalistNew.get(1).get("backCode"));
                remark = b.getString("remark","");
                OldBxID = b.getString("OldBxID","");
            }
            if(fromSource.equals("Discount")){
                BxCode = b.getString("bxCode","");
            }
            // Unlike most string extras here this one has no default, so mBxID can be null;
            // switchViewType uses TextUtils.isEmpty, which treats null and empty alike.
            mBxID = b.getString("BxID");
            mUserId = b.getString("UserID","");
            mSYXBackchk  = b.getBoolean("mSYXBackchk", false);
            // The data extra only acts as a flag: when it is non-empty, the seven payment fields
            // are copied from their own extras into mInsuDetail.
            if(!b.getString("data","").isEmpty()){
                mInsuDetail.put("BXComName",b.getString("BXComName"));
                mInsuDetail.put("YHMoneyA",b.getString("YHMoneyA"));
                mInsuDetail.put("AInfo",b.getString("AInfo"));
                mInsuDetail.put("YHMoneyB",b.getString("YHMoneyB"));
                mInsuDetail.put("BInfo",b.getString("BInfo"));
                mInsuDetail.put("LPN",b.getString("LPN"));
                mInsuDetail.put("StartTime",b.getString("StartTime"));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (remark != null) {
            outState.putString("Remark", remark);
        }
    }

    /**
     * 设置要显示的Activity类型
     *
     * @param type v:当先要显示的Activity类型
     */
    public void switchViewType(int type) {
        // Stored before the switch, so backPrev sees the new type even when the value has no case
        // below.
        mActiveType = type;

        // TYPE_PREINSULIST and any unlisted value have no case, so for them only mActiveType
        // changes and the fragments on screen stay as they are.
        switch (type) {
            case TYPE_PREINSU://新增保险
                setFragInsuNew();
                break;
           case TYPE_PREINSUDETAIL://保险详情
               setPreInsuDetail();
               break;
            case TYPE_PREINSU_SYX://商业险
               // An empty or null mBxID shows FragPreInsuSYXNew through setFragInsuSYX; otherwise
               // setPreInsuSYX shows FragPreInsuDetailSYX.
               if(TextUtils.isEmpty(mBxID)){
                   setFragInsuSYX();
               }else{
                   setPreInsuSYX();
               }
               break;
            case TYPE_PREINSU_PAY://保险支付
                setupPreInsuPay();
                break;
        }
    }

    /**
     * 设置列表数据更新接口
     */
    public void setOnActivityResultListener(SimpleEditCodeCallBack activityResultCallback) {
        this.mActivityResultCallback = activityResultCallback;
    }

    /**
     * 设置保险详情数据更新接口
     */
    public void setOnActivityResultListenerDetail(SimpleEditCallBack activityResultCallback) {
        this.mActivityResultCallbackDetail = activityResultCallback;
    }

    /**
     * 保险详情
     */
    private void setPreInsuDetail() {
        FragTitle fragTitle = FragTitle.newInstance("保险详情");
        fragTitle.setLeft(true, null, R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        // Only state 1 gives the title a right button, and that button opens the payment view.
        if (mState == 1) {//待跟进
            fragTitle.setRight(true, "代支付", null);
            fragTitle.setNextImageButtonListener(new SimpleFuncListener() {
                @Override
                public void run() {
                    switchViewType(TYPE_PREINSU_PAY);
                }
            });
        }

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_title, fragTitle);
        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_body, new FragPreInsuDetail());
    }

    /**
     * 商业险
     */
    private void setPreInsuSYX() {
        FragTitle fragTitle = FragTitle.newInstance("商业险");
        fragTitle.setLeft(true, null, R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_title, fragTitle);
        // Set before the body fragment is attached; it is true only when mState is 6.
        mBxUnchk = (mState == 6) ? true : false;
        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_body, new FragPreInsuDetailSYX());
    }

    /**
     * 新增保险
     */
    private void setFragInsuNew() {
        FragTitle tempFrag = FragTitle.newInstance("新增询价");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_title, tempFrag);

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_body, new FragPreInsu2());
    }

    /**
     * 商业险
     */
    private void setFragInsuSYX() {
        FragTitle tempFrag = FragTitle.newInstance("商业险");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_title, tempFrag);

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_body, new FragPreInsuSYXNew());
        // Appends to mTempSyx rather than replacing its contents.
        mTempSyx.addAll(mDataSyx);
    }

    /**
     * 保险支付
     */
    private void setupPreInsuPay() {
        FragTitle titleFrag = FragTitle.newInstance("保险支付");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_title, titleFrag);
        // Without the data extra mInsuDetail is empty, so each of these lookups passes null to
        // Obj2Str.
        ComFunc.setupFragment(this, R.id.act_pre_insu_flay_body,
                FragSalesNewInsuPay.newInstance("PreInsu",
                        ComFunc.Obj2Str(mInsuDetail.get("BXComName")),
                        ComFunc.Obj2Str(mInsuDetail.get("YHMoneyA")),
                        ComFunc.Obj2Str(mInsuDetail.get("AInfo")),
                        ComFunc.Obj2Str(mInsuDetail.get("YHMoneyB")),
                        ComFunc.Obj2Str(mInsuDetail.get("BInfo")),
                        mBxID,
                        ComFunc.Obj2Str(mInsuDetail.get("LPN")),
                        ComFunc.Obj2Str(mInsuDetail.get("StartTime")),
                        ""));
    }

    /**
     * 设置商业险更新接口
     */
    public void setOnActivityResultListenerSYX(SimpleEditCallBack activityResultCallback) {
        this.mActivityResultCallbackSYX = activityResultCallback;
    }

    /**
     * 回调数据接收
     * @param requestCode 接收的状态码
     * @param resultCode 接收的状态码
     * @param intent 接收的Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK is ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            int pos = 0;
            String value = "";//车型
            String cateid = "";//类目id
            String modelid = "";//车型id
            String brand = "";//品牌
            String modelinfo = "";//型号
            String backCode = "";//备注号
            // With a null intent, pos stays 0 and every string stays empty.
            if(intent != null){
                pos = intent.getIntExtra("ACT_NUM", 0);
                value = intent.getStringExtra("ACT_RES");
                modelinfo = intent.getStringExtra("ModelInfo");
                cateid = intent.getStringExtra("CateID");
                modelid = intent.getStringExtra("ModelID");
                brand = intent.getStringExtra("Brand");
                backCode = intent.getStringExtra("ACT_CODE");
            }

            switch (requestCode) {
                // Codes 0 and 3 store nothing and go straight to the list callback at the end with
                // the pos and value received.
                case TYPE_TV://回调接收车型
                case TYPE_INSU_COMPANY:
                    break;
                // The commercial-insurance and detail branches return at once, so they never reach
                // the list callback at the end.
                case REQUST_SYX://回调接收商业险
                    if (mActivityResultCallbackSYX != null) {
                        mActivityResultCallbackSYX.onEditCallback(pos, value);
                    }
                    return;
                case REQUST_EDIT: //回调接收保险详情
                    // A negative ACT_NUM is dropped here without calling the detail callback.
                    if (pos > -1) {
                        if (mActivityResultCallbackDetail != null) {
                            mActivityResultCallbackDetail.onEditCallback(pos, value);
                        }
                    }
                    return;
                case REQUST_LPN://回调接收品牌型号
                    // Extras missing from the result are stored as empty strings, never null.
                    modelinfo = (modelinfo == null)?"":modelinfo;
                    mTempModel = modelinfo;
                    // fall through
                case REQUST_MODEL:
                    brand = (brand == null)?"":brand;
                    mBrand = brand;
                    cateid = (cateid == null)?"":cateid;
                    mCateId = cateid;
                    modelid = (modelid == null)?"":modelid;
                    mModelId = modelid;
                    break;
                // A successful upload only resets mActiveType to the list type, and only when a
                // list callback is registered; the callback itself is not invoked.
                case REQUEST_UPLOAD://回调接收取新增询价成功返回值
                    if (mActivityResultCallback != null) {
                        switchViewType(TYPE_PREINSULIST);
                    }
                     return;
                default:
                    return;
            }
            // Example: a REQUST_MODEL result with ACT_NUM 2 and a non-empty ACT_RES stores the
            // brand and ids first, then passes (2, value, backCode) to the list callback.
            if (pos > -1 && !value.isEmpty()) {
                if (mActivityResultCallback != null) {
                    mActivityResultCallback.onEditCallback(pos, value, backCode);
                }
            }
        }
    }


    /**
     * 修改保险状态
     */
    public void ChangePreInsuState(String State) {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", mBxID);
        // An empty State keeps the current mState; a non-numeric one makes parseInt throw before
        // the request is built.
        if (!TextUtils.isEmpty(State)) {//返回对应的订单状态
            // The local state changes before the request is sent, and only onFailed reacts to the
            // reply, by showing a dialog.
            mState = Integer.parseInt(State);
        }
        // Sends the logged-in user's UserID, not mUserId from the extras.
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        postSet.put("State", State);
        postSet.put("Remark", "");

        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ChangeBxState3",
                "CenterInsurance/API",
                postSet,
                new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {

                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        ComFunc.showTxtChkDlg(ActPreInsu.this, "商业险",ErrorInfo);
                    }
                }));
    }

    public void backPrev() {
        switch(mActiveType){
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing list activity forward and closes the
            // activities above it.
            case TYPE_PREINSULIST://保险车辆列表
                ComActFun.nextAct4Flag(this,
                        ActPreInsuList.class,
                        null,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case TYPE_PREINSU_SYX://商业险
                // Marks the order as state 6 on the server, reopens the list and finishes; the
                // request is asynchronous, so it is sent while this activity is closing.
                if(mSYXBackchk){//未过检点备注
                    ChangePreInsuState("6");
                    ComActFun.nextAct4Flag(this,
                            ActPreInsuList.class,
                            null,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                }else{
                    if(fromSource.equals("state7")){//审核不通过列表返回
                     ComActFun.backAct4Flag(this);
                    }else{
                        // With state 0, back clears mDataSyx and returns to the new-inquiry form.
                        if (mState == 0) {
                            mDataSyx.clear();
                            switchViewType(TYPE_PREINSU);
                        } else if (mState == 8) {//失败
                            ComActFun.backActivity(this, ActPreInsuList.class);
                        } else if(fromSource.equals("messagecenterlist") && mState != 1){//消息中心返回
                            finish();
                        }
                        else {
                            //点击商业险之前的保险详情
                            switchViewType(TYPE_PREINSUDETAIL);
                        }
                    }
                }
                break;
            case TYPE_PREINSU://保险信息
                // For home and discount launches, an unsaved commercial-insurance entry brings up
                // a confirm dialog first, and confirming leaves through backAct4Flag.
                if(fromSource.equals("homeNew") || fromSource.equals("Discount")) {//首页进入新增返回
                    boolean isEdit = checkNewBxBack();
                    if(isEdit) {
                        ComFunc.showTxtSelDlg(this, "温馨提示", "您还没有保存信息，确定退出？", "取消", "确定", new SimpleFuncListener() {
                            @Override
                            public void run() {
                                ComActFun.backAct4Flag(ActPreInsu.this);
                            }
                        });
                    }else{
                        ComActFun.backAct4Flag(ActPreInsu.this);
                    }

                }
                else if(fromSource.equals("Examine") || fromSource.equals("ActCar") || !mLpn.isEmpty()){
                    ComActFun.backAct4Flag(ActPreInsu.this);
                }else{
                    // State 8 clears the entered data and reopens the list activity; every other
                    // state goes through onNewBxBack.
                    if (mState == 8) {//失败
                        mDatalistNew.clear();
                        ComActFun.nextAct4Flag(this,
                                ActPreInsuList.class,
                                null,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else{
                        onNewBxBack();
                    }
                }
                break;
             case  TYPE_PREINSU_PAY://保险支付返回
                // From payment, state 1 leaves the activity, and any other state returns to the
                // detail view.
                if(mState == 1){
                    ComActFun.backAct4Flag(ActPreInsu.this);
                }else{
                    switchViewType(TYPE_PREINSUDETAIL);
                }
                 break;
             case  TYPE_PREINSUDETAIL://保险详情返回
                if(fromSource.equals("messagecenterlist")){//消息中心返回
                    finish();
                }else {
                    ComActFun.nextAct4Flag(this,
                            ActPreInsuList.class,
                            null,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                }
                break;
            // Any type without a case, such as an unexpected countType, follows the same rule as
            // the detail view.
            default:
               if(fromSource.equals("messagecenterlist")){
                   finish();
               }else {
                   ComActFun.nextAct4Flag(this,
                           ActPreInsuList.class,
                           null,
                           Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   finish();
               }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        backPrev();
    }

    @Override
    protected void onDestroy() {
        // In a recreation onSaveInstanceState has already run by this point, so the saved remark
        // is not affected by this reset.
        remark = "";
        super.onDestroy();
    }

    /**
     * 检查新增返回
     */
    private boolean checkNewBxBack() {
        // Returns true at the first entry whose title is the commercial-insurance label and whose
        // value is non-empty; an empty list returns false.
        boolean isEdit = false;
        for(Map<String, Object> aMap: mDatalistNew) {
            if(ComFunc.Obj2Str(aMap.get("title")).equals("商业险") && !ComFunc.Obj2Str(aMap.get("value")).isEmpty()) {
               isEdit = true;
                break;
            }
        }
        return isEdit;
    }

    /**
     * 新增返回键监听
     */
    private void onNewBxBack() {
        // Both branches clear the entered data and reset the type to the list; the dialog only
        // adds a confirmation step before that happens.
        if(checkNewBxBack()) {
            ComFunc.showTxtSelDlg(this, "温馨提示", "您还没有保存信息，确定退出？", "取消", "确定", new SimpleFuncListener() {
                @Override
                public void run() {
                    mDatalistNew.clear();
                    switchViewType(TYPE_PREINSULIST);
                }
            });
        } else {
            mDatalistNew.clear();
            switchViewType(TYPE_PREINSULIST);
        }
    }
}
