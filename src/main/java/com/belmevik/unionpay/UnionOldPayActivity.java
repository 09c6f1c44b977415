/*
 * Runs a UnionPay payment inside a WebView. onCreate reads the order fields from the launching
 * Intent and posts them to the "Payment/API" service to get a payment page URL. It then loads that
 * page with a custom WebViewClient. When a finished page is the server's ABCCallBack address, the
 * page title decides the next screen: a success screen, the order evaluation screen, or going
 * back. Back presses, from the header button or the device key, must come twice within one second
 * before the activity leaves.
 */
package com.belmevik.unionpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.general.PaySuccessActivity;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myorder.ActMyCustOrderEvaluate;
import com.belmevik.userapp.wxapi.IpUtil;
import com.belmevik.userapp.wxapi.WXContacts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 银联支付
 */
public class UnionOldPayActivity extends BaseActivity {


    /**
     * Header back button; its click is routed through onBackPressed, so it also needs the double
     * press to leave.
     */
    private ImageButton backBtn;
    /**
     * Time in milliseconds of the last first back press; it starts at 0, so the very first press
     * always only shows the toast.
     */
    private long exitTime;
    private WebView webView;

    private String id;//交易ID
    private String orderType;//1投保 2订单
    private String pay;
    private String content;
    private String totalFee;
    private String solution;
    private String jsMoney;
    private String mFrozenMoney;
    private String mStrStartTime;
    private String mBxCompany;
    private String mPayType;
    private String mUserID;

