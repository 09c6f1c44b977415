/*
 * Starts camera capture or gallery picking through activity results, then loads the chosen image
 * as a downsampled bitmap. A bounds-only pass picks a power-of-two sample size aimed at roughly
 * 800 by 600, and a second pass on a freshly opened stream decodes at that size. Portrait results
 * are then turned 90 degrees into landscape. Both makeDealBmp overloads, for a file path or a
 * ContentResolver URI, share getBitmapRate, getDesBitmap, computeScale and RotatePhoto, and return
 * null when opening throws FileNotFoundException or decoding fails.
 */
package com.belmevik.comlib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageFunc {
    public static void takeCamera(Activity activity, int resCode) {
        // Capture needs external storage mounted, because the camera app is told to write into a
        // file there; otherwise only a toast is shown and no activity starts.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The same temp.jpg under the picture path is reused for every capture, so a new
            // capture is written over the previous one.
            File photofile = new File(ComSrcFunc.getPicPath(activity, null) + "temp.jpg");
            if (!(photofile.exists())) {
                try {
                    // createNewFile returning false and an IOException both mean the file could
                    // not be made; either case shows the same toast and returns before the camera
                    // is launched.
                    if (!photofile.createNewFile()) {
                        ToastUtil.showToast(activity, "内存卡不存在");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(activity, "内存卡不存在");
                    return;
                }
            }
            // EXTRA_OUTPUT makes the camera save the full-size photo into temp.jpg rather than
            // return it in the result, so the caller reads that file once onActivityResult arrives
            // with resCode.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photofile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivityForResult(intent, resCode);
        } else {
            ToastUtil.showToast(activity, "内存卡不存在");
        }
    }

    public static void pickPictrue(Activity activity, int resCode) {
        // Opens the system content picker limited to openable JPEG content; the pick comes back
        // through onActivityResult under resCode, and a content URI from it can be decoded with
        // the ContentResolver overload of makeDealBmp.
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/jpeg");
        getImage.putExtra("return-data", true);
        activity.startActivityForResult(getImage, resCode);
    }

    /**
     * Two streams are opened on the same path because the bounds-only pass consumes the first one:
     * it yields the sample size, and the second stream is decoded at that size.
     */
    public static Bitmap makeDealBmp(String picPath) {
        Bitmap desBmp = null;
        InputStream inputRate;
        try {
            inputRate = new FileInputStream(picPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return desBmp;
        }
        int rate = getBitmapRate(inputRate);

        try {
            inputRate.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream is;
        try {
            is = new FileInputStream(picPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return desBmp;
        }
        desBmp = getDesBitmap(is, rate);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return desBmp;
    }

    /**
     * Same two-pass decode as the path overload, with both streams opened through the
     * ContentResolver so content URIs work as well as files.
     */
    public static Bitmap makeDealBmp(ContentResolver cr, Uri uri) {
        Bitmap desBmp = null;
        InputStream inputRate;
        try {
            inputRate = cr.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return desBmp;
        }
        int rate = getBitmapRate(inputRate);
        try {
            inputRate.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream is;
        try {
            is = cr.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return desBmp;
        }
        desBmp = getDesBitmap(is, rate);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return desBmp;
    }

    public static int getBitmapRate(InputStream is) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; if the bounds can't be read both are -1, the scale loop never runs and the
        // rate is 1.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);

        // Portrait images aim at 600 wide by 800 tall, while landscape or square ones aim at 800
        // wide by 600 tall.
        int viewHeight = opts.outHeight>opts.outWidth? 800: 600;
        int viewWidth = opts.outHeight>opts.outWidth? 600: 800;

        return computeScale(opts.outWidth, opts.outHeight, viewWidth, viewHeight);

    }

    /**
     * Full decode at the given sample size; a rate of 4 on a 4000x3000 image gives about 1000x750,
     * and a null result from a failed decode skips rotation and is returned as is.
     */
    public static Bitmap getDesBitmap(InputStream is, int rate) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = rate;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);

        // Taller-than-wide bitmaps are rotated, so every bitmap returned here is landscape or
        // square.
        if(bitmap != null && bitmap.getHeight() > bitmap.getWidth()) {
            bitmap = RotatePhoto(bitmap);
        }

        return bitmap;
    }

    // Largest power-of-two sample size that keeps both sides above the target size
    public static int computeScale(int inWidth, int inHeight, int viewWidth, int viewHeight) {
        // Worked case 4000x3000 against 800x600: halving to 2000x1500 and then 1000x750 stays
        // above the target on both sides, 500x375 does not, so the result is 4; a zero target side
        // leaves it at 1.
        int inSampleSize = 1;
        if (viewWidth != 0 && viewHeight != 0) {
            while (inWidth / (inSampleSize * 2f) > viewWidth
                    && inHeight / (inSampleSize * 2f) > viewHeight)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Rotates 90 degrees clockwise into a new ARGB_8888 bitmap with width and height swapped,
     * drawing the source onto it through a canvas and leaving the source bitmap as it is.
     */
    public static Bitmap RotatePhoto(Bitmap bm) {

        Matrix m = new Matrix();

        m.setRotate(90f, bm.getWidth() / 2f, bm.getHeight() / 2f);

        float targetX = bm.getHeight();
        float targetY = 0;

        final float[] values = new float[9];

        m.getValues(values);

        float x1 = values[Matrix.MTRANS_X];

        float y1 = values[Matrix.MTRANS_Y];

        // Rotating about the centre leaves the image offset; for a 600x800 source the rotation's
        // translation is (700, 100), adding (100, -100) moves it to (800, 0), and the rotated
        // image then fills the 800x600 target exactly.
        m.postTranslate(targetX - x1, targetY - y1);

        Bitmap bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(),Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();

        Canvas canvas = new Canvas(bm1);

        canvas.drawBitmap(bm, m, paint);

        return bm1;

    }

}
