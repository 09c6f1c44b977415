/*
 * Shows one insurance quote inside the host ActPreInsu as a list of rows, and lets the salesman
 * edit chosen fields, submit or change the quote, and share it. Loading is a chain of three
 * requests, each started from the previous one's onPostExecute. The detail request stores the
 * quote in the activity's mInsuDetail, the scheme query sets mSYXFlag, and the coupon query sets
 * mDiscountData, builds mDataList from the ListPreInsuUnit tables and attaches a new
 * AdpGeneral3Type. A row edit opens ActGeneralEditText with the row index, and the callback
 * registered in updataList writes the returned text into that row and posts it.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragPreInsuDetail extends Fragment {

    static final int INPUT_NUM = 0;
    static final int INPUT_PRICE = 2;
    static final int INPUT_TEXT = 1;
    /**
     * Created anew each time the coupon request finishes, and null until the first load completes;
     * the edit callback calls notifyDataSetChanged on it.
     */
    AdpGeneral3Type adapter;
    /**
     * Coupon rows from the last successful coupon query. It is set to null when that query returns
     * an empty list and left unchanged when the query fails.
     */
    List<Map<String, Object>> mDiscountData;
    public static Map<String, Object> itemSet = new HashMap<>();
    /**
     * Row kinds stored under "type": 0 for a heading, 1 for a field that taps ignore except
     * phone-number rows, and 2 for a field that taps act on. updateWord also uses them as an input
     * limit: TYPE_TITLE asks the editor for "num", TYPE_INFOLIST for "PRICE", and TYPE_CUSTOMER
     * for none.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CUSTOMER = 1;
    private static final int TYPE_INFOLIST = 2;
    /**
     * Rows shown by the ListView; rows built by getMapData carry title, key, type, right, ACT_TYPE
     * and value. A row's index here is also its ListView position and the ACT_NUM sent to the
     * editor, so rows must not shift while an edit is open.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Host activity, set in onAttach; it owns the quote map mInsuDetail, the state mState and the
     * view switching that this fragment triggers.
     */
    ActPreInsu mActPreInsu = null;
    ListView mListView;
    /**
     * Quote id copied from the host in onAttach. Load requests send it as BxID and sharing sends
     * it as DataString.
     */
    String Share_BxID = "";
    String ITEM_CLICK_TYPE = "";//项目点击传入的KEY
    /**
     * True when the scheme query found no scheme with Valid equal to "1"; getMapData then shows an
     * empty SYXPrice value instead of "已选择".
     */
    Boolean mSYXFlag = false;

    /**
     * The text init sets here by state is what both click handlers compare against to pick their
     * action.
     */
    TextView mTextView;//底部按钮
    /**
     * Copy of mActPreInsu.mState taken once in onAttach. init, GetData and the photo row read this
     * copy, while other methods read mState from the activity each time.
     */
    int NOW_PREINSU_STATE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity type, so this
        // fragment works only inside ActPreInsu.
        mActPreInsu = (ActPreInsu) activity;
        // These fields are read once here; later changes on the activity are not reflected in
        // them.
        Share_BxID = mActPreInsu.mBxID;
        NOW_PREINSU_STATE = mActPreInsu.mState;
        ITEM_CLICK_TYPE = mActPreInsu.mListclick;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pre_insu_detail, container, false);
        // init also starts the load chain, so the data requests begin while the view is still
        // being created.
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only registers the edit-result callback; the rows themselves are loaded by GetData,
        // called from init.
        updataList();
    }

    private void init(View view) {
        mTextView = view.findViewById(R.id.frag_pre_insu_detail_bottom_tv);
        LinearLayout mLLaySharePrice = view.findViewById(R.id.frg_pre_insu_sharePrice_LLay);
        TextView mTextViewTow = view.findViewById(R.id.frag_pre_insu_detail_bottom_tv2);
        View mView = view.findViewById(R.id.frag_pre_insu_detail_view_line);
        // In state 7 the bottom button becomes the submit action, the share-price area is shown
        // and the second button is hidden. In state 1 it becomes the change-commercial-insurance
        // action, with the second button and divider shown. States 2, 3, 5, 6 and 10 only hide the
        // share-price area; any other state keeps the layout defaults.
        if (NOW_PREINSU_STATE == 7) {
            mTextView.setText("提交报价");
            mLLaySharePrice.setVisibility(View.VISIBLE);
            mView.setVisibility(View.GONE);
            mTextViewTow.setVisibility(View.GONE);
        } else if (NOW_PREINSU_STATE == 1) {
            mLLaySharePrice.setVisibility(View.VISIBLE);
            mTextView.setText("更改商业险");
            mView.setVisibility(View.VISIBLE);
            mTextViewTow.setVisibility(View.VISIBLE);
        } else if (NOW_PREINSU_STATE == 5 || NOW_PREINSU_STATE == 2 || NOW_PREINSU_STATE == 6 || NOW_PREINSU_STATE == 3)
            mLLaySharePrice.setVisibility(View.GONE);
        else if (NOW_PREINSU_STATE == 10)
            mLLaySharePrice.setVisibility(View.GONE);

        // Starts the three-step load; the adapter is attached only when the last step finishes, so
        // the ListView stays empty until then.
        GetData();

        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm text is built from the button label, and a re-review warning is
                // added for the change action.
                String title = mTextView.getText().toString();
                if (mTextView.getText().equals("更改商业险"))
                    title += ",更改后需要重新审核";
                ComFunc.showTxtSelDlg(mActPreInsu, "提示", "您确定" + title + "？", "取消", "确定", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        // Submitting needs every SSMoneyA and SSMoneyB row filled and
                        // ProgressValue equal to "1". If either check fails, a message is shown
                        // and the state is left unchanged.
                        if (mTextView.getText().equals("提交报价")) {
                            for (Map<String, Object> map : mDataList) {
                                if (map.get("key").equals("SSMoneyA") || map.get("key").equals("SSMoneyB")) {
                                    String SSPriceValue = ComFunc.Obj2Str(map.get("value"));
                                    if (SSPriceValue == null || SSPriceValue.equals("")) {
                                        ToastUtil.showToast(mActPreInsu, "实收必须填写");
                                        return;
                                    }
                                }
                            }
                            if (!TextUtils.equals(ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("ProgressValue")), "1")) {//未上传完图像资料
                                ComFunc.showTxtChkDlg(mActPreInsu, "提交报价", "请上传身份证和行驶证照片");
                                return;
                            }
                            // The state is set to "1" before the list screen is opened with
                            // FLAG_ACTIVITY_CLEAR_TOP and this activity is finished.
                            mActPreInsu.ChangePreInsuState("1");
                            ComActFun.nextAct4Flag(mActPreInsu, ActPreInsuList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mActPreInsu.finish();
                        } else if (mTextView.getText().equals("更改商业险")) {
                            // The change action sets state "8", marks mSYXBackchk on the activity
                            // and switches the host to view 3.
                            mActPreInsu.ChangePreInsuState("8");
                            mActPreInsu.mSYXBackchk = true;
                            mActPreInsu.switchViewType(3);
                        }
                    }
                });
            }
        });

        mTextViewTow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComFunc.showTxtSelDlg(mActPreInsu, "提示", "您确定" + mTextViewTow.getText().toString() + "？", "取消", "确定", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        // Only the label "分享报价" triggers sharing. The plate number comes from the
                        // first LPN row; if there is none, LPN stays empty and HttpEncrypt uses
                        // the generic share text.
                        if (mTextViewTow.getText().equals("分享报价")) {
                            String LPN = "";
                            for (int i = 0; i < mDataList.size(); i++) {
                                if (mDataList.get(i).get("key").equals("LPN")) {
                                    LPN = ComFunc.Obj2Str(mDataList.get(i).get("value"));
                                    break;
                                }
                            }
                            GetEncryptData(LPN);
                        }
                    }
                });
            }
        });
        mListView = view.findViewById(R.id.frag_pre_insu_datail_listView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps are resolved from mDataList by position, so the list and the adapter must
                // hold the same rows.
                Map<String, Object> tempMap = mDataList.get(position);
                if (ComFunc.Obj2Str(tempMap.get("key")).equals("RejectReason")) {
                    ComFunc.showTxtChkDlg(mActPreInsu, "拒绝理由", ComFunc.Obj2Str(tempMap.get("value")));
                } else {
                    String itemStr = ComFunc.Obj2Str(tempMap.get("title"));
                    // TYPE_CUSTOMER rows are ignored except "手机号码". HasNextImg has already
                    // promoted the editable keys to TYPE_INFOLIST for states 7 and 1, so in other
                    // states fields such as SSPrice stay inert.
                    if (ComFunc.Obj2Int(tempMap.get("type")) != TYPE_CUSTOMER || TextUtils.equals(itemStr, "手机号码")) {
                        // Titles are normalized so that variants share one case: "实收价格(三者险50)"
                        // becomes "实收价格", and "或商业险" or "商业险(三者险50)" becomes "商业险". The
                        // actual-price check runs first.
                        if (itemStr.contains("实收价格")) itemStr = "实收价格";
                        else if (itemStr.contains("商业险")) itemStr = "商业险";
                        switch (itemStr) {

                            case "商业险":
                                // The tapped row's price is stored on the activity before the host
                                // switches to view 3.
                                mActPreInsu.mSYXPrice = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                                mActPreInsu.switchViewType(3);
                                break;
                            case "证件照片":
                                // Photo editing is enabled in states 8 and 0, and in state 7 only
                                // while ProgressValue is not "1". The upload screen is started for
                                // result with request code 109.
                                Bundle bundle = new Bundle();
                                bundle.putString("BxID", Share_BxID);
                                boolean canModifyPic = false;
                                if (!TextUtils.equals(ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("ProgressValue")), "1")) {
                                    if (NOW_PREINSU_STATE == 7)
                                        canModifyPic = true;
                                }
                                bundle.putBoolean("ENABLE", canModifyPic || NOW_PREINSU_STATE == 8 || NOW_PREINSU_STATE == 0);
                                bundle.putBoolean("ISSALES", true);
                                bundle.putInt("state", NOW_PREINSU_STATE);
                                ComActFun.nextAct4Res(mActPreInsu, ActImgUploadActivity2.class, 109, bundle);
                                break;
                            case "手机号码":
                                // AUTel is the owner phone from preInsuPayedInfo. Calling is
                                // offered only in states 1, 2 and 3 and uses ACTION_CALL, which
                                // dials directly and needs the CALL_PHONE permission.
                                if (ComFunc.Obj2Str(mDataList.get(position).get("key")).equals("AUTel")) {    //车主  打电话
                                    if (mActPreInsu.mState == 1 || mActPreInsu.mState == 2 || mActPreInsu.mState == 3) {
                                        ComFunc.showTxtSelDlg(mActPreInsu, "播打电话", ComFunc.Obj2Str(tempMap.get("value")), "取消", "呼叫", new SimpleFuncListener() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ComFunc.Obj2Str(mDataList.get(position).get("value"))));
                                                mActPreInsu.startActivity(intent);
                                            }
                                        });
                                    }
                                } else {//修改手机号码
                                    // Other phone rows, such as PSTel, open a numeric editor
                                    // except in states 2, 3 and 6.
                                    if (mActPreInsu.mState == 6 || mActPreInsu.mState == 2 || mActPreInsu.mState == 3) {
                                    } else
                                        updateWord(position, TYPE_TITLE);
                                }
                                break;
                            case "收件人姓名":
                            case "寄送地址":
                                // Contact and address are free text, so they pass TYPE_CUSTOMER,
                                // which sets no input limit; states 2, 3 and 6 block the edit.
                                if (mActPreInsu.mState == 6 || mActPreInsu.mState == 2 || mActPreInsu.mState == 3) {
                                } else
                                    updateWord(position, TYPE_CUSTOMER);
                                break;
                            case "赠送积分":
                                // The bonus field opens a numeric editor, starting from the summed
                                // value that getMapData displays.
                                if (mActPreInsu.mState == 6 || mActPreInsu.mState == 2 || mActPreInsu.mState == 3) {
                                } else
                                    updateWord(position, TYPE_TITLE);
                                break;
                            case "备注":
                                // The remark is editable in every state; its result goes to
                                // updateRemark instead of UpdataData.
                                updateWord(position, TYPE_CUSTOMER);
                                break;
                            case "实收价格":
                                // Actual-price rows open the editor with the "PRICE" limit. After
                                // the edit, the callback compares the value with the matching
                                // receivable price.
                                if (mActPreInsu.mState == 6 || mActPreInsu.mState == 2 || mActPreInsu.mState == 3) {
                                } else
                                    updateWord(position, TYPE_INFOLIST);
                                break;
                        }
                    }
                }
            }
        });
    }

    //分享获取加解密
    public void GetEncryptData(String lpn) {
        // The quote id is sent to oalapp_DataEncrypt, and HttpEncrypt builds the share from the
        // reply and the plate number. A malformed base URL is only logged, so nothing is shared.
        Map<String, String> postMap = new HashMap<>();
        postMap.put("DataString", Share_BxID);
        HttpEncrypt httpEncrypt = new HttpEncrypt(lpn);
        httpEncrypt.setPostData("oalapp_DataEncrypt", postMap);
        try {
            httpEncrypt.execute(new URL(GlobalData.linkApiUrl() + "Common/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    private void updateWord(int position, int type) {
        Bundle b = new Bundle();
        b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
        b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
        // The editor gets a title, the current value and the row index; the index comes back as
        // position to the callback registered in updataList.
        b.putInt("ACT_NUM", position);
        switch (type) {
            case TYPE_TITLE:
                b.putString("ACT_LIMIT", "num");
                break;
            case TYPE_INFOLIST:
                b.putString("ACT_LIMIT", "PRICE");
                break;
            default:
                break;
        }
        // Starts the editor for result with request code 6 and FLAG_ACTIVITY_CLEAR_TOP.
        ComActFun.nextAct4ResFlag(mActPreInsu, ActGeneralEditText.class, 6, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Second load step, started only after the detail request succeeds; its response sets mSYXFlag
     * and then starts the coupon query.
     */
    private void getSYXInfo() {
        Map<String, String> posetSet = new HashMap<>();
        posetSet.put("BxID", Share_BxID);
        GetPreInsuSYXAsync httpAsync = new GetPreInsuSYXAsync();
        httpAsync.setPostData("oalapp_GetSYXDetail", posetSet);
        try {
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据报价状态判断EDIT字段是否显示
     */
    private int HasNextImg(String key, int unitType) {
        // Promotes editable keys to TYPE_INFOLIST so that taps act on them. In state 7 these are
        // SSPrice, PSContact, PSTel, PSAddr, SSMoneyA, SSMoneyB, SYXPriceA and AUBonus; in state 1
        // the same set without SSMoneyA and SSMoneyB. Any other key or state keeps the table's
        // type. For example, SSMoneyA in state 1 stays TYPE_CUSTOMER and cannot be edited.
        int type = unitType;
        if ((mActPreInsu.mState == 7) && (key.equals("SSPrice") || key.equals("PSContact") || key.equals("PSTel") || key.equals("PSAddr") || key.equals("SSMoneyA") || key.equals("SSMoneyB") || key.equals("SYXPriceA") || key.equals("SYXPriceA") || key.equals("AUBonus")))//报价
            type = TYPE_INFOLIST;
        if (mActPreInsu.mState == 1)
            if (key.equals("SSPrice") || key.equals("PSContact") || key.equals("PSTel") || key.equals("PSAddr") || key.equals("SYXPriceA") || key.equals("SYXPriceA") || key.equals("AUBonus"))
                type = TYPE_INFOLIST;
        return type;
    }

    //  车辆保险详情
    private ListPreInsuUnit[] PreInsuInfo =
            {new ListPreInsuUnit("车辆信息", "", TYPE_TITLE, ""),//0
                    new ListPreInsuUnit("车牌号", "LPN", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("品牌型号", "Model", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("车架号", "VIN", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("发动机号", "VEN", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("登记日期", "RegisterDate", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("车辆信息", "", TYPE_TITLE, ""),
                    new ListPreInsuUnit("是否过户车", "IsGH", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("过户日期", "GHDate", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("保险信息", "", TYPE_TITLE, ""),
                    new ListPreInsuUnit("保险公司", "BXComName", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("交强险", "JQXPrice", TYPE_CUSTOMER, "元"),
                    new ListPreInsuUnit("车船税", "CCTax", TYPE_CUSTOMER, "元"),
                    new ListPreInsuUnit("交强险生效日期", "StartTime0", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("商业险", "SYXPrice", TYPE_INFOLIST, ""),//14
                    new ListPreInsuUnit("商业险生效日期", "StartTime", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("总保费", "TotalPrice", TYPE_CUSTOMER, "元"),
                    new ListPreInsuUnit("应收价格", "DJPrice", TYPE_CUSTOMER, "元"),
                    new ListPreInsuUnit("实收价格", "SSPrice", TYPE_CUSTOMER, "元"),
                    new ListPreInsuUnit("寄送信息", "", TYPE_TITLE, ""),
                    new ListPreInsuUnit("收件人姓名", "PSContact", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("手机号码", "PSTel", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("寄送地址", "PSAddr", TYPE_CUSTOMER, ""),
                    new ListPreInsuUnit("证件信息", "", TYPE_TITLE, ""),
                    new ListPreInsuUnit("证件照片", "", TYPE_INFOLIST, ""),
                    new ListPreInsuUnit("业务员备注", "", TYPE_TITLE, ""),//25
                    new ListPreInsuUnit("备注", "Remark", TYPE_INFOLIST, "")};

    /**
     * Owner rows shown before the quote rows in states 1, 2 and 3. Their three entries shift every
     * PreInsuStateInfo index by three in setListViewData.
     */
    private ListPreInsuUnit[] preInsuPayedInfo = {
            new ListPreInsuUnit("车主信息", "", TYPE_TITLE, ""),
            new ListPreInsuUnit("车主", "UserName", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("手机号码", "AUTel", TYPE_CUSTOMER, ""),
    };

    //    报价详情
    private ListPreInsuUnit[] PreInsuStateInfo = {new ListPreInsuUnit("车辆信息", "", TYPE_TITLE, ""),//0
            new ListPreInsuUnit("车牌号", "LPN", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("品牌型号", "Model", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("车架号", "VIN", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("发动机号", "VEN", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("登记日期", "RegisterDate", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("车辆信息", "", TYPE_TITLE, ""),
            new ListPreInsuUnit("是否过户车", "IsGH", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("过户日期", "GHDate", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("保险信息", "", TYPE_TITLE, ""),
            new ListPreInsuUnit("保险公司", "BXComName", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("交强险", "JQXPrice", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("车船税", "CCTax", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("交强险生效日期", "StartTime0", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("商业险生效日期", "StartTime", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("商业险", "SYXPriceA", TYPE_INFOLIST, "元"),
            new ListPreInsuUnit("总保费", "TotalPriceA", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("应收价格", "YHMoneyA", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("实收价格", "SSMoneyA", TYPE_CUSTOMER, "元"),

            new ListPreInsuUnit("或商业险", "SYXPriceB", TYPE_INFOLIST, "元"),
            new ListPreInsuUnit("总保费", "TotalPriceB", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("应收价格", "YHMoneyB", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("实收价格", "SSMoneyB", TYPE_CUSTOMER, "元"),

            new ListPreInsuUnit("赠送积分", "AUBonus", TYPE_CUSTOMER, "分"),
            new ListPreInsuUnit("寄送信息", "", TYPE_TITLE, ""),
            new ListPreInsuUnit("收件人姓名", "PSContact", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("手机号码", "PSTel", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("寄送地址", "PSAddr", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("证件信息", "", TYPE_TITLE, ""),
            new ListPreInsuUnit("证件照片", "", TYPE_INFOLIST, ""),
            new ListPreInsuUnit("业务员备注", "", TYPE_TITLE, ""),
            new ListPreInsuUnit("备注", "Remark", TYPE_INFOLIST, "")};

    //    退保详情
    private ListPreInsuUnit[] preInsuReturn = {new ListPreInsuUnit("保险公司", "BxCompany", TYPE_CUSTOMER, ""),        //0
            new ListPreInsuUnit("总保费", "TotalPrice", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("实收价格", "SSMoney", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("商业险", "SYXPrice", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("应退保费", "CancelPrice", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("应退手续费", "ServiceFee", TYPE_CUSTOMER, "元"),
            new ListPreInsuUnit("保单生效日期", "BxStartTime", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("保单退保日期", "CreateTime", TYPE_CUSTOMER, ""),
            new ListPreInsuUnit("保单使用天数", "Days", TYPE_CUSTOMER, "天")
    };

    /**
     * Template for one row: heading, field key, row type and the unit text stored under "right".
     * The tables keep their instances for the fragment's life.
     */
    class ListPreInsuUnit {
        String unitTitle;
        String unitKey;
        int unitType;
        String mRight;

        public ListPreInsuUnit(String title, String key, int type, String right) {
            unitTitle = title;
            unitKey = key;
            unitType = type;
            mRight = right;
        }

        /**
         * Builds a fresh row map from mActPreInsu.mInsuDetail on every call, so it must run after
         * the detail request has stored that map. It returns null only for A or B scheme rows that
         * should be hidden; every other key yields a map.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> dataSet = new HashMap<>();
            // The promoted type is written back into unitType, so a key that once became
            // TYPE_INFOLIST stays that way on later builds of the same table.
            unitType = HasNextImg(unitKey, unitType);
            dataSet.put("title", unitTitle);
            dataSet.put("key", unitKey);
            dataSet.put("type", unitType);
            dataSet.put("right", mRight);
            // ACT_TYPE mirrors the row type as 0, 1 or 2; the coupon rows added in setListViewData
            // use 1 and 3 instead.
            switch (unitType) {
                case TYPE_TITLE:
                    dataSet.put("ACT_TYPE", 0);
                    break;
                case TYPE_CUSTOMER:
                    dataSet.put("ACT_TYPE", 1);
                    break;
                case TYPE_INFOLIST:
                    dataSet.put("ACT_TYPE", 2);
                    break;
                default:
                    dataSet.put("ACT_TYPE", 1);
                    break;
            }

            switch (unitKey) {
                case "IsGH":
                    // Only "0" reads as "否"; any other value, empty included, reads as "是". This
                    // later decides whether the GHDate row is kept.
                    dataSet.put("value", ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey)).equals("0") ? "否" : "是");
                    break;
                case "StartTime":
                    String temp = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey));
                    // Keeps the text before the first space; a value with no space is kept whole.
                    int spacePos = temp.indexOf(' ');
                    if (spacePos != -1)
                        temp = temp.substring(0, spacePos);
                    dataSet.put("value", temp);
                    break;
                case "StartTime0":
                    // Same cut at the first space as StartTime.
                    String temp2 = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey));
                    int spacePos2 = temp2.indexOf(' ');
                    if (spacePos2 != -1)
                        temp2 = temp2.substring(0, spacePos2);
                    dataSet.put("value", temp2);
                    break;
                case "SYXPrice":
                    String price = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey));
                    // A stored price gets "元" appended, so "850" shows as "850元". With no price,
                    // the row shows "" when no valid scheme exists and "已选择" otherwise.
                    if (!price.isEmpty())
                        dataSet.put("value", price + "元");
                    else {
                        dataSet.put("value", mSYXFlag ? "" : "已选择");
                    }
                    break;
                case "TotalPrice":
                    // TotalPrice rows carry VIEW_TYPE "del" for the adapter; the value is passed
                    // unchanged.
                    dataSet.put("VIEW_TYPE", "del");
                    dataSet.put("value", ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey)));
                    break;
                case "SYXPriceA":
                    // There is no break: SYXPriceA gets the black background flag and then shares
                    // the A-scheme handling below.
                    dataSet.put("VIEW_BACK", "black");
                case "TotalPriceA":
                case "YHMoneyA":
                case "SSMoneyA":
                    boolean hasASYX = TextUtils.equals(ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("AValid")), "1");//是否有A商业险
                    boolean hasBSYX = TextUtils.equals(ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("BValid")), "1");//是否有B商业险
                    // A rows are hidden only when A is not valid but B is. For example, AValid "0"
                    // with BValid "1" yields null, while AValid "0" with BValid "0" still shows
                    // the A rows.
                    if (!hasASYX && hasBSYX) {
                        dataSet = null;
                    } else {
                        String strAInfo = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("AInfo"));
                        // Only the total row gets the "del" marker. Every A row gets the AInfo
                        // suffix, so AInfo "50" turns "实收价格" into "实收价格(三者险50)".
                        if (unitKey.equals("TotalPriceA")) {
                            dataSet.put("VIEW_TYPE", "del");
                        }
                        if (!strAInfo.isEmpty()) {
                            dataSet.put("title", unitTitle + "(三者险" + strAInfo + ")");
                        }
                        dataSet.put("value", ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey)));
                    }
                    break;
                case "SYXPriceB":
                    dataSet.put("VIEW_BACK", "black");
                case "TotalPriceB":
                case "YHMoneyB":
                case "SSMoneyB":
                    boolean hasBSYX2 = TextUtils.equals(ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("BValid")), "1");//是否有B商业险
                    // B rows appear only when BValid is "1", with the same total marker and BInfo
                    // suffix as the A rows.
                    if (hasBSYX2) {
                        String strBInfo = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("BInfo"));
                        if (unitKey.equals("TotalPriceB")) {
                            dataSet.put("VIEW_TYPE", "del");
                        }
                        if (!strBInfo.isEmpty()) {
                            dataSet.put("title", unitTitle + "(三者险" + strBInfo + ")");
                        }
                        dataSet.put("value", ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey)));
                    } else {
                        dataSet = null;
                    }
                    break;
                case "AUBonus":
                    String puBonus = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("PUBonus"));
                    String auBonus = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get("AUBonus"));
                    // Shows the sum of PUBonus and AUBonus, each read through Obj2Int; for
                    // example, 30 and 20 give "50".
                    int bonus = ComFunc.Obj2Int(puBonus) + ComFunc.Obj2Int(auBonus);
                    dataSet.put("value", "" + bonus);
                    break;
                case "LPN":
                    // LPN rows carry an ACT_HINT for the adapter alongside the stored plate.
                    dataSet.put("ACT_HINT", "新车未上牌");
                    dataSet.put("value", ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey)));
                    break;
                case "RegisterDate":
                    String s = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey));
                    // Keeps at most the first 10 characters.
                    if (s.length() > 10) {
                        dataSet.put("value", s.substring(0, 10));
                    } else {
                        dataSet.put("value", s);
                    }
                    break;
                case "GHDate":
                    String ss = ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey));
                    // Same cut at the first space as StartTime.
                    int pos = ss.indexOf(' ');
                    if (pos != -1)
                        ss = ss.substring(0, pos);
                    dataSet.put("value", ss);
                    break;
                default:
                    // Any other key shows its stored value as text through Obj2Str.
                    dataSet.put("value", ComFunc.Obj2Str(mActPreInsu.mInsuDetail.get(unitKey)));
                    break;
            }
            return dataSet;
        }
    }

    /**
     * 根据报状态显示资料表
     */
    private void setListViewData() {
        // Rebuilds all rows from scratch; the caller then wraps mDataList in a new adapter.
        mDataList.clear();
        // State 7 uses the quote layout without owner rows. Positions 7 and 8 are IsGH and GHDate,
        // because no row before them can be null. GHDate is removed and put back only when IsGH is
        // not "否", so a car that was never transferred shows no transfer date.
        if (mActPreInsu.mState == 7) {
            for (ListPreInsuUnit Unit : PreInsuStateInfo) {
                if (Unit.getMapData() != null) mDataList.add(Unit.getMapData());
            }
            mDataList.remove(8);
            // PreInsuInfo[8] is the same GHDate entry that every quote table holds at index 8.
            if (!mDataList.get(7).get("value").equals("否"))
                mDataList.add(8, PreInsuInfo[8].getMapData());
        } else if (mActPreInsu.mState != 2 && mActPreInsu.mState != 1 && mActPreInsu.mState != 3) {
            // State 10 shows only the refund rows, with no transfer-date handling. Other states,
            // except 1, 2 and 3, use PreInsuInfo.
            if (mActPreInsu.mState == 10)
                for (ListPreInsuUnit Unit : preInsuReturn) {
                    if (Unit.getMapData() != null) mDataList.add(Unit.getMapData());
                }
            else {
                for (ListPreInsuUnit Unit : PreInsuInfo) {
                    if (Unit.getMapData() != null) mDataList.add(Unit.getMapData());
                }
                // Same GHDate rule as for state 7, relying on the first nine entries being
                // identical in both tables.
                mDataList.remove(8);
                if (!mDataList.get(7).get("value").equals("否"))
                    mDataList.add(8, PreInsuInfo[8].getMapData());
            }
        } else {
            // States 1, 2 and 3 put the three owner rows first, so IsGH and GHDate move to
            // positions 10 and 11.
            for (ListPreInsuUnit Unit : preInsuPayedInfo) {
                if (Unit.getMapData() != null) mDataList.add(Unit.getMapData());
            }
            for (ListPreInsuUnit Unit : PreInsuStateInfo) {
                if (Unit.getMapData() != null) mDataList.add(Unit.getMapData());
            }
            mDataList.remove(11);
            if (!mDataList.get(10).get("value").equals("否"))
                mDataList.add(11, PreInsuInfo[8].getMapData());
            // When coupons were returned, they follow as a heading row with ACT_TYPE 1 and one
            // ACT_TYPE 3 row per coupon, holding its title, SendCount under "count" and Price as
            // value. These maps are built here, not by getMapData, and have no "type" or "right"
            // entry.
            if (mDiscountData != null) {
                Map<String, Object> Map1 = new HashMap<>();
                Map1.put("title", "优惠券:");
                Map1.put("ACT_TYPE", 1);
                mDataList.add(Map1);//添加一条优惠券标记
                for (Map<String, Object> map : mDiscountData) {
                    Map<String, Object> Map2 = new HashMap<>();
                    Map2.put("title", ComFunc.Obj2Str(map.get("Title")));
                    Map2.put("count", ComFunc.Obj2Str(map.get("SendCount")));
                    Map2.put("value", ComFunc.Obj2Str(map.get("Price")));
                    Map2.put("ACT_TYPE", 3);
                    Map2.put("key", "count");
                    mDataList.add(Map2);
                }
            }
        }
    }

    //获取优惠券列表
    private void getDiscountDetailsHttp() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BxID", Share_BxID);
        GetDiscountDetails Discount = new GetDiscountDetails();
        Discount.setPostData("oalapp_BxCouponsList3", postMap);
        try {
            Discount.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取资料变更界面数据,及补充点击操作
     */
    public void updataList() {
        // The callback receives the row index that was sent as ACT_NUM, together with the edited
        // text.
        mActPreInsu.setOnActivityResultListenerDetail(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {
                String key = ComFunc.Obj2Str(mDataList.get(position).get("key"));
                if (key.equals("SSMoneyA") || key.equals("SSMoneyB")) {
                    // For actual-price rows, an empty entry becomes "0" and is compared with the
                    // same scheme's receivable price. A lower actual price only shows a warning;
                    // the value is still saved and posted. For example, SSMoneyA "" becomes "0",
                    // YHMoneyA "1200" is larger, so the warning appears. Non-numeric text makes
                    // Double.valueOf throw NumberFormatException.
                    resStr = (resStr.isEmpty() ? "0" : resStr);
                    for (Map<String, Object> map : mDataList) {
                        if (map.get("key").equals("YHMoneyA") && key.equals("SSMoneyA")) {
                            String yhPrice = ComFunc.Obj2Str(map.get("value"));
                            yhPrice = (yhPrice.isEmpty() ? "0" : yhPrice);
                            // break only ends the scan after the first warning; the callback
                            // carries on.
                            if (Double.valueOf(yhPrice) > Double.valueOf(resStr)) {
                                ComFunc.showTxtChkDlg(mActPreInsu, "提示", "你的实收价格小于应收价格");
                                break;
                            }
                        } else if (map.get("key").equals("YHMoneyB") && key.equals("SSMoneyB")) {
                            String yhPrice = ComFunc.Obj2Str(map.get("value"));
                            yhPrice = (yhPrice.isEmpty() ? "0" : yhPrice);
                            if (Double.valueOf(yhPrice) > Double.valueOf(resStr)) {
                                ComFunc.showTxtChkDlg(mActPreInsu, "提示", "你的实收价格小于应收价格");
                                break;
                            }
                        }
                    }
                }
                // The row is updated and redrawn before the server call, so the screen shows the
                // new value even if the post fails.
                mDataList.get(position).put("value", resStr);
                adapter.notifyDataSetChanged();
                // A remark is sent to oalapp_ChangeBxRemark only when it is non-empty, so clearing
                // it changes only the screen. Every other key goes through UpdataData.
                if (mDataList.get(position).get("key").equals("Remark")) {//修改备注
                    if (!resStr.isEmpty())
                        updateRemark("Remark", resStr);
                } else UpdataData(position);
            }
        });
    }

    /**
     * 获取报价详情
     */
    private void GetData() {
        String interName;
        // State 10 loads refund details from a separate interface. Both answers are stored as
        // mInsuDetail, so the preInsuReturn keys must match the refund response.
        if (NOW_PREINSU_STATE == 10) {  //退保订单，有单独的接口
            interName = "oalapp_GetBxCancelInfo";
        } else {//其它状态，使用默认单笔订单查询接口
            interName = "oalapp_SingleBx3";
        }
        try {
            GetEventHttpData httpData = new GetEventHttpData();
            Map<String, String> postSet = new HashMap<>();
            postSet.put("BxID", Share_BxID);
            httpData.setPostData(interName, postSet);
            // GetEventHttpData continues the chain from its onPostExecute; a malformed base URL
            // stops the chain here with only a stack trace.
            httpData.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传更新后的数据
     */
    private void UpdataData(int position) {
        try {
            PostEventHttpData postEventHttpData = new PostEventHttpData();
            Map<String, String> postSet = new HashMap<>();
            // Every field not taken from the edited row is sent as "-1". Only AUBonus, PSContact,
            // PSTel, PSAddr, SSMoneyA and SSMoneyB are copied from the row.
            String BXComCode = "-1";
            String LPN = "-1";
            String Remark = "-1";
            String SSMoneyA = "-1";
            String SSMoneyB = "-1";
            String PSAddr = "-1";
            String PSTel = "-1";
            String PSContact = "-1";
            String AUBonus = "-1";
            // A key outside these six, such as SSPrice, still posts oalapp_ModifyBx, with every
            // field "-1".
            switch (ComFunc.Obj2Str(mDataList.get(position).get("key"))) {
                case "AUBonus":
                    AUBonus = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                    break;
                case "PSContact":
                    PSContact = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                    break;
                case "PSTel":
                    PSTel = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                    break;
                case "PSAddr":
                    PSAddr = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                    break;
                case "SSMoneyA":
                    SSMoneyA = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                    break;
                case "SSMoneyB":
                    SSMoneyB = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                    break;
            }

            postSet.put("BxId", Share_BxID);
            postSet.put("BXComCode", BXComCode);
            postSet.put("SSMoneyA", SSMoneyA);
            postSet.put("SSMoneyB", SSMoneyB);
            postSet.put("LPN", LPN);
            postSet.put("Remark", Remark);
            postSet.put("PSContact", PSContact);
            postSet.put("PSTel", PSTel);
            postSet.put("PSAddr", PSAddr);
            postSet.put("AUBonus", AUBonus);

            // PostEventHttpData only reports errors; the row already shows the new value.
            postEventHttpData.setPostData("oalapp_ModifyBx", postSet);
            postEventHttpData.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改备注
     */
    public void updateRemark(String key, String value) {
        Map<String, String> postSet = new HashMap<>();
        // Uses the activity's current mBxID rather than the Share_BxID copy, and takes the field
        // name from the key argument.
        postSet.put("BxID", mActPreInsu.mBxID);
        postSet.put(key, value);
        updataRemarkInfo httpInfo = new updataRemarkInfo();
        httpInfo.setPostData("oalapp_ChangeBxRemark", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public class updataRemarkInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only a server-side error is reported; a failed request is silent.
            if (aBoolean) if (ErrorCode != 0) {
                ComFunc.showTxtChkDlg(mActPreInsu, "保险询价", ErrorInfo);
            }
        }
    }

    /**
     * 数据修改的回调
     */
    class PostEventHttpData extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Shows ErrorInfo both for a failed request and for a nonzero ErrorCode; nothing on
            // the screen is rolled back.
            if (!aBoolean || ErrorCode != 0) {
                ComFunc.showTxtChkDlg(mActPreInsu, "询价详情", ErrorInfo);
            }
        }
    }

    /**
     * 获取预报价详情结构，赋给展示列表
     */
    class GetEventHttpData extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    Map<String, Object> temMap = getXmlData();
                    // Replaces the detail map that every getMapData call reads, then starts the
                    // scheme query. On any failure the chain stops here and the list is never
                    // built.
                    mActPreInsu.mInsuDetail = temMap;
                    getSYXInfo();
                } else {
                    ToastUtil.showToast(mActPreInsu, ErrorInfo);
                }
            }
        }
    }

    /**
     * 获取优惠券列表
     */
    class GetDiscountDetails extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // An empty result clears mDiscountData, so no coupon heading is added.
                    if (!getXmlData().isEmpty()) {
                        mDiscountData = getXmlData();
                    } else
                        mDiscountData = null;
                }
            }
            // The list is rebuilt and a new adapter set whatever the coupon query returned, so a
            // failed coupon query still shows the quote rows with the last known coupons.
            setListViewData();
            adapter = new AdpGeneral3Type(mActPreInsu, mDataList);
            mListView.setAdapter(adapter);
        }
    }

    //判断有没有商业险
    class GetPreInsuSYXAsync extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // mSYXFlag becomes false as soon as one scheme has Valid "1", and true otherwise,
            // including for an empty list. For example, Valid "0" then "1" sets it true, then
            // false. On failure it keeps its previous value.
            if (aBoolean) {
                if (ErrorCode == 0) {
                    if (!getXmlData().isEmpty()) {
                        for (Map<String, Object> map : getXmlData()) {
                            if (ComFunc.Obj2Str(map.get("Valid")).equals("1")) {
                                mSYXFlag = false;
                                break;
                            }
                            mSYXFlag = true;
                        }
                    } else {
                        mSYXFlag = true;//暂无报价方案
                    }
                }
            }
            // The coupon query starts whatever the scheme result was, so the list is built even
            // when this query fails.
            getDiscountDetailsHttp();
        }
    }

    class HttpEncrypt extends GetItemHttpData {
        /**
         * Plate number, kept only to word the share description.
         */
        String lpn = "";

        public HttpEncrypt(String lpn) {
            this.lpn = lpn;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // A server error shows ErrorInfo, while a failed request shows a fixed network
                // message.
                if (ErrorCode == 0) {
                    // The share link joins the share base URL, the AutoInsuranceShare path and the
                    // encrypted id. The description names the plate when one was found and
                    // otherwise uses "您的".
                    String EncryptionString = ComFunc.Obj2Str(getXmlData().get("EncryptionString"));
                    String url = GlobalData.getShareUrl() + "portal/AutoInsuranceShare/" + EncryptionString;
                    String desc = (!TextUtils.isEmpty(lpn) ? "车牌" + lpn + "车险" : "您的") + "保单报价完成，点击迅速查看报价信息";
                    WXShareTools.WXShare(mActPreInsu, 0, url, null, desc, "img");
                } else {
                    ComFunc.showTxtChkDlg(mActPreInsu, "分享报价", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(mActPreInsu, "温馨提示", "网络连接失败");
            }
        }
    }
}
