/*
 * Wraps one preferences file, picked by init, in a lazily created single instance. Every getter
 * and setter reads mSp, so init must run first, and a later init with another name switches the
 * file for all callers.
 */
package com.belmevik.comlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的简单封装：init 指定文件名后读写
 */
public class SharePreferenceUtil {
    private static SharePreferenceUtil instance;
    private SharedPreferences mSp;

    public static SharePreferenceUtil getInstance() {
        if (instance == null) instance = new SharePreferenceUtil();
        return instance;
    }

    public SharePreferenceUtil init(Context context, String name) {
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returning this allows getInstance().init(context, name).putString(key, value).
        return this;
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    /**
     * 没有保存过时返回 0
     */
    public int getInt(String key) {
        return mSp.getInt(key, 0);
    }
}
