/*
 * Shows the given text as a short Toast; the class keeps no state.
 */
package com.belmevik.comlib;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * 短时间显示提示文字
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
