/*
 * Collects a cash-out account (type, holder name, account number) plus the pay password, verifies
 * the password, registers the account and reloads the account list into the host activity. A tap
 * on mRegBtn first requires a pay password to exist, then checkRegEnable builds mPostMap and
 * HttpCheckPayPass.check reports to onAddAccountListener. On success addBounsAccount posts
 * mPostMap, and a successful HttpAddAccount chains updateAccountData, whose HttpGetAccountInfo
 * stores the result in mActivity.mToCashAccountData before goBackFrag switches views. mAsyncFlg
 * and the swipe spinner are the busy state shared across these steps, and mIsNewAccount from the
 * arguments picks the view to return to.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpCheckPayPass;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;
import com.belmevik.userapp.login.ActLogin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSalesBonusToCashAccount extends Fragment {
    /**
     * Bundle key under which newInstance stores the argument that onCreate copies into
     * mIsNewAccount.
     */
    static String ARG_PARAM1 = "TOCASH_TYPE";

    SwipeRefreshLayout mSwipeView = null;
    LinearLayout mTypeLlay = null;
    TextView mTypeTv = null;
    EditText mNameEdit = null;
    EditText mNumEdit = null;
    EditText mPassEdit = null;
    Button mRegBtn = null;

    ActSalesBonus mActivity = null;
    boolean mAsyncFlg = false;
    /**
     * Built by checkRegEnable and extended with BUID/PUID by addBounsAccount, so it must survive
     * unchanged between the password check and the add request.
     */
    Map<String, String> mPostMap = new HashMap<>();
    /**
     * Filled by checkRegEnable and sent only to HttpCheckPayPass, never placed in mPostMap.
     */
    String mPayPass = "";
    /**
     * Compared with "IsNew" in goBackFrag; it stays "" when no arguments were given, which routes
     * to view 6.
     */
    String mIsNewAccount = "";

    /**
     * Picker labels; each must match a case in checkRegEnable, or choosing it makes the form
     * always fail validation.
     */
    String[] typeList = {"支付宝", "财付通", "建设银行", "工商银行", "农业银行", "中国银行"};

    public static FragSalesBonusToCashAccount newInstance(String param1) {
        FragSalesBonusToCashAccount fragment = new FragSalesBonusToCashAccount();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsNewAccount = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bonus_tocash_account, container, false);

        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_sales_bonus_account_swipe);
        mTypeLlay = (LinearLayout)view.findViewById(R.id.frag_sales_bonus_account_llay_item0);
        mTypeTv = (TextView)view.findViewById(R.id.frag_sales_bonus_account_tv_value0);
        mNameEdit = (EditText)view.findViewById(R.id.frag_sales_bonus_account_edit_value1);
        mNumEdit = (EditText)view.findViewById(R.id.frag_sales_bonus_account_edit_value2);
        mPassEdit = (EditText)view.findViewById(R.id.frag_sales_bonus_account_edit_value3);
        mRegBtn = (Button)view.findViewById(R.id.frag_sales_bonus_account_button);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The swipe layout serves only as a busy spinner, so user pull-to-refresh is turned off.
        mSwipeView.setEnabled(false);
        mTypeLlay.setOnClickListener(typeSelListener);
        mRegBtn.setOnClickListener(onRegListener);
    }

    View.OnClickListener typeSelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getActivity())
                    .setItems(typeList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // which indexes typeList, e.g. which = 2 shows the third label, which
                            // checkRegEnable maps to AccType "3".
                            mTypeTv.setText(typeList[which]);
                        }
                    })
                    .show();
        }
    };

    View.OnClickListener onRegListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String TITLE_TXT = "积分兑现";

            // Checked before the busy flag; a value of "0" shows a prompt whose confirm action
            // opens ActLogin for a result with request code 0, and return skips the submission.
            if (GlobalData.getUserData("IsSetPayPsw").equals("0")) {
                ComFunc.showTxtSelDlg(mActivity, "温馨提示", "您还未设置支付密码"
                        , "取消", "去设置", new SimpleFuncListener() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("TYPE", 5);
                                bundle.putString("fromSource", "IsSetPayPsw");
                                ComActFun.nextAct4Res(mActivity, ActLogin.class, 0, bundle);
                            }
                        });
                return;
            }

            // Ignores taps while the password check or a request is still running.
            if (mAsyncFlg)
                return;

            if (checkRegEnable()) {
                // Set before the asynchronous check so repeated taps are dropped;
                // onAddAccountListener clears it.
                mAsyncFlg = true;
                mSwipeView.setRefreshing(true);
                HttpCheckPayPass.check(mPayPass, onAddAccountListener);
            }
            else {
                ComFunc.showTxtChkDlg(getActivity(), TITLE_TXT, "信息填写不全");
            }
        }
    };

    SimpleStateListener onAddAccountListener = new SimpleStateListener() {
        @Override
        public void run(boolean state) {
            final String TITLE_TXT = "积分兑现";

            // Cleared before addBounsAccount; HttpAccount.onPreExecute sets it again for the add
            // request.
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);

            if (state) {
                addBounsAccount();
            }
            else {
                ComFunc.showTxtChkDlg(getActivity(), TITLE_TXT, "支付密码错误");
            }
        }
    };

    /**
     * Rebuilds mPostMap from scratch and returns false at the first missing item. Example:
     * choosing the third label gives AccType "3" with that label as AccTypeName; all four bank
     * labels share code "3" and differ only in AccTypeName.
     */
    private boolean checkRegEnable() {
        mPostMap.clear();
        switch (mTypeTv.getText().toString()) {
            case "支付宝":
                mPostMap.put("AccType", "1");
                mPostMap.put("AccTypeName", "支付宝");
                break;
            case "财付通":
                mPostMap.put("AccType", "2");
                mPostMap.put("AccTypeName", "财付通");
                break;
            case "建设银行":
                mPostMap.put("AccType", "3");
                mPostMap.put("AccTypeName", "建设银行");
                break;
            case "工商银行":
                mPostMap.put("AccType", "3");
                mPostMap.put("AccTypeName", "工商银行");
                break;
            case "农业银行":
                mPostMap.put("AccType", "3");
                mPostMap.put("AccTypeName", "农业银行");
                break;
            case "中国银行":
                mPostMap.put("AccType", "3");
                mPostMap.put("AccTypeName", "中国银行");
                break;
            // Also catches the initial text of mTypeTv when nothing has been picked.
            default:
                return false;
        }

        String zStr = mNameEdit.getText().toString();
        if (zStr.isEmpty()) return false;
        mPostMap.put("AccName", zStr);

        zStr = mNumEdit.getText().toString();
        if (zStr.isEmpty()) return false;
        mPostMap.put("AccCode", zStr);

        mPostMap.put("AccExt", "");
        mPostMap.put("Remark", "");

        // Must be non-empty; an empty password makes the whole form invalid.
        mPayPass = mPassEdit.getText().toString();
        return !mPayPass.isEmpty();
    }

    /**
     * Runs only after the password check succeeds; adds unit and user ids from GlobalData and
     * posts the add action to BonusRedeem/API.
     */
    private void addBounsAccount() {
        mPostMap.put("BUID", GlobalData.getUserData("UnitID"));
        mPostMap.put("PUID", GlobalData.getUserData("UserID"));

        HttpAddAccount httpAddAccount = new HttpAddAccount();
        httpAddAccount.setPostData("oalapp_AddBonusRedAccount", mPostMap);
        try {
            httpAddAccount.execute(new URL(GlobalData.linkApiUrl() + "BonusRedeem/API"));
        }
        catch (MalformedURLException e) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * Reloads the account list after a successful add, using a fresh map with only BUID and PUID.
     */
    private void updateAccountData() {
        HttpGetAccountInfo getAccount = new HttpGetAccountInfo();
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BUID", GlobalData.getUserData("UnitID"));
        postMap.put("PUID", GlobalData.getUserData("UserID"));

        getAccount.setPostData("oalapp_GetBonusAcclist", postMap);
        try {
            getAccount.execute(new URL(GlobalData.linkApiUrl() + "BonusRedeem/API"));
        }
        catch (MalformedURLException e) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * View 5 for a new account, view 6 otherwise.
     */
    private void goBackFrag() {
        if (mIsNewAccount.equals("IsNew")) {
            mActivity.switchViewType(5);
        }
        else {
            mActivity.switchViewType(6);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not ActSalesBonus; mActivity is needed
        // for dialogs, view switching and account data.
        mActivity = (ActSalesBonus)activity;
    }

    /**
     * Base for both requests: marks busy before the request and clears it afterwards; subclasses
     * call super first so busy state is cleared before they chain or navigate.
     */
    class HttpAccount extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean state) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
        }
    }

    class HttpAddAccount extends HttpAccount {
        @Override
        protected void onPostExecute(Boolean state) {
            super.onPostExecute(state);

            // Success needs both the request state and a response ErrorCode of 0.
            if (state && ErrorCode == 0) {
                // Chains the list reload; its onPreExecute sets the busy state again.
                updateAccountData();
            }
            else {
                ComFunc.showTxtChkDlg(getActivity(), "积分兑现", "设置兑现账号失败");
                goBackFrag();
            }
        }
    }

    class HttpGetAccountInfo extends HttpAccount {
        @Override
        protected void onPostExecute(Boolean state) {
            super.onPostExecute(state);

            if (state && ErrorCode == 0) {
                // The parsed result becomes the data that FragSalesBonusToCashApply reads
                // (AccName, AccTypeName, AccCode, AccID).
                mActivity.mToCashAccountData = getXmlData();
                goBackFrag();
            }
            else {
                // Navigation here waits for the dialog's callback instead of happening at once.
                ComFunc.showTxtChkDlg(getActivity(), "积分兑现", "更新帐号信息出错"
                        , new SimpleFuncListener() {
                            @Override
                            public void run() {
                                goBackFrag();
                            }
                        });
            }
        }
    }
}
