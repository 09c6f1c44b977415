/*
 * Runs one multi-item HTTP request in the background as soon as it is constructed, and reports the
 * outcome to an optional callback. The constructor stores its arguments, then creates a
 * GeneralItemsAsync task, gives it the post data, and starts it on the shared thread pool against
 * the API base URL plus the relative path; cancel acts on that same task.
 */
package com.belmevik.comlib.httpUtil;

import android.os.AsyncTask;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.HttpItemsAsyncCallBack;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpGeneralItemsRequest {
    private HttpItemsAsyncCallBack mCallBack;
    private String mPostName;
    private String mUrl;
    private Map<String, String> mPostMap;
    private GeneralItemsAsync generalItemsAsync;

    public GeneralItemsAsync getGeneralItemsAsync() {
        return generalItemsAsync;
    }

    public HttpGeneralItemsRequest(String postName, String url, Map<String, String> postMap, HttpItemsAsyncCallBack callBack) {
        mPostName = postName;
        mUrl = url;
        mPostMap = postMap;
        mCallBack = callBack;
        htttpRequest();
    }

    private void htttpRequest(){
         generalItemsAsync = new GeneralItemsAsync();
         generalItemsAsync.setPostData(mPostName, mPostMap);
        try {
            generalItemsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{new URL(GlobalData.linkApiUrl() + mUrl)});
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    public void cancel(){
        // The task is created before the URL is built, so it is non-null here even when starting
        // failed; cancel(true) also asks to interrupt the running worker thread.
        if(!generalItemsAsync.isCancelled()){
            generalItemsAsync.cancel(true);
        }
    }


    public class GeneralItemsAsync extends GetItemsHttpData{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mCallBack != null) mCallBack.onPreCallBack();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if(mCallBack != null){
                // Only a true result with ErrorCode zero counts as success.
                if(!b || ErrorCode.intValue() != 0){
                    mCallBack.onFailed(ErrorInfo);
                }else{
                    mCallBack.onSuccess(getXmlData());
                }
            }

        }
    }
}
