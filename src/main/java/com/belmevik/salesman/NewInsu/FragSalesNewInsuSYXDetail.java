/*
 * Shows the SYX items of an existing insurance record, identified by the activity's mStrBxID, and
 * sends every change to the CenterInsurance API. updateInfo starts a fetch, and its completion
 * rebuilds mDataList, the adapter and the bottom button. Toggling a row flips its Valid flag,
 * shows or hides its sub row, and posts one modify request per affected TypeID. The bottom button
 * uploads every row in one background task and then switches the activity view. mAsync is shared
 * by the fetch and upload tasks, and everything reads myActivity, which is set in onAttach.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belmevik.adapter.AdpInsuSYX;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.general.insurance.FragGeneralInsuSYX;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesNewInsu;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSalesNewInsuSYXDetail extends FragGeneralInsuSYX {
    /**
     * Null until onAttach runs, so no method that reads it may run before the fragment is
     * attached.
     */
    ActSalesNewInsu myActivity = null;

    /**
     * Set by the fetch and upload tasks while they run; the bottom button ignores clicks while it
     * is true.
     */
    boolean mAsync = false; //if in async process

    /**
     * SYX update adapter touch listener
     */
    private SimpleTouchListener myCheckListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            changeListState(id);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When mBxUnchk is false the button is hidden before the base setup runs.
        if (!myActivity.mBxUnchk) {
            mBottomBtn.setVisibility(View.GONE);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void updateInfo() {
        Map<String, String> posetSet = new HashMap<>();
        posetSet.put("BxID", myActivity.mStrBxID);
        FragSalesNewInsuSYXDetail.HttpGetSYXDetail httpAsync = new FragSalesNewInsuSYXDetail.HttpGetSYXDetail();
        httpAsync.setPostData("oalapp_GetSYXDetail", posetSet);
        try {
            // The request runs asynchronously, so setEditCallBack below is registered before the
            // response arrives.
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        setEditCallBack();
    }

    /**
     * loads the syx detail list and rebuilds the views
     */
    class HttpGetSYXDetail extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mAsync = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mAsync = false;
            mSwipeView.setRefreshing(false);

            // The result flag is not checked, so a failed fetch still stores whatever getXmlData
            // returns and rebuilds the list, adapter and button.
            mCacheList = getXmlData();
            buildListData();
            setupListView();
            setupButtonView();
        }
    }

    /**
     * registers the edit callback on the activity
     */
    private void setEditCallBack() {
        myActivity.setOnActivityResultListener(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {
                // Position -1 is the overall price edit; an empty entry becomes "0.00" and is
                // copied into the activity's SYXPrice row, with "元" as its right text.
                if (position == -1) {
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
                    // Editing a row's price on a row that is not valid ("0" or empty) toggles it
                    // valid through changeListState, which also refreshes the adapter and posts
                    // the change. An already valid row is only redrawn.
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

    /**
     * generate adapter data list
     */
    @Override
    protected void buildListData() {
        // Appends to mDataList without clearing it; each unit's map is followed by its sub map
        // only when Valid is "1".
        for (FragGeneralInsuSYX.SYXUnit aUnit : mUnitList) {
            Map<String, Object> tempMap = aUnit.getMapData();

            mDataList.add(tempMap);
            if (tempMap.get("subMap") != null) {
                Map<String, Object> submapData = (Map<String, Object>) tempMap.get("subMap");
                if (tempMap.get("Valid").equals("1")) {
                    mDataList.add(submapData);
                }
            }
        }

    }

    @Override
    protected void setupListView() {
        // Only with mBxUnchk are the touch and content listeners passed; otherwise the adapter
        // gets nulls for them.
        if (myActivity.mBxUnchk) {
            mAdapter = new AdpInsuSYX(myActivity, mDataList, myCheckListener, myContentListener, null, myActivity.mState);
        } else {
            mAdapter = new AdpInsuSYX(myActivity, mDataList, null, null, null, myActivity.mState);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * toggle the valid state of a syx item and its sub item
     *
     * @param id position in the data list
     */
    @Override
    protected void changeListState(int id) {
        // Empty or "0" becomes "1", and anything else becomes "0". For example, a row at "1"
        // becomes "0" and its sub map is taken out of the list.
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
                // The sub map goes directly after its parent. remove(Object) drops the first list
                // entry that equals the sub map by map contents.
                mDataList.add(id + 1, subMap);
                subMap.put("Valid", "1");
            } else {
                mDataList.remove(subMap);
            }
        }


        tempMap.put("Valid", isValid);
        if (subMap != null) {
            subMap.put("Valid", isValid);
        }

        // Parent and sub item are each sent as a separate async request, so two requests may be in
        // flight.
        updateSYX(isValid, ComFunc.Obj2Int(tempMap.get("TypeID")));
        if (subMap != null) {
            updateSYX(isValid, ComFunc.Obj2Int(subMap.get("TypeID")));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * update syx list content
     *
     * @param valid  valid flag 0 : invalid; 1: valid
     * @param typeId syx type id
     */
    private void updateSYX(String valid, int typeId) {
        try {
            UpdateSYXAsync updateAsync = new UpdateSYXAsync();
            Map<String, String> postSet = new HashMap<>();
            // Sends only the record id, the type id and the new Valid flag; price and content are
            // sent by the bottom button's upload.
            postSet.put("BxID", myActivity.mStrBxID);
            postSet.put("TypeID", "" + typeId);
            postSet.put("Valid", valid);

            updateAsync.setPostData("oalapp_ModifySYXItem", postSet);
            updateAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    class UpdateSYXAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean result) {
            mSwipeView.setRefreshing(false);
            // A server error code shows a failure dialog, but a failed request (result false)
            // shows nothing.
            if (result) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(myActivity, "修改商业险", "修改商业险失败");
                }
            }
        }
    }

    @Override
    protected void setupButtonView() {
        if (myActivity.mBxUnchk) {
            mBottomBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The upload starts with an empty post map because doInBackground fills it per
                    // row. switchViewType(3) is called at once, without waiting for the upload to
                    // finish.
                    if (!mAsync) {
                        FragSalesNewInsuSYXDetail.HttpMdfSYXDetail httpAsync = new FragSalesNewInsuSYXDetail.HttpMdfSYXDetail();
                        httpAsync.setPostData("oalapp_ModifySYXItem", new HashMap<String, String>());
                        try {
                            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        myActivity.switchViewType(3);
                    }
                }
            });
        }
    }

    @Override
    protected void setupPriceView() {
        // A state below 8 hides the bottom button.
        if (myActivity.mState < 8) {
            mBottomBtn.setVisibility(View.GONE);
        }
    }

    /**
     * upload syx info
     */
    class HttpMdfSYXDetail extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsync = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mAsync = false;
            mSwipeView.setRefreshing(false);
            if (!result) {
                ComFunc.showTxtChkDlg(getActivity(), "商业险详情", "更新失败");
            }
        }

        @Override
        protected Boolean doInBackground(URL... urls) {
            // Runs off the UI thread over mDataList. Rows without an Integer TypeID are skipped,
            // and the shared mPostSet is rebuilt for each row before the inherited request runs.
            for (Map<String, Object> tempSet : mDataList) {
                Integer typeId = (Integer) tempSet.get("TypeID");
                if (typeId == null) {
                    continue;
                }

                mPostSet.clear();
                mPostSet.put("BxID", myActivity.mStrBxID);
                mPostSet.put("TypeID", "" + typeId);
                mPostSet.put("Content", ComFunc.Obj2Str(tempSet.get("Content")));
                String tPrice = ComFunc.Obj2Str(tempSet.get("Price"));
                if (tPrice.isEmpty()) {
                    // An empty price is sent as "0.00", the same default as the price edit
                    // callback.
                    tPrice = "0.00";
                }
                mPostSet.put("Price", tPrice);
                mPostSet.put("Remark", ComFunc.Obj2Str(tempSet.get("Remark")));
                mPostSet.put("Valid", ComFunc.Obj2Str(tempSet.get("Valid")));

                boolean res = super.doInBackground(urls);
                // Stops at the first failed or rejected row; rows sent before it stay modified.
                if (!res || ErrorCode != 0) {
                    return false;
                }

            }
            return true;
        }
    }

    /**
     * post the insurance modification
     */
    public void updateInfo(String key, String value) {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", myActivity.mStrBxID);
        FragSalesNewInsuSYXDetail.HttpPriceInfo httpInfo = new FragSalesNewInsuSYXDetail.HttpPriceInfo();
        // Only BxID is posted with oalapp_ModifyBx.
        httpInfo.setPostData("oalapp_ModifyBx", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            // A malformed URL stops the refresh spinner here, because onPostExecute will never
            // run.
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * result of the insurance modification
     */
    public class HttpPriceInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean result) {
            mSwipeView.setRefreshing(false);
            mAsync = false;

            // Success with ErrorCode 0 switches to view 3, a server error shows ErrorInfo, and a
            // failed request shows a network dialog.
            if (result) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(getActivity(), "修改保险", ErrorInfo);
                } else {
                    myActivity.switchViewType(3);
                }
            } else {
                ComFunc.showTxtChkDlg(getActivity(), "网络错误", "请检查您的网络");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an ActSalesNewInsu, or this cast throws ClassCastException.
        myActivity = (ActSalesNewInsu) activity;
    }
}
