/*
 * Shows one pending insurance order so that the user can pick plan A or B, check the insurance
 * items and coupons, set a delivery address and pay. Data loads through a chain of background
 * requests. getInsuInfo's response fetches the coupon amount, that response fetches the coupon
 * list, and that response fetches the commercial-insurance items, whose response builds the rows
 * and attaches the listeners. The fragment shares mInsuInfoMap, mInsuDetailMap and an address
 * callback with its host ActCustNewInsu, and mAsyncFlag blocks a second chain while one is
 * running. The pay button subtracts the coupon amount from the chosen plan's price, opens a
 * pay-channel popup, and payInsuMoney then starts the chosen channel.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevik.adapter.AdpFragTopayDetail;
import com.belmevik.alipay.NewAliPay;
import com.belmevik.alipay.PayResult;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.general.ActGeneralReceiptAddressList;
import com.belmevik.general.PaySuccessActivity;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleMapCallBack;
import com.belmevik.unionpay.UnionOldPayActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.NewWXPay;
import com.belmevik.userapp.wxapi.WXResultListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类function 在当前界面下，保险与优惠券的详情界面
 */

public class FragCustNewInsuTopayDetail extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Row kinds for the detail list; each template below carries one, and it travels to
     * AdpFragTopayDetail in every row map under "type".
     */
    private static final int TITLE = 0;
    private static final int INSU_NAME = 1;
    private static final int SANZHE_INSU = 2;
    private static final int USER_INFO = 3;
    private static final int TYPE_CONTENT = 4;
    private static final int TYPE_ADDR_TITLE = 5;
    private static final int TYPE_ADDR = 6;

    /**
     * The only msg.what that mAliHander acts on; any other message is ignored.
     */
    private static final int ALI_SDK_PAY_FLAG = 1;
    private ListView listView;
    private SwipeRefreshLayout mSwipeview;

    AdpFragTopayDetail adapter;
    /**
     * Backing list handed to the adapter; setListView clears and refills this same instance so the
     * adapter keeps seeing it, and the address callback edits rows in place.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();

    private TextView payMoneyTv;
    private Button payMoneyBtn;

    private View view;

    /**
     * Subset of mSYXAllDetail whose TypeMark contains the chosen plan letter; it stays empty when
     * the plan flag is "" (both plans valid and none chosen yet).
     */
    private List<Map<String, Object>> mSYXDetail = new ArrayList<>();
    /**
     * Full item list from the last HttpgetSYXDetail response; changeSYXInfo refilters it offline,
     * which is reachable only from list clicks wired up after that response arrived.
     */
    private List<Map<String, Object>> mSYXAllDetail;

    /**
     * Stays -1 until a plan row is tapped or the pay button infers a plan; sent to every pay route
     * as the string "0" or "1".
     */
    private int mInsuSelect = -1; //mInsuSelect：0代表保险A的SSMoney；1代表保险B的SSMoney

    /**
     * Coupon deduction from HttpBxSysCouponsMoney (0 when the server sends none); the pay button
     * subtracts it from the plan price.
     */
    private double mJsMoney;

    List<Map<String, Object>> mBxCouponsList; //存储优惠券信息List

    private TextView topayCouponTv;

    String mStrLPN;

    /**
     * Pay-channel chooser, built once by setupPop and shown by the pay button only when the amount
     * is positive.
     */
    private PopupWindow popupWindow;

    /**
     * Set in onAttach; nearly every method reads its maps, so it must be attached before
     * onCreateView runs.
     */
    ActCustNewInsu mActivity;

    /**
     * Offline indicator: shown whenever a chain step finds no network, hidden when a request is
     * sent.
     */
    private ImageView mImageView;

    String mSSPriceA;
    String mSSPriceB;
    String mSSInfoA;
    String mSSInfoB;
    String mBxCompany = "";
    String mPayMoney = "";
    String mStrStartTime;
    String mPayType;
    String mPayTime = "";
    String mUserID = "";
    String mBxId;
    /**
     * Set true in HttpgetInsuInfo.onPreExecute and cleared when the chain ends or fails; while
     * true, getInsuInfo does nothing, so a pull-to-refresh during a load is ignored.
     */
    boolean mAsyncFlag = false;

    /**
     * initView must run first because getInsuInfo uses mSwipeview and mImageView; the adapter is
     * not created here but only once the last request of the chain succeeds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_cust_new_insu_topay_detail, container, false);

        initView();

        getInsuInfo();
        setupPop();
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers an address callback on the host; when called, it copies UserName, Tel and
        // Address into the "Addr" row. It changes only the displayed row, so the pay button still
        // checks PSContact, PSTel and PSAddr in mInsuDetailMap.
        mActivity.simpleMapCallBack = new SimpleMapCallBack() {
            @Override
            public void run(Map<String, String> map) {
                for (Map<String,Object> tempMap : mDataList){
                    if (TextUtils.equals(ComFunc.Obj2Str(tempMap.get("key")),"Addr")) {
                        tempMap.put("title",map.get("UserName"));
                        tempMap.put("tel",map.get("Tel"));
                        tempMap.put("value",map.get("Address"));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }
    /**
     * Row templates in display order; setListView walks them. Rows with an empty key are TITLE
     * separators, and SANZHEA/SANZHEB may be dropped. SYX and YHQ expand into several item rows at
     * their own position, with no header row of their own.
     */
    protected ToPayInsuDetail[] toPayInsuDetailList = {new ToPayInsuDetail("BXComName", "保险标题", INSU_NAME),
            new ToPayInsuDetail("","",TITLE),
            new ToPayInsuDetail("LPN", "车牌号", USER_INFO),
            new ToPayInsuDetail("PUName", "业务员", USER_INFO),
            new ToPayInsuDetail("StartTime", "生效日期", USER_INFO),
            new ToPayInsuDetail("","",TITLE),
            new ToPayInsuDetail("SANZHEA", "保险A", SANZHE_INSU),
            new ToPayInsuDetail("SANZHEB", "保险B", SANZHE_INSU),
            new ToPayInsuDetail("SYX", "商业险", TYPE_CONTENT),
            new ToPayInsuDetail("","",TITLE),
            new ToPayInsuDetail("ReceiveGift", "获赠礼品", USER_INFO),
            new ToPayInsuDetail("YHQ", "优惠券", TYPE_CONTENT),
            new ToPayInsuDetail("","",TITLE),
            new ToPayInsuDetail("AddrTitle", "收货地址", TYPE_ADDR_TITLE),
            new ToPayInsuDetail("Addr", "", TYPE_ADDR)};


    /**
     * Pull-to-refresh restarts the whole chain from the first request.
     */
    @Override
    public void onRefresh() {
        getInsuInfo();
    }
    /**
     * First step of the chain: it posts BxID (the ID in mInsuInfoMap) under "oalapp_SingleBx3".
     * Offline, it only shows the indicator and stops the spinner; mAsyncFlag is still false at
     * that point, so nothing else needs resetting.
     */
    private void getInsuInfo(){
        if (!mAsyncFlag)
            if (!NetUtils.isConnected(mActivity)){
                mImageView.setVisibility(View.VISIBLE);
                mSwipeview.setRefreshing(false);
            }else {
                mImageView.setVisibility(View.GONE);
                Map<String,String> postSet = new HashMap<>();
                postSet.put("BxID",ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));

                HttpgetInsuInfo httpInfo = new HttpgetInsuInfo();
                httpInfo.setPostData("oalapp_SingleBx3",postSet);
                try{
                    httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                }catch (MalformedURLException e){
                    mSwipeview.setRefreshing(false);
                    e.printStackTrace();
                }
            }
    }

    /**
     * Enables or disables the pay button and switches its text colour to match.
     */
    private void setupBtnSwipe(boolean active){
        payMoneyBtn.setEnabled(active);
        payMoneyBtn.setTextColor(getResources().getColor(
                active ? R.color.color_active : R.color.color_unactive));
    }

    //获取优惠券金额
    private void getCouponsMoney(){
        // Second step, reached only from HttpgetInsuInfo; going offline here ends a chain already
        // started, so mAsyncFlag is cleared along with the spinner.
        if (!NetUtils.isConnected(mActivity)){
            mImageView.setVisibility(View.VISIBLE);
            mAsyncFlag = false;
            mSwipeview.setRefreshing(false);
        }else {
            mImageView.setVisibility(View.GONE);
            Map<String,String> postMap = new HashMap<>();
            // Uses the host's UserID when set, otherwise the stored user's UserID.
            postMap.put("AUID",mActivity.UserID.isEmpty() ? GlobalData.getUserData("UserID") : mActivity.UserID);
            HttpBxSysCouponsMoney httpBxSysCouponsMoney = new HttpBxSysCouponsMoney();
            httpBxSysCouponsMoney.setPostData("oalapp_BxSysCouponsMoneyByAuid3",postMap);
            try{
                httpBxSysCouponsMoney.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            }catch (MalformedURLException e){
                e.printStackTrace();
            }
        }
    }
    //获取优惠券信息列表
    private void GetBxCouponsList() {
        // Third step, reached from HttpBxSysCouponsMoney; it asks for this order's coupons by
        // BxID.
        if (!NetUtils.isConnected(mActivity)){
            mImageView.setVisibility(View.VISIBLE);
            mAsyncFlag = false;
            mSwipeview.setRefreshing(false);
        }else {
            mImageView.setVisibility(View.GONE);
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));

            HttpgetBxCouponsList httpInfo = new HttpgetBxCouponsList();
            httpInfo.setPostData("oalapp_BxCouponsList3", postSet);
            try {
                httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                mSwipeview.setRefreshing(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Last step: the request fetches all items for the order, and SYXFlag rides along in the
     * request object so that its response knows which plan to keep.
     */
    private void getSYXInfo(String SYXFlag) {
        if (!NetUtils.isConnected(mActivity)){
            mImageView.setVisibility(View.VISIBLE);
            mAsyncFlag = false;
            mSwipeview.setRefreshing(false);
        }else {
            mImageView.setVisibility(View.GONE);
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));

            HttpgetSYXDetail httpInfo = new HttpgetSYXDetail(SYXFlag);
            httpInfo.setPostData("oalapp_BxSYXList3", postSet);
            try {
                httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                mSwipeview.setRefreshing(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * One row template: a key into mInsuDetailMap, a title and a row kind.
     */
    public class ToPayInsuDetail{
        public String mkey,
                mTitle;
        public int mType;
        public Map<String,String> subMap;
        public ToPayInsuDetail(String key, String title, int type){
            this.mkey = key;
            this.mTitle = title;
            this.mType = type;
        }
        /**
         * Builds the row map for this template and the current plan flag. It returns null for rows
         * to hide, and for SYX/YHQ it appends the item rows straight into mDataList. The default
         * "value" is mInsuDetailMap[mkey] as a string.
         */
        public Map<String,Object> getMapData(String SYXFlag){
            Map<String,Object> tempMap = new HashMap<>();
            tempMap.put("key",mkey);
            tempMap.put("title",mTitle);
            tempMap.put("type",mType);
            final String value = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get(mkey));

            switch (mkey){
                // Header row; it also carries the order state, CreateTime and BXComCode for the
                // adapter.
                case "BXComName":
                    tempMap.put("value",value);
                    tempMap.put("state",mActivity.state);
                    tempMap.put("CreateTime",ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("CreateTime")));
                    tempMap.put("BXComCode",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BXComCode")));
                    break;
                // Keeps the salesperson's PUTel so that the click handler can offer a call.
                case "PUName":
                    tempMap.put("value", value);
                    tempMap.put("tel", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PUTel")));
                    break;
                // Plan A is hidden when only B is valid (for example AValid "0" and BValid "1") or
                // when TotalPriceA is empty. Its "value" is set only from a non-empty AInfo, and
                // it is marked selected only when the flag is "A".
                case "SANZHEA":
                    String aVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")),
                            bVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid"));
                    if (!TextUtils.equals(aVaild,"1") && TextUtils.equals(bVaild,"1")) {
                        tempMap = null;
                        break;
                    }
                    if (ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceA")).isEmpty()){
                        tempMap = null;
                        break;
                    }
                    String aInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AInfo"));
                    if (!aInfo.isEmpty()) tempMap.put("value", aInfo);
                    tempMap.put("selected",TextUtils.equals(SYXFlag,"A"));
                    tempMap.put("oldMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceA")));
                    tempMap.put("newMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyA")));
                    break;
                // Plan B is hidden unless BValid is "1"; oldMoney and newMoney come from
                // TotalPriceB and SSMoneyB.
                case "SANZHEB":
                    if(!TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid")),"1")) {
                        tempMap = null;
                        break;
                    }
                    String BInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BInfo"));
                    if (!BInfo.isEmpty()) tempMap.put("value", BInfo);
                    if (!TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")),"1"))
                        tempMap.put("selected",true);
                    else tempMap.put("selected",false);
                    // This put replaces the one just above, so the row ends up selected only when
                    // SYXFlag is "B".
                    tempMap.put("selected",TextUtils.equals(SYXFlag,"B"));
                    tempMap.put("oldMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceB")));
                    tempMap.put("newMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyB")));
                    break;
                // Gift row gets no "value" at all.
                case "ReceiveGift":
                    break;
                // Because setListView adds rows in template order, these item rows land exactly
                // between plan B and the next separator. Each item shows TypeName, Content and "￥"
                // plus Price; the null return adds no row of its own.
                case "SYX":
                    for (Map<String,Object> SYXMap : mSYXDetail){
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", TYPE_CONTENT);
                        map.put("title", SYXMap.get("TypeName"));
                        map.put("centerValue", SYXMap.get("Content"));
                        map.put("value", ComFunc.Obj2Str("￥" + SYXMap.get("Price")));
                        mDataList.add(map);
                    }
                    tempMap = null;
                    break;
                // One row per coupon, with "X" plus SendCount in the middle. mBxCouponsList is
                // already filled, because setListView runs only after the coupon-list response.
                case "YHQ":
                    for (Map<String,Object> SYXMap : mBxCouponsList){
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", TYPE_CONTENT);
                        map.put("title", SYXMap.get("Title"));
                        map.put("centerValue", "X" + SYXMap.get("SendCount"));
                        map.put("value", ComFunc.Obj2Str("￥" + SYXMap.get("Price")));
                        mDataList.add(map);
                    }
                    tempMap = null;
                    break;
                // Delivery contact, phone and address from the order; the host's address callback
                // overwrites these three fields later.
                case "Addr":
                    tempMap.put("title", mActivity.mInsuDetailMap.get("PSContact"));
                    tempMap.put("tel", mActivity.mInsuDetailMap.get("PSTel"));
                    tempMap.put("value", mActivity.mInsuDetailMap.get("PSAddr"));
                    break;
                // Covers LPN, StartTime, AddrTitle and the separator rows.
                default:
                    tempMap.put("value",value);
                    break;
            }
            return tempMap;
        }
    }
    /**
     * Rebuilds all rows for a plan flag; templates that return null are skipped. It then refreshes
     * the cached pay fields, since a new mInsuDetailMap may have arrived.
     */
    public void setListView(String SYXFlag){
        mDataList.clear();
        for (ToPayInsuDetail aUnit : toPayInsuDetailList){
            Map<String,Object> resMap = aUnit.getMapData(SYXFlag);
            if (null != resMap)
                mDataList.add(resMap);
        }
        getInfoData();
    }
    
    /**
     * Caches the order values that the pay routes and onPayFin read later; mProjectStr falls back
     * to " 暂无 " when the company name is empty.
     */
    private void getInfoData(){
        mPayType = "CustInsu";
        //标题Insu
        mBxCompany = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BXComName"));
        
        mSSPriceA = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyA"));
        mSSInfoA = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AInfo"));
        mSSPriceB = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyB"));
        mSSInfoB = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BInfo"));
        mBxId = ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID"));
        mStrLPN = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("LPN"));
        mStrStartTime = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("StartTime"));
        mProjectStr = mBxCompany.isEmpty() ? " 暂无 " : mBxCompany;
    }

    /**
     * Looks up the views inside the inflated layout; it must run before any request, because the
     * request paths touch the spinner and indicator.
     */
    private void initView() {
        mSwipeview = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_new_insu_to_pay_swipe);
        mSwipeview.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.frag_cust_new_insu_to_pay_listview);
        payMoneyBtn = (Button) view.findViewById(R.id.frag_cust_to_pay_btn);
        payMoneyTv = (TextView) view.findViewById(R.id.frag_cust_to_pay_money);
        mImageView = (ImageView) view.findViewById(R.id.frag_cust_new_insu_topay_imageview);
        topayCouponTv = (TextView) view.findViewById(R.id.frag_cust_new_insu_topay_coupon);
    }

    /**
     * Plan switch without a network call: it refilters the cached list, rebuilds the rows and
     * redraws. For example, an item with TypeMark "AB" matches both "A" and "B".
     */
    private void changeSYXInfo(String SYXFlag){
        mSYXDetail.clear();
        if (TextUtils.equals(SYXFlag,"A")){
            for (Map<String, Object> map : mSYXAllDetail) if (ComFunc.Obj2Str(map.get("TypeMark")).contains("A")) mSYXDetail.add(map);
        }else if (TextUtils.equals(SYXFlag,"B")){
            for (Map<String, Object> map : mSYXAllDetail) if (ComFunc.Obj2Str(map.get("TypeMark")).contains("B")) mSYXDetail.add(map);
        }
        setListView(SYXFlag);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after every successful item response, so each refresh installs a new adapter and new
     * click listeners over the same mDataList.
     */
    private void initListener() {
        adapter = new AdpFragTopayDetail(mActivity, mDataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item rows from SYX/YHQ have no "key", so they fall through to default and do
                // nothing.
                String key = ComFunc.Obj2Str(mDataList.get(position).get("key"));
                switch (key){
                    case "BXComName":
                        // Flags that details were entered and asks the host to switch to view type
                        // 2.
                        mActivity.enterDetails = true;
                        mActivity.switchViewType(2);
                        break;
                    case "PUName":
                        // Only a non-empty phone number opens the confirm dialog; confirming
                        // starts an ACTION_CALL intent with a "tel:" URI.
                        final String tel = ComFunc.Obj2Str(mDataList.get(position).get("tel"));
                        if (!TextUtils.isEmpty(tel)) {
                            ComFunc.showTxtSelDlg(mActivity,
                                    "联系" + ComFunc.Obj2Str(mDataList.get(position).get("value")), tel,
                                    "取消", "呼叫", new SimpleFuncListener() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.CALL");
                                            intent.setData(Uri.parse("tel:" + tel));
                                            startActivity(intent);
                                        }
                                    });
                        }
                        break;
                    case "SANZHEA":
                        // Choosing a plan refilters the items, records the index, enables the
                        // button (which may have been disabled when both plans were valid) and
                        // shows that plan's newMoney.
                        changeSYXInfo("A");
                        mInsuSelect = 0;
                        setupBtnSwipe(true);
                        payMoneyTv.setText("￥" + ComFunc.Obj2Str(mDataList.get(position).get("newMoney")));
                        break;
                    case "SANZHEB":
                        changeSYXInfo("B");
                        mInsuSelect = 1;
                        setupBtnSwipe(true);
                        payMoneyTv.setText("￥" +ComFunc.Obj2Str(mDataList.get(position).get("newMoney")));
                        break;
                    case "AddrTitle":
                        // Opens the address list for a result, passing the stored user's ID as
                        // AUID.
                        Bundle b = new Bundle();
                        b.putString("AUID",GlobalData.getUserData("UserID"));
                        ComActFun.nextAct4Res(mActivity, ActGeneralReceiptAddressList.class, 4, b);
                        break;
                    default:
                        break;
                }
            }
        });


        ////////////去支付界面////////////////
        payMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment needs all three delivery fields; if any is empty, a dialog offers to
                // open the address list, and the click goes no further.
                String addr = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PSAddr")),
                    tel = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PSTel")),
                    name = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PSContact"));
                if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(name)){
                    ComFunc.showTxtSelDlg(mActivity,"保险支付","请先完善地址信息!",
                            "取消", "进入", new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        Bundle b = new Bundle();
                                        b.putString("AUID",GlobalData.getUserData("UserID"));
                                        ComActFun.nextAct4Res(mActivity, ActGeneralReceiptAddressList.class, 4, b);
                                    }
                                });
                    return;
                }
                // The plan is the one tapped; with none tapped, it comes from which price is present,
                // with A first when SSMoneyA is non-empty and plan B is not valid. -1 means no
                // plan fits and only shows a prompt.
                if (mInsuSelect == -1 && !mSSPriceA.isEmpty()
                        && !TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid")),"1"))
                    mInsuSelect = 0; //mInsuSelect：0代表保险A；1代表保险B
                else if (mInsuSelect == -1 && !mSSPriceB.isEmpty()) mInsuSelect = 1;
                // Picks the cached SSMoney string of the chosen plan; an index still at -1 shows a
                // prompt instead.
                String payMoney ="";
                switch (mInsuSelect){
                    case 0:
                        payMoney = mSSPriceA;
                        break;
                    case 1:
                        payMoney = mSSPriceB;
                        break;
                    default:
                        ComFunc.showTxtChkDlg(getActivity(), "支付保险", "请选择金额");
                        return;
                }

                // Stops on an empty plan price or a negative coupon amount.
                if (TextUtils.isEmpty(payMoney) || mJsMoney < 0) {
                    Toast.makeText(mActivity, "优惠金额不能为负值", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: SSMoneyA "1200.50" and mJsMoney 200.0 give 1000.5, so mPayMoney becomes
                // "1000.5" and the popup opens over a window dimmed to 0.7. A coupon at or above
                // the price gives a difference of 0 or less, and only a toast is shown.
                double doubleMoney = Arith.sub(ComFunc.Obj2Double(payMoney),mJsMoney);
                if (doubleMoney > 0){
                    mPayMoney = String.valueOf(doubleMoney);
                    popupWindow.showAtLocation(payMoneyBtn, Gravity.CENTER, 0, 0);
                    setWindowBackground(0.7f);
                }else {
                    Toast.makeText(mActivity, "支付金额不能为负值", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    /**
     * The cast ties this fragment to ActCustNewInsu; any other host throws a ClassCastException
     * here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActCustNewInsu) activity;
    }

    /**
     * Builds the pay-channel popup once: a focusable, full-width window whose rows come from
     * mPopData and whose bottom button starts payment.
     */
    private void setupPop(){
        //获取视图，布局文件pop那里
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = layoutInflater.inflate(R.layout.pop_order_play_list, null);
        // 创建PopupWindow实例,指定宽度和高度
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//Drawable背景
        // Undoes the dimming applied when the popup was shown, however it closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });
        // 设置pop动画
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        RelativeLayout rlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_order_play_list_rlay);
        // Tapping the popup's outer layout closes it.
        rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The channel list is filled from setListData; tapping a row moves payFlag and rebuilds
        // the maps so that the check icon follows.
        ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_order_play_list_listview);
        if (listView != null) {
            setListData();
            final SimpleAdapter adapter = new SimpleAdapter(mActivity,mPopData, R.layout.listlay_insurance_pay_item, new String[]{"Icon","Pay", "Prompt", "Select"}, new int[]{R.id.listlay_insurance_pay_item_img_icn,R.id.listlay_insurance_pay_item_tv_pay, R.id.listlay_insurance_pay_item_tv_prompt, R.id.listlay_insurance_pay_item_ibtn_check});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    payFlag = position;
                    setListData();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        Button playBtn = (Button) popupWindowView.findViewById(R.id.pop_order_play_list_btn_bottom);
        // Closes the popup before starting the chosen channel.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                payInsuMoney();
            }
        });
    }

    /**以下设计支付的支付宝的支付，微信支付，银联支付的方法*/
    private String mProjectStr;

    /**
     * Index into orderPayList; it starts at 0, so the first channel is preselected.
     */
    int payFlag = 0; //pay类别标志,"0"为支付宝，"1"代表微信，"2"代表银行卡
    /**
     * Rows of the channel list; the SimpleAdapter keeps this same list, so setListData refills it
     * in place.
     */
    List<Map<String,Object>> mPopData = new ArrayList<>();

    /**
     * Nothing happens while mPayMoney is empty, that is, until the pay button has stored a
     * positive amount. The plan index and coupon are passed as strings, for example "0" and
     * "200.0".
     */
    private void payInsuMoney(){
        if (!mPayMoney.isEmpty())
            switch (payFlag){
                case 0:
                    // The result comes back as a message to mAliHander.
                    NewAliPay.Pay(getActivity(),mAliHander,mBxId,mProjectStr, mStrLPN + "投保" + mBxCompany,mPayMoney,mInsuSelect + "",mJsMoney + "","0");

                    break;
                case 1:
                    // The success and failure listeners are registered on the WXResultListener
                    // singleton before NewWXPay starts; success leads to onPayFin, and each path
                    // stops the spinner.
                    mSwipeview.setRefreshing(true);
                    WXResultListener.getInstance().setResultListener(new SimpleFuncListener(){
                        @Override
                        public void run() {
                            mSwipeview.setRefreshing(false);
                            onPayFin();
                        }
                    }, new SimpleFuncListener() {
                        @Override
                        public void run() {
                            mSwipeview.setRefreshing(false);
                            ToastUtil.showToast(mActivity,"支付失败");
                        }
                    });
                    NewWXPay.Pay(getActivity(), mBxId, mStrLPN + "投保" + mBxCompany,mPayMoney, new SimpleFuncListener() {
                        @Override
                        public void run() {
                            mSwipeview.setRefreshing(false);
                        }
                    }, mInsuSelect + "",mJsMoney + "","0");
                    break;
                case 2:
                    // Hands the order to UnionOldPayActivity with FLAG_ACTIVITY_CLEAR_TOP and then
                    // finishes the host, so this fragment never sees that payment's outcome.
                    Bundle b = new Bundle();
                    b.putString("ID",mBxId);                            //订单ID
                    b.putString("OrderBody",mStrLPN + "投保" + mBxCompany);  //订单请求体
                    b.putString("TotalFee",mPayMoney);                  //实际支付金额
                    b.putString("SelectedSolution",mInsuSelect + "");   //CustSelectType 方案
                    b.putString("OrderType","1");                       //类别
                    b.putString("PayMoney",mPayMoney);
                    b.putString("JsMoney",mJsMoney + "");
                    b.putString("BxCompany", mBxCompany);
                    b.putString("startTime", mStrStartTime);
                    b.putString("PayType", "CustInsu");
                    b.putString("UserID",mUserID);
                    b.putString("frozenMoney","0");
                    ComActFun.nextAct4Flag(getActivity(), UnionOldPayActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.finish();
                    break;
                default:break;
            }

    }

    /**
     * One pay-channel row; getMapData's keys match the "from" array given to the popup's
     * SimpleAdapter.
     */
    class OrderPayUnit{
        String mPrompt,mPay;
        int mIcon;
        public OrderPayUnit(String prompt,String pay,int icon){
            this.mPrompt = prompt;
            this.mPay = pay;
            this.mIcon = icon;
        };
        public Map<String,Object> getMapData(){
            Map<String,Object> tempSet = new HashMap<>();
            tempSet.put("Icon",mIcon);
            tempSet.put("Pay",mPay);
            tempSet.put("Prompt",mPrompt);
            return tempSet;
        }
    }
    /**
     * The array order fixes what each payFlag value means in payInsuMoney.
     */
    private OrderPayUnit[] orderPayList = {new OrderPayUnit("拥有支付宝账号用户", "支付宝",R.drawable.img_insurance_alipay),
            new OrderPayUnit("推荐安装微信5.0以上用户", "微信支付",R.drawable.img_insurance_wechat),
            new OrderPayUnit("支持银行卡信用卡快捷支付", "银行卡支付",R.drawable.img_insurance_bankcard)};
    /**
     * Refills mPopData with fresh maps, then sets "Select" to the checked drawable only on the row
     * at payFlag and to the unchecked drawable on the others.
     */
    private void setListData(){
        if(!mPopData.isEmpty()) mPopData.clear();
        for(OrderPayUnit temp : orderPayList){
            mPopData.add(temp.getMapData());
        }
        for (int i = 0;i < orderPayList.length;i++){
            mPopData.get(i).put("Select",( i == payFlag)? R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck);
        }
    }

    /**
     * On success, this response shows the coupon amount, stores it and moves on to the coupon
     * list. For example, JsMoney "50" gives the text "优惠券￥50" and mJsMoney 50.0, while an empty
     * JsMoney gives "优惠券￥0.00" and 0. Any failure ends the chain.
     */
    class HttpBxSysCouponsMoney extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean){
                if (ErrorCode.intValue() == 0){
                    String jsMoney = ComFunc.Obj2Str(getXmlData().get("JsMoney"));
                    topayCouponTv.setText(TextUtils.isEmpty(jsMoney) ? "优惠券￥0.00" : "优惠券￥" + jsMoney);
                    mJsMoney = TextUtils.isEmpty(jsMoney) ? 0 : ComFunc.Obj2Double(jsMoney);
                    GetBxCouponsList();
                }else {
                    mAsyncFlag = false;
                    mSwipeview.setRefreshing(false);
                    ComFunc.showTxtChkDlg(getActivity(),"获取保险信息",ErrorInfo);
                }
            }else {
                mAsyncFlag = false;
                mSwipeview.setRefreshing(false);
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络连接失败");
            }
        }
    }
    /**
     * Chooses the plan flag for the item request. Only B valid gives "B"; only A valid, or neither
     * valid, gives "A"; both valid give "", so no items are kept until the user taps a plan.
     */
    class HttpgetBxCouponsList extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                if (ErrorCode.intValue() == 0){
                    mBxCouponsList = getXmlData();
                    String aVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")),
                            bVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid"));
                    boolean SYXAIsEmpty = !TextUtils.equals(aVaild,"1"),
                            SYXBIsEmpty = !TextUtils.equals(bVaild,"1");
                    if(SYXAIsEmpty || SYXBIsEmpty) {
                        if (!SYXBIsEmpty && SYXAIsEmpty)
                            getSYXInfo("B");
                        else getSYXInfo("A");
                    }else {
                        getSYXInfo("");
                    }
                }else {
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(getActivity(),"获取保险信息",ErrorInfo);
                }
            }else {
                mAsyncFlag = false;
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络连接失败");
            }
        }
    }

    /**
     * Start of the chain: onPreExecute shows the spinner and locks out overlapping loads.
     */
    class HttpgetInsuInfo extends GetItemHttpData{
        @Override
        protected void onPreExecute() {
            mSwipeview.setRefreshing(true);
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                if (ErrorCode.intValue() == 0) {
                    // Replaces the host's detail map, which every later step and row reads.
                    mActivity.mInsuDetailMap = getXmlData();
                    String aVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")),
                            bVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid"));
                    // With both plans valid, the button stays disabled until a plan is tapped.
                    // Otherwise the shown price is SSMoneyA unless B is the valid plan; for
                    // example, AValid "1" and BValid "0" show "￥" followed by SSMoneyA.
                    if (TextUtils.equals(aVaild,"1") && TextUtils.equals(bVaild,"1")) {
                        setupBtnSwipe(false);
                    }else {
                        setupBtnSwipe(true);
                        String SSMoneyA = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyA")),
                                s = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyB"));
                        payMoneyTv.setText("￥" + (!TextUtils.equals(bVaild,"1") ? SSMoneyA : s));
                    }
                    getCouponsMoney();
                }else {
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(getActivity(),"获取保险信息",ErrorInfo);
                }
            }else {
                mAsyncFlag = false;
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络连接失败");
            }
        }
    }
    /**
     * End of the chain: the spinner and lock are released first, so every outcome finishes the
     * load. On success, the response stores all items, filters them by the carried flag, builds
     * the rows and wires the adapter.
     */
    class HttpgetSYXDetail extends GetItemsHttpData{
        String SYXFlag;
        public HttpgetSYXDetail(String SYXFlag){
            this.SYXFlag = SYXFlag;
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            mAsyncFlag = false;
            if (aBoolean) {
                if (ErrorCode.intValue() == 0) {
                    mSYXDetail.clear();
                    mSYXAllDetail  = getXmlData();
                    if (TextUtils.equals(SYXFlag,"A")){
                        for (Map<String, Object> map : mSYXAllDetail) if (ComFunc.Obj2Str(map.get("TypeMark")).contains("A")) mSYXDetail.add(map);
                    }else if (TextUtils.equals(SYXFlag,"B")){
                        for (Map<String, Object> map : mSYXAllDetail) if (ComFunc.Obj2Str(map.get("TypeMark")).contains("B")) mSYXDetail.add(map);
                    }
                    setListView(SYXFlag);
                    initListener();
                }else {
                    mSwipeview.setRefreshing(false);
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(getActivity(),"获取保险信息",ErrorInfo);
                }
            } else {
                mSwipeview.setRefreshing(false);
                mAsyncFlag = false;
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络连接失败");
            }
        }
    }

    /**
     * Created as a field, so it is bound to the thread that builds the fragment. msg.obj holds the
     * raw result string that PayResult parses; "9000" leads to the success toast and onPayFin,
     * "8000" to a pending toast, and anything else to a failure toast.
     */
    private Handler mAliHander = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case ALI_SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        ToastUtil.showToast(mActivity, "支付成功");
                        onPayFin();
                    }
                    else
                    {
                        //判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，
                        if (TextUtils.equals(resultStatus, "8000"))
                        {
                            ToastUtil.showToast(mActivity, "支付结果确认中");
                        }
                        else
                        {
                            ToastUtil.showToast(mActivity, "支付失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stamps the current time as yyyy-MM-dd HH:mm:ss and passes six values to PaySuccessActivity,
     * then finishes the host. It does nothing if the fragment has already been detached, because
     * getActivity then returns null.
     */
    private void onPayFin(){
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mPayTime = sdf.format(new Date());
        String[] mKey = {"payTime","BxCompany","startTime","payMoney","PayType","UserID"};
        String[] mValue = {mPayTime,mBxCompany.isEmpty() ? " 暂无 " : mBxCompany,
                mStrStartTime,mPayMoney,mPayType,mUserID};
        Bundle bundle = new Bundle();
        for (int i = 0;i < mKey.length;i++) bundle.putString(mKey[i],mValue[i]);
        Activity activity = getActivity();
        if (activity == null)
            return;
        ComActFun.nextActivity(activity, PaySuccessActivity.class,bundle);
        activity.finish();
    }


}
