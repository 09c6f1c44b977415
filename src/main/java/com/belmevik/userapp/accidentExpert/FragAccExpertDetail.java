/*
 * Shows the assessment result of one accident: its status, time, place and assessor, the loss
 * amount for each vehicle, the handling advice and a list of recommended garages. On creation it
 * starts three concurrent HTTP requests keyed by the host activity's accidentId. Each request's
 * onPostExecute sets one of asyFlag1–3 and calls executeNext, which builds the rows and the
 * adapter only after all three flags are set. If the host activity has no stored coordinates, a
 * location client takes one fix and writes it into the activity's mLat and mLng, which setupList
 * uses for garage distances. Tapping a vehicle row fetches its image list and opens the claim
 * screen, tapping a garage row opens the garage screen, and the call buttons dial after a
 * confirmation dialog.
 */
package com.belmevik.userapp.accidentExpert;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belmevik.adapter.AdpAccExpertDetail;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DisUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesClaimAccept;
import com.belmevik.userapp.R;
import com.belmevik.userapp.maintenance.ActMaintenanShop;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be attached to an ActAccExpert: onAttach casts the activity, and onCreateView already reads
 * accidentId, mLat and mLng through mActivity.
 */
public class FragAccExpertDetail extends Fragment {

    private View view;

    /**
     * Row type values stored under "ACT_TYPE" in each mDataList map and handed to
     * AdpAccExpertDetail with the rows.
     */
    private static final int BLANK = 0;
    private static final int TYPE_CONTEXT = 1;
    private static final int GARAGE_TITLE = 2;
    private static final int GARAGE_INFO = 3;

    private NoScrollListView accExpertList;
    private TextView accDetailState;
    private TextView accDetailDate;
    private TextView accDetailAddress;
    private TextView hesunyuanName;
    private ImageButton dail;

    /**
     * Filled from the accident detail by setupData; puTel and puName feed the assessor dial
     * dialog.
     */
    private String puTel;
    private String puName;
    private String feedBack;
    private String state;
    private String totalMoney;

    private AdpAccExpertDetail mAdapter;
    /**
     * True while an image-list request is in flight; getHttpImgData ignores taps until
     * onPostExecute clears it.
     */
    private boolean mAsyncFlag;

    /**
     * Each flag is set only by its request's onPostExecute and never reset, so the list is built
     * by whichever of the three finishes last.
     */
    private boolean asyFlag1,asyFlag2,asyFlag3; //异步流程标志，获取维修厂，定损车辆，事故详情
    /**
     * Replaced wholesale by the vehicle request's result; setupList reads AutoNO, Money and AutoID
     * from each map.
     */
    private List<Map<String, Object>> AccAutoList = new ArrayList<>();
    /**
     * Replaced by the garage request's result; setupList copies each entry into a "subGarage" row.
     */
    private List<Map<String, Object>> garageList = new ArrayList<>();

