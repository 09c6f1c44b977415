/*
 * Fetches the current user's profile as a single record and copies every returned field into
 * global user data. getUserInfo builds the request, attaches the callbacks and starts it.
 * onPreExecute runs the pre callback. onPostExecute stores the fields, rebuilds grid data, starts
 * the logo download, reports success and then starts a further list request.
 */
package com.belmevik.http;

import android.content.Context;
import android.util.Log;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.httpInterface.GetBxComList;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpGetUsrInfo extends GetItemHttpData {
    Context mContext = null;
    SimpleFuncListener mPreFunc = null;
    SimpleStateListener mPostFunc = null;

    static public void getUserInfo(Context context, SimpleFuncListener preFunc, SimpleStateListener postFunc) {

        HttpGetUsrInfo getInfo = new HttpGetUsrInfo();
        getInfo.setContext(context);
        getInfo.setPreFunc(preFunc);
        getInfo.setPostFunc(postFunc);
        Map<String, String> postSet = new HashMap<String, String>();
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        // The request sends only the stored UserID, under request name oalapp_UserSingle3.
        getInfo.setPostData("oalapp_UserSingle3", postSet);
        try {
            getInfo.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            // A malformed URL is only printed, and neither callback runs.
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPreFunc(SimpleFuncListener simpleFuncListener) {
        mPreFunc = simpleFuncListener;
    }

    public void setPostFunc(SimpleStateListener simpleStateListener) {
        mPostFunc = simpleStateListener;
    }

    @Override
    protected void onPreExecute() {
        if (null != mPreFunc) {
            mPreFunc.run();
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // UISet is cleared before copying, so it stays empty unless the response contains a UISet
        // field.
        GlobalData.setUserData("UISet", "");
        Map<String, Object> tempSet = getXmlData() ;

        // getXmlData never returns null, so this block also runs on failure. Then the map is empty
        // and nothing is copied, but grid data is still rebuilt and the logo check still starts.
        if (null != tempSet) {
            //save data
            for (Map.Entry<String, Object> entry : tempSet.entrySet()) {
                GlobalData.setUserData(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
            }
            GlobalData.buildViewGridData();

            HttpGetLogo.checkLogo(mContext, null, null);
        }
        // The callback gets true only when the request completed and the server's error code is 0.
        if (null != mPostFunc) mPostFunc.run(aBoolean && (ErrorCode == 0) );

        //获取保险公司列表
        GetBxComList.getBxComListAsyc(new SimpleFuncListener() {
            @Override
            public void run() {
                Log.e("Tag","----->>>获取个人资料");
            }
        });

    }

}
