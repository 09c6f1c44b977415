/*
 * Lists the user's withdrawal requests page by page. onCreate sets the title, wires
 * pull-to-refresh and load-more on a RefreshLvLayout, and then requests page 1. getMoneyRecord
 * posts the user id, PageIndex and PageItems. GetSalesmanIntroAsync appends each returned page to
 * mData, decides whether bottom loading stays on and rebuilds the list. PageIndex and mData are
 * shared by the listeners, the request and the reply handler.
 */
package com.belmevik.userapp.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.belmevik.adapter.AdpMineGetMoneyRecord;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的账户_提现记录
 */
public class ActMineAccountGetMoneyRecord extends BaseActivity {

    ListView mList;
    RefreshLvLayout mSwipeView;
    List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * PageIndex starts at 1 and counts pages; PageItems is the page size sent with each request.
     */
    int PageIndex = 1;
    int PageItems = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mine_account_get_money_record);

        setFragTitle();
        setSwipView();
        getMoneyRecord();

    }

    //标题栏设置
    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("提现记录");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMineAccountGetMoneyRecord.this);
            }
        });

        ComFunc.setupFragment(this, R.id.act_mine_get_money_record_flay, tempFrag);
    }

    //设置刷新
    private void setSwipView() {
        mSwipeView = (RefreshLvLayout) findViewById(R.id.act_mine_get_money_record_swipe);
        mList = (ListView) findViewById(R.id.act_mine_get_money_record_listview);
        if (mSwipeView != null) {
            mSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh resets to page 1 and clears the rows first, so the reply fills the
                    // list from scratch.
                    PageIndex = 1;
                    mData.clear();
                    getMoneyRecord();
                }
            });

            mSwipeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // The page number is advanced before the request, and a failed reply steps it
                    // back. setLoading(false) runs right after the request starts, not when it
                    // finishes.
                    PageIndex++;
                    getMoneyRecord();
                    mSwipeView.setLoading(false);
                }
            });
        }
    }

    /**
     * 通过com.belmevik.http访问得到提现记录
     */
    class GetSalesmanIntroAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            // A failed load-more steps back, so the same page is requested again next time.
            if ((!aBoolean || ErrorCode != 0) && PageIndex > 1)
                PageIndex--;

            if (aBoolean) {
                if (ErrorCode == 0) {
                    // An empty page turns off bottom loading and leaves the list untouched.
                    if (getXmlData().size() <= 0)
                        mSwipeView.setBottomEnabled(false);
                    else {
                        // Each page is appended to the rows already shown.
                        mData.addAll(getXmlData());
                        // A short page means there is nothing more to load. For example, 40 rows
                        // gives 40 % 20 = 0, so loading stays on, while 47 rows gives 7, so it is
                        // turned off. After a full last page, the next empty reply turns loading
                        // off.
                        if (mData.size() % PageItems > 0)
                            mSwipeView.setBottomEnabled(false);
                        else mSwipeView.setBottomEnabled(true);
                        setList();
                    }
                } else {
                    // A non-zero ErrorCode shows a dialog; a reply with aBoolean false shows
                    // nothing.
                    ComFunc.showTxtChkDlg(ActMineAccountGetMoneyRecord.this, "温馨提示！", "网络数据!");
                }
            }
        }
    }

    /**
     * 通过web api 访问 按页查询个人用户发起的账号提现申请单
     */
    private void getMoneyRecord() {
        // The indicator is shown for both a refresh and a load-more.
        mSwipeView.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("ID", GlobalData.getUserData("UserID"));
        postSet.put("PageIndex", "" + PageIndex);
        postSet.put("PageItems", "" + PageItems);

        GetSalesmanIntroAsync getAsync = new GetSalesmanIntroAsync();
        getAsync.setPostData("oalapp_UserApplylistById3", postSet);
        try {
            getAsync.execute(
                    new URL(GlobalData.linkApiUrl() + "UserAccount/API"));
        } catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    //设置列表
    private void setList() {
        if (mList != null) {
            // Later pages keep the current scroll position while page 1 starts at the top. The
            // adapter is rebuilt over all of mData each time.
            int pos = PageIndex > 1 ? mList.getFirstVisiblePosition() : 0;
            AdpMineGetMoneyRecord adapter = new AdpMineGetMoneyRecord(mData, this);
            mList.setAdapter(adapter);
            mList.setSelection(pos);
        }
    }
}
