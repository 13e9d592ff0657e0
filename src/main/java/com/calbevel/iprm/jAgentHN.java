/*
 * Exposes the native IPRM_AndroidAgent library through public Java methods, and the constructor
 * loads that library. Each public method forwards its arguments unchanged to exactly one private
 * native method and returns that method's result as is. Most wrappers turn both Exception and
 * UnsatisfiedLinkError into IPRMException carrying only the message text. getRightsInfo lets
 * everything propagate unchanged, and getIPRMVersion turns a link error into an empty string.
 * SMVODRules objects are passed straight into the native rule queries.
 */
package com.calbevel.iprm;

import com.calbevel.dtcpiprm.VersionNumber;
import com.calbevel.utils.Logging;

//
//  Java Agent class wrapping the native IPRM_AndroidAgent library.
//
public class jAgentHN {
	private static final String TAG = "jAgentHN";

    /**
     * Logs the version, then loads the library by name from the JVM library path.
     * VersionNumber.logVersion runs outside the try, so anything it throws reaches the caller
     * unwrapped.
     */
    public jAgentHN() throws Exception {
        VersionNumber.logVersion();
        try {
            Logging.v(TAG, "BEFORE loading lib : IPRM_AndroidAgent");
            // Loading runs on every construction, and the JVM ignores a repeat load of the same
            // library within one class loader.
            System.loadLibrary("IPRM_AndroidAgent");
            String msg = "DONE loading library NEW:::: IPRM_AndroidAgent";
            Logging.v(TAG, msg);
        }
        catch(UnsatisfiedLinkError ex) {
            // A library that is absent or cannot be linked ends up here, and only the error's
            // toString text is kept, not the error object.
            throw new Exception(ex.toString());
        }
        catch (SecurityException ex) {
            throw new Exception(ex.toString());
        }
        catch (Exception ex) {
            // This catches any other Exception, such as a NullPointerException, and it must come
            // after SecurityException because Java requires a subclass to be caught before its
            // superclass.
            throw new Exception(ex.toString());
        }
        catch (OutOfMemoryError ex) {
            // Errors other than UnsatisfiedLinkError and OutOfMemoryError are not caught and leave
            // the constructor unchanged.
            throw new Exception(ex.toString());
        }
    }

