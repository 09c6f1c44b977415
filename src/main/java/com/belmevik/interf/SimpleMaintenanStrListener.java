package com.belmevik.interf;

/**
 * 逻辑访问控制接口。
 */
public interface SimpleMaintenanStrListener {
    /**
     * 升级中，弹出维护升级对话框。
     */
    public void onMaintenanStrListener(String title, String content, int progress);

}
