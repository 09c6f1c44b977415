/*
 * Lists the user's coupons requested with state "2" and lets each one be deleted after
 * confirmation. getExpriedTicketHttp posts the user id and state to the coupons API.
 * HttpCustTicketAsync then copies the returned rows into mCustTicketDisable and builds a new
 * adapter, or clears the rows and notifies the existing adapter when nothing comes back. A delete
 * sends the row's UCPID and reloads the list whatever its outcome. Started tasks are tracked in
 * mLoadTasks and mDeleteTasks and cancelled together in onDestroy.
 */
package com.belmevik.customer.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpTicket;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustTicketUsed extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeView;
    private ListView mListView;
    ImageView mImgBg;

    BaseAdapter adapter = null;
    /**
     * Shared by the adapter and deleteTicketHttp, so positions passed to delete refer to this list
     * as last loaded.
     */
    List<Map<String,Object>> mCustTicketDisable = new ArrayList<Map<String,Object>>();
    private List<HttpCustTicketAsync> mLoadTasks = new ArrayList<HttpCustTicketAsync>();
    private List<HttpDeleteTicketAsync> mDeleteTasks = new ArrayList<HttpDeleteTicketAsync>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cust_ticket_unused, container, false);
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_ticket_unused_swipe);
        mListView = (ListView) view.findViewById(R.id.frag_cust_ticket_unused_listview);
        mImgBg = (ImageView) view.findViewById(R.id.frag_cust_ticket_unused_img_bg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeView.setOnRefreshListener(this);

        // Posted so the first load and its spinner run only after the swipe view has been attached
        // and laid out.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                getExpriedTicketHttp();
            }
        });
    }

    public void getExpriedTicketHttp()
    {
        mSwipeView.setRefreshing(true);
        Map<String,String> map = new HashMap<String,String>();
        map.put("AUID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));
        map.put("PUID", "");
        // State "2" selects this tab's coupons; the other tabs send "0" and "1" with the same
        // other fields.
        map.put("State", "2");

        HttpCustTicketAsync httpMaintain = new HttpCustTicketAsync();
        httpMaintain.setPostData("oalapp_ListCouponByUser3", map);
        try
        {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
            // Added only after execute returns, so a task whose URL failed to build is never
            // tracked.
            mLoadTasks.add(httpMaintain);
        }
        catch (MalformedURLException e)
        {
            mSwipeView.setRefreshing(false);
        }
    }
    class HttpCustTicketAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // Removing itself leaves only requests still running in mLoadTasks.
            mLoadTasks.remove(this);
            mSwipeView.setRefreshing(false);
            // Success needs the transport result and a server ErrorCode of 0; otherwise the
            // network-error image is shown and the old rows stay.
            if(aBoolean && (ErrorCode == 0)) {
                if(getXmlData().size() <= 0){
                    mImgBg.setImageResource(R.drawable.img_no_ticket_used_bg);
                    mCustTicketDisable.clear();
                    // Notifies the existing adapter, if any, after the shared rows are cleared;
                    // before any non-empty load there is no adapter to notify.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    mImgBg.setImageResource(0);
                    mCustTicketDisable.clear();
                    mCustTicketDisable.addAll(getXmlData());
                    // Only the delete listener is passed; the final argument is 3 here, against 1
                    // and 2 in the unused and expired tabs.
                    adapter = new AdpTicket(getActivity(), mCustTicketDisable,
                            null,null,null,showDialogListener, 0,3);

                    mListView.setAdapter(adapter);
                }
            } else {
                mImgBg.setImageResource(R.drawable.img_no_network);
            }
        }
    }
    //删除
    public void deleteTicketHttp(int pos) {
        mSwipeView.setRefreshing(true);
        Map<String,String> mDelData = new HashMap<String,String>();
        // pos must be a valid index into the loaded rows, e.g. 0 to 2 when three are shown;
        // otherwise get throws.
        mDelData.put("UCPID", ComFunc.Obj2Str(mCustTicketDisable.get(pos).get("UCPID")));
        HttpDeleteTicketAsync httpMaintain = new HttpDeleteTicketAsync();
        httpMaintain.setPostData("oalapp_DeleteMyCP", mDelData);
        try
        {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
            // Tracked only once started, the same as the load path.
            mDeleteTasks.add(httpMaintain);
        }
        catch (MalformedURLException e)
        {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    class HttpDeleteTicketAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean){
            super.onPostExecute(aBoolean);
            mDeleteTasks.remove(this);
            mSwipeView.setRefreshing(false);
            if(aBoolean){
                // A completed call with a nonzero ErrorCode shows the server's ErrorInfo; a failed
                // call shows a generic retry message.
                if(ErrorCode !=0){
                    ComFunc.showTxtChkDlg(getActivity(), "删除保单失败", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(getActivity(), "删除保单失败", "尝试重新删除");
            }
            // Reloads after every delete so the rows match the server whether or not it succeeded.
            getExpriedTicketHttp();
        }
    }
    SimpleTouchListener showDialogListener = new SimpleTouchListener()
    {
        @Override
        public void onItemTouch(final int id)
        {
            ComFunc.showTxtSelDlg(getActivity(), "优惠券提示", "确定删除已失效的优惠券", "取消",
                    "确定", null,
                    new SimpleFuncListener() {
                        @Override
                        public void run() {
                            deleteTicketHttp(id); //删除
                            // With the reload in HttpDeleteTicketAsync, a confirmed delete
                            // triggers two loads: one at once, possibly before the delete is
                            // processed, and one after it finishes.
                            getExpriedTicketHttp();//刷新
                        }
                    });
        }
    };
    @Override
    public void onRefresh() {
        getExpriedTicketHttp();
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mSwipeView.setRefreshing(false);
        for (HttpCustTicketAsync httpCustTicketAsync : mLoadTasks) {
            httpCustTicketAsync.cancel(true);
        }
        mLoadTasks.clear();
        for (HttpDeleteTicketAsync httpDeleteTicketAsync : mDeleteTasks) {
            httpDeleteTicketAsync.cancel(true);
        }
        mDeleteTasks.clear();
    }
}
