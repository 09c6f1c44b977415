/*
 * Shows a two-tab message centre: a promotions list and a notifications list, held as two prebuilt
 * pages in a ViewPager. Tab clicks, page swipes, pull-to-refresh and load-more all go through
 * getDataList, which records the tab on the host activity and starts a paged request for that tab.
 * Each request posts UserID, PageIndex and PageItems to the same UserMessage/API endpoint and, on
 * success, replaces or extends the tab's list and rebinds its adapter. Both tabs share pageIndex
 * and the mAsyncFlag busy flag, so only one request runs at a time. Tapping an unread notification
 * first marks it read on the server, then opens the screen its OperTypeValue selects and lowers
 * the unread badge count.
 */
package com.belmevik.userapp.messagecentre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpFragNotificationList;
import com.belmevik.adapter.AdpFragPromotionList;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.ActCustTicket;
import com.belmevik.customer.ActInsuReceipt;
import com.belmevik.customer.newInsu.ActCustNewInsu;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.salesman.ActSaleInsuAlreadyExamine;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;
import com.belmevik.userapp.accidentExpert.ActAccExpert;
import com.belmevik.userapp.integralmall.ActIntegralMallMyIntegral;
import com.belmevik.userapp.mine.myAccount.ActMyAccount;
import com.belmevik.userapp.myorder.ActCustOrderDetails;
import com.belmevik.userapp.myorder.ActMyOrderDetail;
import com.belmevik.userapp.realNameAuthentication.ActAuthentication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs a host of type ActMessageCenter2: onAttach stores it, and onActivityCreated reads its
 * pageIndicator to pick the first tab.
 */
public class FragMessageList2 extends BaseFragment {

    private View                   view;
    /**
     * Set only when the host activity is an ActMessageCenter2; every request, toast and navigation
     * goes through it.
     */
    private ActMessageCenter2      mActivity;

    private RefreshLvLayout        mPromotionSwipeView;
    private RefreshLvLayout        mNotiSwipeView;

    private TextView               promotionTv;                      // 促销 Tab
    private TextView               notifactionTv;                    // 通知 Tab
    /**
     * Width in pixels of the underline bitmap, read in initCursorPos; it feeds both offset and the
     * page listener's step width.
     */
    public int                     bmpW                 = 0;
    /**
     * Left margin that centres the underline under one tab; see initCursorPos for a worked value.
     */
    private int                    offset               = 0;
    /**
     * Page the underline was last animated to, so onPageSelected knows which direction to slide.
     */
    private int                    currIndex            = 0;

    private ImageView              imgCursor;                        // 对应的滑块
    private ViewPager              mViewPager;
    private List<View>             mViewList;

    private ListView               promotionLv;
    private ImageView              promotionNoData;
    private ImageView              promotionNoNet;

    private ListView               notiLv;
    private ImageView              notiNoData;
    private ImageView              notiNoNet;

    // 异步任务标志位
    boolean                        mAsyncFlag;

    // 分页参数
    int                            pageIndex            = 1;
    /**
     * Page size sent as PageItems; pageIndex starts at 1 and is reset to 1 by every non-load-more
     * request on either tab.
     */
    int                            viewCount            = 20;

    /**
     * Replaced by the parsed result on refresh and appended to on load-more; also read by index
     * when a promotion row is clicked.
     */
    List<Map<String, Object>>      mPromotionList       = new ArrayList<Map<String, Object>>();
    /**
     * Kept as an ArrayList because setupNotiListView passes it directly to the notification
     * adapter.
     */
    ArrayList<Map<String, Object>> mNotiList            = new ArrayList<Map<String, Object>>();

    AdpFragPromotionList           mPromotionAdapter;
    AdpFragNotificationList        mNotificationAdapter;

    // 未读通知条数
    private int                    mNotiNoReadCount;

