// Stand-in for ShareSDK: one sign-in/share platform (WeChat, QQ). There is no service behind it,
// so it never holds a valid account and every authorisation ends in the listener's onError, posted
// on the main thread (callers set the listener right after asking).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    public void removeAccount(boolean removeCookie) {
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * 授权并获取用户信息：没有可用的平台服务，回调 onError
     */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(Platform.this, 0, new IllegalStateException(mName + " sign-in is not available"));
                }
            }
        });
    }
}
