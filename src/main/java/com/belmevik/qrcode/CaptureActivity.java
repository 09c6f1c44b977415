/*
 * Scans a QR code from the live camera preview or from an image picked in the gallery, and decodes
 * both with ZXing's MultiFormatReader. The camera opens once the preview surface exists and the
 * camera permission is held. Frames are asked for one at a time through a one-shot preview
 * callback. Each frame either yields text or schedules the next request through mRequestFrame on
 * mHandler. Both paths end in the private decode, which returns null when nothing is found.
 * surfaceDestroyed cancels pending requests and releases the camera, so the camera lives no longer
 * than the surface.
 */
package com.belmevik.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.PermissionUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 扫一扫：相机预览逐帧识别，或从相册选图识别。识别出的文本交给 QRcodeAnalysis.run，
 * 由它打开对应页面（并关闭本页）；不接受的码会提示并继续扫描。
 * Extra "ACT_QCID" is the loginType handed to QRcodeAnalysis (-1 when missing).
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Each request code is matched in its own callback: REQ_ALBUM in onActivityResult and
     * REQ_CAMERA_PERMISSION in onRequestPermissionsResult.
     */
    private static final int REQ_ALBUM = 1;
    private static final int REQ_CAMERA_PERMISSION = 2;

    /**
     * Stays -1 when the intent has no extras; it is passed unchanged to every QRcodeAnalysis.run
     * call.
     */
    int mLoginType = -1;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onRequestPermissionsResult checks it,
     * so a grant that arrives after the surface is gone opens no camera.
     */
    SurfaceHolder mHolder;
    /**
     * Null whenever no camera is open; every use is guarded, so an mRequestFrame that fires after
     * surfaceDestroyed does nothing.
     */
    Camera mCamera;
    /**
     * Built during activity construction on the main thread, so delayed frame requests run on that
     * thread.
     */
    Handler mHandler = new Handler();

    /**
     * Asks for the next preview frame; one frame is decoded at a time.
     */
    Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(CaptureActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mLoginType = bundle.getInt("ACT_QCID", -1);
        }
        setFragTitle();
        ((SurfaceView) findViewById(R.id.act_capture_surface)).getHolder().addCallback(this);
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("扫一扫");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true, "相册", null);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(CaptureActivity.this);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQ_ALBUM);
            }
        });
        ComFunc.setupFragment(this, R.id.act_capture_flay_title, tempFrag);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // Without the permission, the camera opens later from onRequestPermissionsResult, and the
        // preview stays blank until then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        // Pending delayed frame requests are dropped before the camera goes away.
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            // The callback is unhooked before stopPreview and release, and mCamera is nulled, so
            // any later mRequestFrame is a no-op.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other case (another request code, a denial, or a surface already destroyed) goes to
        // the base class, so a denial leaves the preview dark while the gallery still works.
        if (requestCode == REQ_CAMERA_PERMISSION && PermissionUtil.verifyPermissions(grantResults) && mHolder != null) {
            openCamera();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openCamera() {
        try {
            mCamera = Camera.open();
            // This rotates only the on-screen preview for portrait; the byte data passed to
            // onPreviewFrame keeps the sensor orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            // Arms only the first frame; each later frame is armed by mRequestFrame.
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // Camera.open returns null or throws when there is no usable back camera.
            mCamera = null;
            ToastUtil.showToast(this, "无法打开相机，可从相册选择二维码图片");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame so the YUV buffer is read at its real size; the
        // crop covers the whole frame from (0,0) with no horizontal flip.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        // A code QRcodeAnalysis rejects has already shown a toast; the wait keeps it from
        // repeating at frame rate.
        if (text == null || !QRcodeAnalysis.run(this, text, mLoginType)) {
            // Example: when no code is found, the next frame is asked for after 200 ms; when a
            // code is found but run returns false, the wait is 2000 ms. When run accepts the code,
            // nothing is re-armed.
            mHandler.postDelayed(mRequestFrame, text == null ? 200 : 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick, and a result without an image Uri.
        if (requestCode != REQ_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(data.getData());
            // decodeStream returns null for data it can't read as an image, which leaves text
            // null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                text = decode(bitmap);
            }
        } catch (FileNotFoundException e) {
            // If the Uri can't be opened, the code falls through to the "not found" toast below.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (text == null) {
            ToastUtil.showToast(this, "未识别到二维码");
        } else {
            // Unlike the camera path, a gallery image is passed to run once and the result is not
            // checked, so nothing retries.
            QRcodeAnalysis.run(this, text, mLoginType);
        }
    }

    /**
     * 识别图片中的二维码，没有时返回 null
     */
    public static String decode(Bitmap bitmap) {
        // Copies every ARGB pixel row by row with stride = width; for example, a 400x300 image
        // needs 120000 ints, and photos are decoded at full size.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private static String decode(LuminanceSource source) {
        try {
            // HybridBinarizer turns luminance into black and white, and MultiFormatReader without
            // hints tries every format it supports, so other barcode types can also return text.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
