/*
 * Receives payment results from the WeChat SDK. handleIntent passes the launching intent to the
 * SDK, which calls back onReq or onResp. onResp maps the payment result to the success or failure
 * callback stored in WXResultListener and then closes the screen.
 */
package com.belmevik.userapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	
	private IWXAPI WXApi;

	SwipeRefreshLayout mSwipeView = null;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
    	
        WXApi = WXAPIFactory.createWXAPI(this, WXContacts.app_id);
        WXApi.handleIntent(this.getIntent(), this);

		setupTitleFrag();
    }

    private void setupTitleFrag(){
        FragTitle titleFrag = FragTitle.newInstance("微信支付结果界面");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                WXPayEntryActivity.this.finish();
            }
        });
    }
	
	@Override  
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, and handleIntent processes a result
		// delivered to an instance that is already running.
		setIntent(intent);
		WXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only the payment-result type reaches the callbacks: errCode 0 counts as success and
		// every other code as failure. Any response of any type finishes the activity.
		if (resp.getType() == 5) {  //支付结果
			if (resp.errCode == 0) {  //支付成功
				WXResultListener.getInstance().runSuccessCallBack();
			} else {  //支付失败
				WXResultListener.getInstance().runFailCallBack();
			}
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
