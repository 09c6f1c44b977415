/*
 * Extends the XML post by parsing the reply into an XmlWeChatData and exposing its Items map to
 * subclasses through getPostData.
 */
package com.belmevik.userapp.wxapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class HttpWeChatPostData extends HttpWeChatPost {
    private XmlWeChatData mItemData;

    public HttpWeChatPostData() {
        super();
        mItemData = null;
    }

    @Override
    protected void analysisRes(String res) throws IOException, XmlPullParserException {
        mItemData = new XmlWeChatData(new ByteArrayInputStream(res.getBytes("UTF-8")));
    }

    protected Map<String, Object> getPostData() {
        // Returns a new empty map when the reply was never parsed or had no Items, so callers
        // never receive null.
        if(mItemData != null && mItemData.Items != null){
            return mItemData.Items;
        }
        return new HashMap<>();
    }
}
