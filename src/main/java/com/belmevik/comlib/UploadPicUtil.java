/*
 * Uploads one local image file as a multipart/form-data POST and returns the reply body as a
 * string. uploadFile takes the bare file name from the path and, if the file exists, calls
 * toUploadFile. toUploadFile builds the opening and closing multipart sections, sets headers
 * including Content-Length, streams the opening section, the file bytes and the trailer, and then
 * reads the reply. The file name and both sections are fields of a singleton, so uploads must not
 * run concurrently. The result is null when the path is null, the file is missing, or an exception
 * occurs, and "failed" for a non-200 reply.
 */
package com.belmevik.comlib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadPicUtil {

    /**
     * Returns the single instance created when the class loads.
     */
    private static UploadPicUtil ourInstance = new UploadPicUtil();
    public static UploadPicUtil getInstance() {
        return ourInstance;
    }
    private UploadPicUtil() {
    }



    private static final String TAG = "UploadUtil";
    /**
     * Generated once when the class loads, so every upload in the same process uses the same
     * boundary.
     */
    private static final String BOUNDARY = "--dfcm" + UUID.randomUUID().toString(); // 边界标识 随机生成
    private static final String PREFIX = "--";
    /**
     * Multipart lines end with "\n" alone, not "\r\n".
     */
    private static final String LINE_END = "\n";
    private static final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
    private static final String CHARSET = "utf-8"; // 设置编码

    /**
     * Set by uploadFile and read by creatTopDataString, so it must be filled before the opening
     * section is built.
     */
    String filename = "";
    String topData = "";
    String buttomData = "";


    /**
     * 上传文件
     */
    public String uploadFile(String filePath, String RequestURL) {
        String httpStr = null;

        //以"/"为分割符，找到文件名字
        if (filePath != null) {
            Log.i(TAG, "filePath " + filePath);//本地图片的地址

            // For example, "/sdcard/a.b.jpg" gives "a.b", and "photo.jpg" gives start -1 and so
            // "photo". For "/my.dir/photo", the last dot comes before the last slash, so end
            // becomes the length and the name is "photo".
            int start = filePath.lastIndexOf("/");
            int end = filePath.lastIndexOf(".");

            // 注：当没有找到时，lastIndexOf方法会返回-1，如果不进行判断会导致异常
            if (end < start) {
                end = -1;
            }
            if (end == -1) {
                end = filePath.length();
            }
            filename = filePath.substring(start + 1, end);

            Log.i(TAG, "filename " + filename);

            try {
                File file = new File(filePath);
                // A missing file returns null without opening any connection.
                if (file.exists()) {                                                    //判断文件是否存在
                    httpStr = toUploadFile(file, RequestURL);   //执行上传文件
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return httpStr;
    }


    /**
     * 文件上传具体方法
     */
    private String toUploadFile(File file, String RequestURL) {
        // The setting image.url (a system property) points uploads at another picture server,
        // such as the portal stand-in on this machine.
        RequestURL = System.getProperty("image.url", RequestURL);
        String httpStr = null;
        HttpURLConnection conn = null;
        InputStream is;

        // Both sections are rebuilt on every call so that the opening one carries the current file
        // name.
        creatTopDataString();       // init
        creatBottomDataString();    // init

        try {
            is = new FileInputStream(file);                             // 文件输入流
            // For a file stream, available() gives the remaining byte count, which also feeds
            // Content-Length.
            Log.i(TAG, "imgsize " + is.available());
        } catch (IOException e) {
            e.printStackTrace();
            is = null;
            // If the file cannot be opened, the method returns null before any network access.
            return httpStr;
        }

        // setHttpConnPro also accepts a null stream, and then counts only the two text parts
        // in Content-Length.
        try {
            URL url = new URL(RequestURL);
            conn = (HttpURLConnection) url.openConnection();
            setHttpConnPro(conn, is);            //set http parms
            writeHttpOutData(conn, is);          //send data
            httpStr = getResultData(conn);   //analysis response
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // writeHttpOutData has already closed this stream, and closing a FileInputStream
                // again has no further effect.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return httpStr;
    }


    /**
     * 拼接图片首部
     * Content-Disposition：图片的描述
     * name="uploadFile"：表单字段名
     * filename="HEAD3DCC.tmp"图片的名字
     */
    private void creatTopDataString(){
        StringBuilder sb = new StringBuilder();
        // The body delimiter is "--" followed by BOUNDARY, and BOUNDARY itself is the value named
        // in the Content-Type header.
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
        sb.append("Content-Disposition: form-data; name=\"uploadFile\"; ");
        // The name is sent without its extension, and the part is declared image/jpeg whatever the
        // file holds.
        sb.append("filename=\"").append(filename).append("\"").append(LINE_END);
        sb.append("Content-Type: image/jpeg").append(LINE_END);
        // This blank line ends the part headers, and the file bytes follow directly after it.
        sb.append(LINE_END);
        topData = sb.toString();
    }


    /**
     * end of data string
     */
    private void creatBottomDataString(){
        StringBuilder sb=new StringBuilder();
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);       //提交字段的边界
        // Adds a second form field named submit with the value Submit.
        sb.append("Content-Disposition: form-data; name=\"submit\"").append(LINE_END);
        sb.append("Submit").append(LINE_END);
        // The closing delimiter adds a trailing "--" after the boundary.
        sb.append(PREFIX).append(BOUNDARY).append(PREFIX).append(LINE_END);
        buttomData = sb.toString();
    }


    /**
     * initial http connect property
     */
    private void setHttpConnPro(HttpURLConnection conn, InputStream is)
                                throws IOException{
        int READ_OUT = 10*1000;
        int CONN_OUT = 10*1000;
        int nContlen;

        // setting property
        conn.setReadTimeout(READ_OUT);                //设置读出的超时时间(10s)
        conn.setConnectTimeout(CONN_OUT);             //设置获取连接的超时时间(10s)
        conn.setDoInput(true);                        //允许输入
        conn.setDoOutput(true);                       //允许输出
        conn.setUseCaches(false);                     //不允许使用缓存
        conn.setRequestMethod("POST");                //传送模式
        conn.setRequestProperty("Charset", "utf-8");  //采用编码
        conn.setRequestProperty("connection", "keep-alive");
        // The header carries the bare boundary, and each body delimiter prepends PREFIX to it.
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary=" + BOUNDARY);      //注意多了一个前缀 --

        // The declared length is opening bytes plus closing bytes plus file size. For example, 150
        // + 100 + 20000 = 20250.
        nContlen =  topData.getBytes().length + buttomData.getBytes().length;
        if(is != null) nContlen = nContlen +  is.available();
        conn.setRequestProperty("Content-Length", String.valueOf(nContlen));    //文本的总长度
    }


    /**
     * write data to http
     */
    private void writeHttpOutData(HttpURLConnection conn, InputStream is)
                                throws IOException{
        byte[] bytes;
        int len;
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

        //拼接内容
        topData = ComFunc.Str2Utf(topData);
        dos.write(topData.getBytes("utf-8"));

        Log.i(TAG, topData);

        // 文件输入流
        bytes = new byte[1024];
        // Copies the file in chunks of up to 1024 bytes until read returns -1.
        while ((len = is.read(bytes)) != -1) {
            dos.write(bytes, 0, len);
        }
        is.close();

        buttomData = ComFunc.Str2Utf(buttomData);
        dos.write(buttomData.getBytes("utf-8"));
        Log.i(TAG, buttomData);
        // The stream is flushed but not closed, and getResponseCode in getResultData then
        // completes the request.
        dos.flush();
    }


    /**
     * get response from server
     */
    private String getResultData(HttpURLConnection conn)
                                throws IOException{
        int RESPONSE = 200;
        String httpStr = "";

        // Blocks until the status arrives, limited by the 10 s read timeout.
        int response = conn.getResponseCode();                  //获取响应码
        if (response == RESPONSE){
            BufferedReader m_br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = m_br.readLine()) != null){
                // Lines are joined with no separator between them.
                httpStr += line;
            }
            m_br.close();
        }
        else{
            // Any status other than 200 yields the literal "failed" in place of a body.
            httpStr = "failed";
        }

        Log.i("upload finish", httpStr);

        return httpStr;
    }

}
