/*
 * Loads the signed-in user's vehicles from the server and shows them in a pull-to-refresh list,
 * with a brand logo and plate text on each row. updateInfo starts an HttpShopInfo request. Its
 * onPostExecute replaces mAotoDataList and shows the empty or error image. For a non-empty result
 * it also runs setupBrandIcon, which attaches logos and then binds the list through setListview.
 * Tapping a row hands that vehicle's LPN and VIN to the host ActCustNewInsu and asks it to switch
 * views. The row maps in mAotoDataList are both the adapter's data and the target of later edits.
 */
package com.belmevik.customer.newInsu;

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

public class FragCustNewInsuAotuList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView mListview;
    ActCustNewInsu mActivity;
    ImageView mImageView;
    ImageView mNetImageView;
    private SwipeRefreshLayout mSwipeView;
    /**
     * Replaced by a new list on each successful load. Its row maps gain "logo" and "VIEW_LPN"
     * entries after they arrive.
     */
    public List<Map<String, Object>> mAotoDataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cust_new_insu_aotu_list,
                container, false);
        mListview = (ListView) view.findViewById(R.id.frag_cust_new_insu_aotu_listview);
        mImageView = (ImageView) view.findViewById(R.id.frag_cust_new_insu_aotu_img);
        mNetImageView = (ImageView) view.findViewById(R.id.frag_cust_new_insu_aotu_net_img);
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_cust_new_insu_aoto_list_swipeview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipeView.setOnRefreshListener(this);
        // Posted to the swipe view's message queue so the first load and its spinner start after
        // the view is attached, not during this callback.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to an ActCustNewInsu host; any other host throws
        // ClassCastException here.
        mActivity = (ActCustNewInsu) activity;
    }

    @Override
    public void onRefresh() {
        updateInfo();
    }

    /**
     * Turns the spinner on and sends the user id under "AUID". The spinner is turned off later by
     * the request's onPostExecute, or here if the URL cannot be built.
     */
    private void updateInfo() {
        mSwipeView.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        HttpShopInfo httpInfo = new HttpShopInfo();
        httpInfo.setPostData("oalapp_ListAutoByAU3", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * Reads the brand table from the AutoBrand.xml asset, whose Item entries carry CateName and
     * CateId. Each vehicle first gets the volvo drawable as its logo. A row whose Brand equals a
     * CateName then gets the drawable named "autologo_" plus that CateId, e.g. CateId 12 looks up
     * autologo_12. getIdentifier returns 0 when no such drawable exists, which falls back to
     * volvo. If several entries match, the last one wins.
     */
    private void setupBrandIcon() {
        InputStream is = null;
        try {
            is = mActivity.getAssets().open("AutoBrand.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Map<String, Object>> tempList = null;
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
        if (tempList != null) {
            for(Map<String, Object> dataTemp : mAotoDataList){
                dataTemp.put("logo",R.drawable.volvo);
                for (Map<String, Object> listTemp : tempList) {
                    if (ComFunc.Obj2Str(dataTemp.get("Brand")).equals(ComFunc.Obj2Str(listTemp.get("CateName")))) {
                        int resID = getActivity().getResources().getIdentifier("autologo_" + ComFunc.Obj2Str(listTemp.get("CateId")), "drawable", "com.belmevik.userapp");
                        if (resID == 0){
                            resID = R.drawable.volvo;
                        }
                        dataTemp.put("logo",resID);
                    }
                }
            }
            // Binding happens on this path only when the brand table was read into tempList.
            setListview();
        }
    }

    private void setListview() {
        if (mListview != null && mAotoDataList != null) {
            // Keys and view ids pair by position: logo goes to the image, VIEW_LPN to the plate
            // text and ModelInfo to the model text.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), mAotoDataList, R.layout.listlay_frag_sales_new_insu_aotu_listview_item, new String[]{"logo", "VIEW_LPN", "", "ModelInfo"},
                    new int[]{R.id.listlay_frag_sales_new_insu_aotu_listview_item_img, R.id.listlay_frag_sales_new_insu_aotu_listview_item_tv_lpn, R.id.listlay_frag_sales_new_insu_aotu_listview_item_tv_state, R.id.listlay_frag_sales_new_insu_aotu_listview_item_tv_model});
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes mAotoDataList directly, the same list the adapter was built
                    // from.
                    mActivity.mStrLPN = ComFunc.Obj2Str(mAotoDataList.get(position).get("LPN"));
                    mActivity.mStrVIN = ComFunc.Obj2Str(mAotoDataList.get(position).get("VIN"));
                    mActivity.switchViewType(1);
                }
            });
        }
    }

    class HttpShopInfo extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean success) {
            // Runs when the request started by updateInfo completes; the spinner is stopped
            // whatever the outcome.
            mSwipeView.setRefreshing(false);
            if (success) {
                if (this.ErrorCode == 0) {
                    mAotoDataList = this.getXmlData();
                    if((mAotoDataList.isEmpty() )){
                        mImageView.setVisibility(View.VISIBLE);
                        mNetImageView.setVisibility(View.GONE);
                        setListview();
                    } else {
                        mImageView.setVisibility(View.GONE);
                        mNetImageView.setVisibility(View.GONE);
                        setupBrandIcon();
                    }
                    // This runs after setListview has already set the adapter. The plate labels
                    // still appear because the adapter holds these same map objects and reads them
                    // when rows are drawn. An empty LPN shows a fixed placeholder label instead.
                    for(Map<String, Object> aMap : mAotoDataList){
                        String lpn = ComFunc.Obj2Str(aMap.get("LPN"));
                        if(lpn.isEmpty()){
                            lpn = "新车未上牌";
                        }
                        aMap.put("VIEW_LPN",lpn);
                    }
                } else {
                    // A non-zero ErrorCode and a failed request both show the network image and
                    // keep the previous adapter and list.
                    mNetImageView.setVisibility(View.VISIBLE);
                }
            } else {
                mNetImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
