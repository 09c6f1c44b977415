/*
 * Hosts the product-center screens in one activity by placing a title fragment and a body fragment
 * into two frame containers, chosen by an active view type read from the launching intent's
 * extras. Other code registers callbacks through the public setters and reads the public fields,
 * and onActivityResult sends edit results, camera shots and gallery picks to whichever callback
 * matches the request code. The title back button and the hardware back key use isShowGoShop and
 * GoShopBUID to move between the detail and list views or to finish the activity.
 */
package com.belmevik.userapp.productcenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImageTakeCallBack;
import com.belmevik.userapp.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Swaps its body between a detail view, a list view and an add/edit form, and relays activity
 * results to the registered listeners.
 */
public class ActProductCenterDetails extends BaseActivity {
    FrameLayout mBodyFLay;
    ListView mSearchListView;

    private final int TYPE_LIST = 0;
    private final int TYPE_NEW = 1;
    private final int TYPE_DETAILS = 2;
    /**
     * Defaults to the detail view when no extras arrive; switchViewType updates it and onKeyDown
     * branches on it, so it always names the fragment pair on screen.
     */
    int mActiveType = TYPE_DETAILS;    //選單類型

    public String fromSource = "";
    public String itemProID = "";
    public String goShopItemProID = "";  //前往查看單品列表
    public String NowBUID = "";
    /**
     * An empty value makes back from the detail view finish the activity; any other value sends
     * back to the list view instead.
     */
    public String GoShopBUID = "";
    public boolean isShowGoShop=false;
    /**
     * Used as the image source when a TAKE_CAMERA result carries no data URI.
     */
    public Uri photoUri=null;

    FragTitle mFragAdd;        //新增產品的Fragment指針
    public SimpleEditCallBack mActivityResultCallback=null;

