/*
 * Form for adding or editing a receipt address and sending it to the server. The "Flag" extra
 * selects the mode: "1" edits, with the form prefilled from the extras, and "0" adds. When no area
 * part is known, a Baidu LocationClient is started; its listener builds mAddr from city, district
 * and street, then posts to handler, which fills the address field only if it is still empty.
 * Submit validates the fields, joins area and detail with one space and sends them through
 * SubmitAddressHttp. AsycSubmit blocks repeat taps until onPostExecute. On success an added
 * address is returned as a result with its new AddressID, and an edit goes back through
 * backAct4Flag.
 */
package com.belmevik.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.PhoneUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * "地址添加"，有服务器提交
 */
public class ActGeneralReceiptAddressEdit extends BaseActivity {
    private SwipeRefreshLayout mSwipe;
    private TextView mTvSubmit;
    private EditText mEditName;
    private EditText mEditTel;
    private EditText mEditAddress;
    private EditText mEditADetail;
    private ImageView btnClear;

    private RelativeLayout mRlayBottom;

    private String mFlag;
    private String auId;
    /**
     * Guard against double submission; set in submitAddressHttp and cleared in onPostExecute or
     * when the URL cannot be built.
     */
    private Boolean AsycSubmit = false;
    /**
     * Area part of the address, taken from the extras or from a location fix; onRestart treats an
     * empty value as no fix yet.
     */
    private String mAddr = "";
    /**
     * Every extra is copied with getString, so an extra that is not a String is stored as null.
     */
    private Map<String, String> mRecvMap = new HashMap<>();

