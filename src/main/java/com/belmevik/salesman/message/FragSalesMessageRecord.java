/*
 * Shows the logged-in unit's message list in a pull-to-refresh list. Once the host activity
 * exists, the fragment registers itself as the refresh listener and posts a first load. That load
 * and every later swipe go through updataListView, which turns the spinner on and starts an async
 * HTTP request keyed by the unit ID. The inner task's onPostExecute turns the spinner off. On a
 * zero error code it replaces mDataList with the parsed result and builds a new adapter; otherwise
 * it shows a dialog and leaves the old list on screen.
 */
package com.belmevik.salesman.message;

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

public class FragSalesMessageRecord extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each successful load replaces this list outright rather than appending to it, and a new
     * adapter is then built around the new list.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipe;
    private ListView           mListview;


    public FragSalesMessageRecord() {
        // Required empty public constructor
    }
    public static FragSalesMessageRecord newInstance() {
        FragSalesMessageRecord fragment = new FragSalesMessageRecord();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_general_message_center , container, false);

        mListview = (ListView) view.findViewById(R.id.frag_general_message_center_listview);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.frag_general_message_center_swipe);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipe.setOnRefreshListener(this);
        // Posting runs the first load after the layout's pending UI work, so the spinner that
        // updataListView switches on can already be drawn.
        mSwipe.post(new Runnable() {//图标最开始加载时显示刷新
            @Override
            public void run() {
                updataListView();//访问网络的方法
            }
        });
    }

    /**
     * Builds a new adapter over the current mDataList on every call instead of notifying an
     * existing one; nothing happens if the list view was never inflated.
     */
    private void setListview() {
        if (mListview != null) {
            AdpFragMessageCenter adapter = new AdpFragMessageCenter(mDataList, getActivity());
            mListview.setAdapter(adapter);
        }
    }

    /**
     * The spinner is switched on here and switched off either in onPostExecute or in the catch
     * below when the URL cannot be built.
     */
    private void updataListView() {
        mSwipe.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        // PUID, taken from the stored user data under UnitID, is the only request field.
        postSet.put("PUID", GlobalData.getUserData("UnitID"));

        HttpMessageAsync httpMessage = new HttpMessageAsync();
        httpMessage.setPostData("oalapp_GetMsgList", postSet);
        try {
            httpMessage.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mSwipe.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        updataListView();
    }


    /**
     * Runs on the UI thread once the request ends: false is reported as a network error, while
     * true with a non-zero ErrorCode is reported as a fetch failure and keeps the previous list.
     */
    class HttpMessageAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipe.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode.intValue() == 0) {
                    mDataList = getXmlData();
                    setListview();
                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "获取消息失败！");
                }
            } else {
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络错误！");
            }
        }
    }
}
