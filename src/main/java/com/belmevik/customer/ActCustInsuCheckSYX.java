/*
 * Shows an insurance check screen made of a title fragment and a FragCustInsuCheckSYX body built
 * from the ACT_NUM extra. Both the title back button and the system back go through backPrev, so
 * every exit produces the same result.
 */
package com.belmevik.customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActCustInsuCheckSYX extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_insu_check_syx);

        setupTitleFrag();
        setupBodyFrag();

    }

    private void setupTitleFrag(){

        FragTitle tempFrag = FragTitle.newInstance("商业险");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });

        ComFunc.setupFragment(this, R.id.act_cust_insu_check_syx_flay_title, tempFrag);

    }

    private void setupBodyFrag(){

        Bundle tempBundle = getIntent().getExtras();

        int fced = 0;

        if(tempBundle != null){

            // ACT_NUM defaults to 0 both when there are no extras and when the key is absent.
            fced = tempBundle.getInt("ACT_NUM");

        }

        FragCustInsuCheckSYX tempFrag = FragCustInsuCheckSYX.newInstance(fced);
        ComFunc.setupFragment(this, R.id.act_cust_insu_check_syx_flay_body, tempFrag);

    }

    @Override
    public void onBackPressed(){

        backPrev();

    }

    private void backPrev(){

        // A new empty Object is saved to the shared ObjCache before the activity returns
        // RESULT_CANCELED with no data through ComActFun.backAct4Res.
        ObjCache.getInstance().saveObjecet(new Object());

        ComActFun.backAct4Res(this, RESULT_CANCELED, null);

    }

}
