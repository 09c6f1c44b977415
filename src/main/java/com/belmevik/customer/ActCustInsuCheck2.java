/*
 * Runs a form for a new insurance inquiry: a list of plate, insurer and commercial-insurance rows,
 * a remark box and a submit button. revcIntent seeds fields from the launching intent, and
 * setupListView turns unitList into the row maps that mDataList shares with the adapter. Row taps
 * open picker screens, and onActivityResult writes their results back into those maps. Submitting
 * checks the rows, then HttpInfo creates the record or ModifyHttpInfo updates it, and on success
 * either one chains HttpSetSYX, which posts each commercial-insurance item and then opens the
 * image upload screen. The insurer choices come from a serialized list cached in the user entity,
 * which is fetched when absent.
 */
package com.belmevik.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.adapter.AdpNew2Type;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.PopListSel;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralSetLpn;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.httpInterface.GetBxComList;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myauto.ActGetAutoBrand;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增询价
 */
public class ActCustInsuCheck2 extends BaseActivity {
    SwipeRefreshLayout mSwipeView;
    /**
     * Row maps shown by AdpNew2Type; each holds key, title and type, and may also hold value, code
     * and ACT_HINT. Submission reads the plate from index 0 and the insurer code from index 1.
     */
    List<Map<String,Object>> mDataList=new ArrayList<>();
    /**
     * Commercial-insurance items, each a map with TypeID, Content, Price, Remark and Valid. The
     * list goes to the picker and back through ObjCache, and HttpSetSYX posts its items one by
     * one.
     */
    List<Map<String, Object>> mSYXData = new ArrayList<>();

    BaseAdapter mAdapter=null;
    private EditText cus_insu_remark;
    /**
     * The edit box text is copied in only when a request is built, and that copy is what
     * onSaveInstanceState keeps.
     */
    String remark=""; //从有数据跳转回来 原地修改时使用原保险单备注
    /**
     * mBxComName and mSYXSelect are filled by checkCreatEnable from the insurer value and the
     * commercial-insurance hint; mBxCode is the incoming insurer code that getMapData uses to
     * prefill the insurer row.
     */
    String mBxComName="";
    String mBxCode="";
    String mSYXSelect="";
    /**
     * Launch source; the value ActCar makes revcIntent load an earlier inquiry instead of building
     * empty rows.
     */
    String from="";
    /**
     * Read only when building the bundle for the upload screen.
     */
    private String OldBxID="";//原保单号

    /**
     * Plate from the intent; getMapData uses it to prefill the LPN row.
     */
    private String mLpn="";
    /**
     * Stays false while the first async fetch is pending, so a tap on the insurer row does not
     * start a second fetch; an IOException on the cached string also leaves it false.
     */
    private Boolean isFinshBX=false;//标记是否拿到保险公司列表数据
    /**
     * Insurer maps with Name and Code; index i matches popList[i] and the id passed to the picker
     * callback.
     */
    List<Map<String, Object>> mPopData;
    PopListSel.PopListUnit[] popList=null;
    /**
     * Index of the insurer row, stored when the picker opens so its callback knows which map to
     * update.
     */
    int mPosition;

