/*
 * Shows one insurance quote, fetched by BxID from the CenterInsurance API, as a list of rows, and
 * lets the salesman act on it according to its state code. onCreate reads the intent extras, sets
 * up the title bar and views, and starts the spinner before GetInsuDetails loads the quote into
 * mInsuMap. Its callback sets the validity flags and the bottom bar, then either loads the gift
 * coupons or builds the list directly. Each action goes through a confirm dialog, then an HTTP
 * call (state change, price or insurer update, address, remark, coupon delete, share), and
 * afterwards the screen reloads or moves to another screen. The handlers share mState, mInsuMap,
 * the entered prices and the isAsyc* busy flags. Most of them read mInsuMap without a null check,
 * so they depend on a successful first load.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpSaleInsuAlreadyExamine;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.customer.ActInsuReceipt;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.dialog.PopBxSel;
import com.belmevik.dialog.PopSelWin;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActGeneralReceiptAddressList;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.httpInterface.GetBxComList;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimplePositionListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.salesman.preinsu.ActPreInsuList;
import com.belmevik.salesman.preinsu.WXShareTools;
import com.belmevik.userapp.R;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Quote detail screen for the salesman. The rows come from the insuDetailsUtil template, and the
 * menu, bottom buttons and row taps vary with mState.
 */
public class ActSaleInsuAlreadyExamine extends BaseActivity {
    /**
     * Created anew by each setListview call and null until the first list is built. priceIsEmpty
     * returns early while it is null, but onActivityResult uses it without a check.
     */
    private AdpSaleInsuAlreadyExamine adapter = null;
    private List<Map<String, Object>> mData = new ArrayList<>();//保险详情数据
    /**
     * Non-null only when the coupon request returned at least one entry. It drives the gift row's
     * label ("删除" or "未赠送") and whether a tap on that row asks to delete or opens the give screen.
     * deleteCoupon sets it back to null.
     */
    private List<Map<String, Object>> mDiscountData;//赠送数据
    /**
     * Insurer entries with "Name" and "Code" keys, deserialized from the stored user. A position
     * chosen in the insurer popup indexes this list and mBxComDate together, so both must stay in
     * the same order.
     */
    private List<Map<String, String>> mBxCom = new ArrayList<>();
    /**
     * Insurer names, appended in the same order as mBxCom, shown by PopBxSel.
     */
    private List<String> mBxComDate = new ArrayList<>();
    /**
     * Set from the quote's "BValid" and "AValid" fields. A value of "1" decides which
     * commercial-insurance rows are shown and which price fields are passed on when paying on
     * behalf.
     */
    String BValid = "";
    String AValid = "";
    /**
     * Set only by GetInsuDetails on success, so it stays null before the first load. Row building,
     * sharing, the menu and the dialogs all read it directly.
     */
    private Map<String, Object> mInsuMap;//保险详情数据
    /**
     * Customer id from the intent, or from the response when the screen was opened from a
     * notification. An empty or negative value blocks the address row and is passed as UserID to
     * the next quote.
     */
    private String AUID = "";
    private String BxID = "";
    private String StartTime = "";
    /**
     * Actual prices for the A and B sides, as typed in the list (edit callback) or copied from the
     * server by setSyxType. An empty string means no price was entered, and updataData then sends
     * "-1" for that side.
     */
    private String mSSMoneyA = "";
    private String mSSMoneyB = "";
    /**
     * State code string. setTitleType labels it: "1" awaiting payment, "2" paid, "3" done, "6"
     * submitted, "7" priced, "11" expired. It is "" when no extra was given, and then no
     * state-specific behaviour applies.
     */
    private String mState = "";
    /**
     * Receiver contact and address chosen in this session, kept so that a list rebuild shows them
     * in place of the server's PSContact, PSTel and PSAddr.
     */
    private String mTel = "";
    private String mAddr = "";
    private SwipeRefreshLayout mSwipe;
    private LinearLayout mLLayBottom;
    private TextView mTextShare, mTextChange;
    private TextView mTextSubmit;
    private RelativeLayout mRlayBottom;
    /**
     * Set just before ActSalesGive opens, so that onRestart knows the return came from giving
     * coupons and reloads them.
     */
    private Boolean isGive = false;
    FragTitle tempFrag;
    /**
     * Busy flags that drop repeated taps while a request is running. isAsycFinsh mirrors the
     * spinner state set through setSwipeRefreshing, and it also blocks the menu and row taps.
     */
    boolean isAsycShare = false;
    boolean isAsycChange = false;
    boolean isAsycSYX = false;
    /**
     * When true, mState, StartTime and AUID are replaced by the values in the loaded quote,
     * because a notification intent carries only the BxID.
     */
    boolean FromNotification = false;
    boolean isAsycFinsh = false;
    /**
     * Entries of the state "1" menu. An entry's index is the id passed to onItemTouch: 0 is pay on
     * behalf, 1 is re-quote.
     */
    PopWinUnit[] popUnits = {new PopWinUnit("代支付"), new PopWinUnit("重新报价")};
    /**
     * Confirm text for the bottom submit button. setSubmitPrice replaces it for state "11", where
     * the button re-inquires instead of submitting.
     */
    String tempContext = "您确定提交报价?";
    /**
     * Row template in display order. The types are 0 header, 1 text row, 2 blank divider, 3
     * commercial price, 4 address. Each content row is followed by a divider, and setListview
     * drops that divider whenever it hides the row, so a new row must be added together with its
     * divider.
     */
    InsuDetailsUtil[] insuDetailsUtil = {new InsuDetailsUtil("", "", 0, 0),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("客户", "UserName", 1, R.drawable.cust_order_tel_detail),
            new InsuDetailsUtil("车牌号", "LPN", 1, 0),
            new InsuDetailsUtil("品牌型号", "Model", 1, 0),
            new InsuDetailsUtil("生效日期", "StartTime", 1, 0),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("商业险A", "SSMoneyA", 3, R.drawable.ic_next),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("商业险B", "SSMoneyB", 3, R.drawable.ic_next),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("赠送", "", 1, R.drawable.ic_next),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("收货地址", "", 4, 0),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("保险回执单", "BXCode", 1, R.drawable.ic_next),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("证件照片", "BXIMGCount", 1, R.drawable.ic_next),
            new InsuDetailsUtil("", "", 2, 0),
            new InsuDetailsUtil("备注", "Remark", 1, R.drawable.ic_next),
            new InsuDetailsUtil("", "", 2, 0),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below run in this order because setFragRight reads mState, set by recvIntent,
        // and the spinner started in setupView needs mSwipe before the details request starts.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_sale_insu_already_examine);
        // Reports the app start to the Umeng push agent for this activity.
        PushAgent.getInstance(this).onAppStart();
        recvIntent();
        setupTitleFrag();
        setupView();
        getInsuDetailsHttp();
    }

