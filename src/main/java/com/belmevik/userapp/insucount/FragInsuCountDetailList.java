/*
 * Shows a paged, searchable list of insurance records for the signed-in user, fetched from the
 * oalapp_BxListByUserId3 API twenty rows at a time. The initial load, pull-to-refresh and the
 * search button each reset to page 1 and replace the list, while scroll-to-load increments
 * pageIndex and appends. The date range comes from the DFCM_insuCountStartTime preferences that
 * FragInsuCountMain writes, so a range chosen there applies to the next request here. mAsyncFlag
 * is set through setUpSwipe around each request and blocks overlapping requests. Tapping a row
 * opens ActSaleInsuAlreadyExamine with that record's id, state, creation date and AUID.
 */
package com.belmevik.userapp.insucount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmevik.adapter.AdpNewPreInsuList;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.SharePreferenceUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.salesman.ActSaleInsuAlreadyExamine;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragInsuCountDetailList extends BaseFragment {
    ActInsuCount mActivity;
    RefreshLayout mSwipe;
    LinearLayout mSearchLLay;
    EditText mEditText;
    View view;
    ListView mInsuCountDetailLV;
    ImageView mEmptyImageView;
    String searchKey = "";
    AdpNewPreInsuList mAdapter;
    List<Map<String, Object>> mInsuList = new ArrayList<>();
    /**
     * True from a request's onPreCallBack until its success or failure callback; refresh, load and
     * search all check it, so only one page request is started at a time.
     */
    private boolean mAsyncFlag;
    /**
     * 1-based page number sent as PageIndex; it is incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int pageIndex = 1;

    private SharePreferenceUtil spUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_pre_insu_list,container,false);
        // Views must be bound before listeners are attached, and spUtils must exist before the
        // first fetch reads the stored date range.
        initView();
        initListener();
        initSharePreference();
        if (NetUtils.isConnected(mActivity)){
            GetFindBxStatList2(false);
        } else {
            ToastUtil.showToast(mActivity, mNoNetwork);
        }

        return view;
    }

    private void initSharePreference() {
        spUtils = SharePreferenceUtil.getInstance().init(getActivity(), "DFCM_insuCountStartTime");
    }

    private void initListener() {
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetUtils.isConnected(mActivity)) {
                    ToastUtil.showToast(mActivity, mNoNetwork);
                } else if (mAsyncFlag) {
                    mSwipe.setRefreshing(false);
                } else {
                    // Reset to the first page and empty the visible list before refetching, so
                    // stale rows are not shown while the request runs.
                    pageIndex = 1;
                    mInsuList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    GetFindBxStatList2(false);
                }
            }
        });
        mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (!NetUtils.isConnected(mActivity)) {
                    ToastUtil.showToast(mActivity, mNoNetwork);
                } else {
                    if (!mAsyncFlag) {
                        pageIndex++;
                        GetFindBxStatList2(true);
                    }
                    // The load indicator is cleared at once, whether or not a request was started;
                    // setUpSwipe only drives the refresh spinner for first-page requests.
                    mSwipe.setLoading(false);
                }
            }
        });
        mSearchLLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is captured on tap and kept in searchKey, so later refresh and load-more
                // requests keep filtering by it until the search is run again.
                searchKey = mEditText.getText().toString();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                if (!NetUtils.isConnected(mActivity)) {
                    ToastUtil.showToast(mActivity, mNoNetwork);
                } else if (!mAsyncFlag) {
                    pageIndex = 1;
                    mInsuList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    GetFindBxStatList2(false);
                }
            }
        });
    }


    private void initView() {
        mSwipe = (RefreshLayout) view.findViewById(R.id.frag_insu_count_swipeview);
        mSearchLLay = (LinearLayout) view.findViewById(R.id.frag_insu_count_search_LLay);
        mEditText = (EditText) view.findViewById(R.id.frag_insu_count_search_ET);
        mInsuCountDetailLV = (ListView) view.findViewById(R.id.frag_insu_count_list);
        mEmptyImageView = (ImageView) view.findViewById(R.id.frag_insu_count_empty_IV);

        RelativeLayout mSearchRLay = (RelativeLayout) view.findViewById(R.id.frag_insu_count_search_RLay);
        mSearchRLay.setVisibility(View.VISIBLE);

    }


    private void GetFindBxStatList2(final boolean isLoadMore) {
        if (!mAsyncFlag) {
            // Start and end dates are the ones last saved by FragInsuCountMain in the same
            // preference file; an empty value sends no bound.
            String oldStartTime = spUtils.getString("oldStartTime","");
            String oldEndTime = spUtils.getString("oldEndTime", "");

            Map<String, String> postSet = new HashMap<>();
            postSet.put("PageIndex", "" + pageIndex);
            postSet.put("PageItems", "20");
            postSet.put("PUID",  GlobalData.getUserData("UserID"));
            postSet.put("StartTime", TextUtils.isEmpty(oldStartTime)?"":oldStartTime);
            postSet.put("EndTime", TextUtils.isEmpty(oldEndTime)?"":oldEndTime);
            // Only records in states 2 and 3 are requested.
            postSet.put("BXState", "2,3");
            postSet.put("AUID", "");
            postSet.put("BXGS", "");
            postSet.put("ExtendValue", TextUtils.isEmpty(searchKey)? "" : searchKey);

            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_BxListByUserId3", "CenterInsurance/API", postSet, new HttpItemsAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    setUpSwipe(isLoadMore, true);
                }

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {
                    setUpSwipe(isLoadMore, false);
                    if (isLoadMore){
                        mInsuList.addAll(mDataList);
                    } else {
                        // A first-page result replaces the list reference; setUpListView then
                        // builds a new adapter over this new list.
                        mInsuList = mDataList;
                    }
                    // The empty image reflects the whole accumulated list, so an empty extra page
                    // after earlier rows keeps the list shown.
                    if (mInsuList.isEmpty()){
                        mEmptyImageView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyImageView.setVisibility(View.GONE);
                        setUpListView(isLoadMore);
                    }

                }

                @Override
                public void onFailed(String ErrorInfo) {
                    setUpSwipe(isLoadMore, false);
                    // Roll back the increment so the next load asks for the same page again; for
                    // example, a failed page 3 leaves pageIndex at 2.
                    if (isLoadMore) pageIndex--;
                    ComFunc.showTxtChkDlg(mActivity, "保单记录",ErrorInfo);
                }
            }));
        }
    }

    private void setUpListView(boolean isLoadMore) {
        if (!isLoadMore){
            mAdapter = new AdpNewPreInsuList(mActivity, mInsuList);
            mSwipe.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // The click listener is reattached on each call and reads mInsuList by position, so it
        // always uses the current list.
        mInsuCountDetailLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Map<String, Object> map = mInsuList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("BxID", ComFunc.Obj2Str(map.get("cl_ID")));
                bundle.putString("state", ComFunc.Obj2Str(map.get("cl_State")));

                String tempTime = ComFunc.Obj2Str(map.get("cl_CreateTime"));
                String temp;
                // Creation times longer than ten characters are cut at the first space, leaving
                // the date part; shorter values and values without a space pass through unchanged.
                if (tempTime.length()>10) {
                    if (tempTime.contains(" ")){
                        temp = tempTime.split(" ")[0];
                    } else {
                        temp = tempTime;
                    }
                } else {
                    temp = tempTime;
                }
                bundle.putString("StartTime", temp);
                bundle.putString("AUID", ComFunc.Obj2Str(map.get("cl_AUID")));

                Intent intent = new Intent(mActivity,ActSaleInsuAlreadyExamine.class);
                intent.putExtras(bundle);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setUpSwipe(boolean isLoadMore, boolean asyncFlag) {

        // The busy flag follows asyncFlag on every request, but the refresh spinner only does so
        // for first-page requests; load-more leaves it alone.
        mAsyncFlag = asyncFlag;
        if (!isLoadMore) {
            mSwipe.setRefreshing(asyncFlag);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an ActInsuCount; the cast throws otherwise.
        mActivity = (ActInsuCount) activity;
        super.onAttach(activity);
    }
}
