/*
 * Fills a title slot and a content slot of the account screen according to a view type. Only type
 * 0 is defined: a "my account" title with a back button, over a FragAccountDetail. Back from the
 * title goes through backPrev, which chooses by the stored viewType and, for type 0, leaves the
 * activity.
 */
package com.belmevik.userapp.mine.myAccount;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

/**
 * 我的账户
 */
public class ActMyAccount extends BaseActivity {
    /**
     * Starts at TYPE_MY_ACCOUNT_DETAIL so onCreate shows the detail view, and backPrev reads it
     * later to decide what back does.
     */
    int viewType = 0;
    public static final int TYPE_MY_ACCOUNT_DETAIL = 0;



    FragTitle tempFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_account);

        switchViewType(viewType);
    }

    public void switchViewType(int type) {
        // Stored before the switch, so even an unknown type is recorded, though nothing on screen
        // changes for it.
        viewType = type;

        switch (type) {
            case TYPE_MY_ACCOUNT_DETAIL:
                setMyAccountDetail();
                break;
            default:
                break;
        }
    }

    private void setMyAccountDetail() {
        tempFrag = FragTitle.newInstance("我的账户");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_my_account_flay_title, tempFrag);
        ComFunc.setupFragment(this, R.id.act_my_account_flay_content, new FragAccountDetail());
    }


    private void backPrev() {
        // For any type other than the detail view, back does nothing.
        switch (viewType) {

            case TYPE_MY_ACCOUNT_DETAIL:
                ComActFun.backAct4Flag(this);
                break;
            default:
                break;
        }
    }
}
