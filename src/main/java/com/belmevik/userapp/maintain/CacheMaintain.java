/*
 * Keeps one process-wide instance holding a detail map, an activity type number and an edit
 * callback; cleanInstance empties the map and drops the callback but leaves mActType unchanged.
 */
package com.belmevik.userapp.maintain;

import com.belmevik.interf.SimpleEditCallBack;

import java.util.HashMap;
import java.util.Map;

public class CacheMaintain {
    static private CacheMaintain ourInstance = new CacheMaintain();

    static public CacheMaintain getInstance() {
        return ourInstance;
    }

    static public void cleanInstance() {ourInstance.freeCache();}

    private CacheMaintain() {

    }

    private void freeCache() {
        mDetailMap.clear();
        mSimpleEditCallBack = null;
    }

    Map<String,Object>      mDetailMap  = new HashMap<>();
    int                     mActType = 0;
    SimpleEditCallBack      mSimpleEditCallBack = null;
}
