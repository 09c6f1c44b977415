/*
 * Lists the current user's point records and supports pull-to-refresh. setupView binds the views,
 * attaches onRefreshListener, turns the spinner on and calls onRefresh itself for the first load.
 * onRefresh resolves a user id and calls MyIntegralAsyc.getMyIntegraData. On a good result with
 * error code 0, it stores the returned rows in mIntegralData and installs a new AdpMyIntegral,
 * which reads that shared list for its count and its rows. Every spinner change goes through
 * setSwipe.
 */
package com.belmevik.userapp.integralmall;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.httpInterface.MyIntegralAsyc;
import com.belmevik.interf.AccessDataAsycInterface;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class ActIntegralMallMyIntegral extends BaseActivity{
    private TextView mTvTop;

    private ListView mList;
    private SwipeRefreshLayout mSwipe;
    /**
     * Assigned just before setListView creates an adapter, so no adapter from this screen reads it
     * while it is still unset.
     */
    List<Map<String,Object>> mIntegralData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_integral_mall_my_integral);
        setFragTitle();
        setupView();
    }

    private void setFragTitle(){
        FragTitle tempFrag = FragTitle.newInstance("我的积分");
        tempFrag.setLeft(true,"", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_integral_mall_my_integal_flay,tempFrag);
    }

    private void setupView(){
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_integral_mall_my_integal_swipe);
        mTvTop = (TextView) findViewById(R.id.act_integral_mall_my_integal_tv_top);
        mList = (ListView) findViewById(R.id.act_integral_mall_my_integal_listview);
        // If the layout has no swipe view, no listener is attached and no load is started.
        if(mSwipe!=null){
            mSwipe.setOnRefreshListener(onRefreshListener);
            setSwipe(true);
            // Called directly because setRefreshing(true) only shows the spinner and does not fire
            // the listener.
            onRefreshListener.onRefresh();
        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            String UserID = GlobalData.getUserData("UserID");
            if(UserID.isEmpty()){
                // fall back to the user id stored at login
                SharedPreferences m_SP = getSharedPreferences("login", MODE_PRIVATE);
                // Only the UserID key is read from the preferences. If the key list lacks it, the
                // id stays empty and the request is sent with that empty id.
                for (String key : GlobalData.getUserKeyList()) {
                    if (TextUtils.equals(key,"UserID")) {
                        UserID = m_SP.getString(key,"");
                    }
                }
            }
            MyIntegralAsyc.getMyIntegraData(UserID, new AccessDataAsycInterface() {
                @Override
                public void AsycResultList(Boolean result, int errorCode, List<Map<String, Object>> resultList) {
                    // The spinner stops on every result, including result false, where both the
                    // header and the list are left as they were.
                    setSwipe(false);
                    if(result){
                        // With error code 0 the header is shown and the list is replaced. Any
                        // other code hides the header but keeps the previously shown rows.
                        if(errorCode ==0){
                            mTvTop.setVisibility(View.VISIBLE);
                            mIntegralData = resultList;
                            setListView();
                        }else {
                            mTvTop.setVisibility(View.GONE);
                        }
                    }
                }
                @Override
                public void AsycResultMap(Boolean result, int errorCode, Map<String, Object> resultMap) {
                }
                @Override
                public void AsycExceptional() {
                    setSwipe(false);
                }
                @Override
                public void AsycReserve() {
                    // AsycReserve turns the spinner back on, so the callback can restart the
                    // refreshing state.
                    setSwipe(true);
                }
            });
        }
    };

    /**
     * Posting defers setRefreshing until the view's queued work has run, so the call made during
     * onCreate still takes effect once the layout is attached.
     */
    private void setSwipe(final Boolean Refresh){
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(Refresh);
            }
        });
    }

    private void setListView(){
        if(mList!=null){
            // A fresh adapter is built on each successful load instead of refreshing the old one,
            // so each load shows the current contents of mIntegralData.
            AdpMyIntegral adapter = new AdpMyIntegral();
            mList.setAdapter(adapter);
        }
    }
    class AdpMyIntegral extends BaseAdapter{

        @Override
        public int getCount() {
            return mIntegralData.size();
        }

        @Override
        public Object getItem(int position) {
            return mIntegralData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String,Object> Map = mIntegralData.get(position);
            ViewHolder viewHolder;
            // Rows are inflated and bound only once, then reused through the tag, so recycled rows
            // skip the findViewById lookups.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActIntegralMallMyIntegral.this).inflate(R.layout.listlay_integral_mall_my_integral_item,null);
                viewHolder.tvNum = (TextView) convertView.findViewById(R.id.listlay_integral_mall_my_integral_item_tv_num);
                viewHolder.tvText = (TextView) convertView.findViewById(R.id.listlay_integral_mall_my_integral_item_tv_text);
                viewHolder.tvTimeTop = (TextView) convertView.findViewById(R.id.listlay_integral_mall_my_integral_item_tv_ttime);
                viewHolder.tvTimeBot = (TextView) convertView.findViewById(R.id.listlay_integral_mall_my_integral_item_tv_btime);
                viewHolder.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_integral_mall_my_integral_item_img_line);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvNum.setText(ComFunc.Obj2Str(Map.get("Value")));
            viewHolder.tvText.setText(ComFunc.Obj2Str(Map.get("TypeName")));
            // CreateTime is formatted twice by DateUtil: the top line shows month and day as
            // MM-dd, and the bottom line shows hour and minute as HH:mm.
            String tempTime = ComFunc.Obj2Str(Map.get("CreateTime"));
            String timeT   = DateUtil.getDateFormat(tempTime,"MM-dd");
            String timeB   = DateUtil.getDateFormat(tempTime,"HH:mm");
            viewHolder.tvTimeTop.setText(timeT);
            viewHolder.tvTimeBot.setText(timeB);

            return convertView;
        }
        class ViewHolder{
            TextView tvNum;
            TextView tvText;
            TextView tvTimeTop;
            TextView tvTimeBot;
            ImageView mImgLine;
        }
    }

    @Override
    public void onBackPressed() {

        ComActFun.backAct4Flag(this);

    }
}
