/*
 * Shows one business location, received through intent extras, on a Baidu map next to the user's
 * own position. onCreate reads the extras, builds the title bar and sets up the map at zoom 12. It
 * then starts a LocationClient that polls every 1000 ms. The first usable fix sets the my-location
 * dot, pans the map to it, draws the business marker and its label, and stops polling. After that,
 * every map status change clears the overlays and redraws them, so the label's pixel offset from
 * the pin is recomputed for the current view.
 */
package com.belmevik.userapp.myorder;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DisUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActCustOrderLocation extends BaseActivity {

    /**
     * 地图
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap; // 百度地图对象
    /**
     * True until the first fix is accepted; after that, every callback returns at once, so the map
     * is recentred only one time.
     */
    private boolean isFirstLoc = true;
    private LocationClient mLocClient;
    /**
     * 定位监听
     */
    BDLocationListener locListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null || !isFirstLoc)
                return;
            // Results without a usable fix are skipped; the client keeps scanning for a real one.
            int locType = location.getLocType();
            if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                    && locType != BDLocation.TypeOffLineLocation)
                return;

            // 我的位置
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(5000)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The dot appears only because initLocation called setMyLocationEnabled(true) before
            // the client started.
            mBaiduMap.setMyLocationData(locData);

            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            // The animation fires the status-change listener, which clears and redraws the
            // overlays as the map moves.
            mBaiduMap.animateMapStatus(u);
            drawPoint();
            // The flag is cleared and polling stopped together, so one good fix ends the 1-second
            // request loop.
            isFirstLoc = false;
            stopLocationClient();
        }
    };

    private RelativeLayout rLayBottom;
    private TextView maintainName;
    private TextView maintainAddr;
    private TextView maintainDis;
    private String buLat;
    private String buLon;
    private String buName;
    private String buAddr;
    private double dis;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cust_order_location);
        recvData();
        setupTitle();
        initView();
        initLocation();
        initListener();
    }

    private void initListener() {
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // clear() removes every overlay, marker and text included. Without the redraw the
                // pin would vanish, and without the clear each change would stack duplicate
                // overlays.
                mBaiduMap.clear();
                drawPoint();
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });
    }

    /**
     * 设置Title
     */
    private void setupTitle() {
        FragTitle fragTitle = FragTitle.newInstance("地图");
        fragTitle.setLeft(true, "", R.drawable.nav_back);
        fragTitle.setupUnderLine(true);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActCustOrderLocation.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_cust_order_location_flay_title, fragTitle);
    }

    /**
     * 绘点
     */
    private void drawPoint() {
        // If either coordinate extra is missing or empty, nothing is drawn and the bottom panel
        // texts stay unset. Non-empty values must parse as decimal numbers for Double.valueOf.
        if (!TextUtils.isEmpty(buLat) && !TextUtils.isEmpty(buLon)) {
            maintainName.setText(buName);
            maintainAddr.setText(buAddr);
            maintainDis.setText(DisUtil.calDistance(dis));
            // LatLng takes latitude first, then longitude.
            LatLng point = new LatLng(Double.valueOf(buLat), Double.valueOf(buLon));
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.located);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(5).draggable(true);

            Point p;
            // The label position is worked out in screen pixels, then mapped back to map
            // coordinates, so it stays beside the pin at any zoom. Example: a pin at screen (500,
            // 800) puts the label at (535, 788), 35 px right and 12 px up, since screen y grows
            // downward.
            try {
                p = mBaiduMap.getProjection().toScreenLocation(point);
                p.x += 35;
                p.y -= 12;
            } catch (NullPointerException e) {
                // A NullPointerException from the projection step ends the method before either
                // overlay is added.
                return;
            }

            LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
            OverlayOptions textOption = new TextOptions()
                    .text(buName)
                    .fontColor(Color.RED)
                    .fontSize(36)
                    .align(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL)
                    .position(llInfo)
                    .zIndex(5);
            // The marker and the text are added only once the label position is known, so neither
            // appears without the other.
            mBaiduMap.addOverlay(option);
            mBaiduMap.addOverlay(textOption);
        }
    }

    /**
     * 初始化地图控件
     */
    private void initView() {
        rLayBottom = (RelativeLayout) findViewById(R.id.act_cust_order_location_rlay_bottom);
        maintainName = (TextView) findViewById(R.id.act_cust_order_location_mainshop_name);
        maintainAddr = (TextView) findViewById(R.id.act_cust_order_location_mainshop_addr);
        maintainDis = (TextView) findViewById(R.id.act_cust_order_location_mainshop_dis);
        mMapView = (MapView) findViewById(R.id.act_cust_order_location_mapview);
        mBaiduMap = mMapView.getMap();
        float zoomLevel = 12; // zoomLevel是参数，值越大，地图比例尺越精细，反之越小
        MapStatusUpdate mapstatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置为 普通地图
        // The zoom is applied before any fix arrives; the first fix later changes only the centre.
        mBaiduMap.setMapStatus(mapstatusUpdate);
    }

    /**
     * 初始定位配置
     */
    private void initLocation() {
        // This must be on before the listener calls setMyLocationData.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this); // 声明LocationClient类
        mLocClient.registerLocationListener(locListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(false);// 是否返回地址信息
        option.setOpenGps(true);// 是否打开GPS
        option.setLocationNotify(true);// 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);// 设置是否在stop的时候杀死这个进程,默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        option.setIsNeedLocationDescribe(false);// 是否需要位置描述
        option.setIsNeedLocationPoiList(false);// 是否需要返回位置POI
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 暂停定位服务
     */
    public void stopLocationClient() {
        // The isStarted check lets both the listener and onDestroy call this; the client is
        // stopped at most once.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * 获取传值
     */
    private void recvData() {
        // Without extras the fields stay null and dis stays 0, and drawPoint then draws nothing.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            buLat = b.getString("buLat");
            buLon = b.getString("buLon");
            buName = b.getString("buName");
            buAddr = b.getString("buAddr");
            // getDouble returns 0.0 when the key is absent.
            dis = b.getDouble("dis");
        }
    }

    @Override
    public void onBackPressed() {
        ComActFun.backAct4Flag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView lifecycle calls are forwarded, as the Baidu map SDK expects.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling in case the first usable fix never arrived before the screen closed.
        stopLocationClient();
        mMapView.onDestroy();
    }
}
