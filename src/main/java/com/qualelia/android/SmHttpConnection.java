/*
 * Performs blocking HTTP GET and POST requests, each on its own worker thread, with optional
 * client-certificate and custom-CA TLS and a Google Play services security-provider update. The
 * constructor checks for Play services and builds key managers from the PKCS12 bytes.
 * setCACertificate builds trust managers. For HTTPS, each request first makes sure the provider is
 * updated and then installs an SSLContext made from those managers. getResponse collects the
 * status, body and headers, and the caller waits on a latch until the worker finishes. Call
 * setCACertificate before a request for it to apply, and setGMSInstallListener before
 * updateProviderAsync to receive its callbacks.
 */
package com.qualelia.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SmHttpConnection {

    /**
     * Timeout in seconds; requests multiply it by 1000 for the millisecond timeouts of
     * HttpURLConnection.
     */
    public static final int DEF_TIMEOUT_SECS = 20;
    
    private Context mContext;
    /**
     * PKCS12 bytes and password are read only once, by setKeyManagers in the constructor, because
     * no setter changes them later.
     */
    private byte[] mSSLCertificate;
    private String mSSLKeyPassword;
    private byte[] mCACertificate;
    private int mTimeoutSecs = DEF_TIMEOUT_SECS;
    /**
     * Null managers make SSLContext.init fall back to the platform defaults for key selection or
     * trust.
     */
    private KeyManager[] mKeyManagers = null;
    private TrustManager[] mTrustManagers = null;
    private boolean mIsGooglePlayInstalled = true;
    /**
     * Set only after a provider install succeeds. While it is false, the next HTTPS request runs a
     * synchronous update through ensureProviderUpdated.
     */
    private boolean mIsUpdated;
    private SmGMSInstallListener mListener;
    
    /**
     * Receives the result of updateProviderAsync; onError gets the install error code and the
     * Intent passed back by ProviderInstaller.
     */
    public static interface SmGMSInstallListener {
        public void onSuccess();
        public void onError(int errorCode, Intent intent);
    }
    
    /**
     * Holds the status code, the body (null when the server gives no positive Content-Length) and
     * all headers as one CRLF-separated string ending in a blank line.
     */
    public static class SmHttpResponse {
        public int code;
        byte[] data;
        public String header;
    }
    
    public SmHttpConnection(final Context context,
            final byte[] sslCertificate, final String sslKeyPassword) {
        mContext = context;
        mSSLCertificate = sslCertificate;
        mSSLKeyPassword = sslKeyPassword;
        // Only SERVICE_INVALID and SERVICE_MISSING mark Play services as absent; any other status,
        // such as an update being required, still counts as installed.
        int err = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        if(err == ConnectionResult.SERVICE_INVALID || err == ConnectionResult.SERVICE_MISSING){
        	mIsGooglePlayInstalled = false;
        	Log.w("SecureMedia", "Google play service is not present! \n");
        }
        setKeyManagers();
    }

    public SmHttpConnection(final Context context) {
        // With null certificate and password, setKeyManagers leaves mKeyManagers null, so no
        // client certificate is offered.
        this(context, null, null);
    }
    
    // NOTE: this will take care to fill in data with either an input stream
    // or whatever might come in error stream. It will use those streams
    // according to response code.
    private SmHttpResponse getResponse(
            HttpURLConnection urlConnection) throws IOException {
        
        DataInputStream dataStream = null;
        
        try {
            // read response code
            SmHttpResponse response = new SmHttpResponse();
            // getResponseCode sends the request if needed, so any TLS setup must already be done
            // by this point.
            response.code = urlConnection.getResponseCode();

            // read response data
            if (urlConnection.getContentLength() > 0) {                
                // The buffer is sized exactly to Content-Length. readFully throws EOFException if
                // the stream ends early, and the request thread turns that into a null response.
                response.data = new byte[urlConnection.getContentLength()];                

                InputStream inputStream;                
                // A 2xx status reads the normal stream; any other status reads the error stream.
                // For example, a 404 with a 120-byte body fills data from getErrorStream.
                if (response.code >= 200 && response.code < 300) {                    
                    inputStream = urlConnection.getInputStream();
                } else {                    
                    inputStream = urlConnection.getErrorStream();
                }
                
                dataStream = new DataInputStream(inputStream);
                dataStream.readFully(response.data);
            }

            // read the response header
            StringBuffer headerBuffer = new StringBuffer();
            Map<String, List<String>> map = urlConnection.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                // Only the first value of each header is kept; each entry becomes "key:value"
                // followed by CRLF.
                headerBuffer.append(entry.getKey()).append(":").append(entry.getValue().get(0));
                headerBuffer.append("\r\n");
            }
            headerBuffer.append("\r\n");
            response.header = headerBuffer.toString();

            return response;
        } finally {
            if (dataStream != null) {
                dataStream.close();
            }
        }
    }
    
    /**
     * Parses mCACertificate as one X.509 certificate and trusts only that certificate. A null
     * value resets to the default trust managers.
     */
    private void setTrustManagers() {

        if (mCACertificate != null) {
        
            InputStream certFileInputStream = null;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                certFileInputStream = new ByteArrayInputStream(mCACertificate);
                Certificate ca = cf.generateCertificate(certFileInputStream);
                
                KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null arguments creates an empty store, which KeyStore requires
                // before setCertificateEntry can be called.
                keystore.load(null, null);
                keystore.setCertificateEntry("arris_ca", ca);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keystore);
                
                mTrustManagers = tmf.getTrustManagers();
            } catch(Exception e) {
                // On failure, mTrustManagers keeps whatever value it had before.
                Log.w("SecureMedia", "Failed to create trust store!");
                e.printStackTrace();
            } finally {                        
                if (certFileInputStream != null) {
                    try {
                        certFileInputStream.close();
                    } catch (Exception e) {}
                }
            }
            
        } else {            
            mTrustManagers = null;
        }
        
    }

    /**
     * Loads the client key and certificate from PKCS12 bytes. The same password unlocks both the
     * store and the key, and on any failure mKeyManagers stays null.
     */
    private void setKeyManagers() {        
        if (mSSLCertificate != null && mSSLKeyPassword != null) {            
            InputStream pkcsStreamInput = null;
    		try {
                pkcsStreamInput = new ByteArrayInputStream(mSSLCertificate);
                
                KeyStore pkcsKeystore = KeyStore.getInstance("PKCS12");
                pkcsKeystore.load(pkcsStreamInput, mSSLKeyPassword.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(pkcsKeystore, mSSLKeyPassword.toCharArray());
                
                mKeyManagers = kmf.getKeyManagers();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {                        
                if (pkcsStreamInput != null) {
                    try {
                        pkcsStreamInput.close();
                    } catch (Exception e) {}
                }
            }
        } else {
            mKeyManagers = null;
        }
    }

    /**
     * Builds a fresh TLS context per connection from the current managers. If this fails, the
     * connection keeps its default socket factory.
     */
    private void setSSLContext(HttpsURLConnection conn) {        
        try {            
			// set SSL context
			SSLContext sslContext = SSLContext.getInstance("TLS");            
			sslContext.init(mKeyManagers, mTrustManagers, new SecureRandom());
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();            
			conn.setSSLSocketFactory(sslSocketFactory);            
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Runs the synchronous provider update only once Play services is known to be present and no
     * update has succeeded yet. Its exceptions reach the request thread's catch, which yields a
     * null response.
     */
    private void ensureProviderUpdated() throws Exception {
        if(mIsGooglePlayInstalled && !mIsUpdated)
            updateProvider();
    }
    
    public int getTimeout() {
        return mTimeoutSecs;
    }
    
    public void setTimeout(int timeoutSecs) {
        mTimeoutSecs = timeoutSecs;
    }
    
    /**
     * Trust managers are rebuilt right away, so the certificate applies to every request started
     * after this call.
     */
    public void setCACertificate(byte ca[]) {
        mCACertificate = ca;
        setTrustManagers();
    }
    
    public boolean isGooglePlayInstalled(){
    	return mIsGooglePlayInstalled;
    }
   
    public void setGMSInstallListener(final SmGMSInstallListener listener){
        // Throws rather than storing a listener that the async update would never call.
        if(mIsGooglePlayInstalled)
        	mListener = listener;
        else
            throw new IllegalArgumentException("GMS is not available. Can't set listener.");
    }
    
    public boolean updateProvider() throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        
        if(mIsGooglePlayInstalled){
    		// Reset first so that an exception from installIfNeeded leaves mIsUpdated false.
    		// Returns false without trying when Play services is absent.
    		mIsUpdated = false;

    		// update the security provider on this device
        	Log.i("SecureMedia", "GMS provider update check \n");
        	ProviderInstaller.installIfNeeded(mContext);
        	Log.i("SecureMedia", "GMS provider is up-to-date \n");
        	mIsUpdated = true;
        }
    	return mIsUpdated;
    }
    
    /**
     * Returns true only to say the install was started; the outcome arrives through mListener.
     */
    public boolean updateProviderAsync() {

        if(!mIsGooglePlayInstalled){
            return false;
        }
    	// While the async install is pending, mIsUpdated is false, so an HTTPS request made
    	// meanwhile runs the synchronous update itself.
    	mIsUpdated = false;
    	
        ProviderInstaller.installIfNeededAsync(mContext, new ProviderInstaller.ProviderInstallListener(){

            @Override
            public void onProviderInstalled() {      
            	mIsUpdated = true;
                Log.i("SecureMedia", "GMS provider is up-to-date");
            	if(mListener != null)
                    mListener.onSuccess();
            }

            @Override
            public void onProviderInstallFailed(int err, Intent recError) {
                Log.e("SecureMedia", "GMS provider update failed! err = " + err + ", intent = " + recError);
                // mIsUpdated stays false here, so the next HTTPS request tries the synchronous
                // update again.
                if(mListener != null)
                    mListener.onError(err, recError);
            }
        	
        });

        return true;
    }
    
    /**
     * Blocks the caller until the worker thread finishes. A one-element array carries the result
     * out of the anonymous thread, and any exception gives null.
     */
    public SmHttpResponse doGet(final String requestUrl) {
        
        final CountDownLatch lock = new CountDownLatch(1);
        final SmHttpResponse[] resp = new SmHttpResponse[1];
        
        // The timeout is copied now, so a setTimeout call made during the request does not change
        // it.
        final int fTimeoutSecs = mTimeoutSecs;
        
        new Thread() {
            
            public void run() {
                
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(requestUrl);
                    // openConnection does not connect yet, which leaves room to replace the SSL
                    // socket factory before the request is sent.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    
                    if (urlConnection instanceof HttpsURLConnection) {                    
                        ensureProviderUpdated();
                        setSSLContext((HttpsURLConnection) urlConnection);                    
                    }
                    
                    // Connect and read phases are each limited; 20 seconds becomes 20000 ms.
                    urlConnection.setConnectTimeout(fTimeoutSecs * 1000);
                    urlConnection.setReadTimeout(fTimeoutSecs * 1000);
                    urlConnection.setRequestMethod("GET");
                    
                    resp[0] = getResponse(urlConnection);
                } catch (final Exception e) {
                    e.printStackTrace();
                    resp[0] = null;
                    
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    
                    // The countdown sits in finally, so the waiting caller is released even when
                    // the request throws.
                    lock.countDown();
                }
            }
        
        }.start();
        
        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is restored and resp[0] is returned at once, which is null if the
            // worker has not finished.
            Thread.currentThread().interrupt();
        }
        
        return resp[0];
    }
    
    /**
     * Sends payloadData as an application/octet-stream body and blocks like doGet until the worker
     * finishes. Any exception, including one from a null payload, gives null.
     */
    public SmHttpResponse doPost(final String requestUrl, final byte[] payloadData) {
        
        final CountDownLatch lock = new CountDownLatch(1);
        final SmHttpResponse[] resp = new SmHttpResponse[1];
        
        final int fTimeoutSecs = mTimeoutSecs;
        
        new Thread() {

            public void run() {
                
                HttpURLConnection urlConnection = null;
                OutputStream output = null;
                try {
                    URL url = new URL(requestUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    
                    if (urlConnection instanceof HttpsURLConnection) {
                        ensureProviderUpdated();
                        setSSLContext((HttpsURLConnection) urlConnection);                    
                    }

                    // Only the connect timeout is set for POST.
                    urlConnection.setConnectTimeout(fTimeoutSecs * 1000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/octet-stream");

                    // getOutputStream opens the connection, so the SSL factory and request
                    // settings above must come before it.
                    output = urlConnection.getOutputStream();
                    output.write(payloadData);
                    output.flush();
                    
                    resp[0] = getResponse(urlConnection); 
                    
                } catch (final Exception e) {
                    e.printStackTrace();
                    resp[0] = null;
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    
                    lock.countDown();
                }
            }
        
        }.start();
        
        try {
            // If the wait is interrupted, this returns whatever resp[0] holds at that moment.
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return resp[0];
    }
    
}
