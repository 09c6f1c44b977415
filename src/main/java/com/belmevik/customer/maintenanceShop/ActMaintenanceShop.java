/*
 * Shows one repair shop's details, lets the user pick service items and pay for them. onCreate
 * copies the intent extras into garageMap, builds the views, the payment popup and the title bar,
 * then requests the user's shop. That reply fills the header from the server, from the extras, or
 * opens ActMaintenanceShopList instead, and then requests the product list. Toggling products
 * keeps a running total in mPrice. The pay label opens the popup, where payFlag picks one of three
 * options. Confirming creates an order, and its reply starts the chosen payment flow.
 */
package com.belmevik.customer.maintenanceShop;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belmevik.alipay.NewAliPay;
import com.belmevik.alipay.PayResult;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.unionpay.UnionOldPayActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.NewWXPay;
import com.belmevik.userapp.wxapi.WXResultListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMaintenanceShop extends BaseActivity {
    /**
     * Stays as laid out until the shop info reply makes it visible.
     */
    RelativeLayout mRlayTitle;

    /**
     * Its background becomes plain white when products arrive, or a no-products drawable when the
     * list is empty.
     */
    private RelativeLayout mRlay;

    /**
     * Pull-to-refresh is disabled; the spinner is only driven from code, as a busy indicator
     * during the second payment flow.
     */
    RefreshLvLayout mSwipeview;
    ListView mList;

    private ImageView myImageView;

    private TextView mTextName;
    private TextView mTextAddress;
    private TextView mTextPrice;
    private TextView mTextTel;
    private TextView mTextExclusive;
    private TextView mTextPlay;

    private PopupWindow popupWindow;

    /**
     * Product rows from the server, each given an extra "isSel" flag; this same list backs the
     * adapter.
     */
    List<Map<String, Object>> mData = new ArrayList<>();
    /**
     * Stays null until the product list arrives; the pay popup's confirm button reads its
     * mListData to find the selected products.
     */
    AdpMaintenanceShop adater;
    /**
     * Running sum of the YHPrice values of the selected products. For example, selecting 120 and
     * then 80 gives 200, and deselecting 120 leaves 80. It is sent as the order's Money and as
     * every price passed to the payment flows.
     */
    double mPrice = 0.0;
    /**
     * Empty until the shop info reply sets it; it is sent with both the product list request and
     * the order.
     */
    String BUID = "";
    /**
     * Used as the call dialog title and as the order body in every payment flow.
     */
    String Name = "";
    String logo;
    private String contactTel;
    /**
     * Holds every intent extra by key; it is the fallback source for Name, Addr, Logo, ID and
     * ContactTel when the server has no shop for the user.
     */
    private Map<String,Object> garageMap = new HashMap<>();
    /**
     * Defaults to true when there are no extras or no such key. It decides what an empty shop info
     * reply does.
     */
    boolean isExclusive = true;

    /**
     * The only msg.what value that mAliHander acts on.
     */
    private static final int ALI_SDK_PAY_FLAG = 1;
    /**
     * Request code passed to nextAct4Res for the third payment flow.
     */
    private static final int UNION_FLAG  = 201;
    /**
     * Index into orderPayList of the chosen payment option, 0 by default. setListData uses it to
     * place the check mark, and GetOrderID switches on it.
     */
    int payFlag =0;
    /**
     * Rows backing the popup's SimpleAdapter. They are rebuilt in place so the adapter keeps
     * pointing at the same list.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maintenance_shop);
        // Runs first so garageMap and isExclusive are filled before any server reply reads them.
        recvData();
        setupView();
        setupPop();
        setFragTitle();
        initListener();
        // Started last because its reply writes into the views and fields set up above.
        getMaintenanceShopInfo();
    }

    /**
     * Must run after setupView, because it reads mTextTel. The dialog gets contactTel and Name as
     * they are at click time, so they are still unset before the shop info reply arrives.
     */
    private void initListener() {
        if(mTextTel!=null){
            mTextTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(contactTel,Name);
                }
            });
        }
    }

    private void recvData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                garageMap.put(key, b.get(key));
            }
            // getBoolean falls back to true when the key is absent, matching the field's default.
            isExclusive = b.getBoolean("isExclusive", true);
        }
        Log.i("TAG",""+isExclusive);
    }

    private void setFragTitle() {
        FragTitle mTitleFrag = FragTitle.newInstance("维修厂详情");
        mTitleFrag.setLeft(true, null,
                R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                finish();
            }
        });
        ComFunc.setupFragment(this, R.id.act_maintenance_shop_frag,
                mTitleFrag);
    }

    private void setupView() {
        mRlayTitle = (RelativeLayout) findViewById(R.id.act_maintenance_shop_rlay_title);
        mRlay = (RelativeLayout) findViewById(R.id.act_maintenance_shop_rlay);
        mSwipeview = (RefreshLvLayout) findViewById(R.id.act_maintenance_shop_swipeview);
        // Only the touch gesture is disabled; setRefreshing still works from code.
        mSwipeview.setEnabled(false);
        mList = (ListView) findViewById(R.id.act_maintenance_shop_listview);
        myImageView = (ImageView) findViewById(R.id.act_maintenance_shop_img_iocn);
        mTextName = (TextView) findViewById(R.id.act_maintenance_shop_tv_name);
        mTextAddress = (TextView) findViewById(R.id.act_maintenance_shop_tv_address);
        mTextPrice = (TextView) findViewById(R.id.act_maintenance_shop_tv_price);
        mTextPlay = (TextView) findViewById(R.id.act_maintenance_shop_tv_play);
        mTextTel = (TextView) findViewById(R.id.act_maintenance_shop_tv_tel);
        mTextExclusive = (TextView) findViewById(R.id.act_maintenance_shop_tv_flag);
        if (mTextPlay != null) {
            mTextPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check relies on the label text, not mPrice. The product callback writes
                    // this prompt whenever mPrice is not positive, so the popup opens only once a
                    // price is shown.
                    if(mTextPrice.getText().toString().equals("请至少选择一个服务项目")){
                        Toast.makeText(ActMaintenanceShop.this,"请至少选择一个服务项目",Toast.LENGTH_SHORT).show();
                    }else{
                        popupWindow.showAtLocation(mTextPlay, Gravity.CENTER, 0, 0);
                        // Dims the window behind the popup; the popup's dismiss listener restores
                        // full brightness with 1f.
                        setWindowBackground(0.7f);
                    }
                }
            });
        }
    }

    /**
     * Sends the logged-in user's ID as AUID; GetMaintenanceShopInfo.onPostExecute handles the
     * reply. If the URL is malformed, the exception is only printed and no request is sent.
     */
    private void getMaintenanceShopInfo() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("AUID", GlobalData.getUserData("UserID"));
        GetMaintenanceShopInfo getInfo = new GetMaintenanceShopInfo();
        getInfo.setPostData("oalapp_BU02ByAUSingle3", postMap);
        try {
            getInfo.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the product list request first, so callers must set BUID before calling this; both
     * callers do. The logo shows a placeholder image while Glide loads it.
     */
    private void setupData(String tempName, String tempAddress) {
        getProductList(BUID);
        Glide.with(this).load(logo).placeholder(R.drawable.img_rectangle_default).into(myImageView);
        mTextName.setText(tempName);
        Drawable nav_up =getResources().getDrawable(R.drawable.cust_repair_address);
        // setCompoundDrawables draws the drawable using its own bounds, unlike the
        // WithIntrinsicBounds variant. Without this line the address icon would have zero size.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        mTextAddress.setCompoundDrawables(nav_up, null, null, null);
        mTextAddress.setCompoundDrawablePadding(5);
        mTextAddress.setText(tempAddress);
    }
    /**
     * The left button has no listener and just closes the dialog. The right button fires
     * ACTION_CALL, which places the call directly instead of opening the dialer; on Android this
     * requires the CALL_PHONE permission.
     */
    public void showDialog(final String tel, String name) {
        DlgTextSelcet dialog = new DlgTextSelcet(this);
        dialog.setTitleText("联系 " + name);
        dialog.setBodyText(tel);
        dialog.setRightButton("呼叫", new SimpleFuncListener() {
            @Override
            public void run() {
                Intent intent = new Intent(
                        Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }
    private void getProductList(String BuID){
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BUID", BuID);
        GetProductList getInfo = new GetProductList();
        getInfo.setPostData("oalapp_GetProductList", postMap);
        try {
            getInfo.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    private void setupPop() {
        View popupWindowView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_order_play_list, null);
        // The fourth argument makes the popup focusable, so it takes touch and key input while it
        // is shown.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        RelativeLayout rlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_order_play_list_rlay);
        rlay.setOnClickListener(new View.OnClickListener() {
            //当点击其它地方时会消失的监听事件
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_order_play_list_listview);
        if (listView != null) {
            // Fills mDataList before the adapter is built, so the list shows all three options at
            // once.
            setListData();
            // SimpleAdapter binds each key to the view id at the same position. The int values for
            // Icon and Select are drawable ids, which SimpleAdapter sets on the ImageViews as
            // image resources.
            final SimpleAdapter adapter= new SimpleAdapter(this, mDataList,
                    R.layout.listlay_insurance_pay_item,
                    new String[]{"Icon", "Pay",
                            "Prompt", "Select"},
                    new int[]{R.id.listlay_insurance_pay_item_img_icn,
                            R.id.listlay_insurance_pay_item_tv_pay,
                            R.id.listlay_insurance_pay_item_tv_prompt,
                            R.id.listlay_insurance_pay_item_ibtn_check});

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped index and rebuilds the rows so only that row carries the
                    // checked drawable; notifyDataSetChanged then redraws them.
                    payFlag = position;
                    setListData();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        Button playBtn = (Button) popupWindowView.findViewById(R.id.pop_order_play_list_btn_bottom);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Joins the IDs of the selected products with ':' and drops the trailing
                // separator. For example, selected IDs 11 and 42 give "11:42:", which becomes
                // "11:42".
                StringBuffer tempProduct = new StringBuffer();
                for (Map<String, Object> mapSet : adater.mListData) {
                    if((boolean)mapSet.get("isSel")){
                        tempProduct.append(ComFunc.Obj2Str(mapSet.get("ProductID"))).append(":");
                    }
                }
                tempProduct.deleteCharAt(tempProduct.length()-1);
                MaintenorderPay(tempProduct.toString());
            }
        });
    }
    /**
     * Builds fresh maps from orderPayList each time. Row i always matches option i, because rows
     * are added in array order and the Select key is added afterwards.
     */
    private void setListData() {
        if(!mDataList.isEmpty()){
            mDataList.clear();
        }
        for(OrderPayUnit temp : orderPayList){
            mDataList.add(temp.getMapData());
        }
        for (int i = 0; i < orderPayList.length; i++) {
            mDataList.get(i).put("Select",i==payFlag?R.drawable.btn_insurance_pay_check:R.drawable.btn_insurance_uncheck);
        }
    }
    /**
     * The order of these three entries fixes payFlag's meaning: 0, 1 and 2 match the cases in
     * GetOrderID's switch.
     */
    private OrderPayUnit[] orderPayList={
            new OrderPayUnit("拥有支付宝账号用户","支付宝",R.drawable.img_insurance_alipay),
            new OrderPayUnit("推荐安装微信5.0以上用户","微信支付",R.drawable.img_insurance_wechat),
            new OrderPayUnit("支持银行卡信用卡快捷支付","银行卡支付",R.drawable.img_insurance_bankcard),
    };
   /**
    * Holds a payment option's prompt, label and icon id. getMapData returns a new map using the
    * adapter's Icon, Pay and Prompt keys; setListData adds Select.
    */
   class OrderPayUnit{
       String mPrompt,mPay;
       int mIcon;

       public OrderPayUnit(String mPrompt, String mPay, int mIcon) {
           this.mPrompt = mPrompt;
           this.mPay = mPay;
           this.mIcon = mIcon;
       }

       public Map<String,Object> getMapData() {
           Map<String,Object> tempSet = new HashMap<>();
           tempSet.put("Icon",mIcon);
           tempSet.put("Pay",mPay);
           tempSet.put("Prompt",mPrompt);
           return tempSet;
       }
   }

    /**
     * Sends the user ID as both AUID and UserID, along with BUID, mPrice as text (80.0 becomes
     * "80.0"), Source "2" and the colon-joined product IDs. GetOrderID handles the reply.
     */
    public void MaintenorderPay(String ProductList) {
        GetOrderID getID = new GetOrderID();
        Map<String, String> postMap = new HashMap<>();
        postMap.put("AUID", GlobalData.getUserData("UserID"));
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        postMap.put("BUID", BUID);
        postMap.put("Money", "" + mPrice);
        postMap.put("Source", "2");
        postMap.put("ProductList", ProductList);
        getID.setPostData("oalapp_OrderCreateByProduct3", postMap);
        try {
            getID.execute(new URL(GlobalData.linkApiUrl() + "Order/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * A Handler built with no Looper argument binds to the thread that constructs it. Here that is
     * the thread constructing the activity. msg.obj must be the String that PayResult parses.
     */
    private Handler mAliHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(ActMaintenanceShop.this, "支付成功");
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(ActMaintenanceShop.this, "支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败
                            ToastUtil.showToast(ActMaintenanceShop.this, "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * On success, reads OrderID from the reply and starts the payment flow chosen by payFlag.
     * Every flow gets order type "2" and mPrice as its amounts.
     */
    class GetOrderID extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode == 0) {
                String tempID = ComFunc.Obj2Str(getXmlData().get("OrderID"));
                String tempType = "2";
                switch (payFlag){
                    case 0:
                        // Passes mAliHander so the payment result comes back as an
                        // ALI_SDK_PAY_FLAG message. Here payFlag + "" is always "0".
                        NewAliPay.orderPay(ActMaintenanceShop.this, mAliHander, tempID, Name, Name + "的订单", payFlag + "",
                                tempType, mPrice + "", mPrice + "", "0", true);
                        break;
                    case 1:
                        // The spinner shows while payment runs. It is cleared by either listener
                        // registered on the WXResultListener singleton, or by the listener passed
                        // to NewWXPay.orderPay. Only the failure listener also shows a toast.
                        mSwipeview.setRefreshing(true);
                        WXResultListener.getInstance().setResultListener(new SimpleFuncListener() {
                            @Override
                            public void run() {
                                // 支付成功
                                mSwipeview.setRefreshing(false);
                            }
                        }, new SimpleFuncListener() {
                            @Override
                            public void run() {
                                // 支付失败
                                mSwipeview.setRefreshing(false);
                                ToastUtil.showToast(ActMaintenanceShop.this, "支付失败");
                            }
                        });
                        NewWXPay.orderPay(ActMaintenanceShop.this, tempID, Name, mPrice + "",
                                new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        mSwipeview.setRefreshing(false);
                                    }
                                }, "1", tempType, mPrice + "", "0");
                        break;
                    case 2:
                        // The bundle carries the order ID, Name, mPrice for all three money
                        // fields, a zero frozen amount, the current time as startTime and the
                        // user's real name. This activity finishes right after starting the next
                        // one.
                        Bundle b = new Bundle();
                        b.putString("ID", tempID); // 订单ID
                        b.putString("OrderBody", Name);
                        b.putString("TotalFee", mPrice + "");// 价格
                        b.putString("SelectedSolution", "1");
                        b.putString("OrderType", "2");// 订单类型
                        b.putString("PayMoney", mPrice + "");
                        b.putString("JsMoney", mPrice + "");
                        b.putString("frozenMoney", "0");
                        b.putString("startTime", DateUtil.getDateFormat(new Date(),
                                "yyyy-MM-dd HH:mm:ss"));
                        b.putString("customer", GlobalData.getUserData("RealName"));
                        ComActFun.nextAct4Res(ActMaintenanceShop.this,UnionOldPayActivity.class,UNION_FLAG,b);
                        ActMaintenanceShop.this.finish();
                        break;
                }
            }
        }
    }
    /**
     * There are three outcomes. An empty reply with isExclusive false fills the header from the
     * intent extras; note the BUID there comes from the "ID" key. An empty reply with isExclusive
     * true opens ActMaintenanceShopList and finishes. A non-empty reply uses the server fields and
     * also shows mTextExclusive.
     */
    class GetMaintenanceShopInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode == 0) {
                if(getXmlData().isEmpty()){
                   if(!isExclusive){
                       mRlayTitle.setVisibility(View.VISIBLE);
                       mTextExclusive.setVisibility(View.INVISIBLE);
                       String tempName = ComFunc.Obj2Str(garageMap.get("Name"));
                       String tempAddress = ComFunc.Obj2Str(garageMap.get("Addr"));
                       logo = ComFunc.Obj2Str(garageMap.get("Logo"));
                       BUID = ComFunc.Obj2Str(garageMap.get("ID"));
                       contactTel = ComFunc.Obj2Str(garageMap.get("ContactTel"));
                       Name = tempName;
                       setupData(tempName,tempAddress);
                   }else{
                        ComActFun.nextActivity(ActMaintenanceShop.this,ActMaintenanceShopList.class);
                        finish();
                   }
                }
                else{
                    mRlayTitle.setVisibility(View.VISIBLE);
                    mTextExclusive.setVisibility(View.VISIBLE);
                    String tempName;
                    String tempAddress;
                    // When the server name is empty, the header shows a placeholder, but Name,
                    // used in the dialog and the order, gets the same text as the title bar.
                    if(ComFunc.Obj2Str(getXmlData().get("Name")).isEmpty()){
                        tempName = "暂无";
                        Name = "维修厂详情";
                    }else{
                        tempName = ComFunc.Obj2Str(getXmlData().get("Name"));
                        Name = tempName;
                    }
                    if(ComFunc.Obj2Str(getXmlData().get("Addr")).isEmpty()){
                        tempAddress = "暂无";
                    }else{
                        tempAddress = ComFunc.Obj2Str(getXmlData().get("Addr"));
                    }
                    logo = ComFunc.Obj2Str(getXmlData().get("Logo"));
                    BUID = ComFunc.Obj2Str(getXmlData().get("BUID"));
                    contactTel = ComFunc.Obj2Str(getXmlData().get("ContactTel"));
                    // This sets Name to the raw server value only when it is not empty, so the
                    // fallback chosen above stays. Only tempName keeps the "暂无" text.
                    if (!ComFunc.Obj2Str(getXmlData().get("Name")).isEmpty())
                        Name = ComFunc.Obj2Str(getXmlData().get("Name"));
                    setupData(tempName,tempAddress);
                }
            }
        }
    }
    /**
     * Each row gets isSel false before it is added. The touch callback treats a row whose isSel is
     * true as just selected and adds its YHPrice, and false as deselected and subtracts it. Spaces
     * are stripped before parsing, so "1 200" becomes 1200. Rows with an empty YHPrice never
     * change the total. Subtraction is skipped while mPrice is 0.
     */
    class GetProductList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean && ErrorCode == 0) {
                if(!getXmlData().isEmpty()){
                    mRlay.setBackgroundResource(R.color.color_white);
                    for (Map<String, Object> mapSet : getXmlData()) {
                        mapSet.put("isSel", false);
                        mData.add(mapSet);
                    }
                    adater = new AdpMaintenanceShop(ActMaintenanceShop.this, mData, new SimpleTouchListener() {
                        @Override
                        public void onItemTouch(int id) {
                            if ((boolean) adater.mListData.get(id).get("isSel")) {
                                if(!ComFunc.Obj2Str(adater.mListData.get(id).get("YHPrice")).isEmpty()){
                                mPrice = Arith.add(mPrice, Double.valueOf(
                                        ComFunc.Obj2Str(adater.mListData.get(id).get("YHPrice")).replaceAll(" ","")));
                                }
                            } else {
                                if (mPrice != 0 && !ComFunc.Obj2Str(adater.mListData.get(id).get("YHPrice")).isEmpty())
                                    mPrice = Arith.sub(mPrice, Double.valueOf(
                                            ComFunc.Obj2Str(adater.mListData.get(id).get("YHPrice")).replaceAll(" ","")));
                            }
                            // Example: with 120 and 80 selected the label shows ￥200.0.
                            // Deselecting both brings mPrice back to 0, which restores the grey
                            // prompt that the pay button checks for.
                            if (mPrice > 0) {
                                mTextPrice.setTextColor(getResources().getColor(R.color.color_red));
                                mTextPrice.setText("￥" + mPrice);
                            } else {
                                mTextPrice.setTextColor(getResources().getColor(R.color.color_unactive));
                                mTextPrice.setText("请至少选择一个服务项目");
                            }
                        }
                    });
                    if (mList != null) {
                        mList.setAdapter(adater);
                    }
                }else{
                    // With an empty product list no adapter is set, so adater stays null.
                    mRlay.setBackgroundResource(R.drawable.maintain_shop_no);
                }
            }
        }
    }
}
