/*
 * Home screen of the points mall, hosted by MainActivity. onAttach keeps the activity, and
 * onCreateView inflates the layout, binds the views and, if online, loads the goods grid once.
 * onActivityCreated wires three text views to open the points history, record and rules screens.
 * onStart runs on every start and reloads the user's point balance and the banner carousel.
 * Tapping a grid item or a banner image passes that item's ID to the order details screen.
 */
package com.belmevik.userapp.integralmall;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.adapter.AdpIntegralMallHome;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoScrollGridView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.integralMallDetails.ActIntegralMallOrderDetails;
import com.belmevik.userapp.view.DragNoScrollView;
import com.belmevik.userapp.view.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分商城
 */
public class FragIntegralMallHome extends BaseFragment {

    /**
     * Cast in onAttach, so this fragment can only attach to a MainActivity. It is used for
     * connectivity checks, toasts and navigation, some of them before onCreateView returns.
     */
    private MainActivity mActivity;

    private View view;

    private TextView record;

    private TextView integralDesc;

    private NoScrollGridView gridView;

    private ImageCycleView adImgs;

    private TextView integral;

    private DragNoScrollView scrollView;

    /**
     * The grid click listener reads this list by position, so it must stay the same list the
     * adapter was built from; onSuccess sets both together.
     */
    private List<Map<String, Object>> mDatas;

    private ImageView imgNoNetwork;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.act_integral_mall_home, container, false);
        initView();
        getHttpData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has bound the text views they use.
        initListener();
    }

    private void initListener() {
        integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComActFun.nextAct4Flag(mActivity, ActIntegralMallMyIntegral.class, null, null);
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The record screen gets an empty Bundle, while the other two screens get null.
                ComActFun.nextAct4Flag(mActivity, ActIntegralMallRecord.class, b, null);
            }
        });
        integralDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComActFun.nextAct4Flag(mActivity, ActIntegralMallDesc.class, null, null);
            }
        });
    }

    private void getHttpData() {
        // The default banner image is set before the connectivity check, so the carousel shows a
        // placeholder even when offline.
        initImgAds();
        if (!NetUtils.isConnected(mActivity)) {
            imgNoNetwork.setVisibility(View.VISIBLE);
            ToastUtil.showToast(mActivity, mNoNetwork);
        } else {
            imgNoNetwork.setVisibility(View.GONE);
            // Only the grid loads here, so it is not reloaded when the user returns from another
            // screen. Points and banners reload in onStart.
            getGoodsList();
        }
    }

    /**
     * 获得商品顶部轮播
     */
    private void getGoodsTopList() {
        if (!NetUtils.isConnected(mActivity)) {
            ToastUtil.showToast(mActivity, mNoNetwork);
            return;
        }
        Map<String, String> postMap = new HashMap<>();
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_JFGoodsTopList3", "JFGoods/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(final List<Map<String, Object>> mDataList) {
                // URLs are added in the same order as mDataList, so carousel position i maps back
                // to mDataList entry i in onImageClick.
                ArrayList<String> ImgsUrl = new ArrayList<>();
                for (Map<String, Object> map : mDataList) {
                    ImgsUrl.add(ComFunc.Obj2Str(map.get("IMGTop")));
                }
                adImgs.setImageResources(ImgsUrl, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(int position, View imageView) {
                        Bundle b = new Bundle();
                        b.putString("ID", ComFunc.Obj2Str(mDataList.get(position).get("ID")));
                        ComActFun.nextAct4Flag(mActivity, ActIntegralMallOrderDetails.class, b, null);
                    }
                }, true);
            }

            @Override
            public void onFailed(String ErrorInfo) {

            }
        }));
    }

    /**
     * 获得商品列表
     */
    private void getGoodsList() {
        Map<String, String> postMap = new HashMap<>();
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_JFGoodsListByHome3", "JFGoods/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                mDatas = mDataList;
                AdpIntegralMallHome mAdapter = new AdpIntegralMallHome(mDatas, mActivity);
                gridView.setAdapter(mAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Bundle b = new Bundle();
                        b.putString("ID", ComFunc.Obj2Str(mDatas.get(i).get("ID")));
                        ComActFun.nextAct4Flag(mActivity, ActIntegralMallOrderDetails.class, b, null);
                    }
                });
            }

            @Override
            public void onFailed(String ErrorInfo) {

            }
        }));
    }

    /**
     * 获取用户积分
     */
    private void getUserIntegral() {
        if (!NetUtils.isConnected(mActivity)) {
            return;
        }
        Map<String, String> postMap = new HashMap<>();
        // The id comes from GlobalData only, with no fallback to saved login preferences.
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UserSingle3", "CarUser/API", postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                String jf = ComFunc.Obj2Str(mData.get("JF"));
                // The balance is cached in GlobalData under JF. The label is cleared when JF is
                // empty; otherwise, for example, JF "120" shows "120" followed by the points
                // suffix.
                GlobalData.setUserData("JF", jf);
                integral.setText(TextUtils.isEmpty(jf) ? "" : (jf + "积分"));
            }

            @Override
            public void onFailed(String ErrorInfo) {
                // A failed request shows its error text in a dialog rather than a toast.
                ComFunc.showTxtChkDlg(mActivity, "积分商城", ErrorInfo);
            }
        }));
    }

    private void initImgAds() {
        adImgs.setDefaultDrawable(new int[]{R.drawable.points_mall_banner_pic_default});
    }

    private void initView() {
        scrollView = (DragNoScrollView) view.findViewById(R.id.act_integral_mall_scroll);
        // Resets the scroll position to the top each time the view is created.
        scrollView.smoothScrollTo(0, 0);
        integral = (TextView) view.findViewById(R.id.act_integral_mall_home_integral);
        record = (TextView) view.findViewById(R.id.act_integral_mall_home_record);
        integralDesc = (TextView) view.findViewById(R.id.act_integral_mall_home_integral_desc);
        adImgs = (ImageCycleView) view.findViewById(R.id.act_integral_mall_home_ad);
        gridView = (NoScrollGridView) view.findViewById(R.id.act_integral_mall_home_grid_view);
        imgNoNetwork = (ImageView) view.findViewById(R.id.act_integral_mall_home_no_network);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the balance and banners refresh after returning from the detail
        // or history screens.
        getUserIntegral();
        getGoodsTopList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

}
