/*
 * Single no-argument callback invoked to carry out one operation.
 */
package com.belmevik.interf;

public interface SimpleFuncListener {

    /**
     * 操作方法。
     */
    public void run();

}
