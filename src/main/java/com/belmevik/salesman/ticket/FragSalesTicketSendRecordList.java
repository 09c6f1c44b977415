/*
 * Shows a pull-to-refresh list of sent ticket records for the current unit. After the host
 * activity is created, a posted runnable makes the first request, and each pull gesture repeats
 * it. The inner task posts the unit ID to the coupons API. When it completes, it replaces the
 * list, rebuilds the adapter and sets the background to an empty-list or no-network image. The
 * list field and adapter are shared by the task callback and setUpListView, and mActivity must be
 * set by onAttach before a response arrives.
 */
package com.belmevik.salesman.ticket;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmevik.adapter.AdpTicket;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.salesman.ActSalesTicket;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesTicketSendRecordList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach by casting the host, so attaching to any other activity type throws
     * ClassCastException.
     */
    ActSalesTicket mActivity = null;
    private SwipeRefreshLayout mSwipeView;
    private ListView mListView;
    BaseAdapter adapter = null;
    /**
     * Each successful response replaces this list rather than adding to it, so a refresh never
     * duplicates rows.
     */
    List<Map<String, Object>> mSalesTicketGiveList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_ticket_list, container, false);
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_sales_ticket_list_swipe);
        mListView = (ListView) view.findViewById(R.id.frag_sales_ticket_list_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeView.setOnRefreshListener(this);
        // Posting queues the first request on the view's message queue, so it runs after the
        // current layout pass rather than inside onActivityCreated.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                requestInsuHttp();
            }
        });
    }

    public void setUpListView() {
        // A new adapter is built on every load and bound to the list just assigned; the null
        // arguments and the 1 and 0 flags go to AdpTicket unchanged.
        adapter = new AdpTicket(mActivity, mSalesTicketGiveList,
                null, null, null, null, 1, 0);
        mListView.setAdapter(adapter);
    }

    public void requestInsuHttp() {
        mSwipeView.setRefreshing(true);
        Map<String, String> mDetails = new HashMap<>();
        mDetails.put("BUID", ComFunc.Obj2Str(GlobalData.getUserData("UnitID")));
        HttpSalesTicketAsync httpMaintain = new HttpSalesTicketAsync();
        httpMaintain.setPostData("oalapp_SentCPList", mDetails);
        try {
            // If the URL cannot be built, no task runs and only a stack trace is printed, so
            // nothing calls setRefreshing(false) for this request.
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        requestInsuHttp();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActSalesTicket) activity;
    }

    class HttpSalesTicketAsync extends GetItemsHttpData {

        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipeView.setRefreshing(false);
            // Success needs both the transport flag and a zero ErrorCode from the base class; any
            // other result shows the no-network image and keeps the previous list and adapter.
            if (aBoolean && ErrorCode == 0) {
                // The plain background is restored first, so an earlier empty or no-network image
                // does not stay behind fresh rows.
                mSwipeView.setBackgroundColor(mActivity.getResources().getColor(R.color.color_background));
                mSalesTicketGiveList = getXmlData();
                if (mSalesTicketGiveList.isEmpty()) {
                    // An empty result still gets an adapter below, so the list clears while the
                    // image shows.
                    mSwipeView.setBackgroundResource(R.drawable.img_no_ticket);
                }
                setUpListView();
            } else {
                mSwipeView.setBackgroundResource(R.drawable.img_no_network);
            }
        }
    }
}
