/*
 * Lets a user whose login name is already known log in again by typing only a password, showing
 * the stored name and a downloaded logo. The login button is enabled and given a click handler
 * only while the password is 1 to 20 characters long. A tap posts the name and a hash of name,
 * password and a fixed suffix to InsUser/API through HttpLoginAsync. On error code zero, each
 * response field is copied into GlobalData and endActivity fetches user info, saves login data and
 * opens MainActivity. Any other non-null code retries the same credentials against CarUser/API
 * through usedloin and GiveCoupon. mAsyncFlg is shared by the click handler and both paths so that
 * a second request is not started while one is pending.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.comlib.MD5;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.http.HttpGetUsrInfo;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.salesman.preinsu.WXLoginTools;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragLoginRelog extends BaseFragment {
    ImageView mImgHead = null;
    TextView mTextPhone = null;
    EditText mEditPass = null;
    Button mButtonLogin = null;
    TextView mTextForget = null;
    TextView mTextSwitch = null;
    TextView mTextProtocol = null;

    /**
     * Host activity, set in onAttach; the link handlers cast it to ActLogin, so those clicks need
     * an ActLogin host.
     */
    Activity mParentAct = null;

    /**
     * True from HttpLoginAsync.onPreExecute until its onPostExecute; the click handler and
     * usedloin send nothing while it is set.
     */
    boolean mAsyncFlg = false;
    private SimpleFuncListener myListener = null;

    /**
     * Inclusive bounds used by afterTextChanged: a length of 0 or 21 disables the button, and any
     * length from 1 to 20 enables it.
     */
    final int MIN_PASS_LEN = 1;
    final int MAX_PASS_LEN = 20;

    public FragLoginRelog() {
    }

    public static FragLoginRelog newInstance() {
        return new FragLoginRelog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_login_relogin, null);

        mImgHead = view.findViewById(R.id.frag_login_relog_img_head);
        mTextPhone = view.findViewById(R.id.frag_login_relog_tv_phone);
        mEditPass = view.findViewById(R.id.frag_login_relog_edit_pass);
        mButtonLogin = view.findViewById(R.id.frag_login_relog_btn_login);
        mTextForget = view.findViewById(R.id.frag_login_relog_tv_forget);
        mTextSwitch = view.findViewById(R.id.frag_login_relog_tv_switch);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared static WXLoginTools flag each time this fragment returns to the
        // foreground.
        WXLoginTools.isWXLoginClick=false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has looked up the views, so the setup methods can use them; the
        // button starts disabled until a password is typed.
        setupImage();
        setupText();
        setupEdit();
        setupButton(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mParentAct = activity;
    }

    private void setupImage() {
        if (mImgHead != null) {
            mImgHead.setImageResource(R.drawable.relogin_img_head);

            // The bundled head image shows first and is replaced only if the download callback
            // runs, after the bitmap goes through NewStyleBmp.cretaBmp with argument 1.
            HttpDownLoadPic.downLoadLogo(getActivity(), GlobalData.getUserData("Logo"), "Logo", new OnDownLoadFin() {
                @Override
                public void run(Bitmap resBmp) {
                    mImgHead.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                }
            });
        }
    }

    private void setupText() {
        if (mTextPhone != null) {
            // The login name is filled in only when GlobalData reports a login; otherwise the text
            // keeps its layout value.
            if (GlobalData.hasLogin()) {
                mTextPhone.setText(GlobalData.getUserData("SYS_LOGIN"));
            }
        }

        if (mTextForget != null) {
            // Forget and switch pass types 3 and 1 to the host's changeFragType.
            mTextForget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActLogin) mParentAct).changeFragType(3);
                }
            });
        }

        if (mTextSwitch != null) {
            mTextSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActLogin) mParentAct).changeFragType(1);
                }
            });
        }

        if (mTextProtocol != null) {
            mTextProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myListener != null) {
                        myListener.run();
                    }
                }
            });
        }
    }

    private void setupEdit() {
        if (mEditPass != null) {
            mEditPass.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checked after every edit, so deleting back to empty disables the button
                    // again.
                    if ((s.length() >= MIN_PASS_LEN) && (s.length() <= MAX_PASS_LEN)) {
                        setupButton(true);
                    } else {
                        setupButton(false);
                    }
                }
            });
        }
    }

    /**
     * Passing true enables the button and attaches a new listener on each call; passing false
     * disables it and removes the listener, so a disabled button also has no handler.
     */
    private void setupButton(boolean state) {
        if (mButtonLogin != null) {
            mButtonLogin.setEnabled(state);
            mButtonLogin.setClickable(state);

            if (state) {
                mButtonLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps while a request is pending, and shows the no-network toast
                        // instead of sending when offline.
                        if (!mAsyncFlg) {
                            if (!NetUtils.isConnected(mParentAct)) {
                                ToastUtil.showToast(mParentAct, mNoNetwork);
                            } else {
                                Map<String, String> postSet = new HashMap<>();
                                String phone = mTextPhone.getText().toString();
                                postSet.put("LoginName", phone);
                                String pass = mEditPass.getText().toString();
                                // The posted password is the MD5 of login name + typed password +
                                // a fixed suffix, the same formula usedloin uses, so the plain
                                // password is not posted.
                                String md5 = MD5.getMD5(phone + pass + "DFCM");
                                postSet.put("Password", md5);

                                HttpLoginAsync lhc = new HttpLoginAsync();
                                lhc.setPostData("oalapp_UserLogin3", postSet);

                                try {
                                    // If the URL is malformed the exception is only printed:
                                    // nothing is sent and the button is left as it was.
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

    /**
     * Second login attempt, called by HttpLoginAsync after a non-zero error code, when mAsyncFlg
     * is already false again. It re-reads the same fields, posts oalapp_UserLogin to CarUser/API
     * and leaves the result to GiveCoupon.
     */
    private void usedloin() {
        if (!mAsyncFlg) {
            Map<String, String> postSet = new HashMap<>();
            String phone = mTextPhone.getText().toString();
            postSet.put("LoginName", phone);
            String pass = mEditPass.getText().toString();
            String md5 = MD5.getMD5(phone + pass + "DFCM");
            postSet.put("Password", md5);

            GiveCoupon gc = new GiveCoupon();
            gc.setPostData("oalapp_UserLogin", postSet);

            try {
                gc.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mAsyncFlg = true;
            }
        }
    }

    /**
     * Requests user info and, in its callback, saves login data and opens MainActivity with
     * ACT_TYPE 4. The callback ignores its state argument, so it proceeds whether or not the fetch
     * succeeded.
     */
    public void endActivity() {
        HttpGetUsrInfo.getUserInfo(mParentAct, null, new SimpleStateListener() {
            @Override
            public void run(boolean state) {
                LoginDataSLUtil.saveLoginData(mParentAct);

                Bundle bundle = new Bundle();
                bundle.putInt("ACT_TYPE", 4);
                ComActFun.nextActivity(mParentAct, MainActivity.class, bundle);
            }
        });
    }

    /**
     * Stores the listener that the protocol text's click handler calls; it does nothing while
     * null.
     */
    public void setTouchListener(SimpleFuncListener simpleFuncListener) {
        myListener = simpleFuncListener;
    }

    class HttpLoginAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            // Sets the flag and disables the button before the request runs, so repeated taps are
            // ignored while it is pending.
            mAsyncFlg = true;
            setupButton(false);
            mButtonLogin.setText("登录中");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The button is restored before the result is checked, so it is usable again in every
            // outcome.
            mAsyncFlg = false;
            setupButton(true);
            mButtonLogin.setText("登录");

            // A null ErrorCode shows the error toast, zero counts as success, and any other value
            // triggers the second attempt without a message.
            if (ErrorCode != null) {
                if (ErrorCode == 0) {
                    Map<String, Object> data = this.getXmlData();
                    if (data != null) {
                        Object key_name;
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            key_name = entry.getKey();

                            // Each response value is stored as a string under its own key,
                            // replacing any earlier value for that key.
                            GlobalData.setUserData(key_name.toString(), ComFunc.Obj2Str(entry.getValue()));
                        }
                    }

                    endActivity();
                } else
                    usedloin();
            } else {
                ToastUtil.showToast(mParentAct, "账号或密码错误");
            }
        }
    }

    /**
     * Handles the second attempt's response: success needs both a true result and ErrorCode 0, and
     * any other case shows the same error toast. The button is not touched here.
     */
    class GiveCoupon extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            mAsyncFlg = false;
            if (aBoolean) {
                if (ErrorCode == 0) {
                    Map<String, Object> data = this.getXmlData();
                    if (data != null) {
                        Object key_name;
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            key_name = entry.getKey();

                            GlobalData.setUserData(key_name.toString(), ComFunc.Obj2Str(entry.getValue()));
                        }
                    }

                    endActivity();
                } else
                    ToastUtil.showToast(mParentAct, "账号或密码错误");
            } else {
                ToastUtil.showToast(mParentAct, "账号或密码错误");
            }
        }
    }
}
