/*
 * Runs one single-item HTTP request in the background as soon as it is constructed, and reports
 * the outcome to an optional callback. The constructor stores its arguments, then builds a
 * GeneralItemAsync task, gives it the post data, and starts it on the shared thread pool against
 * the API base URL plus the relative path.
 */
package com.belmevik.comlib.httpUtil;

import android.os.AsyncTask;

import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.HttpItemAsyncCallBack;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpGeneralItemRequest {
    private HttpItemAsyncCallBack mCallBack;
    private String mPostName;
    private String mUrl;
    private Map<String, String> mPostMap;
    private HttpGeneralItemRequest.GeneralItemAsync generalItemAsync;
    public HttpGeneralItemRequest(String postName, String url, Map<String, String> postMap, HttpItemAsyncCallBack callBack) {
        mPostName = postName;
        mUrl = url;
        mPostMap = postMap;
        mCallBack = callBack;
        htttpRequest();
    }

    public GeneralItemAsync getGeneralItemAsync() {
        return generalItemAsync;
    }

    private void htttpRequest(){
        generalItemAsync = new GeneralItemAsync();
        generalItemAsync.setPostData(mPostName, mPostMap);
        try {
            // If the joined URL is malformed, the task is never started, so the callback receives
            // neither onPreCallBack nor any result.
            generalItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{new URL(GlobalData.linkApiUrl() + mUrl)});
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    public class GeneralItemAsync extends GetItemHttpData{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mCallBack != null) mCallBack.onPreCallBack();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            if(mCallBack != null){
                // Success requires a true result and an ErrorCode of zero; any other case passes
                // ErrorInfo to onFailed.
                if(!b || ErrorCode.intValue() != 0){
                    mCallBack.onFailed(ErrorInfo);
                }else{
                    mCallBack.onSuccess(getXmlData());
                }
            }

        }
    }
}
