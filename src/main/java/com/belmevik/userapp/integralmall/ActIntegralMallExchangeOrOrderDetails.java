/*
 * Shows one points-mall order, fetched by the ID passed in the launching intent, with its goods,
 * price, delivery address and service shop. If the order is still open (state "1" or "3") it
 * offers pay and cancel actions. The detail request reports through two callbacks, a map and a
 * list. Two flags make the page render only after both have arrived. Points-only orders are paid
 * by a confirm dialog that calls integarlPlay. Mixed orders (ChangeType "3") go through a PopPlay
 * popup that launches Alipay, WeChat or UnionPay. Once any payment has started, isNextPlay makes
 * later restarts and successful payments fetch the order again.
 */
package com.belmevik.userapp.integralmall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belmevik.alipay.NewAliPay;
import com.belmevik.alipay.PayResult;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralReceiptAddressList;
import com.belmevik.general.PopPlay;
import com.belmevik.httpInterface.CancelIntegralOrderAsyc;
import com.belmevik.httpInterface.MyIntegralChangAddressAsyc;
import com.belmevik.httpInterface.MyIntegralOrderDetailsAsyc;
import com.belmevik.httpInterface.MyIntegralPlayIntegralAsyc;
import com.belmevik.interf.AccessDataAsycInterface;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.unionpay.UnionOldPayActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.integralMallDetails.ActIntegralMallOrderDetails;
import com.belmevik.userapp.wxapi.NewWXPay;
import com.belmevik.userapp.wxapi.WXResultListener;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * A single screen serves two modes. Open orders get the payment bar and an editable address. Every
 * other state gets a status line and a link to the goods page.
 */
public class ActIntegralMallExchangeOrOrderDetails extends BaseActivity {

    private LinearLayout mLLayTitle;
    private RelativeLayout mRlayBottom;
    private TextView mTvCancel;
    private TextView mTvRemind;
    private TextView mTvGoodsName;
    private TextView mTvGoodsIntegral;
    private TextView mTvCustName;
    private TextView mTvAddr;
    private TextView mTvTime;
    private TextView mTvOrderCode;
    private TextView mTvMoneyLeft;
    private TextView mTvMoneyRight;
    private ImageView mImgNext;
    private ImageView mImgAddrNext;
    private ImageView mImgIcon;
    private LinearLayout mLLayAddr;
    private LinearLayout mLlayAddress;
    private LinearLayout mLlay;
    private TextView mTvPlay;
    private RelativeLayout mRlayMoney;
    private TextView mTvShopName;
    private TextView mTvShopAddr;
    private LinearLayout mLLayShop;

    private SwipeRefreshLayout mSwipe;
    /**
     * Read from the intent extra "OrderID" and empty if none was passed. It is sent with the
     * detail fetch, the address change, every money payment call and the UnionPay bundle.
     */
    private String mOrderID = "";
    /**
     * Set from the server "State" only in setOrderState. setFragTitle runs in onCreate before any
     * fetch, when this is still "", so the title shown is always the exchange-details text.
     */
    private String mState = "";
    /**
     * Set to "2" after an Alipay "9000" result or a WeChat success callback. Once it is non-empty,
     * setOrderState uses it in place of the server State on every later render.
     */
    private String mMoneyState = "";

    /**
     * List half of the detail response. Only element 0 is read, for title, points, image and
     * JFGoodsID, so rendering needs at least one element.
     */
    List<Map<String, Object>> mGoodsData;
    /**
     * Map half of the detail response. It holds the state, Price_Total, ChangeType, address
     * fields, shop fields, Code, CreateTime and the order "ID" used by cancel and points payment.
     */
    Map<String, Object> mGoodsMap;

    /**
     * Each flag is set when its callback succeeds, and whichever callback arrives second triggers
     * rendering. Neither flag is ever reset, so on later refreshes each callback renders on its
     * own, using the other half's data from the previous fetch.
     */
    boolean isGetDetailsOne = false;
    boolean isGetDetailsTwo = false;

    /**
     * True only for states "1" and "3". It selects the payment-bar layout in setOrderState.
     */
    boolean isOrderDetail = false;
    /**
     * Set true when a points or money payment is started and never cleared. After that, onRestart
     * and payment success handlers re-fetch the order.
     */
    boolean isNextPlay = false;

