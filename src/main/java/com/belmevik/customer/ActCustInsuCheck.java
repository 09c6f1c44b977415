/*
 * Runs an insurance inquiry form as a list of key/value row maps, lets the user fill rows through
 * dialogs or sub-activities, and submits the result as a chain of HTTP requests. Row taps dispatch
 * on the row's key and pass the row position as ACT_NUM. onActivityResult reads ACT_NUM back to
 * know which row to update, so row positions must not shift while a sub-activity is open.
 * Submitting validates the rows, checks that plate photos exist, creates the record, uploads each
 * commercial-insurance item under the returned BxID, then sets the record's state to 6 and leaves.
 * The rows, the cached items, the plate/VIN pair and the new BxID are fields shared by these
 * steps.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpNew2Type;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ObjCache;
import com.belmevik.dialog.DlgCheckList;
import com.belmevik.dialog.DlgDatePicker;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActGeneralSelBXCompany;
import com.belmevik.general.ActGeneralSetLpn;
import com.belmevik.general.ActImgUploadActivity;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myauto.ActGetAutoBrand;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActCustInsuCheck extends AppCompatActivity {
    /**
     * Backing rows for the adapter. Each map holds key, title and type, and may also hold value,
     * ACT_HINT and subMap. Rows are inserted and removed below LPN and IsGH at runtime.
     */
    List<Map<String,Object>> mDataList = new LinkedList<>();
    /**
     * Commercial-insurance items edited in ActCustInsuCheckSYX. They are passed to and from that
     * screen through ObjCache, and HttpSetSYX later posts them one by one.
     */
    List<Map<String,Object>> mSYXData = new ArrayList<>();
    BaseAdapter mAdapter = null;
    SwipeRefreshLayout mSwipeView ;
    /**
     * Model identifiers filled by the plate or model pickers and sent with the new record. They
     * are kept as empty strings, never null.
     */
    String mBrand = "";
    String mCateId = "";
    String mModelId = "";

    /**
     * Row definitions turned into maps by setupListView. Their order here is the order on screen,
     * and the number is stored as type for the adapter.
     */
    ListUnit[] unitList = new ListUnit[]{
            new ListUnit("LPN","车牌号",1,null),
            new ListUnit("BXComName","保险公司",3,null),
            new ListUnit("SYXPrice","商业险",1,null),
    };

    /**
     * Request codes that onActivityResult switches on, so each must be distinct.
     */
    static final int RES_EDIT = 101;
    static final int RES_CO = 102;
    static final int RES_PIC = 103;
    static final int RES_LPN = 104;
    static final int RES_SYX = 105;
    static final int RES_MODEL = 106;



    /**
     * Opens the editor that matches the tapped row's key. Keys with no case here do nothing when
     * tapped.
     */
    AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // This local holds the row key, not its title, and the key alone picks the editor.
            String title = ComFunc.Obj2Str(mDataList.get(position).get("key"));
            switch (title){
                case "PSContact":case "PSTel":case "PSAddr":case "VIN":
                {
                    Bundle b = new Bundle();
                    b.putString("ACT_TITLE","设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                    b.putString("ACT_VALUE",ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    // The position goes out as ACT_NUM and comes back in the result, so the reply
                    // is written into the same row.
                    b.putInt("ACT_NUM",position);
                    ComActFun.nextAct4Res(ActCustInsuCheck.this, ActGeneralEditText.class,RES_EDIT,b);
                }
                break;
                case "LPN":
                {
                    Bundle b = new Bundle();
                    b.putString("ACT_TITLE","设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                    b.putString("ACT_VALUE",ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    b.putInt("ACT_NUM",position);
                    b.putBoolean("ACT_AUTO",true);
                    b.putBoolean("ACT_CHECK",true);
                    ComActFun.nextAct4Res(ActCustInsuCheck.this, ActGeneralSetLpn.class,RES_LPN,b);
                }
                    break;
                case "ModelInfo":
                {
                    Bundle b = new Bundle();
                    // The reply arrives under RES_MODEL with ACT_RES and the Brand, CateID and
                    // ModelID extras.
                    b.putString("backStr","selModel");
                    b.putInt("ACT_NUM",position);
                    ComActFun.nextAct4Res(ActCustInsuCheck.this, ActGetAutoBrand.class,RES_MODEL,b);
                }
                    break;
                case "IsGH":
                {
                    DlgCheckList alert = new DlgCheckList(ActCustInsuCheck.this);
                    // Index 0 is 否 and index 1 is 是. changeGHView receives the same index to drop
                    // or insert the GHDate row.
                    alert.setItems(new String[]{"否","是"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDataList.get(position).put("value",which == 0?"否":"是");
                            changeGHView(position,which);
                            if(mAdapter != null){mAdapter.notifyDataSetChanged();}
                        }
                    });
                    alert.show();
                }
                break;
                case "BXComName":
                {
                    Bundle b = new Bundle();
                    b.putString("ACT_TITLE","设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                    b.putInt("ACT_NUM",position);
                    ComActFun.nextAct4Res(ActCustInsuCheck.this, ActGeneralSelBXCompany.class,RES_CO,b);
                }
                    break;

                case "StartTime":case "StartTime0":case "GHDate":
                {
                    final DlgDatePicker dataDlg = new DlgDatePicker(ActCustInsuCheck.this);
                    // The picker opens on the row's current value and writes its date string back
                    // only when confirmed.
                    dataDlg.setTimeString(ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    dataDlg.setRightListener(new SimpleFuncListener() {
                        @Override
                        public void run() {
                            mDataList.get(position).put("value",dataDlg.getDateStr());
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    dataDlg.show();
                }
                break;
                case "NoNet_SYX":
                {
                    Bundle b = new Bundle();
                    b.putInt("ACT_NUM",position);
                    // The current items are placed in ObjCache before launch, and the RES_SYX
                    // branch reloads them from the same cache.
                    ObjCache.getInstance().saveObjecet(mSYXData);
                    ComActFun.nextAct4Res(ActCustInsuCheck.this, ActCustInsuCheckSYX.class,RES_SYX,b);
                }
                break;
                case "NoNet_PIC":
                {
                    String lpn = "";
                    String vin = "";
                    // Finds the first LPN row and reads a VIN only from the row right after it,
                    // which is where changeLPNView inserts it.
                    for(int i = 0;i <mDataList.size();i++){
                        if(ComFunc.Obj2Str(mDataList.get(i).get("key")).equals("LPN")){
                            lpn = ComFunc.Obj2Str(mDataList.get(i).get("value"));
                            if(ComFunc.Obj2Str(mDataList.get(i + 1).get("key")).equals("VIN")){
                                vin = ComFunc.Obj2Str(mDataList.get(i + 1).get("value"));
                            }
                            break;
                        }
                    }
                    // Example: an empty plate with no VIN row leaves both strings empty, so the
                    // dialog blocks the photo screen.
                    if(lpn.isEmpty()&& vin.isEmpty()){
                        ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "保险询价", "车牌号或车架号不能为空");
                    }else{
                        Bundle bundle = new Bundle();
                        String lpnStr = "";
                        String vinStr = "";
                        // This second scan takes LPN and VIN from any position, and the last match
                        // of each key wins.
                        for (int i = 0;i < mDataList.size();i ++){
                            Map<String,Object> singleMap = mDataList.get(i);
                            if (ComFunc.Obj2Str(singleMap.get("key")).equals("LPN")){
                                lpnStr = (ComFunc.Obj2Str(singleMap.get("value")));
                            }else if(ComFunc.Obj2Str(singleMap.get("key")).equals("VIN")){
                                vinStr = (ComFunc.Obj2Str(singleMap.get("value")));
                            }
                        }
                        bundle.putString("LPN",lpnStr);
                        bundle.putString("VIN",vinStr);
                        bundle.putBoolean("ENABLE",true);
                        ComActFun.nextAct4Res(ActCustInsuCheck.this, ActImgUploadActivity.class,RES_PIC,bundle);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_insu_check);

        // The swipe view must be looked up before any request runs, because the HTTP callbacks
        // toggle its spinner.
        setupTitleFrag();
        setupSwipe();
        setupListView();
        setupBottomView();
    }

    private void setupTitleFrag(){
        FragTitle tempFrag = FragTitle.newInstance("保险询价");
        tempFrag.setLeft(true,null,R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Asks for confirmation only when some row already holds input. Confirming clears
                // the rows and then leaves.
                if(onNewBxBack()){
                    ComFunc.showTxtSelDlg(ActCustInsuCheck.this, "温馨提示", "您还没有保存信息，确定退出？", "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            mDataList.clear();
                            backPrev();
                        }
                    });
                }else{backPrev();}
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_insu_check_flay_title,tempFrag);
    }

    private void setupSwipe(){
        mSwipeView = (SwipeRefreshLayout)findViewById(R.id.act_cust_insu_check_swipe);
        // The pull gesture is off, and the view serves only as the busy indicator for the requests
        // below.
        mSwipeView.setEnabled(false);
    }

    private void setupListView(){
        // Each ListUnit builds a fresh map, so rows can be edited in place without changing
        // unitList.
        for(ListUnit aUnit:unitList)
        {mDataList.add(aUnit.getMapData());}
        ListView listView = (ListView)findViewById(R.id.act_cust_insu_check_listview);

        mAdapter = new AdpNew2Type(this,mDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(listListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results leave the rows untouched.
        if(resultCode == Activity.RESULT_OK)
        {
            int pos = 0;
            String value = "";
            String modle = "";
            String modelid = "";
            String cateid = "";
            String brand = "";
            // Without an Intent every field keeps its default: position 0 and empty strings.
            if(data != null){
                pos = data.getIntExtra("ACT_NUM",0);
                value = data.getStringExtra("ACT_RES");
                modle = data.getStringExtra("ModelInfo");
                cateid = data.getStringExtra("CateID");
                modelid = data.getStringExtra("ModelID");
                brand = data.getStringExtra("Brand");
            }
            switch (requestCode)
            {
                // Plain text and insurer choices write ACT_RES into the row the request came from.
                case RES_EDIT:case RES_CO:
                    mDataList.get(pos).put("value",value);
                    break;
                case RES_PIC:
                    // Only marks the photo row as done. The photos themselves are not held by this
                    // screen.
                    for (Map<String, Object> aMap : mDataList) {
                        if (ComFunc.Obj2Str(aMap.get("key")).equals("NoNet_PIC")) {
                            aMap.put("title", "证件照片");
                            aMap.put("ACT_HINT", "已选择");
                            break;
                        }
                    }
                    break;
                // A plate result may also carry the model found for that plate, so the ModelInfo
                // row and the model ids are refreshed together.
                case RES_LPN:
                    changeLPNView(pos,value);
                    for (Map<String, Object> aMap : mDataList) {
                        if (ComFunc.Obj2Str(aMap.get("key")).equals("ModelInfo")) {
                            aMap.put("value",modle);
                            break;
                        }
                    }
                    mBrand = brand != null ?brand:"";
                    mCateId = cateid != null ?cateid:"";
                    mModelId =  modelid != null ?modelid:"";
                    break;
                case RES_SYX:
                    // Replaces the item list with whatever the SYX screen left in the cache.
                    mSYXData = (List<Map<String, Object>>)ObjCache.getInstance().loadObject();
                    mDataList.get(pos).put("ACT_HINT", "已选择");
                    break;
                case RES_MODEL:
                    mDataList.get(pos).put("value",value);
                    mBrand = brand != null ?brand:"";
                    mCateId = cateid != null ?cateid:"";
                    mModelId =  modelid != null ?modelid:"";
                    break;
            }
            // One refresh covers every branch above.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps a GHDate row right below IsGH only when the answer is 是. Index 0 removes that row if
     * present, and 1 inserts the row's subMap if the row is missing and a subMap exists. Checking
     * the next key first stops repeated picks from adding duplicates. The same map object is
     * reinserted, so a date entered earlier shows again.
     */
    private void changeGHView(int position, int value){
        if(value == 0){
            if(ComFunc.Obj2Str(mDataList.get(position + 1).get("key")).equals("GHDate")){
                mDataList.remove(position + 1);
            }
        }else{
            if(!ComFunc.Obj2Str(mDataList.get(position + 1).get("key")).equals("GHDate")){
                Map<String,Object> subMap = (Map<String,Object>)mDataList.get(position).get("subMap");
                if(subMap != null) mDataList.add(position + 1,subMap);
            }
        }
    }

    /**
     * The value NoLPN marks a new car without plates: the plate is cleared, the hint says so and
     * the VIN sub-row is inserted right below. Any other value is the plate itself: it is stored
     * and a VIN row below it is removed. Example: NoLPN at position 0 with rows LPN, BXComName
     * gives LPN, VIN, BXComName when LPN has a subMap.
     */
    private void changeLPNView(int position,String value){
        Map<String,Object> lpnMap = mDataList.get(position);
        if(value.equals("NoLPN")){
            lpnMap.put("ACT_HINT","新车未上牌");
            lpnMap.put("value","");
            if(!ComFunc.Obj2Str(mDataList.get(position + 1).get("key")).equals("VIN")){
                Map<String,Object> subMap = (Map<String,Object>)lpnMap.get("subMap");
                if(subMap != null) mDataList.add(position + 1,subMap);
            }
        }else{
            lpnMap.put("ACT_HINT","请输入车牌号");
            lpnMap.put("value",value);
            if(ComFunc.Obj2Str(mDataList.get(position + 1).get("key")).equals("VIN")){
                mDataList.remove(position + 1);
            }
        }
    }

    private void setupBottomView(){
        TextView bottomTv = (TextView)findViewById(R.id.act_cust_insu_check_tv_bottom);
        bottomTv.setOnClickListener(bottomListener);
    }

    /**
     * After the user confirms, validates locally first and starts the server chain through
     * checkLPNEnable only when validation passes.
     */
    View.OnClickListener bottomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ComFunc.showTxtSelDlg(ActCustInsuCheck.this, "保险询价", "是否新建保险", "取消", "确定", new SimpleFuncListener() {
                @Override
                public void run() {
                    if(!checkCreatEnable()){
                        ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "保险询价", "请资料填写完整");
                    }else{checkLPNEnable();
                        }
                }
            });
        }
    };

    /**
     * Returns false when a row outside the optional keys has an empty value, or when both plate
     * and VIN are empty. It also stores mFinLPN and mFinVIN, which checkLPNEnable sends, so it
     * must run first. Example: LPN filled and BXComName empty returns false from the default
     * branch.
     */
    private boolean checkCreatEnable(){
        boolean res = true;
        for(int i = 0;i <mDataList.size();i++){
            Map<String,Object> tempMap = mDataList.get(i);
            String key = ComFunc.Obj2Str(tempMap.get("key"));
            switch (key){
                // These keys are optional and skipped, and so are rows with an empty key.
                case "GHDate":
                case "":case "PSContact":case "PSTel":case "PSAddr":
                case "NoNet_SYX":case "NoNet_PIC":case "VIN":
                    break;
                case "LPN":
                    mFinLPN = ComFunc.Obj2Str(tempMap.get("value"));
                    // The row directly after LPN is read as the VIN only if its key is VIN, so when a
                    // VIN sub-row exists it must sit right below LPN.
                    mFinVIN = "";
                    if(ComFunc.Obj2Str(mDataList.get(i + 1).get("key")).equals("VIN")){
                        mFinVIN = ComFunc.Obj2Str(mDataList.get(i + 1).get("value"));
                    }
                    // A missing plate and a missing VIN end the scan at once.
                    if(mFinLPN.isEmpty() && mFinVIN.isEmpty()){
                        return false;
                    }
                    break;
                default:
                    // Once res is false it stays false. The loop goes on, so a later LPN row still
                    // sets the plate fields.
                    if(!res || ComFunc.Obj2Str(tempMap.get("value")).isEmpty())
                    {res =false;}

            }
        }
        return res;
    }

    /**
     * 查询该车牌号/车架号是否已有证件照片
     */
    private void checkLPNEnable(){
        // Sends the plate and VIN stored by checkCreatEnable together with the current user ID.
        Map<String,String> postMap = new HashMap<>();
        HttpCheckLPN httpAutoPic = new HttpCheckLPN();
        postMap.put("LPN",mFinLPN);
        postMap.put("VIN",mFinVIN);
        postMap.put("UserID",GlobalData.getUserData("UserID"));
        httpAutoPic.setPostData("oalapp_GetUserBxImage",postMap);
        try {
            httpAutoPic.execute(new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API"));
        }catch (MalformedURLException e) {
            e.printStackTrace();
            // Stops the spinner when the endpoint URL cannot be formed.
            mSwipeView.setRefreshing(false);
        }
    }
    
    /**
     * Describes one form row. mSubUnit is a dependent row kept inside the parent map as subMap,
     * and it appears on screen only when changeLPNView or changeGHView inserts it.
     */
    class ListUnit{
        String mTitle;
        String mKey;
        int mType;
        ListUnit mSubUnit;

        ListUnit(String key,String title,int type,ListUnit subUnit){
            mKey = key;
            mTitle = title;
            mType = type;
            mSubUnit = subUnit;
        }

        /**
         * Builds a new map on each call and builds the sub-unit map recursively. LPN starts with
         * the plate-entry hint and NoNet_SYX with 未选择.
         */
        public Map<String, Object> getMapData(){
            Map<String,Object> tempMap = new HashMap<>();
            tempMap.put("key",mKey);
            tempMap.put("title",mTitle);
            tempMap.put("type",mType);
            if(mSubUnit != null)
            {tempMap.put("subMap",mSubUnit.getMapData());}
            if(mKey.equals("LPN")){tempMap.put("ACT_HINT","请输入车牌号");}
            else if(mKey.equals("NoNet_SYX")){tempMap.put("ACT_HINT","未选择");}

            return tempMap;
        }
    }

    /**
     * Treats any returned item as proof that photos exist. An empty list stops the flow with a
     * dialog, and a non-empty one continues with updateNewBx.
     */
    class HttpCheckLPN extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            List<Map<String, Object>> picData = getXmlData();
            // A failed request also reaches this check, and whatever getXmlData holds then decides
            // the outcome.
            if(picData.isEmpty()){
                ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "保险询价", "车牌证件照片不能为空！");
            }else{
                updateNewBx();
            }
        }
    }

    String mFinLPN = "";
    String mFinVIN = "";

    /**
     * Fields the creation request always carries. Each is preset to an empty string, so a field
     * with no matching row still posts a value.
     */
    String[] mKey = {"VIN", "VEN", "RegisterDate", "CCTax", "JQXPrice", "TotalPrice", "SSPrice", "PSContact", "PSTel",
            "PSAddr", "SYXPrice"};

    /**
     * Builds the creation request from fixed flags, the model ids and every row except empty-key
     * and NoNet rows. Row values override the empty presets from mKey; for example, a SYXPrice row
     * holding 100 replaces the empty string.
     */
    private void updateNewBx(){
        Map<String,String> postSet = new HashMap<>();
        postSet.put("AUID",GlobalData.getUserData("UserID"));
        postSet.put("BUID","");
        postSet.put("PUID","");
        postSet.put("PUName","");
        postSet.put("ModelID",mModelId);
        postSet.put("CateID",mCateId);
        postSet.put("Brand",mBrand);
        postSet.put("IsPre","1");
        postSet.put("IsInquiry","1");



        for(String aMKey : mKey){postSet.put(aMKey,"");}
        for(Map<String, Object> aMap : mDataList){
            if(ComFunc.Obj2Str(aMap.get("key")).isEmpty() ||
                    ComFunc.Obj2Str(aMap.get("key")).contains("NoNet")){
                continue;
            }
            // IsGH is sent as 1 for 是 and 0 for any other text, and it is left out when empty.
            if(ComFunc.Obj2Str(aMap.get("key")).equals("IsGH")){
                if(!ComFunc.Obj2Str(aMap.get("value")).isEmpty()){
                    postSet.put(ComFunc.Obj2Str(aMap.get("key")),
                            ComFunc.Obj2Str(aMap.get("value")).equals("是")?"1":"0");
                }
            }else{
                postSet.put(ComFunc.Obj2Str(aMap.get("key")),ComFunc.Obj2Str(aMap.get("value")));
            }
        }

        HttpInfo httpInfo = new HttpInfo();
        httpInfo.setPostData( "oalapp_NewBx2",postSet);
        try {httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));}
        catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * The BxID returned by creation. HttpSetSYX and changePreInsuState both send it, so both run
     * only after HttpInfo succeeds.
     */
    String newBxId = "";

    /**
     * On success, reads BxID and starts the item upload. A server error shows ErrorInfo, and a
     * transport failure shows a generic message.
     */
    public class HttpInfo extends GetItemHttpData{
        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                if( ErrorCode == 0){
                    newBxId = ComFunc.Obj2Str(getXmlData().get("BxID"));
                    HttpSetSYX httpAsync = new HttpSetSYX();
                    // The empty map only sets the action name, because doInBackground refills
                    // mPostSet for each item.
                    httpAsync.setPostData("oalapp_ModifySYXItem", new HashMap<String, String>());
                    try {
                        httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                    } catch (MalformedURLException e) {e.printStackTrace();}
                }else{
                    ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "保险询价", ErrorInfo);
                }
            }else{
                ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "保险询价", "新建保险失败");
            }
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * Uploads the cached items under the new BxID and, when every upload succeeds, moves the
     * record on to the state change.
     */
    class HttpSetSYX extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            if(aBoolean){
                changePreInsuState("6");
            }else{
                ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "保险询价", "上传商业险失败");
            }
        }

        @Override
        protected Boolean doInBackground(URL... params){
            boolean res = false;
            for(Map<String, Object> tempSet:mSYXData){
                Integer typeId = (Integer)tempSet.get("TypeID");
                if(typeId == null)
                {continue;}
                // The shared post map is cleared for each item, so no field carries over from the
                // previous item.
                mPostSet.clear();
                mPostSet.put("BxID",newBxId);
                mPostSet.put("TypeID",""+typeId);
                mPostSet.put("Content",ComFunc.Obj2Str(tempSet.get("Content")));
                String tPrice = ComFunc.Obj2Str(tempSet.get("Price"));
                // A blank price is sent as 0.00.
                if(tPrice.isEmpty())
                {tPrice = "0.00";}
                mPostSet.put("Price",tPrice);
                mPostSet.put("Remark",ComFunc.Obj2Str(tempSet.get("Remark")));
                mPostSet.put("Valid",ComFunc.Obj2Str(tempSet.get("Valid")));

                res = super.doInBackground(params);
                if(!res || ErrorCode != 0)
                {return false;}
            }
            return true;
        }
    }

    /**
     * Moves the new record to the given state, and the only caller passes 6. A malformed URL is
     * only logged, so the screen stays open.
     */
    private void changePreInsuState(String state){
        try{
            PostEventHttpData postEventHttpData =new PostEventHttpData();
            Map<String,String> postSet = new HashMap<>();
            postSet.put("BxID",newBxId);
            postSet.put("UserID",GlobalData.getUserData("UserID"));
            postSet.put("State",state);
            postSet.put("Remark","");
            postEventHttpData.setPostData("oalapp_ChangeBxState",postSet);
            postEventHttpData.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        }catch (MalformedURLException e) {e.printStackTrace();}
    }

    /**
     * Leaves the screen only when the state change succeeds, and otherwise shows the server's
     * message.
     */
    class PostEventHttpData extends GetItemHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean && ErrorCode == 0){
                backPrev();
            }else{
                ComFunc.showTxtChkDlg(ActCustInsuCheck.this, "询价详情", ErrorInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(onNewBxBack()){
            ComFunc.showTxtSelDlg(ActCustInsuCheck.this, "温馨提示", "您还没有保存信息，确定退出？", "取消", "确定", new SimpleFuncListener() {
                @Override
                public void run() {
                    mDataList.clear();
                    backPrev();
                }
            });
        }else{backPrev();}
    }

    private void backPrev(){
        ComActFun.backAct4Flag(this);
    }

    /**
     * True when any row has a value, or when the plate row is marked as a new car without plates.
     * That row's value is empty but it still counts as input.
     */
    private Boolean onNewBxBack(){
        Boolean b = false;
        for(Map<String, Object> map :mDataList){
            if(!ComFunc.Obj2Str(map.get("value")).isEmpty() ||
                    ComFunc.Obj2Str(map.get("ACT_HINT")).equals("新车未上牌")){
                b = true;
                break;
            }
        }
        return b;
    }
}
