/*
 * Lets the user edit a customer's remark, save it to the server and return the outcome to the
 * calling activity. recvIntent loads the customer ID and the current remark, which prefills the
 * edit box. The title's back button returns RESULT_CANCELED, and its "完成" button posts the text
 * through putItemAsyncTask. On success the activity closes with RESULT_OK; on failure it shows the
 * error and stays open.
 */
package com.belmevik.salesman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Map;

public class ActSalesMyCustRemark extends BaseActivity {
    /**
     * Both fields default to "" when the extras are missing, so the length and equals calls below
     * always have a string.
     */
    String mUserID = "";
    String mRemark = "";
    private SwipeRefreshLayout mSwipeView;
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_my_cust_remark);
        recvIntent();
        setFragTitle();
        setupSwipeview();
    }

    private void recvIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mUserID = bundle.getString("UserID", "");
            mRemark = bundle.getString("BURemark", "");
        }
    }


    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("客户备注");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            public void run() {
                ComActFun.backAct4Res(ActSalesMyCustRemark.this, Activity.RESULT_CANCELED, null);
            }
        });
        tempFrag.setRight(true, "完成", 0);
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            public void run() {
                updataRemarkInfo();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_my_cust_remark_flay_title, tempFrag);
    }

    private void setupSwipeview() {
        mSwipeView = (SwipeRefreshLayout) this.findViewById(R.id.act_sales_my_cust_remark_swipeview);

        mEdit = (EditText) this.findViewById(R.id.act_sales_my_cust_remark_edit);
        if (mEdit != null) {
            mEdit.setText(mRemark);
            // Puts the cursor after the existing remark, at 5 for a five-character remark.
            mEdit.setSelection(mRemark.length());
        }
        if (mSwipeView != null) {
            // Disabled so the user can't pull it; it only shows progress while the request runs.
            mSwipeView.setEnabled(false);
        }
    }

    private void updataRemarkInfo() {
        Map<String, String> postSet = new HashMap<String, String>();
        postSet.put("UserID", mUserID);
        // BUID comes from the logged-in user's stored "UnitID", not from the intent.
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        postSet.put("BuRemark", ComFunc.Obj2Str(mEdit.getText()));

        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_RemarkMyCustomer", "BuUser/API", postSet,
                new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                        // The spinner goes on before the request, and both onSuccess and onFailed
                        // turn it off.
                        mSwipeView.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        mSwipeView.setRefreshing(false);
                        Intent intent = new Intent();
                        //如果备注改变了就返回
                        if (!mRemark.equals(ComFunc.Obj2Str(mEdit.getText()))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("BURemark", mEdit.getText().toString());
                            intent.putExtras(bundle);
                        }
                        ComActFun.backAct4Res(ActSalesMyCustRemark.this, Activity.RESULT_OK, intent);
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        mSwipeView.setRefreshing(false);
                        // The activity stays open so the user can retry with the same text.
                        ComFunc.showTxtChkDlg(ActSalesMyCustRemark.this, "更改备注", ErrorInfo);
                    }
                }));
    }
}
