/*
 * Shows a customer's uploaded document photos in three titled sections, using a "UserID" passed in
 * the launching intent. onCreate copies the intent extras into itemSet, fills the section titles,
 * sets up the title bar, requests the image list from the server and creates one empty group per
 * title. When the list arrives, thumbnails are downloaded one at a time. Each item is added to the
 * group chosen by its ImageType, and the grid adapter is notified after each one. Touching a
 * thumbnail opens the viewer activity with every full-size image URL of that group and the touched
 * index.
 */
package com.belmevik.salesman.NewInsu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belmevik.adapter.AdpListQuickPicGrid;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleInnerTouchListener;
import com.belmevik.salesman.ActSalesMyCustLookPic;
import com.belmevik.userapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActSalesMyCustQuickPic extends BaseActivity {

    /**
     * Holds every extra from the launching intent; only "UserID" is read here.
     */
    Map<String, Object> itemSet = new HashMap<>();
    ListView mListview;
    SwipeRefreshLayout mSwipeView = null;
    /**
     * Set to true while the image-list request runs, and back to false once it succeeds or fails.
     */
    boolean mAsyncFlg = false;
    /**
     * One inner list per section, indexed like mTitleTextList. The adapter reads this same object,
     * so items are added to it in place and it is never replaced.
     */
    List<List<Map<String, Object>>> mDataList = new ArrayList<List<Map<String, Object>>>();
    List<String> mDataTitle = new ArrayList<String>();
    AdpListQuickPicGrid mAdapter = null;
    /**
     * The order fixes the group index: ImageType 1 goes to the first title and 3 to the last.
     */
    String[] mTitleTextList = {"身份证正反面", "行驶证正反面", "其它"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_my_cust_quick_pic);

        recvIntent();
        setupTitleListData();
        setupTitleFrag();
        getInsuImageList();
        // Creates the three empty groups that downloadImageData indexes into; an item cannot be
        // filed before these exist.
        initDataList();
    }

    private void recvIntent() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            Set<String> set = extras.keySet();
            for (String key : set) {
                itemSet.put(key, extras.get(key));
            }
        }
    }

    private void setupTitleFrag() {
        String temp = "证件信息";
        FragTitle tempFrag = FragTitle.newInstance(temp);
        tempFrag.setLeft(true, null, R.drawable.nav_back);

        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // The back arrow finishes with RESULT_CANCELED, the same as the hardware back key
                // in onKeyDown.
                ComActFun.backAct4Res(ActSalesMyCustQuickPic.this, RESULT_CANCELED, null);
            }
        });

        ComFunc.setupFragment(this, R.id.act_sales_my_cust_quickpic_flay_title, tempFrag);
    }

    private void setupTitleListData() {
        Collections.addAll(mDataTitle, mTitleTextList);
    }

    private void setRefreshState(boolean state) {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_sales_my_cust_quickpic_swipe);
        // Swiping is disabled, so the spinner is driven only by the request callbacks and never by
        // the user.
        mSwipeView.setEnabled(false);
        mAsyncFlg = state;
        if (mSwipeView != null) {
            mSwipeView.setRefreshing(state);
        }
    }

    private void getInsuImageList() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", ComFunc.Obj2Str(itemSet.get("UserID")));

        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetInsuImage",
                "InsuranceSnap/API", postSet, new HttpItemsAsyncCallBack() {

            @Override
            public void onPreCallBack() {
                setRefreshState(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                setRefreshState(false);
                // The parameter shadows the field mDataList; it is the server's flat item list,
                // not the grouped field.
                buildDataList(mDataList);
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefreshState(false);
            }
        }));
    }

    private void initDataList() {
        for (String aMTitleTextList : mTitleTextList) {
            List<Map<String, Object>> tempList = new ArrayList<>();
            mDataList.add(tempList);
        }
    }

    private void buildDataList(List<Map<String, Object>> tempList) {
        // On a null reply no download starts and no adapter is set.
        if (tempList == null) {
            return;
        }
        // Downloads start before the adapter exists. The adapter is then built over the same
        // mDataList, so items filed later still show after notifyDataSetChanged.
        downloadImageData(tempList, 0);
        mListview = (ListView) findViewById(R.id.act_sales_my_cust_quickpic_listview);
        if (mListview != null) {
            mAdapter = new AdpListQuickPicGrid(this, mDataTitle, mDataList);
            mListview.setAdapter(mAdapter);

            mAdapter.setListInnerGridListener(new SimpleInnerTouchListener() {
                @Override
                public void onInnerTouch(int positon, long id) {
                    Bundle bundle = new Bundle();
                    // id selects the section and positon selects the thumbnail inside it; e.g. id
                    // 1 with positon 0 opens the first image of the second section.
                    List<Map<String, Object>> tempList = mDataList.get((int) id);
                    List<String> tempDatalist = new ArrayList<>();
                    for (Map<String, Object> map : tempList) {
                        tempDatalist.add(ComFunc.Obj2Str(map.get("Image")));
                    }
                    // The ArrayList built above is Serializable, so the cast holds.
                    bundle.putSerializable("list", (Serializable) tempDatalist);
                    bundle.putInt("id", positon);
                    ComActFun.nextAct4Flag(ActSalesMyCustQuickPic.this, ActSalesMyCustLookPic.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
        }
    }

    // Downloads thumbnails one after another and files each item under its ImageType group
    private void downloadImageData(final List<Map<String, Object>> infoList, final int pos) {
        // Ends the chain once every item is handled; an empty list downloads nothing.
        if (pos >= infoList.size()) {
            return;
        }

        HttpDownLoadPic.downLoadLogo(ActSalesMyCustQuickPic.this,
                ComFunc.Obj2Str(infoList.get(pos).get("Thumb")),
                "Thumb", new OnDownLoadFin() {
                    @Override
                    public void run(Bitmap resBmp) {
                        Map<String, Object> tempMap = infoList.get(pos);
                        // Replaces the thumbnail URL in the same map with the downloaded bitmap,
                        // which the adapter then shows.
                        tempMap.put("Thumb", resBmp);
                        // ImageType is 1-based; e.g. ImageType 2 becomes index 1, the second
                        // section. Only values 1 to 3 have a group.
                        Integer num = ComFunc.Obj2Int(tempMap.get("ImageType")) - 1;
                        mDataList.get(num).add(tempMap);
                        // mAdapter stays null until buildDataList creates it, and the notify is
                        // skipped until then.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The next download starts only inside this callback, so images are
                        // fetched strictly one after another in list order.
                        downloadImageData(infoList, pos + 1);
                    }
                }

        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press (repeat count 0) finishes with result 0. Back is always reported
        // as handled; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(ActSalesMyCustQuickPic.this, RESULT_CANCELED, null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
