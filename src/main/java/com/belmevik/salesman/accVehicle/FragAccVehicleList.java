/*
 * Shows two paged, pull-to-refresh lists of records fetched from a remote API inside a ViewPager,
 * with two header labels and a cursor image that slides under the selected one. Header clicks,
 * page swipes, pull-down refresh and pull-up load all go through getDataList, which checks
 * connectivity, builds the POST parameters and starts an HttpAccVehicleData request. When that
 * request finishes, its onPostExecute fills mUnfinishedList or mFinishedList and calls
 * setupListView to build or refresh the adapter. mAsyncFlag is raised in onPreExecute and cleared
 * in onPostExecute, and while it is up getDataList ignores every call. The host must be
 * ActSalesAccVehicle, whose pageIndicator, curPosition and mAccVehicleId fields are read and
 * written here.
 */
package com.belmevik.salesman.accVehicle;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.belmevik.adapter.AdpAccVehicleList;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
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

public class FragAccVehicleList extends BaseFragment {
    View view;
    /**
     * Set only in onAttach. getDataList, setupListView and the click handlers all dereference it,
     * so they rely on the fragment already being attached.
     */
    ActSalesAccVehicle mActivity;
    private ViewPager mViewPager;//页卡内容
    private List<View> mViewList;// Tab页面列表
    private TextView unfinishedTv, finishedTv;// 页卡头标
    private ImageView accVehicleCursor;// 动画图片
    private ListView unfinishedLv, finishedLv;//我的送修单列表
    private ImageView unfinishedNoData, finishedNoData;//无数据提示
    private ImageView unfinishedNoNet, finishedNoNet;//无网络提示

    private BaseAdapter mAdapter;
    private BaseAdapter mUnfinishedAdapter, mFinishedAdapter;
    private RefreshLvLayout mUnfinishedSwipeView, mFinishedSwipeView;
    /**
     * True from onPreExecute until onPostExecute of the current request. It is shared by both
     * tabs, so a pull on one tab while the other is loading is dropped, not queued.
     */
    boolean mAsyncFlag;


    public int bmpW = 0;// 动画图片宽度
    /**
     * Computed in initCursorPos as the left margin that centres the cursor image within the first
     * tab's share of the screen width.
     */
    private int offset = 0; // 动画图片偏移量
    /**
     * Page the cursor currently sits under. onPageSelected compares it with the new page to decide
     * whether to animate.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * pageIndex is the last page (1-based) that loaded successfully, and both tabs share it.
     * viewCount is the page size sent as PageItems and also the limit for restoring a saved row.
     */
    int pageIndex = 1, viewCount = 20;