    /**
     * Passes the device list, the store and the device descriptors to the native initializer; the
     * create flag lands in the native parameter named useHpcp, and the int result comes back
     * unchanged.
     */
    public int init( String deviceList, String fpDevice, String clientStore, boolean create,
        String deviceName, String deviceType, String manufacturerName,
	String modelName)
	throws IPRMException
    {
        try {
            return iprmInit( deviceList, fpDevice, clientStore, create, deviceName,
                deviceType, manufacturerName,
		modelName );
        }
        catch (Exception ex) {
            // The IPRMException gets only the message text, so the native exception is not
            // attached as a cause and its stack trace does not reach the caller.
            throw new IPRMException(ex.getMessage());
        }
        catch(java.lang.UnsatisfiedLinkError ex) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch; JNI
            // raises it on the first call whose native symbol cannot be resolved.
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * Returns the native close status unchanged, with no Java-side state cleared.
     */
    public int close() throws IPRMException {
        try {
            return iprmClose();
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * The server address string goes to native code unchecked, so a null or malformed address is
     * handled, or not, on the native side.
     */
    public int terminateSession(String ipAddressOfServer) throws IPRMException {
        try {
            return iprmTerminateSession(ipAddressOfServer);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * The same initializationVector array object reaches native code, so whatever the native side
     * stores into it is what the caller reads afterwards.
     */
    public int getMP4Offset( String mp4InputFilePath, byte[] initializationVector) throws IPRMException {
        try {
            return iprmGetMP4Offset(mp4InputFilePath, initializationVector);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * licenseLength travels separately from licenseData and is not checked against
     * licenseData.length here; out and mediaIV are caller-supplied buffers handed through
     * unchanged.
     */
    public int decryptMP4( String mp4SourceDir, byte [] licenseData, int licenseLength, byte [] out, byte [] mediaIV)
        throws IPRMException {
        try {
            return iprmDecryptMP4(mp4SourceDir, licenseData, licenseLength, out, mediaIV);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * The caller supplies the out buffer, and the int result is returned without being interpreted
     * in Java.
     */
    public int getSMProtectedBlobFromMP4( String mp4SourceDir, byte [] out)
        throws IPRMException {
        try {
            return iprmGetSMProtectedBlobFromMP4(mp4SourceDir, out);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

   /**
     * Establishes Secure Media session for a licensed DTCP content.
     * @param serverCN serverCN for the remote connection
     * @param contentId content ID
     * @param certificateOU certificate organization unit string
     * @param ocapId OCAP ID string
     * @param ipAddr device ip address
     * @param macAddr device mac address
     * @return the result string from the native agent.
     */

	public String establishSessionForLicensedContent(String serverCN, String contentId,
			String certificateOU, String ocapId, String ipAddr, String macAddr) throws IPRMException {

        // The native entry point carries an MSC suffix that the public name lacks; its string
        // result is returned without any checking.
        try {
            return iprmEstablishSessionForLicensedContentMSC(serverCN, contentId,
           		certificateOU, ocapId, ipAddr, macAddr);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * Deletes the license associated with the specified contentId.
     * @param contentId content ID
     * @return the result.
     */

    public int deleteLicense(String contentId) throws IPRMException {
        // Returns the native int result for the given content ID without interpreting it.
        try {
            return iprmDeleteLicense(contentId);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }
    
    /**
     * Clones the license associated with the specified contentId.
     * @param certificateOU certificate organization unit string
     * @param ocapId OCAP ID string
     * @param macAddr device mac address
     * @param ipAddr device ip address
     * @param contentId content ID
     * @return the result string from the native agent.
     */
    public String cloneLicense(String certificateOU, String ocapId, String macAddr,
    		String ipAddr, String contentId) throws IPRMException {
		// The address order here is macAddr then ipAddr, the reverse of
		// establishSessionForLicensedContent, and both are passed by position, so swapping them
		// compiles silently.
		try {
			return iprmCloneLicense(certificateOU, ocapId, macAddr, ipAddr, contentId);
		} catch (Exception ex) {
			throw new IPRMException(ex.getMessage());
		} catch (UnsatisfiedLinkError ex) {
			throw new IPRMException(ex.getMessage());
		}
	}

    /**
     * Creates the rights data for an asset.
     * @param contentId Id of the asset
     * @param content_key Key for decrypting the asset
     * @param key_len Length of the content key
     * @param content_iv IV vector to decrypt the asset
     * @param iv_len Length of the IV Vector
     * @return the result string from the native agent.
     */

    public String createRightsDataFile(String contentId, byte[] content_key, int key_len, byte[] content_iv, int iv_len)
        throws IPRMException
    {
        // key_len and iv_len are forwarded as given, with no comparison against the lengths of
        // content_key or content_iv.
        try {
            return iprmCreateRightsDataFile(contentId, content_key, key_len, content_iv, iv_len);
        } catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }  catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }


    /**
     * This validate the rights for a mezzanine file.
     * @param rightsFile rights file to authenticate.
     * @return the result.
     * @throws IPRMException if validation fails
     */

    public int validateRights(String rightsFile) throws IPRMException
    {
        // Only the Exception path logs, and only when Logging's level permits verbose output; a
        // link error is rethrown without any log line.
        try {
            return iprmValidateRights(rightsFile);
        } catch (Exception ex) {
            Logging.v(TAG, "validateRights: "+ ex.getMessage());
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * This get the right setting for a content.
     * @param rightsFile rights file to authenticate.
     * @param rules rules object to fill in.
     * @return SMVOD rule setting.
     */

    public SMVODRules getRightsInfo(String rightsFile, SMVODRules rules) throws IPRMException
    {
        // There is no try/catch here, so IPRMException, any other exception and
        // UnsatisfiedLinkError all reach the caller unchanged. The caller receives the object the
        // native call returns, not necessarily the rules argument itself.
        return iprmGetRightsInfo(rightsFile, rules);
    }

    /**
     * ivIndex is passed into the native parameter named cspLen without change.
     */
    public String validateHLSvodRights(byte [] csPlusKey, int ivIndex)
        throws IPRMException
    {
        try {
            return iprmValidateHLSvodRights(csPlusKey, ivIndex);
        } catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        } catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * The caller supplies timeNow instead of the method reading the clock, and rtsrTimeXmlLength
     * is forwarded alongside the array without being checked.
     */
    public int updateSecureTime(byte [] rtsrTimeXML, int rtsrTimeXmlLength, long timeNow)
        throws IPRMException
    {
        try {
            return iprmUpdateSecureTime(rtsrTimeXML, rtsrTimeXmlLength, timeNow);
        } catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        } catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * Creates the license
     * @throws IPRMException
     */
    public String createLicense( String mezzanineurl, byte [] contentKey, String certificateOU, String ocapId, String licenseURL, String mac,
        boolean rental, long startTime, long playWindow, long expiryTime, boolean defaultLisence) throws IPRMException
    {
        // All eleven arguments go to the native call in the same order; rental, startTime,
        // playWindow and expiryTime match by name the fields of SMVODRules.
        try {
            return iprmCreateLicense( mezzanineurl, contentKey, certificateOU,
            		ocapId, licenseURL, mac, rental, startTime, playWindow, expiryTime, defaultLisence);
        } catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        } catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * The same rules instance is handed to native code, and the int result is returned unchanged.
     */
    public int getSMVODRule(String licenseXMLFilePath, SMVODRules rules) throws IPRMException {
    try {
            return iprmGetSMVODRule(licenseXMLFilePath, rules);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * Returns the native host ID string without changing it.
     */
    public String getHostID() throws IPRMException {

        try {
            return iprmGetHostID();
        } catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
          throw new IPRMException(ex.getMessage());
      }

    }

    public int getEntityConfigSize( String certificate_type,  String certificate_serial_number, String certificate_key_password) throws IPRMException {
        try {
            return iprmGetEntityConfigSize(certificate_type,certificate_serial_number,certificate_key_password);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }


    /**
     * The public name differs from the native one, iprmGetClientCert; the path string and size go
     * through unchanged.
     */
    public int getSSLClientCert(String sslcClientCertPathStr, int sslCrtSize)
        throws IPRMException
    {
        try {
            return iprmGetClientCert(sslcClientCertPathStr, sslCrtSize);
        } catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        } catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * opt_data and certificate_extension fill the third and fourth native parameters, and
     * output_buffer_length is not checked against xmlByteArray.length.
     */
    public int createEntity( String entityBlob_File_Path,  String certificate_type,  String opt_data,  String certificate_extension, int output_buffer_length,   byte[] xmlByteArray) throws IPRMException {
    try {
        return iprmCreateEntity(  entityBlob_File_Path, certificate_type,  opt_data, certificate_extension, output_buffer_length,  xmlByteArray);


        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * out_buf is handed to native code as is, and the int result is returned.
     */
    public int enroll(byte [] out_buf) throws IPRMException {
        try {
            return iprmEnroll(out_buf);
        }
        catch (Exception ex) {
            throw new IPRMException(ex.getMessage());
        }
        catch (UnsatisfiedLinkError ex) {
            throw new IPRMException(ex.getMessage());
        }
    }

    /**
     * This method declares no checked exception, and only a link error is caught, logged at error
     * level and turned into an empty string. Runtime exceptions from the native side propagate,
     * and a null native result is returned as null.
     */
    public String getIPRMVersion() {
        String ver = null;
        try {
            ver = iprmGetVersion();
        }
        catch (UnsatisfiedLinkError ex) {
            Logging.e(TAG, "EXCEPTION : UnsatisfiedLinkError "+ex.getMessage());
            ver = "";
    	}
        return ver;
    }


    /**
     * These native methods are bound by JNI naming to functions in the library the constructor
     * loads; an unresolved symbol raises UnsatisfiedLinkError when that method is first called.
     */
    private native SMVODRules iprmGetRightsInfo(String rightsFile, SMVODRules rules)
        throws IPRMException;

    private native String iprmValidateHLSvodRights(byte [] pCspBuffer, int cspLen)
        throws Exception;

    private native int iprmGetSMVODRule(String licenseXMLFilePath, SMVODRules rules)
        throws Exception;

    private native int iprmValidateRights(String rightsFile)
        throws Exception;

    private native int iprmGetClientCert(String sslClientCertPathStr, int sslCrtSize)
        throws Exception;

    private native int iprmUpdateSecureTime(byte [] data, int length, long timeNow)
        throws Exception;

    private native int iprmGetEntityConfigSize( String certificate_type,  String certificate_serial_number, String certificate_key_password) throws Exception;

    private native int iprmCreateEntity( String entityBlob_File_Path,  String certificate_type,  String certificate_serial_number,  String certificate_key_password, int output_buffer_length,   byte[] xmlByteArray)
        throws Exception;

    private native int iprmEnroll(byte [] out_buf) throws Exception;

    private native String iprmCreateRightsDataFile(String contentId, byte[] content_key, int key_len, byte[] content_iv, int iv_len)
        throws Exception;

    private native String iprmCreateLicense(String mezzanineurl, byte [] contentKey, String certificateOU, String ocapId,
        String licenseURL, String mac,  boolean rental, long startTime, long playWindow, long expiryTime,
        boolean defaultLicense)
        throws Exception;

    private native int iprmInit(String deviceList, String fpDevice, String clientStore,
        boolean useHpcp, String deviceName, String deviceType,
        String manufacturerName, String modelName)
        throws Exception;

    private native int iprmClose()
        throws Exception;

    private native int iprmTerminateSession( String ipAddress)
        throws Exception;

    private native int iprmGetSMProtectedBlobFromMP4( String mp4SourceDir, byte [] out)
        throws Exception;

    private native int iprmDecryptMP4( String mp4SourceDir, byte [] licenseData, int licenseLength, byte [] out, byte [] mediaIV)
        throws Exception;

    private native int iprmGetMP4Offset( String mp4SourceDir,  byte [] mediaIV)
        throws Exception;

    private native String iprmEstablishSessionForLicensedContentMSC(String serverCN,
        String contentId, String certificateOU, String ocapId, String ipAddr,
        String macAddr)
        throws Exception;

    private native int iprmDeleteLicense(String contentId)
        throws Exception;

    private native String iprmCloneLicense(String certificateOU, String ocapId,
    		String macAddr, String ipAddr, String srcContentId)
        throws Exception;

    private native String iprmGetHostID() throws Exception;
    /**
     *
     * @return <String> Versioning information
     */
    private native String iprmGetVersion();

}
