/*
 * Shows the user's shop: a header with logo, name and QR code, an intro text, and a fixed
 * four-entry menu that opens other screens. Once the layout is ready, a check for a network
 * connection starts updateInfo, which loads the shop info into mItemSet. Both success and failure
 * continue to updateLogo, and its download callback myLogoFunc builds the QR code, intro and menu.
 * The swipe view only serves as a progress spinner. onDestroy stops the URL generator if one was
 * started.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GenerateSharedUrl;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.dialog.DlgMineQR;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleURLResults;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.userapp.R;
import com.belmevik.userapp.productcenter.ActProductCenterList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSalesMyShop extends BaseActivity {
    RelativeLayout mRlayTitle;
    RelativeLayout mRlayIntr;
    SwipeRefreshLayout mSwipeView = null;
    /**
     * Starts as an empty map; if the info request fails it stays empty, so the Name, Logo and Info
     * lookups get null from get.
     */
    Map<String,Object> mItemSet = new HashMap<String,Object>();
    List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
    GenerateSharedUrl getUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_my_shop);

        setupTitleFrag();
        setupSwipeView();
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("我的商铺");
        tempFrag.setLeft(true,null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSalesMyShop.this);
            }
        });
        ComFunc.setupFragment(this,R.id.act_sales_myshop_flay_title,tempFrag);
    }

    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout)this.findViewById(R.id.act_sales_myshop_swipe);
        // Turns off the pull gesture; setRefreshing can still show the spinner programmatically.
        mSwipeView.setEnabled(false);
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the check runs after layout. With no connection only a toast is shown:
                // no spinner and no request, so the header, intro and menu stay unbuilt.
                if(!NetUtils.isConnected(ActSalesMyShop.this)) {
                    ToastUtil.showToast(ActSalesMyShop.this,mNoNetwork);
                }else {
                    mSwipeView.setRefreshing(true);
                    updateInfo();
                }
            }
        });
    }

    private void setupImgQC(final Bitmap logoBmp) {
        final ImageView imgQC = (ImageView)this.findViewById(R.id.act_sales_myshop_title_img_qc);
        if(imgQC != null) {
            getUrl = new GenerateSharedUrl(GlobalData.getUserData("UserID"), new SimpleURLResults() {
                @Override
                public void obtainURLResults(final String url) {
                    // The QR code encodes the generated URL plus Type and UnitID query parameters,
                    // at 200x200 with no logo. The dialog shows the same content at 400x400 with
                    // qr_logo overlaid.
                    imgQC.setImageBitmap(QR.createQRImage(url + "?Type=b&UnitID=" + GlobalData.getUserData("UnitID"),200,200,null));
                    imgQC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DlgMineQR dialog = new DlgMineQR(ActSalesMyShop.this);
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.qr_logo);
                            dialog.setImgQR(QR.createQRImage(url + "?Type=b&UnitID=" + GlobalData.getUserData("UnitID") ,400,400,bitmap));
                            dialog.setImgTitle(NewStyleBmp.cretaBmp(logoBmp,0));
                            // Dialog caption is the shop name followed by a fixed suffix.
                            dialog.setTextName(ComFunc.Obj2Str(mItemSet.get("Name")) + " (商业名片)");
                            dialog.show();
                        }
                    });
                }

                @Override
                public void obtainURLAbnormalResults() {

                }

                @Override
                public void obtainURLNetworkErrorResults() {

                }
            });
            // Generation is asynchronous; the QR image and its click handler are only set once
            // obtainURLResults fires.
            getUrl.start();
        }
    }

    private void updateInfo() {
        Map<String,String> postSet = new HashMap<String,String>();
        postSet.put("BUID",GlobalData.getUserData("UnitID"));
        putItemAsyncTask(
                new HttpGeneralItemRequest("oalapp_GetBuInfo","BuCarUser/API",postSet,new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        // Success and failure both continue to updateLogo, so the page is built
                        // even without shop info.
                        mSwipeView.setRefreshing(false);
                        mItemSet = mData;
                        updateLogo();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        mSwipeView.setRefreshing(false);
                        updateLogo();
                    }
                })
        );
    }

    private void updateLogo() {
        // Uses the shop's Logo when it is non-empty, otherwise the logo stored in the user data.
        HttpDownLoadPic.downLoadLogo(this,
                ComFunc.Obj2Str(mItemSet.get("Logo")).isEmpty() ? GlobalData.getUserData("Logo") : ComFunc.Obj2Str(mItemSet.get("Logo"))
                ,"Logo",myLogoFunc);
    }

    /**
     * Runs after the logo download and builds all logo-dependent views, in order: QR code, header
     * and intro, menu.
     */
    OnDownLoadFin myLogoFunc = new OnDownLoadFin() {
        @Override
        public void run(Bitmap resBmp) {
            mSwipeView.setRefreshing(false);
            setupImgQC(resBmp);
            setupIntroView(resBmp);
            // setupListView appends the four entries to mDataList on each call; here it is called
            // once per logo download.
            setupListView();
        }
    };

    private void setupIntroView(Bitmap logoBmp) {
        mRlayTitle = (RelativeLayout)this.findViewById(R.id.act_sales_myshop_rlay_title);
        mRlayIntr = (RelativeLayout)this.findViewById(R.id.act_sales_myshop_rlay_intr);

        // Both panels are made visible only once data is ready.
        mRlayTitle.setVisibility(View.VISIBLE);
        mRlayIntr.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView)this.findViewById(R.id.act_sales_myshop_title_img_logo);
        imageView.setImageBitmap(NewStyleBmp.cretaBmp(logoBmp,1));
        TextView nameText = (TextView)this.findViewById(R.id.act_sales_myshop_title_tv_name);
        nameText.setText(ComFunc.Obj2Str(mItemSet.get("Name")));
        TextView intrTitle = (TextView)this.findViewById(R.id.act_sales_myshop_intr_tv_title);
        intrTitle.setText(ComFunc.Obj2Str(mItemSet.get("Name")) +"介绍");
        TextView introBody = (TextView)this.findViewById(R.id.act_sales_myshop_intr_tv_view);
        introBody.setText(ComFunc.Obj2Str(mItemSet.get("Info")));
    }

    /**
     * Menu entries. Their titles also serve as keys in myListClick, so changing a title means
     * changing the matching case.
     */
    ListUnit[] mUnitList = new ListUnit[] {
          new ListUnit("商铺积分",R.drawable.myshop_list_bonus)
        , new ListUnit("商铺优惠券",R.drawable.myshop_list_ticket)
                , new ListUnit("积分收款",R.drawable.myshop_list_center_shop)
        , new ListUnit("产品中心",R.drawable.myshop_list_center)
    };

    /**
     * Turns a menu entry into the "title"/"logo" map shape that the SimpleAdapter below expects.
     */
    class ListUnit {
        String mTitle;
        int mLogo;
        ListUnit(String title,int logo) {
            this.mTitle = title;
            this.mLogo = logo;
        }
        Map<String,Object> getMapData() {
            Map<String,Object> tempSet = new HashMap<String,Object>();
            tempSet.put("title",mTitle);
            tempSet.put("logo",mLogo);
            return tempSet;
        }
    }

    private void setupListView() {
        for(ListUnit aUnit : mUnitList) {
            mDataList.add(aUnit.getMapData());
        }
        // Binds "title" to the text view and "logo", a drawable resource id, to the image view.
        SimpleAdapter adapter = new SimpleAdapter(this,mDataList,R.layout.listlay_state_item,new String[] {"title","logo"}
            ,new int[] {R.id.listlay_state_item_tv_title,R.id.listlay_state_item_img_logo});
        ListView listView = (ListView)this.findViewById(R.id.act_sales_myshop_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(myListClick);
    }

    AdapterView.OnItemClickListener myListClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Chooses the target by the entry's title rather than by position, so reordering
            // mUnitList keeps the clicks working.
            String tempStr = ComFunc.Obj2Str(mDataList.get(position).get("title"));
            switch (tempStr) {
                case "商铺积分":
                    {
                        ComActFun.nextAct4Flag(ActSalesMyShop.this,ActSalesBonus.class,null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    break;
                case "商铺优惠券":
                    {
                        ComActFun.nextAct4Flag(ActSalesMyShop.this,ActSalesTicket.class,null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    break;
                // Opens the same screen as the first entry, but with BONUS_TYPE 1 and ACT_TYPE
                // "Shop" extras; the first entry passes no bundle.
                case "积分收款": {
                    Bundle bundle = new Bundle();
                    bundle.putInt("BONUS_TYPE",1);
                    bundle.putString("ACT_TYPE","Shop");
                    ComActFun.nextAct4Flag(ActSalesMyShop.this,ActSalesBonus.class,bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                    break;
                case "产品中心":
                    {
                        // Users whose role is "wxc" go to ActMaintenanProduct. All others get the
                        // product list with search hidden and source "myshop".
                        if(TextUtils.equals(GlobalData.getUserData("Roles"),"wxc")) {
                            ComActFun.nextAct4Flag(ActSalesMyShop.this,ActMaintenanProduct.class,null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isShowSearch",false);
                            bundle.putString("fromSource","myshop");
                            ComActFun.nextAct4Flag(ActSalesMyShop.this,ActProductCenterList.class,bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // getUrl is null if the QR view was missing or the logo callback never ran, for example
        // when offline.
        if(getUrl != null) {
            getUrl.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack;
        // Only the first back event navigates back and is consumed. Repeated back events and all
        // other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(this);
            isBack = true;
        }else {
            isBack = super.onKeyDown(keyCode,event);
        }
        return isBack;
    }
}
