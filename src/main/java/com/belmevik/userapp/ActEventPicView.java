/*
 * A full-size viewer for case photos that switches images with horizontal swipes. It takes the
 * list saved by the thumbnail screen from ObjCache and starts at the index passed as Id. For the
 * current index it shows the stored Image file if there is one. Otherwise it downloads PictureURL,
 * records the result under Image, and then shows it. Swipes are ignored while a download runs, so
 * the index cannot change before the listener writes its result.
 */
package com.belmevik.userapp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActEventPicView extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener {

    SwipeRefreshLayout mSwipeView = null;

    ImageSwitcher mImageSwitcher = null;

    //实现Intent传递的变量
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Index of the shown photo in mDataList. swichImageView wraps it around so it stays within 0
     * to size minus 1.
     */
    int mActiveId = 0;

    //载入标志
    boolean mAsyncFlg = false;
    /**
     * Value returned by the running download. It is written as Image when the listener reports
     * success.
     */
    String mImageStr = "";

    /**
     * X position of the last ACTION_DOWN, used to measure the swipe on ACTION_UP.
     */
    float downX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_pic_view);

        recvIntentData();
        setupTitleFrag();
        setupBaseView();
    }


    private void recvIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mActiveId = b.getInt("Id", 0);
        }
        // The list must be saved to ObjCache before this screen starts. The later
        // mDataList.get(mActiveId) needs the list to be non-empty and Id to be in range.
        mDataList = (List<Map<String, Object>>) ObjCache.getInstance().loadObject();
    }


    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("事故照片");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActEventPicView.this, Activity.RESULT_OK, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_event_pic_view_flay_title, tempFrag);
    }

    private void setupBaseView() {
        TextView textView = (TextView) findViewById(R.id.act_event_pic_view_tv_desc);
        textView.setText("左右滑动切换图片");

        mImageSwitcher = (ImageSwitcher) findViewById(R.id.act_event_pic_view_imgswitcher);
        // The switcher builds its two child views through makeView, so the factory must be set
        // before any image is shown.
        mImageSwitcher.setFactory(this);
        mImageSwitcher.setOnTouchListener(this);

        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_event_pic_view_swipe);
        mSwipeView.setEnabled(false);
        // The first image loads after onCreate has finished, through the UI thread's queue.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                checkImg();
            }
        });
    }

    private void checkImg() {
        // A stored Image means the full picture was already downloaded, so revisiting that index
        // skips the network.
        if (!ComFunc.Obj2Str(mDataList.get(mActiveId).get("Image")).isEmpty()) {
            setImgSwitcher();
        } else {
            mSwipeView.setRefreshing(true);
            mAsyncFlg = true;
            mImageStr = HttpDownLoadPic.downLoadLogo(this
                    , ComFunc.Obj2Str(mDataList.get(mActiveId).get("PictureURL"))
                    , "Image"
                    , new SimpleStateListener() {
                        @Override
                        public void run(boolean state) {
                            mSwipeView.setRefreshing(false);
                            mAsyncFlg = false;
                            // Stores the result under the index that started the download. A
                            // failure stores an empty string, so the next visit retries.
                            mDataList.get(mActiveId).put("Image", state ? mImageStr : "");

                            setImgSwitcher();
                        }
                    });

        }
    }

    private void setImgSwitcher() {
        // Image holds a file path, which is decoded here on the UI thread.
        Drawable picBD = BitmapDrawable.createFromPath(ComFunc.Obj2Str(mDataList.get(mActiveId).get("Image")));
        mImageSwitcher.setImageDrawable(picBD);
    }

    @Override
    public View makeView() {
        ImageView imgView = new ImageView(this);
        // Gives each switcher child a transparent background.
        imgView.setBackgroundColor(0);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgView.setLayoutParams(new ImageSwitcher.LayoutParams(
                ImageSwitcher.LayoutParams.MATCH_PARENT,
                ImageSwitcher.LayoutParams.MATCH_PARENT));

        return imgView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float lastX = event.getX();
                swichImageView(lastX - downX);
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is needed to receive the matching ACTION_UP.
        return true;
    }

    private void swichImageView(float offset) {
        if (mAsyncFlg) {
            return;
        }
        // Offsets within 200 pixels either way change nothing. A swipe right shows the previous
        // photo and a swipe left the next, wrapping at both ends: with 3 photos, right from 0
        // gives 2 and left from 2 gives 0.
        if (offset > 200) {
            mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.in_from_left));
            mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.out_to_right));
            mActiveId--;
            if (mActiveId < 0) {
                mActiveId = mDataList.size() - 1;
            }
        } else if (offset < -200) {
            mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.in_from_right));
            mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.out_to_left));
            mActiveId++;
            if (mActiveId >= mDataList.size()) {
                mActiveId = 0;
            }
        } else {
            return;
        }

        checkImg();
    }
}