    /**
     * Flat row list shared with the adapter; the click handlers index it by list position, so rows
     * must stay in the order setupList adds them.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    private ActAccExpert mActivity;

    //位置信息
    LocationClient mLocClient;
    /**
     * Reset in onAttach so a re-attached fragment records a fresh first fix.
     */
    private boolean isFirstLoc = true;// 是否首次定位到自己位置

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initLocation and the requests read mActivity, which onAttach has already set before this
        // callback runs.
        view = inflater.inflate(R.layout.frag_acc_expert_detail, container, false);
        initView();
        initLocation();
        getHttpData();
        return view;
    }

    private void initView() {
        accExpertList = (NoScrollListView) view.findViewById(R.id.frag_acc_expert_detail_listview);
        accDetailState = (TextView) view.findViewById(R.id.frag_acc_expert_detail_state);
        accDetailDate = (TextView) view.findViewById(R.id.frag_acc_expert_detail_date);
        accDetailAddress = (TextView) view.findViewById(R.id.frag_acc_expert_detail_address);
        hesunyuanName = (TextView) view.findViewById(R.id.frag_acc_expert_detail_hesunyuan_name);
        dail = (ImageButton) view.findViewById(R.id.frag_acc_expert_detail_dail);
    }

    private void initLocation() {
        //无位置信息时启动定位
        if (TextUtils.isEmpty(mActivity.mLat) || TextUtils.isEmpty(mActivity.mLng)) {
            // Created only when the activity lacks a coordinate; otherwise mLocClient stays null
            // and the null checks in the listener and onDestroyView skip it.
            mLocClient = new LocationClient(mActivity);
            mLocClient.registerLocationListener(listener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
            option.setCoorType("bd09ll"); // 设置坐标系类型
            // Asks for a fix every 1000 ms, but the listener stops the client after the first one.
            option.setScanSpan(1000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * The three requests run in parallel on the thread pool and may finish in any order;
     * executeNext waits for all of them.
     */
    private void getHttpData() {
        getPUInfoData();
        getAccVehicleData();
        getAccGarageList();
    }

    /**
     * Called once per finished request, and only the last of the three passes the check. If the
     * detail request fails, asyFlag3 stays false and no rows, adapter or dial listener are ever
     * set up.
     */
    private void executeNext(){
        if(asyFlag1 && asyFlag2 && asyFlag3){
            initListener();
            // setupList must run before initAdapter so the adapter receives a filled mDataList.
            setupList();
            initAdapter();
        }
    }

    private void initAdapter() {
        mAdapter = new AdpAccExpertDetail(mActivity, mDataList, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                // id is used as an index into mDataList, the same list the adapter displays.
                final String garageTel = ComFunc.Obj2Str(mDataList.get(id).get("GarageTel"));
                String garageName = ComFunc.Obj2Str(mDataList.get(id).get("name"));
                if (!TextUtils.isEmpty(garageTel))
                    ComFunc.showTxtSelDlg(mActivity, "联系:" + garageName, garageTel, "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            // ACTION_CALL dials at once, which Android allows only with the
                            // CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:" + garageTel);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
            }
        });
        accExpertList.setAdapter(mAdapter);
        accExpertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps directly to mDataList; header, blank and advice rows carry other
                // keys and fall through the switch with no action.
                String key = ComFunc.Obj2Str(mDataList.get(position).get("key"));

                switch (key) {
                    case "accAuto":
                        accExpertList.setSelector(R.drawable.acc_expert_grid_item_selector);
                        Map<String, Object> tempMap = mDataList.get(position);
                        // The tapped row map travels with the request so its onPostExecute can
                        // read the plate number and AutoID.
                        getHttpImgData(tempMap);
                        break;
                    case "subGarage":
                        Map<String, Object> map = mDataList.get(position);

                        // Keys are copied from the row map built in setupList; "BUID" takes the
                        // row's "ID", which holds the same GarageID.
                        Bundle b = new Bundle();
                        b.putString("Name", ComFunc.Obj2Str(map.get("name")));
                        b.putString("Addr", ComFunc.Obj2Str(map.get("address")));
                        b.putString("Logo", ComFunc.Obj2Str(map.get("Logo")));
                        b.putString("ContactTel", ComFunc.Obj2Str(map.get("GarageTel")));
                        b.putString("ServiceAptitudeTitle", ComFunc.Obj2Str(map.get("ServiceAptitudeTitle")));
                        b.putString("LevelGrade", ComFunc.Obj2Str(map.get("LevelGrade")));
                        b.putString("Lon", ComFunc.Obj2Str(map.get("LON")));
                        b.putString("BUID", ComFunc.Obj2Str(map.get("ID")));
                        b.putString("Lat", ComFunc.Obj2Str(map.get("LAT")));

                        ComActFun.nextAct4Flag(mActivity, ActMaintenanShop.class, b, null);
                        break;
                }
            }
        });
    }

    private void getHttpImgData(Map<String,Object> tempMap){
        // Drops the tap while an earlier image request is still running. The flag is set in
        // onPreExecute, which runs on the UI thread before execute returns, so two quick taps
        // start only one request.
        if(!mAsyncFlag){
            Map<String, String> postMap = new HashMap<>();
            postMap.put("AutoID",ComFunc.Obj2Str(tempMap.get("AutoID")));
            HttpAccAutoImgList httpImgList = new HttpAccAutoImgList(tempMap);
            httpImgList.setPostData("oalapp_AccidentAutoIMGList3", postMap);
            try {
                // Uses plain execute, unlike the three startup requests, which use
                // THREAD_POOL_EXECUTOR.
                httpImgList.execute(new URL(GlobalData.linkApiUrl() + "Accident/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The garage, vehicle and detail requests share the Accident/API endpoint and differ only by
     * method name; each sends just AccID.
     */
    private void getAccGarageList() {
        Map<String,String> tempMap = new HashMap<>();
        tempMap.put("AccID",mActivity.accidentId);
        HttpGetGarageList httpGetGarageList = new HttpGetGarageList();
        httpGetGarageList.setPostData("oalapp_AccidentRecommendGarageList3",tempMap);
        try {
            // A malformed base URL is only printed, so the task never runs, its flag stays false
            // and the list is never built.
            httpGetGarageList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new URL(GlobalData.linkApiUrl()+"Accident/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void getAccVehicleData() {
        Map<String,String> tempMap = new HashMap<>();
        tempMap.put("AccID",mActivity.accidentId);
        HttpGetAccAutoList httpGetAutoList = new HttpGetAccAutoList();
        httpGetAutoList.setPostData("oalapp_AccidentAutoList3",tempMap);
        try {
            httpGetAutoList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new URL(GlobalData.linkApiUrl()+"Accident/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void getPUInfoData() {
        Map<String,String> tempMap = new HashMap<>();
        tempMap.put("AccID",mActivity.accidentId);
        HttpGetAccDetail httpAccDetail = new HttpGetAccDetail();
        httpAccDetail.setPostData("oalapp_AccidentSingle3",tempMap);
        try {
            httpAccDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new URL(GlobalData.linkApiUrl()+"Accident/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the detail request before asyFlag3 is set, so totalMoney and feedBack are filled
     * before getMap reads them in setupList.
     */
    private void setupData(Map<String,Object> tempMap){
        totalMoney = ComFunc.Obj2Str(tempMap.get("Money"));
        state = ComFunc.Obj2Str(tempMap.get("State"));
        puTel = ComFunc.Obj2Str(tempMap.get("PUTel"));
        feedBack = ComFunc.Obj2Str(tempMap.get("Feedback"));// 处理建议
        puName = ComFunc.Obj2Str(tempMap.get("PUName"));

        // Maps server state codes to labels; for example "4" and "5" both show 定损中, and any
        // unknown code clears the text.
        switch (state){
            case "2":
                accDetailState.setText("已提交");
                break;
            case "3":
                accDetailState.setText("分配中");
                break;
            case "4":
            case "5":
                accDetailState.setText("定损中");
                break;
            case "6":
                accDetailState.setText("定损完成");
                break;
            case "7":
                accDetailState.setText("已评价");
                // Only state 7 changes the text colour.
                accDetailState.setTextColor(getResources().getColor(R.color.color_unactive));
                break;
            case "8":
                accDetailState.setText("未定损");
                break;
            default:
                accDetailState.setText("");
                break;
        }
        accDetailDate.setText(ComFunc.Obj2Str(tempMap.get("AccTime")));
        accDetailAddress.setText(ComFunc.Obj2Str(tempMap.get("AccAddress")));
        hesunyuanName.setText(puName);
    }

    /**
     * Template rows in display order; setupList expands "Money" and "Garage" into a header
     * followed by one row for each vehicle or garage.
     */
    AccExpertUnit[] mAccExpertList = {
            new AccExpertUnit("定损总额","Money",TYPE_CONTEXT, R.color.color_red,false),
            new AccExpertUnit("","Blank",BLANK, 0,false),
            new AccExpertUnit("处理建议","Feedback",TYPE_CONTEXT,R.color.color_khaki,false),
            new AccExpertUnit("","Blank",BLANK, 0,false),
            new AccExpertUnit("如对定损有疑问,请联系附近汽修拆检点","Garage",GARAGE_TITLE, 0,false)
    };

    /**
     * Example: with two vehicles and one garage, mDataList becomes the Money header, two accAuto
     * rows, Blank, Feedback, Blank, the Garage title and one subGarage row, eight rows in all.
     * Rows are only appended, never cleared.
     */
    private void setupList() {
        for(AccExpertUnit mAccExpertUnit : mAccExpertList){
            switch (mAccExpertUnit.mKey){
                case "Money":
                    mDataList.add(mAccExpertUnit.getMap());
                    for(Map<String,Object> acAutoMap : AccAutoList){
                        Map<String,Object> tempMap = new HashMap<>();
                        // The plate number goes under "title", which HttpAccAutoImgList later
                        // passes on as AutoNO.
                        tempMap.put("title", ComFunc.Obj2Str(acAutoMap.get("AutoNO")));
                        tempMap.put("key","accAuto");
                        tempMap.put("ACT_TYPE",TYPE_CONTEXT);
                        tempMap.put("color",R.color.color_red);
                        // isNext is true on vehicle rows and false on every template row.
                        tempMap.put("isNext",true);
                        tempMap.put("value", ComFunc.Obj2Str(acAutoMap.get("Money")));
                        tempMap.put("AutoID", ComFunc.Obj2Str(acAutoMap.get("AutoID")));
                        mDataList.add(tempMap);
                    }
                    break;
                case "Garage":
                    mDataList.add(mAccExpertUnit.getMap());
                    Map<String,Object> tempMap;
                    for(Map<String,Object> garageMap : garageList){
                        tempMap = new HashMap<>();
                        tempMap.put("name", ComFunc.Obj2Str(garageMap.get("GarageName")));
                        tempMap.put("key","subGarage");
                        tempMap.put("ACT_TYPE",GARAGE_INFO);
                        tempMap.put("address", ComFunc.Obj2Str(garageMap.get("GarageAddr")));
                        tempMap.put("GarageID", ComFunc.Obj2Str(garageMap.get("GarageID")));
                        tempMap.put("Logo", ComFunc.Obj2Str(garageMap.get("Logo")));
                        tempMap.put("GarageTel", ComFunc.Obj2Str(garageMap.get("GarageTel")));
                        tempMap.put("ServiceAptitudeTitle", ComFunc.Obj2Str(garageMap.get("ServiceAptitudeTitle")));
                        tempMap.put("LevelGrade", ComFunc.Obj2Str(garageMap.get("LevelGrade")));
                        tempMap.put("ID", ComFunc.Obj2Str(garageMap.get("GarageID")));
                        String lng = ComFunc.Obj2Str(garageMap.get("LON"));
                        String lat = ComFunc.Obj2Str(garageMap.get("LAT"));
                        tempMap.put("LON", lng);
                        tempMap.put("LAT", lat);
                        //加入地图算距离
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng) && !TextUtils.isEmpty(mActivity.mLat) && !TextUtils.isEmpty(mActivity.mLng)) {

                            // A distance is added only when both the garage and the user
                            // coordinates are present at this moment, so if the first fix arrives
                            // after setupList runs, the rows have no "distance" entry.
                            // Double.parseDouble throws NumberFormatException on non-numeric text.
                            tempMap.put("distance", DisUtil.calDistance(DistanceUtil.getDistance(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), new LatLng(
                                    Double.parseDouble(mActivity.mLat), Double.parseDouble(mActivity.mLng)))));
                        }
                        mDataList.add(tempMap);
                    }
                break;
                default:
                    mDataList.add(mAccExpertUnit.getMap());
                    break;
            }
        }
    }

    /**
     * Attached only after all three requests finish, so earlier taps on dail do nothing.
     */
    private void initListener(){
        dail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an assessor phone number the button does nothing.
                if(!TextUtils.isEmpty(puTel)){
                    ComFunc.showTxtSelDlg(mActivity, "联系:" + puName, puTel, "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + puTel));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    class HttpGetAccDetail extends GetItemHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // A server error and a network failure both leave asyFlag3 false, so only a dialog
                // is shown and the list is not built.
                if (ErrorCode == 0) {
                    Map<String,Object> tempMap = getXmlData();
                    setupData(tempMap);
                    asyFlag3 = true;
                    executeNext();
                } else
                    ComFunc.showTxtChkDlg(mActivity, "定损详情", ErrorInfo);
            } else
                ComFunc.showTxtChkDlg(mActivity, "定损详情", "网络连接失败");
        }
    }

    class HttpGetAccAutoList extends GetItemsHttpData{
        @Override
        protected void onPreExecute() {
            // Cleared before the request; onPostExecute replaces the list with getXmlData's result
            // rather than appending to it.
            AccAutoList.clear();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Sets asyFlag2 without checking aBoolean, so the list can still be built when this
            // request did not succeed.
            AccAutoList = getXmlData();
            asyFlag2 = true;
            executeNext();
        }
    }

    class HttpGetGarageList extends GetItemsHttpData{

        @Override
        protected void onPreExecute() {
            garageList.clear();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Follows the same pattern as the vehicle request: asyFlag1 is set without checking
            // aBoolean.
            garageList = getXmlData();
            asyFlag1 = true;
            executeNext();
        }
    }

    /**
     * Holds the tapped vehicle row so the claim screen can be opened with that vehicle's number
     * and ID.
     */
    class HttpAccAutoImgList extends GetItemsHttpData{
        Map<String,Object> tempMap;

        public HttpAccAutoImgList(Map<String,Object> tempMap){
            super();
            this.tempMap = tempMap;
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the background work begins, closing the window for a
            // second tap.
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared before the result is checked, so after a failure the user can retry by
            // tapping again.
            mAsyncFlag = false;

            if (aBoolean) {

                if (ErrorCode == 0) {
                    Bundle b = new Bundle();
                    b.putString("accID",mActivity.accidentId);
                    b.putString("AutoNO", ComFunc.Obj2Str(tempMap.get("title")));
                    b.putString("AutoID", ComFunc.Obj2Str(tempMap.get("AutoID")));
                    b.putString("Role","customer");
                    // State is always sent as "5" and Role as "customer", whatever the accident's
                    // state code.
                    b.putString("State","5");
                    // The image list travels in the Bundle as a Serializable under "data".
                    b.putSerializable("data", (Serializable) getXmlData());
                    // With FLAG_ACTIVITY_CLEAR_TOP, an ActSalesClaimAccept already in the task is
                    // brought forward and the activities above it are closed.
                    ComActFun.nextAct4Flag(mActivity, ActSalesClaimAccept.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else
                    ComFunc.showTxtChkDlg(mActivity,"事故详情", ErrorInfo);
            } else
                ComFunc.showTxtChkDlg(mActivity, "事故详情", "网络连接失败");

        }
    }

    /**
     * Describes one template row; getMap turns it into the map form that mDataList holds.
     */
    class AccExpertUnit {
        String mTitle;
        String mKey;
        int mType;
        int mTextColor;
        boolean next;

        public AccExpertUnit(String mTitle, String mKey, int mType, int textColor,boolean next) {
            this.mTitle = mTitle;
            this.mKey = mKey;
            this.mType = mType;
            this.mTextColor = textColor;
            this.next = next;
        }

        public Map<String,Object> getMap(){
            Map<String, Object> map = new HashMap<>();
            map.put("title", mTitle);
            map.put("key", mKey);
            map.put("ACT_TYPE", mType);
            map.put("color", mTextColor);
            map.put("isNext",next);
            // Only the Money and Feedback rows get a "value", read from the fragment fields at
            // call time; other rows have none.
            switch (mKey){
                case "Money":
                    map.put("value", totalMoney);
                    break;
                case "Feedback":
                    map.put("value", feedBack);
                    break;
                default:
                    break;

            }
            return map;
        }
    }

    /*****
     * 定位结果回调，重写onReceiveLocation方法
     *
     */
    BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //只记录首次定位结果
            if (isFirstLoc) {
                // Cleared before stopping, so any further callbacks already queued are ignored.
                isFirstLoc = false;
                // Stored on the host activity rather than the fragment; setupList reads it from
                // there.
                mActivity.mLat = location.getLatitude() + "";
                mActivity.mLng = location.getLongitude() + "";
                // mLocClient is null once onDestroyView has run.
                if (mLocClient != null) {
                    mLocClient.stop();
                }
            }
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isFirstLoc = true;
        // Throws ClassCastException if the host is any other activity.
        mActivity = (ActAccExpert) activity;
    }

    @Override
    public void onDestroyView() {
        // Stops location updates along with the view; a later onCreateView creates a new client
        // only if the activity still has no coordinates.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        super.onDestroyView();
    }

}
