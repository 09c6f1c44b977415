/*
 * Lets the user collect and upload photos for an insurance purchase, grouped into three categories
 * shown as list rows with an inner grid. Loading starts once the swipe view is laid out:
 * HttpGetInsuImg rebuilds mDataList with an empty placeholder map at position 0 of each category,
 * appends server images by their 1-based ImageType, and then a new adapter is bound. Tapping a
 * placeholder launches the camera; the captured picture is downsampled, handed to ScalePicture and
 * appended as an entry marked not uploaded. Tapping a photo passes its category list to the viewer
 * through ObjCache and takes the edited list back. The upload button sends only entries still
 * marked not uploaded.
 */
package com.belmevik.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belmevik.adapter.AdpListInnrGrid;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.DownloadPicUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralPicView;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleInnerTouchListener;
import com.belmevik.userapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActCustomerInsuQuickPic extends AppCompatActivity
{
    /**
     * Used only for its spinner through setRefreshState; pulling is disabled in setupSwipeView.
     */
    SwipeRefreshLayout mSwipeView = null;
    /**
     * Set by setRefreshState together with the spinner, recording whether a request is in
     * progress.
     */
    boolean mAsyncFlg = false;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     */
    final int VIEW_CAMERA = 0;
    final int TAKE_CAMERA = 1;

    /**
     * Index into mDataList of the category last tapped. onActivityResult reads it to choose which
     * list to change, so it is set before either activity is started.
     */
    long mActiveId = -1;
    List<String> mDataTitle = new ArrayList<>();
    /**
     * One list per category, parallel to mDataTitle. Element 0 of each is an empty placeholder map
     * for the add cell; the rest are photo entries keyed by the constants below plus isUpload.
     */
    List<List<Map<String,Object>>> mDataList = new ArrayList<>();

    AdpListInnrGrid mAdapter = null;
    String[] mTitleTextList = new String[]
            {"身份证正反面", "行驶证正反面", "其它"};

    /**
     * Thumb_Url and Image_Url serve as map keys for server URLs and as the folder argument to
     * ComSrcFunc.getPicPath; the *_Pic keys hold local file paths.
     */
    final String Thumb_Url = "Thumb";
    final String Thumb_Pic = "ThumbPic";
    final String Image_Url = "Image";
    final String Image_Pic = "ImagePic";

    SimpleInnerTouchListener myTouchListener = new SimpleInnerTouchListener(){
        @Override
        public void onInnerTouch(int positon, long id) {
            // Position 0 in a category's grid is the placeholder, so it starts the camera; any
            // other position is an existing photo.
            if(positon == 0)
            {//新增图片
                mActiveId = id;
                takeCamera();
            }
            else
            {//查看图片
                mActiveId = id;
                // The whole category list, placeholder included, goes through the cache, and
                // onActivityResult reloads it from there under VIEW_CAMERA.
                ObjCache.getInstance().saveObjecet(mDataList.get((int)id));
                Bundle bundle = new Bundle();
                bundle.putInt("ACT_NUM", positon);
                // 第 0 项是新增占位，查看页在可编辑模式下跳过它并可删除快照
                bundle.putBoolean("ENABLE", true);
                ComActFun.nextAct4Res(ActCustomerInsuQuickPic.this, ActGeneralPicView.class,
                        VIEW_CAMERA, bundle);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_insurance_quick_pic);
        setupTitleFrag();
        setupTitleListData();
        setupSwipeView();
    }

    private void setupTitleFrag()
    {
        FragTitle tempFrag = FragTitle.newInstance("购险快照");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener(){
            @Override
            public void run() {
                backPrev();
            }
        });
        tempFrag.setRight(true, "上传", null);
        tempFrag.setNextImageButtonListener(new SimpleFuncListener(){
            @Override
            public void run() {
                uploadImageData();
            }
        });
        ComFunc.setupFragment(this, R.id.act_customer_insurance_quickpic_flay_title, tempFrag);
    }

    private void setupTitleListData()
    {
        Collections.addAll(mDataTitle, mTitleTextList);
    }

    private void setupSwipeView()
    {
        mSwipeView = (SwipeRefreshLayout)findViewById(R.id.act_customer_insurance_quickpic_swipe);
        // Pull-to-refresh is turned off, so the layout only shows the spinner driven by
        // setRefreshState.
        mSwipeView.setEnabled(false);
        // Posting defers the request until the view is attached, so setRefreshing(true) in
        // onPreExecute can take effect.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                getInsuImageList();
            }
        });
    }

    //获取保险图片列表
    private void getInsuImageList()
    {
        Map<String,String> postSet = new HashMap<>();
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        HttpGetInsuImg getHttpAsync = new HttpGetInsuImg();
        getHttpAsync.setPostData("oalapp_GetInsuImage", postSet);
        try
        {
            getHttpAsync.execute(new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API"));
        }
        catch (MalformedURLException e)
        {
            // With a malformed URL the task never runs, so the spinner is cleared here and
            // setupListView is not reached.
            e.printStackTrace();
            setRefreshState(false);
        }
    }

    //获取保险图片 HTTP操作
    class HttpGetInsuImg extends GetItemsHttpData
    {
        @Override
        protected void onPreExecute()
        {
            setRefreshState(true);
        }

        @Override
        protected Boolean doInBackground(URL... params)
        {
            boolean res = super.doInBackground(params);
            // Runs on the background thread before the result is checked, so a failed request
            // still leaves each category holding just its placeholder.
            initDataList();
            // Server images are added only when the request succeeded and ErrorCode is 0.
            if(res && ErrorCode.intValue() == 0)
            {
                buildDataList();
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefreshState(false);
            // A completed call with a non-zero ErrorCode shows the server's ErrorInfo; a failed
            // call shows a generic message.
            if(aBoolean)
            {
                if (ErrorCode.intValue() != 0)
                {
                    ToastUtil.showToast(ActCustomerInsuQuickPic.this, ErrorInfo);
                }
            }
            else
            {
                ToastUtil.showToast(ActCustomerInsuQuickPic.this, "获取图片失败");
            }

            // A fresh adapter is bound on every outcome, so the add cells appear even when loading
            // failed.
            setupListView();
        }

        private void initDataList()
        {
            mDataList.clear();

            for(String s : mTitleTextList)
            {
                List<Map<String,Object>> tempList = new ArrayList<>();
                // This empty map is the add placeholder; the upload loop recognises it by isEmpty.
                tempList.add(new HashMap<String, Object>());
                mDataList.add(tempList);
            }
        }

        private void buildDataList()
        {
            List<Map<String,Object>> tempList = getXmlData();
            for(Map<String,Object> tempSet : tempList)
            {
                // ImageType is 1-based: "2" gives index 1, the second category. Any value outside
                // 1 to the number of categories is skipped.
                Integer num = Integer.valueOf(ComFunc.Obj2Str(tempSet.get("ImageType"))) - 1;
                if(num < 0 || num >= mDataList.size())
                    continue;

                // Server images are marked as uploaded so that HttpUploadImageAsync leaves them
                // alone.
                tempSet.put("isUpload", true);
                mDataList.get(num).add(tempSet);

                // Runs on the background thread, so any thumbnail download happens off the UI
                // thread. Its result is ignored, and the entry stays in the list either way.
                checkFileFromUrl(tempSet);
            }
        }
    }

    private void setupListView()
    {
        ListView listView = (ListView)findViewById(R.id.act_customer_insurance_quickpic_listview);
        mAdapter = new AdpListInnrGrid(ActCustomerInsuQuickPic.this, mDataTitle, mDataList);
        mAdapter.setListInnerGridListener(myTouchListener);
        listView.setAdapter(mAdapter);
    }

    private void uploadImageData()
    {
        new HttpUploadImageAsync().execute();
    }

    //上传图片 HTTP操作
    class HttpUploadImageAsync extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            setRefreshState(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefreshState(false);
            if(!aBoolean)
            {
                ToastUtil.showToast(ActCustomerInsuQuickPic.this, "上传图片失败");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean res = true;
            for (int i = 0; i <mDataList.size(); i++)
            {
                for (Map<String, Object> tempSet : mDataList.get(i))
                {
                    // The isEmpty test must come first: the placeholder has no isUpload value, and
                    // unboxing that null in the cast would throw.
                    if (tempSet.isEmpty() || (Boolean) tempSet.get("isUpload"))
                    {
                        continue;
                    }

                    // The type is the 1-based category, matching the ImageType mapping used when
                    // loading; index 2 gives "3".
                    String type = i + 1 + "";
                    PicGeneralUtil picUtil = new PicGeneralUtil(ActCustomerInsuQuickPic.this,
                            tempSet, GlobalData.getUserData("UserID"), type);
                    // The URL record is sent only after the picture upload succeeds, because &&
                    // skips the second call otherwise.
                    boolean ok = picUtil.uploadPic() && picUtil.uploadQuickPicUrl();

                    if(!ok)
                    {
                        res = false;
                        // break leaves only the current category, so later categories are still
                        // tried, but the task reports failure.
                        break;
                    }

                    // An entry is marked only after both calls succeed, so a later upload resends
                    // failed entries but not finished ones.
                    tempSet.put("isUpload", true);
                }
            }

            return res;
        }
    }

    /**
     * Finds or fetches a local thumbnail for a server entry and stores its path under Thumb_Pic.
     * It returns true when a path was already set, a file was found, or the download succeeded.
     */
    protected boolean checkFileFromUrl(Map<String, Object> dataSet)
    {
        boolean result;
        String tempPath, tempUrl;
        tempPath = ComFunc.Obj2Str(dataSet.get(Thumb_Pic));
        if(tempPath.length() != 0)
        {
            result = true;
        }
        else
        {
            tempUrl = ComFunc.Obj2Str(dataSet.get(Thumb_Url));
            String endStr = "tb.jpg";

            // Two candidate names come from the last path segment. For .../a+b.jpg, the first is
            // the text before the last '+' ("a") and the second is the text before the last '.'
            // ("a+b"), each with "tb.jpg" appended. Names built by makePhotoName contain '+',
            // which the first form splits on.
            int fPos = tempUrl.lastIndexOf("/");
            int lPos = tempUrl.lastIndexOf("+");
            String sFileName = "";
            File sFile = new File(ComSrcFunc.getPicPath(this, Thumb_Url));
            if(!sFile.exists())
            {
                // If the thumbnail folder cannot be created, nothing is looked up or downloaded.
                if(!sFile.mkdirs())
                {
                    result = false;
                    return result;
                }
            }

            //取自己拼接的结尾文件名
            if(fPos + 1 < lPos)
            {
                sFileName = ComSrcFunc.getPicPath(this, Thumb_Url) + tempUrl.substring(fPos + 1, lPos) + endStr;
            }

            //取后台图片自带的结尾文件名
            String sFileName2 = "";
            lPos = tempUrl.lastIndexOf(".");
            if(fPos + 1 < lPos)
            {
                sFileName2 = ComSrcFunc.getPicPath(this, Thumb_Url) + tempUrl.substring(fPos + 1, lPos) + endStr;
            }

            File tempFile, tempFile2;
            tempFile = new File(sFileName);
            tempFile2 = new File(sFileName2);
            // Existing files are reused, the first name before the second, before any network
            // access.
            if(tempFile.exists())
            {
                dataSet.put(Thumb_Pic, sFileName);
                result = true;
                return result;
            }
            else if(tempFile2.exists())
            {//判断自带结尾文件名的图片是否存在
                dataSet.put(Thumb_Pic, sFileName2);
                result = true;
                return result;
            }

            try
            {
                //下载图片文件
                result = DownloadPicUtil.saveFileFromUrl(tempUrl, sFileName2);
                if (result)
                    dataSet.put(Thumb_Pic, sFileName2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    public void takeCamera()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {//是否有SD卡
            // The camera writes the full-size picture to a shared temp.jpg. Each capture
            // overwrites it, and finishTakeCamera reads it back.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = new File(ComSrcFunc.getPicPath(this, null) + "temp.jpg");
            if(!photoFile.exists())
            {
                try
                {
                    if (!photoFile.createNewFile())
                    {
                        ToastUtil.showToast(this, "内存卡不存在");
                        return;
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, TAKE_CAMERA);
            return;
        }
        ToastUtil.showToast(this, "内存卡不存在");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == TAKE_CAMERA)
            {
                // Index 0 is the placeholder, so size − 1 counts the existing photos: with two
                // photos, num is 2 and the name ends in "0002".
                List<Map<String,Object>> singleData = mDataList.get((int)mActiveId);
                int num = singleData.size() - 1;
                if(!finishTakeCamera(singleData, String.format("%04d", num)))
                    ToastUtil.showToast(this, "选择图片文件出错");
            }
            else if(requestCode == VIEW_CAMERA)
            {
                // The list's contents are cleared and refilled from the list the viewer left in
                // ObjCache; then the cache entry is freed and a new adapter is bound.
                mDataList.get((int)mActiveId).clear();
                mDataList.get((int)mActiveId).addAll(
                        (List<Map<String,Object>>)ObjCache.getInstance().loadObject());
                ObjCache.getInstance().freeObject();
                setupListView();
            }
        }
    }

    protected boolean finishTakeCamera(List<Map<String,Object>> dataList, String num)
    {
        boolean result = false;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        String sFileName = ComSrcFunc.getPicPath(ActCustomerInsuQuickPic.this, null) + "temp.jpg";

        // The first pass reads only the dimensions. A portrait shot swaps the target to 600×800,
        // so the long side is measured against 800.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sFileName, opt);
        int pwidth = 800;
        int pheight = 600;
        if(opt.outWidth < opt.outHeight)
        {
            pwidth = 600;
            pheight = 800;
        }
        InputStream is;
        try
        {
            is = new FileInputStream(sFileName);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return result;
        }

        opt.inJustDecodeBounds = false;
        // The full decode reads from the stream opened above, using the power-of-two factor from
        // computeScale.
        opt.inSampleSize = computeScale(opt, pwidth, pheight);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try
        {
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // A failed decode adds no entry and returns false, which onActivityResult reports with a
        // toast.
        if(bitmap != null)
        {
            // ScalePicture keeps the decoded bitmap as shared state, and updateImageList then sets
            // the size and calls transPhoto on it, so these steps must stay in this order.
            ScalePicture.getInstance().setDealBmp(bitmap);
            updateImageList(dataList, num, pwidth, pheight);
            result = true;
        }

        return result;
    }

    //刷新图片 界面操作
    protected void updateImageList(List<Map<String,Object>> dataList, String num, int width, int height)
    {
        String photoName = makePhotoName(num);
        ScalePicture.getInstance().setPicSize(width, height);
        ScalePicture.getInstance().transPhoto(
                photoName,
                ComSrcFunc.getPicPath(ActCustomerInsuQuickPic.this, null),
                getResources());
        // The entry's paths are built from the same photoName passed to transPhoto, under the
        // Thumb and Image folders. isUpload is false, so the next upload sends the entry.
        makePhotoDataSet(dataList, photoName);

        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    //整理图片数据
    private Map<String, Object> makePhotoDataSet(List<Map<String,Object>> dataList, String photo)
    {
        Map<String, Object> dataSet = new HashMap<>();
        dataSet.put(Thumb_Pic, ComSrcFunc.getPicPath(this, Thumb_Url) + photo + ".jpg");
        dataSet.put(Image_Pic, ComSrcFunc.getPicPath(this, Image_Url) + photo + ".jpg");
        dataSet.put("isUpload", false);

        dataList.add(dataSet);
        return dataSet;
    }

    //图片名
    private String makePhotoName(String num)
    {
        // A fixed locale keeps the timestamp format independent of the device setting.
        SimpleDateFormat tempt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String sTime = tempt.format(new Date());

        // The name is phone + '+' + yyyyMMddHHmmss + '+' + the four-digit sequence; the '+'
        // separators are what checkFileFromUrl splits on.
        return GlobalData.getUserData("Tel") + "+" + sTime + "+" + num;
    }

    //获取缩放比例
    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight)
    {
        // Returns the largest power of two that still leaves both sides strictly larger than the
        // target. A zero target, or an image already within the target, gives 1.
        int inSampleSize = 1;
        if (viewWidth == 0 || viewHeight== 0)
            return inSampleSize;

        int bitWidth = options.outWidth;
        int bitHeight = options.outHeight;

        // For a 3264×2448 photo against 800×600: halving gives 1632×1224 and quartering gives
        // 816×612, both still larger, while dividing by eight gives 408×306, which is not. The
        // result is 4, and the decode yields 816×612.
        while (true) {
            if (((double) bitWidth / (inSampleSize * 2)) > (double) viewWidth
                    && ((double) bitHeight / (inSampleSize * 2)) > (double) viewHeight) {
                inSampleSize *= 2;
            } else {
                break;
            }
        }

        return inSampleSize;
    }

    private void setRefreshState(boolean state)
    {
        mAsyncFlg = state;
        if(mSwipeView != null)
        {
            mSwipeView.setRefreshing(state);
        }
    }

    //返回上一界面
    private void backPrev()
    {
        ComActFun.backAct4Res(this, RESULT_CANCELED, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press returns RESULT_CANCELED through backPrev; auto-repeats fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {//关闭当前Activity
            backPrev();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
