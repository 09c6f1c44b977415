/*
 * Package-private callback interface with one method, onFinRun, taking no arguments.
 */
package com.belmevik.http;

/**
 *  异步队列接口
 */

interface MgrInter {
    public void onFinRun();
}
