/*
 * Shows the current unit's coupons in a pull-to-refresh list and lets the user act on each row.
 * The list request posts the unit ID as "BUID" to the coupons API; its async callback replaces the
 * list data, sets the background for the empty or failed case, and builds a new adapter. Row taps
 * store the row's index and map on the host activity and switch its view type, while the delete
 * action asks for confirmation, posts the row's CPMID and reloads on success. mActivity is set in
 * onAttach and must be set before any callback uses it.
 */
package com.belmevik.salesman.ticket;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmevik.adapter.AdpTicket;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesTicket;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesTicketList extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
    private SwipeRefreshLayout mSwipeView;
    private ListView mListView;
    ActSalesTicket mActivity = null;
    BaseAdapter adapter = null;
    /**
     * Reassigned, not modified, by each successful load; row callbacks and deletes index into
     * whichever list was last loaded.
     */
    List<Map<String, Object>> mSalesTicketList = new ArrayList<>();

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
        // Posting defers the first load until the view's message queue runs, after the view has
        // been attached.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                requestInsuHttp();
            }
        });
    }

    public void setUpListView() {
        // A new adapter is built on every load because mSalesTicketList is replaced with a new
        // object rather than updated in place.
        adapter = new AdpTicket(mActivity, mSalesTicketList, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                // The id from the adapter is used directly as an index into mSalesTicketList.
                mActivity.mItemId = id;
                mActivity.mTicketData = mSalesTicketList.get(id);
                mActivity.switchViewType(4);
            }
        }, null, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                mActivity.mItemId = id;
                mActivity.mTicketData = mSalesTicketList.get(id);
                mActivity.switchViewType(3);
            }
        }, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                showDialog(id);
            }
        }, 0, 0);

        mListView.setAdapter(adapter);
    }

    public void requestInsuHttp() {
        mSwipeView.setRefreshing(true);
        Map<String, String> mDetails = new HashMap<>();
        mDetails.put("BUID", ComFunc.Obj2Str(GlobalData.getUserData("UnitID")));

        HttpSalesTicketAsync httpMaintain = new HttpSalesTicketAsync();
        // Listing and deleting both post to the same Coupons/API URL and differ only in the
        // operation string and parameters.
        httpMaintain.setPostData("oalapp_CouponsList3", mDetails);
        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void showDialog(int pos) {
        DlgTextSelcet dialog = new DlgTextSelcet(mActivity);
        dialog.setTitleText("提示");
        dialog.setBodyText("确定删除此优惠券？");
        dialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                // Both calls start async tasks, so the reload here can run before the delete
                // finishes; the delete's success handler issues its own reload as well.
                deleteTicketHttp(pos);
                requestInsuHttp();
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    public void deleteTicketHttp(int pos) {
        mSwipeView.setRefreshing(true);
        Map<String, String> mDelData = new HashMap<>();
        // pos must be a valid index into the list currently shown; that row's CPMID identifies the
        // coupon to delete.
        mDelData.put("CPMID", ComFunc.Obj2Str(mSalesTicketList.get(pos).get("CPMID")));
        HttpDeleteTicketAsync httpMaintain = new HttpDeleteTicketAsync();
        httpMaintain.setPostData("oalapp_DeleteCP", mDelData);
        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
        } catch (MalformedURLException e) {
            // No task ran, so the spinner is cleared here instead of in onPostExecute.
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        requestInsuHttp();
    }

    class HttpDeleteTicketAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipeView.setRefreshing(false);
            // Success needs both a true task result and an ErrorCode of 0 set by the parent class.
            if ((aBoolean) && (ErrorCode.intValue() == 0)) {
                Log.i("删除", "删除优惠券成功！");
                requestInsuHttp();
            } else {
                // On failure the list is not reloaded and the deleted row stays visible.
                ComFunc.showTxtChkDlg(mActivity, "删除保单失败", "尝试重新删除");
            }
        }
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
            if ((aBoolean) && (ErrorCode.intValue() == 0)) {
                // Resets the background first so an earlier empty or no-network image does not
                // stay behind a new result.
                mSwipeView.setBackgroundColor(mActivity.getResources().getColor(R.color.color_background));
                mSalesTicketList = getXmlData();
                if (mSalesTicketList.isEmpty()) {
                    // The adapter is still rebuilt when the result is empty, so rows from an older
                    // load disappear.
                    mSwipeView.setBackgroundResource(R.drawable.img_no_ticket);
                }
                setUpListView();
            } else {
                // On failure the previous list and adapter are kept, shown over the no-network
                // image.
                mSwipeView.setBackgroundResource(R.drawable.img_no_network);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any activity other than ActSalesTicket.
        mActivity = (ActSalesTicket) activity;
    }
}
