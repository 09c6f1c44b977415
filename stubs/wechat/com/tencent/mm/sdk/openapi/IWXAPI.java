// Stand-in for the WeChat SDK: the link to the WeChat app. The stand-in WeChat takes requests but
// completes none: a payment request comes back, as WeChat's answers do, to the app's
// <package>.wxapi.WXPayEntryActivity, whose handleIntent call reports it as not paid
// (errCode -2, user cancelled). A share request is not sent anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {
    private static final int TYPE_PAY = 5;          // 支付结果的类型
    private static final int ERR_USER_CANCEL = -2;  // 用户取消
    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";
    private final Context mContext;

    IWXAPI(Context context) {
        mContext = context;
    }

    public void registerApp(String appId) {
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean isWXAppSupportAPI() {
        return true;
    }

    /**
     * 发送请求：支付请求以“未支付”回到 WXPayEntryActivity，分享不发送
     */
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, TYPE_PAY);
        intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        mContext.startActivity(intent);
        return true;
    }

    /**
     * 把 WeChat 的回应交给 handler；intent 不带回应时返回 false
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        final int type = intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }
}
