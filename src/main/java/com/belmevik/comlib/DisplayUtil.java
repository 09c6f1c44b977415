package com.belmevik.comlib;

public class DisplayUtil {
    /**
     * px 转 dip，scale 为 DisplayMetrics.density
     */
    public static int px2dip(float pxValue, float scale) {
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dip 转 px，scale 为 DisplayMetrics.density
     */
    public static int dip2px(float dipValue, float scale) {
        return (int) (dipValue * scale + 0.5f);
    }
}
