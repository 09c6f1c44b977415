/*
 * Posts the given code as CODE to DfcmPublic/API under oalapp_GetExtendValueByCode and returns a
 * single item to the listener. The public method stores the listener in a static field, calls
 * AsycReserve, then starts a GetItemHttpData task that carries its own reference to that listener.
 */
package com.belmevik.httpInterface;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ExtensioninformationAsyc {
    /**
     * Overwritten on each call; a null argument leaves it null and no request is sent.
     */
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    public static void getExtensioninforData(String code,AccessDataAsycInterface accessDataAsycInterface){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        if (mAccessDataAsycInterface!=null){
            mAccessDataAsycInterface.AsycReserve();
            getExtensioninforDataAsyc(code);
        }
    }

    private static void getExtensioninforDataAsyc(String code) {
        GetExtensioninforData submit = new GetExtensioninforData() ;
        submit.mListener = mAccessDataAsycInterface ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        // The code is put in the map as given; a null code becomes a null value in the map.
        postMap.put("CODE",code) ;

        submit.setPostData("oalapp_GetExtendValueByCode",postMap);
        try {
            submit.execute(new URL(GlobalData.linkApiUrl()+"DfcmPublic/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Only reached when the URL cannot be built; the task never starts, so AsycExceptional
            // is the only callback.
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class GetExtensioninforData extends GetItemHttpData{
        AccessDataAsycInterface mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null listener drops the result without any report.
            if (mListener!=null)mListener.AsycResultMap(aBoolean,ErrorCode,getXmlData());
        }
    }
}
