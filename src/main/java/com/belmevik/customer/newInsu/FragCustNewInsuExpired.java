/*
 * Shows the details of one insurance policy as a list of typed rows, fetched through two chained
 * requests. getInsuInfo sends the policy ID from the host's mInsuInfoMap. On success,
 * HttpgetInsuInfo stores the result in the host's mInsuDetailMap and starts GetBxCouponsList,
 * whose HttpgetBxCouponsList stores the coupon list and calls setListView. setListView turns the
 * fixed toPayInsuDetailList template into row maps through ToPayInsuDetail.getMapData, reading
 * both fetched results. mAsyncFlag marks the chain as running from the first request's start to
 * the end of the second, so a pull-to-refresh does not start a second chain on top of it.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpFragExpiredDetail;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustNewInsuExpired extends Fragment {
    /**
     * Row-type codes, stored under "type" in each row map for AdpFragExpiredDetail; several
     * template entries share a code.
     */
    private static final int TITLE = 0;
    private static final int INSU_NAME = 1;
    private static final int SANZHE_INSU = 2;
    private static final int USER_INFO = 3;
    private static final int TYPE_CONTENT = 4;
    private static final int TYPE_ADDR_TITLE = 5;
    private static final int TYPE_ADDR = 6;
    ActCustNewInsu mActivity;
    private View view;
    private ListView listView;
    private ImageView noNetwork;
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeview;
    /**
     * Set in HttpgetInsuInfo.onPreExecute and cleared when the coupon request finishes or an
     * earlier step fails.
     */
    boolean mAsyncFlag;
    AdpFragExpiredDetail adapter;
    /**
     * Stays null until the coupon request succeeds; getMapData iterates it for the YHQ row.
     */
    List<Map<String, Object>> mBxCouponsList;
    /**
     * Rows appear in the order of this array. Each entry names the field key, its label and its
     * row type, and the TITLE entries act as separators. getMapData may drop an entry by returning
     * null or expand one into several rows.
     */
    protected ToPayInsuDetail[] toPayInsuDetailList = {
            new ToPayInsuDetail("BXComName", "保险标题", INSU_NAME),
            new ToPayInsuDetail("", "", TITLE),
            new ToPayInsuDetail("LPN", "车牌号", USER_INFO),
            new ToPayInsuDetail("PUName", "业务员", USER_INFO),
            new ToPayInsuDetail("StartTime", "生效日期", USER_INFO),
            new ToPayInsuDetail("", "", TITLE),
            new ToPayInsuDetail("SANZHEA", "保险A", SANZHE_INSU),
            new ToPayInsuDetail("SANZHEB", "保险B", SANZHE_INSU),
            new ToPayInsuDetail("", "", TITLE),
            new ToPayInsuDetail("ReceiveGift", "获赠礼品", USER_INFO),
            new ToPayInsuDetail("YHQ", "优惠券", TYPE_CONTENT),
            new ToPayInsuDetail("", "", TITLE),
            new ToPayInsuDetail("AddrTitle", "收货地址", TYPE_ADDR_TITLE),
            new ToPayInsuDetail("Addr", "", TYPE_ADDR)
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_cust_new_insu_expired_detail, container, false);
        initView();
        // Called from onCreateView, which runs after onAttach, so mActivity is already set when
        // the network check and the ID lookup use it.
        getInsuInfo();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh listener is registered only here, after the first load has already started
        // from onCreateView.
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
        listView = (ListView) view.findViewById(R.id.frag_cust_new_insu_expired_listview);
        noNetwork = (ImageView) view.findViewById(R.id.frag_cust_new_insu_expired_imageview);
        mSwipeview = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_new_insu_expired_swipe);
    }

    private void getInsuInfo() {
        // Skips the request while a previous chain is still running. With no network the flag is
        // not set and the spinner is turned off.
        if (!mAsyncFlag) {
            if (!NetUtils.isConnected(mActivity)) {
                mSwipeview.setRefreshing(false);
                noNetwork.setVisibility(View.VISIBLE);
            } else {
                noNetwork.setVisibility(View.GONE);
                Map<String, String> postSet = new HashMap<>();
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

    /**
     * Second step of the chain, started from HttpgetInsuInfo once mInsuDetailMap is filled; it
     * sends the same policy ID. With no network it clears mAsyncFlag itself, because no request
     * will end the chain.
     */
    private void GetBxCouponsList() {
        if (!NetUtils.isConnected(mActivity)) {
            mAsyncFlag = false;
            mSwipeview.setRefreshing(false);
            noNetwork.setVisibility(View.VISIBLE);
        } else {
            noNetwork.setVisibility(View.GONE);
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
     * Must run after both requests, since getMapData reads mInsuDetailMap and loops over
     * mBxCouponsList. Each call clears the list and rebuilds it with a fresh adapter, adding every
     * non-null map in template order. The YHQ entry adds its coupon rows to mDataList from inside
     * getMapData, so they land at that entry's position.
     */
    public void setListView() {
        mDataList.clear();
        for (ToPayInsuDetail aUnit : toPayInsuDetailList) {
            Map<String, Object> resMap = aUnit.getMapData();
            if (resMap != null) {
                mDataList.add(resMap);
            }
        }
        adapter = new AdpFragExpiredDetail(mActivity, mDataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the BXComName row reacts. It sets enterDetails on the host and switches the
                // host to view type 2.
                String key = ComFunc.Obj2Str(mDataList.get(position).get("key"));
                switch (key) {
                    case "BXComName":
                        mActivity.enterDetails = true;
                        mActivity.switchViewType(2);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActCustNewInsu) activity;
    }


    /**
     * One template entry: a field key into the host's detail map, a display label and a row type.
     */
    public class ToPayInsuDetail {
        public String mkey;
        public String mTitle;
        public int mType;
        public Map<String, String> subMap;

        public ToPayInsuDetail(String key, String title, int type) {
            mkey = key;
            mTitle = title;
            mType = type;
        }

        /**
         * Builds one row from the host's mInsuDetailMap, always with key, title and type, while
         * the switch adds fields per key. Returning null leaves the row out.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("key", mkey);
            tempMap.put("title", mTitle);
            tempMap.put("type", mType);
            String value = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get(mkey));
            switch (mkey) {
                case "BXComName":
                    tempMap.put("value", value);
                    tempMap.put("state", mActivity.state);
                    tempMap.put("CreateTime", ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("CreateTime")));
                    tempMap.put("BXComCode", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BXComCode")));
                    break;
                case "SANZHEA":
                    // A SANZHEA row with no TotalPriceA is dropped. Otherwise "value" is set only
                    // from a non-empty AInfo, and the row carries TotalPriceA as oldMoney and
                    // SSMoneyA as newMoney. SANZHEB follows the same rule with its B fields.
                    if (ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceA")).isEmpty()) {
                        tempMap = null;
                        break;
                    }
                    String aInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AInfo"));
                    if (!aInfo.isEmpty()) {
                        tempMap.put("value", aInfo);
                    }
                    tempMap.put("oldMoney", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceA")));
                    tempMap.put("newMoney", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyA")));
                    break;
                case "SANZHEB":
                    if (ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceB")).isEmpty()) {
                        tempMap = null;
                        break;
                    }
                    String bInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BInfo"));
                    if (!bInfo.isEmpty()) {
                        tempMap.put("value", bInfo);
                    }
                    tempMap.put("oldMoney", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("TotalPriceB")));
                    tempMap.put("newMoney", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SSMoneyB")));
                    break;
                case "PUName":
                    tempMap.put("value", value);
                    tempMap.put("tel", ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("PUTel")));
                    break;
                case "YHQ":
                    // Adds one TYPE_CONTENT row per coupon straight into mDataList and returns
                    // null, so the YHQ placeholder itself is not shown. Example: a coupon with
                    // SendCount 2 and Price 50 gives centerValue "X2" and value "￥50". Two coupons
                    // give two rows between the ReceiveGift row and the next separator.
                    for (Map<String, Object> SYXMap : mBxCouponsList) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", TYPE_CONTENT);
                        map.put("title", SYXMap.get("Title"));
                        map.put("centerValue", "X" + SYXMap.get("SendCount"));
                        map.put("value", ComFunc.Obj2Str("￥" + SYXMap.get("Price")));
                        mDataList.add(map);
                    }
                    return null;
                case "ReceiveGift":
                    // ReceiveGift keeps only key, title and type, with no "value".
                    break;
                case "Addr":
                    // Replaces the empty label with the contact name and carries the phone number
                    // and address.
                    tempMap.put("title", mActivity.mInsuDetailMap.get("PSContact"));
                    tempMap.put("tel", mActivity.mInsuDetailMap.get("PSTel"));
                    tempMap.put("value", mActivity.mInsuDetailMap.get("PSAddr"));
                    break;
                default:
                    tempMap.put("value", value);
                    break;
            }
            return tempMap;
        }
    }

    //获取保险信息 ：Bx
    class HttpgetInsuInfo extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            // First request of the chain; it marks the chain as running before the request is
            // sent.
            mSwipeview.setRefreshing(true);
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the policy detail goes to the host and the chain moves on, leaving
            // mAsyncFlag and the spinner on. Both failure paths clear them and show a dialog.
            if (result) {
                if (this.ErrorCode == 0) {
                    mActivity.mInsuDetailMap = getXmlData();
                    GetBxCouponsList();
                } else {
                    mAsyncFlag = false;
                    mSwipeview.setRefreshing(false);
                    ComFunc.showTxtChkDlg(getActivity(), "获取保险信息", ErrorInfo);
                }
            } else {
                mAsyncFlag = false;
                mSwipeview.setRefreshing(false);
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络连接失败");
            }
        }
    }

    //获取赠送优惠券：GetBxCouponsList
    class HttpgetBxCouponsList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean result) {
            // mAsyncFlag is cleared in every branch, and only a successful result rebuilds the
            // list, so a failed refresh keeps the previous rows.
            mSwipeview.setRefreshing(false);
            if (result) {
                if (this.ErrorCode == 0) {
                    mAsyncFlag = false;
                    mBxCouponsList = getXmlData();
                    setListView();
                } else {
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(getActivity(), "获取保险信息", ErrorInfo);
                }
            } else {
                mAsyncFlag = false;
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络连接失败");
            }
        }
    }
}
