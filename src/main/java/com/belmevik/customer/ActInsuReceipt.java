/*
 * Shows a read-only receipt for one insurance policy whose id arrives in the launching Intent's
 * extras under "BxId". Two requests to the same insurance API run in a chain: HttpBxDetails
 * fetches the policy details, and its success handler starts HttpGetSyxList for the commercial
 * coverage items. Only after both succeed does setupListView merge the fixed row templates, the
 * detail values and the filtered coverage items into mDataList, which initAdapter then binds to
 * the list view. Any failure shows a dialog and leaves the list without an adapter. A dial link
 * offers a confirmation dialog before placing a phone call.
 */
package com.belmevik.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belmevik.adapter.AdpInsuReceipt;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保险回执单界面
 */

public class ActInsuReceipt extends AppCompatActivity {

    /**
     * Row kinds stored under "type" in each row map for AdpInsuReceipt: a section heading that
     * carries a total, a label/value line, and a spacer row, which is built here with an empty
     * title and colour 0.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_BG_DIVIDER = 2;

    //从上级页面传过来的保险单id
    private String mBxId;
    /**
     * Read from the detail response and used only in setupListView to choose which commercial
     * coverage items are listed.
     */
    private String selectedSolution;
    //保险单体数据
    private Map<String, Object> mBxDetails = new HashMap<>();
    /**
     * Rows from the second request; each one is expected to carry TypeMark, TypeName and Price.
     */
    private List<Map<String, Object>> mSYXList = new ArrayList<>();
    //UI控件
    //主ListView
    private NoScrollListView insuReceiptLv;
    private TextView receiptDail;
    private AdpInsuReceipt mAdapter;
    /**
     * Passed to the adapter by reference; setupListView appends to it and never clears it, so each
     * call adds another full set of rows.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Set in the first request's onPreExecute and cleared only in the second request's
     * onPostExecute, so getBXDetails does nothing while the chain is running.
     */
    boolean mAsyncFlag;         //异步读取标志，读取过程中为true，数据读取完毕后，恢复false

    /**
     * Fixed template for one display row: the label, the key looked up in the detail map (or a
     * marker key), the row kind and a colour resource.
     */
    class InsuReceiptItem {
        String title;
        String mKey;
        int type;
        int color;

        public InsuReceiptItem(String title, String key, int type, int color) {
            this.title = title;
            this.mKey = key;
            this.type = type;
            this.color = color;
        }

