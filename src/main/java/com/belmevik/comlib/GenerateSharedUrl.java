/*
 * Asks the API for a share parameter for the logged-in user and delivers the finished registration
 * link through SimpleURLResults. start() posts "oalapp_BuildShareInfo" on an inner GetItemHttpData
 * task. The task's onPostExecute then calls exactly one callback: the URL, the network-error
 * callback, or, if the request URL is malformed, the abnormal callback. stop() cancels the task
 * that was started last.
 */
package com.belmevik.comlib;

import android.os.AsyncTask;
import android.util.Log;

import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleURLResults;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GenerateSharedUrl {

    String UserID = "";
    SimpleURLResults simpleURLResults = null;

    //网站上的注册地址
    String mCustUrl = "portal/register";
    //服务器返回的分享参数
    String mParameter = "";

    WeixinShareAnalys weixinShare = null;

    public GenerateSharedUrl(String UsreID, SimpleURLResults simpleURLResults) {
        this.UserID = UsreID;
        this.simpleURLResults = simpleURLResults;
    }

    public void start() {
        Map<String,String> postMap = new HashMap<>();
        // AUID is read from GlobalData's login data, not from the constructor argument.
        postMap.put("AUID",GlobalData.getUserData("UserID"));

        weixinShare = new WeixinShareAnalys();
        weixinShare.setPostData("oalapp_BuildShareInfo",postMap);
        try {
            // The request URL is linkApiUrl() followed by "CarUser/API".
            weixinShare.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (simpleURLResults != null)
                simpleURLResults.obtainURLAbnormalResults();
        }
    }

    /**
     * Only tasks that have not finished are cancelled. If start was called twice, only the second
     * task can be stopped here.
     */
    public void stop() {
        if (weixinShare != null && weixinShare.getStatus() != AsyncTask.Status.FINISHED) {
            weixinShare.cancel(true);
        }
    }

    class WeixinShareAnalys extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Success requires both a true result and ErrorCode 0. Anything else goes to
            // obtainURLNetworkErrorResults.
            if (aBoolean && ErrorCode == 0) {
                Map<String, Object> resultMap = getXmlData();
                mParameter = ComFunc.Obj2Str(resultMap.get("ShareString"));

                if (simpleURLResults != null){
                    Log.i(" obtainURLResults ","----------->>>>>"+GlobalData.getShareUrl()+mCustUrl+mParameter);
                    // For a ShareString of "abc", the link is getShareUrl() +
                    // "portal/register/abc".
                    simpleURLResults.obtainURLResults(GlobalData.getShareUrl()+mCustUrl + "/" +mParameter);
                }
            } else {
                if (simpleURLResults != null)
                    simpleURLResults.obtainURLNetworkErrorResults();
            }
        }
    }
}
