/*
 * Loads the insurance records of one vehicle, named by plate (LPN) and frame number (VIN) given
 * through newInstance. It keeps only states 2, 3 and 10 and lists them; tapping a row opens
 * ActSalesNewInsu. onCreate reads the arguments, onCreateView finds the views, and
 * onActivityCreated posts the request. HttpGetInsuList.onPostExecute then fills mDataList, sets
 * the empty-list background and builds the adapter. mDataList is shared between the request
 * callback and the row tap handler.
 */
package com.belmevik.salesman.custauto;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmevik.adapter.AdpInsuList;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.salesman.ActSalesCustAuto;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesCustAutoInsu extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreate; the first holds the plate, the second the
     * frame number.
     */
    private static final String ARG_PARAM1 = "param1";// 车牌
    private static final String ARG_PARAM2 = "param2";// 车架号

    private String mLPN, mVIN;
    SwipeRefreshLayout mSwipeView;
    ActSalesCustAuto mActivity = null;
    ListView mListView; // 车保列表
    List<Map<String, Object>> mDataList = new ArrayList<>(); //存放获得的车保数据
    RelativeLayout mRlayBG; // 列表为空时显示的背景

    public static FragSalesCustAutoInsu newInstance(String param1, String param2) {
        FragSalesCustAutoInsu fragment = new FragSalesCustAutoInsu();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragSalesCustAutoInsu() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mLPN and mVIN stay null and go into the request map as null values.
        if (getArguments() != null) {
            mLPN = getArguments().getString(ARG_PARAM1);
            mVIN = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_sales_cust_auto_list, container, false);
        mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_cust_auto_swipe);
        mListView = (ListView)view.findViewById(R.id.frag_cust_auto_list);
        mRlayBG = (RelativeLayout)view.findViewById(R.id.frag_cust_auto_rlay_bg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupSwipeView();
    }

    /**
     * 读取车保列表
     */
    private void setupSwipeView(){
        // The pull gesture is turned off, so the swipe layout serves only as a loading indicator.
        mSwipeView.setEnabled(false);
        // Runs the request from the view's message queue rather than directly inside
        // onActivityCreated.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> postMap = new HashMap<>();
                postMap.put("VIN", mVIN); // "VIN":选中车辆的车架号
                postMap.put("LPN", mLPN); // "LPN":选中车辆的车牌号
                HttpGetInsuList httpList = new HttpGetInsuList();
                // The service method name and the VIN/LPN map are set before execute, which sends
                // them to CenterInsurance/API under the base from GlobalData.linkApiUrl.
                httpList.setPostData("oalapp_GetBxList2", postMap);
                try {
                    httpList.execute(new URL(GlobalData.linkApiUrl() + "CenterInsurance/API"));
                } catch (MalformedURLException e) {
                    // A malformed address is only logged: no request runs, and the list stays
                    // empty.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示车保列表
     */
    private void setupListView(){
        mListView.setAdapter(new AdpInsuList(mActivity, mDataList, 1, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                Bundle bundle = new Bundle();
                // The touched id is used as an index into mDataList, so it must match the
                // adapter's row position.
                bundle.putString("BxID", ComFunc.Obj2Str(mDataList.get(id).get("ID")));//保险id
                bundle.putString("countType", "1");
                // Defaults to 2 when BXState is missing or non-numeric; an empty string gives 2.
                int state = 2;
                try{
                    state = Integer.valueOf(ComFunc.Obj2Str(mDataList.get(id).get("BXState")));//车保状态
                }catch(NumberFormatException numberEx){
                    state = 2;
                }
                bundle.putInt("state", state);

                //切换界面
                Intent intent = new Intent();
                intent.setClass(mActivity, ActSalesNewInsu.class);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        }, null));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActSalesCustAuto)activity;
    }

    /**
     * 获取车保列表
     */
    class HttpGetInsuList extends GetItemsHttpData {

        @Override
        protected void onPreExecute() {
            mSwipeView.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);
            List<Map<String, Object>> tList = getXmlData();//取得数据
            // Rows are appended without clearing mDataList, so a second response adds to the
            // first.
            for(Map<String, Object> aMap : tList){
                // Compares BXState as text. Only "2", "3" and "10" are kept; "7", for example, is
                // dropped.
                switch (ComFunc.Obj2Str(aMap.get("BXState"))) {//保险状态
                    case "2":
                    case "3":
                    case "10":
                        mDataList.add(aMap);
                        break;
                    default:
                        break;
                }

            }
            // Resource id 0 removes the background, which hides the empty-list picture once rows
            // exist.
            if(mDataList.isEmpty()){ // 列表为空，显示空白背景图
                mRlayBG.setBackgroundResource(R.drawable.img_cust_auto_bg);
            }else{ // 列表有数据，隐藏空白背景图
                mRlayBG.setBackgroundResource(0);
            }
            // The adapter is built after filtering, even when the list is empty.
            setupListView();
        }
    }
}
