/*
 * Sends a cash gift for the current case and lists the earlier gifts. On start it fetches the gift
 * records with a Type 2 lookup, drops entries whose Money is blank, and either hides the record
 * section or lists Money and Time. The send button validates the typed amount and asks for
 * confirmation. It then chains two requests: oalapp_BuildShareInfo returns a ShareString, which
 * becomes the UserCode of the oalapp_DsSendCashCode3 post. On success the case state becomes "6"
 * and the activity switches to view 1.
 */
package com.belmevik.salesman.accVehicle;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @className FragAccVehicleSend
 */

public class FragAccVehicleSend extends BaseFragment {

    private View view;
    private ActSalesAccVehicle mActivity;
    private EditText sendMoney;
    private ListView sendRecord;
    private TextView sendBtn;
    /**
     * Records from the Type 2 lookup once blank-Money entries are removed; this same list object
     * is handed to the SimpleAdapter.
     */
    List<Map<String, Object>> mDataRecordList;
    private LinearLayout sendRecordll;
    /**
     * Amount text captured at the tap. It is kept in a field because it is used only after the
     * share-info request returns, two callbacks later.
     */
    private String money;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_sales_acc_vehicle_send, container, false);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    private void initData() {
        getRecordList();
    }

    private void getRecordList() {
        if (!NetUtils.isConnected(mActivity)) {
            ComFunc.showTxtChkDlg(mActivity, "温馨提示", "网络连接失败");
        } else {
            Map<String, String> postSet;
            postSet = new HashMap<>();
            postSet.put("ID", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ID")));
            // Same endpoint and ID as the order screen's lookup, but with Type 2 and a list
            // response, giving this case's gift records.
            postSet.put("Type", "2");
            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetSendCashCodeInfo3", "DsCaseInfo/API", postSet, new HttpItemsAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                }

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {
                    mDataRecordList = mDataList;
                    for (int i = 0; i < mDataRecordList.size(); i++) {
                        // Money is trimmed first, so a whitespace-only amount counts as blank.
                        // Example: with Money values " " and "20", index 0 is removed and i steps
                        // back to 0. "20" now sits at index 0 and is kept, leaving one record.
                        if (TextUtils.isEmpty(ComFunc.Obj2Str(mDataRecordList.get(i).get("Money")).trim())) {
                            mDataRecordList.remove(i);
                            // recheck the element that moved into this index
                            i--;
                        }
                    }
                    // When no records remain the whole record section is hidden; otherwise each
                    // row shows Money in the left view and Time in the right.
                    if (mDataRecordList.size() == 0) sendRecordll.setVisibility(View.GONE);
                    else {
                        sendRecordll.setVisibility(View.VISIBLE);
                        sendRecord.setAdapter(new SimpleAdapter(mActivity, mDataRecordList, R.layout.custom_simple_list_item_2, new String[]{"Money", "Time"}, new int[]{R.id.custom_simple_item_left, R.id.custom_simple_item_right}));
                    }
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    ComFunc.showTxtChkDlg(mActivity, "赠送", ErrorInfo);
                }
            }));
        }
    }

    private void initView() {
        sendMoney = (EditText) view.findViewById(R.id.acc_vehicle_send_money);
        sendRecord = (ListView) view.findViewById(R.id.acc_vehicle_send_record_lv);
        sendRecordll = (LinearLayout) view.findViewById(R.id.acc_vehicle_send_record_ll);
        sendBtn = (TextView) view.findViewById(R.id.acc_vehicle_send_btn);
    }

    private void initListener() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                money = sendMoney.getText().toString();
                // The checks run in order: empty text first, then any amount that Obj2Int turns
                // into 0 or less, such as "0". Only input that passes both reaches the confirm
                // dialog.
                if (TextUtils.isEmpty(money)) {
                    ComFunc.showTxtChkDlg(mActivity, "赠送", "赠送金额不能为空");
                } else if (ComFunc.Obj2Int(money) <= 0) {
                    ComFunc.showTxtChkDlg(mActivity, "赠送", "赠送金额需大于0");
                } else
                    ComFunc.showTxtSelDlg(mActivity, "赠送", "确定赠送吗?", "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            // The gift itself is posted only after this share-info request
                            // succeeds.
                            getShareInfo();
                        }
                    });
            }
        });
    }

    private void getShareInfo() {
        Map<String, String> postSet;
        postSet = new HashMap<>();
        // AUID here is the logged-in user's UserID, while setSendMoney sends the case customer's
        // cl_AuId under the same key.
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_BuildShareInfo", "CarUser/API", postSet, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // Hands the share response on, so its ShareString becomes the gift's UserCode.
                setSendMoney(money, mData);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                ComFunc.showTxtChkDlg(mActivity, "温馨提示", ErrorInfo);
            }
        }));
    }

    private void setSendMoney(String money, Map<String, Object> map) {
        Map<String, String> postSet;
        postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AuId")));
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        postSet.put("PUID", GlobalData.getUserData("UserID"));
        postSet.put("AUName", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AuName")));
        postSet.put("AUTel", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ContactTel")));
        postSet.put("BUName", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_BuName")));
        postSet.put("PUName", GlobalData.getUserData("RealName"));
        // The amount is sent as typed, not as the integer that validation converted it to.
        postSet.put("Money", money);
        postSet.put("DSID", ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ID")));
        postSet.put("UserCode", ComFunc.Obj2Str(map.get("ShareString")));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_DsSendCashCode3", "DsCaseInfo/API", postSet, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                ToastUtil.showToast(mActivity, "赠送成功");
                // Both the state change and the view switch go through the host activity.
                mActivity.modifyAccVehicleState("6");
                mActivity.switchViewType(1);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                ComFunc.showTxtChkDlg(mActivity, "赠送", ErrorInfo);
            }
        }));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActSalesAccVehicle or this cast throws ClassCastException. The requests
        // read its mDetailData for the case and customer fields.
        mActivity = (ActSalesAccVehicle) activity;
    }
}
