/*
 * Shows the user's account balance and a paged list of account entries, and lets the user withdraw
 * only after real-name verification. When the activity is created, setSwipeTop starts the top
 * refresh, which calls getAccount. HttpGetMoney's result fills mMapAccount, shows the balance and,
 * when the record has cl_ID, starts getAccountInfo at page 1. HttpAccountInfo then replaces or
 * appends rows in mListDateil and turns load-more on or off. At the same time, httpGetUserDetails
 * caches the verification fields in GlobalData and sets canclickWithdraw, which
 * checkIsRealNameAuth needs before the withdraw screen can open.
 */
package com.belmevik.userapp.mine.myAccount;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.HolderAdapter;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.ActMineAccountGetMoney;
import com.belmevik.userapp.realNameAuthentication.ActAuthentication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAccountDetail extends BaseFragment {

    private ActMyAccount mActivity;
    private SwipeRefreshLayout mSwipeView;
    private RefreshLvLayout mSwipeBottom;
    private ListView mListView;
    private TextView mWithdraw;
    private TextView mMoney;
    private RelativeLayout mRlayBot;
    private LinearLayout mLay;
    /**
     * Account record from the last successful HttpGetMoney. While it is null, getAccountInfo sends
     * nothing and only takes back the page step.
     */
    private Map<String,Object> mMapAccount;
    private ImageView mImgBg;
    /**
     * One-based page number sent with the detail list request. Load-more raises it, refresh and a
     * new account record reset it to 1, and a failed later page lowers it again.
     */
    int PageIndex = 1;
    /**
     * Set when the withdraw button passes its checks, so that onStart reloads the balance once the
     * fragment is visible again.
     */
    Boolean isNextGetMoney = false;

    /**
     * Rows shared with the adapter. Page 1 replaces them and later pages append to them.
     */
    private List<Map<String, Object>> mListDateil = new ArrayList<>();
    /**
     * Stays false until the user details request succeeds. While it is false, checkIsRealNameAuth
     * returns false without showing any dialog.
     */
    boolean canclickWithdraw;

    // running requests, kept so they can be cancelled in onDestroy
    private HttpGetMoney mHttpGetMoney;
    private HttpAccountInfo mHttpAccountInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my_account_detail,container,false);

        setupView(view);
        return view;
    }
    private void setupView(View view){
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_my_account_detail_swipe);
        mSwipeBottom = (RefreshLvLayout) view.findViewById(R.id.frag_my_account_detail_swipeview);
        mListView = (ListView) view.findViewById(R.id.frag_my_account_detail_listview);
        mWithdraw = (TextView) view.findViewById(R.id.frag_my_account_detail_tv_withdraw);
        mMoney = (TextView) view.findViewById(R.id.frag_my_account_detail_tv_money);
        mRlayBot = (RelativeLayout) view.findViewById(R.id.frag_my_account_detail_rlay);
        mLay = (LinearLayout) view.findViewById(R.id.frag_my_account_detail_llay);
        mImgBg = (ImageView) view.findViewById(R.id.frag_my_account_detail_img);

        if (mWithdraw != null){
            mWithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkIsRealNameAuth()){
                        
                        // Set before the balance and name check below, so it stays set even when
                        // no screen is opened.
                        isNextGetMoney = true;
                        Bundle bundle = new Bundle();
                        String authName = GlobalData.getUserData("RealnameAuthRealname");

                        if (mMapAccount != null && !TextUtils.isEmpty(authName)){
                            String money = ComFunc.Obj2Str(mMapAccount.get("cl_Money"));

                            // An empty balance is sent as "0", so the next screen always gets a
                            // number string.
                            if (money.isEmpty())
                                money = "0";
                            bundle.putString("money",money);
                            bundle.putString("authName",authName);
                            ComActFun.nextAct4Flag(mActivity,ActMineAccountGetMoney.class,bundle,null);
                        }
                    }
                }
            });
        }
        // Pull-to-refresh on the list restarts at page 1, and load-more asks for the next page.
        // Both depend on mMapAccount already being loaded.
        if (mSwipeBottom != null){
            mSwipeBottom.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    PageIndex = 1;
                    getAccountInfo();
                }
            });
            mSwipeBottom.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    // Waits 500 ms before asking for the next page. The loading indicator is
                    // cleared as soon as the request starts, not when it finishes.
                    mSwipeBottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageIndex++;
                            getAccountInfo();
                            mSwipeBottom.setLoading(false);
                        }
                    }, 500L);
                }
            });
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSwipeTop();

        httpGetUserDetails();
    }
    /**
     * With no network this only shows a toast and leaves the layouts and refresh listener unset.
     * Otherwise it posts setRefreshing so the spinner shows after layout, then calls onRefresh
     * directly, because a spinner started in code does not fire the listener.
     */
    private void setSwipeTop(){
        if (mSwipeView != null){

            if (!NetUtils.isConnected(mActivity))
                ToastUtil.showToast(mActivity,mNoNetwork);
            else{
                mLay.setVisibility(View.VISIBLE);
                mRlayBot.setVisibility(View.VISIBLE);
                mSwipeView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeView.setRefreshing(true);
                    }
                });
                mSwipeView.setOnRefreshListener(refreshLayout);
                refreshLayout.onRefresh();
            }
        }
    }
    SwipeRefreshLayout.OnRefreshListener refreshLayout = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetUtils.isConnected(mActivity))
                ToastUtil.showToast(mActivity,mNoNetwork);
            else
                getAccount();
        }
    };
    /**
     * The do/while(false) lets each check break out with its result. State "2" passes. States "0"
     * and "3" show a dialog whose confirm button opens verification with state 0. State "1" shows
     * an in-review notice. Any other value returns false with no dialog. For example, state "1"
     * sets dlgShowFlag to 2, shows the notice and returns false.
     */
    private boolean checkIsRealNameAuth(){
        String funcName = "我的账户";
        String txt= "请先进行实名认证";
        boolean ret = true;

        do{
            if (!canclickWithdraw){
                ret = false;
                break;
            }
            String state = GlobalData.getUserData("RealnameAuthState");
            if (TextUtils.equals(state, "2")){
                ret = true;
                break;
            }
            int dlgShowFlag = -1;
            switch(state){
                case "0":
                    dlgShowFlag = 0;
                    break;
                case "1":
                    dlgShowFlag = 2;
                    break;
                case "3":
                    dlgShowFlag = 0;
                    break;
            }

            switch (dlgShowFlag){
                case 0:
                    ret = false;
                    txt = "请先进行实名认证";
                    ComFunc.showTxtSelDlg(mActivity, funcName, txt, "取消","认证", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            Bundle b = new Bundle();
                            b.putInt("state", 0);
                            ComActFun.nextAct4Flag(mActivity, ActAuthentication.class, b, null);
                        }
                    });
                    break;
                case 2:
                    ret = false;
                    txt = "您的实名认证正在审核中，请稍等";
                    ComFunc.showTxtChkDlg(mActivity, funcName, txt);
                    break;
                default:
                    ret = false;
                    break;
            }
        }while(false);

        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs once after the withdraw screen was opened, so the balance is fetched again. The
        // flag is cleared first, so later restarts do not reload it.
        if (isNextGetMoney){
            isNextGetMoney = false;
            getAccount();
        }
    }

    /**
     * Posts the user id. On success it caches the three verification fields in GlobalData, where
     * the withdraw click and checkIsRealNameAuth read them, and enables withdrawing. On failure it
     * does nothing, so withdrawing stays disabled.
     */
    private void httpGetUserDetails(){
        if (!NetUtils.isConnected(mActivity))
            ToastUtil.showToast(mActivity,mNoNetwork);
        else{
            Map<String,String> postMap = new HashMap<>();
            postMap.put("UserID",GlobalData.getUserData("UserID"));

            HttpGeneralItemRequest httpRequest = new HttpGeneralItemRequest("oalapp_UserSingle3",
                    "CarUser/API",postMap,new HttpItemAsyncCallBack(){

                @Override
                public void onPreCallBack() {

                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    canclickWithdraw = true;
                    GlobalData.setUserData("RealnameAuthState", ComFunc.Obj2Str(mData.get("RealnameAuthState")));
                    GlobalData.setUserData("RealnameAuthRealname", ComFunc.Obj2Str(mData.get("RealnameAuthRealname")));
                    GlobalData.setUserData("RealnameAuthIDCardNO",ComFunc.Obj2Str(mData.get("RealnameAuthIDCardNO")));
                }

                @Override
                public void onFailed(String ErrorInfo) {

                }
            });

            putItemAsyncTask(httpRequest);
        }
    }

    /**
     * Starts the top spinner and posts the user id as AUID. The spinner is stopped by
     * HttpGetMoney, or here if the URL is malformed.
     */
    private void getAccount(){
        mSwipeView.setRefreshing(true);
        Map<String,String> postSet = new HashMap<>();
        postSet.put("AUID",GlobalData.getUserData("UserID"));

        mHttpGetMoney = new HttpGetMoney();
        mHttpGetMoney.setPostData("oalapp_GetAccountDetails3",postSet);
        try {
            mHttpGetMoney.execute(new URL(GlobalData.linkApiUrl() + "UserAccount/API"));
        } catch (MalformedURLException e) {
            mSwipeView.setRefreshing(false);
            e.printStackTrace();
        }
    }
    /**
     * Needs cl_ID from mMapAccount. When that record is missing, or the URL is malformed, this
     * stops the spinner and steps PageIndex back, so a failed load-more does not skip a page. The
     * page size of 20 must match the 20 used in HttpAccountInfo's end-of-list check.
     */
    private void getAccountInfo(){
        mSwipeBottom.setRefreshing(true);
        Map<String ,String> postSet = new HashMap<>();
        if (mMapAccount == null){
            mSwipeBottom.setRefreshing(false);
            if (PageIndex > 1)
                PageIndex--;
        }
        else{
            postSet.put("ID",ComFunc.Obj2Str(mMapAccount.get("cl_ID")));
            postSet.put("PageIndex",""+PageIndex);
            postSet.put("PageItems","20");

            mHttpAccountInfo = new HttpAccountInfo();
            mHttpAccountInfo.setPostData("oalapp_AccountDetailsListByAcid3",postSet);
            try {
                mHttpAccountInfo.execute(new URL(GlobalData.linkApiUrl() + "UserAccount/API"));
            } catch (MalformedURLException e) {
                mSwipeBottom.setRefreshing(false);
                if (PageIndex > 1)
                    PageIndex--;
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a new adapter over the shared row list on every call, so all visible rows are bound
     * again.
     */
    private void setListview(){
        AccountAdapter adapter = new AccountAdapter(mActivity,mListDateil);
        if (mListView != null)
            mListView.setAdapter(adapter);
    }

    /**
     * Cancels only tasks that are still RUNNING. Tasks that are pending or finished are left
     * alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        HttpGetMoney http = mHttpGetMoney;
        if (http != null){
            if (http.getStatus() == AsyncTask.Status.RUNNING) {
                http.cancel(true);
            }
        }
        HttpAccountInfo httpAsync = mHttpAccountInfo;
        if (httpAsync != null){
            if (httpAsync.getStatus() == AsyncTask.Status.RUNNING) {
                httpAsync.cancel(true);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be ActMyAccount, otherwise this cast throws ClassCastException.
        mActivity = (ActMyAccount) activity;
    }

    /**
     * Holds the row views, found once for each new convert view and reused by bindViewDatas.
     */
    public static class ViewHolder{
         TextView mTvDetails;
         TextView mTvTimeBot;
         TextView mTvTimeTop;
         TextView mTvLine;
         TextView mTvMoney;

    }
    class AccountAdapter extends HolderAdapter<Map<String,Object>,ViewHolder>{

        public AccountAdapter(Context context,List<Map<String,Object>> listData) {
            super(context,listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
            return inflate(R.layout.listlay_account_datail_item);
        }

        @Override
        public ViewHolder buildHolder(View convertView, Map<String, Object> stringObjectMap, int positon) {
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.mTvMoney = (TextView) convertView.findViewById(R.id.listlay_account_dateil_item_tv_money);
            viewHolder.mTvTimeTop = (TextView) convertView.findViewById(R.id.listlay_account_dateil_item_tv_month);
            viewHolder.mTvTimeBot = (TextView) convertView.findViewById(R.id.listlay_account_dateil_item_tv_hour);
            viewHolder.mTvDetails = (TextView) convertView.findViewById(R.id.listlay_account_dateil_item_tv_state);
            viewHolder.mTvLine = (TextView) convertView.findViewById(R.id.listlay_account_dateil_item_tv_line);

            return viewHolder;
        }

        @Override
        public void bindViewDatas(ViewHolder holder, Map<String, Object> stringObjectMap, int position) {
            // The same cl_Time value is formatted twice: as a date on the top line and as hour and
            // minute on the bottom line.
            holder.mTvMoney.setText(ComFunc.Obj2Str(stringObjectMap.get("cl_Money")));
            holder.mTvDetails.setText(ComFunc.Obj2Str(stringObjectMap.get("TypeName")));
            holder.mTvTimeTop.setText(DateUtil.getDate2Format(ComFunc.Obj2Str(stringObjectMap.get("cl_Time")),"yyyy/MM/dd"));
            holder.mTvTimeBot.setText(DateUtil.getDate2Format(ComFunc.Obj2Str(stringObjectMap.get("cl_Time")),"HH:mm"));
        }
    }

    /**
     * Handles a page of account entries on the main thread. A request failure, or a nonzero
     * ErrorCode, on a later page moves PageIndex back so the next load-more asks for the same page
     * again.
     */
    class HttpAccountInfo extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeBottom.setRefreshing(false);
            if (aBoolean && ErrorCode == 0){

                // Page 1 always clears the old rows. An empty first page shows mImgBg and returns
                // before the adapter is rebuilt.
                if (PageIndex == 1){
                    if (!mListDateil.isEmpty())
                       mListDateil.clear();

                    if (getXmlData().size() <= 0){
                        mImgBg.setVisibility(View.VISIBLE);
                        return;
                    }
                    mListDateil.clear();
                    mImgBg.setVisibility(View.GONE);
                }
                else{
                    // An empty later page means there is nothing more to load, so the bottom
                    // loader is turned off.
                    if (getXmlData().size() <= 0){
                        mSwipeBottom.setBottomEnabled(false);
                        return;
                    }
                }

                mListDateil.addAll(getXmlData());

                // The list can hold more only when its size is a multiple of 20. For example, 20 +
                // 13 = 33, and 33 % 20 = 13 turns load-more off; 40 rows leave it on.
                if (mListDateil.size() % 20 > 0 || (mListDateil.size() % 20 == 0 && getXmlData().size() == 0))
                    mSwipeBottom.setBottomEnabled(false);
                else
                    mSwipeBottom.setBottomEnabled(true);
                setListview();
            }
            else if (PageIndex > 1)
                PageIndex--;
        }
    }
    class HttpGetMoney extends GetItemHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The spinner stop is posted, which matches the posted start in setSwipeTop.
            mSwipeView.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeView.setRefreshing(false);
                }
            });
            if (aBoolean){
                if (ErrorCode == 0){
                    // The account map is kept for the withdraw button. Its cl_ID starts the detail
                    // list load from page 1.
                    mMapAccount = getXmlData();
                    // Only a record with cl_ID reloads the detail list. Without it, the list keeps
                    // its previous rows.
                    if (getXmlData().containsKey("cl_ID")){
                        PageIndex = 1;
                        getAccountInfo();
                    }

                    if (mMapAccount != null){
                        String money = ComFunc.Obj2Str(mMapAccount.get("cl_Money"));
                        // The amount is shown as given, after the currency sign. For example,
                        // cl_Money "12.5" shows "￥12.5", and an empty value shows "￥0.00".
                        mMoney.setText(TextUtils.isEmpty(money) ? "￥0.00" : "￥" + money);
                    }
                }
                else
                    ComFunc.showTxtChkDlg(mActivity,"我的账户",ErrorInfo);
            }
            else
                ToastUtil.showToast(mActivity,mNoNetwork);
        }
    }

}
