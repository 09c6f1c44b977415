/*
 * A settings screen whose onCreate wires four tappable areas: logout, reset password, help center
 * and about us. Logout asks for confirmation, then clears the stored session and login data and
 * finishes the activity. The reset-password row opens the login screen in a reset mode. The
 * title's back button and the back key both close the screen with RESULT_CANCELED.
 */
package com.belmevik.userapp.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.login.ActLogin;

/**
 * 设置页面
 */
public class ActMineSettings extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setFragTitle();

        setupButtonView();

        setRlay();
        setHelpCenter();

        setAboutUs();
    }

    // 关于我们
    private void setAboutUs() {
        RelativeLayout mRLayAboutUs = (RelativeLayout) findViewById(R.id.act_setting_rlay_about_us);
        mRLayAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact screen with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
                // in the task is brought forward and the activities above it are cleared.
                ComActFun.nextAct4Flag(ActMineSettings.this, ActMineContactUs.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
    }

    private void setHelpCenter() {
        // 帮助中心按钮
        RelativeLayout mRLayPayHelpCenter = (RelativeLayout) findViewById(R.id.act_setting_rlay_help_center);
        mRLayPayHelpCenter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ComActFun.nextAct4Flag(ActMineSettings.this, ActHelpCenter.class, null, null);
            }
        });
    }

    private void setRlay() {
        RelativeLayout rlayResetPass = (RelativeLayout) findViewById(R.id.act_setting_rlay_login_password);
        // The row is looked up with a null check, so a layout without it simply gets no listener.
        if (rlayResetPass != null) {
            rlayResetPass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // TYPE 3, ResetPass "3" and fromSource together tell ActLogin to run as a
                    // password reset launched from settings. The request code is 0.
                    bundle.putInt("TYPE", 3);
                    bundle.putString("ResetPass", "3");
                    bundle.putString("fromSource", "ActMineSettings");
                    ComActFun.nextAct4Res(ActMineSettings.this, ActLogin.class, 0, bundle);
                }
            });
        }
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("设置");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {

            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putInt("ACT_TYPE", 6);
                ComActFun.backAct4Res(ActMineSettings.this, RESULT_CANCELED, null);
            }
        });

        ComFunc.setupFragment(ActMineSettings.this, R.id.act_setting_flay_title, tempFrag);
    }

    private void setupButtonView() {
        // 退出登录按钮
        Button button = (Button) findViewById(R.id.act_setting_btn_exit);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener runs only when 确定 is chosen. Choosing 取消 leaves the session
                // untouched.
                ComFunc.showTxtSelDlg(ActMineSettings.this, "提示",
                        "确定退出登录？", "取消", "确定", new SimpleFuncListener() {
                            @Override
                            public void run() {
                                Bundle b = new Bundle();
                                b.putInt("ACT_TYPE", 4);

                                // The in-memory session is cleared first, then the stored user is
                                // deleted. saveLoginData is called and isLogOff is set before
                                // finish closes this screen.
                                GlobalData.exitLogin();
                                SharedPreUtil.getInstance().DeleteUser();
                                LoginDataSLUtil.saveLoginData(ActMineSettings.this);
                                LoginDataSLUtil.isLogOff = true;
                                finish();
                            }
                        });
            }
        });
    }


    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press acts. Back returns true and is consumed; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
