/*
 * A fragment that shows a new-insurance form as a list of rows and sends the filled form to the
 * server. The rows live in the host activity's mDataNewInsulList, so they survive when the
 * fragment is rebuilt; the template array InsuDetailDataList fills that list only while it is
 * empty. Tapping a row opens an editor, dialog or other view, and edited values come back through
 * the activity's result listener. Saving or submitting runs a chain of requests: an image check,
 * unit info, creating the record, then the remark, the optional state change and the
 * commercial-insurance items. Once the items are stored, the shared list is cleared and the
 * activity switches view.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.belmevik.general.ActImgUploadActivity;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be attached to an ActSalesNewInsu, because nearly every method reads or writes state
 * through mActivity.
 */
public class FragSalesNewInsuNewInsu extends Fragment {

    protected ListView mListview;
    protected Button mBtnRight;
    private Button mBtnLeft;
    /**
     * Used only as a busy indicator through setRefreshing; pull-to-refresh is turned off in
     * onActivityCreated.
     */
    private SwipeRefreshLayout mSwipView;
    protected BaseAdapter adapter;
    protected ActSalesNewInsu mActivity = null;
    /**
     * Row type codes, stored under "type" in each row map and switched on in onItemListener;
     * TYPE_TIME rows open a date picker.
     */
    public final static int TYPE_TITLE = 0;
    public final static int TYPE_CONTEXT = 1;
    public final static int TYPE_TIME = 2;
    public final static int TYPE_IS = 3;
    public final static int TYPE_NUM = 4;
    public final static int TYPE_SYX = 5;
    public final static int TYPE_BXCOMPANY = 6;
    public final static int TYPE_PIC = 7;
    /**
     * Click-type codes share values with the row types but are a separate set, used only for
     * mClickType.
     */
    public final static int TYPE_SAVE = 0;
    public final static int TYPE_SUBMIT = 1;
    /**
     * Set by the bottom buttons before the request chain starts and read later by HttpGetLPNPic
     * and HttpInfo, so it decides whether the images are required and whether the state is
     * changed.
     */
    public int mClickType = TYPE_SAVE;

    /**
     * Template for the 18 rows, in display order; setListview leaves out the GHDate entry, so a
     * fresh list has 17 rows. Section rows have an empty key and are skipped when the form is
     * checked and posted.
     */
    protected InsuDetailUtil[] InsuDetailDataList = {
            new InsuDetailUtil("", "车辆信息", TYPE_TITLE, ""),
            new InsuDetailUtil("LPN", "车牌号", TYPE_CONTEXT, "LPN"),
            new InsuDetailUtil("VIN", "车架号", TYPE_CONTEXT, "VIN"),
            new InsuDetailUtil("VEN", "发动机号", TYPE_CONTEXT, "VEN"),
            new InsuDetailUtil("ModelInfo", "车辆型号", TYPE_CONTEXT, "ModelInfo"),
            new InsuDetailUtil("RegisterDate", "登记日期", TYPE_TIME, ""),
            new InsuDetailUtil("", "其他信息", TYPE_TITLE, ""),
            new InsuDetailUtil("IsGH", "是否过户车", TYPE_IS, ""),
            new InsuDetailUtil("GHDate", "过户日期", TYPE_TIME, ""),
            new InsuDetailUtil("", "保险信息", TYPE_TITLE, ""),
            new InsuDetailUtil("BXComName", "保险公司", TYPE_BXCOMPANY, ""),
            new InsuDetailUtil("StartTime0", "交强险生效日期", TYPE_TIME, ""),
            new InsuDetailUtil("SYXPrice", "商业险", TYPE_SYX, ""),
            new InsuDetailUtil("StartTime", "商业险生效日期", TYPE_TIME, ""),
            new InsuDetailUtil("", "证件信息", TYPE_TITLE, ""),
            new InsuDetailUtil("", "证件照片", TYPE_PIC, "照片"),
            new InsuDetailUtil("", "业务员备注", TYPE_TITLE, ""),
            new InsuDetailUtil("Remark", "备注", TYPE_CONTEXT, ""),
    };
    /**
     * ITEM_GH is the IsGH row's index both here and in the shared list, because IsGH comes before
     * GHDate. ITEM_GHTIME is where GHDate is inserted, making the list 18 rows long.
     */
    public final int ITEM_GH = 7;
    public final int ITEM_GHTIME = 8;
    /**
     * Record id returned when the record is created; the remark, state and commercial-insurance
     * requests all send it as BxID.
     */
    String newBxId = "";

