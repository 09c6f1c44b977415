/*
 * Shows one block of rule text. On creation it installs a title fragment whose back button routes
 * through onBackPressed, binds the text view, then sends one request with CODE set to
 * ExchangeValue and writes the returned Content field into that view.
 */
package com.belmevik.userapp.integralmall;

import android.os.Bundle;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Map;

public class ActIntegralMallDesc extends BaseActivity{
    private TextView descTv;

    /**
     * Set in onPreCallBack and cleared on success or failure, so getHttpData sends no second
     * request while one is in flight.
     */
    private boolean mAsyncFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_integral_mall_desc);
        setupFragTitle();
        // initData has to run before getHttpData, because onSuccess writes into descTv.
        initData();
        getHttpData();
    }

    private void getHttpData(){
        if (!mAsyncFlag && NetUtils.isConnected(this)){
            Map<String,String> postMap = new HashMap<>();
            postMap.put("CODE", "ExchangeValue");
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_GetExtendValueByCode", "DfcmPublic/API", postMap, new HttpItemAsyncCallBack() {

                @Override
                public void onPreCallBack() {
                    mAsyncFlag = true;
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    mAsyncFlag = false;
                    // Obj2Str turns the raw Content value into a string before it is displayed.
                    String content = ComFunc.Obj2Str(mData.get("Content"));
                    descTv.setText(content);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mAsyncFlag = false;
                }
            }));
        }
    }

    private void initData(){
        descTv = (TextView) findViewById(R.id.act_integral_mall_desc_tv);
    }

    private void setupFragTitle(){
        FragTitle fragTitle = FragTitle.newInstance("积分规则");
        fragTitle.setLeft(true,"", R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_integral_mall_desc_title,fragTitle);
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the title's back button end up here, and both go through
        // ComActFun.backAct4Flag.
        ComActFun.backAct4Flag(this);
    }
}
