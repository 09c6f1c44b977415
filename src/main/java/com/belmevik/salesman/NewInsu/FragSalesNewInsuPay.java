/*
 * Shows a payment screen for a vehicle insurance order. It offers up to two priced coverage
 * options (A and B) and a list of three payment methods. It then charges the chosen price through
 * Alipay, WeChat or a bank card screen. Two shared indexes drive everything: mInsuSelect, for the
 * option, is set in onCreate and changed by the option rows; payFlag, for the method, is changed
 * by list taps. The payment button reads both. A successful Alipay or WeChat payment ends in
 * onPayFin, which opens the success screen and closes the host activity.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.alipay.NewAliPay;
import com.belmevik.alipay.PayResult;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.newInsu.ActCustNewInsu;
import com.belmevik.general.PaySuccessActivity;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.unionpay.UnionOldPayActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.NewWXPay;
import com.belmevik.userapp.wxapi.WXResultListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesNewInsuPay extends Fragment {

    /**
     * The keys map in order to the ten newInstance parameters, and onCreate reads them back with
     * the same keys, so both methods must stay in step when a parameter is added or moved.
     */
    final static String ARG_PARAM1 = "PARAM1";
    final static String ARG_PARAM2 = "PARAM2";
    final static String ARG_PARAM3 = "PARAM3";
    final static String ARG_PARAM4 = "PARAM4";
    final static String ARG_PARAM5 = "PARAM5";
    final static String ARG_PARAM6 = "PARAM6";
    final static String ARG_PARAM7 = "PARAM7";
    final static String ARG_PARAM8 = "PARAM8";
    final static String ARG_PARAM9 = "PARAM9";
    final static String ARG_PARAM10= "PARAM10";

    /**
     * Passed through unchanged to the bank card screen and to the success screen.
     */
    String mPayType;
    String mBxCompany = "";
    String mSSPriceA;
    String mSSInfoA;
    String mSSPriceB;
    String mSSInfoB;
    String mBxId;
    /**
     * Set from the chosen price only after payInsuMoney passes its selection check, and later read
     * by onPayFin for the success screen.
     */
    String mPayMoney = "";
    String mPayTime = "";
    String mUserID = "";
    String mStrLPN;
    String mStrStartTime;

    /**
     * 0 means option A, 1 means option B, and -1 means neither option has a price. It controls
     * which icon is checked and which price is charged, and it is also sent as the string "0" or
     * "1" with every payment request.
     */
    int mInsuSelect = 0;

    SwipeRefreshLayout mSwipeView = null;

    private LinearLayout mLineLayInsuA = null;
    private LinearLayout mLineLayInsuB = null;
    private TextView mTextPayProTitle = null;
    private TextView mTextPayProValue = null;
    private TextView mTextPayMoneyATitle = null;
    private TextView mTextPayMoneyAValue = null;
    private TextView mTextPayMoneyBTitle = null;
    private TextView mTextPayMoneyBValue = null;
    private ImageView mImagePayMoneyAIcon = null;
    private ImageView mImagePayMoneyBIcon = null;

    private ListView mListView = null;
    private Button mBtnPay = null;
    /**
     * Filled in by setupBtn, so the Alipay request depends on setupBtn having run before the pay
     * button is pressed.
     */
    private String mProjectStr = "";

    SimpleAdapter adapter = null;
    /**
     * Holds one map per payment method in insuPayList order, so a row's position equals the
     * payFlag value it selects. The adapter shares this list, so refilling it in place updates the
     * screen.
     */
    List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();

    /**
     * Every value is stored as a string; an empty price later hides that option's row.
     */
    public static FragSalesNewInsuPay newInstance(String payType, String bxComp, String sPriceA, String sInfoA,
                                                  String sPriceB, String sInfoB, String bxId, String LPN, String Starttime, String userID) {
        FragSalesNewInsuPay fragment = new FragSalesNewInsuPay();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, payType);
        args.putString(ARG_PARAM2, bxComp);
        args.putString(ARG_PARAM3, sPriceA);
        args.putString(ARG_PARAM4, sInfoA);

        args.putString(ARG_PARAM5, sPriceB);
        args.putString(ARG_PARAM6, sInfoB);

        args.putString(ARG_PARAM7, bxId);
        args.putString(ARG_PARAM8, LPN);
        args.putString(ARG_PARAM9, Starttime);
        args.putString(ARG_PARAM10, userID);
        fragment.setArguments(args);
        return fragment;
    }

    public FragSalesNewInsuPay() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty-string defaults keep the isEmpty checks in this file from seeing null when a
        // key is absent or null. If no arguments were set at all, the fields stay null.
        if (getArguments() != null) {
            mPayType = getArguments().getString(ARG_PARAM1, "");
            mBxCompany = getArguments().getString(ARG_PARAM2, "");

            mSSPriceA = getArguments().getString(ARG_PARAM3, "");
            mSSInfoA = getArguments().getString(ARG_PARAM4, "");

            mSSPriceB = getArguments().getString(ARG_PARAM5, "");
            mSSInfoB = getArguments().getString(ARG_PARAM6, "");

            mBxId = getArguments().getString(ARG_PARAM7, "");
            mStrLPN = getArguments().getString(ARG_PARAM8, "");
            mStrStartTime = getArguments().getString(ARG_PARAM9, "");
            mUserID = getArguments().getString(ARG_PARAM10, "");

            // Preselects the first option that has a price. For example, priceA "" and priceB
            // "120" give mInsuSelect 1, so option B starts checked.
            if (!mSSPriceA.isEmpty()) {
                mInsuSelect = 0;
            } else if (!mSSPriceB.isEmpty()) {
                mInsuSelect = 1;
            } else {
                mInsuSelect = -1;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_sales_new_insu_pay, container, false);

        mLineLayInsuA = (LinearLayout)view.findViewById(R.id.frag_sales_new_insu_pay_llay_insua);
        mLineLayInsuB = (LinearLayout)view.findViewById(R.id.frag_sales_new_insu_pay_llay_insub);
        mTextPayProTitle = (TextView)view.findViewById(R.id.frag_sales_new_insu_pay_project_title);
        mTextPayProValue = (TextView)view.findViewById(R.id.frag_sales_new_insu_pay_project_value);

        mImagePayMoneyAIcon = (ImageView)view.findViewById(R.id.frag_sales_new_insu_pay_insua_ibtn);
        mTextPayMoneyATitle = (TextView)view.findViewById(R.id.frag_sales_new_insu_pay_insua_tv_title);
        mTextPayMoneyAValue = (TextView)view.findViewById(R.id.frag_sales_new_insu_pay_insua_tv_value);

        mImagePayMoneyBIcon = (ImageView)view.findViewById(R.id.frag_sales_new_insu_pay_insub_ibtn);
        mTextPayMoneyBTitle = (TextView)view.findViewById(R.id.frag_sales_new_insu_pay_insub_tv_title);
        mTextPayMoneyBValue = (TextView)view.findViewById(R.id.frag_sales_new_insu_pay_insub_tv_value);

        mListView = (ListView)view.findViewById(R.id.frag_sales_new_insu_pay_listview);
        mBtnPay = (Button)view.findViewById(R.id.frag_sales_new_insu_pay_btn_bottom);
        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_sales_new_insu_pay_swipe);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh is turned off; the layout is used only as a busy spinner during WeChat
        // payment.
        mSwipeView.setEnabled(false);
        // setListData must run before setupBtn, so the adapter built there already sees the three
        // payment rows.
        setListData();
        setupBtn();
    }

    private void setupBtn() {

        if (mTextPayProTitle != null)
            mTextPayProTitle.setText("支付项目：");

        if (mTextPayProValue != null) {
            // The same fallback label is used again in onPayFin, so the project row and the
            // success screen agree.
            mProjectStr = mBxCompany.isEmpty() ? " 暂无 " : mBxCompany;
            mTextPayProValue.setText(mProjectStr);
        }

        setupImageButton();

        // A row becomes clickable only if its option has a price. With an empty price the row is
        // hidden, so the user cannot select an option that cannot be charged.
        if (!mSSPriceA.isEmpty()) {
            if (mTextPayMoneyATitle != null)
                mTextPayMoneyATitle.setText("三者险" + mSSInfoA);
            if (mTextPayMoneyAValue != null)
                mTextPayMoneyAValue.setText(mSSPriceA + "元");
            mLineLayInsuA.setOnClickListener(iconAListener);
        }
        else {
            if (mLineLayInsuA != null)
                mLineLayInsuA.setVisibility(View.GONE);
        }

        if (!mSSPriceB.isEmpty()) {
            if (mTextPayMoneyBTitle != null)
                mTextPayMoneyBTitle.setText("三者险" + mSSInfoB);
            if (mTextPayMoneyBValue != null)
                mTextPayMoneyBValue.setText(mSSPriceB + "元");
            mLineLayInsuB.setOnClickListener(iconBListener);
        }
        else {
            if (mLineLayInsuB != null)
                mLineLayInsuB.setVisibility(View.GONE);
        }

        // SimpleAdapter matches each "from" key to the view at the same index. The "Select" value
        // is a drawable resource id, which the adapter sets as the image of the check view.
        if (mListView != null) {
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

    /**
     * Both icons are reset to unchecked first, and then only the selected one is checked. With
     * mInsuSelect -1, both stay unchecked. The method does nothing if either icon view is missing.
     */
    private void setupImageButton() {
        if (mImagePayMoneyAIcon == null || mImagePayMoneyBIcon == null)
            return;

        mImagePayMoneyAIcon.setImageResource(R.drawable.btn_insurance_uncheck);
        mImagePayMoneyBIcon.setImageResource(R.drawable.btn_insurance_uncheck);
        switch (mInsuSelect) {
            case 0:
                mImagePayMoneyAIcon.setImageResource(R.drawable.btn_insurance_pay_check);
                break;
            case 1:
                mImagePayMoneyBIcon.setImageResource(R.drawable.btn_insurance_pay_check);
                break;
            default:
                break;
        }
    }

    /**
     * Registered only when option A has a price; it moves the selection to A and redraws the check
     * icons.
     */
    View.OnClickListener iconAListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mInsuSelect = 0;
            setupImageButton();
        }
    };

    View.OnClickListener iconBListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mInsuSelect = 1;
            setupImageButton();
        }
    };


    private static final int ALI_SDK_PAY_FLAG = 1;

    /**
     * Handles the Alipay result message. Only what == ALI_SDK_PAY_FLAG is acted on, and msg.obj
     * must be the raw result string that PayResult parses.
     */
    private Handler mAliHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(getActivity(), "支付成功");
                        // Only the success status leads to onPayFin. The pending and failure
                        // statuses show a toast and leave this screen open, so the user can try
                        // again.
                        onPayFin();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(getActivity(), "支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败
                            ToastUtil.showToast(getActivity(), "支付失败");

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Index of the selected payment row: 0 is Alipay, 1 is WeChat and 2 is bank card, matching the
     * insuPayList order. Its starting value of 0 makes Alipay the preselected method.
     */
    int payFlag = 0;

    /**
     * Picks the price for mInsuSelect, stores it for onPayFin, and then branches on payFlag. For
     * example, mInsuSelect 1 with payFlag 1 charges mSSPriceB through WeChat.
     */
    private void payInsuMoney() {

        String payMoney;

        switch (mInsuSelect) {
            case 0:
                payMoney = mSSPriceA;
                break;
            case 1:
                payMoney = mSSPriceB;
                break;
            // When no option has a price, a dialog is shown and no payment starts.
            default:
                ComFunc.showTxtChkDlg(getActivity(), "支付保险", "请选择金额");
                return;
        }

        mPayMoney = payMoney;

        switch (payFlag) {
            case 0: {
                // The order text joins the plate number and the company name, and the selection
                // index goes along as a string. The result comes back through mAliHander.
                NewAliPay.Pay(getActivity(), mAliHander, mBxId, mProjectStr, mStrLPN + "投保" + mBxCompany,
                        payMoney, "" + mInsuSelect, "0", "0");
            }
            break;
            case 1: {
                // The spinner stays visible until one of the WeChat callbacks below turns it off.
                mSwipeView.setRefreshing(true);
                // The success and failure callbacks are registered on the shared WXResultListener
                // instance before payment starts, so a result that arrives later still reaches
                // this fragment. A success goes to onPayFin.
                WXResultListener.getInstance().setResultListener(new SimpleFuncListener() {
                    @Override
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

                // This callback passed to NewWXPay.Pay only hides the spinner. It does not open
                // the success screen.
                NewWXPay.Pay(getActivity(), mBxId, mStrLPN + "投保" + mBxCompany, payMoney, new SimpleFuncListener() {
                    @Override
                    public void run() {
                        mSwipeView.setRefreshing(false);
                    }
                }, "" + mInsuSelect, "0","0");

            }
            break;
            case 2: {
                // The bank card path sends the full order details in a Bundle to
                // UnionOldPayActivity. This fragment gets no result back from it, so onPayFin is
                // never reached here.
                Bundle b=new Bundle();
                b.putString("ID",mBxId);//订单流水号
                b.putString("OrderBody",mStrLPN+"投保"+mBxCompany);//车牌号 保险公司
                b.putString("TotalFee",payMoney);//真实付款
                b.putString("SelectedSolution",""+mInsuSelect);//方案ABC
                b.putString("OrderType","1");
                b.putString("PayMoney",payMoney);
                b.putString("JsMoney","0");
                b.putString("BxCompany",mBxCompany);
                b.putString("startTime",mStrStartTime);//起期
                b.putString("PayType",mPayType);//付款方式 车险
                b.putString("UserID",mUserID);
                b.putString("frozenMoney","0");//冻结金额

                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the bank card screen in
                // the task and removes the activities above it.
                ComActFun.nextAct4Flag(getActivity(), UnionOldPayActivity.class, b,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Only the two known host activity types are closed after handing off; any other
                // host stays open behind the bank card screen.
                Activity activity = getActivity();
                if(activity instanceof ActCustNewInsu){
                    ActCustNewInsu mActivity = (ActCustNewInsu)activity;
                    ComActFun.backAct4Flag(mActivity);
                }
                else if(activity instanceof ActPreInsu){
                    ActPreInsu mActivity = (ActPreInsu)activity;
                    ComActFun.backAct4Flag(mActivity);
                }
            }
            break;
        }
    }


    private void onPayFin() {

        // Records the local completion time as year-month-day and 24-hour time, to show on the
        // success screen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mPayTime = sdf.format(new Date());

        // Keys and values are paired by index, so both arrays must keep the same length and order.
        String[] mKey = {"payTime", "BxCompany","startTime", "payMoney", "PayType", "UserID"};
        String[] mValue = {mPayTime, mBxCompany.isEmpty() ? " 暂无 " : mBxCompany, mStrStartTime,
                mPayMoney, mPayType, mUserID};

        Bundle bundle = new Bundle();
        for (int i = 0; i < mKey.length; i++) {
            bundle.putString(mKey[i], mValue[i]);
        }

        // Payment results can arrive after the fragment has been detached. In that case
        // getActivity() returns null, and the success screen is skipped.
        Activity activity = getActivity();
        if (activity == null)
            return;
        ComActFun.nextActivity(activity, PaySuccessActivity.class, bundle);
        // The host is finished so that going back from the success screen does not return to this
        // payment screen.
        activity.finish();
    }

    /**
     * The tapped row position becomes payFlag, and the rows are rebuilt so that only that row
     * shows the check icon.
     */
    private AdapterView.OnItemClickListener
            onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            payFlag=position;
            // setListData appends rows, so the list must be cleared first; otherwise every tap
            // would add three more rows.
            mDataList.clear();
            setListData();
            adapter.notifyDataSetChanged();
        }
    };

    /*微信支付：参数订单ID*/
    /*支付宝付款：参数车险单ID*/

    private InsuPayUnit[] insuPayList = {new InsuPayUnit("拥有支付宝账号用户", "支付宝",
                                                         R.drawable.img_insurance_alipay),
                                         new InsuPayUnit("推荐安装微信5.0以上用户", "微信支付",
                                                        R.drawable.img_insurance_wechat),
                                         new InsuPayUnit("支持银行卡信用卡快捷支付", "银行卡支付",
                                                         R.drawable.img_insurance_bankcard)};

    /**
     * Adds one map per payment method, then marks the row at payFlag as checked and the others as
     * unchecked. For example, payFlag 2 checks the bank card row and leaves rows 0 and 1
     * unchecked.
     */
    private void setListData() {

        for (InsuPayUnit temp : insuPayList)
            mDataList.add(temp.getMapData());

        // Assumes mDataList holds exactly these rows starting at index 0, which is why callers
        // clear it first.
        for (int i = 0; i < insuPayList.length; ++i) {
            mDataList.get(i).put("Select", (i == payFlag ?
                    R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck));
        }
    }

    /**
     * Display data for one payment method: prompt text, method name and icon resource.
     */
    class InsuPayUnit {

        String mPrompt;
        String mPay;
        int mIcon;

        public InsuPayUnit(String mPrompt, String mPay, int mIcon) {
            this.mPrompt = mPrompt;
            this.mPay = mPay;
            this.mIcon = mIcon;
        }

        /**
         * A new map is built on each call, so the "Select" entry that setListData adds never
         * changes the unit itself.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempSet=new HashMap<String,Object>();
            tempSet.put("Icon",mIcon);
            tempSet.put("Pay",mPay);
            tempSet.put("Prompt",mPrompt);
            return tempSet;
        }
    }
}
