/*
 * Shows one order's details as a list of typed rows and lets the user confirm the order or call
 * the customer. onCreate reads the order ID and then starts two independent requests: the order
 * record, which goes into mMapData, and its service detail lines, which go into mDetail. Each
 * success callback sets its own flag, and whichever response arrives second calls setListview.
 * setListview picks one of two row templates by the order's State, expands the service-item and
 * coupon rows, and hands mData to the adapter. mAsyncFlag is shared by the loading step and the
 * confirm button, so the button does nothing until both responses have arrived.
 */
package com.belmevik.userapp.myorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMyOrderDetail extends BaseActivity {

    /**
     * Rows handed to the adapter, each keyed by ACT_TYPE; setListview clears and rebuilds the list
     * each time it runs, and the item click handler indexes into it by position.
     */
    List<Map<String,Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Service detail lines from the list request; onSuccess refills this same list instance rather
     * than replacing it.
     */
    List<Map<String,Object>> mDetail = new ArrayList<Map<String, Object>>();
    private String mStrID,mOrderType;

    TextView firmOrder;
    RelativeLayout mBottomRlay;
    SwipeRefreshLayout mSwipeview;
    Map<String, Object> mMapData;  //解析服务器数据

    /**
     * Set while the page is loading or a confirm request is in flight; the confirm click handler
     * ignores taps while it is true.
     */
    private boolean mAsyncFlag;
    Boolean IsOKOne = false; //网络请求结果， 进详情接口
    Boolean IsOKTwo = false; //网络请求结果， 进表单接口


    /**
     * Row template used when State is "1" or "3": the title, key into mMapData and ACT_TYPE of
     * each row, in display order; the inline comments mark type 2 as a separator and type 4 as a
     * section title.
     */
    private OrderDetailsUtil IsNoMaintainOder[] = {
            new OrderDetailsUtil("","State",3), //状态

            new OrderDetailsUtil("","",2), //分隔

            new OrderDetailsUtil("订单详情","",4),  //标题
            new OrderDetailsUtil("订单编号","Code",5) ,
            new OrderDetailsUtil("订单金额","Money",5),
            new OrderDetailsUtil("预约时间","AppointmentTime",5),
            new OrderDetailsUtil("客户姓名","AUName",5),
            new OrderDetailsUtil("服务车辆","AutoLPN",5),

            new OrderDetailsUtil("","",2), //分隔

            new OrderDetailsUtil("服务项目","",4), //标题
            new OrderDetailsUtil("","ServiceItem",5), //服务项目

            new OrderDetailsUtil("","",2) //结束
    };


    /**
     * Row template for every other State; it adds payment, discount and coupon rows plus an
     * evaluation row of type 7, which setListview drops when State is "2".
     */
    private OrderDetailsUtil IsOkMaintainOder[] = {
            new OrderDetailsUtil("","State",3), //状态

            new OrderDetailsUtil("","",2), //分隔

            new OrderDetailsUtil("订单详情","",4),  //标题
            new OrderDetailsUtil("订单编号","Code",5),
            new OrderDetailsUtil("订单金额","Money",5),
            new OrderDetailsUtil("支付金额","PayMoney",5),
            new OrderDetailsUtil("优惠金额","YHMoney",5),
            new OrderDetailsUtil("支付时间","CreateTime",5),
            new OrderDetailsUtil("预约时间","AppointmentTime",5),
            new OrderDetailsUtil("客户姓名","AUName",5),
            new OrderDetailsUtil("服务车辆","AutoLPN",5),

            new OrderDetailsUtil("","",2), //分隔

            new OrderDetailsUtil("优惠券","YHQ",4), //优惠券
            new OrderDetailsUtil("服务项目","",4), //标题
            new OrderDetailsUtil("","ServiceItem",5), //服务项目

            new OrderDetailsUtil("","",2), //分隔

            new OrderDetailsUtil("评价","maintainEvaluate",7), // 评价

            new OrderDetailsUtil("","",2) //结束
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_order_detail);
        // Must run before getHttpData, because both requests post mStrID.
        recvIntent();
        setupTitleFrag();
        getHttpData();
        // The request callbacks call setRefreshing on mSwipeview, so it must be assigned before
        // any response is delivered.
        setSwipeview();
    }

    private void getHttpData() {
        // Stays true until both responses have arrived; if either request fails, it is not reset
        // here.
        mAsyncFlag = true;
        getOderDetails();
        getOderParticulars();
    }

    private void setupTitleFrag(){
        FragTitle tempFrag = FragTitle.newInstance("订单详情");
        tempFrag.setLeft(true, null , R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMyOrderDetail.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_my_order_details_flay ,  tempFrag);
    }

    private void setSwipeview() {
        mSwipeview = (SwipeRefreshLayout)findViewById(R.id.act_my_order_details_swipeview);
        // Pull-to-refresh is turned off, so the page loads only once, from onCreate.
        mSwipeview.setEnabled(false);
    }

    private void recvIntent(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // Missing extras default to an empty string, which makes both requests skip
            // themselves.
            mStrID = bundle.getString("ID" , "") ;
            mOrderType = bundle.getString("Type","");
        }
    }


    /**
     * 加载订单详情接口
     */
    private void getOderDetails() {
        // With no connection, this shows the no-network toast, sends nothing, and leaves the list
        // unbuilt.
        if(!NetUtils.isConnected(this)){
            ToastUtil.showToast(this, mNoNetwork);
            return;
        }
        if(!mStrID.isEmpty()){
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("OrderID", mStrID);
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ProductOrderSingle3", "Product/API",
                    postMap, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {}
                @Override
                public void onSuccess(Map<String, Object> mData) {
                    mSwipeview.setRefreshing(false);
                    // The old map is emptied before the reference is replaced by the new response
                    // map.
                    if(mMapData != null)
                        mMapData.clear();
                    mMapData = mData;
                    IsOKOne = true;
                    // The list is built only once both requests have succeeded; this callback
                    // builds it only if the detail list came back first.
                    if(IsOKTwo) {
                        mAsyncFlag = false;
                        setListview();
                    }
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mSwipeview.setRefreshing(false);
                }
            }));
        }
    }

    /**
     * 加载服务项目列表接口
     */
    private void getOderParticulars() {
        if(!NetUtils.isConnected(this)){
            return;
        }
        if(!mStrID.isEmpty()){
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("OrderID", mStrID);
            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_ProductOrderDetailList3", "Product/API",
                    postMap, new HttpItemsAsyncCallBack() {
                @Override
                public void onPreCallBack() {}

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {
                    mSwipeview.setRefreshing(false);
                    // mDetail is cleared and refilled in place, so the list object captured
                    // elsewhere stays the same.
                    if(mDetail != null)
                        mDetail.clear();
                    if(mDetail != null)
                        mDetail.addAll(mDataList);
                    IsOKTwo = true;
                    // Mirror of the check in getOderDetails; whichever response comes second
                    // triggers setListview.
                    if(IsOKOne) {
                        mAsyncFlag = false;
                        setListview();
                    }
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mSwipeview.setRefreshing(false);
                }
            }));
        }
    }


    private void setListview(){
        ListView listView = (ListView)findViewById(R.id.act_my_order_details_listview);
        // The bottom bar and confirm button are looked up here, so initListener, which runs at the
        // end, can bind firmOrder.
        mBottomRlay = (RelativeLayout)findViewById(R.id.act_my_order_details_rlay_bottom);
        firmOrder = (TextView)findViewById(R.id.act_my_order_details_tv_firm_order);
        if(!mData.isEmpty()){
            mData.clear();
        }
        String state = ComFunc.Obj2Str(mMapData.get("State"));
        // The bottom confirm bar shows only for State "1" or "3" with AppointmentState other than
        // "1"; for example, State "3" with AppointmentState "0" shows it.
        if(TextUtils.equals(state, "1") || TextUtils.equals(state,"3")){
            String appointmentState = ComFunc.Obj2Str(mMapData.get("AppointmentState"));
            mBottomRlay.setVisibility(TextUtils.equals(appointmentState, "1")? View.GONE:View.VISIBLE);
        }else {
            mBottomRlay.setVisibility(View.GONE);
        }
        if(TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "1")
                ||TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "3")){
            for(OrderDetailsUtil dataSet : IsNoMaintainOder){
                switch (dataSet.mKey){
                    // Template rows that need special handling go through the switch; every other
                    // row comes from getMap.
                    case "ServiceItem":
                        // Detail lines are grouped by PID in the order each PID first appears;
                        // pIdList records PIDs already emitted, so each group is built once.
                        List<String> pIdList = new ArrayList<>();
                        for(Map<String,Object> detailMap : mDetail) {   //遍历所有详情
                            String pID = ComFunc.Obj2Str(detailMap.get("PID"));
                            if (pIdList.contains(pID))
                                continue;
                            else pIdList.add(pID);
                            // A group header row of type 5 with key ServiceItemBody, titled with
                            // the product name of the group's first line.
                            HashMap<String, Object> bodyMap = new HashMap<>();
                            bodyMap.put("ACT_TYPE", 5);
                            bodyMap.put("key" ,"ServiceItemBody");
                            bodyMap.put("title", detailMap.get("PName"));
                            mData.add(bodyMap);
                            // A second pass over mDetail emits every line of this PID as a type 6
                            // row, so lines with the same PID need not be adjacent.
                            for (Map<String, Object> tempMap : mDetail) {
                                if (TextUtils.equals(ComFunc.Obj2Str(tempMap.get("PID")), pID)) {
                                    Map<String, Object> subMap = new HashMap<>();
                                    subMap.put("ACT_TYPE", 6);
                                    subMap.put("title", tempMap.get("Name"));
                                    // A blank Descr gives an empty desc; otherwise it is wrapped
                                    // in parentheses, so "4L" becomes "(4L)".
                                    subMap.put("desc", TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Descr"))) ? "" : "(" + ComFunc.Obj2Str(tempMap.get("Descr")) + ")");
                                    subMap.put("oldPrice", TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("SCPrice"))) ? "" : "￥" + ComFunc.Obj2Str(tempMap.get("SCPrice")));
                                    // A blank Money shows as ￥0.00; otherwise the value gets a ￥
                                    // prefix, so "25" becomes "￥25".
                                    subMap.put("value", TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Money"))) ? "￥0.00" : "￥" + ComFunc.Obj2Str(tempMap.get("Money")));
                                    mData.add(subMap);
                                }
                            }
                            // The last row of each group gets endItem false. For PIDs A, B, A this
                            // gives header A, two A lines with the second marked false, then
                            // header B and one B line marked false.
                            mData.get(mData.size() - 1).put("endItem", false);
                        }
                        // Then the last row of the whole section is marked true, overriding the
                        // false on the final group. If mDetail is empty, this lands on the
                        // preceding title row instead.
                        mData.get(mData.size() - 1).put("endItem", true);
                        break;

                    default:
                        mData.add(dataSet.getMap());
                        break;
                }
            }
        } else {
            for(OrderDetailsUtil dataSet : IsOkMaintainOder){
                // 状态为2时不显示评价
                if(TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "2")
                    && TextUtils.equals(dataSet.mKey, "maintainEvaluate")){
                } else {
                    switch (dataSet.mKey) {
                        case "ServiceItem":
                            List<String> pIdList = new ArrayList<>();
                            // Same PID grouping as in the State 1/3 branch, written with an index
                            // loop.
                            for(int m = 0; m < mDetail.size(); m++){
                                String pID = ComFunc.Obj2Str(mDetail.get(m).get("PID"));
                                if(pIdList.contains(pID)) continue;
                                else pIdList.add(pID);
                                HashMap<String,Object> bodyMap = new HashMap<>();
                                bodyMap.put("ACT_TYPE", 5);
                                bodyMap.put("key" ,"ServiceItemBody");
                                bodyMap.put("title", mDetail.get(m).get("PName"));
                                mData.add(bodyMap);
                                for(Map<String,Object> tempMap : mDetail) {
                                    if(TextUtils.equals(ComFunc.Obj2Str(tempMap.get("PID")), pID)){
                                        Map<String,Object> subMap = new HashMap<>();
                                        subMap.put("ACT_TYPE", 6);
                                        subMap.put("title", tempMap.get("Name"));
                                        subMap.put("desc",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Descr"))) ? "" : "(" + ComFunc.Obj2Str(tempMap.get("Descr")) + ")");
                                        subMap.put("oldPrice",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("SCPrice"))) ? "" : "￥" +ComFunc.Obj2Str(tempMap.get("SCPrice")));
                                        subMap.put("value",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Money"))) ? "￥0.00" : "￥" + ComFunc.Obj2Str(tempMap.get("Money")));
                                        mData.add(subMap);
                                    }
                                }
                                mData.get(mData.size()-1).put("endItem", false);
                            }
                            mData.get(mData.size()-1).put("endItem", true);
                            break;
                        // The YHQ template row itself is never added; it is replaced by one type 4
                        // row per coupon code.
                        case "YHQ":
                            String couponsCodes = ComFunc.Obj2Str(mMapData.get("CouponsCodes"));
                            if (!TextUtils.isEmpty(couponsCodes)) {
                                // Codes are separated by ";". For example, "A1;B2" gives two rows
                                // and "A1;" gives one, because split drops trailing empty strings.
                                String[] codesList = couponsCodes.split(";");
                                for(int i = 0; i < codesList.length; i++){
                                    Map<String,Object> map  = new HashMap<>();
                                    map.put("title", "优惠券");
                                    map.put("value", codesList[i]);
                                    map.put("IsDetail","yes");
                                    map.put("ACT_TYPE",4);
                                    mData.add(map);
                                }
                                // One separator row follows the coupon rows. When CouponsCodes is
                                // blank, nothing is added, not even the separator.
                                Map<String,Object> tempMap= new HashMap<>();
                                tempMap.put("ACT_TYPE", 2);
                                mData.add(tempMap);
                            }
                            break;
                        default:
                            mData.add(dataSet.getMap());
                            break;
                    }
                }
            }
        }
        if(listView != null) {
            // The adapter is given mData itself, and the click handler reads the same list by
            // position.
            BaseAdapter adapter = new AdpMyOrderDetails(ActMyOrderDetail.this, mData);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, Object> map = mData.get(position);
                    //点击客户姓名弹出联系对话框
                   if(ComFunc.Obj2Str(map.get("title")).equals("客户姓名")){
                       String name = ComFunc.Obj2Str(map.get("value"));
                       String tel = ComFunc.Obj2Str(mMapData.get("AUTel"));
                       // The call dialog opens only when the name is non-blank and AUTel is
                       // exactly 11 characters long.
                       if (!TextUtils.isEmpty(name) && !tel.isEmpty() && tel.length() == 11) {
                           showDialog(name, tel);
                       }
                   }
                 }
            });
        }
        // Runs after each list build; each call sets a new click listener on the confirm button,
        // replacing the earlier one.
        initListener();
    }

    private void initListener() {
        if (firmOrder != null){
            firmOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until both loads have finished and while a confirm request
                    // is pending.
                    if(!mAsyncFlag){
                        Map<String,String> postMap = new HashMap<>();
                        postMap.put("OrderID", mStrID);  //提交确定订单
                        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ProductOrderConfirm3", "Product/API",
                                postMap, new HttpItemAsyncCallBack() {
                            @Override
                            public void onPreCallBack() {
                                // Set before the request goes out, so repeated taps send only one
                                // confirm request.
                                mAsyncFlag = true;
                            }

                            @Override
                            public void onSuccess(Map<String, Object> mData) {
                                mAsyncFlag = false;
                                // After a confirm succeeds the bar is hidden, but the list is not
                                // reloaded, so the State shown does not change.
                                mBottomRlay.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailed(String ErrorInfo) {
                                mAsyncFlag = false;
                                // The server's error text is shown as-is, and the button becomes
                                // usable again.
                                ToastUtil.showToast(ActMyOrderDetail.this, ErrorInfo);
                            }
                        }));
                    }
                }
            });
        }
    }

    /**
     * 展示客户联系方式，可拨打电话
     */
    public void showDialog(String name , String tel){
        final DlgTextSelcet dialog = new DlgTextSelcet(this);
        // The dialog title is the customer name and the body is the number that will be called.
        dialog.setTitleText("联系 " + name );
        dialog.setBodyText(tel);
        dialog.setRightButton("呼叫", new SimpleFuncListener() {
            @Override
            public void run() {
                // ACTION_CALL places the call directly, which Android allows only with the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        });
        dialog.setLeftButton("取消",null);
        dialog.show();
    }
    /**
     * One template row. getMap reads mMapData from the enclosing activity, so it must be called
     * only after the order record has arrived.
     */
    class OrderDetailsUtil {
        String mTitle;
        String mKey;
        int mTYPE;

        public OrderDetailsUtil(String title, String key, int type){
            mTitle = title;
            mKey = key;
            mTYPE = type;
        }

        public Map<String,Object> getMap(){
            Map<String,Object> map = new HashMap<>();
            map.put("ACT_TYPE", mTYPE );
            map.put("title", mTitle);
            // ACT_TYPE decides which fields are copied from the order record into the row map.
            switch (mTYPE){
                case 0: //需要特殊处理的数据
                    // Type 0 bundles the order type from the intent with the business name,
                    // creation time and state.
                    map.put("Type", mOrderType);
                    map.put("valueName", ComFunc.Obj2Str(mMapData.get("BuName")));
                    map.put("valueTime",ComFunc.Obj2Str(mMapData.get("CreateTime")));
                    map.put("valueState",ComFunc.Obj2Str(mMapData.get("State")));
                    break;
                case 4:  //服务项目需要特殊处理
                    // Only the 服务项目 title row gets the order total; for example, Money "120" shows
                    // as "￥120", and a blank Money shows nothing.
                    if(TextUtils.equals(mTitle ,"服务项目")){
                        String money = ComFunc.Obj2Str(mMapData.get("Money"));
                        map.put("value",TextUtils.isEmpty(money) ? "" : "￥" +money);
                    }
                    break;
                case 7: //评价
                    // Type 7 copies the evaluation score, marks and text rather than a single
                    // value.
                    map.put("EvalFinalScore", ComFunc.Obj2Str(mMapData.get("EvalFinalScore")));
                    map.put("EvalMarks", ComFunc.Obj2Str(mMapData.get("EvalMarks")));
                    map.put("EvalContent", ComFunc.Obj2Str(mMapData.get("EvalContent")));
                    break;
                default:
                    // Every other type shows the record value stored under mKey, as a string.
                    map.put("value",ComFunc.Obj2Str(mMapData.get(mKey)));
                    break;
            }
            return map;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        // The back key goes through the same backAct4Flag path as the title bar's back button and
        // is consumed; repeated key events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            ComActFun.backAct4Flag(ActMyOrderDetail.this);
            isReturn = true;
        }else{
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }
}
