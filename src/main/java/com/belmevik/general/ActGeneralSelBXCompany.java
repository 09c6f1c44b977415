/*
 * Shows a list of insurance companies fetched from the server and returns the one the user taps to
 * the calling activity. onCreate reads a title and a pass-through number from the extras, builds
 * the title bar, then posts updateInfo. The HttpGetBxCom request started there drives the swipe
 * spinner and, on success, replaces mDateList and binds the BxCompany adapter. mDateList is the
 * state shared by the adapter and the click handler. Tapping a row ends the activity with
 * RESULT_OK, while the title back button and the back key end it with RESULT_CANCELED.
 */
package com.belmevik.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择保险公司
 */
public class ActGeneralSelBXCompany extends AppCompatActivity {
    String mEditTitle = "";             //参数   标题
    /**
     * Not used for display; it is echoed unchanged into the result as ACT_NUM.
     */
    int mEditNum = 0;                   //跳转额外参数

    /**
     * Rows parsed from the server reply, read by the keys Name, Code and Logo; the whole list is
     * replaced on each successful fetch.
     */
    List<Map<String,Object>> mDateList = new ArrayList<>();
    ListView mListview = null;
    SwipeRefreshLayout mSwipeView = null;
    BaseAdapter myAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gen_bxco);

        recvIntent();          //接收传递过来的参数
        setupTitleFrag();      //界面初始化
        setupSwipeView();      //刷新组件
    }

    private void recvIntent() {
        Bundle recvBundle = this.getIntent().getExtras();
        if (recvBundle != null) {
            mEditTitle = recvBundle.getString("ACT_TITLE", "");
            mEditNum = recvBundle.getInt("ACT_NUM", 0);
        }
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance(mEditTitle);
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev(null,null);          //调用退出函数
            }
        });
        ComFunc.setupFragment(this, R.id.act_gen_bxco_flay_title, tempFrag);
    }

    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_gen_bxco_swipe);
        // Pull-to-refresh is turned off, so the layout only shows the loading spinner that
        // HttpGetBxCom drives.
        mSwipeView.setEnabled(false);
        // Posting defers the request until the view is attached, so the spinner set in
        // onPreExecute shows on a laid-out view.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
    }

    private void updateLogo() {
        setupListView();
    }

    /**
     * Runs after every successful fetch; it builds a fresh BxCompany adapter, which reads
     * mDateList directly, and rewires the click handler.
     */
    private void setupListView() {
        mListview = (ListView) findViewById(R.id.act_gen_bxco_listview);
        myAdapter = new BxCompany();
        mListview.setAdapter(myAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mDateList directly; the company name becomes ACT_RES and its
                // code becomes ACT_CODE in the result.
                backPrev(ComFunc.Obj2Str(mDateList.get(i).get("Name")),ComFunc.Obj2Str(mDateList.get(i).get("Code")));
            }
        });
    }

    // 获取保险公司信息
    private void updateInfo() {
        HttpGetBxCom httpMaintain = new HttpGetBxCom();
        Map<String, String> map = new HashMap<>();
        String tempBUID = "";
        // For users whose Roles value is bxcom, the request carries their UnitID as BUID; all
        // other users send an empty BUID.
        if (GlobalData.getUserData("Roles").equals("bxcom"))
        map.put("BUID",GlobalData.getUserData("UnitID"));
        else
            map.put("BUID",tempBUID);
        httpMaintain.setPostData("oalapp_BxComList3", map);
        try {
            // A malformed base URL only logs the stack trace, so no request is sent and the
            // spinner never shows.
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

//TODO ----------------------------------- 退出程序 --------------------------------------------------------------------
    // 退出函数
    private void backPrev(String backStr,String backCode) {
        Intent returnIntent = null;
        // A null name means the user cancelled: no result intent is built, and the caller receives
        // RESULT_CANCELED with null data.
        if (backStr != null) {
            returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ACT_RES", backStr);
            bundle.putInt("ACT_NUM", mEditNum);
            bundle.putString("ACT_CODE", backCode);
            returnIntent.putExtras(bundle);
        }
        ComActFun.backAct4Res(this, (returnIntent == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, returnIntent);
    }

    // 重写退出方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean RetVal = true;

        // Only the first back event (repeat count 0) cancels; repeated back events and all other
        // keys go to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPrev(null,null);
        } else {
            RetVal = super.onKeyDown(keyCode, event);
        }
        return RetVal;
    }

//TODO ----------------------------------- 获取保险公司信息类 --------------------------------------------------------------------
    // 获取保险公司信息类
    class HttpGetBxCom extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);    // 刷新数据
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            // Both the transport flag and a zero server ErrorCode are required; otherwise the list
            // is left as it was and ErrorInfo is shown in a dialog.
            if (aBoolean && (ErrorCode == 0)) {
                mDateList = getXmlData();
                updateLogo();
            } else {
                ComFunc.showTxtChkDlg(ActGeneralSelBXCompany.this, "获取保险公司失败", ErrorInfo);
           }
        }
    }

    class BxCompany extends BaseAdapter {
        @Override
        public int getCount() {
            return  mDateList.size()<=0?0:mDateList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDateList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled row views are reused, and only new rows are inflated.
            if (view == null) {
                view = LayoutInflater.from(ActGeneralSelBXCompany.this).inflate(R.layout.listlay_gen_bxco, viewGroup, false);
            }

            TextView tv = (TextView)view.findViewById(R.id.listlay_gen_bxco_tv);
            ImageView img = (ImageView) view.findViewById(R.id.listlay_gen_bxco_img);
            // Glide loads the logo URL asynchronously and shows the default rectangle while it
            // loads.
            Glide.with(ActGeneralSelBXCompany.this).load(ComFunc.Obj2Str(mDateList.get(i).get("Logo"))).placeholder(R.drawable.img_rectangle_default).into(img);
            tv.setText(ComFunc.Obj2Str(mDateList.get(i).get("Name")));
            return view;
        }
    }

}
