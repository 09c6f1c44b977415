/*
 * Lists the coupons the logged-in unit can hand out and lets the user choose how many of each to
 * give, either to a customer ID or to a BxID record. GetTicketList fills mData with one map per
 * coupon, each with a "count" starting at 0, and then builds the adapter. The adapter's minus and
 * plus callbacks edit those counts in place and refresh the total label. The give button turns
 * every positive count into a "CPMID:count" list and posts it through giveTicket or giveBXTicket.
 * GiveTicket resets all counts on success and offers to close the activity.
 */
package com.belmevik.salesman.give;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpGiveTicketList;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragGiveTicket#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragGiveTicket extends Fragment {

    /**
     * Bundle key for the customer ID; PARAM2 below holds the BxID.
     */
    static final String ARG_PARAM1 = "PARAM1";
    static final String ARG_PARAM2 = "PARAM2";
    String mUserID = "";
    String mBxID = "";
    private ListView mListView;
    private TextView mTvContent;
    private TextView mTvGive;
    /**
     * The adapter is built only after the coupon list loads, so it is null until then.
     */
    BaseAdapter adapter;
    /**
     * Shared by the adapter, the total label and both send methods; the "count" in each map is the
     * amount chosen for that coupon.
     */
    List<Map<String,Object>> mData = new ArrayList<>();

    /**
     * @return A new instance of fragment FragGiveTicket.
     */
    public static FragGiveTicket newInstance(String userID , String BxID) {
        FragGiveTicket fragment = new FragGiveTicket();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userID);
        args.putString(ARG_PARAM2, BxID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserID = getArguments().getString(ARG_PARAM1,"");
            mBxID = getArguments().getString(ARG_PARAM2,"");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_give_ticket, container, false);
        mListView = (ListView) view.findViewById(R.id.frag_give_ticket_listview);
        mTvContent = (TextView) view.findViewById(R.id.frag_give_ticket_tv_content);
        mTvGive = (TextView) view.findViewById(R.id.frag_give_ticket_tv_give);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String data = getResources().getString(R.string.sales_give_content);
        // The label starts at zero, and later updates set its text directly instead of formatting
        // this resource again.
        data = String.format(data," 共0张");
        mTvContent.setText(data);
        getTicketList();
        giveTvTicket();
    }

    private void setAdapter(){
        // This is skipped when the fragment is no longer attached, because the adapter needs a
        // context; the list then stays without an adapter.
        if (getActivity() != null) {
            adapter = new AdpGiveTicketList(mData, getActivity(),
                    new SimpleImgListener() {
                        @Override
                        public void run(int position) {
                            // decrease the count, never below zero
                            Map<String, Object> map = mData.get(position);
                            // Counts are read through toString and parsed, so the value works
                            // whether it is stored as an Integer or as text.
                            int i = Integer.parseInt(map.get("count").toString());
                            i--;
                            if (i < 0) {
                                i = 0;
                            }
                            map.put("count", i);
                            adapter.notifyDataSetChanged();
                            mTvContent.setText("  共" + setTvContent() + "张");
                        }
                    }, new SimpleImgListener() {
                @Override
                public void run(int position) {
                    Map<String, Object> map = mData.get(position);
                    int i = Integer.parseInt(map.get("count").toString());
                    // Increments have no upper bound in this code.
                    i++;
                    map.put("count", i);
                    adapter.notifyDataSetChanged();
                    mTvContent.setText("  共" + setTvContent() + "张");
                }
            });
            mListView.setAdapter(adapter);
        }
    }

    /**
     * Sums the positive counts for the label; for example, counts of 2, 0 and 3 give 5.
     */
    private int setTvContent(){
        int i = 0;
        for (Map<String,Object>map : mData){
            if (Integer.parseInt(map.get("count").toString()) > 0){
                i += Integer.parseInt(map.get("count").toString());
            }
        }
        return i;
    }

    private void giveTvTicket(){
        if (mTvGive != null){
            mTvGive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only a BxID without a user ID sends through the insurance endpoint
                    if (!mUserID.isEmpty() || mBxID.isEmpty()) {
                        giveTicket();
                    }
                    else {
                        giveBXTicket();
                    }
                }
            });
        }
    }

    private void getTicketList(){
        // Like the bonus fetch, the list is scoped to the logged-in user's unit.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        GetTicketList getAsync = new GetTicketList();
        getAsync.setPostData("oalapp_BUnitCPList2", postSet);
        try {
            // No loading indicator is shown, and a bad URL is only logged, leaving the list empty.
            getAsync.execute(new URL(GlobalData.linkApiUrl()+ "Coupons/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void giveTicket(){
        StringBuffer stringBuffer = new StringBuffer();
        for (Map<String,Object>map : mData){
            if (Integer.parseInt(map.get("count").toString()) > 0){
                // Each entry ends with ";" so the separator can be trimmed once after the loop.
                stringBuffer.append(map.get("CPMID")).append(":").append(map.get("count")).append(";");
            }
        }
        // If nothing is selected, nothing is posted and no message is shown.
        if (!stringBuffer.toString().isEmpty()){
            Map<String, String> newPostset = new HashMap<>();
            newPostset.put("AUID", mUserID);
            // Drops the trailing ";"; for example, "A:2;B:1;" becomes "A:2;B:1". The buffer is
            // non-empty here, so the substring cannot fail.
            newPostset.put("CPMIDList", stringBuffer.toString().substring(0,stringBuffer.toString().length()-1));
            GiveTicket newGetAsync = new GiveTicket();
            newGetAsync.setPostData("oalapp_SendCP2", newPostset);
            try {
                newGetAsync.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    private void giveBXTicket(){
        StringBuffer stringBuffer = new StringBuffer();
        for (Map<String,Object>map : mData){
            if (Integer.parseInt(map.get("count").toString()) > 0){
                // Uses the same "CPMID:count;" format as giveTicket; only the key, the action name
                // and the endpoint differ.
                stringBuffer.append(map.get("CPMID")).append(":").append(map.get("count")).append(";");
            }
        }
        if (!stringBuffer.toString().isEmpty()) {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", mBxID);
            postSet.put("CPMIDList", stringBuffer.toString().substring(0,stringBuffer.toString().length()-1));
            GiveTicket getAsync = new GiveTicket();
            getAsync.setPostData("oalapp_BxCouponsSend3", postSet);

            try {
                getAsync.execute(new URL(GlobalData.linkApiUrl()+ "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    class GiveTicket extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A failed request shows a connection message and a server error shows ErrorInfo; in
            // both cases the counts are kept so the user can retry.
            if (!aBoolean || ErrorCode != 0) {
                ComFunc.showTxtChkDlg(getActivity(), "提示", aBoolean ? ErrorInfo : "网络连接失败");
                return;
            }
            // This runs only when the request succeeded with ErrorCode 0. Counts are zeroed, and
            // the success dialog closes the activity once confirmed.
            for (Map<String,Object>map : mData){
                map.put("count",0);
            }
            mTvContent.setText("  共0张");
            adapter.notifyDataSetChanged();
            ComFunc.showTxtChkDlg(getActivity(), "提示", "赠送优惠券成功", new SimpleFuncListener() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }
    }

    class GetTicketList extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean){
                if (ErrorCode == 0){
                    // The previous list is replaced only on success, so a failed reload leaves the
                    // earlier rows and counts in place.
                    mData.clear();
                    for (Map<String,Object> map : getXmlData()){
                        // Copies only the fields the adapter and send methods use, plus a fresh
                        // count of 0, so selections are not carried over a reload.
                        Map<String,Object> mMap = new HashMap<>();
                        mMap.put("Title",map.get("Title"));
                        mMap.put("OverTime",map.get("OverTime"));
                        mMap.put("Content",map.get("Content"));
                        mMap.put("CPMID",map.get("CPMID"));
                        mMap.put("Price",map.get("Price"));
                        mMap.put("count",0);
                        mData.add(mMap);
                    }
                    // A new adapter is created on each successful load, replacing the previous
                    // one.
                    setAdapter();
                }
            }
        }
    }
}
