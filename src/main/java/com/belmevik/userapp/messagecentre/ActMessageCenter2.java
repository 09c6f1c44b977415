/*
 * Reads an integer type from the launching intent and picks what the screen shows. Type 1 puts a
 * title fragment with a back button and a FragMessageList2 body into the two containers of
 * act_message_center2. Types 2 to 8 only show a toast. Any other value leaves both containers
 * empty.
 */
package com.belmevik.userapp.messagecentre;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActMessageCenter2 extends BaseActivity {
    /**
     * Stays -1 when the intent has no extras; switchType matches neither -1 nor 0, so either value
     * leaves the screen without fragments.
     */
    int type = -1;//0 不跳
    public int pageIndicator = 0;//页面指示
    public int curPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_center2);
        // Must run after setContentView, because switchType places fragments into container views
        // of that layout.
        recvIntentData();
    }


    private void recvIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {

            // A bundle without this key yields 0, which no case matches.
            type = b.getInt("ItemClickType", 0);

        }
        switchType();
    }

    // 根据传入的类型切换显示内容
    private void switchType() {
        switch (type) {
            case 1:
                FragTitle tempFrag = FragTitle.newInstance("消息中心");
                tempFrag.setLeft(true, "", R.drawable.nav_back);
                tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
                    public void run() {
                        onBackPressed();
                    }
                });
                ComFunc.setupFragment(this, R.id.act_message_center2_title, tempFrag);
                ComFunc.setupFragment(this, R.id.act_message_center2_body, new FragMessageList2());
                break;
            case 2:
                ToastUtil.showToast(this, "跳转到商户详情界面 调用接口oalapp_GetBuInfo");
                break;
            case 3:
                ToastUtil.showToast(this, "跳转到车辆详情界面 调用接口oalapp_getAutoInfo");
                break;
            case 4:
                ToastUtil.showToast(this, "跳转到产品详情界面 调用接口oalapp_GetProductInfo");
                break;
            case 5:
                ToastUtil.showToast(this, "跳转到保单详情界面 调用接口oalapp_GetBxDetail");
                break;
            case 6:
                ToastUtil.showToast(this, "跳转到保单详情界面 调用接口oalapp_GetBxDetail");
                break;
            case 7:
                ToastUtil.showToast(this, "跳转到积分详情界面 直接跳转到个人积分记录界面");
                break;
            case 8:
                ToastUtil.showToast(this, "跳转到优惠券详情界面 调用接口oalapp_GetCPInfo");
                break;
        }
    }

    /**
     * Overrides the default finish, so both the system back key and the title's back button leave
     * through ComActFun.backAct4Flag.
     */
    public void onBackPressed() {
        ComActFun.backAct4Flag(this);
    }
}