        /**
         * Builds a new map on every call, so setupListView can add a "value" entry without
         * changing the template.
         */
        public Map<String, Object> getMap() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("key", mKey);
            tempMap.put("title", title);
            tempMap.put("type", type);
            tempMap.put("color", color);
            return tempMap;
        }
    }

    /**
     * Array order is display order; "divider", "JiaoQiang" and "SYXPrice" are marker keys handled
     * specially in setupListView, and every other key is looked up directly in mBxDetails.
     */
    InsuReceiptItem[] insuReceiptItems = {
            new InsuReceiptItem("承保公司", "BXComName", TYPE_CONTENT, R.color.color_black),
            new InsuReceiptItem("保险单号", "BXCode", TYPE_CONTENT, R.color.color_black),
            new InsuReceiptItem("被保险人", "BXUser", TYPE_CONTENT, R.color.color_black),
            new InsuReceiptItem("车牌号", "LPN", TYPE_CONTENT, R.color.color_black),
            new InsuReceiptItem("车辆品牌", "Model", TYPE_CONTENT, R.color.color_black),
            new InsuReceiptItem("", "divider", TYPE_BG_DIVIDER, 0),
            new InsuReceiptItem("交强险+车船税", "JiaoQiang", TYPE_TITLE, 0),
            new InsuReceiptItem("生效日期", "StartTime", TYPE_CONTENT, R.color.color_unactive),
            new InsuReceiptItem("截至日期", "EndTime", TYPE_CONTENT, R.color.color_unactive),
            new InsuReceiptItem("", "divider", TYPE_BG_DIVIDER, 0),
            new InsuReceiptItem("商业险", "SYXPrice", TYPE_TITLE, 0),
            new InsuReceiptItem("生效日期", "StartTime0", TYPE_CONTENT, R.color.color_unactive),
            new InsuReceiptItem("截至日期","EndTime0", TYPE_CONTENT, R.color.color_unactive),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insu_receipt);
        setupFragTitle("保险回执单");

        // recvData has to run before getBXDetails because the request posts mBxId, and initView
        // has to run before the async callbacks, which use insuReceiptLv.
        recvData();
        initView();
        getBXDetails();
        initListener();
    }

    private void recvData() {
        Bundle b = getIntent().getExtras(); // 接收上级传送来的数据
        if (b != null) {
            mBxId = b.getString("BxId");
        }
    }

    private void initListener() {
        receiptDail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button's listener is the only path that places the call; cancelling
                // just closes the dialog.
                ComFunc.showTxtSelDlg(ActInsuReceipt.this,
                        "联系示例客服", "01000000000",
                        "取消", "播打", new SimpleFuncListener() {
                            @Override
                            public void run() {
                                //播打电话
                                Intent intent = new Intent(Intent.ACTION_CALL);

                                Uri data = Uri.parse("tel:" + "01000000000");

                                intent.setData(data);

                                startActivity(intent);
                            }
                        });
            }
        });


    }

    private void getBXDetails() {
        // Skips the request while a previous chain is still in flight, which guards against
        // duplicate requests and duplicated rows.
        if (!mAsyncFlag) {
            Map<String, String> postMap = new HashMap<>();
            postMap.put("BxID", mBxId);
            HttpBxDetails httpBxDetails = new HttpBxDetails();
            httpBxDetails.setPostData("oalapp_SingleBx3", postMap);
            try {
                // The endpoint is the configured base URL plus a fixed path; the operation name
                // passed to setPostData selects the server action.
                httpBxDetails.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    //http读取保险单体的类
    class HttpBxDetails extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // Replaces the empty placeholder map with the parsed detail record that
                    // setupListView reads.
                    mBxDetails = getXmlData();
                    //解决商业险显示规则
                    selectedSolution = ComFunc.Obj2Str(mBxDetails.get("SelectedSolution"));
                    // Runs the second request only after the details succeed, so both datasets are
                    // available when the rows are built.
                    getSYXList();
                } else {
                    ComFunc.showTxtChkDlg(ActInsuReceipt.this, "保险回执单", ErrorInfo);
                }
        } else {
                ComFunc.showTxtChkDlg(ActInsuReceipt.this, "保险回执单", "网络连接失败");
        }
    }
}

    private void getSYXList() {
        //通过网络获取数据
        //需要将上级页面获得的保险单id传送过去
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", mBxId);
        HttpGetSyxList httpGetSyxList = new HttpGetSyxList();
        httpGetSyxList.setPostData("oalapp_BxSYXList3", postMap);
        try {
            httpGetSyxList.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    //http读取保险单体附属的商业险信息
    class HttpGetSyxList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared before the result is checked, so a failed second request still allows
            // getBXDetails to start a new chain.
            mAsyncFlag = false;
            if (aBoolean) {
                if (ErrorCode == 0) {
                    //保存get到的网络数据
                    mSYXList = getXmlData();
                    // The rows must be built before the adapter is created, because the adapter
                    // gets mDataList as it stands at that moment.
                    setupListView();
                    initAdapter();
                } else {
                    ComFunc.showTxtChkDlg(ActInsuReceipt.this, "保险回执单", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(ActInsuReceipt.this, "保险回执单", "网络连接失败");
            }
        }
    }

    private void initAdapter() {
        mAdapter = new AdpInsuReceipt(ActInsuReceipt.this, mDataList);
        //为主ListView设置Adapter
        insuReceiptLv.setAdapter(mAdapter);
    }

    private void setupListView() {
        //将数据通过新设计的类的方式放入到对应的mDataList
        //循环遍历类，将数据放入到mDataList，
        // 得到的string数据，通过switch的方式，得到具体对象放入到具体位置

        for (InsuReceiptItem receiptItem : insuReceiptItems) {
            Map<String, Object> tempMap = receiptItem.getMap();
            String key = ComFunc.Obj2Str(tempMap.get("key"));
            //通过对应的key获得值，并且放入到map中的value
            switch (key ) {
                // Both the compulsory-insurance dates and the commercial dates ("…0" keys) come
                // from the detail map and are shortened to year-month-day.
                case "StartTime":
                case "EndTime":
                case "StartTime0":
                case "EndTime0":
                    String timeStr = ComFunc.Obj2Str(mBxDetails.get(key));
                    // An empty date adds no "value" entry, but the row is still added, so the
                    // label shows with no value.
                    if (!TextUtils.isEmpty(timeStr)) {
                        tempMap.put("value", DateUtil.getDateFormat(timeStr, "yyyy-MM-dd"));
                    }
                    mDataList.add(tempMap);
                    break;
                // The heading total adds the vehicle tax and the compulsory premium, treating each
                // missing value as "0"; with CCTax "300" and JQXPrice "950" the value is 1250.0 +
                // "元", which gives "1250.0元" because a double is concatenated.
                case "JiaoQiang":
                    String ccTax;
                    if (TextUtils.isEmpty(ComFunc.Obj2Str(mBxDetails.get("CCTax")))){
                        ccTax = "0";
                    }else {
                         ccTax = ComFunc.Obj2Str(mBxDetails.get("CCTax"));
                    }
                    String s;
                    if (TextUtils.isEmpty(ComFunc.Obj2Str(mBxDetails.get("JQXPrice")))){
                         s = "0";
                    }else {
                         s = ComFunc.Obj2Str(mBxDetails.get("JQXPrice"));
                    }
                    double money = ComFunc.Obj2Double(ccTax) +
                            ComFunc.Obj2Double(s);
                    tempMap.put("value",money + "元");
                    mDataList.add(tempMap);
                    break;
                case "SYXPrice":
                    tempMap.put("value", ComFunc.Obj2Str(mBxDetails.get(key)) + "元");
                    mDataList.add(tempMap);
                    //得到的SYX数据至少要进行过滤； 不然的话，会将不需要的也一起显示出来
                    for (Map<String, Object> syxMap : mSYXList) {
                        String typeMark;
                        if (TextUtils.equals(selectedSolution,"0")){
                                typeMark = "A";
                        }else if (TextUtils.equals(selectedSolution,"1")){
                                typeMark = "B";
                        }else {
                                typeMark = "AB";
                        }
                        if (ComFunc.Obj2Str(syxMap.get("TypeMark")).contains(typeMark)){
                        // Coverage rows are built here rather than from a template: they use the
                        // fixed key "subSYX", the muted colour and the content type.
                        Map<String, Object> map = new HashMap<>();
                        map.put("key", "subSYX");
                        map.put("color", R.color.color_unactive);
                        map.put("title", syxMap.get("TypeName"));
                        map.put("value", ComFunc.Obj2Str(syxMap.get("Price")) + "元");
                        map.put("type", TYPE_CONTENT);
                        mDataList.add(map);
                       }
                    }
                    break;
                default:
                    // The raw object from the detail map is stored, so a missing key gives a null
                    // value and a row with only a label.
                    tempMap.put("value", mBxDetails.get(key));
                    mDataList.add(tempMap);
                    break;
            }
        }



    }

    private void initView() {
        //主ListView
        insuReceiptLv = (NoScrollListView) findViewById(R.id.act_insu_receipt_body_lv);
        receiptDail = (TextView) findViewById(R.id.act_insu_receipt_dail);
    }

    private void setupFragTitle(String title) {
        FragTitle fragTitle = FragTitle.newInstance(title);
        // The title bar's back button goes through onBackPressed, so it uses the same exit path as
        // the hardware back key.
        fragTitle.setLeft(true, "", R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_insu_receipt_title, fragTitle);
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen through ComActFun.backAct4Flag rather than the default finish.
        ComActFun.backAct4Flag(this);
    }
}
