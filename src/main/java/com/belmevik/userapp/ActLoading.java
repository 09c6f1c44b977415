/*
 * Runs the launch screen: it holds for at least one second while the app registers for push
 * messages, loads login data, fetches user info and asks the server for the latest version number.
 * The two flags loadWaitFin and loadInfoFin act as a join, and loadFin only moves on once both are
 * set. Then it either offers an update dialog or opens MainActivity. On the very first launch it
 * opens the guide pages instead, and onActivityResult either restarts the whole sequence or exits.
 */
package com.belmevik.userapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpGetUsrInfo;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.guide.ViewPagerActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ActLoading extends BaseActivity {
    /**
     * Set by LoadingAsync when the one-second wait ends.
     */
    boolean loadWaitFin = false;
    /**
     * Set when the version check has finished, whether it succeeded or the URL could not be built.
     */
    boolean loadInfoFin = false;

    /**
     * Set only when the server reports a version number higher than the installed versionCode.
     */
    boolean mIsUpdate = false;

    boolean isFirstIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_loading);
        init();
    }


    private void init() {
        ComFunc.hideSysUi(this);
        getPushAgent();

        // 加载时间及获取数据
        new LoadingAsync().execute();
    }

    //region 获取 device_token

    /**
     * 用于获取设备的设备码，用于推送
     */
    private void getPushAgent() {
        PushAgent.getInstance(this).onAppStart();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(final String device_token) {
                //注册成功会返回device token
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 如果已经登陆，上传device_token
                        if (GlobalData.isLogin() && GlobalData.getUserData("device_token").length() != 44) {
                            modifyDeviceToken(device_token);
                        }

                        // 保存 device_token
                        GlobalData.setUserData("device_token", device_token);
                    }
                }, 1000);
            }
        });
    }

    /**
     * 当成功登陆后，修改 device_token 并进行推送
     *
     * @param DeviceRegisterID 设备号
     */
    private void modifyDeviceToken(final String DeviceRegisterID) {
        Map<String, String> map = new HashMap<>();
        map.put("UserID", GlobalData.getUserData("UserID"));
        map.put("LoginName", GlobalData.getUserData("LoginName"));
        map.put("DeviceRegisterID", DeviceRegisterID);
        map.put("DeviceType", "1");
        // DeviceType is sent as "1". Both callbacks are empty, so the outcome of the upload is
        // ignored.
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UserDeviceTokenModify3", "InsUser/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
            }

            @Override
            public void onFailed(String ErrorInfo) {
            }
        }));
    }

    //endregion

    //region 获取登陆数据信息

    /**
     * 获取登陆数据信息
     */
    public void getLoginData() {
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        // Defaults to true, so a missing preference counts as a first launch.
        isFirstIn = preferences.getBoolean("isFirstIn", true);

        if (isFirstIn) {
            // 首次进入，跳转到引导页
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstIn", false);
            // The flag is cleared before the guide opens, so the next init goes down the login
            // path.
            editor.apply();

            ComActFun.nextAct4Res(ActLoading.this, ViewPagerActivity.class, 0, null);
        } else {
            // 加载登陆信息
            LoginDataSLUtil.loadLoginData(this);

            // 获取用户信息后检查更新
            HttpGetUsrInfo.getUserInfo(this, null, new SimpleStateListener() {
                @Override
                public void run(boolean state) {
                    // The version check runs whatever state the user-info request reports.
                    getLoginFin();
                }
            });
        }
    }

    private void getLoginFin() {
        CheckUpdateAsync checkAsync = new CheckUpdateAsync();
        // 检查更新
        checkAsync.setPostData("oalapp_GetInsuLatestVer", new HashMap<String, String>());
        try {
            checkAsync.execute(new URL(GlobalData.linkApiUrl() + "/Version/API"));
        } catch (MalformedURLException e) {
            // If the URL cannot be built, the check is skipped and the app carries on as if no
            // update exists.
            loadInfoFin = true;
            loadFin();
        }
    }

    //endregion

    private void loadFin() {
        // Both the wait and the version check must be done. Whichever finishes second is the call
        // that gets past this point.
        if (!(loadInfoFin && loadWaitFin)) {
            return;
        }

        if (mIsUpdate) {
            ComFunc.showTxtSelDlg(this, "版本更新", "有新版本，是否更新？", "取消", "更新", new SimpleFuncListener() {
                @Override
                public void run() {
                    // 取消更新，跳到主页面中
                    ComActFun.nextAct4Flag(ActLoading.this, MainActivity.class, null, null);
                }
            }, new SimpleFuncListener() {
                @Override
                public void run() {
                    // 更新
                    ComActFun.switchActivity(ActLoading.this, ActUpdate.class);
                }
            });
        } else {
            ComActFun.nextAct4Res(ActLoading.this, MainActivity.class, 0, null);
        }
    }

    /**
     * 获取返回值
     *
     * @param requestCode 請求碼
     * @param resultCode  结果吗
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent reruns init, which registers push again and restarts the one-second
        // wait. A null result closes the activity and ends the process.
        if (data != null) {
            // 有返回数据，重新初始化
            init();
        } else {
            // 无返回数据，退出程序
            finish();
            System.exit(0);
        }
    }

    //region 启动页停留一秒

    public class LoadingAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 等待结束后，开始跳转
         *
         * @param aVoid 空
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            loadWaitFin = true;
            // loadInfoFin is normally still false here, because the version check only starts in
            // getLoginData, so this call usually returns at once.
            loadFin();

            getLoginData();
        }
    }

    //endregion

    //region 比较软件版本，进行更新

    class CheckUpdateAsync extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean) {
                Map<String, Object> xmlData = getXmlData();

                int version = 0;
                try {
                    // A missing or non-numeric Version leaves 0, which can never exceed the
                    // installed code, so no update is offered.
                    version = Integer.valueOf(ComFunc.Obj2Str(xmlData.get("Version")));
                } catch (NumberFormatException e) {
                }

                PackageManager manager = getPackageManager();
                int oldVersion = 0;
                try {
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    oldVersion = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // For example, a server Version of 12 against an installed versionCode of 11 sets
                // mIsUpdate. Equal values do not.
                if (version > oldVersion) {
                    mIsUpdate = true;
                }
            }

            loadInfoFin = true;
            loadFin();
        }
    }

    //endregion
}
