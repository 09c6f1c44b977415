/*
 * Resolves a picture Uri to a file path: a file Uri gives its own path, and any other Uri is
 * looked up through the content resolver by the DATA column.
 */
package com.belmevik.comlib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PicPathUtil {
    /**
     * file:// 取路径；content:// 从媒体库查 _data 列，查不到返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // index < 0 means the result lacks the column, and moveToFirst is false for an empty
            // result; both leave path null.
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }
}
