/*
 * Base fragment for picking commercial insurance items, with a list of option rows and a bottom
 * bar for the price and a button. Subclasses supply loading, list building, pricing and button
 * setup through the abstract hooks, and updateInfo is queued once the activity is created. Each
 * entry of the fixed unit table becomes a row map through getMapData, which restores the chosen
 * amount, the enabled flag and the price from any cached row with the same TypeID. Checking a row
 * toggles its "Valid" flag and inserts or removes its nested sub-row. Picking an amount updates
 * "Content", refreshes the adapter, notifies the subclass listener and compares the two
 * third-party rows.
 */
package com.belmevik.general.insurance;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.DlgSelMoney;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class FragGeneralInsuSYX extends BaseFragment {
    protected SwipeRefreshLayout mSwipeView = null;
    protected ListView mListView = null;
    protected Button mBottomBtn = null;
    protected RelativeLayout mRlayBot = null;
    protected TextView mPriceValueTv = null;
    protected TextView mPriceYuanTv = null;

    /**
     * Rows backing mAdapter; changeListState inserts and removes sub-rows in the middle, at the
     * position just after their parent.
     */
    protected List<Map<String, Object>> mDataList = new LinkedList<Map<String, Object>>();
    /**
     * Saved rows that getMapData matches by TypeID, so it must be filled before getMapData runs
     * for earlier choices to come back.
     */
    protected List<Map<String, Object>> mCacheList = new ArrayList<Map<String, Object>>();
    protected BaseAdapter mAdapter = null;
    /**
     * These strings are both what the picker shows and what is stored in a row's "Content", so
     * cached content is restored only when it equals one of them exactly.
     */
    protected String[] mStrSanzheShow = {"5万", "10万", "20万", "30万", "50万", "100万", "150万", "200万"};
    protected String[] mStrSijiShow = {"1万", "2万", "3万", "4万", "5万", "10万", "20万"};
    protected String[] mStrChenkeShow = {"1万/座", "2万/座", "3万/座", "4万/座", "5万/座", "10万/座", "20万/座"};
    protected String[] mStrBoli = {"国产", "进口"};
    protected String[] mStrCheshen = {"2千", "5千", "1万", "2万"};
    protected final int SYX_COUNT = 24;

    /**
     * One selectable row: title, TypeID, a default index into its amount list, the amount list
     * itself, and an optional sub-unit that appears as its own row once the parent is enabled.
     */
    public class SYXUnit {
        String mTitle;
        int mTypeId;
        int mDefalutSel;
        List<String> mContentList;
        SYXUnit mSubUnit;

        /**
         * Units built this way have no amount list, so the row shows fixed content and tapping its
         * content opens no picker.
         */
        public SYXUnit(String title, int id, SYXUnit subUnit) {
            mTitle = title;
            mTypeId = id;
            mDefalutSel = -1;
            mContentList = null;
            mSubUnit = subUnit;
        }

        public SYXUnit(String title, int id, int defalutSel, List<String> contentList, SYXUnit subUnit) {
            mTitle = title;
            mTypeId = id;
            mDefalutSel = defalutSel;
            mContentList = contentList;
            mSubUnit = subUnit;
        }

        /**
         * Builds a fresh row map with keys title, TypeID, defalutSel, conList, Content, Valid, and
         * optionally subMap and Price, overlaying values from the first cached row with the same
         * TypeID.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<String, Object>();

            tempMap.put("title", mTitle);
            tempMap.put("TypeID", mTypeId);
            tempMap.put("defalutSel", mDefalutSel);
            tempMap.put("conList", mContentList);

            Map<String, Object> cacheMap = null;
            for (Map<String, Object> tempCahce : mCacheList) {
                // The cache is searched by the string form of TypeID, and the first match is used.
                if (ComFunc.Obj2Str(tempCahce.get("TypeID")).equals("" + mTypeId)) {
                    cacheMap = tempCahce;
                    break;
                }
            }
            if (mContentList == null) {
                tempMap.put("Content", "投保");
            } else {
                // Example: for unit 3 with default 0 and cached Content "20万", the loop finds
                // index 2 and the row shows "20万"; a cached value missing from the list leaves the
                // default index 0, "5万".
                Integer selId = mDefalutSel;
                if (cacheMap != null) {
                    String contentStr = ComFunc.Obj2Str(cacheMap.get("Content"));
                    for (int i = 0; i < mContentList.size(); i++) {
                        if (mContentList.get(i).equals(contentStr)) {
                            selId = i;
                            break;
                        }
                    }
                    // Keeps the index inside the list; a value outside it falls back to the
                    // default.
                    if (selId >= mContentList.size() || selId < 0) {
                        selId = mDefalutSel;
                    }
                }
                tempMap.put("Content", mContentList.get(selId));
            }

            // A row is off ("0") unless the cache holds a non-empty Valid value.
            String isValid = "0";
            if (cacheMap != null) {
                isValid = ComFunc.Obj2Str(cacheMap.get("Valid"));
                if (isValid.isEmpty()) {
                    isValid = "0";
                }
            }
            tempMap.put("Valid", isValid);

            // The sub-unit is built recursively, restoring its own state under its own TypeID, and
            // is kept inside the parent map rather than added to the list here.
            if (mSubUnit != null) {
                tempMap.put("subMap", mSubUnit.getMapData());
            }
            // Price comes only from the cache; freshly built rows carry no Price key.
            if (cacheMap != null) {
                tempMap.put("Price", cacheMap.get("Price"));
            }
            return tempMap;
        }
    }

    /**
     * Units with an amount list start at its first entry, and each sub-unit has its own TypeID so
     * it can be cached and restored separately.
     */
    protected SYXUnit[] mUnitList = {
            new SYXUnit("车辆损失险", 1, new SYXUnit("车辆损失险不计免赔", 2, null)),
            new SYXUnit("第三者责任险A", 3, 0, Arrays.asList(mStrSanzheShow), new SYXUnit("第三者责任险A不计免赔", 4, null)),
            new SYXUnit("第三者责任险B", 16, 0, Arrays.asList(mStrSanzheShow), new SYXUnit("第三者责任险B不计免赔", 17, null)),
            new SYXUnit("司机责任险", 7, 0, Arrays.asList(mStrSijiShow), new SYXUnit("司机责任险不计免赔", 8, null)),
            new SYXUnit("乘客责任险", 9, 0, Arrays.asList(mStrChenkeShow), new SYXUnit("乘客责任险不计免赔", 10, null)),
            new SYXUnit("全车抢盗险", 5, new SYXUnit("全车抢盗险不计免赔", 6, null)),
            new SYXUnit("玻璃破碎险", 11, 0, Arrays.asList(mStrBoli), null),
            new SYXUnit("自燃损失险", 12, null),
            new SYXUnit("车身划痕险", 13, 0, Arrays.asList(mStrCheshen), new SYXUnit("车身划痕险不计免赔", 14, null)),
            new SYXUnit("涉水险", 15, null),
            new SYXUnit("修理期间费用补偿险", 20, null),
            new SYXUnit("指定维修厂险", 21, null),
            new SYXUnit("精神损失抚慰金责任险", 22, null),
            new SYXUnit("无法找到第三方特约险", 23, null),
            new SYXUnit("新增设备损失险", 24, null)
    };

    public FragGeneralInsuSYX() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_general_newinsu_syx, container, false);

        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_general_newinsu_syx_swipe);
        mListView = (ListView) view.findViewById(R.id.frag_general_newinsu_syx_listview);

        mBottomBtn = (Button) view.findViewById(R.id.frag_general_newinsu_syx_btn_bottom);

        mRlayBot = (RelativeLayout) view.findViewById(R.id.frag_general_newinsu_syx_rlay_bot);
        mPriceValueTv = (TextView) view.findViewById(R.id.frag_general_newinsu_syx_price_tv_value);
        mPriceYuanTv = (TextView) view.findViewById(R.id.frag_general_newinsu_syx_price_tv_yuan);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupSwipeView();
    }

    /**
     * Pull-to-refresh is turned off, and updateInfo is posted to the view's queue so it runs after
     * onActivityCreated has returned and the views are in place.
     */
    protected void setupSwipeView() {
        mSwipeView.setEnabled(false);
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
    }

    protected abstract void updateInfo();

    protected abstract void setupPriceView();

    protected abstract void setupButtonView();

    protected abstract void buildListData();

    protected abstract void setupListView();

    /**
     * Routes a tap on a row's check area, given as its position in mDataList, to changeListState.
     */
    protected SimpleTouchListener myCheckListener = new SimpleTouchListener() {
        public void onItemTouch(int id) {
            changeListState(id);
        }
    };

    /**
     * Opens an amount picker for the row at position id; rows without conList are ignored.
     */
    protected SimpleTouchListener myContentListener = new SimpleTouchListener() {

        public void onItemTouch(int id) {
            final Map<String, Object> tempMap = mDataList.get(id);
            final List<String> contList = (List<String>) tempMap.get("conList");
            if (contList != null) {
                new DlgSelMoney(getActivity())
                        .setTitleWord("请选择" + ComFunc.Obj2Str(tempMap.get("title")))
                        .setItemWord(contList)
                        .setListener(new SimpleTouchListener() {
                            @Override
                            public void onItemTouch(int pos) {
                                // The row is fetched again when the choice is made, and the chosen
                                // string is written into its Content.
                                Map<String, Object> desMap = mDataList.get(id);
                                desMap.put("Content", contList.get(pos));
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Optional hook set by the subclass, called with the row position
                                // after every amount change.
                                if (listener != null) {
                                    listener.onItemTouch(id);
                                }
                                if (ComFunc.Obj2Str(desMap.get("title")).equals("第三者责任险A")) {
                                    checkInsuSame(desMap, "第三者责任险B");
                                } else if (ComFunc.Obj2Str(desMap.get("title")).equals("第三者责任险B")) {
                                    checkInsuSame(desMap, "第三者责任险A");
                                }
                            }
                        }).show();
            }
        }
    };

    protected SimpleTouchListener listener;

    /**
     * Empty or "0" becomes "1", and any other value becomes "0", so each tap flips the row.
     */
    protected void changeListState(int id) {
        Map<String, Object> tempMap = mDataList.get(id);
        String isValid = ComFunc.Obj2Str(tempMap.get("Valid"));
        if (isValid.isEmpty()) {
            isValid = "1";
        } else if (isValid.equals("0")) {
            isValid = "1";
        } else {
            isValid = "0";
        }
        Map<String, Object> subMap = (Map<String, Object>) tempMap.get("subMap");
        if (subMap != null) {
            if (isValid.equals("1")) {
                // The sub-row goes directly below its parent and is forced on; switching the
                // parent off removes it again, but its map keeps Valid "1".
                mDataList.add(id + 1, subMap);
                subMap.put("Valid", "1");
            } else {
                mDataList.remove(subMap);
            }
        }
        tempMap.put("Valid", isValid);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Switching a row on opens the amount picker at once, so an amount is confirmed when the
        // item is enabled.
        if (isValid.equals("1")) {
            myContentListener.onItemTouch(id);
        }
    }

    // Warns when the other third-party liability option is selected with the same amount
    private void checkInsuSame(Map<String, Object> srcMap, String desStr) {
        // Only the first row with the other title is checked, and the warning appears only if that
        // row is enabled with the same Content.
        for (Map<String, Object> aMap : mDataList) {
            if (ComFunc.Obj2Str(aMap.get("title")).equals(desStr)) {
                if (ComFunc.Obj2Str(aMap.get("Content")).equals(ComFunc.Obj2Str(srcMap.get("Content"))) &&
                        ComFunc.Obj2Str(aMap.get("Valid")).equals("1")) {
                    ComFunc.showTxtChkDlg(getActivity(), "商业险", "第三者责任险选择相同");
                }
                break;
            }
        }
    }

}
