/*
 * Single-method callback that receives a map of string keys to string values.
 */
package com.belmevik.interf;

import java.util.Map;

public interface SimpleMapCallBack {
    public void run(Map<String, String> map);
}
