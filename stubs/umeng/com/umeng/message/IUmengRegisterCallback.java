// Stand-in for Umeng's push SDK: told the device token once the device is registered for push.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String deviceToken);
}
