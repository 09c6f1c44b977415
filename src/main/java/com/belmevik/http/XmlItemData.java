/*
 * Parses a reply into an error code, an error message and one map of fields. A pull parser walks
 * the start tags. ErrorCode and ErrorInfo take the text that follows them, the element named by
 * analysis creates the map, and every later start tag puts its name and the text after it into the
 * map.
 */
package com.belmevik.http;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlItemData
{
    public Integer ErrorCode = -1;
    public String ErrorInfo = "";
    public Map<String, Object> Items;

    public XmlItemData(InputStream is, String analysis) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        String nodeName;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if (parser.getName().equals("ErrorCode")) {
                        parser.next();
                        // A non-numeric error code throws NumberFormatException out of the
                        // constructor.
                        ErrorCode = Integer.parseInt(parser.getText());
                    } else if (parser.getName().equals("ErrorInfo")) {
                        parser.next();
                        ErrorInfo = parser.getText();
                    } else if (parser.getName().equals(analysis)) {
                        // A second analysis element replaces the map, so only its fields remain.
                        // The map is not closed at the end tag, so elements after it are collected
                        // too. <ErrorCode>0</ErrorCode><Prop><Name>x</Name></Prop> gives ErrorCode
                        // 0 and Items {Name: "x"}.
                        Items = new HashMap<String, Object>();
                    } else if (Items != null) {
                        nodeName = parser.getName();
                        parser.next();
                        Items.put(nodeName, parser.getText());
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
            eventType = parser.next();
        }
    }
}
