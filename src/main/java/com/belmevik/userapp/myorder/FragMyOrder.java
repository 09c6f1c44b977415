/*
 * Shows a unit's orders on two ViewPager pages: today's orders (page 0) and all orders (page 1).
 * Both are fetched from "Order/API" for the GlobalData UnitID through the GetItemsHttpData
 * subclasses GetTodayList and GetAllList. Their onPostExecute fills the lists, toggles the
 * empty-state images and writes counts into the two tab labels. The all-orders page loads 20 rows
 * per page. PageIndex tracks the page, and isTotalOrdle blocks overlapping requests. Tapping a tab
 * label switches pages, and a cursor image slides between tab positions using offset and bmpW.
 * onCreateView builds the pages, onActivityCreated measures the cursor, wires listeners and starts
 * both loads, and onDestroy cancels the tasks.
 */
package com.belmevik.userapp.myorder;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragMyOrder extends Fragment {

    private ViewPager mViewPager;
    private ImageView mCursor;
    private TextView mTvLeft, mTvRight;
    private SwipeRefreshLayout mSwipeToday;
    private ListView mTodayList;
    private RefreshLvLayout mSwipeAll;
    private ListView mAllList;
    //滑块图片宽度 用于设置滑动页面的滑块起始位置
    public int bmpW = 0;
    /**
     * Left margin that centres the cursor under the first tab. initCursorPos computes it.
     */
    private int offset = 0;
    /**
     * Previously selected page. onPageSelected uses it to choose the slide direction.
     */
    private int currIndex = 0;//当前页卡编号
    private List<View> mViewList;
    private ImageView mTodayBg, mAllBg;//无信息背景图
    BaseAdapter mTodayAdapter, mAllAdapter;//设置适配器
    /**
     * Accumulates all-order pages. mAllAdapter wraps this same list, so appending and notifying is
     * enough to show new rows.
     */
    List<Map<String, Object>> mALLData = new ArrayList<>();
    int PageIndex = 1;
    /**
     * True while an all-orders request runs. Refresh and bottom loading ignore their events while
     * it is set.
     */
    Boolean isTotalOrdle = false;
    /**
     * The latest tasks are kept so onDestroy can cancel them.
     */
    private GetAllList mAllTask;
    private GetTodayList mTodayTask;
    //PAGER适配器
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity compare
            // matches it.
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay in mViewList and are only detached here, never rebuilt.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_order, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.frag_my_order_viewpager);
        mCursor = (ImageView) view.findViewById(R.id.frag_my_order_img_cursor);
        mTvLeft = (TextView) view.findViewById(R.id.frag_my_order_tv_flag_left);
        mTvRight = (TextView) view.findViewById(R.id.frag_my_order_tv_flag_right);
        intiLayout();
        return view;
    }

    /**
     * 初始化viewpager里的两个layout
     */
    private void intiLayout() {
        //通过LayoutInflater来加载两个布局资源文件。
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent. The ViewPager attaches them later in instantiateItem.
        View mLayToday = inflater.inflate(R.layout.lay_my_order_today_list, null);
        View mLayAll = inflater.inflate(R.layout.lay_my_order_all_list, null);
        mSwipeToday = (SwipeRefreshLayout) mLayToday.findViewById(R.id.lay_my_order_today_list_swipe);
        mSwipeAll = (RefreshLvLayout) mLayAll.findViewById(R.id.lay_my_order_all_list_swipe);
        mTodayBg = (ImageView) mLayToday.findViewById(R.id.lay_my_order_today_img);
        mAllBg = (ImageView) mLayAll.findViewById(R.id.lay_my_order_all_img);
        mTodayList = (ListView) mLayToday.findViewById(R.id.lay_my_order_today_list_listview);
        mAllList = (ListView) mLayAll.findViewById(R.id.lay_my_order_all_list_listview);
        mViewList = new ArrayList<>();
        //将要分页显示的View装入数组中
        mViewList.add(mLayToday);
        // List order sets the page indices (0 today, 1 all) that MyOnClickListener, setTextColor
        // and onPageSelected rely on.
        mViewList.add(mLayAll);
    }

    //实现两个文本框点切换不同的布局
    private void InitTextView() {
        mTvLeft.setOnClickListener(new MyOnClickListener(0));
        mTvRight.setOnClickListener(new MyOnClickListener(1));
    }

    //根据当前的pagerItem数量设置偏移量
    public void initCursorPos() {
        //获取cursor图片的宽度
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.my_order_img_flag).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        //获取分辨率宽度
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        //计算偏移量offset 每页宽度减去图片宽度后除2
        offset = (screenW / mViewList.size() - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        //将上述计算的偏移量应用到cursor动画的初始偏移量
        mCursor.setImageMatrix(matrix);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has to run before MyOnPageChangeListener is created below, because that listener
        // computes its field one from offset and bmpW when it is constructed.
        initCursorPos();
        InitTextView();
        setTextColor(0);
        // Both requests start at once and finish independently.
        getTodayOrderInfo();
        getAllOrderInfo();
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        //监听事件 通过滑动来切换layout
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        setOnLoading();
        //监听mSwipeToday
        mSwipeToday.setColorSchemeResources(R.color.nav_title_color, R.color.color_background);
        mSwipeToday.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeToday.setRefreshing(true);//显示OR关闭刷新
                getTodayOrderInfo();
            }
        });
        mSwipeAll.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a request runs. Resetting PageIndex to 1 makes
                // onPostExecute clear the old rows.
                if (!isTotalOrdle) {
                    PageIndex = 1;
                    mSwipeAll.setRefreshing(true);
                    getAllOrderInfo();
                }
            }
        });
    }

    /**
     * 设置文本颜色为默认
     * 并更改index对应的文本颜色
     *
     * @param index 所在页
     */
    private void setTextColor(int index) {
        // Both labels start as active, then the unselected one turns black. For example, index 0
        // leaves the left label active and the right one black.
        mTvLeft.setTextColor(getResources().getColor(R.color.color_active));
        mTvRight.setTextColor(getResources().getColor(R.color.color_active));
        switch (index) {
            case 0:
                mTvRight.setTextColor(getResources().getColor(R.color.color_black));
                break;
            case 1:
                mTvLeft.setTextColor(getResources().getColor(R.color.color_black));
                break;
            default:
                break;
        }
    }

    /**
     * 获取今日订单相关信息
     */
    private void getTodayOrderInfo() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BUID", GlobalData.getUserData("UnitID"));
        GetTodayList getInfo = new GetTodayList();
        mTodayTask = getInfo;
        getInfo.setPostData("oalapp_GetOrderByDay", postMap);
        try {
            // The URL is the base API URL plus "Order/API". If it is malformed, the spinner is
            // stopped because no task will run.
            getInfo.execute(new URL(GlobalData.linkApiUrl() + "Order/API"));
        } catch (MalformedURLException e) {
            mSwipeToday.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * 获取全部订单信息
     */
    private void getAllOrderInfo() {
        // Set before executing so refresh and bottom-load events are skipped until onPostExecute
        // clears it.
        isTotalOrdle = true;
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BUID", GlobalData.getUserData("UnitID"));
        postMap.put("PageIndex", "" + PageIndex);
        postMap.put("PageItems", "20");
        GetAllList getInfo = new GetAllList();
        mAllTask = getInfo;
        getInfo.setPostData("oalapp_GetOrderList", postMap);
        try {
            getInfo.execute(new URL(GlobalData.linkApiUrl() + "Order/API"));
        } catch (MalformedURLException e) {
            // Cleared because no task was started.
            isTotalOrdle = false;
            e.printStackTrace();
        }
    }

    /**
     * 设置加载事件
     */
    private void setOnLoading() {
        mSwipeAll.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mSwipeAll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // While a request runs the page is not advanced, but the loading indicator
                        // is still reset.
                        if (!isTotalOrdle) {
                            PageIndex++;
                            getAllOrderInfo();
                        }
                        mSwipeAll.setLoading(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // AsyncTask delivers onCancelled instead of onPostExecute after cancel, so these callbacks
        // do not touch views after destruction.
        if (mAllTask != null)
            mAllTask.cancel(true);
        if (mTodayTask != null)
            mTodayTask.cancel(true);
    }

    /**
     * 获全部单信息
     */
    class GetAllList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Whatever the outcome, the top spinner stops and the request guard is released.
            mSwipeAll.setRefreshing(false);
            isTotalOrdle = false;
            // Success needs both the task result and an ErrorCode of 0 from the base class.
            if (aBoolean && ErrorCode == 0) {
                // Page 1 means a refresh, so the accumulated rows are cleared first.
                if (PageIndex == 1) {
                    if (!mALLData.isEmpty())
                        mALLData.clear();
                    if (getXmlData().size() <= 0) {
                        // Notifying shows the cleared, empty list.
                        if (mAllAdapter != null)
                            mAllAdapter.notifyDataSetChanged();
                        mTvRight.setText("全部订单(0)");
                        mAllBg.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Shows the server's total count, capped at "99+". For example, 150 becomes
                    // "99+" and 42 stays 42.
                    mTvRight.setText("全部订单(" + (getTotalCount() > 99 ? "99+" : getTotalCount()) + ")");
                    mAllBg.setVisibility(View.GONE);
                } else {
                    // An empty later page stops bottom loading. PageIndex keeps its raised value.
                    if (getXmlData().size() <= 0) {
                        mSwipeAll.setBottomEnabled(false);
                        return;
                    }
                }
                // After appending, bottom loading stays enabled only while the total is a multiple
                // of 20. For example, 40 rows enables it and 47 disables it.
                mALLData.addAll(getXmlData());
                //设置底部是否可加载下页
                if (mALLData.size() % 20 > 0)
                    mSwipeAll.setBottomEnabled(false);
                else
                    mSwipeAll.setBottomEnabled(true);
                if (getActivity() != null) {
                    // The adapter is created once around mALLData. Later pages only need a notify.
                    if (mAllAdapter != null) {
                        mAllAdapter.notifyDataSetChanged();
                    } else {
                        mAllAdapter = new AdpMyOrderList(mALLData, getActivity());
                        mAllList.setAdapter(mAllAdapter);
                        mAllList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ID", ComFunc.Obj2Str(mALLData.get(position).get("ID")));
                                bundle.putString("Type", ComFunc.Obj2Str(mALLData.get(position).get("Type")));
                                ComActFun.nextAct4Flag(getActivity(), ActMyOrderDetail.class, bundle, null);
                            }
                        });
                    }
                }
            } else {
                // A failed later page rolls PageIndex back so the next bottom load retries that
                // page.
                if (PageIndex > 1)
                    PageIndex--;
                mTvRight.setText("全部订单(0)");
            }
        }
    }

    /**
     * 获今日订单信息
     */
    class GetTodayList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Today's list is not paged, so each success builds a new adapter over the returned
            // rows.
            mSwipeToday.setRefreshing(false);
            if (aBoolean && ErrorCode == 0) {
                if (getActivity() != null) {
                    if (getXmlData().size() <= 0)
                        mTodayBg.setVisibility(View.VISIBLE);
                    else
                        mTodayBg.setVisibility(View.GONE);
                    // The adapter and the click handler both read this task's getXmlData, so list
                    // positions match the rows.
                    mTodayAdapter = new AdpMyOrderList(getXmlData(), getActivity());
                    mTodayList.setAdapter(mTodayAdapter);
                    mTodayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", ComFunc.Obj2Str(getXmlData().get(position).get("ID")));
                            bundle.putString("Type", ComFunc.Obj2Str(getXmlData().get(position).get("Type")));
                            ComActFun.nextAct4Flag(getActivity(), ActMyOrderDetail.class, bundle, null);
                        }
                    });
                    // The left label shows the number of rows returned today.
                    mTvLeft.setText("今日订单" + "(" + getXmlData().size() + ")");
                }
            } else {
                mTvLeft.setText("今日订单(0)");
            }
        }
    }

    /**
     * ViewPager页面切换监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the two cursor positions: offset + bmpW + offset. For example, with
         * offset 220 and bmpW 100 it is 540, one page width. It is fixed when the listener is
         * constructed.
         */
        int one = offset * 2 + bmpW;//两个相邻页面的偏移量

        /**
         * 当新的页面被选中时调用
         * 参数为当前选择的位置编号
         */
        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            setTextColor(position);
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        // Slides the cursor from the second tab position back to the first.
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                case 1:
                    mTvRight.setTextColor(getResources().getColor(R.color.color_active));
                    mTvLeft.setTextColor(getResources().getColor(R.color.color_black));
                    if (currIndex == 0) {
                        // Slides the cursor from the first tab position to the second.
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    }
                    break;
                default:
                    break;
            }
            // Records the new page so the next selection knows where the cursor starts.
            currIndex = position;
            // Fill-after keeps the cursor at the end position after the animation.
            animation.setFillAfter(true); //TRUE:图片停在动画结束位置
            animation.setDuration(250); //每次动画（滑块）的滑动时间
            mCursor.startAnimation(animation); //在动画compontent开始动画
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * 头标点击监听 2个头标中的任意一个被点击时调用
     * setCurrentItem表示直接跳转至某一页
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // When the page changes, onPageSelected updates the label colours and moves the
            // cursor.
            mViewPager.setCurrentItem(index);
        }
    }
}