    /**
     * Serves the two views built in initLayout: instantiateItem adds the prebuilt view to the
     * pager and returns that same view as its key.
     */
    PagerAdapter                   pagerAdapter         = new PagerAdapter() {

                                                            @Override
                                                            public boolean isViewFromObject(View arg0, Object arg1) {
                                                                // Identity check works because instantiateItem
                                                                // returns the page view itself as the key object.
                                                                return arg0 == arg1;
                                                            }

                                                            @Override
                                                            public int getCount() {
                                                                return mViewList.size();
                                                            }

                                                            @Override
                                                            public void destroyItem(ViewGroup container, int position, Object object) {
                                                                // Only detaches the view; it stays in mViewList and
                                                                // is re-added the next time the pager needs that
                                                                // position.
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

        view = inflater.inflate(R.layout.frag_message_list_new, container, false);

        // initLayout must run before onActivityCreated, because initCursorPos divides by
        // mViewList.size() and the pager adapter reads mViewList.
        initView();
        initLayout();

        return view;
    }

    /** 初始化控件，绑定ID */
    private void initView() {

        promotionTv = (TextView) view.findViewById(R.id.frag_message_list_new_promotion);
        notifactionTv = (TextView) view.findViewById(R.id.frag_message_list_new_notifaction);
        imgCursor = (ImageView) view.findViewById(R.id.frag_message_list_new_img_cursor);

        mViewPager = (ViewPager) view.findViewById(R.id.frag_message_list_new_viewpager);
    }

    /** 初始化layout */
    private void initLayout() {

        // Both pages are inflated with a null parent because the ViewPager adds them later in
        // instantiateItem.
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // 促销 ViewPager对应的 ListView 视图
        View promotionView = inflater.inflate(R.layout.lay_message_list_new_promotion, null);

        mPromotionSwipeView = (RefreshLvLayout) promotionView.findViewById(R.id.frag_message_list_new_promotion_swipe);

        promotionNoData = (ImageView) promotionView.findViewById(R.id.frag_message_list_new_promotion_nodata);

        promotionNoNet = (ImageView) promotionView.findViewById(R.id.frag_message_list_new_promotion_disconnect);

        promotionLv = (ListView) promotionView.findViewById(R.id.frag_message_list_new_promotion_lv);

        // 通知 ViewPager对应的 ListView 视图
        View notiView = inflater.inflate(R.layout.lay_message_list_new_notifaction, null);

        mNotiSwipeView = (RefreshLvLayout) notiView.findViewById(R.id.frag_message_list_new_notifaction_swipe);

        notiNoData = (ImageView) notiView.findViewById(R.id.frag_message_list_new_notifaction_nodata);

        notiNoNet = (ImageView) notiView.findViewById(R.id.frag_message_list_new_notifaction_disconnect);

        notiLv = (ListView) notiView.findViewById(R.id.frag_message_list_new_notifaction_lv);

        // Order here sets the page index: promotions are page 0 and notifications page 1, matching
        // the 0/1 used by getDataList and the tab listeners.
        mViewList = new ArrayList<View>();
        mViewList.add(promotionView);
        mViewList.add(notiView);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the page listener is created, since that listener computes its step
        // width from offset and bmpW when it is constructed.
        initCursorPos();
        initTextViewListener();

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Restores the tab the host activity last recorded and loads its data; any value other
        // than 0 or 1 leaves the pager on page 0 with nothing loaded.
        initIndacator(mActivity.pageIndicator);

        // Refresh and load-more listeners are attached last, once both lists and the pager are
        // ready.
        setOnRefreshListener();
    }

    /**
     * Colours the tabs, moves the pager, then fetches the first page for that tab.
     */
    private void initIndacator(int pageIndicator) {
        if (pageIndicator == 0 || pageIndicator == 1) {

            setTextColor(pageIndicator);
            mViewPager.setCurrentItem(pageIndicator);

            getDataList(false, pageIndicator);
        }
    }

    /** 添加上下拉刷新监听操作 */
    private void setOnRefreshListener() {

        // 促销刷新
        mPromotionSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A request is already running, so the pull is dropped and the spinner hidden
                // instead of starting a second request.
                if (mAsyncFlag) {
                    mPromotionSwipeView.setRefreshing(false);
                    return;
                }
                // Cleared before fetching so that, if the request fails, the old rows are not
                // appended to by a later load-more.
                mPromotionList.clear();
                getDataList(false, 0);
            }
        });

        // 促销加载
        mPromotionSwipeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                // Work is posted to the swipe view so it runs on its message queue after the load
                // callback returns.
                mPromotionSwipeView.post(new Runnable() {

                    @Override
                    public void run() {
                        // pageIndex advances only when a request can actually start; otherwise
                        // GetPromotionDataList returns early and the page would be skipped. For
                        // example, with pageIndex 1 and no request running, this asks for page 2.
                        if (!mAsyncFlag && NetUtils.isConnected(mActivity)) {
                            pageIndex += 1;
                        }
                        getDataList(true, 0);
                        // Loading is cleared straight away; load-more requests never show the
                        // refresh spinner, so no later step hides it.
                        mPromotionSwipeView.setLoading(false);
                    }
                });
            }
        });

        // 通知刷新
        mNotiSwipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (mAsyncFlag) {
                    mNotiSwipeView.setRefreshing(false);
                    return;
                }
                mNotiList.clear();
                // Resets a position field on the host activity together with the list, so it does
                // not refer to rows of the old data.
                mActivity.curPosition = 0;
                getDataList(false, 1);
            }
        });

        // 通知加载
        mNotiSwipeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                mNotiSwipeView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Same gating as the promotion load-more, using the application context
                        // for the connectivity check.
                        if (!mAsyncFlag && NetUtils.isConnected(mActivity.getApplicationContext())) {
                            pageIndex += 1;
                        }
                        getDataList(true, 1);
                        mNotiSwipeView.setLoading(false);
                    }
                });
            }
        });
    }

    /** TextView 监听事件 */
    private void initTextViewListener() {
        // Indexes 0 and 1 are the page positions set up in initLayout.
        promotionTv.setOnClickListener(new MyOnClickListener(0));
        notifactionTv.setOnClickListener(new MyOnClickListener(1));
    }

    public void initCursorPos() {

        // 获取滑块图片宽度
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.common_underline_pic_normal).getWidth();

        // Screen width is taken from the default display metrics; both tabs are assumed to split
        // that width evenly.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 获取屏幕宽度
        int screenW = dm.widthPixels;

        // 计算滑块在每页标签中居中的偏移量
        offset = (screenW / mViewList.size() - bmpW) / 2;

        // The offset is applied as an image matrix translation, so the underline starts centred
        // under tab 0 without moving the ImageView itself.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);

        // 将初始偏移应用到滑块上
        imgCursor.setImageMatrix(matrix);
    }

    /**
     * Slides the underline between the two tabs and loads data for the newly selected page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance from one tab's underline to the next: offset*2 + bmpW equals screenW / 2. For
         * example, with a 1080 px screen and a 200 px bitmap, offset is (540 - 200) / 2 = 170, so
         * one = 170*2 + 200 = 540.
         */
        int               one = offset * 2 + bmpW;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stays null when the selected page equals currIndex, so no animation is started in
            // that case.
            Animation animation = null;

            // 位置改变时字体颜色也随滑块而改变
            setTextColor(position);
            switch (position) {
                case 0:
                    // Returning from page 1 slides the underline from one back to 0, the
                    // untranslated position.
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    break;
                case 1:
                    // Going to page 1 animates the underline to one, a full tab width.
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    }
                    break;
            }
            // Updated before starting the animation so the next selection compares against this
            // page.
            currIndex = position;
            if (animation != null) {
                // Fill-after keeps the underline where the animation ends; without it the view
                // would snap back to its layout position.
                animation.setFillAfter(true);
                animation.setDuration(250);
                imgCursor.startAnimation(animation);
            }

            // Each page change triggers a fresh first-page load; mAsyncFlag drops it if a request
            // is still running.
            getDataList(false, position);
        }

    }

    /**
     * Tab label click: moves the pager and loads that tab's first page.
     */
    class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // When this changes the page, the page-change listener also calls getDataList; the
            // second call returns early once the first request has set mAsyncFlag.
            mViewPager.setCurrentItem(index);

            // 加载对应页的数据
            getDataList(false, index);
        }
    }

    /** 滑动替换字体颜色 */
    private void setTextColor(int index) {

        // 先将两个标签恢复为同一颜色
        notifactionTv.setTextColor(getResources().getColor(R.color.color_active));
        // Both labels are first reset to color_active, then the one that is not selected is turned
        // black.
        promotionTv.setTextColor(getResources().getColor(R.color.color_active));

        // For index 0 the notification label goes black and promotions keep color_active; for
        // index 1 it is the other way round.
        switch (index) {
            case 0:
                notifactionTv.setTextColor(getResources().getColor(R.color.color_black));
                break;
            case 1:
                promotionTv.setTextColor(getResources().getColor(R.color.color_black));
                break;
        }
    }

    /** 加载数据  */
    private void getDataList(boolean isLoadMore, int pageIndicator) {

        // 记录分页状态
        mActivity.pageIndicator = pageIndicator;

        // Only 0 and 1 start a request; the page indicator is still stored for other values.
        switch (pageIndicator) {
            case 0:
                // 获取促销数据
                GetPromotionDataList(isLoadMore);
                break;
            case 1:
                // 获取通知数据
                GetNotifactionDataList(isLoadMore);
                break;
        }
    }

    /** 获取促销内容数据 */
    private void GetPromotionDataList(boolean loadMore) {

        // Busy guard: while any request from this fragment is in flight, this call does nothing.
        if (!mAsyncFlag) {
            // 网络状态是否连接
            if (!NetUtils.isConnected(mActivity)) {

                // Shows the disconnect image and a toast; the current list is left unchanged.
                promotionNoNet.setVisibility(View.VISIBLE);
                ToastUtil.showToast(mActivity, mNoNetwork);
            } else {
                promotionNoNet.setVisibility(View.GONE);

                // A refresh or tab change always restarts at page 1; load-more keeps the index
                // already advanced by its caller.
                if (!loadMore) {
                    pageIndex = 1;
                }

                Map<String, String> postMap = new HashMap<String, String>();
                postMap.put("UserID", GlobalData.getUserData("UserID"));
                postMap.put("PageIndex", String.format("%s", pageIndex));
                postMap.put("PageItems", String.format("%s", viewCount));

                // loadMore is passed through so the result handler knows whether to append or
                // replace.
                GetPromotionHttpData httpData = new GetPromotionHttpData(loadMore);
                httpData.setPostData("oalapp_UseraActionMessageList3", postMap);
                try {
                    httpData.execute(new URL(GlobalData.linkApiUrl() + "UserMessage/API"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // The task never starts in this case, so the busy flag and spinner are reset
                    // here.
                    mAsyncFlag = false;
                    mPromotionSwipeView.setRefreshing(false);
                }
            }
        }
    }

    /** 初始化促销ListView */
    private void setupPromotionListView() {

        // 显示ListView的数据
        if (mPromotionList.isEmpty()) {
            // Empty result shows the no-data image; the adapter and click listener are left as
            // they were.
            promotionNoData.setVisibility(View.VISIBLE);
        } else {
            promotionNoData.setVisibility(View.GONE);

            // Adapter is created once and attached through the swipe layout; later loads only
            // replace its data.
            if (mPromotionAdapter == null) {
                mPromotionAdapter = new AdpFragPromotionList(mActivity);
                mPromotionSwipeView.setAdapter(mPromotionAdapter);
            }

            // The cast relies on mPromotionList always holding an ArrayList, as the field
            // initialiser does.
            mPromotionAdapter.setDataList((ArrayList<Map<String, Object>>) mPromotionList);

            // The listener is re-attached on every load; it reads mPromotionList at click time, so
            // it sees the latest rows.
            promotionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle b = new Bundle();
                    // Opens the promotion's Url field in ActMessageItemH5.
                    b.putString("Url", ComFunc.Obj2Str(mPromotionList.get(position).get("Url")));
                    ComActFun.nextAct4Flag(mActivity, ActMessageItemH5.class, b, null);
                }
            });
        }
    }

    /** 获取通知数据 */
    private void GetNotifactionDataList(boolean loadMore) {

        // Same busy guard as the promotion request; both tabs share mAsyncFlag.
        if (!mAsyncFlag) {

            Log.i("FragMessageList", "" + mAsyncFlag);
            // Unlike the promotion tab, no toast is shown here; only the disconnect image appears.
            if (!NetUtils.isConnected(mActivity.getApplicationContext())) {

                notiNoNet.setVisibility(View.VISIBLE);
            } else {
                notiNoNet.setVisibility(View.GONE);

                // Resets paging for a non-load-more request, same as the promotion tab.
                if (!loadMore) {
                    pageIndex = 1;
                }

                Map<String, String> postMap = new HashMap<String, String>();
                postMap.put("UserID", GlobalData.getUserData("UserID"));
                postMap.put("PageIndex", String.valueOf(pageIndex));
                postMap.put("PageItems", String.valueOf(viewCount));

                // Separate task type so the result lands in mNotiList and the notification views.
                GetNotifactionHttpData httpData = new GetNotifactionHttpData(loadMore);
                httpData.setPostData("oalapp_UserMessageList3", postMap);
                try {
                    httpData.execute(new URL(GlobalData.linkApiUrl() + "UserMessage/API"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mAsyncFlag = false;
                    mNotiSwipeView.setRefreshing(false);
                }
            }
        }
    }

    /** 设置通知列表 */
    private void setupNotiListView() {

        // 显示ListView的数据
        if (mNotiList.isEmpty()) {
            // Empty result shows the no-data image and leaves the existing adapter contents
            // untouched.
            notiNoData.setVisibility(View.VISIBLE);
        } else {
            notiNoData.setVisibility(View.GONE);

            // Created on first data only, then reused; setDataList swaps in the current list on
            // each load.
            if (mNotificationAdapter == null) {
                mNotificationAdapter = new AdpFragNotificationList(mActivity);
                mNotiSwipeView.setAdapter(mNotificationAdapter);
            }

            mNotificationAdapter.setDataList(mNotiList);

            // Row taps go through modifyTitleColor so unread items are marked read before opening.
            notiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                    // 匹配通知的数据是否做过标记
                    modifyTitleColor(view, position);
                }
            });
        }
    }

    /** 通知列表 标记已读 */
    private void modifyTitleColor(View view, int position) {


        // Taps are ignored while any request is running, including a list load.
        if (!mAsyncFlag) {
            Map<String, Object> itemMap = mNotiList.get(position);
            // IsRead "1" means already read: navigate at once without a server call.
            if (TextUtils.equals(ComFunc.Obj2Str(itemMap.get("IsRead")), "1")) {

                // 已读则直接跳转
                targetOtherActivity(position);
            } else {

                // Unread item: asks the server to mark this ID read; navigation happens only if
                // that succeeds.
                Map<String, String> postMap = new HashMap<String, String>();
                postMap.put("UserID", GlobalData.getUserData("UserID"));
                postMap.put("ID", ComFunc.Obj2Str(itemMap.get("ID")));

                // The row position is kept so the result handler can open the same item and mark
                // it read locally.
                HttpModifyUserMessage httpModify = new HttpModifyUserMessage(position);
                httpModify.setPostData("oalapp_ModifyUserMessage3", postMap);
                try {
                    httpModify.execute(new URL(GlobalData.linkApiUrl() + "UserMessage/API"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 跳转到指定界面 */
    private void targetOtherActivity(int position) {

        // Reads routing fields from the tapped notification: OperTypeValue selects the screen,
        // OperTargetUser must be the current user, and OperTargetValue is the id handed on.
        Map<String, Object> itemMap = mNotiList.get(position);

        String operType = ComFunc.Obj2Str(itemMap.get("OperTypeValue"));
        String tarUser = ComFunc.Obj2Str(itemMap.get("OperTargetUser"));
        String bxID = ComFunc.Obj2Str(itemMap.get("OperTargetValue"));

        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // Every screen opened from here receives Notification=true in its extras.
        bundle.putBoolean("Notification", true);

        // NEW_TASK is added to every intent this method starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 判断消息的目标用户是否是本机用户
        if (!(TextUtils.equals(tarUser, GlobalData.getUserData("UserID")))) {
            // A notification addressed to another user opens nothing; the read mark made before
            // this call still stands.
            return;
        }

        // Both the type and the target value must be non-empty, even for types 8 and 10 that do
        // not pass the value on.
        if (TextUtils.isEmpty(operType) || TextUtils.isEmpty(bxID)) {
            return;
        }

        // Each case puts the target value under the key its screen is given here (ID, BxID, BxId,
        // AccID or state), so keep these spellings as they are. For example, type "2" with value
        // "123" opens ActSaleInsuAlreadyExamine with BxID "123".
        switch (operType) {

            // Type 1 also passes ACT_ACTIVE 2 and a fixed BXState of "7".
            case "1":
                bundle.putString("ID", bxID);
                bundle.putInt("ACT_ACTIVE", 2);
                bundle.putString("BXState", "7");
                intent.setClass(mActivity, ActCustNewInsu.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "2":
                bundle.putString("BxID", bxID);
                intent.setClass(mActivity, ActSaleInsuAlreadyExamine.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "3":
                // 订单消息，之后继续打开订单详情
                bundle.putString("ID", bxID);
                intent.setClass(mActivity, ActCustOrderDetails.class);
                intent.putExtras(bundle);
                startActivity(intent);
            case "4":
                bundle.putString("ID", bxID);
                intent.setClass(mActivity, ActMyOrderDetail.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "5":
                // Receipt screen gets the id under BxId.
                bundle.putString("BxId", bxID);
                intent.setClass(mActivity, ActInsuReceipt.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case "6":
                // 事故专家
                bundle.putString("AccID", bxID);
                bundle.putInt("ACT_ACTIVE", 2);
                intent.setClass(mActivity, ActAccExpert.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case "7":
                // 账户变动
                bundle.putString("AccID", bxID);
                intent.setClass(mActivity, ActMyAccount.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // Points change opens the points screen with only the Notification flag.
            case "8":
                // 积分变动
                intent.setClass(mActivity, ActIntegralMallMyIntegral.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case "9":
                // 实名认证
                Log.i("实名认证", bxID);
                // The target value is parsed as an int and passed as the state extra.
                bundle.putInt("state", Integer.valueOf(bxID));
                intent.setClass(mActivity, ActAuthentication.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // Ticket screen gets only the Notification flag.
            case "10":
                intent.setClass(mActivity, ActCustTicket.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /** 获取未读消息数量 */
    private void getNoReadNotiCount() {

        // 网络状态是否连接
        if (!NetUtils.isConnected(mActivity)) {
            // With no network the badge keeps its previous text.
            ToastUtil.showToast(mActivity, mNoNetwork);
        } else {
            // Only UserID is sent; the reply carries the unread count for the notification tab
            // label.
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("UserID", GlobalData.getUserData("UserID"));
            // This request does not check or set mAsyncFlag, so it can run alongside a list load.
            HttpNoReadNotiCount httpNoReadNotiCount = new HttpNoReadNotiCount();
            httpNoReadNotiCount.setPostData("oalapp_UserMessageNOReadSingle3", postMap);
            try {
                httpNoReadNotiCount.execute(new URL(GlobalData.linkApiUrl() + "UserMessage/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mAsyncFlag = false;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves mActivity unset.
        if (activity instanceof ActMessageCenter2) {
            mActivity = (ActMessageCenter2) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The unread badge is fetched each time the fragment starts, including on return from a
        // screen opened by a notification.
        getNoReadNotiCount();
    }

    // 获取促销的异步类
    private class GetPromotionHttpData extends GetItemsHttpData {

        /**
         * True means append to mPromotionList; false means replace it and show the refresh
         * spinner.
         */
        private boolean loadMore;

        public GetPromotionHttpData(boolean isLoadMore) {
            loadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request's work begins, so list requests started while it is pending
            // are dropped by the busy guard.
            mAsyncFlag = true;

            // Spinner only for refreshes; load-more uses the layout's own loading state.
            if (!loadMore) mPromotionSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared first, so a failed or error response still frees the guard.
            mAsyncFlag = false;

            if (!loadMore) mPromotionSwipeView.setRefreshing(false);
            // Any failure or non-zero ErrorCode leaves the list and views as they were.
            if (aBoolean && ErrorCode == 0) {
                if (loadMore) {
                    // Load-more appends the new page to the rows already shown.
                    mPromotionList.addAll(getXmlData());
                } else {
                    // A refresh replaces the field with the parsed list; the row click listener
                    // reads the field, so it sees the new list.
                    mPromotionList = getXmlData();
                }
                setupPromotionListView();
            }
        }
    }

    // 获取通知的异步类
    private class GetNotifactionHttpData extends GetItemsHttpData {

        private boolean loadMore;

        public GetNotifactionHttpData(boolean isLoadMore) {
            loadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mAsyncFlag = true;
            if (!loadMore) mNotiSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared before anything else, so later taps and loads are not blocked whatever the
            // result.
            mAsyncFlag = false;

            if (!loadMore) mNotiSwipeView.setRefreshing(false);

            if (aBoolean && ErrorCode == 0) {
                if (loadMore) {
                    mNotiList.addAll(getXmlData());
                } else {
                    // Replaces the list on refresh; the cast keeps the ArrayList type that
                    // setupNotiListView hands to the adapter.
                    mNotiList = (ArrayList<Map<String, Object>>) getXmlData();
                }

                setupNotiListView();
            }
        }
    }

    // 标记已读的异步类
    class HttpModifyUserMessage extends GetItemHttpData {

        /**
         * Row index captured when the tap happened; it indexes both mNotiList and the adapter's
         * data.
         */
        private int position;

        public HttpModifyUserMessage(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            // Blocks list loads and further taps until the mark-read reply arrives.
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlag = false;

            // Only a successful reply opens the screen and updates the badge; otherwise the item
            // stays unread.
            if (aBoolean && ErrorCode == 0) {
                // 跳转至指定界面
                targetOtherActivity(position);
                // Count never drops below zero even if the badge was not loaded yet.
                if (mNotiNoReadCount > 0) {
                    mNotiNoReadCount -= 1;
                }

                // Badge text: 0 shows "通知", 1 to 99 shows the number, 100 or more shows "99+". For
                // example, 5 becomes "通知(5)" and 120 becomes "通知(99+)".
                notifactionTv.setText(mNotiNoReadCount > 0 ? (mNotiNoReadCount < 100 ? "通知(" + mNotiNoReadCount + ")" : "通知(99+)") : "通知");

                // 该消息已读取
                mNotificationAdapter.mDatas.get(position).put("IsRead", "1");
                // Refreshes the rows so the tapped item shows as read and its next tap skips the
                // server call.
                mNotificationAdapter.notifyDataSetChanged();
            } else {

                // 网络状态是否连接
                if (!NetUtils.isConnected(mActivity)) {

                    ToastUtil.showToast(mActivity, mNoNetwork);
                }
            }
        }
    }

    // 获取未读消息数量
    class HttpNoReadNotiCount extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean && ErrorCode == 0) {
                // Stores the server's count so later mark-read replies can decrement it locally.
                mNotiNoReadCount = ComFunc.Obj2Int(getXmlData().get("NOReadCount"));
                // Same badge format as after marking an item read.
                notifactionTv.setText(mNotiNoReadCount > 0 ? (mNotiNoReadCount < 100 ? "通知(" + mNotiNoReadCount + ")" : "通知(99+)") : "通知");
            } else {
                // Any failure or error code shows a dialog with the server's ErrorInfo text.
                ComFunc.showTxtChkDlg(mActivity, "消息中心", ErrorInfo);
            }
        }
    }

}
