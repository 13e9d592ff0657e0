package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Pair;

import com.evvitix.ixonosottlibrary.data.HttpResponseData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Assorted utilities for HTTP connections.
 */
public class HttpUtils {

    public static final String TAG = "HttpUtils";

    /**
     * HTTP Cache related constants.
     */
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String ACCEPT_ENCODING_GZIP = "gzip, deflate";
    public static final String CONTENT_ENCODING_GZIP = "gzip";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String MAX_STALE = "max-stale=";
    public static final String NO_CACHE = "no-cache";

    /**
     * HTTP character encoding for UTF-8
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Maximum stale age in seconds. The default 86400 equals 24 hours.
     */
    private static int MAX_CACHE_STALE = 86400;

    /**
     * The request methods that can be used for the HTTP connection.
     */
    public enum RequestMethods {
        PUT,    // update
        GET,    // read
        POST,   // add
        DELETE  // remove
    }

    /**
     * Executes the HTTP request.
     *
     * @param requestMethod    The HTTP request method.
     * @param url        The URL.
     * @param requestHeaders   The list of request headers.
     * @param postDataParams   The params to attach to the body of the request,
     *                         if null is set, no body is written.
     * @return The http response data (response code/response message)
     * @throws IOException
     */
    public static synchronized HttpResponseData executeRequest(RequestMethods requestMethod,
                                              URL url,
                                              List<Pair<String,String>> requestHeaders,
                                              Map<String, String> postDataParams)
                                              throws IOException {

        // Timing covers connecting, sending, and reading the whole body, and is used only for the
        // debug log.
        long startTime = System.currentTimeMillis();
        boolean useCache = useCache(requestHeaders);

        // The cast requires an https URL. An http URL opens a plain HttpURLConnection and throws
        // ClassCastException here.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setHostnameVerifier(sHostnameVerifier);
        connection.setRequestMethod(requestMethod.name());
        // Caching is enabled only when useCache finds a qualifying Cache-Control header.
        connection.setUseCaches(useCache);

        // Headers and the body must be set before getResponseCode, because reading the response
        // sends the request. After that, request properties can no longer be changed.
        addHeaders(connection, requestHeaders);
        addParams(connection, postDataParams);

        HttpResponseData response;
        try {
            int responseCode = connection.getResponseCode();
            // The body is read before disconnect, because disconnect ends the stream.
            String body = getBody(connection);
            response = new HttpResponseData(responseCode, body);
        } finally {
            connection.disconnect();
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        int responseKb = 0;
        if (response.getResponse() != null) {
            // Counts characters, not bytes, divided by 1000 and rounded down: 2500 chars logs as
            // 2k. A null body, on non-200/201 codes, logs 0k.
            responseKb = response.getResponse().length() / 1000;
        }

        if (useCache) {
            LogUtils.d(TAG, "executeRequest: Cached(" + responseKb + "k/" + duration + "ms), "
                    + url);
        } else {
            LogUtils.d(TAG, "executeRequest: (" + responseKb + "k/" + duration + "ms), "
                    + url);
        }

        return response;
    }

    /**
     * True only if a header named exactly "Cache-Control" (case-sensitive) has a value other than
     * exactly "no-cache". For example, "max-stale=86400" qualifies, while "No-Cache" also
     * qualifies.
     */
    private static boolean useCache(List<Pair<String,String>> requestHeaders) {
        if (requestHeaders != null) {
            for (Pair<String, String> pair : requestHeaders) {
                if (pair.first != null && pair.second != null) {
                    if (pair.first.equals(CACHE_CONTROL) && !pair.second.equals(NO_CACHE)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void addHeaders(URLConnection urlConnection,
                                   List<Pair<String,String>> headerList) {
        if (headerList != null) {
            for (Pair<String, String> pair : headerList) {
                // addRequestProperty keeps earlier values for the same key rather than replacing
                // them, so repeated header names are all sent.
                urlConnection.addRequestProperty(pair.first, pair.second);
            }
        }
    }

    /**
     * Builds a form-encoded body, e.g. {a: "x y", b: "1"} as "a=x+y&b=1" in map iteration order.
     * The caller's map is empty afterwards. An empty map sends no body.
     */
    private static void addParams(URLConnection urlConnection,
                                  Map<String, String> paramsMap) throws IOException {
        if (paramsMap != null) {
            StringBuilder postData = new StringBuilder();
            int count = 0;
            // Each added entry is removed from the given map
            Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> params = iterator.next();
                if (count > 0) {
                    postData.append("&");
                }
                postData.append(URLEncoder.encode(params.getKey(), CHARSET_UTF8));
                postData.append("=");
                postData.append(URLEncoder.encode(params.getValue(), CHARSET_UTF8));
                iterator.remove();
                count++;
            }

            // If post data available
            if (postData.length() > 0) {
                urlConnection.setDoOutput(true);
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                // URL encoding leaves only ASCII characters, so the default charset used by
                // getBytes does not change the bytes.
                out.write(postData.toString().getBytes());
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Gets the message body or null if no body available
     *
     * @param connection The connection
     * @return The message body
     * @throws IOException
     */
    private static String getBody(HttpURLConnection connection) throws IOException {
        String body = null;
        // A second getResponseCode call returns the stored status without sending the request
        // again.
        int code = connection.getResponseCode();
        String contentEncoding = connection.getHeaderField(CONTENT_ENCODING);
        // Only 200 and 201 produce a body. Any other status, including 204 and error codes,
        // returns null.
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
            // Unzip if gzip
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase(CONTENT_ENCODING_GZIP)) {
                body = convertInputStreamToString(new GZIPInputStream(connection.getInputStream()));
            }
            else {
                body = convertInputStreamToString(connection.getInputStream());
            }
        }
        return body;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Reads in 8192-character chunks and always decodes as UTF-8, whatever charset the
        // response declares.
        char[] buffer = new char[8192];
        StringWriter out = new StringWriter();
        InputStreamReader in = new InputStreamReader(inputStream, HttpUtils.CHARSET_UTF8);
        int read;
        while (true) {
            read = in.read(buffer, 0, buffer.length);
            if (-1 == read) {
                break;
            }
            out.write(buffer, 0, read);
        }
        return out.toString();
    }

    /**
     * Turns on response caching. Calling install on HttpResponseCache
     * will preserve the cache across restarts or even across different Context.
     *
     * @param context Application context.
     * @param cacheSizeMb Http response cache size in megabytes.
     * @return If a response cache has been created.
     */
    public static boolean createHttpCache(Context context, int cacheSizeMb) {
        try {
            // Turn on response caching
            File httpCacheDir = new File(context.getCacheDir(), "https");
            // Example: 10 MB gives 10 * 1024 * 1024 = 10,485,760 bytes. The product is computed in
            // int before widening to long.
            long httpCacheSize = cacheSizeMb * 1024 * 1024;
            // The cache lives in an "https" folder under the app cache directory and stays there
            // after restarts.
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * Flushes the http cache.
     * Increase HTTP response cache consistency by flushing pending bodies to disk and writing
     * any pending HTTP statistics or accumulated statistics to the response cache headers.
     * That way a cache dump will be as accurate a possible.
     */
    public static void flushHttpCache() {
        // Does nothing when no response cache is installed.
        HttpResponseCache httpCache = HttpResponseCache.getInstalled();
        if (httpCache != null) {
            httpCache.flush();
        }
    }

    /**
     * Deletes all cached files from HTTP cache and stops caching (uninstall).
     */
    public static void deleteHttpCache() {
        HttpResponseCache httpCache = HttpResponseCache.getInstalled();
        if (httpCache != null) {
            try {
                // Deletes the cached files and also uninstalls the cache, so createHttpCache must
                // be called again to resume caching.
                httpCache.delete();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Set http cache maximum stale in hours.
     * @param hours hours
     */
    public static void setHttpCacheMaxStale(int hours) {
        // Takes hours but stores seconds: 2 hours gives 7200.
        MAX_CACHE_STALE = hours * 3600;
    }

    /**
     * Http cache maximum stale in seconds.
     * @return cache maximum stale in seconds
     */
    public static int getHttpCacheMaxStale() {
        return MAX_CACHE_STALE;
    }

    private static HostnameVerifier sHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Delegates to whatever default hostname verifier is set at the time of each check.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };
}
