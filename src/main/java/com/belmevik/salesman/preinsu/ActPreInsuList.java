/*
 * Shows a paged list of insurance applications fetched from a server. The list can be filtered by
 * insurer, state or date through a popup, or by free text from a search title fragment. onCreate
 * reads cached filter options from shared preferences and fetches them again when the cache is
 * missing or was saved on an earlier day, then builds the views, the popup and the first page.
 * Each filter change, search, pull-to-refresh or load-more updates the filter strings and
 * PageIndex, then calls getBXListData, whose callback replaces or extends mListData and rebinds
 * the adapter. Tapping a row opens a detail screen and records that row's state, which onRestart
 * checks to decide whether to reload page one.
 */
package com.belmevik.salesman.preinsu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmevik.adapter.AdpNewPreInsuList;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragGeneralSearch;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSaleInsuAlreadyExamine;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投保单列表
 */
public class ActPreInsuList extends BaseActivity implements View.OnClickListener {

    /**
     * Three header cells for insurer, state and date. Each has an arrow image and a label that
     * shows the chosen option or its default title. mRlayBg is the background whose drawable
     * signals an empty list, no search results or a network failure.
     */
    private RelativeLayout mRlayBg;
    private RelativeLayout mRlayBX;
    private RelativeLayout mRlayState;
    private RelativeLayout mRlayTime;
    private ImageView mImgBX;
    private ImageView mImgState;
    private ImageView mImgTime;
    private TextView mTextBX;
    private TextView mTextState;
    private TextView mTextTime;
    //列表控件
    private RefreshLvLayout mSwipeview;
    //列表
    private ListView mListview;
    //标头变量
    private static final int IMG_BX_SRC = 0;
    private static final int IMG_STATE_SRC = 1;
    private static final int IMG_TIME_SRC = 2;
    //标头变量
    int mFlag = -1;
    //弹出框控件
    private PopupWindow popupWindow;
    //弹出框
    private View popupWindowView;
    //获取屏幕高度
    int screenHeight = -1;
    //页数
    int PageIndex = 1;
    /**
     * State of the last row opened. onRestart reloads page one only when it is "7" or "1", then
     * clears it.
     */
    String intoActState = "";
    //适配器
    BaseAdapter mAdpter;
    //根据条件查询
    String mStrBXGS = "";
    /**
     * Filter values sent to the server, where an empty string means no filter on that field. The
     * popup sets the first three and the search box sets mStrExtendValue; each path clears the
     * values the other one set.
     */
    String mStrBXState = "";
    String mStrEndTime = "";
    String mStrExtendValue = "";

