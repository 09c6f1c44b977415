/*
 * Shows a coupon-exchange screen. It inflates the exchange layout, installs a titled fragment
 * whose back button closes the activity, and binds the button so that a tap calls GetHttpExchange,
 * which reads the entered code as a string.
 */
package com.belmevik.customer.ticket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

//兑换优惠券

public class ActExchange extends AppCompatActivity {
    private EditText exchangeCode;
    private TextView exchange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ticket_exchange);
        // Runs after setContentView so the container that holds the title fragment already exists
        // in the layout.
        setupTitleFragment();

        exchangeCode = (EditText) findViewById(R.id.act_ticket_exchange_et);
        exchange = (TextView) findViewById(R.id.act_ticket_exchange_btn);

        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetHttpExchange();
            }
        });
    }

    private void setupTitleFragment()
    {
        FragTitle mTitleFrag = FragTitle.newInstance("兑换优惠券");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener()
        {
            @Override
            public void run()
            {
                // Closing the activity returns to whichever screen started it.
                finish();
            }
        });
        ComFunc.setupFragment(this, R.id.act_ticket_exchange_title, mTitleFrag);

    }

    private void GetHttpExchange(){
        // The code is read exactly as typed, without trimming.
        String ExCode = exchangeCode.getText().toString();

    }
}
