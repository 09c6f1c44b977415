/*
 * Request type for replies that carry a single record. XmlItemData parses the response into one
 * name-to-value map, and its error code and message are copied into the inherited fields.
 */
package com.belmevik.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 得到 item 类型的通讯对象
 */
public class  GetItemHttpData extends GetHttpData
{
    private XmlItemData mItemData = null;

    public GetItemHttpData()
    {
        // XmlItemData collects its fields under Prop unless setAnalysis changes the element before
        // the run.
        mAnalysis = "Prop";
    }

    @Override
    protected void analysisRes(String res) throws IOException, XmlPullParserException {
        InputStream is = new ByteArrayInputStream(res.getBytes("UTF-8"));
        mItemData =new XmlItemData(is, mAnalysis);
        ErrorCode = mItemData.ErrorCode;
        ErrorInfo = mItemData.ErrorInfo;
    }

    protected Map<String, Object> getXmlData()
    {
        // Never returns null: before a parse, or when no Prop element was found, callers get a new
        // empty map.
        if((null != mItemData) && (null != mItemData.Items)) {
            return mItemData.Items;
        }else{
            return new HashMap<String, Object>();
        }
    }
}
