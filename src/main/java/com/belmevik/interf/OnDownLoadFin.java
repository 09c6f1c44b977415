package com.belmevik.interf;

import android.graphics.Bitmap;

/**
 * 下载完毕接口。
 */
public interface OnDownLoadFin {

    /**
     * 下载完毕回调方法。
     */
    public void run(Bitmap bit);
}
