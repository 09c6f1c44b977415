/*
 * Lists the car models of one series for the model year chosen earlier and passes on the user's
 * pick. The model list comes from the shared ObjCache, while brand, series, year, logo, user ID
 * and return mode arrive as intent extras. Rows are filtered by year and given a ModelInfo label
 * before the list is bound. A tap either opens the vehicle detail screen or, in selModel mode,
 * returns the pick to the caller, and a RESULT_OK from any child screen closes this one with
 * RESULT_OK too.
 */
package com.belmevik.userapp.myauto;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActGetAutoModel extends BaseActivity {

    //车型列表
    private List<Map<String,Object>> mModelList = null;
    //车型展示列表
    private List<Map<String,Object>> mDataList = new ArrayList<>();

    private String mSelectYear = "";    //用户选择 年
    private String mBrandName = "";     //车辆品牌
    private String mCateName = "";      //车辆系列名称
    private String mCateId = "";        //系列ID
    private String mUserID = "";        //用户ID
    private int mLogo = -1;              //Logo Id
    private String mBackType= "";       // 默认为空，可能的值为“selModel”: 选中车型后直接返回结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // recvIntentData must run first because every later step reads the fields it fills, and
        // disposeDataList must run before setupListView so the adapter starts with the filtered
        // rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_model);
        recvIntentData();
        setFragTitle();
        setupBrandView();
        disposeDataList();
        setupListView();
    }

    private void recvIntentData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ){
            mSelectYear = bundle.getString("year","");
            mBrandName = bundle.getString("Brand","");
            mCateName = bundle.getString("CateName","");
            mCateId = bundle.getString("CateID","");
            mUserID = bundle.getString("UserID","");
            // mLogo stays -1 only when no extras arrive at all, because Bundle.getInt returns 0
            // for a missing key.
            mLogo = bundle.getInt("logo");
            mBackType = bundle.getString("backStr","");
        }
        // Reads whatever object ObjCache currently holds and casts it to the model list; onDestroy
        // frees it when this screen finishes.
        mModelList = (List<Map<String, Object>>) ObjCache.getInstance().loadObject();
    }

    private void  setFragTitle(){
        FragTitle tempFrag = FragTitle.newInstance("选择车型");

        tempFrag.setLeft(true,"",R.drawable.nav_back);
        tempFrag.setRight(true,"缺少车型",0);

        // The text-only right button (icon 0) opens the manual add screen with
        // FLAG_ACTIVITY_CLEAR_TOP. It passes every received value on, plus ACTIVE_TYPE 3 and
        // ADD_AUTO.
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTIVE_TYPE",3);
                bundle.putString("ADD_AUTO","true");
                bundle.putString("Brand",mBrandName);
                bundle.putString("CateID",mCateId);
                bundle.putInt("logo",mLogo);
                bundle.putString("year",mSelectYear);
                bundle.putString("CateName",mCateName);
                bundle.putString("UserID",mUserID);
                bundle.putString("backStr",mBackType);
                ComActFun.nextAct4ResFlag(ActGetAutoModel.this,
                        ActAutoAddCarInfo.class,
                        0,
                        bundle,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActGetAutoModel.this,RESULT_CANCELED,null);
            }
        });
        //Fragment 和 Activity 绑定

        ComFunc.setupFragment(this,R.id.act_get_auto_model_flay_title,tempFrag);

    }

    private void setupBrandView(){
        ImageView imageView = (ImageView)findViewById(R.id.act_get_auto_model_brand_img);
        if(mLogo != -1)  imageView.setImageResource(mLogo);
        TextView textView = (TextView)findViewById(R.id.act_get_auto_model_brand_tv);
        // Example: CateName A and year 2016 give the caption A 2016款; with no year, only the
        // series name shows.
        String tempStr = mCateName;
        if(!mSelectYear.isEmpty()){
            tempStr +=" "+mSelectYear+"款";
        }
        textView.setText(tempStr);
    }

    private void disposeDataList(){
        if(mModelList != null){
            for (Map<String,Object> dataSet:mModelList ) {
                // Only models whose Year equals the chosen year are kept, so an empty chosen year
                // keeps only models whose Year converts to an empty string.
                if(ComFunc.Obj2Str(dataSet.get("Year")).equals(mSelectYear)){
                    String tempPM = "";
                    if(!mSelectYear.isEmpty()){
                        tempPM += mSelectYear + "款";
                    }
                    String tempPL = ComFunc.Obj2Str(dataSet.get("PL"));
                    // PL is shown with a T suffix unless it is empty or 0. Example: year 2016, PL
                    // 1.6 and ModelName X give 2016款1.6TX.
                    if(!tempPL.isEmpty() && !tempPL.equals("0")) tempPM += tempPL + "T";
                    tempPM += ComFunc.Obj2Str(dataSet.get("ModelName"));
                    dataSet.put("ModelInfo",tempPM);
                    // The same map, now with ModelInfo added, goes into mDataList, so the adapter
                    // and the click listener read the same object.
                    mDataList.add(dataSet);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a child's success straight up with no data, so the screen that opened this one
        // also sees RESULT_OK.
        if(resultCode == RESULT_OK){
            ComActFun.backAct4Res(ActGetAutoModel.this,RESULT_OK,null);
        }
    }

    AdapterView.OnItemClickListener myListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String ,Object>tempSet = mDataList.get(position);
            // position indexes mDataList, the filtered list the adapter was built on. With no
            // backStr the detail screen opens for the picked model; with selModel the pick returns
            // at once, its label under ACT_RES. Any other backStr value does nothing.
            if(mBackType.isEmpty()){
                Bundle bundle = new Bundle();
                bundle.putString("ADD_AUTO","true");
                bundle.putString("Brand",mBrandName);
                bundle.putString("ModelInfo",ComFunc.Obj2Str(tempSet.get("ModelInfo")));
                bundle.putString("Remark",ComFunc.Obj2Str(tempSet.get("Remark")));
                bundle.putString("CateID",mCateId);
                bundle.putString("ModelID",ComFunc.Obj2Str(tempSet.get("ModelId")));
                bundle.putInt("logo",mLogo);
                bundle.putString("UserID",mUserID);

                ComActFun.nextAct4Res(ActGetAutoModel.this,ActGetAutoDetail.class,0,bundle);
            }else if(mBackType.equals("selModel")){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("ACT_RES",ComFunc.Obj2Str(tempSet.get("ModelInfo")));
                bundle.putString("CateID",mCateId);
                bundle.putString("ModelID",ComFunc.Obj2Str(tempSet.get("ModelId")));
                bundle.putString("Brand",mBrandName);
                intent.putExtras(bundle);
                ComActFun.backAct4Res(ActGetAutoModel.this,RESULT_OK,intent);
            }
        }
    };

    private void setupListView(){
        // Binds the ModelInfo and Remark keys of each row to the two text views of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(this,mDataList,
                R.layout.listlay_get_auto_model,
                new String[]{"ModelInfo","Remark"},
                new int[]{R.id.listlay_get_auto_model_tv_name,R.id.listlay_get_auto_model_tv_mark});
        ListView listView = (ListView) findViewById(R.id.act_get_auto_model_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(myListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen drops the cached model list, so it must be stored again before this
        // screen is reopened. A recreation, as on rotation, keeps it for the new instance.
        if (isFinishing()) ObjCache.getInstance().freeObject();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this,RESULT_CANCELED,null);
        }
        // Returns true for back, which works only through backAct4Res above; super receives
        // the other keys.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
