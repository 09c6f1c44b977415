/*
 * Shows the point log for one unit, chosen by mActivity.mUnitID, under that unit's bonus total.
 * updateView posts "oalapp_UserUnitBonusLog" with the user and unit IDs to Bonus/API through the
 * parent's HttpGetBonusAsync. subViewBuild either draws at once from the total already on the
 * activity, or first fetches it with "oalapp_GetMyBuBonus" from BuCarUser/API and draws when that
 * returns. setupView sets the title, tags each log row with add/sub display keys, then binds a new
 * SimpleAdapter.
 */
package com.belmevik.customer.bonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的积分
 */
public class FragCustBonusUnitBonus extends FragCustBonusGeneralDetail
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = super.onCreateView(inflater, container, savedInstanceState);
        return mView;
    }

    @Override
    protected void updateView()
    {
        // 网络加载积分使用情况
        Map<String,String> postSet=new HashMap<String,String>();
        postSet.put("AUID",GlobalData.getUserData("UserID"));
        postSet.put("BUID",mActivity.mUnitID);
        FragCustBonusGeneralDetail.HttpGetBonusAsync task=new FragCustBonusGeneralDetail.HttpGetBonusAsync();
        task.setPostData("oalapp_UserUnitBonusLog",postSet);
        try
        {
            task.execute(new URL(GlobalData.linkApiUrl()+"Bonus/API"));
        }
        catch (MalformedURLException q)
        {
            q.printStackTrace();
            // If the URL cannot be built the task never starts, so the refresh indicator is
            // switched off here or it would spin forever.
            setRefreshState(false);
        }
    }

    @Override
    protected void subViewBuild()
    {
        // With mBackAct empty, the mUnitBonus value already on the activity is shown as is;
        // otherwise it is refreshed from the server before setupView runs.
        if(mActivity.mBackAct.isEmpty())
        {
            setupView();
        }
        else
        {
            // 网络加载积分
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("AUID", GlobalData.getUserData("UserID"));
            postMap.put("BUID", mActivity.mUnitID);
            HttpGetUnitBouns mHttpTask = new HttpGetUnitBouns();
            mHttpTask.setPostData("oalapp_GetMyBuBonus", postMap);
            try
            {
                mHttpTask.execute(new URL(GlobalData.linkApiUrl()+"BuCarUser/API"));
            }
            catch (MalformedURLException e)
            {
                setRefreshState(false);
            }
        }
    }

    /*
        设置UI
     */
    @Override
    protected void setupView()
    {
        // 设置标题UI
        setupTitleView();
        // 设置列表
        buildListData();
        setupListView();
    }

    // 设置标题UI
    private void setupTitleView()
    {
        // mUnitBonus is written either by the list click in FragCustBounsMybonus or by
        // HttpGetUnitBouns below.
        mBonusView.setText(mActivity.mUnitBonus);
    }

    // 构建列表数据
    private void buildListData()
    {
        // Rows are edited in place, so a later call overwrites the same keys. Amount "5" gives
        // view_add "+5" and view_sub "", an empty Amount gives "+0", and "-3" gives view_add ""
        // and view_sub "-3".
        for(Map<String,Object> tempSet:mDataList)
        {
            if(!ComFunc.Obj2Str(tempSet.get("Amount")).contains("-"))
            {
                tempSet.put("view_add", "+" + (ComFunc.Obj2Str(tempSet.get("Amount")).isEmpty() ? "0" : ComFunc.Obj2Str(tempSet.get("Amount"))));
                tempSet.put("view_sub", "");
            }
            else
            {
                tempSet.put("view_add", "");
                tempSet.put("view_sub", (ComFunc.Obj2Str(tempSet.get("Amount")).isEmpty() ? "0" : ComFunc.Obj2Str(tempSet.get("Amount"))));
            }
        }
    }

    // 设置列表
    private void setupListView()
    {
        // Keys and view IDs pair by position: Content to title, view_add to add, view_sub to sub,
        // Time to time.
        SimpleAdapter mAdapter=new SimpleAdapter(mActivity,mDataList, R.layout.listlay_cust_bonus_detail,
                new String[]{"Content","view_add","view_sub","Time"},
                new int[]{R.id.listlay_cust_bonus_detail_tv_title,
                        R.id.listlay_cust_bonus_detail_tv_add,
                        R.id.listlay_cust_bonus_detail_tv_sub,
                        R.id.listlay_cust_bonus_detail_tv_time});
        mListView.setAdapter(mAdapter);
    }

    /*
        子类，获取网络数据用
     */
    class HttpGetUnitBouns extends GetItemHttpData
    {
        @Override
        protected void onPreExecute()
        {
            setRefreshState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefreshState(false);
            // Only a successful call with ErrorCode 0 replaces mUnitBonus. Otherwise the old value
            // stays, but setupView still runs, so the title and list are drawn either way.
            if(aBoolean&&(ErrorCode ==0))
            {
                mActivity.mUnitBonus = ComFunc.Obj2Str(getXmlData().get("Bonus"));
            }
            setupView();
        }
    }
}
