/*
 * Shows a followed merchant's details inside an ActMyFollowSalesDetail host, whose itemMap
 * supplies the BUID, name and logo. After the activity is created it queues an info request on the
 * swipe view, draws the small QR image and wires the bonus and remark taps; pulling to refresh
 * sends the same request again. The request's onPostExecute stores the parsed reply in mDataMap
 * (or shows an error dialog) and then always starts the logo download. The download callback stops
 * the spinner and fills the header image and texts from mLogo, mDataMap and the host's itemMap.
 */
package com.belmevik.userapp.salesdetails;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.dialog.DlgMineQR;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.userapp.ActMyFollow;
import com.belmevik.userapp.ActMyFollowSalesDetail;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的关注， 商户详情
 */
public class FragMyFollowSalesDetail extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Local file path of the downloaded logo: set from downLoadLogo's return and reset to empty by
     * myLogoFunc on failure, so an empty value means the default image is shown.
     */
    String mLogo = "";

    private SwipeRefreshLayout mSwipe;
    /**
     * Replaced as a whole by each successful reply; read for the Logo fallback and the Info text.
     */
    Map<String, Object> mDataMap = new HashMap<>();
    private ImageView mImgHead, mImgQC;
    private TextView mTextName, mTextAbout, mTextContext, mTextBonus, mTextRemark;

    /**
     * Set in onAttach; every handler reads itemMap through it, so none of them work before attach.
     */
    ActMyFollowSalesDetail mActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_my_follow_sales_detail, container, false);

        mSwipe = (SwipeRefreshLayout)view.findViewById(R.id.frag_my_follow_sales_detail_swipe);

        mImgHead = (ImageView)view.findViewById(R.id.frag_my_follow_sales_detail_img_head);
        mImgQC = (ImageView)view.findViewById(R.id.frag_my_follow_sales_detail_img_qc);

        mTextName = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail_tv_name);
        mTextAbout = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail_tv_about);
        mTextContext = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail_tv_context);
        mTextBonus = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail_tv_bonus);
        mTextRemark = (TextView)view.findViewById(R.id.frag_my_follow_sales_detail_tv_remark);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSwipe.setOnRefreshListener(this);

        // Posting to the view's queue runs the first request after this callback returns instead
        // of inside it.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                updateInfo();
            }
        });
        // Runs at once, so the host's itemMap is already read here, before any reply arrives.
        setupImgQC();
        setTextClick();
    }


    private void setTextClick() {
        if(mTextBonus != null)
        {
            mTextBonus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle tempBundle = new Bundle();
                    tempBundle.putInt("BONUS_TYPE", 2);
                    tempBundle.putString("Bonus", ComFunc.Obj2Str(mActivity.itemMap.get("Bonus")));
                    tempBundle.putString("ACT_BACK", "ActMyFollowSalesDetail");
                    tempBundle.putString("BUID", ComFunc.Obj2Str(mActivity.itemMap.get("BUID")));
                    // FLAG_ACTIVITY_CLEAR_TOP makes an ActCustBonus already in the task come to
                    // the front, with the activities above it closed, rather than a new copy being
                    // stacked.
                    ComActFun.nextAct4Flag(mActivity, ActCustBonus.class, tempBundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
        }

        if(mTextRemark != null)
        {
            mTextRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.switchViewType(2);
                }
            });
        }
    }

    private void setupImgQC()
    {
        if(mImgQC != null)
        {
            // The thumbnail is 100x100 with no centre icon; the dialog below encodes the same text
            // at 400x400 with qr_logo in the middle.
            mImgQC.setImageBitmap(QR.createQRImage("http://www.qrc.example/b/" + mActivity.itemMap.get("BUID"), 100, 100, null));
            mImgQC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DlgMineQR dialog = new DlgMineQR(mActivity);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo);
                    dialog.setImgQR(QR.createQRImage("http://www.qrc.example/b/" + mActivity.itemMap.get("BUID"), 400, 400, icon));

                    Bitmap headBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
                    // An empty or undecodable mLogo makes decodeFile return null, so the dialog
                    // falls back to the img_default drawable.
                    if(BitmapFactory.decodeFile(mLogo) == null)
                        dialog.setImgTitle(NewStyleBmp.cretaBmp(headBmp, 0));
                    else
                        dialog.setImgTitle(NewStyleBmp.cretaBmp(BitmapFactory.decodeFile(mLogo), 0));
                    dialog.setTextName(ComFunc.Obj2Str(mActivity.itemMap.get("BUName")) + " (商业名片)");
                    dialog.show();
                }
            });
        }
    }

    /**
     * 下载商家Logo图片
     */
    private void updateLogo() {
        // Uses the host's Logo when it is non-empty, else the reply's; e.g. host Logo "" and reply
        // Logo "a.png" downloads "a.png".
        mLogo = HttpDownLoadPic.downLoadLogo(mActivity,
                ComFunc.Obj2Str(mActivity.itemMap.get("Logo")).isEmpty() ?
                        ComFunc.Obj2Str(mDataMap.get("Logo")) : ComFunc.Obj2Str(mActivity.itemMap.get("Logo")), "Logo", myLogoFunc);
    }

    SimpleStateListener myLogoFunc = new SimpleStateListener() {
        @Override
        public void run(boolean state) {
            if (state == false)
                mLogo = "";
            // Ends the spinner from a pull-to-refresh; the info request itself never turns it off.
            mSwipe.setRefreshing(false);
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
            // Style mode 1 is used for the header, while the QR dialog uses mode 0.
            mImgHead.setImageBitmap(NewStyleBmp.cretaBmp(icon, 1));
        }

        mTextName.setText(ComFunc.Obj2Str(mActivity.itemMap.get("BUName")));
        // The name comes from the host's itemMap, but the intro body below comes from the reply.
        mTextAbout.setText(ComFunc.Obj2Str(mActivity.itemMap.get("BUName")) + "简介:");
        mTextContext.setText(ComFunc.Obj2Str(mDataMap.get("Info")));
    }

    private void updateInfo()
    {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BUID", ComFunc.Obj2Str(mActivity.itemMap.get("BUID")));

        HttpSalesInfo httpInfo = new HttpSalesInfo();
        httpInfo.setPostData("oalapp_GetBuInfo", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        updateInfo();
    }

    class HttpSalesInfo extends GetItemHttpData
    {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean == true)
            {
                if(ErrorCode.intValue() == 0)
                {
                    // Only an ErrorCode of 0 replaces mDataMap; otherwise the earlier data stays.
                    mDataMap = getXmlData();
                }
                else
                    ComFunc.showTxtChkDlg(mActivity, "商户详情", ErrorInfo);
            }
            else
                ComFunc.showTxtChkDlg(mActivity, "网络错误", "获取商户详情失败", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        ComActFun.backActivity(mActivity, ActMyFollow.class);
                    }
                });
            // Runs on every branch, so the logo download and view fill happen even after an error,
            // using whatever mDataMap holds.
            updateLogo();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host of any other type throws ClassCastException here.
        mActivity = (ActMyFollowSalesDetail)activity;
    }
}
