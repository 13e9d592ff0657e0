/*
 * Wraps native methods in synchronized instance methods, so calls made through one agent reach the
 * native side one at a time. The constructor loads dtcpipAgent so the private native methods can
 * bind. Each wrapper passes an Exception from the native side to
 * DtcpExceptionMap.mapToDTCPException and logs an UnsatisfiedLinkError. A wrapper that does not
 * throw returns its default: -1 for int results and an empty string for String results.
 * getRightsInfo also decodes a length-prefixed buffer.
 */
package com.calbevel.dtcp;

import com.calbevel.dtcp.DtcpException.DtcpBaseException;
import com.calbevel.dtcpiprm.VersionNumber;
import com.calbevel.utils.Logging;

public class DtcpAgent {
    private static final String TAG = DtcpAgent.class.getSimpleName();

    /**
     * Holds the home path from the latest init call, and keeps it even when that call fails.
     */
    private String m_DtcpHome = "";

    /**
     * Any load failure is rethrown as a plain Exception built from the cause's toString text, so
     * the original exception is not attached as its cause.
     */
    public DtcpAgent() throws Exception {
        VersionNumber.logVersion();
        try {
            Logging.v(TAG, "BEFORE loading lib : dtcpipAgent");
            System.loadLibrary("dtcpipAgent");
            Logging.v(TAG, "DONE loading library dtcpipAgent");
        } catch (UnsatisfiedLinkError e) {
            throw new Exception(e.toString());
        } catch (SecurityException e) {
            throw new Exception(e.toString());
        } catch (Exception e) {
            throw new Exception(e.toString());
        } catch (OutOfMemoryError e) {
            throw new Exception(e.toString());
        }
    }

