/*
 * Shows the user's invite reward total and a paged list of people who registered through their
 * invite, loading both from the server when the screen opens. The swipe layout's refresh listener
 * fires two independent requests, one for the money total and one for a page of records, and each
 * clears the spinner on its own. Records pile up in mData across pages, and setAdapter decides
 * when to stop offering more pages. The user's role, read once into isCust, picks the list
 * endpoint and whether rows show a purchase count.
 */
package com.belmevik.userapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.HolderAdapter;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActInviteSuccess extends BaseActivity {

    private ListView mListview;
    private TextView mTvMoney;
    private RefreshLvLayout mSwipe;

    private String custUrl = "oalapp_UserSharedRegisterList3";
    private String salestUrl = "oalapp_UserSharedRegisterListByPU3";
    /**
     * True when the "Roles" user value is empty or exactly "cz". It is read once, when the
     * activity is constructed, and later decides both the request name and whether the count
     * column is hidden.
     */
    private Boolean isCust = TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"), "cz");

    /**
     * Pages start at 1. Load-more raises PageIndex before each request, and a failed request
     * lowers it again.
     */
    private int PageIndex = 1;
    private int PageSize = 20;

    /**
     * Holds every record fetched so far across all pages. The adapter is built on this same list,
     * so appending to it and notifying is enough to show new rows.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();
    RecordAdapter adapter;

    //region 消息更新

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The two requests run independently and either one may finish first; each callback
            // calls setRefresh.
            getBonus();

            geInviteRecord();
        }
    };

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite_success);

        setupTitleFrag();
        setupView();
        setSwipe();
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("成功邀请");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_invite_success_flay, tempFrag);
    }

    //region 设置内容

    private void setupView() {
        mListview = (ListView) findViewById(R.id.act_invite_success_listview);
        mTvMoney = (TextView) findViewById(R.id.act_invite_success_tv_money);
        if (mTvMoney != null) {
            // A placeholder amount, shown until getBonus returns a value.
            mTvMoney.setText("￥ 0");
        }

        mSwipe = (RefreshLvLayout) findViewById(R.id.act_invite_success_swipe);
    }

    private void setSwipe() {
        if (mSwipe != null) {
            // Turns off the pull-to-refresh gesture, so after the initial load only load-more can
            // fetch data.
            mSwipe.setEnabled(false);
            // The post defers this until the view is attached. setRefreshing(true) only shows the
            // spinner, so onRefresh is called directly to start the first load.
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(true);
                    mSwipe.setOnRefreshListener(onRefreshListener);
                    onRefreshListener.onRefresh();
                }
            });
            mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // After a 500 ms delay the next page is requested. The loading indicator is
                    // cleared right away rather than when the response arrives.
                    mSwipe.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageIndex++;
                            geInviteRecord();
                            mSwipe.setLoading(false);
                        }
                    }, 500);
                }
            });
        }
    }

    private void setRefresh() {
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(false);
            }
        });
    }

    //endregion

    //region 获取数据请求

    /**
     * 获取推荐分红金额
     */
    private void getBonus() {
        Map<String, String> map = new HashMap<>();
        map.put("UserID", GlobalData.getUserData("UserID"));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UserSharedMoney3", "InsUser/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                setRefresh();
                String money;
                // An empty ShareMoney value is shown as "0", so the label reads "￥ 0".
                if (ComFunc.Obj2Str(mData.get("ShareMoney")).isEmpty()) {
                    money = "0";
                } else {
                    money = ComFunc.Obj2Str(mData.get("ShareMoney"));
                }
                mTvMoney.setText("￥ " + money);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefresh();
            }
        }));
    }

    /**
     * 获取推荐记录
     */
    private void geInviteRecord() {
        Map<String, String> map = new HashMap<>();
        map.put("UserID", GlobalData.getUserData("UserID"));
        // Both paging values go to the server as plain decimal strings, for example PageIndex 3
        // becomes "3".
        map.put("PageIndex", String.format("%s", PageIndex));
        map.put("PageSize", String.format("%s", PageSize));
        putItemsAsyncTask(new HttpGeneralItemsRequest(isCust ? custUrl : salestUrl, "InsUser/API", map, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                setRefresh();
                setAdapter(mDataList);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefresh();
                // Undoes the increment made by load-more, so the next load asks for the same page
                // again. It never drops below 1.
                if (PageIndex > 1) {
                    PageIndex--;
                }
            }
        }));
    }

    /**
     * 设置适配器
     *
     * @param mLists 新获取的数据
     */
    private void setAdapter(List<Map<String, Object>> mLists) {
        // While nothing has been collected yet, each response builds a fresh adapter, even if that
        // response is empty.
        if (mData.isEmpty()) {
            mData.addAll(mLists);

            if (mListview != null) {
                adapter = new RecordAdapter(this, mData);
                mListview.setAdapter(adapter);
            }
        } else {
            mData.addAll(mLists);
            // When the total is no longer a whole number of pages, or a page comes back empty,
            // bottom loading is switched off. For example, 20 + 20 = 40 keeps it on, while 20 + 7
            // = 27 (27 % 20 = 7) turns it off.
            if (mData.size() % PageSize > 0 || mLists.isEmpty()) {
                mSwipe.setBottomEnabled(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //endregion

    //region 设置适配器


    class RecordAdapter extends HolderAdapter<Map<String, Object>, ViewHolder> {

        public RecordAdapter(Context context, List listData) {
            super(context, listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
            return inflate(R.layout.listlay_invite_succes_item);
        }

        @Override
        public ViewHolder buildHolder(View convertView, Map<String, Object> stringObjectMap, int position) {
            ViewHolder holder = new ViewHolder();
            holder.mImg = (ImageView) convertView.findViewById(R.id.listlay_invite_succes_item_img_logo);
            holder.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_invite_succes_item_img_line);
            holder.mTvName = (TextView) convertView.findViewById(R.id.listlay_invite_succes_item_tv_name);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.listlay_invite_succes_item_tv_time);
            holder.mTvNum = (TextView) convertView.findViewById(R.id.listlay_invite_succes_item_tv_num);

            return holder;
        }

        @Override
        public void bindViewDatas(final ViewHolder holder, Map<String, Object> stringObjectMap, int position) {
            // 图片
            final String imgUrl = ComFunc.Obj2Str(stringObjectMap.get("Logo"));
            // The URL is stored on the recycled ImageView. If the row has been rebound to another
            // URL before the download finishes, the tag check below drops the stale bitmap.
            holder.mImg.setTag(imgUrl);
            if (!imgUrl.isEmpty()) {
                HttpDownLoadPic.downLoadLogo(ActInviteSuccess.this, imgUrl,
                        "homeImg", new OnDownLoadFin() {
                            @Override
                            public void run(Bitmap resBmp) {
                                if (imgUrl.equals(holder.mImg.getTag())) {
                                    holder.mImg.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                                }
                            }
                        });
            } else {
                holder.mImg.setImageResource(R.drawable.img_rectangle_default);
            }

            // 名字
            String tempName = ComFunc.Obj2Str(stringObjectMap.get("UserName"));
            if (tempName.isEmpty()) {
                // Falls back to the login name when the user name is empty.
                tempName = ComFunc.Obj2Str(stringObjectMap.get("LoginName"));
            }
            holder.mTvName.setText(tempName);

            // 时间
            holder.mTvTime.setText(ComFunc.Obj2Str("注册时间:" + stringObjectMap.get("RegisterTime")));

            // 购保单数
            if (isCust) {
                holder.mTvNum.setVisibility(View.GONE);
            } else {
                // A missing or non-numeric BXCount counts as 0 and shows the "not yet insured"
                // text. Any other value n shows "已买n单".
                int num = ComFunc.Obj2Int(ComFunc.Obj2Str(stringObjectMap.get("BXCount")));
                String tempStr;
                if (num == 0) {
                    tempStr = "未够保险";
                } else {
                    tempStr = "已买" + num + "单";
                }
                holder.mTvNum.setText(tempStr);
            }
        }
    }

    public static class ViewHolder {
        ImageView mImg;
        ImageView mImgLine;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvNum;
    }

    //endregion

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ComActFun.backAct4Flag(this);
    }
}
