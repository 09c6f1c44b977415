/*
 * Lets the user pick commercial-insurance items for a new record without contacting the server.
 * updateInfo builds rows from the activity's mDataSyx, or from 24 empty slots when nothing was
 * picked yet, then sets up the adapter and the bottom button. The button checks the selection,
 * writes the rows into mCacheList slots indexed by TypeID, hands that list back to the activity as
 * mDataSyx and moves the activity to view type 1.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.view.View;

import com.belmevik.adapter.AdpInsuSYX;
import com.belmevik.comlib.ComFunc;
import com.belmevik.general.insurance.FragGeneralInsuSYX;

import java.util.HashMap;
import java.util.Map;

public class FragPreInsuSYXNew extends FragGeneralInsuSYX {
    ActPreInsu mActivity = null;

    @Override
    protected void updateInfo() {
        buildListData();
        setupListView();
        setupButtonView();
    }

    @Override
    protected void buildListData() {
        if (mActivity.mDataSyx.isEmpty()) {
            // With no prior selection, 24 empty maps are appended. Otherwise the activity's own
            // list object is reused rather than copied.
            for (int i = 0; i < 24; i++) {
                mCacheList.add(new HashMap());
            }

        } else {
            mCacheList = mActivity.mDataSyx;
        }
        for (SYXUnit aUnit : mUnitList) {
            Map<String, Object> tempMap = aUnit.getMapData();
            mDataList.add(tempMap);
            if (tempMap.get("subMap") != null && ComFunc.Obj2Str(tempMap.get("Valid")).equals("1"))
                mDataList.add((Map) tempMap.get("subMap"));

        }
    }


    @Override
    protected void setupListView() {
        // No edit listener is passed, so rows here have no price editing.
        mAdapter = new AdpInsuSYX(getActivity(), mDataList, myCheckListener, myContentListener, null, mActivity.mState);
        mListView.setAdapter(mAdapter);


    }

    @Override
    protected void setupButtonView() {
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean mSYXFlag = false;
                // The dialog shows only if some row has a non-empty Valid and none is "1". For
                // example, Valid values "0" and "" block, while all-empty rows pass.
                for (Map<String, Object> maps : mDataList) {


                    if (!ComFunc.Obj2Str(maps.get("Valid")).isEmpty()) {
                        if (maps.get("Valid").equals("1")) {
                            mSYXFlag = false;
                            break;
                        } else {
                            mSYXFlag = true;
                        }

                    }
                }
                if (mSYXFlag) {
                    ComFunc.showTxtChkDlg(getActivity(), "新建商业险", "请选择商业险");
                } else {
                    // one slot per TypeID
                    mCacheList.clear();
                    // 25 slots (indices 0–24) are created, so every Integer TypeID must lie in
                    // that range for set to succeed.
                    mCacheList.add(new HashMap());
                    for (int i = 0; i < 24; i++) {
                        mCacheList.add(new HashMap());
                    }
                    for (Map<String, Object> aMap : mDataList) {
                        Integer id = (Integer) aMap.get("TypeID");
                        if (id != null)
                            mCacheList.set(id, aMap);

                    }
                    mActivity.mDataSyx = mCacheList;
                    mActivity.switchViewType(1);

                }

            }
        });
    }

    @Override
    protected void setupPriceView() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActPreInsu) activity;
    }
}
