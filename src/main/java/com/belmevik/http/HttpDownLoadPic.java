/*
 * Downloads an image from a URL into a local picture folder and reports the outcome. The local
 * path comes from the URL's last segment and is worked out before the background task starts; the
 * task then saves the file there. Depending on the constructor, the caller gets either a success
 * flag or a decoded bitmap, with a bundled default image when the download fails. The static
 * downLoadLogo overloads wrap construction and run.
 */
package com.belmevik.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.DownloadPicUtil;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.R;

import java.io.File;

public class HttpDownLoadPic {
    String mUrl;
    String mFile;
    SimpleStateListener mListener = null;
    Context mContext;
    OnDownLoadFin mDownloadFin = null;
    String mPath;

    /**
     * This constructor sets no listener, so the download finishes without telling anyone.
     */
    public HttpDownLoadPic(Context context, String url, String path) {
        mContext = context;
        mUrl = url;
        mPath = path;
    }

    public HttpDownLoadPic(Context context, String url, String path, OnDownLoadFin listener) {
        mContext = context;
        mUrl = url;
        mDownloadFin = listener;
        mPath = path;
    }

    public HttpDownLoadPic(Context context, String url, String path, SimpleStateListener listener) {
        mContext = context;
        mUrl = url;
        mListener = listener;
        mPath = path;
    }

    /**
     * 执行下载
     * @return
     */
    public String run() {
        // The path must be computed first because the task writes to mFile. The name is returned
        // while the download is still running, so the file may not exist yet.
        String fn = makeFilePath();
        new DownloadImageAsync().execute();
        return fn;
    }

    public String makeFilePath() {
        // 实现url到本地文件名的转换
        String fn = "";
        // A null or empty URL gives an empty name and leaves mFile unset.
        if ((mUrl == null) || mUrl.isEmpty())
            return fn;

        // 相对目录
        mFile = ComSrcFunc.getPicPath(mContext, mPath);

        File file = new File(mFile);
        if (!file.exists()) {
            // If the folder is missing and cannot be created, the result is an empty name while
            // mFile holds only the folder path.
            if (!file.mkdirs()) {
                return fn;
            }
        }

        int pos = mUrl.lastIndexOf("/");
        mFile += mUrl.substring(pos + 1);
        fn = mFile;

        return fn;
    }

    public class DownloadImageAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean bOk = false;
            try {
                // Any exception is caught, so a failed download just yields false.
                bOk = DownloadPicUtil.saveFileFromUrl(mUrl, mFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bOk;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (null != mListener)
                mListener.run(null == aBoolean ? false : aBoolean);

            // 回传
            if (null != mDownloadFin) {
                Bitmap bmp;
                // On failure the caller still gets a bitmap, decoded from the bundled default
                // rectangle drawable.
                if ((null != aBoolean) && aBoolean) {
                    bmp = BitmapFactory.decodeFile(mFile);
                } else {
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_rectangle_default);
                }

                mDownloadFin.run(bmp);
            }
        }
    }

    /**
     * 下载图片
     * @param context
     * @param url
     * @param path
     * @return
     */
    public static String downLoadLogo(Context context, String url, String path) {
        // The returned name is where the file will be written, not proof that it was.
        HttpDownLoadPic startDownload = new HttpDownLoadPic(context, url, path);
        String fileName = startDownload.run();

        return fileName;
    }

    /**
     * 下载图片
     * @param context
     * @param url
     * @param path
     * @param listener
     * @return
     */
    public static String downLoadLogo(Context context, String url, String path, SimpleStateListener listener) {
        HttpDownLoadPic startDownload = new HttpDownLoadPic(context, url, path, listener);
        String fileName = startDownload.run();

        return fileName;
    }

    /**
     * 下载图片
     * @param context
     * @param url
     * @param path
     * @param listener
     * @return
     */
    public static String downLoadLogo(Context context, String url, String path, OnDownLoadFin listener) {
        HttpDownLoadPic startDownload = new HttpDownLoadPic(context, url, path, listener);
        String fileName = startDownload.run();

        return fileName;
    }
}
