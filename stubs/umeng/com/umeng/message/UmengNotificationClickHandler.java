// Stand-in for Umeng's push SDK: handler for taps on push notifications; the app overrides the
// actions it handles itself. The base actions do nothing here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage uMessage) {
    }

    public void openUrl(Context context, UMessage uMessage) {
    }

    public void openActivity(Context context, UMessage uMessage) {
    }

    public void dealWithCustomAction(Context context, UMessage uMessage) {
    }
}
