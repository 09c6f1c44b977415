/*
 * Offers two ways to add a follow: scanning a code or searching for a user. recvIntent runs first
 * because both click handlers read the name and id it copies from the launching extras. The scan
 * row opens the capture screen with the id. The search row opens the user search only when the
 * caller named itself ActMyFollow. Back, from either the title bar or the key, leaves with
 * RESULT_CANCELED and no data.
 */
package com.belmevik.userapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.qrcode.CaptureActivity;

public class ActMyFollowAddFollow extends BaseActivity {
    private RelativeLayout mRlayScan;
    private RelativeLayout mRlaySearch;
    /**
     * The caller's name from the extras; it stays empty when no extras arrive, and the search row
     * then does nothing.
     */
    private  String result ="";
    /**
     * The id from the extras, passed on as ACT_QCID. It keeps -1 only when no extras arrive;
     * extras without an id give 0.
     */
    private int ID = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_add_follow);

        recvIntent();
        setFragmentTitle();
        setRlayScan();
        setRlaySearch();
    }

    private void recvIntent()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            result = bundle.getString("name");
            ID = bundle.getInt("id");
        }
    }

    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("添加关注");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {

                ComActFun.backAct4Res(ActMyFollowAddFollow.this,RESULT_CANCELED, null );
            }
        });

        ComFunc.setupFragment(this, R.id.act_my_follow_add_follow_flay_title, tempFrag);
    }

    private void setRlayScan()
    {
        // The click handler is attached only if this row exists in the layout.
        mRlayScan = (RelativeLayout) findViewById(R.id.act_my_follow_add_follow_rlay_textview);
        if(mRlayScan != null)
        {
            mRlayScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("ACT_QCID",ID);
                    ComActFun.nextActivity(ActMyFollowAddFollow.this, CaptureActivity.class,bundle);

                }
            });
        }
    }

    private void setRlaySearch()
    {
        mRlaySearch = (RelativeLayout) findViewById(R.id.act_my_follow_add_follow_rlay_search);
        if(mRlaySearch != null)
        {
            mRlaySearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With any other caller name, the search row does nothing.
                    if(result.equals("ActMyFollow")==true)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("classname",result);
                        bundle.putInt("ACT_QCID",ID);
                        ComActFun.nextActivity(ActMyFollowAddFollow.this,ActSearchUser.class,bundle);
                    }

                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press exits. Back is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            // Back from the key uses the same cancelled result as the title bar's back icon.
            ComActFun.backAct4Res(this,RESULT_CANCELED, null );
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
