/*
 * Shows the details of one paid insurance policy as a pull-to-refresh list. Loading runs as a
 * chain of three requests to the same endpoint: policy detail, then the coupon list, then the
 * commercial insurance items filtered by the chosen plan. Each request starts the next only on
 * success, and only the last one builds the list. mAsyncFlag stays true from the first request
 * until the chain ends, so a refresh during loading is ignored. Rows come from the
 * alreadyPayInsuDetailList table, and each entry turns into zero, one or several row maps based on
 * the host activity's maps.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpFragAlreadypayDetail;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.customer.ActInsuReceipt;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the host being ActCustNewInsu, whose mInsuInfoMap, mInsuDetailMap, state and mStrBxID
 * it reads and writes.
 */
public class FragCustNewInsuAlreadyPay extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach, which runs before onCreateView, so every request and row builder can use
     * it.
     */
    private ActCustNewInsu mActivity;
    private View view;
    private ImageView noNetwork;
    private SwipeRefreshLayout mSwipeview;
    private ListView alreadyPayList;
    /**
     * True while the request chain runs; getInsuInfo does nothing while it is set.
     */
    boolean mAsyncFlag;
    /**
     * Rows backing the adapter, rebuilt in full by setListView; item clicks look rows up here by
     * position.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Filled by the third request with only the items whose TypeMark matches the chosen plan; the
     * SYX entry expands it into rows.
     */
    private List<Map<String, Object>> mSYXDetail = new ArrayList<>();//商业险附加险
    private AdpFragAlreadypayDetail mAdapter;
    private String selectedSolution;
    /**
     * Row type codes stored under "type" in each row map; SYX and coupon sub-rows use the literal
     * 4, the same as TYPE_CONTENT.
     */
    private static final int TITLE = 0;
    private static final int INSU_NAME = 1;
    private static final int SANZHE_INSU = 2;
    private static final int USER_INFO = 3;
    private static final int TYPE_CONTENT = 4;
    private static final int TYPE_ADDR_TITLE = 5;
    private static final int TYPE_ADDR = 6;


    /**
     * Row order follows this table. SYX and YHQ append their sub-rows to mDataList while the table
     * is walked, so those rows appear exactly where these entries sit.
     */
    protected AlreadyPayInsuDetail[] alreadyPayInsuDetailList = {
            new AlreadyPayInsuDetail("BXComName", "保险标题", INSU_NAME),
            new AlreadyPayInsuDetail("", "", TITLE),
            new AlreadyPayInsuDetail("LPN", "车牌号", USER_INFO),
            new AlreadyPayInsuDetail("PUName", "业务员", USER_INFO),
            new AlreadyPayInsuDetail("StartTime", "生效日期", USER_INFO),
            new AlreadyPayInsuDetail("", "", TITLE),
            new AlreadyPayInsuDetail("SANZHE", "保险A", SANZHE_INSU),
            new AlreadyPayInsuDetail("SYX", "商业险", TYPE_CONTENT),
            new AlreadyPayInsuDetail("", "", TITLE),
            new AlreadyPayInsuDetail("ReceiveGift", "获赠礼品", USER_INFO),
            new AlreadyPayInsuDetail("YHQ", "优惠券", TYPE_CONTENT),
            new AlreadyPayInsuDetail("", "", TITLE),
            new AlreadyPayInsuDetail("AddrTitle", "收货地址", TYPE_ADDR_TITLE),
            new AlreadyPayInsuDetail("Addr", "", TYPE_ADDR),
            new AlreadyPayInsuDetail("", "", TITLE),
            new AlreadyPayInsuDetail("InsuReceipt", "保险回执单", TYPE_ADDR_TITLE),
    };
    /**
     * Set by the coupon request before the SYX request starts, so it is filled by the time
     * setListView iterates it for the YHQ entry.
     */
    List<Map<String, Object>> mBxCouponsList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initListener and getInsuInfo, because both touch them.
        view = inflater.inflate(R.layout.frag_cust_new_insu_already_pay_detail, container, false);
        initView();
        initListener();
        getInsuInfo();
        return view;
    }

    private void initListener() {
        mSwipeview.setOnRefreshListener(this);
    }

    private void initView() {
        noNetwork = (ImageView) view.findViewById(R.id.frag_cust_new_insu_already_pay_imageview);
        mSwipeview = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_new_insu_already_pay_swipe);
        alreadyPayList = (ListView) view.findViewById(R.id.frag_cust_new_insu_already_pay_listview);
    }

    /**
     * 获取保险详情
     */
    private void getInsuInfo() {
        // A running chain blocks a second one, for example a pull-to-refresh made while the first
        // load is still going.
        if (!mAsyncFlag) {
            if (!NetUtils.isConnected(mActivity)) {
                noNetwork.setVisibility(View.VISIBLE);
                // The pull gesture may have started the spinner, so it is stopped here even though
                // no request runs.
                mSwipeview.setRefreshing(false);
            } else {
                noNetwork.setVisibility(View.GONE);
                Map<String, String> postSet = new HashMap<>();
                // All three requests send this same policy ID from the activity's mInsuInfoMap.
                postSet.put("BxID", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));
                HttpgetInsuInfo httpInfo = new HttpgetInsuInfo();
                // All three requests post to the same API URL and differ only in the operation
                // name.
                httpInfo.setPostData("oalapp_SingleBx3", postSet);
                try {
                    httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                } catch (MalformedURLException e) {
                    // The URL is built before execute, so onPreExecute never ran and only the
                    // spinner needs stopping.
                    mSwipeview.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the busy flag and the spinner in step, so a stopped spinner always means a new load
     * may start.
     */
    private void setSwipeActive(boolean swipe) {
        mAsyncFlag = swipe;
        mSwipeview.setRefreshing(swipe);
    }

    /**
     * 获取优惠券列表
     */
    private void GetBxCouponsList() {
        // Second step of the chain, called only after the policy detail succeeds. Failure paths
        // clear the flag, because the first request has already set it.
        if (!NetUtils.isConnected(mActivity)) {
            noNetwork.setVisibility(View.VISIBLE);
            setSwipeActive(false);
        } else {
            noNetwork.setVisibility(View.GONE);
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));
            HttpgetBxCouponsList httpInfo = new HttpgetBxCouponsList();
            httpInfo.setPostData("oalapp_BxCouponsList3", postSet);
            try {
                httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                setSwipeActive(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Third step. SYXFlag is not sent to the server; it is kept in the handler, which filters the
     * response with it.
     */
    private void getSYXInfo(final String SYXFlag) {
        if (!NetUtils.isConnected(mActivity)) {
            noNetwork.setVisibility(View.VISIBLE);
            setSwipeActive(false);
        } else {
            noNetwork.setVisibility(View.GONE);
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));
            HttpgetSYXDetail httpInfo = new HttpgetSYXDetail(SYXFlag);
            httpInfo.setPostData("oalapp_BxSYXList3", postSet);
            try {
                httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                setSwipeActive(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置内容
     */
    private void setListView() {
        // Cleared because this runs on every refresh; a new adapter is also set each time.
        mDataList.clear();
        for (AlreadyPayInsuDetail aUnit : alreadyPayInsuDetailList) {
            Map<String, Object> resMap = aUnit.getMapData();
            // A null map means the entry shows no row of its own.
            if (resMap != null) {
                mDataList.add(resMap);
            }
        }
        mAdapter = new AdpFragAlreadypayDetail(mActivity, mDataList);
        alreadyPayList.setAdapter(mAdapter);
        alreadyPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = ComFunc.Obj2Str(mDataList.get(position).get(("key")));
                switch (key) {
                    case "BXComName":
                        // Sets the activity's enterDetails flag before calling switchViewType(2)
                        // on it.
                        mActivity.enterDetails = true;
                        mActivity.switchViewType(2);
                        break;
                    case "PUName"://业务员
                        // tel comes from PUTel, stored in the row by getMapData; with no number, a
                        // tap does nothing.
                        final String tel = ComFunc.Obj2Str(mDataList.get(position).get(("tel")));
                        if (!TextUtils.isEmpty(tel)) {
                            ComFunc.showTxtSelDlg(mActivity, "联系" + ComFunc.Obj2Str(mDataList.get(position).get(("value"))), tel, "取消", "呼叫", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // CALL places the call directly, with no dialer screen in
                                    // between.
                                    intent.setAction("android.intent.action.CALL");
                                    intent.setData(Uri.parse("tel:" + tel));
                                    startActivity(intent);
                                }
                            });
                        }
                        break;
                    case "InsuReceipt"://保险回执单
                        Bundle b = new Bundle();
                        // Passes the activity's mStrBxID, not the ID from mInsuInfoMap that the
                        // requests use.
                        b.putString("BxId", mActivity.mStrBxID);
                        ComActFun.nextAct4Flag(mActivity, ActInsuReceipt.class, b, null);
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (ActCustNewInsu) activity;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Reruns the whole three-request chain, unless one is still running.
        getInsuInfo();
    }

    /**
     * Inner class, so getMapData reads the fragment's selectedSolution, mSYXDetail and
     * mBxCouponsList and appends to its mDataList.
     */
    public class AlreadyPayInsuDetail {
        public String mkey;//区分哪个字段
        public String mTitle;//只显示title内容
        public int mType;//区分显示内容类型
        public Map<String, String> subMap;

        public AlreadyPayInsuDetail(String mkey, String mTitle, int mType) {
            this.mkey = mkey;
            this.mTitle = mTitle;
            this.mType = mType;

        }

        /**
         * Builds the row map for this entry, with key, title and type always set. It returns null
         * when the entry should show no row, and SYX and YHQ add their rows straight to mDataList.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("key", mkey);
            tempMap.put("title", mTitle);
            tempMap.put("type", mType);
            // Looked up for every key, but only the BXComName, PUName and default cases use it.
            String value = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get(mkey));
            switch (mkey) {
                case "BXComName":
                    tempMap.put("value", value);
                    tempMap.put("state", mActivity.state);
                    tempMap.put("CreateTime", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("CreateTime")));
                    break;
                case "SANZHE"://保险A
                    // "0" shows plan A. "1" shows plan B only when BValid is "1"; with any other
                    // BValid the row is dropped. With any other selectedSolution, the row keeps
                    // the table title and gets no value or prices.
                    if (TextUtils.equals(selectedSolution, "0")) {//选择的是A
                        tempMap.put("title", "保险A");
                        String aInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AInfo"));
                        if (!aInfo.isEmpty()) {
                            tempMap.put("value", aInfo);
                        }
                        //应付价格
                        String totalPriceA = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceA"));
                        if (TextUtils.isEmpty(totalPriceA)) {
                            // A missing price is shown as "0.00" rather than left blank.
                            totalPriceA = "0.00";
                        }
                        tempMap.put("oldMoney", totalPriceA);
                        //实付价格
                        String ssMoneyA = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyA"));
                        if (TextUtils.isEmpty(ssMoneyA)) {
                            ssMoneyA = "0.00";
                        }
                        tempMap.put("newMoney", ssMoneyA);
                    } else if (TextUtils.equals(selectedSolution, "1")) {//选择的是B
                        String BValid = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid"));
                        //判断是否可选
                        if (!TextUtils.equals(BValid, "1")) {//不可选
                            tempMap = null;
                        } else {
                            tempMap.put("title", "保险B");
                            String bInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BInfo"));
                            if (!bInfo.isEmpty()) {
                                tempMap.put("value", bInfo);
                            }
                            //应付价格
                            String totalPriceB = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceB"));
                            if (TextUtils.isEmpty(totalPriceB)) {
                                totalPriceB = "0.00";
                            }
                            tempMap.put("oldMoney", totalPriceB);
                            //实付价格
                            String ssMoneyB = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyB"));
                            if (TextUtils.isEmpty(ssMoneyB)) {
                                ssMoneyB = "0.00";
                            }
                            tempMap.put("newMoney", ssMoneyB);
                        }
                    }


                    break;
                case "PUName":
                    tempMap.put("value", value);
                    tempMap.put("tel", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PUTel")));
                    break;
                case "SYX":
                    // Adds one row per filtered item and then returns null, so two items give two
                    // rows here and no header. A Price of 120 becomes the value "￥120".
                    for (Map<String, Object> SYXMap : mSYXDetail) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", 4);
                        map.put("title", SYXMap.get("TypeName"));
                        map.put("centerValue", SYXMap.get("Content"));
                        map.put("value", ComFunc.Obj2Str("￥" + SYXMap.get("Price")));
                        mDataList.add(map);
                    }
                    tempMap = null;
                    break;
                case "YHQ":
                    // Same expansion for coupons; a SendCount of 2 gives the centerValue "X2".
                    for (Map<String, Object> SYXMap : mBxCouponsList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", 4);
                        map.put("title", SYXMap.get("Title"));
                        map.put("centerValue", "X" + SYXMap.get("SendCount"));
                        map.put("value", ComFunc.Obj2Str("￥" + SYXMap.get("Price")));
                        mDataList.add(map);
                    }
                    tempMap = null;
                    break;
                case "Addr":
                    // The address row uses the delivery contact name as its title, with phone and
                    // address under tel and value.
                    tempMap.put("title", mActivity.mInsuDetailMap.get("PSContact"));
                    tempMap.put("tel", mActivity.mInsuDetailMap.get("PSTel"));
                    tempMap.put("value", mActivity.mInsuDetailMap.get("PSAddr"));
                    break;
                case "ReceiveGift"://获赠礼品
                    break;
                case "InsuReceipt":
                    // The receipt row appears only when the activity state is 3, showing BXCode;
                    // otherwise the row is dropped.
                    if (mActivity.state == 3) {
                        tempMap.put("value", mActivity.mInsuDetailMap.get("BXCode"));
                    } else {
                        tempMap = null;
                    }
                    break;
                // Covers LPN, StartTime and the empty-key TITLE entries, which take their value
                // straight from mInsuDetailMap.
                default:
                    tempMap.put("value", value);
                    break;
            }
            return tempMap;
        }

    }


    /**
     * 获取保险信息
     */
    class HttpgetInsuInfo extends GetItemHttpData {

        @Override
        protected void onPreExecute() {
            // Only the first request sets the flag; it stays set through the coupon and SYX
            // requests until one of them clears it.
            setSwipeActive(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A false result means the request itself failed. A non-zero ErrorCode means the
            // server answered with an error, and ErrorInfo is shown.
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // Replaces the activity's detail map; getMapData reads every row value from it
                    // later.
                    mActivity.mInsuDetailMap = getXmlData();
                    // "0" means plan A and "1" plan B; any other value makes the coupon handler
                    // request the AB mix.
                    selectedSolution = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SelectedSolution"));//0是A，1是B
                    GetBxCouponsList();
                } else {
                    setSwipeActive(false);
                    ComFunc.showTxtChkDlg(getActivity(), "获取保险信息", ErrorInfo);
                }
            } else {
                setSwipeActive(false);
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络连接失败");
            }
        }
    }

    /**
     * Last step of the chain: it filters the SYX items by plan and then builds the list.
     */
    class HttpgetSYXDetail extends GetItemsHttpData {

        String SYXFlag;

        public HttpgetSYXDetail(String SYXFlag) {
            this.SYXFlag = SYXFlag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared first, so the chain counts as finished whatever the outcome; the later calls
            // in the failure branches repeat it.
            setSwipeActive(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mSYXDetail.clear();
                    // The filter is a substring test on TypeMark. Flag "A" keeps marks "A" and
                    // "AB", flag "B" keeps "B" and "AB", and flag "AB" keeps only marks containing
                    // "AB".
                    if (TextUtils.equals(SYXFlag, "A")) {
                        for (Map<String, Object> map : getXmlData()) {
                            if (ComFunc.Obj2Str(map.get("TypeMark")).contains("A")) {
                                mSYXDetail.add(map);
                            }
                        }
                    } else if (TextUtils.equals(SYXFlag, "B")) {
                        for (Map<String, Object> map : getXmlData()) {
                            if (ComFunc.Obj2Str(map.get("TypeMark")).contains("B")) {
                                mSYXDetail.add(map);
                            }
                        }
                    } else if (TextUtils.equals(SYXFlag, "AB")) {
                        for (Map<String, Object> map : getXmlData()) {
                            if (ComFunc.Obj2Str(map.get("TypeMark")).contains("AB")) {
                                mSYXDetail.add(map);
                            }
                        }
                    }
                    // The list is built only here, after all three requests have succeeded.
                    setListView();
                } else {
                    setSwipeActive(false);
                    ComFunc.showTxtChkDlg(getActivity(), "获取保险信息", ErrorInfo);
                }
            } else {
                setSwipeActive(false);
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络连接失败");
            }
        }
    }

    /**
     * Middle step: it stores the coupons and picks the SYX filter from the plan stored by the
     * first request.
     */
    class HttpgetBxCouponsList extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // Stored before the next request starts, because setListView reads it once the
                    // SYX request finishes.
                    mBxCouponsList = getXmlData();
                    // Maps selectedSolution to a filter: "0" gives A, "1" gives B, and anything
                    // else, including empty, gives AB.
                    if (TextUtils.equals(selectedSolution, "0")) {//A
                        getSYXInfo("A");
                    } else if (TextUtils.equals(selectedSolution, "1")) {//B
                        getSYXInfo("B");
                    } else {//AB混合
                        getSYXInfo("AB");
                    }
                } else {
                    setSwipeActive(false);
                    ComFunc.showTxtChkDlg(getActivity(), "获取保险信息", ErrorInfo);
                }
            } else {
                setSwipeActive(false);
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络连接失败");
            }
        }
    }


}
