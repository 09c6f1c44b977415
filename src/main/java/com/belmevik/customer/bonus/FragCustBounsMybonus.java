/*
 * Builds the bonus summary screen: the user's general bonus in a header and one list row per
 * followed unit with its dedicated bonus. The first load, posted after the activity is created,
 * and each pull-to-refresh call updateListView, which starts two requests to CarUser/API: user
 * info and the follow list. Each task's onPostExecute sets its own done flag and calls
 * updataInfoFin, which rebuilds only once both flags are set and then clears them. mAsyncFlg stops
 * a second load while one is running. Tapping the header or a row stores the chosen unit on the
 * activity and calls switchViewType with 1 or 2.
 */
package com.belmevik.customer.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.IndexList.IndexListAdapter;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    我的积分
 */
public class FragCustBounsMybonus extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /*
        UI包括可刷新列表，和内容显示控件
     */
    SwipeRefreshLayout mSwipeView=null;
    ListView mListView=null;
    ImageView mImageView=null,mImageViewNonetwork;
    TextView mTextViewOwn=null,mTextViewBonus=null,mTextViewListTitle=null;
    RelativeLayout mRLayTitle;

    // 变量
    boolean mAsyncFlg=false,mFollowAsync=false,mInfoAsunc=false;
    /**
     * Single response map from the user info task, replaced on each successful load.
     */
    Map<String,Object> infoSet =new HashMap<String,Object>();
    List<Map<String,Object>> followList=new ArrayList<Map<String,Object>>();
    /**
     * Rows bound to the list. The same object is reused and cleared before each rebuild.
     */
    List<Map<String,Object>> mDataList=new ArrayList<Map<String,Object>>();
    // 所依附的Activity
    ActCustBonus mActivity=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // All views are looked up once here; onActivityCreated, the tasks and the click handlers
        // assume they are set.
        View mView=inflater.inflate(R.layout.frag_bonus_detail,container,false);
        mSwipeView=(SwipeRefreshLayout)mView.findViewById(R.id.frag_bonus_detail_swipe);
        mListView=(ListView)mView.findViewById(R.id.frag_bonus_detail_listview);
        mImageView=(ImageView)mView.findViewById(R.id.frag_bonus_detail_imageview);
        mTextViewOwn=(TextView)mView.findViewById(R.id.frag_cust_bonus_detail_tv_own_bouns);
        mTextViewBonus=(TextView)mView.findViewById(R.id.frag_cust_bonus_detail_tv_my_bonus);
        mTextViewListTitle=(TextView)mView.findViewById(R.id.frag_bonus_detail_tv_listtitle);
        mRLayTitle=(RelativeLayout)mView.findViewById(R.id.frag_bonus_detail_flay_title);
        mImageViewNonetwork=(ImageView)mView.findViewById(R.id.frag_bonus_detail_img_no_network);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mSwipeView.setOnRefreshListener(this);
        // The first load is posted to the view's queue so it runs after the current layout pass,
        // when setRefreshing(true) shows on a laid-out view.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateListView();
            }
        });
    }

    @Override
    public void onRefresh()
    {
        // A swipe during a running load is ignored by the mAsyncFlg check inside, and the spinner
        // stays on until that load ends.
        updateListView();
    }

    /*
        更新积分列表
     */
    private void updateListView()
    {
        // 一次只加载一次数据
        if(!mAsyncFlg)
        {
            // 网络下载我的个人信息
            Map<String,String> postSet=new HashMap<String,String>();
            postSet.put("UserID",GlobalData.getUserData("UserID"));
            // Both tasks share postSet, which holds only UserID.
            HttpAsyncMyInfo mHttpTask=new HttpAsyncMyInfo();
            mHttpTask.setPostData("oalapp_UserInfo",postSet);
            // 网络下载我的关注
            HttpAsyncMyFollow mHttpTaskFollow=new HttpAsyncMyFollow();
            mHttpTaskFollow.setPostData("oalapp_GetMyFollow",postSet);
            // The flag is set before executing, so a swipe that arrives while the requests run is
            // ignored.
            mAsyncFlg=true;
            mSwipeView.setRefreshing(true);
            try
            {
                mHttpTask.execute(new URL(GlobalData.linkApiUrl()+"CarUser/API"));
                mHttpTaskFollow.execute(new URL(GlobalData.linkApiUrl()+"CarUser/API"));
            }
            catch (MalformedURLException q)
            {
                // Both URLs are the same string, so the first constructor throws before either
                // task starts; resetting the flag and spinner allows a later retry.
                q.printStackTrace();
                mAsyncFlg=false;
                mSwipeView.setRefreshing(false);
            }
        }
    }

    /*
        更新列表
     */
    private void updataInfoFin()
    {
        // Each finished task calls this; the first one to arrive returns without effect, and the
        // second does the rebuild.
        if(mInfoAsunc&&mFollowAsync)
        {
            // 先清空原有列表数据
            mDataList.clear();
            // 重构列表以包含 个人信息列表和关注加盟的列表
            addInfoData();
            // addInfoData adds no row to mDataList and only fills the header views, so every list
            // row comes from addFollowData.
            addFollowData();
            setupListView();
            // 变更异步状态
            mAsyncFlg=false;
            mSwipeView.setRefreshing(false);
            // Both flags are cleared so the next load again waits for both responses.
            mInfoAsunc=false;
            mFollowAsync=false;
        }
    }

    /*
        显示个人通用积分
     */
    private void addInfoData()
    {
        // 信息标题
        Map<String,Object> titleSet=new HashMap<String,Object>();
        titleSet.put("index",true);
        titleSet.put("indexWord","当前通用积分");
        // 个人信息
        Map<String,Object> tempSet=new HashMap<String,Object>();
        // This string also goes to the activity as mUserBonus, which FragCustBonusUserBonus shows
        // as its title.
        String bonus = ComFunc.Obj2Str(infoSet.get("Bonus"));
        try
        {
            mActivity.mUserBonus=bonus;
        }
        catch (NumberFormatException q)
        {
            q.printStackTrace();
            mActivity.mUserBonus="0";
        }
        // tempSet is never added to mDataList; it only feeds the two header TextViews below.
        tempSet.put("Bonus", bonus);
        tempSet.put("value", bonus + "分");
        tempSet.put("BUName", "示例平台积分");
        tempSet.put("BUID","0");
        // 显示在listview之外
        mTextViewOwn.setText(ComFunc.Obj2Str(tempSet.get("BUName")));
        mTextViewBonus.setText(ComFunc.Obj2Str(tempSet.get("Bonus")));
        // 点击事件
        mRLayTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The header selects the general bonus: unit ID "0" and view type 1.
                mActivity.mUnitID="0";
                mActivity.switchViewType(1);
            }
        });
    }
    // 构建关注加盟列表内容
    private void addFollowData()
    {
        // 列表标题
        Map<String,Object> titleSet=new HashMap<String,Object>();
        titleSet.put("index",true);
        titleSet.put("indexWord", "当前专用积分");
        mTextViewListTitle.setText(ComFunc.Obj2Str(titleSet.get("indexWord")));
        // One row per followed unit. Bonus "120" and BUName "A" give value "120分" and BUName
        // "A专用积分". BUID is copied as is for the click handler.
        for(Map<String,Object> tempSet: followList)
        {
            Map<String,Object> bonusSet=new HashMap<String,Object>();
            String bonus = ComFunc.Obj2Str(tempSet.get("Bonus"));
            bonusSet.put("Bonus",bonus);
            bonusSet.put("value", bonus + "分");
            bonusSet.put("BUName", ComFunc.Obj2Str(tempSet.get("BUName")) + "专用积分");
            bonusSet.put("BUID", tempSet.get("BUID"));
            bonusSet.put("ImageIcon",  R.drawable.img_default);
            mDataList.add(bonusSet);
        }
    }
    // 安排listview
    private void setupListView()
    {
        // The empty-state image shows when there are no followed units.
        if(mDataList.isEmpty())
        {
            mImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            mImageView.setVisibility(View.GONE);
        }
        // 设置Adapter
        IndexListAdapter mItemAdapter=new IndexListAdapter(mActivity,mDataList, R.layout.frag_cust_bouns_my_bouns_unit_item,
                new String[]{"BUName","value","ImageIcon"},
                new int[]{  R.id.frag_cust_bouns_my_bouns_unit_item_tv_title,
                        R.id.frag_cust_bouns_my_bouns_unit_item_tv_value,
                        R.id.frag_cust_bouns_my_bouns_unit_item_iv_icon});
        // A new adapter is built on each rebuild, over the same mDataList object.
        mListView.setAdapter(mItemAdapter);
        mListView.setOnItemClickListener(myListClick);
    }

    // 列表的点击事件
    AdapterView.OnItemClickListener myListClick=new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position indexes mDataList directly, the list the adapter was built on.
            Map<String,Object> tempSet=mDataList.get(position);
            if(!tempSet.isEmpty())
            {
                String buid=ComFunc.Obj2Str(tempSet.get("BUID"));
                // Rows without a BUID are ignored. Otherwise the unit's bonus and ID are stored on
                // the activity before switchViewType(2), so FragCustBonusUnitBonus can read
                // mUnitID and mUnitBonus.
                if(!buid.isEmpty())
                {
                    mActivity.mUnitBonus=ComFunc.Obj2Str(tempSet.get("Bonus"));
                    mActivity.mUnitID=buid;
                    mActivity.switchViewType(2);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        // The cast below throws if the host is not ActCustBonus. mActivity is read by addInfoData
        // and every click handler.
        super.onAttach(activity);
        // 这里要保存其依附的Activity变量
        mActivity=(ActCustBonus)activity;
    }

    // 网络加载我的关注
    class HttpAsyncMyFollow extends GetItemsHttpData
    {
        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // The done flag is set whatever aBoolean is, so a failed follow request still lets the
            // rebuild go ahead with whatever getXmlData returns.
            mFollowAsync=true;
            // 这里返回数据给变量
            followList=getXmlData();
            // 尝试更改加载UI
            updataInfoFin();
        }
    }

    // 网络加载我的个人信息
    class HttpAsyncMyInfo extends GetItemHttpData
    {
        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // On failure the no-network image is shown and the load ends; tapping the image
            // retries. mInfoAsunc stays false, so updataInfoFin does not rebuild the list.
            if(aBoolean)
            {
                // Brings the list back after an earlier no-network state.
                mSwipeView.setVisibility(View.VISIBLE);
                mImageViewNonetwork.setVisibility(View.GONE);
                mInfoAsunc=true;
                // 这里返回数据给变量
                infoSet =getXmlData();
                // 尝试更改加载UI
                updataInfoFin();
            }
            else
            {
                mImageViewNonetwork.setVisibility(View.VISIBLE);
                mSwipeView.setVisibility(View.GONE);
                mAsyncFlg=false;
                mSwipeView.setRefreshing(false);
                // Each failure sets a new listener. The retry goes through updateListView, which
                // is no longer blocked now that mAsyncFlg is false.
                mImageViewNonetwork.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateListView();
                    }
                });
            }

        }
    }
}