    /**
     * Both lists are changed in place by onPostExecute, which clears and refills them or appends
     * to them. setupListView then builds its adapter over, or notifies it about, this same list
     * object.
     */
    List<Map<String, Object>> mUnfinishedList = new ArrayList<Map<String, Object>>();//未完成送修单列表
    List<Map<String, Object>> mFinishedList = new ArrayList<Map<String, Object>>();//已完成送修单列表

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saveInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // itself. Both init methods must finish here, because onActivityCreated then uses
        // mViewList and the swipe views.
        view = inflater.inflate(R.layout.frag_sales_acc_vehicle_list, group, false);
        initView();
        initLayout();
        return view;
    }

    private void initView() {
        unfinishedTv = view.findViewById(R.id.frag_sales_acc_vehicle_unfinished);
        finishedTv = view.findViewById(R.id.frag_sales_acc_vehicle_finished);

        accVehicleCursor = view.findViewById(R.id.frag_sales_acc_vehicle_img_cursor);
        mViewPager = view.findViewById(R.id.frag_sals_acc_vehicle_viewpager);
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        //初始化未完成送修单列表
        View unfinishedView = inflater.inflate(R.layout.lay_acc_vehicle_list_unfinished, null);
        mUnfinishedSwipeView = unfinishedView.findViewById(R.id.frag_acc_vehicle_list_unfinished_swipe);
        unfinishedNoData = unfinishedView.findViewById(R.id.frag_acc_vehicle_list_unfinished_nodata);
        unfinishedNoNet = unfinishedView.findViewById(R.id.frag_acc_vehicle_list_unfinished_disconnect);
        unfinishedLv = unfinishedView.findViewById(R.id.frag_acc_vehicle_list_unfinished);
        //初始化已完成送修单列表
        View finishedView = inflater.inflate(R.layout.lay_acc_vehicle_list_finished, null);
        mFinishedSwipeView = finishedView.findViewById(R.id.frag_acc_vehicle_list_finished_swipe);
        finishedNoData = finishedView.findViewById(R.id.frag_acc_vehicle_list_finished_nodata);
        finishedNoNet = finishedView.findViewById(R.id.frag_acc_vehicle_list_finished_disconnect);
        finishedLv = finishedView.findViewById(R.id.frag_acc_vehicle_list_finished);

        // Order matters. Position 0 is the unfinished page and position 1 the finished page,
        // matching the index argument used by getDataList, setupListView and the click listeners.
        mViewList = new ArrayList<View>();
        // 为mViewList赋值
        mViewList.add(unfinishedView);
        mViewList.add(finishedView);

    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // initCursorPos divides by mViewList.size(), so it depends on initLayout having already
        // filled the list during onCreateView.
        initCursorPos();// 动画图片偏移量初始化
        initTextView();
        mViewPager.setAdapter(pagerAdapter);
        // The listener is created after initCursorPos, so its width field is computed from the
        // final offset and bmpW.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Reopens the tab the activity last recorded. For example, 1 selects the second page and
        // loads its first page. Any value other than 0 or 1 leaves the pager on its default page
        // and loads nothing here.
        initIndacator(mActivity.pageIndicator);
        setOnRefreshListener();
    }

    private void initIndacator(int pageIndicator) {
        if (pageIndicator == 0 || pageIndicator == 1) {
            // 设置头标文字颜色
            setTextColor(pageIndicator);
            //设置当前页面
            mViewPager.setCurrentItem(pageIndicator);
            getDataList(false, pageIndicator);
        }
    }

    private void setOnRefreshListener() {
        //下拉刷新
        mUnfinishedSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a pull-down on the first tab, setupListView sees 0, which is not -1 and is
                // below viewCount, and scrolls back to the top row.
                mActivity.curPosition = 0;//重新刷新,当前索引为0
                getDataList(false, 0);
            }
        });
        //上拉加载
        mUnfinishedSwipeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mUnfinishedSwipeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Advanced only when the next page has loaded. getDataList puts it back to
                        // 1 for a refresh.
                        getDataList(true, 0);
                        // getDataList only starts the request and returns, so the load footer is
                        // cleared at once rather than when the data arrives.
                        mUnfinishedSwipeView.setLoading(false);
                    }
                });
            }
        });

        //下拉刷新
        mFinishedSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The second tab leaves curPosition as it is, and setupListView restores a saved
                // row only for the first tab.
                getDataList(false, 1);
            }
        });
        //上拉加载
        mFinishedSwipeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mFinishedSwipeView.post(new Runnable() {
                    @Override
                    public void run() {
                        getDataList(true, 1);
                        mFinishedSwipeView.setLoading(false);
                    }
                });
            }
        });
    }

    /**
     * 从网络获取数据
     */
    private void getDataList(boolean loadMore, int index) {
        //异步耗时方式防止加载正在进行中，重复加载
        if (!mAsyncFlag) {
            // Recorded even when the network is down, so initIndacator reopens this tab next time.
            // A call made while a request is running is dropped entirely: no tab change, no
            // spinner reset and no page change.
            mActivity.pageIndicator = index;
            //判断网络是否连接
            boolean bIsConnected = NetUtils.isConnected(mActivity.getApplicationContext());
            // Without a connection the no-network image is shown and the spinner stopped; the list
            // contents are left as they are.
            if (!bIsConnected) {
                if (index == 0) {
                    unfinishedNoNet.setVisibility(View.VISIBLE);
                    mUnfinishedSwipeView.setRefreshing(false);
                } else if (index == 1) {
                    finishedNoNet.setVisibility(View.VISIBLE);
                    mFinishedSwipeView.setRefreshing(false);
                }
            } else {
                if (index == 0) {
                    unfinishedNoNet.setVisibility(View.GONE);
                } else if (index == 1) {
                    finishedNoNet.setVisibility(View.GONE);
                }
                //刷新时重置页数
                if (!loadMore) {
                    // Worked example: after a refresh pageIndex is 1 and page 1 is requested. A
                    // load-more then sends 2, and pageIndex becomes 2 only once onPostExecute
                    // succeeds, so a failed load-more asks for page 2 again.
                    pageIndex = 1;
                }
                Map<String, String> postMap = new HashMap<String, String>();
                postMap.put("BUID", GlobalData.getUserData("UnitID"));
                // Type is the tab index plus one: tab 0 sends "1" and tab 1 sends "2".
                postMap.put("Type", "" + (index + 1));
                postMap.put("PageIndex", String.valueOf(loadMore ? pageIndex + 1 : pageIndex));
                postMap.put("PageItems", String.valueOf(viewCount));

                // The task keeps loadMore and index so onPostExecute knows which list to fill and
                // whether to append or replace.
                HttpAccVehicleData accVehicleData = new HttpAccVehicleData(loadMore, index);
                accVehicleData.setPostData("oalapp_DsCaseListByBuID3", postMap);
                try {
                    // new URL throws before execute is called, so onPreExecute never runs. That is
                    // why the catch below clears the flag and the spinner itself.
                    accVehicleData.execute(new URL(GlobalData.linkApiUrl() + "DsCaseInfo/API"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mAsyncFlag = false;
                    if (index == 0) {
                        mUnfinishedSwipeView.setRefreshing(false);
                    } else if (index == 1) {
                        mFinishedSwipeView.setRefreshing(false);
                    }
                }
            }
        }
    }

    /**
     * 设置适配器，监听列表点击事件
     *
     * @param loadMore true - 加载更多
     * @param index    对应的列表类型: 0 - 未完成列表 1 - 已完成列表
     */
    private void setupListView(boolean loadMore, final int index) {
        // Called only from a successful onPostExecute, after the matching list has been updated.
        switch (index) {
            case 0:
                // A refresh that returns nothing shows the no-data image and updates any existing
                // adapter. A new adapter is built only over a non-empty list.
                if (!loadMore || mUnfinishedAdapter == null) {
                    if (mUnfinishedList.isEmpty()) {
                        unfinishedNoData.setVisibility(View.VISIBLE);
                        if (mUnfinishedAdapter != null) {
                            mUnfinishedAdapter.notifyDataSetChanged();
                        }
                    } else {
                        unfinishedNoData.setVisibility(View.GONE);
                        mAdapter = new AdpAccVehicleList(mUnfinishedList, mActivity);
                        mUnfinishedAdapter = mAdapter;
                        mUnfinishedSwipeView.setAdapter(mAdapter);
                    }
                } else {
                    mUnfinishedAdapter.notifyDataSetChanged();
                }

                // -1 means no row is saved. The row is restored only after a refresh, which
                // reloads just the first page, and only if it lies within that page. For example,
                // 5 is selected, while 25 is skipped because 25 is not below 20.
                if (mActivity.curPosition != -1) {
                    if (!loadMore && mActivity.curPosition < viewCount) {
                        unfinishedLv.setSelection(mActivity.curPosition);
                    }
                }
                //点击事件
                unfinishedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The id and position are stored before the state is checked. For a state
                        // outside 2, 4, 5, 6 and 7 they are still stored, but no toast appears and
                        // the view does not switch.
                        mActivity.mAccVehicleId = ComFunc.Obj2Str(mUnfinishedList.get(position).get("cl_ID"));
                        mActivity.curPosition = position;//记录当前位置
                        // 状态 5 已拒绝；状态 2 4 6 7 可以进入
                        switch (ComFunc.Obj2Str(mUnfinishedList.get(position).get("cl_State"))) {
                            case "5":
                                ToastUtil.showToast(mActivity, "该事故车已被拒绝");//已拒绝状态，弹出提示信息
                                break;
                            case "2":
                            case "4":
                            case "6":
                            case "7":
                                //切换视图类型
                                mActivity.switchViewType(1);
                                break;
                        }
                    }
                });
                break;
            case 1:
                // Follows the same adapter rules as the first tab, but no saved row is restored
                // here.
                if (!loadMore || mFinishedAdapter == null) {
                    if (mFinishedList.isEmpty()) {
                        finishedNoData.setVisibility(View.VISIBLE);
                        if (mFinishedAdapter != null) {
                            mFinishedAdapter.notifyDataSetChanged();
                        }
                    } else {
                        finishedNoData.setVisibility(View.GONE);
                        mAdapter = new AdpAccVehicleList(mFinishedList, mActivity);
                        mFinishedAdapter = mAdapter;
                        mFinishedSwipeView.setAdapter(mAdapter);
                    }
                } else {
                    mFinishedAdapter.notifyDataSetChanged();
                }

                //点击事件
                finishedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike the first tab, no position is saved here, so curPosition keeps
                        // whatever value it had before.
                        mActivity.mAccVehicleId = ComFunc.Obj2Str(mFinishedList.get(position).get("cl_ID"));
                        // 状态 5 已拒绝；状态 2 4 6 7 可以进入
                        switch (ComFunc.Obj2Str(mFinishedList.get(position).get("cl_State"))) {
                            case "5":
                                ToastUtil.showToast(mActivity, "该事故车已被拒绝");//已拒绝状态，弹出提示信息
                                break;
                            case "2":
                            case "4":
                            case "6":
                            case "7":
                                //切换视图类型
                                mActivity.switchViewType(1);
                                break;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 初始化头标
     */
    private void initTextView() {
        // Each label carries the page index it selects, and that index is also passed to
        // getDataList.
        unfinishedTv.setOnClickListener(new MyOnClickListener(0));
        finishedTv.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    public void initCursorPos() {
        // 获取图片宽度
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.my_order_img_flag).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Worked example: with a screen 1080 px wide, two pages and an image 60 px wide, offset is
        // (540 − 60) / 2 = 240, so the image sits centred in the left half.
        offset = (screenW / mViewList.size() - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        accVehicleCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 设置头标文字颜色
     *
     * @param index 当前选中项
     */
    private void setTextColor(int index) {
        // 设置字体颜色
        unfinishedTv.setTextColor(getResources().getColor(R.color.color_active));
        finishedTv.setTextColor(getResources().getColor(R.color.color_active));
        // 设置选中项头标文字颜色
        switch (index) {
            case 0:
                finishedTv.setTextColor(getResources().getColor(R.color.color_black));
                break;
            case 1:
                unfinishedTv.setTextColor(getResources().getColor(R.color.color_black));
                break;
            default:
                break;
        }
    }


    /**
     * The pages are the two views built in initLayout. instantiateItem returns the view itself as
     * the key, and isViewFromObject matches that key by identity.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View pageView, Object object) {
            return pageView == object;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }
    };


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * offset * 2 + bmpW equals the width of one tab slot. With the numbers above, 240 * 2 + 60
         * = 540, which is half of 1080. Each TranslateAnimation moves between positions relative
         * to the cursor view's laid-out position.
         */
        int one = offset * 2 + bmpW;

        @Override
        public void onPageSelected(int i) {
            Animation animation = null;
            setTextColor(i);
            switch (i) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                case 1:
                    finishedTv.setTextColor(getResources().getColor(R.color.color_active));
                    unfinishedTv.setTextColor(getResources().getColor(R.color.color_black));
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    }
                    break;
            }
            // Updated before the animation starts, so the next selection is compared against this
            // page.
            currIndex = i;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(250);
            accVehicleCursor.startAnimation(animation);
            // Every page change reloads the newly shown tab from page 1, unless a request is
            // already running.
            getDataList(false, i);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        mActivity = (ActSalesAccVehicle) activity;

    }

    /**
     * One instance is created per request, holding the mode and the tab it was started for.
     */
    class HttpAccVehicleData extends GetItemsHttpData {
        boolean loadMore;
        int index;

        public HttpAccVehicleData(boolean loadMore, int index) {
            this.loadMore = loadMore;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The flag is raised here rather than in getDataList. Only a refresh shows a spinner;
            // a load-more request does not.
            mAsyncFlag = true;
            if (!loadMore) {
                if (index == 0) {
                    mUnfinishedSwipeView.setRefreshing(true);
                } else if (index == 1) {
                    mFinishedSwipeView.setRefreshing(true);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlag = false;
            // Both spinners stop, including one started by a pull that was ignored meanwhile.
            mUnfinishedSwipeView.setRefreshing(false);
            mFinishedSwipeView.setRefreshing(false);

            // Only a true result with ErrorCode 0 changes anything. Otherwise the lists, pageIndex
            // and adapters stay as they were, and only the spinners stop.
            if (aBoolean && ErrorCode == 0) {
                if (loadMore) {
                    pageIndex += 1;
                }
                if (index == 0) {
                    if (loadMore) {
                        mUnfinishedList.addAll(getXmlData());
                    } else {
                        // A refresh replaces the tab's rows, while a load-more appends the new
                        // page after the rows already shown.
                        mUnfinishedList.clear();
                        mUnfinishedList.addAll(getXmlData());
                    }
                } else if (index == 1) {
                    if (loadMore) {
                        mFinishedList.addAll(getXmlData());
                    } else {
                        mFinishedList.clear();
                        mFinishedList.addAll(getXmlData());
                    }
                }
                // Runs even when the reply is empty. After a refresh that shows the no-data image;
                // after a load-more it only notifies the adapter.
                setupListView(loadMore, index);
            }
        }
    }

    /**
     * 头标点击监听
     */
    class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // The loader below is called directly, so clicking the label of the page already shown
            // still reloads it from page 1.
            mViewPager.setCurrentItem(index);
            getDataList(false, index);
        }
    }
}
