/*
 * Builds an XML request from a request name and a key/value map, sends it to a URL, reads the
 * reply and passes it to a parsing hook that subclasses override. doInBackground runs the steps in
 * order through inherited HttpConn calls: open the connection, write the body from makePostString,
 * read the response string, parse it with analysisRes, then close. setPostData must be called
 * first, because a null map makes the run fail at once. Subclasses fill ErrorCode and ErrorInfo
 * while parsing and read them afterwards.
 */
package com.belmevik.http;

import android.util.Log;
import android.util.Xml;

import com.belmevik.comlib.HttpConn;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GetHttpData  extends HttpConn{

    /**
     * 请求名字
     */
    protected String mPostName = null;
    /**
     * Post串
     */
    protected Map<String, String> mPostSet = null;
    /**
     * 分析的关键字
     */
    protected String mAnalysis = "";

    /**
     * 错误代码
     */
    protected Integer ErrorCode = -1;

    /**
     * 错误说明
     */
    protected String ErrorInfo = "";

    /**
     * 设置请求名字和参数
     */
    public void setPostData(String Name, Map<String, String> PostSet) {
        // Only the references are stored, and the map is read later during the background run.
        mPostName = Name;
        mPostSet = PostSet;
    }

    /**
     * 分析关键字
     * @param str
     */
    public void setAnalysis(String str) {
        mAnalysis = str;
    }

    /**
     * Produces Body holding Name and Param, with each map entry as a child of Param named by its
     * key; name "Q" with {UserID: "7"} gives
     * <Body><Name>Q</Name><Param><UserID>7</UserID></Param></Body> after the XML declaration.
     */
    protected String makePostString() throws IOException {
        XmlSerializer xser = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        xser.setOutput(writer);
        xser.startDocument("utf-8", true);
        xser.startTag("", "Body");

        //添加Name
        xser.startTag("", "Name");
        xser.text(mPostName);
        xser.endTag("", "Name");

        //添加Param
        xser.startTag("", "Param");
        // Keys become element names, so they must be valid XML names; entries come out in the
        // map's own iteration order.
        for (Map.Entry<String, String> entry : mPostSet.entrySet()) {
            xser.startTag("", entry.getKey());
            xser.text(entry.getValue());
            xser.endTag("", entry.getKey());
        }
        xser.endTag("", "Param");

        //添加Body的结束表签
        xser.endTag("", "Body");


        xser.endDocument();
        return writer.toString();
    }


    /**
     * The base hook parses nothing, so ErrorCode stays -1 unless a subclass overrides this.
     */
    protected void analysisRes(String res) throws IOException, XmlPullParserException {
    }

    @Override
    protected Boolean doInBackground(final URL... urls) {
        if (null == mPostSet) return false;

        if (urls.length < 1) return false;

        Log.i("GetHttp", "doBackground start");
        try {
            // Only the first URL is used; any further URLs are ignored.
            createHttpConn(urls[0]);
            String postStr = makePostString();
            makeOutStream(postStr);
            String resStr = getResString();
            Log.i("GetHttp", resStr);
            // Parsing happens before the connection is closed, so a parse error also takes the
            // cleanup path below.
            analysisRes(resStr);
            endHttpConn();
        } catch (IOException e) {
            e.printStackTrace();
            // The connection is closed before failure is reported; an error while closing is only
            // printed.
            closeConnQuietly();
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            closeConnQuietly();
            return false;
        }

        return true;
    }

    private void closeConnQuietly() {
        try {
            endHttpConn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
