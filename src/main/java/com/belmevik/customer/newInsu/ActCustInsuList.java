/*
 * Shows a paged, pull-to-refresh list of insurance policies, either for the signed-in user or,
 * when the intent carries a UserID, for that user. onCreate reads the intent, builds the title and
 * the swipe listeners, then requests page 1. Each request posts a paging map to the insurance API
 * through GetBXListData, whose callback merges the rows into mListData and rebuilds the adapter.
 * PageIndex and stop_position are shared between the listeners, the request and the callback: a
 * refresh resets PageIndex to 1, a load-more increments it, and a failed later page rolls it back.
 */
package com.belmevik.customer.newInsu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmevik.adapter.AdpNewCustInsuList;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.umeng.message.PushAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCustInsuList extends AppCompatActivity {

    private RefreshLvLayout mSwipeview;
    private ListView mListview;
    RelativeLayout mRlay;
    /**
     * Rows from every loaded page, in order; cleared only when page 1 comes back successfully.
     */
    List<Map<String,Object>> mListData = new ArrayList<>();
    BaseAdapter mAdpter;
    /**
     * 1-based page number sent as PageIndex; each page asks for 20 rows.
     */
    int PageIndex = 1;
    /**
     * Row to scroll to after the adapter is rebuilt: 0 for a fresh load, or the previous row count
     * when a later page is appended.
     */
    int stop_position;
    /**
     * Empty when the list is for the signed-in user; otherwise the user whose policies are listed,
     * which also turns off item clicks and changes back navigation.
     */
    private String UserID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cust_insu_list);
        PushAgent.getInstance(this).onAppStart();

        recvIntent();
        setFragTitle();
        setupView();
        getBXListData();
    }

    public void recvIntent()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            UserID = bundle.getString("UserID", "");
        }
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance(UserID.isEmpty() ? "我的保单" : "全部保险");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrv();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_insu_list_flag, tempFrag);
    }

    private void setupView()
    {
        mRlay = (RelativeLayout)findViewById(R.id.act_cust_insu_list_rlay);
        mListview = (ListView)findViewById(R.id.act_cust_insu_list_listview);
        mSwipeview = (RefreshLvLayout)findViewById(R.id.act_cust_insu_list_swipe);
        if (mSwipeview != null) {
            mSwipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    PageIndex = 1;
                    getBXListData();
                }
            });

            mSwipeview.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Waits 500 ms, then asks for the next page; the loading indicator is cleared
                    // right after the request starts, while the response arrives later through
                    // GetBXListData.
                    mSwipeview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageIndex++;
                            getBXListData();
                            mSwipeview.setLoading(false);
                        }
                    }, 500);
                }
            });
        }
    }

    private void getBXListData(){
        // Reset here so a fresh page keeps the list at the top; the callback overwrites it for
        // pages after the first.
        stop_position = 0;
        mSwipeview.setRefreshing(true);
        Map<String,String> map = new HashMap<>();
        map.put("PUID","");
        // With no passed UserID, the signed-in user's ID from GlobalData is sent instead.
        map.put("AUID", UserID.isEmpty() ? GlobalData.getUserData("UserID") : UserID);
        map.put("BXGS","");
        map.put("BXState","");
        map.put("EndTime","");
        map.put("ExtendValue","");
        map.put("PageIndex", "" + PageIndex);
        map.put("PageItems","20");

        GetBXListData getData = new GetBXListData();
        getData.setPostData("oalapp_BxListByUserId3",map);
        try {
            getData.execute(new URL(GlobalData.linkApiUrl()+"CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    private void setListview()
    {
        if (mListview != null) {

            // A new adapter is built on every successful load, so the saved stop_position keeps
            // the scroll place after appending.
            mAdpter= new AdpNewCustInsuList(this, mListData);
            mSwipeview.setAdapter(mAdpter);
            mListview.setSelection(stop_position);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Details open only for the signed-in user's own list; with a passed UserID,
                    // clicks do nothing.
                    if (UserID.isEmpty()) {
                        Map<String, Object> map = mListData.get(position);
                        Intent intent = new Intent(ActCustInsuList.this, ActCustNewInsu.class);
                        Bundle bundle = new Bundle();
                        // 2 is TYPE_INSU_DETAIL in ActCustNewInsu, which then picks its view from
                        // BXState.
                        bundle.putInt("ACT_ACTIVE", 2);
                        bundle.putString("ID", ComFunc.Obj2Str(map.get("cl_ID")));
                        bundle.putString("BXState", ComFunc.Obj2Str(map.get("cl_State")));
                        bundle.putString("BXCompany", ComFunc.Obj2Str(map.get("cl_BXComName")));
                        bundle.putString("CreateTime", ComFunc.Obj2Str(map.get("cl_CreateTime")));
                        // Picks which amount becomes SSPrice. With cl_SS empty, cl_SSMoneyB is
                        // used unless it is empty and cl_SSMoneyA is not. With cl_SS "0",
                        // cl_SSMoneyA is used, and any other cl_SS uses cl_SSMoneyB. Example:
                        // cl_SS empty, B empty, A "300" gives "300".
                        if (ComFunc.Obj2Str(map.get("cl_SS")).isEmpty()) {
                            if (!ComFunc.Obj2Str(map.get("cl_SSMoneyB")).isEmpty() || ComFunc.Obj2Str(map.get("cl_SSMoneyA")).isEmpty())
                                bundle.putString("SSPrice", ComFunc.Obj2Str(map.get("cl_SSMoneyB")));
                            else
                                bundle.putString("SSPrice", ComFunc.Obj2Str(map.get("cl_SSMoneyA")));
                        } else {
                            if (ComFunc.Obj2Str(map.get("cl_SS")).equals("0"))
                                bundle.putString("SSPrice", ComFunc.Obj2Str(map.get("cl_SSMoneyA")));
                            else
                                bundle.putString("SSPrice", ComFunc.Obj2Str(map.get("cl_SSMoneyB")));
                        }

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // backPrv runs on the first press only, and the default key handling still follows it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            backPrv();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backPrv() {
        // When another user's list was shown, returns through ComActFun; otherwise goes to
        // MainActivity, clearing activities above it, with a slide-from-left animation.
        if (!UserID.isEmpty())
            ComActFun.backAct4Flag(this);
        else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            finish();
        }
    }

    class GetBXListData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipeview.setRefreshing(false);
            // Success needs both a finished request and ErrorCode 0 from the response.
            if (aBoolean && (ErrorCode.intValue() == 0) )
            {
                if (PageIndex == 1)
                {
                    mListData.clear();
                    // An empty first page swaps the background for the empty-list image.
                    if (getXmlData().isEmpty())
                        mRlay.setBackgroundResource(R.drawable.insu_list_null);
                    else
                        mRlay.setBackgroundResource(R.color.color_background);
                }
                else
                {
                    // An empty later page stops further load-more and leaves the current list and
                    // adapter untouched.
                    if (getXmlData().size() <= 0)
                    {
                        mSwipeview.setBottomEnabled(false);
                        return;
                    }
                }
                // Example: 20 rows are shown and page 2 arrives, so stop_position becomes 20, the
                // first new row.
                if (PageIndex>1) stop_position = mListData.size();
                mListData.addAll(getXmlData());
                // A total that is not a multiple of 20 means the last page was short, so load-more
                // is turned off; e.g. 20 + 7 = 27 leaves 7. A total of 40 keeps load-more on.
                if (mListData.size() % 20 > 0)
                {
                    mSwipeview.setBottomEnabled(false);
                }
                else {
                    if (getXmlData().size()>0)
                        mSwipeview.setBottomEnabled(true);
                    else
                        mSwipeview.setBottomEnabled(false);
                }
                setListview();
            }
            else if (PageIndex > 1)
            {
                // Undoes the increment from onLoad so the next load-more asks for the same page
                // again.
                PageIndex--;
            }
        }
    }
}
