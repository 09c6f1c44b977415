/*
 * Collects four car fields (brand, series, year and model) as list rows prefilled from the
 * launching intent's extras. Tapping a row opens a text-entry screen for that field, and on save
 * the activity either forwards the fields to a detail screen or returns the model value to its
 * caller. recvIntent must run before setupTitleFrag and setupListview, because both read the state
 * it fills. Edits come back through onActivityResult, which writes into the same mDataList maps
 * that the save handler later reads.
 */
package com.belmevik.userapp.myauto;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 添加车辆基本信息
 * 1、品牌 2、车系 3、年款 4、车型
 * <p/>
 * 点击条目跳转至编辑界面进行输入
 */
public class ActAutoAddCarInfo extends BaseActivity {
    /**
     * One map per row, in the order brand, series, year, model. Handlers reach rows by position (2
     * is the year row, 3 is the model row), so this order must match dataList, inputTitles and
     * mText.
     */
    List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();
    /**
     * Holds every extra of the launching intent. getMap seeds row values from it by key, and the
     * save handler reads CateID and ModelID from it.
     */
    Map<String, Object> itemSet = new HashMap<String, Object>();
    /**
     * Request codes. Row edits are launched with TYPE_EDIT_TEXT. The detail screen is launched
     * with request code 0, which equals TYPE_ADD_DETAIL.
     */
    private final int TYPE_EDIT_NUM = 2;
    private final int TYPE_EDIT_TEXT = 1;
    private final int TYPE_ADD_DETAIL = 0;
    /**
     * Indexes mFragTitle, so it must be 0 to 3; any other value throws in setupTitleFrag.
     */
    private int ACTIVE_TYPE = 0;
    BaseAdapter adapter = null;
    public int mStrLogo = 0;
    String mBackType = "";
    String mUserID = "";

    private String[] mFragTitle = {"缺少品牌", "缺少车系", "缺少年款", "缺少车型"};

    /**
     * Each entry pairs a row title with the key used both to look up itemSet and to read the row
     * back when saving.
     */
    CarInfoUtil[] dataList = {
            new CarInfoUtil("车辆品牌", "Brand"),
            new CarInfoUtil("车辆车系", "CateName"),
            new CarInfoUtil("车辆年款", "year"),
            new CarInfoUtil("车辆车型", "ModelInfo")
    };

