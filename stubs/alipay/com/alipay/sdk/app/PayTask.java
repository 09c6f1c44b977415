// Stand-in for Alipay's payment SDK: the pay call. There is no payment service here, so every
// payment comes back unpaid, as cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
