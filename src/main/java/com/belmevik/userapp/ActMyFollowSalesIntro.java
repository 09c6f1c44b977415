/*
 * Fetches a profile by id and lets the logged-in user create the link to it. mType decides
 * everything that differs: the request name, API path and id key for the lookup, the response keys
 * shown, the title and button text, and which side of oalapp_AddAuBu the user's own id fills.
 * getInfo runs once from onCreate. addFollow runs on each button press, keeps the button disabled
 * while the request is pending, and on success opens the matching list and finishes this screen.
 */
package com.belmevik.userapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesmanMyCustomers;

import java.util.HashMap;
import java.util.Map;

/**
 * Intro of a scanned or searched code owner, with a button to link to it. Extras: "type" "b" is
 * a merchant (resid = BUID), which the user follows; "a" is a car owner (resid = UserID), which
 * the salesman adds to the customers of his unit. Both links are the same AU-BU relation that
 * oalapp_DelAuBu removes.
 */
public class ActMyFollowSalesIntro extends BaseActivity {
    /**
     * Empty when the extras are missing, so any type other than "b" is treated as a car owner.
     */
    String mType = "", mResID = "";

    ImageView mImgHead;
    TextView mTextName, mTextTel, mTextInfo;
    Button mBtnFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_follow_sales_intro);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mType = ComFunc.Obj2Str(bundle.getString("type"));
            mResID = ComFunc.Obj2Str(bundle.getString("resid"));
        }
        mImgHead = (ImageView) findViewById(R.id.act_my_follow_sales_intro_img_head);
        mTextName = (TextView) findViewById(R.id.act_my_follow_sales_intro_tv_name);
        mTextTel = (TextView) findViewById(R.id.act_my_follow_sales_intro_tv_tel);
        mTextInfo = (TextView) findViewById(R.id.act_my_follow_sales_intro_tv_info);
        mBtnFollow = (Button) findViewById(R.id.act_my_follow_sales_intro_btn_follow);
        mBtnFollow.setText(isMerchant() ? "关注" : "添加为客户");
        mBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFollow();
            }
        });
        setFragTitle();
        getInfo();
    }

    private boolean isMerchant() {
        return mType.equals("b");
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance(isMerchant() ? "商家详情" : "车主详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMyFollowSalesIntro.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_my_follow_sales_intro_flay_title, tempFrag);
    }

    private void getInfo() {
        Map<String, String> postSet = new HashMap<>();
        // A merchant sends BUID to oalapp_GetBuInfo under BuCarUser/API; otherwise AUID goes to
        // oalapp_CustomerInfoById3 under BuUser/API.
        postSet.put(isMerchant() ? "BUID" : "AUID", mResID);
        putItemAsyncTask(new HttpGeneralItemRequest(isMerchant() ? "oalapp_GetBuInfo" : "oalapp_CustomerInfoById3",
                isMerchant() ? "BuCarUser/API" : "BuUser/API", postSet, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // Response keys differ by type: Name and ContactTel for merchants, RealName and
                // Tel for car owners; Info and Logo are shared.
                mTextName.setText(ComFunc.Obj2Str(mData.get(isMerchant() ? "Name" : "RealName")));
                String tel = ComFunc.Obj2Str(mData.get(isMerchant() ? "ContactTel" : "Tel"));
                // An empty phone value shows "暂无" instead of a bare label.
                mTextTel.setText("电话：" + (tel.isEmpty() ? "暂无" : tel));
                mTextInfo.setText(ComFunc.Obj2Str(mData.get("Info")));
                String logo = ComFunc.Obj2Str(mData.get("Logo"));
                // Without a logo URL the image view keeps whatever the layout gives it.
                if (!logo.isEmpty()) {
                    Glide.with(ActMyFollowSalesIntro.this).load(logo).placeholder(R.drawable.img_default).into(mImgHead);
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                // On failure the fields stay empty and only the error dialog appears.
                ComFunc.showTxtChkDlg(ActMyFollowSalesIntro.this, "提示", ErrorInfo);
            }
        }));
    }

    /**
     * On success the list this link shows up in is opened anew (CLEAR_TOP recreates it), so it
     * reloads with the new entry.
     */
    private void addFollow() {
        Map<String, String> postSet = new HashMap<>();
        // For a merchant, AUID is the logged-in user and BUID is the scanned merchant; for a car
        // owner, AUID is the scanned user and BUID is the logged-in salesman's UnitID.
        postSet.put("AUID", isMerchant() ? GlobalData.getUserData("UserID") : mResID);
        postSet.put("BUID", isMerchant() ? mResID : GlobalData.getUserData("UnitID"));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_AddAuBu", "BuCarUser/API", postSet, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
                // Disabled before the request so repeated taps can't send duplicates; it is
                // enabled again only on failure, because success closes the screen.
                mBtnFollow.setEnabled(false);
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                ToastUtil.showToast(ActMyFollowSalesIntro.this, isMerchant() ? "关注成功" : "添加成功");
                ComActFun.nextAct4Flag(ActMyFollowSalesIntro.this, isMerchant() ? ActMyFollow.class : ActSalesmanMyCustomers.class,
                        null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Finishing removes this intro, so going back from the opened list doesn't return
                // here.
                finish();
            }

            @Override
            public void onFailed(String ErrorInfo) {
                mBtnFollow.setEnabled(true);
                ComFunc.showTxtChkDlg(ActMyFollowSalesIntro.this, "提示", ErrorInfo);
            }
        }));
    }
}
