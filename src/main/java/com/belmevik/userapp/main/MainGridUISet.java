/*
 * Builds the home-screen and "more" grids as lists of maps and opens the screen for a tapped cell.
 * Cells come from unitList and are addressed by one-letter codes where 'a' is index 0, so code 'e'
 * selects index 4. getMainGridViewList and getMoreGridViewList turn code lists into maps with
 * "text" and "icon" keys, and runGridFunc switches on that text. Several branches pick a customer
 * or salesman screen from the "Roles" user value, with an empty role or "cz" counting as customer.
 */
package com.belmevik.userapp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;
import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.customer.ActCustShare;
import com.belmevik.customer.ActCustSpecialServ;
import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.salesman.ActSalesClaimCentre;
import com.belmevik.salesman.ActSalesMyShop;
import com.belmevik.salesman.ActSalesmanMore;
import com.belmevik.salesman.ActSalesmanMyCustomers;
import com.belmevik.salesman.accVehicle.ActSalesAccVehicle;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.salesman.preinsu.ActPreInsuList;
import com.belmevik.userapp.ActCustomerMore;
import com.belmevik.userapp.ActEventCenter;
import com.belmevik.userapp.ActMyFollow;
import com.belmevik.userapp.ActSalesShare;
import com.belmevik.userapp.ActVehicleSevAgent;
import com.belmevik.userapp.R;
import com.belmevik.userapp.accidentExpert.ActAccExpert;
import com.belmevik.userapp.insucount.ActInsuCount;
import com.belmevik.userapp.maintain.ActAutoMaintain;
import com.belmevik.userapp.maintenance.ActMaintenanShop;
import com.belmevik.userapp.mine.ActMinePersonalData;
import com.belmevik.userapp.mine.ActYellowBook;
import com.belmevik.userapp.productcenter.ActProductCenterList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainGridUISet {
    /**
     * Order matters: a stored code indexes this array, so inserting or removing an entry moves
     * every later code to a different cell. Names repeat at indexes 0 and 10 and at 4 and 17, and
     * each pair opens the same screen because runGridFunc looks only at the name.
     */
    private static final UISetUnit[] unitList = {
            new UISetUnit("我的保单", R.drawable.home_wdbd),
            new UISetUnit("特色服务", R.drawable.home_tsfw),
            new UISetUnit("我的关注", R.drawable.home_wdgz),
            new UISetUnit("扫一扫", R.drawable.home_sys),
            new UISetUnit("车损评估", R.drawable.home_cspg_),
            new UISetUnit("车务代办", R.drawable.home_cwdb),
            new UISetUnit("汽车维修", R.drawable.home_qcwx_),
            new UISetUnit("事故查询", R.drawable.home_sgdbc),
            new UISetUnit("我的客户", R.drawable.home_wdkh),
            new UISetUnit("我的店铺", R.drawable.home_wdsp),
            new UISetUnit("我的保单", R.drawable.home_wdbd),
            new UISetUnit("产品中心", R.drawable.home_pjsc),
            new UISetUnit("自助保养", R.drawable.home_qcby),
            new UISetUnit("保单统计", R.drawable.home_bdtj),
            new UISetUnit("汽配黄页", R.drawable.home_qchy),
            new UISetUnit("理赔服务", R.drawable.home_lpfw),
            new UISetUnit("分享", R.drawable.home_yjfx),
            new UISetUnit("车损评估", R.drawable.home_cspg_),
            new UISetUnit("保险询价", R.drawable.home_bxxj),
    };

    /**
     * Guests get a fixed grid and logged-in users get the codes stored in their UISet. An empty
     * UISet or a decode failure gives no coded cells, not the guest grid. "更多" always ends the grid.
     */
    public static List<Map<String, Object>> getMainGridViewList() {
        List<Character> mainList = null;
        if (!GlobalData.isLogin()) {
            mainList = new ArrayList<>();
            // The guest codes s, a, e, g give indexes 18, 0, 4, 6, which are 保险询价, 我的保单, 车损评估 and
            // 汽车维修, followed by 更多.
            mainList.addAll(Arrays.asList(
                    Character.valueOf('s'),
                    Character.valueOf('a'),
                    Character.valueOf('e'),
                    Character.valueOf('g')));
        } else {
            UserEntity userEntity = SharedPreUtil.getInstance().getUser();
            String uiset = userEntity.getUISet();
            try {
                if (!TextUtils.isEmpty(uiset)) {
                    // The UISet string is decoded back into the list of code characters. The cast
                    // is unchecked, so elements are only unboxed to char in the loop below.
                    mainList = (List<Character>) SerializableUtil.string2List(uiset);
                }
            } catch (IOException e) {
                // Only IOException is caught here, and mainList then stays null, so the user still
                // gets the 更多 cell.
                e.printStackTrace();
            }
        }

        List<Map<String, Object>> outMap = new ArrayList<>();
        if (mainList != null) {
            for (char c : mainList) {
                // Codes past the end of unitList are skipped. For example, 't' gives 19, which is
                // not below the array length of 19, so it is dropped.
                if (c - 'a' < unitList.length) {
                    // getMapData builds a new map on every call, so a repeated code yields
                    // separate but equal cells.
                    outMap.add(unitList[c - 'a'].getMapData());
                }
            }
        }
        // 最后一格“更多”打开各角色的更多功能界面（runGridFunc 按名称分派）
        outMap.add(new UISetUnit("更多", R.drawable.nav_more).getMapData());
        return outMap;
    }

    public static List<Map<String, Object>> getMoreGridViewList() {
        // The codes for this grid come from GlobalData rather than the user's UISet, and no 更多
        // cell is appended here.
        List<Character> moreList = GlobalData.getMoreGrid();
        List<Map<String, Object>> outMap = new ArrayList<>();
        for (char c : moreList) {
            // Together the two role checks keep exactly one 车损评估 cell. For a dsy user, code 'e'
            // (4) passes and 'r' (17) is dropped, and for every other role it is the reverse. Both
            // cells still go through the role branch in runGridFunc.
            if (c - 'a' < unitList.length) {
                // 第 4 项只给 dsy 角色显示
                if ((c - 'a' != 4) || GlobalData.getUserData("Roles").equals("dsy")) {
                    // 第 17 项只给非 dsy 角色显示
                    if ((c - 'a' != 17) || !GlobalData.getUserData("Roles").equals("dsy")) {
                        outMap.add(unitList[c - 'a'].getMapData());
                    }
                }
            }
        }
        return outMap;
    }

    /**
     * Dispatches on the item's display text, so each name in unitList needs an identical case
     * label; a name with no case does nothing. "更多" is not in unitList: the main grid appends it
     * as its last cell.
     */
    public static void runGridFunc(final Activity activity, String funcName){
        switch (funcName){
            case "分享":{
                // Sharing needs a real name first. Without one, the dialog's listener opens
                // ActMinePersonalData and the method returns without opening any share screen.
                if(GlobalData.getUserData("RealName").isEmpty()) {
                    ComFunc.showTxtSelDlg(activity,"温馨提示", "请先到个人资料界面填写个人真实姓名再进行分享", "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            ComActFun.nextAct4Flag(activity, ActMinePersonalData.class, null,null);
                        }
                    });
                    return;
                }
                // Customers, meaning an empty role or "cz", get ActCustShare. Any other role gets
                // ActSalesShare with ACT_TYPE 4.
                if(GlobalData.getUserData("Roles").isEmpty() || GlobalData.getUserData("Roles").equals("cz"))
                    ComActFun.nextAct4Flag(activity, ActCustShare.class, null, null);
                else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACT_TYPE", 4);
                    ComActFun.nextAct4Flag(activity, ActSalesShare.class, bundle,null); }
                break;
            }
            case "自助保养":{
                Bundle bundle = new Bundle();
                // addble true makes ActAutoMaintain show its add button on the list screen. An
                // intent carrying extras without this key would read false there.
                bundle.putBoolean("addble",true);
                ComActFun.nextAct4Flag(activity, ActAutoMaintain.class, bundle,null);
                break;
            }
            case "保险询价":{
                // Customers get ActCustInsuCheck2. Other roles get ActPreInsu with countType 1,
                // state 0 and fromSource "homeNew".
                if(TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"),"cz")){
                    ComActFun.nextAct4Flag(activity, ActCustInsuCheck2.class, null,null);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putInt("countType",1);
                    bundle.putInt("state",0);
                    bundle.putString("fromSource","homeNew");
                    ComActFun.nextAct4Flag(activity, ActPreInsu.class, bundle,null);
                }

                break;
            }
            case "保单统计":{
                ComActFun.nextAct4Flag(activity, ActInsuCount.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "扫一扫":{
                Bundle bundle = new Bundle();
                bundle.putInt("ACT_QCID", -1);
                ComActFun.nextAct4Flag(activity, CaptureActivity.class, bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "我的客户": {
                ComActFun.nextAct4Flag(activity, ActSalesmanMyCustomers.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "我的关注": {
                ComActFun.nextAct4Flag(activity, ActMyFollow.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "事故查询": {
                ComActFun.nextAct4Flag(activity, ActEventCenter.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "我的店铺":       //销售店铺
            {
                ComActFun.nextAct4Flag(activity, ActSalesMyShop.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);// 我的店铺
                break;
            }
            case "理赔服务":  // 理赔服务
            {
                ComActFun.nextAct4Flag(activity, ActSalesAccVehicle.class, null,null);// 理赔服务
                break;
            }
            case "特色服务":
            {
                ComActFun.nextAct4Flag(activity, ActCustSpecialServ.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);// 特色服务
                break;
            }
            case "车损评估":       // 车损评估
            {
                // Only the dsy role goes to ActSalesClaimCentre, started with no flag. Every other
                // role, customers included, goes to ActAccExpert with FLAG_ACTIVITY_CLEAR_TOP.
                if (GlobalData.getUserData("Roles").equals("dsy"))
                    ComActFun.nextAct4Flag(activity, ActSalesClaimCentre.class, null,null);// 车损评估
                else
                    ComActFun.nextAct4Flag(activity, ActAccExpert.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);// 车损评估
                break;
            }
            case "产品中心":    // 产品中心
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowSearch", true);
                bundle.putString("fromSource", "salesmanmore");
                ComActFun.nextAct4Flag(activity, ActProductCenterList.class,bundle,null);// 产品中心
                break;
            }
            case "我的保单":  // 我的保单
            {
                // Customers see ActCustInsuList and other roles see ActPreInsuList, both started
                // with FLAG_ACTIVITY_CLEAR_TOP.
                if(TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"),"cz"))
                    ComActFun.nextAct4Flag(activity, ActCustInsuList.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                else
                    ComActFun.nextAct4Flag(activity, ActPreInsuList.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "车务代办":   // 车务代办
            {
                ComActFun.nextAct4Flag(activity, ActVehicleSevAgent.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);// 车务代办
                break;
            }
            case "更多":      // 更多
            {
                // The 更多 cell that getMainGridViewList appends lands here. Customers open
                // ActCustomerMore and other roles open ActSalesmanMore.
                if(TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"),"cz"))
                    ComActFun.nextAct4Flag(activity, ActCustomerMore.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                else
                    ComActFun.nextAct4Flag(activity, ActSalesmanMore.class, null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
            case "汽车维修":{
                ComActFun.nextAct4Flag(activity, ActMaintenanShop.class, null,null);
                break;
            }
            case "汽配黄页":{
                ComActFun.nextAct4Flag(activity, ActYellowBook.class, null,null);
                break;
            }

        }
    }

    /**
     * Pairs a cell's display name with a drawable resource id. The fields are set only in the
     * constructor, and each unitList entry is shared by every call that builds a grid.
     */
    public static class UISetUnit {
        String mName;
        Integer mLogo;

        public UISetUnit(String title, int logo) {
            mName = title;
            mLogo = logo;
        }

        /**
         * Copies the two fields into a fresh HashMap on each call, so a caller can change the
         * returned map without touching unitList.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("text", mName);
            tempMap.put("icon", mLogo);
            return tempMap;
        }
    }
}
