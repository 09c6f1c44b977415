/*
 * Drives password login. Two text fields re-check their lengths on each edit to enable the login
 * button. A click picks a device token, hashes the password together with the login name, and
 * posts both to the InsUser login operation. On success the returned fields are copied into
 * GlobalData, and endActivity fetches user info, saves login data and opens MainActivity. On a
 * non-zero error code it falls back to the CarUser login, which registers the device token and
 * then finishes the same way. mAsyncFlg guards against overlapping requests, and other handlers
 * switch screens through the parent ActLogin, clear the user name or start third-party login
 * through WXLoginTools.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.comlib.MD5;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpGetUsrInfo;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.salesman.preinsu.WXLoginTools;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 普通登录
 */
public class FragLoginNormal extends BaseFragment {

    /**
     * Set in onAttach by a cast, so the host activity must be an ActLogin.
     */
    private ActLogin mParentAct = null;
    /**
     * True while a login request runs; set in HttpLoginAsync.onPreExecute and cleared in its
     * onPostExecute and in ModifyDeviceToken.
     */
    private boolean mAsyncFlg = false;

    EditText mEditUser = null;
    EditText mEditPass = null;
    ImageButton mIbtnErase = null;
    Button mButtonLogin = null;

    TextView mTextSwitch = null;
    TextView mTextForget = null;
    private SimpleFuncListener myListener=null;

    /**
     * Inclusive password length bounds; the user name only needs at least one character.
     */
    final int MIN_PASS_LEN = 1;
    final int MAX_PASS_LEN = 20;

    ImageView mWechatIV;
    ImageView mQQIV;

    public static FragLoginNormal newInstance() {
        return new FragLoginNormal();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the root's layout params apply.
        View view = inflater.inflate(R.layout.frag_login_normal, container, false);
        initView(view);
        // Sets the erase icon for any user name restored in initView; the button itself is reset
        // to disabled later in onActivityCreated.
        checkLoginEnable();
        return view;
    }

