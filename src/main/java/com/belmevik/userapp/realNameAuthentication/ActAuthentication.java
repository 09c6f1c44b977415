/*
 * Hosts the real-name verification screen. It reads a state code from the launching intent, puts a
 * title bar and one of two body fragments into the layout, and drives a shared bottom button whose
 * action the current fragment supplies through the listener field. State 0 shows the input form,
 * and states 1, 2 and 3 show the read-only status view; the button is visible only for 0 and 3.
 * The activity also receives camera and gallery results and hands the bitmap to whichever callback
 * a fragment last registered with setCameraResultUri.
 */
package com.belmevik.userapp.realNameAuthentication;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

/**
 * 实名认证页面
 */

public class ActAuthentication extends BaseActivity {
    private RelativeLayout mBottomRlay;
    private TextView mBottomTv;
    /**
     * Set by the body fragments, not here; the bottom button does nothing while it is null.
     */
    protected SimpleFuncListener listener;
    /**
     * Verification state code: 0 not verified, 1 under review, 2 verified, 3 failed. The status
     * fragment reads it directly to pick its label.
     */
    protected int mRealNameAuthState;
    /**
     * Single callback slot for picture results. Each new registration replaces the previous one,
     * and results that arrive while it is null are dropped.
     */
    private SimlpeCameraResult mSimlpeCameCameraResult = null;
    /**
     * Request codes passed to the camera and gallery launches and matched in onActivityResult, so
     * the two must differ.
     */
    public static final int TAKE_CAMERA = 0x110;
    public static final int VIEW_PIC = 0x111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_real_name_authentication);
        // Must run before switchBodyType so the intent's state is used. initView must also precede
        // switchBodyType, because that method touches the bottom views.
        recvData();
        initView();
        setupTitle("实名认证");
        switchBodyType(mRealNameAuthState);
        initListener();

    }

    private void initListener() {
        mBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.run();
            }
        });
    }

    private void initView() {
        mBottomRlay = (RelativeLayout) findViewById(R.id.act_real_name_auth_bottom_rlay);
        mBottomTv = (TextView) findViewById(R.id.act_real_name_auth_tv);
    }

    /**
     * Replaces the body fragment for the given state and sets up the button; a code outside 0 to 3
     * changes nothing but the stored state. It is called again with 0 when a failed user chooses
     * to reapply.
     */
    protected void switchBodyType(int state) {
        mRealNameAuthState = state;
        switch (mRealNameAuthState) {
            case 0:// 未认证
                setupBottomVisible(true);
                setupBottomActive(true, "申请认证");
                FragRealNameUnAuth unAuth = new FragRealNameUnAuth();
                ComFunc.setupFragment(this, R.id.act_real_name_auth_body, unAuth);
                break;

            case 1:// 审核中
                setupBottomVisible(false);
                FragRealNameAuth realNameAuth = new FragRealNameAuth();
                ComFunc.setupFragment(this, R.id.act_real_name_auth_body, realNameAuth);
                break;

            case 2:// 成功
                setupBottomVisible(false);
                FragRealNameAuth mFrag = new FragRealNameAuth();
                ComFunc.setupFragment(this, R.id.act_real_name_auth_body, mFrag);
                break;

            case 3:// 失败
                setupBottomVisible(true);
                setupBottomActive(true, "重新认证");
                FragRealNameAuth backFrage = new FragRealNameAuth();
                ComFunc.setupFragment(this, R.id.act_real_name_auth_body, backFrage);
                break;

            default:
                break;
        }
    }

    private void setupBottomVisible(boolean flag) {
        mBottomRlay.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or empty txt keeps the current label and colour and only toggles whether the button
     * is enabled, which is how the upload task greys it out while busy.
     */
    protected void setupBottomActive(boolean flag, String txt) {
        if (!TextUtils.isEmpty(txt)) {
            mBottomTv.setText(txt);
            mBottomTv.setTextColor(getResources().getColor(R.color.color_white));
        }

        mBottomTv.setEnabled(flag);
    }

    private void recvData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives 0, and with no extras at all the field keeps its int default of
            // 0, so the form is shown.
            mRealNameAuthState = bundle.getInt("state", 0);
        }
    }

    private void setupTitle(String title) {
        FragTitle mFrag = FragTitle.newInstance(title);
        mFrag.setLeft(true, null, R.drawable.nav_back);
        mFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActAuthentication.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_real_name_auth_title, mFrag);
    }

    public void setCameraResultUri(SimlpeCameraResult cameResult) {
        mSimlpeCameCameraResult = cameResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored, and nothing is processed unless external storage is
        // mounted.
        if (resultCode == Activity.RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.i("TAG", "SD card is not avaiable/writeable right now.");
                return;
            }
            Bitmap dealBmp;
            switch (requestCode) {
                case TAKE_CAMERA:
                    // Camera path: the picture is read from temp.jpg in the directory that
                    // getPicPath returns for a null subfolder.
                    String strPath = ComSrcFunc.getPicPath(ActAuthentication.this, null);
                    String picPath = strPath + "temp.jpg";
                    dealBmp = ImageFunc.makeDealBmp(picPath);
                    if (dealBmp != null && mSimlpeCameCameraResult != null) {
                        mSimlpeCameCameraResult.sendCameraResultUri(dealBmp);
                    }
                    break;
                case VIEW_PIC:
                    if (data != null) {
                        Uri uri = data.getData();
                        // Gallery path: a content URI is decoded through the content resolver.
                        // Without a URI the bitmap is taken from the "data" extra, and with
                        // neither the method returns.
                        if (uri == null) {
                            Bundle bundle = data.getExtras();
                            if (bundle == null) {
                                return;
                            }
                            dealBmp = (Bitmap) bundle.get("data");
                        } else {
                            ContentResolver mCr = this.getContentResolver();
                            dealBmp = ImageFunc.makeDealBmp(mCr, uri);
                        }

                        if (dealBmp != null && mSimlpeCameCameraResult != null) {
                            mSimlpeCameCameraResult.sendCameraResultUri(dealBmp);
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        ComActFun.backAct4Flag(this);
    }

    public interface SimlpeCameraResult {
        public void sendCameraResultUri(Bitmap dealBmp);
    }
}
