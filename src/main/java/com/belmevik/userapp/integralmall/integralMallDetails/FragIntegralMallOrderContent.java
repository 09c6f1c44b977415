/*
 * Fills the goods content area of the detail screen from two sources. Its own request fetches the
 * description, readme and notice texts by the activity's id. A listener it installs on the
 * activity builds the title, price label, banner images and service-shop block once the activity's
 * goods record arrives. Both paths read mActivity, so onAttach must run before onCreateView and
 * onActivityCreated. The two requests are independent, so either may finish first.
 */
package com.belmevik.userapp.integralmall.integralMallDetails;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.ImageCycleView;
import com.belmevik.userapp.view.JustifyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragIntegralMallOrderContent extends BaseFragment {

    private TextView goodsName;
    private TextView goodsPrice;
    private JustifyTextView goodsIntroduction;
    private JustifyTextView goodsPrecautions;
    private JustifyTextView goodsRedemption;
    private ImageCycleView mImageCycleView;
    /**
     * Assigned in onAttach by casting the host; any other host activity throws ClassCastException
     * there.
     */
    private ActIntegralMallOrderDetails mActivity;
    private View view;

    private JustifyTextView mentanceName;
    private JustifyTextView mentanceAddr;
    private JustifyTextView mentanceTel;
    /**
     * Built in the listener, then read later by a posted runnable.
     */
    private String goodsPriceStr;
    private ArrayList<String> imgsUrl;
    private LinearLayout mShopDetailsLlay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_integral_mall_order_content,container,false);
        initView();
        // Shows a local default banner until the goods record provides an image URL.
        initImgs();
        getHttpData();
        return view;
    }

    private void getHttpData() {
        // Without a network the texts stay empty and no dialog is shown here; the activity's own
        // request reports the missing network.
        if (!NetUtils.isConnected(mActivity)){
            return;
        }

        Map<String, String> postMap = new HashMap<String, String>();
        // id is set by the activity's recvData before its setupFrag adds this fragment, so it is
        // available here.
        postMap.put("ID", mActivity.id);

        HttpGeneralItemRequest request = new HttpGeneralItemRequest("oalapp_JFGoodsDetailSingle3","JFGoods/API" ,postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {

            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // Missing keys are passed through Obj2Str before they reach the text views.
                goodsIntroduction.setText(ComFunc.Obj2Str(mData.get("JFGoodsDesc")));
                goodsRedemption.setText(ComFunc.Obj2Str(mData.get("JFGoodsReadme")));
                goodsPrecautions.setText(ComFunc.Obj2Str(mData.get("JFGoodsNotice")));
            }

            @Override
            public void onFailed(String ErrorInfo) {
                ComFunc.showTxtChkDlg(mActivity, "商品详情", ErrorInfo);
            }
        });
        putItemAsyncTask(request);
    }

    private void initImgs() {
        mImageCycleView.setDefaultDrawable(new int[]{R.drawable.points_mall_banner_pic_default});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the activity's goods request succeeds, and reads only mGoodsDetailMap, which
        // is set just before the call.
        mActivity.mListener = new SimpleFuncListener() {
            @Override
            public void run() {
                String type = ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("Type"));
                String JF = ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("JF"));
                String Price = ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("Price"));
                imgsUrl = new ArrayList<>();
                // The banner always gets a one-element list built from the IMG field.
                imgsUrl.add(ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("IMG")));

                // Example: type "1" or "2" with JF "200" gives 200积分; type "3" with JF "200" and
                // Price "15" gives 200积分+15元; an empty JF leaves only +15元. Any other type leaves
                // goodsPriceStr unchanged, which is null on the first run.
                switch (type){
                    case "1":
                        goodsPriceStr = TextUtils.isEmpty(JF)?"":JF + "积分";

                        break;
                    case "2":
                        goodsPriceStr = TextUtils.isEmpty(JF)?"":JF + "积分";

                        break;
                    case "3":
                        goodsPriceStr = (TextUtils.isEmpty(JF)?"":JF + "积分") +(TextUtils.isEmpty(Price)?"":"+"+Price+"元");

                        break;
                }

                // Title, price and banner updates are queued on each view's message queue rather
                // than set directly.
                goodsName.post(new Runnable() {
                    @Override
                    public void run() {
                        goodsName.setText(ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("Title")));
                    }
                });
                goodsPrice.post(new Runnable() {
                    @Override
                    public void run() {
                        goodsPrice.setText(goodsPriceStr);
                    }
                });
                mImageCycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageCycleView.setImageResources(imgsUrl ,new ImageCycleView.ImageCycleViewListener() {
                            @Override
                            public void onImageClick(int position, View imageView) {
                            }
                        } ,true );
                    }
                });
                String shopDetailsId = ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("ServiceBUID"));

                // The shop block is shown only when the record carries a non-empty ServiceBUID.
                setmShopDetailsVisiable(!TextUtils.isEmpty(shopDetailsId));

                // These shop fields are set directly, not posted, and are filled even when the
                // block is hidden.
                mentanceName.setText(ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("ServiceBUName")));
                mentanceAddr.setText("地址:"+ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("ServiceBUAddr")));
                mentanceTel.setText("电话:"+ComFunc.Obj2Str(mActivity.mGoodsDetailMap.get("ServiceBUTel")));
            }
        };
    }

    private void setmShopDetailsVisiable(boolean visiable) {
        mShopDetailsLlay.setVisibility(visiable?View.VISIBLE:View.GONE);
    }

    private void initView() {
        mImageCycleView = (ImageCycleView) view.findViewById(R.id.frag_integral_mall_order_content_cycle_view);
        goodsName = (TextView) view.findViewById(R.id.frag_integral_mall_order_content_goods_name);
        goodsPrice = (TextView) view.findViewById(R.id.frag_integral_mall_order_content_goods_price);
        goodsIntroduction = (JustifyTextView) view.findViewById(R.id.frag_integral_mall_order_content_goods_introduction);
        goodsRedemption = (JustifyTextView) view.findViewById(R.id.frag_integral_mall_order_content_goods_redemption_instructions);
        goodsPrecautions = (JustifyTextView) view.findViewById(R.id.frag_integral_mall_order_content_goods_precautions);

        mentanceName = (JustifyTextView) view.findViewById(R.id.frag_integral_mall_order_content_maintenance_shop_name);
        mentanceAddr = (JustifyTextView) view.findViewById(R.id.frag_integral_mall_order_content_maintenance_shop_addr);
        mentanceTel = (JustifyTextView) view.findViewById(R.id.frag_integral_mall_order_content_maintenance_shop_tel);

        mShopDetailsLlay = (LinearLayout) view.findViewById(R.id.frag_integral_mall_order_content_desc_llay);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host so the request and the listener can reach id, mGoodsDetailMap and
        // mListener.
        mActivity = (ActIntegralMallOrderDetails) activity;
    }
}
