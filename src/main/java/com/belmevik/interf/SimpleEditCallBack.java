/*
 * Reports an edited string value together with an integer type tag.
 */
package com.belmevik.interf;

public interface SimpleEditCallBack {
    public void onEditCallback(int type, String value);
}
