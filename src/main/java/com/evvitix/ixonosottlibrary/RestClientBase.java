package com.evvitix.ixonosottlibrary;

import android.util.Pair;

import com.evvitix.ixonosottlibrary.data.HttpResponseData;
import com.evvitix.ixonosottlibrary.utils.HttpUtils;
import com.evvitix.ixonosottlibrary.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper class that executes REST requests.
 */
public class RestClientBase {

    public static final String TAG = "RestClientBase";

    private static int INDENT_SPACES = 2;

    /**
     * Executes HTTP GET request with specified values.
     *
     * @param url URL for request execution.
     * @param cache {@code true} if caching is allowed, {@code false} otherwise.
     * @return {@link HttpResponseData HTTP response data} instance as a result of the request execution.
     */
    public HttpResponseData sendGetRequest(final String url, boolean cache) {

        HttpResponseData httpResponseData;
        List<Pair<String, String>> headers = new ArrayList<>();
        // Every GET asks the server for a compressed body.
        headers.add(Pair.create("Accept-Encoding", "gzip, deflate"));

        if (cache) {
            // With caching allowed, a stored response may be reused past its freshness, but only
            // by the max-stale number of seconds from HttpUtils.
            headers.add(Pair.create("Cache-Control", "max-stale=" + HttpUtils.getHttpCacheMaxStale()));
        } else {
            // no-cache makes any stored response be revalidated with the server before it is used.
            headers.add(Pair.create("Cache-Control", "no-cache"));
        }

        // Both URL parsing and the request sit inside the try. A bad URL is reported as
        // UNEXPECTED_ERROR, not thrown.
        try {
            final URL urlObj = new URL(url);
            httpResponseData = HttpUtils.executeRequest(HttpUtils.RequestMethods.GET, urlObj, headers, null);
        } catch (MalformedURLException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        } catch (ConnectException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.CONNECTIVITY_ERROR, null);
        } catch (IOException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        }

        // I/O failures come back as a response carrying a status code, so callers check the code
        // rather than catch exceptions.
        return httpResponseData;
    }


    /**
     * Executes HTTP POST request with specified values.
     *
     * @param url URL for request execution.
     * @param headers HTTP headers.
     * @param postData Request data.
     * @return {@link HttpResponseData HTTP response data} instance as a result of the request execution.
     */
    public HttpResponseData sendPostRequest(final String url, final List<Pair<String, String>> headers, final Map<String, String> postData) {

        HttpResponseData httpResponseData;

        // This uses the same error mapping as GET. The caller's headers are sent as given, without
        // the compression or cache headers that GET adds.
        try {

            final URL urlObj = new URL(url);
            httpResponseData = HttpUtils.executeRequest(HttpUtils.RequestMethods.POST, urlObj, headers, postData);
        } catch (MalformedURLException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        } catch (ConnectException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.CONNECTIVITY_ERROR, null);
        } catch (IOException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        }

        return httpResponseData;
    }


    /**
     * Executes HTTP PUT request with specified values.
     *
     * @param url URL for request execution.
     * @param headers HTTP headers.
     * @param postData Request data.
     * @return {@link HttpResponseData HTTP response data} instance as a result of the request execution.
     */
    public HttpResponseData sendPutRequest(final String url, final List<Pair<String, String>> headers, final Map<String, String> postData) {

        HttpResponseData httpResponseData;

        // The error mapping matches POST; only the HTTP method differs.
        try {

            final URL urlObj = new URL(url);
            httpResponseData = HttpUtils.executeRequest(HttpUtils.RequestMethods.PUT, urlObj, headers, postData);
        } catch (MalformedURLException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        } catch (ConnectException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.CONNECTIVITY_ERROR, null);
        } catch (IOException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        }

        return httpResponseData;
    }


    /**
     * Executes HTTP DELETE request with specified values.
     *
     * @param url URL for request execution.
     * @param headers HTTP headers.
     * @return {@link HttpResponseData HTTP response data} instance as a result of the request execution.
     */
    public HttpResponseData sendDeleteRequest(final String url, final List<Pair<String, String>> headers) {

        HttpResponseData httpResponseData;

        try {

            final URL urlObj = new URL(url);
            // DELETE sends no request data, so null is passed in its place.
            httpResponseData = HttpUtils.executeRequest(HttpUtils.RequestMethods.DELETE, urlObj, headers, null);
        } catch (MalformedURLException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        } catch (ConnectException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.CONNECTIVITY_ERROR, null);
        } catch (IOException ex) {
            LogUtils.e(TAG, "", ex);
            httpResponseData = new HttpResponseData(StatusCodes.UNEXPECTED_ERROR, null);
        }

        return httpResponseData;
    }

    /**
     * Performs URL encoding for specified string.
     *
     * @param string {@link String} for URL encoding.
     * @return URL encoded string.
     */
    public static String urlEncode(final String string) {
        try {
            // This is form encoding, so a space becomes '+'. For example, "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            LogUtils.e(TAG, "", ex);
        }
        // If encoding fails, the input is returned unencoded.
        return string;
    }
}
