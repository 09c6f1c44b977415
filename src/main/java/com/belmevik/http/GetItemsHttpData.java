/*
 * Request type for replies that hold a list of records. XmlItemsData parses the response into a
 * list of maps plus the total and current counts from DataList. The error code and message are
 * copied into the inherited fields, and one code gets a local message in place of the server's
 * text.
 */
package com.belmevik.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class GetItemsHttpData extends GetHttpData
{
    /**
     * When the server's error code equals this value, analysisRes replaces the server text with a
     * fixed message about special characters.
     */
    final int CODE_ERROR_CHAR = 60;

    private XmlItemsData mItemsData = null;

    public GetItemsHttpData()
    {
        mAnalysis = "Item";
    }

    @Override
    protected void analysisRes(String res) throws IOException, XmlPullParserException {
        InputStream is = new ByteArrayInputStream(res.getBytes("UTF-8"));
        mItemsData = new XmlItemsData(is, mAnalysis);
        ErrorCode = mItemsData.ErrorCode;

        // ErrorCode is an Integer compared with an int, so it is unboxed and compared by value.
        if (ErrorCode == CODE_ERROR_CHAR) { //有特殊字符
            ErrorInfo = "上传数据不能包含特殊字符";
        } else {
            ErrorInfo = mItemsData.ErrorInfo;
        }
    }

    /**
     * 获取总条数
     * @return
     */
    protected int getTotalCount() {
        // Both counts read 0 until a response has been parsed.
        if (null != mItemsData)
            return mItemsData.MaxCount;
        return 0;
    }

    /**
     * 获取当前条数
     * @return
     */
    public int getCurrentCount() {
        if (null != mItemsData)
            return mItemsData.CurCount;
        return 0;
    }

    protected List<Map<String, Object>> getXmlData()
    {
        // Returns the parsed list itself, or a new empty list when nothing was parsed.
        if((null != mItemsData) && (null != mItemsData.Items)) {
            return mItemsData.Items;
        }else{
            return new ArrayList<Map<String, Object>>();
        }
    }

}
