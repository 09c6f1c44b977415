/*
 * Lets the user type or pick a licence plate and returns it to the calling activity. onCreate
 * reads the current plate, a pass-through number and an optional user id. It then starts GetLpn to
 * fetch that user's vehicles and fills the edit box with the current plate or a default prefix.
 * mLPN is the shared state: the edit box watcher and list taps write it, and the save button and
 * the response handler read it. Save validates mLPN and returns it with RESULT_OK, while back and
 * the title back button leave through ComActFun.backAct4Flag instead.
 */
package com.belmevik.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevik.adapter.AdpUserLpn;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入车牌号
 */
public class ActGeneralSetLpn extends AppCompatActivity {
    /**
     * Holds the user's plates followed by a fixed new-car row; each row has a value key and a flag
     * key, and flag marks rows equal to mLPN.
     */
    List<Map<String,Object>> mLpnList;
    /**
     * Kept in step with the edit box by the TextWatcher, and overwritten when a list row is
     * tapped.
     */
    String mLPN = "";
    String mModelInfo = "";
    int mEditNum = 0;
    String mUserID = "";

    /**
     * These fields and mModelInfo stay empty until a list row is tapped, and typing afterwards
     * does not clear them; backPrev copies them into the result.
     */
    String mCateId = "";                //设备类型id
    String mModelId = "";               //设备型号id
    String mBrand = "";                 //设备品牌

    private EditText mEditInput;            //编辑框
    private ListView mListView;
    BaseAdapter mAdapter;

    //TODO ----------------------------------- 资源初始化  --------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_general_set_lpn);

