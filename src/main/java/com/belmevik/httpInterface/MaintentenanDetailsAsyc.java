/*
 * Runs a list request the caller defines: the operation name, the path added to the base URL and
 * the post map. After AsycReserve, a GetItemsHttpData task posts the map and delivers the rows
 * through AsycResultList; a malformed URL gives AsycExceptional.
 */
package com.belmevik.httpInterface;

import android.content.Context;
import android.os.Build;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.AccessDataAsycInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class MaintentenanDetailsAsyc {
    static AccessDataAsycInterface mAccessDataAsycInterface = null;
    /**
     * Url is the operation name handed to setPostData, and Api is the path appended to
     * GlobalData.linkApiUrl().
     */
    public static void getMaintenanData(String Url,String Api,Map<String ,String > postMap,AccessDataAsycInterface accessDataAsycInterface, Context context){
        mAccessDataAsycInterface = accessDataAsycInterface ;
        // The request runs only when the listener is non-null and the SDK level is above
        // HONEYCOMB; if either check fails, the low-version toast is shown and nothing is sent.
        if (mAccessDataAsycInterface!=null&& Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
            mAccessDataAsycInterface.AsycReserve();
            myIntegralPlayAsyc(Url,Api,postMap);
        }else {
            ToastUtil.showToast(context,"您的手机系统版本过低") ;
        }
    }

    private static void myIntegralPlayAsyc(String Url,String Api, Map<String, String> postMap) {
        GetMaintenanData playAsyc = new GetMaintenanData() ;
        playAsyc.requestListener = mAccessDataAsycInterface;
        // postMap is passed on as given, with no keys added here.
        playAsyc.setPostData(Url,postMap);
        try {
            playAsyc.execute(new URL(GlobalData.linkApiUrl()+Api));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (mAccessDataAsycInterface!=null)mAccessDataAsycInterface.AsycExceptional();
        }
    }
    static class GetMaintenanData extends GetItemsHttpData{
        AccessDataAsycInterface requestListener;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Delivers a list through AsycResultList, not a single item.
            if (requestListener!=null)requestListener.AsycResultList(aBoolean,ErrorCode,getXmlData());
        }
    }
}
