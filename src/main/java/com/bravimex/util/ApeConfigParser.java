package com.bravimex.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a config XML file whose elements carry name and value attributes, e.g.
 * &lt;item type="default" name="default_city_id" value="2151330"/&gt;. The file is looked for at the
 * given path from the root of the file system and then under external storage; with
 * searchRoot false only under external storage. A missing or broken file reads as empty.
 */
public class ApeConfigParser {
    private static final String TAG = "ApeConfigParser";
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    public ApeConfigParser(Context context, String path) {
        this(context, path, true);
    }

    public ApeConfigParser(Context context, String path, boolean searchRoot) {
        File file = new File(path);
        if (!searchRoot || !file.isFile()) {
            file = new File(Environment.getExternalStorageDirectory(), path);
        }
        if (file.isFile()) {
            parse(file);
        }
    }

    private void parse(File file) {
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "name");
                    // The first element of a name wins.
                    if (name != null && !mValues.containsKey(name)) {
                        mValues.put(name, parser.getAttributeValue(null, "value"));
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            mValues.clear();
            Log.w(TAG, "can't parse " + file, e);
        } catch (IOException e) {
            mValues.clear();
            Log.w(TAG, "can't read " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getString(String key) {
        return mValues.get(key);
    }

    public String getString(String key, String defValue) {
        String value = mValues.get(key);
        return (value == null) ? defValue : value;
    }

    /**
     * True only for the value "true" (any case).
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(mValues.get(key));
    }
}
