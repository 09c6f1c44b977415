/*
 * Shows a web page whose address arrives as the "Url" intent extra, under a title bar that takes
 * its text from the page. onCreate runs recvData, initView, setupFragTitle and loadData in that
 * order. The views must be found before loadData configures the WebView, and the title fragment
 * must exist before the chrome client pushes page titles into it. A status layout is visible while
 * a page loads and is hidden when loading finishes. Back steps through the WebView history first
 * and leaves the activity only when no earlier page remains.
 */
package com.belmevik.userapp.messagecentre;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActMessageItemH5 extends AppCompatActivity {

    private WebView msgWebItem;
    String url;
    private LinearLayout mstatusLLay;
    FragTitle tempFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_item_h5);

        recvData();
        initView();
        // Starts with an empty title; onReceivedTitle replaces it once the page reports one.
        setupFragTitle("");
        loadData();
    }

    private void recvData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.url = b.getString("Url");
        }
    }


    private void setupFragTitle(String title) {
        tempFrag = FragTitle.newInstance(title);
        ComFunc.setupFragment(this, R.id.act_message_item_title, tempFrag);
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            public void run() {
                onBackPressed();
            }
        });
    }


    private void loadData() {
        // A null or empty Url leaves the WebView blank, with no clients set and nothing loaded.
        if (!TextUtils.isEmpty(url)) {

            // webView优化
            WebSettings webSettings = msgWebItem.getSettings();
            // A wide viewport together with overview mode fits the page to the screen width.
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            //Set web view client
            msgWebItem.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    mstatusLLay.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loads each followed link in this same WebView instead of passing it to
                    // another app, so the link joins the history that onBackPressed walks.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(final WebView view, String url) {
                    mstatusLLay.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });
            msgWebItem.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    //传title
                    tempFrag.setTitleText(view.getTitle());
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            msgWebItem.loadUrl(url);
        }
    }

    private void initView() {
        msgWebItem = (WebView) findViewById(R.id.act_message_item_web_view);
        mstatusLLay = (LinearLayout) findViewById(R.id.act_message_item_status_llay);
    }


    @Override
    public void onBackPressed() {
        // Example: after one followed link, the first back returns to the starting page and the
        // second leaves through ComActFun.backAct4Flag.
        if (msgWebItem.canGoBack()) {
            msgWebItem.goBack();
        } else {
            ComActFun.backAct4Flag(this);
        }
    }
}