    /**
     * Request codes for the picker screens. onActivityResult branches on them, and RES_MODEL falls
     * to the default branch, which only refreshes the list.
     */
    static final int RES_EDIT=101;
    static final int RES_CO=102;
    static final int RES_PIC=103;
    static final int RES_LPN=104;
    static final int RES_SYX=105;
    static final int RES_MODEL=106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_cust_insu_check);
        // Must run before setupListView, because building rows reads mLpn and mBxCode, and a list
        // loaded from the intent skips building entirely.
        revcIntent();

        cus_insu_remark = (EditText) findViewById(R.id.cus_insu_check_remark);
        // A remark kept in a saved state replaces the one taken from the intent.
        if (savedInstanceState != null) {
            remark = savedInstanceState.getString("remark","");
            cus_insu_remark.setText(remark != "" ? remark : "");
        }
        cus_insu_remark.setText(remark);

        setupTitleFrag();
        setupSwipe();

        setupListView();

        setupBottomView();

        getBxComList();//获取保险公司列表
    }
    //获取保险公司列表
    private void getBxComList(){
        UserEntity userEntity= SharedPreUtil.getInstance().getUser();
        String bxList=userEntity.getBxComList();
        if (bxList!=null){
            try {
                mPopData= SerializableUtil.string2List(bxList);//反序列化字符串获取列表数据
                if(mPopData!=null){
                    setPopList();
                }
                // Reached only after parsing succeeds, so a cached string that throws IOException
                // leaves isFinshBX false, and later taps show the waiting toast instead of
                // fetching again.
                isFinshBX=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            GetBxComList.getBxComListAsyc(new SimpleFuncListener() {
                @Override
                public void run() {
                    // Set before parsing, so even a missing or unreadable list lets the next
                    // insurer-row tap fetch again.
                    isFinshBX=true;
                    UserEntity userEntity = SharedPreUtil.getInstance().getUser();
                    String bxList=userEntity.getBxComList();
                    if(bxList!=null){
                        try {
                            mPopData = SerializableUtil.string2List(bxList);//反序列化字符串获取列表数据
                            if (mPopData != null) {
                                setPopList();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }
    //保险公司加载数据后
    private void setPopList() {
        // One black entry per insurer, labelled with its Name field and kept in the same order as
        // mPopData.
        popList = new PopListSel.PopListUnit[mPopData.size()];
        for (int i = 0; i < mPopData.size(); i++) {
            popList[i] = new PopListSel.PopListUnit(R.color.color_black, ComFunc.Obj2Str(mPopData.get(i).get("Name")));
        }
    }
    //获取从前几页传来的数据
    private void revcIntent(){
        Bundle bundle=getIntent().getExtras();
        if(bundle != null){
            mBxCode = bundle.getString("bxCode","");
            from=bundle.getString("fromSource","");
            mLpn=bundle.getString("lpn","");
            // Replaces mDataList wholesale, so setupListView skips building rows, and mBxCode is
            // then taken from row 1 of the loaded rows.
            if(from.equals("ActCar")){//如果是从已有询价进入，则获取原有询价信息
                mSYXData = (List<Map<String, Object>>) bundle.getSerializable("mSYXData");
                mDataList = (List<Map<String, Object>>) bundle.getSerializable("mInsuData");
                mBxCode=ComFunc.Obj2Str(mDataList.get(1).get("code"));
                remark=bundle.getString("remark","");
                OldBxID = bundle.getString("OldBxID","");
            }
        }
    }

    /**
     * setup TitleFrag
     *
     */
    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("新增询价");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Same exit rule as onBackPressed: a confirmation dialog when a
                // commercial-insurance hint is set, otherwise a direct return.
                if (onNewBxBack()){
                    ComFunc.showTxtSelDlg(ActCustInsuCheck2.this, "温馨提示", "您还没有保存信息，确定退出？", "取消", "确定",new SimpleFuncListener() {
                        @Override
                        public void run() {
                            mDataList.clear();//清空map
                            backPrev();
                        }
                    });
                }else {
                    backPrev();
                }
            }
        });
        ComFunc.setupFragment(this, R.id.act_cust_insu_check_flay_title, tempFrag);
    }

    /**
     * setup SwipeView
     *
     */
    private void setupSwipe() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_cust_insu_check_swipe);
        // Pull-to-refresh is disabled; the layout serves only as the busy spinner that the request
        // classes switch on and off.
        mSwipeView.setEnabled(false);
    }

    /**
     * setup ListView
     *
     */
    private void setupListView() {

        // Rows are built only when none came from the intent. Units with an empty title are
        // dropped when no insurer code was passed, but every entry in unitList has a title, so all
        // three rows are built.
        if (mDataList.isEmpty()) {//列表为空时
            for (ListUnit aUnit : unitList) {
                if (mBxCode.isEmpty() && aUnit.mTitle.isEmpty()) {
                    continue;//跳过当前循环
                }
                mDataList.add(aUnit.getMapData());
            }
        }
        ListView listView = (ListView) findViewById(R.id.act_cust_insu_check_listview);
        // The adapter holds this same list object, so later changes to mDataList show after
        // notifyDataSetChanged.
        mAdapter = new AdpNew2Type(ActCustInsuCheck2.this, mDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listListener);
    }

    /**
     * LPN切换回调
     *
     * @param position
     * @param lpn
     */
    private void changeLPNView(int position, String lpn) {
        Map<String, Object> lpnMap = mDataList.get(position);//获取车牌号信息
        // The value NoLPN marks a new car without a plate: the row shows a hint and keeps an empty
        // value, which checkCreatEnable accepts because of that hint.
        if (lpn.equals("NoLPN")) {
            lpnMap.put("ACT_HINT", "新车未上牌");
            lpnMap.put("value", "");
            // Inserts the VIN row stored under subMap right after the plate row, and only when it
            // is not already there. getMapData never sets subMap, so this applies only to maps
            // that already carry one. Reading position + 1 assumes a row follows the plate row.
            if (!ComFunc.Obj2Str(mDataList.get(position + 1).get("key")).equals("VIN")) {//判断下一项不是VIN，补充车架号成员项
                Map<String, Object> subMap = (Map<String, Object>) lpnMap.get("subMap");
                if (subMap != null) {
                    mDataList.add(position + 1, subMap);
                }
            }
        } else {
            lpnMap.put("ACT_HINT", "请输入车牌号");
            lpnMap.put("value", lpn);
            // Switching back to a real plate removes that VIN row again, so at most one VIN row
            // follows the plate.
            if (ComFunc.Obj2Str(mDataList.get(position + 1).get("key")).equals("VIN")) {//判断下一项是VIN，则删除车架号成员项
                mDataList.remove(position + 1);
            }
        }
    }

    /**
     * setup listView button
     *
     */
    private void setupBottomView() {
        Button bottomTv = (Button) findViewById(R.id.act_cust_insu_check_tv_bottom);
        bottomTv.setOnClickListener(bottomListener);
    }
    /**
     * 验证保单新建条件
     * 不完整时非法
     *
     */
    private boolean checkCreatEnable() {
        // Walks the rows in list order and stops at the first failure, which shows one dialog. For
        // example, an empty plate with the hint 请输入车牌号 fails, while an empty plate with the hint
        // 新车未上牌 passes. The SYXPrice row passes only once its ACT_HINT is non-empty, which happens
        // only after the picker returns. Reaching the end returns true.
        boolean res = true;
        for (int i = 0; i < mDataList.size(); i++) {
            Map<String, Object> tempMap = mDataList.get(i);
            String key = ComFunc.Obj2Str(tempMap.get("key"));
            // These locals shadow the field mLpn, so validation leaves the field untouched.
            String mLpn,lpnActHint;
            switch (key) {
                case "LPN":
                    mLpn = ComFunc.Obj2Str(tempMap.get("value"));
                    lpnActHint = ComFunc.Obj2Str(tempMap.get("ACT_HINT"));
                    if (TextUtils.isEmpty(mLpn)&&!TextUtils.equals(lpnActHint,"新车未上牌")) {
                        ComFunc.showTxtChkDlg(this, "新增询价", "请先选择车牌号");
                        return false;
                    }
                    break;
                case "BXComName":
                    mBxComName = ComFunc.Obj2Str(tempMap.get("value"));
                    if (mBxComName.isEmpty()) {
                        ComFunc.showTxtChkDlg(this, "新增询价", "请先选择保险公司");
                        return false;
                    }
                    break;
                case "SYXPrice":
                    mSYXSelect=ComFunc.Obj2Str(tempMap.get("ACT_HINT"));
                    if(mSYXSelect.isEmpty()){
                        ComFunc.showTxtChkDlg(this, "新增询价", "请先选择商业险");
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return res;
    }
    //修改已创建的询价信息，已有保单号传给BxId
    private void modifyBx(){
        // Updates the record created earlier on this screen, keyed by newBxId, with the current
        // insurer code, plate and remark; ModifyHttpInfo then posts the commercial items again.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxId", newBxId);
        // Indexes 1 and 0 rely on the insurer and plate rows staying at those positions.
        postSet.put("BXComCode", "" + ComFunc.Obj2Str(mDataList.get(1).get("code")));
        postSet.put("LPN", "" + ComFunc.Obj2Str(mDataList.get(0).get("value")));
        remark =  cus_insu_remark.getText().toString();
        postSet.put("Remark", remark);
        ModifyHttpInfo httpInfo = new ModifyHttpInfo();
        httpInfo.setPostData("oalapp_ModifyBxByAU3", postSet);
        try {
            // Only a malformed base URL fails here; the spinner is turned off because no request
            // runs.
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }
    /**
     * 新建保险单提交
     */
    private void updateNewBx() {
        // Creates the record for the current user with IsInquiry set to 1. HttpInfo stores the
        // returned BxID in newBxId, which turns the next submit into a modify.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("BXComCode", "" + ComFunc.Obj2Str(mDataList.get(1).get("code")));
        postSet.put("LPN", "" + ComFunc.Obj2Str(mDataList.get(0).get("value")));
        postSet.put("IsInquiry","1");
        remark =  cus_insu_remark.getText().toString();
        postSet.put("Remark",remark);
        HttpInfo httpInfo = new HttpInfo();
        httpInfo.setPostData("oalapp_CreateBxByAU3", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Asks for confirmation only when the commercial-insurance row carries a hint; confirming
        // clears the rows before leaving.
        if (onNewBxBack()) {
            ComFunc.showTxtSelDlg(this, "温馨提示", "您还没有保存信息，确定退出？", "取消", "确定", new SimpleFuncListener() {
                @Override
                public void run() {
                    mDataList.clear();//清空map
                    backPrev();
                }
            });
        } else {
            backPrev();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the remark last read from the edit box when a request was built, not any text
        // typed after that.
        outState.putString("remark", remark);
    }

    @Override
    protected void onDestroy() {
        remark = "";
        newBxId = "";
        super.onDestroy();
    }

    /**
     * Empty until a create succeeds. A non-empty value makes the submit button call modifyBx, and
     * the value is sent as BxID with every commercial item and passed to the upload screen.
     */
    String newBxId = "";

    /**
     * 回调
     * get edit&coname, get coname
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Without an intent, pos stays 0 and the strings stay empty,
        // so an edit or insurer result would update row 0.
        if (resultCode == RESULT_OK) {
            int pos = 0;
            String value = "";
            String modle="";
            String bxComName="";
            if(data!= null) {
                pos = data.getIntExtra("ACT_NUM", 0);
                value= data.getStringExtra("ACT_RES");
                modle= data.getStringExtra("ModelInfo");
                bxComName= data.getStringExtra("ACT_CODE");
            }
            switch (requestCode) {
                case RES_LPN: //lpn
                    // The plate picker also returns ModelInfo, which is copied into the first row
                    // keyed ModelInfo, if any row has that key.
                    changeLPNView(pos, value);
                    for(Map<String,Object> aMap: mDataList){
                        if(ComFunc.Obj2Str(aMap.get("key")).equals("ModelInfo")){
                            aMap.put("value",modle);
                            break;
                        }
                    }
                    break;
                case RES_SYX://商业险
                    // Takes back the list the picker left in ObjCache, which the SYXPrice tap had
                    // filled, and marks the row as chosen for both validation and the back-button
                    // check.
                    mSYXData = (List<Map<String, Object>>) ObjCache.getInstance().loadObject();
                    mDataList.get(pos).put("ACT_HINT","已选择");
                    break;
                case RES_EDIT:
                case RES_CO:
                    // Editors and the insurer picker return the display text in ACT_RES and the
                    // code in ACT_CODE.
                    mDataList.get(pos).put("value", value);//设置newList的值
                    mDataList.get(pos).put("code", bxComName);
                    break;
                case RES_PIC://返回新建保单页
                    // When the upload screen reports OK, this screen closes as well.
                    finish();
                    break;
                default:
                    break;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row templates in display order; this order puts the plate at index 0 and the insurer at
     * index 1, as submission expects.
     */
    ListUnit[] unitList = new ListUnit[]{
            new ListUnit("LPN", "车牌号" ,1),
            new ListUnit("BXComName", "保险公司" ,1),
            new ListUnit("SYXPrice","商业险",1)
    };

    /**
     * ListView item click listener
     *
     */
    AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Branches on the row key, not its position, so inserted rows such as VIN fall to the
            // default branch and do nothing.
            String title = ComFunc.Obj2Str(mDataList.get(position).get("key"));
            switch (title) {
                case "ModelInfo":
                    Bundle b = new Bundle();
                    b.putString("backStr","selModel");
                    b.putInt("ACT_NUM", position);
                    ComActFun.nextAct4Res(ActCustInsuCheck2.this, ActGetAutoBrand.class, RES_MODEL, b);
                    break;
                case "LPN":
                    // The plate picker is not opened offline.
                    if (!NetUtils.isConnected(ActCustInsuCheck2.this)) {
                        ToastUtil.showToast(ActCustInsuCheck2.this, mNoNetwork);
                        return;
                    }
                    b = new Bundle();
                    b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                    b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    b.putInt("ACT_NUM", position);
                    b.putBoolean("ACT_AUTO", true);
                    b.putBoolean("ACT_CHECK", true);
                    ComActFun.nextAct4Res(ActCustInsuCheck2.this, ActGeneralSetLpn.class, RES_LPN, b);
                    break;
                case "BXComName":
                    // Opens the picker once the insurer list is parsed. Otherwise it fetches again
                    // only when the last fetch has finished: offline shows the failure toast, and
                    // a pending fetch shows the waiting toast.
                    if (mPopData != null) {
                        showPop();//弹出列表
                        mPosition = position;
                    } else {
                        if (NetUtils.isConnected(ActCustInsuCheck2.this)) {
                            if (isFinshBX) {
                                getBxComList();
                            } else {
                                ToastUtil.showToast(ActCustInsuCheck2.this, "获取中...!");
                            }
                        } else {
                            ToastUtil.showToast(ActCustInsuCheck2.this, "获取保险公司失败!");
                        }
                    }
                    break;
                case "SYXPrice":
                    b = new Bundle();
                    b.putInt("ACT_NUM", position);
                    // ObjCache carries the list to the picker, and onActivityResult loads the
                    // edited list back from the same cache.
                    ObjCache.getInstance().saveObjecet(mSYXData);
                    ComActFun.nextAct4Res(ActCustInsuCheck2.this, ActCustInsuCheckSYX.class, RES_SYX, b);
                    break;
                default:
                    break;
            }
        }
    };
    View.OnClickListener bottomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An offline tap only shows a toast. Otherwise a passing check chooses modify when a
            // record was already created on this screen, so submitting again after coming back
            // from the upload screen without OK does not create a second record.
            if (!NetUtils.isConnected(ActCustInsuCheck2.this)) {
                ToastUtil.showToast(ActCustInsuCheck2.this, mNoNetwork);
            }
            else if(checkCreatEnable()) {
                if(!newBxId.equals("")) {
                    modifyBx();
                }else{
                    updateNewBx();//提交保险单信息
                }

            }
        }
    };
    /**
     * 创建保险单的返回结果类
     *
     */
    public class HttpInfo extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            // The spinner runs only while the create request is pending and is turned off before
            // the commercial items are posted.
            mSwipeView.setRefreshing(true);
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // A zero ErrorCode means the record exists. Its BxID is kept before the items
                    // are posted, because every item and the upload screen need it.
                    newBxId = ComFunc.Obj2Str(getXmlData().get("BxID"));
                    HttpSetSYX httpAsync = new HttpSetSYX();
                    // The post set starts empty because HttpSetSYX fills it for each item in
                    // doInBackground.
                    httpAsync.setPostData("oalapp_ModifySYXItem", new HashMap<>());
                    try {
                        httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A server-side error shows ErrorInfo; a false result means the request itself
                    // failed.
                    ComFunc.showTxtChkDlg(ActCustInsuCheck2.this, "新增询价", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(ActCustInsuCheck2.this, "新增询价", "新建保险失败");
            }
        }
    }
    /**
     * Handles the update response the same way HttpInfo handles a create, except that newBxId is
     * left unchanged and the spinner is turned off only after the follow-up request has started.
     */
    public class ModifyHttpInfo extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (ErrorCode == 0) {
                    HttpSetSYX httpAsync = new HttpSetSYX();
                    httpAsync.setPostData("oalapp_ModifySYXItem", new HashMap<>());
                    try {
                        httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                } else {
                    ComFunc.showTxtChkDlg(ActCustInsuCheck2.this, "新增询价", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(ActCustInsuCheck2.this, "新增询价", "新建保险失败");
            }
            mSwipeView.setRefreshing(false);
        }
    }
    /**
     * ListUnit view
     *
     */
    class ListUnit {
        /**
         * mType is copied into each row map as type.
         */
        public String mKey, mTitle;
        public int mType;

        ListUnit(String key, String title, int type) {
            mKey = key;
            mTitle = title;
            mType = type;
        }

        /**
         * Builds a new row map on each call. An insurer row is prefilled from mBxCode through
         * BxComUtil, a plate row gets mLpn or an input hint, and an empty title adds the preInsu
         * marker.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("key", mKey);
            tempMap.put("title", mTitle);
            tempMap.put("type", mType);
            if (mTitle.isEmpty()) {
                tempMap.put("preInsu", "yes");
            }
            if (mTitle.equals("保险公司") && !mBxCode.isEmpty()) {
                tempMap.put("value", BxComUtil.getBxComName(mBxCode));
                tempMap.put("code", mBxCode);
            }
            //自动获取车牌号
            if (mKey.equals("LPN")) {
                if (!mLpn.isEmpty()) {
                    tempMap.put("value", mLpn);
                } else {
                    tempMap.put("ACT_HINT", "请输入车牌号");
                }

            } else if (mKey.equals("NoNet_SYX")) {
                tempMap.put("ACT_HINT", "未选择");
            }

            return tempMap;
        }
    }

    //弹出页选择保险公司
    private void showPop() {
        // popList must be built from the same mPopData, since the touched id indexes mPopData
        // directly; for example, touching id 2 stores the Name and Code of mPopData.get(2) into
        // the row at mPosition.
        List<Map<String,Object>> mapList=new ArrayList<>();
        for(int i=0;i<popList.length;i++){
            PopListSel.PopListUnit aUnit=popList[i];
            mapList.add(aUnit.getMapData());
        }
        PopListSel popListSel = new PopListSel(ActCustInsuCheck2.this,mapList , new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                mDataList.get(mPosition).put("value", ComFunc.Obj2Str(mPopData.get(id).get("Name")));
                mDataList.get(mPosition).put("code", ComFunc.Obj2Str(mPopData.get(id).get("Code")));
                mAdapter.notifyDataSetChanged();
            }
        }, new SimpleFuncListener() {
            @Override
            public void run() {

            }
        });
        popListSel.showAsBottom();
    }

    //商业险
    class HttpSetSYX extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Reports the result of the whole item loop. On success it opens the upload screen
            // with the new id, the earlier id and the plate, which is found by key rather than by
            // index.
            mSwipeView.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    Bundle bundle = new Bundle();
                    //进入图片上传页
                    bundle.putBoolean("ISSALES", false);
                    bundle.putBoolean("ENABLE", true);
                    bundle.putString("BxID", newBxId);
                    bundle.putString("OldBxID", OldBxID);
                    bundle.putInt("state",0);
                    String lpn = "";
                    for (Map<String, Object> aMap : mDataList) {
                        if (ComFunc.Obj2Str(aMap.get("key")).equals("LPN")) {
                            lpn = ComFunc.Obj2Str(aMap.get("value"));
                            break;
                        }
                    }
                    bundle.putString("LPN", lpn);
                    ComActFun.nextAct4Res(ActCustInsuCheck2.this, ActImgUploadActivity2.class, RES_PIC, bundle);
                } else {
                    ComFunc.showTxtChkDlg(ActCustInsuCheck2.this, "新增询价", ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(ActCustInsuCheck2.this, "新增询价", "上传商业险失败");
            }
        }

        @Override
        protected Boolean doInBackground(URL... params) {
            // Sends one request per item through the base doInBackground, refilling the inherited
            // mPostSet each time, and returns false at the first failure, so later items are not
            // sent. Items without a TypeID are skipped, and an empty list sends nothing and
            // returns true.
            for (Map<String, Object> tempSet : mSYXData) {
                String tempTypeID = ComFunc.Obj2Str(tempSet.get("TypeID"));
                if (TextUtils.isEmpty(tempTypeID)) {
                    continue;
                }
                // TypeID is passed through Obj2Int and back to text before it is posted.
                Integer typeId = ComFunc.Obj2Int(tempTypeID);
                mPostSet.clear();
                mPostSet.put("BxID", newBxId);
                mPostSet.put("TypeID", "" + typeId);
                mPostSet.put("Content", ComFunc.Obj2Str(tempSet.get("Content")));
                String tPrice=ComFunc.Obj2Str(tempSet.get("Price"));
                // An empty price is sent as 0.00.
                if(tPrice.isEmpty()){
                    tPrice="0.00";
                }

                mPostSet.put("Price",tPrice);
                mPostSet.put("Remark", ComFunc.Obj2Str(tempSet.get("Remark")));
                mPostSet.put("Valid", ComFunc.Obj2Str(tempSet.get("Valid")));
                boolean res=super.doInBackground(params);
                if(!res||ErrorCode!=0){
                    return false;
                }
            }
            return  true;
        }
    }
    //新增询价点击返回时判断是否选择了保险
    private Boolean onNewBxBack(){
        // Returns true once the row titled 商业险 has any hint. Rows built here get no such hint
        // until the picker returns, so an untouched form closes without a prompt.
        for(Map<String, Object> map:mDataList){
            if(ComFunc.Obj2Str(map.get("title")).equals("商业险")){
                if(!ComFunc.Obj2Str(map.get("ACT_HINT")).isEmpty()){
                    return true;
                }
            }
        }
         return false;
    }
    /**
     * 返回上一页
     */
    private void backPrev() {
        // Every exit path of this screen goes through ComActFun.backAct4Flag.
        ComActFun.backAct4Flag(this);
    }
}
