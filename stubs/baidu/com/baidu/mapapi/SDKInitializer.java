// Stand-in for Baidu's map SDK: SDK start-up. The stand-in map draws nothing, so there is nothing
// to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
