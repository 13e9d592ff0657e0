/*
 * Reads a registration-info XML document into a RegistrationInfo holding a status flag, a server
 * URL and a device id. parse opens a pull parser on the reader and moves to the root tag. readInfo
 * then walks the root's direct children and sends each known tag to its reader, while skip passes
 * over unknown elements along with their nested content. Each reader consumes exactly one element
 * and leaves the parser on its end tag.
 */
package com.evvitix.ixonosott.temp1.securemedia;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegistrationParser {
    public final static String TAG = RegistrationParser.class.getSimpleName();
    
    public final static String STATUS = "STATUS";
    public final static String TRUE = "true";
    public final static String REG_SERVER_URL = "REG_SERVER_URL";
    public final static String DEVICE_ID = "DEVICE_ID";
    
    public static class RegistrationInfo {
        public final boolean mStatus;
        public final String mServerUrl;
        public final String mDeviceId;
        
        private RegistrationInfo(boolean status, String serverUrl, String deviceId) {
            mStatus = status;
            mServerUrl = serverUrl;
            mDeviceId = deviceId;
        }
    }
    
    public final static String INFO = "REGISTRATION_INFO";
    public RegistrationInfo parse(Reader reader) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag names are matched exactly as written, prefixes included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);
            parser.nextTag();
            return readInfo(parser);
        } finally {
            // The reader is closed even when parsing throws, so callers must not use it
            // afterwards.
            reader.close();
        }
    }
    
    private RegistrationInfo readInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws unless the root element is REGISTRATION_INFO.
        parser.require(XmlPullParser.START_TAG, null, INFO);
        // A missing tag leaves its default: status false, and a null URL or device id.
        boolean status = false;
        String serverUrl = null;
        String deviceId = null;
        
        // Stops at the first END_TAG seen at this level, which is the root's closing tag, because
        // every child element is fully consumed inside the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(STATUS)) {
                status = readStatus(parser);
            } else if (name.equals(REG_SERVER_URL)) {
                serverUrl = readServerUrl(parser);
            } else if (name.equals(DEVICE_ID)) {
                deviceId = readDeviceId(parser);
            } else {
                skip(parser);
            }
        }
        return new RegistrationInfo(status, serverUrl, deviceId);
    }
    
    private boolean readStatus(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, STATUS);
        String statusString = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, STATUS);
        // Only the exact, case-sensitive text "true" counts; "TRUE", "1" or an empty element all
        // give false.
        return statusString.equals(TRUE);
    }
    
    private String readServerUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, REG_SERVER_URL);
        String serverUrl = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, REG_SERVER_URL);
        return serverUrl;
    }
    
    private String readDeviceId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, DEVICE_ID);
        String deviceId = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DEVICE_ID);
        return deviceId;
    }
    
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = "";
        // For an empty element such as <STATUS/>, next() lands directly on END_TAG, so "" is
        // returned with the parser already on the end tag that the caller requires.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }
    
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        // Depth counts open elements. For example, <a><b/></a> goes to 2 at <b>, back to 1 at
        // </b>, and to 0 at </a>, ending on the skipped element's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
