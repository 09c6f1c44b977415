/*
 * Shows one insurance order's details in a pull-to-refresh list. Loading runs two chained
 * requests: the first fetches the order record into the host activity's mInsuDetailMap and picks
 * plan A or B from its AValid and BValid flags; the second fetches the commercial-insurance items
 * and keeps those whose TypeMark contains that letter. setListView then turns the fixed
 * toPayInsuDetailList template into row maps for the adapter, and each kept item becomes its own
 * content row. Tapping plan A or B filters the cached items again and redraws without a new
 * request. mAsyncFlag stops a refresh from starting while a load is still running.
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

import com.belmevik.adapter.AdpFragSubmittedDetail;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.general.ActGeneralReceiptAddressList;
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
 * 显示保险详情界面
 */

public class FragCustNewInsuSubmit extends Fragment {

    /**
     * Row kinds, stored under "type" in each row map for the adapter; TITLE rows have an empty key
     * and title.
     */
    private static final int TITLE = 0;
    private static final int INSU_NAME = 1;
    private static final int SANZHE_INSU = 2;
    private static final int USER_INFO = 3;
    private static final int TYPE_CONTENT = 4;


    private ImageView noNetwork;
    private View view;
    private ActCustNewInsu mActivity;
    private ListView submittedList;
    private SwipeRefreshLayout mSwipeview;
    private AdpFragSubmittedDetail adapter;
    /**
     * Set in HttpgetInsuInfo.onPreExecute and cleared only when the chain ends (an SYX reply, a
     * failed first reply, or no network for the second request), so getInsuInfo ignores
     * pull-to-refresh in between.
     */
    boolean mAsyncFlag;

    private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    /**
     * The full item list from the last successful SYX reply; kept so switching between A and B can
     * filter again without a request.
     */
    private List<Map<String, Object>> mSYXAllDetail;
    /**
     * The subset of mSYXAllDetail for the plan now shown; getMapData reads it when it reaches the
     * "SYX" entry.
     */
    private List<Map<String, Object>> mSYXDetail = new ArrayList<Map<String, Object>>();

    /**
     * Order here is row order. "SYX" must stay last, because its items are appended to mDataList
     * while this array is being walked, so they follow every other row.
     */
    protected ToPayInsuDetail[] toPayInsuDetailList = {
            new ToPayInsuDetail("BXComName", "保险标题", INSU_NAME),
            new ToPayInsuDetail("", "", TITLE),
            new ToPayInsuDetail("LPN", "车牌号", USER_INFO),
            new ToPayInsuDetail("PUName", "业务员", USER_INFO),
            new ToPayInsuDetail("StartTime", "生效日期", USER_INFO),
            new ToPayInsuDetail("", "", TITLE),
            new ToPayInsuDetail("SANZHEA", "保险A", SANZHE_INSU),
            new ToPayInsuDetail("SANZHEB", "保险B",SANZHE_INSU),
            new ToPayInsuDetail("SYX",  "商业险",TYPE_CONTENT)
    };

    /**
     * One template row: the key is looked up in the activity's mInsuDetailMap, and mType picks the
     * row layout.
     */
    public class ToPayInsuDetail {
        public String mkey;
        public String mTitle;
        public int mType;
        public Map<String,String> subMap;

        public ToPayInsuDetail(String key, String title, int type) {
            mkey = key;
            mTitle = title;
            mType = type;
        }

        /**
         * Builds the row map for this entry, or returns null to leave the row out. "SYX" also
         * appends rows straight into mDataList as a side effect.
         */
        public Map<String, Object> getMapData(String SYXFlag) {
            Map<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("key",mkey);
            tempMap.put("title", mTitle);
            tempMap.put("type",mType);
            // The default value is the detail field named by the key; the TITLE entries look up an
            // empty key.
            String value = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get(mkey));

