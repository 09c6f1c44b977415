/*
 * Posts the current user's UserID with the given OrderID and AddrID to JFGoods/API under
 * oalapp_JFOrderPay3 and returns the single-item reply through AsycResultMap. The public method
 * stores the listener and calls AsycReserve before the task is built.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyIntegralPlayIntegralAsyc {
    /**
     * Overwritten by every call; a null argument stops the request before AsycReserve.
     */
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    public static void myIntegralPlayIntegral(String OrderID,String AddrID,AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            myIntegralPlayAsyc(OrderID,AddrID);
        }
    }

    private static void myIntegralPlayAsyc(String OrderID, String AddrID) {
        MyIntegralPlay playAsyc = new MyIntegralPlay() ;
        playAsyc.listener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        // UserID is read from GlobalData when the request is built; OrderID and AddrID come from
        // the caller.
        postMap.put("UserID", GlobalData.getUserData("UserID")) ;
        postMap.put("OrderID",OrderID) ;
        postMap.put("AddrID",AddrID) ;
        playAsyc.setPostData("oalapp_JFOrderPay3",postMap);
        try {
            playAsyc.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Reads the listener from the task, not the static field; both were set to the same
            // value just above.
            if (playAsyc.listener!=null)playAsyc.listener.AsycExceptional();
        }
    }
    static class MyIntegralPlay extends GetItemHttpData{
        AccessDataAsycInterface listener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Forwards the success flag, ErrorCode and single-item data; a null listener drops
            // them.
            if (listener!=null)listener.AsycResultMap(aBoolean,ErrorCode,getXmlData());
        }
    }
}
