/*
 * Callback for an asynchronous fetch of one map, with a pre-fetch hook, a success handler and a
 * failure handler taking a message.
 */
package com.belmevik.interf;

import java.util.Map;

public interface HttpItemAsyncCallBack {

    /**
     * 获取数据之前
     */
    public void onPreCallBack();

    /**
     * 获取数据成功回调
     */
    public void onSuccess(Map<String, Object> resultMap);

    /**
     * 获取数据失败回调
     */
    public void onFailed(String errorMsg);
}
