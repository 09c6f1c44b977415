/*
 * The 我的 page shows a title bar with a left button labelled 杭州 with a location icon, which returns
 * to MainActivity, and a right settings button, which opens ActMineSettings. The back key leads to
 * MainActivity just as the left button does.
 */
package com.belmevik.userapp.mine;

import android.os.Bundle;
import android.view.KeyEvent;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

/**
 * 我的模块
 */
public class ActMinestate extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);

        setFragTitle();
    }

    private void setFragTitle() {

        FragTitle tempFrag = FragTitle.newInstance("我的");
        // The left slot carries the location icon and label, yet its listener acts as a back
        // button to MainActivity.
        tempFrag.setLeft(true, "杭州", R.drawable.main_button_location);
        // The right button has no text, only the settings icon, and its listener opens
        // ActMineSettings.
        tempFrag.setRight(true, null, R.drawable.mine_button_setting);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backActivity(ActMinestate.this, MainActivity.class);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.nextActivity(ActMinestate.this, ActMineSettings.class);
            }
        });
        ComFunc.setupFragment(ActMinestate.this, R.id.act_minestate_flay_title, tempFrag);
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity instead of just finishing. Back is consumed; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ComActFun.backActivity(this, MainActivity.class);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
