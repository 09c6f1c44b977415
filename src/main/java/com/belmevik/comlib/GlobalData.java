/*
 * Holds the app's global settings and the in-memory login data. A netState switch selects the
 * server base URLs. A lazily created singleton holds the mLoginData map, and static accessors read
 * and write it. buildViewGridData derives the home-screen grid letters from the "UISet" and
 * "Roles" entries. It also saves the main grid into the stored UserEntity.
 */
package com.belmevik.comlib;

import android.text.TextUtils;

import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalData {

    //服务器的配置信息 创建公用的访问类
    static final int VALUE_INNER = 0; //内部测试
    public final static int VALUE_OUTER_USE = 2; //外部使用
    /**
     * Public and not final, so assigning it at runtime changes which URLs getShareUrl and
     * linkApiUrl return.
     */
    public static int netState = VALUE_OUTER_USE;

    //数据链接地址
    public final static String inUrl = "http://test.portal.example/";//内部测试 数据地址
    public final static String outUrl = "http://portal.example/";//外部使用 数据地址

    public static String getShareUrl() {
        // Any value other than VALUE_INNER, including values that are not defined, selects outUrl.
        return netState == VALUE_INNER ? inUrl : outUrl;
    }

    //统一获取API地址的方法
    public static String linkApiUrl() {
        // The setting portal.url (a system property) points the app at another portal, such as a
        // stand-in on this machine.
        String linkUrl = System.getProperty("portal.url", "");
        // A non-empty property takes priority over netState completely.
        if (!linkUrl.isEmpty()) return linkUrl;
        switch (netState) {
            case VALUE_INNER:
                linkUrl = innerUrl;
                break;
            case VALUE_OUTER_USE:
                linkUrl = outerUse;
                break;
            // Unknown states fall back to innerUrl. This differs from getShareUrl, which falls
            // back to outUrl.
            default:
                linkUrl = innerUrl;
        }
        return linkUrl;
    }

    public static final String innerUrl = "http://203.0.113.10:7000/";
    public final static String outerUse = "http://203.0.113.20:7000/";

    public final static boolean payTest = false;


    private static GlobalData ourInstance;
    public static GlobalData getInstance() {
        if (ourInstance == null) {
            // The instance is created once under the class lock. Later calls skip the lock.
            synchronized (GlobalData.class) {
                if (ourInstance == null) {
                    ourInstance = new GlobalData();
                }
            }
        }
        return ourInstance;
    }

    //用户信息
    public Map<String, String> mLoginData = new HashMap<>();

    /**
     * True when "UserID" has a non-null, non-empty value. hasLogin checks "SYS_LOGIN" instead.
     */
    public static boolean isLogin() {
        String id = getUserData("UserID");
        if (id == null) return false;
        return (id.length() != 0);
    }

    //判断用户登录
    public static boolean hasLogin() {
        String loginStr = GlobalData.getUserData("SYS_LOGIN");
        return (loginStr != null && !loginStr.isEmpty());
    }

    /**
     * Keeps only "SYS_LOGIN" and "Logo". Every key in userDataKeyList is reset to "". Keys outside
     * that list, such as "UISet", are removed entirely by clear().
     */
    public static void exitLogin() {
        String tempTel = GlobalData.getUserData("SYS_LOGIN");
        String tempLogo = GlobalData.getUserData("Logo");
        getInstance().mLoginData.clear();
        List<String> keyList = getUserKeyList();
        for (String key : keyList)
            getInstance().mLoginData.put(key, "");
        GlobalData.setUserData("SYS_LOGIN", tempTel);
        GlobalData.setUserData("Logo", tempLogo);
    }

    private GlobalData() {
    }

    String[] userDataKeyList = {"UserID", "LoginName", "RealName", "Sex",
            "Birthday", "AreaID", "Addr", "Tel", "Email", "QQ", "DrvAge",
            "DrvCardType", "DrvCardNo", "NickName", "Logo",
            "LogoTime", "Remark", "PreLogo", "ProLogoTime", "Bonus",
            "Roles", "IsSetPayPsw", "IsFirstLogin", "UnitID",
            "SYS_LOGIN", "device_token", "JF", "RealnameAuthState", "RealnameAuthRealname", "RealnameAuthIDCardNO"};

    public static String getUserData(String key) {
        // The stored value is passed through ComFunc.Obj2Str before it is returned.
        return ComFunc.Obj2Str(getInstance().mLoginData.get(key));
    }

    public static void setUserData(String key, String value) {
        getInstance().mLoginData.put(key, value);
    }

    private static List<Character> sMainGridList = new ArrayList<>();
    private static List<Character> sMoreGridList = new ArrayList<>();

    /**
     * Returns the live list, so a later buildViewGridData call changes what callers hold.
     */
    public static List<Character> getMainGrid() {
        return sMainGridList;
    }

    public static List<Character> getMoreGrid() {
        return sMoreGridList;
    }

    /**
     * Both lists are emptied first, so each call rebuilds them from scratch.
     */
    public static void buildViewGridData() {
        sMainGridList.clear();
        sMoreGridList.clear();
        String uiSet = GlobalData.getUserData("UISet");
        if (uiSet.isEmpty()) {
            sMainGridList.addAll(Arrays.asList('s', 'a', 'e', 'g'));
            // An empty role or the role "cz" gets the three-item more grid. Any other role gets
            // the ten items from 'h' to 'q'.
            if (TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                sMoreGridList.addAll(Arrays.asList('h', 'm', 'l'));
            } else {
                sMoreGridList.addAll(Arrays.asList('h',
                        'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q'));
            }

        } else {
            // For example, a UISet of "sa" makes the main grid ['s','a'] and leaves the more grid
            // empty.
            for (int i = 0; i < uiSet.length(); i++) {
                Character temp = uiSet.charAt(i);
                sMainGridList.add(temp);
            }
        }
        String UISet = "";
        try {
            // If serialization fails, an empty UISet string is still saved to the UserEntity.
            UISet = SerializableUtil.list2String(sMainGridList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        UserEntity userEntity = SharedPreUtil.getInstance().getUser();
        userEntity.setUISet(UISet);
        SharedPreUtil.getInstance().putUser(userEntity);
    }


    public static List<String> getUserKeyList() {
        return Arrays.asList(getInstance().userDataKeyList);
    }
}
