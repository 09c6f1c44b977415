/*
 * Points the shared web view screen at a fixed help page and gives it its title.
 */
package com.belmevik.userapp.mine;

public class ActHelpCenter extends ActWebView {
    @Override
    protected void setWebParams() {
        mWebUrlStr = "http://www.appsite.example/help/index.html";
        mTitleStr = "帮助中心";
    }
}
