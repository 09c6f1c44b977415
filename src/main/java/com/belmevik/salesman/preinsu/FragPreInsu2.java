/*
 * Shows the insurance-inquiry form of ActPreInsu as a list of rows (plate, insurer, commercial
 * insurance) held in the host's shared mDatalistNew, and submits it. In state 0 the rows are built
 * locally; in any other state updateList loads the record for mBxID, then getSYXInfo loads its
 * commercial-insurance items, and only then setListView builds the rows. Tapping a row opens a
 * child screen or the insurer popup, and results come back through the listener set in onAttach.
 * The add-photo button creates a record (HttpGetBxId, then HttpSetSYX) when mBxID is empty, or
 * updates it (HttpUpdateBxInfo), and both paths end by opening the image upload screen.
 */
package com.belmevik.salesman.preinsu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.PopListSel;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActGeneralSelBXCompany;
import com.belmevik.general.ActGeneralSetLpn;
import com.belmevik.general.ActImgUploadActivity2;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.httpInterface.GetBxComList;
import com.belmevik.interf.SimpleEditCodeCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragPreInsu2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Row type codes matched against each row's "type" value; types 0, 1 and 3 are also used as
     * bare literals in the click and getMap code.
     */
    private final int TYPE_TRANSFER=1;
    private final int TYPE_TIME=2;
    private final int TYPE_ID_CARD=4;
    private final int TYPE_TITLE=5;
    private final int TYPE_SYX =6;
    private final int TYPE_REMARK=7;
    /**
     * Host activity, cast in onAttach, so the fragment only works inside ActPreInsu; nearly every
     * method reads or writes its shared fields (mDatalistNew, mState, mBxID, mInsuDetail,
     * mDataSyx).
     */
    ActPreInsu mActivity=null;
    private SwipeRefreshLayout mSwipeview;
    private ListView mList;
    private Button mAddPhoto;
    BaseAdapter mAdapter;
    boolean mAsyncFlg=false;
    /**
     * Insurer rows with "Name" and "Code"; stays null until a load succeeds, and a null here is
     * what makes a tap on the insurer row reload instead of showing the popup.
     */
    List<Map<String ,Object>> mPopData;
    /**
     * Row index that showPop's selection callback writes into; set by setItemOnClick just before
     * the popup result can arrive.
     */
    int mPosition;
    private EditText mPreInsuRemark;
    /**
     * True when no commercial-insurance item has Valid "1"; the commercial row then shows an empty
     * value instead of the selected marker.
     */
    boolean mSYXFlag=false;

    /**
     * Plate value captured by isEmptyValue as a side effect of validation.
     */
    String mFinLPN="";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=(ActPreInsu)activity;
        // Child screens are launched with ACT_NUM set to the row position, so index here is the
        // row in mDatalistNew that the result belongs to.
        mActivity.setOnActivityResultListener(new SimpleEditCodeCallBack() {
            @Override
            public void onEditCallback(int index, String back, String code) {
                if (mActivity.mState==8){
                }
                // A plate result can add or remove the VIN row through changeLPNView, and it also
                // copies the host's mTempModel into the first "Model" row, if one exists.
                if(ComFunc.Obj2Str(mActivity.mDatalistNew.get(index).get("key")).equals("LPN")){
                    changeLPNView(index,back);
                    for (Map<String,Object> aMap:mActivity.mDatalistNew
                            ) {
                        if(ComFunc.Obj2Str(aMap.get("key")).equals("Model")){
                            aMap.put("value",mActivity.mTempModel);
                            break;
                        }
                    }
                }else{
                    // Every other row simply stores the returned text; the code argument is
                    // ignored.
                    mActivity.mDatalistNew.get(index).put("value",back);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Default row templates; their order fixes rows 0 and 1 as plate and insurer, which
     * HttpgetBxId, httpUpdateBxId and the upload bundles read by position.
     */
    PreInsuUtils mPreInsuUtils[]={
            new PreInsuUtils("车牌号","LPN",0),
            new PreInsuUtils("保险公司","BXComName",3),
            new PreInsuUtils("商业险","SYXPrice",6),
    };
    /**
     * Set once the insurer list load has finished (cached or fetched); while false, tapping the
     * insurer row only shows a "loading" toast instead of starting another request.
     */
    private Boolean isFinshBX=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frag_pre_insu2,container,false);
        mSwipeview=(SwipeRefreshLayout)view.findViewById(R.id.frag_pre_insu_swipeview);
        mList=(ListView)view.findViewById(R.id.frag_pre_insu_list);
        mPreInsuRemark = (EditText)view.findViewById(R.id.pre_insu_remark);
        mAddPhoto=(Button) view.findViewById(R.id.frag_pre_insu_tv_add_photo);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is disabled, so the spinner only appears through explicit setRefreshing
        // calls.
        mSwipeview.setEnabled(false);
        // State 0 builds the rows without a server call; any other state fetches the existing
        // record first.
        if (mActivity.mState==0) {
            setListView();
        }else {
            mSwipeview.setOnRefreshListener(this);
            // Deferred with post so the request starts once the view is attached and laid out.
            mSwipeview.post(new Runnable() {
                @Override
                public void run() {
                    updateList();
                }
            });
        }
        onAddPhotoClick();
        getBxComList();
        // The remark lives on the host and is read back from this field before each create or
        // update request.
        mPreInsuRemark.setText(mActivity.remark);
    }

    /**
     * Prefers the insurer list cached on the stored user; only when it is absent does it fetch it
     * asynchronously and then re-read the same cached field.
     */
    private void getBxComList() {
        UserEntity userEntity = SharedPreUtil.getInstance().getUser();
        String bxList = userEntity.getBxComList();
        if(bxList != null){
            try {
                // If deserialising throws IOException, isFinshBX stays false, and later taps on
                // the insurer row keep showing the loading toast.
                mPopData=SerializableUtil.string2List(bxList);
                if(mPopData != null){
                    setPopList();
                }
                isFinshBX =true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            GetBxComList.getBxComListAsyc(new SimpleFuncListener() {
                @Override
                public void run() {
                    // Set before reading the cache, so a later tap can retry even when the fetch
                    // produced no usable list.
                    isFinshBX =true;
                    UserEntity userEntity = SharedPreUtil.getInstance().getUser();
                    String bxList = userEntity.getBxComList();
                    if(bxList != null){
                        try {
                            mPopData=SerializableUtil.string2List(bxList);
                            if(mPopData != null){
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

    /**
     * Popup labels kept parallel to mPopData: label i in the popup is mPopData row i, which
     * showPop's callback relies on.
     */
    PopListSel.PopListUnit popList[]=null;
    private void setPopList(){
        popList=new PopListSel.PopListUnit[mPopData.size()];
        for (int i = 0; i <mPopData.size() ; i++) {
            popList[i]=new PopListSel.PopListUnit(R.color.color_black,ComFunc.Obj2Str(mPopData.get(i).get("Name")));
        }
    }

    /**
     * false marks the busy state (inactive background, button not clickable, spinner on) and true
     * restores it; the submit tasks call it around their requests so the button cannot fire twice.
     */
    public void changeButtonBg(boolean bol){
        mAddPhoto.setBackgroundDrawable(bol ? getResources().getDrawable(R.drawable.shape_sales_insu_pkg_bg_active):
                getResources().getDrawable(R.drawable.shape_sales_insu_pkg_bg_unactive));
        mAddPhoto.setClickable(bol);
        mSwipeview.setRefreshing(!bol);
    }

    private void onAddPhotoClick(){
        if ( mAddPhoto != null ){
            mAddPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mBxID decides the path: empty means the record does not exist yet and must
                    // be created; otherwise the existing one is modified.
                    if (NetUtils.isConnected(mActivity)) {
                        if(TextUtils.isEmpty(mActivity.mBxID)){
                            HttpgetBxId();
                        }else{
                            httpUpdateBxId();
                        }
                    } else {
                        ToastUtil.showToast(mActivity, mNoNetwork);
                    }
                }
            });
        }
    }

    /**
     * Builds the create request from the user data and rows 0 and 1, but sends it only if
     * isEmptyValue passes; the remark is copied into the host even when validation fails.
     */
    private void HttpgetBxId() {
        Map<String, String> postMap = new HashMap<>();
        HttpGetBxId httpBxId=new HttpGetBxId();
        postMap.put("AUID",mActivity.mUserId);
        postMap.put("BUID", GlobalData.getUserData("UnitID") );
        postMap.put("PUID", GlobalData.getUserData("UserID") );
        postMap.put("PUName", GlobalData.getUserData("RealName") );
        String lpn=ComFunc.Obj2Str(mActivity.mDatalistNew.get(0).get("value"));
        postMap.put("LPN",lpn);
        // The insurer code is the "backCode" stored by showPop or getMap, not the displayed name.
        String BXComCode=ComFunc.Obj2Str(mActivity.mDatalistNew.get(1).get("backCode"));
        postMap.put("BXComCode", BXComCode);
        postMap.put("IsInquiry","0");
        mActivity.remark=mPreInsuRemark.getText().toString();
        postMap.put("Remark",mActivity.remark);
        httpBxId.setPostData("oalapp_CreateBx3",postMap);
        if(isEmptyValue()) {
            try {
                httpBxId.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when every required row is filled, stopping at the first missing one after
     * showing its dialog. An empty plate is allowed when ACT_HINT equals the no-plate hint that
     * changeLPNView sets: an empty value with that hint passes, while an empty value with hint
     * "请填写车牌" fails.
     */
    private boolean isEmptyValue() {
        boolean type=true;
        for (int i = 0; i < mActivity.mDatalistNew.size(); i++) {
            Map<String, Object> tempSet = mActivity.mDatalistNew.get(i);
            if (ComFunc.Obj2Str(tempSet.get("key")).equals("LPN")){
                mFinLPN=ComFunc.Obj2Str(tempSet.get("value"));
                String act_hint=ComFunc.Obj2Str(tempSet.get("ACT_HINT"));
                if(mFinLPN.isEmpty() && !TextUtils.equals(act_hint,"新车未上牌")){
                    ComFunc.showTxtChkDlg(mActivity,"提示","请先选择车牌号");
                    type=false;
                    break;
                }
            }else if(ComFunc.Obj2Str(tempSet.get("key")).equals("BXComName")){
                if(ComFunc.Obj2Str(tempSet.get("value")).isEmpty()){
                    ComFunc.showTxtChkDlg(mActivity,"提示","请选择保险公司");
                    type=false;
                    break;
                }
            }else if(ComFunc.Obj2Str(tempSet.get("key")).equals("SYXPrice")){
                String price = ComFunc.Obj2Str(tempSet.get("value"));
                if(price.isEmpty()){
                    ComFunc.showTxtChkDlg(mActivity,"提示","请选择商业险");
                    type=false;
                    break;
                }
            }
        }
        if(type){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onRefresh() {
        updateList();
    }
    /**
     * Second step of the load chain, run by GetPreInsuAsync after the record detail arrives; its
     * result sets mSYXFlag and rebuilds the list.
     */
    private void getSYXInfo(){
        mSwipeview.setRefreshing(true);
        Map<String,String> posetSet=new HashMap<>();
        posetSet.put("BxID",mActivity.mBxID);
        GetPreInsuSYXAsync httpAsync =new GetPreInsuSYXAsync();
        httpAsync.setPostData("oalapp_GetSYXDetail", posetSet);
        try {
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));}
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Seeds mDatalistNew from mPreInsuUtils when it is empty; otherwise it keeps the existing rows
     * and only recomputes the commercial row's value. Either way it attaches a new adapter over
     * the same shared list.
     */
    private void setListView() {
        if (mActivity.mDatalistNew.size()==0){
            for (PreInsuUtils tempSet:mPreInsuUtils) {
                mActivity.mDatalistNew.add(tempSet.getMap());
            }
        }else {
            for (Map<String ,Object> map:mActivity.mDatalistNew
                 ) {
                if (ComFunc.Obj2Str(map.get("title")).equals("商业险")){
                    String flag = "";
                    if (mActivity.mState==0){
                        // In state 0 the flag comes from the host's local items: rows with empty
                        // Valid are skipped, the first Valid "1" clears the flag and stops, and
                        // any other value sets it. For items with Valid "0" then "1", the flag
                        // goes true then false, so the row shows "已选择". Empty data shows "" and
                        // leaves mSYXFlag unchanged.
                        if (mActivity.mDataSyx.isEmpty()){
                            flag = "";
                        }else {
                            for (Map<String ,Object> maps:mActivity.mDataSyx
                                 ) {
                                if (ComFunc.Obj2Str(maps.get("Valid")).isEmpty()){
                                    continue;
                                }
                                if (maps.get("Valid").equals("1")){
                                    mSYXFlag=false;
                                    break;
                                }
                                mSYXFlag=true;
                            }
                            flag = mSYXFlag ? "" : "已选择";
                        }
                    }else {
                        // Outside state 0, mSYXFlag has already been set by GetPreInsuSYXAsync.
                        flag = mSYXFlag ? "" : "已选择";
                    }
                    map.put("value",flag);
                }
            }
        }
        if(mList!=null) {
            mAdapter=new AdpGeneral3Type( mActivity, mActivity.mDatalistNew);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int tempType = ComFunc.Obj2Int(mActivity.mDatalistNew.get(position).get("type"));
                    // State 6, set after a successful create in HttpSetSYX, limits taps to the
                    // commercial, plate (0) and type 1 rows.
                    if (mActivity.mState != 6 || tempType == TYPE_SYX || tempType == 0 || tempType == 1) {
                        setItemOnClick(tempType,position);
                    }
                }
            });
        }
    }

    private void setItemOnClick(int type,int position) {
        // For the plate row, an empty mUserId opens the plain text editor with request code 0;
        // otherwise it opens ActGeneralSetLpn with request code 108, passing the user id.
        if(ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("title")).equals("车牌号")){
            if(mActivity.mUserId.isEmpty()){
                Bundle b=new Bundle();
                b.putString("ACT_TITLE","设置车牌号");
                b.putString("ACT_VALUE",ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("value")));
                b.putInt("ACT_NUM",position);
                b.putBoolean("ACT_AUTO",true);
                b.putBoolean("ACT_CHECK",true);
                ComActFun.nextAct4Res( mActivity,ActGeneralEditText.class,0,b);
            }else if(ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("title")).equals("保险公司")){
                Bundle b=new Bundle();
                b.putString("ACT_TITLE","设置"+ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("title")));
                b.putString("ACT_VALUE",ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("value")));
                b.putInt("ACT_NUM",position);
                b.putBoolean("ACT_AUTO",true);
                b.putBoolean("ACT_CHECK",true);
                b.putString("UserID",mActivity.mUserId);
                ComActFun.nextAct4Res(mActivity, ActGeneralSelBXCompany.class,108,b);
            }else{
                Bundle b=new Bundle();
                b.putString("ACT_TITLE","设置"+ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("title")));
                b.putString("ACT_VALUE",ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("value")));
                b.putInt("ACT_NUM",position);
                b.putBoolean("ACT_AUTO",true);
                b.putBoolean("ACT_CHECK",true);
                b.putString("UserID",mActivity.mUserId);
                ComActFun.nextAct4Res(mActivity, ActGeneralSetLpn.class,108,b);
            }
        }else{
            Bundle b=new Bundle();
            b.putString("ACT_TITLE","设置"+ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("title")));
            b.putString("ACT_VALUE",ComFunc.Obj2Str(mActivity.mDatalistNew.get(position).get("value")));
            b.putInt("ACT_NUM",position);
            switch (type){
                case 3:
                    // The popup opens only when the insurer list has loaded; mPosition is set
                    // right after, which works because the selection callback fires later.
                    if (mPopData!=null){
                        showPop();
                        mPosition=position;
                        break;
                    }
                    // Without a loaded list, a reload starts only if online and no earlier load is
                    // still pending.
                    if(NetUtils.isConnected(mActivity)) {
                        if(isFinshBX) {
                            getBxComList();
                        }else{
                            ToastUtil.showToast(mActivity, "获取中...!");
                        }
                    }else{
                        ToastUtil.showToast(mActivity, "获取保险公司失败!");
                    }
                    break;
                case TYPE_SYX:
                    mActivity.switchViewType(3);
                    break;

                case TYPE_REMARK:
                    // Opens the text editor with request code 0, so the result comes back through
                    // onAttach's listener and is stored as the row value.
                    ComActFun.nextAct4ResFlag(mActivity, ActGeneralEditText.class, 0, b,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * "NoLPN" is a sentinel from the plate screen: it clears the value, sets the no-plate hint
     * that isEmptyValue accepts, and inserts the template's subMap row after the plate unless a
     * VIN row is already there. A real plate is stored and any following VIN row is removed. A row
     * must exist at pos+1, or get(pos+1) throws.
     */
    public void changeLPNView(int pos,String lpn){
        Map<String ,Object> tempMap=mActivity.mDatalistNew.get(pos);
        Map<String ,Object> nextMap=mActivity.mDatalistNew.get(pos+1);
        if(lpn.equals("NoLPN")){
            if ( !ComFunc.Obj2Str(nextMap.get("key")).equals("VIN") ){
                Map<String,Object> subMap=(Map<String ,Object>)tempMap.get("subMap");
                // subMap exists only when the template had an mSubUnit.
                if (subMap!=null){
                    mActivity.mDatalistNew.add(pos+1,subMap);
                }
            }
            tempMap.put("value","");
            tempMap.put("ACT_HINT","新车未上牌");
        }else{
            mActivity.mDatalistNew.get(pos).put("value",lpn);
            if ( ComFunc.Obj2Str(nextMap.get("key")).equals("VIN") ){
                mActivity.mDatalistNew.remove(pos+1);
            }
            tempMap.put("ACT_HINT","请填写车牌");
        }
    }
    /**
     * Starts the load chain: record detail, then commercial-insurance items, then setListView.
     */
    private void updateList() {
        mSwipeview.setRefreshing(true);
        Map<String ,String> postSet=new HashMap<>();
        postSet.put("BxID",mActivity.mBxID);
        GetPreInsuAsync preInsuAsync=new GetPreInsuAsync();
        preInsuAsync.setPostData("oalapp_GetBxDetail",postSet);
        try {
            preInsuAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            // The task never started, so the spinner is stopped here rather than in onPostExecute.
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }
    /**
     * On success it replaces the host's detail map and chains getSYXInfo; on any failure the chain
     * stops and the list is not rebuilt.
     */
    class GetPreInsuAsync extends GetItemHttpData{

        @Override
        protected void onPreExecute() {
            mAsyncFlg=true;
            mSwipeview.setRefreshing(true);
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlg=false;
            mSwipeview.setRefreshing(false);
            if (aBoolean&&ErrorCode.intValue()==0){
                mActivity.mInsuDetail.clear();
                mActivity.mInsuDetail=getXmlData();
                getSYXInfo();
            }
        }
    }

    /**
     * setListView runs whether or not the request succeeded, so the form always appears and a
     * failed fetch leaves mSYXFlag as it was. The first item with Valid "1" clears the flag;
     * otherwise it ends true, including for an empty result.
     */
    class GetPreInsuSYXAsync extends GetItemsHttpData{


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlg=false;
            mSwipeview.setRefreshing(false);
            if (aBoolean&&ErrorCode.intValue()==0){
                if (!getXmlData().isEmpty()){
                    for (Map map:getXmlData()) {
                        if (map.get("Valid").equals("1")){
                            mSYXFlag=false;
                            break;
                        }
                        mSYXFlag=true;
                    }
                }else{
                    mSYXFlag=true;
                }
            }
            setListView();
        }
    }
    /**
     * Template for one form row; getMap turns it into the mutable map the adapter and the other
     * methods read, choosing ACT_TYPE and the initial value by type and state.
     */
    class PreInsuUtils {
        String mKey;
        int mType;
        public String mTitle;
        PreInsuUtils mSubUnit;
        public PreInsuUtils(String title,String key,int type) {
            mKey=key;
            mType=type;
            mTitle=title;
            mSubUnit=null;
        }

        public Map<String,Object> getMap(){
            Map<String,Object> tempMap=new HashMap<>();
            tempMap.put("key",mKey);
            tempMap.put("title",mTitle);
            tempMap.put("type",mType);
            // A row with an empty title is marked as "preInsu".
            if(mTitle.isEmpty()){
                tempMap.put("preInsu","yes");
            }
            switch (mType){
                case 0://车牌号
                    tempMap.put("ACT_TYPE", 2);
                    tempMap.put("value",mActivity.mInsuDetail.get(mKey));
                    break;
                case 1:
                    tempMap.put("ACT_TYPE", 2);
                    // Type 1 shows "否" for state 0, an empty value or "0", and "是" for anything
                    // else: a detail value of "1" becomes "是".
                    if (mActivity.mState == 0) {
                        tempMap.put("value","否");
                    }else{
                        String tempStr=ComFunc.Obj2Str(mActivity.mInsuDetail.get(mKey));
                        if(tempStr.isEmpty()){
                            tempMap.put("value","否");
                        }else{
                            tempMap.put("value", tempStr.equals("0") ? "否" : "是");
                        }

                    }
                    break;
                case 2://时间，只保留前10位
                    if ( mActivity.mState == 8
                            ||mActivity.mState== 0){
                        tempMap.put("ACT_TYPE", 2);
                    }else{
                        tempMap.put("ACT_TYPE", 1);
                    }
                    // Keeps at most the first 10 characters: a 19-character timestamp is cut to
                    // its first 10, while shorter strings pass through unchanged.
                    String tempTime = ComFunc.Obj2Str(mActivity.mInsuDetail.get(mKey));
                    if (tempTime.length() > 10) {
                        String tempStr=   tempTime.substring(0, 10);
                        tempMap.put("value", tempStr);
                    }else{
                        tempMap.put("value", tempTime);
                    }
                    break;
                case 3://保险公司
                case 4://身份证
                    tempMap.put("ACT_TYPE", 2);
                    // A non-empty BxCode on the host overrides the detail, setting both the
                    // display name and the backCode that requests send; otherwise only the detail
                    // value is shown and no backCode is set here.
                    if(!mActivity.BxCode.isEmpty()){
                        tempMap.put("value", BxComUtil.getBxComName(mActivity.BxCode));
                        tempMap.put("backCode", mActivity.BxCode);
                    }else{
                        tempMap.put("value", mActivity.mInsuDetail.get(mKey));
                    }
                    break;
                case 5://标题
                    tempMap.put("ACT_TYPE", 0);
                    tempMap.put("value",mActivity.mInsuDetail.get(mKey));
                    break;
                case TYPE_SYX://商业险
                    tempMap.put("ACT_TYPE", 2);
                    // Same rule as setListView: state 0 looks only at whether local items exist,
                    // and other states use mSYXFlag.
                    if (mActivity.mState == 0) {
                        tempMap.put("value",mActivity.mDataSyx.isEmpty() ? "" :"已选择");
                    }else{
                        tempMap.put("value", mSYXFlag ? "" : "已选择");
                    }
                    break;
                case 7:
                    tempMap.put("ACT_TYPE", 2);
                    tempMap.put("value",mActivity.mInsuDetail.get(mKey));
                    break;
                default:
                    if ( mActivity.mState == 0
                            ||mActivity.mState== 8){
                        tempMap.put("ACT_TYPE", 2);
                    }else{
                        tempMap.put("ACT_TYPE", 1);
                    }
                    break;
            }
            // The host's mLpn overrides whatever the type switch put in value; without it, the row
            // gets an input hint instead.
            if ( mKey.equals("LPN") ){
                if ( !mActivity.mLpn.isEmpty() ){
                    tempMap.put("value",mActivity.mLpn);
                }else{
                    tempMap.put("ACT_HINT","请输入车牌号");
                }
            }
            // The nested row is built eagerly, so changeLPNView can insert it later without
            // calling back into the template.
            if ( mSubUnit!=null ){
                tempMap.put("subMap",mSubUnit.getMap());
            }
            return tempMap;
        }
    }
    /**
     * Creates the record. On success it stores the new BxID and chains HttpSetSYX, keeping the
     * button disabled until that task finishes; on any failure it shows a dialog and re-enables
     * the button.
     */
    class HttpGetBxId extends GetItemHttpData{
        @Override
        protected void onPreExecute() {
            changeButtonBg(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                if (ErrorCode.intValue()==0){
                    mActivity.mBxID=ComFunc.Obj2Str(getXmlData().get("BxID"));
                    HttpSetSYX httpAsync =new HttpSetSYX();
                    // The post map is empty because doInBackground refills mPostSet for each item
                    // before each request.
                    httpAsync.setPostData("oalapp_ModifySYXItem",new HashMap<String, String>());
                    try {
                        httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }else{
                    ComFunc.showTxtChkDlg(mActivity,"新增询价",ErrorInfo);
                    changeButtonBg(true);
                }
            }else{
                ComFunc.showTxtChkDlg(mActivity,"新增询价","新建保险失败");
                changeButtonBg(true);
            }
        }
    }
    /**
     * Modifies an existing record and, on success, opens image upload with the current state; the
     * button is re-enabled whatever the outcome.
     */
    class HttpUpdateBxInfo extends GetItemHttpData{
        @Override
        protected void onPreExecute() {
            changeButtonBg(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                if (ErrorCode.intValue()==0){
                    Bundle b=new Bundle();
                    b.putString("BxID",mActivity.mBxID);
                    b.putBoolean("ISSALES",true);
                    // Editing in the upload screen is enabled only in states 0, 8 and 7.
                    b.putBoolean("ENABLE",mActivity.mState== 0||mActivity.mState==8||mActivity.mState==7);
                    b.putInt("state",mActivity.mState);
                    b.putString("UserID",mActivity.mUserId);
                    b.putString("LPN",ComFunc.Obj2Str(mActivity.mDatalistNew.get(0).get("value")));
                    ComActFun.nextAct4Res(mActivity,ActImgUploadActivity2.class,109,b);
                }else{
                    ComFunc.showTxtChkDlg(mActivity,"新增询价",ErrorInfo);
                }
            }else{
                ComFunc.showTxtChkDlg(mActivity,"新增询价","上传商业险失败");
            }
            changeButtonBg(true);
        }
    }
    /**
     * Sends the id, insurer code, plate and remark from rows 0 and 1; the remaining six fields are
     * sent as the literal "-1".
     */
    private void httpUpdateBxId() {
        HttpUpdateBxInfo httpAsync=new HttpUpdateBxInfo();
        Map<String,String> maps=new HashMap<String, String>();
        maps.put("BxId",mActivity.mBxID);
        maps.put("BXComCode", ComFunc.Obj2Str(mActivity.mDatalistNew.get(1).get("backCode")));
        maps.put("LPN", ComFunc.Obj2Str(mActivity.mDatalistNew.get(0).get("value")));
        mActivity.remark=mPreInsuRemark.getText().toString();
        maps.put("Remark",mActivity.remark);
        maps.put("SSMoneyA","-1");
        maps.put("SSMoneyB","-1");
        maps.put("PSContact","-1");
        maps.put("PSTel","-1");
        maps.put("PSAddr","-1");
        maps.put("AUBonus","-1");
        httpAsync.setPostData("oalapp_ModifyBx3",maps);
        try {
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads each local commercial-insurance item as its own request through
     * super.doInBackground, then opens image upload. An empty item list succeeds at once.
     */
    class HttpSetSYX extends GetItemHttpData{
        @Override
        protected void onPreExecute() {
            changeButtonBg(false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
                Bundle b=new Bundle();
                b.putString("BxID",mActivity.mBxID);
                b.putString("OldBxID",mActivity.OldBxID);
                b.putBoolean("ISSALES",true);
                b.putBoolean("ENABLE",mActivity.mState== 0||mActivity.mState==8||mActivity.mState==7);
                // The upload screen gets state 8, while the host moves to state 6, which then
                // restricts row taps in setListView.
                b.putInt("state",8);
                mActivity.mState=6;
                b.putString("UserID",mActivity.mUserId);
                b.putString("LPN",ComFunc.Obj2Str(mActivity.mDatalistNew.get(0).get("value")));
                ComActFun.nextAct4Res(mActivity,ActImgUploadActivity2.class,109,b);
            }else{
                ComFunc.showTxtChkDlg(mActivity,"新增询价","上传商业险失败");
            }
            changeButtonBg(true);
        }
        @Override
        protected Boolean doInBackground(URL... params) {
            for (Map<String ,Object> tempSet : mActivity.mDataSyx ) {
                String tempTypeID=ComFunc.Obj2Str(tempSet.get("TypeID"));
                // Items without a TypeID are skipped and not sent.
                if (TextUtils.isEmpty(tempTypeID)){
                    continue;
                }
                Integer typeId=ComFunc.Obj2Int(tempTypeID);
                // Cleared per item so fields from the previous item are not carried into the next
                // request.
                mPostSet.clear();
                mPostSet.put("BxID",mActivity.mBxID);
                mPostSet.put("TypeID",""+typeId);
                mPostSet.put("Content",ComFunc.Obj2Str(tempSet.get("Content")));
                String tPrice=ComFunc.Obj2Str(tempSet.get("Price"));
                // An empty price is sent as "0.00".
                if(tPrice.isEmpty()){
                    tPrice="0.00";
                }
                mPostSet.put("Price", tPrice);
                mPostSet.put("Remark",ComFunc.Obj2Str(tempSet.get("Remark")));
                mPostSet.put("Valid",ComFunc.Obj2Str(tempSet.get("Valid")));
                boolean res=super.doInBackground(params);
                // Stops at the first failed request or nonzero error code, so items after it are
                // not sent and onPostExecute shows the failure dialog.
                if (!res||ErrorCode.intValue()!=0){
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * Builds the popup from popList, so setPopList must have run; the chosen index writes both the
     * name and the code of mPopData[id] into row mPosition.
     */
    private void showPop(){
        List<Map<String,Object>> mapList=new ArrayList<>();
        for (int i = 0; i <popList.length ; i++) {
            PopListSel.PopListUnit aUnit=popList[i];
            mapList.add(aUnit.getMapData());
        }
        PopListSel popListSel=new PopListSel(mActivity, mapList, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                mActivity.mDatalistNew.get(mPosition).put("value",ComFunc.Obj2Str(mPopData.get(id).get("Name")));
                mActivity.mDatalistNew.get(mPosition).put("backCode",ComFunc.Obj2Str(mPopData.get(id).get("Code")));
                mAdapter.notifyDataSetChanged();
            }
        }, new SimpleFuncListener() {
            @Override
            public void run() {
            }
        });
        popListSel.showAsBottom();
    }
}