    private String mCustomer;
    /**
     * Set by the request's onPreCallBack; once true, getOrderNo returns at once, so a second order
     * request is not sent while this one is pending.
     */
    boolean mAsyncFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_union_pay);
        // recvData must run before initData, because the request body built in getOrderNo reads
        // the fields filled here.
        recvData();
        initView();
        initData();
    }

    /**
     * 接收数据
     */
    private void recvData() {

        //获取移动端传递过来的参数
        Intent intent = getIntent();
        // Extra keys are case-sensitive and mixed ("frozenMoney", "startTime" and "customer" are
        // lowercase), and getStringExtra gives null for any key the caller did not set.
        id = intent.getStringExtra("ID");
        content = intent.getStringExtra("OrderBody");
        totalFee = intent.getStringExtra("TotalFee");
        solution = intent.getStringExtra("SelectedSolution");
        orderType = intent.getStringExtra("OrderType");
        pay = intent.getStringExtra("PayMoney");
        jsMoney = intent.getStringExtra("JsMoney");
        mFrozenMoney = intent.getStringExtra("frozenMoney");
        mStrStartTime = intent.getStringExtra("startTime");
        mBxCompany = intent.getStringExtra("BxCompany");
        mPayType = intent.getStringExtra("PayType");
        mUserID = intent.getStringExtra("UserID");
        mCustomer = intent.getStringExtra("customer");

    }

    /**
     * 初始化视图
     */
    private void initView() {

        webView = (WebView) findViewById(R.id.act_union_web);
        backBtn = (ImageButton) findViewById(R.id.act_union_back);

        //返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        getOrderNo();
    }

    /**
     * 获取订单支付地址
     */
    private void getOrderNo() {
        if (mAsyncFlag) return;
        if (!NetUtils.isConnected(this)) {//无网络
            ToastUtil.showToast(this, mNoNetwork);
        } else {
            Map<String, String> postSet = new HashMap<String, String>();
            postSet.put("ID", id);
            // The user ID sent here comes from GlobalData, not from the "UserID" extra; that extra
            // (mUserID) is only passed on to the success screen in onPayFin.
            postSet.put("UserID", GlobalData.getUserData("UserID"));
            postSet.put("Appid", WXContacts.app_id);
            postSet.put("MechantID", WXContacts.mch_id);

            // Order type "1" builds the attach and detail text from the insurer and start time,
            // and "2" uses the content plus time and customer. Any other value sends the raw
            // content for all three fields.
            switch (orderType) {
                case "1":
                    postSet.put("OrderAttach", mBxCompany);
                    postSet.put("OrderBody", content);
                    postSet.put("OrderDetail", "保险公司:" + mBxCompany + "  投保时间:" + mStrStartTime);
                    break;
                case "2":
                    postSet.put("OrderAttach", content);
                    postSet.put("OrderBody", content + "的订单");
                    postSet.put("OrderDetail", "订单时间:" + mStrStartTime + "  客户:" + mCustomer);
                    break;
                default:
                    postSet.put("OrderAttach", content);
                    postSet.put("OrderBody", content);
                    postSet.put("OrderDetail", content);
                    break;
            }

            postSet.put("FeeType", "CNY");
            postSet.put("TotalFee", totalFee);
            postSet.put("PaymentType", "6");
            postSet.put("OrderState", "");//订单状态
            postSet.put("Remark", "");//备注

            postSet.put("DeviceIP", IpUtil.getLocalIP(getApplicationContext()));
            postSet.put("SelectedSolution", solution);//保险方案
            postSet.put("OrderType", orderType);
            postSet.put("PayMoney", pay);
            postSet.put("JsMoney", jsMoney);//结算
            postSet.put("FrozenMoney", mFrozenMoney);
            postSet.put("LinkType", "1");
            // Calls "oaluser_GetOrderIDABCPay3" on "Payment/API" through the base activity's async
            // queue; the callbacks run the flag, load and error-dialog steps below.
            HttpGeneralItemRequest httpItem = new HttpGeneralItemRequest(
                    "oaluser_GetOrderIDABCPay3", "Payment/API", postSet,
                    new HttpItemAsyncCallBack() {
                        @Override
                        public void onPreCallBack() {
                            mAsyncFlag = true;
                        }

                        @Override
                        public void onSuccess(Map<String, Object> mData) {
                            // The reply's PayTrxURL is the page to open; if it is missing or
                            // empty, nothing is loaded and the WebView stays blank.
                            final String URL = ComFunc.Obj2Str(mData.get("PayTrxURL"));
                            if (!TextUtils.isEmpty(URL)) loadWebView(URL);
                        }

                        @Override
                        public void onFailed(String ErrorInfo) {
                            ComFunc.showTxtChkDlg(UnionOldPayActivity.this, "银联支付", ErrorInfo);
                        }
                    }
            );
            putItemAsyncTask(httpItem);
        }
    }

    /**
     * 加载WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String URL) {
        //通过webView加载服务端URL
        webView.requestFocusFromTouch();
        // 使用JavaScript打开网页,需要启用JS支持
        webView.getSettings().setJavaScriptEnabled(true);
        // The client keeps navigation inside this WebView and watches each finished page for the
        // payment callback address.
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 使用该方法加载url，根据url决定取消点击事件或执行跳转。
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is reloaded in this same WebView, and returning true stops the system
                // from handing it to an external browser.
                webView.loadUrl(url);
                return true; // 返回true，让WebView 加载的新页面在当前WebView 中显示
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String Title = view.getTitle();
                String server;


                // The callback host depends on GlobalData.netState: value 2 selects the first
                // server and any other value selects the test server.
                if (GlobalData.netState== 2) {
                    server = "http://www.payhost.example:7000";
                } else {
                    server  = "http://testapi.payhost.example";
                }


                // Only an exact match on the callback URL is handled; any other finished page, or
                // the same URL with a query string, falls through to the default handling.
                if (TextUtils.equals(url, server+"/PayMentCallBack/ABCCallBack")) {
                    Log.d("FinTitle", Title);

                    // The callback page's title carries the result: only the exact title "success"
                    // counts as paid, and any other title goes back via backAct4Flag.
                    if (TextUtils.equals(orderType, "1")) {//单独投保

                        if (TextUtils.equals(Title, "success")) {//支付成功

                            if(id.isEmpty()){
                                ToastUtil.showToast(UnionOldPayActivity.this,"数据有误暂时不能操作！");
                            }else{
                                onPayFin();
                            }
                        } else {//支付异常
                            ComActFun.backAct4Flag(UnionOldPayActivity.this);
                        }
                    } else if (TextUtils.equals(orderType, "2")) {//订单付款

                        if (TextUtils.equals(Title, "success")) {//支付成功

                            if(id.isEmpty()){
                                ToastUtil.showToast(UnionOldPayActivity.this,"数据有误暂时不能操作！");
                            }else{
                                // Passes the order ID to the evaluation screen, and
                                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                                // instance of it.
                                Bundle Bun = new Bundle();
                                Bun.putString("OrderID", id);
                                //跳转页面并返回结果
                                ComActFun.nextAct4Flag(UnionOldPayActivity.this, ActMyCustOrderEvaluate.class, Bun, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }

                        } else {//支付异常
                            ComActFun.backAct4Flag(UnionOldPayActivity.this);
                        }
                    } else if (TextUtils.equals(orderType, "3")) {

                        // For type "3" both branches end in backAct4Flag; success differs only in
                        // showing the toast when the ID is empty.
                        if (TextUtils.equals(Title, "success")) {//支付成功

                            if(id.isEmpty()){
                                ToastUtil.showToast(UnionOldPayActivity.this,"数据有误暂时不能操作！");
                            }else{
                                ComActFun.backAct4Flag(UnionOldPayActivity.this);
                            }
                        } else {//支付异常
                            ComActFun.backAct4Flag(UnionOldPayActivity.this);
                        }
                    } else {//支付异常

                        ComActFun.backAct4Flag(UnionOldPayActivity.this);
                    }
                } else {
                    super.onPageFinished(view, url);
                }
            }
        });
        webView.loadUrl(URL);
    }

    /**
     * 支付完成
     */
    private void onPayFin(){
        // Payment time is the device's current time at the moment the callback page finished
        // loading, formatted as year-month-day hour:minute:second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        // mKey and mValue are parallel arrays: entry i of each forms one Bundle extra, so both
        // must keep the same length and order.
        String mKey[] = { "payTime", "BxCompany", "startTime", "payMoney", "PayType", "UserID"};
        // An empty or null insurer is replaced by the label " 积分商品", which has a leading space.
        String mValue[] = new String[]{ sdf.format(new Date()), TextUtils.isEmpty(mBxCompany)?" 积分商品":mBxCompany,
                mStrStartTime, pay, mPayType, mUserID};

        Bundle bundle = new Bundle();
        for(int i = 0; i < mKey.length; i++){
            bundle.putString(mKey[i], mValue[i]);
        }

        ComActFun.nextActivity(UnionOldPayActivity.this, PaySuccessActivity.class, bundle);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause, and it resumes after the activity
        // resumes.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: first press at 5000 ms gives 5000 - 0 > 1000, so the toast shows and exitTime
        // becomes 5000. A second press at 5600 gives 600, which is not over 1000, so the activity
        // leaves.
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            ToastUtil.showToast(getApplicationContext(), "再按一次退出支付");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