    // -------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_new_insu_new_insu, container, false);

        mListview = (ListView) view.findViewById(R.id.frag_sales_new_insu_detail_listview);
        mBtnRight = (Button) view.findViewById(R.id.frag_sales_new_insu_detail_btn);
        mBtnLeft = (Button) view.findViewById(R.id.frag_sales_new_insu_detail_left_btn);
        mBtnLeft.setVisibility(View.VISIBLE);
        mSwipView = (SwipeRefreshLayout) view.findViewById(R.id.frag_sales_new_insu_detail_swipeview);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh is disabled, so only code-driven setRefreshing calls show the spinner.
        mSwipView.setEnabled(false);

        // The adapter must exist before UpdataList registers its callback, because that callback
        // calls adapter.notifyDataSetChanged.
        setListview();
        UpdataList();
        setBottom();
    }

    /**
     * Template row; getMapData turns it into the mutable map the adapter shows. It is an inner
     * class because it reads mActivity.
     */
    public class InsuDetailUtil {

        public String mkey;
        public String mTitle;
        public int mType;
        public String mInfoKey;

        public InsuDetailUtil(String mkey, String mTitle, int mType, String infoKey) {
            this.mkey = mkey;
            this.mTitle = mTitle;
            this.mType = mType;
            mInfoKey = infoKey;
        }

        /**
         * Builds one row map with key, title, type and ACT_TYPE, plus a value for some rows. A
         * non-empty mInfoKey takes the value from mActivity.itemSet, or from
         * mActivity.mAotoDataMap when that string is empty. Example: for LPN with an empty itemSet
         * entry, the value comes from mAotoDataMap's LPN.
         */
        public Map<String, Object> getMapData() {

            final String KEY_TITLE = "title";
            final String KEY_TYPE = "type";
            final String KEY_VALUE = "value";
            final String KEY_KEY = "key";
            final String KEY_ACT_TYPE = "ACT_TYPE";

            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put(KEY_KEY, mkey);
            tempMap.put(KEY_TITLE, mTitle);
            tempMap.put(KEY_TYPE, mType);

            if (!mInfoKey.isEmpty())
                tempMap.put(KEY_VALUE, ComFunc.Obj2Str(mActivity.itemSet.get(mInfoKey)).isEmpty() ? mActivity.mAotoDataMap.get(mInfoKey) : ComFunc.Obj2Str(mActivity.itemSet.get(mInfoKey)));
            // These two overrides run after the lookup, so the SYXPrice row always starts empty
            // and the IsGH row always starts as "否", whatever the data maps hold.
            if (mkey.equals("SYXPrice"))
                tempMap.put(KEY_VALUE, "");
            if (mTitle.equals("是否过户车"))
                tempMap.put(KEY_VALUE, "否");

            // ACT_TYPE is 0 for section rows, 1 for the rows titled 车牌号, 车架号 and 车辆型号, and 2 for
            // every other row.
            if (mType == TYPE_TITLE)
                tempMap.put(KEY_ACT_TYPE, 0);
            else {
                switch (mTitle) {
                    case "车牌号":
                    case "车架号":
                    case "车辆型号":
                        tempMap.put(KEY_ACT_TYPE, 1);
                        break;
                    default:
                        tempMap.put(KEY_ACT_TYPE, 2);
                        break;
                }
            }
            return tempMap;
        }
    }

    public void setListview() {
        // An empty shared list means a fresh form, so it is built from the template. Otherwise the
        // user's earlier entries are kept and only the SYXPrice row is refreshed, since that value
        // depends on mActivity.mDataSyx, which is edited in another view.
        if (mActivity.mDataNewInsulList.isEmpty()) {
            for (InsuDetailUtil dataSet : InsuDetailDataList) {
                if (!dataSet.mkey.equals("GHDate"))
                    mActivity.mDataNewInsulList.add(dataSet.getMapData());
            }
        } else {

            for (Map<String, Object> aMap : mActivity.mDataNewInsulList) {
                if (aMap.get("key").equals("SYXPrice")) {
                    aMap.put("value", getSYXCheck());
                }
            }
        }

        if (mListview != null) {
            adapter = new AdpGeneral3Type(getActivity(), mActivity.mDataNewInsulList);
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 当前页listview点击事件
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The row's type is stored as an int and read back through its string form; a
                    // map without "type" would make parseInt throw.
                    onItemListener(Integer.parseInt(ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position).get("type"))), position);
                }
            });
        }
    }

    public void onItemListener(final int type, final int position) {

        // The photo row is matched by its title. It opens the image upload screen with the values
        // of rows 1 and 2, which are LPN and VIN in both the 17- and 18-row layouts.
        if (ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position).get("title")).equals("证件照片")) {

            Bundle bundle = new Bundle();
            bundle.putString("LPN", ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(1).get("value")));
            bundle.putString("VIN", ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(2).get("value")));
            bundle.putBoolean("ENABLE", true);
            bundle.putBoolean("ISSALES", true);

            ComActFun.nextAct4Flag(mActivity, ActImgUploadActivity.class, bundle, null);
        } else {
            final int ACT_TYPE_CONTEXT = 0;
            final int ACT_TYPE_NUM = 1;

            Bundle b = new Bundle();
            // ACT_NUM carries the row position out to the editor; the edit callback in UpdataList
            // gets a position and updates that row.
            b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position).get("title")));
            b.putString("ACT_VALUE", ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position).get("value")));
            b.putInt("ACT_NUM", position);
            switch (type) {
                case TYPE_CONTEXT:
                    // The row titled 车牌号 cannot be edited here; every other text row opens the
                    // text editor with request code 0.
                    if (!ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position).get("title")).equals("车牌号"))
                        ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, ACT_TYPE_CONTEXT, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case TYPE_NUM:
                    b.putString("ACT_LIMIT", "num");
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, ACT_TYPE_NUM, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                case TYPE_TIME:
                    final DlgDatePicker dataDlg = new DlgDatePicker(getActivity());
                    dataDlg.setTimeString(ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position).get("value")));
                    dataDlg.setRightListener(new SimpleFuncListener() {
                        @Override
                        public void run() {
                            mActivity.mDataNewInsulList.get(position).put("value", dataDlg.getDateStr());
                            // Start dates also get a " 0时起" suffix in "right", but only when a
                            // date was picked; clearing the date keeps any old suffix.
                            if (!dataDlg.getDateStr().isEmpty() && (mActivity.mDataNewInsulList.get(position).get("key").equals("StartTime0") || mActivity.mDataNewInsulList.get(position).get("key").equals("StartTime"))) {
                                mActivity.mDataNewInsulList.get(position).put("right", " 0时起");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dataDlg.show();
                    break;
                case TYPE_SYX:

                    // The commercial-insurance row switches the host to another view instead of
                    // editing a value here; setListview reads the result when the list is shown
                    // again.
                    mActivity.switchViewType(TYPE_SYX);
                    break;
                case TYPE_IS:
                    showSelDlg(position, new String[]{"否", "是"}, true);
                    break;
                case TYPE_BXCOMPANY:
                    // Request code 2 marks the insurance company picker; TYPE_TITLE and TYPE_PIC
                    // rows fall through with no action.
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralSelBXCompany.class, 2, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
            }
        }
    }

    /**
     * Writes the chosen string into the row. When isChange is true it then calls changeGHView,
     * which adds or removes the GHDate row to match the IsGH answer, before the adapter is
     * refreshed.
     */
    public void showSelDlg(final int position, final String[] strList, final boolean isChange) {
        DlgCheckList dlgCheckList = new DlgCheckList(getActivity());
        dlgCheckList.setItems(strList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.mDataNewInsulList.get(position).put("value", strList[which]);
                if (isChange) {
                    changeGHView();
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        dlgCheckList.show();
    }

    public void changeGHView() {
        // The list length tells whether GHDate is shown: 18 rows means it is there, 17 means it is
        // not. Example: choosing "是" on 17 rows inserts GHDate at index 8, and choosing "是" again
        // does nothing. Choosing "否" on 18 rows removes index 8.
        boolean isShow = ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(ITEM_GH).get("value")).equals("是");
        if (isShow) {
            if (mActivity.mDataNewInsulList.size() < InsuDetailDataList.length) {
                mActivity.mDataNewInsulList.add(ITEM_GHTIME, InsuDetailDataList[ITEM_GHTIME].getMapData());
            }
        } else {
            if (mActivity.mDataNewInsulList.size() == InsuDetailDataList.length)
                mActivity.mDataNewInsulList.remove(ITEM_GHTIME);
        }
    }

    /**
     * Registers with the activity the handler that receives edited values as a position and a
     * result string; the row is changed only when the new value differs from the old.
     */
    public void UpdataList() {

        mActivity.setOnActivityResultListener(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(final int position, final String resStr) {
                Map<String, Object> tempInsuMap = mActivity.mDataNewInsulList.get(position);
                if (!ComFunc.Obj2Str(tempInsuMap.get("value")).equals(ComFunc.Obj2Str(resStr))) {
                    // When mState is 8 and the edited row directly follows the section row titled
                    // 业务员备注 (the Remark row), a non-empty remark is sent to the server at once.
                    if (mActivity.mState == 8 && position > 0 && position < mActivity.mDataNewInsulList.size() && ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(position - 1).get("title")).equals("业务员备注") && !resStr.isEmpty()) {
                        updateRemark("Remark", resStr);
                    }

                    // If the stored type is not a number, type stays 0 (TYPE_TITLE), so no unit
                    // suffix is added.
                    int type = 0;
                    try {
                        type = Integer.parseInt(ComFunc.Obj2Str(tempInsuMap.get("type")));
                    } catch (NumberFormatException nfe) {
                    }

                    // Number and commercial-insurance rows show a "元" suffix only while they hold
                    // a value; clearing the value clears the suffix.
                    if (type == TYPE_NUM || type == TYPE_SYX)
                        tempInsuMap.put("right", resStr.isEmpty() ? "" : "元");

                    tempInsuMap.put("value", resStr);

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Both buttons ask for confirmation and then start the same chain through checkLPNEnable; the
     * only difference is mClickType. The left button saves, and the right one is relabelled to
     * submit.
     */
    public void setBottom() {
        if (mBtnLeft != null) {

            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickType = TYPE_SAVE;
                    new DlgTextSelcet(getActivity())
                            .setTitleText("新增保险")
                            .setBodyText("是否新增保险")
                            .setLeftButton("否", null)
                            .setRightButton("是", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    checkLPNEnable();
                                }
                            }).show();
                }
            });

        }

        if (mBtnRight != null) {
            mBtnRight.setText("提交");
            mBtnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickType = TYPE_SUBMIT;
                    new DlgTextSelcet(getActivity())
                            .setTitleText("新增保险")
                            .setBodyText("是否提交保险")
                            .setLeftButton("否", null)
                            .setRightButton("是", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    checkLPNEnable();
                                }
                            }).show();
                }
            });
        }
    }

    /**
     * Returns false when IsGH is empty, when IsGH is "是" and the GHDate row is empty, or when
     * BXComName, StartTime0 or StartTime is empty. Rows with no key are skipped. Example: IsGH "是"
     * with no date returns false, and IsGH "否" without a GHDate row passes.
     */
    private boolean checkUpdateEnable() {
        boolean isDate = false;
        for (Map<String, Object> tempSet : mActivity.mDataNewInsulList) {

            if (ComFunc.Obj2Str(tempSet.get("key")).isEmpty()) {
                continue;
            }

            if (!isDate && ComFunc.Obj2Str(tempSet.get("key")).equals("IsGH")) {
                if (!ComFunc.Obj2Str(tempSet.get("value")).isEmpty()) {
                    isDate = ComFunc.Obj2Str(tempSet.get("value")).equals("是");
                    continue;
                }
                return false;
            } else if (isDate && ComFunc.Obj2Str(tempSet.get("key")).equals("GHDate") && ComFunc.Obj2Str(tempSet.get("value")).isEmpty()) {
                return false;
            } else if (ComFunc.Obj2Str(tempSet.get("key")).equals("BXComName") && ComFunc.Obj2Str(tempSet.get("value")).isEmpty()) {
                return false;
            } else if ((ComFunc.Obj2Str(tempSet.get("key")).equals("StartTime0") || ComFunc.Obj2Str(tempSet.get("key")).equals("StartTime")) && ComFunc.Obj2Str(tempSet.get("value")).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * First step of the chain: it asks the snapshot API for the images stored under the current
     * LPN and VIN, and the response decides whether to go on.
     */
    private void checkLPNEnable() {
        final HashMap<String, String> postMap = new HashMap<>();
        postMap.put("LPN", ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(1).get("value")));
        postMap.put("VIN", ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(2).get("value")));

        HttpGetLPNPic httpAutoPic = new HttpGetLPNPic();
        httpAutoPic.setPostData("oalapp_GetBxImage2", postMap);
        try {
            URL url = new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API");
            httpAutoPic.execute(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    class HttpGetLPNPic extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipView.setRefreshing(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            final List<Map<String, Object>> picData = getXmlData();
            // Only a submit needs at least one image; a save, or a submit with images, goes on to
            // fetch the unit info.
            if (mClickType != TYPE_SAVE && picData.isEmpty()) {
                ComFunc.showTxtChkDlg(getActivity(), "新增保险", "车牌证件照片不能为空！");
            } else {
                updateInfo();
            }
        }
    }

    /**
     * Reply to the unit-info request. The form is checked only here, after the response arrives,
     * and the record is created from the unit's Name plus every keyed row.
     */
    private class GetBuInfoHttpData extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                if (ErrorCode == 0) {

                    Map<String, Object> BuInfoList = getXmlData();

                    if (!checkUpdateEnable()) {
                        ComFunc.showTxtChkDlg(getActivity(), "新增保险", "过户信息，日期或保险公司不能为空！");
                    } else {

                        mSwipView.setRefreshing(true);
                        final Map<String, String> postSet = new HashMap<>();

                        postSet.put("BUID", GlobalData.getUserData("UnitID"));//4S店ID
                        postSet.put("PUID", GlobalData.getUserData("UserID"));//业务员ID
                        postSet.put("PUName", ComFunc.Obj2Str(BuInfoList.get("Name")));//业务员名字
                        // These prices, the contact fields and IsPre are always sent as fixed
                        // zeros or empty strings; ModelID, CateID and Brand come from
                        // mActivity.mAotoDataMap.
                        postSet.put("JQXPrice", "0");
                        postSet.put("CCTax", "0");
                        postSet.put("TotalPrice", "0");
                        postSet.put("SSPrice", "0");
                        postSet.put("IsPre", "0");//否
                        postSet.put("PSContact", "");
                        postSet.put("PSTel", "");
                        postSet.put("PSAddr", ""); //上面几个为空的
                        postSet.put("ModelID", ComFunc.Obj2Str(mActivity.mAotoDataMap.get("ModelID")));
                        postSet.put("CateID", ComFunc.Obj2Str(mActivity.mAotoDataMap.get("CateID")));
                        postSet.put("Brand", ComFunc.Obj2Str(mActivity.mAotoDataMap.get("Brand")));

                        // tempLgh is 1 when IsGH is "否", so the loop covers 17 rows; otherwise it
                        // covers 18. Removing a leftover GHDate row first keeps the 17-row bound
                        // lined up with the list. Example: with "是", i runs from 0 to 17 and
                        // GHDate at index 8 is posted.
                        int tempLgh;
                        if (ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(ITEM_GH).get("value")).equals("否"))
                            tempLgh = 1;
                        else
                            tempLgh = 0;

                        if (tempLgh == 1 && mActivity.mDataNewInsulList.size() == InsuDetailDataList.length) {
                            mActivity.mDataNewInsulList.remove(ITEM_GHTIME);
                        }

                        for (int i = 0; i < InsuDetailDataList.length - tempLgh; i++) {
                            String tKey = ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(i).get("key"));
                            if (!tKey.isEmpty()) {
                                switch (tKey) {
                                    case "IsGH":
                                        if (!ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(i).get("value")).isEmpty()) {
                                            // IsGH is sent as "1" or "0", and SYXPrice is always
                                            // sent empty, because the commercial-insurance items
                                            // are stored later by HttpSetSYX.
                                            postSet.put(tKey, ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(i).get("value")).equals("是") ? "1" : "0");
                                        }
                                        break;
                                    case "SYXPrice":
                                        postSet.put(tKey, "");
                                        break;
                                    default:
                                        postSet.put(tKey, ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(i).get("value")));
                                        break;
                                }
                            }

                        }


                        HttpInfo httpInfo = new HttpInfo();
                        httpInfo.setPostData("oalapp_NewBx2", postSet);
                        try {
                            URL url = new URL(GlobalData.linkApiUrl() + "CenterInsurance/API");
                            httpInfo.execute(url);
                        } catch (MalformedURLException e) {
                            mSwipView.setRefreshing(false);

                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.showToast(mActivity, ErrorInfo);
                }
            }
        }
    }

    // 提交订单
    public class HttpInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (ErrorCode == 0) { // 新增或提交方案成功
                    newBxId = ComFunc.Obj2Str(getXmlData().get("BxID"));
                    // The last row is always Remark, whatever the list length, so a non-empty
                    // remark is sent once the id is known.
                    if (!ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(mActivity.mDataNewInsulList.size() - 1).get("value")).isEmpty()) {
                        updateRemark("Remark", ComFunc.Obj2Str(mActivity.mDataNewInsulList.get(mActivity.mDataNewInsulList.size() - 1).get("value")));
                    }
                    if (mClickType == TYPE_SUBMIT) {
                        changeBxState();
                    }
                    final HttpSetSYX httpAsync = new HttpSetSYX();
                    httpAsync.setPostData("oalapp_ModifySYXItem", new HashMap<String, String>());
                    try {
                        URL url = new URL(GlobalData.linkApiUrl() + "CenterInsurance/API");
                        httpAsync.execute(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The early return leaves the spinner running; HttpSetSYX stops it when the
                    // item upload ends.
                    return;

                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "新增保险", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(getActivity(), "新增保险", "新建保险失败");
            }
            mSwipView.setRefreshing(false);
        }
    }

    /**
     * Reply to the remark request: it stops the spinner and shows a dialog only when the request
     * went through but the server returned a non-zero ErrorCode.
     */
    public class updataRemarkInfo extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipView.setRefreshing(false);
            if (aBoolean && ErrorCode != 0) {
                ComFunc.showTxtChkDlg(mActivity, "保险询价", ErrorInfo);
            }

        }
    }

    /**
     * Sends one field for the record newBxId, so it depends on the id HttpInfo stored; the spinner
     * stays on until updataRemarkInfo replies or the URL fails to build.
     */
    public void updateRemark(final String key, final String value) {
        mSwipView.setRefreshing(true);
        final Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", newBxId);
        postSet.put(key, value);
        updataRemarkInfo httpInfo = new updataRemarkInfo();
        httpInfo.setPostData("oalapp_ChangeBxRemark", postSet);
        try {
            URL url = new URL(GlobalData.linkApiUrl() + "CenterInsurance/API");
            httpInfo.execute(url);
        } catch (MalformedURLException e) {
            mSwipView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Reply to the state change; it shows the server's error, or a retry hint when the request
     * itself failed.
     */
    class HttpSetState extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipView.setRefreshing(false);

            if (aBoolean) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(mActivity, "提交保单失败", ErrorInfo);
                }

            } else {
                ComFunc.showTxtChkDlg(mActivity, "提交保单失败", "尝试重新提交");
            }

        }
    }

    /**
     * Uploads the commercial-insurance items. On success it clears the shared list, so the next
     * setListview builds a fresh form, and switches the host to view 1.
     */
    class HttpSetSYX extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipView.setRefreshing(false);

            if (aBoolean) {
                mActivity.mDataNewInsulList.clear();
                mActivity.switchViewType(1);
            } else {
                ComFunc.showTxtChkDlg(mActivity, "新增保险", "上传商业险失败");
            }
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            for (Map<String, Object> tempSet : mActivity.mDataSyx) {
                Integer typeId = (Integer) tempSet.get("TypeID");
                if (typeId != null) {
                    mPostSet.clear();
                    mPostSet.put("BxID", newBxId);
                    mPostSet.put("TypeID", typeId + "");
                    mPostSet.put("Content", ComFunc.Obj2Str(tempSet.get("Content")));
                    String tPrice = ComFunc.Obj2Str(tempSet.get("Price"));
                    if (tPrice.isEmpty())
                        tPrice = "0.00";
                    mPostSet.put("Price", tPrice);
                    mPostSet.put("Remark", ComFunc.Obj2Str(tempSet.get("Remark")));
                    mPostSet.put("Valid", ComFunc.Obj2Str(tempSet.get("Valid")));
                    boolean res = super.doInBackground(params);
                    if (!res || ErrorCode != 0) {
                        return false;
                    }
                }
            }
            return true;
        }

    }


    /**
     * Entry point after the image check; the form is checked and the record created in
     * GetBuInfoHttpData once the unit info arrives.
     */
    public void updateInfo() {
        GetBuInfo();
    }

    /**
     * 获取部门信息
     */
    private void GetBuInfo() {
        try {
            final GetBuInfoHttpData httpData = new GetBuInfoHttpData();
            final Map<String, String> postSet = new HashMap<>();
            postSet.put("BUID", GlobalData.getUserData("UnitID"));

            httpData.setPostData("oalapp_GetBuInfo", postSet);
            httpData.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for a submit and sets the record newBxId to state "6" for the current user;
     * HttpSetState reports the outcome.
     */
    public void changeBxState() {
        final Map<String, String> mDelData = new HashMap<>();
        mDelData.put("BxID", newBxId);
        mDelData.put("UserID", GlobalData.getUserData("UserID"));
        mDelData.put("Remark", GlobalData.getUserData("Remark"));
        mDelData.put("State", "6");

        final HttpSetState httpMaintain = new HttpSetState();
        httpMaintain.setPostData("oalapp_ChangeBxState", mDelData);
        try {
            final URL url = new URL(GlobalData.linkApiUrl() + "CenterInsurance/API");
            httpMaintain.execute(url);
        } catch (MalformedURLException e) {
            mSwipView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Returns "已选择" as soon as any mDataSyx entry has Valid "1", and an empty string when none
     * does or when mDataSyx is null.
     */
    public String getSYXCheck() {
        if (mActivity.mDataSyx != null) {
            for (Map<String, Object> tempSet : mActivity.mDataSyx) {
                if (ComFunc.Obj2Str(tempSet.get("Valid")).equals("1")) {
                    return "已选择";
                }
            }
        }
        return "";
    }

    // Activity关联
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException if the host is any other activity; this must
        // run before onActivityCreated, which reads mActivity.
        mActivity = (ActSalesNewInsu) activity;
    }
}
