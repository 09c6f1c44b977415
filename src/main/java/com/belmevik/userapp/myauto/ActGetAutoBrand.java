/*
 * Shows a brand picker for a car. Brand entries are read from the AutoBrand.xml asset and grouped
 * under letter header rows, then handed to an IndexListFragment with a side bar. The fragment
 * pulls the adapter back through getIndexListAdapter and reports taps through
 * onIndexListClickListener. Tapping a brand row opens ActGetAutoCate with that brand's name, query
 * code and logo, while the title's right button opens ActAutoAddCarInfo instead. An OK result from
 * either screen is passed back to this screen's caller with the saved ACT_NUM attached, and back
 * or cancel returns RESULT_CANCELED.
 */
package com.belmevik.userapp.myauto;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belmevik.IndexList.IndexListAdapter;
import com.belmevik.IndexList.IndexListFragment;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.XmlItemsData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Auto brand list use IndexList
 * with right side bar
 */
public class ActGetAutoBrand extends BaseActivity
                             implements IndexListFragment.OnFragmentInteractionListener {
    /**
     * Built in setupBrandList and returned to the list fragment; it stays null if the asset could
     * not be parsed.
     */
    IndexListAdapter mAdapter;
    /**
     * Rows shown by the list, mixing letter header maps (index set to true) with brand maps from
     * the XML; click positions index directly into this list.
     */
    List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    List<String> mSideItems = new ArrayList<String>();
    /**
     * Position in mDataList of each header, parallel to mSideItems, so side-bar entry i
     * corresponds to row mSideSection[i].
     */
    List<Integer> mSideSection = new ArrayList<Integer>();
    String mUserID = "", mBackType = "";
    /**
     * Caller-supplied ACT_NUM, written back into successful results in onActivityResult.
     */
    int mBackPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_brand);

        recvIntentData();
        setupTitleFrag();
        setupBrandList();
    }

    /**
     * Missing extras leave the empty-string and zero defaults in place.
     */
    private void recvIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mUserID = bundle.getString("UserID", "");
            mBackType = bundle.getString("backStr","");
            mBackPos = bundle.getInt("ACT_NUM", 0);
        }
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("选择品牌");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true, "缺少品牌", 0);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActGetAutoBrand.this, RESULT_CANCELED, null);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTIVE_TYPE", 0);
                bundle.putString("UserID", mUserID);
                bundle.putString("backStr", mBackType);
                // Request code 1 separates this path from brand taps, which use 0, though
                // onActivityResult handles both the same way.
                ComActFun.nextAct4ResFlag(ActGetAutoBrand.this, ActAutoAddCarInfo.class,
                                          1, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
        ComFunc.setupFragment(this, R.id.act_get_auto_brand_flay_title, tempFrag);
    }

    private void setupBrandList() {
        InputStream is = null;
        try {
            is = this.getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<Map<String, Object>> tempList = null;
        try {
            // Each map holds one Item element, read below through the FirstPy, CateId, CateName
            // and QueryCode keys.
            tempList = new XmlItemsData(is, "Item").Items;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A header is inserted whenever FirstPy differs from the previous item's, so items must
        // arrive grouped by letter or a letter gets a second header. For FirstPy values A, A, B
        // the rows become [hdr A, A1, A2, hdr B, B1], with mSideItems [A, B] and mSideSection [0,
        // 3].
        if (tempList != null) {
            String tempIndex = "";
            for (Map<String, Object> dataSet : tempList) {
                String firstPy = ComFunc.Obj2Str(dataSet.get("FirstPy"));
                if (!firstPy.equals(tempIndex)) {
                    tempIndex = firstPy;

                    Map<String, Object> tempSet = new HashMap<String, Object>();
                    tempSet.put("index", true);
                    tempSet.put("indexWord", firstPy);

                    mSideSection.add(mDataList.size());
                    mDataList.add(tempSet);
                    mSideItems.add(firstPy);
                }

                // getIdentifier returns 0 when the app package has no drawable named autologo_
                // plus the CateId, so such brands fall back to one fixed default logo.
                int resID = this.getResources().getIdentifier(
                        "autologo_" + ComFunc.Obj2Str(dataSet.get("CateId")),
                        "drawable", "com.belmevik.userapp");
                if (resID == 0)
                    resID = R.drawable.volvo;

                dataSet.put("logo", resID);
                mDataList.add(dataSet);
            }
            // Binds CateName and logo to the row's text and image views.
            mAdapter = new IndexListAdapter(this, mDataList,
                    R.layout.listlay_get_auto_brand,
                    new String[]{"CateName", "logo"},
                    new int[]{R.id.listlay_get_auto_brand_tv_name, R.id.listlay_get_auto_brand_img_title});

            IndexListFragment tempFrag = IndexListFragment.newInstance();
            tempFrag.setSideBarData(mSideItems, mSideSection);
            tempFrag.setSideBarVisible(true);
            ComFunc.setupFragment(this, R.id.act_get_auto_brand_flay_list, tempFrag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, which leaves this screen open for another choice.
        if (resultCode == RESULT_OK) {
            if (data != null)
                data.putExtra("ACT_NUM", mBackPos);
            ComActFun.backAct4Res(this, RESULT_OK, data);
        }
    }

    @Override
    public IndexListAdapter getIndexListAdapter() {
        return mAdapter;
    }

    @Override
    public void onIndexListClickListener(int position) {
        Map<String, Object> dataSet = mDataList.get(position);

        // Brand rows carry no index key, so a null flag means a selectable brand, and header taps
        // do nothing.
        Boolean isIndex = (Boolean) dataSet.get("index");
        if (isIndex == null || !isIndex) {
            Bundle bundle = new Bundle();
            bundle.putString("UserID", mUserID);
            bundle.putString("Brand", ComFunc.Obj2Str(dataSet.get("CateName")));
            bundle.putString("QueryCode", ComFunc.Obj2Str(dataSet.get("QueryCode")));
            // Unboxes the logo resource id stored on every brand row during setupBrandList.
            bundle.putInt("logo", (Integer) dataSet.get("logo"));
            bundle.putString("backStr", mBackType);

            ComActFun.nextAct4Res(this, ActGetAutoCate.class, 0, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 sends the result only once while the key is held. Returning true for
        // back consumes the key so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
