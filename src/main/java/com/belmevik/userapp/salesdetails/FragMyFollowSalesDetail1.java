/*
 * Shows a followed merchant's details for a BUID given through newInstance, which onCreate copies
 * into mBUID. After the activity is created it turns off pull-to-refresh, queues the info request
 * and fills the menu list from the fixed mShopDetailUnit array. The request runs as a chain:
 * updateInfo, then HttpSalesInfo.onPostExecute (which stores the reply in mDataMap or shows an
 * error), then updateLogo, myLogoFunc and setupIntroView, which fills the texts, draws the QR
 * thumbnail and wires phone calls. List taps are passed on by title to the OnItemListener that the
 * host registers with setItemClickListener.
 */
package com.belmevik.userapp.salesdetails;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpMineList;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.dialog.DlgMineQR;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.userapp.ActMyFollow;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的关注，商户详情
 */
public class FragMyFollowSalesDetail1 extends Fragment {
    /**
     * The argument key is the same string the request later sends as its post field name.
     */
    static final String ARG_PARAM1 = "BUID";

    /**
     * Stays empty when the fragment has no arguments; the request then posts an empty BUID and the
     * QR code encodes the bare base URL.
     */
    String mBUID = "";
    Map<String, Object> mDataMap = new HashMap<>();
    String mLogo = "";

    private SwipeRefreshLayout mSwipeview;
    private ImageView mImgHead, mImgQC;
    private TextView mTextTitle, mTextName, mTextFollow, mTextAddress, mTextTel, mTextIntro, mTextSev, mTextArea, mTextBusCard;
    private ListView mListview;

    private RelativeLayout mRlayAddress, mRlayTel, mRlayBusCard;

    /**
     * Null until setItemClickListener is called; list taps are dropped while it is null.
     */
    private OnItemListener mOnItemListener = null;

