/*
 * Lets the user tick commercial coverage items for one policy slot and hands the choices back to
 * the calling screen. The list, button and price views, and the mDataList and mCacheList lists,
 * come from FragGeneralInsuSYX. updateInfo builds the rows from mCheckUnit, plus any earlier
 * choices held by the ObjCache singleton, and then binds the adapter. Pressing the bottom button
 * rebuilds mCacheList so that each row sits at the index equal to its TypeID, stores it in
 * ObjCache, and returns RESULT_OK with the slot position so the caller can read the cache.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmevik.adapter.AdpInsuSYX;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.general.insurance.FragGeneralInsuSYX;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商业险设置
 */

public class FragCustInsuCheckSYX extends FragGeneralInsuSYX {

    /**
     * Argument key for the slot position, which is echoed back to the caller as "ACT_NUM".
     */
    static final String ARG_PARAM1 = "ACT POS";         //当选保险单的位置
    int mActPos = 0;                                    //当选保险单序列号
    Activity                    mActivity;
    /**
     * Matches the highest TypeID in mCheckUnit (24), so TypeID can be used directly as a cache
     * index; ids 16 to 19 are not used and those slots stay as empty maps.
     */
    static final int            CHECK_COUNT = 24;       //勾选保险数


    /**
     * Creates the fragment through setArguments, so the position survives re-creation by the
     * framework; onCreate reads it back and defaults to 0 when no arguments are present.
     */
    public static FragCustInsuCheckSYX newInstance(int posNum) {
        FragCustInsuCheckSYX fragment = new FragCustInsuCheckSYX();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, posNum);
        fragment.setArguments(args);
        return fragment;
    }

    public FragCustInsuCheckSYX() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mActPos = getArguments().getInt(ARG_PARAM1);
        }
    }

    /**
     * 保持Activity的引用
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /************************************************************************************************
     *                              初始化信息区
     **/

    /**
     * 与联网无关的信息更新
     */
    @Override
    protected void updateInfo() {
        // Order matters: the rows must exist before the adapter is built, and the button handler
        // reads mDataList when it is clicked.
        buildListData();
        setupListView();
        setupButtonView();
        setupPriceView();
    }

    /**
     * 建立listView的数据
     */
    @Override
    protected void buildListData() {
        List<Map<String, Object>> tempList = (List<Map<String, Object>>) ObjCache.getInstance().loadObject();
        // An empty cache means nothing has been saved yet, so placeholder maps are added;
        // otherwise the saved list is reused as it stands.
        if (tempList.isEmpty()) {               //传入状态还未没有初始化
            for (int i=0; i<CHECK_COUNT; i++) {
                mCacheList.add(new HashMap<String, Object>());
            }
        }else {                                 //已经初始化
            mCacheList = tempList;
        }

        // Each unit adds its main row, and the linked deductible-waiver row is added directly
        // after it only while the main row's "Valid" is "1"; for example, a selected 车辆损失险 gives
        // two rows, TypeID 1 followed by TypeID 2.
        for (SYXUnit aUnit : mCheckUnit) {
            Map<String, Object> tempMap = aUnit.getMapData();
            mDataList.add(tempMap);
            if (tempMap.get("subMap") != null && ComFunc.Obj2Str(tempMap.get("Valid")).equals("1")) {
                mDataList.add((Map<String, Object>) tempMap.get("subMap"));
            }
        }
    }

    /**
     * 装入基本信息区的listView
     */
    @Override
    protected void setupListView() {
        // The adapter shares mDataList by reference, so the check and content listeners can change
        // rows in place before the button saves them.
        mAdapter = new AdpInsuSYX(mActivity, mDataList,
                myCheckListener, myContentListener, null, 0);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 底部按钮界面
     */
    @Override
    protected void setupButtonView() {
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCacheList.clear();
                // This extra map plus the CHECK_COUNT maps in the loop give indices 0 to 24, so
                // set(id, …) works for every TypeID up to 24; index 0 is never filled by a row.
                mCacheList.add(new HashMap<String, Object>());
                for (int i=0; i < CHECK_COUNT; i++) {
                    mCacheList.add(new HashMap<String, Object>());
                }
                // Rows without a TypeID are skipped; a row with TypeID 9 (乘客责任险) replaces the
                // placeholder at index 9.
                for (Map<String, Object> aMap : mDataList) {
                    Integer id = (Integer) aMap.get("TypeID");
                    if (id != null) {
                        mCacheList.set(id, aMap);
                    }
                }
                // The cache must be saved before returning, because the caller reads the choices
                // from ObjCache rather than from the Intent.
                ObjCache.getInstance().saveObjecet(mCacheList);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Tells the caller which policy slot these choices belong to.
                bundle.putInt("ACT_NUM", mActPos);
                intent.putExtras(bundle);
                ComActFun.backAct4Res(mActivity, Activity.RESULT_OK, intent);
            }
        });
    }

    /**
     * 设置价格区
     */
    @Override
    protected void setupPriceView() {
        // No total is shown here, because this screen only records the choices.
        mPriceValueTv.setVisibility(View.GONE);
        mPriceYuanTv.setVisibility(View.GONE);
    }

    /*********************************************************************************************
     *                          可勾选的商业险项
     */
    SYXUnit[] mCheckUnit = {
            new SYXUnit("车辆损失险", 1,
                    new SYXUnit("车辆损失险不计免赔", 2, null)),

            new SYXUnit("第三者责任险", 3, 3,
                    Arrays.asList(mStrSanzheShow),
                    new SYXUnit("第三者责任险不计免赔", 4, null)),

            new SYXUnit("司机责任险", 7, 0,
                    Arrays.asList(mStrSijiShow),
                    new SYXUnit("司机责任险不计免赔", 8, null)),

            new SYXUnit("乘客责任险", 9, 0,
                    Arrays.asList(mStrChenkeShow),
                    new SYXUnit("乘客责任险不计免赔", 10, null)),

            new SYXUnit("全车抢盗险", 5,
                    new SYXUnit("全车抢盗险不计免赔", 6, null)),

            new SYXUnit("玻璃破碎险", 11, 0,
                    Arrays.asList(mStrBoli),
                    null),

            new SYXUnit("自燃损失险", 12,
                    null),

            new SYXUnit("车身划痕险", 13, 0,
                    Arrays.asList(mStrCheshen),
                    new SYXUnit("车身划痕险不计免赔", 14, null)),

            new SYXUnit("涉水险", 15,
                   null),

            new SYXUnit("修理期间费用补偿险", 20,
                   null),

            new SYXUnit("指定维修厂险", 21,
                   null),

            new SYXUnit("精神损失抚慰金责任险", 22,
                    null),

            new SYXUnit("无法找到第三方特约险", 23,
                   null),

            new SYXUnit("新增设备损失险", 24,
                   null)
    };

}
