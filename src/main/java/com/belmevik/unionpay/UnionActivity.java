/*
 * Asks the server for a payment page for an order described by intent extras, loads that page in a
 * WebView and watches for the server's callback page. getOrderNo builds the post fields, with the
 * attach, body and detail text depending on the order type, and on success passes PayTrxURL to
 * loadWebView. When a page finishes at the callback address, its title decides the outcome:
 * "success" opens a result screen or the order evaluation screen, and anything else backs out. The
 * fields read in recvData are used by every later step, so recvData must run before initData.
 * Leaving the activity takes two back presses within one second.
 */
package com.belmevik.unionpay;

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

public class UnionActivity extends BaseActivity {
    private java.lang.String id;
    private java.lang.String content;
    private WebView webView;
    private java.lang.String totalFee;
    private ImageButton backBtn;
    /**
     * Time of the last back press; it starts at 0, so the first press always shows the hint
     * instead of leaving.
     */
    private long exitTime;
    private java.lang.String solution;
    private java.lang.String orderType;
    private String pay;
    private String jsMoney;
    private String mFrozenMoney;
    private String mStrStartTime;
    private String mBxCompany;
    private String mPayType;
    private String mUserID;
    private String mCustomer;
    /**
     * Set to true when a request starts and never cleared in this class, so getOrderNo sends at
     * most one request per activity instance.
     */
    boolean mAsyncFlag;
    private String mCouponsValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_union_pay);
        // Extras must be read before initData because getOrderNo uses them; a missing extra leaves
        // its field null.
        recvData();
        initView();
        initData();
    }

    private void recvData() {
        Intent intent = getIntent();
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
        mCouponsValue = intent.getStringExtra("CouponsValue");
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.act_union_web);
        backBtn = (ImageButton) findViewById(R.id.act_union_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnionActivity.this.onBackPressed();
            }
        });
    }

    private void initData() {
        //请求服务器
        getOrderNo();

    }

    //请求服务器
    private void getOrderNo() {
        if (!mAsyncFlag) {
            if (!NetUtils.isConnected(this)) {
                ToastUtil.showToast(this, mNoNetwork);
            } else {
                Map<String, String> postSet = new HashMap<>();
                postSet.put("ID", id);
                postSet.put("UserID", GlobalData.getUserData("UserID"));
                postSet.put("Appid", WXContacts.app_id);
                postSet.put("MechantID", WXContacts.mch_id);
                // Switching on a null string throws NullPointerException, so the OrderType extra
                // is required.
                switch (orderType) {
                    // Type 1 uses the company name as attach text and puts company and start time
                    // in the detail. Type 2 appends a suffix to the body and puts order time and
                    // customer in the detail. Any other type repeats content in all three fields.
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
                }
                postSet.put("FeeType", "CNY");
                // The amount fields are passed on as the strings received in the intent, without
                // parsing or formatting.
                postSet.put("TotalFee", totalFee);
                postSet.put("PaymentType", "6");
                postSet.put("OrderState", "");
                postSet.put("Remark", "");
                postSet.put("DeviceIP", IpUtil.getLocalIP(getApplicationContext()));
                postSet.put("SelectedSolution", solution);
                postSet.put("OrderType", orderType);
                postSet.put("PayMoney", pay);
                postSet.put("JsMoney", jsMoney);
                postSet.put("FrozenMoney", mFrozenMoney);
                postSet.put("LinkType", "1");
                postSet.put("CouponsValue", mCouponsValue);
                // onPreCallBack raises mAsyncFlag before the response arrives, so a later call to
                // getOrderNo does nothing.
                putItemAsyncTask(new HttpGeneralItemRequest("oaluser_GetOrderIDABCPay4", "Payment/API", postSet, new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                        mAsyncFlag = true;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        String URL = ComFunc.Obj2Str(mData.get("PayTrxURL"));
                        // An empty URL loads no page and shows no message; only onFailed shows a
                        // dialog.
                        if (!TextUtils.isEmpty(URL)) {
                            loadWebView(URL);
                        }
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        ComFunc.showTxtChkDlg(UnionActivity.this, "银联支付", ErrorInfo);
                    }
                }));
            }
        }
    }

    private void loadWebView(String URL) {
        webView.requestFocusFromTouch();
        // JavaScript and the client are set before the first loadUrl, so both apply to the first
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this WebView, so onPageFinished also sees each
                // redirect, including the callback URL.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                String baseUrl;
                // A netState of 2 selects the first host and any other value selects the second;
                // the callback check below then builds its address from that host.
                if (GlobalData.netState == 2) {
                    baseUrl = "http://www.payhost.example:7000/";
                } else {
                    baseUrl = "http://testapi.payhost.example/";
                }
                // The comparison is an exact string match, so a callback URL with a query string
                // or a trailing slash falls through to the default handling.
                if (TextUtils.equals(url, baseUrl + "PayMentCallBack/ABCCallBack")) {
                    Log.d("FinTitle", title);
                    // For types 1, 2 and 3, a page title of "success" with a non-empty id goes on.
                    // An empty id only shows a toast and stays on the page. Any other title, or
                    // any other order type, returns through backAct4Flag.
                    if (TextUtils.equals(orderType, "1")) {
                        if (TextUtils.equals(title, "success")) {
                            if (id.isEmpty()) {
                                ToastUtil.showToast(UnionActivity.this, "数据有误暂时不能操作！");
                            } else {
                                onPayFin();
                            }
                        } else {
                            ComActFun.backAct4Flag(UnionActivity.this);
                        }
                    } else if (TextUtils.equals(orderType, "2")) {
                        if (TextUtils.equals(title, "success")) {
                            if (id.isEmpty()) {
                                ToastUtil.showToast(UnionActivity.this, "数据有误暂时不能操作！");
                            } else {
                                Bundle b = new Bundle();
                                b.putString("OrderID", id);
                                // Type 2 opens the evaluation screen with the order id and
                                // CLEAR_TOP instead of the payment result screen.
                                ComActFun.nextAct4Flag(UnionActivity.this, ActMyCustOrderEvaluate.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        } else {
                            ComActFun.backAct4Flag(UnionActivity.this);
                        }
                    } else if (TextUtils.equals(orderType, "3")) {
                        if (TextUtils.equals(title, "success")) {
                            if (id.isEmpty()) {
                                ToastUtil.showToast(UnionActivity.this, "数据有误暂时不能操作！");
                            } else {
                                onPayFin();
                            }
                        } else {
                            ComActFun.backAct4Flag(UnionActivity.this);
                        }
                    } else {
                        ComActFun.backAct4Flag(UnionActivity.this);
                    }
                } else {
                    super.onPageFinished(view, url);
                }
            }
        });
        webView.loadUrl(URL);
    }

    private void onPayFin() {
        // The payment time is the device clock when the callback page finishes, not a time sent by
        // the server.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String[] mKey = new String[]{"payTime", "BxCompany", "startTime", "payMoney", "PayType", "UserID"};
        // An empty company name is replaced by a fixed product label. Keys and values are paired
        // by index, so both arrays must keep the same order and length, which is six here.
        String[] mValue = new String[]{sdf.format(new Date()), TextUtils.isEmpty(mBxCompany) ? " 积分商品" : mBxCompany
                , mStrStartTime, pay, mPayType, mUserID};
        Bundle bundle = new Bundle();
        for (int i = 0; i < mKey.length; i++) {
            bundle.putString(mKey[i], mValue[i]);
        }
        ComActFun.nextActivity(this, PaySuccessActivity.class, bundle);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity and resumed after it in onResume, so it does
        // not run while the activity is paused.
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
        // The WebView is destroyed before the activity and is not used after this point.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 5600 ms after one at 4500 ms (difference 1100) shows the hint again
        // and restarts the window, while a press at 5000 ms (difference 500) leaves. The back
        // button in the layout goes through this same check.
        if (System.currentTimeMillis() - exitTime > 1000) {
            ToastUtil.showToast(getApplicationContext(), "再按一次退出支付");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