    private LocationClient mLocationClient;
    private MyLocationListenner myListener = new MyLocationListenner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_general_receipt_address_edit);

        recvData();
        setupTitleFrag();

        setupView();
        setEditText();
        setSubmit();

    }

    public void initLocation() {
        // Without network no client is created, so mLocationClient stays null and onStop and
        // onRestart skip it.
        if (!NetUtils.isConnected(this)) {
            return;
        }
        mLocationClient = new LocationClient(this.getApplicationContext());
        mLocationClient.registerLocationListener(myListener); // 注册监听函数

        // LocationClientOption中包含一些属性
        LocationClientOption option = new LocationClientOption();
        // 设置是否打开gps定位——true为打开
        option.setOpenGps(true);
        // 设置是否当GPS有效时按照 1S/1次频率
        option.setLocationNotify(true);
        // 返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");
        // 设置扫描间隔，单位是毫秒 当<1000(1s)时，定时定位无效
        option.setScanSpan(500);
        // 设置发起定位请求是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
        // Requests repeat until the listener stops the client after its first result.
        mLocationClient.start();
    }

    public void stopLocationClient() {
        // The null check covers initLocation never being called or returning early without
        // network.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }


    /**
     * 接收控制标志及对应的数据
     * "1"-修改地址，需传过来address
     * "0"-添加地址，无需数据
     */
    private void recvData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            mFlag = b.getString("Flag");
            auId = b.getString("auId");
            // Copies every extra, Flag and auId included, for prefilling and for the edit request.
            for (String s : b.keySet()) {
                mRecvMap.put(s, b.getString(s));
            }
        }
    }


    private void setupTitleFrag() {
        // Any value other than "1", null included, gets the add title.
        String title = TextUtils.equals(mFlag, "1") ? "修改地址" : "新增地址";
        FragTitle tempFrag = FragTitle.newInstance(title);
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActGeneralReceiptAddressEdit.this);
            }
        });

        ComFunc.setupFragment(
                this, R.id.act_general_receipt_address_title_flay, tempFrag);
    }

    private void setupView() {
        btnClear = (ImageView) findViewById(R.id.act_general_receipt_address_edit_address_clear);
        mEditName = (EditText) findViewById(R.id.act_general_receipt_address_edit_name);
        mEditTel = (EditText) findViewById(R.id.act_general_receipt_address_edit_tel);
        mEditAddress = (EditText) findViewById(R.id.act_general_receipt_address_edit_address);
        mEditADetail = (EditText) findViewById(R.id.act_general_receipt_address_edit_address_detail);
        mRlayBottom = (RelativeLayout) findViewById(R.id.act_general_receipt_address_rlay_bottom);
        mTvSubmit = (TextView) findViewById(R.id.act_general_receipt_address_tv_submit);

        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_general_receipt_address_swipe);
    }

    private void setEditText() {
        String nameStr = "";
        String telStr = "";
        String detailStr = "";
        // Any flag other than "0" prefills from the extras. "A B" splits into area "A" and detail
        // "B". " B" leaves the area empty, so location starts. An address with no space goes whole
        // into mAddr and location is not started.
        if (!TextUtils.equals("0", mFlag)) {
            nameStr = ComFunc.Obj2Str(mRecvMap.get("UserName"));
            telStr = ComFunc.Obj2Str(mRecvMap.get("Tel"));
            String temp = ComFunc.Obj2Str(mRecvMap.get("Address"));
            if (!temp.isEmpty()) {
                if (temp.contains(" ")) {
                    String[] tempAddr = temp.split(" ");
                    mAddr = tempAddr[0];
                    if (mAddr.isEmpty()) {
                        initLocation();
                    }
                    // an address saved with an empty detail part ends with " " and splits into one element
                    detailStr = tempAddr.length > 1 ? tempAddr[1] : "";
                } else {
                    mAddr = temp;
                }
            }
        } else {
            // Add mode always tries to find the area by location.
            initLocation();
        }
        if (mEditName != null) {
            mEditName.setText(nameStr);
        }
        if (mEditTel != null) {
            mEditTel.setText(telStr);
        }
        if (mEditAddress != null) {
            mEditAddress.setText(mAddr);
        }
        if (mEditADetail != null) {
            mEditADetail.setText(detailStr);
        }
    }

    private void setSubmit() {
        if (btnClear != null) {
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the field lets a later location fix fill it through handler.
                    mEditAddress.setText("");
                }
            });
        }

        if (mTvSubmit != null) {
            mTvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a running request are ignored.
                    if (AsycSubmit) {
                        return;
                    }

                    // mNoNetwork comes from BaseActivity.
                    if (!NetUtils.isConnected(ActGeneralReceiptAddressEdit.this)) {
                        ToastUtil.showToast(ActGeneralReceiptAddressEdit.this, mNoNetwork);
                        return;
                    }

                    String name = mEditName.getText().toString();
                    String tel = mEditTel.getText().toString();
                    String tempAddr = mEditAddress.getText().toString();
                    String tempADetail = mEditADetail.getText().toString();
                    // Checks run in order: name, phone, address. The first failure shows a dialog
                    // and stops the submit.
                    if (TextUtils.isEmpty(name)) {
                        ComFunc.showTxtChkDlg(ActGeneralReceiptAddressEdit.this, "新增地址", "请先填写真实姓名");
                        return;
                    } else {
                        name = name.replace(" ", "");
                    }

                    if (TextUtils.isEmpty(tel)) {
                        ComFunc.showTxtChkDlg(ActGeneralReceiptAddressEdit.this, "新增地址", "请先填写电话号码");
                        return;
                    } else {
                        // The phone number is checked before its spaces are removed, so PhoneUtil
                        // sees the raw input.
                        if (!PhoneUtil.isMobileNO(tel)) {
                            ComFunc.showTxtChkDlg(ActGeneralReceiptAddressEdit.this, "新增地址", "请输入正确的手机号码");
                            return;
                        }
                        tel = tel.replace(" ", "");
                    }

                    // An address of only spaces counts as empty. Spaces are removed from area and
                    // detail so the joining space stays the only one, which the split in
                    // setEditText relies on. For example, "北京 朝阳" and "xx路 1号" become "北京朝阳
                    // xx路1号".
                    if (TextUtils.isEmpty(tempAddr.replace(" ", ""))) {
                        ComFunc.showTxtChkDlg(ActGeneralReceiptAddressEdit.this, "新增地址", "请先填写收货地址");
                        return;
                    } else {
                        tempAddr = tempAddr.replace(" ", "");
                    }
                    // address and detail are joined by a single space, split again when editing
                    String addr = "";
                    if (!TextUtils.isEmpty(tempAddr)) {
                        tempADetail = tempADetail.replace(" ", "");
                        addr = tempAddr + " " + tempADetail;
                    } else {
                        addr = tempAddr;
                    }
                    submitAddressHttp(name, tel, addr);
                }
            });
        }
    }

    private void submitAddressHttp(String name, String tel, String addr) {
        // Set before execute so a second tap during the request is ignored.
        AsycSubmit = true;
        SubmitAddressHttp submit = new SubmitAddressHttp(name, tel, addr);
        Map<String, String> postMap = new HashMap<>();
        // Edit sends the stored ID and IsDefault under the modify action. Add sends IsDefault "1"
        // and OperateUserID under the create action.
        if (TextUtils.equals(mFlag, "1")) {
            postMap.put("ID", ComFunc.Obj2Str(mRecvMap.get("ID")));
            postMap.put("AUID", auId);
            postMap.put("UserName", name);
            postMap.put("Tel", tel);
            postMap.put("Address", addr);
            postMap.put("IsDefault", ComFunc.Obj2Str(mRecvMap.get("IsDefault")));
            submit.setPostData("oalapp_AUAddressModify3", postMap);
        } else if (TextUtils.equals(mFlag, "0")) {
            postMap.put("UserName", name);
            postMap.put("Tel", tel);
            postMap.put("Address", addr);
            postMap.put("IsDefault", "1");
            postMap.put("AUID", auId);
            postMap.put("OperateUserID", GlobalData.getUserData("UserID"));
            submit.setPostData("oalapp_AUAddressCreate3", postMap);
        }
        try {
            // If the URL cannot be built, AsycSubmit is cleared so the user can try again.
            submit.execute(
                    new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AsycSubmit = false;
        }
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and can update the views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A location fix does not overwrite text the user has already typed.
            if (TextUtils.isEmpty(mEditAddress.getText().toString())) {
                mEditAddress.setText(mAddr);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates while the activity is not visible.
        stopLocationClient();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A client stopped by onStop before its first fix starts again.
        if (mLocationClient != null && mAddr.isEmpty() && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press leaves, through the same path as the title's
        // back button; repeats reach default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Keeps the submitted values so a successful add can hand them back to the caller.
     */
    class SubmitAddressHttp extends GetItemHttpData {
        String mName;
        String mTel;
        String mAddr;

        public SubmitAddressHttp(String name, String tel, String addr) {
            mName = name;
            mTel = tel;
            mAddr = addr;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Cleared whatever the outcome; on failure the activity stays open and the form can be
            // sent again.
            AsycSubmit = false;
            if (aBoolean && ErrorCode == 0) {
                // A successful add returns the values with the new AddressID read from the
                // response; an edit just goes back.
                if (TextUtils.equals("0", mFlag)) {
                    Intent intent = new Intent();
                    intent.putExtra("UserName", mName);
                    intent.putExtra("Tel", mTel);
                    intent.putExtra("Address", mAddr);
                    intent.putExtra("AddressID", ComFunc.Obj2Str(getXmlData().get("AddressID")));
                    ComActFun.backAct4Res(ActGeneralReceiptAddressEdit.this, Activity.RESULT_OK, intent);
                } else {
                    ComActFun.backAct4Flag(ActGeneralReceiptAddressEdit.this);
                }
            }
        }
    }

    /**
     * 定位请求返回函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The parts are joined with no separator, so city "X市", district "Y区" and street "Z路"
            // give "X市Y区Z路".
            mAddr = ComFunc.Obj2Str(location.getCity()) + ComFunc.Obj2Str(location.getDistrict())
                    + ComFunc.Obj2Str(location.getStreet());
            Message obj = Message.obtain();
            obj.obj = mAddr;
            handler.sendMessage(obj);

            // Stopping after the first callback limits the activity to a single fix.
            stopLocationClient();
        }
    }
    // 定位代码结束
}
