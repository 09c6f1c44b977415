/*
 * Shows the signed-in user's vehicles in a swipe-refresh list and lets the user open one, delete
 * one, or mark one as default. Each server action runs as its own request task built on
 * GetItemsHttpData or GetItemHttpData. Each task is sent to the Auto/API endpoint with the user ID
 * from GlobalData, and its onPostExecute hook updates mDataList or the list view. All request
 * entry points check the shared mAsyncFlg, so a new action is skipped, not queued, while one is
 * running. The list reloads after a delete and whenever a child screen returns RESULT_OK.
 */
package com.belmevik.userapp.myauto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpGetAutoList;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.XmlItemsData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ActGetAutoList extends BaseActivity{

    /**
     * Driven only through setActState, which ties its refreshing indicator to mAsyncFlg; its first
     * post starts the initial load.
     */
    SwipeRefreshLayout mSwipeView = null;

    /**
     * Set while a request task runs; every method that sends a request checks it first and does
     * nothing when it is true.
     */
    boolean mAsyncFlg = false;

    /**
     * One map per vehicle, keyed by server field names such as AutoID, Brand and IsDefault, plus a
     * local logo key; positions passed to the touch listeners index into it. Replaced whole on
     * each successful load.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();

    BaseAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_list);
        setFragmentTitle();
        setupSwipeView();
    }

    /**
     * Right button opens the brand picker, and a RESULT_OK from it reloads the list in
     * onActivityResult; the left button closes this screen with RESULT_CANCELED.
     */
    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("我的车辆");
        tempFrag.setLeft(true,null, R.drawable.nav_back);
        tempFrag.setRight(true,null,R.drawable.nav_add);

        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("UserID",GlobalData.getUserData("UserID"));
                ComActFun.nextAct4Res(ActGetAutoList.this,ActGetAutoBrand.class,1,bundle);
            }
        });
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActGetAutoList.this,RESULT_CANCELED,null);
            }
        });

        ComFunc.setupFragment(this,R.id.act_get_auto_list_flay_title,tempFrag);
    }

    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_get_auto_list_swipe);
        // Posting runs the first load on the UI thread after onCreate returns, once the view is in
        // the layout, rather than inside onCreate itself.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateAutoList();
            }
        });
    }


    private void updateAutoList() {
        // Skipped while another request runs; the user ID goes in the AUID field, and
        // HttpGetAutoList's onPostExecute replaces mDataList with the parsed result.
        if(!mAsyncFlg){
            HttpGetAutoList getHttpList =  new HttpGetAutoList();
            Map<String,String> postSet = new HashMap<String, String>();
            postSet.put("AUID",GlobalData.getUserData("UserID"));
            getHttpList.setPostData("oalapp_ListAutoByAU3",postSet);
            try {
                getHttpList.execute(new URL(GlobalData.linkApiUrl()+"Auto/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Resets the flag and the indicator so that later actions are not blocked by a
                // request that never started.
                setActState(false);
            }
        }
    }


    /**
     * The list and delete tasks call this with true before sending and with false as soon as a
     * response returns; the default-vehicle task sets the flag directly instead.
     */
    private void setActState(boolean state){
        mAsyncFlg = state;
        mSwipeView.setEnabled(state);
        mSwipeView.setRefreshing(state);
    }


    // 设置默认车辆
    private void setAutoDefaultId(int id) {
        // id is a position in mDataList; the server gets that row's AutoID under ID and the user
        // ID under AuID, and the task keeps the position so it can update that row without a
        // reload.
        if(!mAsyncFlg){
            Map<String,String> postMap = new HashMap<String, String>();
            postMap.put("ID",ComFunc.Obj2Str(mDataList.get(id).get("AutoID")));
            postMap.put("AuID",GlobalData.getUserData("UserID"));
            HttpSetAutoDefaultId httpSetAutoDefaultId = new HttpSetAutoDefaultId(id);
            httpSetAutoDefaultId.setPostData("oalapp_SetAutoDefaultByID3",postMap);
            try {
                httpSetAutoDefaultId.execute(new URL(GlobalData.linkApiUrl()+"Auto/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    SimpleTouchListener myDetailListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            if(!mAsyncFlg){
                Bundle b = new Bundle();
                Map<String,Object> tempSet = mDataList.get(id);
                if(tempSet != null){
                    // Copies every field of the tapped row into the detail screen's extras: logo
                    // as an int resource id, with 0 replaced by the volvo drawable, and every
                    // other value as a string via Obj2Str. A row with no logo key, as after a
                    // failed asset parse in setupBrandIcon, sends no logo extra.
                    for (Map.Entry<String,Object> entry:tempSet.entrySet()){
                        if(entry.getKey().equals("logo")){
                            b.putInt(entry.getKey(),(Integer)entry.getValue() == 0?R.drawable.volvo:(Integer)entry.getValue());
                        }else {
                            b.putString(entry.getKey(),ComFunc.Obj2Str(entry.getValue()));
                        }
                    }
                }
                // Any RESULT_OK coming back, whatever the request code, reloads the list in
                // onActivityResult.
                ComActFun.nextAct4Res(ActGetAutoList.this,ActGetAutoDetail.class,0,b);
            }
        }
    };

    SimpleTouchListener myDeleteListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            // Deletion runs only after the user confirms in the dialog; the busy check happens
            // then, in deleteListItem, not at tap time.
            ComFunc.showTxtSelDlg(ActGetAutoList.this,
                    "确定删除该车辆吗？",
                    "删除后车辆的相关所有信息也将被删除，如：保险信息",
                    "取消",
                    "确定",
                    new SimpleFuncListener() {
                        @Override
                        public void run() {
                            deleteListItem(id);
                        }
                    });
        }
    };

    SimpleTouchListener mySelectListener = new SimpleTouchListener() {
        @Override
        public void onItemTouch(int id) {
            // Same confirm-then-act flow as delete, leading to setAutoDefaultId for the tapped
            // position.
            ComFunc.showTxtSelDlg(ActGetAutoList.this,
                    "提示",
                    "您确定设置本车为默认车辆",
                    "取消",
                    "确定",
                    new SimpleFuncListener() {
                        @Override
                        public void run() {
                            setAutoDefaultId(id);
                        }
                    });
        }
    };

    // 更新listview
    private void updataListView() {
        // A new adapter is built on every call because mDataList is reassigned on each load, and
        // an adapter still holding the old list object would not show the new rows.
        ListView mListView =(ListView) findViewById(R.id.act_get_auto_list_listview);
        mAdapter = new AdpGetAutoList(ActGetAutoList.this,
                mDataList,
                myDetailListener,
                myDeleteListener,
                mySelectListener,
                mScreenWidth);
        mListView.setAdapter(mAdapter);
    }

    // 删除车辆 AsyncTask
    private class HttpDeletaAutoAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            setActState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The flag must be cleared before updateAutoList, which does nothing while mAsyncFlg
            // is true.
            setActState(false);
            // Success needs both a completed request and server ErrorCode 0; in any other case the
            // list stays as it was and a toast is shown. On success the list is fetched again
            // rather than the row being removed locally.
            if(aBoolean && ErrorCode.intValue() == 0){
                updateAutoList();
            }else{
                ToastUtil.showToast(ActGetAutoList.this,"删除车辆信息失败");
            }
        }
    }

    // 删除车辆
    private void deleteListItem(int pos) {
        // pos indexes mDataList; that row's AutoID is sent together with the user ID.
        if(!mAsyncFlg){
            HttpDeletaAutoAsync deletaHttp = new HttpDeletaAutoAsync();
            Map<String,String> postSet =new HashMap<String, String>();
            postSet.put("UserID",GlobalData.getUserData("UserID") );
            postSet.put("AutoID",ComFunc.Obj2Str(mDataList.get(pos).get("AutoID")) );

            deletaHttp.setPostData("oalapp_deleteUserAuto",postSet);
            try {
                deletaHttp.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                setActState(false);
            }
        }
    }

    // 获取车辆列表 AsyncTask
    private class HttpGetAutoList extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            setActState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            setActState(false);
            ImageView mImageView =(ImageView) findViewById(R.id.act_get_auto_list_image);
            ImageView mNetImageView =(ImageView) findViewById(R.id.act_get_auto_list_img_no_network);

            // A failed request shows the no-network image and leaves the current list in place; a
            // completed request with a nonzero ErrorCode changes nothing on screen.
            if(aBoolean){
                if(ErrorCode.intValue() == 0){
                    mDataList = getXmlData();
                    // An empty result shows the empty image and rebinds the list view to the empty list.
                    if(mDataList.isEmpty()){
                        mImageView.setVisibility(View.VISIBLE);
                        updataListView();
                    }else{
                        mImageView.setVisibility(View.GONE);
                        mNetImageView.setVisibility(View.GONE);
                        if(mDataList.size()>0 ){
                            // Logos are set before the adapter is rebuilt, so each row already
                            // carries its logo key when it is bound.
                            setupBrandIcon();
                        }
                        updataListView();
                    }
                }
            }else{
                mNetImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    //更新mDataList 中的 logo
    private void setupBrandIcon() {
        // Parses the bundled AutoBrand.xml asset into maps, one per Item element, then matches
        // each vehicle's Brand against CateName to pick a logo. Example: a vehicle whose Brand
        // matches an entry with CateId 12 gets the drawable named autologo_12, or the volvo
        // drawable when no such resource exists.
        InputStream is= null;
        try {
            is = getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<Map<String,Object>> tempList = null;
        try {
            tempList = new XmlItemsData(is,"Item").Items;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // When parsing fails, tempList stays null and no row gets a logo key at all.
        if(tempList != null){
            for (Map<String,Object> dataTemp : mDataList){
                // The default is set first, so a row with no brand match still gets a logo; a
                // later match overwrites an earlier one.
                dataTemp.put("logo",R.drawable.volvo);
                for (Map<String,Object> listTemp: tempList){
                    if(ComFunc.Obj2Str(dataTemp.get("Brand")).equals(listTemp.get("CateName"))){
                        int resID = getResources().getIdentifier("autologo_"+ComFunc.Obj2Str(listTemp.get("CateId")),"drawable","com.belmevik.userapp");
                        // getIdentifier returns 0 when no drawable of that name exists.
                        if(resID == 0 ){
                            resID = R.drawable.volvo;
                        }
                        dataTemp.put("logo",resID);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the brand picker or the detail screen triggers a reload; any other
        // result is ignored.
        if(resultCode == RESULT_OK ){
            updateAutoList();
        }
    }

    // 设置默认车辆 AsyncTask
    class HttpSetAutoDefaultId extends  GetItemHttpData{
        /**
         * Position in mDataList of the row being made default.
         */
        int id;
        public HttpSetAutoDefaultId(int id) {
            this.id = id;
        }
        @Override
        protected void onPreExecute() {
            // Only the flag is set, not setActState, so this request shows no refreshing
            // indicator.
            mAsyncFlg = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlg = false;
            if(aBoolean && ErrorCode.intValue() == 0){
                // Updated locally without a server reload: if the row is not already default,
                // every row is set to 0, this row to 1, and the existing adapter is notified. A
                // failed request shows nothing.
                if(!TextUtils.equals(ComFunc.Obj2Str(mDataList.get(id).get("IsDefault")),"1")){
                    for (Map<String,Object> map:mDataList) {
                        //将所有的IsDefault 值变为0
                        map.put("IsDefault","0");
                    }
                    // 将id的isDefault 值变为1
                    mDataList.get(id).put("IsDefault","1");
                    mAdapter.notifyDataSetChanged();
                }
                ToastUtil.showToast(ActGetAutoList.this,"设置默认车辆成功");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first event of a repeating back press sends RESULT_CANCELED, and the key is
        // still passed on to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this,RESULT_CANCELED,null);
        }
        return super.onKeyDown(keyCode, event);
    }

}
