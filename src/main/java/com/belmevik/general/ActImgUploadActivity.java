/*
 * Lets a user view four fixed ID-document photo slots for one record and, when the launching
 * Intent allows it, replace them and upload the new ones. onCreate reads the extras, builds the
 * title and upload button, and starts an HTTP fetch whose rows DownLoadData merges into the four
 * slot maps; only when that fetch returns are the adapter and the album/camera listeners created.
 * Choosing a photo records the slot in NowClickPosition, and onActivityResult scales the image to
 * a file and clears that slot's IsUpload. Uploading works on a copy of the slots in an AsyncTask,
 * copies IsUpload back only to slots whose path did not change, and starts another round when all
 * uploads succeeded but a slot was replaced meanwhile.
 */
package com.belmevik.general;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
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

public class ActImgUploadActivity extends AppCompatActivity {

    /**
     * Request codes handed to the picker helpers and matched again in onActivityResult; they only
     * need to differ from each other.
     */
    public static final int TAKE_CAMERA = 101;
    public static final int PICK_PICTURE = 102;

    ListView mListView;
    Button ImgUploadBtn;

    /**
     * Values from the launching Intent: a non-empty mLPN selects the LPN upload call over the VIN
     * one, mAddble turns on editing and the upload button, mIsSales picks the API method for both
     * the fetch and the upload, and BxID is posted as BxId.
     */
    private String mLPN = "";
    private String mVIN = "";
    private String BxID = "";
    private Boolean mAddble = false;
    private Boolean mIsSales = false;

    /**
     * One map per slot with keys "title", "ImagePic" (local path or server value), "defaultImg"
     * and "IsUpload", which is "1" once the image is on the server and empty or absent otherwise;
     * the whole list is replaced when the fetch succeeds.
     */
    List<Map<String, Object>> dataList = new ArrayList<>();
    AdpImgUpload adpImgUpload;
    /**
     * Written by the album and camera listeners before the picker opens, and read later in
     * buildSinglePicData to know which slot receives the result.
     */
    int NowClickPosition = 0;
    int width = 0;
    /**
     * Set in uploadImageData and cleared in onPostExecute, so presses of the button while a task
     * runs are ignored.
     */
    boolean isUploading = false;

    /**
     * The order of these four entries fixes the slot index that the server's ImageType codes "0"
     * to "3" and the upload type string both refer to.
     */
    ImgDataUtil[] imgDataUtilList={
            new ImgDataUtil("请上传行驶证正面","",R.drawable.driving_license_front),
            new ImgDataUtil("请上传行驶证反面","",R.drawable.driving_license_back),
            new ImgDataUtil("请上传身份证正面","",R.drawable.id_card_front),
            new ImgDataUtil("请上传身份证反面","",R.drawable.id_card_back)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_img_upload_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // recvIntentData must run before initView because mAddble decides whether the button is
        // shown, and updateListView comes last because its callback uses mListView.
        recvIntentData();
        initView();
        updateListView();
    }

