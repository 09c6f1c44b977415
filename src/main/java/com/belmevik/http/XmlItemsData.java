/*
 * Parses a list reply into an error code, an error message, total and current counts, and a list
 * of records. A pull parser walks the document. ErrorCode and ErrorInfo take the text after their
 * tags, and DataList supplies the counts from its attributes. Each element named by analysis opens
 * a new record map, filled with the name and text of its child tags. The record is appended when
 * that element's end tag is reached.
 */
package com.belmevik.http;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlItemsData
{
    public Integer ErrorCode = -1;
    public String ErrorInfo = "";
    public int MaxCount = 0;
    public int CurCount = 0;
    public List<Map<String, Object>> Items;

    public XmlItemsData(InputStream is, String analysis) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        String nodeName;
        int eventType = parser.getEventType();
        Map<String, Object> mItem = null;
        Log.i("xml",is.toString());
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    // The parser starts on START_DOCUMENT, so Items is created on every parse and
                    // is never null afterwards.
                    Items = new ArrayList<Map<String, Object>>();
                    break;
                }
                case XmlPullParser.START_TAG: {
                    if (parser.getName().equals("ErrorCode")) {
                        parser.next();
                        ErrorCode = Integer.parseInt(parser.getText());
                    } else if (parser.getName().equals("ErrorInfo")) {
                        parser.next();
                        ErrorInfo = parser.getText();
                    } else if (parser.getName().equals("DataList")) {
                        try {
                            // A missing or non-numeric count or currentcount makes valueOf throw
                            // NumberFormatException, which sets both counts to 0.
                            MaxCount = Integer.valueOf(parser.getAttributeValue(null, "count"));
                            CurCount = Integer.valueOf(parser.getAttributeValue(null, "currentcount"));
                        } catch (NumberFormatException e) {
                            MaxCount = 0;
                            CurCount = 0;
                        }

                    } else if (parser.getName().equals(analysis)) {
                        // ErrorCode, ErrorInfo and DataList are tested first, so a child with one
                        // of those names inside a record updates those fields, not the record.
                        mItem = new HashMap<String, Object>();
                    }
                    else if (mItem != null) {
                        // Tags outside any record are skipped, because mItem is null between
                        // records.
                        nodeName = parser.getName();
                        parser.next();
                        mItem.put(nodeName, parser.getText());
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                {
                    if (parser.getName().equals(analysis)) {
                        // <DataList count="25"
                        // currentcount="10"><Item><A>1</A></Item><Item><A>2</A></Item></DataList>
                        // with analysis Item gives MaxCount 25, CurCount 10 and Items [{A: "1"},
                        // {A: "2"}].
                        Items.add(mItem);
                        mItem = null;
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
