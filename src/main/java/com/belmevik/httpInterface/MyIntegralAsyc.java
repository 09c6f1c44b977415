/*
 * Fetches a user's integral log as a list: posts the given UserID to InsUser/API under
 * oalapp_UserJFLogList3 and returns the rows through AsycResultList. The public method stores the
 * listener, calls AsycReserve and starts a GetItemsHttpData task that keeps its own listener
 * reference.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MyIntegralAsyc {
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    /**
     * Here UserID is the caller's argument; DefaultCarAsyc reads it from GlobalData instead.
     */
    public static void getMyIntegraData(String UserID, AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            getMyIntegraDataAsyc(UserID);
        }
    }

    private static void getMyIntegraDataAsyc(String UserID) {
        GetMyIntegraData getData = new GetMyIntegraData() ;
        getData.mListener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        postMap.put("UserID", UserID) ;
        getData.setPostData("oalapp_UserJFLogList3",postMap);
        try {
            getData.execute(new URL(GlobalData.linkApiUrl()+"InsUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Only a malformed URL reaches here; no request starts and AsycExceptional replaces
            // the result callback.
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class GetMyIntegraData extends GetItemsHttpData{
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Forwards the list unchanged, with the success flag and ErrorCode for the caller to
            // check.
            if (mListener!=null)mListener.AsycResultList(aBoolean,ErrorCode,getXmlData());
        }
    }
}
