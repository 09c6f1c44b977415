/*
 * Shows the stored cash-out account and submits a points redemption request. onActivityCreated
 * reads AccName, AccTypeName and AccCode from mActivity.mToCashAccountData, so the host must have
 * that map filled before this fragment is shown. A button tap parses the entered points, checks
 * them against mActivity.mBuBonus less LEAST_MONEY, and posts the apply action through
 * HttpSendApply. HttpSendApply sets mAsyncFlg and the spinner while running and, on success,
 * switches the host to view 5.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSalesBonusToCashApply extends Fragment {
    SwipeRefreshLayout mSwipeView = null;
    EditText mEditNum = null;
    TextView mAccountTitle = null;
    TextView mAccountNumber = null;
    Button mApplyBtn = null;

    ActSalesBonus mActivity = null;
    boolean mAsyncFlg = false;
    /**
     * Reserve subtracted from the balance for the upper limit; at 0 the whole mBuBonus may be
     * redeemed.
     */
    int LEAST_MONEY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bonus_tocash_apply, container, false);

        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_sales_bonus_apply_swipe);
        mEditNum = (EditText)view.findViewById(R.id.frag_sales_bonus_apply_num_edit_value);
        mAccountTitle = (TextView)view.findViewById(R.id.frag_sales_bonus_apply_acc_tv_title);
        mAccountNumber = (TextView)view.findViewById(R.id.frag_sales_bonus_apply_acc_tv_number);
        mApplyBtn = (Button)view.findViewById(R.id.frag_sales_bonus_apply_btn_bottom);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The swipe layout is only a busy spinner, so user pull-to-refresh is turned off.
        mSwipeView.setEnabled(false);
        // Title is holder name and account type joined by one space, each converted with Obj2Str.
        String zStr = ComFunc.Obj2Str(mActivity.mToCashAccountData.get("AccName")) + " "
                + ComFunc.Obj2Str(mActivity.mToCashAccountData.get("AccTypeName"));
        mAccountTitle.setText(zStr);
        mAccountNumber.setText(ComFunc.Obj2Str(mActivity.mToCashAccountData.get("AccCode")));
        mApplyBtn.setOnClickListener(onBtnClick);
    }

    View.OnClickListener onBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAsyncFlg)
                return;

            // Empty or non-numeric input leaves 0, which the next check rejects.
            int setBonus = 0;
            try {
                setBonus = Integer.valueOf(mEditNum.getText().toString());
            }
            catch (NumberFormatException e) {
            }

            if (setBonus <= 0) {
                ComFunc.showTxtChkDlg(mActivity, "积分兑现", "请输入有效的积分数量");
                return;
            }

            // Example: mBuBonus 500 and LEAST_MONEY 0 accept 500 and reject 501.
            if (setBonus > (mActivity.mBuBonus - LEAST_MONEY)) {
                ComFunc.showTxtChkDlg(mActivity, "积分兑现", "超过积分兑换上限");
                return;
            }

            Map<String, String> postMap = new HashMap<>();
            postMap.put("BUID", GlobalData.getUserData("UnitID"));
            postMap.put("PUID", GlobalData.getUserData("UserID"));
            postMap.put("AccID", ComFunc.Obj2Str(mActivity.mToCashAccountData.get("AccID")));
            // Point and Money both carry the raw text rather than setBonus, e.g. input 120 sends
            // 120 for both, and input 007 is sent as 007.
            postMap.put("Point", mEditNum.getText().toString());
            postMap.put("Money", mEditNum.getText().toString());
            postMap.put("Remark", "");
            HttpSendApply sendApply = new HttpSendApply();
            sendApply.setPostData("oalapp_ApplyBonusRedeem", postMap);
            try {
                sendApply.execute(new URL(GlobalData.linkApiUrl() + "BonusRedeem/API"));
            }
            catch (MalformedURLException e) {
                // mAsyncFlg is only set in onPreExecute, so this reset keeps the button usable
                // when the URL is malformed.
                mAsyncFlg = false;
                mSwipeView.setRefreshing(false);
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cast throws ClassCastException for any other host; mActivity supplies account data,
        // balance and view switching.
        mActivity = (ActSalesBonus)activity;
    }

    class HttpSendApply extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean state) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);

            // Success needs both the request state and ErrorCode 0; only then does the host switch
            // to view 5.
            if (state && ErrorCode == 0) {
                ComFunc.showTxtChkDlg(mActivity, "积分提现", "");
                mActivity.switchViewType(5);
            }
            else {
                ComFunc.showTxtChkDlg(mActivity, "积分兑现", "发送申请失败");
            }
        }
    }
}
