package com.belmevik.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回的支付结果，格式：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus = "";

    /**
     * Only resultStatus is kept. A null or empty result leaves it empty, which callers treat as
     * a failed payment.
     */
    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
            }
        }
    }

    /**
     * 9000 支付成功，8000 支付结果确认中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
