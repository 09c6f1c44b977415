/*
 * Runs an accident loss-assessment flow in one activity with three modes (list, detail and new),
 * swapping fragments into a title container and a body container and relabelling a shared bottom
 * button for each mode. In new mode, each camera result is scaled and saved, recorded in the image
 * map at mItemList[position].BitmapList[subSubPosition], and uploaded by one of three AsyncTasks
 * on a cached thread pool. Which task runs depends on whether accId and that image's ImgID are
 * already set. Successful uploads write server IDs back into the shared maps and call listener.
 * The finished assessment is then submitted with a packed vehicle string. In detail mode the
 * button opens a rating popup that posts a score.
 */
package com.belmevik.userapp.accidentExpert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.comlib.SyncPicHttpConn;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.dialog.LoadingDialog;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.RatingBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActAccExpert extends BaseActivity {

    /**
     * Mode codes used by switchType, the bottom button handler and onBackPressed; the three must
     * stay distinct.
     */
    private static final int ACC_EXPERT_LIST   = 1;

    protected static final int ACC_EXPERT_DETAIL = 2;

    private static final int ACC_EXPERT_NEW    = 3;

    /**
     * Mode to open in; recvIntent can overwrite it from the "ACT_ACTIVE" extra before onCreate
     * first uses it.
     */
    int ACTIVE_TYPE = ACC_EXPERT_LIST;

    /**
     * Current mode, set first thing in switchType so the click and back handlers always act on the
     * screen being shown.
     */
    protected int switchType;

    private RelativeLayout accExpertBottom;

    private Button accLoss;

    protected List<Map<String, Object>> mAccList = new ArrayList<>();

    /**
     * One map per vehicle, read here through the keys AutoID, LPN, remark and BitmapList;
     * BitmapList holds image maps with ImagePic, ImgID and uri.
     */
    protected List<Map<String, Object>> mItemList = new ArrayList<>();

    /**
     * Index into mItemList of the vehicle whose photo is being taken; it must be in range when a
     * camera result arrives.
     */
    public int  position;

    /**
     * Index into that vehicle's BitmapList of the image slot being filled or replaced.
     */
    public int  subPosition;

    /**
     * Accident ID returned by the first photo upload; while empty, the next upload takes the
     * first-upload path and checkData fails.
     */
    protected String accId;

    public String accAddrStr;

    protected String accTimeStr;

    /**
     * Reused by getAutoInfoList and cleared on each call.
     */
    private StringBuffer buffer;

    /**
     * Lets the upload and submit tasks run on their own threads rather than on AsyncTask's default
     * executor.
     */
    ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: recvIntent may change ACTIVE_TYPE, initView must bind accLoss before
        // initListener, and initPop must create popupWindow before the detail-mode button can show
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_acc_expert);
        recvIntent();
        initView();
        initPop();
        initListener();
        switchType(ACTIVE_TYPE);
    }

    /**
     * 接收上个页面过来的携带的参数
     */
    private void recvIntent() {
        Bundle mBundle = getIntent().getExtras();
        // With no extras the activity keeps the list mode and a null accidentId.
        if (mBundle != null)
        {
            // This is the ID that the rating request sends; it is separate from accId, which the
            // new-assessment uploads fill.
            accidentId = mBundle.getString("AccID", "");
            ACTIVE_TYPE = mBundle.getInt("ACT_ACTIVE", ACC_EXPERT_LIST);
        }

    }

    protected String accidentId;

    private LoadingDialog dialog;

    private View outside;
    private RatingBar ratingBar;
    private Button submitBtn;
    private float ratingCount;
    private PopupWindow popupWindow;

    private void initView() {
        accLoss = (Button) findViewById(R.id.act_acc_expert_loss_btn);
        accExpertBottom = (RelativeLayout) findViewById(R.id.frag_acc_expert_bottom);
        mSwipe = (RefreshLvLayout) findViewById(R.id.frag_acc_expert_new_swipe);
        // The pull gesture is disabled, so the layout serves only as a busy spinner driven by
        // setSwipeActive.
        mSwipe.setEnabled(false);
    }

    /**
     * 控制按钮和状态
     * @param swipeFlag
     */
    protected void setSwipeActive(boolean swipeFlag) {
        // While true, uploadImg2Server ignores new camera results, so at most one upload is in
        // flight.
        this.mAsyncFlag = swipeFlag;
        mSwipe.setRefreshing(swipeFlag);
        // The bottom button is greyed and disabled while busy, so no submit can overlap an upload.
        accLoss.setBackgroundResource(swipeFlag ? R.drawable.shape_sales_insu_pkg_bg_unactive
                                                : R.drawable.shape_sales_insu_pkg_bg_active);
        accLoss.setEnabled(!swipeFlag);

        if(swipeFlag){
            // A new modal dialog is built each time busy starts; the false branch dismisses only
            // the most recent one.
            dialog = new LoadingDialog(ActAccExpert.this, R.layout.view_tips_loading, "上传中");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void initListener() {

        accLoss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same button does a different thing in each mode; switchType must have run
                // first so the label matches the action.
                switch (switchType) {
                case ACC_EXPERT_LIST:
                    switchType(ACC_EXPERT_NEW);
                    break;

                case ACC_EXPERT_NEW:
                    // Submitting needs accId, which exists only after a first photo upload, plus
                    // accident time and address.
                    if (checkData())
                        httpSubmitAccLoss();
                    else
                        ComFunc.showTxtChkDlg(ActAccExpert.this, "新增评估", "请先填写车牌和照片信息");
                    break;
                case ACC_EXPERT_DETAIL:
                    // Clears any earlier stars and disables submit before showing, so an old
                    // rating cannot be sent by accident.
                    changeSubmitBtnActive(false);
                    popupWindow.showAtLocation(accLoss, Gravity.CENTER,0,0);
                    // Dims the activity behind the popup; the dismiss listener below restores full
                    // opacity.
                    setWindowBackground(0.7f);
                    break;
                }
            }
        });
    }

    /**
     * 初始化评分pop
     */
    private void initPop() {
        View popView = View.inflate(this, R.layout.pop_satisfaction_evaluation, null);
        outside = popView.findViewById(R.id.pop_sati_evaluation_outside);
        ratingBar = (RatingBar) popView.findViewById(R.id.pop_stai_evaluation_rating_bar);
        submitBtn = (Button) popView.findViewById(R.id.pop_sati_evaluation_btn);

        // Taps on the popup's outer area close it, which also restores the background through
        // onDismiss.
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEvaluateAccident(ratingCount);
            }
        });

        // The popup is created once and reused; it is full width, wraps its height and is
        // focusable.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });

        // The last reported rating is kept in ratingCount for the submit click; a rating of zero
        // keeps submit disabled.
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                ratingCount = RatingCount;
                if (RatingCount == 0f){
                    changeSubmitBtnActive(false);
                }else{
                    changeSubmitBtnActive(true);
                }
            }
        });

        popupWindow.setAnimationStyle(R.style.popupAnimation);
    }

    private void changeSubmitBtnActive(boolean active) {
        // Deactivating also resets the stars, so a disabled button never sits beside a visible
        // rating.
        if (false == active)
            ratingBar.setStar(0.0f);
        submitBtn.setTextColor(getResources().getColor(R.color.color_white));
        submitBtn.setEnabled(active);
        submitBtn.setBackgroundResource(
                active ? R.drawable.shape_sales_insu_pkg_bg_active : R.drawable.shape_sales_insu_pkg_bg_unactive);
    }

    private void getEvaluateAccident(float score) {
        // With no connection, only a toast is shown and the popup stays open.
        if (!NetUtils.isConnected(this))
            ToastUtil.showToast(this, mNoNetwork);
        else {
            HttpGeneralItemRequest mObj;
            Map<String, String> postMap = new HashMap<>();
            postMap.put("AUID", GlobalData.getUserData("UserID"));
            postMap.put("AccID", accidentId);
            // The star score is scaled by 20 and sent as text: 4 stars gives "80.0" and 3.5 stars
            // gives "70.0".
            postMap.put("RateValue", 20.0f * score + "");
            postMap.put("RateDesc", "");
            mObj = new HttpGeneralItemRequest("oalapp_AccidentRate3", "Accident/API", postMap,
                    new HttpItemAsyncCallBack() {
                        @Override
                        public void onPreCallBack() {

                        }

                        @Override
                        public void onSuccess(Map<String, Object> mData) {
                            // On success the popup closes and onBackPressed runs; from detail mode
                            // that returns to the list.
                            popupWindow.dismiss();
                            onBackPressed();
                        }

                        @Override
                        public void onFailed(String ErrorInfo) {
                            popupWindow.dismiss();
                            ComFunc.showTxtChkDlg(ActAccExpert.this, "事故详情", ErrorInfo);
                        }
                    });

            // The request is handed to the base activity's putItemAsyncTask to run.
            putItemAsyncTask(mObj);
        }
    }

    private boolean checkData() {
        return !TextUtils.isEmpty(accId) && !TextUtils.isEmpty(accTimeStr) && !TextUtils.isEmpty(accAddrStr);
    }

    protected String getAutoInfoList() {

        // The buffer is created lazily and then emptied, so repeated submits do not keep old text.
        if (buffer == null)
            buffer = new StringBuffer();
        buffer.setLength(0);

        for (Map<String, Object> accAutoMap : mItemList) {

            String autoId = ComFunc.Obj2Str(accAutoMap.get("AutoID"));

            Log.i("AutoID", autoId);

            // Vehicles with no AutoID have no uploaded photo record yet and are left out of the
            // list.
            if (TextUtils.isEmpty(autoId))
                continue;

            String lpn = ComFunc.Obj2Str(accAutoMap.get("LPN"));

            //去掉文本中的：；关键字
            String remark = ComFunc.Obj2Str(accAutoMap.get("remark"))
                    .replace(":","*").replace(";","#").replace("：","*").replace("；","#");

            // Builds "autoId:lpn:remark;" for each vehicle. For example, AutoID 12, LPN A1 and
            // remark "dent; left" give "12:A1:dent# left;". The replacements above keep the remark
            // from breaking these separators.
            buffer.append(autoId + ":" + lpn + ":" + remark + ";");
        }

        return buffer.toString();
    }

    private void httpSubmitAccLoss() {

        Map<String, String> tempMap = new HashMap<>();

        tempMap.put("AccID", accId);
        tempMap.put("AccTime", accTimeStr);
        tempMap.put("AccAddress", accAddrStr);
        // getAutoInfoList runs here on the UI thread, so the string reflects mItemList at the
        // moment of the click.
        tempMap.put("AutoInfoList", getAutoInfoList());

        HttpSubmitAccVehicle accVehicle = new HttpSubmitAccVehicle();
        accVehicle.setPostData("oalapp_AccidentApply3", tempMap);
        try {
            // The endpoint is the configured API base plus "Accident/API"; if the URL is
            // malformed, only the stack trace is printed and nothing is sent.
            accVehicle.executeOnExecutor(cachedThreadPool, new URL[]{new URL(GlobalData.linkApiUrl() + "Accident/API")});
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submit task whose result handling reads the ErrorCode and ErrorInfo fields inherited from
     * GetItemHttpData.
     */
    class HttpSubmitAccVehicle extends GetItemHttpData{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // There are three outcomes: the server accepted (toast, then back to the list), the
            // server refused (its message is shown), or the request itself failed (a
            // network-failure dialog).
            if (aBoolean){
                if (ErrorCode == 0){
                    ToastUtil.showToast(ActAccExpert.this, "提交成功");
                    onBackPressed();
                }else{
                    ComFunc.showTxtChkDlg(ActAccExpert.this, "新增评估", ErrorInfo);
                }
            }else {
                ComFunc.showTxtChkDlg(ActAccExpert.this, "新增评估", "网络连接失败");
            }
        }
    }

    protected void switchType(int type) {
        switchType = type;
        // Each case rebuilds the title and body fragments and resets the bottom bar for that mode.
        switch (type) {
        case ACC_EXPERT_LIST:
            setupAccExpertList();
            break;

        case ACC_EXPERT_DETAIL:
            setupAccExpertDetail();
            break;

        case ACC_EXPERT_NEW:
            setupAccExpertNew();
            break;
        }
    }

    private void setupAccExpertList() {
        setupBottomBtn(true, "拍照");
        setupFragTitle("车损评估");
        ComFunc.setupFragment(this, R.id.frag_acc_expert_body, new FragAccExpertList());
    }

    private void setupAccExpertDetail() {
        // The satisfaction button is shown only when mAccState is "6", so mAccState must be set
        // before switching to detail.
        if (TextUtils.equals(mAccState, "6")) {
            setupBottomBtn(true, "满意度评价");
        } else {
            setupBottomBtn(false, "");
        }
        setupFragTitle("事故详情");
        ComFunc.setupFragment(this, R.id.frag_acc_expert_body, new FragAccExpertDetail());
    }

    private void setupAccExpertNew() {
        // New mode starts with the bottom bar hidden, while the label is already set to the submit
        // text.
        setupBottomBtn(false, "提交");
        setupFragTitle("新增评估");
        ComFunc.setupFragment(this, R.id.frag_acc_expert_body, new FragAccExpertNew());
    }

    private void setupBottomBtn(boolean visible, String text) {
        accExpertBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        accLoss.setText(text);
    }

    private void setupFragTitle(String title) {
        FragTitle fragTitle = FragTitle.newInstance(title);
        fragTitle.setLeft(true, "", R.drawable.nav_back);
        // The title's back arrow goes through onBackPressed, so it follows the same mode rules as
        // the system back key.
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {

            @Override
            public void run() {
                onBackPressed();
            }
        });

        ComFunc.setupFragment(this, R.id.frag_acc_expert_title, fragTitle);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the list; from detail or new mode it returns to the
        // list.
        switch (switchType) {
        case ACC_EXPERT_LIST:
            ComActFun.backAct4Flag(this);
            break;

        case ACC_EXPERT_DETAIL:
            switchType(ACC_EXPERT_LIST);
            break;

        case ACC_EXPERT_NEW:
            switchType(ACC_EXPERT_LIST);
            break;
        }
    }

    /**
     * Run by notifyData after each successful upload; while it is null, uploads update the maps
     * but nothing is told.
     */
    protected SimpleFuncListener listener;
    protected String mAccState;
    /**
     * mLat through mDistrict are sent only by the first upload, together with time and address,
     * when the accident record is created.
     */
    protected String mLat;
    protected String mLng;
    protected String mProvince;
    protected String mCity;
    protected String mDistrict;
    private boolean mAsyncFlag;
    private RefreshLvLayout mSwipe;

    /**
     * 拍照成功后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful TAKE_CAMERA results are handled; the photo is read back from "temp.jpg"
        // in the picture folder.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case TAKE_CAMERA:
                // If external storage is not mounted, the result is dropped with only a log line.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Log.i("TAG", "SD card is not avaiable/writeable right now.");
                    return;
                } else {
                    String picPath = ComSrcFunc.getPicPath(this, null);
                    String filename = picPath + "temp.jpg";
                    Bitmap desBmp = ImageFunc.makeDealBmp(filename);
                    // This must come before the upload because every upload task reads the
                    // ImagePic path that this step stores in the current image map.
                    buildSinglePicData(desBmp);
                    uploadImg2Server();
                }
                break;
            default:
                break;
            }
        }
    }

    protected static final int TAKE_CAMERA = 101;
    /**
     * 当进行拍照后上传图片到服务器
     */
    private void uploadImg2Server() {

        // With no network the user gets a toast; while another upload is running, the photo stays
        // recorded locally but is not sent.
        if (!NetUtils.isConnected(this))
        {
            ToastUtil.showToast(this, mNoNetwork);
            return;
        } else if (mAsyncFlag)
        {
            return;
        }

        // Picks the task. With no accId, the first upload creates the accident. With an accident
        // but no ImgID, the image is added to it. With an ImgID, the existing image is replaced.
        if (TextUtils.isEmpty(accId))
        {
            new FirstUploadPicAccVehicle().executeOnExecutor(cachedThreadPool);
        } else
        {
            List<Map<String, Object>> mImageList = (List<Map<String, Object>>) mItemList.get(position).get("BitmapList");
            Map<String, Object> imgMap = mImageList.get(subPosition);
            String imgId = ComFunc.Obj2Str(imgMap.get("ImgID"));
            if (TextUtils.isEmpty(imgId))
                new UploadPicAccVehicle().executeOnExecutor(cachedThreadPool);
            else {
                new ModifyPicAccVehicle(imgId).executeOnExecutor(cachedThreadPool);
            }
        }
    }

    /**
     * 本地模型上传数据后通知页面刷新
     */
    private void notifyData() {
        if (listener != null)
            listener.run();
    }

    /**
     * Scales the photo to 800x600 under a generated name, then records the expected file path in
     * the current image slot for the upload tasks.
     */
    private void buildSinglePicData(Bitmap srcBmp) {


        // 保存本地功能
        ScalePicture mScalePicture = ScalePicture.getInstance();

        mScalePicture.setDealBmp(srcBmp);

        String photoName = makePhotoName();
        mScalePicture.setPicSize(800, 600);
        mScalePicture.transPhoto(photoName, ComSrcFunc.getPicPath(this, null), getResources());


        // The recorded path joins the "Image" folder, the generated name and ".jpg"; the upload
        // tasks read it from the map.
        String desFile = ComSrcFunc.getPicPath(this, "Image") + photoName + ".jpg";
        List<Map<String, Object>> mImageList = (List<Map<String, Object>>) mItemList.get(position).get("BitmapList");
        Map<String, Object> imgMap = mImageList.get(subPosition);
        imgMap.put("ImagePic", desFile);
    }

    private String makePhotoName() {
        String picName = "accvehicle";

        // Millisecond timestamps keep names apart for photos taken in quick succession; the result
        // is "accvehicle+" plus a 17-digit timestamp plus "+" plus the UnitID.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String time = timeStampFormat.format(new Date());
        // 年月日时分秒毫秒 +unitId
        picName += "+" + time + "+" + GlobalData.getUserData("UnitID");
        return picName;
    }

    /**
     * Creates the accident and uploads its first photo in one round trip, then keeps the IDs that
     * the server returns.
     */
    class FirstUploadPicAccVehicle extends AsyncTask<Void, Void, Boolean>
    {
        PicGeneralUtil picUtil;
        private Map<String, Object> mDataSet;
        private String remark;
        private String autoNO;

        public FirstUploadPicAccVehicle(){
            // The image map is captured on the UI thread when the task is built, so the background
            // step uploads that exact slot.
            mDataSet = ((List<Map<String, Object>>) mItemList.get(position).get("BitmapList")).get
            (subPosition);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSwipeActive(true);
            // Plate and remark are read on the UI thread before the background work starts, and
            // sent with the first upload.
            autoNO = ComFunc.Obj2Str(mItemList.get(position).get("LPN"));
            remark = ComFunc.Obj2Str(mItemList.get(position).get("remark"));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mItemList == null)
                return false;

            picUtil = new PicGeneralUtil(ActAccExpert.this, mDataSet, GlobalData.getUserData("UserID"), "1");
            // The two calls short-circuit: if the picture upload fails, no record request is made
            // and the task reports failure.
            return picUtil.uploadPic() && picUtil.firstUploadAccVehicleUrl(autoNO, remark, accTimeStr, accAddrStr,
                    mLng, mLat, mProvince, mCity, mDistrict);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            setSwipeActive(false);
            // The server's reply is read from the SyncPicHttpConn singleton rather than from the
            // task's own result.
            int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;

            if (aBoolean && errorCode == 0) {

                Map<String, Object> temMap = SyncPicHttpConn.getInstance().mItemData.Items;



                // The reply carries IMGID, AutoID and AccID; storing them here lets later photos
                // take the add or replace paths.
                String imgId = ComFunc.Obj2Str(temMap.get("IMGID"));
                String autoId = ComFunc.Obj2Str(temMap.get("AutoID"));

                mItemList.get(position).put("AutoID", autoId);

                List<Map<String, Object>> mImageList = (List<Map<String, Object>>) mItemList.get(position).get("BitmapList");
                Map<String, Object> imgMap = mImageList.get(subPosition);
                imgMap.put("ImgID", imgId);
                imgMap.put("uri", picUtil.getSmallPicUrl());



                // Once accId is set, later photos no longer create a new accident and checkData
                // can pass.
                accId = ComFunc.Obj2Str(temMap.get("AccID"));

                ToastUtil.showToast(ActAccExpert.this, "上传图片成功");

                notifyData();

            } else
                ToastUtil.showToast(ActAccExpert.this, "上传图片失败");

        }
    }

    /**
     * Adds a photo to an existing accident, for a vehicle that may or may not have an AutoID yet.
     */
    class UploadPicAccVehicle extends AsyncTask<Void, Void, Boolean>    {
        PicGeneralUtil picUtil;
        private Map<String, Object> mDataSet;

        public UploadPicAccVehicle(){
            mDataSet = ((List<Map<String, Object>>) mItemList.get(position).get("BitmapList")).get
            (subPosition);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSwipeActive(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mItemList == null)
                return false;

            picUtil = new PicGeneralUtil(ActAccExpert.this, mDataSet, GlobalData.getUserData("UserID"), "1");

            // Vehicle fields are read at run time from the current position; an empty AutoID is
            // sent as "-1".
            String autoId = ComFunc.Obj2Str(mItemList.get(position).get("AutoID"));
            String autoNO = ComFunc.Obj2Str(mItemList.get(position).get("LPN"));
            String remark = ComFunc.Obj2Str(mItemList.get(position).get("remark"));

            boolean flag = picUtil.uploadPic() && picUtil.uploadAccVehicleUrl(accId, TextUtils.isEmpty(autoId) ? "-1" : autoId, autoNO,
                    remark);
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            setSwipeActive(false);
            int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
            if (aBoolean && errorCode == 0) {
                Map<String, Object> temMap = SyncPicHttpConn.getInstance().mItemData.Items;

                String imgId = ComFunc.Obj2Str(temMap.get("IMGID"));
                String autoId = ComFunc.Obj2Str(temMap.get("AutoID"));

                // The AutoID from the reply is saved so that the next photo for this vehicle and
                // getAutoInfoList both use it.
                mItemList.get(position).put("AutoID", autoId);

                List<Map<String, Object>> mImageList = (List<Map<String, Object>>) mItemList.get(position).get("BitmapList");
                Map<String, Object> imgMap = mImageList.get(subPosition);
                imgMap.put("ImgID", imgId);
                imgMap.put("uri", picUtil.getSmallPicUrl());

                ToastUtil.showToast(ActAccExpert.this, "上传图片成功");
                notifyData();
            } else
                ToastUtil.showToast(ActAccExpert.this, "上传图片失败");
        }
    }

    /**
     * Replaces the picture behind an existing ImgID; on success only the image's uri in the map
     * changes.
     */
    class ModifyPicAccVehicle extends AsyncTask<Void, Void, Boolean>    {
        PicGeneralUtil picUtil;
        private String imgId;

        private Map<String, Object> mDataSet;

        public ModifyPicAccVehicle(String imgId){
            this.imgId = imgId;
            mDataSet = ((List<Map<String, Object>>) mItemList.get(position).get("BitmapList")).get
            (subPosition);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSwipeActive(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mItemList == null)
                return false;

            picUtil = new PicGeneralUtil(ActAccExpert.this, mDataSet, GlobalData.getUserData("UserID"), "1");
            // Only ErrorCode is read from the reply, since the IDs already stored stay valid after
            // a replace.
            return picUtil.uploadPic() && picUtil.modifyAccVehicleUrl(imgId);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            setSwipeActive(false);
            int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;


            if (aBoolean && errorCode == 0) {
                List<Map<String, Object>> mImageList = (List<Map<String, Object>>) mItemList.get(position).get("BitmapList");
                Map<String, Object> imgMap = mImageList.get(subPosition);
                imgMap.put("uri", picUtil.getSmallPicUrl());

                ToastUtil.showToast(ActAccExpert.this, "修改图片成功");
                notifyData();
            } else
                ToastUtil.showToast(ActAccExpert.this, "修改图片失败");
        }
    }
}
