// Stand-in for ShareSDK: a platform's stored account. No account is ever authorised here, so it
// holds no user id.
package cn.sharesdk.framework;

public class PlatformDb {
    private String mUserId;

    public String getUserId() {
        return mUserId;
    }
}
