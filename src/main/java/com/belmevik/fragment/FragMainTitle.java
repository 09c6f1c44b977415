package com.belmevik.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.GlobalData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesmanMessageCenter;
import com.belmevik.userapp.R;
import com.belmevik.userapp.login.ActLogin;
import com.belmevik.userapp.messagecentre.ActMessageCenter2;

/**
 * Home title bar of MainActivity: the located city on the left and the message centre on the
 * right (ActMessageCenter2 for customers, ActSalesmanMessageCenter for salesmen).
 */
public class FragMainTitle extends FragTitle {

    public static FragMainTitle newInstance() {
        return new FragMainTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The city is read when the view is built. It stays empty until a location fix stores it.
        setTitleText("首页");
        setLeft(true, GlobalData.getUserData("city"), R.drawable.main_button_location);
        setRight(true, null, R.drawable.messagecenter_news_icon);
        setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                if (!GlobalData.isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("TYPE", 1);
                    ComActFun.nextActivity(getActivity(), ActLogin.class, bundle);
                } else if (TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                    // 车主进入消息中心（促销与通知），ActMessageCenter2 只在 ItemClickType 为 1 时显示
                    Bundle bundle = new Bundle();
                    bundle.putInt("ItemClickType", 1);
                    ComActFun.nextAct4Flag(getActivity(), ActMessageCenter2.class, bundle, null);
                } else {
                    ComActFun.nextAct4Flag(getActivity(), ActSalesmanMessageCenter.class, null, null);
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }
}
