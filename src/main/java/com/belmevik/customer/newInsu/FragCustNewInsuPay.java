/*
 * Shows the payment step of a new insurance order: the company name and amount come from the host
 * activity's insurance map, and a three-row list of payment methods marks the tapped row as
 * selected. The pay button starts an Alipay or WeChat payment for the selected row. Alipay reports
 * back through a Handler message and WeChat through listeners set on a shared result listener. On
 * success both paths call onPayFin, which asks the host activity to switch view. onAttach must run
 * before onActivityCreated, because setup reads the host activity's maps.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.alipay.NewAliPay;
import com.belmevik.alipay.PayResult;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.NewWXPay;
import com.belmevik.userapp.wxapi.WXResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustNewInsuPay extends Fragment {
    /**
     * handleMessage acts only on messages whose what equals this value; any other message is
     * ignored.
     */
    private static final int ALI_SDK_PAY_FLAG = 1;
    SwipeRefreshLayout mSwipeView = null;
    private TextView mTextPayProject, mTextPayMoney;
    private ListView mListView;
    private Button mBtnPay;
    private String mProjectStr = "";
    private String mPayMoneyStr = "";
    List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    SimpleAdapter adapter;
    /**
     * Index into insuPayList of the chosen payment method, 0 (Alipay) by default; row taps set it,
     * and payInsuMoney and setListData read it.
     */
    int payFlag = 0;

    ActCustNewInsu mActivity = null;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; msg.obj must be the raw result String that PayResult parses.
     */
    private Handler mAliHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG:
                    //处理支付结果
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(getActivity(), "支付成功");
                        onPayFin();
                    } else {
                        // Only "9000" counts as paid and moves the flow on; "8000" only shows a
                        // still-being-confirmed toast and leaves the view as it is, and any other
                        // status shows a failure toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(getActivity(), "支付结果确认中");
                        } else {
                            ToastUtil.showToast(getActivity(), "支付失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.frag_cust_insu_pay, container, false);

        mTextPayProject = (TextView) thisView.findViewById(R.id.frag_cust_new_insu_pay_tv_pay_project);
        mTextPayMoney = (TextView) thisView.findViewById(R.id.frag_cust_new_insu_pay_tv_pay_money);
        mListView = (ListView) thisView.findViewById(R.id.frag_cust_new_insu_pay_listview);
        mBtnPay = (Button) thisView.findViewById(R.id.frag_cust_new_insu_pay_btn);
        mSwipeView = (SwipeRefreshLayout) thisView.findViewById(R.id.frag_cust_new_insu_pay_swipe);

        return thisView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh is turned off; the swipe view serves only as a busy spinner while a
        // WeChat payment runs.
        mSwipeView.setEnabled(false);

        // Fills mDataList before setupBtn builds the adapter, so the list starts with all three
        // rows and row 0 checked.
        setListData();
        setupBtn();
    }

    private void setupBtn() {
        if (mTextPayProject != null) {
            // A missing or empty value falls back to " 暂无 "; for example, a blank BXCompany gives
            // the label "支付项目： 暂无 ", and the same string is then passed into the payment calls.
            mProjectStr = ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("BXCompany")).isEmpty() ? " 暂无 " : ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("BXCompany"));
            mTextPayProject.setText("支付项目：" + mProjectStr);
        }

        if (mTextPayMoney != null) {
            mPayMoneyStr = ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("SSPrice")).isEmpty() ? " 暂无 " : ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("SSPrice"));
            mTextPayMoney.setText("需支付：" + mPayMoneyStr);
        }

        if (mListView != null) {
            // The adapter holds a reference to mDataList, so row changes only appear after
            // notifyDataSetChanged; the keys Icon, Pay, Prompt and Select feed the four row views
            // in that order.
            adapter = new SimpleAdapter(getActivity(), mDataList, R.layout.listlay_insurance_pay_item,
                    new String[]{"Icon", "Pay", "Prompt", "Select"},
                    new int[]{R.id.listlay_insurance_pay_item_img_icn, R.id.listlay_insurance_pay_item_tv_pay,
                            R.id.listlay_insurance_pay_item_tv_prompt, R.id.listlay_insurance_pay_item_ibtn_check});
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(onItemClickListener);
        }


        if (mBtnPay != null) {
            mBtnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payInsuMoney();
                }
            });
        }
    }

    private void payInsuMoney() {
        switch (payFlag) {
            case 0:
                // The result comes back later as a message to mAliHander, not as a return value.
                NewAliPay.Pay(getActivity(), mAliHander,
                        ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")), mProjectStr, mActivity.mStrLPN + "投保" + mProjectStr, mPayMoneyStr, "0", "", "0");
                break;
            case 1:
                mSwipeView.setRefreshing(true);
                // The success and failure callbacks are set on the shared singleton before
                // NewWXPay.Pay runs, so they are in place when WeChat reports; each one stops the
                // spinner started above.
                WXResultListener.getInstance().setResultListener(new SimpleFuncListener() {
                    public void run() {
                        mSwipeView.setRefreshing(false);
                        onPayFin();
                    }
                }, new SimpleFuncListener() {
                    @Override
                    public void run() {
                        mSwipeView.setRefreshing(false);
                        ToastUtil.showToast(getActivity(), "支付失败");
                    }
                });

                // The listener passed here only stops the spinner; moving to the next view is left
                // to the success listener set above.
                NewWXPay.Pay(getActivity(), ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")),
                        ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("LPN")) + "投保" + mProjectStr, mPayMoneyStr,
                        new SimpleFuncListener() {
                            public void run() {
                                mSwipeView.setRefreshing(false);
                            }
                        }, "0", "", "0");
                break;
            default:
                break;
        }
    }

    private void onPayFin() {
        mActivity.switchViewType(1);
    }

    /**
     * Tapping row n sets payFlag to n and rebuilds the list; for example, tapping row 1 gives row
     * 1 the checked drawable and rows 0 and 2 the unchecked one.
     */
    private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            payFlag = position;
            // The clear must come first, because setListData appends three rows and then marks
            // indices 0 to 2; without it each tap would add three more rows and the marks would
            // land on the old rows.
            mDataList.clear();
            setListData();
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * The order of this array fixes what payFlag means: index 0 is Alipay, 1 is WeChat and 2 is
     * bank card.
     */
    private InsuPayUnit insuPayList[] = new InsuPayUnit[]{
            new InsuPayUnit("拥有支付宝账号用户", "支付宝", R.drawable.img_insurance_alipay),
            new InsuPayUnit("推荐安装微信5.0以上用户", "微信支付", R.drawable.img_insurance_wechat),
            new InsuPayUnit("支持银行卡信用卡快捷支付", "银行卡支付", R.drawable.img_insurance_bankcard)
    };

    class InsuPayUnit {
        String mPrompt;
        String mPay;
        int mIcon;

        public InsuPayUnit(String thisPrompt, String thisPayName, int thisIcon) {
            mPrompt = thisPrompt;
            mPay = thisPayName;
            mIcon = thisIcon;
        }

        /**
         * Returns a new map on each call, so setListData can add the Select key without changing
         * the unit.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempSet = new HashMap<String, Object>();
            tempSet.put("Icon", mIcon);
            tempSet.put("Pay", mPay);
            tempSet.put("Prompt", mPrompt);
            return tempSet;
        }
    }


    private void setListData() {
        for (InsuPayUnit temp : insuPayList) {
            mDataList.add(temp.getMapData());
        }
        // Indices 0 to 2 are the rows just added only if mDataList was empty before the loop
        // above.
        for (int i = 0; i < insuPayList.length; ++i) {
            mDataList.get(i).put("Select", i == payFlag ? R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not ActCustNewInsu; mActivity must be
        // set here before setupBtn and payInsuMoney read its fields.
        mActivity = (ActCustNewInsu) activity;
    }
}
