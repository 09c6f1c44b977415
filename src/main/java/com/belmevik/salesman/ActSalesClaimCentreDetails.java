/*
 * Shows one accident claim for loss assessment by loading the claim record, its vehicles and,
 * depending on State, each vehicle's assessment items and the recommended garages. It flattens all
 * of these into one list of row maps for the adapter. onRefresh starts the loads together, and
 * each response handler sets its own readiness flag, then calls setList only if the flags it
 * depends on are already set, so whichever response lands last builds the list. In State "3" an
 * accept popup appears, and a successful accept switches State to "4", which shows a bottom bar
 * that submits the chosen handling suggestion. Row taps dial the owner, open a vehicle's images,
 * pick a suggestion, open a garage or pick recommended garages for a result.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpSalesClaimCentreDetails;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.PopSelectData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.maintenance.ActMaintenanShop;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields here are shared between the request methods and the AsyncTask onPostExecute handlers, and
 * both run on the main thread, so the flags are read and written from one thread.
 */
public class ActSalesClaimCentreDetails extends BaseActivity {
    RelativeLayout mRlay;
    ListView mList;
    SwipeRefreshLayout mSwipe;
    PopupWindow pop;
    AdpSalesClaimCentreDetails adapter;
    /**
     * Vehicle list from the latest vehicle response; setList skips every vehicle row while it is
     * null.
     */
    List<Map<String, Object>> mAotoData;
    /**
     * Assessment items of all vehicles in one list; each item carries the AutoID that setList uses
     * to place it under its vehicle.
     */
    List<Map<String, Object>> mAotoDetail = new ArrayList<>();
    /**
     * True until the first onPause; setupView starts the automatic first load only while it is
     * true, and setSwipe uses it to choose between a posted and a direct stop.
     */
    Boolean isFirst;
    /**
     * Claim record read by the row templates, the adapter coordinates and the click handlers; the
     * isAsyncTask0 gate keeps setList from running before it is loaded.
     */
    Map<String, Object> MapData;
    /**
     * Rows currently shown, rebuilt by setList; click handlers index it by list position.
     */
    List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Handling suggestion options as maps with a single "text" key, the form handed to
     * PopSelectData.
     */
    List<Map<String, Object>> mProposa = new ArrayList<>();
    /**
     * Readiness flags for the claim record, the vehicle list and the garage list; each request
     * method sets its flag false and its success handler sets it true.
     */
    Boolean isAsyncTask0, isAsyncTask1, isAsyncMaintenance;
    /**
     * In states "3" and "4", true once no vehicle details are still expected. It is set false on
     * refresh and by each detail request, and set true when every vehicle has zero Money or when
     * the last expected detail response arrives.
     */
    Boolean isFinish;
    /**
     * Sum of all vehicles' Money, shown as the total price row outside states "3" and "4".
     */
    double mPrice = 0;
    String AccID = "";
    String State = "";
    /**
     * Picked or loaded handling suggestion, kept across list rebuilds so a user's choice is not
     * replaced by the stored Feedback value.
     */
    String mSuggest = "";
    /**
     * Number of detail responses to wait for: the vehicle count minus the vehicles whose Money is
     * zero.
     */
    int DataSize = 0;
    /**
     * True while a submit request runs, so bottom bar taps cannot send a second one.
     */
    Boolean isAsyncSubmit = false;
    /**
     * Index into mData of the tapped vehicle row, read later by getImageData and GetImgData.
     */
    int mPosition;
    /**
     * Set by a tap on a vehicle row so that onRestart reloads the vehicles when the user comes
     * back from that vehicle's screen.
     */
    Boolean isAutuNo = false;
    PopSelectData popSelectData = new PopSelectData();

