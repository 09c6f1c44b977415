/*
 * Reads a payment response with a pull parser in one pass. The xml element starts the map, and
 * each later start tag stores its text under its own name. Values are Strings held as Object. Tags
 * that come before the root are ignored.
 */
package com.belmevik.userapp.wxapi;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析微信支付返回的 &lt;xml&gt;&lt;return_code&gt;...&lt;/xml&gt;，每个子节点一个键值。
 */
public class XmlWeChatData {
    /**
     * Stays null when the answer has no xml root.
     */
    public Map<String, Object> Items;

    public XmlWeChatData(InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // A second xml element would replace the map and drop the entries read so far.
                if (parser.getName().equals("xml")) {
                    Items = new HashMap<String, Object>();
                } else if (Items != null) {
                    // nextText also reads CDATA sections, which WeChat uses for every value.
                    String nodeName = parser.getName();
                    // nextText leaves the parser on the matching end tag, so next() moves past it.
                    // A child that holds elements makes nextText throw. A repeated name keeps its
                    // last value.
                    Items.put(nodeName, parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
