/*
 * Builds and submits a maintenance appointment order. The selected service items, total price and
 * shop map come from the launching intent. On creation the user's default vehicle is fetched over
 * HTTP, and mDataList is rebuilt as typed rows that AdpMaintenanOrder renders: Type 0 text row,
 * Type 1 item, Type 2 blank spacer, Type 3 car, Type 4 shop. Tapping the date or time row opens a
 * TimeSelector whose result fills both rows and mTime. Tapping the car row opens the vehicle list,
 * and onRestart reloads the default car. The submit button encodes the non-type-1 items into
 * ProductList, posts the order, then opens the order details screen.
 */
package com.belmevik.userapp.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belmevik.adapter.AdpMaintenanOrder;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.XmlItemsData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myauto.ActGetAutoList;
import com.belmevik.userapp.myorder.ActCustOrderDetails;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.feezu.liuli.timeselector.TimeSelector;
import org.xmlpull.v1.XmlPullParserException;

public class ActMaintenanOrder extends BaseActivity {
    private NoScrollListView mList;
    private TextView mTvPrice, mTvSubmit;
    private List<Map<String, Object>> mIntenData;
    /**
     * Shop map from the intent extra "map"; when present it is appended as the last (Type 4) row,
     * and its BUID is sent on submit.
     */
    private Map<String, Object> mIntenMap;
    private String mPrice;
    private SwipeRefreshLayout mSwipe;
    private TimeSelector timeSelector;
    /**
     * Row shown for the vehicle: the server's default car or a placeholder map; its AutoID becomes
     * the order's AutoID, with "0" when absent.
     */
    private Map<String, Object> mCarInfo;
    /**
     * Set just before opening the vehicle list so that onRestart reloads the default car only
     * after that screen returns, not after every restart.
     */
    private Boolean isNextCar = false;
    private AdpMaintenanOrder adapter;
    /**
     * Backing list shared with the adapter; setListData clears and refills it, and the click and
     * time handlers index into it by position.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * mYMD and mHM survive list rebuilds so a reloaded car does not erase a chosen date and time;
     * mTime holds the full "date time" string and is what submit checks and sends.
     */
    private String mYMD = "", mHM = "", mTime = "";
    /**
     * Index of the date row; the time row is always added directly after it, so the time handler
     * writes to mPosition + 1.
     */
    int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maintenan_order);
        // recvIntent must run first because setIntenData and submit read the fields it fills.
        recvIntent();
        setFragmentTitle();
        // setupView must run before setSwipview, otherwise mSwipe is still null and no initial
        // load is triggered.
        setupView();
        setSwipview();
        setupTimeSelect();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the flag before reloading so later restarts for other reasons skip the request.
        if (isNextCar) {
            isNextCar = false;
            setDefautCar();
        }
    }

    private void recvIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIntenData = (List<Map<String, Object>>) bundle.getSerializable("Data");
            mIntenMap = (Map<String, Object>) bundle.getSerializable("map");
            mPrice = bundle.getString("price", "");
        }
    }

    /**
     * Writes the leading rows: a spacer, the price row, then each intent item tagged Type 0 when
     * ACT_TYPE is 1 and Type 1 otherwise. The tag is written into the intent maps themselves, so
     * repeated rebuilds simply overwrite it.
     */
    private void setIntenData() {
        mDataList.add(getBlankMap());
        Map<String, Object> map = new HashMap<>();
        map.put("Type", 0);
        map.put("title", "服务项目");
        map.put("value", mPrice);
        mDataList.add(map);
        for (Map<String, Object> mapSet : mIntenData) {
            int Type = (int) mapSet.get("ACT_TYPE");
            if (Type == 1) {
                mapSet.put("Type", 0);
            } else {
                mapSet.put("Type", 1);
            }
            mDataList.add(mapSet);
        }
    }

    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("订单详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMaintenanOrder.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_maintenan_order_flay, tempFrag);
    }

    private void setSwipview() {
        // The pull gesture is disabled, but onRefresh is called once by hand, so the default car
        // is loaded at creation and the spinner is only driven in code.
        if (mSwipe != null) {
            mSwipe.setEnabled(false);
            mSwipe.setOnRefreshListener(onRefreshListener);
            onRefreshListener.onRefresh();
        }
    }

    private void setRefreshing(final Boolean isRefresh) {
        if (mSwipe != null) {
            // Posting defers the change until the layout is attached, so calls made during
            // onCreate still show or hide the spinner.
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(isRefresh);
                }
            });
        }
    }

    private void setupView() {
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_maintenan_order_swipe);
        mList = (NoScrollListView) findViewById(R.id.act_maintenan_order_listview);
        mTvPrice = (TextView) findViewById(R.id.act_maintenan_order_tv_price);
        mTvSubmit = (TextView) findViewById(R.id.act_maintenan_order_tv_play);
    }

    /**
     * Sets the earliest bookable moment to now, unless it is already past 18:00. For example, at
     * 19:30 it moves to 08:00 the next day, while at 17:00 it stays at the current minute.
     */
    private void setupTimeSelect() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String tempTime = formatter.format(curDate);
        String tempYMD = tempTime.split(" ")[0];
        try {
            // Parsing the formatted string drops seconds, so dt1 and the 18:00 bound are compared
            // at minute precision; exactly 18:00 is not past the bound.
            Date dt1 = formatter.parse(tempTime);
            Date dt2 = formatter.parse(tempYMD + " 18:00");
            if (dt1.getTime() > dt2.getTime()) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(formatter.parse(tempYMD + " 8:00"));
                calendar.add(Calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
                dt1 = calendar.getTime();
                tempTime = formatter.format(dt1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 获取年份
        Calendar calendar = Calendar.getInstance();
        // The selector spans from tempTime to the last day of the year two years ahead, with daily
        // hours limited to 8:00 through 18:00.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                mTime = time;
                // The result is "yyyy-MM-dd HH:mm"; the part before the space goes into the date
                // row and the part after into the time row below it.
                String[] timeArray = time.split(" ");
                mDataList.get(mPosition).put("value", timeArray[0]);
                mDataList.get(mPosition + 1).put("value", timeArray[1]);
                mYMD = timeArray[0];
                mHM = timeArray[1];
                // Refreshes the rows in place; adapter is always set here, because the selector
                // can only be opened from a list that setListview has already bound.
                adapter.notifyDataSetChanged();
                if (time != null) {
                    mTvPrice.setText("预约时间: " + time);
                    // A chosen time switches the bottom bar to the active button style and shows
                    // the appointment time in place of the price.
                    mTvSubmit.setBackgroundResource(R.drawable.shape_btn_settings);
                    mTvSubmit.setTextColor(getResources().getColor(R.color.color_white));
                } else {
                    mTvSubmit.setTextColor(getResources().getColor(R.color.color_text_grey));
                    mTvPrice.setTextColor(getResources().getColor(R.color.color_unactive));
                    mTvPrice.setText("请选择预约时间");
                }
            }
        }, tempTime, (calendar.get(Calendar.YEAR) + 2) + "-12-31 18:00", "8:00", "18:00");
    }

    /**
     * Requests the user's default car; any non-empty reply is decorated into a Type 3 row, and an
     * empty reply yields a placeholder row that prompts the user to set a car. Both paths rebuild
     * the whole list, but a failure only hides the spinner.
     */
    private void setDefautCar() {
        setRefreshing(true);
        Map<String, String> map = new HashMap<>();
        map.put("UserID", GlobalData.getUserData("UserID"));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UserAutoDefaultSingle3", "InsUser/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                setRefreshing(false);
                if (!mData.isEmpty()) {
                    mData.put("icon", setupBrandIcon(ComFunc.Obj2Str(mData.get("Brand"))));
                    mData.put("Type", 3);
                    mData.put("title", "选择车辆");
                    mCarInfo = mData;
                } else {
                    mCarInfo = new HashMap<>();
                    mCarInfo.put("icon", R.drawable.volvo);
                    mCarInfo.put("Type", 3);
                    mCarInfo.put("LPN", "暂无车辆");
                    mCarInfo.put("title", "选择车辆");
                    mCarInfo.put("Brand", "单击设置");
                }
                setListData();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefreshing(false);
            }
        }));
    }

    /**
     * Maps a brand name to a drawable by scanning the AutoBrand.xml asset items. A match on
     * CateName looks up "autologo_" + CateId, so a CateId of 12 would look for autologo_12. If
     * that resource is missing, or nothing matches, the default volvo icon is used.
     */
    private int setupBrandIcon(String car) {
        int i = R.drawable.volvo;
        InputStream is = null;
        try {
            is = getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        XmlItemsData items = null;
        List<Map<String, Object>> tempList = null;
        try {
            items = new XmlItemsData(is, "Item");
            tempList = items.Items;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tempList != null) {
            int imgID = 0;
            // No break: if several items share the same CateName, the last one wins.
            for (Map<String, Object> listTemp : tempList) {
                if (car.equals(listTemp.get("CateName"))) {
                    int resID = getResources().getIdentifier("autologo_" + ComFunc.Obj2Str(listTemp.get("CateId")), "drawable", "com.belmevik.userapp");
                    if (resID == 0) {
                        imgID = R.drawable.volvo;
                    } else {
                        imgID = resID;
                    }
                }
            }
            if (imgID != 0) {
                i = imgID;
            }
        }
        return i;
    }

    /**
     * Rebuilds every row in a fixed order: the intent rows, a spacer, the date row and then the
     * time row (kept adjacent for mPosition), a spacer, the car row, and optionally a spacer and
     * the shop row.
     */
    private void setListData() {
        if (!mDataList.isEmpty()) {
            mDataList.clear();
        }
        setIntenData();
        mDataList.add(getBlankMap());
        Map<String, Object> map = new HashMap<>();
        map.put("Type", 0);
        map.put("title", "预约时间");
        map.put("value", mYMD.isEmpty() ? "请选择预约时间" : mYMD);
        mDataList.add(map);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("Type", 0);
        map1.put("title", "具体时间");
        map1.put("value", mHM.isEmpty() ? "请选择具体时间" : mHM);
        mDataList.add(map1);

        mDataList.add(getBlankMap());

        mDataList.add(mCarInfo);

        if (mIntenMap != null) {
            mDataList.add(getBlankMap());
            mIntenMap.put("Type", 4);
            mDataList.add(mIntenMap);
        }
        setListview();
    }

    private Map<String, Object> getBlankMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("Type", 2);
        return map;
    }

    private void setListview() {
        if (mList != null) {
            // A new adapter and click listener are attached on every rebuild, replacing the
            // previous ones.
            adapter = new AdpMaintenanOrder(mDataList, this);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String title = ComFunc.Obj2Str(mDataList.get(position).get("title"));
                    // Rows are told apart by their title text, not by index, because the number of
                    // intent item rows varies.
                    switch (title) {
                        case "选择车辆":
                            isNextCar = true;
                            ComActFun.nextAct4Flag(ActMaintenanOrder.this, ActGetAutoList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case "预约时间":
                            mPosition = position;
                            timeSelector.show();
                            break;
                        case "具体时间":
                            // The time row sits one below the date row, so position - 1 points the
                            // selector result at the date row.
                            mPosition = position - 1;
                            timeSelector.show();
                            break;
                    }
                }
            });
        }
        // The submit listener is attached only once the list exists, so the button does nothing
        // until the car request has succeeded.
        submitOrder();
    }

    private void submitOrder() {
        if (mTvSubmit != null) {
            mTvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetUtils.isConnected(ActMaintenanOrder.this)) {
                        ToastUtil.showToast(ActMaintenanOrder.this, mNoNetwork);
                    } else if (mTime.isEmpty()) {
                        ToastUtil.showToast(ActMaintenanOrder.this, "请选择预约时间");
                    } else {
                        String tempID = "";
                        String STR = "";
                        String state;
                        // An empty role or "cz" gives state "2", which also marks each item with
                        // C; any other role gives "1" and B. The same value is sent as Source.
                        if (TextUtils.equals(GlobalData.getUserData("Roles"), "cz") || TextUtils.isEmpty(GlobalData.getUserData("Roles"))) {//CZ  车主
                            state = "2";
                        } else {
                            state = "1";
                        }
                        // Items whose ACT_TYPE is 1 are left out. Each kept item becomes
                        // "PID:ItemID:ID:C|B", or "PID:ID:0:C|B" with ID defaulting to 0 when
                        // there is no ProductItemID. A new ProductID starts a ";" group, and the
                        // same ProductID as the previous item is joined with ",". For example,
                        // with state "2", items (5,7,9), (5,-,3) and (6,-,-) give
                        // ";5:7:9:C,5:3:0:C;6:0:0:C".
                        for (Map<String, Object> mapSet : mIntenData) {
                            int Type = (int) mapSet.get("ACT_TYPE");
                            String productID = ComFunc.Obj2Str(mapSet.get("ProductID"));
                            if (Type != 1) {
                                String productItemID = ComFunc.Obj2Str(mapSet.get("ProductItemID"));
                                String ID = ComFunc.Obj2Str(mapSet.get("ID"));
                                String tempStr;
                                //无ProductItemID时：PID:ID:0:C | B
                                if (productItemID.isEmpty()) {
                                    tempStr = productID + ":" + (ID.isEmpty() ? "0" : ID) + ":" + "0" + ":" + (state.equals("2") ? "C" : "B");
                                } else {
                                    tempStr = productID + ":" + productItemID + ":" + ID + ":" + (state.equals("2") ? "C" : "B");
                                }
                                // Only the immediately preceding ProductID is compared, so equal
                                // IDs that are not adjacent open separate groups.
                                if (!TextUtils.equals(tempID, productID)) {
                                    tempID = productID;
                                    STR = STR + ";" + tempStr;
                                } else {
                                    STR = STR + "," + tempStr;
                                }
                            }
                        }
                        // Drops the leading ";" that the first group always adds.
                        String ProductList = STR.substring(1, STR.length());
                        submitHttp(ProductList, state);
                    }
                }


            });
        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetUtils.isConnected(ActMaintenanOrder.this)) {
                ToastUtil.showToast(ActMaintenanOrder.this, mNoNetwork);
            } else {
                setDefautCar();
            }
        }
    };

    private void submitHttp(String ProductList, String state) {
        Map<String, String> map = new HashMap<>();
        map.put("AUID", GlobalData.getUserData("UserID"));
        // The current user is sent as both AUID and UserID.
        map.put("UserID", GlobalData.getUserData("UserID"));
        map.put("BUID", ComFunc.Obj2Str(mIntenMap.get("BUID")));
        map.put("Money", mPrice);
        String AutoID = ComFunc.Obj2Str(mCarInfo.get("AutoID"));
        if (AutoID.isEmpty()) {
            AutoID = "0";
        }
        map.put("AutoID", AutoID);
        map.put("AppointmentTime", mTime);
        map.put("ProductList", ProductList);
        map.put("Source", state);
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ProductOrderCreate3", "Product/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                ToastUtil.showToast(ActMaintenanOrder.this, "提交订单成功");
                Bundle bundle = new Bundle();
                bundle.putString("ID", ComFunc.Obj2Str(mData.get("OrderID")));
                bundle.putString("Type", "1");
                // The new OrderID is handed to the details screen, and this screen is finished so
                // that Back does not return to the submitted form.
                ComActFun.nextAct4Flag(ActMaintenanOrder.this, ActCustOrderDetails.class, bundle, null);
                finish();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                ToastUtil.showToast(ActMaintenanOrder.this, "提交订单失败");
            }
        }));
    }
}