    /**
     * Set in onCreate and used by the popup adapter and the preference helpers.
     */
    Context mContext;
    //数据
    List<Map<String, Object>> mListData = new ArrayList<>();
    //配置筛选内容
    List<Map<String, String>> mData = new ArrayList<>();
    //索引数据
    List<Map<String, String>> mSearchData;
    //停留位置
    int stop_position;
    //搜索标题栏
    FragGeneralSearch mFrag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pre_insu_list);
        // Reports app start to the push service agent.
        PushAgent.getInstance(this).onAppStart();
        mContext = this;
        // Cached filter options and the day they were fetched, read from shared preferences. Each
        // list is empty when nothing was stored or the stored text failed to parse.
        List<Map<String, String>> tempTimeList = getInfo(this, "time");
        mSearchData = getInfo(this, "SearchData");
        // If either list is empty, a fetch starts. The fetch is asynchronous, so mSearchData can
        // still be empty when the popup first opens, and the popup then shows only the "all" row.
        if (tempTimeList.isEmpty() || mSearchData.isEmpty()) {
            getSearchIndex();
        } else {
            String nowTime = getDate();
            String LastTime = tempTimeList.get(0).get("Time");
            //日期变化后重新获取索引
            if (nowTime.compareTo(LastTime) > 0) {
                getSearchIndex();
            }
        }
        // The order matters: setupView finds views used by later steps, setFragTitle creates mFrag
        // before setSearch attaches listeners to it, and setupPop measures the screen and builds
        // the popup before any header can be clicked.
        setupView();
        setFragTitle();
        setupPop();
        getBXListData();
        setSearch();
    }

    private String getDate() {
        Date now = new Date();
        // Day-resolution stamp, saved alongside the cached options and compared in onCreate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String nowTime = dateFormat.format(now);
        return nowTime;
    }

    private void setFragTitle() {
        mFrag = new FragGeneralSearch();
        // The back arrow in the search title does the same as the hardware back key.
        mFrag.setBackImageListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrv();
            }
        });
        ComFunc.setupFragment(this, R.id.act_pre_insu_list_flay, mFrag);
    }

    private void setupView() {
        mSwipeview = (RefreshLvLayout) findViewById(R.id.act_pre_insu_list_swipe);
        mListview = (ListView) findViewById(R.id.act_pre_insu_list_listview);
        mRlayBg = (RelativeLayout) findViewById(R.id.act_pre_insu_list_rlay);
        mRlayBX = (RelativeLayout) findViewById(R.id.act_pre_insu_list_rlay_bx);
        mRlayState = (RelativeLayout) findViewById(R.id.act_pre_insu_list_rlay_state);
        mRlayTime = (RelativeLayout) findViewById(R.id.act_pre_insu_list_rlay_time);
        mImgBX = (ImageView) findViewById(R.id.act_pre_insu_list_img_bx);
        mImgState = (ImageView) findViewById(R.id.act_pre_insu_list_img_state);
        mImgTime = (ImageView) findViewById(R.id.act_pre_insu_list_img_time);
        mTextBX = (TextView) findViewById(R.id.act_pre_insu_list_tv_bx);
        mTextState = (TextView) findViewById(R.id.act_pre_insu_list_tv_state);
        mTextTime = (TextView) findViewById(R.id.act_pre_insu_list_tv_time);

        // The header cells route to onClick, which opens the popup for the cell tapped.
        if (mRlayBX != null) {
            mRlayBX.setOnClickListener(this);
        }
        if (mRlayState != null) {
            mRlayState.setOnClickListener(this);
        }
        if (mRlayTime != null) {
            mRlayTime.setOnClickListener(this);
        }
        if (mSwipeview != null) {
            mSwipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a network connection, the spinner stops at once and no request is
                    // made.
                    if (!NetUtils.isConnected(ActPreInsuList.this)) {
                        ToastUtil.showToast(ActPreInsuList.this, mNoNetwork);
                        mSwipeview.setRefreshing(false);
                    } else {
                        // Shows the network image until the response arrives. A successful
                        // page-one load replaces it with the empty-list, no-results or plain
                        // background; a failure keeps it.
                        mRlayBg.setBackgroundResource(R.drawable.img_no_network);
                        // Pull-to-refresh restarts at page one, so onSuccess clears the list
                        // before adding rows.
                        PageIndex = 1;
                        getBXListData();
                    }
                }
            });
            mSwipeview.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Load-more waits 500 ms before fetching the next page.
                    mSwipeview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!NetUtils.isConnected(ActPreInsuList.this)) {
                                ToastUtil.showToast(ActPreInsuList.this, mNoNetwork);
                                mSwipeview.setLoading(false);
                            } else {
                                // Advances the page; onSuccess appends the new rows and scrolls to
                                // the first of them. The loading flag is cleared right after the
                                // request is queued, not when it finishes.
                                PageIndex++;
                                getBXListData();
                                mSwipeview.setLoading(false);
                            }
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Restores the default header titles when a search or a search clear drops the popup filters.
     */
    private void setupTextData() {
        mTextBX.setText("保险公司");
        mTextState.setText("保险状态");
        mTextTime.setText("保险日期");
    }

    private void setSearch() {
        mFrag.setSearchTextListener(new FragGeneralSearch.SimpleSearchListener() {
            @Override
            public void run(String data) {
                // Empty text is ignored here; clearing the search goes through the clear listener
                // below.
                if (!TextUtils.isEmpty(data)) {
                    if (!NetUtils.isConnected(ActPreInsuList.this)) {
                        ToastUtil.showToast(ActPreInsuList.this, mNoNetwork);
                    } else {
                        mRlayBg.setBackgroundResource(R.drawable.img_no_network);
                        PageIndex = 1;
                        // A text search replaces any popup filters, so insurer, state and date
                        // choices are dropped.
                        mStrBXGS = "";
                        mStrBXState = "";
                        mStrEndTime = "";
                        mStrExtendValue = data;
                        setupTextData();
                        getBXListData();
                    }
                }
            }
        });
        mFrag.setSearchTextClearListener(new FragGeneralSearch.SimpleSearchClearListener() {
            @Override
            public void run() {
                // Drops every filter and reloads page one of the unfiltered list.
                PageIndex = 1;
                mStrBXGS = "";
                mStrBXState = "";
                mStrEndTime = "";
                mStrExtendValue = "";
                setupTextData();
                getBXListData();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only rows in state "7" or "1" trigger a reload on return. The value is cleared so later
        // restarts do not reload again.
        if (intoActState.equals("7") || intoActState.equals("1")) {
            intoActState = "";
            PageIndex = 1;
            getBXListData();
        }
    }

    @Override
    public void onClick(View v) {
        // Opening any filter clears the search box and its value, which keeps popup filters and
        // text search from being applied together.
        mFrag.setText("");
        mStrExtendValue = "";
        switch (v.getId()) {
            case R.id.act_pre_insu_list_rlay_bx:
                // mFlag must be set before setSelectData, which uses it to pick the option group
                // and the row-click handling.
                mFlag = IMG_BX_SRC;
                setSelectData();
                // The arrow points up while the popup is open; the item click or setupImgFlag
                // points it back down.
                mImgBX.setImageResource(R.drawable.preinsu_img_up);
                popupWindow.showAtLocation(mTextBX, Gravity.CENTER, 0, 0);
                break;

            case R.id.act_pre_insu_list_rlay_state:
                mFlag = IMG_STATE_SRC;
                setSelectData();
                mImgState.setImageResource(R.drawable.preinsu_img_up);
                popupWindow.showAtLocation(mTextState, Gravity.CENTER, 0, 0);
                break;

            case R.id.act_pre_insu_list_rlay_time:
                mFlag = IMG_TIME_SRC;
                setSelectData();
                mImgTime.setImageResource(R.drawable.preinsu_img_up);
                popupWindow.showAtLocation(mTextTime, Gravity.CENTER, 0, 0);
                break;
            default:
                mFlag = -1;
                break;
        }
        // Dims the window behind the popup; the dismiss listener restores full opacity.
        setWindowBackground(0.7f);
    }

    private void setupPop() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Screen height in pixels, used to cap the popup list at two thirds of the screen.
        screenHeight = point.y;
        //加载弹出框的布局
        popupWindowView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_new_preinsu_list, null);
        // The popup is focusable and spans the screen width. Its height follows its content, and
        // setSelectData sizes the inner scroll view.
        popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, whether from an item click or a backdrop tap, to reset the
        // arrows and the dimming.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setupImgFlag();
                setWindowBackground(1.0f);
            }
        });
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popupAnimation);
    }

    private void setSelectData() {
        // Rebuilt each time the popup opens. Row 0 is always "all" (全部), followed by the cached
        // options whose parentcode matches the header's group.
        mData.clear();
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("itemname", "全部");
        mData.add(tempMap);
        switch (mFlag) {
            case IMG_BX_SRC:
                getmData("BaoXianGongSi");
                break;
            case IMG_STATE_SRC:
                getmData("dfcm_bxstate");
                break;
            case IMG_TIME_SRC:
                getmData("dfcm_bxDataQuery");
                break;
        }
        //让弹出框消失
        RelativeLayout rlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_new_preinsu_list_rlay);
        float scale = mContext.getResources().getDisplayMetrics().density;
        ScrollView scrollView = (ScrollView) popupWindowView.findViewById(R.id.pop_new_preinsu_list_scrollview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Each row is estimated at 60 dp converted to pixels, and the cap uses integer division
        // first. Example: at density 2 a row is 120.5 px; with screenHeight 1920 the cap is
        // 1920/3*2 = 1280. Eleven rows (1325.5 px) get a fixed 1280 px scroll area, while ten rows
        // (1205 px) wrap their content.
        if ((60 * scale + 0.5f) * mData.size() > (screenHeight / 3 * 2)) {
            params.height = screenHeight / 3 * 2;
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(params);
        // Tapping the popup's backdrop closes it without changing any filter.
        rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupImgFlag();
                // mFlag is reset before dismiss, so setupImgFlag in the dismiss listener takes its
                // default branch and resets all three arrows.
                mFlag = -1;
                popupWindow.dismiss();
            }
        });
        //获取布局listview
        ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_new_preinsu_list_listview);
        // 配置适配器
        PopAdapter adapter = new PopAdapter();
        // A new adapter over mData is set each time the popup opens, so it shows the freshly built
        // options.
        listView.setAdapter(adapter);
        //设置监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly. Row 0 is the "all" entry, which clears that
                // filter and restores the header's default title.
                Map<String, String> Map1 = mData.get(position);
                // Any other row sets the filter to the option's itemvalue and shows its itemname
                // in the header.
                String tempStr = ComFunc.Obj2Str(Map1.get("itemvalue"));
                String tempName = ComFunc.Obj2Str(Map1.get("itemname"));
                switch (mFlag) {
                    case IMG_BX_SRC:
                        if (position == 0) {
                            mTextBX.setText("保险公司");
                            mStrBXGS = "";
                        } else {
                            mStrBXGS = tempStr;
                            mTextBX.setText(tempName);
                        }
                        mImgBX.setImageResource(R.drawable.preinsu_img_below);
                        break;
                    case IMG_STATE_SRC:
                        if (position == 0) {
                            mTextState.setText("保险状态");
                            mStrBXState = "";
                        } else {
                            mStrBXState = tempStr;
                            mTextState.setText(tempName);
                        }
                        mImgState.setImageResource(R.drawable.preinsu_img_below);
                        break;
                    case IMG_TIME_SRC:
                        if (position == 0) {
                            mTextTime.setText("保险日期");
                            mStrEndTime = "";
                        } else {
                            mStrEndTime = tempStr;
                            mTextTime.setText(tempName);
                        }
                        mImgTime.setImageResource(R.drawable.preinsu_img_below);
                        break;
                }
                // Any choice restarts at page one. The dismiss listener then runs while mFlag
                // still names this header, so only its arrow is reset.
                PageIndex = 1;
                popupWindow.dismiss();
                getBXListData();
            }
        });
    }

    /**
     * Points the arrows back down: only the active header's arrow when mFlag names one, otherwise
     * all three.
     */
    private void setupImgFlag() {
        switch (mFlag) {
            case IMG_BX_SRC:
                mImgBX.setImageResource(R.drawable.preinsu_img_below);
                break;
            case IMG_STATE_SRC:
                mImgState.setImageResource(R.drawable.preinsu_img_below);
                break;
            case IMG_TIME_SRC:
                mImgTime.setImageResource(R.drawable.preinsu_img_below);
                break;
            default:
                mImgBX.setImageResource(R.drawable.preinsu_img_below);
                mImgState.setImageResource(R.drawable.preinsu_img_below);
                mImgTime.setImageResource(R.drawable.preinsu_img_below);
                break;
        }
    }

    private void getmData(String key) {
        // Copies only itemname and itemvalue from each cached option whose parentcode equals the
        // key, in cache order. With no matches, only the "all" row remains.
        for (Map<String, String> map : mSearchData) {
            if (TextUtils.equals(map.get("parentcode"), key)) {
                Map<String, String> Map1 = new HashMap<>();
                Map1.put("itemname", map.get("itemname"));
                Map1.put("itemvalue", map.get("itemvalue"));
                mData.add(Map1);
            }
        }
    }

    /**
     * 获取投保单列表
     */
    private void getBXListData() {
        // Reset so a page-one load scrolls to the top; onSuccess sets it to the old list size for
        // later pages.
        stop_position = 0;
        Map<String, String> postMap = new HashMap<>();
        String AUID = "";
        // AUID carries the user ID only when the role is empty or "cz" and is sent empty for any
        // other role. PUID always carries the user ID.
        if (TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
            AUID = GlobalData.getUserData("UserID");
        }
        postMap.put("PUID", GlobalData.getUserData("UserID"));
        postMap.put("AUID", AUID);
        postMap.put("BXGS", mStrBXGS);
        postMap.put("BXState", mStrBXState);
        postMap.put("EndTime", mStrEndTime);
        postMap.put("ExtendValue", mStrExtendValue);
        postMap.put("PageIndex", "" + PageIndex);
        // The page size of 20 is also the divisor onSuccess uses to decide whether more pages may
        // exist.
        postMap.put("PageItems", "20");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_BxListByUserId3", "CenterInsurance/API", postMap, new HttpItemsAsyncCallBack() {

            @Override
            public void onPreCallBack() {
                // The spinner is shown for every request, including load-more.
                mSwipeview.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                mSwipeview.setRefreshing(false);
                //如果是第一页
                if (PageIndex == 1) {
                    // Page one replaces the list, and the background chosen tells apart no data,
                    // no search results and data present.
                    mListData.clear();
                    //如果没有获取数据搜索框也没有内容
                    if (mDataList.isEmpty() && mStrExtendValue.isEmpty()) {
                        mRlayBg.setBackgroundResource(R.drawable.insu_list_null);
                    } else if (mDataList.isEmpty() && !mStrExtendValue.isEmpty()) {
                        mRlayBg.setBackgroundResource(R.drawable.insu_count_no_search_data);
                    } else {
                        mRlayBg.setBackgroundResource(R.color.color_background);
                    }
                } else {
                    // A later page that returns nothing turns off load-more and leaves the list
                    // and adapter unchanged.
                    if (mDataList.size() <= 0) {
                        mSwipeview.setBottomEnabled(false);
                        return ;
                    }
                }
                // Records where the new rows begin so setListview scrolls there. Example: loading
                // the second page after 20 rows sets it to 20.
                if (PageIndex > 1) {
                    stop_position = mListData.size();
                }
                //装载数据
                mListData.addAll(mDataList);
                // A total not divisible by 20 means the last page was short, so load-more is
                // turned off. Example: 20 + 13 = 33 rows leaves remainder 13 and stops loading; 40
                // rows keep it on. An empty page one gives remainder 0 and falls to the size
                // check, which also disables it.
                if (mListData.size() % 20 > 0) {
                    mSwipeview.setBottomEnabled(false);
                } else {
                    if (mDataList.size() > 0) {
                        mSwipeview.setBottomEnabled(true);
                    } else {
                        mSwipeview.setBottomEnabled(false);
                    }
                }
                //适配器组装成列表
                setListview();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwipeview.setRefreshing(false);
                // On failure the list is kept and the network image is shown as the background.
                mRlayBg.setBackgroundResource(R.drawable.img_no_network);
            }
        }));
    }

    /**
     * 适配器组装成列表
     */
    private void setListview() {
        if (mListview != null) {
            //声明初始化适配器
            mAdpter = new AdpNewPreInsuList(this, mListData);
            //绑定适配器
            mSwipeview.setAdapter(mAdpter);
            //停留位置
            mListview.setSelection(stop_position);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转详细页面
                    Map<String, Object> map = mListData.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("BxID", ComFunc.Obj2Str(map.get("cl_ID")));
                    bundle.putString("state", ComFunc.Obj2Str(map.get("cl_State")));
                    String tempTime = ComFunc.Obj2Str(map.get("cl_CreateTime"));
                    bundle.putString("StartTime", tempTime);
                    // Recorded so onRestart can decide whether to reload on return.
                    intoActState = ComFunc.Obj2Str(map.get("cl_State"));
                    bundle.putString("AUID", ComFunc.Obj2Str(map.get("cl_AUID")));
                    // The row's ID, state, creation time and AUID are passed to the detail screen
                    // as strings.
                    Intent intent = new Intent(ActPreInsuList.this, ActSaleInsuAlreadyExamine.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

        }
    }

    /**
     * 获取索引
     */
    private void getSearchIndex() {
        Map<String, String> postMap = new HashMap<>();
        // Requests all three option groups in one call. The value is a quoted, comma-separated
        // list of the parentcode groups that getmData filters on.
        postMap.put("CODE", "'BaoXianGongSi','dfcm_bxstate','dfcm_bxDataQuery'");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetItemList", "DfcmPublic/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                // An empty response leaves the cache and its day untouched, so the fetch is tried
                // again on the next launch.
                if (!mDataList.isEmpty()) {
                    Map<String, Object> map = new HashMap<>();
                    List<Map<String, Object>> tempTime = new ArrayList<>();
                    map.put("Time", getDate());
                    tempTime.add(map);
                    // Options and today's date are stored together so onCreate can tell when the
                    // cache is stale.
                    saveInfo(mContext, "SearchData", mDataList);
                    saveInfo(mContext, "time", tempTime);
                    // The in-memory list is replaced only when it was empty; otherwise a refreshed
                    // cache takes effect on the next launch.
                    if (mSearchData.isEmpty()) {
                        mSearchData = getInfo(mContext, "SearchData");
                    }
                }

            }

            @Override
            public void onFailed(String ErrorInfo) {
            }
        }));
    }

    /**
     * 适配器
     */
    class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows mData, which setSelectData rebuilds before each show.
            return mData.size() <= 0 ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.pop_preinsu_list_item, null);
                // The label's original colours are kept in the tag on first inflate, so a recycled
                // row can restore them after being used as the tinted row 0.
                view.setTag(((TextView) view.findViewById(R.id.pop_preinsu_list_item_tv)).getTextColors());
            }
            TextView tv = (TextView) view.findViewById(R.id.pop_preinsu_list_item_tv);
            tv.setText(mData.get(position).get("itemname"));
            // Row 0, the "all" entry, is always drawn in the active colour.
            if (position == 0) {
                tv.setTextColor(getResources().getColor(R.color.color_active));
            } else {
                tv.setTextColor((ColorStateList) view.getTag());
            }
            return view;
        }
    }

    /**
     * 索引信息保存到本地
     *
     * @param context 上下文
     * @param key     保存信息的key
     * @param datas   保存的数据（能保存{@link List}）
     */
    public void saveInfo(Context context, String key, List<Map<String, Object>> datas) {
        //创建一个jsonArray
        JSONArray mJsonArray = new JSONArray();
        //将数据添加到jsonArray中
        for (int i = 0; i < datas.size(); i++) {
            // Each map becomes one JSON object with the same keys, and the array keeps the list's
            // order.
            Map<String, Object> itemMap = datas.get(i);
            //获取迭代器
            Iterator<Map.Entry<String, Object>> iterator = itemMap.entrySet().iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                try {
                    // A failed put is logged and that entry skipped; the rest of the object is
                    // still saved.
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mJsonArray.put(object);
        }

        // The "finals" preferences file holds both the options and their day, each under the key
        // passed in.
        SharedPreferences sp = context.getSharedPreferences("finals", Context.MODE_PRIVATE);
        // 获取编辑器
        SharedPreferences.Editor editor = sp.edit();
        // The whole list is overwritten as one JSON string. apply writes to disk asynchronously,
        // but reads through SharedPreferences see the new value at once.
        editor.putString(key, mJsonArray.toString());
        //保存编辑数据
        editor.apply();
    }

    /**
     * 从本地数据中获取对应key的value值（List<Map<String, String>>）
     *
     * @param context 上下文
     * @param key     保存数据的key
     * @return 返回存储的value数据（List<Map<String, String>>）
     */
    public List<Map<String, String>> getInfo(Context context, String key) {
        // If parsing fails partway, the rows read before the error stay in the list; if the stored
        // text is not a JSON array at all, the list is empty.
        List<Map<String, String>> datas = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("finals", Context.MODE_PRIVATE);
        String result = sp.getString(key, "");
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                Map<String, String> itemMap = new HashMap<>();
                // names() is null for an object with no keys, and such rows become empty maps.
                JSONArray names = itemObject.names();
                if (names != null) {
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        // getString turns every stored value into a string, so numbers saved by
                        // saveInfo come back as text.
                        String value = itemObject.getString(name);
                        itemMap.put(name, value);
                    }
                }
                datas.add(itemMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key triggers backPrv, and the event is then passed on
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPrv();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回上一页
     */
    private void backPrv() {
        // CLEAR_TOP returns to an existing MainActivity by clearing the activities above it; this
        // screen then finishes with a reverse slide.
        Intent intent = new Intent(ActPreInsuList.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        finish();
    }
}
