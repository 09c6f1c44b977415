/*
 * Posts a list of key/value pairs as an XML body and hands the response text to a subclass hook.
 * doInBackground runs the steps in a fixed order: it opens the connection for the first URL,
 * serializes mPostSet with makePostString, writes that body, reads the response, passes it to
 * analysisRes and then closes the connection. Subclasses override analysisRes to parse the reply,
 * and the default does nothing.
 */
package com.belmevik.userapp.wxapi;

import android.support.v4.util.Pair;
import android.util.Log;
import android.util.Xml;

import com.belmevik.comlib.HttpConn;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

//微信接口
public class HttpWeChatPost extends HttpConn {
    /**
     * Pairs become child elements in list order, and duplicate keys are written twice. setPostMap
     * replaces the list, and a null list makes doInBackground return false before connecting.
     */
    protected List<Pair<String, String>> mPostSet;

    public HttpWeChatPost() {
        mPostSet = new ArrayList<>();
    }

    public void setPostMap(List<Pair<String, String>> postSet){
        mPostSet = postSet;
    }

    protected String makePostString() throws IOException {
        XmlSerializer xser = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        xser.setOutput(writer);

        // For pairs [("appid","A"),("body","B")] the output is a UTF-8 XML declaration followed by
        // <xml><appid>A</appid><body>B</body></xml>, with markup characters in values escaped by
        // the serializer.
        xser.startDocument("utf-8",true);
        xser.startTag("","xml");
        for (final Pair<String, String> singlePair : mPostSet) {
            xser.startTag("", singlePair.first);
            xser.text(singlePair.second);
            xser.endTag("", singlePair.first);
        }
        xser.endTag("","xml");
        xser.endDocument();
        return writer.toString();
    }

    @Override
    protected Boolean doInBackground(URL... params) {
        if(mPostSet == null) return false;
        if(params.length < 1) return false;
        Log.i("GetHttp", "doBackground start");

        try {
			createHttpConn(params[0]);
			String xmlout = makePostString();
			Log.i("GetHttp", xmlout);   //post xml string
			makeOutStream(xmlout);
			String resString = getResString();
			Log.i("GetHttp", resString);  //res xml string
			analysisRes(resString);
			endHttpConn();
		} catch (IOException e) {
			e.printStackTrace();
            return false;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
            return false;
		}
        return true;
    }

    protected void analysisRes(String res) throws IOException, XmlPullParserException {
        //可重写
    }
}
