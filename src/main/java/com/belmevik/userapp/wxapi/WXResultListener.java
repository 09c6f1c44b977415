/*
 * Process-wide holder of one success callback and one failure callback, set by the code that
 * starts a payment and fired by WXPayEntryActivity.
 */
package com.belmevik.userapp.wxapi;

import com.belmevik.interf.SimpleFuncListener;

public class WXResultListener {

    private static WXResultListener ourInstance = new WXResultListener();
    private SimpleFuncListener mSuccessCallback = null;
    private SimpleFuncListener mFailCallback = null;

    public static WXResultListener getInstance() {
        return ourInstance;
    }

    private WXResultListener() {
    }

    /**
     * Replaces both callbacks at once. They are not cleared after running, so later results reuse
     * them until they are replaced, and a null callback makes its run method do nothing.
     */
    public void setResultListener(SimpleFuncListener succCallback, SimpleFuncListener failCallback) {
        mSuccessCallback = succCallback;
        mFailCallback = failCallback;
    }

    public void runSuccessCallBack() {
        if (mSuccessCallback != null) {
            mSuccessCallback.run();
        }
    }

    public void runFailCallBack() {
        if (mFailCallback != null) {
            mFailCallback.run();
        }
    }
}
