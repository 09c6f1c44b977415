/*
 * Lets the user pick a model year for a car category chosen on an earlier screen. The category,
 * brand, user and logo values arrive in the intent extras. The category id is posted to the car
 * model API, and the returned rows are collapsed into a sorted list of distinct years for display.
 * Tapping a year caches the full row list in ObjCache and opens ActGetAutoModel with the same
 * values plus the year; the title's right button opens ActAutoAddCarInfo instead. An OK result
 * from either child is passed straight back to the caller, while back returns a cancel.
 */
package com.belmevik.userapp.myauto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ObjCache;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActGetAutoYear extends BaseActivity {

    /**
     * Raw rows from the server, one map per model; replaced as a whole when the request completes
     * and handed to ObjCache when a year is tapped.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * One row per distinct year, with an Integer under "num" for sorting and lookup and a display
     * value under "year"; this is the adapter's backing list.
     */
    private List<Map<String, Object>> mYearDataList = new ArrayList<>();

    private String mBrandName = "";
    private String mCateName = "";
    /**
     * Kept only when the activity starts with no extras at all; with extras, a missing CateId
     * becomes an empty string instead.
     */
    private String mCateId = "0000";
    private String mUserID = "";
    /**
     * -1 means no logo, but Bundle.getInt returns 0 rather than -1 when the key is absent, so -1
     * survives only when there are no extras.
     */
    private int mLogo = -1;
    String mBackType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_auto_year);

        // Extras must be read first, since the title buttons, the brand view and the request all
        // use the fields it fills.
        recvIntentData();
        setFragTitle();
        setBrandView();
        getHttpData();
    }

    private void recvIntentData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            mBrandName = bundle.getString("Brand", "");
            mCateId = bundle.getString("CateId", "");
            mCateName = bundle.getString("CateName", "");
            mUserID = bundle.getString("UserID", "");
            mLogo = bundle.getInt("logo");
            mBackType=bundle.getString("backStr","");
        }
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("选择年款");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setRight(true, "缺少年款", 0);
        // Opens the manual entry screen with ACTIVE_TYPE 2 and the current values, passing
        // FLAG_ACTIVITY_CLEAR_TOP.
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTIVE_TYPE", 2);
                bundle.putString("Brand", mBrandName);
                bundle.putString("CateName", mCateName);
                bundle.putString("CateID", mCateId);
                bundle.putString("UserID", mUserID);
                bundle.putInt("logo", mLogo);
                bundle.putString("backStr",mBackType);
                ComActFun.nextAct4ResFlag(ActGetAutoYear.this,ActAutoAddCarInfo.class,0,bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActGetAutoYear.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_get_auto_model_flay_title, tempFrag);
    }

    private void setBrandView() {
        ImageView imageView = (ImageView)findViewById(R.id.act_get_auto_model_brand_img);
        if(mLogo != -1)
            imageView.setImageResource(mLogo);
        TextView textView = (TextView)findViewById(R.id.act_get_auto_year_brand_tv);
        textView.setText(mCateName);
    }

    /**
     * Posts the category id under the oalapp_GetAutoModel action; the list is built only in
     * MyHttpAutoYear.onPostExecute. If the URL is malformed the exception is only printed and no
     * list appears.
     */
    private void getHttpData() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("CateId", mCateId);
        MyHttpAutoYear httpAutoYear = new MyHttpAutoYear();
        httpAutoYear.setPostData("oalapp_GetAutoModel", postSet);
        try {
            httpAutoYear.execute(new URL(GlobalData.linkApiUrl() + "ACarModel/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "year" key of each row is bound to the name TextView, so it shows either the
     * unknown-year label or the Integer year as text.
     */
    private void setupListView() {
        SimpleAdapter adapter = new SimpleAdapter(this, mYearDataList, R.layout.listlay_get_auto_year, new String[]{"year"}, new int[]{R.id.listlay_get_auto_model_tv_name});
        ListView mListView = (ListView)findViewById(R.id.act_get_auto_year_listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    private void onListItemClick(int position) {
        // The full model rows, not just the chosen year, go into the shared cache before the next
        // screen starts.
        ObjCache.getInstance().saveObjecet(mDataList);

        // The position indexes mYearDataList, the adapter's list, so it maps to a sorted year row
        // rather than a raw model row.
        Integer year = (Integer) mYearDataList.get(position).get("num");

        Bundle bundle = new Bundle();
        // year 0 stands for an unknown year and is passed on as empty
        bundle.putString("year", year == 0? "":String.valueOf(year));
        bundle.putString("Brand", mBrandName);
        bundle.putString("CateName", mCateName);
        bundle.putString("CateID", mCateId);
        bundle.putString("UserID", mUserID);
        bundle.putInt("logo", mLogo);
        bundle.putString("backStr",mBackType);

        ComActFun.nextAct4Res(this, ActGetAutoModel.class, 0, bundle);
    }

    /**
     * Appends to the given list without clearing it. Duplicate years collapse in the HashSet, and
     * a blank Year becomes 0; a non-numeric Year makes Integer.valueOf throw. Example: Years
     * "2015", "", "2012", "2015" give the set {0, 2012, 2015}, and after the sort the rows show
     * the unknown-year label, 2012 and 2015.
     */
    private void getYearList(List<Map<String, Object>> yearList) {
        Set<Integer> tempYearSet = new HashSet<Integer>();
        for(int i=0; i<mDataList.size(); i++)
        {
            String tempYear = ComFunc.Obj2Str(mDataList.get(i).get("Year"));
            if(tempYear.isEmpty())
                tempYear = "0";
            tempYearSet.add(Integer.valueOf(tempYear));
        }

        // HashSet iteration order is arbitrary, so the rows are sorted afterwards.
        Iterator<Integer> it = tempYearSet.iterator();
        while(it.hasNext())
        {
            Map<String, Object> dataSet = new HashMap<>();
            Integer num = it.next();
            dataSet.put("num", num);
            if(num == 0)
            {
                dataSet.put("year", "不明年份");
            }
            else
            {
                dataSet.put("year", num);
            }
            yearList.add(dataSet);
        }

        // Sorting on the Integer "num" rather than "year" avoids comparing the label string with
        // Integers, and it places the unknown year 0 first.
        Collections.sort(
                yearList,
                new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                        Integer lNum = (Integer) lhs.get("num");
                        Integer rNum = (Integer) rhs.get("num");
                        return lNum.compareTo(rNum);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from a child closes this screen, forwarding the child's data; a
        // cancel leaves the year list open.
        if(resultCode == Activity.RESULT_OK)
        {
            ComActFun.backAct4Res(this, Activity.RESULT_OK, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        // Every back key event is consumed, including repeats, which return true without closing
        // the screen.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private class MyHttpAutoYear extends GetItemsHttpData{

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mDataList = getXmlData();
            getYearList(mYearDataList);
            setupListView();
        }
    }
}
