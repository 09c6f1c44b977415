/*
 * A base screen for bonus details that shows a pull-to-refresh list, loads its rows over HTTP and
 * switches to a no-network image when loading fails. The views are bound in onCreateView, and once
 * the activity is created, a posted task turns on the spinner and calls the subclass's updateView.
 * When HttpGetBonusAsync runs, it turns the spinner on before the request. Afterwards it either
 * stores getXmlData in mDataList and calls subViewBuild, or hides the list and shows the retry
 * image.
 */
package com.belmevik.customer.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.customer.ActCustBonus;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract public class FragCustBonusGeneralDetail extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bonus_detail, container, false);
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_bonus_detail_swipe);
        mListView = (ListView) view.findViewById(R.id.frag_bonus_detail_listview);
        mBonusView = (TextView) view.findViewById(R.id.frag_cust_bonus_detail_tv_my_bonus);
        mImageViewNoNetwork = (ImageView) view.findViewById(R.id.frag_bonus_detail_img_no_network);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeView.setOnRefreshListener(this);
        // Posted to the view's queue so the spinner and the first load start after the layout has
        // been attached, not during onActivityCreated itself.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setRefreshing(true);
                updateView();
            }
        });
    };
    SwipeRefreshLayout mSwipeView = null;
    protected ListView mListView=null;
    protected TextView mBonusView = null;
    /**
     * Changed only through setRefreshState, so it is true from onPreExecute until onPostExecute of
     * the HTTP task.
     */
    protected boolean mAsyncFlg = false;
    protected List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    protected ActCustBonus mActivity = null;
    ImageView mImageViewNoNetwork;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // ActCustBonus.
        mActivity = (ActCustBonus)activity;
    }
    @Override
    public void onRefresh() {
        updateView();
    }

    /**
     * Keeps the busy flag and the visible spinner in step, so neither is set on its own.
     */
    protected void setRefreshState(boolean state){
        mAsyncFlg = state;
        mSwipeView.setRefreshing(state);
    }
    protected abstract void setupView();
    abstract protected void updateView();
    protected abstract void subViewBuild();
    protected class HttpGetBonusAsync extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            setRefreshState(true);
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean) {
                mSwipeView.setVisibility(View.VISIBLE);
                mImageViewNoNetwork.setVisibility(View.GONE);
                setRefreshState(false);
                // Replaces the list object rather than filling it, so subViewBuild must read
                // mDataList again instead of holding an earlier reference.
                mDataList = getXmlData();
                subViewBuild();
            } else{
                mImageViewNoNetwork.setVisibility(View.VISIBLE);
                mSwipeView.setVisibility(View.GONE);
                setRefreshState(false);
                // Tapping the no-network image retries the load.
                mImageViewNoNetwork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }
        }
    }
}
