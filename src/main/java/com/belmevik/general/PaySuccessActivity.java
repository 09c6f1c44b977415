/*
 * Shows the screen that follows a payment. It copies the launching intent's extras into mMap and
 * turns a fixed table of row descriptors into title/value/type maps for AdpPaySuccess. When the
 * user leaves, it opens a list screen chosen by the PayType extra. onCreate looks up the views,
 * then calls receive, then setListData, because receive toggles mTvGive and fills mMap, and each
 * row reads mMap when it is built. The title bar's back icon and the hardware back key both go
 * through back().
 */
package com.belmevik.general;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpPaySuccess;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesGive;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.salesman.preinsu.ActPreInsuList;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaySuccessActivity extends AppCompatActivity{
    public static final int TYPE_PREINSULIST = 0;
    public static final int TYPE_INSU_LIST = 1;

    ListView mListview;

    /**
     * Made visible only when PayType is "SalesInsu"; otherwise it keeps the visibility the layout
     * gives it.
     */
    TextView mTvGive;

    /**
     * 组装
     */
    List<Map<String,Object>> dataList = new ArrayList<>();

    /**
     * 数据
     */
    Map<String, Object> mMap = new HashMap<>();

    /**
     * 后台支付类型
     */
    String mPayType = "";

    /**
     * 类型
     */
    PaySuccessUtil[] paySuccessUtilList = {
            new PaySuccessUtil("订单项目", "BxCompany", TYPE_INSU_LIST),
            new PaySuccessUtil("生效日期", "startTime", TYPE_INSU_LIST),
            new PaySuccessUtil("支付金额", "payMoney", TYPE_INSU_LIST),
            new PaySuccessUtil("支付时间", "payTime", TYPE_INSU_LIST),
            new PaySuccessUtil("", "", 3),
            new PaySuccessUtil("付款姓名", "RealName", TYPE_INSU_LIST),
            new PaySuccessUtil("联系电话", "Tel", TYPE_INSU_LIST),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_personal_data );
        setFragTitle();

        mListview =(ListView) findViewById(R.id.act_mine_personal_data_listview);
        mTvGive =(TextView) findViewById(R.id.act_mine_personal_data_tv_give);

        // 需在 mTvGive 初始化之后读取参数
        receive();

        // Runs after receive so every row that reads mMap finds the extras already copied in.
        setListData();

        setTvGive();
    }

    /**
     * Stores each extra in mMap as a string. An extra that is not a String comes back as the
     * default "". With no extras, mMap stays empty.
     */
    private void receive() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            Set<String> keySet = bundle.keySet();
            for (String key:keySet){
                mMap.put(key, bundle.getString(key,""));
            }
        }

        mPayType = ComFunc.Obj2Str(mMap.get("PayType"));
        if(TextUtils.equals(mPayType,"SalesInsu")){
            mTvGive.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The title fragment's back icon runs back(), so it navigates the same way as the hardware
     * back key.
     */
    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("支付成功");
        tempFrag.setLeft(true,null,R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                back();
            }
        });

        ComFunc.setupFragment(this,R.id.act_mine_personal_data_flay_title,tempFrag);
    }

    private void setTvGive(){
        if(mTvGive!=null){
            mTvGive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // countType 1 and the UserID extra from the intent are the only data handed to
                    // ActSalesGive.
                    Bundle bundle = new Bundle();
                    bundle.putInt("countType", 1);
                    bundle.putString("UserID",ComFunc.Obj2Str(mMap.get("UserID")));

                    ComActFun.backActivity(PaySuccessActivity.this, ActSalesGive.class,bundle);
                }
            });
        }
    }

    /**
     * Builds one map per descriptor in table order. If the ListView is missing, the rows are built
     * but not shown.
     */
    private void setListData() {
        for (PaySuccessUtil paySuccessUtil:paySuccessUtilList){
            dataList.add(paySuccessUtil.getDataMap());
        }

        if(mListview!=null){
            AdpPaySuccess mAdapter = new AdpPaySuccess(PaySuccessActivity.this,dataList);
            mListview.setAdapter(mAdapter);
        }
    }

    /**
     * "PreInsu" returns to ActPreInsuList with countType 0, while "SalesInsu" and "CustInsu" go to
     * their lists with countType 1. Any other value, such as "", starts nothing, so the title back
     * icon does nothing.
     */
    private void back(){
        Bundle bundle = new Bundle();
        switch (mPayType){
            case "PreInsu":
                bundle.putInt("countType", 0);
                ComActFun.backActivity(this, ActPreInsuList.class,bundle);
                break;
            case "SalesInsu":
                bundle.putInt("countType", 1);
                ComActFun.backActivity(this, ActSalesNewInsu.class,bundle);
                break;
            case "CustInsu":
                bundle.putInt("countType", 1);
                ComActFun.backActivity(this, ActCustInsuList.class,bundle);
                break;
            default:break;
        }
    }

    /**
     * One result row: its label, the key whose value fills it, and the row type passed on to the
     * adapter in "type".
     */
    class PaySuccessUtil{
        String mTitle;
        String mKey;
        int mType;
        public PaySuccessUtil(String title,String Key,int type){
            this.mTitle = title;
            this.mKey = Key;
            this.mType =type;
        }

        /**
         * The label text picks where the value comes from. Rows titled 付款姓名 and 联系电话 read
         * GlobalData.getUserData with their key, and every other row reads mMap. Renaming either
         * label therefore moves that row's value to the intent extras.
         */
        Map<String,Object>  getDataMap(){
            Map<String,Object> tempMap = new HashMap<>();
            tempMap.put("title",mTitle);
            if(mTitle.equals("付款姓名")||mTitle.equals("联系电话")){
                tempMap.put("value", GlobalData.getUserData(mKey));
            }else{
                tempMap.put("value", ComFunc.Obj2Str(mMap.get(mKey)));
            }
            tempMap.put("type",mType);
            return tempMap;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // back() starts the target screen first, once for a held key. The default back handling
        // still runs because super's result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

}
