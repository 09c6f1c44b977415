/*
 * Fragment that loads the maintenance records for the user ID passed in its arguments and shows
 * them in a pull-to-refresh list. The first load is posted from onActivityCreated, and a pull
 * gesture repeats it. Each load posts "oalapp_GetByList" and, on success, replaces mDataList and
 * builds a new adapter. A row's delete action asks for confirmation, posts "oalapp_DelBy" with
 * that row's BYID, then reloads the whole list. Opening a row hands its map to the host
 * ActAutoMaintain through mDetailsMap and switchViewType(1), so the host must be that activity.
 */
package com.belmevik.userapp.maintain;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmevik.adapter.AdpAutoMaintainList;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAutoMaintainList extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Bundle key under which newInstance stores the user ID and onCreate reads it back into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "userID";
    private SwipeRefreshLayout mSwip;
    private ListView mListview;
    private String mParam1;
    /**
     * Set by the cast in onAttach, so attaching to any other activity type throws
     * ClassCastException.
     */
    ActAutoMaintain mActivity = null;
    /**
     * Null until the first successful load, then swapped for a new list on each load; adapter
     * callback positions index into it.
     */
    List<Map<String,Object>> mDataList = null;

    int i = 0;

    public FragAutoMaintainList() {

    }

    /**
     * The user ID travels in the argument bundle, which the framework keeps when it recreates the
     * fragment, instead of in a field set after construction.
     */
    public static FragAutoMaintainList newInstance(String param1) {
        FragAutoMaintainList fragment = new FragAutoMaintainList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null and is sent as the AUID value as is.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_auto_maintain_list, container, false);
        mSwip = (SwipeRefreshLayout)view.findViewById(R.id.frag_auto_maintain_swip);
        mListview = (ListView)view.findViewById(R.id.frag_auto_maintain_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        mSwip.setOnRefreshListener(this);
        // The first load is posted to the UI thread's queue, so it runs after this callback
        // returns and the refresh layout is in place.
        mSwip.post(new Runnable() {
            @Override
            public void run() {
                updataListView();
            }
        });
    }

    @Override
    public void onRefresh() {
        updataListView();
    }

    /**
     * The spinner is switched on here and off only in HttpMaintainAsync.onPostExecute; the list
     * itself is rebuilt there from the server reply.
     */
    private void updataListView(){

        mSwip.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", mParam1);
        HttpMaintainAsync httpMaintain = new HttpMaintainAsync();
        httpMaintain.setPostData("oalapp_GetByList",postSet);
        try {

            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "BaoYang/API"));
        } catch (MalformedURLException e) {

            e.printStackTrace();
        }
    }

    /**
     * postion is the mDataList index reported by the adapter's delete listener, and its BYID
     * identifies the record on the server. The row is not removed locally; HttpDeleteMaintainAsync
     * reloads the list on success.
     */
    private void deleteListItem(int postion){

        mSwip.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BYID", ComFunc.Obj2Str(mDataList.get(postion).get("BYID")));
        HttpDeleteMaintainAsync httpDeleteMaintain = new HttpDeleteMaintainAsync();
        httpDeleteMaintain.setPostData("oalapp_DelBy",postSet);
        try {

            httpDeleteMaintain.execute(new URL(GlobalData.linkApiUrl() + "BaoYang/API"));
        } catch (MalformedURLException e) {

            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built for every load. The call does nothing until both the view and the
     * data exist. The first listener opens the delete confirmation; the second passes the row's
     * map to the host as mDetailsMap before switchViewType(1).
     */
    private void setListview(){

        if(mListview != null && mDataList != null) {

            AdpAutoMaintainList adapter = new AdpAutoMaintainList(
                    mActivity.mAddble, mDataList, mActivity, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {

                    setDialog(id);
                }
            }, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {

                    mActivity.mDetailsMap = mDataList.get(id);
                    mActivity.switchViewType(1);

                }
            });
            mListview.setAdapter(adapter);
        }
    }

    /**
     * The left button only dismisses. The right button starts the delete for the captured row
     * index.
     */
    private void setDialog(final int id){

        final DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        dialog.setBodyText("您确定删除？");
        dialog.setLeftButton("取消", new SimpleFuncListener() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        dialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                deleteListItem(id);
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = (ActAutoMaintain) activity;
    }

    /**
     * Runs on the UI thread when the list request ends; aBoolean is false when the request failed,
     * and the inherited ErrorCode must be 0 before getXmlData is taken as the new list.
     */
    class HttpMaintainAsync extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            mSwip.setRefreshing(false);
            if(aBoolean){

                if(ErrorCode.intValue() == 0){

                    mDataList = getXmlData();
                    setListview();
                }else
                    ComFunc.showTxtChkDlg(getActivity(),"温馨提示","获取保养列表失败！");
            }else
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络错误！");
        }
    }

    /**
     * A successful delete triggers updataListView, so the list shown always comes from the server.
     */
    class HttpDeleteMaintainAsync extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwip.setRefreshing(false);
            if(aBoolean){

                if(ErrorCode.intValue() == 0){

                    updataListView();
                }else
                    ComFunc.showTxtChkDlg(getActivity(),"温馨提示","删除保养信息失败！");
            }else
                ComFunc.showTxtChkDlg(getActivity(),"温馨提示","网络错误！");
        }
    }

}
