/*
 * Lets a user fill four fixed photo slots for a policy record and send them to the server. After
 * the intent extras are read, the slots are loaded from the server: either photos listed by plate
 * number or images already stored under a record id, and the result is bound to an adapter whose
 * album and camera callbacks remember which slot was tapped. A picked or shot bitmap is scaled to
 * a file and written into that slot, which marks it as new. The upload task then handles each slot
 * on a background thread: it either links an image already on the server or uploads the file and
 * registers it. After a full success it may change the record's state and open a list screen.
 */
package com.belmevik.general;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmevik.adapter.AdpImgUpload;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.newInsu.ActCustInsuList;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.salesman.preinsu.ActPreInsuList;
import com.belmevik.userapp.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActImgUploadActivity2 extends BaseActivity {
    /**
     * Request codes passed to the picker and camera helpers and matched again in onActivityResult.
     */
    public final static int TAKE_CAMERA = 0x65;
    public final static int PICK_PICTURE = 0x66;

    /**
     * Live slot maps shown by the adapter, keyed title, ImagePic, defaultImg and, once loaded,
     * IsUpload, ImageID and sometimes Thumb. IsUpload "" means a new local photo, "1" means
     * already stored for this record, and "2" means the image is on the server but still has to be
     * linked to mBxID.
     */
    List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * A second list built from the same server data and never touched by picks, so the upload task
     * can tell whether a slot still holds the image it was loaded with.
     */
    List<Map<String, Object>> dataList2 = new ArrayList<>();
    /**
     * Raw rows returned by the plate-number request; hasAutoPic records whether there was at least
     * one.
     */
    List<Map<String, Object>> autoPicList = new ArrayList<>();
    /**
     * Slot index set just before a picker or camera is launched and read when its result returns,
     * so only one pending pick is tracked at a time.
     */
    int NowClickPosition = 0;
    ListView mListView;

    Button ImgUploadBtn;
    LinearLayout llImgUpload;
    AdpImgUpload adpImgUpload;

    private String mBxID = "";
    private String OldBxID = "";
    private String mLpn = "";
    private Boolean mAddble = false;
    private Boolean mIsSales = false;
    private String mUserId;
    private int mState;


    /**
     * Screen width in pixels, handed to every adapter built here.
     */
    int width = 0;

    /**
     * While true, new picks and upload taps are ignored; it is cleared in the task's
     * onPostExecute.
     */
    boolean isUploading = false;
    boolean isUploaded;
    boolean hasAutoPic;
    /**
     * Set when the loaded data had any image; it sends new photos through the modify call with
     * image id "-1" instead of the create call.
     */
    boolean hasPicUrl;
    boolean CanUpload = false;

    /**
     * Array order fixes slot indexes 0 to 3, which line up with server ImageType values "0" to "3"
     * and with the type string sent on upload.
     */
    ImgDataUtil[] imgDataUtilList = new ImgDataUtil[]{
            new ImgDataUtil("请上传行驶证正面", "", R.drawable.driving_license_front),
            new ImgDataUtil("请上传行驶证反面", "", R.drawable.driving_license_back),
            new ImgDataUtil("请上传身份证正面", "", R.drawable.id_card_front),
            new ImgDataUtil("请上传身份证反面", "", R.drawable.id_card_back)
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_upload_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width must be known before any adapter is created, including the one built on restore.
        width = dm.widthPixels;

        // Extras are read before initView because mAddble decides whether the upload bar and its
        // click listener are set up.
        recvIntentData();

        initView();

        // After a recreation the slots come back from the saved state, so the server is not asked
        // again when a list was saved.
        if (savedInstanceState == null || savedInstanceState.getSerializable("dataList") == null) {
            getAutoPicList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while the list is empty, so a recreation before the server answered
        // fetches again in onCreate.
        if (!dataList.isEmpty()) {
            // The casts hold because the lists are ArrayLists of HashMaps, which are Serializable.
            outState.putSerializable("dataList", (Serializable) dataList);
            outState.putSerializable("dataList2", (Serializable) dataList2);
            outState.putBoolean("hasPicUrl", hasPicUrl);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // the list is only saved when it was not empty
            List<Map<String, Object>> savedList = (List<Map<String, Object>>) savedInstanceState.getSerializable("dataList");
            if (savedList != null) {
                dataList = savedList;
                List<Map<String, Object>> savedList2 = (List<Map<String, Object>>) savedInstanceState.getSerializable("dataList2");
                if (savedList2 != null) {
                    dataList2 = savedList2;
                }
                hasPicUrl = savedInstanceState.getBoolean("hasPicUrl", false);
                // Runs after onCreate, so mListView exists; the new adapter is read-only exactly
                // when editing is off, and initAdp rehooks the pick callbacks on it.
                adpImgUpload = new AdpImgUpload(ActImgUploadActivity2.this, dataList, !mAddble, width);
                mListView.setAdapter(adpImgUpload);
                initAdp();
            }
        }
    }

    private void recvIntentData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, mState keeps its field default 0. With extras that lack "state",
        // it becomes -1. backPrev treats 0 specially, so these two cases behave differently.
        if (bundle != null) {
            mAddble = bundle.getBoolean("ENABLE", false);
            mIsSales = bundle.getBoolean("ISSALES", false);
            mBxID = bundle.getString("BxID", "");
            mState = bundle.getInt("state", -1);
            mLpn = bundle.getString("LPN", "");
            mUserId = bundle.getString("UserID", "");
            OldBxID = bundle.getString("OldBxID", "");
        }
    }

    private void initView() {
        // 顶部TitleBar
        setTitleFrag();
        mListView = (ListView) findViewById(R.id.act_img_upload_listView);
        ImgUploadBtn = (Button) findViewById(R.id.act_img_upload_btn);
        llImgUpload = (LinearLayout) findViewById(R.id.ll_img_upload);
        // Starts in the active look; uploadImageData switches it and onPostExecute restores it on
        // failure.
        btnActive(true);

        if (mAddble) {
            llImgUpload.setVisibility(View.VISIBLE);
            ImgUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while a background run is going.
                    if (isUploading) return;

                    // Needs only one slot with a photo; empty slots are skipped by the upload task
                    // itself.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (!ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty()) {
                            CanUpload = true;
                            break;
                        }
                    }

                    if (!CanUpload) {
                        ToastUtil.showToast(ActImgUploadActivity2.this, "请上传证件照片");
                        return;
                    }

                    uploadImageData();
                }
            });
        } else {
            llImgUpload.setVisibility(View.GONE);
        }
    }


    private void initAdp() {
        // In read-only mode no callbacks are set, so tapping a slot does nothing.
        if (mAddble) {
            adpImgUpload.setAlbumListener(new SimpleImgListener() {
                @Override
                public void run(int position) {
                    if (isUploading) return;
                    // Stored before launching the picker, because onActivityResult writes the
                    // result into this slot.
                    NowClickPosition = position;
                    ImageFunc.pickPictrue(ActImgUploadActivity2.this, PICK_PICTURE);
                }
            });

            adpImgUpload.setCameraListener(new SimpleImgListener() {
                @Override
                public void run(int position) {
                    if (isUploading) return;
                    NowClickPosition = position;
                    ImageFunc.takeCamera(ActImgUploadActivity2.this, TAKE_CAMERA);
                }
            });
        }
    }


    private void btnActive(boolean isActive) {
        ImgUploadBtn.setText(isActive ? "上传" : "上传中");
        ImgUploadBtn.setBackgroundColor(isActive ? getResources().getColor(R.color.color_active) : getResources().getColor(R.color.color_unactive));
    }

    private void setTitleFrag() {
        FragTitle fragTitle = FragTitle.newInstance("证件上传");
        fragTitle.setLeft(true, null, R.drawable.nav_back);
        // The title bar's back icon runs the same checks as the hardware back key.
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_img_upload__flay_title, fragTitle);
    }

    // 从后台获取提前拍照图片
    private void getAutoPicList() {
        // Without a network nothing is requested, so no adapter is set and the list stays empty.
        if (!NetUtils.isConnected(ActImgUploadActivity2.this)) {
            ToastUtil.showToast(ActImgUploadActivity2.this, mNoNetwork);
            return;
        }
        // An earlier record id takes priority: its images are loaded instead of the current
        // record's. HttpGetAutoPic then maps them with setImg2List, so they only need linking.
        if (!OldBxID.isEmpty()) {
            updateListView(OldBxID);
            return;
        }

        Map<String, String> tempMap = new HashMap<>();

        //没传LPN时不获取车站图片列表
        if (TextUtils.isEmpty(mLpn)) {
            // Without a plate only the current record's images are fetched.
            updateListView(mBxID);
            return;
        } else {

            // Falls back to the logged-in user's id when none was passed in.
            if (TextUtils.isEmpty(mUserId)) {
                tempMap.put("AUID", GlobalData.getUserData("UserID"));
            } else {
                tempMap.put("AUID", mUserId);
            }

            tempMap.put("LPN", mLpn);
            // First step of a chain: HttpAutoImgList stores the plate rows and then calls
            // updateListView(mBxID), whose task builds the slots.
            HttpAutoImgList httpAutoImgList = new HttpAutoImgList();
            httpAutoImgList.setPostData("oalapp_AutoImageListByLPN3", tempMap);
            URL url = null;
            try {
                url = new URL(GlobalData.linkApiUrl() + "Auto/API");
                httpAutoImgList.execute(url);
            } catch (MalformedURLException e) {
                // On a malformed URL only the stack trace is printed and no request or adapter
                // follows.
                e.printStackTrace();
            }
        }


    }

    /**
     * Fetches the stored images for the given record id; the rows are turned into slots in
     * HttpGetAutoPic.onPostExecute on the UI thread.
     */
    private void updateListView(String BXID) {
        Map<String, String> postMap = new HashMap<>();
        HttpGetAutoPic httpAutoPic = new HttpGetAutoPic();
        postMap.put("BxID", BXID);

        if (!mIsSales) {
            httpAutoPic.setPostData("oalapp_ListBxImage3", postMap);
        } else {
            httpAutoPic.setPostData("oalapp_ListBxImage3", postMap);
        }

        URL url;
        try {
            url = new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API");
            httpAutoPic.execute(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds four fresh slot maps, then fills each slot from the first row whose ImageType matches
     * its index. Later rows of the same type are ignored once that slot holds a non-empty image,
     * and other types are dropped. For example, rows typed "1", "1", "5" fill only slot 1, from
     * the first row. Filled slots get IsUpload "2" and keep Thumb for the later link call.
     */
    private List<Map<String, Object>> setImg2List(List<Map<String, Object>> mList) {
        List<Map<String, Object>> downLoadData = new ArrayList<>();
        for (ImgDataUtil util : imgDataUtilList) {
            downLoadData.add(util.getDataMap());
        }

        for (Map<String, Object> aMap : mList) {
            String ImageType = ComFunc.Obj2Str(aMap.get("ImageType"));
            switch (ImageType) {
                case "0":
                    if (ComFunc.Obj2Str(downLoadData.get(0).get("ImagePic")).isEmpty()) {
                        downLoadData.get(0).put("IsUpload", "2");
                        downLoadData.get(0).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(0).put("ImageID", aMap.get("ImageID"));
                        downLoadData.get(0).put("Thumb", aMap.get("Thumb"));
                    }
                    break;
                case "1":
                    if (ComFunc.Obj2Str(downLoadData.get(1).get("ImagePic")).isEmpty()) {
                        downLoadData.get(1).put("IsUpload", "2");
                        downLoadData.get(1).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(1).put("ImageID", aMap.get("ImageID"));
                        downLoadData.get(1).put("Thumb", aMap.get("Thumb"));
                    }
                    break;
                case "2":
                    if (ComFunc.Obj2Str(downLoadData.get(2).get("ImagePic")).isEmpty()) {
                        downLoadData.get(2).put("IsUpload", "2");
                        downLoadData.get(2).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(2).put("ImageID", aMap.get("ImageID"));
                        downLoadData.get(2).put("Thumb", aMap.get("Thumb"));
                    }
                    break;
                case "3":
                    if (ComFunc.Obj2Str(downLoadData.get(3).get("ImagePic")).isEmpty()) {
                        downLoadData.get(3).put("IsUpload", "2");
                        downLoadData.get(3).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(3).put("ImageID", aMap.get("ImageID"));
                        downLoadData.get(3).put("Thumb", aMap.get("Thumb"));
                    }
                    break;
            }
        }

        return downLoadData;
    }

    /**
     * Same matching as setImg2List, but filled slots get IsUpload "1" and no Thumb. The upload
     * task therefore skips them until the user puts a new photo in the slot.
     */
    public List<Map<String, Object>> DownLoadData(List<Map<String, Object>> mList) {
        List<Map<String, Object>> downLoadData = new ArrayList<>();
        for (ImgDataUtil util : imgDataUtilList) {
            downLoadData.add(util.getDataMap());
        }

        for (Map<String, Object> aMap : mList) {
            String ImageType = ComFunc.Obj2Str(aMap.get("ImageType"));
            switch (ImageType) {
                case "0":
                    if (ComFunc.Obj2Str(downLoadData.get(0).get("ImagePic")).isEmpty()) {
                        downLoadData.get(0).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(0).put("IsUpload", "1");
                        downLoadData.get(0).put("ImageID", aMap.get("ImageID"));
                    }
                    break;
                case "1":
                    if (ComFunc.Obj2Str(downLoadData.get(1).get("ImagePic")).isEmpty()) {
                        downLoadData.get(1).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(1).put("IsUpload", "1");
                        downLoadData.get(1).put("ImageID", aMap.get("ImageID"));
                    }
                    break;
                case "2":
                    if (ComFunc.Obj2Str(downLoadData.get(2).get("ImagePic")).isEmpty()) {
                        downLoadData.get(2).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(2).put("IsUpload", "1");
                        downLoadData.get(2).put("ImageID", aMap.get("ImageID"));
                    }
                    break;
                case "3":
                    if (ComFunc.Obj2Str(downLoadData.get(3).get("ImagePic")).isEmpty()) {
                        downLoadData.get(3).put("ImagePic", aMap.get("Image"));
                        downLoadData.get(3).put("IsUpload", "1");
                        downLoadData.get(3).put("ImageID", aMap.get("ImageID"));
                    }
                    break;
            }
        }

        return downLoadData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave the slot unchanged.
        if (resultCode == RESULT_OK) {
            Bitmap desBmp = null;
            switch (requestCode) {
                case PICK_PICTURE:
                    if (data != null) {
                        Uri photoUri = data.getData();
                        // Some pickers return only a small bitmap under the "data" extra instead
                        // of a content URI.
                        if (photoUri == null) //  has Thumbnail
                        {
                            Bundle bundle = data.getExtras();
                            if (bundle == null) return;
                            desBmp = (Bitmap) bundle.get("data");
                        } else {
                            ContentResolver resolver = getContentResolver();
                            desBmp = ImageFunc.makeDealBmp(resolver, photoUri);
                        }

                        if (desBmp != null) {
                            buildSinglePicData(desBmp);
                        }
                    }
                    break;
                case TAKE_CAMERA:
                    // The camera is expected to have written to a fixed temp.jpg in the picture
                    // directory, so each shot reuses that file.
                    String picPath = ComSrcFunc.getPicPath(this, null) + "temp.jpg";
                    desBmp = ImageFunc.makeDealBmp(picPath);
                    buildSinglePicData(desBmp);
                    break;
            }
        }
    }

    private void buildSinglePicData(Bitmap srcBmp) {
        // ScalePicture is a shared instance, so the bitmap and target size must be set before
        // transPhoto writes the file.
        ScalePicture.getInstance().setDealBmp(srcBmp);
        String photoName = makePhotoName();
        ScalePicture.getInstance().setPicSize(800, 600);
        ScalePicture.getInstance().transPhoto(photoName, ComSrcFunc.getPicPath(this, null), getResources());
        // Path under the "Image" folder where this code expects the scaled file to be.
        String desFile = ComSrcFunc.getPicPath(this, "Image") + photoName + ".jpg";

        dataList.get(NowClickPosition).put("ImagePic", desFile);
        // An empty flag marks the slot as new, so the upload task sends it even if it was loaded
        // as "1" before.
        dataList.get(NowClickPosition).put("IsUpload", "");
        if (adpImgUpload != null) {
            adpImgUpload.notifyDataSetChanged();
        } else {
            adpImgUpload = new AdpImgUpload(ActImgUploadActivity2.this, dataList, !mAddble, width);
            mListView.setAdapter(adpImgUpload);
            initAdp();
        }
    }

    private String makePhotoName() {
        // The millisecond timestamp keeps names distinct across quick repeats; the result looks
        // like insurance+<17 digit time>+<UnitID>.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String time = timeStampFormat.format(new Date());
        return "insurance" + "+" + time + "+" + GlobalData.getUserData("UnitID");
    }

    private void uploadImageData() {
        // The button look and the isUploading flag are both set before the task starts, so taps
        // during the run are ignored.
        btnActive(false);
        isUploading = true;
        new HttpUploadImageAsync().execute();
    }

    class HttpUploadImageAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Collects one line per failed slot; an empty result means every attempted slot
            // succeeded.
            String resStr = "";
            for (int i = 0; i < dataList.size(); i++) {
                boolean res = false;
                // Only slots with a photo whose flag is "" (new) or "2" (link only) are handled;
                // "1" slots are skipped.
                if (!ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty()
                        && (ComFunc.Obj2Str(dataList.get(i).get("IsUpload")).isEmpty() || TextUtils.equals(ComFunc.Obj2Str(dataList.get(i).get("IsUpload")), "2"))) {
                    // The slot index doubles as the image type sent to the server.
                    String type = "" + i;
                    PicGeneralUtil picUtil = new PicGeneralUtil(ActImgUploadActivity2.this, dataList.get(i), GlobalData.getUserData("UserID"), type);

                    // Branches are tried in order. "2" links the existing server file and Thumb
                    // without uploading. With hasPicUrl, the file is uploaded and then registered
                    // through modify with id "-1". With no ImageID, it is uploaded and then
                    // created. Otherwise the slot's ImageID is replaced.
                    if (TextUtils.equals(ComFunc.Obj2Str(dataList.get(i).get("IsUpload")), "2")) {
                        res = picUtil.modifyBxIdPicUrlNoUpload(mBxID, ComFunc.Obj2Str(dataList.get(i).get("title")), ComFunc.Obj2Str(dataList.get(i).get("ImagePic")), ComFunc.Obj2Str(dataList.get(i).get("Thumb")));
                        isUploaded = true;
                    } else if (hasPicUrl) {
                        // The && short-circuits, so the record is not changed when the file upload
                        // fails.
                        if (picUtil.uploadPic() && picUtil.modifyBxIdPicUrl(mBxID, "-1", ComFunc.Obj2Str(dataList.get(i).get("title")), mIsSales)) {
                            res = true;
                        } else
                            res = false;
                        isUploaded = true;
                    } else if (TextUtils.isEmpty(ComFunc.Obj2Str(dataList.get(i).get("ImageID")))) {
                        if (picUtil.uploadPic() && picUtil.uploadBxIdPicUrl(mBxID, ComFunc.Obj2Str(dataList.get(i).get("title")), mIsSales)) {
                            res = true;
                        } else
                            res = false;
                        isUploaded = true;
                    } else {

                        // An unchanged image is skipped without touching res, isUploaded or the
                        // flag.
                        if (TextUtils.equals(ComFunc.Obj2Str(dataList2.get(i).get("ImagePic")), ComFunc.Obj2Str(dataList.get(i).get("ImagePic")))) {
                            continue;
                        }

                        if (picUtil.uploadPic() && picUtil.modifyBxIdPicUrl(mBxID, ComFunc.Obj2Str(dataList.get(i).get("ImageID")), ComFunc.Obj2Str(dataList.get(i).get("title")), mIsSales)) {
                            res = true;
                        } else
                            res = false;
                        isUploaded = true;
                    }


                    // Success sets "1" so a retry skips this slot; failure keeps the flag so the
                    // next tap retries it. For example, failing at i = 1 adds a line naming photo
                    // 2.
                    if (!res) {
                        resStr = resStr + "网络不稳定,第" + (i + 1) + "张照片上传失败\n";
                    } else {
                        dataList.get(i).put("IsUpload", "1");
                    }
                }
            }

            return resStr;
        }

        @Override
        protected void onPostExecute(String resStr) {
            // Three outcomes: any failure shows the collected lines, a run that sent nothing says
            // so, and a full success shows a dialog whose listener runs the follow-up.
            isUploading = false;
            if (!resStr.isEmpty()) {
                ComFunc.showTxtChkDlg(ActImgUploadActivity2.this, "上传照片", resStr);
                btnActive(true);
            } else if (!isUploaded) {
                ComFunc.showTxtChkDlg(ActImgUploadActivity2.this, "证件上传", "未上传图片");
                btnActive(true);
            } else {
                ComFunc.showTxtChkDlg(ActImgUploadActivity2.this, "上传照片", "保单已提交", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        //上传完成后修改状态
                        if (mIsSales) {
                            if (mState == 7) {
                                ToastUtil.showToast(ActImgUploadActivity2.this, "上传完成,请耐心等待后台审核");
                            } else if (mState == 8 || mState == 0) {
                                updateState("6", mBxID);
                            }

                            //如果是业务员运管打开，完成后跳转到业务员上报列表
                            if (!TextUtils.isEmpty(GlobalData.getUserData("Roles")) && !TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                                // CLEAR_TOP brings an existing list screen forward and drops the
                                // screens above it.
                                ComActFun.nextAct4Flag(ActImgUploadActivity2.this, ActPreInsuList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                finish();
                            }

                        } else {
                            updateState("6", mBxID);
                            //上传完成后跳转到客户保险列表
                            ComActFun.nextAct4Flag(ActImgUploadActivity2.this, ActCustInsuList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            finish();
                        }
                    }
                });
            }
        }
    }

    class ChangeStateAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Only failure is reported; a successful state change is silent.
            if (!aBoolean || ErrorCode != 0) {
                ComFunc.showTxtChkDlg(ActImgUploadActivity2.this, "提交保险", "图片上传失败，请重新提交");
            }
        }
    }

    // 获取保单图片
    class HttpGetAutoPic extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean IsOK) {
            // Since readOnly is always true here, the adapter is read-only exactly when editing is
            // off.
            boolean readOnly = true;
            if (IsOK && ErrorCode == 0) {
                // With plate rows present, the slots come from the plate rows and this request's
                // own rows are not used. Otherwise a set OldBxID maps the rows as link-only, and
                // the plain case maps them as already stored.
                if (!TextUtils.isEmpty(mLpn) && hasAutoPic) {
                    dataList = setImg2List(autoPicList);
                    // Built by a separate call, so dataList2 holds its own maps and picks into
                    // dataList do not change it.
                    dataList2 = setImg2List(autoPicList);

                } else {
                    if (!OldBxID.isEmpty()) {
                        dataList = setImg2List(getXmlData());
                        dataList2 = setImg2List(getXmlData());
                    } else {
                        dataList = DownLoadData(getXmlData());
                        dataList2 = DownLoadData(getXmlData());
                    }
                }

                // hasPicUrl becomes true if any slot was filled from the server.
                for (Map<String, Object> aMap : dataList2) {
                    if (!TextUtils.isEmpty(ComFunc.Obj2Str(aMap.get("ImagePic")))) {
                        hasPicUrl = true;
                        break;
                    }
                }
            } else {
                // On error the adapter is still built over the current dataList, which is empty on
                // a first load.
                ToastUtil.showToast(ActImgUploadActivity2.this, ErrorInfo);
            }

            adpImgUpload = new AdpImgUpload(ActImgUploadActivity2.this, dataList, mAddble ? false : readOnly, width);
            mListView.setAdapter(adpImgUpload);
            initAdp();
        }
    }

    // 从后台获取提前拍照图片
    class HttpAutoImgList extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean IsOK) {
            if (IsOK && ErrorCode == 0) {

                autoPicList = getXmlData();
                // Only a successful answer leads to the second request; on error just the toast is
                // shown.
                hasAutoPic = autoPicList.size() != 0;

                updateListView(mBxID);
            } else {
                ToastUtil.showToast(ActImgUploadActivity2.this, ErrorInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        backPrev();
    }

    private void backPrev() {

        // canBack is true only when every slot has a photo and a non-empty upload flag; an empty
        // list also gives true.
        boolean canBack = true;
        for (int i = 0; i < dataList.size(); i++) {
            if (ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty()) {
                canBack = false;
                break;
            } else if (ComFunc.Obj2Str(dataList.get(i).get("IsUpload")).isEmpty()) {
                canBack = false;
                break;
            }
        }


        // Sales users in state 8 or 0 leave directly when all slots are done and are asked
        // otherwise; in any other state they return RESULT_CANCELED at once.
        if (mIsSales) {
            //业务员运管打开，状态为8或0时检查图片，否则直接退回
            if (mState == 8 || mState == 0) {
                //如果图片没有全部上传  弹窗提示
                if (canBack) {
                    // This path finishes without setting a result itself.
                    finish();
                } else {
                    ComFunc.showTxtSelDlg(ActImgUploadActivity2.this, "购险快照", "您还没有上传图片，是否返回？", "取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            ComActFun.backAct4Res(ActImgUploadActivity2.this, RESULT_CANCELED, null);
                        }
                    });
                }
            } else {
                ComActFun.backAct4Res(ActImgUploadActivity2.this, RESULT_CANCELED, null);
            }
        } else {
            //如果是客户打开，状态为0时弹出提示框
            if (mState == 0) {
                ComFunc.showTxtSelDlg(ActImgUploadActivity2.this, "购险快照", "您还没有上传图片，是否返回？", "取消", "确定", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        ComActFun.backAct4Res(ActImgUploadActivity2.this, RESULT_CANCELED, null);
                    }
                });
            } else {
                ComActFun.backAct4Res(ActImgUploadActivity2.this, RESULT_CANCELED, null);
            }
        }
    }

    // 修改保单状态
    private void updateState(String state,String bxid) {
        // UserID is always the logged-in user here, even when a different UserID came in the
        // intent; the answer is handled by ChangeStateAsync.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", bxid);
        postSet.put("State", state);
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        postSet.put("Remark", "");

        ChangeStateAsync httpAsync = new ChangeStateAsync();
        URL url;
        httpAsync.setPostData("oalapp_ChangeBxState3", postSet);
        try {
            url = new URL(GlobalData.linkApiUrl() + "CenterInsurance/API");
            httpAsync.execute(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Template for one empty slot; getDataMap returns a new HashMap on each call, so the lists
     * never share slot maps.
     */
    class ImgDataUtil {
        String mTitle, mLocalUrl;
        int mDefaultImg;

        public ImgDataUtil(String title, String ImagePic, int defaultImg) {
            mTitle = title;
            // Every slot in the array is created with an empty ImagePic, so each slot starts
            // without a photo.
            mLocalUrl = ImagePic;
            mDefaultImg = defaultImg;
        }

        Map<String, Object> getDataMap() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("title", mTitle);
            tempMap.put("ImagePic", mLocalUrl);
            tempMap.put("defaultImg", mDefaultImg);
            return tempMap;
        }
    }
}
