/*
 * Fills the base SYX detail screen for a new insurance order by overriding the base fragment's
 * hooks. updateInfo reuses the host activity's cached SYX list when it has one, and otherwise
 * posts an oalapp_GetSYXDetail request and uses the parsed reply. Either way setupView then builds
 * the rows, sets the adapter, hides the bottom button and shows the price.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.view.View;

import com.belmevik.adapter.AdpInsuSYX;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.general.insurance.FragGeneralInsuSYX;
import com.belmevik.http.GetItemsHttpData;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragCustNewInsuSYX extends FragGeneralInsuSYX {
    ActCustNewInsu myActivity = null;

    @Override
    protected void updateInfo() {
        // An empty cache triggers a network fetch, keyed by the insurance record's ID sent as
        // BxID.
        if (myActivity.mDataSYX.isEmpty()) {
            Map<String, String> posetSet = new HashMap<>();
            posetSet.put("BxID", ComFunc.Obj2Str(myActivity.mInsuInfoMap.get("ID")));
            HttpGetSYXDetail httpAsync = new HttpGetSYXDetail();
            httpAsync.setPostData("oalapp_GetSYXDetail", posetSet);
            try {
                httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mSwipeView.setRefreshing(false);
            }

        } else {
            mCacheList = myActivity.mDataSYX;
            setupView();
        }
    }

    class HttpGetSYXDetail extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            // The parsed reply becomes mCacheList on the UI thread, and then the same setupView
            // runs as on the cached path.
            mCacheList = getXmlData();
            setupView();
        }
    }

    private void setupView() {
        buildListData();

        setupListView();

        setupButtonView();

        setupPriceView();
    }

    @Override
    protected void buildListData() {
        for (SYXUnit aUnit : mUnitList) {
            Map<String, Object> tempMap = aUnit.getMapData();
            mDataList.add(tempMap);

            // A unit whose Valid is "1" and which has a subMap gets that subMap added as its own
            // row right after it; for example, two units where only the first is valid with a
            // subMap give three rows.
            if (tempMap.get("Valid").equals("1") && (tempMap.get("subMap") != null)) {
                mDataList.add((Map<String, Object>) tempMap.get("subMap"));
            }
        }
    }

    @Override
    protected void setupListView() {
        // The AdpInsuSYX adapter is created with null arguments and 0, and it reads the flattened
        // row list built above.
        mAdapter = new AdpInsuSYX(getActivity(), mDataList, null, null, null, 0);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setupButtonView() {
        mBottomBtn.setVisibility(View.GONE);
    }

    @Override
    protected void setupPriceView() {
        String syxPrice = ComFunc.Obj2Str(myActivity.mInsuDetailMap.get("SYXPrice"));
        // A missing or empty SYXPrice is shown as 0.00.
        if (syxPrice.isEmpty()) {
            syxPrice = "0.00";
        }
        mPriceValueTv.setText(syxPrice);
        mPriceYuanTv.setText("元");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not ActCustNewInsu; updateInfo and
        // setupPriceView depend on myActivity being set here.
        myActivity = (ActCustNewInsu) activity;
    }

}
