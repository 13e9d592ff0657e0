/*
 * Stand-in for the secure-media (SM) engine's client, a native SDK no registry serves.
 * It keeps the engine's state (options, registration, HTTP parameters, cookies, local web API)
 * and talks to the ESAM server through the SmHttpConnection it is given:
 *   registration   GET <esamURL>/register?devid=..&region=..&huid=..&<x-params>[&<app params>]
 *   service        GET <esamURL>/service?<request>&sn=..[&<app params>]   (registered only)
 * A 2xx answer to the registration carries the device serial number in its body; a refusal
 * (401/403, 404), an error status or no answer leaves the device unregistered (SN() is "").
 * It holds no key material: TextDecode gives no plain text (null), and protected control words
 * (key id, content key) cannot be authenticated, so those calls fail as with a wrong key.
 */
package com.qualelia.android;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Client {
    private static final String TAG = "SecureMedia";
    private static final String VERSION = "stand-in 1.0";
    private static final String REGISTRATION_FILE = "registration";

    private final SmHttpConnection mConnection;
    private boolean mInitialized = false;
    private int mLogLevel = 2;
    private File mStoreDir;
    private File mCookieFile;
    private String mHuid = "";
    private ServerSocket mWebApi;
    private final Map<String, String> mAppParams = new LinkedHashMap<String, String>();
    private final Map<String, String> mCookies = new LinkedHashMap<String, String>();

    // the registration: serial number from ESAM and the server that gave it
    private String mSerial = "";
    private String mEsamUrl = null;

    public Client(SmHttpConnection connection) {
        mConnection = connection;
    }

    /**
     * Options: -l level, -odk on|off, -webapi.enable, -webapi.port port (0: any free port),
     * -ps.dirname dir (persistent store, must exist), -http.cookiefile file, -esam.initkeys,
     * -huid id. A stored registration is loaded from the persistent store. Returns 0.
     */
    public synchronized int SmInit(String options) throws SecureMediaException {
        String[] args = options.trim().split("\\s+");
        boolean webApi = false;
        int webApiPort = 0;
        File storeDir = null;
        for (int i = 0; i < args.length; i++) {
            String opt = args[i];
            try {
                if (opt.equals("-l")) {
                    mLogLevel = Integer.parseInt(args[++i]);
                } else if (opt.equals("-odk")) {
                    i++;
                } else if (opt.equals("-webapi.enable")) {
                    webApi = true;
                } else if (opt.equals("-esam.initkeys")) {
                    // no key material to set up in the stand-in
                } else if (opt.equals("-webapi.port")) {
                    webApiPort = Integer.parseInt(args[++i]);
                } else if (opt.equals("-ps.dirname")) {
                    storeDir = new File(args[++i]);
                } else if (opt.equals("-http.cookiefile")) {
                    mCookieFile = new File(args[++i]);
                } else if (opt.equals("-huid")) {
                    mHuid = args[++i];
                } else {
                    throw new SecureMediaException("SmInit: unknown option " + opt, -1);
                }
            } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                throw new SecureMediaException("SmInit: bad value for " + opt, -1);
            }
        }
        if (storeDir == null || !storeDir.isDirectory()) {
            throw new SecureMediaException("SmInit: -ps.dirname is no directory: " + storeDir, -1);
        }
        mStoreDir = storeDir;
        loadRegistration();
        if (webApi && mWebApi == null) {
            startWebApi(webApiPort);
        }
        mInitialized = true;
        if (mLogLevel >= 4) {
            Log.d(TAG, "SM initialised, store " + mStoreDir + ", registered: " + HasRegistration());
        }
        return 0;
    }

    private void checkInitialized() throws SecureMediaException {
        if (!mInitialized) {
            throw new SecureMediaException("SM not initialised", -1);
        }
    }

    public synchronized String Status() throws SecureMediaException {
        checkInitialized();
        return "<?xml version=\"1.0\"?>\n<rpksmsresp><version>" + VERSION + "</version><registered>"
                + HasRegistration() + "</registered><sn>" + mSerial + "</sn><webapiport>"
                + (mWebApi == null ? 0 : mWebApi.getLocalPort()) + "</webapiport></rpksmsresp>";
    }

    /** The device serial number from the registration, "" when not registered. */
    public synchronized String SN() throws SecureMediaException {
        checkInitialized();
        return mSerial;
    }

    public synchronized boolean HasRegistration() {
        return mSerial.length() > 0;
    }

    /**
     * Whether the device holds a registration. The stand-in keeps the registration only here, so
     * there is nothing more to re-check when forced.
     */
    public synchronized boolean CheckRegistration(boolean force) {
        return HasRegistration();
    }

    /**
     * Registers at the ESAM server. The flag is passed on by MSC as false and not used here.
     * Returns 0 once registered; a refusal or failure throws with the ESAM messages MSC sorts by.
     */
    public int RegisterWithParams(String devId, String esamUrl, String region, boolean flag, String xParams)
            throws SecureMediaException {
        String url;
        synchronized (this) {
            checkInitialized();
            url = esamUrl + "/register?devid=" + encode(devId) + "&region=" + encode(region)
                    + "&huid=" + encode(mHuid) + "&" + xParams + appParams();
        }
        String serial = new String(get(url), StandardCharsets.UTF_8).trim();
        if (serial.length() == 0) {
            throw new SecureMediaException("ESAM Server sent no device serial number", -1);
        }
        synchronized (this) {
            mSerial = serial;
            mEsamUrl = esamUrl;
            saveRegistration();
        }
        Log.i(TAG, "registered at " + esamUrl + " as " + serial);
        return 0;
    }

    public synchronized void Unregister() throws SecureMediaException {
        checkInitialized();
        mSerial = "";
        mEsamUrl = null;
        new File(mStoreDir, REGISTRATION_FILE).delete();
    }

    /** Sends a service request ("service=..&..") for this registration to its ESAM server. */
    public String RequestService(String request) throws SecureMediaException {
        String url;
        synchronized (this) {
            checkInitialized();
            if (!HasRegistration()) {
                throw new SecureMediaException("Invalid registration", -1);
            }
            url = mEsamUrl + "/service?" + request + "&sn=" + encode(mSerial) + appParams();
        }
        return new String(get(url), StandardCharsets.UTF_8);
    }

    /** Web API port for the DRM plug-in (see -webapi.enable). */
    public synchronized int WebApiPort() throws SecureMediaException {
        checkInitialized();
        if (mWebApi == null) {
            throw new SecureMediaException("web API not enabled", -1);
        }
        return mWebApi.getLocalPort();
    }

    /** Parameters added to every ESAM request; an empty value removes the parameter. */
    public synchronized int SetHttpAppParam(String name, String value) throws SecureMediaException {
        checkInitialized();
        if (value == null || value.length() == 0) {
            mAppParams.remove(name);
        } else {
            mAppParams.put(name, value);
        }
        return 0;
    }

    /** Keeps the cookie and rewrites the cookie file (-http.cookiefile) in Netscape format. */
    public synchronized int SetCookie(String name, String value, int maxAge, String path, String domain,
            int secure, int httpOnly) throws SecureMediaException {
        checkInitialized();
        long expires = maxAge > 0 ? System.currentTimeMillis() / 1000 + maxAge : 0;
        mCookies.put(domain + "\t" + path + "\t" + name, (httpOnly != 0 ? "#HttpOnly_" : "") + domain
                + "\tTRUE\t" + path + "\t" + (secure != 0 ? "TRUE" : "FALSE") + "\t" + expires + "\t" + name
                + "\t" + value);
        if (mCookieFile != null) {
            StringBuilder jar = new StringBuilder("# Netscape HTTP Cookie File\n");
            for (String line : mCookies.values()) {
                jar.append(line).append('\n');
            }
            try {
                Files.write(mCookieFile.toPath(), jar.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new SecureMediaException("cannot write " + mCookieFile + ": " + e.getMessage(), -1);
            }
        }
        return 0;
    }

    /** Decoding protected text needs the device key, which the stand-in lacks: no plain text. */
    public byte[] TextDecode(String text) {
        return null;
    }

    public synchronized String ProtectedControlWordKid(byte[] pcw) throws SecureMediaException {
        checkInitialized();
        throw new SecureMediaException(pcw == null ? "no protected control word"
                : "protected control word cannot be authenticated", -1);
    }

    public synchronized byte[] ProcessProtectedControlWord(byte[] pcw) throws SecureMediaException {
        checkInitialized();
        if (!HasRegistration()) {
            throw new SecureMediaException("Invalid registration", -1);
        }
        throw new SecureMediaException(pcw == null ? "no protected control word"
                : "protected control word cannot be authenticated", -1);
    }

    /** The stand-in never holds content keys, so there are none to clear. */
    public synchronized void ClearKeys() throws SecureMediaException {
        checkInitialized();
    }

    /** GET through the SmHttpConnection; the body of a 2xx answer, or the failure as exception. */
    private byte[] get(String url) throws SecureMediaException {
        SmHttpConnection.SmHttpResponse response = mConnection.doGet(url);
        if (response == null) {
            throw new SecureMediaException("HTTP GET failed: " + url, -1);
        }
        if (response.code == 401 || response.code == 403) {
            throw new SecureMediaException("ESAM Server has denied the request (HTTP " + response.code + ")",
                    response.code);
        }
        if (response.code == 404) {
            throw new SecureMediaException(
                    "ESAM Server has not found an item required by the request (HTTP 404)", response.code);
        }
        if (response.code < 200 || response.code >= 300) {
            throw new SecureMediaException("ESAM Server error (HTTP " + response.code + ")", response.code);
        }
        return response.data == null ? new byte[0] : response.data;
    }

    private String appParams() {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> param : mAppParams.entrySet()) {
            params.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return params.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadRegistration() {
        File file = new File(mStoreDir, REGISTRATION_FILE);
        mSerial = "";
        mEsamUrl = null;
        try {
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (lines.size() == 2 && lines.get(0).length() > 0) {
                mSerial = lines.get(0);
                mEsamUrl = lines.get(1);
            }
        } catch (IOException e) {
            // no stored registration
        }
    }

    private void saveRegistration() throws SecureMediaException {
        try {
            Files.write(new File(mStoreDir, REGISTRATION_FILE).toPath(),
                    (mSerial + "\n" + mEsamUrl + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SecureMediaException("cannot store the registration: " + e.getMessage(), -1);
        }
    }

    /**
     * The local web API the DRM plug-in asks for content keys. The stand-in holds none, so every
     * request is answered 403, with the reason.
     */
    private void startWebApi(int port) throws SecureMediaException {
        try {
            mWebApi = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new SecureMediaException("web API cannot listen on port " + port + ": " + e.getMessage(), -1);
        }
        final ServerSocket server = mWebApi;
        Thread thread = new Thread("SM web API") {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        InputStream in = socket.getInputStream();
                        byte[] request = new byte[4096];
                        in.read(request);
                        String reason;
                        synchronized (Client.this) {
                            reason = HasRegistration() ? "no content key" : "Invalid registration";
                        }
                        byte[] body = reason.getBytes(StandardCharsets.UTF_8);
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 403 Forbidden\r\nContent-Type: text/plain\r\nContent-Length: "
                                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(body);
                        out.flush();
                    } catch (IOException e) {
                        Log.w(TAG, "web API: " + e.getMessage());
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