    /**
     * Keeping the BUID in the arguments Bundle lets it survive when the framework re-creates the
     * fragment, since onCreate reads it back from there.
     */
    public static FragMyFollowSalesDetail1 newInstance(String param1) {
        FragMyFollowSalesDetail1 fragment = new FragMyFollowSalesDetail1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBUID = getArguments().getString(ARG_PARAM1);
        }
    }

    // 建立一個Listener，以供接收來自 activity 的 Listener。
    public void setItemClickListener(OnItemListener listener){
        mOnItemListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_my_follow_sales_detail1, container, false);

        mSwipeview = (SwipeRefreshLayout)view.findViewById(R.id.frag_my_follow_sales_detail1_swipeview);

        mImgHead = (ImageView)view.findViewById(R.id.frag_my_follow_sales_detail1_img_head);

        mTextTitle = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_title);
        mTextName = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_name);
        mTextFollow = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_follow);
        mTextAddress = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_address);
        mTextTel = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_tel);
        mTextIntro = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_intro);
        mTextSev = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_sev);
        mTextArea = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_area);
        mTextBusCard = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail1_tv_business_card);

        mListview = (ListView)view.findViewById(R.id.frag_my_follow_sales_detail1_listview);

        mRlayAddress = (RelativeLayout)view.findViewById(R.id.frag_my_follow_sales_detail1_rlay_address);
        mRlayTel = (RelativeLayout)view.findViewById(R.id.frag_my_follow_sales_detail1_rlay_tel);
        mRlayBusCard = (RelativeLayout)view.findViewById(R.id.frag_my_follow_sales_detail1_rlay_buscard);

        mImgQC = (ImageView)view.findViewById(R.id.frag_my_follow_sales_detail1_img_qc);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user can no longer pull to refresh, but setRefreshing still shows the spinner during
        // the loads.
        mSwipeview.setEnabled(false);

        mSwipeview.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
        // The list does not depend on the reply, so it is built right away, before the request
        // finishes.
        setListview();
    }

    private void setListview()
    {
        List<Map<String, Object>> mtempData = new ArrayList<>();
        // Each unit becomes a map with the keys text, img and ACT_TYPE, in array order, which is
        // the order AdpMineList receives.
        for(ShopDetailUnit aUnit : mShopDetailUnit)
        {
            mtempData.add(aUnit.getMapData());
        }
        AdpMineList adapter = new AdpMineList(getActivity(), mtempData);
        if(mListview != null)
        {
            mListview.setAdapter(adapter);
            setOnItemListener();
        }
    }

    /**
     * 传送点击事件给 Activity
     */
    private void setOnItemListener()
    {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the array directly, so the adapter rows must keep array
                // order; tapping the third row sends an empty title.
                String tempStrType = mShopDetailUnit[position].mTitle;
                if(mOnItemListener != null)
                    mOnItemListener.setonItemClick(tempStrType);
            }
        });
    }

    private void updateInfo()
    {
        // The spinner is cleared in onPostExecute, or just below when the URL cannot be built and
        // no task starts.
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BUID", mBUID);

        HttpSalesInfo httpInfo = new HttpSalesInfo();
        httpInfo.setPostData("oalapp_GetBuInfo", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    class HttpSalesInfo extends GetItemHttpData
    {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Cleared first, then updateLogo turns the spinner on again for the download.
            mSwipeview.setRefreshing(false);
            if(aBoolean == true)
            {
                if(ErrorCode.intValue() == 0)
                {
                    mDataMap = getXmlData();
                }
                else
                    ComFunc.showTxtChkDlg(getActivity(), "商户详情", ErrorInfo);
            }
            else
                ComFunc.showTxtChkDlg(getActivity(), "网络错误", "获取商户详情失败", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        ComActFun.backActivity(getActivity(), ActMyFollow.class);
                    }
                });
            // Runs on every branch, as in the success path, so the views are filled even after an
            // error, from the previous mDataMap.
            updateLogo();
        }
    }

    private void updateLogo() {
        mSwipeview.setRefreshing(true);
        // The logo address comes only from the reply; the return value is the local path that
        // setupIntroView decodes.
        mLogo = HttpDownLoadPic.downLoadLogo(getActivity(), ComFunc.Obj2Str(mDataMap.get("Logo")), "Logo", myLogoFunc);
    }

    SimpleStateListener myLogoFunc = new SimpleStateListener() {
        @Override
        public void run(boolean state) {
            // A failed download clears mLogo so setupIntroView falls back to img_default.
            if (state == false)
                mLogo = "";
            mSwipeview.setRefreshing(false);
            setupIntroView();
        }
    };

    private void setupIntroView()
    {
        if(mLogo.isEmpty())
            mImgHead.setImageResource(R.drawable.img_default);
        else
        {
            Bitmap icon = BitmapFactory.decodeFile(mLogo);
            mImgHead.setImageBitmap(NewStyleBmp.cretaBmp(icon, 1));
        }

        mTextTitle.setText(ComFunc.Obj2Str(mDataMap.get("Name")));
        mTextIntro.setText(ComFunc.Obj2Str(mDataMap.get("Name")) + "简介:");
        mTextSev.setText(ComFunc.Obj2Str(mDataMap.get("Info")));
        String tempStrTel = ComFunc.Obj2Str(mDataMap.get("ContactTel"));
        // An empty number shows the placeholder text, and setTel is skipped, so the text has no
        // tap handler.
        mTextTel.setText(tempStrTel.isEmpty() ? "暂无" : tempStrTel);

        // Runs on each fill, replacing the earlier thumbnail and click listener.
        setupImgQC();

        if (!tempStrTel.isEmpty())
            setTel(tempStrTel);
    }

    /**
     * 设置电话拨打
     * @param tel
     */
    private void setTel(final String tel) {
        if(mTextTel != null)
        {
            mTextTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener passed with the two buttons places the call; ACTION_CALL dials
                    // directly instead of opening the dialer and needs the CALL_PHONE permission.
                    ComFunc.showTxtSelDlg(getActivity(), "提示", "您确定拨打 " + tel + " ？", "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                            startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    private void setupImgQC()
    {
        if(mImgQC != null)
        {
            // The thumbnail is 100x100 with no centre icon; showQRDialog encodes the same text at
            // 400x400 with qr_logo in the middle.
            mImgQC.setImageBitmap(QR.createQRImage("http://www.qrc.example/b/" + mBUID, 100, 100, null));
            mImgQC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch tests the merchant Logo from mDataMap, which the download also
                    // uses.
                    if(!ComFunc.Obj2Str(mDataMap.get("Logo")).isEmpty())
                        HttpDownLoadPic.downLoadLogo(getActivity(), ComFunc.Obj2Str(mDataMap.get("Logo")), "Logo", new OnDownLoadFin() {
                            @Override
                            public void run(Bitmap resBmp) {
                                showQRDialog(resBmp);
                            }
                        });
                    else
                    {
                        // With no logo in the reply, the default drawable is styled here and again
                        // in showQRDialog, so it goes through cretaBmp mode 0 twice.
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
                        Bitmap headBmp = NewStyleBmp.cretaBmp(icon, 0);
                        showQRDialog(headBmp);
                    }
                }
            });
        }
    }

    /**
     * 显示商业名片弹出框
     * @param headBmp
     */
    private void showQRDialog(Bitmap headBmp)
    {
        DlgMineQR dialog = new DlgMineQR(getActivity());
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo);
        dialog.setImgQR(QR.createQRImage("http://www.qrc.example/b/" + mBUID, 400, 400, icon));

        dialog.setImgTitle(NewStyleBmp.cretaBmp(headBmp, 0));
        dialog.setTextName(ComFunc.Obj2Str(mDataMap.get("Name")) + "  (商业名片)");
        dialog.show();
        // Called after show, this lets a tap outside the dialog close it.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 提供给 activity 設置接口的方法。
     */
    public interface OnItemListener {
        /**
         * Receives the tapped unit's mTitle, which is empty for the third list row.
         */
        void setonItemClick(String title);
    }

    /**
     * Four rows in list order; the third has an empty title and image 0, and getMapData marks it
     * with ACT_TYPE true.
     */
    ShopDetailUnit[] mShopDetailUnit = {
            new ShopDetailUnit("商铺积分", R.drawable.btn_shop_details_bonus),
            new ShopDetailUnit("产品中心", R.drawable.btn_shop_details_product_center),
            new ShopDetailUnit("", 0),
            new ShopDetailUnit("备注", R.drawable.beizhu),
    };

    class ShopDetailUnit
    {
        String mTitle;
        int mImage;

        ShopDetailUnit(String title, int image)
        {
            mTitle = title;
            mImage = image;
        }

        Map<String, Object> getMapData()
        {
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("text", mTitle);
            tempSet.put("img", mImage);
            // True only for an empty title; AdpMineList reads this flag.
            tempSet.put("ACT_TYPE", mTitle.isEmpty());
            return tempSet;
        }
    }
}
