/*
 * Single-method callback that runs an action for an integer index.
 */
package com.belmevik.interf;

public interface SimpleImgListener {

    /**
     * 操作方法。
     */
    public void run(int index);

}