    /**
     * Empty means no delivery address is known, and the pay button then only shows a toast. It is
     * filled from AddrID on render or from the address picked in onActivityResult.
     */
    String mAddrID = "";
    String mPlayMoney = "";
    /**
     * ChangeType of the order. The value "3" sends the pay button to the PopPlay popup; any other
     * value sends it to the points confirm dialog.
     */
    String mPlayType = "";

    /**
     * The four service-shop fields are copied from mGoodsMap on each render. The other three are
     * refreshed only when ServiceBUID is non-empty, so otherwise they keep earlier values.
     */
    String ServiceBUID;
    String ServiceBUAddr;
    String ServiceBUName;
    String ServiceBUTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_integral_mall_exchange_or_order_details);
        recvIntent();
        setFragTitle();
        setupView();
    }

    /**
     * Missing extras leave mOrderID as "", and that empty ID is still sent in the fetch.
     */
    private void recvIntent() {
        Bundle temp = getIntent().getExtras();
        if (temp != null) {
            mOrderID = temp.getString("OrderID", "");
        }
    }

    /**
     * The states "1" and "3" would pick the order-details title, but mState is still unset when
     * this runs.
     */
    private void setFragTitle() {
        String TempTitle = "兑换详情";
        if (TextUtils.equals(mState, "1") || TextUtils.equals(mState, "3")) {
            TempTitle = "订单详情";
        }
        FragTitle tempFrag = FragTitle.newInstance(TempTitle);
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        // The title's back button uses the normal back handling of this activity.
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActIntegralMallExchangeOrOrderDetails.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_integral_mall_exchange_or_order_details_flay, tempFrag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isNextPlay) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * Binds all views, then starts the first load.
     */
    private void setupView() {
        mLLayTitle = (LinearLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_title);
        mSwipe = (SwipeRefreshLayout) this.findViewById(R.id.act_integral_mall_exchange_or_order_details_swipe);
        mRlayBottom = (RelativeLayout) this.findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom);
        mTvCancel = (TextView) this.findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_cancel);
        mTvRemind = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_top);
        mTvGoodsName = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_name);
        mTvGoodsIntegral = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_integral);
        mTvCustName = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_addr_name);
        mTvAddr = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_addr_);
        mTvTime = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_time_right);
        mTvOrderCode = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_orderid_right);
        mTvMoneyLeft = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_left);
        mTvMoneyRight = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_right);
        mImgNext = (ImageView) findViewById(R.id.act_integral_mall_exchange_or_order_details_img_next);
        mImgAddrNext = (ImageView) findViewById(R.id.act_integral_mall_exchange_or_order_details_img_addr_next);
        mImgIcon = (ImageView) findViewById(R.id.act_integral_mall_exchange_or_order_details_img_icon);
        mLLayAddr = (LinearLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_addr);
        mLlayAddress = (LinearLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_address);
        mLlay = (LinearLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_llay);
        mTvPlay = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_play);
        mTvCancel = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details__tv_cancel);
        mRlayMoney = (RelativeLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay);
        mTvShopName = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_shop_name);
        mTvShopAddr = (TextView) findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_shop_addr);
        mLLayShop = (LinearLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_llay_shop);


        // Pull-to-refresh is disabled, so the SwipeRefreshLayout serves only as a loading spinner
        // driven through setSwipe. The first fetch starts only if the layout exists.
        if (mSwipe != null) {
            mSwipe.setEnabled(false);
            mSwipe.setOnRefreshListener(this.onRefreshListener);
            setSwipe(true);
            this.onRefreshListener.onRefresh();
        }
    }

    //设置订单状态
    private void setOrderState() {
        mState = ComFunc.Obj2Str(mGoodsMap.get("State"));
        isOrderDetail = false;
        if (!mMoneyState.isEmpty()) {
            mState = mMoneyState;
        }
        String remindStr = "";

        // Any state outside the listed cases leaves remindStr empty and isOrderDetail false, so
        // the read-only layout shows an empty status line.
        switch (mState) {
            case "1"://待支付
            case "3":
                isOrderDetail = true;
                break;
            case "2"://待收货
                remindStr = "商品已成功兑换,请注意查收!";
                break;
            case "4": //已收货
                remindStr = "商品已成功兑换,此单已完成";
                break;
            case "5":
                remindStr = "此订单已取消";
                break;
            case "6": //已申请退货
                remindStr = "此订单已申请退货";
                break;
            case "7":
                remindStr = "此订单已退货";
                break;
            case "8"://已退货
                remindStr = "此订单已退货成功";
                break;
            case "9"://已完成
                remindStr = "此订单已完成";
                break;
            case "10"://已过期
                remindStr = "此订单已过期";
                break;
        }
        // Open order: setRlayBottom runs again on every render, creating a new PopPlay and
        // replacing the listeners. The address row becomes clickable and the goods title row is
        // disabled.
        if (isOrderDetail) {
            setRlayBottom();
            mTvRemind.setVisibility(View.GONE);
            mRlayBottom.setVisibility(View.VISIBLE);
            mImgNext.setVisibility(View.GONE);
            mImgAddrNext.setVisibility(View.VISIBLE);
            mLlayAddress.setEnabled(true);
            mLLayTitle.setEnabled(false);
        } else {
            mTvRemind.setVisibility(View.VISIBLE);
            mTvRemind.setText(remindStr);
            mRlayBottom.setVisibility(View.GONE);
            mImgNext.setVisibility(View.VISIBLE);
            mImgAddrNext.setVisibility(View.GONE);
            mLlayAddress.setEnabled(false);
            mLLayTitle.setEnabled(true);
            mLLayTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("ID", ComFunc.Obj2Str(mGoodsData.get(0).get("JFGoodsID")));
                    b.putString("From", "a");
                    ComActFun.nextAct4Flag(ActIntegralMallExchangeOrOrderDetails.this,
                            ActIntegralMallOrderDetails.class
                            , b
                            , null
                    );
                }
            });
        }
    }

    //给信息赋值
    private void setText() {
        mLlay.setVisibility(View.VISIBLE);

        if (mTvGoodsName != null) {
            mTvGoodsName.setText(ComFunc.Obj2Str(mGoodsData.get(0).get("JFGoodsTitle")));
        }

        String money = ComFunc.Obj2Str(mGoodsMap.get("Price_Total"));
        String googsJF = ComFunc.Obj2Str(mGoodsData.get(0).get("JFGoodsJF"));
        // An empty JFGoodsJF is shown as "0" points.
        if (googsJF.isEmpty()) googsJF = "0";
        String tempStr = "";
        mPlayType = ComFunc.Obj2Str(mGoodsMap.get("ChangeType"));
        // ChangeType "1" and "2" show points only and hide the money row. "3" shows both. Example:
        // JFGoodsJF "200" and Price_Total "9.9" give the label "200积分+9.9元" and the money row
        // "9.9元". Any other value leaves the label empty and the money row as it was.
        switch (ComFunc.Obj2Str(mGoodsMap.get("ChangeType"))) {
            case "1": //积分
                mRlayMoney.setVisibility(View.GONE);
                tempStr = googsJF + "积分";
                break;
            case "2":
                mRlayMoney.setVisibility(View.GONE);
                tempStr = googsJF + "积分";
                break;
            case "3"://混合
                mRlayMoney.setVisibility(View.VISIBLE);
                mPlayMoney = money;
                mTvMoneyLeft.setText("需要支付" + googsJF + "积分,还需支付");
                mTvMoneyRight.setText(money + "元");
                tempStr = googsJF + "积分+" + money + "元";
                break;
        }
        if (mTvGoodsIntegral != null) {
            mTvGoodsIntegral.setText(tempStr);
        }
        if (mImgIcon != null) {
            Glide.with(this).load(ComFunc.Obj2Str(mGoodsData.get(0).get("JFGoodsIMG")))
                    .placeholder(R.drawable.img_default)
                    .into(mImgIcon);
        }
        if (mTvCustName != null) {
            mTvCustName.setText(ComFunc.Obj2Str(mGoodsMap.get("")));
        }

        // The listener is set on every render, but setOrderState enables the row only for open
        // orders. The picker is opened with request code 4, and its result comes back in
        // onActivityResult.
        if (mLlayAddress != null) {
            mLlayAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("AUID", GlobalData.getUserData("UserID"));
                    b.putString("FromAct", "ActIntegralMallExchangeOrOrderDetails");
                    ComActFun.nextAct4ResFlag(ActIntegralMallExchangeOrOrderDetails.this,
                            ActGeneralReceiptAddressList.class
                            , 4
                            , b
                            , Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                }
            });
        }

        String tempAddr = ComFunc.Obj2Str(mGoodsMap.get("AddrValue"));
        String tempAddrTel = ComFunc.Obj2Str(mGoodsMap.get("AddrUserTel"));
        String tempAddrName = ComFunc.Obj2Str(mGoodsMap.get("AddrUserName"));

        // The address block is hidden only when value, phone and name are all empty. Otherwise
        // mAddrID is taken from AddrID and the name line reads "name tel".
        if (tempAddr.isEmpty() && tempAddrTel.isEmpty() && tempAddrName.isEmpty()) {
            mLLayAddr.setVisibility(View.GONE);
        } else {
            mAddrID = ComFunc.Obj2Str(mGoodsMap.get("AddrID"));
            mLLayAddr.setVisibility(View.VISIBLE);
            if (mTvCustName != null) {
                mTvCustName.setText(tempAddrName + " " + tempAddrTel);
            }

            if (mTvAddr != null) {
                mTvAddr.setText(tempAddr);
            }
        }
        if (mTvOrderCode != null) {
            mTvOrderCode.setText(ComFunc.Obj2Str(mGoodsMap.get("Code")));
        }
        if (mTvTime != null) {
            mTvTime.setText(ComFunc.Obj2Str(mGoodsMap.get("CreateTime")));
        }

        // An empty ServiceBUID hides the shop block. Otherwise the block shows name, phone and
        // address.
        if (ServiceBUID.isEmpty()) {
            mLLayShop.setVisibility(View.GONE);
        } else {
            mLLayShop.setVisibility(View.VISIBLE);
            if (mTvShopName != null) {
                mTvShopName.setText(ServiceBUName + "   " + ServiceBUTel);
            }
            if (mTvShopAddr != null) {
                mTvShopAddr.setText(ServiceBUAddr);
            }
        }
    }

    /**
     * Posted to the view so the spinner change runs on the UI thread after any pending layout.
     * This is why the async callbacks call it rather than setRefreshing directly.
     */
    private void setSwipe(final Boolean Refresh) {
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(Refresh);
            }
        });
    }

    //刷新订单详情
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //积分订单详情
            MyIntegralOrderDetailsAsyc.getMyIntegraOrderData(mOrderID, new AccessDataAsycInterface() {
                @Override
                public void AsycReserve() {
                    setSwipe(true);
                }

                @Override
                public void AsycExceptional() {
                    setSwipe(false);
                }

                @Override
                public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {
                    // Only the map callback stops the spinner; the list callback leaves it as it
                    // is.
                    setSwipe(false);
                    if (aBoolean && (ErrorCode == 0)) {
                        mGoodsMap = mMap;
                        isGetDetailsOne = true;

                        // Renders only if the list half has already arrived and the map is
                        // non-empty. If not, the list callback will render when it lands.
                        if (isGetDetailsTwo && !mGoodsMap.isEmpty()) {
                            ServiceBUID = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUID"));
                            if (!TextUtils.isEmpty(ServiceBUID)) {
                                ServiceBUAddr = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUAddr"));
                                ServiceBUName = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUName"));
                                ServiceBUTel = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUTel"));
                            }
                            setOrderState();
                            setText();
                        }
                    }
                }

                @Override
                public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {
                    if (aBoolean && (ErrorCode == 0)) {
                        mGoodsData = mData;
                        isGetDetailsTwo = true;

                        // This path renders without the map emptiness check used in the map
                        // callback.
                        if (isGetDetailsOne) {
                            ServiceBUID = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUID"));
                            if (!TextUtils.isEmpty(ServiceBUID)) {
                                ServiceBUAddr = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUAddr"));
                                ServiceBUName = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUName"));
                                ServiceBUTel = ComFunc.Obj2Str(mGoodsMap.get("ServiceBUTel"));
                            }
                            setOrderState();
                            setText();
                        }
                    }
                }
            });
        }
    };

    //act返回刷新地址
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (data != null)) {
            String name = data.getStringExtra("UserName");
            String tel = data.getStringExtra("Tel");
            final String addr = data.getStringExtra("Address");
            final String newAddrID = data.getStringExtra("ID");
            // Concatenation never yields null, so a missing name or phone shows as the text
            // "null".
            final String tempStr = name + " " + tel;

            if ((tempStr != null || addr != null)) {
                // The new address ID is saved on the server first. The local mAddrID and address
                // views change only on success; on failure a toast is shown.
                MyIntegralChangAddressAsyc.myIntegralChangAddrData(mOrderID, newAddrID, new AccessDataAsycInterface() {

                    @Override
                    public void AsycReserve() {
                        setSwipe(true);
                    }

                    @Override
                    public void AsycExceptional() {
                        setSwipe(false);
                    }

                    @Override
                    public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {
                        setSwipe(false);
                        if (aBoolean && (ErrorCode == 0)) {
                            mAddrID = newAddrID;
                            mLLayAddr.setVisibility(View.VISIBLE);
                            mTvCustName.setText(tempStr);
                            mTvAddr.setText(addr);
                        } else {
                            ToastUtil.showToast(ActIntegralMallExchangeOrOrderDetails.this, "更新收货地址失败！");
                        }
                    }

                    @Override
                    public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {

                    }
                });
            }
        }
    }

    /**
     * Recreated by each setRlayBottom call, so each render gets a fresh popup with its payment
     * listener.
     */
    PopPlay mPopPlay;

    //点击要弹出弹框支付
    private void setRlayBottom() {
        mPopPlay = new PopPlay(this);
        playMoney();
        if (mTvPlay != null) {

            mTvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an address is required first, then ChangeType picks the
                    // points dialog or the money popup. Example: with an empty mAddrID, nothing
                    // but the toast happens, whatever the type.
                    if (mAddrID.isEmpty()) {
                        Toast.makeText(ActIntegralMallExchangeOrOrderDetails.this, "请选择寄送地址！", Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.equals(mPlayType, "3")) {
                        ComFunc.showTxtSelDlg(ActIntegralMallExchangeOrOrderDetails.this
                                , "积分支付"
                                , "您需要支付" + ComFunc.Obj2Str(mGoodsData.get(0).get("JFGoodsJF")) + "积分"
                                , "取消"
                                , "确定"
                                , new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        // Setting the flag before the request ensures a code-0
                                        // result re-fetches the order.
                                        isNextPlay = true;
                                        integarlPlay();
                                    }
                                }
                        );
                    } else {
                        mPopPlay.popShow(v);
                    }
                }
            });
        }

        // Cancel uses the "ID" from the detail map, not mOrderID. Success closes the screen
        // through backAct4Flag; failure only stops the spinner.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComFunc.showTxtSelDlg(ActIntegralMallExchangeOrOrderDetails.this
                        , "取消订单"
                        , "您确定取消订单？"
                        , "取消"
                        , "确定"
                        , new SimpleFuncListener() {
                            @Override
                            public void run() {
                                CancelIntegralOrderAsyc.cancelIntegralOrder(ComFunc.Obj2Str(mGoodsMap.get("ID")), new AccessDataAsycInterface() {
                                    @Override
                                    public void AsycReserve() {
                                        setSwipe(true);
                                    }

                                    @Override
                                    public void AsycExceptional() {
                                        setSwipe(false);
                                    }

                                    @Override
                                    public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {
                                        setSwipe(false);
                                        if (aBoolean && (ErrorCode == 0)) {
                                            ComActFun.backAct4Flag(ActIntegralMallExchangeOrOrderDetails.this);
                                        }
                                    }

                                    @Override
                                    public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {

                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    //用积分支付
    private void integarlPlay() {
        MyIntegralPlayIntegralAsyc.myIntegralPlayIntegral(ComFunc.Obj2Str(mGoodsMap.get("ID")), mAddrID, new AccessDataAsycInterface() {
            @Override
            public void AsycReserve() {
                setSwipe(true);
            }

            @Override
            public void AsycExceptional() {
                setSwipe(false);
            }

            @Override
            public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {
                setSwipe(false);
                if (aBoolean) {
                    String tempStr;
                    switch (ErrorCode) {
                        case 0:
                            tempStr = "支付成功！";
                            // Only ErrorCode 0 reloads the order. The other codes just show their
                            // message.
                            if (isNextPlay) {
                                onRefreshListener.onRefresh();
                            }
                            break;
                        case 11:
                            tempStr = "状态已过期！";
                            break;
                        case 13:
                            tempStr = "积分不足！";
                            break;
                        case 55:
                            tempStr = "错误回滚！";
                            break;
                        case 66:
                            tempStr = "存储参数错误！";
                            break;
                        case 67:
                            tempStr = "存储信息不存在！";
                            break;
                        default:
                            tempStr = "支付失败！";
                            break;
                    }
                    ToastUtil.showToast(ActIntegralMallExchangeOrOrderDetails.this, tempStr);
                }
            }

            @Override
            public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {

            }
        });
    }

    /**
     * ALI_SDK_PAY_FLAG is the only message what-value handled by mAliHander. UNION_FLAG is the
     * request code used to start the UnionPay activity.
     */
    private static final int ALI_SDK_PAY_FLAG = 1;
    private static final int UNION_FLAG = 201;
    /**
     * Passed to NewAliPay.orderPay. Messages with what 1 carry a result string that PayResult
     * parses into a status.
     */
    private Handler mAliHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ALI_SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // "9000" reloads the order and marks mMoneyState "2". "8000" only shows a
                    // pending message. Every other status shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (isNextPlay) {
                            onRefreshListener.onRefresh();
                        }
                        mMoneyState = "2";
                        ToastUtil.showToast(ActIntegralMallExchangeOrOrderDetails.this, "支付成功");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(ActIntegralMallExchangeOrOrderDetails.this, "支付结果确认中");
                    } else {
                        ToastUtil.showToast(ActIntegralMallExchangeOrOrderDetails.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registers the popup handler. payFlag 0 starts Alipay, 1 starts WeChat and 2 starts UnionPay;
     * other values do nothing beyond setting isNextPlay.
     */
    private void playMoney() {
        mPopPlay.onPlayClickListener(new PopPlay.SimplePlayBtnClickListener() {
            @Override
            public void onPlayBtnClickListener(int payFlag) {
                final String tempID = mOrderID;
                final String tempName = ComFunc.Obj2Str(mGoodsData.get(0).get("JFGoodsTitle"));
                final String tempPayMoney = ComFunc.Obj2Str(mGoodsMap.get("Price_Total"));
                final String tempType = "3";
                final String tempJsMoney = ComFunc.Obj2Str(mGoodsMap.get("Price_Total"));

                // Amounts that are empty or below 0.01 return silently. Example: "0.005" compares
                // as -1 and nothing is launched, while "0.01" compares as 0 and proceeds. A
                // non-numeric amount makes the BigDecimal constructor throw.
                if (tempPayMoney.isEmpty() || (new BigDecimal(tempPayMoney).compareTo(new BigDecimal("0.01")) == -1)) {
                    return;
                }
                // Set before any payment screen opens, so returning to this activity triggers a
                // reload.
                isNextPlay = true;
                switch (payFlag) {
                    case 0: {
                        NewAliPay.orderPay(
                                ActIntegralMallExchangeOrOrderDetails.this,
                                mAliHander,
                                tempID,
                                tempName,
                                tempName,
                                "3",
                                tempType,
                                tempPayMoney,
                                tempJsMoney,
                                "0",
                                true
                        );
                        break;
                    }
                    case 1: {
                        // Called directly because the click already runs on the UI thread; the
                        // WeChat callbacks clear it through setSwipe.
                        mSwipe.setRefreshing(true);
                        // The success and failure callbacks are registered on the shared listener
                        // before the WeChat request is sent, so they are in place when the result
                        // arrives. Success reloads the order and marks mMoneyState "2".
                        WXResultListener.getInstance().setResultListener(
                                new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        setSwipe(false);
                                        if (isNextPlay) {
                                            onRefreshListener.onRefresh();
                                        }
                                        mMoneyState = "2";
                                    }
                                },
                                new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        setSwipe(false);
                                        ToastUtil.showToast(ActIntegralMallExchangeOrOrderDetails.this, "支付失败");
                                    }
                                });
                        NewWXPay.orderPay(
                                ActIntegralMallExchangeOrOrderDetails.this,
                                tempID,
                                tempName,
                                tempPayMoney,
                                new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        setSwipe(false);
                                    }
                                },
                                "0",
                                tempType,
                                tempJsMoney,
                                "0"
                        );
                        break;
                    }
                    // UnionPay runs as a separate activity started for result UNION_FLAG. Its
                    // bundle carries the same order ID, amounts and type "3" as the other
                    // channels.
                    case 2: {
                        Bundle temp = new Bundle();
                        temp.putString("ID", tempID);
                        temp.putString("OrderBody", tempName + "的积分商品");
                        temp.putString("TotalFee", tempPayMoney);
                        temp.putString("SelectedSolution", "0");
                        temp.putString("OrderType", tempType);
                        temp.putString("PayMoney", tempPayMoney);
                        temp.putString("JsMoney", tempJsMoney);
                        temp.putString("frozenMoney", "0");
                        ComActFun.nextAct4Res(ActIntegralMallExchangeOrOrderDetails.this,
                                UnionOldPayActivity.class,
                                UNION_FLAG,
                                temp
                        );
                        break;
                    }
                }
            }
        });
    }
}
