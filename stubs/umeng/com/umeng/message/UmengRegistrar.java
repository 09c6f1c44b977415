// Stand-in for Umeng's push SDK: the device's push registration id. With no push server the device
// is never registered, so the id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
