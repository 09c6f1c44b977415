/*
 * Lets the user attach four document photos (driving-license front and back, ID-card front and
 * back) to the vehicle whose ID arrives in the launching intent, then uploads them. On create it
 * asks the server for images already stored and merges them into four slot maps, which it binds to
 * a list adapter. The adapter's album and camera callbacks record the tapped slot, and
 * onActivityResult scales the returned picture, saves it and writes its path into that slot. The
 * upload button starts a background task that sends each unsent picture and then links it to the
 * vehicle, either as a new link or by changing an existing one. The slot maps in dataList are
 * shared between the UI thread and that task, so each map is locked while it is copied or changed.
 */
package com.belmevik.general;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmevik.adapter.AdpImgUpload;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActAutoImgUploadActivity extends AppCompatActivity {

    LinearLayout llImgUpload;
    Button ImgUploadBtn;
    ListView mListView;
    /**
     * dataList holds the editable slot maps shown by the adapter; it stays an empty list until the
     * server query succeeds.
     */
    List<Map<String, Object>> dataList = new ArrayList<>();
    /**
     * An independently built copy of the server state, which the upload task uses to tell whether
     * a slot's picture path still equals the one the server returned.
     */
    List<Map<String, Object>> dataList2 = new ArrayList<>();

    /**
     * Null until HttpGetAutoPic finishes, because the adapter is created only in its
     * onPostExecute.
     */
    AdpImgUpload adpImgUpload;
    // 请求码,区别调用的请求
    public static final int TAKE_CAMERA = 101;
    /**
     * Both request codes are passed to the picker helpers and matched again in onActivityResult.
     */
    public static final int PICK_PICTURE = 102;


    /**
     * Set by the adapter callbacks just before a picker starts; onActivityResult writes into this
     * slot, so only the most recently tapped slot receives a result.
     */
    int NowClickPosition = 0;//当前点击的ListView中位置

    //一些控制变量
    private String mAutoId = "";//车辆ID
    /**
     * When false, the upload bar is hidden, no picker callbacks are installed, and the adapter
     * gets true as its third argument.
     */
    private Boolean mAddble = false;//是否可以上传图片

    /**
     * Screen width in pixels, handed to the adapter when it is built.
     */
    int width = 0;

    /**
     * Set in onPreExecute and cleared in onPostExecute; the button ignores clicks while it is
     * true, so only one upload task runs at a time.
     */
    boolean isUploading = false;
    /**
     * Set once any slot holds a picture path; the button refuses to upload until then.
     */
    boolean CanUpload = false;
    /**
     * True when the server returned an image for at least one slot; it chooses which link call is
     * used for slots that have no ImageID.
     */
    boolean hasPicUrl;
    /**
     * Set by the upload task whenever it sends a picture, so onPostExecute can tell success apart
     * from "nothing was sent".
     */
    boolean isUploaded;
    /**
     * Slot templates; a slot's index is both the ImageType matched in DownLoadData and the type
     * string sent on upload.
     */
    ImgDataUtil[] imgDataUtilList={
            new ImgDataUtil("请上传行驶证正面","",R.drawable.driving_license_front),
            new ImgDataUtil("请上传行驶证反面","",R.drawable.driving_license_back),
            new ImgDataUtil("请上传身份证正面","",R.drawable.id_card_front),
            new ImgDataUtil("请上传身份证反面","",R.drawable.id_card_back),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_upload_main);

        //获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;

        // Intent data is read before initView because mAddble decides whether the upload bar and
        // its listener exist.
        recvIntentData();

        initView();
        // Starts the asynchronous server query; the list stays unbound until it returns.
        updateListView();
    }

    private void recvIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras both keep their defaults, so the screen is read-only with an empty
            // vehicle ID.
            mAddble = bundle.getBoolean("ENABLE", false);
            mAutoId = bundle.getString("AutoID", "");
        }
    }

    private void initView() {
        setTitleFrag();
        mListView = (ListView) findViewById(R.id.act_img_upload_listView);
        ImgUploadBtn = (Button) findViewById(R.id.act_img_upload_btn);
        llImgUpload = (LinearLayout) findViewById(R.id.ll_img_upload);
        ImgUploadBtn.setText("上传");
        if (mAddble) {
            llImgUpload.setVisibility(View.VISIBLE);
            ImgUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUploading) {
                        // Stops at the first slot with a non-empty ImagePic; one picture is enough
                        // to allow an upload.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty() == false) {
                                CanUpload = true;
                                break;
                            }
                        }
                        if (!CanUpload) {
                            ToastUtil.showToast(ActAutoImgUploadActivity.this, "请上传至少一张图片");
                            return;
                        }
                        uploadImageData();
                    }
                }
            });
        } else {
            llImgUpload.setVisibility(View.GONE);
        }
    }

    private void initAdp() {
        if (mAddble) {
            // Runs only after the adapter exists; read-only screens get no callbacks, so their
            // slots cannot be changed.
            adpImgUpload.setAlbumListener(new SimpleImgListener() {
                @Override
                public void run(int position) {
                    NowClickPosition = position;
                    ImageFunc.pickPictrue(ActAutoImgUploadActivity.this, PICK_PICTURE);
                }
            });

            adpImgUpload.setCameraListener(new SimpleImgListener() {
                @Override
                public void run(int position) {
                    NowClickPosition = position;
                    ImageFunc.takeCamera(ActAutoImgUploadActivity.this, TAKE_CAMERA);
                }
            });

        }
    }

    private void setTitleFrag() {
        FragTitle fragTitle = FragTitle.newInstance("证件上传");
        fragTitle.setLeft(true, null, R.drawable.nav_back);//返回按钮

        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {

                // The title back arrow follows the same rule as the hardware back key.
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_img_upload__flay_title, fragTitle);
    }


    //设置listView显示图片
    private void updateListView() {
        //服务器上获取已存的图片链接（有的现在也没有），修改listview显示
        Map<String, String> postMap = new HashMap<String, String>();
        HttpGetAutoPic httpAutoPic = new HttpGetAutoPic();
        postMap.put("AutoID", mAutoId);
        httpAutoPic.setPostData("oalapp_ListAutoImage3", postMap);
        try {
            // On a malformed URL the error is only logged, the task never runs and no adapter is
            // set.
            httpAutoPic.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public List<Map<String, Object>> DownLoadData(List<Map<String, Object>> mList) {
        // Each call starts from fresh template maps, then fills them from the server rows.
        // Example: two rows with ImageType "1" fill slot 1 from the first row only, because after
        // that its ImagePic is no longer empty; types outside "0" to "3" are dropped.
        List<Map<String, Object>> downLoadData = new ArrayList<>();
        for (ImgDataUtil imgDataUtil : imgDataUtilList) {
            downLoadData.add(imgDataUtil.getDataMap());
        }
        for (Map<String, Object> aMap : mList) {
            String ImageType = ComFunc.Obj2Str(aMap.get("ImageType"));
            switch (ImageType){
                case "0":
                    if (ComFunc.Obj2Str(downLoadData.get(0).get("ImagePic")).isEmpty()){
                        downLoadData.get(0).put("ImagePic",aMap.get("Image"));
                        // IsUpload "1" marks the slot as already stored, so the upload task skips
                        // it until a new picture replaces it.
                        downLoadData.get(0).put("IsUpload","1");
                        downLoadData.get(0).put("ImageID",aMap.get("ImageID"));
                    }
                    break;
                case "1":
                    if (ComFunc.Obj2Str(downLoadData.get(1).get("ImagePic")).isEmpty()){
                        downLoadData.get(1).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(1).put("IsUpload","1");
                        downLoadData.get(1).put("ImageID",aMap.get("ImageID"));
                    }
                    break;
                case "2":
                    if (ComFunc.Obj2Str(downLoadData.get(2).get("ImagePic")).isEmpty()){
                        downLoadData.get(2).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(2).put("IsUpload","1");
                        downLoadData.get(2).put("ImageID",aMap.get("ImageID"));
                    }
                    break;
                case "3":
                    if (ComFunc.Obj2Str(downLoadData.get(3).get("ImagePic")).isEmpty()){
                        downLoadData.get(3).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(3).put("IsUpload","1");
                        downLoadData.get(3).put("ImageID",aMap.get("ImageID"));
                    }
                    break;
            }
        }
        return downLoadData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 防止没有返回结果
        if (resultCode == RESULT_OK) {
            Bitmap desBmp = null;
            String picPath;
            switch (requestCode) {
                case TAKE_CAMERA:
                    // 存放照片的文件夹
                    picPath = ComSrcFunc.getPicPath(this, null) + "temp.jpg";
                    desBmp = ImageFunc.makeDealBmp(picPath);
                    buildSinglePicData(desBmp);

                    break;

                case PICK_PICTURE:
                    if (data != null) {
                        Uri photoUri = data.getData();
                        // Some pickers return no Uri and put a Bitmap under the "data" extra
                        // instead; with neither, the result is dropped.
                        if (photoUri == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle == null) {
                                return;
                            }
                            desBmp = (Bitmap) bundle.get("data");
                        } else {
                            ContentResolver resolver = getContentResolver();
                            desBmp = ImageFunc.makeDealBmp(resolver, photoUri);//文件路径
                        }
                        if (desBmp != null) {
                            buildSinglePicData(desBmp);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //缩放保存图片并更新当前位置的数据
    private void buildSinglePicData(Bitmap srcBmp) {
        // ScalePicture is a shared singleton: the bitmap and target size must be set before
        // transPhoto, which saves the scaled picture under photoName.
        ScalePicture.getInstance().setDealBmp(srcBmp);
        //保存文件名
        String photoName = makePhotoName();

        ScalePicture.getInstance().setPicSize(800,600);
        // ComSrcFunc.getPicPath(this,null)文件路径
        ScalePicture.getInstance().transPhoto(photoName, ComSrcFunc.getPicPath(this, null), getResources());
        String desFile = ComSrcFunc.getPicPath(this, "Image") + photoName + ".jpg";
        //更新Listview
        synchronized (dataList.get(NowClickPosition)) {
            dataList.get(NowClickPosition).put("ImagePic", desFile);
            dataList.get(NowClickPosition).put("IsUpload", "");
        }
        Log.i("TAG",""+dataList2);
        // Refreshes the rows so the new picture path is shown in the tapped slot.
        adpImgUpload.notifyDataSetChanged();
    }

    //按时间生成图片名称
    private String makePhotoName() {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS", Locale.CHINA);
        //20160101152254158
        String time = timeStampFormat.format(new Date());
        // The name joins a prefix, a millisecond timestamp and the user's UnitID with "+", so two
        // pictures saved in the same millisecond by one unit get the same name.
        return "insurance+" + time + "+" + GlobalData.getUserData("UnitID");
    }

    private void uploadImageData() {
        //需要上传到网络
        ImgUploadBtn.setText("上传中");
        // The grey colour is restored only when the upload fails or sends nothing; on success the
        // screen closes instead.
        ImgUploadBtn.setBackgroundColor(getResources().getColor(R.color.color_unactive));//上传中，显示灰色
        new HttpUploadImageAsync().execute();
    }

    @Override
    public void onBackPressed() {
        backPrev();
    }

    private void backPrev() {
        //所有图片都已选择且已上传时直接关闭，否则返回取消结果
        boolean canBack = true;
        // canBack survives only if every slot has a picture and a non-empty IsUpload. An empty
        // slot clears it and scanning continues, while an unsent picture stops the scan. With an
        // empty dataList the loop is skipped and the activity just finishes.
        for (int i = 0; i < dataList.size(); i++) {
            if (ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty()) {
                canBack = false;
                continue;
            }
            if (ComFunc.Obj2Str(dataList.get(i).get("IsUpload")).isEmpty()) {
                canBack = false;
                break;
            }
        }
        if (canBack == true) {
            finish();
        } else {
            // Otherwise the caller receives RESULT_CANCELED.
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
    }

    //上传图片步骤(a)：先上传图片；(b)再绑定图片和Auto;
    class HttpUploadImageAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            isUploading = true;
        }

        @Override
        protected void onPostExecute(String resStr) {
            isUploading = false;
            // A non-empty resStr lists the failed slots; slots that succeeded are already marked
            // IsUpload "1", so pressing the button again resends only the failures.
            if (resStr.isEmpty() == false) {
                ComFunc.showTxtChkDlg(ActAutoImgUploadActivity.this, "上传照片", resStr);
                ImgUploadBtn.setText("上传");
                ImgUploadBtn.setBackgroundColor(getResources().getColor(R.color.color_active));
            } else if (isUploaded == false) {
                ComFunc.showTxtChkDlg(ActAutoImgUploadActivity.this, "证件上传", "未上传图片");
                ImgUploadBtn.setText("上传");
                ImgUploadBtn.setBackgroundColor(getResources().getColor(R.color.color_active));
            } else {
                ComFunc.showTxtChkDlg(ActAutoImgUploadActivity.this, "上传照片", "上传图片完成",
                        new SimpleFuncListener() {
                            @Override
                            public void run() {
                                ComActFun.backAct4Res(ActAutoImgUploadActivity.this, RESULT_OK, null);
                            }
                        });
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            boolean res;
            String resStr = "";
            // A slot is sent only if it has a picture and an empty IsUpload. Example: a slot the
            // server returned with an ImageID that the user then replaced has a path that no
            // longer matches dataList2, so it falls to the last branch and is relinked under that
            // ImageID.
            for (int i = 0; i < dataList.size(); i++) {
                if (ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty() == false) {
                    if (ComFunc.Obj2Str(dataList.get(i).get("IsUpload")).isEmpty()) {
                        String type = "" + i;
                        HashMap<String, Object> sentMap;
                        synchronized (dataList.get(i)) {
                            // Copying under the lock fixes the picture to send even if the UI
                            // thread replaces the slot while the network calls run.
                            sentMap = new HashMap<>(dataList.get(i));
                        }
                        PicGeneralUtil picUtil = new PicGeneralUtil(ActAutoImgUploadActivity.this, sentMap,
                                GlobalData.getUserData("UserID"), type);

                        if (hasPicUrl && TextUtils.isEmpty(ComFunc.Obj2Str(dataList.get(i).get("ImageID")))) {
                            res = picUtil.uploadPic();
                            // Because of the && the vehicle link is skipped when the file upload
                            // fails. The "-1" ID is used for a slot without an ImageID when the
                            // server already held other images.
                            res = res && picUtil.modifyAutoIdPicUrl(mAutoId,"-1",ComFunc.Obj2Str(dataList.get(i).get("title")));
                            isUploaded = true;
                        } else if (TextUtils.isEmpty(ComFunc.Obj2Str(dataList.get(i).get("ImageID")))) {
                            res = picUtil.uploadPic();
                            res = res && picUtil.uploadAutoIdPicUrl(mAutoId,ComFunc.Obj2Str(dataList.get(i).get("title")));
                            isUploaded = true;
                        } else if (TextUtils.equals(ComFunc.Obj2Str(dataList2.get(i).get("ImagePic")),ComFunc.Obj2Str(dataList.get(i).get("ImagePic")))){
                            continue;
                        } else {
                            res = picUtil.uploadPic();
                            res = res && picUtil.modifyAutoIdPicUrl(mAutoId,ComFunc.Obj2Str(dataList.get(i).get("ImageID")),ComFunc.Obj2Str(dataList.get(i).get("title")));
                            isUploaded = true;
                        }


                        if (res == false) {
                            resStr = resStr + "网络不稳定,第" + (i + 1) + "张照片上传失败\n";
                        } else {
                            //状态标志改变
                            synchronized (dataList.get(i)) {
                                // The slot is marked sent only if it still holds the path that was
                                // sent; a picture chosen during the upload stays unsent for the
                                // next attempt.
                                if (TextUtils.equals(ComFunc.Obj2Str(sentMap.get("ImagePic")),
                                        ComFunc.Obj2Str(dataList.get(i).get("ImagePic")))) {
                                    dataList.get(i).put("IsUpload", "1");
                                }
                            }
                        }
                    }
                }
            }
            return resStr;
        }
    }

    class HttpGetAutoPic extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // ErrorCode and ErrorInfo are set by GetItemsHttpData; on failure dataList keeps its
            // earlier, usually empty, contents.
            if (aBoolean && ErrorCode == 0) {
                //下载成功且没有错误
                //数据处理

                dataList = DownLoadData(getXmlData());
                // Parsing the same rows a second time gives maps separate from dataList, so later
                // edits leave this copy as it came from the server.
                dataList2 = DownLoadData(getXmlData());
                for (Map<String, Object> aMap : dataList2) {
                    if (TextUtils.isEmpty(ComFunc.Obj2Str(aMap.get("ImagePic")))==false){
                        hasPicUrl = true;
                        break;
                    }
                }

            } else {
                ToastUtil.showToast(ActAutoImgUploadActivity.this, ErrorInfo);
            }
            // The adapter is built on success or failure; the inverted mAddble is its third
            // argument, and initAdp must follow because it needs the adapter.
            adpImgUpload = new AdpImgUpload(ActAutoImgUploadActivity.this, dataList,
                    mAddble ? false : true, width);
            mListView.setAdapter(adpImgUpload);
            initAdp();
        }
    }

    class ImgDataUtil {
        String mTitle;
        String mLocalUrl;
        int mDefaultImg;

        public ImgDataUtil(String title, String ImagePic, int defaultImg) {
            mTitle = title;
            mLocalUrl = ImagePic;
            mDefaultImg = defaultImg;
        }

        /**
         * Returns a new map on each call, so dataList and dataList2 never share slot maps.
         */
        Map<String, Object> getDataMap(){
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("title",mTitle);
            tempMap.put("ImagePic",mLocalUrl);
            tempMap.put("defaultImg",mDefaultImg);
            return tempMap;
        }
    }
}
