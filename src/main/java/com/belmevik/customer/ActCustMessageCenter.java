/*
 * Shows the message center: a title fragment whose back button leads to MainActivity, and a
 * FragGeneralMessageCenter body, both placed during onCreate.
 */
package com.belmevik.customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.FragGeneralMessageCenter;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

public class ActCustMessageCenter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_message_center);

        setMessageCenterFrag();

    }

    private void setMessageCenterFrag(){

        FragTitle tempFrag = FragTitle.newInstance("消息中心");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {

                // The title button goes to MainActivity through ComActFun.backActivity instead of
                // just finishing; the hardware back key is not overridden here and keeps its
                // default behaviour.
                ComActFun.backActivity(ActCustMessageCenter.this, MainActivity.class, null);

            }
        });

        // The title and body fragments fill separate containers of activity_cust_message_center.
        ComFunc.setupFragment(this, R.id.act_cust_message_center_flay_title, tempFrag);

        ComFunc.setupFragment(this, R.id.act_cust_message_center_flay, new FragGeneralMessageCenter());

    }
}
