/*
 * Shows the user's own bonus log under the general total held in mActivity.mUserBonus. updateView
 * posts "oalapp_UserBonusLog" with the user ID to Bonus/API through the parent's
 * HttpGetBonusAsync. subViewBuild draws straight away, since the total already sits on the
 * activity. buildListData adds a combined title to each row and splits Amount into add or sub
 * columns before a SimpleAdapter is bound.
 */
package com.belmevik.customer.bonus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
    用户积分，The Activity is "ActCustBonus".
 */
public class FragCustBonusUserBonus extends FragCustBonusGeneralDetail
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
        postSet.put("UserID",GlobalData.getUserData("UserID"));
        FragCustBonusGeneralDetail.HttpGetBonusAsync task=new FragCustBonusGeneralDetail.HttpGetBonusAsync();
        task.setPostData("oalapp_UserBonusLog",postSet);
        try
        {
            task.execute(new URL(GlobalData.linkApiUrl()+"Bonus/API"));
        }
        catch (MalformedURLException q)
        {
            q.printStackTrace();
            // The task never started, so the refresh indicator is turned off here.
            setRefreshState(false);
        }
    }

    @Override
    protected void subViewBuild()
    {
        // No request is needed: mUserBonus is written by FragCustBounsMybonus.addInfoData before
        // this view is shown.
        setupView();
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
        mBonusView.setText(mActivity.mUserBonus);
    }

    // 构建列表数据
    private void buildListData()
    {
        // view_title joins ActionName and Content with one space, e.g. "Sign in" and "daily" give
        // "Sign in daily".
        for(Map<String,Object> tempSet:mDataList)
        {
            // 显示标题
            tempSet.put("view_title",ComFunc.Obj2Str(tempSet.get("ActionName"))+" "+ComFunc.Obj2Str(tempSet.get("Content")));
            if(!ComFunc.Obj2Str(tempSet.get("Amount")).contains("-"))
            {
                // Amount is used as stored. "5" becomes "+5" in view_add, and a negative such as
                // "-2" goes to view_sub keeping its own minus sign.
                tempSet.put("view_add", "+" + tempSet.get("Amount"));
                tempSet.put("view_sub", "");
            }
            else
            {
                tempSet.put("view_add", "");
                tempSet.put("view_sub",  tempSet.get("Amount"));
            }
        }
    }

    // 设置列表
    private void setupListView()
    {
        // Same layout as the unit log, but the title column reads the combined view_title key.
        SimpleAdapter mAdapter=new SimpleAdapter(mActivity,mDataList, R.layout.listlay_cust_bonus_detail,
                new String[]{"view_title","view_add","view_sub","Time"},
                new int[]{  R.id.listlay_cust_bonus_detail_tv_title,
                        R.id.listlay_cust_bonus_detail_tv_add,
                        R.id.listlay_cust_bonus_detail_tv_sub,
                        R.id.listlay_cust_bonus_detail_tv_time});
        mListView.setAdapter(mAdapter);
    }
}
