/*
 * Keeps the async tasks that subclasses register from HTTP request objects and cancels them all
 * when the fragment's view is destroyed. It also fills `application` and offers a helper that dims
 * or undims the host activity's window. There are two lists, one for multi-item and one for
 * single-item requests. Each list is drained by its own clear method, and onDestroyView calls
 * both.
 */
package com.belmevik.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.userapp.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Shared text that subclasses can show when a request cannot reach the network.
     */
    protected String mNoNetwork = "网络连接失败";
    /**
     * Set only in onCreateView, so it is still null while onCreate runs.
     */
    protected MyApplication application;

    /**
     * Tasks added by putItemsAsyncTask. They live until clearItemsAsyncTask cancels them and
     * empties the list.
     */
    private List<HttpGeneralItemsRequest.GeneralItemsAsync> mAsyncTasks = new ArrayList<>();
    private List<HttpGeneralItemRequest.GeneralItemAsync> mItemAsyncTasks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = MyApplication.getInstance();
        // The default Fragment.onCreateView returns null, so the subclass has to supply the actual
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void putItemsAsyncTask(HttpGeneralItemsRequest httpRequest) {
        // The request object hands out its task, which is stored here so it can be cancelled
        // later.
        HttpGeneralItemsRequest.GeneralItemsAsync mAsyncTask = httpRequest.getGeneralItemsAsync();
        mAsyncTasks.add(mAsyncTask);
    }

    protected void putItemAsyncTask(HttpGeneralItemRequest httpRequest) {
        HttpGeneralItemRequest.GeneralItemAsync mAsyncTask = httpRequest.getGeneralItemAsync();
        mItemAsyncTasks.add(mAsyncTask);
    }

    protected void clearItemsAsyncTask() {
        for (HttpGeneralItemsRequest.GeneralItemsAsync asyncTask : mAsyncTasks) {
            // Null entries are skipped, and tasks that are already cancelled are not cancelled
            // again.
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(true);
            }
        }
        // Emptying the list drops the references, so a second call does nothing.
        mAsyncTasks.clear();
    }

    /**
     * 设置背景的透明度  1为不透明
     */
    protected void setWindowBackground(float alpha) {
        // Works through getActivity(), so it may only be called while the fragment is attached.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        // Only exactly 1 turns the dim off. Any other value, for example 0.5f, adds
        // FLAG_DIM_BEHIND.
        if (alpha == 1)
        {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(lp);
    }

    protected void clearItemAsyncTask() {
        for (HttpGeneralItemRequest.GeneralItemAsync asyncTask : mItemAsyncTasks) {
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(true);
            }
        }
        mItemAsyncTasks.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both lists are cleared here, so a request that finishes after the view is gone never
        // reaches it.
        clearItemsAsyncTask();
        clearItemAsyncTask();
    }
}