    /**
     * The claim record, vehicle list, accept and submit requests run on this pool, so they can be
     * in flight at the same time.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sales_claim_centre_details);
        PushAgent.getInstance(this).onAppStart();
        this.isFirst = true;
        setupTitleFrag();
        // recvIntent must run before setupView, because setupView may start the first load, which
        // posts AccID and branches on State.
        recvIntent();
        setupView();
    }

    private void recvIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            AccID = bundle.getString("AccID", "");
            // State falls back to "-1"; as a number that is at most 4, so the garage and
            // suggestion rows still get arrows, while none of the "3" or "4" branches apply.
            State = bundle.getString("State", "-1");
        }
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("事故定损");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSalesClaimCentreDetails.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_clain_centre_deails_flay, tempFrag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only in State "4" after a vehicle tap: the totals may have changed in the vehicle
        // screen, so the vehicles and their details are cleared and fetched again.
        if (State.equals("4") && isAutuNo) {
            this.mAotoData.clear();
            this.mAotoDetail.clear();
            getAccidentAutoList();
        }
    }

    private void setupView() {
        this.mList = (ListView) this.findViewById(R.id.act_sales_clain_centre_deails_listview);
        this.mRlay = (RelativeLayout) this.findViewById(R.id.act_sales_clain_centre_deails_rlay);

        this.mSwipe = (SwipeRefreshLayout) this.findViewById(R.id.act_sales_clain_centre_deails_swipe);
        // The pull gesture is turned off; the spinner is driven only from code.
        this.mSwipe.setEnabled(false);
        if (this.mSwipe != null) {
            this.mSwipe.setOnRefreshListener(listener);
            if (isFirst) {
                // Starting the spinner is posted so it runs after layout, and onRefresh is called
                // directly because setRefreshing(true) does not invoke the refresh listener.
                this.mSwipe.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipe.setRefreshing(true);
                    }
                });
                listener.onRefresh();
            }
        }
    }

    private void setSwipe() {
        // During the first load the stop is posted as well, so it is queued behind the posted
        // start from setupView and cannot be overridden by it.
        if (this.isFirst) {
            this.mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(false);
                }
            });
        } else {
            this.mSwipe.setRefreshing(false);
        }
    }

    /**
     * Latest claim record task, kept so onPause can cancel it and onResume can send it again after
     * a cancel.
     */
    GetClaimCentre mClaimCentre;

