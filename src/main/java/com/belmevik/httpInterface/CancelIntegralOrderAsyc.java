/*
 * Sends one cancel request for an integral order and hands the result to the caller's listener.
 * The public method stores the listener, calls AsycReserve, then posts the order ID to JFGoods/API
 * through a GetItemHttpData task whose completion hook reports through AsycResultMap.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the cancel request for one integral order and reports back through the listener passed
 * with that request.
 */
public class CancelIntegralOrderAsyc {
    /**
     * Static and shared by every call, so each call overwrites it with the newest listener.
     */
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    public static void cancelIntegralOrder(String OrderID,AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        // A null listener means nothing happens: no AsycReserve and no request.
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            cancelIntegralOrderAsyc(OrderID);
        }
    }

    private static void cancelIntegralOrderAsyc(String OrderID) {
        CancelIntegralOrder cancel = new CancelIntegralOrder() ;
        // The task keeps its own reference, so its result reaches the listener of this call even
        // if a later call replaces the static field.
        cancel.mListener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        postMap.put("OrderID",OrderID) ;
        cancel.setPostData("oalapp_JFOrderCancel3",postMap);
        try {
            cancel.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Only a malformed base URL lands here, so the request never starts and the listener
            // gets AsycExceptional instead of a result.
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class CancelIntegralOrder extends GetItemHttpData{
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mListener!=null)mListener.AsycResultMap(aBoolean,ErrorCode,getXmlData());
        }
    }
}
