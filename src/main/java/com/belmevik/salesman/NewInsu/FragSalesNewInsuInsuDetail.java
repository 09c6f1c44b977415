/*
 * Shows one insurance record as an editable list for a salesman, building its rows from fixed row
 * tables that the host activity's mState selects. onActivityCreated sets up the bottom button,
 * starts the fetch in getInsuInfo and registers the edit-result listener. When HttpgetInsuInfo
 * returns, the record goes into the activity's mDataInsuDetailMap, and setListview turns it into
 * mDataNewInsuDetail: row maps with entries such as key, title, type, value, right and ACT_TYPE,
 * shown through AdpGeneral3Type. Taps open editors, pickers or dialogs, and each changed field is
 * posted on its own. The confirm button runs a chain of calls: price check, confirmation,
 * plate-photo lookup, state change, and in one case a message.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.DlgCheckList;
import com.belmevik.dialog.DlgDatePicker;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActGeneralSelBXCompany;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mSwipView is disabled in onActivityCreated, so in this class it serves as a busy spinner that
 * each request turns on and its result handler turns off.
 */
public class FragSalesNewInsuInsuDetail extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach. Nearly every method reads or writes state through it (mState, the flags,
     * both data containers), so it must be set before onActivityCreated runs.
     */
    protected ActSalesNewInsu mActivity = null;
    protected ListView mListview;
    protected Button mBtnComfirm;
    /**
     * Created in setListview after the first successful fetch and null before that; showSelDlg and
     * onRefresh check for null, but the date-picker and edit-result callbacks call it directly.
     */
    protected BaseAdapter adapter;
    protected SwipeRefreshLayout mSwipView;

    /**
     * Bottom bar holding mBtnComfirm. onActivityCreated shows or hides it from mState and
     * mIsUpdata.
     */
    protected LinearLayout mLinearLay;

    /**
     * Shown when the detail request reports failure and hidden again after a successful fetch.
     */
    ImageView mImageViewNoNetwork;

    /**
     * Action code for the confirm button: TYPE_SUBMIT, TYPE_OFFER or TYPE_SYECHANGE, set in
     * onActivityCreated and turned into a server State value by requestAgainHttp. Inside
     * onItemListener a parameter of the same name hides it.
     */
    public int type = 0;

    /**
     * True when the fetched IsGH equals "0"; at that point GHDate in the record is blanked, so
     * getMapData drops the GHDate row.
     */
    boolean isNoShow = false;

    /**
     * Row type codes, stored under "type" in each row map. onItemListener uses them to pick the
     * editor, and getMapData uses them to pick ACT_TYPE. TYPE_TITLE rows are section headers with
     * an empty key.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_EDIT = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_IS = 3;
    public static final int TYPE_NUM = 4;
    public static final int TYPE_SYX = 5;
    public static final int TYPE_BXCOMPANY = 6;
    public static final int TYPE_SEND = 7;
    public static final int TYPE_CONTEXT = 8;
    public static final int TYPE_PIC = 9;
    /**
     * The action codes that follow reuse the values 0 to 2. They are compared only against the
     * type field, never against a row's type.
     */
    public static final int TYPE_REAL = 10;
    /**
     * 新增提交
     */
    public static final int TYPE_SUBMIT = 0;
    /**
     * 提交报价
     */
    public static final int TYPE_OFFER = 1;
    /**
     * 更改商业险
     */
    public static final int TYPE_SYECHANGE = 2;

    /**
     * Owner rows that buildListData puts in front of the table for every state except 10. These
     * three rows are the reason ITEM_GH is 10: IsGH sits at index 7 of each data table, and 3 + 7
     * = 10.
     */
    protected InsuDetailUtil[] InsuDetailTitle = {
            new InsuDetailUtil("", "车主信息", TYPE_TITLE),
            new InsuDetailUtil("UserName", "车主", TYPE_EDIT),
            new InsuDetailUtil("AUTel", "手机号码", TYPE_EDIT),
    };
    /**
     * Table for any state that buildListData does not list, such as 3, 4 or 0. getGHTimeMap reads
     * its index 8 as the GHDate template, so IsGH and GHDate have to stay at 7 and 8 here and in
     * the other data tables.
     */
    protected InsuDetailUtil[] InsuDetailDataList = {
            new InsuDetailUtil("", "车辆信息", TYPE_TITLE),
            new InsuDetailUtil("LPN", "车牌号", TYPE_EDIT),
            new InsuDetailUtil("VIN", "车架号", TYPE_EDIT),
            new InsuDetailUtil("VEN", "发动机号", TYPE_EDIT),
            new InsuDetailUtil("Model", "车辆型号", TYPE_EDIT),
            new InsuDetailUtil("RegisterDate", "登记日期", TYPE_TIME),
            new InsuDetailUtil("", "其他信息", TYPE_TITLE),
            new InsuDetailUtil("IsGH", "是否过户车", TYPE_IS),
            new InsuDetailUtil("GHDate", "过户日期", TYPE_TIME),
            new InsuDetailUtil("", "保险信息", TYPE_TITLE),//9
            new InsuDetailUtil("BXComName", "保险公司", TYPE_BXCOMPANY),
            new InsuDetailUtil("JQXPrice", "交强险", TYPE_NUM),
            new InsuDetailUtil("CCTax", "车船税", TYPE_NUM),
            new InsuDetailUtil("StartTime0", "交强险生效日期", TYPE_TIME),
            new InsuDetailUtil("SYXPrice", "商业险", TYPE_SYX),
            new InsuDetailUtil("StartTime", "商业险生效日期", TYPE_TIME),
            new InsuDetailUtil("TotalPrice", "总保费", TYPE_NUM),
            new InsuDetailUtil("DJPrice", "车管家底价", TYPE_CONTEXT),
            new InsuDetailUtil("SSPrice", "实收价格", TYPE_REAL),
            new InsuDetailUtil("", "寄送信息", TYPE_TITLE),
            new InsuDetailUtil("PSContact", "收件人姓名", TYPE_SEND),
            new InsuDetailUtil("PSTel", "手机号码", TYPE_SEND),
            new InsuDetailUtil("PSAddr", "寄送地址", TYPE_SEND),
            new InsuDetailUtil("", "证件信息", TYPE_TITLE),
            new InsuDetailUtil("照片", "证件照片", TYPE_PIC),
            new InsuDetailUtil("", "业务员备注", TYPE_TITLE),
            new InsuDetailUtil("Remark", "", TYPE_EDIT),

    };
    /**
     * Table for states 6 and 8. It has no JQXPrice, CCTax, TotalPrice or received-price rows.
     * SYXPrice is kept, but HttpgetInsuInfo blanks its value in these states.
     */
    protected InsuDetailUtil[] InsuDetailDataList1 = {
            new InsuDetailUtil("", "车辆信息", TYPE_TITLE),
            new InsuDetailUtil("LPN", "车牌号", TYPE_EDIT),
            new InsuDetailUtil("VIN", "车架号", TYPE_EDIT),
            new InsuDetailUtil("VEN", "发动机号", TYPE_EDIT),
            new InsuDetailUtil("Model", "车辆型号", TYPE_EDIT),
            new InsuDetailUtil("RegisterDate", "登记日期", TYPE_TIME),
            new InsuDetailUtil("", "其他信息", TYPE_TITLE),
            new InsuDetailUtil("IsGH", "是否过户车", TYPE_IS),
            new InsuDetailUtil("GHDate", "过户日期", TYPE_TIME),
            new InsuDetailUtil("", "保险信息", TYPE_TITLE),//9
            new InsuDetailUtil("BXComName", "保险公司", TYPE_BXCOMPANY),
            new InsuDetailUtil("StartTime0", "交强险生效日期", TYPE_TIME),
            new InsuDetailUtil("SYXPrice", "商业险", TYPE_SYX),
            new InsuDetailUtil("StartTime", "商业险生效日期", TYPE_TIME),
            new InsuDetailUtil("", "寄送信息", TYPE_TITLE),
            new InsuDetailUtil("PSContact", "收件人姓名", TYPE_SEND),
            new InsuDetailUtil("PSTel", "手机号码", TYPE_SEND),
            new InsuDetailUtil("PSAddr", "寄送地址", TYPE_SEND),
            new InsuDetailUtil("", "证件信息", TYPE_TITLE),
            new InsuDetailUtil("照片", "证件照片", TYPE_PIC),
            new InsuDetailUtil("", "业务员备注", TYPE_TITLE),
            new InsuDetailUtil("Remark", "备注", TYPE_EDIT),

    };
    /**
     * Table for states 1 and 7. It carries two alternative quotes, A and B, each with its own
     * premium, total, due price and received price. getMapData drops the A or B rows depending on
     * SelectedSolution, AInfo and BInfo.
     */
    protected InsuDetailUtil[] InsuDetailDataListInso = {
            new InsuDetailUtil("", "车辆信息", TYPE_TITLE),  //0
            new InsuDetailUtil("LPN", "车牌号", TYPE_EDIT),
            new InsuDetailUtil("VIN", "车架号", TYPE_EDIT),
            new InsuDetailUtil("VEN", "发动机号", TYPE_EDIT),
            new InsuDetailUtil("Model", "车辆型号", TYPE_EDIT),
            new InsuDetailUtil("RegisterDate", "登记日期", TYPE_TIME),
            new InsuDetailUtil("", "其他信息", TYPE_TITLE),
            new InsuDetailUtil("IsGH", "是否过户车", TYPE_IS), //7
            new InsuDetailUtil("GHDate", "过户日期", TYPE_TIME),
            new InsuDetailUtil("", "保险信息", TYPE_TITLE),
            new InsuDetailUtil("BXComName", "保险公司", TYPE_BXCOMPANY),
            new InsuDetailUtil("JQXPrice", "交强险", TYPE_NUM),
            new InsuDetailUtil("CCTax", "车船税", TYPE_NUM),
            new InsuDetailUtil("StartTime0", "交强险生效日期", TYPE_TIME),
            new InsuDetailUtil("StartTime", "商业险生效日期", TYPE_TIME),
            new InsuDetailUtil("SYXPriceA", "商业险", TYPE_SYX),
            new InsuDetailUtil("TotalPriceA", "总保费", TYPE_NUM),
            new InsuDetailUtil("YHMoneyA", "应收价格", TYPE_CONTEXT),
            new InsuDetailUtil("SSMoneyA", "实收价格", TYPE_REAL),
            new InsuDetailUtil("SYXPriceB", "或商业险", TYPE_SYX),
            new InsuDetailUtil("TotalPriceB", "总保费", TYPE_NUM),
            new InsuDetailUtil("YHMoneyB", "应收价格", TYPE_CONTEXT),
            new InsuDetailUtil("SSMoneyB", "实收价格", TYPE_REAL),
            new InsuDetailUtil("AUBonus", "赠送车主积分", TYPE_REAL),
            new InsuDetailUtil("", "寄送信息", TYPE_TITLE),
            new InsuDetailUtil("PSContact", "收件人姓名", TYPE_SEND),
            new InsuDetailUtil("PSTel", "手机号码", TYPE_SEND),
            new InsuDetailUtil("PSAddr", "寄送地址", TYPE_SEND),
            new InsuDetailUtil("", "证件信息", TYPE_TITLE),
            new InsuDetailUtil("照片", "证件照片", TYPE_PIC),
            new InsuDetailUtil("", "业务员备注", TYPE_TITLE),
            new InsuDetailUtil("Remark", "备注", TYPE_EDIT),
    };
    //商业险和保费
    protected InsuDetailUtil[] InsuDetailDataListInso2 = {
            new InsuDetailUtil("", "车辆信息", TYPE_TITLE),
            new InsuDetailUtil("LPN", "车牌号", TYPE_EDIT),
            new InsuDetailUtil("VIN", "车架号", TYPE_EDIT),
            new InsuDetailUtil("VEN", "发动机号", TYPE_EDIT),
            new InsuDetailUtil("Model", "车辆型号", TYPE_EDIT),
            new InsuDetailUtil("RegisterDate", "登记日期", TYPE_TIME),
            new InsuDetailUtil("", "其他信息", TYPE_TITLE),
            new InsuDetailUtil("IsGH", "是否过户车", TYPE_IS),
            new InsuDetailUtil("GHDate", "过户日期", TYPE_TIME),
            new InsuDetailUtil("", "保险信息", TYPE_TITLE),//9
            new InsuDetailUtil("BXComName", "保险公司", TYPE_BXCOMPANY),
            new InsuDetailUtil("JQXPrice", "交强险", TYPE_NUM),
            new InsuDetailUtil("CCTax", "车船税", TYPE_NUM),
            new InsuDetailUtil("StartTime0", "交强险生效日期", TYPE_TIME),
            new InsuDetailUtil("StartTime", "商业险生效日期", TYPE_TIME),
            new InsuDetailUtil("SYXPrice", "商业险", TYPE_SYX),
            new InsuDetailUtil("TotalPrice", "总保费", TYPE_NUM),
            new InsuDetailUtil("SSMoney", "实收价格", TYPE_REAL),
            new InsuDetailUtil("AUBonus", "赠送车主积分", TYPE_REAL),
            new InsuDetailUtil("", "寄送信息", TYPE_TITLE),
            new InsuDetailUtil("PSContact", "收件人姓名", TYPE_SEND),
            new InsuDetailUtil("PSTel", "手机号码", TYPE_SEND),
            new InsuDetailUtil("PSAddr", "寄送地址", TYPE_SEND),
            new InsuDetailUtil("", "证件信息", TYPE_TITLE),
            new InsuDetailUtil("照片", "证件照片", TYPE_PIC),
            new InsuDetailUtil("", "业务员备注", TYPE_TITLE),
            new InsuDetailUtil("Remark", "备注", TYPE_SEND),
    };
    //拒绝保费
    protected InsuDetailUtil[] InsuDetailDataListInso3 = {
            new InsuDetailUtil("", "车辆信息", TYPE_TITLE),
            new InsuDetailUtil("LPN", "车牌号", TYPE_EDIT),
            new InsuDetailUtil("VIN", "车架号", TYPE_EDIT),
            new InsuDetailUtil("VEN", "发动机号", TYPE_EDIT),
            new InsuDetailUtil("Model", "车辆型号", TYPE_EDIT),
            new InsuDetailUtil("RegisterDate", "登记日期", TYPE_TIME),
            new InsuDetailUtil("", "其他信息", TYPE_TITLE),
            new InsuDetailUtil("IsGH", "是否过户车", TYPE_IS),
            new InsuDetailUtil("GHDate", "过户日期", TYPE_TIME),
            new InsuDetailUtil("", "保险信息", TYPE_TITLE),//9
            new InsuDetailUtil("BXComName", "保险公司", TYPE_BXCOMPANY),
            new InsuDetailUtil("JQXPrice", "交强险", TYPE_NUM),
            new InsuDetailUtil("CCTax", "车船税", TYPE_NUM),
            new InsuDetailUtil("StartTime0", "交强险生效日期", TYPE_TIME),
            new InsuDetailUtil("StartTime", "商业险生效日期", TYPE_TIME),
            new InsuDetailUtil("SYXPrice", "商业险", TYPE_SYX),
            new InsuDetailUtil("TotalPrice", "总保费", TYPE_NUM),
            new InsuDetailUtil("SSMoney", "实收价格", TYPE_REAL),
            new InsuDetailUtil("AUBonus", "赠送车主积分", TYPE_REAL),
            new InsuDetailUtil("", "寄送信息", TYPE_TITLE),
            new InsuDetailUtil("PSContact", "收件人姓名", TYPE_SEND),
            new InsuDetailUtil("PSTel", "手机号码", TYPE_SEND),
            new InsuDetailUtil("PSAddr", "寄送地址", TYPE_SEND),
            new InsuDetailUtil("", "证件信息", TYPE_TITLE),
            new InsuDetailUtil("照片", "证件照片", TYPE_PIC),
            new InsuDetailUtil("", "业务员备注", TYPE_TITLE),
            new InsuDetailUtil("Remark", "备注", TYPE_EDIT),
            new InsuDetailUtil("", "拒绝理由", TYPE_TITLE),
            new InsuDetailUtil("RejectReason", "", TYPE_SEND),
    };
    /**
     * Table for state 10, the cancellation detail. It has no owner rows and only read-only rows
     * built by getReturnMap. Its rows at 7 and 8 are CreateTime and Days, so the GHDate check in
     * changeGHView finds no GHDate row here.
     */
    private InsuDetailUtil[] preInsuReturn = {//退保详情
            new InsuDetailUtil("BxCompany", "保险公司", TYPE_CONTEXT),
            new InsuDetailUtil("TotalPrice", "总保费", TYPE_CONTEXT),
            new InsuDetailUtil("SSMoney", "实收价格", TYPE_CONTEXT),
            new InsuDetailUtil("SYXPrice", "商业险", TYPE_CONTEXT),
            new InsuDetailUtil("CancelPrice", "应退保费", TYPE_CONTEXT),
            new InsuDetailUtil("ServiceFee", "应退手续费", TYPE_CONTEXT),
            new InsuDetailUtil("BxStartTime", "保单生效日期", TYPE_CONTEXT),
            new InsuDetailUtil("CreateTime", "保单退保日期", TYPE_CONTEXT),
            new InsuDetailUtil("Days", "保单使用天数", TYPE_CONTEXT),

    };

    /**
     * Positions of IsGH and GHDate in mDataNewInsuDetail: 10 and 11 with the three owner rows in
     * front. changeGHView lowers them to 7 and 8 in state 10.
     */
    public int ITEM_GH = 10;
    public int ITEM_GHTIME = 11;

    /**
     * Only inflates the layout and looks up the views. No data is loaded until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Passing false leaves attaching the view to the fragment framework, which adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.frag_sales_new_insu_new_insu,
                container, false);

        mListview = (ListView) view.findViewById(R.id.frag_sales_new_insu_detail_listview);
        mBtnComfirm = (Button) view.findViewById(R.id.frag_sales_new_insu_detail_btn);
        mSwipView = (SwipeRefreshLayout) view.findViewById(R.id.frag_sales_new_insu_detail_swipeview);
        mImageViewNoNetwork = (ImageView) view.findViewById(R.id.frag_sales_new_insu_img_no_network);
        mLinearLay = (LinearLayout) view.findViewById(R.id.frag_sales_new_insu_detail_llay_bottom);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button label and action code come from mState: 8 submits, 7 offers a quote, 1
        // changes the commercial cover. Any other state hides the bar and leaves type at
        // TYPE_SUBMIT.
        if (mActivity.mState == 8) {
            mBtnComfirm.setText("提交保险");
            type = TYPE_SUBMIT;
        } else if (mActivity.mState == 7) {
            mBtnComfirm.setText("提交报价");
            type = TYPE_OFFER;
        } else if (mActivity.mState == 1) {
            mBtnComfirm.setText("更改商业险");
            type = TYPE_SYECHANGE;
        } else {
            mLinearLay.setVisibility(View.GONE);
        }

        // Runs after the state branch and overrides its visibility. With mIsUpdata empty the bar
        // is shown again even in a state hidden above, and the button then carries the default
        // TYPE_SUBMIT.
        if (!mActivity.mIsUpdata.isEmpty()) {
            mLinearLay.setVisibility(View.GONE);
        } else {
            mLinearLay.setVisibility(View.VISIBLE);
        }
        // Turns off the pull gesture only; setRefreshing still shows the spinner while requests
        // run.
        mSwipView.setEnabled(false);
        // Starts the request and returns at once; the list is built later in HttpgetInsuInfo. The
        // listener and click handler registered after it depend on mDataNewInsuDetail only when
        // they are triggered.
        getInsuInfo();
        UpdataList();
        setButton();
    }

    /**
     * Builds a display row for state 10. Every row gets ACT_TYPE 1 and the value stored under the
     * same key in mDataInsuDetailMap. Money rows get the 元 suffix in right, Days gets 天, and the
     * two time rows keep only the text before the first space, so a date-time string loses its
     * time part. A value with no space is kept whole.
     */
    private Map<String, Object> getReturnMap(InsuDetailUtil unit) {
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("key", unit.mkey);
        tempMap.put("title", unit.mTitle);
        tempMap.put("type", unit.mType);
        tempMap.put("ACT_TYPE", 1);
        // A switch on a String needs a non-null key; every table entry uses a literal key.
        switch (unit.mkey) {
            case "BxCompany":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                break;
            case "TotalPrice":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                tempMap.put("right", "元");
                break;
            case "SSMoney":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                tempMap.put("right", "元");
                break;
            case "SYXPrice":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                tempMap.put("right", "元");
                break;
            case "CancelPrice":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                tempMap.put("right", "元");
                break;
            case "ServiceFee":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                tempMap.put("right", "元");
                break;
            case "BxStartTime": {
                String time = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey));
                int timePos = time.indexOf(' ');
                if (timePos != -1) {
                    time = time.substring(0, timePos);
                }
                tempMap.put("value", time);
            }
            break;
            case "CreateTime": {
                String time = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey));
                int timePos = time.indexOf(' ');
                if (timePos != -1) {
                    time = time.substring(0, timePos);
                }
                tempMap.put("value", time);
            }
            break;
            case "Days":
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                tempMap.put("right", "天");
                break;
            default:
                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(unit.mkey)));
                break;

        }
        return tempMap;
    }

    /**
     * Returns true only when mRealPrice is set and at least one of AInfo or BInfo is non-empty.
     * For example, with mRealPrice true, AInfo empty and BInfo non-empty the result is true, and
     * getMapData then drops the A rows.
     */
    public boolean isSYXState() {
        boolean lastState = false;
        if (mActivity.mRealPrice) {
            if (!ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("AInfo")).isEmpty() || !ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("BInfo")).isEmpty()) {
                lastState = true;
            }
        }
        return lastState;
    }

    /**
     * With mRealPrice set, checkUpdateSSPrice must pass before the confirmation dialog appears;
     * otherwise the user is asked for the received price and nothing is sent. Without mRealPrice
     * the dialog opens straight away.
     */
    public void setButton() {
        if (mBtnComfirm != null) {
            mBtnComfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isState = false;
                    if (mActivity.mRealPrice) {
                        isState = checkUpdateSSPrice();
                        if (isState) {
                            //提示弹框
                            showAgainDialog();
                        } else {
                            ComFunc.showTxtChkDlg(mActivity,"提交报价","请输入实收价钱！");
                        }
                    } else {
                        showAgainDialog();
                    }

                }
            });
        }
    }

    /**
     * Confirmation step. Only the confirm button continues the chain, through checkLPNEnable, then
     * HttpGetLPNPic, then requestAgainHttp. The cancel button has no listener.
     */
    public void showAgainDialog() {
        DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        dialog.setBodyText("确定执行该操作吗？");
        dialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                //检测车牌证件照片
                checkLPNEnable();
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    /**
     * Maps the type field to a server State code: TYPE_OFFER sends "1", TYPE_SUBMIT sends "6" and
     * TYPE_SYECHANGE sends "8". The remark is sent empty. HttpInfo reads State back from the
     * posted data to decide whether a message goes out.
     */
    public void requestAgainHttp() {
        Map<String, String> mDelData = new HashMap<>();
        mDelData.put("BxID", mActivity.mStrBxID);
        mDelData.put("UserID", GlobalData.getUserData("UserID"));
        mDelData.put("Remark", "");
        switch (type) {
            case 1:
                mDelData.put("State", "1");
                break;
            case 0:
                mDelData.put("State", "6");
                break;
            case 2:
                mDelData.put("State", "8");
                break;
        }
        HttpInfo httpMaintain = new HttpInfo();
        httpMaintain.setPostData("oalapp_ChangeBxState", mDelData);
        try {
            // A malformed URL is only logged. The request is not sent, the user sees nothing, and
            // the spinner is left as it is.
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rows only when the activity's list is empty, so a list already held there is
     * reused with its edits. onRefresh, HttpInfo and HttpSendInsuMessage clear it to force a
     * rebuild. Rows whose getMapData returns null are left out, which is how the GHDate and quote
     * A/B rows get hidden.
     */
    private void buildListData() {
        if (mActivity.mDataNewInsuDetail.isEmpty()) {
            int state = mActivity.mState;
            List<Map<String, Object>> tempNewDetailList = new ArrayList<>();
            if (state != 10) {
                // The owner rows skip the null check. Their keys do not hit any case in getMapData
                // that returns null.
                for (InsuDetailUtil aUnit : InsuDetailTitle) {
                    tempNewDetailList.add(aUnit.getMapData());
                }
            }
            List<InsuDetailUtil> destList;
            // Choosing the table: states 1 and 7 take the two-quote table, 2 takes
            // InsuDetailDataListInso2, 6 and 8 take InsuDetailDataList1, 5 takes the table with
            // the rejection reason, 10 takes the cancellation table, and any other state takes
            // InsuDetailDataList.
            switch (state) {
                case 1:
                case 7:
                    destList = Arrays.asList(InsuDetailDataListInso);
                    break;
                case 2:
                    destList = Arrays.asList(InsuDetailDataListInso2);
                    break;
                case 6:
                case 8:
                    destList = Arrays.asList(InsuDetailDataList1);
                    break;
                case 5:
                    destList = Arrays.asList(InsuDetailDataListInso3);
                    break;
                case 10:
                    destList = Arrays.asList(preInsuReturn);
                    break;
                default:
                    destList = Arrays.asList(InsuDetailDataList);
                    break;

            }
            for (InsuDetailUtil dataSet : destList) {
                Map<String, Object> tempMap = dataSet.getMapData();
                if (tempMap != null) {
                    tempNewDetailList.add(tempMap);
                }
            }
            mActivity.mDataNewInsuDetail = tempNewDetailList;
        }
    }

    //生成Listview
    public void setListview() {
        // For states other than 10, copies fetched values into the rows, then changes the GHDate
        // row to match IsGH and binds the adapter. State 10 rows already got their values in
        // getReturnMap, so the fill loop is skipped.
        buildListData();
        if (mActivity.mState != 10) {
            for (Map<String, Object> tempDeatil : mActivity.mDataNewInsuDetail) {
                String tempKey = ComFunc.Obj2Str(tempDeatil.get("key"));
                int tempType = ComFunc.Obj2Int(tempDeatil.get("type"));
                // Section headers have an empty key and get no value.
                if (tempKey.isEmpty()) {
                    continue;
                }
                // Time rows keep the text before the first space. The two start-date rows also get
                // the 0时起 suffix. An empty source value leaves the row as it is.
                if (Integer.parseInt(ComFunc.Obj2Str(tempDeatil.get("type"))) == TYPE_TIME) {
                    String tempStr = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(tempKey));
                    if (!tempStr.isEmpty()) {
                        tempDeatil.put("value", tempStr.split(" ")[0]);
                        if (tempDeatil.get("key").equals("StartTime0") || tempDeatil.get("key").equals("StartTime")) {
                            tempDeatil.put("right", " 0时起");
                        }
                    }
                } else if (tempKey.equals("IsGH")) {
                    // Turns the stored flag into a label: "0" becomes 否, and any other non-empty
                    // value becomes 是. changeGHView later compares against this label.
                    if (!ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(tempKey)).isEmpty()) {
                        tempDeatil.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(tempKey)).equals("0") ? "否" : "是");
                    }
                } else if (tempKey.equals("TotalPrice")) {
                    // TotalPrice is always overwritten with the raw fetched object and marked for
                    // strike-through display, unlike the other rows below.
                    tempDeatil.put("VIEW_TYPE", "del");
                    tempDeatil.put("value", mActivity.mDataInsuDetailMap.get(tempKey));
                } else {
                    // Fills only rows whose value is still empty. Values already set by
                    // getMapData, such as the received price picked by SelectedSolution, or edits
                    // kept in a reused list, are not overwritten.
                    if (ComFunc.Obj2Str(tempDeatil.get("value")).isEmpty()) {
                        tempDeatil.put("value", mActivity.mDataInsuDetailMap.get(tempKey));
                    }
                }
                // Amount-like rows get a unit only when the fetched value is non-empty. AUBonus
                // gets 分 and the rest get 元, so an empty price shows with no unit.
                if (tempType == TYPE_NUM || tempType == TYPE_SYX || tempType == TYPE_CONTEXT
                        || tempType == TYPE_REAL) {
                    String key = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(tempKey));
                    if (!(key).isEmpty()) {
                        if (tempKey.equals("AUBonus")) {
                            tempDeatil.put("right", "分");
                        } else {
                            tempDeatil.put("right", "元");
                        }
                    }
                }

            }
        }
        if (mListview != null) {
            // Runs before the adapter is created, so the GHDate row already matches IsGH when the
            // list first appears. In state 10 this call also lowers ITEM_GH and ITEM_GHTIME.
            changeGHView();
            adapter = new AdpGeneral3Type(mActivity, mActivity.mDataNewInsuDetail);
            mListview.setAdapter(adapter);
            // Tests run in order and the first match wins. Remark opens the text editor. The 证件照片
            // row opens the photo screen. In state 5 the rejection reason is shown in a dialog.
            // Any 手机号码 row, whether owner or recipient, dials the number. Every other row goes to
            // onItemListener, so phone rows never reach it from this handler.
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    int state = mActivity.mState;
                    if (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("key")).equals("Remark")) {
                        Bundle b = new Bundle();
                        b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")));
                        b.putString("ACT_VALUE", ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("value")));
                        // ACT_NUM carries the row position back to the listener set in UpdataList,
                        // which uses it to find the row to update. Request code 0 is the
                        // plain-text editor.
                        b.putInt("ACT_NUM", position);
                        ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, 0, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("证件照片")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("BxID", mActivity.mStrBxID);
                        bundle.putInt("state", mActivity.mState);
                        // ENABLE passes mPicture on, which decides whether the photo screen allows
                        // changes.
                        bundle.putBoolean("ENABLE", mActivity.mPicture);
                        bundle.putBoolean("ISSALES", true);
                        ComActFun.nextAct4Flag(mActivity, ActImgUploadActivity2.class, bundle, null);
                    } else if (state == 5 && (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("key"))).equals(("RejectReason"))) {
                        ComFunc.showTxtChkDlg(mActivity, "拒绝理由", ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("value")));
                    } else if (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("手机号码")) {
                        String tel = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("value"));
                        if (!tel.isEmpty()) {
                            // ACTION_CALL dials without showing the dialer and needs the
                            // CALL_PHONE permission. An empty number does nothing.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                            mActivity.startActivity(intent);
                        }
                    } else {
                        onItemListener(ComFunc.Obj2Int(mActivity.mDataNewInsuDetail.get(position).get("type")), position);
                    }

                }
            });
        }
    }


    //Edit
    public void onItemListener(int type, final int position) {
        Bundle b = new Bundle();
        b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")));
        b.putString("ACT_VALUE", ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("value")));
        b.putInt("ACT_NUM", position);
        // Read-only mode: the recipient name and phone do nothing, and the address opens in a
        // dialog so long text can be read in full.
        if (mActivity.mUnchange || mActivity.mCountType.equals("1")) {
            if (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("收件人姓名")
                    || ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("手机号码")) {
                return;
            } else if (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("寄送地址")) {
                ComFunc.showTxtChkDlg(getActivity(), "详细地址", ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("value")));
                return;
            }
        } else if (mActivity.mBxUnchk) {
            // Even when editing is allowed, the plate and base-price rows are never opened here;
            // getMapData gives them ACT_TYPE 1 to match.
            if (ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("车牌号")
                    || ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("title")).equals("车管家底价")) {
                return;
            }
            switch (type) {
                case TYPE_EDIT://普通编辑框
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, 0, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case TYPE_NUM://价钱
                    b.putString("ACT_LIMIT", "num");
                    // Request code 1 with ACT_LIMIT num is the numeric editor; its result comes
                    // back through the listener set in UpdataList.
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, 1, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                // The picked date is written into the row directly instead of going through the
                // result listener. It is posted to the server only in state 8; in other states the
                // change stays in the list.
                case TYPE_TIME: {//时间
                    final DlgDatePicker dataDlg = new DlgDatePicker(getActivity());
                    dataDlg.setTimeString(ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("value")));
                    dataDlg.setRightListener(new SimpleFuncListener() {

                        public void run() {
                            if (mActivity.mDataNewInsuDetail.get(position).get("key").equals("StartTime0") || mActivity.mDataNewInsuDetail.get(position).get("key").equals("StartTime")) {
                                mActivity.mDataNewInsuDetail.get(position).put("right", " 0时起");
                            }
                            mActivity.mDataNewInsuDetail.get(position).put("value", dataDlg.getDateStr());
                            if (mActivity.mState == 8) {
                                updateInfo(ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("key")), dataDlg.getDateStr());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dataDlg.show();

                }
                break;
                case TYPE_IS: {//是否
                    // isChange true makes the selection also add or remove the GHDate row.
                    showSelDlg(position, new String[]{"否", "是"}, true);
                }
                break;
                case TYPE_SYX://商业险
                    mActivity.switchViewType(6);
                    break;
                case TYPE_BXCOMPANY://保险公司
                    // Request code 2 is the company picker; ACT_NUM tells the result listener
                    // which row to fill.
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralSelBXCompany.class, 2, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    break;
            }
        }

        // Checked on its own, whatever happened above. With mRealPrice set, a received-price row
        // opens an editor limited to PRICE.
        if (mActivity.mRealPrice) {
            if (type == TYPE_REAL) {
                b.putString("ACT_LIMIT", "PRICE");
                ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, 0, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        // The default case returns, so without mUnchange only TYPE_SYX rows reach the final check
        // below. With mUnchange set this switch is skipped entirely.
        if (!mActivity.mUnchange) {
            switch (type) {
                case TYPE_SYX:
                    mActivity.switchViewType(6);
                    break;
                case TYPE_SEND:
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, 0, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    return;
            }
        }
        if (type == TYPE_SYX) {//商业险
            mActivity.switchViewType(6);
        }
    }

    //显示选择框
    public void showSelDlg(final int position, final String[] strList, final boolean isChange) {
        DlgCheckList dlg = new DlgCheckList(getActivity());
        dlg.setItems(strList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                mActivity.mDataNewInsuDetail.get(position).put("value", strList[which]);
                if (mActivity.mState == 8) {
                    updateInfo(ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("key")), ComFunc.Obj2Str(which));
                }

                if (isChange) {
                    changeGHView();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }


            }
        }).show();
    }


    /**
     * Keeps the GHDate row in step with the IsGH answer by inserting or removing one row at
     * ITEM_GHTIME. Whether the row is already there is judged from the key of the row at
     * ITEM_GHTIME.
     */
    public void changeGHView() {
        // The state 10 cancel detail has no owner rows, so there the indexes drop to 7 and 8.
        // Nothing here sets them back to 10 and 11, so after the first call they keep the lower
        // values for this fragment.
        if (mActivity.mState == 10) {
            ITEM_GH = 7;
            ITEM_GHTIME = 8;
        }
        // Compares against the display label 是, so the IsGH row must already have been converted
        // by setListview or showSelDlg. Both reads need at least ITEM_GHTIME + 1 rows; every table
        // here is long enough.
        boolean isShow = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(ITEM_GH).get("value")).equals("是");
        boolean hasGHTime = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(ITEM_GHTIME).get("key")).equals("GHDate");
        /*新增提交新增商业险*/
        if (mActivity.mState != 8 && mActivity.mState != 6) {
            // Every branch below follows the same rule. A row is inserted when IsGH is 是 and no
            // GHDate row is there, and removed when IsGH is not 是 and one is there. Otherwise the
            // list is left alone, so the split by state changes nothing in what happens.
            if (isShow) {
                if (mActivity.mState >= 2 && mActivity.mState <= 5) {
                    // The row is added only when the row at ITEM_GHTIME is not already GHDate.
                    if (!hasGHTime) {
                        // The inserted row is the GHDate entry of InsuDetailDataList.
                        mActivity.mDataNewInsuDetail.add(ITEM_GHTIME, getGHTimeMap());
                    }
                } else {
                    if (!hasGHTime) {
                        mActivity.mDataNewInsuDetail.add(ITEM_GHTIME, getGHTimeMap());
                    }
                }
            } else {
                if (mActivity.mState >= 2 && mActivity.mState <= 5) {
                    if (hasGHTime) {
                        // Removing a row moves every later row up by one, so positions given to
                        // editors must be taken after this has run.
                        mActivity.mDataNewInsuDetail.remove(ITEM_GHTIME);
                    }
                } else {
                    if (hasGHTime) {
                        mActivity.mDataNewInsuDetail.remove(ITEM_GHTIME);
                    }
                }
            }
        } else {
            if (isShow) {
                if (!hasGHTime) {
                    mActivity.mDataNewInsuDetail.add(ITEM_GHTIME, getGHTimeMap());
                }
            } else {
                if (hasGHTime) {
                    mActivity.mDataNewInsuDetail.remove(ITEM_GHTIME);
                }
            }
        }

    }

    // GHDate row for changeGHView. getMapData leaves out an empty GHDate, so that case is built here.
    private Map<String, Object> getGHTimeMap() {
        // Index 8 of InsuDetailDataList is the GHDate template. In state 10 getMapData goes
        // through getReturnMap, which never returns null.
        InsuDetailUtil unit = InsuDetailDataList[8];
        Map<String, Object> tempMap = unit.getMapData();
        if (tempMap == null) {
            tempMap = new HashMap<>();
            tempMap.put("key", unit.mkey);
            tempMap.put("title", unit.mTitle);
            tempMap.put("type", unit.mType);
            // The row gets no value. Its ACT_TYPE follows the same rule as the default case in
            // getMapData: 2 only when mUnchange is off and mBxUnchk is on.
            tempMap.put("ACT_TYPE", !mActivity.mUnchange && mActivity.mBxUnchk ? 2 : 1);
        }
        return tempMap;
    }

    /**
     * Registers the one result listener for editors started with ACT_NUM. The position it receives
     * indexes mDataNewInsuDetail directly. It warns when a received price is below the matching
     * due price, then stores the value and posts it only if it changed. For example, with YHMoneyA
     * "1200" and a result of "1150" for SSMoneyA, the warning appears, but the value is still
     * saved and posted.
     */
    public void UpdataList() {
        mActivity.setOnActivityResultListener(new SimpleEditCallBack() {

            @Override
            public void onEditCallback(int position, String stringResult) {
                Map<String, Object> tempInsuMap = mActivity.mDataNewInsuDetail.get(position); //获取到要修改的信息
                //提示
                String YHMoneyA = "", YHMoneyB = "";
                String SSMoney;
                // Gets both due prices from the current rows, using "0" when a row's value is
                // empty. A key with no row keeps an empty string, and comparing against that
                // throws NumberFormatException, which is caught and skips the warning.
                for (Map<String, Object> map : mActivity.mDataNewInsuDetail) {
                    if (ComFunc.Obj2Str(map.get("key")).equals("YHMoneyA")) {
                        if (ComFunc.Obj2Str(map.get("value")).isEmpty()) {
                            YHMoneyA = "0";
                        } else YHMoneyA = ComFunc.Obj2Str(map.get("value"));
                    }
                    if (ComFunc.Obj2Str(map.get("key")).equals("YHMoneyB")) {
                        if (ComFunc.Obj2Str(map.get("value")).isEmpty()) {
                            YHMoneyB = "0";
                        } else YHMoneyB = ComFunc.Obj2Str(map.get("value"));
                    }
                }
                //判断是哪个实收保费
                SSMoney = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(position).get("key"));
                if (SSMoney.equals("SSMoneyA")) {
                    if (stringResult.isEmpty()) {
                        tempInsuMap.put("", 0);
                    }
                    // An empty or non-numeric result throws here; the exception is caught and
                    // logged, so no warning is shown and saving goes on below.
                    try {
                        if (Double.valueOf(stringResult) < Double.valueOf(YHMoneyA)) {
                            ComFunc.showTxtChkDlg(mActivity, "温馨提示", "你的实收价格小于应收价格！");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
                if (SSMoney.equals("SSMoneyB")) {
                    try {
                        if (Double.valueOf(stringResult) < Double.valueOf(YHMoneyB)) {
                            ComFunc.showTxtChkDlg(mActivity, "温馨提示", "你的实收价格小于应收价格！");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Nothing is posted when the new text matches what is shown, so reopening an
                // editor and confirming without a change costs no request.
                if (!ComFunc.Obj2Str(tempInsuMap.get("value")).equals(ComFunc.Obj2Str(stringResult))) { //保存的信息发生了相应的变化
                    int type = 0;
                    try {
                        type = Integer.parseInt(ComFunc.Obj2Str(tempInsuMap.get("type")));
                    } catch (NumberFormatException e) {

                    }
                    // For TYPE_NUM and TYPE_SYX rows the unit follows the value: an empty result
                    // also clears 元.
                    if (type == TYPE_NUM || type == TYPE_SYX) {//写入元的单位
                        tempInsuMap.put("right", stringResult.isEmpty() ? "" : "元");
                    }
                    tempInsuMap.put("value", stringResult);
                    // Only rows with an empty title go to the remark interface: the Remark row of
                    // InsuDetailDataList and the RejectReason row. They are always posted under
                    // the key Remark, and only when the result is non-empty. Remark rows titled 备注
                    // in the other tables go through updateInfo.
                    if (ComFunc.Obj2Str(tempInsuMap.get("title")).isEmpty()) {
                        if (!stringResult.isEmpty()) {
                            updateRemark("Remark", stringResult);
                        }
                    } else {

                        updateInfo(ComFunc.Obj2Str(tempInsuMap.get("key")), stringResult);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Posts one field to oalapp_ModifyBx with the BxID. For the three received-price keys an empty
     * value is sent as "0"; every other key is sent as given, even when empty. The spinner stays
     * on until HttpInfoUpdate handles the result.
     */
    public void updateInfo(String key, String value) {
        mSwipView.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", mActivity.mStrBxID);
        if (key.equals("SSPrice") || key.equals("SSMoneyA") || key.equals("SSMoneyB")) {
            if (value.isEmpty()) {
                postSet.put(key, "0");
            } else {
                postSet.put(key, value);
            }
        } else {
            postSet.put(key, value);
        }


        HttpInfoUpdate httpInfo = new HttpInfoUpdate();
        httpInfo.setPostData("oalapp_ModifyBx", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Sends the plate and VIN to the photo lookup, and HttpGetLPNPic continues the confirm chain
     * from there. The VIN is read from the row just after LPN, which holds in every table that has
     * an LPN row. In state 10 there is no LPN row, so both values are sent empty.
     */
    private void checkLPNEnable() {
        Map<String, String> postMap = new HashMap<>();
        String lpnStr = "";
        String vinStr = "";
        for (int i = 0; i < mActivity.mDataNewInsuDetail.size(); i++) {
            if (mActivity.mDataNewInsuDetail.get(i).get("key").equals("LPN")) {
                lpnStr = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(i).get("value"));
                vinStr = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(i + 1).get("value"));
            }
        }
        postMap.put("LPN", lpnStr);
        postMap.put("VIN", vinStr);
        HttpGetLPNPic httpAutoPic = new HttpGetLPNPic();
        httpAutoPic.setPostData("oalapp_GetBxImage2", postMap);
        try {
            httpAutoPic.execute(new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when a quote present in the record (AInfo or BInfo non-empty) has no received
     * price in the list. It also returns false when isSYXState is false and SSMoneyA is empty. For
     * example, with AInfo non-empty, BInfo empty and the SSMoneyA row blank, the first test
     * returns false. A key with no row counts as empty.
     */
    public boolean checkUpdateSSPrice() {
        boolean isState = false;
        String SSMoneyA = "", SSMoneyB = "";
        for (int i = 0; i < mActivity.mDataNewInsuDetail.size(); i++) {
            if (mActivity.mDataNewInsuDetail.get(i).get("key").equals("SSMoneyA")) {
                SSMoneyA = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(i).get("value"));
            }
            if (mActivity.mDataNewInsuDetail.get(i).get("key").equals("SSMoneyB")) {
                SSMoneyB = ComFunc.Obj2Str(mActivity.mDataNewInsuDetail.get(i).get("value"));
            }
        }
        try {
            if (!ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("AInfo")).isEmpty()) {
                if (SSMoneyA.isEmpty()) {
                    return isState;
                }
            }
            if (!ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("BInfo")).isEmpty()) {
                if (SSMoneyB.isEmpty()) {
                    return isState;
                }
            }
            if (!isSYXState()) {
                if (SSMoneyA.isEmpty()) {
                    return isState;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        isState = true;
        return isState;
    }


    //发送保险消息
    private void sendInsuMessage() {
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("SID", GlobalData.getUserData("UserID"));
        postMap.put("AUIDList", mActivity.mStrUserID + "");
        postMap.put("Title", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("BXComName")));
        postMap.put("Type", "5");
        postMap.put("Content", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("LPN")));
        postMap.put("URL", "dfcmapp://bxid=" + mActivity.mStrBxID);
        HttpSendInsuMessage sendMessage = new HttpSendInsuMessage();
        sendMessage.setPostData("oalapp_SendMessage", postMap);
        try {
            sendMessage.execute(new URL(GlobalData
                    .linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            // On a bad URL only the spinner is stopped; the view is not switched and the list is
            // not cleared.
            mSwipView.setRefreshing(false);
        }
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not ActSalesNewInsu, since the whole
        // class relies on its fields.
        mActivity = (ActSalesNewInsu) activity;
    }

    //获取保险信息
    private void getInsuInfo() {
        String interName;
        if (mActivity.mState == 10) {//退保标致10
            interName = "oalapp_GetBxCancelInfo";
        } else {
            interName = "oalapp_GetBxDetail";
        }

        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", mActivity.mStrBxID);

        HttpgetInsuInfo httpInfo = new HttpgetInsuInfo();
        httpInfo.setPostData(interName, postSet);

        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the list makes buildListData rebuild every row once the fetch returns. Without
        // an adapter the list is left as it is and would be reused.
        if (adapter != null) {
            mActivity.mDataNewInsuDetail.clear();
            adapter.notifyDataSetChanged();
        }
        getInsuInfo();
    }


    //更新保险备注
    public void updateRemark(String key, String value) {
        mSwipView.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", mActivity.mStrBxID);
        postSet.put(key, value);

        updataRemarkInfo httpInfo = new updataRemarkInfo();
        httpInfo.setPostData("oalapp_ChangeBxRemark", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    //获取保险实体响应数据
    class HttpgetInsuInfo extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mSwipView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            int state = mActivity.mState;
            mSwipView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mActivity.mDataInsuDetailMap = getXmlData();
                    mImageViewNoNetwork.setVisibility(View.GONE);
                    isNoShow = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("IsGH")).equals("0");
                    if (isNoShow) {
                        mActivity.mDataInsuDetailMap.put("GHDate", "");
                    }
                    if (state == 8 || state == 6) {//新增提交,新增商业险 商业险是不显示的
                        mActivity.mDataInsuDetailMap.put("SYXPrice", "");
                    }
                    setListview();
                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "获取保险信息", ErrorInfo);
                }
            } else {
                mImageViewNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    //列表项定义
    public class InsuDetailUtil {
        public String mkey;
        public String mTitle;
        public int mType;

        public InsuDetailUtil(String key, String title, int type) {
            this.mkey = key;
            this.mTitle = title;
            this.mType = type;
        }

        /**
         * Returns a fresh row map, or null to leave the row out. State 10 delegates to
         * getReturnMap. Otherwise the key-specific cases fill values and titles, state 2 adds the
         * chosen quote to the SYXPrice title, and the type switch sets ACT_TYPE, with 0 for
         * headers and 1 or 2 for the rest.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap;
            if (mActivity.mState == 10) {
                tempMap = getReturnMap(this);
            } else {
                tempMap = new HashMap<>();
                tempMap.put("key", mkey);
                tempMap.put("title", mTitle);
                tempMap.put("type", mType);
                switch (mkey) {
                    case "LPN":
                        tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("LPN")));
                        tempMap.put("ACT_HINT", "新车未上牌");
                        break;
                    case "GHDate":
                        String GHDate = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("GHDate"));
                        if (GHDate.isEmpty()) {
                            // Returning null omits the GHDate row, for example after
                            // HttpgetInsuInfo blanked it for IsGH "0"; changeGHView can add it
                            // back later.
                            return null;
                        }
                        break;
                    case "SYXPriceA":
                        tempMap.put("VIEW_BACK", "black");
                        // fall through
                    case "TotalPriceA":
                    case "YHMoneyA":
                    case "SSMoneyA":
                        // The A rows are dropped when SelectedSolution is "0", or when AInfo is
                        // empty while isSYXState is true. Otherwise the title gains the AInfo
                        // text: with title 商业险 and AInfo "X" it becomes 商业险(三者险X). With AInfo
                        // empty and isSYXState false, the rows keep their plain titles.
                        if (ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SelectedSolution")).equals("0")) {
                            return null;
                        } else {
                            String strAInfo = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("AInfo"));
                            if (strAInfo.isEmpty() && isSYXState()) {
                                return null;
                            }
                            if (!strAInfo.isEmpty()) {
                                tempMap.put("title", mTitle + "(三者险" + strAInfo + ")");
                            }
                            if (mkey.equals("TotalPriceA")) {//划线
                                tempMap.put("VIEW_TYPE", "del");
                            }
                            tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(mkey)));
                        }
                        break;
                    case "SYXPriceB":
                        if (mActivity.mState == 8) {
                            tempMap.put("title", "商业险");
                        }
                        tempMap.put("VIEW_BACK", "black");
                        // fall through
                    case "YHMoneyB":
                    case "SSMoneyB":
                    case "TotalPriceB":
                        // The B rows are dropped when SelectedSolution is "1" or BInfo is empty.
                        // Unlike the A rows, they never appear without quote info, so their titles
                        // always carry the BInfo suffix.
                        if (ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SelectedSolution")).equals("1")) {
                            return null;
                        } else {
                            String strBInfo = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("BInfo"));
                            if (strBInfo.isEmpty()) {
                                return null;
                            }
                            tempMap.put("title", mTitle + "(三者险" + strBInfo + ")");
                            if (mkey.equals("TotalPriceB")) {//划线
                                tempMap.put("VIEW_TYPE", "del");
                            }
                            tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get(mkey)));
                        }
                        break;
                    case "SSMoney":
                        // The single received-price row shows SSMoneyA when SelectedSolution is
                        // "0", SSMoneyB when it is "1", and SSMoney for any other value, including
                        // empty.
                        String solution = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SelectedSolution"));
                        switch (solution) {
                            case "0":
                                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SSMoneyA")));
                                break;
                            case "1":
                                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SSMoneyB")));
                                break;
                            default:
                                tempMap.put("value", ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SSMoney")));
                                break;
                        }
                        break;
                    default:
                        break;

                }
                // In state 2 only SYXPrice changes here: it takes the AInfo suffix for solution
                // "0" and the BInfo suffix for "1". Any other solution leaves the title as it is.
                if (mActivity.mState == 2) {//更改 商业险
                    if (ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SelectedSolution")).equals("0")) {
                        if (mkey.equals("SYXPrice")) {
                            String strAInfo = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("AInfo"));
                            tempMap.put("title", mTitle + "(三者险" + strAInfo + ")");
                        }
                    } else {
                        if (ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("SelectedSolution")).equals("1")) {
                            if (mkey.equals("SYXPrice")) {
                                String strBInfo = ComFunc.Obj2Str(mActivity.mDataInsuDetailMap.get("BInfo"));
                                tempMap.put("title", mTitle + "(三者险" + strBInfo + ")");
                            }
                        }
                    }
                }


                switch (mType) {
                    case TYPE_TITLE:
                        tempMap.put("ACT_TYPE", 0);
                        break;
                    case TYPE_SYX:
                        tempMap.put("ACT_TYPE", 2);
                        break;
                    case TYPE_SEND:
                        // In read-only mode the address row gets 2, through the early break, and
                        // the recipient name and phone rows get 1. In edit mode every sending row
                        // gets 2.
                        if (mActivity.mUnchange || mActivity.mCountType.equals("1")) {
                            if (mTitle.equals("寄送地址")) {
                                tempMap.put("ACT_TYPE", 2);
                                break;
                            }else
                            tempMap.put("ACT_TYPE", 1);
                        } else
                            tempMap.put("ACT_TYPE", 2);
                        break;
                    case TYPE_CONTEXT://车管家底价 和应收保费
                        tempMap.put("ACT_TYPE", 1);
                        break;
                    case TYPE_REAL://实收保费
                        // Received-price rows follow mRealPrice, the same flag onItemListener
                        // checks before opening the price editor.
                        tempMap.put("ACT_TYPE", mActivity.mRealPrice ? 2 : 1);
                        break;
                    case TYPE_PIC:
                        tempMap.put("ACT_TYPE", 2);
                        break;
                    default://普通的编辑框
                        // The default case covers text, time, yes/no, number and company rows.
                        // mUnchange forces 1, otherwise mBxUnchk decides, and the plate and
                        // base-price rows are held at 1 either way.
                        if (mActivity.mUnchange) {
                            tempMap.put("ACT_TYPE", 1);
                        } else {
                            tempMap.put("ACT_TYPE", mActivity.mBxUnchk ? 2 : 1);
                            if (mTitle.equals("车牌号") || mTitle.equals("车管家底价")) {
                                tempMap.put("ACT_TYPE", 1);
                            }
                        }
                        // Any row keyed Remark ends with 2 whatever the flags, in line with the
                        // click handler, which always opens the Remark editor.
                        if (mkey.equals("Remark")) {
                            tempMap.put("ACT_TYPE", 2);
                        }
                        break;
                }
            }
            return tempMap;
        }


    }


    //更新保险备注
    public class updataRemarkInfo extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(mActivity, "保险询价", ErrorInfo);
                }

            }
        }
    }

    /**
     * Result of updateInfo. On success it only logs, since the row was already updated locally;
     * any failure shows ErrorInfo in a dialog.
     */
    public class HttpInfoUpdate extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    Log.i("调试", "更改成功");

                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "更改保险", ErrorInfo);
                }

            } else {
                ComFunc.showTxtChkDlg(getActivity(), "更改保险", ErrorInfo);
            }
        }
    }


    //更改保险状态
    public class HttpInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    if (mPostSet.get("State").equals("1")) {
                        sendInsuMessage();
                    } else {
                        mActivity.switchViewType(1);
                        mActivity.mDataNewInsuDetail.clear();
                    }
                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "更改保险状态", ErrorInfo);
                }

            } else {
                ComFunc.showTxtChkDlg(getActivity(), "更改保险状态", "更改保险状态失败");
            }
        }
    }

    //查找车牌照
    class HttpGetLPNPic extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            List<Map<String, Object>> picData = getXmlData();
            if (mActivity.mState == 8) {
                if (picData.isEmpty()) {
                    ComFunc.showTxtChkDlg(getActivity(), "新增保险", "车牌证件照片不能为空！");
                } else {
                    requestAgainHttp();
                }
            } else {
                requestAgainHttp();
            }
        }
    }

    /**
     * Result of sendInsuMessage. A failure only shows a toast; either way the view moves to 1 and
     * the rows are cleared, because the state change itself has already succeeded.
     */
    class HttpSendInsuMessage extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mSwipView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipView.setRefreshing(false);
            if (!aBoolean || ErrorCode != 0) {
                ToastUtil.showToast(mActivity, "发送保险消息出现异常");
            }
            mActivity.switchViewType(1);
            mActivity.mDataNewInsuDetail.clear();

        }
    }

}
