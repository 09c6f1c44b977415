/*
 * Receives login button taps with a type string and parameter map, and taps on the protocol text.
 */
package com.belmevik.interf;

import java.util.Map;

public interface OnLoginTouchListener {

    /**
     * 登录按钮点击事件。
     */
    public void onLoginButtonTouch(String strType, Map<String, String> params);

    /**
     * 注册协议点击事件。
     */
    public void onProtocalTextTouch();

}