    private void getClaimCentreData() {
        // Cleared before sending, so the other handlers wait until this response sets it again.
        this.isAsyncTask0 = false;
        GetClaimCentre gc = new GetClaimCentre();
        mClaimCentre = gc;
        Map<String, String> map = new HashMap<>();
        map.put("AccID", AccID);
        gc.setPostData("oalapp_AccidentSingle3", map);
        try {
            // Posts the "oalapp_AccidentSingle3" action with the claim ID to the Accident API; a
            // bad base URL only stops the spinner.
            gc.executeOnExecutor(cachedThreadPool, new URL(GlobalData.linkApiUrl() + "Accident/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.setSwipe();
        }
    }

    private void getAccidentAutoList() {
        // Without a network the vehicle flag keeps its old value and the spinner stops.
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
            this.setSwipe();
        } else {
            this.isAsyncTask1 = false;
            GetAccidentAutoList ga = new GetAccidentAutoList();
            Map<String, String> map = new HashMap<>();
            map.put("AccID", AccID);
            ga.setPostData("oalapp_AccidentAutoList3", map);
            try {
                ga.executeOnExecutor(cachedThreadPool, new URL(GlobalData.linkApiUrl() + "Accident/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.setSwipe();
            }
        }
    }

    class GetAccidentAutoList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Only a successful response with ErrorCode 0 changes anything; otherwise isAsyncTask1
            // stays false and this handler never builds the list.
            if (aBoolean && ErrorCode.intValue() == 0) {
                mAotoData = this.getXmlData();
                // DataSize starts at the number of vehicles and each zero-money vehicle is taken
                // off it. GetAccidentAutoDetailList compares its response counter against it.
                DataSize = mAotoData.size();
                if (mAotoData != null) {
                    int size = 0;
                    for (Map<String, Object> map : mAotoData) {
                        // Each vehicle's Money is added into mPrice through Arith.add; for example
                        // 0, 120.5 and 80 add up to 200.5.
                        mPrice = Arith.add(Double.valueOf(ComFunc.Obj2Str(map.get("Money"))), mPrice);
                        // BigDecimal compareTo ignores scale, so "0", "0.0" and "0.00" all count
                        // as zero money and send no detail request.
                        if (new BigDecimal(ComFunc.Obj2Str(map.get("Money"))).compareTo(new BigDecimal("0")) == 0) {
                            size++;
                            DataSize--;
                            // The flag is set only on the last vehicle when all of them had zero
                            // money; with three vehicles, size must reach 3.
                            if (size == mAotoData.size()) {
                                isFinish = true;
                            }
                        } else if (State.equals("3") || State.equals("4")) {
                            getAccidentAutoDetailList(ComFunc.Obj2Str(map.get("AutoID")));
                        }
                    }
                } else {
                    isFinish = true;
                }
                isAsyncTask1 = true;
                // Detail requests set isFinish false before this check, so when any were sent,
                // building the list is left to the detail responses.
                if (State.equals("3") || State.equals("4")) {
                    if (isAsyncTask0 && isFinish) {
                        setSwipe();
                        setList();
                    }
                } else if (isAsyncTask0 && isAsyncMaintenance) {
                    setSwipe();
                    setList();
                }
            }
        }
    }

    class GetClaimCentre extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode.intValue() == 0) {
                MapData = this.getXmlData();
                // An empty record leaves isAsyncTask0 false, so no handler builds the list.
                if (!this.getXmlData().isEmpty()) {
                    isAsyncTask0 = true;
                    if (State.equals("3") || State.equals("4")) {
                        // In states "3" and "4" this builds only if the vehicle list is in and no
                        // details are outstanding; otherwise a later handler builds it.
                        if (isAsyncTask1 && isFinish) {
                            setList();
                            setSwipe();
                        }
                    } else {
                        if (isAsyncTask1 && isAsyncMaintenance) {
                            setList();
                            setSwipe();
                        }
                    }
                }
            }
        }
    }

    SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reset first, so the gates in states "3" and "4" wait for the new vehicle and detail
            // responses.
            isFinish = false;
            getClaimCentreData();
            getAccidentAutoList();
            // In State "3" no garages are fetched, and the flag is set true at once so nothing
            // waits on them.
            if (!State.equals("3"))
                getMaintenanceShop();
            else
                isAsyncMaintenance = true;
        }
    };

    private void getAccidentAutoDetailList(String AutoID) {
        // Cleared for each vehicle request, so the gates hold until the counter in
        // GetAccidentAutoDetailList reaches DataSize.
        this.isFinish = false;
        GetAccidentAutoDetailList ga = new GetAccidentAutoDetailList();
        Map<String, String> map = new HashMap<>();
        map.put("AutoID", AutoID);
        ga.setPostData("oalapp_AccidentAutoDetailList3", map);
        try {
            // Sent with execute, so detail requests use AsyncTask's default serial executor and
            // finish one after another.
            ga.execute(new URL(GlobalData.linkApiUrl() + "Accident/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.setSwipe();
        }
    }

    /**
     * Count of successful detail responses, compared with DataSize; onRefresh and onRestart do not
     * reset it.
     */
    int a = 0;

    class GetAccidentAutoDetailList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode.intValue() == 0) {
                a++;
                // The response that brings the count up to DataSize sets isFinish; with DataSize
                // 2, that is the second success.
                if (DataSize == a) {
                    isFinish = true;
                }
                mAotoDetail.addAll(this.getXmlData());
            }
            // Runs for failed responses too: once the claim record is loaded, the list is rebuilt
            // after each detail response, so items appear as they arrive.
            if (State.equals("3") || State.equals("4")) {
                if (isAsyncTask0) {
                    setSwipe();
                    setList();
                }
            }
        }
    }

    private void getMaintenanceShop() {
        if (!NetUtils.isConnected(this)) {
            // Without a network the garage flag keeps its old value and the spinner is left to the
            // other handlers.
            ToastUtil.showToast(this, mNoNetwork);
        } else {
            this.isAsyncMaintenance = false;
            GetMaintenanceShop gm = new GetMaintenanceShop();
            Map<String, String> map = new HashMap<>();
            map.put("AccID", AccID);
            gm.setPostData("oalapp_AccidentRecommendGarageList3", map);
            try {
                gm.execute(new URL(GlobalData.linkApiUrl() + "Accident/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A bad URL marks the garages as done so the other handlers do not wait for them.
                this.isAsyncMaintenance = true;
                this.setSwipe();
            }
        }
    }

    class GetMaintenanceShop extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode.intValue() == 0) {
                isAsyncMaintenance = true;
                mMaintenance = this.getXmlData();
                // Builds the list only if the claim record and vehicle list were already in;
                // otherwise their handlers see isAsyncMaintenance and build it.
                if (isAsyncTask0 && isAsyncTask1) {
                    setSwipe();
                    setList();
                }
            }
        }
    }

    /**
     * Recommended garages; appended as ACT_TYPE 2 rows outside states "3" and "4", and used for
     * the recommended count and the initial selection set.
     */
    List<Map<String, Object>> mMaintenance;

    private void setList() {
        // setList runs many times (once per detail response), so old rows are dropped before
        // rebuilding.
        if (!mData.isEmpty()) {
            mData.clear();
        }
        if (State.equals("3") || State.equals("4")) {
            for (ClaimCentreUtil clainSet : mClaimCentreUtil) {
                mData.add(clainSet.getMap());
                // Vehicle rows go right after the accident address row, ahead of the next template
                // row, which is a divider.
                if (clainSet.mTitle.equals("事故地点")) {
                    if (mAotoData != null) {
                        Map<String, Object> map0 = new HashMap<>();
                        // ACT_TYPE 1 marks a divider row; this same map is reused between
                        // vehicles.
                        map0.put("ACT_TYPE", 1);
                        mData.add(map0);
                        int a = 0;
                        for (Map<String, Object> mapSet : mAotoData) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", ComFunc.Obj2Str(mapSet.get("AutoNO")));
                            map.put("key", "AutoNO");
                            map.put("colour", "right");
                            map.put("ACT_TYPE", 0);
                            map.put("drawble", R.drawable.next);
                            map.put("hight", 50);
                            // In states "3" and "4" the vehicle row offers the assessment action;
                            // its "AutoNO" key is what the click handler checks.
                            map.put("value", "定损该车");
                            mData.add(map);
                            if (!mAotoDetail.isEmpty()) {
                                boolean one = false;
                                for (Map<String, Object> map1 : mAotoDetail) {
                                    if (ComFunc.Obj2Str(map1.get("AutoID")).equals(ComFunc.Obj2Str(mapSet.get("AutoID")))) {
                                        // The first matching item adds the vehicle's total row
                                        // once; later matches add only their own lines.
                                        if (!one) {
                                            one = true;
                                            Map<String, Object> map2 = new HashMap<>();
                                            map2.put("title", "定损总价");
                                            map2.put("key", "Money");
                                            map2.put("colour", "");
                                            map2.put("ACT_TYPE", 0);
                                            map2.put("drawble", R.drawable.preinsu_img_below);
                                            map2.put("hight", 50);
                                            map2.put("value", "￥" + ComFunc.Obj2Str(mapSet.get("Money")));
                                            mData.add(map2);
                                        }
                                        // Zero-money items add no line, but they can still trigger
                                        // the total row above.
                                        if (new BigDecimal(ComFunc.Obj2Str(map1.get("Money"))).compareTo(new BigDecimal("0")) != 0) {
                                            Map<String, Object> map3 = new HashMap<>();
                                            map3.put("title", "    " + ComFunc.Obj2Str(map1.get("Name")));
                                            map3.put("key", "Name");
                                            map3.put("colour", "");
                                            map3.put("ACT_TYPE", 0);
                                            map3.put("drawble", 0);
                                            map3.put("hight", 40);
                                            map3.put("value", "￥" + ComFunc.Obj2Str(map1.get("Money")));
                                            mData.add(map3);
                                        }
                                    }
                                }
                            }
                            // This local counter shadows the field; it counts vehicles so that a
                            // divider goes between vehicles but not after the last one, for
                            // example 3 vehicles get 2 inner dividers.
                            a++;
                            if (mAotoData.size() > a)
                                mData.add(map0);
                        }
                    }
                }
            }
        } else {
            // Outside states "3" and "4": one total row with mPrice, then one row per vehicle
            // showing its own Money.
            for (ClaimCentreUtil clainSet : mClaimCentreUtil) {
                mData.add(clainSet.getMap());
                if (clainSet.mTitle.equals("事故地点")) {
                    if (mAotoData != null) {
                        Map<String, Object> map0 = new HashMap<>();
                        map0.put("ACT_TYPE", 1);
                        mData.add(map0);
                        Map<String, Object> map1 = new HashMap<>();
                        map1.put("ACT_TYPE", 0);
                        map1.put("title", "定损总价");
                        map1.put("colour", "red");
                        map1.put("drawble", 0);
                        map1.put("hight", 50);
                        map1.put("value", "￥" + mPrice);
                        mData.add(map1);
                        for (Map<String, Object> mapSet : mAotoData) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", ComFunc.Obj2Str(mapSet.get("AutoNO")));
                            map.put("key", "AutoNO");
                            map.put("colour", "red");
                            map.put("ACT_TYPE", 0);
                            map.put("drawble", R.drawable.next);
                            map.put("hight", 50);
                            map.put("value", "￥" + ComFunc.Obj2Str(mapSet.get("Money")));
                            mData.add(map);
                        }
                    }
                }
            }
            // The garage response maps are changed in place to ACT_TYPE 2 and added as rows.
            for (Map<String, Object> map : mMaintenance) {
                map.put("ACT_TYPE", 2);
                mData.add(map);
            }
        }
        if (mList != null) {
            // A new adapter is created on every rebuild, taking the claim coordinates from
            // MapData.
            this.adapter = new AdpSalesClaimCentreDetails(this, mData, ComFunc.Obj2Str(MapData.get("LAT")), ComFunc.Obj2Str(MapData.get("LNG")));
            mList.setAdapter(adapter);
            // State "3" shows the accept popup unless it is already open, State "4" shows the
            // submit bar, and other states hide it.
            if (this.State.equals("3")) {
                if (pop == null || !pop.isShowing())
                    showPop();
            } else if (State.equals("4")) {
                setRlayBottom();
            } else {
                this.mRlay.setVisibility(View.GONE);
            }
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Map<String, Object> map = mData.get(position);
                    // The phone row opens a dial dialog with the owner's number and name from the
                    // claim record.
                    if (ComFunc.Obj2Str(map.get("title")).equals("联系电话"))
                        ComFunc.showTelDialog(ActSalesClaimCentreDetails.this, ComFunc.Obj2Str(MapData.get("AUTel")), ComFunc.Obj2Str(MapData.get("AUName")));
                    else {
                        // Cleared on every tap other than the phone row, so only a vehicle tap
                        // makes onRestart reload.
                        isAutuNo = false;
                        if (ComFunc.Obj2Str(map.get("key")).equals("AutoNO")) {
                            isAutuNo = true;
                            mPosition = position;
                            getImageData();
                        } else if (ComFunc.Obj2Str(map.get("title")).equals("处理建议")) {
                            // Without loaded options (outside State "4" or before GetProposalItem
                            // succeeds) the suggestion row does nothing.
                            if (!mProposa.isEmpty()) {
                                popSelectData.setupPop(ActSalesClaimCentreDetails.this, mProposa);
                                popSelectData.setPopupWindow(view);
                                popSelectData.setOnItemClickListenerResult(new PopSelectData.SimlpeOnItemClickListener() {
                                    @Override
                                    public void OnItemClickListener(int potion, String str) {
                                        mSuggest = str;
                                        // Writes the picked text into the tapped row and mSuggest,
                                        // so submit reads it and rebuilds keep it.
                                        adapter.mDataList.get(position).put("value", str);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // Every row built in setList carries an Integer ACT_TYPE, so this cast
                            // unboxes it; type 2 is a garage row.
                            if (((int) map.get("ACT_TYPE")) == 2) {
                                Bundle b = new Bundle();
                                b.putString("ContactTel", ComFunc.Obj2Str(map.get("GarageTel")));
                                b.putString("Logo", ComFunc.Obj2Str(map.get("Logo")));
                                b.putString("ServiceAptitudeTitle", ComFunc.Obj2Str(map.get("ServiceAptitudeTitle")));
                                b.putString("LevelGrade", ComFunc.Obj2Str(map.get("LevelGrade")));
                                b.putString("Name", ComFunc.Obj2Str(map.get("GarageName")));
                                b.putString("Lon", ComFunc.Obj2Str(map.get("LON")));
                                b.putString("Addr", ComFunc.Obj2Str(map.get("GarageAddr")));
                                b.putString("BUID", ComFunc.Obj2Str(map.get("GarageID")));
                                b.putString("Lat", ComFunc.Obj2Str(map.get("LAT")));
                                ComActFun.nextAct4Flag(ActSalesClaimCentreDetails.this, ActMaintenanShop.class, b, null);
                            }
                            // Opens garage selection for a result with request code 0;
                            // onActivityResult writes the returned text into the row at the passed
                            // position.
                            if (ComFunc.Obj2Str(map.get("title")).equals("推荐维修厂") && ComFunc.Obj2Int(State) <= 4) {
                                Bundle bundle = new Bundle();
                                bundle.putString("AccID", AccID);
                                bundle.putInt("position", position);
                                if (mSet == null)
                                    mSet = new HashSet<>();
                                // The selection set is filled from the recommended garages only
                                // while empty, so a set returned earlier is not overwritten.
                                if (mMaintenance != null && mSet.isEmpty()) {
                                    for (Map<String, Object> map1 : mMaintenance) {
                                        mSet.add(ComFunc.Obj2Str(map1.get("GarageID")));
                                    }
                                }
                                bundle.putSerializable("data", (Serializable) mSet);
                                bundle.putString("AUID", ComFunc.Obj2Str(MapData.get("AUID")));
                                bundle.putString("CityName", ComFunc.Obj2Str(MapData.get("CityName")));
                                bundle.putString("LNG", ComFunc.Obj2Str(MapData.get("LNG")));
                                bundle.putString("LAT", ComFunc.Obj2Str(MapData.get("LAT")));
                                ComActFun.nextAct4Res(ActSalesClaimCentreDetails.this, ActSalesSelMaintenanceShop.class, 0, bundle);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * IDs of the selected garages; replaced by the set returned from the selection screen, and its
     * size becomes the recommended count in State "4".
     */
    Set<String> mSet;

    private void getImageData() {
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
            this.setSwipe();
        } else {
            // The spinner stays on until GetImgData finishes.
            this.mSwipe.setRefreshing(true);
            GetImgData gi = new GetImgData();
            Map<String, String> map = new HashMap<>();
            for (Map<String, Object> mapSet : mAotoData) {
                // The vehicle is found by matching its plate against the tapped row's title; with
                // duplicate plates the last match wins.
                if (ComFunc.Obj2Str(mData.get(mPosition).get("title")).equals(ComFunc.Obj2Str(mapSet.get("AutoNO")))) {
                    AutoID = ComFunc.Obj2Str(mapSet.get("AutoID"));
                    Remark = ComFunc.Obj2Str(mapSet.get("Remark"));
                }
            }
            map.put("AutoID", AutoID);
            gi.setPostData("oalapp_AccidentAutoIMGList3", map);
            try {
                // Runs on AsyncTask's shared thread pool rather than the activity's own pool.
                gi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(GlobalData.linkApiUrl() + "Accident/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.mSwipe.setRefreshing(false);
            }
        }
    }

    class GetImgData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The spinner stops whatever the outcome; only a success opens the next screen.
            mSwipe.setRefreshing(false);
            if (aBoolean && ErrorCode.intValue() == 0) {
                // Hands the claim, vehicle and image list to ActSalesClaimAccept, which onRestart
                // expects the user to return from.
                Intent intent = new Intent(ActSalesClaimCentreDetails.this, ActSalesClaimAccept.class);
                Bundle bundle = new Bundle();
                bundle.putString("AccID", AccID);
                bundle.putString("State", State);
                bundle.putString("AutoID", AutoID);
                bundle.putString("Remark", Remark);
                bundle.putString("AUTel", ComFunc.Obj2Str(MapData.get("AUTel")));
                bundle.putString("AutoNO", ComFunc.Obj2Str(mData.get(mPosition).get("title")));
                bundle.putSerializable("data", (Serializable) this.getXmlData());
                intent.putExtras(bundle);
                ActSalesClaimCentreDetails.this.startActivity(intent);
                ActSalesClaimCentreDetails.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }
    }

    private void showPop() {
        // Full-screen popup for State "3": cancel leaves the screen, and OK sends the accept
        // request.
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_claim_centre_details, null);
        TextView textCancel = (TextView) popView.findViewById(R.id.pop_claim_centre_detail_cancel);
        TextView textOk = (TextView) popView.findViewById(R.id.pop_claim_centre_detail_ok);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComActFun.backAct4Flag(ActSalesClaimCentreDetails.this);
                pop.dismiss();
            }
        });
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipe.setRefreshing(true);
                recvClaim();
            }
        });
        pop = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        // On dismiss the window is restored, and if State is still "3" (the claim was not
        // accepted) the screen is left too.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ActSalesClaimCentreDetails.this.setWindowBackground(1f);
                if (State.equals("3"))
                    ComActFun.backAct4Flag(ActSalesClaimCentreDetails.this);
            }
        });
        pop.setAnimationStyle(R.style.popupAnimation);
        pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
        setWindowBackground(0.7f);
    }

    /**
     * Template for one fixed detail row; getMap turns it into a row map whose value comes from
     * MapData by key, except for the two rows with their own rules.
     */
    class ClaimCentreUtil {
        String mTitle, mKey, mColour;
        int mDrawble, mHight, mType;

        /**
         * The type argument comes before the drawable, unlike the field order in the row map.
         */
        public ClaimCentreUtil(String m, String k, String c, int t, int d, int h) {
            mTitle = m;
            mKey = k;
            mColour = c;
            mType = t;
            mDrawble = d;
            mHight = h;
        }

        public Map<String, Object> getMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mTitle);
            map.put("key", mKey);
            map.put("colour", mColour);
            map.put("ACT_TYPE", mType);
            switch (mTitle) {
                case "推荐维修厂":
                    // Arrows appear only while State as a number is at most 4; in State "4" the
                    // value shows the selected count, falling back to the recommended list size,
                    // for example "已推荐3家".
                    map.put("drawble", ComFunc.Obj2Int(State) <= 4 ? R.drawable.next : 0);
                    if (State.equals("4")) {
                        if (mSet == null || mSet.isEmpty()) {
                            if (mMaintenance != null && !mMaintenance.isEmpty() && mMaintenance.size() != 0)
                                map.put("value", "已推荐" + mMaintenance.size() + "家");
                            else
                                map.put("value", "");
                        } else {
                            map.put("value", "已推荐" + mSet.size() + "家");
                        }
                    }
                    break;
                case "处理建议":
                    map.put("drawble", ComFunc.Obj2Int(State) <= 4 ? R.drawable.preinsu_img_below : 0);
                    // The stored Feedback is used only until a value exists, so a picked
                    // suggestion survives rebuilds.
                    if (mSuggest.isEmpty())
                        mSuggest = ComFunc.Obj2Str(MapData.get(mKey));
                    map.put("value", mSuggest);
                    break;
                default:
                    map.put("value", ComFunc.Obj2Str(MapData.get(mKey)));
                    map.put("drawble", mDrawble);
                    break;
            }
            map.put("hight", mHight);
            return map;
        }
    }

    /**
     * Fixed rows in display order; the blank type-1 entries are dividers, and the accident address
     * entry is where setList inserts the vehicle rows.
     */
    ClaimCentreUtil[] mClaimCentreUtil = {
            new ClaimCentreUtil("车主姓名", "AUName", "", 0, 0, 40),
            new ClaimCentreUtil("联系电话", "AUTel", "right", 0, R.drawable.dail, 40),
            new ClaimCentreUtil("事故时间", "AccTime", "", 0, 0, 40),
            new ClaimCentreUtil("事故地点", "AccAddress", "", 0, 0, 40),
            new ClaimCentreUtil("", "", "", 1, 0, 0),
            new ClaimCentreUtil("处理建议", "Feedback", "all", 0, 0, 50),
            new ClaimCentreUtil("", "", "", 1, 0, 0),
            new ClaimCentreUtil("推荐维修厂", "", "all", 0, 0, 50),
    };

    /**
     * Accepts the claim for the signed-in user with the "oalapp_AccidentAccept3" action.
     */
    private void recvClaim() {
        RecvClaim rc = new RecvClaim();
        Map<String, String> map = new HashMap<>();
        map.put("AccID", AccID);
        map.put("PUID", GlobalData.getUserData("UserID"));
        rc.setPostData("oalapp_AccidentAccept3", map);
        try {
            rc.executeOnExecutor(cachedThreadPool, new URL(GlobalData.linkApiUrl() + "Accident/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.setSwipe();
        }
    }

    class RecvClaim extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            setSwipe();
            if (aBoolean && ErrorCode.intValue() == 0) {
                // State must become "4" before dismissing, because the dismiss listener leaves the
                // screen while State is "3".
                State = "4";
                setRlayBottom();
                pop.dismiss();
            }
        }
    }

    private void setRlayBottom() {
        this.mRlay.setVisibility(View.VISIBLE);
        this.mRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAsyncSubmit)
                    submit();
            }
        });
        // Loads the suggestion options each time the bar is shown, so the suggestion row has
        // something to offer.
        getProposalItem();
    }

    String AutoID = "";
    String Remark = "";

    private void getProposalItem() {
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
            this.setSwipe();
        } else {
            this.mSwipe.setRefreshing(true);
            GetProposalItem gi = new GetProposalItem();
            Map<String, String> map = new HashMap<>();
            // The code is sent with its quotes as part of the value.
            map.put("CODE", "'AccidentProcessType'");
            gi.setPostData("oalapp_GetItemList", map);
            try {
                gi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(GlobalData.linkApiUrl() + "DfcmPublic/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.mSwipe.setRefreshing(false);
            }
        }
    }

    class GetProposalItem extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipe.setRefreshing(false);
            if (aBoolean && ErrorCode.intValue() == 0) {
                // An empty answer keeps the previous options.
                if (!this.getXmlData().isEmpty()) {
                    mProposa.clear();
                    for (Map<String, Object> mapSet : this.getXmlData()) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("text", ComFunc.Obj2Str(mapSet.get("itemname")));
                        mProposa.add(map);
                    }
                }
            }
        }
    }

    private void submit() {
        String Feedback = "";
        // Takes the suggestion row's shown value, whether it came from the stored Feedback or from
        // a pick; an empty one is rejected with a toast.
        for (Map<String, Object> mapSet : mData) {
            if (ComFunc.Obj2Str(mapSet.get("title")).equals("处理建议")) {
                Feedback = ComFunc.Obj2Str(mapSet.get("value"));
            }
        }
        if (Feedback.isEmpty()) {
            ToastUtil.showToast(this, "请选择处理意见");
        } else {
            this.isAsyncSubmit = true;
            this.mSwipe.setRefreshing(true);
            Submit sb = new Submit();
            Map<String, String> map = new HashMap<>();
            map.put("AccID", AccID);
            map.put("PUID", GlobalData.getUserData("UserID"));
            map.put("Feedback", Feedback);
            sb.setPostData("oalapp_AccidentLoss3", map);
            try {
                sb.executeOnExecutor(cachedThreadPool, new URL(GlobalData.linkApiUrl() + "Accident/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.isAsyncSubmit = false;
                this.mSwipe.setRefreshing(false);
            }
        }
    }

    class Submit extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipe.setRefreshing(false);
            // Cleared on any outcome so the bar can be tapped again after a failure; only a
            // success leaves the screen.
            isAsyncSubmit = false;
            if (aBoolean && ErrorCode.intValue() == 0) {
                ComActFun.backAct4Flag(ActSalesClaimCentreDetails.this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Later spinner stops are no longer posted, and setupView's automatic load belongs to the
        // first start only.
        this.isFirst = false;
        GetClaimCentre getClaimCentre = mClaimCentre;
        // Only the claim record task is cancelled; the other requests keep running.
        if (getClaimCentre != null && getClaimCentre.getStatus() == AsyncTask.Status.RUNNING) {
            getClaimCentre.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start the task is not cancelled, so this only re-requests after onPause
        // cancelled it.
        if (mClaimCentre != null && mClaimCentre.isCancelled()) {
            getClaimCentreData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int position = bundle.getInt("position", this.mData.size());
                String value = bundle.getString("str", "");
                // The returned garage set replaces mSet, so the next selection and the recommended
                // count start from it.
                this.mSet = (Set<String>) bundle.getSerializable("data");
                this.adapter.mDataList.get(position).put("value", value);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The first back press goes through backAct4Flag, like the title's back button; repeats
        // from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(this);
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}
