/*
 * Lists the cars of one customer, whose UserID arrives among the intent extras, and opens the
 * detail screen for a tapped car. onCreate fills itemSet before init, because init starts the
 * request that posts that UserID as AUID. On success the returned rows are stored and each gets a
 * drawable id under logo, resolved from the bundled AutoBrand.xml brand table. Only after that is
 * the adapter set. A tap copies the tapped row into a Bundle, with logo as an int and every other
 * field as a string, and starts ActSalesMyCustAutoDetail for a result.
 */
package com.belmevik.salesman;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpSalesMyCustAutoList;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.XmlItemsData;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ActSalesMyCustAutoList extends BaseActivity {
    /**
     * Rows from the last successful request. It is null until then, and list positions index into
     * it.
     */
    List<Map<String, Object>> eventlistData;
    AdpSalesMyCustAutoList mAdapter;
    Context mContext;
    ImageView mImageViewNoCar;
    ImageView mImageViewNoNetwork;
    ListView mListView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Starts as the intent extras and is replaced by the tapped row on each click.
     */
    Map<String, Object> itemSet = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_list);
        setFragmentTitle();
        recvIntent();
        init();
        addListener();
    }

    private void recvIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                this.itemSet.put(key, b.get(key));
            }
        }
    }

    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("车辆信息");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            public void run() {
                ComActFun.backAct4Res(ActSalesMyCustAutoList.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_get_auto_list_flay_title, tempFrag);
    }

    private void init() {
        this.mContext = this;
        this.mListView = (ListView) findViewById(R.id.act_get_auto_list_listview);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_get_auto_list_swipe);
        this.mImageViewNoNetwork = (ImageView) findViewById(R.id.act_get_auto_list_img_no_network);
        this.mImageViewNoCar = (ImageView) findViewById(R.id.act_get_auto_list_image);
        GetData();
    }

    private void addListener() {
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Overwrites itemSet with the row map itself, so after a tap this field no longer
                // holds the intent's UserID.
                ActSalesMyCustAutoList.this.itemSet = ActSalesMyCustAutoList.this.eventlistData.get(position);
                if (ActSalesMyCustAutoList.this.itemSet != null) {
                    for (Map.Entry<String, Object> entry : ActSalesMyCustAutoList.this.itemSet.entrySet()) {
                        if (entry.getKey().equals("logo")) {
                            // Fall back to the default logo when no brand icon was resolved
                            bundle.putInt(entry.getKey(), ((Integer) entry.getValue()).intValue() == 0 ? R.drawable.volvo : ((Integer) entry.getValue()).intValue());
                        } else {
                            // Every non-logo value is sent as a string through Obj2Str, so the
                            // detail screen receives text. For example, a numeric MileAge arrives
                            // as its string form.
                            bundle.putString(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
                        }
                    }
                }
                // Uses request code 0; the detail screen's back button returns RESULT_CANCELED
                // with no data.
                ComActFun.nextAct4Res(ActSalesMyCustAutoList.this, ActSalesMyCustAutoDetail.class, 0, bundle);
            }
        });
    }

    private void GetData() {
        // When offline, the no-network image is shown and no request is made. Nothing in this
        // class retries the load later.
        if (!NetUtils.isConnected(this.mContext)) {
            this.mImageViewNoNetwork.setVisibility(View.VISIBLE);
            return;
        }
        this.mImageViewNoNetwork.setVisibility(View.GONE);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", ComFunc.Obj2Str(this.itemSet.get("UserID")));
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_ListAutoByAU3", "Auto/API", postSet, new HttpItemsAsyncCallBack() {
            public void onPreCallBack() {
                // The swipe gesture is disabled before the request and is not enabled again in
                // this class.
                ActSalesMyCustAutoList.this.mSwipeRefreshLayout.setEnabled(false);
            }

            public void onSuccess(List<Map<String, Object>> mDataList) {
                ActSalesMyCustAutoList.this.eventlistData = mDataList;
                // An empty result shows the no-car image. The adapter is still set, so the list
                // ends up empty.
                if (ActSalesMyCustAutoList.this.eventlistData.isEmpty()) {
                    ActSalesMyCustAutoList.this.mImageViewNoCar.setVisibility(View.VISIBLE);
                } else {
                    ActSalesMyCustAutoList.this.mImageViewNoCar.setVisibility(View.GONE);
                }
                // Logos must be attached to the rows before the adapter receives the list.
                ActSalesMyCustAutoList.this.setupBrandIcon();
                ActSalesMyCustAutoList.this.mAdapter = new AdpSalesMyCustAutoList(ActSalesMyCustAutoList.this.mContext, ActSalesMyCustAutoList.this.eventlistData);
                ActSalesMyCustAutoList.this.mListView.setAdapter(ActSalesMyCustAutoList.this.mAdapter);
            }

            public void onFailed(String ErrorInfo) {
                // Prefixing an empty string turns a null message into the text null, so null is
                // never passed to the toast.
                ToastUtil.showToast(ActSalesMyCustAutoList.this.mContext, "" + ErrorInfo);
            }
        }));
    }

    /**
     * Adds a drawable id under logo to each car row by matching the row's Brand text against the
     * CateName entries of the AutoBrand.xml asset.
     */
    private void setupBrandIcon() {
        InputStream is;
        List<Map<String, Object>> tempList;
        try {
            is = getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            is = null;
            e.printStackTrace();
        }
        try {
            // If the asset could not be opened, is is null at this point. A parse failure leaves
            // tempList null.
            tempList = new XmlItemsData(is, "Item").Items;
        } catch (IOException | XmlPullParserException e2) {
            tempList = null;
            e2.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        // Without a parsed table, no row gets a logo entry at all.
        if (tempList != null) {
            for (Map<String, Object> dataTemp : this.eventlistData) {
                // The default is set first, so a brand with no match keeps it. When several
                // entries share a CateName, the last match wins.
                dataTemp.put("logo", R.drawable.volvo);
                for (Map<String, Object> listTemp : tempList) {
                    if (ComFunc.Obj2Str(dataTemp.get("Brand")).equals(listTemp.get("CateName"))) {
                        // Builds the resource name from CateId: for example, CateId 12 gives
                        // autologo_12, looked up among the drawables of com.belmevik.userapp.
                        // getIdentifier returns 0 when no such resource exists.
                        int resID = getResources().getIdentifier("autologo_" + ComFunc.Obj2Str(listTemp.get("CateId")), "drawable", "com.belmevik.userapp");
                        if (resID == 0) {
                            resID = R.drawable.volvo;
                        }
                        dataTemp.put("logo", resID);
                    }
                }
            }
        }
    }
}
