/*
 * Wraps a raw HTTP status code and body. Success means exactly 200, the body is trimmed, and a
 * body that is the quoted text "null" after trimming marks the token as expired. getJSONResponse
 * parses the body on demand; for an empty or non-object body it logs any parse failure and returns
 * null.
 */
package com.evvitix.ixonosottlibrary.data;

import android.text.TextUtils;

import com.evvitix.ixonosottlibrary.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public final class HttpResponseData {
    public static final String TAG = "HttpResponseData";
    private int mResponseCode;
    private String mResponse;
    private boolean mIsSuccessful, mTokenExpired;

    public HttpResponseData(int pResponseCode, String pResponse) {
        mResponse = "";
        mTokenExpired = false;

        mResponseCode = pResponseCode;
        mIsSuccessful = pResponseCode == HttpURLConnection.HTTP_OK;

        // A null or empty body leaves mResponse as "" and mTokenExpired false.
        if(!TextUtils.isEmpty(pResponse)) {
            mResponse = pResponse.trim();
            mTokenExpired = mResponse.equals("\"null\"");
        }
    }

    public int getResponseCode() { return mResponseCode; }
    public String getResponse() { return mResponse; }
    public boolean isSuccessful() { return mIsSuccessful; }
    public boolean isTokenExpired() { return mTokenExpired; }

    public JSONObject getJSONResponse() {
        if(!TextUtils.isEmpty(mResponse)) {
            try {
                return new JSONObject(mResponse);
            } catch(JSONException e) {
                LogUtils.d(TAG, "", e);
            }
        }
        return null;
    }
}
