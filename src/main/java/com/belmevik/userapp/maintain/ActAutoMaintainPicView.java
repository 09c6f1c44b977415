/*
 * Shows a swipeable gallery of maintenance photos taken from a list held in ObjCache, downloading
 * each image only when it is shown, and optionally lets the user delete the current one. onCreate
 * reads the start index and edit flag from the intent, copies the cached list, builds the title
 * bar and posts the first load. Horizontal swipes move mNowImage, and downloadPic's callback
 * stores the local file path, sets the drawable and writes an "n/total" title. Deleting removes an
 * entry locally, or first through a server request, and leaving the screen saves the list back to
 * ObjCache. mAsyncFlg blocks swipes and deletes while that request is running.
 */
package com.belmevik.userapp.maintain;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActAutoMaintainPicView extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener {

    FragTitle       mTitleFrag = null;
    ImageSwitcher   mImageSwitcher = null;
    /**
     * Each map supplies "ImageUrl" for download, gains "ImagePic" (local file path) once
     * downloaded, and may carry "InfoID" used for server deletion.
     */
    LinkedList<Map<String,Object>> mDataList = new LinkedList<>();
    SwipeRefreshLayout mSwipeView = null;

    /**
     * Set in HttpDeleteAsync.onPreExecute and cleared in onPostExecute, so swipes and deletes are
     * ignored while a delete request is running.
     */
    boolean mAsyncFlg = false;
    /**
     * Index into mDataList of the shown image; in edit mode swiping never goes below 1, so entry 0
     * is not reached by swiping.
     */
    int     mNowImage = 0;
    String  mTitleStr = "";
    Boolean mEditEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general_pic_view);
        recvIntentData();
        setupTitleFrag();
        setupImageView();
        setupSwipeView();
    }

    private void recvIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            // Falls back to index 1 when the extra is missing.
            mNowImage = bundle.getInt("ACT_NUM",1);
            mEditEnable = bundle.getBoolean("ENABLE",false);
        }
        // Unchecked cast: loadObject must return a List of maps, or this line throws.
        mDataList.addAll((List<Map<String,Object>>)ObjCache.getInstance().loadObject());
    }

    private void setupTitleFrag() {
        mTitleFrag = FragTitle.newInstance("");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        // The delete button exists only in edit mode, and deletePic runs only after the user
        // confirms the dialog.
        if(mEditEnable){
            mTitleFrag.setRight(true,null,R.drawable.ic_delete);
            mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
                @Override
                public void run() {
                    ComFunc.showTxtSelDlg(ActAutoMaintainPicView.this,"提示",
                            "确定删除保养照片？","取消","确定",new SimpleFuncListener(){
                                @Override
                                public void run() {
                                    deletePic();
                                }
                            });
                }
            });
        }
        ComFunc.setupFragment(this, R.id.act_general_pic_view_flay_title,mTitleFrag);
    }

    private void setupImageView(){
        mImageSwitcher = (ImageSwitcher)findViewById(R.id.act_general_pic_view_switcher);
        if(mImageSwitcher!=null) {
            // The factory must be set before any setImageDrawable call, because the switcher
            // builds its child views through makeView.
            mImageSwitcher.setFactory(this);
            mImageSwitcher.setOnTouchListener(this);
        }
    }

    private void setupSwipeView() {
        mSwipeView = (SwipeRefreshLayout)findViewById(R.id.act_general_pic_view_swipe);
        // The layout serves only as a busy spinner, so pull-to-refresh is disabled until
        // setSwipeState turns it on.
        mSwipeView.setEnabled(false);
        // Posting defers the first load until after onCreate, so the switcher and title fragment
        // are in place when the callback updates them.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                switchImage();
            }
        });
    }

    /**
     * X position of the last ACTION_DOWN, compared with ACTION_UP to measure the horizontal drag.
     */
    float downX = 0.0f;
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                swichImageView(motionEvent.getX() - downX);
                break;
        }
        // Consuming every event is what makes the matching ACTION_UP arrive here.
        return true;
    }

    /**
     * direction is up-X minus down-X; a drag from 500 to 250 gives -250 and shows the next image,
     * while drags within ±200 pixels do nothing.
     */
    private void swichImageView(float direction) {

        if(!mAsyncFlg) {
            if (direction > 200) {
                mNowImage--;
                // In edit mode the lowest reachable index is 1 instead of 0.
                int frontPos = mEditEnable ? 1 : 0;
                if (mNowImage < frontPos) {
                    // At either edge the index is clamped back and no reload happens.
                    mNowImage = frontPos;
                    return;
                }
                else {
                    mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.in_from_left));
                    mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.out_to_right));
                }
                switchImage();
            }
            else if (direction < -200) {
                mNowImage++;
                if (mNowImage >= mDataList.size()) {
                    mNowImage = mDataList.size() - 1;
                    return;
                }
                else {
                    mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.in_from_right));
                    mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.out_to_left));
                }
                switchImage();
            }
        }
    }

    private void switchImage(){
        downloadPic(mNowImage);
    }

    /**
     * Path returned by downLoadLogo; the callback stores it into the item only when the download
     * succeeded.
     */
    String  downPic = "";
    private void downloadPic(int pos){
        mNowImage = pos;
        // No load is attempted when the index equals the list size.
        if(mNowImage != mDataList.size()) {
            downPic = HttpDownLoadPic.downLoadLogo(this, ComFunc.Obj2Str(mDataList.get(mNowImage).get("ImageUrl")),
                    "Image", new SimpleStateListener() {
                        @Override
                        public void run(boolean state) {
                            // On failure the item keeps any earlier "ImagePic", which is what gets
                            // displayed.
                            if(state) {
                                mDataList.get(mNowImage).put("ImagePic",downPic);
                            }
                            // The callback reads mNowImage when it fires, not the pos passed in.
                            Drawable picBD = BitmapDrawable.createFromPath(ComFunc.Obj2Str(mDataList.get(mNowImage).get("ImagePic")));
                            mImageSwitcher.setImageDrawable(picBD);
                            if(mEditEnable){
                                // Edit mode leaves entry 0 out of the count, so with 4 entries at
                                // index 2 it shows "2/3"; otherwise 3 entries at index 0 show
                                // "1/3".
                                mTitleStr = mNowImage + "/" + (mDataList.size()-1);
                            }
                            else {
                                mTitleStr = (mNowImage+1) + "/" + mDataList.size();
                            }
                            mTitleFrag.setTitleText(mTitleStr);
                        }
                    });
        }
    }

    /**
     * Enabling the layout and showing its spinner always happen together.
     */
    private void setSwipeState(boolean state) {
        mSwipeView.setEnabled(state);
        mSwipeView.setRefreshing(state);
    }

    private void deletePic() {
        if(!mAsyncFlg) {
            String imgID = ComFunc.Obj2Str(mDataList.get(mNowImage).get("InfoID"));
            // An entry with an empty InfoID is removed only locally; otherwise the server is asked
            // to delete it first.
            if (imgID.isEmpty()){
                updateDeleteImg();
            }
            else {
                Map<String, String> postSet = new HashMap<>();
                postSet.put("InfoID", imgID);

                HttpDeleteAsync deleteAsync = new HttpDeleteAsync();
                deleteAsync.setPostData("oalapp_DelByImage", postSet);
                try {
                    deleteAsync.execute(new URL(GlobalData.linkApiUrl() + "BaoYang/API"));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // No request runs here, so the busy flag and spinner are reset directly.
                    mAsyncFlg = false;
                    setSwipeState(false);
                }
            }
        }
    }

    /**
     * Result handling: false means the request failed, true with a nonzero inherited ErrorCode
     * shows the server's ErrorInfo, and ErrorCode 0 removes the entry locally.
     */
    class HttpDeleteAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            mAsyncFlg = true;
            setSwipeState(true);
        }
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mAsyncFlg = false;
            setSwipeState(false);
            if (aBoolean) {
                if (ErrorCode.intValue() == 0) {
                    updateDeleteImg();
                }
                else {
                    ToastUtil.showToast(ActAutoMaintainPicView.this,ErrorInfo);
                }
            }
            else {
                ToastUtil.showToast(ActAutoMaintainPicView.this,"删除图片失败");
            }
        }
    }

    private void updateDeleteImg() {
        mDataList.remove(mDataList.get(mNowImage));
        // When the last entry was removed the index steps back, e.g. size 3 at index 2 leaves size
        // 2 at index 1.
        if(mNowImage>=mDataList.size()){
            mNowImage --;
        }
        // Deleting only exists in edit mode, where entry 0 is skipped, so reaching index 0 means
        // no photos remain and the screen closes: size 2 at index 1 becomes size 1, index 0.
        if(mNowImage==0){
            backPrev();
        }
        else {
            switchImage();
        }
    }

    @Override
    public View makeView() {
        ImageView imgView = new ImageView(this);
        imgView.setBackgroundColor(0x00000000);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setAdjustViewBounds(true);
        imgView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT
                , Gravity.CENTER));
        return imgView;
    }

    private void backPrev() {
        // The possibly shortened list goes back into ObjCache before returning RESULT_OK, so the
        // caller sees the deletions.
        ObjCache.getInstance().saveObjecet(mDataList);
        ComActFun.backAct4Res(ActAutoMaintainPicView.this,RESULT_OK,null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Only the first back press saves and returns; repeated key events fall through to the
            // default handling.
            if (event.getRepeatCount() != 0){
                return(super.onKeyDown(keyCode,event));
            }
            backPrev();
            return true;
        } else {
            return(super.onKeyDown(keyCode,event));
        }
    }

}
