/*
 * Shows one insurance order as a sectioned list in a pull-to-refresh view, built from the host
 * activity's detail map. Loading runs in a chain: getInsuInfo fetches the order and stores it in
 * the activity, then getDiscountDetailsHttp fetches coupons, and only then does setListview turn
 * the static row table into display maps through InsuDetailUtil.getMapData. Edits made in another
 * screen return through the activity's result listener, are written into the matching row and
 * posted to the server by updateInfo. A separate path, showDialog followed by changeState, posts a
 * state change with a chosen reason.
 */
package com.belmevik.customer.newInsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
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
import com.belmevik.dialog.DlgRadioSel;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustNewInsuInsuDetail extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeview;
    private ListView mListview;

    BaseAdapter adapter;
    /**
     * Rows handed to the adapter, in display order; click and edit-callback positions index
     * straight into this list, so any insert or removal shifts them.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Coupon rows from the last coupon request; stays null when the server returns none, and then
     * no coupon section is appended.
     */
    List<Map<String,Object>> mDiscountData;

    ActCustNewInsu mActivity = null;
    private ImageView mImageView;
    private LinearLayout mlay;
    private Button mBtnNO;
    private Button mBtnOK;
    /**
     * Reason text chosen in showDialog, sent as Remark by changeState.
     */
    String mMsg = null;

    //分组标题
    public static final int TYPE_TITLE = 0;

    /**
     * Row kinds stored under "type"; getMapData maps each one to a suffix and an ACT_TYPE, and the
     * click handler tests TYPE_SYX and TYPE_SEND.
     */
    public static final int TYPE_TEXT = 1;

    public static final int TYPE_TIME = 2;

    public static final int TYPE_IS = 3;

    public static final int TYPE_NUM = 4;

    public static final int TYPE_SYX = 5;

    public static final int TYPE_BXCOMPANY = 6;

    public static final int TYPE_SEND = 7;

    public static final int TYPE_PIC = 8;

    /**
     * List index of the IsGH row: rows 0 to 10 of the table are never dropped by getMapData (only
     * the A/B price rows can be), so row 10 of mDataList is always IsGH after setListview.
     */
    public final int ITEM_GH = 10;

    public final int ITEM_GHTIME = 11;

    /**
     * One entry of the static row table: a key into the activity's detail map, a display title and
     * a row kind.
     */
    public class InsuDetailUtil {
        public String mkey;

        public String mTitle;

        public int mType;

        public InsuDetailUtil(String key,String title,int type) {
            mkey = key;
            mTitle = title;
            mType = type;
        }

        //填充每个item的map
        public Map<String, Object> getMapData() {
            // Returns null to drop the row from the list, otherwise a map with key, title, type,
            // value and the extra display keys chosen below. It reads mActivity.mInsuDetailMap, so
            // it can only run after a detail fetch has filled that map.
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("key",mkey);
            tempMap.put("title", mTitle);
            tempMap.put("type", mType);

            // Obj2Str turns a missing key into the text that the cases below compare, so every row
            // gets a value entry or is dropped.
            String value = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get(mkey));
            switch (mkey) {
                case "IsGH":
                    // Only the exact text "0" reads as 否; any other value, including an empty one,
                    // shows 是, which changeGHView then tests.
                    tempMap.put("value", value.equals("0") ? "否" : "是");
                    break;

                case "TotalPrice":
                    tempMap.put("value", value);
                    // TotalPrice gets the same "del" marker as the A and B totals but is not in
                    // the row table.
                    tempMap.put("VIEW_TYPE", "del");
                    break;

                // TotalPriceA falls through into the A-plan handling after adding its "del"
                // marker, so all three A rows share the filters and the title suffix below.
                case "TotalPriceA":
                    tempMap.put("VIEW_TYPE", "del");
                case "SYXPriceA":
                case "SSMoneyA":
                    boolean hasASYX = TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AValid")),"1");
                    boolean hasBSYX = TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid")),"1");
                    // A-plan rows are dropped only when plan A is not valid and plan B is; if
                    // neither is valid they still show.
                    if (!hasASYX) {
                        if (hasBSYX) {
                            return null;
                        }
                    }
                    // In state "2" a selected solution of "1" hides plan A, so only the chosen
                    // plan's rows remain.
                    String state = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("State"));
                    switch (state) {
                        case "2":
                            if (TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SelectedSolution")),"1")) {
                                return null;
                            }
                            break;
                    }
                    // AInfo is read only when plan A is valid; otherwise the suffix falls back to
                    // "(三者无)". Example: AInfo "X" turns title 商业险 into 商业险(三者险X).
                    String aInfo = "";
                    if (hasASYX) {
                        aInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("AInfo"));
                    }
                    if (!TextUtils.isEmpty(aInfo)) {
                        tempMap.put("title",mTitle +"(三者险" + aInfo + ")");
                    }else {
                        tempMap.put("title",mTitle +"(三者无)");
                    }
                    tempMap.put("value",value);
                    break;

                case "TotalPriceB":
                    tempMap.put("VIEW_TYPE", "del");
                case "SYXPriceB":
                case "SSMoneyB":
                    // B rows need BValid exactly "1"; unlike plan A there is no fallback when plan
                    // A is invalid too.
                    hasBSYX = TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BValid")),"1");
                    if (!hasBSYX) {
                        return null;
                    }
                    String stat = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("State"));
                    switch (stat) {
                        case "2":
                            // In state "2" a selected solution of "0" hides plan B, mirroring the
                            // A-plan test.
                            if (TextUtils.equals(ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("SelectedSolution")),"0")) {
                                return null;
                            }
                            break;
                    }
                    String bInfo = ComFunc.Obj2Str(mActivity.mInsuDetailMap.get("BInfo"));
                    if (!bInfo.isEmpty()) {
                        tempMap.put("title",mTitle +"(三者险" + bInfo + ")");
                    }else {
                        tempMap.put("title",mTitle +"(三者无)");
                    }
                    tempMap.put("value",value);
                    break;

                case "StartTime0":
                case "StartTime":
                    // Keeps only the text before the first space, so "A B" becomes "A"; a value
                    // with no space is kept whole, and an empty value stays empty.
                    tempMap.put("value", value.split(" ")[0]);
                    break;

                case "LPN":
                    tempMap.put("value", value);
                    tempMap.put("ACT_HINT", "新车未上牌");
                    break;

                default:
                    tempMap.put("value", value);
            }

            // ACT_TYPE is set from the row kind, independent of the key cases above; TYPE_TITLE
            // rows get 0, plain rows 1, and price-with-detail, photo and editable send rows 2.
            switch (mType) {
                case TYPE_TITLE:
                    tempMap.put("ACT_TYPE", 0);
                    break;

                case TYPE_TEXT:
                case TYPE_IS:
                case TYPE_BXCOMPANY:
                    tempMap.put("ACT_TYPE", 1);
                    break;

                case TYPE_TIME:
                    // The " 0时起" suffix goes only on the two start-date rows; RegisterDate and
                    // GHDate share TYPE_TIME but get no suffix.
                    if (mkey.equals("StartTime0") || mkey.equals("StartTime")) {
                        tempMap.put("right", " 0时起");
                    }
                    tempMap.put("ACT_TYPE", 1);
                    break;

                case TYPE_NUM:
                    tempMap.put("right", "元");
                    tempMap.put("ACT_TYPE", 1);
                    break;

                case TYPE_SYX:
                    tempMap.put("right", "元");
                    tempMap.put("ACT_TYPE", 2);
                    break;

                case TYPE_SEND:
                    // In look mode only the address row gets ACT_TYPE 2; otherwise all three send
                    // rows follow mAddChange together.
                    if (mActivity.mAddLook) {
                        if (mTitle.equals("寄送地址")) {
                            tempMap.put("ACT_TYPE", 2);
                        } else {
                            tempMap.put("ACT_TYPE", 1);
                        }
                    } else {
                        tempMap.put("ACT_TYPE", mActivity.mAddChange ? 2:1);
                    }
                    break;

                case TYPE_PIC:
                    tempMap.put("ACT_TYPE", 2);
                    break;
            }
            return tempMap;
        }

    }

    //保险信息
    protected InsuDetailUtil[] InsuDetailDataList = {
            new InsuDetailUtil("","车管家信息",TYPE_TITLE),
            new InsuDetailUtil("PUName","姓名",TYPE_TEXT),
            new InsuDetailUtil("PUTel","手机号",TYPE_TEXT),
            new InsuDetailUtil("","车辆信息",TYPE_TITLE),
            new InsuDetailUtil("LPN","车牌号",TYPE_TEXT),
            new InsuDetailUtil("VIN","车架号",TYPE_TEXT),
            new InsuDetailUtil("VEN","发动机号",TYPE_TEXT),
            new InsuDetailUtil("Model","车辆型号",TYPE_TEXT),
            new InsuDetailUtil("RegisterDate","登记日期",TYPE_TIME),
            new InsuDetailUtil("","其他信息",TYPE_TITLE),
            new InsuDetailUtil("IsGH","是否过户车",TYPE_IS),
            new InsuDetailUtil("GHDate","过户日期",TYPE_TIME),
            new InsuDetailUtil("","保险信息",TYPE_TITLE),
            new InsuDetailUtil("BXComName","保险公司",TYPE_BXCOMPANY),
            new InsuDetailUtil("JQXPrice","交强险",TYPE_NUM),
            new InsuDetailUtil("CCTax","车船税",TYPE_NUM),
            new InsuDetailUtil("StartTime0","交强险生效日期",TYPE_TIME),
            new InsuDetailUtil("StartTime","商业险生效日期",TYPE_TIME),
            new InsuDetailUtil("SYXPriceA","商业险",TYPE_SYX),
            new InsuDetailUtil("TotalPriceA","总保费",TYPE_NUM),
            new InsuDetailUtil("SSMoneyA","优惠价格",TYPE_NUM),
            new InsuDetailUtil("SYXPriceB","商业险",TYPE_SYX),
            new InsuDetailUtil("TotalPriceB","总保费",TYPE_NUM),
            new InsuDetailUtil("SSMoneyB","优惠价格",TYPE_NUM),
            new InsuDetailUtil("","寄送信息",TYPE_TITLE),
            new InsuDetailUtil("PSContact","收件人姓名",TYPE_SEND),
            new InsuDetailUtil("PSTel","手机号码",TYPE_SEND),
            new InsuDetailUtil("PSAddr","寄送地址",TYPE_SEND),
            new InsuDetailUtil("","证件信息",TYPE_TITLE),
            new InsuDetailUtil("","证件照片",TYPE_PIC)
    };

    /**
     * Framework fragments must keep a public no-argument constructor so the system can re-create
     * them.
     */
    public FragCustNewInsuInsuDetail() {
        // Required empty public constructor
    }

    /**
     * Only looks up views; listeners and data loading wait for onActivityCreated, when mActivity
     * is set and the views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.frag_cust_new_insu_insu_detail, container, false);

        mListview = (ListView) view.findViewById(R.id.frag_cust_new_insu_detail_listview);
        mSwipeview = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_new_insu_detail_swipeview);
        mImageView = (ImageView) view.findViewById(R.id.frag_cust_new_insu_detail_imageview);
        mBtnNO = (Button) view.findViewById(R.id.frag_cust_new_insu_detail_left_btn);
        mBtnOK = (Button) view.findViewById(R.id.frag_cust_new_insu_detail_right_btn);
        mlay = (LinearLayout) view.findViewById(R.id.frag_cust_new_insu_topay_llay_bottom);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeview.setOnRefreshListener(this);
        // Posting runs the first load after the layout pass, so the refreshing indicator that
        // getInsuInfo turns on is shown on a measured view.
        mSwipeview.post(new Runnable() {
            @Override
            public void run() {
                getInsuInfo();
            }
        });
        // Bottom bar is hidden before any data arrives; a failed detail fetch later sets it
        // INVISIBLE.
        setBottom();
        updateList();
    }

    @Override
    public void onRefresh() {
        getInsuInfo();
    }

    private void updateList() {
        // Edit results come back through the activity: position is the ACT_NUM put in the bundle
        // by the click handler, so it must still index the same row of mDataList.
        mActivity.setOnActivityResultListener(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {
                Map<String,Object> tempInsuMap = mDataList.get(position);
                // Obj2Str on both sides makes null and an equal string count as no change, so
                // unchanged edits send no request.
                if (!ComFunc.Obj2Str(tempInsuMap.get("value")).equals(ComFunc.Obj2Str(resStr))) {
                    tempInsuMap.put("value",resStr);
                    updateInfo(ComFunc.Obj2Str(tempInsuMap.get("key")),resStr);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts a single changed field for the current order; the key is the row's detail-map key, so
     * the server receives, for example, PSTel with the new number.
     */
    public void updateInfo(String key,String value) {
        mSwipeview.setRefreshing(true);

        Map<String,String> postSet = new HashMap<>();
        postSet.put("BxID",mActivity.mStrBxID);
        postSet.put(key,value);
        HttpInfo httpInfo = new HttpInfo();
        httpInfo.setPostData("oalapp_ModifyBx",postSet);
        try {
            // Fire-and-forget: HttpInfo only reports errors and clears the spinner; the list
            // already shows the new value before the server answers.
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }

    }

    private void setListview() {
        // Rebuilt from scratch on every load, so rows hidden by getMapData reappear once the
        // detail map changes.
        mDataList.clear();
        for (InsuDetailUtil aUnit : InsuDetailDataList) {
            Map<String,Object> resMap = aUnit.getMapData();
            if (resMap != null) {
                mDataList.add(aUnit.getMapData());
            }
        }
        // Coupons are added as a header row plus one row per coupon with its title, count and
        // price; ACT_TYPE 3 marks the coupon rows.
        if (mDiscountData != null){
            Map<String,Object> Map1 = new HashMap<>();
            Map1.put("title", "优惠券:");
            Map1.put("ACT_TYPE", 1);
            mDataList.add(Map1);
            for(Map<String, Object> map :mDiscountData){
                Map<String, Object> Map2 = new HashMap<>();
                Map2.put("title", ComFunc.Obj2Str(map.get("Title")));
                Map2.put("count", ComFunc.Obj2Str(map.get("SendCount")));
                Map2.put("value", ComFunc.Obj2Str(map.get("Price")));
                Map2.put("ACT_TYPE", 3);
                Map2.put("key", "count");

                mDataList.add(Map2);
            }

        }

        // mListview is null until onCreateView has run; the rows are still built so mDataList
        // stays current.
        if (mListview != null) {
            // Must run before the adapter is created so the GHDate row is already in or out when
            // the list is drawn.
            changeGHView();
            // A new adapter is made on each load, so notifyDataSetChanged in the edit callback
            // acts on the latest one only.
            adapter = new AdpGeneral3Type(getActivity(),mDataList);
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Bundle b = new Bundle();
                    // Edit screen gets a title prefixed with 设置, the current value, and the row
                    // position that returns in the edit callback.
                    b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                    b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    b.putInt("ACT_NUM", position);
                    // Price rows with details switch the activity to view 4 instead of opening an
                    // editor.
                    if (ComFunc.Obj2Int(mDataList.get(position).get("type")) == TYPE_SYX) {
                        mActivity.switchViewType(4);
                    }

                    // Only send rows open the text editor, and only while mAddChange is set;
                    // request code 1 ties the result to the activity listener used in updateList.
                    if (mActivity.mAddChange && ComFunc.Obj2Int(mDataList.get(position).get("type")) == TYPE_SEND) {
                        ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class,1, b, null);
                    }
                    if (mActivity.mAddLook) {
                        if (ComFunc.Obj2Str(mDataList.get(position).get("title")).equals("寄送地址")) {
                            String mAddress = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                            ComFunc.showTxtChkDlg(getActivity(),"详细地址",mAddress);
                        }
                    }
                    // The photo row opens the upload screen for this order with ENABLE false and
                    // state 6.
                    if (ComFunc.Obj2Str(mDataList.get(position).get("title")).equals("证件照片")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("BxID",mActivity.mStrBxID);
                        bundle.putBoolean("ENABLE",false);
                        bundle.putBoolean("ISSALES",false);
                        bundle.putInt("state",6);
                        ComActFun.nextAct4Flag(mActivity,ActImgUploadActivity2.class,bundle,null);
                    }
                    // Rows with these phone titles ask before dialling the row's value.
                    if (ComFunc.Obj2Str(mDataList.get(position).get("title")).equals("车管家电话")
                            || ComFunc.Obj2Str(mDataList.get(position).get("title")).equals("保险公司电话")) {
                        showTelDialog(position,ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    }
                }
            });
        }

    }

    public void changeGHView() {
        // Index ITEM_GH holds IsGH (see ITEM_GH), so its display text 是 or 否 decides whether the
        // transfer-date row at ITEM_GHTIME is present.
        boolean isShow = ComFunc.Obj2Str(mDataList.get(ITEM_GH).get("value")).equals("是");

        if (isShow) {
            // The row at ITEM_GHTIME is checked by its key, since dropped A/B rows and appended
            // coupon rows both change the list size.
            if (!"GHDate".equals(ComFunc.Obj2Str(mDataList.get(ITEM_GHTIME).get("key")))) {
                // Re-inserts the GHDate row built fresh from the table, so it reflects the current
                // detail map.
                mDataList.add(ITEM_GHTIME, InsuDetailDataList[ITEM_GHTIME].getMapData());
            }
        }else if ("GHDate".equals(ComFunc.Obj2Str(mDataList.get(ITEM_GHTIME).get("key")))) {
            mDataList.remove(ITEM_GHTIME);
        }
    }

    //获取保险信息
    private void getInsuInfo() {

        // Order id comes from mInsuInfoMap's ID, while updates and coupon requests use mStrBxID.
        mSwipeview.setRefreshing(true);

        Map<String,String> postSet = new HashMap<>();
        postSet.put("BxID",ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));
        HttpgetInsuInfo httpInfo = new HttpgetInsuInfo();
        httpInfo.setPostData("oalapp_SingleBx3",postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    //优惠券信息
    private void getDiscountDetailsHttp(){
        // Runs only after a successful detail fetch; its handler is what finally calls
        // setListview.
        Map<String,String> postMap = new HashMap<>();
        postMap.put("BxID",mActivity.mStrBxID);
        GetDiscountDetails Discount = new GetDiscountDetails();
        Discount.setPostData("oalapp_BxCouponsList3",postMap);
        try {
            Discount.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    //按钮
    private void setBottom() {
        // BXState is parsed but the result is not kept; the bar is hidden whatever the state.
        Integer.parseInt(ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("BXState")));
        mlay.setVisibility(View.GONE);
    }

    public void showTelDialog(final int pos,final String tel) {

        // The number is read again from mDataList at pos when the user confirms, not from tel.
        ComFunc.showTxtSelDlg(getActivity(),
                "提示",
                "确定拨打 " + tel + "电话？",
                "取消",
                "确定",
                null,
                new SimpleFuncListener() {
                    @Override
                    public void run() {
                        // ACTION_CALL dials directly without the dialler screen, which on Android
                        // needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +
                                ComFunc.Obj2Str(mDataList.get(pos).get("value"))));
                        getActivity().startActivity(intent);
                    }
                });
    }

    public void showDialog() {
        final DlgRadioSel dialog = new DlgRadioSel(getActivity());
        dialog.setTitleStr("拒绝理由");
        // Four preset reasons plus a free-text field; getResString returns the chosen or typed
        // reason.
        dialog.setRadioStr(Arrays.asList("暂时不想买了","价格太高","已经买了","其他原因"));
        dialog.setEditHint("请输入拒绝理由");
        dialog.setBottomLeft("取消",null);
        dialog.setBottmRight("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                String message = dialog.getResString();
                // An empty reason keeps the dialog's flow from posting and only shows a toast.
                if (message.isEmpty()) {
                    ToastUtil.showToast(mActivity,
                            "请选择理由");
                }else {
                    mMsg = message;
                    // State "5" is sent together with mMsg as the Remark.
                    changeState("5");
                }

            }
        });
        dialog.show();
    }


    /**
     * Posts the new state for the order; on success HttpChangeState switches the activity to view
     * 1.
     */
    private void changeState(String state) {
        mSwipeview.setRefreshing(true);

        Map<String,String> postSet = new HashMap<>();
        postSet.put("BxID",ComFunc.Obj2Str(mActivity.mInsuInfoMap.get("ID")));
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        postSet.put("State", state);
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        postSet.put("Remark", mMsg);
        HttpChangeState httpInfo = new HttpChangeState();
        httpInfo.setPostData("oalapp_ChangeBxState", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cast fails with ClassCastException if the fragment is attached to any other activity,
        // since every data path reads the activity's fields.
        mActivity = (ActCustNewInsu) activity;
    }

    /**
     * Result handler for changeState: clears the spinner, then either switches view or shows the
     * server's ErrorInfo or a network message.
     */
    class HttpChangeState extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mActivity.switchViewType(1);
                } else {
                    ComFunc.showTxtChkDlg(getActivity(),
                            "获取保险信息",
                            ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(getActivity(),
                        "网络错误",
                        "请检查您的网络");
            }
        }
    }

    /**
     * Result handler for getInsuInfo; on success it replaces the activity's detail map before the
     * coupon request, which getMapData depends on.
     */
    class HttpgetInsuInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mActivity.mInsuDetailMap = getXmlData();
                    // The list is not rebuilt here; setListview runs only when the coupon request
                    // returns.
                    getDiscountDetailsHttp();
                } else {
                    ComFunc.showTxtChkDlg(getActivity(),
                            "获取保险信息",
                            ErrorInfo);
                }
            }else {
                // On network failure the placeholder image is shown and the bottom bar made
                // INVISIBLE, and the old list stays.
                mImageView.setVisibility(View.VISIBLE);
                mlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Result handler for the coupon request; it always rebuilds the list, even on failure.
     */
    class GetDiscountDetails extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // An empty coupon list is stored as null so setListview skips the coupon
                    // header.
                    if (!getXmlData().isEmpty()) {
                        mDiscountData = getXmlData();
                    } else {
                        mDiscountData = null;
                    }
                }
            }
            // On a failed coupon request mDiscountData keeps its previous value, so the last known
            // coupons are shown again.
            setListview();
        }
    }

    /**
     * Result handler for updateInfo: it never reloads the list, and only shows dialogs for a
     * server error code or a network failure.
     */
    public class HttpInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(getActivity(),"修改保险",ErrorInfo);
                }
            }else {
                ComFunc.showTxtChkDlg(getActivity(),"网络错误","请检查您的网络");
            }
        }
    }
}
