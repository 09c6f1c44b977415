/*
 * Shows the details of a followed merchant and swaps between a detail view and a remark view, each
 * filling the same title and body containers. Intent extras are copied into itemMap, which then
 * supplies BUID and Bonus to the detail fragment, to the bundles for the next screens and to the
 * unfollow request. The title's more button opens a pop-up menu that leads either to remark
 * editing or to a confirmed unfollow, which posts to the API and returns to ActMyFollow on
 * success. Both the title back button and the hardware back key step from remark to detail, then
 * from detail out to ActMyFollow.
 */
package com.belmevik.userapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.dialog.PopSelWin;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.productcenter.ActProductCenterList;
import com.belmevik.userapp.salesdetails.FragMyFollowSalesDetail1;
import com.belmevik.userapp.salesdetails.FragMyFollowSalesRemark;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActMyFollowSalesDetail extends BaseActivity{

    //初始化变量
    public final int TYPE_DETAIL = 0;
    /**
     * The view type values are only compared inside switchViewType and onKeyDown.
     */
    public final  int TYPE_REMARK = 2;
    /**
     * Records which view is showing, so onKeyDown knows whether back should leave the activity or
     * return to the detail view.
     */
    public int mActiveType = TYPE_DETAIL;

    /**
     * Filled once from the intent extras; the keys read later are BUID and Bonus.
     */
    public Map<String,Object> itemMap = new HashMap<>();

    FragTitle mFragTitle;
    /**
     * Created once and reused, so returning from the remark view shows the same detail fragment
     * instance; only its item listener is set again.
     */
    FragMyFollowSalesDetail1 mFollowDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_sales_detail);

        recvIntent();

        switchViewType(mActiveType);
    }

    /**
     * Each extra is copied under its own key; with no extras the map stays empty.
     */
    private void recvIntent(){
        Bundle tempSet = getIntent().getExtras();
        if (tempSet != null) {
            Set<String> tempSet2 = tempSet.keySet();
            for (String dataSet : tempSet2) {
                itemMap.put(dataSet, tempSet.get(dataSet));
            }
        }
    }

    /**
     * Any value other than the two view types still updates mActiveType but replaces no fragment.
     */
    public void switchViewType(int tempType){

        mActiveType = tempType;
        switch (tempType){
            case TYPE_DETAIL:
                // Closes a soft keyboard still attached to the focused view when coming back to
                // the detail view.
                hideKeyboard();
                setFragSalesDetail();
                break;
            case TYPE_REMARK:
                setFragRemark();
                break;
        }
    }

    private void setFragSalesDetail(){
        // A new title fragment is built on every switch; it is final so the more-button listener
        // can anchor the pop-up to its right image.
        final FragTitle tempFrag = FragTitle.newInstance("商家详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true, null, R.drawable.nav_more);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backActivity(ActMyFollowSalesDetail.this,ActMyFollow.class);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                showPopWin(tempFrag.getRightImage());
            }
        });
        ComFunc.setupFragment(this, R.id.act_my_follow_sales_detail_flay_title, tempFrag);

        if(mFollowDetails == null)
        mFollowDetails = FragMyFollowSalesDetail1.newInstance(ComFunc.Obj2Str(itemMap.get("BUID")));
        // Items are matched by their exact label text; any other label does nothing.
        mFollowDetails.setItemClickListener(new FragMyFollowSalesDetail1.OnItemListener() {
            @Override
            public void setonItemClick(String fragType) {

                Bundle map = new Bundle();
                switch (fragType) {
                    case "商铺积分":

                        map.putInt("BONUS_TYPE", 2);
                        map.putString("Bonus", ComFunc.Obj2Str(itemMap.get("Bonus")));
                        map.putString("ACT_BACK", "ActMyFollowSalesDetail");
                        map.putString("BUID", ComFunc.Obj2Str(itemMap.get("BUID")));
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                        // instance of the target instead of stacking another copy.
                        ComActFun.nextAct4Flag(ActMyFollowSalesDetail.this, ActCustBonus.class, map, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case "产品中心":
                        map.putString("ACT_BACK", "ActMyFollowSalesDetail");
                        map.putString("BUID", ComFunc.Obj2Str(itemMap.get("BUID")));
                        map.putBoolean("isShowSearch", false);
                        map.putString("fromSource", "myfollow");
                        ComActFun.nextAct4Flag(ActMyFollowSalesDetail.this, ActProductCenterList.class, map, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case "备注":
                        switchViewType(TYPE_REMARK);
                        break;
                    default:
                        break;
                }
            }
        });
        ComFunc.setupFragment(this, R.id.act_my_follow_sales_detail_flay_body, mFollowDetails);

    }

    //1.选择框列表的
    //字段：List
    final int TYPE_RECOMMEND = 0;
    /**
     * These indexes match positions in popWinList (1 is edit remark, 2 is unfollow), so reordering
     * the array changes which handler runs.
     */
    final int TYPE_UPDATA_REMARK = 1;
    final int TYPE_UNFOLLOW = 2;
    PopSelWin.PopWinUnit[] popWinList = new PopSelWin.PopWinUnit[]{
            new PopSelWin.PopWinUnit(R.drawable.btn_shop_detail_recommend, "推荐给盟友"),
            new PopSelWin.PopWinUnit(R.drawable.btn_shop_details_remark, "修改备注"),
            new PopSelWin.PopWinUnit(R.drawable.btn_shop_details_unfollow, "取消关注"),
    };
    private void showPopWin(View  titleLay){
        List<Map<String,Object>> dataList = new ArrayList<>();
        // Each unit is turned into its map form, the data format PopSelWin takes.
        for(PopSelWin.PopWinUnit aUnit : popWinList){dataList.add(aUnit.getMapData());}
        new PopSelWin(this, dataList, popTouch).show(titleLay);

    }

    /**
     * Receives the index of the tapped menu row.
     */
    SimpleTouchListener popTouch = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int index) {
            //视图效果切换
            switch (index) {

                case TYPE_UPDATA_REMARK:
                    switchViewType(TYPE_REMARK);

                    break;

                case TYPE_UNFOLLOW:
                    // A Bonus of 0 gives the plain confirmation; for example, a Bonus of 30 puts
                    // 30 into the warning about remaining points.
                    int tempBonus = ComFunc.Obj2Int(itemMap.get("Bonus"));
                    String tempstr = "确定取消关注？";
                    if (tempBonus != 0) {
                        tempstr = "您在该商户还剩" + tempBonus + "积分，确定取消关注？";
                    }
                    // The listener passed here sends the unfollow request through
                    // cancelFollowList.
                    ComFunc.showTxtSelDlg(ActMyFollowSalesDetail.this,"提示", tempstr, "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            cancelFollowList();
                        }
                    });
                    break;
            }
        }
    };

    //备注响应页
    private void setFragRemark(){
        //初始化Title即standTitle界面
        mFragTitle = FragTitle.newInstance("备注");
        mFragTitle.setLeft(true, null, R.drawable.nav_back);
        // The right side shows the text 完成 instead of an image; its click listener is supplied
        // later through setRemarkClickListener.
        mFragTitle.setRight(true, "完成", 0);
        mFragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_DETAIL);
            }
        });

        ComFunc.setupFragment(this, R.id.act_my_follow_sales_detail_flay_title, mFragTitle);

        // A new remark fragment is created on each visit, so nothing typed earlier is kept between
        // visits.
        ComFunc.setupFragment(this, R.id.act_my_follow_sales_detail_flay_body, new FragMyFollowSalesRemark());
    }

    /**
     * mFragTitle is only assigned in setFragRemark, so this must be called after switching to the
     * remark view.
     */
    public void setRemarkClickListener(SimpleFuncListener TempCall){
        mFragTitle.setNextImageButtonListener(TempCall);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default back handling never runs; other keys
        // go to it. Repeated back events from a held key are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // From the detail view back leaves the activity; from the remark view it only returns
            // to the detail view.
            if(mActiveType == TYPE_DETAIL){
                ComActFun.backActivity(ActMyFollowSalesDetail.this,ActMyFollow.class);
            }else{
                //返回到主页面状态
                switchViewType(TYPE_DETAIL);
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    //取消关注该商家
    private void cancelFollowList() {
        // The request carries the current user ID as AUID and the merchant's BUID, posted under
        // the oalapp_DelAuBu action.
        Map<String,String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("BUID", ComFunc.Obj2Str(itemMap.get("BUID")));
        CancelFollowAsync getCarAsync = new CancelFollowAsync();
        getCarAsync.setPostData("oalapp_DelAuBu", postSet);
        try {
            getCarAsync.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the unfollow result: a false result means the request failed; a true result with
     * ErrorCode 0 returns to the follow list; any other code shows the server's ErrorInfo.
     */
    class CancelFollowAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (this.ErrorCode == 0) {
                    ComActFun.backActivity(ActMyFollowSalesDetail.this,ActMyFollow.class);
                } else {
                    ComFunc.showTxtChkDlg(ActMyFollowSalesDetail.this, "取消失败", this.ErrorInfo);
                }
            } else {
                ComFunc.showTxtChkDlg(ActMyFollowSalesDetail.this, "取消失败", "取消关注失败");
            }
        }
    }

    public void hideKeyboard(){
        // Both checks are needed because with no focused view getCurrentFocus returns null and
        // there is no window token to hide from.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



}
