/*
 * Posts the current user's UserID to InsUser/API under oalapp_UserAutoDefaultSingle3 and returns
 * one item to a listener. The flow is: store the listener, call AsycReserve, start a
 * GetItemHttpData task, then report through AsycResultMap, or through AsycExceptional when the URL
 * cannot be built.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultCarAsyc {
    /**
     * Overwritten by every call; a null argument leaves it null and stops the request.
     */
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    public static void getDefautCar(AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            getDefautCarAsyc();
        }
    }

    private static void getDefautCarAsyc() {
        // This task extends GetItemHttpData, so the reply arrives as a single item, not a list.
        GetMyIntegraData getData = new GetMyIntegraData() ;
        getData.mListener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        // UserID is read from GlobalData when the request is built, not taken from the caller.
        postMap.put("UserID", GlobalData.getUserData("UserID")) ;
        getData.setPostData("oalapp_UserAutoDefaultSingle3",postMap);
        try {
            getData.execute(new URL(GlobalData.linkApiUrl()+"InsUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class GetMyIntegraData extends GetItemHttpData{
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Forwards the success flag, ErrorCode and the single-item data unchanged.
            if (mListener!=null)mListener.AsycResultMap(aBoolean,ErrorCode,getXmlData());
        }
    }
}