            switch (mkey) {
                case "BXComName":
                    tempMap.put("value",value);
                    tempMap.put("state",mActivity.state);
                    tempMap.put("CreateTime",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("CreateTime")));
                    tempMap.put("BXComCode",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BXComCode")));
                    break;
                case "SANZHEA":
                    String aVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid"));
                    String bVaild = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid"));
                    // The A row is hidden only when A is not valid and B is. If both are not
                    // valid, it still shows with an empty value, which matches the A choice made
                    // in HttpgetInsuInfo.
                    if (!TextUtils.equals(aVaild,"1") && TextUtils.equals(bVaild,"1")) {
                        tempMap = null;
                    } else {
                        String aInfo = "";
                        if (TextUtils.equals(aVaild,"1")) {
                            aInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AInfo"));
                        }

                        tempMap.put("value",aInfo);
                        // Exactly one of the A and B rows is marked selected, the one matching the
                        // flag the items were filtered by.
                        tempMap.put("selected",TextUtils.equals(SYXFlag,"A"));
                        tempMap.put("oldMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceA")));
                        tempMap.put("newMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyA")));
                    }
                    break;
                case "SANZHEB":
                    boolean valid = TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid")),"1");
                    // Unlike A, the B row shows only when BValid is "1".
                    if (!valid) {
                        tempMap = null;
                    } else {
                        String bInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BInfo"));
                        // With an empty BInfo, no "value" entry is put at all, so the adapter gets
                        // no value for this row.
                        if (!bInfo.isEmpty())
                            tempMap.put("value",bInfo);

                        if (!TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")), "1")) {
                            tempMap.put("selected",true);
                        } else {
                            tempMap.put("selected",false);
                        }

                        // This last put replaces the earlier "selected" entry, so the flag alone
                        // decides it.
                        tempMap.put("selected",TextUtils.equals(SYXFlag, "B"));
                        tempMap.put("oldMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceB")));
                        tempMap.put("newMoney",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyB")));
                    }

                    break;
                case "PUName":
                    tempMap.put("value",value);
                    tempMap.put("tel",ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PUTel")));
                    break;
                case "SYX":
                    // 商业险明细逐条直接加入列表，本项自身不加入
                    for (Map<String, Object> SYXMap : mSYXDetail) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type",TYPE_CONTENT);
                        String syxName;
                        if (TextUtils.isEmpty(ComFunc.Obj2Str(SYXMap.get("TypeName")))){
                            syxName = "";
                        } else {
                            syxName = ComFunc.Obj2Str(SYXMap.get("TypeName"));
                        }
                        map.put("title", syxName);
                        String syxCenter;
                        if (TextUtils.isEmpty(ComFunc.Obj2Str(SYXMap.get("Content")))){
                            syxCenter = "";
                        } else {
                            syxCenter = ComFunc.Obj2Str(SYXMap.get("Content"));
                        }
                        map.put("centerValue",syxCenter);
                        // A Price of "120" shows as "￥120"; an empty price shows as an empty
                        // string, not just the currency sign.
                        map.put("value", TextUtils.isEmpty(ComFunc.Obj2Str(SYXMap.get("Price")))? "":"￥" +ComFunc.Obj2Str(SYXMap.get("Price")));
                        mDataList.add(map);
                }
               // Returning null keeps setListView from adding a row for the "SYX" entry itself.
               tempMap = null;
                    break;
                default:
                    tempMap.put("value",value);
            }
            return tempMap;
        }
    }


    public FragCustNewInsuSubmit() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_cust_new_insu_submitted_detail, container, false);
        // initView must run before getInsuInfo, which uses noNetwork and mSwipeview. mActivity is
        // already set, because onAttach comes before onCreateView.
        initView();
        getInsuInfo();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A pull-to-refresh starts the same two-step load as the first display.
        initListener();
    }

    private void initListener() {
        mSwipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getInsuInfo();
            }
        });
    }


    private void initView() {
        noNetwork = (ImageView) view.findViewById(R.id.frag_cust_new_insu_submiited_imageview);
        submittedList = (ListView) view.findViewById(R.id.frag_cust_new_insu_submiited_listview);
        mSwipeview = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_new_insu_submiited_swipe);
    }

    private void getInsuInfo() {
        // A tap during a running load does nothing, so the two requests never overlap with a
        // second chain.
        if (!mAsyncFlag) {
            if (!NetUtils.isConnected(mActivity)) {
                noNetwork.setVisibility(View.VISIBLE);
                // No request is sent here, so mAsyncFlag stays false and a later refresh can try
                // again.
                mSwipeview.setRefreshing(false);
            } else {
                noNetwork.setVisibility(View.GONE);
                Map<String, String> postSet = new HashMap<>();
                // Both requests identify the order by the "ID" of the activity's mInsuInfoMap.
                postSet.put("BxID", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));
                HttpgetInsuInfo httpInfo = new HttpgetInsuInfo();
                httpInfo.setPostData("oalapp_SingleBx3", postSet);
                try {
                    httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                } catch (MalformedURLException e) {
                    mSwipeview.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }
    }


    class HttpgetInsuInfo extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mSwipeview.setRefreshing(true);
            // The flag is raised only once the task actually starts; a malformed URL throws before
            // execute, leaving it unset.
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mActivity.mInsuDetailMap = getXmlData();
                    // The state is parsed from the "State" field and kept on the activity, where
                    // the BXComName row reads it.
                    mActivity.state = ComFunc.Obj2Int(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("State")));
                    boolean SYXAIsEmpty;
                    if (!TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")),"1"))
                        SYXAIsEmpty = true;
                    else
                        SYXAIsEmpty = false;

                    boolean SYXBIsEmpty;
                    if (!TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid")),"1"))
                        SYXBIsEmpty = true;
                    else
                        SYXBIsEmpty = false;

                    // The cases are: neither valid → A; only B valid → B; A valid (with or without
                    // B) → A. The spinner keeps running and mAsyncFlag stays set until the second
                    // reply.
                    if (SYXAIsEmpty && SYXBIsEmpty){
                        getSYXInfo("A");
                    } else if (SYXBIsEmpty == false && SYXAIsEmpty)    {
                        getSYXInfo("B");
                    } else{
                        getSYXInfo("A");
                    }

                } else {
                    // The chain stops here, so the spinner and the busy flag are reset by hand
                    // before the error dialog.
                    mSwipeview.setRefreshing(false);
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(getActivity(),"获取保险信息",ErrorInfo);
                }
            } else {
                mSwipeview.setRefreshing(false);
                mAsyncFlag = false;
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示", "网络连接失败");
            }
        }
    }

    /**
     * Second step of the load; it sends the same BxID with a different command and passes the
     * chosen plan letter to the reply handler.
     */
    private void getSYXInfo(String SYXFlag) {
            if (!NetUtils.isConnected(mActivity)) {
                noNetwork.setVisibility(View.VISIBLE);
                mSwipeview.setRefreshing(false);
                // This ends the chain early, so the flag raised by the first request must be
                // cleared here.
                mAsyncFlag = false;
            } else {
                noNetwork.setVisibility(View.GONE);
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

    class HttpgetSYXDetail extends GetItemsHttpData {

        String SYXFlag;
        public HttpgetSYXDetail(String SYXFlag) {
            this.SYXFlag = SYXFlag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The second reply ends the chain whatever its result, so both are reset before any
            // branch.
            mSwipeview.setRefreshing(false);
            mAsyncFlag = false;
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // Cleared first so items from an earlier load or plan do not pile up.
                    mSYXDetail.clear();
                    mSYXAllDetail = getXmlData();
                    if (TextUtils.equals(SYXFlag, "A")) {
                        for (Map<String, Object> map: mSYXAllDetail) {
                            // A contains test, so a TypeMark of "AB" puts the item in both plans'
                            // lists.
                            if (ComFunc.Obj2Str(map.get("TypeMark")).contains("A")) {
                                mSYXDetail.add(map);
                            }
                        }
                    } else if (TextUtils.equals(SYXFlag,"B")) {
                        for (Map<String, Object> map: mSYXAllDetail) {
                            if (ComFunc.Obj2Str(map.get("TypeMark")).contains("B")) {
                                mSYXDetail.add(map);
                            }
                        }
                    }
                    // The rows must be built before the adapter is made, because it is given
                    // mDataList as filled here.
                    setListView(SYXFlag);
                    setupAdapter();
                } else {
                    mSwipeview.setRefreshing(false);
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(getActivity(),"保险详情", ErrorInfo);
                }
            } else {
                mSwipeview.setRefreshing(false);
                mAsyncFlag = false;
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络连接失败");
            }
        }
    }

    private void setupAdapter() {
        // A new adapter and click listener are installed after every successful load, each over
        // the same mDataList.
        adapter = new AdpFragSubmittedDetail(mActivity,mDataList);
        submittedList.setAdapter(adapter);

        submittedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's "key" chooses the action; rows built for SYX items carry no
                // "key" entry.
                String key = ComFunc.Obj2Str(mDataList.get(position).get("key"));
                switch (key) {
                    case "BXComName" :
                        mActivity.enterDetails = true;
                        // Marks that the user came from this list before asking the activity to
                        // switch to view type 2.
                        mActivity.switchViewType(2);
                        break;
                    case "AddrTitle" :
                        Bundle b = new Bundle();
                        b.putString("AUID",GlobalData.getUserData("UserID"));
                        // Opens the address list for the signed-in user with request code 4, so
                        // the result goes back to the host activity.
                        ComActFun.nextAct4Res(mActivity, ActGeneralReceiptAddressList.class, 4, b);
                        break;
                    case "SANZHEA" :
                        changeSYXInfo("A");
                        break;
                    case "SANZHEB":
                        changeSYXInfo("B");
                        break;

                    case "PUName":
                        final String tel = ComFunc.Obj2Str(mDataList.get(position).get("tel"));
                        // Without a phone number, tapping the salesperson row does nothing.
                        if (!TextUtils.isEmpty(tel)) {
                            ComFunc.showTxtSelDlg(mActivity, "联系" + ComFunc.Obj2Str(mDataList.get(position).get("value")), tel, "取消", "呼叫", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + tel));
                                    // Dials at once via ACTION_CALL, not the dialer, once the user
                                    // picks "呼叫" in the dialog.
                                    startActivity(intent);
                                }
                            });
                        }
                         break;
                }
            }
        });

    }

    /**
     * Reached only from the click listener, which a successful SYX reply installs, so
     * mSYXAllDetail is already loaded.
     */
    private void changeSYXInfo(String SYXFlag) {
        mSYXDetail.clear();
        if (TextUtils.equals(SYXFlag, "A")) {
            for (Map<String, Object> map: mSYXAllDetail) {
                if (ComFunc.Obj2Str(map.get("TypeMark")).contains("A")) {
                    mSYXDetail.add(map);
                }
            }
        } else if (TextUtils.equals(SYXFlag,"B")) {
            for (Map<String, Object> map: mSYXAllDetail) {
                if (ComFunc.Obj2Str(map.get("TypeMark")).contains("B")) {
                    mSYXDetail.add(map);
                }
            }
        }
        setListView(SYXFlag);
        // mDataList is cleared and refilled in place, so the list object given to the adapter is
        // the one that changed.
        adapter.notifyDataSetChanged();
    }

    public void setListView(String SYXFlag){
        // Clearing comes first because getMapData for "SYX" appends to this same list during the
        // loop.
        mDataList.clear();
        for (ToPayInsuDetail aUnit : toPayInsuDetailList) {
            Map<String,Object> resMap = aUnit.getMapData(SYXFlag);
            if (resMap != null)
                mDataList.add(resMap);
        }
    }

    //保存当前 Activity 的实例
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActCustNewInsu; the cast throws for any other activity, and every
        // request and row reads its fields.
        mActivity = (ActCustNewInsu) activity;
    }
}
