package com.belmevik.comlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPicUtil {

    /**
     * GET with a 1 s connect timeout, with spaces sent as %20. Any status but 200 gives null.
     */
    private static InputStream getImageStream(String path) throws Exception {
        Log.i("down pic", path);
        URL url = new URL(ComFunc.getUrlString(path.replace(" ", "%20")));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }

    public static boolean saveFileFromUrl(String url, String filename)
            throws Exception {
        boolean res = false;
        // A null or empty filename returns false without downloading.
        if (filename == null) return res;
        if (filename.isEmpty()) return res;
        File imgFile = new File(filename);
        // an existing file is treated as already downloaded
        if (imgFile.exists()) {
            res = true;
        } else {
            Bitmap tbBmp = BitmapFactory.decodeStream(getImageStream(url));
            if (tbBmp != null) {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                // PNG only when the name contains "png" or "PNG"; "a.Png" is saved as JPEG.
                if (filename.contains("png") || filename.contains("PNG"))
                    format = Bitmap.CompressFormat.PNG;
                int quality = 100;
                Log.i("make pic file", filename);
                OutputStream stream;
                try {
                    stream = new FileOutputStream(filename);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return res;
                }
                // res is the result of compress; if no bitmap is decoded, res stays false.
                res = tbBmp.compress(format, quality, stream);
            }
        }
        return res;
    }
}
