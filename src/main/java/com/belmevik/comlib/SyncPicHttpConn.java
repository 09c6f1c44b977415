/*
 * Sends a named XML request by POST to a URL and parses the XML reply into an XmlItemData.
 * UploadPicConnect runs a fixed order: open and connect, build the body from a name and a
 * parameter map, write it, read the reply, parse it, then disconnect. The connection and the
 * parsed result live in fields of one shared instance, so only one request can run at a time, and
 * each call overwrites the result of the previous one.
 */
package com.belmevik.comlib;

import android.util.Log;
import android.util.Xml;

import com.belmevik.http.XmlItemData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 上传图片相关的网络通讯
 */
public class SyncPicHttpConn {

    private static SyncPicHttpConn ourInstance = new SyncPicHttpConn();
    public static SyncPicHttpConn getInstance(){
        return ourInstance;
    }

    private SyncPicHttpConn(){}


    /**
     * 网络连接
     */
    private HttpURLConnection m_conn = null;

    /**
     * 返回值
     */
    public XmlItemData mItemData = null;

    /**
     * 错误信息
     */
    public Integer ErrorCode = null;
    public String ErrorInfo = null;

    /**
     * 上传文件方法
     */
    public void UploadPicConnect(String RequestURL, String postName, Map<String,String> postSet){
        // Exceptions are only printed. mItemData, ErrorCode and ErrorInfo are cleared first; after
        // a failure they hold ErrorCode -1, since callers read mItemData.ErrorCode right away.
        String xmlout;
        String xmlstr;
        mItemData = null;
        ErrorCode = null;
        ErrorInfo = null;
        // Reset so that the finally block disconnects only a connection opened by this call.
        m_conn = null;

        try{
            // 优先获取地址
            URL hostUrl = new URL(RequestURL);

            // 创建网络连接
            createHttpConn(hostUrl);

            // 通讯内容
            xmlout = makePostString(postName, postSet);

            // 内容传出
            makeOutStream(xmlout);

            // 获取返回内容
            xmlstr = getResString();

            // 分析返回内容
            analysisRes(xmlstr);
        }
        catch (IOException | XmlPullParserException e){
            // A failure at any step, from URL parsing to reply parsing, skips the remaining steps.
            e.printStackTrace();
        }
        finally{
            // 结束通讯
            if (m_conn != null){
                // Disconnect runs on success and on failure alike.
                endHttpConn();
            }
        }
        if (mItemData == null){
            try{
                analysisRes("<Body><ErrorCode>-1</ErrorCode></Body>");
            }
            catch (IOException | XmlPullParserException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 1.创建网络连接
     * 2.设置连接参数
     * 3.定义传出格式
     */
    protected void createHttpConn(URL rootURL)throws IOException{
        // Every setting must come before connect(), because HttpURLConnection rejects request
        // properties once the connection is open.
        m_conn = (HttpURLConnection) rootURL.openConnection();
        m_conn.setDoInput(true);        								// 允许输入流
        m_conn.setDoOutput(true);        								// 允许输出流
        m_conn.setUseCaches(false);        								// 不允许使用缓存
        // The 15 s limit applies only to connecting, because no read timeout is set here.
        m_conn.setConnectTimeout(15000);
        m_conn.setRequestProperty("Content-type",                       //设置客户端与服务连接类型
                "application/x-java-serialized-object");
        m_conn.setRequestMethod("POST");                                //固定值，这样双方才能同时正常解析
        m_conn.connect();                                          		// 连接
    }


    /**
     * 生成请求内容
     */
    protected String makePostString(String postName, Map<String,String> postSet)
            throws IOException{
        XmlSerializer xser = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xser.setOutput(writer);

        // Passing true writes standalone="yes" in the XML declaration.
        xser.startDocument("utf-8", true);
        xser.startTag("", "Body");{
            // 名字
            xser.startTag("","Name");
            // Values go into CDATA sections, so characters such as < and & are sent without
            // escaping.
            xser.cdsect(postName);
            xser.endTag("", "Name");

            // 参数
            xser.startTag("", "Param");{
                // Each map key becomes an element name, so keys must be valid XML names, and the
                // elements follow the map's iteration order.
                for (Map.Entry<String, String> entry : postSet.entrySet()){
                    xser.startTag("", entry.getKey());
                    xser.cdsect(entry.getValue());
                    xser.endTag("", entry.getKey());
                }
            }xser.endTag("","Param");

        }xser.endTag("","Body");

        xser.endDocument();

        // Returns the whole serialized document as one string.
        return writer.toString();
    }


    /**
     * 数据写入
     * 格式如下
     * <?xml version="1.0" encoding="utf-8" standalone="yes" ?>
     * <Body>
     *      <Name><![CDATA[rootName]]></Name>
     *      <Param>
     *          <Para1><![CDATA[value1]]></Para1>
     *          <Para2><![CDATA[value2]]></Para2>
     *          <ParaN><![CDATA[valueN]]></ParaN>
     *      </Param>
     * </Body>
     */
    protected void makeOutStream(String out)
            throws IOException{
        // The full request body is logged, parameter values included.
        Log.i("sync conn", out);

        // 发送数据
        DataOutputStream  m_dOS = new DataOutputStream(m_conn.getOutputStream());
        // The body is written and closed here, before getResString asks for the response status.
        m_dOS.write(ComFunc.Str2Utf(out).getBytes("utf-8"));
        m_dOS.flush();
        m_dOS.close();
    }


    /**
     * 获取返回
     */
    protected String getResString()
            throws IOException{
        // getResponseCode blocks until the server answers with a status line.
        if (m_conn.getResponseCode() != 200){
            // A non-200 status returns the literal "failed" in place of a body, and analysisRes
            // then parses that string.
            return "failed";
        }
        else{
            String httpStr = "";
            // With no charset given, the reader decodes with the platform default.
            BufferedReader m_br = new BufferedReader(new InputStreamReader(m_conn.getInputStream()));

            String line;
            while ((line = m_br.readLine()) != null){
                // readLine drops line breaks, so the lines are joined with no separator.
                httpStr += line;
            }
            m_br.close();

            return httpStr;
        }
    }


    /**
     * 返回结果分析
     */
    protected void analysisRes(String res)
        throws IOException, XmlPullParserException{
        Log.i("sync conn", res);

        InputStream is = new ByteArrayInputStream(res.getBytes("UTF-8"));
        // Builds a new XmlItemData from the reply and copies its error code and text into this
        // object's public fields.
        mItemData = new XmlItemData(is, "Prop");

        ErrorCode = mItemData.ErrorCode;
        ErrorInfo = mItemData.ErrorInfo;
    }


    /**
     * 结束连接
     */
    protected void endHttpConn(){
        // 关闭连接
        m_conn.disconnect();
    }

}
