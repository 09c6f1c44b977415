// Stand-in for Umeng's push SDK: handler for arriving custom messages; the app overrides it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage uMessage) {
    }
}
