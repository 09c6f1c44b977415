/*
 * Shows a form with a phone field and a four-character code field, and hides the
 * frag_login_code_three_login_RLay block of the shared layout. Tapping the code text posts the
 * phone number to the CarUser/API endpoint and starts a 60-second countdown. Every text change
 * re-checks the two lengths. mCheckEnable decides whether the code text reacts to taps, and
 * mLoginEnable decides whether Next reacts. Next copies both fields into the host ActLogin and
 * asks it to change to fragment type 6. onAttach must run before onCreateView, because
 * EditViewInit reads mActivity.phoneStr.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragResetPayPassword extends Fragment {

    /**
     * Set in onAttach by a cast, so a host that is not an ActLogin throws ClassCastException; its
     * phoneStr and codeStr fields carry values in and out of this fragment.
     */
    private ActLogin mActivity;

    private Button mNextButton      = null;
    private TextView mCheckWord     = null;
    private TextView mRestTime      = null;
    private ImageButton mUserErase  = null;
    private EditText mUserEdit      = null;
    private EditText mCodeEdit      = null;


    /**
     * Exact lengths, not maximums: a phone counts only at 11 characters and a code only at 4; the
     * content is never checked for digits.
     */
    final int PHONE_LEN = 11;
    final int CHECK_LEN = 4;
    /**
     * Countdown length in seconds; checkClick receives it as its only parameter.
     */
    final int CHECK_REFRESH_TIME = 60;

    /**
     * Set from the phone length by checkCodeBtn, cleared when a countdown starts and recomputed
     * when it ends.
     */
    private boolean mCheckEnable = false;
    /**
     * While this is true, checkLoginBtn skips every one of its updates.
     */
    private boolean mAsyncFlg = false;
    private boolean mLoginEnable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_login_code, null);

        init(view);

        return view;
    }

    /**
     * The views must be found before the Init helpers attach listeners to them. The closing three
     * calls set the first state by hand because the prefill in EditViewInit happens before its
     * TextWatcher is added, so that prefill fires nothing.
     */
    private void init(View view) {
        mCheckWord      = view.findViewById(R.id.frag_login_code_tv_checkword);
        mRestTime       = view.findViewById(R.id.frag_login_code_tv_resttime);
        mUserErase      = view.findViewById(R.id.frag_login_code_img_erase);
        mUserEdit       = view.findViewById(R.id.frag_login_code_edit_user);
        mCodeEdit       = view.findViewById(R.id.frag_login_code_edit_pass);
        mNextButton     = view.findViewById(R.id.frag_login_code_next);

        RelativeLayout fragment = view.findViewById(R.id.frag_login_code_three_login_RLay);
        fragment.setVisibility(View.GONE);

        ButtonInit();
        TextViewInit();
        EditViewInit();

        showCheckWord(true);
        checkCodeBtn(mUserEdit.getText().toString());
        checkLoginBtn();
    }

    private void TextViewInit() {
        if(mCheckWord != null) {
            mCheckWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the code text does nothing unless the phone field holds exactly 11
                    // characters and no countdown is running.
                    if(mCheckEnable) {
                        GetCheckCode getCodeAsync = new GetCheckCode();
                        Map<String,String> postSet = new HashMap<>();
                        postSet.put("Phone",mUserEdit.getText().toString());
                        // The request carries the action name oalapp_UserSendCode2_1 and a map
                        // with Phone and Type set to "2"; GetCheckCode reports the outcome with a
                        // toast.
                        postSet.put("Type","2");
                        getCodeAsync.setPostData("oalapp_UserSendCode2_1",postSet);
                        try {
                            getCodeAsync.execute(
                                    new URL(
                                            GlobalData.linkApiUrl() +
                                                    "CarUser/API"));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // The countdown starts even when the URL cannot be built or the request
                        // later fails. The thread pool keeps the requests that follow from waiting
                        // behind it.
                        new checkClick().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CHECK_REFRESH_TIME);
                    }
                }
            });
        }
    }

    private void ButtonInit() {
        if(mNextButton != null) {
            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code and phone are stored on the activity before changeFragType(6) runs,
                    // so both are already set when the switch happens.
                    if (mLoginEnable) {
                        mActivity.codeStr   = mCodeEdit.getText().toString();
                        mActivity.phoneStr = mUserEdit.getText().toString();
                        mActivity.changeFragType(6);
                    }
                }
            });
        }

        if(mUserErase != null) {
            mUserErase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserEdit.setText("");
                    checkCodeBtn("");
                    checkLoginBtn();
                }
            });
        }
    }

    private void EditViewInit() {
        if(mUserEdit != null) {
            // The stored Tel fills the field first, with the cursor at its end; a non-empty
            // phoneStr from the activity is applied second, so it takes precedence.
            if(GlobalData.hasLogin()){
                mUserEdit.setText(GlobalData.getUserData("Tel"));
                mUserEdit.setSelection(GlobalData.getUserData("Tel").length());
            }
            if(!TextUtils.isEmpty(mActivity.phoneStr))
                mUserEdit.setText(mActivity.phoneStr);
            // Added after the prefill, so the setText calls above do not reach it.
            mUserEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkCodeBtn(s.toString());
                    checkLoginBtn();
                }
            });
        }

        if(mCodeEdit != null)
        {
            // The code field affects only the Next state, never the code-request text.
            mCodeEdit.addTextChangedListener(checkLoginWatcher);
        }
    }

    /**
     * Shows either the request text or the countdown, never both; switching to the countdown
     * clears its text so that the first progress update fills it.
     */
    private void showCheckWord(boolean isCheck)
    {
        if(isCheck) {
            mCheckWord.setVisibility(View.VISIBLE);
            mRestTime.setVisibility(View.GONE);
        }
        else {
            mCheckWord.setVisibility(View.GONE);
            mRestTime.setVisibility(View.VISIBLE);
            mRestTime.setText("");
        }
    }

    private void checkCodeBtn(String s)
    {
        // Example: 11 characters enable the request and use color_active; 10 or 12 characters
        // disable it and use color_unactive.
        if(s.length() == PHONE_LEN) {
            mCheckEnable = true;
            if(mCheckWord!=null)
                mCheckWord.setTextColor(getResources().getColor(R.color.color_active));
        }
        else {
            mCheckEnable = false;
            if(mCheckWord!=null)
                mCheckWord.setTextColor(getResources().getColor(R.color.color_unactive));
        }
    }

    private void checkLoginBtn() {
        if(!mAsyncFlg)//处于非请求验证码状态
        {
            // INVISIBLE rather than GONE keeps the erase icon's space in the layout when the field
            // is empty.
            mUserErase.setVisibility(TextUtils.isEmpty(mUserEdit.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
            mNextButton.setTextColor(getResources().getColor(R.color.color_white));

            // Example: a phone of 11 characters with a code of 4 enables Next; a code of 3 or 5
            // characters leaves it disabled.
            mLoginEnable =mUserEdit.getEditableText().length()==PHONE_LEN && mCodeEdit.getEditableText().length()==CHECK_LEN;
            mNextButton.setEnabled(mLoginEnable);
            mNextButton.setClickable(mLoginEnable);
        }
    }
    TextWatcher checkLoginWatcher = new TextWatcher() {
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

    /**
     * Runs the countdown shown in mRestTime, and blocks new code requests until it ends.
     */
    private class checkClick extends AsyncTask<Integer,Integer,Integer>
    {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background loop, so a second tap during the
            // countdown finds mCheckEnable already false.
            mCheckEnable = false;
            showCheckWord(false);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Trace for 60: it publishes 59, sleeps about 1 s, publishes 58, and so on down to 0,
            // then sleeps once more, about 60 s in all. An interrupt is only printed and the loop
            // goes on.
            Integer time = params[0];
            while(time>0)
            {
                time--;
                publishProgress(time);
                try {
                    Thread.sleep(999L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so it may touch the view; the first text shown is "59 S" and
            // the last is "0 S".
            mRestTime.setText(values[0] + " S");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            showCheckWord(true);
            // The request is allowed again only if the phone field still holds 11 characters when
            // the countdown ends.
            mCheckEnable = (mUserEdit.getText().length() == PHONE_LEN);
        }
    }

    private class GetCheckCode extends GetItemHttpData
    {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Three outcomes: true with ErrorCode 0 shows nothing; true with a null or non-zero
            // ErrorCode shows the server's ErrorInfo; false shows a fixed failure message.
            if(aBoolean)
            {
                if(ErrorCode == null || ErrorCode != 0)
                    ToastUtil.showToast(getActivity(),ErrorInfo);
            }
            else {
                ToastUtil.showToast(getActivity(),"获取验证码失败");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActLogin) activity;
    }
}
