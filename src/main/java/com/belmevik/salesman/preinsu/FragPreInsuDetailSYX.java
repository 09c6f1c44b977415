/*
 * Shows and edits the commercial-insurance items of an existing insurance record held by the host
 * ActPreInsu. updateInfo posts the record's BxID, and when HttpGetSYXDetail returns it stores the
 * response in mCacheList and rebuilds the list data, adapter, bottom button and total price, in
 * that order. Toggling or editing a row changes mDataList locally first and then sends each
 * affected item to the server through updateSYX. Edit results come back through a callback
 * registered on the activity. onAttach has to run first, because these methods read myActivity.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belmevik.adapter.AdpInsuSYX;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.insurance.FragGeneralInsuSYX;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleTouchListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragPreInsuDetailSYX extends FragGeneralInsuSYX {
    /**
     * Host activity, set in onAttach and null until then.
     */
    ActPreInsu myActivity = null;
    /**
     * True while the detail request is in flight; set in onPreExecute and cleared when
     * HttpPriceInfo or HttpGetSYXDetail finishes.
     */
    boolean mAsync = false;
    /**
     * Seeded from the activity's mSYXPrice in onAttach, then overwritten by setupPriceView when
     * mDataNewInsuDetail has a SYXPrice entry.
     */
    String syxPrice = "";
    protected SimpleTouchListener myEditListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {

        }
    };
    private SimpleTouchListener myCheckListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            // A toggle posts to the server, so it is refused with a toast while offline.
            if (!NetUtils.isConnected(myActivity)) {
                ToastUtil.showToast(myActivity, mNoNetwork);
            } else {
                changeListState(id);
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When the record is not editable (mBxUnchk false), the bottom button and its bar are
        // hidden.
        if (!myActivity.mBxUnchk) {
            mBottomBtn.setVisibility(View.GONE);
            mRlayBot.setVisibility(View.GONE);
        }
        // Re-sends the row's current Valid state, TypeID and Content without toggling it; it is
        // assigned before super.onActivityCreated runs.
        listener = new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                Map<String, Object> tempMap = mDataList.get(id);
                String isValid = ComFunc.Obj2Str(tempMap.get("Valid"));
                updateSYX(isValid, ComFunc.Obj2Str(tempMap.get("TypeID")), ComFunc.Obj2Str(tempMap.get("Content")));


            }
        };
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void updateInfo() {
        // The detail request carries only the record's BxID.
        Map<String, String> posetSet = new HashMap<>();
        posetSet.put("BxID", myActivity.mBxID);
        Log.i("BXID", myActivity.mBxID);
        HttpGetSYXDetail httpAsync = new HttpGetSYXDetail();
        httpAsync.setPostData("oalapp_GetSYXDetail", posetSet);
        try {
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Registers the edit-result handler with the activity independently of the request's
        // outcome.
        setEditCallBack();


    }

    private void setEditCallBack() {
        myActivity.setOnActivityResultListenerSYX(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {
                // position -1 is the total price edit, others are list rows
                if (position == -1) {
                    // An emptied total is shown as 0.00 and mirrored into the SYXPrice entry of
                    // mDataNewInsuDetail, stored without the unit in "value" and with the unit in
                    // "right".
                    if (resStr.isEmpty()) {
                        resStr = "0.00";
                    }
                    mPriceValueTv.setText(resStr);
                    mPriceYuanTv.setText("元");
                    for (Map<String, Object> tempMap : myActivity.mDataNewInsuDetail) {
                        if (tempMap.get("key").equals("SYXPrice")) {
                            tempMap.put("value", resStr);
                            tempMap.put("right", "元");
                        }
                    }
                } else {
                    // Editing an unchecked row's price also checks it through changeListState,
                    // which posts the change; a checked row only needs a redraw.
                    mDataList.get(position).put("Price", resStr);
                    if (!ComFunc.Obj2Str(mDataList.get(position).get("Valid")).equals("1")) {
                        changeListState(position);

                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    @Override
    protected void buildListData() {
        // Each unit contributes its map; its subMap is placed directly after it only when the
        // parent's Valid is "1", so sub rows appear just under checked parents.
        for (SYXUnit aUnit : mUnitList) {
            Map<String, Object> tempMap = aUnit.getMapData();
            mDataList.add(tempMap);
            if (tempMap.get("subMap") != null) {
                Map<String, Object> submapData = (Map<String, Object>) tempMap.get("subMap");
                Log.i("ListData", submapData.get("Valid") + "");
                if (tempMap.get("Valid").equals("1")) {
                    mDataList.add((Map) tempMap.get("subMap"));
                }
            }
        }
    }

    @Override
    protected void setupListView() {
        // Editable records get the check, content and edit listeners; read-only records get an
        // adapter with null listeners.
        if (myActivity.mBxUnchk) {
            mAdapter = new AdpInsuSYX(myActivity, mDataList, myCheckListener, myContentListener, myEditListener, myActivity.mState);

        } else {
            mAdapter = new AdpInsuSYX(myActivity, mDataList, null, null, null, myActivity.mState);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void setupButtonView() {
        // The button is wired only for editable records.
        if (myActivity.mBxUnchk) {
            mBottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetUtils.isConnected(myActivity)) {
                        ToastUtil.showToast(myActivity, mNoNetwork);
                    } else if (myActivity.mState == 6 && !myActivity.mform.isEmpty()) {
                        ComActFun.nextAct4Flag(myActivity, ActPreInsuList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myActivity.finish();
                    } else {
                        myActivity.switchViewType(1);

                    }

                }
            });
        }
    }

    @Override
    protected void changeListState(int id) {
        Map<String, Object> tempMap = mDataList.get(id);
        String isValid = ComFunc.Obj2Str(tempMap.get("Valid"));
        // Empty or "0" becomes "1" and anything else becomes "0"; for example, "1" gives "0" and
        // the row's subMap leaves the list.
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
                // The subMap is inserted at id + 1, right under its parent, which is the same
                // position buildListData uses.
                mDataList.add(id + 1, subMap);
                subMap.put("Valid", "1");
            } else {
                mDataList.remove(subMap);
            }

        }
        // Parent and sub map always end with the same state, and both are then posted as separate
        // updateSYX calls, parent first.
        tempMap.put("Valid", isValid);
        if (subMap != null)
            subMap.put("Valid", isValid);
        updateSYX(isValid, ComFunc.Obj2Str(tempMap.get("TypeID")), ComFunc.Obj2Str(tempMap.get("Content")));
        if (subMap != null)
            updateSYX(isValid, ComFunc.Obj2Str(subMap.get("TypeID")), ComFunc.Obj2Str(subMap.get("Content")));
        // The adapter can still be null if a toggle arrives before setupListView has run.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    /**
     * Posts one item's state to oalapp_ModifySYXItem. A failure only shows a dialog and does not
     * undo the local change.
     */
    private void updateSYX(String valid, String typeId, String content) {
        try {
            HttpMdfSYXDetail detail = new HttpMdfSYXDetail();
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", myActivity.mBxID);
            postSet.put("TypeID", typeId);
            postSet.put("Valid", valid);
            postSet.put("Content", content);
            detail.setPostData("oalapp_ModifySYXItem", postSet);
            detail.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupPriceView() {
        // If several SYXPrice entries exist, the last one wins.
        for (Map<String, Object> tempMap : myActivity.mDataNewInsuDetail) {
            if (ComFunc.Obj2Str(tempMap.get("key")).equals("SYXPrice")) {
                syxPrice = ComFunc.Obj2Str(tempMap.get("value"));
            }
        }
        if (syxPrice.isEmpty()) {
            mPriceValueTv.setText("");
            mPriceYuanTv.setText("");

        } else {
            // A trailing 元 is stripped for display, so "1200.00元" shows as "1200.00" with the unit
            // in its own view.
            mPriceValueTv.setText(syxPrice.endsWith("元") ? syxPrice.substring(0, syxPrice.length() - 1) : syxPrice);
            mPriceYuanTv.setText("元");
        }
        // Only editable records open ActGeneralEditText (request code 7, numeric input). ACT_NUM
        // -1 is the same value the edit callback treats as the total price.
        if (myActivity.mBxUnchk)
            mPriceValueTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("ACT_TITLE", "设置商业险总价");
                    b.putString("ACT_VALUE", mPriceValueTv.getText().toString());
                    b.putString("ACT_LIMIT", "num");
                    b.putInt("ACT_NUM", -1);
                    ComActFun.nextAct4Res(myActivity, ActGeneralEditText.class, 7, b);

                }
            });
    }

    /**
     * Posts a single key/value to oalapp_ModifyBx; HttpPriceInfo handles the result.
     */
    public void updateInfo(String key, String value) {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", myActivity.mBxID);
        postSet.put(key, value);
        FragPreInsuDetailSYX.HttpPriceInfo httpInfo = new FragPreInsuDetailSYX.HttpPriceInfo();
        httpInfo.setPostData("oalapp_ModifyBx", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            // No request runs on a bad URL, so the spinner is stopped here.
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActPreInsu; any other activity makes this cast throw
        // ClassCastException.
        myActivity = (ActPreInsu) activity;
        syxPrice = myActivity.mSYXPrice;

    }


    public class HttpPriceInfo extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            mAsync = false;
            if (aBoolean) {
                // A reply that arrives but carries a server error shows ErrorInfo; success
                // switches the activity to view type 0.
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(myActivity, "修改保险", ErrorInfo);
                } else {
                    myActivity.switchViewType(0);
                }
            } else {
                ComFunc.showTxtChkDlg(myActivity, "网络错误", "请检查您的网络");
            }
        }

    }

    class HttpGetSYXDetail extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mAsync = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsync = false;
            mSwipeView.setRefreshing(false);
            // mCacheList is replaced with the parsed response before the list, button and price
            // views are rebuilt.
            mCacheList = getXmlData();
            buildListData();
            setupListView();
            setupButtonView();
            setupPriceView();

        }
    }

    class HttpMdfSYXDetail extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Success is only logged; a failed request shows a dialog and stops the spinner.
            if (aBoolean) {
                Log.i("HttpMdfSYXDetail", "ok");
            } else {
                ComFunc.showTxtChkDlg(myActivity, "商业险详情", "更新失败");
                mSwipeView.setRefreshing(false);
            }
        }
    }
}