    /**
     * Builds the title fragment with a back button, plus a more-menu on the right for state "1"
     * only, and places it in the title container.
     */
    private void setupTitleFrag() {
        tempFrag = FragTitle.newInstance("保险详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        setFragRight();
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSaleInsuAlreadyExamine.this);
            }
        });

        ComFunc.setupFragment(this, R.id.act_sale_insu_already_examine_flag_title,
                tempFrag
        );
    }

    /**
     * Called again after every successful change to state "1" or "7", so the right button always
     * matches the latest mState. For any other state the button is hidden.
     */
    private void setFragRight() {
        if (mState.equals("1")) {
            tempFrag.setRight(true, null, R.drawable.nav_more);
            tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
                @Override
                public void run() {
                    // Ignores the menu while the spinner runs, so no action can start on a
                    // half-loaded quote.
                    if (isAsycFinsh)return;
                    List<Map<String, Object>> popList = new ArrayList<>();
                    for (PopWinUnit aUnit : popUnits) {
                        popList.add(aUnit.getMapData());
                    }
                    PopSelWin popWin = new PopSelWin(ActSaleInsuAlreadyExamine.this,
                            popList, new SimpleTouchListener() {
                        @Override
                        public void onItemTouch(int id) {
                            if (!NetUtils.isConnected(ActSaleInsuAlreadyExamine.this)) {
                                ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, mNoNetwork);
                            } else {
                                switch (id) {
                                    case 0:
                                        ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this
                                                , "代支付", "您确定代支付？", "取消", "确定", new
                                                        SimpleFuncListener() {

                                                    @Override
                                                    public void run() {
                                                        Intent intent = new Intent(ActSaleInsuAlreadyExamine.this,
                                                                ActPreInsu.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("BxID", BxID);
                                                        // Obj2Int turns the state string into the int extra
                                                        // that ActPreInsu reads.
                                                        bundle.putInt("state", ComFunc.Obj2Int(mState));
                                                        bundle.putInt("countType", 4);
                                                        bundle.putString("data", "map");
                                                        // Picks which side's preferential price and info are
                                                        // passed on. Only B valid passes B. Neither valid,
                                                        // or only A valid, passes A. Both valid passes each
                                                        // side whose entered price is not empty; for
                                                        // example, with mSSMoneyA "1200" and mSSMoneyB ""
                                                        // only the A fields are added.
                                                        if (BValid.equals("1") && !AValid.equals("1")) {
                                                            bundle.putString("YHMoneyB", ComFunc.Obj2Str
                                                                    (mInsuMap.get("YHMoneyB")));
                                                            bundle.putString("BInfo", ComFunc.Obj2Str
                                                                    (mInsuMap.get("BInfo")));
                                                        } else if (!BValid.equals("1") && !AValid
                                                                .equals("1")) {
                                                            bundle.putString("YHMoneyA", ComFunc.Obj2Str
                                                                    (mInsuMap.get("YHMoneyA")));
                                                            bundle.putString("AInfo", ComFunc.Obj2Str
                                                                    (mInsuMap.get("AInfo")));
                                                        } else if (!BValid.equals("1") && AValid.equals
                                                                ("1")) {
                                                            bundle.putString("YHMoneyA", ComFunc.Obj2Str
                                                                    (mInsuMap.get("YHMoneyA")));
                                                            bundle.putString("AInfo", ComFunc.Obj2Str
                                                                    (mInsuMap.get("AInfo")));
                                                        } else {
                                                            if (!mSSMoneyB.isEmpty()){
                                                                bundle.putString("YHMoneyB", ComFunc.Obj2Str
                                                                        (mInsuMap.get("YHMoneyB")));
                                                                bundle.putString("BInfo", ComFunc.Obj2Str
                                                                        (mInsuMap.get("BInfo")));
                                                            }
                                                            if (!mSSMoneyA.isEmpty()){
                                                                bundle.putString("YHMoneyA", ComFunc.Obj2Str
                                                                        (mInsuMap.get("YHMoneyA")));
                                                                bundle.putString("AInfo", ComFunc.Obj2Str
                                                                        (mInsuMap.get("AInfo")));
                                                            }
                                                        }
                                                        bundle.putString("BXComName", ComFunc.Obj2Str
                                                                (mInsuMap.get("BXComName")));
                                                        bundle.putString("StartTime", ComFunc.Obj2Str
                                                                (mInsuMap.get("StartTime")));
                                                        bundle.putString("LPN", ComFunc.Obj2Str
                                                                (mInsuMap.get("LPN")));
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.in_from_right, R
                                                                .anim.out_to_left);
                                                    }
                                                });
                                        break;
                                    case 1:
                                        ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this
                                                , "重新报价", "您确定重新报价？", "取消", "确定", new
                                                        SimpleFuncListener() {

                                                    @Override
                                                    public void run() {
                                                        // After this change succeeds, PostEventHttpData sees
                                                        // state "7", reloads the quote and rebuilds the
                                                        // menu, so the screen switches to the submit-price
                                                        // layout.
                                                        ChangePreInsuState(1, "7");
                                                    }
                                                });
                                        break;
                                    case 2:
                                        ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this
                                                , "更改保险公司", "您确定更改保险公司？", "取消", "确定",
                                                new SimpleFuncListener() {
                                                    @Override
                                                    public void run() {
                                                        // The insurer list is loaded once, on first use, and
                                                        // later taps reuse mBxCom.
                                                        if (mBxCom.isEmpty()) {
                                                            getBxComDate();
                                                        } else {
                                                            setBxComPop();
                                                        }
                                                    }
                                                });
                                        break;
                                }
                            }
                        }
                    });
                    popWin.show(tempFrag.getRightImage());
                }
            });
        } else {
            tempFrag.setRight(false, null, 0);
        }
    }

    /**
     * Reads the serialized insurer list cached on the stored user. When none is cached,
     * GetBxComList fetches it, and the callback reads the cache again. If it is still null at that
     * point, nothing is shown.
     */
    private void getBxComDate() {
        UserEntity user = SharedPreUtil.getInstance().getUser();
        String bxCom = user.getBxComList();
        if (bxCom != null) {
            try {
                // string2List deserializes the stored string. On an IOException the list is left
                // unset and a load-failure toast is shown.
                mBxCom = SerializableUtil.string2List(bxCom);
                for (Map<String, String> mapSet : mBxCom) {
                    mBxComDate.add(ComFunc.Obj2Str(mapSet.get("Name")));
                }
                setBxComPop();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, "获取数据失败！");
            }
        } else {
            GetBxComList.getBxComListAsyc(new SimpleFuncListener() {
                @Override
                public void run() {
                    UserEntity user = SharedPreUtil.getInstance().getUser();
                    String bxCom = user.getBxComList();
                    if (bxCom != null) {
                        try {
                            mBxCom = SerializableUtil.string2List(bxCom);
                            for (Map<String, String> mapSet : mBxCom) {
                                mBxComDate.add(ComFunc.Obj2Str(mapSet.get("Name")));
                            }
                            setBxComPop();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "获取数据失败！");
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the insurer picker. With no names loaded it only shows the failure toast.
     */
    private void setBxComPop() {
        if (mBxComDate.isEmpty()) {
            ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "获取数据失败！");
        } else {
            PopBxSel popBxSel = PopBxSel.getInstance();
            popBxSel.setupPop(ActSaleInsuAlreadyExamine.this, mBxComDate, new SimplePositionListener() {
                @Override
                public void run(int position) {
                    if (!NetUtils.isConnected(ActSaleInsuAlreadyExamine.this)) {
                        ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, mNoNetwork);
                    } else {
                        // The position indexes mBxCom, whose order matches the names shown in the
                        // popup.
                        String bxCom = ComFunc.Obj2Str(mBxCom.get(position).get("Code"));
                        String tempCom = ComFunc.Obj2Str(mInsuMap.get("BXComCode"));
                        // Picking the quote's current insurer does nothing but show a toast, so no
                        // request is sent for an unchanged code.
                        if (TextUtils.equals(bxCom, tempCom)) {
                            ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "保险公司相同");
                        } else {
                            // Saves the new insurer code. On success updataData chains
                            // ChangePreInsuState(2, "6"), and that opens the quote list.
                            updataData(2, bxCom);
                        }
                    }
                }
            });
            popBxSel.showPop(tempFrag.getRightImage());
        }
    }

    /**
     * Runs when the user comes back from another screen. Coupons are reloaded only after a
     * give-screen visit while the quote is in state "7", and isGive is cleared so that other
     * returns do not reload.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isGive && mState.equals("7")) {
            isGive = false;
            getDiscountDetailsHttp();
        }
    }

    /**
     * A missing bundle leaves every field at "" or false, so the screen then loads an empty BxID
     * and shows no state-specific controls.
     */
    private void recvIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FromNotification = bundle.getBoolean("Notification", false);
            StartTime = bundle.getString("StartTime", "");
            BxID = bundle.getString("BxID", "");
            mState = bundle.getString("state", "");
            AUID = bundle.getString("AUID", "");
        }
    }

    /**
     * Finds the bottom-bar views and starts the initial spinner. All visibility is decided later
     * by setShowView.
     */
    private void setupView() {
        mTextChange = (TextView) findViewById(R.id.act_sale_insu_already_examine_tv_change);
        mTextShare = (TextView) findViewById(R.id.act_sale_insu_already_examine_tv_share);
        mLLayBottom = (LinearLayout) findViewById(R.id.act_sale_insu_already_examine_llay_bottom);
        mRlayBottom = (RelativeLayout) findViewById(R.id.act_integral_mall_exchange_or_order_details_rlay_bottom);
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_sale_insu_already_examine_swipe);
        mTextSubmit = (TextView) findViewById(R.id.act_sale_insu_already_examine_tv);
        // Starts the spinner, which also sets isAsycFinsh, before the details request.
        setSwipeView();
    }

    /**
     * Hides the bottom containers first and then shows only what the state needs. State "1" shows
     * the change and share buttons, and states "7" and "11" show the single submit button. Any
     * other state, including "", leaves the bar hidden.
     */
    private void setShowView(String state) {
        mRlayBottom.setVisibility(View.GONE);
        mTextSubmit.setVisibility(View.GONE);
        mLLayBottom.setVisibility(View.GONE);
        switch (state) {
            case "1":
                mRlayBottom.setVisibility(View.VISIBLE);
                mLLayBottom.setVisibility(View.VISIBLE);
                setLLayBottom();
                break;
            case "7":
                mRlayBottom.setVisibility(View.VISIBLE);
                mTextSubmit.setVisibility(View.VISIBLE);
                setSubmitPrice();
                break;
            case "11":
                mRlayBottom.setVisibility(View.VISIBLE);
                mTextSubmit.setVisibility(View.VISIBLE);
                setSubmitPrice();
                break;
            case "2":
                break;
            case "3":
                break;
            case "6":
                break;
        }

    }

    /**
     * Attaches the change and share handlers. It runs on every reload of a state "1" quote; each
     * call replaces the previous listener rather than adding one.
     */
    private void setLLayBottom() {
        if (mTextChange != null) {
            mTextChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap during a state change, or while loading, is dropped.
                    if (isAsycChange || isAsycFinsh) return;
                    if (!NetUtils.isConnected(ActSaleInsuAlreadyExamine.this)) {
                        ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, mNoNetwork);
                    } else {
                        ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this, "修改商业险", "您确定修改商业险？", "取消", "确定", new
                                SimpleFuncListener() {

                                    @Override
                                    public void run() {
                                        // Moves the quote to state "6". PostEventHttpData then
                                        // opens ActPreInsu to edit the commercial insurance,
                                        // because the type is 1.
                                        ChangePreInsuState(1, "6");
                                    }
                                });
                    }
                }
            });
        }
        if (mTextShare != null) {
            mTextShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAsycShare || isAsycFinsh) return;
                    if (!NetUtils.isConnected(ActSaleInsuAlreadyExamine.this)) {
                        ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, mNoNetwork);
                    } else {
                        ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this, "分享报价", "您确定分享报价？", "取消", "确定", new
                                SimpleFuncListener() {

                                    @Override
                                    public void run() {
                                        sharePrice();
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Has the server encrypt the BxID, builds the public share link from that token and starts a
     * WeChat share. isAsycShare blocks repeat taps until either callback fires.
     */
    public void sharePrice() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("DataString", BxID);
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_DataEncrypt", "Common/API",
                postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                isAsycShare = true;
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                isAsycShare = false;
                String EncryptionString = ComFunc.Obj2Str(mData.get("EncryptionString"));
                String url = GlobalData.getShareUrl() + "portal/AutoInsuranceShare/" + EncryptionString;
                String lpn = ComFunc.Obj2Str(mInsuMap.get("LPN"));
                // With an LPN of "X123" the text becomes "车牌X123车险保单报价完成…". With no LPN it falls
                // back to "您的保单报价完成…".
                String desc = (!lpn.isEmpty()?"车牌"+lpn+"车险":"您的")+"保单报价完成，点击迅速查看报价信息";
                WXShareTools.WXShare(ActSaleInsuAlreadyExamine.this, 0, url, null, desc, "img");
            }

            @Override
            public void onFailed(String ErrorInfo) {
                isAsycShare = false;
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "分享报价", ErrorInfo);
            }
        }));
    }

    /**
     * Pull-to-refresh is disabled, so the spinner only ever appears through code.
     */
    private void setSwipeView() {
        if (mSwipe != null) {
            mSwipe.setEnabled(false);
            setSwipeRefreshing(true);
        }
    }

    /**
     * The isAsycFinsh flag changes at once so that taps are blocked right away, while the visual
     * change is posted to the view's queue. The calls that use mSwipe.setRefreshing directly
     * change only the spinner, not this flag.
     */
    private void setSwipeRefreshing(final boolean refreshing) {
        isAsycFinsh = refreshing;
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    /**
     * In state "11" the button becomes "重新询价", and the same click then opens a fresh quote instead
     * of submitting prices.
     */
    private void setSubmitPrice() {
        if (mTextSubmit != null) {
            if (mState.equals("11")) {
                mTextSubmit.setText("重新询价");
                tempContext = "您确定重新询价?";
            }

            mTextSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAsycSYX) return;
                    if (!NetUtils.isConnected(ActSaleInsuAlreadyExamine.this)) {
                        ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, mNoNetwork);
                    } else {
                        ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this, "提示", tempContext, "取消", "确定", new
                                SimpleFuncListener() {

                                    @Override
                                    public void run() {
                                        // States other than "11" validate and submit the typed
                                        // prices. State "11" loads the commercial-insurance
                                        // details and opens a new quote from them.
                                        if (!mState.equals("11")) {
                                            priceIsEmpty();
                                        } else {
                                            getSYXDetail();
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Fetches the commercial-insurance detail list for this BxID and passes it to nextPreInsu.
     * isAsycSYX blocks repeat taps. The spinner is set directly here, so isAsycFinsh is unchanged.
     */
    protected void getSYXDetail() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", BxID);
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetSYXDetail",
                "CenterInsurance/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                isAsycSYX = true;
                mSwipe.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                isAsycSYX = false;
                mSwipe.setRefreshing(false);
                nextPreInsu(mDataList);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                isAsycSYX = false;
                mSwipe.setRefreshing(false);
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "保险详情", ErrorInfo);
            }
        }));
    }

    /**
     * Builds the prefilled form rows (plate, insurer, commercial insurance) for a new quote in
     * ActPreInsu, copying data from the current quote and from the SYX list. It links the new
     * quote to the old one through OldBxID.
     */
    private void nextPreInsu(final List<Map<String, Object>> data) {

        Bundle bundle = new Bundle();
        List<Map<String, Object>> mInsuData = new ArrayList<>();
        Map<String, Object> tempLpn = new HashMap<>();
        String lpnStr = ComFunc.Obj2Str(mInsuMap.get("LPN"));
        // An empty plate is shown as a new unregistered car, with no value filled in.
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
        String bxName = ComFunc.Obj2Str(mInsuMap.get("BXComName"));
        // The insurer name is looked up to find its code. If no code is found, the name is left
        // blank, so the user must pick an insurer again in the new quote.
        String code = BxComUtil.getBxComName2Code(ComFunc.Obj2Str(mInsuMap.get("BXComName")));
        tempBXComName.put("backCode", code);
        if (!TextUtils.isEmpty(code)) {
            tempBXComName.put("value", bxName);
        } else {
            tempBXComName.put("value", "");
        }
        tempBXComName.put("ACT_TYPE", "2");
        tempBXComName.put("title", "保险公司");
        tempBXComName.put("key", "BXComName");
        tempBXComName.put("type", "3");
        mInsuData.add(tempBXComName);
        Map<String, Object> tempSYX = new HashMap<>();
        tempSYX.put("value", "已选择");
        tempSYX.put("ACT_TYPE", "2");
        tempSYX.put("title", "商业险");
        tempSYX.put("key", "SYXPrice");
        tempSYX.put("type", "6");
        mInsuData.add(tempSYX);
        // The cast needs the runtime list and its maps to be serializable. mInsuData is an
        // ArrayList of HashMaps, which are.
        bundle.putSerializable("mInsuData", (Serializable) mInsuData);
        if (data != null) {
            bundle.putSerializable("mSYXData", (Serializable) data);
        }
        String tempRemark = ComFunc.Obj2Str(mInsuMap.get("Remark"));

        // keep only the last ";"-separated part of the remark
        if (tempRemark.contains(";")){
            // Example: "a;b;c" has its last ';' at index 3 and length 5, so the split gives [a, b,
            // c] and the result is "c". For "a;b" the index is 1, which fails the check, so it
            // stays whole. For "ab;cd;" the split drops the trailing empty part and the result is
            // "cd".
            int index = tempRemark.lastIndexOf(";");
            if (index > 1){
                if (tempRemark.length() > 3){
                    String[] remarkStr = tempRemark.split(";");
                    tempRemark = remarkStr[remarkStr.length-1];
                }

            }
        }
        bundle.putString("UserID",AUID);
        bundle.putString("remark", tempRemark);
        bundle.putString("OldBxID", BxID);
        bundle.putInt("countType", 1);
        // countType 1 and state 0 open ActPreInsu as a new quote rather than as an edit of this
        // one. The fromSource value tells it where the request came from.
        bundle.putInt("state", 0);
        bundle.putString("fromSource", "Examine");
        ComActFun.nextAct4Flag(ActSaleInsuAlreadyExamine.this, ActPreInsu.class, bundle, null);
    }

    /**
     * Needs the adapter that setListview creates. It stops at the first price row whose SSMoney is
     * empty; otherwise the filled price rows are checked and the prices are submitted once.
     */
    private void priceIsEmpty() {
        if (adapter == null) return;
        Map<String, Object> target = null;
        for (Map<String, Object> mapSet :
                adapter.mDataList) {
            // Only the two commercial price rows are checked. All other rows are skipped.
            if (ComFunc.Obj2Str(mapSet.get("key")).equals("SSMoneyA") ||
                    ComFunc.Obj2Str(mapSet.get("key")).equals("SSMoneyB")) {
                if (ComFunc.Obj2Str(mapSet.get("SSMoney")).isEmpty()) {
                    ToastUtil.showToast(this, "实收价格为必填项！");
                    return;
                } else if (target == null || isBelowFloor(mapSet)) {
                    target = mapSet;
                }
            }
        }
        // With no commercial price rows in the list, the target stays null and nothing is
        // submitted.
        if (target != null) {
            ComparePrice(target);
        }
    }

    /**
     * Compares the actual price with the floor price (YHMoney) using BigDecimal, so "899.90" and
     * "900" compare exactly. An empty floor counts as 0.00. new BigDecimal throws
     * NumberFormatException for a non-numeric string.
     */
    private boolean isBelowFloor(Map<String, Object> mapSet) {
        BigDecimal bDSmoney = new BigDecimal(ComFunc.Obj2Str(mapSet.get("SSMoney")));
        BigDecimal bDYhmoney = new BigDecimal(
                ComFunc.Obj2Str(mapSet.get("YHMoney")).isEmpty() ? "0.00" :
                        ComFunc.Obj2Str(mapSet.get("YHMoney")));
        return bDSmoney.compareTo(bDYhmoney) < 0;
    }

    /**
     * Checks the chosen row once more. Below the floor it shows a warning whose OK button does
     * nothing. Otherwise it checks the network and submits.
     */
    private void ComparePrice(final Map<String, Object> mapSet) {
        BigDecimal bDSmoney = new BigDecimal(ComFunc.Obj2Str(mapSet.get("SSMoney")));
        BigDecimal bDYhmoney = new BigDecimal(
                ComFunc.Obj2Str(mapSet.get("YHMoney")).isEmpty() ? "0.00" :
                        ComFunc.Obj2Str(mapSet.get("YHMoney")));
        int index = bDSmoney.compareTo(bDYhmoney);
        // BigDecimal.compareTo returns -1, 0 or 1, so -1 means the actual price is below the
        // floor. An equal price is allowed.
        if (index == -1) {
            ComFunc.showTxtChkDlg(this, "提交报价", "您的实收价格低于底价!", new SimpleFuncListener() {
                @Override
                public void run() {

                }
            });
        } else {
            if (!NetUtils.isConnected(this)) {
                ToastUtil.showToast(this, mNoNetwork);
            } else {
                SubmitQuotation();
            }
        }
    }

    /**
     * Saves the typed prices first. The state change, or the photo prompt, starts without waiting
     * for that request. A quote whose ProgressValue is "1" moves to state "1" (awaiting payment).
     * Any other value first requires the ID and vehicle-licence photos.
     */
    private void SubmitQuotation() {
        updataData(1, "");
        if (TextUtils.equals(ComFunc.Obj2Str(mInsuMap.get("ProgressValue")), "1")) {
            ChangePreInsuState(1, "1");
        } else {
            ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "提交报价",
                    "请上传身份证和行驶证照片", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ActSaleInsuAlreadyExamine.this, ActImgUploadActivity2.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("BxID", BxID);
                            // In this branch ProgressValue is not "1", so ENABLE is true and the
                            // upload screen is editable. The 证件照片 row opens the same screen with
                            // ENABLE false.
                            bundle.putBoolean("ENABLE", !TextUtils.equals(ComFunc.Obj2Str(mInsuMap.get("ProgressValue")), "1"));
                            bundle.putBoolean("ISSALES", true);
                            bundle.putInt("state", 7);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
        }
    }

    /**
     * Starts the oalapp_SingleBx3 request for this BxID. If the URL cannot be built, the spinner
     * is stopped so the screen does not stay blocked.
     */
    private void getInsuDetailsHttp() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", BxID);
        GetInsuDetails Insu = new GetInsuDetails();
        Insu.setPostData("oalapp_SingleBx3", postMap);
        try {
            Insu.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            setSwipeRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Loads the coupons given with this quote (oalapp_BxCouponsList3) and then rebuilds the list.
     * An empty result is stored as null, so a non-null mDiscountData always has at least one
     * entry.
     */
    private void getDiscountDetailsHttp() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", BxID);
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_BxCouponsList3",
                "CenterInsurance/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                setSwipeRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                setSwipeRefreshing(false);
                if (!mDataList.isEmpty()) {
                    mDiscountData = mDataList;
                } else {
                    mDiscountData = null;
                }

                setListview();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setSwipeRefreshing(false);
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "保险详情", ErrorInfo);
            }
        }));
    }

    /**
     * Posts a state change for this quote with an empty remark. Type 1 marks a change started by a
     * button or the menu, and type 2 one that follows an insurer change; PostEventHttpData uses it
     * to choose where to go next.
     */
    public void ChangePreInsuState(int type, String State) {
        try {
            // Set before the request so that repeat taps on the change button are dropped. Both
            // the URL-failure path and the response clear it.
            isAsycChange = true;
            PostEventHttpData postEventHttpData = new PostEventHttpData(type, State);
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", BxID);
            postSet.put("UserID", GlobalData.getUserData("UserID"));
            postSet.put("State", State);
            postSet.put("Remark", "");
            postEventHttpData.setPostData("oalapp_ChangeBxState3", postSet);
            postEventHttpData.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            setSwipeRefreshing(false);
            isAsycChange = false;
        }
    }

    /**
     * Rebuilds mData from the template, using the current mInsuMap, mState and coupons, and
     * installs a new adapter each time. It runs after a load, a coupon reload and a coupon delete.
     */
    private void setListview() {
        ListView mList = (ListView) findViewById(R.id.act_sale_insu_already_examine_listview);
        mData.clear();
        // a hidden row also hides the divider row that follows it
        Boolean isHideIndex = false;
        for (InsuDetailsUtil mapSet : insuDetailsUtil) {
            // Skips the divider that follows a row hidden in the previous step.
            if (isHideIndex) {
                isHideIndex = false;
                continue;
            }
            switch (mapSet.mTitle) {
                case "赠送":
                    // The gift row is hidden in states "1", "2", "3" and "6". In any other state
                    // it is followed by one row per coupon, showing its title, count and price.
                    if (mState.equals("1") ||
                            mState.equals("2") ||
                            mState.equals("3") ||
                            mState.equals("6")) {
                        isHideIndex = true;
                        continue;
                    }
                    mData.add(mapSet.getMap());
                    if (mDiscountData != null) {
                        for (Map<String, Object> map : mDiscountData) {
                            Map<String, Object> Map1 = new HashMap<>();
                            Map1.put("title", ComFunc.Obj2Str(map.get("Title")));
                            Map1.put("count", ComFunc.Obj2Str(map.get("SendCount")));
                            Map1.put("value", ComFunc.Obj2Str(map.get("Price")));
                            Map1.put("ACT_TYPE", 1);
                            Map1.put("key", "count");
                            map.put("drawable", 0);
                            mData.add(Map1);
                        }
                    }
                    break;
                case "商业险A":
                    // Together with the B rule below: only A valid shows A, only B valid shows B,
                    // both valid shows both, and neither valid shows A alone.
                    if (BValid.equals("1") && !AValid.equals("1")) {
                        isHideIndex = true;
                        continue;
                    }
                    mData.add(mapSet.getMap());
                    break;
                case "商业险B":
                    // Both conditions reduce to BValid not being "1", so the B row appears only
                    // for a valid B side.
                    if ((!BValid.equals("1") && !AValid.equals("1"))) {
                        isHideIndex = true;
                        continue;
                    } else if (!BValid.equals("1")) {
                        isHideIndex = true;
                        continue;
                    }
                    mData.add(mapSet.getMap());
                    break;
                case "保险回执单":
                    // The receipt row exists only for completed quotes (state "3").
                    if (!mState.equals("3")) {
                        isHideIndex = true;
                        continue;
                    }
                    mData.add(mapSet.getMap());
                    break;
                default:
                    mData.add(mapSet.getMap());
                    break;
            }
        }
        if (mList != null) {
            adapter = new AdpSaleInsuAlreadyExamine(this, mData, new SimpleEditCallBack() {
                @Override
                public void onEditCallback(int position, String resStr) {
                    // The adapter reports price edits by position. Any row whose key is not
                    // SSMoneyA is treated as the B price.
                    if (ComFunc.Obj2Str(mData.get(position).get("key")).equals("SSMoneyA")) {
                        mSSMoneyA = resStr;
                    } else {
                        mSSMoneyB = resStr;
                    }
                }
            });
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Row taps are ignored while the spinner runs, because the handlers read
                    // mInsuMap and mData.
                    if (isAsycFinsh) {
                        return;
                    }
                    String title = ComFunc.Obj2Str(mData.get(position).get("title"));
                    switch (title) {
                        case "证件照片": {
                            Intent intent = new Intent(ActSaleInsuAlreadyExamine.this, ActImgUploadActivity2.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("BxID", BxID);
                            bundle.putBoolean("ENABLE", false);
                            bundle.putBoolean("ISSALES", true);
                            bundle.putInt("state", 7);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                        }
                        case "客户":
                            // Offers a call only for an 11-character phone number. An empty or
                            // differently sized value shows the no-phone toast.
                            if (!ComFunc.Obj2Str(mInsuMap.get("AUTel")).isEmpty()) {
                                if (ComFunc.Obj2Str(mInsuMap.get("AUTel")).length() == 11) {
                                    showDialog(ComFunc.Obj2Str(mInsuMap.get("AUTel")));
                                } else {
                                    ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "暂无电话信息");
                                }
                            } else {
                                ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "暂无电话信息");
                            }
                            break;
                        case "赠送":
                            // Giving is only possible in state "7". With coupons present, a tap
                            // asks to delete them; without any, it opens the give screen and sets
                            // isGive so that onRestart reloads.
                            if (TextUtils.equals("7", mState)){
                                if ( mDiscountData != null){
                                    ComFunc.showTxtSelDlg(ActSaleInsuAlreadyExamine.this, "提示", "您确定要重新赠送?", "取消", "确定", new
                                            SimpleFuncListener() {

                                                @Override
                                                public void run() {
                                                    deleteCoupon();
                                                }
                                            });
                                    return;
                                }else {
                                    isGive = true;
                                    Intent intent = new Intent(ActSaleInsuAlreadyExamine.this, ActSalesGive.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("countType", -1);
                                    bundle.putString("UserID",ComFunc.Obj2Str(mInsuMap.get("UserID")));
                                    bundle.putString("BxID", BxID);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }

                            }
                            break;
                        case "备注":
                            // Request code 1 comes back to onActivityResult with the edited remark
                            // and the row position.
                            updateWord(position, 1);
                            break;
                        case "保险回执单":
                            Intent intent = new Intent(ActSaleInsuAlreadyExamine.this, ActInsuReceipt.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("BxId", BxID);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            break;
                        case "收货地址":
                            // Blocked for expired quotes and for quotes with no valid customer id.
                            // In state "3" the tap does nothing. Otherwise the address list opens
                            // with request code 4 and this row's position, which comes back with
                            // the chosen address.
                            if (mState.equals("11") || AUID.isEmpty() || ComFunc.Obj2Int(AUID) < 0) {
                                ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "没有用户信息");
                            } else {
                                if (!mState.equals("3")) {
                                    Bundle b = new Bundle();
                                    b.putString("AUID", AUID);
                                    b.putInt("position", position);
                                    b.putString("FromAct", "ActSaleInsuAlreadyExamine");
                                    ComActFun.nextAct4ResFlag(ActSaleInsuAlreadyExamine.this, ActGeneralReceiptAddressList.class, 4, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Opens the text editor with the row's title, its current value and its position. The editor
     * returns them as ACT_NUM and ACT_RES to the request code given as type.
     */
    private void updateWord(int position, int type) {
        Bundle b = new Bundle();
        b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mData.get(position).get("title")));
        b.putString("ACT_VALUE", ComFunc.Obj2Str(mData.get(position).get("value")));
        b.putInt("ACT_NUM", position);
        ComActFun.nextAct4ResFlag(this, ActGeneralEditText.class, type, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Shows the customer's name and number with a call button. ACTION_CALL dials at once and needs
     * the CALL_PHONE permission.
     */
    public void showDialog(final String tel) {
        DlgTextSelcet dialog = new DlgTextSelcet(this);
        dialog.setTitleText("联系 " + ComFunc.Obj2Str(mInsuMap.get("UserName")));
        dialog.setBodyText(tel);
        dialog.setRightButton("呼叫", new SimpleFuncListener() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results that carry data are handled, so a cancelled editor or address
        // picker changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    // Remark edit. The position defaults to 0 when ACT_NUM is missing.
                    int pos = data.getIntExtra("ACT_NUM", 0);
                    String value = data.getStringExtra("ACT_RES");
                    adapter.mDataList.get(pos).put("value", value);
                    if (TextUtils.equals(value, ComFunc.Obj2Str(adapter.mDataList.get(pos).get("value")))) {
                        // After the row value is set, the check compares it with itself, so the
                        // new remark is then sent to the server.
                        updateRemark("Remark", value);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 4: {
                    // Address choice. The picker must return UserName, Tel and Address as strings,
                    // and any empty one is shown as "暂无".
                    String name = data.getStringExtra("UserName");
                    String tel = data.getStringExtra("Tel");
                    String addr = data.getStringExtra("Address");
                    int mPostion = data.getIntExtra("position", 0);
                    adapter.mDataList.get(mPostion).put("isShow", true);
                    if (name.isEmpty()) {
                        name = "暂无";
                    }
                    if (tel.isEmpty()) {
                        tel = "暂无";
                    }
                    if (addr.isEmpty()) {
                        addr = "暂无";
                    }
                    // Kept in fields so that a later list rebuild shows this address instead of
                    // the server's values.
                    mTel = name + "   " + tel;
                    mAddr = addr;
                    adapter.mDataList.get(mPostion).put("context", name + "   " + tel);
                    adapter.mDataList.get(mPostion).put("addr", addr);
                    adapter.notifyDataSetChanged();
                    // The values after the "暂无" replacement are the ones sent, so an empty phone
                    // reaches the server as "暂无".
                    changeAddr(tel, addr, name);
                    break;
                }
            }
        }
    }

    /**
     * Saves the receiver contact, phone and address for this quote. Only the spinner shows
     * progress, and a failure shows the error dialog.
     */
    private void changeAddr(String tel, String address, String userName) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", BxID);
        postMap.put("PSContact", userName);
        postMap.put("PSTel", tel);
        postMap.put("PSAddr", address);
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_BxAddressModify3", "CenterInsurance/API",
                postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                mSwipe.setRefreshing(true);
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                mSwipe.setRefreshing(false);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwipe.setRefreshing(false);
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "修改地址", ErrorInfo);
            }
        }));
    }

    /**
     * Deletes all coupons given with this quote. On success the list is rebuilt with no coupon
     * rows, and the gift row turns to "未赠送", so the next tap opens the give screen.
     */
    public void deleteCoupon() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", BxID);
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_BxCouponsDelete3", "CenterInsurance/API",
                postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                mSwipe.setRefreshing(true);
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                mSwipe.setRefreshing(false);
                mDiscountData = null;
                setListview();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwipe.setRefreshing(false);
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "保险详情", ErrorInfo);
            }
        }));
    }

    /**
     * Sends one field of the quote, here only the remark, and shows a toast on success. No busy
     * flag is set.
     */
    public void updateRemark(String key, String value) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", BxID);
        postMap.put(key, value);
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ChangeBxRemark",
                "CenterInsurance/API", postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "修改备注成功");

            }

            @Override
            public void onFailed(String ErrorInfo) {
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "保险详情", ErrorInfo);
            }
        }));

    }

    /**
     * Updates the quote through oalapp_ModifyBx3. Every field this call does not set is sent as
     * "-1". Type 1 sends the prices and type 2 sends the insurer code.
     */
    private void updataData(final int type, String bxCode) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxId", BxID);
        if (type == 1) {
            // Example: with A "1200" and B "" it sends SSMoneyA=1200 and SSMoneyB=-1. When both
            // are empty, neither price key is sent.
            if (!mSSMoneyB.isEmpty() && !mSSMoneyA.isEmpty()) {
                postMap.put("SSMoneyB", mSSMoneyB);
                postMap.put("SSMoneyA", mSSMoneyA);
            } else if (!mSSMoneyB.isEmpty() && mSSMoneyA.isEmpty()) {
                postMap.put("SSMoneyB", mSSMoneyB);
                postMap.put("SSMoneyA", "-1");
            } else if (mSSMoneyB.isEmpty() && !mSSMoneyA.isEmpty()) {
                postMap.put("SSMoneyB", "-1");
                postMap.put("SSMoneyA", mSSMoneyA);
            }
            postMap.put("BXComCode", "-1");
        } else {
            postMap.put("SSMoneyB", "-1");
            postMap.put("SSMoneyA", "-1");
            postMap.put("BXComCode", bxCode);
        }
        postMap.put("LPN", "-1");
        postMap.put("Remark", "-1");
        postMap.put("PSContact", "-1");
        postMap.put("PSTel", "-1");
        postMap.put("PSAddr", "-1");
        postMap.put("AUBonus", "-1");
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ModifyBx3",
                "CenterInsurance/API", postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                setSwipeRefreshing(true);
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // An insurer change goes straight on to the state change to "6", leaving the
                // spinner on until that request ends. A price save just stops the spinner.
                if (type == 2) {
                    ChangePreInsuState(2, "6");
                } else {
                    setSwipeRefreshing(false);
                }

            }

            @Override
            public void onFailed(String ErrorInfo) {
                setSwipeRefreshing(false);
                ComFunc.showTxtChkDlg(ActSaleInsuAlreadyExamine.this, "保险详情", ErrorInfo);
            }
        }));

    }

    /**
     * Handles the quote-details response. It stores mInsuMap and applies notification overrides
     * and validity flags, then shows the bottom bar and builds the list, directly or after loading
     * coupons.
     */
    class GetInsuDetails extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // ErrorCode comes from GetItemHttpData. Both a successful run and code 0 are needed
            // before the data is used.
            if (aBoolean && ErrorCode == 0) {
                mInsuMap = getXmlData();
                // An empty response only stops the spinner. No list or bottom bar is built.
                if (getXmlData().isEmpty()) {
                    setSwipeRefreshing(false);
                } else {
                    if (FromNotification) {
                        mState = ComFunc.Obj2Str(mInsuMap.get("State"));
                        String tempTime = ComFunc.Obj2Str(mInsuMap.get("StartTime"));
                        // A time longer than 10 characters that contains a space keeps only the
                        // part before the first space, so "yyyy-MM-dd HH:mm:ss" becomes
                        // "yyyy-MM-dd". Shorter values are kept as they are.
                        if (tempTime.length() > 10) {
                            if (tempTime.contains(" ")) {
                                String[] str = tempTime.split(" ");
                                StartTime = str[0];
                            } else {
                                StartTime = tempTime;
                            }
                        } else {
                            StartTime = tempTime;
                        }
                        AUID = ComFunc.Obj2Str(mInsuMap.get("AUID"));
                    }
                    AValid = ComFunc.Obj2Str(mInsuMap.get("AValid"));
                    BValid = ComFunc.Obj2Str(mInsuMap.get("BValid"));
                    // The bottom bar is set up before the list, once mState holds its final value.
                    setShowView(mState);
                    // State "6" skips the coupon request, since its gift row is hidden anyway, and
                    // builds the list straight away.
                    if (!mState.equals("6")) {
                        getDiscountDetailsHttp();
                    } else {
                        setSwipeRefreshing(false);
                        setListview();
                    }
                }
            } else {
                // On failure the bottom bar is hidden, so no action can run on a quote that did
                // not load.
                setSwipeRefreshing(false);
                mRlayBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the response to oalapp_ChangeBxState3. It remembers the requested type and target
     * state so that the callback knows what to do next.
     */
    class PostEventHttpData extends GetItemHttpData {
        String tempState;
        int tempType;

        PostEventHttpData(int type, String state) {
            tempState = state;
            tempType = type;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The spinner and the busy flag are cleared whatever the outcome, so a failed change
            // leaves the screen usable in its old state.
            setSwipeRefreshing(false);
            isAsycChange = false;
            if (aBoolean && ErrorCode == 0) {
                // The target state is adopted only after the server accepts it.
                mState = tempState;
                if (mState.equals("1") || mState.equals("7")) {
                    // States "1" and "7" stay on this screen. The quote is reloaded and the right
                    // menu rebuilt for the new state.
                    mSwipe.setRefreshing(true);
                    getInsuDetailsHttp();
                    setFragRight();
                } else if (mState.equals("6")) {
                    // For state "6", type 1 opens ActPreInsu to edit the commercial insurance, and
                    // type 2 confirms the insurer change and opens the quote list.
                    if (tempType == 1) {
                        Intent intent = new Intent(ActSaleInsuAlreadyExamine.this, ActPreInsu.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("BxID", BxID);
                        bundle.putInt("state", 6);
                        bundle.putInt("countType", 3);
                        bundle.putString("form", "ActSaleInsuAlreadyExamine");
                        bundle.putBoolean("mSYXBackchk", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else if (tempType == 2) {
                        ToastUtil.showToast(ActSaleInsuAlreadyExamine.this, "修改保险公司成功");
                        Intent intent = new Intent(ActSaleInsuAlreadyExamine.this, ActPreInsuList.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("BxID", BxID);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            }
        }
    }

    /**
     * Menu label wrapped in a map under the key "text" for PopSelWin.
     */
    class PopWinUnit {
        String mText;

        public PopWinUnit(String text) {
            mText = text;
        }

        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("text", mText);
            return tempMap;
        }
    }

    /**
     * One template row. As an inner class it reads the activity's mInsuMap, mState, BxID and
     * prices whenever getMap runs, so each rebuild reflects the current values.
     */
    class InsuDetailsUtil {
        String mTitle;
        String mKey;
        int mType;
        int mDrawable;

        public InsuDetailsUtil(String mTitle, String mKey, int mType, int mDrawable) {
            this.mTitle = mTitle;
            this.mKey = mKey;
            this.mType = mType;
            this.mDrawable = mDrawable;
        }

        /**
         * Sets the common keys (title, key, ACT_TYPE, drawable, raw state), then fills the row by
         * type. Dividers (type 2) fall to the default branch and look up the empty key.
         */
        public Map<String, Object> getMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mTitle);
            map.put("key", mKey);
            map.put("ACT_TYPE", mType);
            map.put("drawable", mDrawable);
            map.put("state", mState);
            switch (mType) {
                case 0:
                    setTitleType(map);
                    break;
                case 1:
                    setBodyType(map);
                    break;
                case 3:
                    setSyxType(map);
                    map.put("BxID", BxID);
                    break;
                case 4:
                    // The address row is hidden only when both the server fields and the session
                    // choice are empty. A session choice (mTel, mAddr) takes precedence over the
                    // server values.
                    String name = ComFunc.Obj2Str(mInsuMap.get("PSContact"));
                    String tel = ComFunc.Obj2Str(mInsuMap.get("PSTel"));
                    String addr = ComFunc.Obj2Str(mInsuMap.get("PSAddr"));
                    if (name.isEmpty() && tel.isEmpty() && addr.isEmpty() && mTel.isEmpty() && mAddr.isEmpty()) {
                        map.put("isShow", false);
                    } else {
                        map.put("isShow", true);
                        if (name.isEmpty()) {
                            name = "暂无";
                        }
                        if (tel.isEmpty()) {
                            tel = "暂无";
                        }
                        if (addr.isEmpty()) {
                            addr = "暂无";
                        }
                        if (!mTel.isEmpty()) {
                            map.put("context", mTel);
                        } else {
                            map.put("context", name + "   " + tel);
                        }
                        if (!mAddr.isEmpty()) {
                            map.put("addr", mAddr);
                        } else {
                            map.put("addr", addr);
                        }
                    }
                    break;
                default:
                    map.put("value", ComFunc.Obj2Str(mInsuMap.get(mKey)));
                    break;
            }
            return map;
        }

        /**
         * Fills a price row. In state "6" all prices stay blank. Otherwise a server SSMoney wins
         * over a locally typed one and is copied back into mSSMoneyA or mSSMoneyB, so a later
         * submit sends it. Info is blanked for a side that is not valid.
         */
        private void setSyxType(Map<String, Object> map) {
            String SSMoneyA = "";
            String SSMoneyB = "";
            String tempStrA = "";
            String tempStrB = "";
            String TotalPricA = "";
            String TotalPricB = "";
            String YHMoneyA = "";
            String YHMoneyB = "";
            String AInfo = ComFunc.Obj2Str(mInsuMap.get("AInfo"));
            String BInfo = ComFunc.Obj2Str(mInsuMap.get("BInfo"));
            if (!AValid.equals("1")) {
                AInfo = "";
            }
            if (!BValid.equals("1")) {
                BInfo = "";
            }
            if (mState.equals("6")) {

            } else {
                TotalPricA = ComFunc.Obj2Str(mInsuMap.get("TotalPriceA"));
                TotalPricB = ComFunc.Obj2Str(mInsuMap.get("TotalPriceB"));
                tempStrA = ComFunc.Obj2Str(mInsuMap.get("SSMoneyA"));
                if (tempStrA.isEmpty()) {
                    SSMoneyA = mSSMoneyA;
                } else {
                    SSMoneyA = tempStrA;
                }
                tempStrB = ComFunc.Obj2Str(mInsuMap.get("SSMoneyB"));
                if (tempStrB.isEmpty()) {
                    SSMoneyB = mSSMoneyB;
                } else {
                    SSMoneyB = tempStrB;
                }
                YHMoneyA = ComFunc.Obj2Str(mInsuMap.get("YHMoneyA"));
                YHMoneyB = ComFunc.Obj2Str(mInsuMap.get("YHMoneyB"));
            }
            if (mTitle.equals("商业险A")) {
                map.put("YHMoney", YHMoneyA);
                map.put("TotalPrice", TotalPricA);
                map.put("SSMoney", SSMoneyA);
                if (!tempStrA.isEmpty()) {
                    mSSMoneyA = tempStrA;
                }
                map.put("Info", AInfo);

            } else {
                map.put("YHMoney", YHMoneyB);
                map.put("TotalPrice", TotalPricB);
                map.put("SSMoney", SSMoneyB);
                if (!tempStrB.isEmpty()) {
                    mSSMoneyB = tempStrB;
                }
                map.put("Info", BInfo);
            }
        }

        /**
         * Header row with insurer, start time and BxID. It overwrites the raw state code put in by
         * getMap with its label, and unknown codes get "无状态".
         */
        private void setTitleType(Map<String, Object> map) {
            map.put("BXComName", ComFunc.Obj2Str(mInsuMap.get("BXComName")));
            map.put("BXComCode", ComFunc.Obj2Str(mInsuMap.get("BXComCode")));
            map.put("StartTime", StartTime);
            String state;
            switch (mState) {
                case "1":
                    state = "待支付";
                    break;
                case "2":
                    state = "已支付";
                    break;
                case "3":
                    state = "已完成";
                    break;
                case "6":
                    state = "已提交";
                    break;
                case "7":
                    state = "已核价";
                    break;
                case "11":
                    state = "已过期";
                    break;

                default:
                    state = "无状态";
                    break;
            }
            map.put("state", state);
            map.put("BxID", BxID);

        }

        /**
         * Text row values. In state "6" every row takes its field from the quote. Otherwise the
         * gift row shows "删除" or "未赠送", depending on the coupons present.
         */
        private void setBodyType(Map<String, Object> map) {
            if (TextUtils.equals(mState, "6")) {
                if (mTitle.equals("证件照片")) {
                    String mNum = ComFunc.Obj2Str(mInsuMap.get(mKey));
                    if (mNum.isEmpty()) {
                        mNum = "0";
                    }
                    map.put("value", "已上传" + mNum + "张");
                } else {
                    map.put("value", ComFunc.Obj2Str(mInsuMap.get(mKey)));
                }
            } else {
                switch (mTitle) {
                    case "赠送":
                        if (mDiscountData != null) {
                            map.put("value", "删除");
                        } else {
                            map.put("value", "未赠送");
                        }
                        break;
                    case "证件照片":
                        // An empty photo count is shown as 0, so the row reads "已上传0张".
                        String mNum = ComFunc.Obj2Str(mInsuMap.get(mKey));
                        if (mNum.isEmpty()) {
                            mNum = "0";
                        }
                        map.put("value", "已上传" + mNum + "张");
                        break;
                    default:
                        map.put("value", ComFunc.Obj2Str(mInsuMap.get(mKey)));
                        break;
                }
            }
        }
    }
}