        receive();
        intiView();
        getUserLpn();
        setTitleFragment();
        setEditInput();
    }

    //接收传递过来的参数
    private void receive() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            mLPN = extras.getString("ACT_VALUE", "");
            mEditNum = extras.getInt("ACT_NUM", 0);
            mUserID = extras.getString("UserID", "");
        }
    }

    //设置标题标签
    private void setTitleFragment(){
        FragTitle tempFrag = FragTitle.newInstance("车牌号");
        tempFrag.setLeft(true,"", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActGeneralSetLpn.this);
            }
        });
        tempFrag.setRight(true,"保存",null);
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // An empty box does nothing. The new-car row text is returned as NoLPN instead of
                // a plate.
                if (!mLPN.isEmpty()) {
                    if(mLPN.equals("新车未上牌")){
                        backPrev("NoLPN");
                    }else{
                        mLPN = mLPN.toUpperCase();                                  //车牌号转换为大写
                        mLPN=mLPN.replace(" ",""); //去除空格
                        // The pattern needs one CJK character, one capital letter, then exactly
                        // five characters from A-Z, digits or underscore. For example, 浙a 12345
                        // becomes 浙A12345 after upper-casing and space removal, and it passes;
                        // 浙A1234 fails because it has only four trailing characters.
                        Pattern p = Pattern.compile("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
                        Matcher m = p.matcher(mLPN);
                        //判断车牌号格式是否对
                        if (m.matches()) {
                                backPrev(mLPN);
                            }else {
                                ToastUtil.showToast(ActGeneralSetLpn.this, "你输入的车牌号有误");
                                // The box is reset to the default prefix with the cursor after its
                                // two characters, and the watcher then sets mLPN to 浙A.
                                mEditInput.setText("浙A");
                                mEditInput.setSelection(2);
                            }
                    }
                }
            }
        });

        ComFunc.setupFragment(this, R.id.act_general_set_lpn_flay, tempFrag);
    }


    // 退出该程序
    private void backPrev(String backStr) {
        Intent returnIntent = null;
        // The result bundle starts from the extras this activity was launched with, so every
        // incoming key is returned alongside the added ones.
        Bundle bundle = this.getIntent().getExtras();
        if (backStr != null) {
            returnIntent = new Intent();
            bundle.putString("CateID",mCateId);
            bundle.putString("ModelID",mModelId);
            bundle.putString("ACT_RES", backStr);
            bundle.putInt("ACT_NUM", mEditNum);
            bundle.putString("ModelInfo", mModelInfo);
            bundle.putString("Brand",mBrand);
            returnIntent.putExtras(bundle);
        }
        // A null backStr ends with RESULT_CANCELED, but every call in this class passes a non-null
        // string.
        ComActFun.backAct4Res(this, (returnIntent == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK,returnIntent);
    }

    //组件初始化
    private void intiView() {
        mEditInput = (EditText) findViewById(R.id.act_general_set_lpn_edit_input);
        mListView = (ListView) findViewById(R.id.act_general_set_lpn_listview);
    }

    //设置编辑框
    private void setEditInput() {
        if(mEditInput != null) {
            // An empty plate is replaced by the default prefix 浙A, so the box never starts blank.
            if(mLPN.isEmpty()){
                mLPN ="浙A";
            }
            mEditInput.setText(mLPN);
            // Puts the cursor at the end so that typing continues after the existing text.
            mEditInput.setSelection(mLPN.length());
            // A watcher is added on every call, including each list tap; each watcher copies the
            // full text into mLPN.
            mEditInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }
                @Override
                public void afterTextChanged(Editable editable) {
                    mLPN = editable.toString();
                }
            });
        }
    }

    //TODO ----------------------------------- 网络函数  --------------------------------------------------------------------
    //获取个人车辆
    private void getUserLpn() {
        //获取个人车辆信息
        Map<String,String> postSet = new HashMap<>();
        // Without a UserID extra, the request asks for the logged-in user's vehicles; otherwise it
        // asks for the passed user's.
        if (mUserID.isEmpty())
            postSet.put("AUID", GlobalData.getUserData("UserID"));
        else
            postSet.put("AUID",mUserID);

        GetLpn getCarLpn = new GetLpn();
        getCarLpn.setPostData("oalapp_ListAutoByAU3", postSet);
        try {
            // A malformed base URL only logs the stack trace, and no list is shown.
            getCarLpn.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    //TODO ----------------------------------- 重写方法  --------------------------------------------------------------------
    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean RetVal = true;

        // Back events are consumed: only the first one (repeat count 0) leaves through
        // backAct4Flag, and repeats do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                ComActFun.backAct4Flag(this);
            }
        } else {
            RetVal = super.onKeyDown(keyCode, event);
        }
        return RetVal;
    }

    //TODO ----------------------------------- 获取车辆信息类  --------------------------------------------------------------------
    class GetLpn extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On failure nothing is shown to the user and no adapter is set.
            if (aBoolean && (ErrorCode == 0)) {

                mLpnList = new ArrayList<>();

                //添加 已有车辆
                if(!getXmlData().isEmpty()){
                    for(Map<String,Object> map: getXmlData()){
                        // Vehicles with an empty LPN are skipped. Kept server maps become the rows
                        // themselves, so their ModelInfo, CateID, ModelID and Brand stay available
                        // to the tap handler.
                        if(!TextUtils.isEmpty(ComFunc.Obj2Str(map.get("LPN")))){
                            map.put("value",ComFunc.Obj2Str(map.get("LPN")));
                            map.put("flag",false);
                            mLpnList.add(map);
                        }
                    }
                }

                //添加 新车车辆
                Map<String,Object> map = new HashMap<>();
                map.put("value","新车未上牌");
                map.put("flag",false);
                mLpnList.add(map);

                //与已有车辆做对比
                for(Map<String,Object> Data : mLpnList){
                    if(TextUtils.equals(mLPN,ComFunc.Obj2Str(Data.get("value")))){
                        Data.put("flag",true);
                    }
                }

                //列表适配器
                mAdapter = new AdpUserLpn(mLpnList, ActGeneralSetLpn.this, new SimpleTouchListener() {
                    @Override
                    public void onItemTouch(int id) {

                        mLPN = ComFunc.Obj2Str(mLpnList.get(id).get("value"));    //选中列表车牌号

                        //返回所选设备的状况
                        mModelInfo = ComFunc.Obj2Str(mLpnList.get(id).get("ModelInfo"));
                        mCateId = ComFunc.Obj2Str(mLpnList.get(id).get("CateID"));
                        mModelId = ComFunc.Obj2Str(mLpnList.get(id).get("ModelID"));
                        mBrand = ComFunc.Obj2Str(mLpnList.get(id).get("Brand"));

                        setEditInput();
                    }
                });

                //列表添加适配器
                if (mListView != null) {
                    mListView.setAdapter(mAdapter);
                }
            }
        }
    }
}
