/*
 * Lists repair shops near the user in a pull-to-refresh list with paging. onCreate builds the
 * title and views and prepares a Baidu location client. It then either uses the saved user ID,
 * latitude and longitude with the saved city, or starts locating and takes the first fix.
 * getDataList posts the city and page to the server, and its callback replaces or extends
 * mGarageList before setupListView binds it to AdpMaintenanceShopList along with the user's
 * position for distances. Refresh, load-more and the callbacks share mAsyncFlag and pageIndex, so
 * a request made while another is in flight is dropped and its page step undone.
 */
package com.belmevik.customer.maintenanceShop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMaintenanceShopList extends BaseActivity {
    private RefreshLvLayout mSwipe;
    private ListView maintanceShopList;

    /**
     * True from onPreCallBack until onSuccess or onFailed; while it is set, getDataList drops any
     * new request.
     */
    private boolean mAsyncFlag;
    private ImageView imgNoNetwork;
    private ImageView imgNoData;
    private LocationClient mLocClient;
    /**
     * User position used by the adapter for distances; set from saved LAT/LNG or from the first
     * location fix.
     */
    private LatLng mLocLatLng;
    private String mCity;
    private AdpMaintenanceShopList mAdapter;
    /**
     * Server rows; a fresh load replaces this reference with the server's list, load-more appends
     * to it in place, and the adapter keeps the reference it was built with.
     */
    List<Map<String, Object>> mGarageList = new ArrayList<>();
    /**
     * Lets only the first location callback load data; later callbacks do nothing.
     */
    private boolean firstLoc = true;
    private int pageSize = 20;
    /**
     * Page number is 1-based: reset to 1 on pull-down and incremented before each load-more.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maintance_shop_list);

        setupFragTitle("维修厂");
        initView();
        //定位
        initLocation();
        // initLocation must already have run, because getHttpData may call mLocClient.start().
        getHttpData();
        initListener();
    }

    /**
     * 访问接口
     */
    private void getHttpData() {
        //如果已经本地保存了定位的信息,直接访问接口
        if (!TextUtils.isEmpty(GlobalData.getUserData("UserID")) && !TextUtils.isEmpty(GlobalData.getUserData("LAT")) && !TextUtils.isEmpty(GlobalData.getUserData("LNG"))) {
            // Only UserID, LAT and LNG are checked, so the saved city may be empty and is still
            // sent as CityName.
            mCity = GlobalData.getUserData("city");
            // parseDouble expects the saved LAT and LNG to be numeric strings.
            mLocLatLng = new LatLng(Double.parseDouble(GlobalData.getUserData("LAT")), Double.parseDouble(GlobalData.getUserData("LNG")));
            getDataList(false);
        } else {
            //没有定位信息,开启定位
            mLocClient.start();
        }
    }

    private void getDataList(final boolean isLoadMore) {
        // A request is already running. For load-more, the page step taken in onLoad is undone,
        // for example pageIndex 3 goes back to 2. For refresh, the spinner is stopped.
        if (mAsyncFlag) {
            dropRequest(isLoadMore);
            return;
        }
        // Offline: the no-network image is shown and the request is dropped the same way, without
        // calling the server.
        if (!NetUtils.isConnected(ActMaintenanceShopList.this)) {
            //网络连接异常
            imgNoNetwork.setVisibility(View.VISIBLE);
            dropRequest(isLoadMore);
        } else {
            imgNoNetwork.setVisibility(View.GONE);
            //构造访问参数
            Map<String, String> postMap = new HashMap<>();
            // Paging is sent as strings; PageSize 20 with PageIndex 2 asks for rows 21 to 40.
            postMap.put("AUID", GlobalData.getUserData("UserID"));
            postMap.put("CityName", mCity);
            postMap.put("PageSize", String.valueOf(pageSize));
            postMap.put("PageIndex", String.valueOf(pageIndex));
            //构造请求
            HttpGeneralItemsRequest request = new HttpGeneralItemsRequest(
                    "oalapp_GarageListByAU3", "CarRepaire/API", postMap,
                    new HttpItemsAsyncCallBack() {

                        @Override
                        public void onPreCallBack() {
                            // Marks a request as in flight; only a refresh shows the spinner.
                            setupSwipe(true, isLoadMore);
                        }

                        @Override
                        public void onSuccess(List<Map<String, Object>> mDataList) {
                            setupSwipe(false, isLoadMore);
                            //初始数据
                            if (!isLoadMore) {
                                // Fresh load: clearing first also empties the list the current
                                // adapter still holds; then the server's list becomes mGarageList,
                                // so setupListView builds a new adapter on it.
                                mGarageList.clear();
                                mGarageList = mDataList;
                            } else {
                                //判断是否有更多的数据
                                if (mDataList.size() != 0) {
                                    //添加刷新的数据
                                    mGarageList.addAll(mDataList);
                                }
                            }
                            // An empty load-more page adds no rows but leaves pageIndex advanced,
                            // so the next pull asks for the page after it.
                            setupListView(isLoadMore);

                        }

                        @Override
                        public void onFailed(String ErrorInfo) {
                            setupSwipe(false, isLoadMore);
                            // Gives back the load-more step so the same page is asked for again; a
                            // failed refresh leaves pageIndex at 1.
                            if (isLoadMore) pageIndex -= 1;
                            ComFunc.showTxtChkDlg(ActMaintenanceShopList.this, "维修厂", ErrorInfo);
                        }

                    }
            );
            // putItemsAsyncTask runs the request; the callbacks above handle its result.
            putItemsAsyncTask(request);
        }
    }

    /**
     * On a fresh load, or when no adapter exists yet, with no rows only the no-data image is
     * shown; the early return also skips both listener setups.
     */
    private void setupListView(boolean isLoadMore) {
        //显示列表
        if (!isLoadMore || mAdapter == null) {
            if (mGarageList.isEmpty()) {
                imgNoData.setVisibility(View.VISIBLE);
                // The old adapter points at the list cleared in onSuccess, so notifying it empties
                // the visible rows before it is dropped.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mAdapter = null;
                }
                return;
            }
            imgNoData.setVisibility(View.GONE);
            // The adapter holds this exact list, which is why load-more appends in place and only
            // needs notifyDataSetChanged.
            mAdapter = new AdpMaintenanceShopList(
                    ActMaintenanceShopList.this, mGarageList, mLocLatLng);
            //将适配器设置给Swipe布局
            mSwipe.setAdapter(mAdapter);
        }else {
            //刷新时更新数据
            mAdapter.notifyDataSetChanged();
        }
        //设置每条列表的拨号按钮的接口
        if (mAdapter != null)
            mAdapter.setDialListener(new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    //拨打电话
                    final String name = ComFunc.Obj2Str(mGarageList.get(id).get("Name"));
                    // id is the row index sent by the adapter's dial button; name and number are
                    // read from that row.
                    final String tel = ComFunc.Obj2Str(mGarageList.get(id).get("ContactTel"));
                    // The call starts only after the user confirms in the dialog.
                    ComFunc.showTxtSelDlg(ActMaintenanceShopList.this,
                            "联系" + name,
                            tel, "取消", "确定",
                            new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    // ACTION_CALL dials straight away and needs the CALL_PHONE
                                    // permission.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + tel));
                                    startActivity(intent);
                                }
                            });
                }
            });
        //设置点击事件
        maintanceShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mGarageList directly, matching the adapter's rows.
                Map<String, Object> tempMap = mGarageList.get(position);
                //将维修厂信息传递给下个页面
                Bundle bundle = new Bundle();
                // Every row field is copied as a string, for example Name and ContactTel, and
                // isExclusive is set to false for ActMaintenanceShop.
                for (Map.Entry<String, Object> mapSet : tempMap.entrySet()) {
                    bundle.putString(mapSet.getKey(), ComFunc.Obj2Str(mapSet.getValue()));
                }
                bundle.putBoolean("isExclusive",false);
                ComActFun.nextAct4Flag(ActMaintenanceShopList.this, ActMaintenanceShop.class,bundle,null);
            }
        });
    }

    /**
     * Cancels a request that will not be sent: load-more gives back its page step, and refresh
     * stops the spinner.
     */
    private void dropRequest(boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex -= 1;
        } else {
            mSwipe.setRefreshing(false);
        }
    }

    /**
     * Records whether a request is in flight; the refresh spinner follows that state only for
     * requests that are not load-more.
     */
    private void setupSwipe(boolean asyncFlag, boolean loadMore) {
        mAsyncFlag = asyncFlag;
        if (!loadMore) {
            mSwipe.setRefreshing(asyncFlag);
        }
    }


    /**
     * 初始化定位功能
     */
    private void initLocation() {
        //定位初始化
        mLocClient = new LocationClient(this);
        //定位监听
        mLocClient.registerLocationListener(listener);

        // High-accuracy mode with GPS, bd09ll coordinates to match Baidu LatLng, address data so
        // getCity has a value, and a 500 ms scan span, so fixes keep coming until the client is
        // stopped.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        //设置需要的定位时间间隔
        option.setScanSpan(500);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        mLocClient.setLocOption(option);
    }

    BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Only the first fix is used: it sets position and city, stops the client, then loads
            // page 1.
            if (firstLoc) {//是否是第一次定位
                firstLoc = false;
                //纬度
                double lat = bdLocation.getLatitude();
                //经度
                double lng = bdLocation.getLongitude();
                mLocLatLng = new LatLng(lat, lng);
                //定位的城市
                mCity = bdLocation.getCity();
                stopLocationClient();
                //获取数据列表
                getDataList(false);
            }
        }
    };

    /**
     * @function 设置监听
     */
    private void initListener() {
        //下拉刷新
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down always starts again from page 1.
                pageIndex = 1;
                getDataList(false);
            }
        });

        //上拉加载
        mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                //刷新的数据+1
                pageIndex += 1;
                //加载列表的数据
                getDataList(true);
                // The loading indicator is cleared as soon as the request is queued, not when it
                // finishes; the results arrive later in the callbacks.
                mSwipe.setLoading(false);
            }
        });
    }

    /**
     * @function 找到View
     */
    private void initView() {
        mSwipe = (RefreshLvLayout) findViewById(R.id.act_maintance_shop_list_swipe);
        maintanceShopList = (ListView) findViewById(R.id.act_maintance_shop_list_lv);
        imgNoNetwork = (ImageView) findViewById(R.id.act_maintance_shop_no_network);
        imgNoData = (ImageView) findViewById(R.id.act_maintance_shop_no_data);
    }


    /**
     * Builds the title fragment with a back icon that calls onBackPressed and places it in the
     * act_maintance_shop_list container.
     */
    private void setupFragTitle(final String title) {
        FragTitle fragTitle = FragTitle.newInstance(title);
        fragTitle.setLeft(true, "", R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        //将界面layout和title碎片布局拼在一起显示
        ComFunc.setupFragment(this, R.id.act_maintance_shop_list, fragTitle);
    }

    /**
     * 关闭定位
     */
    public void stopLocationClient() {
        // Stops the client only if it exists and is running, so both the first fix and onDestroy
        // can call it.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down.
        stopLocationClient();
        super.onDestroy();
    }

}
