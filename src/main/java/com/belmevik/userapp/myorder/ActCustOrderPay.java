/*
 * Runs the payment screen for one customer order. It reads the order fields from the launching
 * intent, asks the server for the user's coupon count and account balance, and splits the order
 * total into a coupon part, a balance part and a remaining amount. The remaining amount is paid
 * through one of three channels (Alipay, WeChat Pay or bank card), or through a zero-payment
 * server request when nothing is left to pay. A successful payment opens the order evaluation
 * screen. The shared flag mAsyncFlag marks a request or payment in progress; while it is set, back
 * navigation and a second zero-payment request are blocked.
 */
package com.belmevik.userapp.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevik.alipay.NewAliPay;
import com.belmevik.alipay.PayResult;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.unionpay.UnionActivity;
import com.belmevik.unionpay.UnionOldPayActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.wxapi.IpUtil;
import com.belmevik.userapp.wxapi.NewWXPay;
import com.belmevik.userapp.wxapi.WXContacts;
import com.belmevik.userapp.wxapi.WXResultListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActCustOrderPay extends BaseActivity {

    private SwipeRefreshLayout mSwipe;
    private TextView payMoney;
    private NoScrollListView mListView;
    private TextView alsoPay;
    private TextView disDetail;
    private TextView payBtn;
    private RelativeLayout accountMoneyRlay;
    private ImageView orderPayIcon;
    private RelativeLayout couponsRlay;
    /**
     * Order total in yuan. It is parsed from the "Money" extra, replaced by the saved value after
     * recreation, and read by setupBottomData as the starting amount of the split.
     */
    private double totalPayMoney;
    /**
     * Account balance from the balance request. It is 0 until that response arrives or when the
     * server returns an empty value.
     */
    private double accMoneyStr;

    private BaseAdapter adapter;
    /**
     * Every intent extra stored under its own key. Later code reads OrderID, BUName, CreateTime,
     * AppointmentState and Type from it. It stays null when the intent has no extras.
     */
    Map<String, Object> mMapData;
    /**
     * Rows behind the SimpleAdapter. They are rebuilt from orderPayList each time the channel
     * selection changes.
     */
    List<Map<String, Object>> mPayList = new ArrayList<>();
    /**
     * Set while a payment or any of the three requests is running, and cleared by whichever of
     * them finishes. Back presses and httpDoZeroPay do nothing while it is true.
     */
    private boolean mAsyncFlag;
    /**
     * Amount still owed through the chosen channel after coupons and balance. setupBottomData sets
     * it and pay reads it.
     */
    private double payMoneyStr;
    //本次使用的余额
    private double useAccMoneyStr;
    //本次使用的优惠券金额
    private double useYhMoneyStr;
    //实际使用优惠券之和，在onActivityResult中动态获取
    private double YHMoneyStr;
    //账户余额使用选择标志
    private boolean isAccountSeleted ;

    private TextView couponsNum;
    private TextView accountMoney;
    //本次用户选择的优惠券
    ArrayList<String> mSelCouponsList = new ArrayList<>();

    //维修厂ID
    private String buId;
    /**
     * The Message.what value that mAliHander treats as an Alipay payment result.
     */
    private static final int ALI_SDK_PAY_FLAG = 0X01;
    /**
     * Request code used when starting either bank card payment activity.
     */
    private static final int UNION_FLAG = 201;

    /**
     * Index of the selected row in orderPayList: 0 Alipay, 1 WeChat Pay, 2 bank card, or -1 when
     * nothing is selected.
     */
    private int payFlag = -1;

    /**
     * Request code for the coupon picker. onActivityResult matches it to read the chosen coupons.
     */
    public static final int SELECT_COUPONS_FLAG = 0X114;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // recvData must run before initData so the total is known when it is shown. initView must
        // run before recvSavedData, which uses the icon and text views. recvSavedData must come
        // before initData so a restored total replaces the one from the intent before it is
        // displayed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cust_order_pay);
        recvData();
        setupFragTitle();
        initView();
        recvSavedData(savedInstanceState);
        initData();
        getHttpData();
        initListener();
    }

    /**
     * 接受保存的数据
     *
     * @param savedInstanceState
     */
    private void recvSavedData(Bundle savedInstanceState) {
        // Runs only when the activity is recreated. It restores the balance toggle and the total,
        // then recomputes the split so the bottom texts match.
        if (savedInstanceState != null) {
            //接受订单是否确定账户余额支付
            isAccountSeleted = savedInstanceState.getBoolean("isAccountSeleted");
            totalPayMoney = savedInstanceState.getDouble("payMoneyStr");
            orderPayIcon.setImageResource(isAccountSeleted ? R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck);
            setupBottomData();
        }
    }

    /**
     * @param outState
     * 实现旋转屏幕时储存数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only the total and the balance toggle. Coupon choices and the balance are not part
        // of the saved state.
        outState.putDouble("payMoneyStr", totalPayMoney);
        outState.putBoolean("isAccountSeleted", isAccountSeleted);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        // Shows the total exactly as the double prints, so 12.5 appears as "￥12.5".
        payMoney.setText("￥" + totalPayMoney);

        setListData();
        if (mListView != null) {
            // Each row's "Icon", "Pay" and "Select" values fill the icon, the label and the check
            // image of the item layout, in that order.
            adapter = new SimpleAdapter(this, mPayList,
                    R.layout.listlay_order_pay_item, new String[]{"Icon", "Pay", "Select"},
                    new int[]{R.id.listlay_order_pay_item_img_icn, R.id.listlay_order_pay_item_tv_pay, R.id.listlay_order_pay_item_ibtn_check});
            mListView.setAdapter(adapter);
        }
    }

    private void initListener() {

        accountMoneyRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //0.01元做最低计算 如果余额低于0.01元，使用余额按钮置为false
                if (new BigDecimal(accMoneyStr).compareTo(new BigDecimal("0.01")) == -1) {
                    isAccountSeleted = false;
                } else {
                    if (isAccountSeleted) {
                        isAccountSeleted = false;
                    } else {
                        isAccountSeleted = true;
                    }
                }
                orderPayIcon.setImageResource(isAccountSeleted ? R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck);
                // The toggle changes whether balance goes into the split, so the amounts are
                // recomputed on every tap.
                setupBottomData();
            }
        });

        couponsRlay.setOnClickListener(new View.OnClickListener() {
            // Opens the coupon picker with the merchant ID, the current coupon total and the
            // earlier selection. The picker's answer comes back through onActivityResult under
            // SELECT_COUPONS_FLAG.
            @Override
            public void onClick(View view) {
                //优惠券
                Bundle b = new Bundle();
                b.putString("BUID", buId);
                b.putDouble("YHMoneyStr", YHMoneyStr);
                // The earlier selection is sent only when at least one coupon is chosen.
                if (mSelCouponsList.size() > 0) {
                    b.putStringArrayList("selCoupons", mSelCouponsList);
                }
                ComActFun.nextAct4Res(ActCustOrderPay.this, ActCustOrderCouponsValid.class, SELECT_COUPONS_FLAG, b);
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1 已确认服务主单位  否则没有确认
                boolean isMainShopEnsured = TextUtils.equals(ComFunc.Obj2Str(mMapData.get("AppointmentState")), "1");
                if (!isMainShopEnsured) {
                    ComFunc.showTxtSelDlg(ActCustOrderPay.this, "支付订单", "维修厂还没有确认服务，支付会影响后续服务，确认支付吗？", "取消", "支付", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            pay();
                        }
                    });
                } else {
                    pay();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row clears the selection, and tapping any other row selects
                // it. The rows are rebuilt so that only the selected row shows the checked image.
                if (payFlag == position) {
                    payFlag = -1;
                } else {
                    payFlag = position;
                }
                mPayList.clear();
                setListData();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 后台订单生成成功，调用支付
     */
    private void pay() {
        // Amounts go to the payment calls as text made by string concatenation of doubles, so a
        // remaining amount of 20 becomes "20.0".
        String tempPayMoney = "" + payMoneyStr;
        String tempID = ComFunc.Obj2Str(mMapData.get("OrderID"));
        String tempName = ComFunc.Obj2Str(mMapData.get("BUName"));
        String tempJsMoney = "" + useYhMoneyStr;
        String tempAccUseMoney = "" + useAccMoneyStr;
        String createTime = ComFunc.Obj2Str(mMapData.get("CreateTime"));
        if (!tempPayMoney.isEmpty()) {
            //0.01元做最低计算 如果0元，则执行0支付方法
            if (new BigDecimal(tempPayMoney).compareTo(new BigDecimal("0.01")) == -1) {
                httpDoZeroPay(this, tempID, tempName, tempPayMoney, "3", "2", tempJsMoney, tempAccUseMoney, mSelCouponsList, createTime);
            } else {
                //用户选择支付类型
                if (payFlag < 0 || payFlag > 2) {
                    ToastUtil.showToast(this, "请选择支付类型!");
                    return;
                }
                switch (payFlag) {
                    case 0:
                        // Alipay reports its result later to mAliHander as an ALI_SDK_PAY_FLAG
                        // message.
                        NewAliPay.orderPay4(this, mAliHander, tempID, tempName, tempName + "的订单", "" + payFlag, "2", tempPayMoney, tempJsMoney, tempAccUseMoney,true,mSelCouponsList);
                        break;
                    case 1:
                        // The spinner goes on and the WeChat Pay result listeners are registered
                        // before the payment starts. Success turns the spinner off and opens the
                        // evaluation screen; failure turns it off and shows a message.
                        setupSwipe(true);
                        //微信支付成功之后的回调
                        WXResultListener.getInstance().setResultListener(new SimpleFuncListener() {
                            @Override
                            public void run() {
                                setupSwipe(false);
                                nextAct();
                            }
                        }, new SimpleFuncListener() {
                            @Override
                            public void run() {
                                setupSwipe(false);
                                ToastUtil.showToast(ActCustOrderPay.this, "支付失败");
                            }
                        });
                        //订单号，订单标题，支付金额，状态监听，支付类型，订单类型
                        NewWXPay.orderPay4(this, tempID, tempName, tempPayMoney, new SimpleFuncListener() {
                            @Override
                            public void run() {
                                setupSwipe(false);
                            }
                        }, "1", "2",tempJsMoney, tempAccUseMoney, mSelCouponsList);
                        break;
                    case 2:
                        // Bank card payment passes the order, the amounts and the customer name to
                        // a separate activity. This activity is then finished, so the result of
                        // that activity does not return here.
                        Bundle b = new Bundle();
                        b.putString("ID", tempID);
                        b.putString("OrderBody", tempName);
                        b.putString("TotalFee", tempPayMoney);
                        b.putString("SelectedSolution", "1");
                        b.putString("OrderType", "2");
                        b.putString("PayMoney", tempPayMoney);
                        b.putString("JsMoney", tempJsMoney);
                        b.putString("frozenMoney", tempAccUseMoney);
                        b.putString("startTime", createTime);
                        b.putString("customer", GlobalData.getUserData("RealName"));
                        String type = ComFunc.Obj2Str(mMapData.get("Type"));
                        //按订单类型选择银行卡支付页面
                        if(TextUtils.equals(type,"1")||TextUtils.equals(type,"2")){
                            //带优惠券的支付页面
                            StringBuilder builder = new StringBuilder();
                            // Joins coupon IDs with commas and no trailing comma, so ["a","b","c"]
                            // becomes "a,b,c" and an empty list gives "".
                            for (int i = 0; i < mSelCouponsList.size(); i++) {
                                if (i != mSelCouponsList.size() - 1) {
                                    builder.append(mSelCouponsList.get(i)).append(",");
                                } else {
                                    builder.append(mSelCouponsList.get(i));
                                }
                            }
                            b.putString("CouponsValue", builder.toString());
                            ComActFun.nextAct4Res(this, UnionActivity.class, UNION_FLAG, b);
                        }else{
                            //旧版支付页面
                            ComActFun.nextAct4Res(this, UnionOldPayActivity.class, UNION_FLAG, b);
                        }
                        finish();
                        break;
                }
            }
        }
    }

    /**
     * Does nothing while mAsyncFlag is set, so repeated taps cannot send a second zero-payment
     * request. Otherwise it posts the order, user, amounts and coupon IDs to the balance-payment
     * endpoint.
     */
    private void httpDoZeroPay(final Context context, String orderID, String payInfo, String payMoney, String solution, String orderType, String JsMoney, String frozenMoney, ArrayList<String> mSelListID, String startTime) {
        if (!mAsyncFlag) {
            //订单支付接口启动
            Map<String, String> postMap = new HashMap<>();
            postMap.put("ID", orderID);

            postMap.put("UserID", GlobalData.getUserData("UserID"));
            postMap.put("Appid", WXContacts.app_id);
            postMap.put("MechantID", WXContacts.mch_id);
            //商品描述
            postMap.put("OrderBody", payInfo + "的订单");
            //附加数据
            postMap.put("OrderAttach", payInfo);
            //商品详情
            postMap.put("OrderDetail", "订单时间:" + startTime + "  客户:" + GlobalData.getUserData("RealName"));
            //货币类型  String(8)  CNY
            postMap.put("FeeType", "CNY");
            //总金额，单位为分
            Double fMoney = Double.valueOf(payMoney);
            // Converts yuan to fen, rounded to the nearest fen, so "12.5" gives 1250 and "0.29"
            // gives 29.
            fMoney = fMoney * 100;
            String sPayMoney = Math.round(fMoney) + "";
            postMap.put("TotalFee", sPayMoney);
            postMap.put("PaymentType", "1");
            postMap.put("OrderState", "");
            postMap.put("Remark", "");
            postMap.put("DeviceIP", IpUtil.getLocalIP(context));
            postMap.put("SelectedSolution", solution);
            postMap.put("OrderType", orderType);
            postMap.put("PayMoney", payMoney);
            postMap.put("JsMoney", JsMoney);
            postMap.put("FrozenMoney", frozenMoney);
            postMap.put("LinkType", "1");
            StringBuilder builder = new StringBuilder();
            // Same comma join as in pay, so the coupon IDs are sent in one field.
            for (int i = 0; i < mSelListID.size(); i++) {
                if (i != mSelListID.size() - 1) {
                    builder.append(mSelListID.get(i)).append(",");
                } else {
                    builder.append(mSelListID.get(i));
                }
            }
            postMap.put("CouponsValue", builder.toString());

            putItemAsyncTask(new HttpGeneralItemRequest("oaluser_GetOrderBalancePay4", "Payment/API", postMap, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    // Sets mAsyncFlag, shows the spinner and disables the pay button until the
                    // request ends.
                    setupSwipe(true);
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    ToastUtil.showToast(ActCustOrderPay.this, "支付成功");
                    // Waits 1.5 seconds so the success toast can be seen, then moves to the
                    // evaluation screen from the timer thread. The timer is cancelled after its
                    // single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setupSwipe(false);
                            nextAct();
                            timer.cancel();
                        }
                    },1500);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    // On failure the flag and spinner are cleared so the user can try again. No
                    // message is shown here.
                    setupSwipe(false);
                }
            }));
        }
    }

    /**
     * The flag changes immediately, while the view changes are posted to the UI thread. This lets
     * the method be called from the timer thread in httpDoZeroPay as well.
     */
    private void setupSwipe(boolean swipe) {
        mAsyncFlag = swipe;
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(swipe);
            }
        });
        payBtn.post(new Runnable() {
            @Override
            public void run() {
                payBtn.setEnabled(!swipe);
            }
        });
    }

    /**
     * Opens the evaluation screen for this order with a slide animation. This activity is left
     * running. An empty OrderID only shows a toast.
     */
    private void nextAct() {
        //数据有误暂时不能操作
        String tempID = ComFunc.Obj2Str(mMapData.get("OrderID"));
        if (tempID.isEmpty()) {
            Toast.makeText(ActCustOrderPay.this, "数据有误暂时不能操作！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(ActCustOrderPay.this, ActMyCustOrderEvaluate.class);
            Bundle bundle = new Bundle();
            bundle.putString("OrderID", tempID);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Receives the raw Alipay result string in msg.obj and reads its status through PayResult.
     * Only ALI_SDK_PAY_FLAG messages are acted on.
     */
    private Handler mAliHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(ActCustOrderPay.this, "支付成功");

                        //数据有误暂时不能操作
                        String tempID = ComFunc.Obj2Str(mMapData.get("OrderID"));
                        if (tempID.isEmpty()) {
                            ToastUtil.showToast(ActCustOrderPay.this,"数据有误暂时不能操作！");
                        } else {
                            nextAct();
                        }
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(ActCustOrderPay.this, "支付结果确认中");
                        } else {
                            // 如果返回状态不是9000、8000则代表支付失败
                            ToastUtil.showToast(ActCustOrderPay.this, "支付失败");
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
     * 获取可用优惠券数量
     */
    private void getCouponsTotalCount() {
        // Without a network only a toast is shown. Without a merchant ID nothing happens.
        // Otherwise the coupons for this user and merchant are listed, and the number of returned
        // entries becomes the available count.
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
        }else if(TextUtils.isEmpty(buId)){
            //维修厂ID为空
            return;
        }else {
            Map<String, String> postMap = new HashMap<>();
            //客户UID
            postMap.put("AUID", GlobalData.getUserData("UserID"));
            //商户UID
            postMap.put("PUID", buId);
            //优惠券状态
            postMap.put("State", "0");
            //优惠券类型
            postMap.put("Type", "1");
            //订单类型
            postMap.put("SourceType", "2");
            postMap.put("Remark", "");
            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_ListCouponByUser3", "Coupons/API", postMap, new HttpItemsAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    mAsyncFlag = true;
                }

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {
                    mAsyncFlag = false;
                    setupCouponsNum(mDataList.size(), mSelCouponsList.size());
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mAsyncFlag = false;
                    ToastUtil.showToast(ActCustOrderPay.this, ErrorInfo);
                }
            }));
        }
    }

    private void setupCouponsNum(int couponsSize, int selectedSize) {
        // A selection takes priority, so 3 available with 1 selected shows "已选1张". When both
        // counts are 0 the text is left as it was.
        if (selectedSize > 0) {
            couponsNum.setText("已选" + selectedSize + "张");
        } else {
            if (couponsSize > 0) {
                couponsNum.setText(couponsSize + "张可用");
            }
        }
    }

    private void setupBottomData() {
        // Coupons are applied first, then the balance if the toggle is on, and the channel pays
        // the rest. With a total of 100 and coupons of 30: a balance of 50 uses 50 and leaves 20
        // to pay; a balance of 80 uses 70 and leaves 0.
        if (isAccountSeleted) {
            //优惠券不低于总价
            if (YHMoneyStr >= totalPayMoney) {
                payMoneyStr = 0;
                useAccMoneyStr = 0;
                useYhMoneyStr = YHMoneyStr;
            } else {
                double money = Arith.sub(totalPayMoney, YHMoneyStr);
                if (money <= accMoneyStr) {
                    payMoneyStr = 0;
                    useAccMoneyStr = money;
                    useYhMoneyStr = YHMoneyStr;
                } else {
                    useAccMoneyStr = accMoneyStr;
                    useYhMoneyStr = YHMoneyStr;
                    payMoneyStr = Arith.sub(money, accMoneyStr);
                }
            }
        } else {
            //优惠券不低于总价
            if (YHMoneyStr >= totalPayMoney) {
                payMoneyStr = 0;
                useAccMoneyStr = 0;
                useYhMoneyStr = YHMoneyStr;
            } else {
                payMoneyStr = Arith.sub(totalPayMoney, YHMoneyStr);
                useAccMoneyStr = 0;
                useYhMoneyStr = YHMoneyStr;
            }
        }
        // Both texts print the doubles directly, so the amounts appear as "20.0" and similar.
        alsoPay.setText("还需付" + payMoneyStr + "元");
        disDetail.setText("优惠券" + (useYhMoneyStr) + "元" + ",余额" + (useAccMoneyStr) + "元");
    }

    /**
     * 获取账户余额
     */
    private void getAccountMoney() {
        // When offline the balance request is skipped without a message, and the balance stays 0.
        if (NetUtils.isConnected(this)) {
            Map<String, String> psotMap = new HashMap<>();
            psotMap.put("AUID", GlobalData.getUserData("UserID"));
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_GetAccountDetails3", "UserAccount/API", psotMap, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    mAsyncFlag = true;
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    mAsyncFlag = false;
                    String cl_money = ComFunc.Obj2Str(mData.get("cl_Money"));
                    // An empty cl_Money is treated as a balance of 0. The split is recomputed so
                    // the new balance is included right away.
                    accMoneyStr = TextUtils.isEmpty(cl_money) ? 0 : ComFunc.Obj2Double(cl_money);
                    accountMoney.setText(accMoneyStr + "");
                    setupBottomData();
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mAsyncFlag = false;
                    ToastUtil.showToast(ActCustOrderPay.this, ErrorInfo);
                }
            }));
        }
    }

    private void getHttpData() {
        // Both requests are asynchronous, and their responses may arrive in either order.
        getCouponsTotalCount();
        getAccountMoney();
        // This runs before both requests return, so it uses the balance and coupon amounts held at
        // this moment. The balance request splits the amounts again when the balance arrives.
        setupBottomData();
    }

    private void initView() {
        mSwipe = (SwipeRefreshLayout) this.findViewById(R.id.act_cust_order_pay_frag_swipe);
        mSwipe.setEnabled(false);
        payMoney = (TextView) findViewById(R.id.act_cust_order_pay_paymoney);
        mListView = (NoScrollListView) findViewById(R.id.act_cust_order_pay_listview);
        alsoPay = (TextView) findViewById(R.id.act_cust_order_pay_also_pay);
        disDetail = (TextView) findViewById(R.id.act_cust_order_pay_dis_detail);
        payBtn = (TextView) findViewById(R.id.act_cust_order_pay_topay);
        accountMoneyRlay = (RelativeLayout) findViewById(R.id.act_cust_order_pay_balance_rlay);
        orderPayIcon = (ImageView) findViewById(R.id.act_cust_order_pay_icon);
        accountMoney = (TextView) findViewById(R.id.act_cust_order_pay_yue);
        couponsRlay = (RelativeLayout) findViewById(R.id.act_cust_order_pay_coupons_rlay);
        couponsNum = (TextView) findViewById(R.id.act_cust_order_coupons_num);
    }


    private void setupFragTitle() {
        FragTitle fragTitle = FragTitle.newInstance("支付订单");
        fragTitle.setupUnderLine(true);
        fragTitle.setLeft(true, "", R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_cust_order_pay_frag_title, fragTitle);
    }

    /**
     * 接受传递的参数
     */
    private void recvData() {
        // Reads every extra with getString, so an extra that is not a String is stored as null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mMapData = new HashMap<String, Object>();
            for (String key : b.keySet()) {
                mMapData.put(key, b.getString(key));
            }
            //金额
            String money = ComFunc.Obj2Str(mMapData.get("Money"));
            //维修厂ID
            buId = ComFunc.Obj2Str(mMapData.get("BUID"));
            // A missing or empty "Money" gives a total of 0.
            totalPayMoney = TextUtils.isEmpty(money) ? 0 : ComFunc.Obj2Double(money);
        }
    }

    private void setListData() {
        // Rebuilds all rows from orderPayList, then sets each row's "Select" image. Only the row
        // at payFlag is checked, and none is checked when payFlag is -1.
        if (!mPayList.isEmpty()) {
            mPayList.clear();
        }
        for (OrderPayUnit temp : orderPayList) {
            mPayList.add(temp.getMapData());
        }
        //更新选择下标位置
        for (int i = 0; i < orderPayList.length; i++) {
            mPayList.get(i).put("Select", i == payFlag ? R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck);
        }
    }


    /**
     * The order of this array defines the payFlag indices that the switch in pay dispatches on.
     */
    private OrderPayUnit[] orderPayList = new OrderPayUnit[]{
            new OrderPayUnit("支付宝", R.drawable.img_insurance_alipay),
            new OrderPayUnit("微信支付", R.drawable.img_insurance_wechat),
            new OrderPayUnit("银行卡支付", R.drawable.img_insurance_bankcard)
    };

    /**
     * Holds the label and icon of one payment channel row.
     */
    class OrderPayUnit {
        int mIcon;
        String mPay;


        public OrderPayUnit(String mPay, int mIcon) {
            this.mPay = mPay;
            this.mIcon = mIcon;
        }

        /**
         * Returns a new map on each call, so the "Select" value added later by setListData never
         * carries over between rebuilds.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("Icon", mIcon);
            tempSet.put("Pay", mPay);
            return tempSet;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle b;
            switch (requestCode) {
                case SELECT_COUPONS_FLAG:
                    //重新加载优惠券数据
                    b = data.getExtras();
                    mSelCouponsList = b.getStringArrayList("selCoupons");
                    YHMoneyStr = b.getDouble("accountMoney");
                    getCouponsTotalCount();
                    setupBottomData();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a request or payment is running, which keeps the screen
        // open until the callbacks clear mAsyncFlag.
        if (!mAsyncFlag) {
            ComActFun.backAct4Flag(this);
        }
    }
}
