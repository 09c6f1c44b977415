/*
 * Final step of a phone-and-code flow hosted by ActLogin: the user types a new password twice, and
 * showType picks what it is used for. Type 0 registers (oalapp_UserRegister3), type 1 resets the
 * login password (oalapp_UserPasswordModify3), and type 2 sets a pay password (oaluser_UpdatePPW
 * at Payment/API). The phone, code and device token are read from fields of the host ActLogin.
 * Register and reset responses go through MyHttpLogin, which copies the response into GlobalData
 * and calls endActivity. The pay-password result sends the user back to the calling activity.
 * mAsyncFlg is shared by all requests to stop overlapping submissions and to freeze button-state
 * updates while one is pending.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.comlib.MD5;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpGetUsrInfo;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragRegisterSetupPass extends BaseFragment {
    /**
     * Cast in onAttach, so attaching to any other host throws ClassCastException.
     */
    private ActLogin mActivity;
    private View view;
    private EditText editPass0, editPass1;
    private Button btnLogin;
    private TextView protocal;

    /**
     * Set by checkLoginBtn; the click handler checks it again before sending anything.
     */
    private boolean mLoginEnable;
    private boolean mAsyncFlg;

    final int TYPE_CHECK_LOGIN = 0;

    public static FragRegisterSetupPass newInstance(int showType) {
        FragRegisterSetupPass fragment = new FragRegisterSetupPass();
        Bundle args = new Bundle();
        args.putInt("showType", showType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays -1 when no arguments were given; -1 matches no case in the click switch, so a tap then
     * does nothing. getInt falls back to 0 if the key is missing.
     */
    int showType = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showType = getArguments().getInt("showType", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_register_setup_password, container, false);

        initView();
        // Called after initView so the fields exist; both start empty, so the button starts
        // disabled.
        resetState();

        return view;
    }

    private void resetState() {
        //初始化登录按钮界面状态
        checkLoginBtn();
    }

    private void initView() {
        editPass0 = (EditText) view.findViewById(R.id.frag_login_code_edit_pass0);
        editPass1 = (EditText) view.findViewById(R.id.frag_login_code_edit_pass1);
        btnLogin = (Button) view.findViewById(R.id.frag_login_code_btn_login);
        // showType is read in onCreate, which runs before onCreateView, so the label reflects the
        // chosen mode.
        btnLogin.setText(showType == 2 ? "更新" : "登录");
        btnLogin.setTextColor(getResources().getColor(R.color.color_white));
        protocal = (TextView) view.findViewById(R.id.frag_login_code_tv_protocal);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListener();
    }

    private void initListener() {
        if (editPass0 != null) {
            // Both fields share one watcher, so an edit in either one rechecks the button.
            editPass0.addTextChangedListener(checkLoginWatcher);
        }

        if (editPass1 != null) {
            editPass1.addTextChangedListener(checkLoginWatcher);
        }

        if (protocal != null) {
            protocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComActFun.nextAct4Flag(mActivity, ActProtocal.class, null, null);
                }
            });

        }

        if (btnLogin != null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the exact texts, while checkLoginBtn compares only lengths; for
                    // example "abc" and "abd" enable the button but end in the mismatch toast
                    // here.
                    boolean passOk = editPass0.getText().toString().equals(editPass1.getText().toString());
                    if (!passOk) {
                        ToastUtil.showToast(mActivity, "两次输入密码不一致");
                    } else {
                        // A showType outside 0 to 2 matches no case, so nothing is sent.
                        if (mLoginEnable) {
                            switch (showType) {
                                case 0:
                                    registerUser();
                                    break;
                                case 1:
                                    loginRePassFunc();
                                    break;
                                case 2:
                                    ResetPayPasswordFunc();
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends Phone and Code, but hashes the pay password with GlobalData's LoginName rather than
     * the typed phone.
     */
    private void ResetPayPasswordFunc() {
        if (!mAsyncFlg) {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("Phone", mActivity.phoneStr);
            postSet.put("Code", mActivity.codeStr);
            String pass = editPass0.getText().toString();
            String md5 = MD5.getMD5(GlobalData.getUserData("LoginName") + pass + "DFCM");
            postSet.put("PayPassword", md5);

            MyHttpResetPayPassword lhc = new MyHttpResetPayPassword();
            lhc.setPostData("oaluser_UpdatePPW", postSet);

            try {
                lhc.execute(new URL(GlobalData.linkApiUrl() + "Payment/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Button states for pay-password mode, with the update label when active and a checking label
     * while busy.
     */
    private void setupSwipe(boolean active) {
        btnLogin.setEnabled(active);
        btnLogin.setClickable(active);
        btnLogin.setText(active ? "更新" : "验证中");
    }

    private class MyHttpResetPayPassword extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            setupSwipe(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mAsyncFlg = false;
            setupSwipe(true);

            if (success) {
                if ((ErrorCode != null) && (ErrorCode == 0)) {
                    // Records that a pay password now exists before leaving this screen.
                    GlobalData.setUserData("IsSetPayPsw", "1");
                    ToastUtil.showToast(mActivity, "更新成功");

                    ComActFun.backAct4Res(mActivity, Activity.RESULT_CANCELED, null);
                } else {
                    // A null or non-zero ErrorCode shows the server's ErrorInfo text.
                    ToastUtil.showToast(mActivity, ErrorInfo);
                }
            } else {
                ToastUtil.showToast(mActivity, "登录失败");
            }
        }
    }

    /**
     * The device fields are added only when the host has a non-empty token, and DeviceType is then
     * always "1".
     */
    private void registerUser() {
        if (!mAsyncFlg) {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("LoginName", mActivity.phoneStr);
            postSet.put("Code", mActivity.codeStr);
            String pass = editPass0.getText().toString();
            // Uses the same hash formula as the login screens: phone + password + the fixed
            // suffix.
            String md5 = MD5.getMD5(mActivity.phoneStr + pass + "DFCM");
            postSet.put("Password", md5);

            if (!TextUtils.isEmpty(mActivity.device_token)) {
                postSet.put("DeviceRegisterID", mActivity.device_token);
                postSet.put("DeviceType", "1");
            }


            MyHttpLogin lhc = new MyHttpLogin();
            lhc.setPostData("oalapp_UserRegister3", postSet);

            try {
                lhc.execute(new URL(GlobalData.linkApiUrl() + "InsUser/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupBtnLogin(boolean active) {
        btnLogin.setEnabled(active);
        btnLogin.setClickable(active);
        btnLogin.setText(active ? "登录" : "登录中");
    }

    /**
     * Shared by registration and password reset, and both succeed the same way.
     */
    private class MyHttpLogin extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            setupBtnLogin(false);
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mAsyncFlg = false;
            setupBtnLogin(true);

            if (success) {
                if ((ErrorCode != null) && (ErrorCode == 0)) {
                    // Stored before the response is copied, so a SYS_LOGIN field in the response
                    // would replace it.
                    GlobalData.setUserData("SYS_LOGIN", mActivity.phoneStr);

                    Map<String, Object> data = this.getXmlData();
                    if (data != null) {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            GlobalData.setUserData(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                        }
                    }

                    endActivity();
                } else {
                    ToastUtil.showToast(mActivity, ErrorInfo);
                }
            } else {
                ToastUtil.showToast(mActivity, "登录失败");
            }
        }
    }

    /**
     * The user-info request is only started here: the reset toast and the first-login check run
     * right away, before its callback opens MainActivity.
     */
    public void endActivity() {
        HttpGetUsrInfo.getUserInfo(mActivity, null, new SimpleStateListener() {
            @Override
            public void run(boolean state) {
                LoginDataSLUtil.saveLoginData(mActivity);
                //跳转到MainActivity
                ComActFun.nextActivity(mActivity, MainActivity.class);
            }
        });

        if (showType == 1)
            ToastUtil.showToast(mActivity, "修改登录密码成功");

        // Reads IsFirstLogin, which was just copied from the response; a value of "1" requests the
        // coupon.
        if (GlobalData.getUserData("IsFirstLogin").equals("1")) {
            giveCoupon();
        }
    }

    /**
     * Posts action type 1, the user's UserID and a fixed call code to InsDriver/API. mAsyncFlg is
     * already false, because MyHttpLogin cleared it before calling endActivity.
     */
    private void giveCoupon() {
        if (!mAsyncFlg) {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("ActionType", "1");
            postSet.put("ActionID", GlobalData.getUserData("UserID"));
            postSet.put("DriverCallCode", "FirstLoginCouponsSending");

            GiveCoupon gc = new GiveCoupon();
            gc.setPostData("oalapp_DriverCall3", postSet);

            try {
                gc.execute(new URL(GlobalData.linkApiUrl() + "InsDriver/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    class GiveCoupon extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                if (ErrorCode == 0) {
                }
            }
        }
    }

    /**
     * Same payload as registration plus Type "1", sent as a password modification.
     */
    private void loginRePassFunc() {
        if (!mAsyncFlg) {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("LoginName", mActivity.phoneStr);
            postSet.put("Code", mActivity.codeStr);
            String pass = editPass0.getText().toString();
            String md5 = MD5.getMD5(mActivity.phoneStr + pass + "DFCM");
            postSet.put("Password", md5);
            postSet.put("Type", "1");

            MyHttpLogin lhc = new MyHttpLogin();
            lhc.setPostData("oalapp_UserPasswordModify3", postSet);

            try {
                lhc.execute(new URL(GlobalData.linkApiUrl() + "InsUser/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = ((ActLogin) activity);
    }

    /**
     * Skipped while a request is pending so a typing event cannot re-enable the button
     * mid-request. Only the lengths are compared: "ab" and "cd" enable it, while an empty first
     * field keeps it disabled.
     */
    private void checkLoginBtn() {
        if (!mAsyncFlg) {
            boolean passOk = editPass0.getText().length() == editPass1.getText().length();
            boolean passNotNull = editPass0.getText().length() != 0;
            mLoginEnable = passOk && passNotNull;
            btnLogin.setEnabled(mLoginEnable);
            btnLogin.setClickable(mLoginEnable);
        }
    }

    private TextWatcher checkLoginWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkLoginBtn();
        }
    };
}
