/*
 * Opens a fixed directory page with a fixed starting title, with JavaScript on and cache-first
 * loading. The title bar gets a right-hand home button that returns to the first page in the
 * history. It also follows the page's own title.
 */
package com.belmevik.userapp.mine;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActYellowBook extends ActWebView {

    @Override
    protected void setWebParams() {
        mWebUrlStr = "http://directory.example";
        mTitleStr = "汽配黄页";
    }

    @Override
    protected void setupTitleFrag() {
        mTitleFrag = FragTitle.newInstance(mTitleStr);
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                goBack();
            }
        });
        mTitleFrag.setRight(true, null, R.drawable.btn_web_home);
        mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // canGoBack turns false at the first history entry, so the loop ends there and the
                // home button never leaves the activity.
                while (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        ComFunc.setupFragment(this, R.id.act_help_center_flay, mTitleFrag);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupWebView() {
        // The base call comes first because it assigns mWebView, which getSettings needs.
        super.setupWebView();

        WebSettings websets = mWebView.getSettings();
        websets.setJavaScriptEnabled(true);
        // A cached copy is used whenever one exists, even if it is out of date, and the network
        // only when it is not.
        websets.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // This client replaces the one set in the base class, so the progress handling is repeated
        // here to keep the spinner working.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Once the page reports its title, it replaces the starting title in the bar.
                mTitleFrag.setTitleText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    mSwipeView.setRefreshing(false);
                } else {
                    mSwipeView.setRefreshing(true);
                }
            }
        });
    }
}
