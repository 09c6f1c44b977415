/*
 * Fetches the BxCom list from CenterInsurance/API, caches it in the stored user profile, then
 * notifies a SimpleFuncListener. Unlike the other helpers it has no AsycReserve step, and run()
 * carries no data, so callers read the list back from SharedPreUtil's user after the callback. The
 * listener runs on success, on failure and on a malformed URL alike.
 */
package com.belmevik.httpInterface;

import android.text.TextUtils;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GetBxComList {

    private static SimpleFuncListener mSimpleFuncListener = null ;

    public static void getBxComListAsyc(SimpleFuncListener simpleFuncListener){
        // Read only on the malformed-URL path; the task gets the listener directly.
        mSimpleFuncListener = simpleFuncListener ;
        // 执行网络访问
        GetBxComListData getData = new GetBxComListData() ;
        getData.mListener = simpleFuncListener ;
        Map<String ,String > postMap = new HashMap<String, String>() ;
        // BUID stays empty unless Roles is exactly "bxcom"; for example Roles "bxcom" with UnitID
        // "42" posts BUID=42, and any other or null role posts an empty BUID.
        String tempBUID = "" ;
        if (TextUtils.equals(GlobalData.getUserData("Roles"),"bxcom")){
            tempBUID = GlobalData.getUserData("UnitID") ;
        }
        postMap.put("BUID",tempBUID) ;
        getData.setPostData("oalapp_BxComList3",postMap);
        try {
            getData.execute(new URL(GlobalData.linkApiUrl()+"CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (mSimpleFuncListener!=null)mSimpleFuncListener.run();
        }
    }

    static class GetBxComListData extends GetItemsHttpData{
        SimpleFuncListener mListener = null;
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The cache is updated only when the request succeeded and ErrorCode is 0; otherwise
            // the list stored earlier stays.
            if (aBoolean && ErrorCode==0){
                try {
                    // The list is turned into a string to fit UserEntity; an IOException is
                    // printed and the listener still runs.
                    String BxComStr = SerializableUtil.list2String(getXmlData());
                    UserEntity user = SharedPreUtil.getInstance().getUser();
                    user.setBxComList(BxComStr);
                    SharedPreUtil.getInstance().putUser(user);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in every case, so run() by itself does not mean the cache changed.
            if (mListener!=null)mListener.run();
        }
    }


}
