/*
 * Lists the user's bonus cash-out applications and lets the application on a row be cancelled. On
 * start it reuses account data cached on the host activity, or fetches it with HttpCashAccount. An
 * empty account result switches the activity to view type 7; otherwise the data is cached and the
 * application list is fetched. HttpGetCashApply replaces the list and rebuilds the adapter on each
 * success, pull-to-refresh repeats that fetch, and a completed HttpChangeApply is followed by
 * another fetch. mAsyncFlg is true while any of these requests runs, and it blocks only cancel
 * taps.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmevik.adapter.AdpBonusToCash;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesBonusToCash extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ActSalesBonus mActivity = null;
    SwipeRefreshLayout mSwipeView = null;
    ListView mListView = null;
    /**
     * Busy flag set by each request's onPreExecute and cleared on completion; only
     * cancelApplyListener checks it.
     */
    boolean mAsyncFlg = false;

    /**
     * Replaced wholesale by each successful application fetch, never appended to.
     */
    List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bonus_tocash, container, false);

        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_sales_bonus_tocash_swipe);
        mListView = (ListView)view.findViewById(R.id.frag_sales_bonus_tocash_listview);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pull gesture is live here and routes to onRefresh.
        mSwipeView.setOnRefreshListener(this);
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                // Account data cached on the activity by an earlier HttpCashAccount skips the
                // account request, for example when this fragment is recreated.
                if (mActivity.mToCashAccountData.isEmpty()) {
                    getCashAccount();
                }
                else {
                    updateCashApply();
                }
            }
        });
    }

    /**
     * Each call returns a new map with the unit and user IDs, used by one request.
     */
    private Map<String, String> getHttpPostMap() {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("BUID", GlobalData.getUserData("UnitID"));
        postMap.put("PUID", GlobalData.getUserData("UserID"));
        return postMap;
    }

    private void getCashAccount() {
        HttpCashAccount getAccount = new HttpCashAccount();
        getAccount.setPostData("oalapp_GetBonusAcclist", getHttpPostMap());

        URL postUrl = null;
        try {
            postUrl = new URL(GlobalData.linkApiUrl()+"BonusRedeem/API");
            getAccount.execute(postUrl);
        }
        catch (MalformedURLException e) {
            // Reached before any request starts; this clears the busy flag and any spinner a pull
            // gesture already showed.
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
        }
    }

    private void updateCashApply() {
        HttpGetCashApply getCashApply = new HttpGetCashApply();
        getCashApply.setPostData("oalapp_GetBonusApplylist", getHttpPostMap());

        URL postUrl = null;
        try {
            postUrl = new URL(GlobalData.linkApiUrl()+"BonusRedeem/API");
            getCashApply.execute(postUrl);
        }
        catch (MalformedURLException e) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // mAsyncFlg does not gate this, so a refresh can start while another request is running.
        updateCashApply();
    }

    SimpleTouchListener cancelApplyListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            // Taps while any request is running are dropped; id is used as an index into
            // mDataList.
            if (!mAsyncFlg) {
                Map<String, String> postMap = new HashMap<String, String>();
                postMap.put("ApplyID", ComFunc.Obj2Str(mDataList.get(id).get("ApplyID")));
                postMap.put("State", "3");

                HttpChangeApply changeApply = new HttpChangeApply();
                changeApply.setPostData("oalapp_ChangeApplyState", postMap);

                URL postUrl = null;
                try {
                    postUrl = new URL(GlobalData.linkApiUrl()+"BonusRedeem/API");
                    changeApply.execute(postUrl);
                }
                catch (MalformedURLException e) {
                    mAsyncFlg = false;
                    mSwipeView.setRefreshing(false);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActSalesBonus, since its account cache and view switching are used
        // directly.
        mActivity = (ActSalesBonus)activity;
    }

    class HttpGetCashApply extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
            // On failure the dialog is shown, and the previous list and adapter stay in place.
            if (!success) {
                ComFunc.showTxtChkDlg(mActivity, "积分兑现", "获取兑现申请失败");
                return;
            }
            // The list is replaced on each successful completion, so a new adapter must be built
            // rather than notified.
            mDataList = getXmlData();
            // An empty result shows the no-application image and still installs an adapter, so old
            // rows disappear.
            if(mDataList.isEmpty()) {
                mSwipeView.setBackgroundResource(R.drawable.img_no_bonus_apply);
                mListView.setAdapter(new AdpBonusToCash(mActivity, mDataList, cancelApplyListener));
            }
            else {
                // Restores the plain background that an earlier empty or failed result may have
                // replaced.
                mSwipeView.setBackgroundColor(mActivity.getResources().getColor(R.color.color_background));
                BaseAdapter adapter = new AdpBonusToCash(mActivity, mDataList, cancelApplyListener);
                mListView.setAdapter(adapter);
            }
        }
    }

    class HttpChangeApply extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
            // The list is reloaded whatever success reports, so the rows shown come from the
            // server's state.
            updateCashApply();
        }
    }

    class HttpCashAccount extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mAsyncFlg = false;
            mSwipeView.setRefreshing(false);
            if (success && (ErrorCode == 0)) {
                Map<String,Object> tempMap = getXmlData();
                if (tempMap.isEmpty()) {
                    // With no account, the activity switches to view type 7 and the application
                    // list is never requested.
                    mActivity.switchViewType(7);
                }
                else {
                    // Cached on the activity, so a later start of this fragment goes straight to
                    // updateCashApply.
                    mActivity.mToCashAccountData = tempMap;
                    updateCashApply();
                }
            }
            else {
                // A failed or erroring account request shows a dialog and the empty-state image,
                // and fetches no applications.
                ComFunc.showTxtChkDlg(mActivity, "积分兑现", "获取账号信息失败");
                mSwipeView.setBackgroundResource(R.drawable.img_no_bonus_apply);
            }
        }
    }
}
