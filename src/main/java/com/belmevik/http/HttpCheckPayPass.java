/*
 * Checks a payment password with the server. It sends the user ID and an MD5 hash of the login
 * name, the password and a fixed suffix as request oaluser_CheckPPW, and the listener is told
 * whether the check passed.
 */
package com.belmevik.http;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.MD5;
import com.belmevik.interf.SimpleStateListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpCheckPayPass {
    private static SimpleStateListener mFinListener = null;

    static public void check(String assignPassword, SimpleStateListener finListener) {
        mFinListener = finListener;
        Map<String, String> mPostMap = new HashMap<String, String>();
        mPostMap.put("AUID", GlobalData.getUserData("UserID"));

        // 加密
        String secertPassword = GlobalData.getUserData("LoginName") + assignPassword + "DFCM";
        // Only this hash is sent, never the plain password.
        secertPassword = MD5.getMD5(secertPassword);
        mPostMap.put("PayPassword", secertPassword);

        HttpCheck httpCheck = new HttpCheck();
        httpCheck.mListener = finListener;
        httpCheck.setPostData("oaluser_CheckPPW", mPostMap);
        try {
            httpCheck.execute(new URL(GlobalData.linkApiUrl() + "Payment/API"));
        } catch (MalformedURLException e) {
            // A malformed base URL reports failure at once, without sending any request.
            mFinListener.run(false);
        }
    }

    static class HttpCheck extends GetItemHttpData {
        SimpleStateListener mListener = null;

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (null != mListener) {
                // Success needs both a completed request and error code 0; a network or parse
                // failure, or any nonzero code, reports false.
                mListener.run(aBoolean && (ErrorCode == 0));
            }
        }
    }
}
