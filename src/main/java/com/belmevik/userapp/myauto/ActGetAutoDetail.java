/*
 * Shows one vehicle's details as an editable list and saves them to the server, either as a new
 * vehicle or as a change to an existing one. Intent extras are copied into itemSet, which seeds
 * the header and the rows that mUnitList turns into mDataList. Tapping a row opens a date dialog,
 * a photo screen or a text editor, and the chosen value is written back into mDataList. The title
 * bar's save button posts the row values through one of two inner HTTP tasks. While a task runs,
 * mAsyncFlg makes list taps do nothing.
 */
package com.belmevik.userapp.myauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.DlgDatePicker;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActAutoImgUploadActivity;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 车辆详情Act
 */
public class ActGetAutoDetail extends BaseActivity {

    /**
     * Holds every extra of the launching intent under its extra name; it is read for the header,
     * the starting row values and the fixed fields of the add request.
     */
    Map<String, Object> itemSet = new HashMap<>();

    /**
     * One map per visible row, in mUnitList order; its "value" entry is what the user edits and
     * what gets posted.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();

    SwipeRefreshLayout mSwipeView = null;

    BaseAdapter mAdapter = null;

    // 异步标记
    boolean mAsyncFlg = false;
    // 新车标记
    boolean mIsNewAuto = false;

    /**
     * Each row entry gives its type, title, the itemSet key for the starting value, the key posted
     * when adding, the key posted when modifying, and a unit shown on the right. Entries with an
     * empty add or modify key are never posted under that request. The photo row is last, so
     * leaving it out of mDataList keeps every other row at the same index in both arrays, which
     * onListItemClick relies on.
     */
    AutoDetailUnit[] mUnitList = {
            new AutoDetailUnit(4, "", "", "", "", ""),
            new AutoDetailUnit(2, "车牌号码", "LPN", "LPN", "LPN", ""),
            new AutoDetailUnit(2, "车架号码", "VIN", "VIN", "VIN", ""),
            new AutoDetailUnit(4, "", "", "", "", ""),
            new AutoDetailUnit(2, "当前里程", "MileAge", "MileAge" ,"MileAge", "公里"),
            new AutoDetailUnit(2, "购车日期", "BuyTime", "ParchaseDate" , "ParchaseDate","" ),

            new AutoDetailUnit(4, "", "", "", "", ""),
            new AutoDetailUnit(2, "上次保养里程", "RecentCareMileAge", "RecentCareMileAge", "RecentCareMA", "公里"),
            new AutoDetailUnit(2, "上次保养时间", "RecentCareTime", "RecentCareTime", "RecentCareTime", ""),

            new AutoDetailUnit(4, "", "", "", "", ""),
            new AutoDetailUnit(2, "证件照片", "", "", "", ""),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_detail);

