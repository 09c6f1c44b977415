/*
 * Shows the details of one accident case as a single list: fixed rows built from the extras the
 * screen was opened with, followed by rows for the vehicles involved, which are fetched from the
 * server by case ID. onCreate copies the extras into mDataSet, sets the title, then posts the
 * vehicle request. Only when that request finishes are the rows built and the ListView attached,
 * so the list is empty while loading. Tapping a row opens the case description, the photo screen,
 * a call to the vehicle manager, or a vehicle's own detail screen. Back, by button or key,
 * finishes with RESULT_OK.
 */
package com.belmevik.userapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActEventDetail extends BaseActivity {

    /**
     * Rows handed to the adapter. List positions index straight into it, so rows must be added in
     * display order and only once.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Vehicle rows from the server, with a header row first. It stays empty when the server
     * returns none.
     */
    List<Map<String, Object>> mAutoList = new ArrayList<>();
    /**
     * All intent extras by key. The static rows and the click handlers read CaseID, CaseInfo,
     * PUTel, PUName and EVENT_NAME from here.
     */
    Map<String, Object> mDataSet = new HashMap<>();

    SwipeRefreshLayout mSwipeView = null;

    /**
     * Request codes passed to nextAct4Res for the photo screen and the vehicle-detail screen.
     */
    final int VIEW_PIC = 101;
    final int VIEW_AUTO = 102;
    //静态数据
    EventDetailUnit[] mUnitList = new EventDetailUnit[]{new EventDetailUnit("出险信息详情", "", 0),
            new EventDetailUnit("事故描述", "CaseInfo", 2),
            new EventDetailUnit("事故图片", "PicInfo", 2),
            new EventDetailUnit("车管家信息", "", 0),
            new EventDetailUnit("", "PUTel", 2),
            new EventDetailUnit("事故责任信息", "", 0),
            new EventDetailUnit("责任车辆", "AutoNo", 1),
            new EventDetailUnit("责任保险公司", "Company", 1)};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        recvIntent();
        setupTitleFrag();
        setupSwipeView();
    }

    /**
     * Copies every extra as-is, so mDataSet holds whatever types the caller put. A missing bundle
     * leaves it empty, and every row value is then null.
     */
    private void recvIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Set<String> set = b.keySet();
            for (String key : set) {
                mDataSet.put(key, b.get(key));
            }
        }
    }

    private void setupTitleFrag() {
        // When EVENT_NAME converts to an empty string, the connector is skipped and the title is
        // just the fixed suffix.
        String titleStr = ComFunc.Obj2Str(mDataSet.get("EVENT_NAME"));
        if (!titleStr.isEmpty()) {
            titleStr += "的";
        }
        FragTitle tempFrag = FragTitle.newInstance(titleStr + "事故详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActEventDetail.this, Activity.RESULT_OK, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_event_detail_flay_title, tempFrag);
    }

    //建立下拉刷新指示条
    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_event_detail_swipe);
        // The pull gesture is off. The layout serves only as a loading indicator driven by
        // setRefreshing.
        mSwipeView.setEnabled(false);
        // Queued on the UI thread, so the request starts after onCreate has finished and the views
        // exist.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                getCaseAutoData();
            }
        });
    }

    //获取事故对应车辆数据
    private void getCaseAutoData() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("CaseID", ComFunc.Obj2Str(mDataSet.get("CaseID")));

        HttpGetCaseAutoAsync caseAutoAsync = new HttpGetCaseAutoAsync();
        // Asks the server for the case's object list. Only CaseID is sent.
        caseAutoAsync.setPostData("oalapp_GetCaseObjectList", postSet);
        try {
            caseAutoAsync.execute(new URL(GlobalData.linkApiUrl() + "DingSun/API"));
        } catch (MalformedURLException e) {
            // A malformed base URL only logs the trace: no request runs, the indicator never
            // starts, and the list is never built.
            e.printStackTrace();
        }
    }

    /**
     * Turns the server reply into vehicle rows. onPreExecute and onPostExecute run on the UI
     * thread, so they may touch views.
     */
    class HttpGetCaseAutoAsync extends GetItemsHttpData {

        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);

            // aBoolean is not checked here; an empty result just means there is no vehicle
            // section.
            List<Map<String, Object>> tempList = getXmlData();

            if (!tempList.isEmpty()) {
                Map<String, Object> autoTitle = new HashMap<>();
                autoTitle.put("title", "涉事车辆信息");
                autoTitle.put("ACT_TYPE", 0);
                mAutoList.add(autoTitle);

                for (Map<String, Object> tempMap : tempList) {
                    // Each server record is reused as a row. LPN becomes its title and ObjectID
                    // its autoid, which later marks it as a vehicle row on click.
                    tempMap.put("title", tempMap.get("LPN"));
                    tempMap.put("autoid", tempMap.get("ObjectID"));
                    tempMap.put("ACT_TYPE", 2);
                    mAutoList.add(tempMap);
                }
            }

            // Rows are built only here, after the reply, so the static rows appear together with
            // the vehicle rows. Running this twice would add every row again.
            buildListData();
            setupListView();
        }
    }

    /**
     * Static rows come first in mUnitList order, then the vehicle header and the vehicles. For
     * example, 8 static rows plus 2 vehicles gives 11 rows, with the header at position 8 and the
     * vehicles at 9 and 10.
     */
    private void buildListData() {
        for (EventDetailUnit aUnit : mUnitList) {
            mDataList.add(aUnit.getMapData());
        }
        //动态加载
        mDataList.addAll(mAutoList);
    }

    private void setupListView() {
        BaseAdapter adapter = new AdpGeneral3Type(this, mDataList);
        ListView listView = (ListView) findViewById(R.id.act_event_detail_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }


    /**
     * One static row spec: a display title, a key looked up in mDataSet, and the ACT_TYPE passed
     * to the adapter. Rows with an empty key look up the empty key, so their value is normally
     * null.
     */
    class EventDetailUnit {
        String mTitle;
        int mType;
        String mKey;

        EventDetailUnit(String title, String key, int type) {
            mTitle = title;
            mType = type;
            mKey = key;
        }

        Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();

            // The manager phone row takes its title from the PUName extra instead of the fixed
            // title.
            if (mKey.equals("PUTel")) {
                tempMap.put("title", mDataSet.get("PUName"));
            } else {
                tempMap.put("title", mTitle);
            }
            tempMap.put("key", mKey);
            tempMap.put("value", mDataSet.get(mKey));
            tempMap.put("ACT_TYPE", mType);
            return tempMap;
        }
    }

    private void onListItemClick(int position) {
        Map<String, Object> tempMap = mDataList.get(position);
        // Only server vehicle rows carry an autoid entry. Static rows and the vehicle header go to
        // the key switch instead.
        String autoId = ComFunc.Obj2Str(tempMap.get("autoid"));

        if (autoId.isEmpty()) {
            String keyStr = ComFunc.Obj2Str(tempMap.get("key"));
            // Rows whose key is empty or not listed, such as section headers and the vehicle
            // header, do nothing.
            switch (keyStr) {
                case "CaseInfo":
                    ComFunc.showTxtChkDlg(this, "任务详情",
                            ComFunc.Obj2Str(mDataSet.get("CaseInfo")));
                    break;
                case "PicInfo":
                    Bundle bundle = new Bundle();
                    bundle.putString("CaseID", ComFunc.Obj2Str(mDataSet.get("CaseID")));
                    ComActFun.nextAct4Res(this, ActEventPic.class, VIEW_PIC, bundle);
                    break;
                case "PUTel":
                    ComFunc.showTxtSelDlg(this,
                            "联系 " + ComFunc.Obj2Str(tempMap.get("title")),
                            "是否呼叫" + ComFunc.Obj2Str(mDataSet.get("PUTel")),
                            "取消", "确定", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    // Places the call directly with ACTION_CALL. The annotation
                                    // only silences the lint check for the call permission.
                                    @SuppressLint("MissingPermission") Intent intent = new Intent(Intent.ACTION_CALL
                                            , Uri.parse("tel:" + ComFunc.Obj2Str(mDataSet.get("PUTel"))));
                                    startActivity(intent);
                                }
                            });
                    break;
                default:
                    break;
            }
        } else {
            Bundle bundle = new Bundle();
            // Every field of the vehicle row, including title, autoid and ACT_TYPE, is passed on
            // as a string.
            for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
                bundle.putString(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
            }
            bundle.putString("EVENT_NAME", ComFunc.Obj2Str(mDataSet.get("EVENT_NAME")));
            ComActFun.nextAct4Res(this, ActEventAutoDetail.class, VIEW_AUTO, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding Back does not repeat it. Returning
        // true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, Activity.RESULT_OK, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