    /**
     * The three strings pass through unchanged. The issuer bytes go with their count: a 3-byte
     * array sends count 3, and null is sent as null with count 0.
     */
    public synchronized int init(String dtcpHome, String dtcpKey, String dtcpCert,
                                 byte[] issuers) throws DtcpBaseException {

        int returnVal = -1;
        // Set before the native call, so the path is kept even if initialisation throws.
        this.m_DtcpHome = dtcpHome;
        try {
            returnVal = this.DtcpInit(dtcpHome, dtcpKey, dtcpCert, issuers,
                    (issuers == null ? 0 : issuers.length));
        } catch ( Exception e) {
            // If the mapper returns rather than throws, -1 falls through to the caller.
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Returns the native result string, or "" when the call fails without a thrown mapped
     * exception.
     */
    public synchronized String doAke(String arg1, int arg2, int arg3) throws DtcpBaseException {
        String returnVal = "";
        try {
            returnVal = this.DtcpDoAke(arg1, arg2, arg3 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * The URL and period go to the native side unchanged; -1 means no native result was obtained.
     */
    public synchronized int doRaRegistry(String arg1, int arg2) throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpDoRaRegistry(arg1, arg2 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int consumePcpHeader(String arg1, byte[] arg2, int arg3) throws DtcpBaseException {
        int returnVal = -1;
        try {
            // The native side answers with text, which is parsed here. For example "128" returns
            // 128. A null or non-numeric answer makes parseInt throw NumberFormatException, which,
            // being an Exception, also goes to the mapper.
            returnVal = Integer.parseInt(this.DtcpConsumePcpHeader(arg1, arg2, arg3));
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Opens a content sink for the given identifier and returns the native status, or -1.
     */
    public synchronized int createContentSink(String arg1) throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpCreateContentSink(arg1 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int decryptData(String arg1, byte[] arg2, byte[] arg3, int arg4) throws DtcpBaseException {
        int returnVal = -1;
        try {
            // The input buffer, the output buffer and the size pass through unchanged; no size
            // check against the two arrays happens on the Java side.
            returnVal = this.DtcpDecryptData(arg1, arg2, arg3, arg4);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Closes the session named by the argument; the same -1 default applies as in the other int
     * wrappers.
     */
    public synchronized int closeAke(String arg1) throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpCloseAke(arg1 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Takes no arguments and returns the native shutdown status, or -1 if none was obtained.
     */
    public synchronized int shutDown() throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpShutDown();
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int closeContentSink(String arg1) throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpCloseContentSink(arg1 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Calls the native DtcpMoveCommitment, whose int result is returned as is.
     */
    public synchronized int commitMove(String arg1) throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpMoveCommitment(arg1 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int createRightsDataFile(String arg1, String arg2, int arg3, String arg4, String arg5) throws DtcpBaseException {
        int returnVal = -1;
        try {
            // Each string is sent with its String.length() in chars: arg2 "abc", arg4 null and
            // arg5 "xy" send lengths 3, 0 and 2. arg4 may be null, but a null arg2 or arg5 throws
            // NullPointerException here, and that goes to the mapper like a native failure.
            returnVal = this.DtcpCreateRightsDataFile(arg1, arg2, (arg2.length()), arg3, arg4, (arg4 == null?0:arg4.length()), arg5, (arg5.length()));
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int deleteRightsDataFile(String arg1) throws DtcpBaseException {
        int returnVal = -1;
        try {
            // The path length is taken in chars before the call; a null path throws
            // NullPointerException, which is mapped like a native failure.
            returnVal = this.DtcpDeleteRightsData(arg1, (arg1.length()));
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * The rights-object argument and the day count pass unchanged to the native update.
     */
    public synchronized int updateExpiryAllRightObjects(String arg1, int arg2) throws DtcpBaseException {
        int returnVal = -1;
        try {
            returnVal = this.DtcpUpdateExpiryAllRightObjects(arg1, arg2);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Same pattern as doAke with two arguments; "" is the fallback result.
     */
    public synchronized String doLocalAke(String arg1, int arg2) throws DtcpBaseException {
        String returnVal = "";
        try {
            returnVal = this.DtcpDoLocalAke(arg1, arg2);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized String getKeyLabel(String key)  throws DtcpBaseException {
        String returnVal = "";
        try {
            returnVal = this.DtcpGetKeyLabel(key);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * Returns the native session identifier text, or "" if the call failed without a thrown mapped
     * exception.
     */
    public synchronized String getActiveSession()  throws DtcpBaseException {
        String returnVal = "";
        try {
            returnVal = this.DtcpGetActiveSession();
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int setActiveSession(String sessionId) throws DtcpBaseException  {
        int result = -1;
        try {
            // The session identifier goes to the native side unchanged; -1 remains if it does not
            // answer.
            result =  this.DtcpSetActiveSession(sessionId) ;
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return result;
    }

    /**
     * Unlike most wrappers, this declares no DtcpBaseException: an Exception is only logged, and
     * -1 is returned.
     */
    public synchronized int setMoveTestFlag(int target) {

        int result = -1;
        try {
            result =  this.DtcpSetMoveTestFlag(target) ;
        } catch (Exception e) {
            Logging.e(TAG, "UNKNOWN EXCEPTION : " + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError " + e.getMessage());
        }
        return result;
    }

    public synchronized int moveCancel(String arg)  throws DtcpBaseException {
        int result = -1;
        try {
            // DtcpMoveCancel declares no checked exception, yet any runtime exception from it
            // still goes to the mapper.
            result = DtcpMoveCancel(arg);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return result;
    }

    public synchronized int getClientCert(byte[] arg1, String arg2) throws DtcpBaseException {
        int returnVal = -1;
        try {
            // The buffer length is passed so the native side knows the array's capacity; a null
            // array throws NullPointerException before the call, which then goes to the mapper.
            returnVal = this.DtcpGetClientCert(arg1, arg1.length, arg2);

        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized int getSSLClientCert(String arg1) throws DtcpBaseException {
        int returnVal = -1;
        try {
            // The file path is forwarded unchanged; the int status, or -1, is returned.
            returnVal = this.DtcpGetSSLClientCert(arg1 );
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized String getSSLDeviceID() throws DtcpBaseException {
        String returnVal = "";
        try {
            // Returns the native identifier text, or "" as the fallback.
            returnVal = this.DtcpGetSSLDeviceID();
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    public synchronized String getRightsInfo(String arg1, int arg2) throws DtcpBaseException {
        // Fixed 512-byte buffer; the same number is passed to the native call as its limit.
        byte[] rightsInfo = new byte[512];
        String RightLen = null;
        String rightsInfoStr = "";
        try {
            // the native call fills the buffer and returns the used length as text
            RightLen = this.DtcpGetRightsInfo(arg1, arg2, rightsInfo, 512);
        } catch ( Exception e) {
            // Only Exception is caught around this native call, so an UnsatisfiedLinkError from it
            // propagates to the caller rather than being logged.
            DtcpExceptionMap.mapToDTCPException(e);
        }

        // A null or blank length returns the empty string without the buffer being read.
        if (RightLen == null || RightLen.trim().isEmpty())
            return rightsInfoStr;

        int rightLen = 0;
        try {
            // Surrounding spaces are trimmed first, so " 12 " parses to 12; text that is not an
            // integer is logged and gives the empty string.
            rightLen = Integer.parseInt(RightLen.trim());
        } catch ( Exception ex ) {
            Logging.e(TAG, " ERROR Unable to convert rights len to int");
            return rightsInfoStr;
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
            return rightsInfoStr;
        }
        // Accepts lengths from 1 to 513. A length of 0 returns "", and so does 600, because 599
        // exceeds the 512-byte buffer.
        if (rightLen < 1 || rightLen - 1 > rightsInfo.length)
            return rightsInfoStr;
        // Decodes rightLen - 1 bytes with the platform default charset, dropping the last counted
        // byte: a length of 12 gives a string built from bytes 0 to 10.
        rightsInfoStr = new String (rightsInfo, 0, rightLen - 1);
        return rightsInfoStr;
    }

    /**
     * Declares no checked exception; any failure is logged, and "" is returned.
     */
    public synchronized String getDtcpVersion() {
        String res = "";
        try {
            res = this.DtcpGetDtcpVersion();
        } catch ( Exception e) {
            Logging.e(TAG, "UNKNOWN EXCEPTION : " + e.getMessage());
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return res;
    }

    public synchronized int validateExchangeKeyForCopy(String xbsPath) throws DtcpBaseException {
        int result = -1;
        try {
            // The path is forwarded unchanged; the native int result, or -1, is returned.
            result = this.DtcpValidateExchangeKeyForCopy(xbsPath);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return result;
    }
    public synchronized int getSHMNClientCert(String xbsPath) throws DtcpBaseException {
        int result = -1;
        try {
            // Calls the native method GetSMHNClientCert with the path as given; -1 is the default
            // result.
            result = this.GetSMHNClientCert(xbsPath);
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return result;
    }

    public synchronized String getDeviceID() throws DtcpBaseException {
        String returnVal = "";
        try {
            // Returns the native device identifier text, or "" when no value was obtained.
            returnVal = this.DtcpGetDeviceID();
        } catch ( Exception e) {
            DtcpExceptionMap.mapToDTCPException(e);
        } catch ( UnsatisfiedLinkError e) {
            Logging.e(TAG,"EXCEPTION : UnsatisfiedLinkError "+ e.getMessage());
        }
        return returnVal;
    }

    /**
     * The native entry points are resolved from libraries loaded by this class loader, which the
     * constructor makes include dtcpipAgent; the public wrappers call them while holding the
     * instance lock.
     */
    private native String DtcpDoLocalAke(String remoteDevId,int connectionType) throws Exception;
    private native int DtcpUpdateExpiryAllRightObjects(String rigthObj, int days) throws Exception;
    private native int DtcpDeleteRightsData(String path,int pathSize) throws Exception;
    private native int DtcpCreateRightsDataFile(String ownPath,String encRightsInfo,int encRigthsLen,int encEncryption,String DataPath,int DataPathlen, String rigthsType,int rightTypeLen) throws Exception;
    private native int DtcpCloseContentSink(String arg1) throws Exception;
    private native int DtcpMoveCommitment(String arg1) throws Exception;
    private native int DtcpInit(String dtcpHome, String dtcpKey, String dtcpCert,
                             byte[] issuers, int issueArrayLen ) throws Exception;
    private native String DtcpDoAke(String AkeType, int Action, int delay) throws Exception;
    private native int DtcpDoRaRegistry(String raUrl, int period) throws Exception;
    private native int DtcpCreateContentSink(String arg1) throws Exception;
    private native String DtcpConsumePcpHeader(String arg1, byte[] mappedFile,
                                               int fileSize) throws Exception;
    private native int DtcpDecryptData(String context, byte[] buffer,
                                       byte[] decryptPtr, int size) throws Exception;
    private native int DtcpCloseAke(String localId) throws Exception;
    private native int DtcpShutDown() throws Exception;
    private native int DevActive(String arg1);
    private native String DtcpGetKeyLabel(String remoteDevKey) ;
    private native String DtcpGetActiveSession();
    private native int DtcpSetActiveSession(String sessionId) throws Exception;
    private native int DtcpSetMoveTestFlag(int target);
    private native int DtcpMoveCancel(String arg);
    private native int DtcpGetClientCert(byte[] arg1, int arg2, String certFilePath ) throws Exception;
    private native int DtcpGetSSLClientCert( String certFilePath ) throws Exception;
    private native String DtcpGetSSLDeviceID() throws Exception;
    private native String DtcpGetRightsInfo(String context, int rightMask, byte[] rightsBuffer, int MAX_RIGHT_SIZE);

    private native String DtcpGetDtcpVersion();
    private native int DtcpValidateExchangeKeyForCopy(String localId) throws Exception;
    private native int GetSMHNClientCert(String name) throws Exception;
    private native String DtcpGetDeviceID() throws Exception;



}
