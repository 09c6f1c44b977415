/*
 * Loads the photo list of one case, downloads every thumbnail one after another, and shows the
 * ones that succeeded in a grid. The request is posted once the views exist. Its reply shows the
 * no-network image or the no-data image, or else starts the download chain at index 0. Each
 * download's listener stores its result and starts the next download; only when the index passes
 * the end is the indicator stopped and the grid built. Tapping a thumbnail hands the shown list to
 * ObjCache and opens the full-size viewer at that position, and the cache is freed when a started
 * screen returns.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ObjCache;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActEventPic extends BaseActivity {

    SwipeRefreshLayout mSwipeView = null;

    //无网络提示区域
    ImageView mImageViewNoNetwork;
    //无数据提示区域
    ImageView mImageView;

    /**
     * Server records in reply order. Each record gains a Thumb entry while the thumbnails
     * download.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * The subset shown in the grid. Grid positions index this list, not mDataList.
     */
    List<Map<String, Object>> mViewList = new ArrayList<>();

    //实现Intent传递的变量
    String mCaseName = "";
    String mCaseID = "";
    //临时变量
    String loadingPic = "";


    AdapterView.OnItemClickListener myGridPicClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The viewer reads its list back from ObjCache, so the grid list must be saved before
            // the viewer starts. The position then matches that list.
            ObjCache.getInstance().saveObjecet(mViewList);

            Bundle bundle = new Bundle();
            bundle.putInt("Id", position);
            ComActFun.nextAct4Res(ActEventPic.this
                    , ActEventPicView.class
                    , 0
                    , bundle);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_pic);

        recvIntentData();
        setupTitleFrag();
        setupSwipeView();
    }


    private void recvIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing keys fall back to empty strings, so the request is still sent, with an empty
            // CaseID.
            mCaseID = b.getString("CaseID", "");
            mCaseName = b.getString("EVENT_NAME", "");
        }
    }


    private void setupTitleFrag() {
        String titleStr = "";
        if (!mCaseName.isEmpty()) {
            titleStr += mCaseName + "的";
        }
        FragTitle tempFrag = FragTitle.newInstance(titleStr + "事故详情");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActEventPic.this, Activity.RESULT_OK, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_event_pic_flay_title, tempFrag);
    }

    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_event_pic_swipe);
        mSwipeView.setEnabled(false);
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                getEventPicInfo();
            }
        });
    }

    private void getEventPicInfo() {
        // The indicator stays on through the request and every thumbnail download. Each exit path
        // below turns it off.
        mSwipeView.setRefreshing(true);

        Map<String, String> postSet = new HashMap<>();
        postSet.put("CaseID", mCaseID);

        HttpGetPicInfo httpGetPic = new HttpGetPicInfo();
        httpGetPic.setPostData("oalapp_GetCaseImageList", postSet);
        try {
            httpGetPic.execute(new URL(GlobalData.linkApiUrl() + "DingSun/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    class HttpGetPicInfo extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The hint views are looked up each time a reply arrives.
            mImageViewNoNetwork = (ImageView) findViewById(R.id.activity_event_pic_img_no_network);
            mImageView = (ImageView) findViewById(R.id.act_event_pic_flay_image);

            // A failed transfer or a nonzero ErrorCode shows the no-network image and ends loading
            // without building a grid.
            if (!aBoolean || ErrorCode != 0) {
                mImageViewNoNetwork.setVisibility(View.VISIBLE);
                mSwipeView.setRefreshing(false);
            } else {
                mImageViewNoNetwork.setVisibility(View.GONE);
                mDataList = getXmlData();
                if (mDataList.isEmpty()) {
                    mImageView.setVisibility(View.VISIBLE);
                    mSwipeView.setRefreshing(false);
                } else {
                    mImageView.setVisibility(View.GONE);
                    // Downloads start at index 0. downloadSinglePic builds the grid when the chain
                    // ends.
                    downloadSinglePic(0);
                }
            }
        }
    }

    /**
     * Downloads thumbnails strictly in order: each listener call records pos and recurses with pos
     * + 1. With 3 records, calls run for 0, 1 and 2, and the call with pos 3 stops the indicator
     * and builds the grid.
     */
    private void downloadSinglePic(final int pos) {
        if (pos >= mDataList.size()) {
            mSwipeView.setRefreshing(false);
            setupGridView();
            return;
        }

        // The returned value is kept in loadingPic and written as Thumb when the listener reports
        // success.
        loadingPic = HttpDownLoadPic.downLoadLogo(this
                , ComFunc.Obj2Str(mDataList.get(pos).get("ThumbURL"))
                , "Thumb"
                , new SimpleStateListener() {
                    @Override
                    public void run(boolean state) {
                        // A failed download stores an empty string, which setupGridView filters
                        // out. The chain continues either way.
                        mDataList.get(pos).put("Thumb", state ? loadingPic : "");
                        downloadSinglePic(pos + 1);
                    }
                });
    }


    private void setupGridView() {
        // Only records with a non-empty Thumb reach the grid, so failed thumbnails leave no gap.
        for (Map<String, Object> tempMap : mDataList) {
            if (!ComFunc.Obj2Str(tempMap.get("Thumb")).isEmpty()) {
                mViewList.add(tempMap);
            }
        }

        GridView gridView = (GridView) findViewById(R.id.act_event_pic_gridview);
        // SimpleAdapter binds the Thumb string to the ImageView. A string that is not a resource
        // id is set as an image URI.
        SimpleAdapter adapter = new SimpleAdapter(this
                , mViewList
                , R.layout.gridlay_event_pic
                , new String[]{"Thumb"}
                , new int[]{R.id.gridlay_event_pic_img});

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(myGridPicClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Frees the cached list whenever a started screen returns, whatever the request code or
        // result code.
        ObjCache.getInstance().freeObject();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event finishes the screen, and it is consumed so the default
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, Activity.RESULT_OK, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
