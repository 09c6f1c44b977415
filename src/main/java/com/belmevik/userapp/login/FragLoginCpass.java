/*
 * Lets a logged-in user change the password. Three text fields share one watcher, which re-checks
 * their lengths on every edit and enables the confirm button only when all three are in range. On
 * click, the two new-password fields must match exactly. The user ID from GlobalData, the old
 * password and the new one are then posted to the Account API through ChangePassAsync. mAsyncFlg
 * is raised before the request starts and lowered when it ends, so taps during a request are
 * ignored. Fields are looked up in onCreateView and listeners attached in onActivityCreated, and
 * the code relies on that order.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 改密码
 */
public class FragLoginCpass extends Fragment {

    EditText mEditOldPass = null;
    EditText mEditNewPass = null;
    EditText mEditNewPass2 = null;
    Button mBtnConfirm = null;
    Activity mParentAct = null;

    /**
     * True while a ChangePassAsync request runs; the click handler checks it so a second tap
     * cannot start a second request.
     */
    boolean mAsyncFlg = false;

    /**
     * Inclusive bounds on each new-password field, in characters; with a minimum of 1, any
     * non-empty value passes the lower check.
     */
    final int MIN_PASS_LEN = 1;
    final int MAX_PASS_LEN = 20;

    public static FragLoginCpass newInstance() {
        return new FragLoginCpass();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.frag_login_cpass, null);

        mEditOldPass = (EditText)view.findViewById(R.id.frag_login_cpass_edit_value0);
        mEditNewPass = (EditText)view.findViewById(R.id.frag_login_cpass_edit_value1);
        mEditNewPass2 = (EditText)view.findViewById(R.id.frag_login_cpass_edit_value2);
        mBtnConfirm = (Button)view.findViewById(R.id.frag_login_cpass_btn_confirm);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the click handler can show toasts against the host activity.
        mParentAct = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the view fields are already set; the button starts disabled
        // until checkButton sees valid input.
        setEditView();
        setButtonView(false);
    }

    /**
     * One watcher is shared by all three fields, so an edit in any of them re-evaluates the whole
     * form.
     */
    TextWatcher myWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkButton();
        }
    };

    private void setEditView() {
        if(null != mEditOldPass) {
            mEditOldPass.addTextChangedListener(myWatcher);
        }
        if(null != mEditNewPass) {
            mEditNewPass.addTextChangedListener(myWatcher);
        }
        if(null != mEditNewPass2) {
            mEditNewPass2.addTextChangedListener(myWatcher);
        }
    }

    /**
     * 根据控件当前值确定按钮是否启用
     */
    private void checkButton() {
        // Example: old "a", new "abc", repeat "abcd" enables the button, since each length lies
        // within 1..20; the mismatch is only caught on click. A 21-character new password disables
        // it.
        if( (mEditOldPass.length() > 0) &&
                (mEditNewPass.length() >= MIN_PASS_LEN) && (mEditNewPass.length() <= MAX_PASS_LEN) &&
                (mEditNewPass2.length() >= MIN_PASS_LEN) && (mEditNewPass2.length() <= MAX_PASS_LEN) ) {
            setButtonView(true);
        } else {
            setButtonView(false);
        }
    }

    /**
     * 设置是否可点击状态
     */
    private void setButtonView(boolean state) {
        if(null != mBtnConfirm) {
            mBtnConfirm.setEnabled(state);
            mBtnConfirm.setClickable(state);

            // A fresh listener is attached each time the state turns on, and it is removed when
            // the state turns off, so a disabled button carries no handler.
            if(state) {
                mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!mAsyncFlg) {
                            // The comparison is exact and case-sensitive; only the first
                            // new-password field is sent.
                            if(mEditNewPass.getText().toString().equals(mEditNewPass2.getText().toString())) {
                                // A new task is built per click because an AsyncTask instance can
                                // be executed only once.
                                ChangePassAsync task = new ChangePassAsync();

                                Map<String, String> postSet = new HashMap<String, String>();
                                postSet.put("UserID", GlobalData.getUserData("UserID"));
                                postSet.put("Password", mEditOldPass.getText().toString());
                                postSet.put("NewPassword", mEditNewPass.getText().toString());

                                task.setPostData("oalapp_UpdateUserInfo", postSet);
                                try {
                                    task.execute(new URL(GlobalData.linkApiUrl() + "Account/API"));
                                } catch (MalformedURLException e) {
                                    // A malformed base URL is only logged; the task never started,
                                    // so mAsyncFlg stays false and the button stays usable.
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showToast(mParentAct, "输入密码不一致");
                            }
                        }
                    }
                });
            } else {
                mBtnConfirm.setOnClickListener(null);
            }
        }
    }

    /**
     * 改变密码操作
     */
    class ChangePassAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, closing the click guard.
            mAsyncFlg = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Reopens the guard after the base class has handled whatever result was passed in.
            mAsyncFlg = false;
        }
    }
}
