/*
 * Lists the insurance policies of the vehicle selected in the host ActSalesNewInsu, and lets the
 * user open or delete one. requestInsuHttp sends the vehicle's LPN and VIN with the user ID.
 * HttpSalesNewInsuAsync keeps every policy whose BXState is not 4 and rebuilds the AdpInsuList
 * adapter. Opening a policy copies its ID and state-derived flags into the activity and switches
 * it to view type 3. Deleting asks for confirmation, then posts the policy with state 4, after
 * which the list is reloaded.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpInsuList;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesNewInsuList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListView = null;
    private ImageView mImageView;
    ImageView mImageViewNoNetwork;
    protected SwipeRefreshLayout mSwipeView = null;
    List<Map<String, Object>> mInsuDataList = new ArrayList<>();
    /**
     * Passed to AdpInsuList whenever the adapter is built; this class never changes it.
     */
    protected int mType = 1;
    ActSalesNewInsu mActivity = null;
    BaseAdapter mAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_new_insu_list, container, false);
        mListView = (ListView) view.findViewById(R.id.frag_sales_new_insu_list_listview);
        mImageView = (ImageView) view.findViewById(R.id.frag_sales_new_insu_list_imageview);
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_sales_new_insu_list_swipe);
        mImageViewNoNetwork = (ImageView) view.findViewById(R.id.frag_sales_new_insu_list_img_no_network);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mSwipeView != null) {
            mSwipeView.setOnRefreshListener(this);
            // Posting defers the first load to the UI message queue, after the current setup has
            // finished.
            mSwipeView.post(new Runnable() {
                @Override
                public void run() {
                    requestInsuHttp();
                }
            });
        }
    }

    public void setUpListView() {
        if (mListView != null) {
            mAdapter = new AdpInsuList(mActivity, mInsuDataList, mType, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    // id indexes mInsuDataList, so it must match the row position of the current
                    // list.
                    mActivity.mStrBxID = ComFunc.Obj2Str(mInsuDataList.get(id).get("ID"));
                    int state = 0;
                    // A missing or non-numeric BXState counts as state 0.
                    try {
                        state = Integer.valueOf(ComFunc.Obj2Str(mInsuDataList.get(id).get("BXState")));
                    } catch (NumberFormatException e) {
                    }
                    mActivity.mState = state;
                    // Worked cases: state 8 sets mBxUnchk and mPicture and clears mUnchange and
                    // mRealPrice. State 7 sets only mRealPrice, state 1 sets mUnchange and
                    // mRealPrice, state 6 sets mUnchange and mPicture, and state 0 sets only
                    // mUnchange.
                    mActivity.mBxUnchk = (state == 8);
                    mActivity.mUnchange = (state < 7);
                    mActivity.mRealPrice = (state == 7 || state == 1);
                    mActivity.mPicture = (state == 8 || state == 6);

                    mActivity.switchViewType(3);
                }
            }, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    // Second listener: the delete action for row id.
                    showDialog(id);
                }
            });

            mListView.setAdapter(mAdapter);
        }
    }

    public void showDialog(final int pos) {
        DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        dialog.setBodyText("确定删除保险信息？");
        dialog.setRightButton("确定", new SimpleFuncListener() {

            @Override
            public void run() {
                // requestInsuHttp runs here and runs again from HttpDeleteInsu once the delete
                // reply arrives.
                deleteHttp(pos);
                requestInsuHttp();
            }

        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    public void deleteHttp(int id) {
        mSwipeView.setRefreshing(true);
        Map<String, String> mDelData = new HashMap<>();
        // pos is read here, while mInsuDataList still holds the row that was confirmed.
        mDelData.put("BxID", ComFunc.Obj2Str(mInsuDataList.get(id).get("ID")));
        mDelData.put("UserID", GlobalData.getUserData("UserID"));
        mDelData.put("Remark", GlobalData.getUserData("Remark"));
        // State 4 is the value the list load filters out, so the deleted policy is gone from the
        // next load.
        mDelData.put("State", "4");

        HttpDeleteInsu httpMaintain = new HttpDeleteInsu();
        httpMaintain.setPostData("oalapp_ChangeBxState", mDelData);

        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl()
                    + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    public void requestInsuHttp() {
        mSwipeView.setRefreshing(true);

        Map<String, String> mDetails = new HashMap<>();

        HttpSalesNewInsuAsync httpMaintain = new HttpSalesNewInsuAsync();

        // mActivity.mAotoDataMap must already be set, as the vehicle list does on a row tap;
        // otherwise these reads fail.
        String lpn = ComFunc.Obj2Str(mActivity.mAotoDataMap.get("LPN"));
        String vin = ComFunc.Obj2Str(mActivity.mAotoDataMap.get("VIN"));
        mDetails.put("LPN", lpn);
        mDetails.put("VIN", vin);
        // Uses the activity's mStrUserID, whereas deleteHttp takes UserID from GlobalData.
        mDetails.put("UserID", mActivity.mStrUserID);

        httpMaintain.setPostData("oalapp_GetUserBxList", mDetails);
        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        if (mAdapter != null) {
            // Clears the rows at once, so old policies are not shown while reloading.
            mInsuDataList.clear();
            mAdapter.notifyDataSetChanged();
        }
        requestInsuHttp();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActSalesNewInsu) activity;
    }

    class HttpSalesNewInsuAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mImageViewNoNetwork.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    // The same list object is cleared and refilled rather than replaced, but
                    // setUpListView below still builds a new adapter.
                    mInsuDataList.clear();
                    List<Map<String, Object>> tempList = getXmlData();
                    for (Map<String, Object> tempMap : tempList) {
                        int state;
                        try {
                            // An unparseable BXState counts as 0, so that policy is kept.
                            state = Integer.valueOf(ComFunc.Obj2Str(tempMap.get("BXState")));
                            ComFunc.Obj2Str(tempMap.get("PUID"));
                        } catch (NumberFormatException e) {
                            state = 0;
                            e.printStackTrace();
                        }
                        // State 4 marks a deleted policy
                        if (state != 4) {
                            mInsuDataList.add(tempMap);
                            mImageView.setVisibility(View.GONE);
                        }
                    }
                    if (mInsuDataList.isEmpty()) {
                        mImageView.setVisibility(View.VISIBLE);
                        // Shown only when nothing is left after filtering, including when every
                        // policy had state 4.
                        ComFunc.showTxtSelDlg(mActivity, "提示", "该车尚未投保，需要联系客户吗？", "取消", "确定", new SimpleFuncListener() {
                            @Override
                            public void run() {
                                // Dials only when itemSet holds a non-empty Tel. ACTION_CALL
                                // places the call directly and needs the CALL_PHONE permission.
                                if (!ComFunc.Obj2Str(mActivity.itemSet.get("Tel")).isEmpty()) {
                                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + ComFunc.Obj2Str(mActivity.itemSet.get("Tel"))));
                                    mActivity.startActivity(intent);
                                }
                            }
                        });

                    }
                    // Runs on every successful load, even an empty one, so the list view always
                    // shows the filtered list.
                    setUpListView();
                } else {
                    // On a server error code the reply's ErrorInfo is shown and the list is left
                    // as it was.
                    ComFunc.showTxtChkDlg(mActivity, "保险车辆", ErrorInfo);
                }
            } else {
                // On a network failure only the no-network image changes; the list is left as it
                // was.
                mImageViewNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    class HttpDeleteInsu extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode != 0)
                    ComFunc.showTxtChkDlg(mActivity, "删除保单失败", ErrorInfo);
            } else {
                ComFunc.showTxtChkDlg(mActivity, "删除保单失败", "尝试重新删除");
            }
            // Reloads whatever the outcome, so the list shows the server's current state after
            // both a successful and a failed delete.
            requestInsuHttp();
        }
    }
}
