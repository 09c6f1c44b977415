/*
 * Lets the user pick SYX items for a new insurance record without any server calls. The list is
 * built from the activity's mDataSyx, or from 24 empty placeholders when that is empty. The bottom
 * button requires at least one valid choice, stores the rows by TypeID in the activity's mDataSyx
 * and switches to view 2.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.view.View;

import com.belmevik.adapter.AdpInsuSYX;
import com.belmevik.comlib.ComFunc;
import com.belmevik.general.insurance.FragGeneralInsuSYX;
import com.belmevik.salesman.ActSalesNewInsu;

import java.util.HashMap;
import java.util.Map;

public class FragSalesNewInsuSYXNew extends FragGeneralInsuSYX {
    ActSalesNewInsu myActivity = null;


    @Override
    protected void updateInfo() {
        buildListData();
        setupListView();
        setupButtonView();
    }

    @Override
    protected void buildListData() {
        // With no saved choices the cache gets 24 empty maps; otherwise it shares the activity's
        // list object itself.
        if (myActivity.mDataSyx.isEmpty()) {
            for (int i = 0; i < 24; i++) {
                mCacheList.add(new HashMap<String, Object>());
            }
        } else {
            mCacheList = myActivity.mDataSyx;
        }

        for (FragGeneralInsuSYX.SYXUnit aUnit : mUnitList) {
            Map<String, Object> tempMap = aUnit.getMapData();

            mDataList.add(tempMap);
            if (tempMap.get("subMap") != null) {
                // Obj2Str lets rows without a Valid entry count as not valid instead of failing.
                if (ComFunc.Obj2Str(tempMap.get("Valid")).equals("1")) {
                    mDataList.add((Map<String, Object>) tempMap.get("subMap"));
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupListView() {
        // Always editable, with state 0 passed to the adapter.
        mAdapter = new AdpInsuSYX(getActivity(), mDataList, myCheckListener, myContentListener, null, 0);
        mListView.setAdapter(mAdapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupButtonView() {
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag ends true only if some row has a non-empty Valid and none has "1". For
                // example, "0", "", "0" gives true and shows the dialog, while all-empty rows give
                // false and proceed.
                Boolean mSYXFlag = false;
                for (Map<String, Object> maps : mDataList) {
                    if (ComFunc.Obj2Str(maps.get("Valid")).isEmpty()) {
                        continue;
                    }
                    if (maps.get("Valid").equals("1")) {
                        mSYXFlag = false;
                        break;
                    } else {
                        mSYXFlag = true;
                    }
                }
                if (mSYXFlag) {
                    ComFunc.showTxtChkDlg(getActivity(), "新建商业险", "请选择商业险");
                } else {
                    //存储商业险界面选择数据
                    mCacheList.clear();
                    // One map plus 24 gives 25 slots, indices 0 to 24, so each TypeID must fall in
                    // that range for set() to succeed.
                    mCacheList.add(new HashMap<String, Object>());
                    for (int i = 0; i < 24; i++) {
                        mCacheList.add(new HashMap<String, Object>());
                    }
                    for (Map<String, Object> aMap : mDataList) {
                        Integer id = (Integer) aMap.get("TypeID");
                        if (id != null) {
                            mCacheList.set(id, aMap);
                        }
                    }

                    //保存到Activity并切换视图
                    myActivity.mDataSyx = mCacheList;
                    // The activity now holds this cache as its saved choices before the view
                    // changes.
                    myActivity.switchViewType(2);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupPriceView() {
        //不设置价格模块
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an ActSalesNewInsu, or this cast throws ClassCastException.
        myActivity = (ActSalesNewInsu) activity;
    }
}
