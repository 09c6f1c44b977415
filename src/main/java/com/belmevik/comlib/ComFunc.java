/*
 * Gathers static helpers used across the app: turning loosely typed map values into String, int or
 * double with "" or 0 for bad input, and percent-encoding non-ASCII characters in a URL. It also
 * shows one-button and two-button dialogs, including a call dialog, and replaces fragments. The
 * rest hide the keyboard or system bars, set window dimming, and check whether a package is
 * installed. None of the methods keep state between calls.
 */
package com.belmevik.comlib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belmevik.dialog.DlgTextCheck;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.interf.SimpleFuncListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 常用函数：类型转换、对话框、Fragment 装载、键盘与窗口设置
 */
public class ComFunc {

    /**
     * null 返回 ""，其它返回 toString()
     */
    public static String Obj2Str(Object obj) {
        // Every other helper here converts through this, which is why a missing map value turns
        // into "" or 0 and not an exception.
        return obj == null ? "" : obj.toString();
    }

    /**
     * 空值或不是整数时返回 0
     */
    public static int Obj2Int(Object obj) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12; "12.5" or "" fails to parse and
            // gives 0.
            return Integer.parseInt(Obj2Str(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 空值或不是数字时返回 0
     */
    public static double Obj2Double(Object obj) {
        try {
            // For example, " 3.5 " gives 3.5, while "" or "abc" gives 0.
            return Double.parseDouble(Obj2Str(obj).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 按 UTF-8 重新编码字符串
     */
    public static String Str2Utf(String str) {
        try {
            return new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 把地址中的中文等非 ASCII 字符按 UTF-8 转成 %XX，其余字符不变
     */
    public static String getUrlString(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Each char above 0x7F is encoded by itself, so "a中" becomes "a%E4%B8%AD". ASCII,
            // including '?', '&' and spaces, is left unchanged.
            if (c > 0x7f) {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 单按钮提示框
     */
    public static void showTxtChkDlg(Context context, String title, String text) {
        // With no listener, the button only closes the dialog.
        showTxtChkDlg(context, title, text, null);
    }

    /**
     * 单按钮提示框，点击按钮后先执行 listener 再关闭
     */
    public static void showTxtChkDlg(Context context, String title, String text, SimpleFuncListener listener) {
        new DlgTextCheck(context, listener).setTitleWord(title).setText(text).show();
    }

    /**
     * 双按钮选择框，listener 对应右边按钮，左边按钮只关闭
     */
    public static void showTxtSelDlg(Context context, String title, String text, String leftBtn,
                                     String rightBtn, SimpleFuncListener listener) {
        // With no left listener, the left button only closes the dialog.
        showTxtSelDlg(context, title, text, leftBtn, rightBtn, null, listener);
    }

    public static void showTxtSelDlg(Context context, String title, String text, String leftBtn,
                                     String rightBtn, SimpleFuncListener leftListener,
                                     SimpleFuncListener rightListener) {
        new DlgTextSelcet(context).setTitleText(title).setBodyText(text)
                .setLeftButton(leftBtn, leftListener)
                .setRightButton(rightBtn, rightListener).show();
    }

    /**
     * 拨打电话对话框：标题为 name，内容为号码，点“呼叫”直接拨号
     */
    public static void showTelDialog(final Context context, final String tel, String name) {
        showTxtSelDlg(context, name, tel, "取消", "呼叫", new SimpleFuncListener() {
            @Override
            public void run() {
                // ACTION_CALL dials without asking again and needs the CALL_PHONE permission;
                // without it, startActivity throws SecurityException.
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
            }
        });
    }

    /**
     * 用 fragment 替换容器 resId 中的内容
     */
    public static void setupFragment(Activity activity, int resId, Fragment fragment) {
        // commit() runs the replacement later, not at once, and throws IllegalStateException if
        // called after the activity has saved its state.
        activity.getFragmentManager().beginTransaction().replace(resId, fragment).commit();
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // If no view has focus, there is no window token to use and nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏状态栏和导航栏
     */
    public static void hideSysUi(Activity activity) {
        // This call replaces every system UI flag set before; sticky immersive mode hides the bars
        // again after the user swipes them into view.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 设置背景的透明度  1为不透明
     */
    public static void setWindowBackground(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Only an exact 1 clears the dimming; any other alpha dims what lies behind the window.
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that exception is the only path that returns false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
