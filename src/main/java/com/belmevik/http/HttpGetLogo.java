/*
 * Starts downloading the user's logo into the Logo picture folder. Before that, it copies the
 * current logo URL and time into the PreLogo keys of the global user data.
 */
package com.belmevik.http;

import android.content.Context;

import com.belmevik.comlib.GlobalData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;

public class HttpGetLogo {

    /**
     * 检查Logo
     */
    static public void checkLogo(Context context, SimpleFuncListener preFunc, SimpleStateListener postFunc) {
        new HttpGetLogo().downloadImage(context, preFunc, postFunc);
    }

    private void downloadImage(Context context, SimpleFuncListener preFunc, SimpleStateListener postFunc)
    {
        String logoUrl = GlobalData.getUserData("Logo");
        String logoTime = GlobalData.getUserData("LogoTime");
        // These values are recorded before the download begins, so they are set even if it fails.
        GlobalData.setUserData("PreLogo", logoUrl);
        GlobalData.setUserData("PreLogoTime", logoTime);

        HttpDownLoadPic.downLoadLogo(context, logoUrl, "Logo", new SimpleStateListener() {
            @Override
            public void run(boolean bState) {
            }
        });
    }
}
