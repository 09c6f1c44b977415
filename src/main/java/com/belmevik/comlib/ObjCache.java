/*
 * Holds a single object per process in one eagerly created instance until another save replaces it
 * or freeObject clears it.
 */
package com.belmevik.comlib;

public class ObjCache {
    private static ObjCache ourInstance = new ObjCache();

    private Object mObject = null;

    private ObjCache() {
    }

    public static ObjCache getInstance() {
        return ourInstance;
    }

    public void saveObjecet(Object obj) {
        mObject = obj;
    }

    public Object loadObject() {
        return mObject;
    }

    public void freeObject() {
        mObject = null;
    }
}
