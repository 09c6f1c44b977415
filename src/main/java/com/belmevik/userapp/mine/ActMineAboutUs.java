/*
 * Shows an about screen: a list of three fixed labels, each with an arrow icon, under a title bar
 * fragment. onCreate inflates the layout, fills the list through a SimpleAdapter and then puts the
 * title fragment in place. Both the title's back button and the hardware back key leave through
 * ComActFun.backAct4Res with RESULT_CANCELED and no result data.
 */
package com.belmevik.userapp.mine;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMineAboutUs extends BaseActivity {

    private ListView mListView = null;
    /**
     * Each string becomes one list row, so the array length sets the row count.
     */
    private String[] mStrArr = new String[] {"版本功能","去评分","欢迎页"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_aboutus);

        setListView();
        setFragTitle();
    }

    private void setListView() {
        mListView = (ListView) findViewById(R.id.act_mine_aboutus_listView);
        List<Map<String,Object>> dataSet = new ArrayList<Map<String, Object>>();
        for(int i = 0;i <mStrArr.length;i++)
        {
            Map<String,Object> map = new HashMap<String,Object>();
            // The keys aboutStr and pic must match the from array given to SimpleAdapter below,
            // which maps them in order onto the text view and the image view.
            map.put("aboutStr",mStrArr[i]);
            map.put("pic", R.drawable.ic_next);
            dataSet.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this,dataSet,R.layout.listlay_aboutus,new String[]{"aboutStr","pic"},new int[]{R.id.listlay_aboutus_text,R.id.listlay_aboutus_imgview});
        mListView.setAdapter(adapter);
    }

    private void setFragTitle(){
        FragmentManager mFragmentManager=getFragmentManager();
        FragmentTransaction mTransaction= mFragmentManager.beginTransaction();

        FragTitle tempFrag=new FragTitle();
        // The instance returned by newInstance replaces the one created just above, so the title
        // text and all later settings apply to the returned fragment.
        tempFrag=tempFrag.newInstance("关于我们");
        tempFrag.setLeft(true,"",R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActMineAboutUs.this, RESULT_CANCELED, null);
            }
        });

        // replace removes any fragment already in that container before adding this one; commit
        // schedules the change and does not run it at once.
        mTransaction.replace(R.id.act_insurance_confirmorder_flay_title, tempFrag);
        mTransaction.commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking getRepeatCount() == 0 means a held back key leaves only once; the repeated
        // events are still consumed by the return below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        // Returns true for back; other key events reach the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
