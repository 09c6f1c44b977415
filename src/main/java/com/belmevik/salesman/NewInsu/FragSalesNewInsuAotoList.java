/*
 * Lists a user's vehicles and hands the chosen one to the hosting ActSalesNewInsu. On start, on
 * each swipe refresh and on each activity result, updateInfo posts oalapp_ListAutoByAU3 with the
 * activity's user ID, and HttpShopInfo replaces mAotoDataList with the reply. A non-empty reply
 * goes through setupBrandIcon, which gives each vehicle a logo drawable by matching its Brand
 * against the bundled AutoBrand.xml. setupBrandIcon then calls setListview, which builds a fresh
 * adapter. Tapping a row stores that vehicle's map in the activity and switches the activity to
 * view type 1.
 */
package com.belmevik.salesman.NewInsu;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.XmlItemsData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.salesman.ActSalesNewInsu;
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

public class FragSalesNewInsuAotoList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ActSalesNewInsu mActivity;
    ImageView mImageViewNoNetwork;
    /**
     * Reassigned on every successful load, so an adapter built on an earlier list no longer sees
     * the data. For that reason setListview makes a new adapter each time.
     */
    public List<Map<String, Object>> mAotoDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeView;
    private ListView mListview;
    private ImageView mImageView;
    /**
     * Null until the first setListview; onRefresh uses this to tell whether there are rows to
     * clear.
     */
    SimpleAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_new_insu_aoto_list, container, false);
        mListview = (ListView) view.findViewById(R.id.frag_sales_new_insu_aoto_list_listview);
        mImageView = (ImageView) view.findViewById(R.id.frag_sales_new_insu_aoto_list_img);
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_sales_new_insu_aoto_list_swip);
        mImageViewNoNetwork = (ImageView) view.findViewById(R.id.frag_sales_new_insu_aoto_list_img_no_network);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeView.setOnRefreshListener(this);
        // Posting defers the first load to the UI message queue, after the current setup has
        // finished.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
        // Reloads the list whenever the activity reports a result through this callback; position
        // and resStr are not used.
        mActivity.setOnActivityResultListener(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {
                updateInfo();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActSalesNewInsu. It is stored here before onActivityCreated, which
        // needs it for the listener and for updateInfo.
        mActivity = (ActSalesNewInsu) activity;
    }

    @Override
    public void onRefresh() {
        mImageViewNoNetwork.setVisibility(View.GONE);
        if (adapter != null) {
            // Empties the visible rows at once, so old vehicles are not shown during the reload.
            mAotoDataList.clear();
            adapter.notifyDataSetChanged();
        }
        updateInfo();
    }

    private void updateInfo() {
        mSwipeView.setRefreshing(true);
        Map<String, String> postSet = new HashMap<String, String>();
        postSet.put("AUID", mActivity.mStrUserID);
        HttpShopInfo httpInfo = new HttpShopInfo();
        httpInfo.setPostData("oalapp_ListAutoByAU3", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Only a malformed URL stops the spinner here; otherwise HttpShopInfo.onPostExecute
            // stops it.
            mSwipeView.setRefreshing(false);
        }
    }

    private void setupBrandIcon() {
        InputStream is = null;
        try {
            is = mActivity.getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<Map<String, Object>> tempList = null;
        try {
            // If opening or parsing the asset fails, tempList stays null and the list view is not
            // rebuilt below.
            tempList = new XmlItemsData(is, "Item").Items;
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
        if (tempList != null) {
            for (Map<String, Object> dataTemp : mAotoDataList) {
                // Default logo, kept when no brand entry matches.
                dataTemp.put("logo", R.drawable.volvo);
                for (Map<String, Object> listTemp : tempList) {
                    if (ComFunc.Obj2Str(dataTemp.get("Brand")).equals(ComFunc.Obj2Str(listTemp.get("CateName")))) {
                        // The resource name is built from the brand's CateId; e.g. CateId 12 gives
                        // "autologo_12". getIdentifier returns 0 when no such drawable exists.
                        int resID = mActivity.getResources().getIdentifier("autologo_" + ComFunc.Obj2Str(listTemp.get("CateId")),
                                "drawable", "com.belmevik.userapp");
                        if (resID == 0)
                            resID = R.drawable.volvo;
                        // If several entries match the same brand, the last match wins.
                        dataTemp.put("logo", resID);
                    }
                }
            }
            setListview();
        }
    }

    private void setListview() {
        if ((mListview != null) && (mAotoDataList != null)) {
            // Each row map supplies "logo" as a drawable resource ID, plus "LPN" and "ModelInfo"
            // as text. The state text view is bound to the key "".
            adapter = new SimpleAdapter(mActivity, mAotoDataList,
                    R.layout.listlay_frag_sales_new_insu_aotu_listview_item,
                    new String[]{"logo", "LPN", "", "ModelInfo"},
                    new int[]{R.id.listlay_frag_sales_new_insu_aotu_listview_item_img,
                            R.id.listlay_frag_sales_new_insu_aotu_listview_item_tv_lpn,
                            R.id.listlay_frag_sales_new_insu_aotu_listview_item_tv_state,
                            R.id.listlay_frag_sales_new_insu_aotu_listview_item_tv_model}
            );
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The activity receives this same map as the selected vehicle, which
                    // FragSalesNewInsuList then reads for LPN and VIN.
                    mActivity.mAotoDataMap = mAotoDataList.get(position);
                    mActivity.switchViewType(1);
                }
            });
        }
    }

    class HttpShopInfo extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            // The empty-list image is hidden first and shown again only for an empty reply. On any
            // failure the previous rows stay as they were.
            mImageView.setVisibility(View.GONE);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mImageViewNoNetwork.setVisibility(View.GONE);
                    mAotoDataList = getXmlData();
                    if (mAotoDataList.isEmpty()) {
                        mImageView.setVisibility(View.VISIBLE);
                        // Builds an adapter over the empty list, so old rows disappear.
                        setListview();
                    } else {
                        setupBrandIcon();
                    }
                } else {
                    // A server error code shows the same no-network image as a failed request.
                    mImageViewNoNetwork.setVisibility(View.VISIBLE);
                }
            } else {
                mImageViewNoNetwork.setVisibility(View.VISIBLE);
            }
        }
    }
}