        // recvIntent has to run before the title and list setup, since both read itemSet and
        // mIsNewAuto.
        setFragTitle();
        recvIntent();
        setupTitleView();
        setupListView();
        setupSwipeView();
    }

    /**
     * 设置标题栏视图
     */
    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("本车详情");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setRight(true, "保存", null);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActGetAutoDetail.this, RESULT_CANCELED, null);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // An ADD_AUTO extra with any non-empty value selects the create request; otherwise
                // the vehicle with the passed AutoID is modified.
                if(checkEnableSave()) {
                    if(!ComFunc.Obj2Str(itemSet.get("ADD_AUTO")).isEmpty()) {
                        addCarInfo();
                    } else {
                        updateCarInfo();
                    }

                } else {
                    ComFunc.showTxtChkDlg(ActGetAutoDetail.this, "车辆详情", "车牌号或车架号信息不全");
                }
            }
        });
        ComFunc.setupFragment(ActGetAutoDetail.this, R.id.act_get_auto_detail_flay_title, tempFrag);
    }

    /**
     * 接收Intent传入的车辆数据
     */
    private void recvIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            Set<String> set = b.keySet();
            for (String key : set) {
                // Only the last service time is reformatted by DateUtil on the way in; every other
                // extra is stored as passed.
                if (TextUtils.equals(key, "RecentCareTime")) {
                    itemSet.put(key, DateUtil.getDateFormat(ComFunc.Obj2Str(b.get(key))));
                } else {
                    itemSet.put(key, b.get(key));
                }
            }
        }
        // A vehicle counts as new and unplated only when it has a VIN but no plate: LPN empty with
        // VIN set gives true, while both empty gives false.
        mIsNewAuto = ComFunc.Obj2Str(itemSet.get("LPN")).isEmpty() && !ComFunc.Obj2Str(itemSet.get("VIN")).isEmpty();
    }

    /**
     * 设置标题栏图片及文字
     */
    private void setupTitleView() {
        ImageView imageView = (ImageView) findViewById(R.id.act_get_auto_detail_list_img_logo);
        if(imageView != null) {
            // The "logo" extra is used directly as a drawable resource id.
            imageView.setImageResource((Integer) itemSet.get("logo"));
        }

        TextView textModelInfo = (TextView) findViewById(R.id.act_get_auto_detail_list_tv_top);
        TextView textRemark = (TextView)findViewById(R.id.act_get_auto_detail_list_tv_bottom);

        textModelInfo.setText(ComFunc.Obj2Str(itemSet.get("Brand")));
        textRemark.setText(ComFunc.Obj2Str(itemSet.get("ModelInfo")));
    }

    /**
     * 检测是否达到使能保存信息的条件
     * @return 真或假
     */
    private boolean checkEnableSave() {
        // Index 1 is the plate row and index 2 the VIN row of mDataList, so a new vehicle needs a
        // VIN to save and any other vehicle needs a plate.
        return mIsNewAuto ?
                !ComFunc.Obj2Str(mDataList.get(2).get("value")).isEmpty() :
                !ComFunc.Obj2Str(mDataList.get(1).get("value")).isEmpty();
    }

    /**
     * 设置车辆详情ListView
     */
    private void setupListView() {
        String autoId = ComFunc.Obj2Str(itemSet.get("AutoID"));

        // The photo row is added only when the vehicle already has an AutoID, because the upload
        // screen is opened with that id.
        for(AutoDetailUnit unit:mUnitList) {
            if(TextUtils.equals(unit.mTitle, "证件照片")) {
                if(!TextUtils.isEmpty(autoId)) {
                    mDataList.add(unit.getMapData());
                }
            } else {
                mDataList.add(unit.getMapData());
            }
        }

        ListView listView = (ListView) findViewById(R.id.act_get_auto_detail_list_listview);
        mAdapter = new AdpGeneral3Type(this, mDataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActGetAutoDetail.this.onListItemClick(position);
            }
        });
    }

    /**
     * ListItem点击监听
     * @param position 位置
     */
    private void onListItemClick(final int position) {
        // While a request is in flight every tap is ignored, so row values cannot change under a
        // pending post.
        if(!mAsyncFlg) {
            // Position indexes mUnitList directly; this matches mDataList because the only row
            // that may be skipped is the last one.
            if(mUnitList[position].mTitle.equals("证件照片")) {
                Bundle bundle = new Bundle();
                bundle.putString("AutoID", ComFunc.Obj2Str(itemSet.get("AutoID")));
                bundle.putBoolean("ENABLE", true);
                ComActFun.nextAct4Flag(ActGetAutoDetail.this, ActAutoImgUploadActivity.class, bundle, null);
            } else if(mUnitList[position].mTitle.equals("购车日期") || mUnitList[position].mTitle.equals("上次保养时间")) {// 日期选择器
                final DlgDatePicker dataDlg = new DlgDatePicker(this);
                dataDlg.setTimeString(ComFunc.Obj2Str(mDataList.get(position).get("value")));
                dataDlg.setRightListener(new SimpleFuncListener() {
                    @Override
                    public void run() {
                        // The picked date replaces the row value only when the dialog's right
                        // button runs this listener.
                        mDataList.get(position).put("value", dataDlg.getDateStr());
                        mAdapter.notifyDataSetChanged();
                    }
                });
                dataDlg.show();
            } else {    // 跳转到文本设置界面Act
                Bundle b = new Bundle();
                // Mileage rows limit the editor to numbers, and the plate row turns on the
                // editor's ACT_AUTO and ACT_CHECK options; every other row uses the editor's
                // defaults.
                switch (mUnitList[position].mTitle) {
                    case "当前里程":
                    case "上次保养里程":
                        b.putString("ACT_LIMIT", "num");
                        break;
                    case "车牌号码":
                        b.putBoolean("ACT_AUTO", true);
                        b.putBoolean("ACT_CHECK", true);
                        break;
                }
                b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                // The row index goes out as ACT_NUM and comes back in the result, which is how
                // onActivityResult knows which row to update.
                b.putInt("ACT_NUM", position);
                ComActFun.nextAct4Res(this, ActGeneralEditText.class, 0, b);
            }
        }
    }

    /**
     * 跳转到其他界面返回
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A result without ACT_NUM falls back to row 0.
            int pos = data.getIntExtra("ACT_NUM", 0);
            String value = data.getStringExtra("ACT_RES");
            Map<String, Object> tempSet = mDataList.get(pos);

            if(ComFunc.Obj2Str(tempSet.get("title")).equals("车牌号码")) {
                // An editor answer of "NoLPN" marks the vehicle as new and unplated: the plate
                // value is cleared and the hint switches. This also moves checkEnableSave from the
                // plate row to the VIN row.
                if(value.equals("NoLPN")) {
                    value = "";
                    mIsNewAuto = true;
                } else {
                    mIsNewAuto = false;
                }
                tempSet.put("ACT_HINT", mIsNewAuto ? "新车未上牌" : "请填写车牌");
            }

            tempSet.put("value", value);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 修改车辆信息
     */
    private void updateCarInfo() {
        // The request carries AutoID and, for each row with a non-empty modify key, that row's
        // value under the key. For example, the purchase date row posts under "ParchaseDate"
        // though its value was read from "BuyTime".
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AutoID", ComFunc.Obj2Str(itemSet.get("AutoID")));
        for (Map<String, Object> tempSet : mDataList) {
            String key = ComFunc.Obj2Str(tempSet.get("modifykey"));
            if (!key.isEmpty()) {
                postSet.put(key, ComFunc.Obj2Str(tempSet.get("value")));
            }
        }
        UpdataCarHttpData changeAsync = new UpdataCarHttpData();//修改车辆Http异步
        changeAsync.setPostData("oalapp_modifyAuto", postSet);
        try {
            changeAsync.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mAsyncFlg = false;
        }
    }

    /**
     * 添加车辆信息
     */
    private void addCarInfo() {

        // Owner, category, model, brand, description and remark come straight from the extras;
        // each row's value is then added under that row's add key.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));
        postSet.put("CateID", ComFunc.Obj2Str(itemSet.get("CateID")));
        postSet.put("ModelID", ComFunc.Obj2Str(itemSet.get("ModelID")));
        postSet.put("Brand", ComFunc.Obj2Str(itemSet.get("Brand")));
        postSet.put("ModelInfo", ComFunc.Obj2Str(itemSet.get("ModelInfo")));
        postSet.put("Remark", ComFunc.Obj2Str(itemSet.get("Remark")));

        for (Map<String, Object> tempSet : mDataList) {
            String key = ComFunc.Obj2Str(tempSet.get("addkey"));
            if (!key.isEmpty()) {
                postSet.put(key, ComFunc.Obj2Str(tempSet.get("value")));
            }
        }

        AddCarHttpData addCarHttp = new AddCarHttpData();//添加车辆Http异步
        addCarHttp.setPostData("oalapp_CreateUserAuto3", postSet);

        try {
            addCarHttp.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mAsyncFlg = false;
        }
    }

    /**
     * 设置SwipeRefreshLayout
     */
    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_get_auto_detail_swipe);
        // Disabled from the start so the pull gesture never starts a refresh; the view only serves
        // as a progress spinner through setRefreshState.
        mSwipeView.setEnabled(false);
    }

    /**
     * 设置刷新状态
     */
    private void setRefreshState(boolean state) {
        // The flag that blocks list taps follows the spinner, so both switch on and off together.
        mAsyncFlg = state;
        mSwipeView.setEnabled(state);
        mSwipeView.setRefreshing(state);
    }

    /**
     * 键盘按键操作监听 返回键
     * @param keyCode 按键码
     * @param event 事件
     * @return 返回键为true
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        // Only back is consumed. Back with repeat count 0 closes the screen with
        // RESULT_CANCELED.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    //内部类，添加车辆Http异步
    class AddCarHttpData extends GetItemHttpData {

        @Override
        protected void onPreExecute() {
            // Runs before the request is sent, which shows the spinner and blocks row taps.
            setRefreshState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared before the result is checked, so the screen is usable again whatever the
            // outcome.
            setRefreshState(false);
            // A false result means the request itself failed; a non-zero ErrorCode means the
            // server refused it, and its ErrorInfo is shown.
            if(aBoolean) {
                if(ErrorCode == 0) {
                    // An AutoID of "-1" in the reply means no vehicle was created; the dialog
                    // reports it as already added and the screen stays open for changes.
                    if(!ComFunc.Obj2Str(getXmlData().get("AutoID")).equals("-1")) {
                        ComActFun.backAct4Res(ActGetAutoDetail.this, RESULT_OK, null);
                    } else {
                        ComFunc.showTxtChkDlg(ActGetAutoDetail.this, "添加车辆", "该车辆已被添加");
                    }
                } else {
                    ToastUtil.showToast(ActGetAutoDetail.this, ErrorInfo);
                }
            } else {
                ToastUtil.showToast(ActGetAutoDetail.this, "添加车型失败");
            }
        }
    }

    //内部类，修改车辆Http异步
    class UpdataCarHttpData extends GetItemHttpData {

        @Override
        protected void onPreExecute() {
            setRefreshState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared before the result is checked, so a failed save leaves the screen editable
            // for another try.
            setRefreshState(false);
            if(aBoolean) {
                if(ErrorCode == 0) {
                    // On success the screen closes with RESULT_OK; any failure shows a toast and
                    // keeps the edited values.
                    ComActFun.backAct4Res(ActGetAutoDetail.this, RESULT_OK, null);
                } else {
                    ToastUtil.showToast(ActGetAutoDetail.this, ErrorInfo);
                }
            } else {
                ToastUtil.showToast(ActGetAutoDetail.this, "修改车辆信息失败");
            }
        }
    }

    //列表子项内部类
    class AutoDetailUnit {
        /**
         * Passed on as ACT_TYPE, which AdpGeneral3Type receives with each row map.
         */
        Integer mType = 0;
        String mTitle = "";
        String mKey = "";
        String mAddKey = "";
        String mMdfKey = "";
        String mRightWord = "";

        /**
         *列表子项构造
         * @param type 列表项类型
         * @param title 标题
         * @param key 取值键
         * @param addkey 添加车辆时的提交键
         * @param mdfkey 修改车辆时的提交键
         * @param word 右侧文字
         */
        AutoDetailUnit(Integer type, String title, String key, String addkey, String mdfkey, String word) {
            mType = type;
            mTitle = title;
            mKey = key;
            mAddKey = addkey;
            mMdfKey = mdfkey;
            mRightWord = word;
        }

        //获取Map数据
        Map<String, Object> getMapData() {
            // Builds a new map on each call, so rows never share state; the starting value is
            // whatever itemSet holds under the read key.
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("ACT_TYPE", mType);
            tempSet.put("title", mTitle);
            tempSet.put("key", mKey);
            tempSet.put("addkey", mAddKey);
            tempSet.put("modifykey", mMdfKey);
            tempSet.put("value", itemSet.get(mKey));
            tempSet.put("right", mRightWord);
            if(mTitle.equals("车牌号码")) {
                // The plate hint follows mIsNewAuto when the row is built, and onActivityResult
                // rewrites it whenever the plate is edited.
                tempSet.put("ACT_HINT", mIsNewAuto ? "新车未上牌" : "请填写车牌");
            }
            return tempSet;
        }
    }
}