    private void recvIntentData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mLPN = bundle.getString("LPN","");
            mVIN = bundle.getString("VIN","");
            mAddble = bundle.getBoolean("ENABLE",false);
            mIsSales = bundle.getBoolean("ISSALES",false);
            BxID = bundle.getString("BxID","");
        }
    }

    private void initView(){
        setTitleFrag();
        mListView = (ListView)findViewById(R.id.act_img_upload_listView);
        ImgUploadBtn = (Button)findViewById(R.id.act_img_upload_btn);
        ImgUploadBtn.setText("上传");
        if(mAddble){
            ImgUploadBtn.setVisibility(View.VISIBLE);
            ImgUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isUploading){
                        boolean CanUpload = false;
                        for(int i = 0;i< dataList.size();i++){
                            // At least one slot with a path is enough to start; slots already
                            // marked uploaded are skipped later by the background task.
                            if( !ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty() ){
                                CanUpload = true;
                                break;
                            }
                        }
                        if(!CanUpload){
                            ToastUtil.showToast(ActImgUploadActivity.this,"请选择完整后再上传");
                            return;
                        }else{
                            uploadImageData();
                        }
                    }
                }
            });
        }else{
            ImgUploadBtn.setVisibility(View.GONE);
        }
    }

    private void initAdp(){
        // In read-only mode no listeners are attached, so tapping a slot opens no picker.
        if(mAddble){
            adpImgUpload.setAlbumListener(new SimpleImgListener() {
                @Override
                public void run(int position) {
                    NowClickPosition = position;
                    ImageFunc.pickPictrue(ActImgUploadActivity.this,PICK_PICTURE);
                }
            });
            adpImgUpload.setCameraListener(new SimpleImgListener() {
                @Override
                public void run(int position) {
                    NowClickPosition = position;
                    ImageFunc.takeCamera(ActImgUploadActivity.this,TAKE_CAMERA);
                }
            });
        }
    }

    private void setTitleFrag(){
        FragTitle fragTitle = FragTitle.newInstance("证件上传");
        fragTitle.setLeft(true,null, R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this,R.id.act_img_upload__flay_title,fragTitle);
    }

    class HttpGetAutoPic extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On failure the toast shows ErrorInfo and dataList keeps its old contents, which on
            // first load is the empty initial list, yet the adapter is still built.
            if(aBoolean && ErrorCode == 0){
                dataList = DownLoadData(getXmlData());
            }else{
                ToastUtil.showToast(ActImgUploadActivity.this,ErrorInfo);
            }
            adpImgUpload = new AdpImgUpload(ActImgUploadActivity.this,dataList,!mAddble,width);
            mListView.setAdapter(adpImgUpload);
            // initAdp dereferences adpImgUpload, so it must follow the adapter's construction.
            initAdp();
        }
    }

    private void updateListView(){
        Map<String,String> postMap = new HashMap<>();
        HttpGetAutoPic httpAutoPic = new HttpGetAutoPic();
        postMap.put("BxId",BxID);
        // Customers post their UserID to one method; sales users call another method with only
        // BxId.
        if(!mIsSales){
            postMap.put("UserID", GlobalData.getUserData("UserID"));
            httpAutoPic.setPostData("oalapp_GetUserBxImage", postMap);
        }else{
            httpAutoPic.setPostData("oalapp_ListBxImage3", postMap);
        }
        try {
            // If the URL is malformed the task never runs, so no adapter is created and no slot
            // can be tapped.
            httpAutoPic.execute(new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds four fresh slot maps from the template, then fills each from server rows by
     * ImageType. The first row for a type wins because later rows find ImagePic already set, and
     * types outside "0" to "3" are ignored; for rows typed "2", "2", "5", only the first fills
     * slot 2. Filled slots get IsUpload "1" so they are not uploaded again.
     */
    public List<Map<String, Object>> DownLoadData(List<Map<String, Object>> mList){
        List<Map<String, Object>> downLoadData = new ArrayList<>();
        for(ImgDataUtil aIDU:imgDataUtilList){
            downLoadData.add(aIDU.getDataMap());
        }
        for(Map<String, Object> aMap : mList){
            switch (ComFunc.Obj2Str(aMap.get("ImageType"))){
                case "0":
                    if(ComFunc.Obj2Str(downLoadData.get(0).get("ImagePic")).isEmpty()){
                        downLoadData.get(0).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(0).put("IsUpload","1");
                    }
                    break;
                case "1":
                    if(ComFunc.Obj2Str(downLoadData.get(1).get("ImagePic")).isEmpty()){
                        downLoadData.get(1).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(1).put("IsUpload","1");
                    }
                    break;
                case "2":
                    if(ComFunc.Obj2Str(downLoadData.get(2).get("ImagePic")).isEmpty()){
                        downLoadData.get(2).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(2).put("IsUpload","1");
                    }
                    break;
                case "3":
                    if(ComFunc.Obj2Str(downLoadData.get(3).get("ImagePic")).isEmpty()){
                        downLoadData.get(3).put("ImagePic",aMap.get("Image"));
                        downLoadData.get(3).put("IsUpload","1");
                    }
                    break;
            }
        }
        return downLoadData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results are ignored.
        if(resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case TAKE_CAMERA:{
                    // The camera result is read back from temp.jpg in the picture directory rather
                    // than from the Intent.
                    String picPath = ComSrcFunc.getPicPath(this,null)+"temp.jpg";
                    Bitmap desBmp = ImageFunc.makeDealBmp(picPath);
                    buildSinglePicData(desBmp);
                    break;
                }
                case PICK_PICTURE:{
                    if(data == null)
                        break;
                    Bitmap desBmp;
                    Uri photoUri = data.getData();
                    // When the picker returns no Uri, the bitmap under the "data" extra is used
                    // instead; with neither, nothing changes.
                    if(photoUri == null){
                        Bundle bundle = data.getExtras();
                        if(bundle == null){
                            break;
                        }
                        desBmp = (Bitmap)bundle.get("data");
                    }else{
                        ContentResolver resolver = getContentResolver();
                        desBmp = ImageFunc.makeDealBmp(resolver,photoUri);
                    }
                    if(desBmp != null)
                        buildSinglePicData(desBmp);
                    break;
                }
                default:break;
            }
        }
    }

    /**
     * setDealBmp and setPicSize must precede transPhoto, which writes the 800x600 image under
     * photoName; the stored path points at the "Image" subfolder plus ".jpg". Clearing IsUpload
     * queues the slot for the next upload.
     */
    private void buildSinglePicData(Bitmap srcBmp){
        ScalePicture.getInstance().setDealBmp(srcBmp);
        String photoName = makePhotoName();
        ScalePicture.getInstance().setPicSize(800,600);
        ScalePicture.getInstance().transPhoto(photoName,ComSrcFunc.getPicPath(this,null),getResources());
        String desFile = ComSrcFunc.getPicPath(this,"Image")+photoName+".jpg";
        dataList.get(NowClickPosition).put("ImagePic",desFile);
        dataList.get(NowClickPosition).put("IsUpload","");
        adpImgUpload.notifyDataSetChanged();
    }

    /**
     * Seventeen timestamp digits down to milliseconds, framed by the "insurance+" prefix and
     * "+UnitID" suffix.
     */
    private String makePhotoName(){
        //YYYYMMDDhhmmssSSS
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String time = timeStampFormat.format(new Date());
        return "insurance+"+time+"+"+GlobalData.getUserData("UnitID");
    }

    private void uploadImageData(){
        ImgUploadBtn.setText("上传中");
        // The button text and colour are restored only on the failure path in onPostExecute; on
        // success the screen is left instead.
        ImgUploadBtn.setBackgroundColor(getResources().getColor(R.color.color_unactive));
        isUploading = true;
        new HttpUploadImageAsync().execute();
    }

    @Override
    public void onBackPressed(){
        backPrev();
    }

    /**
     * Leaves at once only if every slot has a path and a non-empty IsUpload; otherwise a
     * confirmation dialog decides. An empty dataList, as after a failed fetch, passes the loop and
     * finishes directly.
     */
    private void backPrev(){
        boolean canBack = true;
        for(int i = 0;i< dataList.size();i++){
            if(ComFunc.Obj2Str(dataList.get(i).get("ImagePic")).isEmpty()){
                canBack = false;
                break;
            }
            if(ComFunc.Obj2Str(dataList.get(i).get("IsUpload")).isEmpty()){
                canBack = false;
                break;
            }
        }
        if (canBack){
            finish();
        }else{
            ComFunc.showTxtSelDlg(this, "购险快照", "您还没有上传图片，是否返回？", "取消", "确定", new SimpleFuncListener() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * onPreExecute runs on the UI thread and copies each slot map, so the background loop reads a
     * stable view while the user may still replace photos in dataList.
     */
    class HttpUploadImageAsync extends AsyncTask<Void,Void,String> {
        private final List<Map<String, Object>> snapshot = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            for(Map<String, Object> aMap : dataList){
                snapshot.add(new HashMap<>(aMap));
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String resStr = "";
            // Uploads each slot that has a path but no IsUpload, sending the slot index as the
            // type. uploadPic runs first and the LPN or VIN URL call only when it succeeded.
            for(int i = 0;i< snapshot.size();i++){
                if( !ComFunc.Obj2Str(snapshot.get(i).get("ImagePic")).isEmpty() &&
                        ComFunc.Obj2Str(snapshot.get(i).get("IsUpload")).isEmpty() ){
                    String type = ""+i;
                    PicGeneralUtil picUtil = new PicGeneralUtil(ActImgUploadActivity.this,snapshot.get(i),GlobalData.getUserData("UserID"),type);
                    boolean res;
                    if(!mLPN.isEmpty())
                        if(picUtil.uploadPic() && picUtil.uploadLpnPicUrl(mLPN,ComFunc.Obj2Str(snapshot.get(i).get("title")),mIsSales))
                            res = true;
                        else
                            res = false;
                    else if(picUtil.uploadPic() && picUtil.uploadVinPicUrl(mVIN,ComFunc.Obj2Str(snapshot.get(i).get("title")),mIsSales))
                        res = true;
                    else
                        res = false;
                    if(!res){
                        // Numbering is 1-based: a failure in slot index 2 reports the third photo.
                        resStr += "第" + (i+1) + "张照片上传失败\n";
                    }else{
                        // Only the copy is marked here; dataList is updated on the UI thread in
                        // onPostExecute.
                        snapshot.get(i).put("IsUpload","1");
                    }
                }
            }
            return resStr;
        }

        @Override
        protected void onPostExecute(String resStr) {
            isUploading = false;
            boolean replaced = false;
            for(int i = 0;i< snapshot.size();i++){
                // A changed path means the user picked a new photo during the upload, so that slot
                // keeps its empty IsUpload instead of receiving the old result.
                if(ComFunc.Obj2Str(snapshot.get(i).get("ImagePic")).equals(ComFunc.Obj2Str(dataList.get(i).get("ImagePic")))){
                    if(!ComFunc.Obj2Str(snapshot.get(i).get("IsUpload")).isEmpty())
                        dataList.get(i).put("IsUpload",snapshot.get(i).get("IsUpload"));
                }else{
                    replaced = true;
                }
            }
            // When every upload succeeded but a slot changed, another round starts at once to send
            // the new photo; when some failed, the new photo waits for the next press.
            if(resStr.isEmpty() && replaced){
                uploadImageData();
                return;
            }
            if(!resStr.isEmpty()){
                ComFunc.showTxtChkDlg(ActImgUploadActivity.this,"上传照片",resStr);
                ImgUploadBtn.setText("上传");
                ImgUploadBtn.setBackgroundColor(getResources().getColor(R.color.color_active));
            }else{
                // Dismissing the success dialog returns RESULT_OK to the caller through
                // backAct4Res.
                ComFunc.showTxtChkDlg(ActImgUploadActivity.this, "上传照片", "上传图片完成", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        ComActFun.backAct4Res(ActImgUploadActivity.this, RESULT_OK, null);
                    }
                });
            }
        }
    }

    /**
     * Template for one slot; getDataMap builds a new map per call, so the lists built by
     * DownLoadData never share slot maps.
     */
    class ImgDataUtil{

        String mTitle;
        String mLocalUrl;
        int mDefaultImg;

        public ImgDataUtil(String title,String ImagePic,int defaultImg){
            mTitle = title;
            mLocalUrl = ImagePic;
            mDefaultImg = defaultImg;
        }

        Map<String, Object> getDataMap(){
            Map<String,Object> tempMap = new HashMap<>();
            tempMap.put("title",mTitle);
            tempMap.put("ImagePic",mLocalUrl);
            tempMap.put("defaultImg",mDefaultImg);
            return tempMap;
        }
    }
}
