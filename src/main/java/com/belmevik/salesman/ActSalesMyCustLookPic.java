/*
 * Shows a full-screen image viewer over a list of image paths passed in the intent. It starts at a
 * given index and moves one image per horizontal swipe. onCreate reads the extras first, because
 * the title and every download index into that list. Each swipe changes mNowImage, sets slide
 * animations and calls downloadImageData, whose completion callback puts the bitmap into the
 * switcher and refreshes the "n/total" title.
 */
package com.belmevik.salesman;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.List;

public class ActSalesMyCustLookPic extends BaseActivity implements ViewSwitcher.ViewFactory, View.OnTouchListener {
    FragTitle mTitleFrag = null;
    /**
     * Image paths from the "list" extra; the code below needs it non-null and holding the index in
     * mNowImage.
     */
    List<String> tempDatalist = null;
    int mNowImage = 0;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP x to measure a swipe.
     */
    float downX = 0;
    private SwipeRefreshLayout mSwipeview;
    private ImageSwitcher mImgSwitcher;//图片切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_my_cust_look_pic);
        recvIntent();
        setupSwipeView();
        setupTitleFrag();
        setupImgView();
    }

    private void recvIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            tempDatalist = (List<String>) bundle.getSerializable("list");
            mNowImage = bundle.getInt("id", 0);
        }
    }

    private void setupSwipeView() {
        mSwipeview = (SwipeRefreshLayout) findViewById(R.id.act_sales_my_cust_look_pic_swipeview);
        // Disabled so a pull gesture does nothing; its spinner is driven only by setRefreshing
        // around downloads.
        mSwipeview.setEnabled(false);
        mSwipeview.post(new Runnable() {
            @Override
            public void run() {
                //异步解析图片
                downloadImageData(ComFunc.Obj2Str(tempDatalist.get(mNowImage)));
            }
        });
    }

    //生成Title
    private void setupTitleFrag() {
        // The title shows a one-based position: index 2 in a list of 5 gives "3/5".
        mTitleFrag = FragTitle.newInstance((mNowImage + 1) + "/" + tempDatalist.size());
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            public void run() {
                ActSalesMyCustLookPic.this.finish();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_my_cust_look_pic_flay_title, mTitleFrag);
    }

    private void downloadImageData(final String path) {
        //下载图片
        mSwipeview.setRefreshing(true);
        // The spinner turned on above is cleared only in this completion callback, which also
        // shows the bitmap and sets the title for the current mNowImage.
        HttpDownLoadPic.downLoadLogo(this, path, "Image", new OnDownLoadFin() {
            //下载完成回调
            @Override
            public void run(Bitmap resBmp) {
                mSwipeview.setRefreshing(false);
                Drawable drawable = new BitmapDrawable(resBmp);
                mImgSwitcher.setImageDrawable(drawable);

                mTitleFrag.setTitleText((mNowImage + 1) + "/" + tempDatalist.size());
            }
        });
    }

    private void setupImgView() {
        mImgSwitcher = (ImageSwitcher) this.findViewById(R.id.act_sales_my_cust_look_pic_img);
        if (mImgSwitcher != null) {
            mImgSwitcher.setOnTouchListener(this);
            // setFactory makes the switcher call makeView to build its child views, so it has to
            // come before any setImageDrawable.
            mImgSwitcher.setFactory(this);
            //异步解析图片
            downloadImageData(ComFunc.Obj2Str(tempDatalist.get(mNowImage)));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                swichImageView(event.getX() - downX);
                break;
            default:
                break;
        }

        // Returning true consumes ACTION_DOWN, so the ACTION_UP of the same gesture still reaches
        // this listener.
        return true;
    }

    private void swichImageView(float offset) {
        // The offset is the up x minus the down x, in pixels: down at 500 and up at 750 gives 250,
        // a rightward swipe to the previous image. Offsets from -200 to 200 change nothing.
        if (offset > 200) {
            //尽头就不处理了
            if (mNowImage == 0) {
                mNowImage = 0;
            } else {
                mNowImage -= 1;
                mImgSwitcher.setInAnimation(AnimationUtils.loadAnimation(ActSalesMyCustLookPic.this.getApplication(),
                        R.anim.in_from_left));
                mImgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(ActSalesMyCustLookPic.this.getApplication(),
                        R.anim.out_to_right));
                //异步解析图片
                downloadImageData(ComFunc.Obj2Str(tempDatalist.get(mNowImage)));
            }

        } else if (offset < -200) {
            //尽头就不处理了
            if (mNowImage == (tempDatalist.size() - 1)) {
                mNowImage = tempDatalist.size() - 1;
            } else {
                mNowImage += 1;
                mImgSwitcher.setInAnimation(AnimationUtils.loadAnimation(ActSalesMyCustLookPic.this.getApplication(),
                        R.anim.in_from_right));
                mImgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(ActSalesMyCustLookPic.this.getApplication(),
                        R.anim.out_to_left));
                //异步解析图片
                downloadImageData(ComFunc.Obj2Str(tempDatalist.get(mNowImage)));
            }

        }
    }

    @Override
    public View makeView() {
        // Each child view has a transparent background, is stretched by FIT_XY, fills the width
        // and is centered.
        ImageView i = new ImageView(this);
        i.setBackgroundColor(0x00000000);
        i.setScaleType(ImageView.ScaleType.FIT_XY);
        i.setAdjustViewBounds(true);

        i.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return i;
    }
}
