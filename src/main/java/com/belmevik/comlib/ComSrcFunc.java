/*
 * Builds file paths for images. It uses the app's external Pictures directory when external
 * storage is mounted, and the internal files directory otherwise.
 */
package com.belmevik.comlib;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ComSrcFunc {
    static public String getLogoPath(Context context) {
        String outStr = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // If getExternalFilesDir returns null, outStr stays "", so the result is just
            // "/logo.jpg".
            if (file != null) outStr = file.toString();
        } else
            outStr = context.getFilesDir().toString();
        outStr += "/logo.jpg";
        return outStr;

    }

    static public String getPicPath(Context context, String folder) {
        String outStr = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (file != null) outStr = file.toString();
        } else
            outStr = context.getFilesDir().toString();
        outStr += "/";
        // With folder "img" the path ends in "/img/". With a null or empty folder it ends in just
        // "/".
        if (folder != null) {
            if (!folder.isEmpty())
                outStr += folder + "/";
        }
        return outStr;
    }
}
