/*
 * Loads one integral order with two requests to JFGoods/API: oalapp_JFOrderSingle3 for the order
 * itself and oalapp_JFOrderGoodsList3 for its goods. Both tasks share one listener, so a single
 * call yields an AsycResultList callback and an AsycResultMap callback, and this code does not fix
 * which arrives first. The listener has to handle both and tell them apart by callback type.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyIntegralOrderDetailsAsyc {
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    public static void getMyIntegraOrderData(String ID,AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            getMyIntegraOrderDataAsyc(ID);
        }
    }

    private static void getMyIntegraOrderDataAsyc(String ID) {
        GetMyIntegraOrderData getData = new GetMyIntegraOrderData() ;
        getData.mListener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        // The same value is sent under a different key for each operation: ID here and OrderID for
        // the goods list.
        postMap.put("ID",ID) ;


        Map<String ,String > Map1 = new HashMap<String, String>() ;
        Map1.put("OrderID",ID) ;

        GetMyIntegraOrder get = new GetMyIntegraOrder() ;
        get.mListener = mAccessDataAsycInterface ;
        get.setPostData("oalapp_JFOrderGoodsList3",Map1);
        getData.setPostData("oalapp_JFOrderSingle3",postMap);
        try {
            // The goods-list request starts first; both URLs are built the same way, so a
            // malformed base URL fails on this one and neither request starts.
            get.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));
            getData.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // One AsycExceptional covers both requests.
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class GetMyIntegraOrderData extends GetItemHttpData {
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The order record arrives here as a single item through AsycResultMap.
            if (mListener!=null)mListener.AsycResultMap(aBoolean,ErrorCode,getXmlData());
        }
    }
    static class GetMyIntegraOrder extends GetItemsHttpData{
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The goods rows arrive here as a list through AsycResultList.
            if (mListener!=null)mListener.AsycResultList(aBoolean,ErrorCode,getXmlData());
        }
    }
}