    private void initView(View view) {
        mEditUser = (EditText) view.findViewById(R.id.frag_login_normal_edit_user);
        mEditPass = (EditText) view.findViewById(R.id.frag_login_normal_edit_pass);
        mIbtnErase = (ImageButton) view.findViewById(R.id.frag_login_normal_ibtn_erase);
        mButtonLogin = (Button) view.findViewById(R.id.frag_login_normal_btn_login);
        mTextSwitch = (TextView) view.findViewById(R.id.frag_login_normal_tv_code);
        mTextForget = (TextView) view.findViewById(R.id.frag_login_normal_tv_forget);

        mWechatIV = (ImageView) view.findViewById(R.id.frag_login_normal_wechat_IV);
        mQQIV = (ImageView) view.findViewById(R.id.frag_login_normal_qq_IV);
        // Prefills the login name saved under SYS_LOGIN when GlobalData reports an existing login.
        if (GlobalData.hasLogin()) {
            mEditUser.setText(GlobalData.getUserData("SYS_LOGIN"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing both flags lets the third-party login buttons react again after the user comes
        // back from that flow.
        WXLoginTools.isWXLoginClick = false;
        WXLoginTools.isQQLoginClick = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupEdit();
        setupText();
        getPushAgent();
        // Called after setupEdit, so the button starts disabled until the next edit re-runs
        // checkLoginEnable.
        setupButton(false);
        setupThreeLogin();
    }

    /**
     * 微信、QQ 登录
     */
    private void setupThreeLogin() {
        mWechatIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap is acted on until onResume clears the flag.
                if (!WXLoginTools.isWXLoginClick) {
                    WXLoginTools.isWXLoginClick = true;
                    WXLoginTools.WXLogin(mParentAct, mParentAct);
                }
            }
        });
        mQQIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXLoginTools.QQLogin(mParentAct, mParentAct);
            }
        });
    }

    /**
     * 第一次打开应用，获取第三方推送token
     */
    PushAgent mPushAgent;

    /**
     * Runs only when no token is stored yet: it enables push, reads the registration ID and saves
     * it; the login click repeats the lookup if the stored value is still empty.
     */
    private void getPushAgent() {
        String device_token = GlobalData.getUserData("device_token");
        if (TextUtils.isEmpty(device_token)) {
            mPushAgent = PushAgent.getInstance(mParentAct);
            mPushAgent.enable();
            device_token = UmengRegistrar.getRegistrationId(mParentAct);
            GlobalData.setUserData("device_token", device_token);
        }
    }

    private void setupEdit() {
        if (null != mEditUser) {
            // Both fields call checkLoginEnable after every edit, keeping the erase icon and the
            // button in step with the text.
            mEditUser.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    checkLoginEnable();
                }
            });
        }

        if (null != mEditPass) {
            mEditPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    checkLoginEnable();
                }
            });
        }
    }

    private void setupText() {
        if (null != mTextSwitch) {
            mTextSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the parent to switch fragments, passing 2; the forget link below passes
                    // 3.
                    mParentAct.changeFragType(2);
                }
            });
        }

        if (null != mTextForget) {
            mTextForget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mParentAct.changeFragType(3);
                }
            });
        }

        if (null != mIbtnErase) {
            mIbtnErase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEditUser.setText("");
                }
            });
        }
    }

    /**
     * 根据当前用户名和密码长度确定登录按钮是否启用
     */
    private void checkLoginEnable() {
        // Example: user "abc" with password "x" shows the erase icon and enables the button. An
        // empty user name hides the icon and disables the button whatever the password is. A
        // 21-character password disables it.
        String tempUser = mEditUser.getText().toString();
        String tempPass = mEditPass.getText().toString();

        mIbtnErase.setVisibility(TextUtils.isEmpty(tempUser) ? View.INVISIBLE : View.VISIBLE);

        if (tempUser.length() >= 1 && tempPass.length() >= MIN_PASS_LEN && tempPass.length() <= MAX_PASS_LEN) {
            setupButton(true);
        } else {
            setupButton(false);
        }
    }

    private void setupButton(boolean state) {

        // White text marks the enabled state and grey text the disabled one.
        if (state) {
            mButtonLogin.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            mButtonLogin.setTextColor(getResources().getColor(R.color.color_text_grey));
        }
        if (null != mButtonLogin) {
            mButtonLogin.setEnabled(state);
            mButtonLogin.setClickable(state);

            if (state) {
                // A new listener is attached on each enable and removed on disable, so a disabled
                // button carries no handler.
                mButtonLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mAsyncFlg) {
                            if (!NetUtils.isConnected(mParentAct)) {
                                ToastUtil.showToast(mParentAct, mNoNetwork);
                            } else {
                                // Token sources in order: the stored value, then the push
                                // registration ID, then the device model and device ID joined by a
                                // space (model "X1" and ID "123" give "X1 123"). Whichever is
                                // chosen is stored for later requests.
                                String deviceToken = GlobalData.getUserData("device_token");
                                if (TextUtils.isEmpty(deviceToken)) {
                                    deviceToken = UmengRegistrar.getRegistrationId(mParentAct);
                                    TelephonyManager tm = (TelephonyManager) mParentAct.getSystemService(mParentAct.TELEPHONY_SERVICE);
                                    if (TextUtils.isEmpty(deviceToken)) {
                                        String model = Build.MODEL;
                                        String imei = tm.getDeviceId();
                                        deviceToken = model + " " + imei;
                                    }
                                    GlobalData.setUserData("device_token", deviceToken);
                                }

                                String phone = mEditUser.getText().toString();
                                Map<String, String> postSet = new HashMap<String, String>();
                                postSet.put("LoginName", phone);
                                String pass = mEditPass.getText().toString();
                                // The hash input is login name, then password, then a fixed
                                // suffix; name "138" and password "pw" hash the string
                                // "138pwDFCM". The fallback login in usedloin builds the same
                                // hash.
                                String md5 = MD5.getMD5(phone + pass + "DFCM");

                                postSet.put("Password", md5);
                                // Read back from GlobalData, which now holds the token chosen just
                                // above.
                                postSet.put("DeviceRegisterID", GlobalData.getUserData("device_token"));
                                postSet.put("DeviceType", "1");

                                HttpLoginAsync lhc = new HttpLoginAsync();

                                // The phone is kept on the task so that a failed first login can
                                // retry through usedloin with the same name.
                                lhc.setPhone(phone);

                                lhc.setPostData("oalapp_UserLogin3", postSet);
                                try {
                                    lhc.execute(new URL(GlobalData.linkApiUrl() + "InsUser/API"));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                mButtonLogin.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentAct = (ActLogin) activity;
        // Clears phoneStr on the host activity each time this fragment attaches.
        mParentAct.phoneStr = null;
    }

    /**
     * 老用户登录保存到 设备token和登录名
     */
    class ModifyDeviceToken extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mAsyncFlg = false;

            // Only a successful request with error code 0 finishes login; any other outcome shows
            // a toast and leaves the user on this screen.
            if (aBoolean && ErrorCode == 0) {
                endActivity();
            } else {
                ToastUtil.showToast(mParentAct, "获取设备ID失败");
            }
        }

    }

    /**
     * 老用户登录
     */
    class GiveCoupon extends GetItemHttpData {
        private String mPhone;

        public GiveCoupon(String phone) {
            this.mPhone = phone;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On success this mirrors HttpLoginAsync: save the login name, copy every returned
            // field into GlobalData as a string, then register the device token.
            if (aBoolean && ErrorCode == 0) {
                GlobalData.setUserData("SYS_LOGIN", mEditUser.getText().toString());

                Map<String, Object> data = getXmlData();
                if (null != data) {
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        GlobalData.setUserData(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                    }
                }
                Log.i("AfterLogin", GlobalData.getUserData("city"));
                // Finishing is deferred to ModifyDeviceToken, so endActivity runs only after the
                // token update returns error code 0.
                modifyDeviceToken(mPhone);

            } else {
                ToastUtil.showToast(mParentAct, "账号或密码错误");
            }
        }
    }

    /**
     * The user-info callback saves login data and moves to MainActivity; the coupon check below
     * runs at once, without waiting for that callback.
     */
    public void endActivity() {
        HttpGetUsrInfo.getUserInfo(mParentAct, null, new SimpleStateListener() {
            @Override
            public void run(boolean result) {
                LoginDataSLUtil.saveLoginData(mParentAct);
                ComActFun.nextActivity(mParentAct, MainActivity.class);
            }
        });

        // 首次登录赠送优惠券
        if (GlobalData.getUserData("IsFirstLogin").equals("1")) {
            // IsFirstLogin is read from GlobalData, which the login response fields were copied
            // into before endActivity is called.
            Log.i("Tag", "---->>>+赠送优惠券");
            giveCoupon();
        }
    }

    /**
     * 登录接口
     */
    class HttpLoginAsync extends GetItemHttpData {
        String mPhone = "";

        public void setPhone(String phone) {
            this.mPhone = phone;
        }

        @Override
        protected void onPreExecute() {
            // Disables the button and shows a busy label before the request, closing the click
            // guard.
            mAsyncFlg = true;
            setupButton(false);
            mButtonLogin.setText("登录中");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The guard is cleared before any branch below, which lets usedloin pass its own
            // mAsyncFlg check.
            mAsyncFlg = false;
            setupButton(true);
            mButtonLogin.setText("登录");
            // A null ErrorCode is treated as bad credentials, 0 as success, and any other code is
            // retried as an older account through usedloin.
            if (null != ErrorCode) {
                if (ErrorCode == 0) {
                    GlobalData.setUserData("SYS_LOGIN", mEditUser.getText().toString());

                    Map<String, Object> data = getXmlData();
                    if (null != data) {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            GlobalData.setUserData(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                        }
                    }
                    endActivity();

                } else {
                    usedloin(mPhone);
                }
            } else {
                ToastUtil.showToast(mParentAct, "账号或密码错误");
            }
        }
    }

    /**
     * 老用户 登录接口
     */
    private void usedloin(String phone) {
        // Skipped while another request runs. This path posts to CarUser with no device fields;
        // the token is sent afterwards by modifyDeviceToken.
        if (!mAsyncFlg) {
            Map<String, String> postSet = new HashMap<String, String>();
            postSet.put("LoginName", phone);
            String pass = mEditPass.getText().toString();
            String md5 = MD5.getMD5(phone + pass + "DFCM");
            postSet.put("Password", md5);
            GiveCoupon gc = new GiveCoupon(phone);

            gc.setPostData("oalapp_UserLogin", postSet);
            try {
                gc.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // No request was started, so the guard is left open for another attempt.
                mAsyncFlg = false;
            }
        }
    }

    /**
     * Uses the UserID that GiveCoupon has just copied into GlobalData from the login response,
     * plus the stored device token.
     */
    private void modifyDeviceToken(String phone) {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        postMap.put("LoginName", phone);
        postMap.put("DeviceRegisterID", GlobalData.getUserData("device_token"));
        postMap.put("DeviceType", "1");
        ModifyDeviceToken modifyToken = new ModifyDeviceToken();
        modifyToken.setPostData("oalapp_UserDeviceTokenModify3", postMap);
        try {
            modifyToken.execute(new URL(GlobalData.linkApiUrl() + "InsUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次登录 优惠劵
     */
    class GiveDiscount extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode == 0) {
            }
        }
    }

    /**
     * 赠送 优惠劵
     */
    private void giveCoupon() {
        // Skipped while a request is still running; the user ID comes from GlobalData as filled by
        // the login response.
        if (!mAsyncFlg) {

            Map<String, String> postSet = new HashMap<String, String>();
            postSet.put("ActionType", "1");
            postSet.put("ActionID", GlobalData.getUserData("UserID"));
            // The call code names the first-login coupon action, with the user ID as the action
            // target.
            postSet.put("DriverCallCode", "FirstLoginCouponsSending");
            GiveDiscount gc = new GiveDiscount();

            gc.setPostData("oalapp_DriverCall3", postSet);
            try {
                gc.execute(new URL(GlobalData.linkApiUrl() + "InsDriver/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 通知外面获取点击状态
     */
    public void setTouchListener(SimpleFuncListener simpleFuncListener) {
        this.myListener=simpleFuncListener;
    }

}
