/*
 * Shows the user's message list in a pull-to-refresh list. Once the activity exists it registers
 * itself as the refresh listener and posts a first load; each load turns on the spinner and posts
 * the UserID to the message API in a background task. That task's onPostExecute stops the spinner
 * and either installs the returned rows with a new adapter or shows an error dialog, and manual
 * pulls reach the same load through onRefresh.
 */
package com.belmevik.general;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmevik.adapter.AdpFragMessageCenter;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragGeneralMessageCenter extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private ListView mListview;
    private SwipeRefreshLayout mSwipe;
    private List<Map<String, Object>> mDataList = new ArrayList<>();


    public static FragGeneralMessageCenter newInstance() {
        FragGeneralMessageCenter fragment = new FragGeneralMessageCenter();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_general_message_center, container, false);
        mListview = (ListView)view.findViewById(R.id.frag_general_message_center_listview);
        mSwipe = (SwipeRefreshLayout)view.findViewById(R.id.frag_general_message_center_swipe);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipe.setOnRefreshListener(this);
        // Posting defers the first load, which turns the spinner on, until the view has been laid
        // out.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                updataListView();
            }
        });
    }

    /**
     * A new adapter is built on every load instead of refreshing the old one; the null check
     * covers a missing list view.
     */
    private void setListview(){
        if (mListview != null) {
            AdpFragMessageCenter adapter = new AdpFragMessageCenter(mDataList,getActivity());
            mListview.setAdapter(adapter);
        }
    }

    private void updataListView(){
        mSwipe.setRefreshing(true);
        Map<String,String> postSet = new HashMap<>();
        postSet.put("UserID",GlobalData.getUserData("UserID"));
        HttpMessageAsync httpMessage = new HttpMessageAsync();
        httpMessage.setPostData("oalapp_GetUserMsgList",postSet);
        try {
            httpMessage.execute(new URL(GlobalData.linkApiUrl()+"MessageCenter/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // onPostExecute will never run for a task that was not started, so the spinner is
            // stopped here.
            mSwipe.setRefreshing(false);
        }
    }

    class HttpMessageAsync extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipe.setRefreshing(false);
            // The spinner is stopped before the detach check; the dialogs need a live activity, so
            // a detached fragment returns early.
            if (getActivity() == null) return;
            if(aBoolean) {
                if (ErrorCode == 0) {
                    // The field is pointed at the new list, so the previous adapter keeps the old
                    // list until setListview replaces it.
                    mDataList = getXmlData();
                    setListview();
                }else {
                    ComFunc.showTxtChkDlg(getActivity(),"温馨提示","获取消息失败！");
                }
            }else{
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络错误！");
            }
        }
    }

    @Override
    public void onRefresh() {
        updataListView();
    }
}