    /**
     * Must be set through setCameraResultUri before a TAKE_CAMERA or PICK_PICTURE result arrives,
     * because the decoded bitmap is handed to it directly.
     */
    private SimlpeCameraResult mSimlpeCameCameraResult=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_center);

        // The views are looked up before recvIntentData, because switchViewType, which it calls,
        // changes their visibility.
        mBodyFLay = (FrameLayout) findViewById(R.id.act_product_center_flay_body);
        mSearchListView = (ListView) findViewById(R.id.act_product_center_list_search_listView);

        recvIntentData();          //抓取傳遞參數

        // mActiveType already holds the type from the extras here, or TYPE_DETAILS if there were
        // none.
        switchViewType(mActiveType);
    }

    private  void recvIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A missing ACTIVE_TYPE keeps the detail view; a missing fromSource leaves the field
            // null, as Bundle.getString returns null for absent keys.
            mActiveType = b.getInt("ACTIVE_TYPE", TYPE_DETAILS);
            fromSource = b.getString("fromSource");
            // With no BUID extra, the unit ID from the global user data is used as the current
            // business unit.
            if (b.getString("BUID")==null) {
                NowBUID = ComFunc.Obj2Str(GlobalData.getUserData("UnitID"));
            } else {
                NowBUID = b.getString("BUID");
            }
            // An empty product ID means the form adds a new product; a non-empty one means it
            // edits that product.
            itemProID = b.getString("ProductID", "");
            isShowGoShop=b.getBoolean("isShowGoShop");
        }

        switchViewType(mActiveType);
    }

    //傳入瀏覽型態(TYPE_LIST,TYPE_NEW,TYPE_DETAILS)
    public void switchViewType(int type) {
        // Every view type shows the body frame and hides the search list; an unknown type still
        // updates mActiveType but places no fragments.
        mBodyFLay.setVisibility(View.VISIBLE);
        mSearchListView.setVisibility(View.GONE);

        mActiveType = type;

        switch (mActiveType) {
            case TYPE_LIST:

                Log.i("Details", "TYPE_LIST");
                setFragProductCenterList();
                break;
            case TYPE_NEW:
                setFragNewProduct();
                break;
            case TYPE_DETAILS:
                setFragProductCenterDetail();
                break;
        }
    }

    private  void setFragProductCenterDetail(){

        // Each call builds fresh title and body fragments, which replace whatever the two
        // containers held before.
        final FragTitle fragTitle = FragTitle.newInstance("产品详情");
        fragTitle.setLeft(true, null, R.drawable.nav_back);

        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // The same rule as the TYPE_DETAILS branch of onKeyDown, so the on-screen and
                // hardware back buttons act alike.
                if(isShowGoShop){
                    finish();
                }else{
                    if(GoShopBUID.equals("")){
                        finish();
                    }else{
                        switchViewType(TYPE_LIST);
                    }
                }

            }
        });

        // The title goes into the title container and a new detail fragment into the body
        // container.
        ComFunc.setupFragment(ActProductCenterDetails.this, R.id.act_product_center_flay_title, fragTitle);
        ComFunc.setupFragment(ActProductCenterDetails.this, R.id.act_product_center_flay_body, new FragProductCenterDetails());

    }


    private  void setFragProductCenterList(){

        FragTitle fragTitle = FragTitle.newInstance("产品中心");
        fragTitle.setLeft(true,null,R.drawable.nav_back);

        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {

                Log.i("isShowGoShop   ",isShowGoShop+"");
                // Going back from the list marks isShowGoShop and clears the shop IDs, so a later
                // back press on the detail view finishes the activity.
                isShowGoShop=true;
                goShopItemProID="";
                GoShopBUID ="";
                switchViewType(TYPE_DETAILS);
            }
        });


        ComFunc.setupFragment(ActProductCenterDetails.this, R.id.act_product_center_flay_title, fragTitle);
        ComFunc.setupFragment(ActProductCenterDetails.this, R.id.act_product_center_flay_body, new FragProductCenterList());

    }


    private  void setFragNewProduct(){
        //創建Fragment
        mFragAdd =FragTitle.newInstance((itemProID.isEmpty()?"添加产品":"修改产品"));

        mFragAdd.setLeft(true,null, R.drawable.nav_back);
        String mStrRight = itemProID.isEmpty()?"发布":"保存";
        mFragAdd.setRight(true,""+mStrRight,0);
        mFragAdd.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Back from the add/edit form always closes the activity rather than returning to
                // another view.
                finish();
            }
        });

        ComFunc.setupFragment(ActProductCenterDetails.this, R.id.act_product_center_flay_title, mFragAdd);
        // The form fragment gets the product ID to edit, or an empty string to start a new
        // product.
        ComFunc.setupFragment(ActProductCenterDetails.this, R.id.act_product_center_flay_body, FragProductCenterCreat.newInstance((itemProID.isEmpty()?"":itemProID)));

    }

    //新增產品時右側按鈕按下
    public void setRightListener(SimpleFuncListener simpleFuncListener) {
        // Works only after setFragNewProduct has created mFragAdd; a call made before that is
        // ignored.
        if(mFragAdd!=null){
            mFragAdd.setNextImageButtonListener(simpleFuncListener);
        }
    }


    public void setOnActivityResultListener(SimpleEditCallBack simpleEditCallBack){
        mActivityResultCallback = simpleEditCallBack;
    }

    //設定照片結果的回調
    public   void  setCameraResultUri(SimlpeCameraResult simlpeCameraResult){
        mSimlpeCameCameraResult=simlpeCameraResult;
    }

    /**
     * Request codes for the camera and gallery intents; they are matched in onActivityResult and
     * must stay distinct from 0, 2 and 201 to 204.
     */
    final int TAKE_CAMERA = 101;
    final int PICK_PICTURE = 102;
    private final int TYPE_TV = 0;
    private final int TYPE_CONTENT = 2;

    /**
     * 商品添加，列表回調事件
     */
    SimpleEditCallBack mProductCreatList = null;

    public void setListListener(SimpleEditCallBack productCreatFragment) {
        mProductCreatList = productCreatFragment;
    }

    /**
     * 商品添加，介绍回调事件
     */
    SimpleEditCallBack mProductCreatIntro = null;

    public void setIntroListener(SimpleEditCallBack productCreatFragment) {
        mProductCreatIntro = productCreatFragment;
    }

    /**
     * These and the codes below share one switch in onActivityResult, so each value has to be
     * unique.
     */
    public static final int RES_PRODUCT_CREAT_LISTITEM = 201;
    public static final int RES_PRODUCT_CREAT_INTRODUCE = 202;

    /**
     * 商品添加，照相回调事件
     */
    SimpleImageTakeCallBack mRroductCreatCamera = null;

    public void setProduceCameraListener(SimpleImageTakeCallBack productCreatFragment) {
        mRroductCreatCamera = productCreatFragment;
    }

    public static final int RES_PRIDUCT_CREAT_CAMERA = 203;

    /**
     * 商品添加，图库回调事件
     */
    SimpleImageTakeCallBack mRroductCreatViewPic = null;

    public void setProduceViewPicLisener(SimpleImageTakeCallBack productCreatFragment) {
        mRroductCreatViewPic = productCreatFragment;
    }

    public static final int RES_PRIDUCT_CREAT_VIEWPIC = 204;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult", "       onActivityResult");
        // Only successful results are handled; cancelled or failed requests are dropped without a
        // callback.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {//判断返回码，做出相应处理
                // Request codes 0 and 2 share one handler: the row index from ACT_NUM (0 if
                // absent) and the text from ACT_RES go to the general edit callback.
                case 2:
                case 0:
                    int nIdx = data.getIntExtra("ACT_NUM", 0);    //取得傳回的行位置
                    String sRes = data.getStringExtra("ACT_RES");
                    if (mActivityResultCallback != null) {
                        mActivityResultCallback.onEditCallback(nIdx, sRes);
                    }
                    break;
                case TAKE_CAMERA://判断是否为照相返回
                {
                    Uri uri = null;
                    // A camera result may return its image URI in the intent data or have written
                    // it to photoUri beforehand, so the data URI is preferred and photoUri used as
                    // the fallback.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                    } else {
                        uri = photoUri;
                    }

                    ContentResolver cr = this.getContentResolver();
                    Bitmap bitMap = null;
                    try {
                        if (bitMap != null)
                            bitMap.recycle();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 2 halves each dimension, so a 4000x3000 photo decodes
                        // to 2000x1500, a quarter of the pixels and memory.
                        options.inSampleSize = 2;
                        InputStream in = cr.openInputStream(uri);
                        bitMap = BitmapFactory.decodeStream(in, null, options);
                        try { in.close(); } catch (IOException ignored) { }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (bitMap != null) {
                        mSimlpeCameCameraResult.sendCameraResultUri(bitMap);
                    }
                }
                break;
                case PICK_PICTURE://从相册中选取成功
                {
                    // Gallery picks rely only on the URI returned in the intent data.
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    Bitmap bitMap = null;
                    try {
                        if (bitMap != null)
                            bitMap.recycle();

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        InputStream in = cr.openInputStream(uri);
                        bitMap = BitmapFactory.decodeStream(in, null, options);
                        try { in.close(); } catch (IOException ignored) { }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitMap != null) {

                        mSimlpeCameCameraResult.sendCameraResultUri(bitMap);
                    }
                }
                break;
                // List and introduction edits pass their row index and text only when the form has
                // registered a listener for them.
                case RES_PRODUCT_CREAT_LISTITEM:
                    if (mProductCreatList != null) {
                        int nIdx1 = data.getIntExtra("ACT_NUM", 0);    //取得傳回的行位置
                        String sRes1 = data.getStringExtra("ACT_RES");
                        mProductCreatList.onEditCallback(nIdx1, sRes1);
                    }
                    break;
                case RES_PRODUCT_CREAT_INTRODUCE:
                    if (mProductCreatIntro != null) {
                        int nIdx1 = data.getIntExtra("ACT_NUM", 0);    //取得傳回的行位置
                        String sRes1 = data.getStringExtra("ACT_RES");
                        mProductCreatIntro.onEditCallback(nIdx1, sRes1);
                    }
                    break;
                // The whole returned intent goes to the listener, which reads the image from it
                // itself.
                case RES_PRIDUCT_CREAT_CAMERA:
                    if (mRroductCreatCamera != null)
                        mRroductCreatCamera.takeFin(data);
                    break;
                case RES_PRIDUCT_CREAT_VIEWPIC:
                    if (mRroductCreatViewPic != null)
                        mRroductCreatViewPic.takeFin(data);
                    break;
            }
        }
    }

    //當按下「返回鍵」所做的動作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event is handled here; repeated events from a held key, and all
        // other keys, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            result = true;
            switch (mActiveType) {
                case TYPE_LIST:
                    // Because isShowGoShop is set true just before the test, back from the list
                    // always returns to the detail view, the same as the title back button.
                    isShowGoShop=true;
                    goShopItemProID="";
                    if(isShowGoShop){
                        GoShopBUID ="";
                        switchViewType(TYPE_DETAILS);
                    }else{
                        finish();
                    }
                    break;
                case TYPE_NEW:
                    // Back from the add/edit form closes the activity, matching its title back
                    // button.
                    finish();
                    break;
                case TYPE_DETAILS:
                    // A detail view reached from the list clears GoShopBUID on the way back, so
                    // this path finishes unless GoShopBUID was set elsewhere.
                    if(isShowGoShop){
                        finish();
                    }else{
                        if(GoShopBUID.equals("")){
                            finish();
                        }else{
                            switchViewType(TYPE_LIST);
                        }
                    }
                    break;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    /**
     * Receives the downsampled bitmap decoded from a camera or gallery result.
     */
    public interface SimlpeCameraResult {
        void sendCameraResultUri(Bitmap bitMap);
    }



}