    /**
     * Indexed by the clicked row position, so the order follows dataList.
     */
    String[] inputTitles = new String[]{"品牌", "车系", "年款", "车型"};
    String[] mText = new String[]{"如：奥迪", "如：奥迪A4", "如：2011", "如：2.0自动挡"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_add_car_info);
        // Must come first: the title lookup and the row values both depend on the extras read
        // here.
        recvIntent();
        setupTitleFrag();
        setupListview();
    }

    private void recvIntent() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            Set<String> bkey = mBundle.keySet();
            for (String key : bkey) {
                itemSet.put(key, mBundle.get(key));
            }
            // These extras are also already copied into itemSet by the loop above.
            ACTIVE_TYPE = mBundle.getInt("ACTIVE_TYPE", 0);
            mStrLogo = mBundle.getInt("logo", 0);
            mUserID = mBundle.getString("UserID", "");
            mBackType = mBundle.getString("backStr", "");
        }
    }


    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance(mFragTitle[ACTIVE_TYPE]);
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true, "保存", 0);

        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActAutoAddCarInfo.this, RESULT_CANCELED, null);
            }
        });

        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                //检查数据是否全部填写完毕（年款可以为空）
                if (mBackType.isEmpty()) {
                    Bundle tempBundle = new Bundle();
                    String tempStr = "";
                    for (Map<String, Object> tempMap : mDataList) {
                        // The year row skips the emptiness check, but it still reaches the key
                        // checks below, so its value is still read. Any other empty row shows a
                        // dialog and aborts the save without launching anything.
                        if (ComFunc.Obj2Str(tempMap.get("title")).equals("车辆年款")) {

                        } else if (!ComFunc.Obj2Str(tempMap.get("value")).isEmpty()) {

                        } else {
                            //数据填写不完整
                            ComFunc.showTxtChkDlg(ActAutoAddCarInfo.this, "温馨提示", "您填写的信息不完整");
                            return;
                        }

                        String tempKey = ComFunc.Obj2Str(tempMap.get("key"));
                        if (tempKey.equals("Brand")) {
                            tempBundle.putString(tempKey, ComFunc.Obj2Str(tempMap.get("value")));
                        }

                        if (tempKey.equals("year")) {
                            tempStr = ComFunc.Obj2Str(tempMap.get("value"));
                        }

                        // The year row comes before the model row, so tempStr is already set here.
                        // Year "2011" with model "2.0自动挡" gives "2011款2.0自动挡"; with an empty year
                        // only the model text is sent.
                        if (tempKey.equals("ModelInfo")) {
                            tempBundle.putString(tempKey, ComFunc.Obj2Str((tempStr.isEmpty() ? "" + tempMap.get("value") : tempStr + "款" + tempMap.get("value"))));
                        }
                    }

                    tempBundle.putString("UserID", mUserID);//用户编号
                    // Sends "-1" when the caller passed no CateID or ModelID.
                    tempBundle.putString("CateID", ComFunc.Obj2Str(itemSet.get("CateID")).isEmpty() ? "-1" : ComFunc.Obj2Str(itemSet.get("CateID")));//车辆类型
                    tempBundle.putString("ModelID", ComFunc.Obj2Str(itemSet.get("ModelID")).isEmpty() ? "-1" : ComFunc.Obj2Str(itemSet.get("ModelID")));//车辆型号
                    tempBundle.putString("Remark", "");//车辆标记
                    tempBundle.putInt("logo", mStrLogo);
                    tempBundle.putInt("AutoID", -1);
                    tempBundle.putString("ADD_AUTO", "a");
                    //跳转至获取详细信息页面
                    ComActFun.nextAct4ResFlag(ActAutoAddCarInfo.this, ActGetAutoDetail.class, 0, tempBundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (mBackType.equals("selModel")) {
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    String tempStr = "";
                    // Reads the model row directly, holding either an edited value or the one
                    // seeded from extras; no completeness check is done on this path.
                    tempStr = ComFunc.Obj2Str(mDataList.get(3).get("value"));
                    mBundle.putString("ACT_RES", tempStr);
                    mIntent.putExtras(mBundle);
                    ComActFun.backAct4Res(ActAutoAddCarInfo.this, RESULT_OK, mIntent);
                }
            }
        });

        ComFunc.setupFragment(this, R.id.act_auto_add_car_info_flay_title, tempFrag);
    }

    private void setupListview() {

        // Rows are built from itemSet after recvIntent has run. A key absent from the extras gives
        // that row a null value.
        for (CarInfoUtil tempSet : dataList) { // itemSet 获取相关的数据
            mDataList.add(tempSet.getMap());
        }

        ListView mlistview = null;
        mlistview = (ListView) findViewById(R.id.act_auto_add_car_info_list);
        if (mlistview != null) {
            adapter = new AdpGeneral3Type(this, mDataList);
            mlistview.setAdapter(adapter);

            //listview监听器
            mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle tempBundle = new Bundle();
                    // onActivityResult reads ACT_NUM back from the returned data to know which row
                    // to update, so the edit screen must echo it.
                    tempBundle.putInt("ACT_NUM", position);
                    tempBundle.putString("ACT_TITLE", "输入" + inputTitles[position]);
                    tempBundle.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    tempBundle.putString("ACT_TEXT", mText[position]);
                    // Only the year row gets the ACT_LIMIT flag.
                    if (position == 2) {
                        tempBundle.putString("ACT_LIMIT", "a");
                    }
                    ComActFun.nextAct4ResFlag(ActAutoAddCarInfo.this, ActGeneralEditText.class, TYPE_EDIT_TEXT, tempBundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The detail screen finished successfully, so this screen closes too and passes
            // RESULT_OK up.
            if (requestCode == TYPE_ADD_DETAIL) {
                ComActFun.backAct4Res(ActAutoAddCarInfo.this, RESULT_OK, null);
            } else if (data != null) {
                // 更改相关的值
                int pos = 0;
                String value = "";
                String lastValue = "";
                switch (requestCode) {
                    case TYPE_EDIT_TEXT:
                    case TYPE_EDIT_NUM:
                        // Falls back to row 0 if the result carries no ACT_NUM.
                        pos = data.getIntExtra("ACT_NUM", 0);
                        value = data.getStringExtra("ACT_RES");
                        lastValue = ComFunc.Obj2Str(mDataList.get(pos).get("value"));
                        // The row and list refresh only when the value actually changed.
                        if (!lastValue.equals(value)) {
                            mDataList.get(pos).put("value", value);//更改相关数据
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }


    }

    /**
     * getMap reads itemSet when it is called, so maps built before recvIntent would hold null
     * values. Every row is tagged ACT_TYPE 2 for the adapter.
     */
    class CarInfoUtil {
        String mTitle;
        String mKey;

        public CarInfoUtil(String mTitle, String mKey) {
            this.mTitle = mTitle;
            this.mKey = mKey;
        }

        public Map<String, Object> getMap() {
            Map<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("title", mTitle);
            tempMap.put("key", mKey);
            tempMap.put("value", itemSet.get(mKey));
            tempMap.put("ACT_TYPE", 2);
            return tempMap;
        }

    }
}
