/*
 * Reports an edited value with its integer type and an accompanying code string.
 */
package com.belmevik.interf;

public interface SimpleEditCodeCallBack {
    public void onEditCallback(int type, String code, String value);
}
