/*
 * Posts an OrderID and AddrID pair to JFGoods/API under oalapp_JFOrderAddrModify3 and reports the
 * single-item reply through AsycResultMap. Steps run in a fixed order: store the listener, call
 * AsycReserve, build the map, then execute the task.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyIntegralChangAddressAsyc {
    /**
     * Overwritten by every call; the task copies it, so each task answers its own caller.
     */
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    public static void myIntegralChangAddrData(String OrderID,String AddrID,AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        // A null listener means no AsycReserve and no request.
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            myIntegralChangAddrAsyc(OrderID,AddrID);
        }
    }

    private static void myIntegralChangAddrAsyc(String OrderID, String AddrID) {
        MyIntegralChangAddr changData = new MyIntegralChangAddr() ;
        changData.mListener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        postMap.put("OrderID",OrderID) ;
        // Both IDs go in as given; a null ID becomes a null value in the map.
        postMap.put("AddrID",AddrID) ;
        changData.setPostData("oalapp_JFOrderAddrModify3",postMap);
        try {
            changData.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The task never starts here, so AsycExceptional is the only callback for this call.
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class MyIntegralChangAddr extends GetItemHttpData{
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The success flag and ErrorCode are passed through, so the caller decides whether the
            // change took effect.
            if (mListener!=null)mListener.AsycResultMap(aBoolean,ErrorCode,getXmlData());
        }
    }
}
