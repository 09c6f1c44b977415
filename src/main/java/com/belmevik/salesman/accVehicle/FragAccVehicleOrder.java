/*
 * Shows the claim-order form for one case and submits it as an order. The activity owns a shared
 * row list, mAccDetailsList. On start the fragment fetches the gift amount with a Type 1 lookup,
 * and only then builds the rows from the utils template into that list. It fills the customer rows
 * from mDetailData and binds the rows to an AdpAccVehicleOrder. The button handler reads the
 * amounts at fixed row positions and posts them to oalapp_AddOrderByDsCase. On success it sets
 * case state "7" and switches the activity to view 0, and asyncFlag drops taps while a submit is
 * running.
 */
package com.belmevik.salesman.accVehicle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belmevik.adapter.AdpAccVehicleOrder;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @className FragAccVehicleOrder
 */

public class FragAccVehicleOrder extends BaseFragment {

    private View view;
    private ActSalesAccVehicle mActivity;
    /**
     * Template for the eleven form rows, in display order. Positions matter: initData writes rows
     * 0, 1, 2 and 10, and setGenOrder reads rows 4 to 8 by index, so inserting or reordering an
     * entry shifts those reads. The entries at positions 3 and 9 have an empty title and key and
     * type 0.
     */
    AccVehicleUtils[] utils = new AccVehicleUtils[]{
            new AccVehicleUtils("客户", "AUName", 1),
            new AccVehicleUtils("车牌", "AutoNo", 1),
            new AccVehicleUtils("电话", "cl_ContactTel", 1),
            new AccVehicleUtils("", "", 0),
            new AccVehicleUtils("订单金额", "Money", 3),
            new AccVehicleUtils("配件金额", "PartMoney", 2),
            new AccVehicleUtils("钣金费用", "BJMoney", 2),
            new AccVehicleUtils("油漆费用", "YQMoney", 2),
            new AccVehicleUtils("工时费用", "GSMoney", 2),
            new AccVehicleUtils("", "", 0),
            new AccVehicleUtils("赠送金额", "SendMoney", 3)
    };
    private ListView orderList;
    private Button genOrder;
    /**
     * Gift amount from the Type 1 lookup. It stays null until that request succeeds, and initData
     * shows an empty string in its place when it is null or empty.
     */
    String recordMoney;
    /**
     * True from the submit request's onPreCallBack until its success or failure callback; while it
     * is set, setGenOrder returns at once, so repeated taps send nothing.
     */
    boolean asyncFlag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_sales_acc_vehicle_order, container, false);
        orderList = (ListView) view.findViewById(R.id.sales_acc_vehicle_order_list);
        genOrder = (Button) view.findViewById(R.id.sales_acc_vehicle_gen_order);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls use mActivity and the views, which onAttach and onCreateView set earlier in
        // the fragment lifecycle.
        getRecordTotal();
        initListener();
    }

    private void getRecordTotal() {
        // Without a connection only a dialog is shown and no rows are built here. The list may
        // then stay empty, and setGenOrder's size check blocks submission.
        if (!NetUtils.isConnected(mActivity)) {
            ComFunc.showTxtChkDlg(mActivity, "温馨提示", "网络连接失败");
        } else {
            Map<String, String> postSet;
            postSet = new HashMap<>();
            postSet.put("ID", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ID")));
            postSet.put("Type", "1");
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_GetSendCashCodeInfo3", "DsCaseInfo/API", postSet, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    // The list is built only after this response arrives, so row 10 can hold the
                    // fetched amount. On failure this fragment adds no rows.
                    recordMoney = ComFunc.Obj2Str(mData.get("Money"));
                    setupListView();
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    ComFunc.showTxtChkDlg(mActivity, "理赔订单", ErrorInfo);
                }
            }));
        }
    }

    private void setupListView() {
        // Rows are added only when the activity's shared list is empty, so a recreated fragment
        // reuses the existing row maps and their stored values instead of appending a second set
        // of eleven. The loop is the if's only body.
        if (mActivity.mAccDetailsList.size() == 0)
            for (AccVehicleUtils tempSet : utils) {
                Map<String, Object> tempMap = tempSet.getMap();
                mActivity.mAccDetailsList.add(tempMap);
            }
        // Runs on every build and overwrites rows 0, 1, 2 and 10 with the current detail data and
        // the fetched amount.
        initData();
        if (orderList != null) {
            orderList.setAdapter(new AdpAccVehicleOrder(mActivity, mActivity.mAccDetailsList));
            orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }
    }

    private void initData() {
        mActivity.mAccDetailsList.get(0).put("value", mActivity.mDetailData.get("cl_Contact"));
        mActivity.mAccDetailsList.get(1).put("value", mActivity.mDetailData.get("cl_AutoNO"));
        mActivity.mAccDetailsList.get(2).put("value", mActivity.mDetailData.get("cl_ContactTel"));
        // Example: a response Money of "50" puts "50" into row 10, while a null or empty
        // recordMoney puts "" there.
        mActivity.mAccDetailsList.get(10).put("value",TextUtils.isEmpty(recordMoney) ? "" : recordMoney);
    }

    private void initListener() {
        genOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGenOrder();
            }
        });
    }

    private void setGenOrder() {
        if (asyncFlag) return;
        // mAccDetailsList is filled only in setupListView, so if the lookup never succeeded it
        // holds fewer than eleven rows and the index reads below would throw
        // IndexOutOfBoundsException. This check shows a dialog instead.
        if (mActivity.mAccDetailsList.size() < utils.length) {
            ComFunc.showTxtChkDlg(mActivity, "理赔订单", "请填写订单金额");
            return;
        }
        Map<String, String> postSet;
        postSet = new HashMap<>();
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        postSet.put("AUID", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AuId")));
        postSet.put("PUID", GlobalData.getUserData("UserID"));
        postSet.put("AUName", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AuName")));
        postSet.put("PUName", GlobalData.getUserData("RealName"));
        postSet.put("BUName", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_BuName")));
        postSet.put("AUTel", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ContactTel")));
        // Row 4 holds the order total. Its value entry is read here but never set anywhere in this
        // class.
        String totalMoney = ComFunc.Obj2Str(mActivity.mAccDetailsList.get(4).get("value"));
        postSet.put("Money", totalMoney);
        postSet.put("AutoNo", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AutoNO")));
        postSet.put("DSID", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ID")));
        String partMoney = ComFunc.Obj2Str(mActivity.mAccDetailsList.get(5).get("value"));
        // A blank component amount is sent as "0", so an empty row 6 gives BJMoney="0". The total
        // has no such default and is checked below instead.
        if (TextUtils.isEmpty(partMoney)) partMoney = "0";
        postSet.put("PartMoney", partMoney);
        String BJMoney = ComFunc.Obj2Str(mActivity.mAccDetailsList.get(6).get("value"));
        if (TextUtils.isEmpty(BJMoney)) BJMoney = "0";
        postSet.put("BJMoney", BJMoney);
        String YQMoney = ComFunc.Obj2Str(mActivity.mAccDetailsList.get(7).get("value"));
        if (TextUtils.isEmpty(YQMoney)) YQMoney = "0";
        postSet.put("YQMoney", YQMoney);
        String GSMoney = ComFunc.Obj2Str(mActivity.mAccDetailsList.get(8).get("value"));
        if (TextUtils.isEmpty(GSMoney)) GSMoney = "0";
        postSet.put("GSMoney", GSMoney);
        // The whole request map is built before this check, so an empty total only shows the
        // dialog and the map is dropped.
        if (TextUtils.isEmpty(totalMoney)) {
            ComFunc.showTxtChkDlg(mActivity, "理赔订单", "请填写订单金额");
        } else {
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_AddOrderByDsCase", "Order/API", postSet, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    // The guard goes up when the task starts, not at the tap itself.
                    asyncFlag = true;
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    asyncFlag = false;
                    ToastUtil.showToast(mActivity, "生成订单成功");
                    // Both the state change and the view switch go through the host activity.
                    mActivity.modifyAccVehicleState("7");
                    mActivity.switchViewType(0);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    asyncFlag = false;
                    ComFunc.showTxtChkDlg(mActivity, "理赔订单", ErrorInfo);
                }
            }));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActSalesAccVehicle or this cast throws ClassCastException. Every method
        // here reads that activity's mDetailData or mAccDetailsList.
        mActivity = (ActSalesAccVehicle) activity;
    }

    /**
     * One form row: a title, a request key and a type number, turned into the map form the adapter
     * list holds.
     */
    class AccVehicleUtils {
        String mKey, mTitle;
        int mType;

        /**
         * The arguments come in the order title, key, type; the template array above follows that
         * order.
         */
        public AccVehicleUtils(String title, String key, int type) {
            mKey = key;
            mType = type;
            mTitle = title;
        }

        /**
         * Each call returns a new HashMap, so every row in the shared list is its own mutable map,
         * which later gains a value entry.
         */
        public Map<String, Object> getMap() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("key", mKey);
            tempMap.put("title", mTitle);
            tempMap.put("type", mType);
            return tempMap;
        }
    }
}
