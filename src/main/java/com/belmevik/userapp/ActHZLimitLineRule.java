/*
 * Shows a fixed rules page from its layout under a title bar and loads no data.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;

public class ActHZLimitLineRule extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hz_limitline_rule);

        setFragmentTitle();
    }


    /**
     * Places the title fragment into the layout's title container. Its back button finishes with
     * RESULT_OK and no result data.
     */
    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("杭州限行规则");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActHZLimitLineRule.this, Activity.RESULT_OK, null);
            }
        });

        ComFunc.setupFragment(this, R.id.act_hz_limitline_rule_flay_title, tempFrag);
    }
}
