package com.belmevik.interf;

/**
 * 简单的内部项目点击事件监听接口，内部响应事件只传位置过去不处理多余事情。
 */
public interface SimpleInnerTouchListener {
    /**
     * 内部项目点击事件监听。
     *
     * @param innerpositon 响应的内部项目位置。
     * @param position     响应的项目position。
     */
    public void onInnerTouch(int innerpositon, long position);

}
