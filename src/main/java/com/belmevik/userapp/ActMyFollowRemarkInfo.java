/*
 * Shows the remark-info layout under a title bar. Its back icon and its 完成 button both lead to
 * ActMyFollow: back uses backActivity and the button uses nextActivity. The hardware back key
 * takes the same path as the back icon.
 */
package com.belmevik.userapp;

import android.os.Bundle;
import android.view.KeyEvent;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;

public class ActMyFollowRemarkInfo extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_info);
        setFragmentTitle();
    }

    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("备注信息");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        // The right side shows the text 完成 with no icon; its listener is set through
        // setNextImageButtonListener, the same call used for an image button.
        tempFrag.setRight(true,"完成",null);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
               ComActFun.backActivity(ActMyFollowRemarkInfo.this, ActMyFollow.class);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {

                // Finishing opens ActMyFollow through nextActivity, while the back icon returns
                // through backActivity.
                ComActFun.nextActivity(ActMyFollowRemarkInfo.this, ActMyFollow.class);

            }
        });

        ComFunc.setupFragment(this, R.id.act_remark_info_flay_title, tempFrag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press returns to ActMyFollow. Back is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            ComActFun.backActivity(this, ActMyFollow.class);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
