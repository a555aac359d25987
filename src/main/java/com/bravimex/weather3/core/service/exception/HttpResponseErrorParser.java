/*
 * Walks an XML error body with an Android pull parser and fills an HttpResponseError, whose
 * defaults stay for any element that is not found. Elements are matched by name at any depth, so
 * the last code or message seen wins.
 */
package com.bravimex.weather3.core.service.exception;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the error body of a 404 answer: {@code <error><code>-2000</code><message>...</message></error>}.
 */
public class HttpResponseErrorParser {
    private static final String TAG_CODE = "code";
    private static final String TAG_MESSAGE = "message";

    public HttpResponseError parse(InputStream in) throws XmlPullParserException, IOException {
        HttpResponseError error = new HttpResponseError();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (TAG_CODE.equals(name)) {
                    // trim allows whitespace around the digits; a code that is not an integer
                    // throws NumberFormatException out of parse.
                    error.setCode(Integer.parseInt(parser.nextText().trim()));
                } else if (TAG_MESSAGE.equals(name)) {
                    error.setMessage(parser.nextText());
                }
            }
            // After nextText the parser is on the end tag, so next moves past it without skipping
            // a start tag.
            event = parser.next();
        }
        return error;
    }
}
