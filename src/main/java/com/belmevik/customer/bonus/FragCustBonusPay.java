/*
 * Shows a payment screen where the customer covers an amount with merchant-specific points,
 * general points, or both, and pays the rest in cash. After the activity exists, three chained
 * HTTP requests load the general balance, the merchant name and the merchant balance. The form is
 * then pre-filled so the largest allowed amount of each kind of point is used. Two text watchers
 * re-check every edit against the balances and the amount. The confirm button checks the pay
 * password on the server, then posts the point split and closes the activity with a result code.
 */
package com.belmevik.customer.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.MD5;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.dialog.DlgPayPassword;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.login.ActLogin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragCustBonusPay extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    /**
     * Sent as BUID in the merchant requests and in the payment.
     */
    String mActionID;
    String mAmountStr;
    String mContent;
    /**
     * Points and cash are subtracted from this one to one, so it is both the amount due and the
     * most points the two fields may add up to together.
     */
    int mAmountNum = 0;
    ActCustBonus mActivity = null;
    SwipeRefreshLayout mSwipeView = null;
    TextView mTextTitleType;
    TextView mTextTitleCompany;
    TextView mTextTitleCash;
    RelativeLayout mRLayUnit;
    TextView mTextUnitTitle;
    TextView mTextUnitIntr;
    TextView mTextUnitCashWord;
    EditText mEditUnitCash;
    RelativeLayout mRlayGeneral;
    TextView mTextGeneralTitle;
    TextView mTextGeneralIntr;
    TextView mTextGeneralCashWord;
    EditText mEditGeneralCash;
    TextView mTextCashIntr;
    Button mButtonCofirm;

    String mBuName = "";
    /**
     * mUserBonus and mBuBonus are the general and merchant balances from the server. mUnitPoint
     * and mUserPoint are the points currently entered. The two String fields hold the raw field
     * text, and an empty string hides the points unit label.
     */
    int mUserBonus = 0;
    int mBuBonus = 0;
    int mUnitPoint = 0;
    int mUserPoint = 0;
    String mUnitPStr = "";
    String mUserPStr = "";

    /**
     * Set while a password check or payment is pending, so repeated taps on the dialog's pay
     * button send nothing more.
     */
    boolean isClick=false;

    /**
     * param1 is the merchant ID, param2 is the amount as an integer string and param3 is the
     * service text shown and posted as content.
     */
    public static FragCustBonusPay newInstance(String param1, String param2, String param3) {
        FragCustBonusPay fragment = new FragCustBonusPay();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mActionID = getArguments().getString(ARG_PARAM1);
            mAmountStr = getArguments().getString(ARG_PARAM2);
            mContent = getArguments().getString(ARG_PARAM3);
            try {
                // A null or non-integer amount such as "12.5" falls back to 0.
                mAmountNum = Integer.valueOf(mAmountStr);
            } catch (NumberFormatException e) {
                mAmountNum = 0;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_cust_bonus_pay
                , container, false);
        setupViewItem(view);
        return view;
    }

    /**
     * With isFuncRun true, confirming the dialog ends the activity with RESULT_CANCELED. With
     * false, only the dialog is shown and the screen stays open.
     */
    private void showErrorDlg(String errorInfo, boolean isFuncRun) {
        ComFunc.showTxtChkDlg(mActivity
                , "支付", errorInfo
                , isFuncRun ? new SimpleFuncListener() {
                    @Override
                    public void run() {
                        ComActFun.backAct4Res(mActivity, Activity.RESULT_CANCELED, null);
                    }
                } : null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because the dialogs and requests need mActivity and
        // the inflated views.
        if (checkInfo()) {
            setupSwipeView();
        } else {
            showErrorDlg("获取信息失败，点击确定返回返回", true);
        }
    }

    private void setupViewItem(View view) {
        mSwipeView = (SwipeRefreshLayout) view.findViewById(
                R.id.frag_cust_bonus_pay_swipe);
        //title info
        mTextTitleType = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_title_tv_project);//项目名
        mTextTitleCompany = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_title_tv_name);//收款方
        mTextTitleCash = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_title_tv_money);//应付
        //unit info
        mRLayUnit = (RelativeLayout) view.findViewById(
                R.id.frag_cust_bonus_pay_unit_rlay);
        mTextUnitTitle = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_unit_tv_title);//专用积分
        mTextUnitIntr = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_unit_tv_intr);//商家xx专用积分xx
        mTextUnitCashWord = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_unit_tv_word);
        mEditUnitCash = (EditText) view.findViewById(
                R.id.frag_cust_bonus_pay_unit_edit_cash);
        //general info
        mRlayGeneral = (RelativeLayout) view.findViewById(
                R.id.frag_cust_bonus_pay_general_rlay);
        mTextGeneralTitle = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_general_tv_title);//通用积分
        mTextGeneralIntr = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_general_tv_intr);//通用积分剩余x
        mTextGeneralCashWord = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_general_tv_word);
        mEditGeneralCash = (EditText) view.findViewById(
                R.id.frag_cust_bonus_pay_general_edit_cash);
        mTextCashIntr = (TextView) view.findViewById(
                R.id.frag_cust_bonus_pay_cash_tv);//还需支付现金
        //button
        mButtonCofirm = (Button) view.findViewById(
                R.id.frag_cust_bonus_pay_btn_cofirm);
    }

    private boolean checkInfo() {
        // Both the ID and the amount text must be non-empty before any request is made.
        return (!mActionID.isEmpty() && !mAmountStr.isEmpty());
    }

    private void setupSwipeView() {
        // The swipe gesture is disabled, so the spinner only marks loading. Posting defers the
        // spinner and the first request until the view is attached.
        mSwipeView.setEnabled(false);
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setRefreshing(true);
                updateInfo();
            }
        });
    }

    /**
     * One task class serves four requests, and mType picks what onPostExecute does. The three info
     * types form a chain in which each success handler starts the next request.
     */
    class HttpPayLink extends GetItemHttpData {
        public static final int TYPE_USER_INFO = 0;
        public static final int TYPE_BU_INFO = 1;
        public static final int TYPE_BU_BONUS = 2;
        public static final int TYPE_PAY_BONUS = 3;
        int mType = 0;
        public HttpPayLink(int type) {
            mType = type;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Success needs both a completed request and a server ErrorCode of 0.
            if (aBoolean && ErrorCode.intValue() == 0) {
                switch (mType) {
                    case TYPE_USER_INFO:
                        getUserBonus();
                        break;
                    case TYPE_BU_INFO:
                        getBuInfo();
                        break;
                    case TYPE_BU_BONUS:
                        getBuBonus();
                        break;
                    case TYPE_PAY_BONUS:
                        ComFunc.showTxtChkDlg(mActivity, "支付成功"
                                , "支付积分成功！"
                                , new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        ComActFun.backAct4Res(mActivity, Activity.RESULT_OK, null);
                                    }
                                });
                        break;
                }
            } else {
                // Any failure ends the screen after the user confirms. A partly loaded form is
                // never shown.
                switch (mType) {
                    case TYPE_USER_INFO:
                    case TYPE_BU_INFO:
                    case TYPE_BU_BONUS:
                        showErrorDlg("获取信息失败，点击确定返回返回", true);
                        break;
                    case TYPE_PAY_BONUS:
                        showErrorDlg("支付积分失败，点击确定返回返回", true);
                        break;
                }
            }
        }

        private void getUserBonus() {
            Map<String, Object> tempSet = getXmlData();
            try {
                // A missing or non-numeric Bonus counts as 0, which later hides the general points
                // row.
                mUserBonus = Integer.valueOf(ComFunc.Obj2Str(tempSet.get("Bonus")));
            } catch (NumberFormatException e) {
                mUserBonus = 0;
            }
            // The next request starts only after this one succeeds. The order is user info, then
            // merchant info, then merchant bonus.
            updateBuInfo();
        }

        private void getBuInfo() {
            Map<String, Object> tempSet = getXmlData();
            mBuName = ComFunc.Obj2Str(tempSet.get("Name"));
            updateBuBonus();
        }

        private void getBuBonus() {
            Map<String, Object> tempSet = getXmlData();
            try {
                mBuBonus = Integer.valueOf(ComFunc.Obj2Str(tempSet.get("Bonus")));
            } catch (NumberFormatException e) {
                mBuBonus = 0;
            }
            // This is the last step of the chain. The spinner stops and the form is built only
            // once all three values are loaded.
            mSwipeView.setRefreshing(false);
            setupView();
        }
    }

    /**
     * Starts the loading chain for the user's general balance, using the logged-in user's ID.
     */
    private void updateInfo() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        HttpPayLink httpLink = new HttpPayLink(HttpPayLink.TYPE_USER_INFO);
        httpLink.setPostData("oalapp_UserInfo", postSet);
        try {
            httpLink.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL only stops the spinner. No dialog appears and the form stays empty.
            mSwipeView.setRefreshing(false);
        }
    }

    private void updateBuInfo() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BUID", mActionID);
        HttpPayLink httpLink = new HttpPayLink(HttpPayLink.TYPE_BU_INFO);
        httpLink.setPostData("oalapp_GetBuInfo", postSet);
        try {
            httpLink.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mSwipeView.setRefreshing(false);
        }
    }

    private void updateBuBonus() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("BUID", mActionID);
        HttpPayLink httpLink = new HttpPayLink(HttpPayLink.TYPE_BU_BONUS);
        httpLink.setPostData("oalapp_GetMyBuBonus", postSet);
        try {
            httpLink.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * The order matters. Defaults are written into the fields before setupCashView attaches the
     * watchers, so those setText calls do not trigger validation. updateCashView then runs once on
     * the defaults.
     */
    private void setupView() {
        setupTextView();
        setupCashView();
        setupButton();
    }

    private void setupTextView() {
        mTextTitleType.setText("服务项目：" + mContent);
        mTextTitleCompany.setText("收款方:" + mBuName);
        mTextTitleCash.setText(mAmountStr + "元");
        // A zero balance hides that row, and its field keeps the default value written below.
        if (mBuBonus == 0) {
            mRLayUnit.setVisibility(View.GONE);
        } else {
            mRLayUnit.setVisibility(View.VISIBLE);
            mTextUnitTitle.setText("专用积分");
            mTextUnitIntr.setText(mBuName + "专用积分剩余" + mBuBonus);
        }
        if (mUserBonus == 0) {
            mRlayGeneral.setVisibility(View.GONE);
        } else {
            mRlayGeneral.setVisibility(View.VISIBLE);
            mTextGeneralTitle.setText("通用积分");
            mTextGeneralIntr.setText("通用积分剩余" + mUserBonus);
        }
        setDefaultBonusValues();
    }

    /**
     * Merchant points are used first and general points cover the rest. For example, amount 100,
     * merchant 30 and general 50 give 30 and 50 with 20 cash. Amount 100, merchant 30 and general
     * 80 give 30 and 70 with 0 cash. Amount 20 and merchant 30 give 20 and 0.
     */
    private void setDefaultBonusValues() {
        if ((mAmountNum > mBuBonus)) {
            mEditUnitCash.setText("" + mBuBonus);
            mEditUnitCash.setSelection(mEditUnitCash.length());
            mTextUnitCashWord.setText(mUnitPStr.isEmpty() ? "" : " 分");
            mUnitPStr = "" + mBuBonus;
            mUnitPoint = mBuBonus;
            // balanceBonus is what merchant points cannot cover.
            int balanceBonus = mAmountNum - mBuBonus;
            if (balanceBonus > mUserBonus) {
                mEditGeneralCash.setText("" + mUserBonus);
                mEditGeneralCash.setSelection(mEditGeneralCash.length());
                mTextGeneralCashWord.setText(mUserPStr.isEmpty() ? "" : " 分");
                mUserPStr = "" + mUserBonus;
                mUserPoint = mUserBonus;
                mTextCashIntr.setText("还需支付现金"
                        + (mAmountNum - mUnitPoint - mUserPoint) + "元");
            } else {
                mEditGeneralCash.setText("" + balanceBonus);
                mEditGeneralCash.setSelection(mEditGeneralCash.length());
                mTextGeneralCashWord.setText(mUserPStr.isEmpty() ? "" : " 分");
                mUserPStr = "" + balanceBonus;
                mUserPoint = balanceBonus;
            }
        } else {
            // Merchant points cover the whole amount, so mUserPoint keeps its value of 0.
            mEditUnitCash.setText(mAmountStr);
            mEditUnitCash.setSelection(mEditUnitCash.length());
            mTextUnitCashWord.setText(mUnitPStr.isEmpty() ? "" : " 分");
            mUnitPStr = mAmountStr;
            mUnitPoint = mAmountNum;
        }
    }

    /**
     * Called once per load, so each field gets a single watcher.
     */
    private void setupCashView() {
        mEditUnitCash.addTextChangedListener(mUnitWatcher);
        mEditGeneralCash.addTextChangedListener(mUserWatcher);
        mEditUnitCash.setHint("请输入积分");
        mEditGeneralCash.setHint("请输入积分");
        updateCashView();
    }

    /**
     * Empty or non-numeric text counts as 0 points. Every edit then re-runs the cap checks and the
     * cash total.
     */
    TextWatcher mUnitWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mUnitPStr = s.toString();
            try {
                mUnitPoint = Integer.valueOf(mUnitPStr);
            } catch (NumberFormatException e) {
                mUnitPoint = 0;
            }
            updateCashView();
        }
    };
    TextWatcher mUserWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mUserPStr = s.toString();
            try {
                mUserPoint = Integer.valueOf(mUserPStr);
            } catch (NumberFormatException e) {
                mUserPoint = 0;
            }
            updateCashView();
        }
    };

    /**
     * Caps both fields and shows the remaining cash. Merchant points may not exceed the smaller of
     * the amount and the merchant balance. General points may not exceed the smaller of the
     * general balance and what merchant points leave.
     */
    private void updateCashView() {
        int tempUnit;
        if (mAmountNum > mBuBonus) {
            tempUnit = mBuBonus;
        } else {
            tempUnit = mAmountNum;
        }
        // setText fires mUnitWatcher again, which re-enters this method with the clamped value.
        // That nested call finds the value within the cap and does not clamp again, and this outer
        // call then continues.
        if (mUnitPoint > tempUnit) {
            mUnitPoint = tempUnit;
            ToastUtil.showToast(mActivity, "专用积分数值过大");
            mEditUnitCash.setText("" + mUnitPoint);
            mEditUnitCash.setSelection(mEditUnitCash.length());
        }
        mTextUnitCashWord.setText(mUnitPStr.isEmpty() ? "" : " 分");
        int tempUser;
        // For example, amount 100 and 30 merchant points leave 70. With a general balance of 80
        // the cap is 70, and with 50 it is 50. Raising the merchant field therefore can also clamp
        // the general field.
        if (mUserBonus > mAmountNum - mUnitPoint) {
            tempUser = mAmountNum - mUnitPoint;
        } else {
            tempUser = mUserBonus;
        }
        if (mUserPoint > tempUser) {
            mUserPoint = tempUser;
            ToastUtil.showToast(mActivity, "通用积分数值过大");
            mEditGeneralCash.setText("" + mUserPoint);
            mEditGeneralCash.setSelection(mEditGeneralCash.length());
        }
        mTextGeneralCashWord.setText(mUserPStr.isEmpty() ? "" : " 分");
        // For example, 100 − 30 − 50 shows 20 yuan of cash still due.
        mTextCashIntr.setText("还需支付现金" + (mAmountNum - mUnitPoint - mUserPoint) + "元");
    }

    private void setupButton() {
        mButtonCofirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" means no pay password is set. The user is offered a route to ActLogin with
                // TYPE 5 to set one, and otherwise the password dialog opens.
                if (GlobalData.getUserData("IsSetPayPsw").equals("0")) {
                    ComFunc.showTxtSelDlg(mActivity,
                            "温馨提示", "您还未设置支付密码",
                            "取消", "去设置",
                            new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("TYPE", 5);
                                    bundle.putString("fromSource", "IsSetPayPsw");
                                    ComActFun.nextAct4Res(mActivity, ActLogin.class, 0, bundle);
                                }
                            });
                } else {
                    // The dialog shows the full amount text, not the number of points entered.
                    showDialog(mContent, mAmountStr);
                }
            }
        });
    }

    private void showDialog(String payContent, String payNum) {
        final DlgPayPassword dialog = new DlgPayPassword(getActivity());
        dialog.setTitleWord(payContent);
        dialog.setMoneyNumber("" + payNum + "元");
        Log.i("PayNum*********", "" + payNum);
        dialog.setEditHint("请输入支付密码");
        dialog.setPayClick("支付", new SimpleFuncListener() {
            @Override
            public void run() {
                // Closing the dialog clears the guard, so a reopened dialog can submit again.
                if (!dialog.isShowing()) {
                    isClick=false;
                }
                // While a check is pending, further taps do nothing. HttpCheckPayPassword clears
                // the guard when the check fails.
                if (!isClick) {
                    isClick = true;
                    String payPassword = dialog.getEditText().toString();
                    checkPayPassword(payPassword);
                }
            }
        });
        dialog.show();
    }

    private void checkPayPassword(String payPassword) {
        try {
            HttpCheckPayPassword httpCheckPayPassword = new HttpCheckPayPassword();
            //设置post数据
            Map<String, String> postSet = new HashMap<>();
            postSet.put("AUID", GlobalData.getUserData("UserID"));
            //支付密码要MD5加密一下
            String md5 = MD5.getMD5(GlobalData.getUserData("LoginName") + payPassword + "DFCM");
            postSet.put("PayPassword", md5);
            httpCheckPayPassword.setPostData("oaluser_CheckPPW", postSet);
            httpCheckPayPassword.execute(new URL(GlobalData.linkApiUrl() + "Payment/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the password check result and, on success, hands over to payBonus.
     */
    private class HttpCheckPayPassword extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (ErrorCode.intValue() == 0) {
                    // The guard stays set, so taps during the payment request are ignored.
                    isClick=true;
                    payBonus();
                } else {
                    isClick=false;
                    Toast.makeText(getActivity(), ErrorInfo, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A failed request re-enables the pay button without any message.
                isClick=false;
            }
        }
    }

    private void payBonus() {
        // The total must be at least one point. Otherwise a dialog that keeps the screen open is
        // shown and nothing is posted.
        if (mUnitPoint + mUserPoint == 0) {
            showErrorDlg("积分不能为空", false);
        } else {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("AUID", GlobalData.getUserData("UserID"));
            postSet.put("BUID", mActionID);
            postSet.put("TypeInfo", mContent);
            // DfcmAmount carries the general points and UnitAmount the merchant points. The
            // remaining cash is not posted.
            postSet.put("DfcmAmount", "" + mUserPoint);
            postSet.put("UnitAmount", "" + mUnitPoint);
            postSet.put("Content", mContent);
            postSet.put("Remark", "");
            HttpPayLink httpLink = new HttpPayLink(HttpPayLink.TYPE_PAY_BONUS);
            httpLink.setPostData("oalapp_BonusDeal", postSet);
            try {
                httpLink.execute(new URL(GlobalData.linkApiUrl() + "Bonus/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mSwipeView.setRefreshing(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActCustBonus, or this cast throws ClassCastException. mActivity is
        // used by every dialog and result call.
        mActivity = (ActCustBonus) activity;
    }
}
