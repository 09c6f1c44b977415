/*
 * Shows one web page under a title bar, as a base for subclasses that supply the address and
 * title. onCreate sets the layout and then calls the subclass's setWebParams before it builds the
 * title fragment and the web view, since both read mTitleStr and mWebUrlStr. The title's back
 * button and the system back key share goBack, which steps back through the page history and
 * leaves the activity only when no history remains. http and https links load inside the view, and
 * other schemes go to the system as view intents. Page load progress drives the refresh spinner.
 */
package com.belmevik.userapp.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public abstract class ActWebView extends BaseActivity {
    protected WebView mWebView = null;
    protected SwipeRefreshLayout mSwipeView = null;
    protected FragTitle mTitleFrag = null;
    protected String mTitleStr = "";
    protected String mWebUrlStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_web_view);

        // This must come before the two setup calls, or the title and the page would be built from
        // the empty default strings.
        setWebParams();

        setupTitleFrag();

        setupWebView();
    }

    protected void setupTitleFrag() {
        mTitleFrag = FragTitle.newInstance(mTitleStr);
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                goBack();
            }
        });
        ComFunc.setupFragment(this, R.id.act_help_center_flay, mTitleFrag);
    }

    protected void setupWebView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_help_center_swipe);
        // Pull-to-refresh is turned off for the user, so the layout serves only as a loading
        // spinner driven by setRefreshing below.
        mSwipeView.setEnabled(false);

        mWebView = (WebView) findViewById(R.id.act_help_center_webview);
        mWebView.loadUrl(mWebUrlStr);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component leaves it to the system to pick whichever app handles
                    // the scheme.
                    intent.setComponent(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Both branches return true, so the WebView never loads the URL by itself.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The spinner shows for any value below 100 and hides once the page reports full
                // progress.
                if (progress == 100) {
                    mSwipeView.setRefreshing(false);
                } else {
                    mSwipeView.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Subclasses set mWebUrlStr and mTitleStr here, and it is called once per onCreate, ahead of
     * building the views.
     */
    protected abstract void setWebParams();

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * 返回前一个主界面，或者退出界面
     */
    protected void goBack() {
        // Each call steps back one page, so leaving takes as many presses as there are history
        // entries plus one.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            ComActFun.backAct4Flag(this);
        }
    }
}
