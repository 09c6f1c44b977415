// Stand-in for Umeng's push SDK: message click/dismiss statistics. There is no push server, so
// nothing is reported.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack sInstance = new UTrack();

    public static UTrack getInstance(Context context) {
        return sInstance;
    }

    public void trackMsgClick(UMessage uMessage) {
    }

    public void trackMsgDismissed(UMessage uMessage) {
    }
}
