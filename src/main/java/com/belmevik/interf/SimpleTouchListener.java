package com.belmevik.interf;

/**
 * Listener for item touches that passes the touched position.
 */
public interface SimpleTouchListener {
    /**
     * @param position 点击的项目位置。
     */
    public void onItemTouch(int position);
}
