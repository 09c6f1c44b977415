/*
 * Lists the user's coupons requested with state "0". Using a row opens a QR-code payment screen,
 * and a row can be deleted after confirmation. getTicketHttp posts the user id and state to the
 * coupons API. HttpCustTicketAsync copies the returned rows into mCustTicketList and builds a new
 * AdpTicket over them, and the use listener reads its row from that same list to fill the extras
 * for ActGeneralQrCodePay. A successful delete reloads the list, and only the latest load and
 * delete tasks are kept for cancellation in onDestroy.
 */
package com.belmevik.customer.ticket;

import android.app.Activity;
import android.content.Intent;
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
import com.belmevik.general.ActGeneralQrCodePay;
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

public class FragCustTicketUnused extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeView;
    private ListView mListView;
    ImageView mImgBg;
    BaseAdapter mAdapter = null;
    List<Map<String,Object>> mCustTicketList = new ArrayList<Map<String,Object>>();
    /**
     * Holds only the most recent load task; starting another overwrites it, so an earlier one
     * still running can no longer be reached from onDestroy.
     */
    private HttpCustTicketAsync mCustTicketTask = null;
    private HttpDeleteTicketAsync mDeleteTicketTask = null;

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
        // Posted so the first load and its spinner start after the swipe view is attached and laid
        // out.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {

                getTicketHttp();
            }
        });
    }
    //获取可使用的优惠券，访问服务器
    public void getTicketHttp()
    {
        mSwipeView.setRefreshing(true);
        Map<String,String> map = new HashMap<String,String>();
        map.put("AUID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));
        map.put("PUID", "");
        // State "0" selects this tab's coupons; the other tabs send "1" and "2" with otherwise the
        // same fields.
        map.put("State", "0");
        HttpCustTicketAsync httpMaintain = new HttpCustTicketAsync();
        mCustTicketTask = httpMaintain;
        httpMaintain.setPostData("oalapp_ListCouponByUser3", map);
        try
        {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
        }
        catch (MalformedURLException e)
        {
            // With a malformed URL nothing is sent; the spinner stops and the rows shown are left
            // unchanged.
            mSwipeView.setRefreshing(false);
        }
    }
    //抓取数据
    class HttpCustTicketAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            // Success requires the transport result and a server ErrorCode of 0; any other outcome
            // shows the network-error image and keeps the old rows.
            if(aBoolean && (ErrorCode == 0))
            {
                if(getXmlData().size() <= 0){
                    mImgBg.setImageResource(R.drawable.img_no_ticket_unused_bg);
                }
                else {
                    mImgBg.setImageResource(0);
                }
                // Unlike the other tabs, the rows are copied and the adapter rebuilt even for an
                // empty result, so the list is rebuilt over no rows while the placeholder shows.
                mCustTicketList.clear();
                mCustTicketList.addAll(getXmlData());
                // The use listener is passed twice and showDialogListener handles deletion; the
                // final argument is 1 here, against 2 and 3 in the expired and used tabs.
                mAdapter = new AdpTicket(getActivity(),
                        mCustTicketList,
                        useTicketListener,
                        useTicketListener,
                        null,
                        showDialogListener,
                        0,1);
                mListView.setAdapter(mAdapter);
            } else {
                mImgBg.setImageResource(R.drawable.img_no_network);
            }
        }
    }
    //刷新
    @Override
    public void onRefresh() {
        getTicketHttp();
    }

    SimpleTouchListener useTicketListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            Bundle mBundle = new Bundle();
            // id is a row position in mCustTicketList as last loaded; a stale or out-of-range
            // position throws.
            mBundle.putString("title", ComFunc.Obj2Str(mCustTicketList.get(id).get("Title")));
            mBundle.putString("price", ComFunc.Obj2Str(mCustTicketList.get(id).get("Price")));
            mBundle.putString("ucpid", ComFunc.Obj2Str(mCustTicketList.get(id).get("UCPID")));
            // Built by plain concatenation: with BUName "Shop", Price "20" and Title "Voucher" the
            // text is "Shop20元Voucher".
            mBundle.putString("bottomDescribe", ComFunc.Obj2Str(mCustTicketList.get(id).get("BUName")) +
                    ComFunc.Obj2Str(mCustTicketList.get(id).get("Price")) + "元" +
                    ComFunc.Obj2Str(mCustTicketList.get(id).get("Title")));
            Intent mIntent = new Intent(getActivity(), ActGeneralQrCodePay.class);
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
            // Called right after startActivity so the slide animation applies to this transition.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    };

    //删除dialog
    SimpleTouchListener showDialogListener = new SimpleTouchListener()
    {
        @Override
        public void onItemTouch(final int id)
        {
            ComFunc.showTxtSelDlg(getActivity(), "优惠券提示", "确定删除此优惠券？", "取消",
                    "确定", null,
                    new SimpleFuncListener() {
                        @Override
                        public void run() {
                            // Unlike the expired and used tabs, no reload is requested here; the
                            // list refreshes only from the delete task's result.
                            deleteTicketHttp(id);
                        }
                    });
        }
    };

    //删除优惠券
    public void deleteTicketHttp(int pos)
    {
        mSwipeView.setRefreshing(true);
        Map<String,String> mDelData = new HashMap<String,String>();
        // pos indexes mCustTicketList as currently loaded, e.g. pos 0 deletes the first row's
        // UCPID.
        mDelData.put("UCPID", ComFunc.Obj2Str(mCustTicketList.get(pos).get("UCPID")));
        HttpDeleteTicketAsync httpMaintain = new HttpDeleteTicketAsync();
        // Overwrites any earlier delete task, so only the last one can be cancelled in onDestroy.
        mDeleteTicketTask = httpMaintain;
        httpMaintain.setPostData("oalapp_DeleteMyCP", mDelData);
        try
        {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
        }
        catch (MalformedURLException e)
        {
            mSwipeView.setRefreshing(false);
        }
    }

    //删除接收
    class HttpDeleteTicketAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean){
            mSwipeView.setRefreshing(false);
            // Only a successful delete reloads; on any failure the rows stay as they were and a
            // retry message is shown.
            if(aBoolean && (ErrorCode==0)){
                getTicketHttp();
            }else{
                ComFunc.showTxtChkDlg(getActivity(), "删除保单失败", "尝试重新删除");
            }
        }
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
        // The null checks cover a fragment destroyed before any load or delete was started.
        if (mCustTicketTask != null) {
            mCustTicketTask.cancel(true);
        }
        if (mDeleteTicketTask != null) {
            mDeleteTicketTask.cancel(true);
        }
    }
}
