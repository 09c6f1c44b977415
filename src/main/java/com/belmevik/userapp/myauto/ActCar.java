/*
 * Shows the user's default car, its latest insurance policy and a set of service entries as rows
 * of a list, and opens an insurance check or renewal screen from that list. setSwip starts loading
 * on create, and again on restart once the adapter's isTitle flag is set. The default-car request
 * chains into the policy request while the service configuration request runs alongside it, and
 * two finish flags let whichever finishes last build the list. mCarInfo, mInsuInfo and mConfig are
 * shared between the network callbacks and the CarUtils row builders, which write extra keys into
 * those same maps.
 */
package com.belmevik.userapp.myauto;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.belmevik.adapter.AdpCar;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.XmlItemsData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ActCar extends BaseActivity {

    private ListView mList;
    private SwipeRefreshLayout mSwip;
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Holds the default car response, or null when the user has none; CarUtils later stores it as
     * the first list row, so it is never null once setList has run.
     */
    private Map<String, Object> mCarInfo;
    /**
     * Latest policy response, or null when none was returned; CarUtils turns it into the policy
     * row and adds an isShow flag that the row's click listener reads.
     */
    private Map<String, Object> mInsuInfo;
    /**
     * isServiceFinsh and isInsuFinsh join the configuration load with the car and policy load;
     * both must be true before setList runs.
     */
    private Boolean isServiceFinsh = false;
    private Boolean isInsuFinsh = false;
    /**
     * isInsuDFinsh and isSYXFinsh join the two policy detail requests made in getBxAllInfo.
     */
    private Boolean isInsuDFinsh = false;
    private Boolean isSYXFinsh = false;

    /**
     * Service entries for the last row, padded with empty maps to a multiple of four; it is only
     * cleared when a non-empty response arrives, so an empty response keeps the previous entries.
     */
    private List<Map<String, Object>> mConfig = new ArrayList<>();

    /**
     * Results of the two policy detail requests, kept until both have arrived.
     */
    List<Map<String, Object>> mSYX = null;
    Map<String, Object> mInsu = null;

    AdpCar adpCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_car);

        setupTitleFrag();
        setupView();
        setSwip();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only when the adapter has raised isTitle, and clears it so later restarts do not
        // reload. mInsuInfo is reset because CarUtils replaces a null value with a placeholder
        // map, and a stale value would otherwise survive a reload that finds no policy.
        if (adpCar != null && adpCar.isTitle) {
            adpCar.isTitle = false;
            mInsuInfo = null;
            isServiceFinsh = false;
            isInsuFinsh = false;
            setSwip();
        }
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("我的爱车");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActCar.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_car_flay, tempFrag);
    }

    private void setupView() {

        mList = (ListView) findViewById(R.id.act_car_listview);
        mSwip = (SwipeRefreshLayout) findViewById(R.id.act_car_swipe);

    }

    private void setSwip() {

        // Pull-to-refresh is disabled, so the spinner is only driven from code. The work is posted
        // to run on the UI thread after the view is attached. With no network, only a toast is
        // shown and nothing is requested.
        if (mSwip != null) {
            mSwip.setEnabled(false);
            mSwip.post(new Runnable() {

                @Override
                public void run() {
                    if (!NetUtils.isConnected(ActCar.this)) {
                        ToastUtil.showToast(ActCar.this, mNoNetwork);
                    } else {
                        mSwip.setRefreshing(true);
                        setDefautCar();
                        getConfigInfo();
                    }
                }
            });
        }
    }

    private void setDefautCar() {

        Map<String, String> map = new HashMap<>();
        map.put("UserID", GlobalData.getUserData("UserID"));

        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UserAutoDefaultSingle3", "InsUser/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // An empty response means there is no default car. mCarInfo becomes null and the
                // insurance request is not sent, so isInsuFinsh is set here instead.
                if (!mData.isEmpty()) {
                    mData.put("icon", setupBrandIcon(ComFunc.Obj2Str(mData.get("Brand"))));
                    mCarInfo = mData;
                    getBxInfo();
                } else {
                    mCarInfo = null;
                    insuFinished();
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwip.setRefreshing(false);
                ToastUtil.showToast(ActCar.this, "网络错误");
            }
        }));
    }

    /**
     * Maps a brand name to a logo drawable using the AutoBrand.xml asset. It starts from the volvo
     * drawable and scans every Item, so the last item whose CateName equals the brand wins. For
     * example, a match with CateId 12 looks up the drawable autologo_12. If that lookup returns 0,
     * or nothing matches, or the asset cannot be read, the volvo drawable is returned.
     */
    private int setupBrandIcon(final String car) {
        int i = R.drawable.volvo;
        InputStream is = null;
        try {
            is = getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Map<String, Object>> tempList = null;
        try {
            tempList = new XmlItemsData(is, "Item").Items;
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
            for (Map<String, Object> listTemp : tempList) {
                if (car.equals(listTemp.get("CateName"))) {
                    int resID = getResources().getIdentifier("autologo_" + ComFunc.Obj2Str(listTemp.get("CateId")), "drawable", "com.belmevik.userapp");
                    if (resID == 0) {
                        imgID = R.drawable.volvo;
                    } else
                        imgID = resID;
                }
            }
            // imgID stays 0 only when no item matched, which keeps the default.
            if (imgID != 0)
                i = imgID;
        }
        return i;
    }

    private void getBxInfo() {
        Map<String, String> map = new HashMap<>();
        // Only called after a non-empty default car response, so mCarInfo is set here.
        map.put("AutoID", ComFunc.Obj2Str(mCarInfo.get("AutoID")));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_AutoBxLastSingle3", "Auto/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // An empty map means the car has no policy. Either way insuFinished runs, so the
                // list is still built.
                if (!mData.isEmpty()) {
                    mInsuInfo = mData;
                } else
                    mInsuInfo = null;

                insuFinished();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwip.setRefreshing(false);
                ToastUtil.showToast(ActCar.this, "网络错误");
            }
        }));
    }

    /**
     * Joins with getConfigInfo. Whichever of the two succeeds second stops the spinner and builds
     * the list. onFailed stops the spinner and shows a message, so a failed request means setList
     * is not called from here.
     */
    private void insuFinished() {
        isInsuFinsh = true;
        if (isServiceFinsh) {
            mSwip.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the spinner stops on the UI thread; setList itself is called
                    // directly.
                    mSwip.setRefreshing(false);
                }
            });
            setList();
        }
    }

    private void getConfigInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("GroupCode", "AutoService");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_UIDictList3", "Common/API", map, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> mData) {
                if (!mData.isEmpty()) {
                    mConfig.clear();
                    for (Map<String, Object> mapSet : mData) {
                        // getIdentifier returns 0 when no drawable named home_ plus the Code
                        // exists, and that 0 is stored as Logo_s.
                        int resID = getResources().getIdentifier("home_" + ComFunc.Obj2Str(mapSet.get("Code")), "drawable", "com.belmevik.userapp");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("Title", ComFunc.Obj2Str(mapSet.get("Title")));
                        map.put("Logo_s", resID);
                        map.put("Code", ComFunc.Obj2Str(mapSet.get("Code")));
                        mConfig.add(map);
                    }
                    // Pads the list to a multiple of four with empty maps. For example, 6 entries
                    // give 6 % 4 = 2, so 2 empty maps are added and the list holds 8; 8 entries
                    // give 0 and nothing is added.
                    int size = mConfig.size() % 4;
                    if (size > 0) {
                        for (int i = 0; i < (4 - size); i++) {
                            mConfig.add(new HashMap<String, Object>());
                        }
                    }
                }
                // Other half of the join with getBxInfo. isInsuFinsh is set after getBxInfo
                // succeeds or when the default car is empty.
                isServiceFinsh = true;
                if (isInsuFinsh) {
                    mSwip.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwip.setRefreshing(false);
                        }
                    });
                    setList();
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwip.setRefreshing(false);
                ToastUtil.showToast(ActCar.this, "网络错误");
            }
        }));
    }

    /**
     * Row order of the list: car (type 0), a type 3 row, policy (type 1), another type 3 row, then
     * the service entries (type 2).
     */
    CarUtils[] mCarUtils = {new CarUtils(0), new CarUtils(3), new CarUtils(1), new CarUtils(3), new CarUtils(2)};

    private void setList() {
        // mDataList is rebuilt on every call from the current mCarInfo, mInsuInfo and mConfig, and
        // each load ends with a new adapter.
        mDataList.clear();
        for (CarUtils carUtils : mCarUtils) {
            mDataList.add(carUtils.getMap());
        }
        if (mList != null) {
            adpCar = new AdpCar(ActCar.this, mDataList, new SimpleFuncListener() {
                @Override
                public void run() {
                    // isShow is true only when a real policy was loaded; a placeholder policy row
                    // falls through to opening a check screen for the car's plate.
                    if (mInsuInfo != null && (Boolean) mInsuInfo.get("isShow")) {
                        getBxAllInfo();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("lpn", ComFunc.Obj2Str(mCarInfo.get("LPN")));
                        // An empty role or the role "cz" goes to the customer check screen; any
                        // other role goes to the pre-insurance screen with the user id and fixed
                        // countType 1 and state 0.
                        if (GlobalData.getUserData("Roles").isEmpty() || GlobalData.getUserData("Roles").equals("cz")) {
                            ComActFun.nextAct4Flag(ActCar.this, ActCustInsuCheck2.class, bundle, null);
                        } else {
                            bundle.putString("UserID", GlobalData.getUserData("UserID"));
                            bundle.putInt("countType", 1);
                            bundle.putInt("state", 0);
                            ComActFun.nextAct4Flag(ActCar.this, ActPreInsu.class, bundle, null);
                        }
                    }
                }
            });
            mList.setAdapter(adpCar);
        } else
            adpCar.notifyDataSetChanged();
    }

    // Loads the policy and its commercial insurance details, then opens the renewal screen once both have arrived
    private void getBxAllInfo() {
        // Resets the join flags first so a repeated tap waits for both new responses. Both
        // requests send the same BxID map and each one shows the spinner before it starts.
        isInsuDFinsh = false;
        isSYXFinsh = false;
        Map<String, String> map = new HashMap<>();
        map.put("BxID", ComFunc.Obj2Str(mInsuInfo.get("BXID")));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_SingleBx3", "CenterInsurance/API", map, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                mSwip.setRefreshing(true);
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                isInsuDFinsh = true;
                mInsu = mData;
                if (isSYXFinsh) {
                    mSwip.setRefreshing(false);
                    // Only the second of the two callbacks to succeed reaches this branch; it
                    // stops the spinner and picks the next screen by role, as in setList.
                    if (mSYX == null || mInsu == null) {
                        ToastUtil.showToast(ActCar.this, "获取数据失败");
                        return;
                    }
                    if (GlobalData.getUserData("Roles").isEmpty() || GlobalData.getUserData("Roles").equals("cz"))
                        nextCustPreInsu(mSYX, mInsu);
                    else
                        nextSalesPreInsu(mSYX, mInsu);
                }

            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwip.setRefreshing(false);
                ToastUtil.showToast(ActCar.this, "网络错误");
            }
        }));

        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetSYXDetail", "CenterInsurance/API", map, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                mSwip.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                // mDataList here is the response parameter; it shadows the list rows field.
                mSYX = mDataList;
                isSYXFinsh = true;
                if (isInsuDFinsh) {
                    mSwip.setRefreshing(false);
                    if (mSYX == null || mInsu == null) {
                        ToastUtil.showToast(ActCar.this, "获取数据失败");
                        return;
                    }
                    if (GlobalData.getUserData("Roles").isEmpty() || GlobalData.getUserData("Roles").equals("cz"))
                        nextCustPreInsu(mSYX, mInsu);
                    else
                        nextSalesPreInsu(mSYX, mInsu);
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwip.setRefreshing(false);
                ToastUtil.showToast(ActCar.this, "网络错误");
            }
        }));

    }

    /**
     * Builds the three editable items (plate, insurer, commercial insurance) for the salesman
     * flow, using ACT_TYPE "2" and item types "0", "3" and "6", and passes the insurer code under
     * backCode.
     */
    private void nextSalesPreInsu(List<Map<String, Object>> data, Map<String, Object> mInsuMap) {
        Bundle bundle = new Bundle();

        List<Map<String, Object>> mInsuData = new ArrayList<>();
        Map<String, Object> tempLpn = new HashMap<>();
        String lpnStr = ComFunc.Obj2Str(mInsuMap.get("LPN"));
        // An empty plate means a new, unregistered car, so the value is blank and the hint
        // differs.
        if (lpnStr.isEmpty()) {
            tempLpn.put("ACT_HINT", "新车未上牌");
            tempLpn.put("value", "");
        } else {
            tempLpn.put("ACT_HINT", "请填写车牌");
            tempLpn.put("value", lpnStr);
        }
        tempLpn.put("ACT_TYPE", "2");
        tempLpn.put("title", "车牌号");
        tempLpn.put("type", "0");
        tempLpn.put("key", "LPN");
        mInsuData.add(tempLpn);

        Map<String, Object> tempBXComName = new HashMap<>();
        tempBXComName.put("backCode", BxComUtil.getBxComName2Code(ComFunc.Obj2Str(mInsuMap.get("BXComName"))));
        tempBXComName.put("ACT_TYPE", "2");
        tempBXComName.put("title", "保险公司");
        tempBXComName.put("key", "BXComName");
        tempBXComName.put("type", "3");
        tempBXComName.put("value", ComFunc.Obj2Str(mInsuMap.get("BXComName")));
        mInsuData.add(tempBXComName);

        Map<String, Object> tempSYX = new HashMap<>();
        tempSYX.put("value", "已选择");
        tempSYX.put("ACT_TYPE", "2");
        tempSYX.put("title", "商业险");
        tempSYX.put("key", "SYXPrice");
        tempSYX.put("type", "6");
        mInsuData.add(tempSYX);

        bundle.putSerializable("mInsuData", (Serializable) mInsuData);
        if (data != null)
            bundle.putSerializable("mSYXData", (Serializable) data);

        String tempRemark;
        tempRemark = ComFunc.Obj2Str(mInsuMap.get("Remark"));
        // Keeps only the text after the last semicolon. For example, "a;b;c" gives "c" and "a;b;"
        // gives "b", because split drops trailing empty parts; ";" alone splits into an empty
        // array and gives "".
        if (tempRemark.contains(";")) {
            String[] remarkStr = tempRemark.split(";");
            tempRemark = remarkStr.length > 0 ? remarkStr[remarkStr.length - 1] : "";
        }

        bundle.putString("UserID", GlobalData.getUserData("UserID"));
        bundle.putString("remark", tempRemark);

        // OldBxID comes from mInsuInfo, not the detail map, so mInsuInfo must still hold the
        // policy loaded by getBxInfo.
        bundle.putString("OldBxID", ComFunc.Obj2Str(mInsuInfo.get("BXID")));

        bundle.putInt("countType", 1);
        bundle.putInt("state", 0);
        bundle.putString("fromSource", "ActCar");
        ComActFun.nextAct4Flag(this, ActPreInsu.class, bundle, null);
    }

    /**
     * Customer variant of nextSalesPreInsu. Every item has type "1" and no ACT_TYPE, the insurer
     * code goes under code, and the commercial insurance text is a hint rather than a value.
     */
    private void nextCustPreInsu(List<Map<String, Object>> data, Map<String, Object> mInsuMap) {
        Bundle bundle = new Bundle();

        List<Map<String, Object>> mInsuData = new ArrayList<>();
        Map<String, Object> tempLpn = new HashMap<>();
        String lpnStr = ComFunc.Obj2Str(mInsuMap.get("LPN"));
        if (lpnStr.isEmpty()) {
            tempLpn.put("ACT_HINT", "新车未上牌");
            tempLpn.put("value", "");
        } else {
            tempLpn.put("ACT_HINT", "请填写车牌");
            tempLpn.put("value", lpnStr);
        }
        tempLpn.put("title", "车牌号");
        tempLpn.put("type", "1");
        tempLpn.put("key", "LPN");
        mInsuData.add(tempLpn);

        Map<String, Object> tempBXComName = new HashMap<>();
        tempBXComName.put("code", BxComUtil.getBxComName2Code(ComFunc.Obj2Str(mInsuMap.get("BXComName"))));
        tempBXComName.put("title", "保险公司");
        tempBXComName.put("key", "BXComName");
        tempBXComName.put("type", "1");
        tempBXComName.put("value", ComFunc.Obj2Str(mInsuMap.get("BXComName")));
        mInsuData.add(tempBXComName);

        Map<String, Object> tempSYX = new HashMap<>();
        tempSYX.put("ACT_HINT", "已选择");
        tempSYX.put("title", "商业险");
        tempSYX.put("key", "SYXPrice");
        tempSYX.put("type", "1");
        mInsuData.add(tempSYX);

        bundle.putSerializable("mInsuData", (Serializable) mInsuData);
        if (data != null)
            bundle.putSerializable("mSYXData", (Serializable) data);

        String tempRemark;
        tempRemark = ComFunc.Obj2Str(mInsuMap.get("Remark"));
        if (tempRemark.contains(";")) {
            String[] remarkStr = tempRemark.split(";");
            tempRemark = remarkStr.length > 0 ? remarkStr[remarkStr.length - 1] : "";
        }

        // This flow passes the AUID user value as UserID, where the salesman flow uses UserID.
        bundle.putString("UserID", GlobalData.getUserData("AUID"));
        bundle.putString("remark", tempRemark);

        bundle.putString("OldBxID", ComFunc.Obj2Str(mInsuInfo.get("BXID")));

        bundle.putInt("countType", 1);
        bundle.putInt("state", 0);
        bundle.putString("fromSource", "ActCar");
        ComActFun.nextAct4Flag(this, ActCustInsuCheck2.class, bundle, null);
    }

    /**
     * Builds one list row from its type. Types 0 and 1 return the shared mCarInfo and mInsuInfo
     * maps themselves, so changes made here stay in those fields.
     */
    class CarUtils {
        int mType;

        public CarUtils(int type) {
            mType = type;
        }

        public Map<String, Object> getMap() {
            Map<String, Object> map = new HashMap<>();

            switch (mType) {
                case 1:
                    // A missing policy is replaced with a placeholder map whose isShow is false,
                    // so mInsuInfo is non-null from here on.
                    if (mInsuInfo == null) {
                        mInsuInfo = new HashMap<>();
                        mInsuInfo.put("isShow", false);
                    } else
                        mInsuInfo.put("isShow", true);

                    mInsuInfo.put("Type", mType);
                    map = mInsuInfo;
                    break;
                case 0:
                    // When there is no car, an empty map is stored in mCarInfo and used as the row
                    // without a Type entry.
                    if (mCarInfo != null)
                        mCarInfo.put("Type", mType);
                    else
                        mCarInfo = new HashMap<>();

                    map = mCarInfo;
                    break;
                case 3:
                    map.put("Type", mType);
                    break;
                case 2:
                    map.put("Type", mType);
                    // The configuration list is attached only when it has entries; otherwise the
                    // row carries just its Type.
                    if (!mConfig.isEmpty()) {
                        map.put("config", mConfig);
                    }
                    break;
            }
            return map;
        }
    }
}
