/*
 * Loads the current user's accident records from the server into a pull-to-refresh list and, on a
 * tap, hands the chosen record to the host activity. A load starts once when the view is built and
 * again on each swipe. HttpGetAccidentList clears the activity-owned mAccList before the request
 * and refills it afterwards, skipping records whose State is "1"; showData then shows the list.
 * Because the list lives in ActAccExpert and the adapter holds it by reference, onAttach must set
 * mActivity before the view is built.
 */
package com.belmevik.userapp.accidentExpert;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmevik.adapter.AdpAccExpertList;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.HeaderListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAccExpertList extends Fragment {
    private HeaderListView listView;
    private ActAccExpert mActivity;
    AdpAccExpertList adapter;
    private ImageView noNetwork;
    private RefreshLvLayout swipe;
    private View view;
    /**
     * True from onPreExecute to onPostExecute; getHttpData checks it so a swipe during a load
     * starts no second request.
     */
    private boolean mAsyncFlag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.frag_acc_expert, container,false);
        initView();
        return view;
    }

    private void initView() {
        listView=(HeaderListView)view.findViewById(R.id.frag_acc_expert_listview);
        swipe=(RefreshLvLayout)view.findViewById(R.id.swipe_refresh_layout);
        noNetwork=(ImageView)view.findViewById(R.id.frag_acc_expert_no_net_image);
        // Runs before onActivityCreated sets the refresh listener, so the first load needs no
        // swipe.
        getHttpData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHttpData();
            }
        });
    }
    private void getHttpData() {
        // When offline no request is made and the list keeps whatever rows it already held.
        if (!NetUtils.isConnected(mActivity)) {
            noNetwork.setVisibility(View.VISIBLE);
        }else{
            noNetwork.setVisibility(View.GONE);
            if(!mAsyncFlag){
                Map<String, String> postMap = new HashMap<>();
                postMap.put("AUID",GlobalData.getUserData("UserID"));
                HttpGetAccidentList httpGetAccidentList=new HttpGetAccidentList();
                httpGetAccidentList.setPostData("oalapp_AccidentListByAU3", postMap);
                try {
                URL[] tempArr=new URL[1];
                // A malformed base URL is only logged, so no request runs and the refresh spinner
                // is never started.
                tempArr[0]=new URL(GlobalData.linkApiUrl()+"Accident/API");
                httpGetAccidentList.execute(tempArr);
                } catch (MalformedURLException e) {
                e.printStackTrace();
                }
            }
        }

    }

    private void showData() {
        // The adapter wraps mAccList itself, so it is built once; later loads change that same
        // list and only need a notify.
        if(adapter == null){
            adapter = new AdpAccExpertList(mActivity, mActivity.mAccList,new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    mActivity.accidentId=ComFunc.Obj2Str(mActivity.mAccList.get(id).get("AccID"));
                    mActivity.mAccState=ComFunc.Obj2Str(mActivity.mAccList.get(id).get("State"));
                    mActivity.switchType(2);
                }
            });
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an ActAccExpert.
        mActivity=(ActAccExpert) activity;
    }


    class HttpGetAccidentList extends GetItemsHttpData{
        @Override
        protected void onPreExecute() {
            swipe.setRefreshing(true);
            mAsyncFlag = true;
            // Clearing first makes a refresh replace the rows instead of appending, and the notify
            // stops the list view from drawing rows that are gone.
            mActivity.mAccList.clear();
            if(adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            swipe.setRefreshing(false);
            // Reset before the result is checked, so a failed load still allows the next refresh.
            mAsyncFlag = false;
            if(aBoolean){
                if(this.ErrorCode==0){
                    List<Map<String,Object>> mTempList=this.getXmlData();
                    for (Map<String,Object> tempMap:mTempList) {
                        // A record with State "1" is dropped; every other value, including an
                        // empty one, is kept, so three records with States "0", "1", "2" give two
                        // rows.
                        if(!TextUtils.equals(ComFunc.Obj2Str(tempMap.get("State")),"1")){
                            mActivity.mAccList.add(tempMap);
                        }
                    }
                    showData();
                }else{
                    // A completed request with a non-zero ErrorCode shows the server's ErrorInfo;
                    // a false result shows a connection-failure dialog instead.
                    ComFunc.showTxtChkDlg(mActivity,"车损评估",this.ErrorInfo);
                }
            }else{
                ComFunc.showTxtChkDlg(mActivity,"温馨提示","网络连接失败");
            }
        }
    }
}
