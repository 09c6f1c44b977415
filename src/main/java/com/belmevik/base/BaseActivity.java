/*
 * Adds shared state to activities: the screen width, read in onCreate, and a default
 * network-failure message. It keeps the async tasks of any requests registered through the put
 * methods. Tasks stay stored until the matching clear method runs, and onDestroy runs both clear
 * methods so no registered request outlives the activity.
 */
package com.belmevik.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that keeps the request tasks registered through it and cancels them all when it
 * is destroyed.
 */
public class BaseActivity extends Activity {

    /**
     * Default text subclasses can show when a request fails to connect.
     */
    protected String mNoNetwork = "网络连接失败";
    /** 屏幕宽度（像素），onCreate 中取得 */
    protected int mScreenWidth;

    /**
     * Tasks of list requests, kept until clearItemsAsyncTask.
     */
    private List<HttpGeneralItemsRequest.GeneralItemsAsync> mAsyncTasks = new ArrayList<>();
    /**
     * Tasks of single-item requests, kept until clearItemAsyncTask.
     */
    private List<HttpGeneralItemRequest.GeneralItemAsync> mItemAsyncTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate, so a later rotation does not update it.
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The task is taken from the request at call time and kept until clearItemsAsyncTask or
     * onDestroy.
     */
    protected void putItemsAsyncTask(HttpGeneralItemsRequest httpRequest) {
        // If the request has no task yet, a null is stored and skipped when clearing.
        mAsyncTasks.add(httpRequest.getGeneralItemsAsync());
    }

    protected void putItemAsyncTask(HttpGeneralItemRequest httpRequest) {
        mItemAsyncTasks.add(httpRequest.getGeneralItemAsync());
    }

    protected void clearItemsAsyncTask() {
        for (HttpGeneralItemsRequest.GeneralItemsAsync asyncTask : mAsyncTasks) {
            // Tasks that are already cancelled are skipped; cancel(true) also interrupts a running
            // task.
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(true);
            }
        }
        // Emptying the list keeps finished tasks from piling up across repeated loads.
        mAsyncTasks.clear();
    }

    protected void clearItemAsyncTask() {
        for (HttpGeneralItemRequest.GeneralItemAsync asyncTask : mItemAsyncTasks) {
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(true);
            }
        }
        mItemAsyncTasks.clear();
    }

    /**
     * 设置背景的透明度  1为不透明
     */
    protected void setWindowBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // Only an exact 1 removes the dimming; 0.99 still dims what lies behind the window.
        if (alpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are cleared so that no registered request calls back into a destroyed
        // activity.
        clearItemsAsyncTask();
        clearItemAsyncTask();
    }
}
