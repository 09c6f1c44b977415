// Stand-in for Umeng's push SDK: the push client. There is no push server: enabling never
// registers the device (the callback is not called). It keeps the message and notification-click
// handlers the app sets, so a run can get them and hand them a UMessage.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent sInstance = new PushAgent();
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mNotificationClickHandler;

    public static PushAgent getInstance(Context context) {
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    public void enable(IUmengRegisterCallback callback) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }
}
