/*
 * Shows a repair shop screen in one of three forms: details of a shop passed as intent extras,
 * details of the user's exclusive shop fetched from the server, or a shop list when the server
 * returns none. If no city is stored yet, a Baidu location fix is taken first. That fix writes
 * latitude, longitude and city into GlobalData, and only then is the exclusive shop requested. A
 * tap in the list pushes a details fragment on the back stack over the hidden list, and Back pops
 * that entry.
 */
package com.belmevik.userapp.maintenance;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActMaintenanShop extends BaseActivity implements FragMaintenanList.OnFragmentItemListener {

    private SwipeRefreshLayout mSwip;
    /**
     * Copy of every intent extra; a non-empty map means a shop was supplied and no request is
     * made.
     */
    private Map<String, Object> map = new HashMap<>();
    FragMaintenanList mFraglist;
    private LocationClient mLocClient;
    /**
     * Set after the first fix so that onResume does not restart location once a city has been
     * stored.
     */
    private boolean mLocated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maintenan_shop);
        mSwip = (SwipeRefreshLayout) findViewById(R.id.act_maintenan_shop_swipe);
        mSwip.setEnabled(false);
        recvIntent();
        setFragmentTitle();
        // The location path leaves loading to the listener, which calls setSwipview only after the
        // city has been saved.
        if (map.isEmpty()) {
            if(TextUtils.isEmpty(GlobalData.getUserData("city"))){
                initLocation();
                mLocClient.start();
            }else{
                setSwipview();
            }
        } else {
            setDetailsFragment(map);
        }
    }

    private void recvIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 获取所有的key
            Set<String> keySet = bundle.keySet();
            Iterator<String> it = keySet.iterator();
            // 遍历所有的key获取所有的值
            while (it.hasNext()) {
                String key = it.next();
                // bundle.get returns each value as its stored type, so the details fragment
                // receives the extras unchanged.
                map.put(key, bundle.get(key));
            }
        }
    }

    private void setSwipview() {
        if (mSwip != null) {
            setRefreshing(true);
            mSwip.setOnRefreshListener(onRefreshListener);
            // Called by hand because the gesture stays disabled; pulling is enabled only after a
            // failed request, so the user can retry.
            onRefreshListener.onRefresh();
        }
    }

    private void setRefreshing(final Boolean isRefresh){
        if(mSwip!=null){
            mSwip.post(new Runnable() {
                @Override
                public void run() {
                    mSwip.setRefreshing(isRefresh);
                }
            });
        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(!NetUtils.isConnected(ActMaintenanShop.this)){
                ToastUtil.showToast(ActMaintenanShop.this,mNoNetwork);
                setRefreshing(false);
            }else{
                getExclusiveShop();
            }
        }
    };

    private void getExclusiveShop(){
        Map<String, String> map = new HashMap<>();
        map.put("AUID",GlobalData.getUserData("UserID"));
        putItemAsyncTask(new HttpGeneralItemRequest
                ("oalapp_BU02ByAUSingle3", "BuCarUser/API",map, new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        setRefreshing(false);
                        // An empty reply means the user has no exclusive shop, so the browsable
                        // list is shown instead.
                        if(mData.isEmpty()){
                            setListFragment();
                        }else{
                            // Marks the shop as exclusive and copies LAT/LON into the Lat/Lon keys
                            // as strings.
                            mData.put("IsExclusive","1");
                            mData.put("Lat",ComFunc.Obj2Str(mData.get("LAT")));
                            mData.put("Lon",ComFunc.Obj2Str(mData.get("LON")));
                            setDetailsFragment(mData);
                        }
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        setRefreshing(false);
                        ToastUtil.showToast(ActMaintenanShop.this, TextUtils.isEmpty(ErrorInfo) ? mNoNetwork : ErrorInfo);
                        mSwip.setEnabled(true);
                    }
                }));
    }

    private void initLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        // bd09ll gives Baidu-datum latitude and longitude; requesting the address is what makes
        // getCity available in the listener.
        option.setCoorType("bd09ll");
        // Requests a fix every 500 ms, but the listener stops the client after the first one.
        option.setScanSpan(500);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        mLocClient.setLocOption(option);
    }

    BDLocationListener listener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            double lat = bdLocation.getLatitude();
            double lng = bdLocation.getLongitude();
            GlobalData.setUserData("LAT", lat + "");
            GlobalData.setUserData("LNG", lng + "");
            GlobalData.setUserData("city", bdLocation.getCity());

            mLocated = true;
            // Stops after one fix so the stored values and the request are not repeated on each
            // later callback.
            stopLocationClient();
            setSwipview();
        }
    };

    public void stopLocationClient() {
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the screen is not visible.
        stopLocationClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a client that exists, has not yet produced a fix and is not already
        // running.
        if (mLocClient != null && !mLocated && !mLocClient.isStarted()) {
            mLocClient.start();
        }
    }

    private void setFragmentTitle(){
        FragTitle tempFrag = FragTitle.newInstance("维修厂");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMaintenanShop.this);
            }
        });
        ComFunc.setupFragment(this,R.id.act_maintenan_shop_flay_title,tempFrag);
    }

    private void setListFragment(){
        mFraglist = FragMaintenanList.newInstance();
        ComFunc.setupFragment(this,R.id.act_maintenan_shop_flay_maintenan,mFraglist);
    }

    private void setDetailsFragment(Map<String, Object> map){
        FragMaintenanDetails mFrag = FragMaintenanDetails.newInstance(map);
        ComFunc.setupFragment(this,R.id.act_maintenan_shop_flay_maintenan,mFrag);
    }

    /**
     * 点击维修厂列表回调函数
     * @param ID
     * @param map
     */
    @Override
    public void onFragmentItem(String ID,Map<String, Object> map) {
        FragMaintenanDetails mFrag = FragMaintenanDetails.newInstance(map);
        FragmentManager fm=getFragmentManager();
        FragmentTransaction tx=fm.beginTransaction();
        tx.setCustomAnimations(R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit);
        // The list is hidden, not replaced, so its state and scroll position are kept under the
        // details fragment.
        tx.hide(mFraglist);
        tx.add(R.id.act_maintenan_shop_flay_maintenan, mFrag);
        tx.addToBackStack("");
        tx.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        int count = fm.getBackStackEntryCount();
        // A count of 1 means a details fragment sits over the list. popBackStack with the name ""
        // and flag 1 (POP_BACK_STACK_INCLUSIVE) reverses that transaction, which removes the
        // details and shows the list again.
        if(count == 1){
            fm.beginTransaction().show(mFraglist);
            fm.popBackStack("",1);
        }else{
            // With nothing on the back stack, Back leaves the activity as usual.
            super.onBackPressed();
        }
    }
}
