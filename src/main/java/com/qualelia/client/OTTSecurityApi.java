/*
 * Wraps a secure-media client handle (`Client`) and an IPRM agent handle (`jAgentHN`) behind
 * protected OTT_ calls for registering, checking registration, acquiring content rights, sending
 * service requests, reading status and clearing keys. Most calls go straight to the `Client`
 * handle and turn its exceptions into the package's MSC exception types by matching text in the
 * exception message. OTT_AcquireRights is the one multi-step path: it reads a protected blob from
 * the MP4, decodes and processes it through the client, queries rights from the server, then hands
 * the response and key to the IPRM agent, which creates a rights data file and returns its uri.
 * Rights acquisition and service requests check for a non-empty device serial first, so
 * registration must come before them. The only mutable field is a counter used to build request
 * nonces.
 */
package com.qualelia.client;

import android.os.Build;
import android.util.Xml;

import com.calbevel.iprm.IPRMException;
import com.calbevel.iprm.jAgentHN;
import com.qualelia.android.Client;
import com.qualelia.android.SecureMediaException;
import com.qualelia.client.exceptions.CommunicationFailureMSCException;
import com.qualelia.client.exceptions.ContentFormatNotSupportedMSCException;
import com.qualelia.client.exceptions.FailureMSCException;
import com.qualelia.client.exceptions.InsufficientRightsMSCException;
import com.qualelia.client.exceptions.InvalidRegistrationMSCException;
import com.qualelia.client.exceptions.NoAccessRightsMSCException;
import com.qualelia.client.exceptions.SDCARDNotMountedMSCException;
import com.qualelia.client.exceptions.SecurityThreatMSCException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class provides API for device to get SECURE Licenses for their contents.
 */
public class OTTSecurityApi {

	/**
	 * Counter that OTT_AcquireRights increments and puts at the front of each nonce; that method
	 * is synchronized and is the only writer, so calls on one instance get 1, 2, 3 and so on.
	 */
	private int tempCtr;
	/**
	 * Printed in the START and END log lines of each API call; field initializers run in
	 * declaration order, so logtitle below gets this value.
	 */
	private String MSC_VERSION = "SM_V5.4.1.35"; 
	
	/**
	 * Only the value "VOD" makes OTT_AcquireRights send the RIGHTSINFOINT query.
	 */
	private static String MSC_TYPE = "VOD";
	
	

	private Client smHandle=null;
	private jAgentHN iprmHandle=null;
	private String logtitle = MSC_VERSION;
	
	String proDirAbsPath;
	
	public static final boolean SDCARD = false;
	
	/**
	 * Both handles must be non-null before any OTT_ method is called, since every method
	 * dereferences one or both; the counter restarts at zero, so the first nonce starts with 1.
	 */
	protected OTTSecurityApi(Client obj, jAgentHN iprmObj, String path)
	{
		smHandle = obj;
		iprmHandle = iprmObj;
		proDirAbsPath = path;
		tempCtr = 0;
	}
	
	
	/**
	 * Registers the device with the ESAM server through the client SDK.
	 * @param esamURL : is the URL of the server where client has his registration request
	 * @param devid : device id used for the registration
	 * @param region : region passed to the registration
	 * @return the status returned by the client SDK registration
	 * @throws CommunicationFailureMSCException : if client cannot communicate to server
	 * @throws MalformedURLException : if Malformed URL request
	 * @throws FailureMSCException : for any other failure
	 */
	protected int OTT_Register(String esamURL, String devid, String region) throws CommunicationFailureMSCException,
					MalformedURLException, FailureMSCException {
		
		// Stays -1 only until RegisterWithParams returns; every failure path throws instead of
		// returning it.
		int ret = -1;
		
		SMLog.d(logtitle, "API "+MSC_VERSION+ ": OTT_Register - START "+"\nParams : "+esamURL);
		SMLog.d(logtitle, "device id used for registration is ["+devid+"]");
		
		// SDK does not handle URI where there is ending with "/" so remove it
		if( esamURL.endsWith("/") )
			esamURL = esamURL.substring( 0, esamURL.length()-1);
		
		// Validate
		try {
			new URL( esamURL );
		} catch (MalformedURLException e) {
			SMLog.d(logtitle, "API "+MSC_VERSION + " : OTT_Register - END");
			throw new MalformedURLException();
		}
		
		
                // Only spaces are escaped, as %20; other characters in the manufacturer or model
                // pass through unchanged, e.g. model "Pixel 7" gives "x-model=Pixel%207".
                String xParameters = "x-make="+Build.MANUFACTURER+"&x-model="+Build.MODEL;
				xParameters = xParameters.replaceAll(" ", "%20");
                
                SMLog.d(logtitle,"xParameters: "+xParameters);
		
        try {
                // Any exception is sorted by its message text: "HTTP GET" together with "fail"
                // means the server could not be reached, and a denial or not-found reply from the
                // server means the registration is rejected.
                ret = smHandle.RegisterWithParams(devid, esamURL, region, false, xParameters);
        } catch (Exception e) {
            if(  e.getMessage().contains("HTTP GET") && e.getMessage().contains("fail") ) {
                SMLog.d(logtitle, "API "+MSC_VERSION + " : register - END");
                throw new CommunicationFailureMSCException("Cannot COMMUNICATE to ESAM service : " + esamURL);
            } else if (  e.getMessage().contains("ESAM Server has denied the request") || e.getMessage().contains("ESAM Server has not found an item required by the request")) {
                // A server rejection first removes the local registration state so no
                // half-finished registration remains; the return code of the unregister is ignored
                // and a FailureMSCException is still thrown.
                OTT_UnRegister();                   //cleanup
                SMLog.e(logtitle, e.getMessage());
                SMLog.d(logtitle, "API "+MSC_VERSION + " : register - END");
                
                throw new FailureMSCException(e.getMessage());
            } else {
                SMLog.e(logtitle, e.getMessage());
                SMLog.d(logtitle, "API "+MSC_VERSION + " : register - END");
                throw new FailureMSCException(e.getMessage());
            }
        }
		
		
		SMLog.d(logtitle, "AFTER calling SM register with status :  "+ ret + "\n\n\n");
		
		SMLog.d(logtitle, "API "+MSC_VERSION+ " : OTT_Register - END");
		return ret;
	}
	
	/**************************************************************************
		 * This API is used to clean up the stored state related to a prior registration
		 * @return 0 on success, -1 on failure
		 *************************************************************************/
	protected int OTT_UnRegister(){
                
				// Stays -1 if Unregister throws; the exception is printed and not passed on.
				int rc = -1;
				try {
					smHandle.Unregister();
					rc=0;
				} catch (SecureMediaException e) {
					e.printStackTrace();
				}
				
		return rc;
 	}
	
	/**************************************************************************
	 * This API reports whether the registration is valid
	 * @return  boolean true if registration is valid and false if invalid 
	 **************************************************************************/
	protected boolean OTT_CheckRegistration() {
		
		// Passes true on every call, so the result always comes from a forced check.
		boolean bforce = true;
                
			
		boolean ret = smHandle.CheckRegistration( bforce );
		SMLog.d(logtitle, "Returning registration status as : "+ret);
		return ret;
	}
        
        /**
         * Builds
         * <REGISTRATION_INFO><STATUS>true|false</STATUS><DEVICE_ID>serial</DEVICE_ID></REGISTRATION_INFO>
         * with no XML declaration, because startDocument is never called. A null serial gives an
         * empty DEVICE_ID. On any exception the method returns text starting with "exception in
         * xml: " instead of XML, so callers have to check for it.
         */
        protected String OTT_GetRegistrationInfo(){
                String ret="";
                
                XmlSerializer xs = Xml.newSerializer();
				StringWriter writter = new StringWriter();
				
				try{
				xs.setOutput(writter);
				xs.startTag("", "REGISTRATION_INFO");
				xs.startTag("", "STATUS");
				xs.text(smHandle.HasRegistration()+"");
				xs.endTag("", "STATUS");
				xs.startTag("", "DEVICE_ID");
				String id = smHandle.SN();
				xs.text(id==null?"":id);
				xs.endTag("", "DEVICE_ID");
				xs.endTag("", "REGISTRATION_INFO");
				xs.endDocument();	
				ret = writter.toString();
				}catch(Exception e){
					ret = "exception in xml: "+e.getMessage();
				}
                
                return ret;
        }
	
	/**************************************************************************
	 * OTT_AcquireRights function
	 * 1. takes the pblob from the content file and decodes it 
	 * 2. uses the decoded pblob to call smhandle.ProcessProtectedControlWord
	 * 3. sends XML request for service to client sdk (smhandle)
	 * 4. sends the returned key and the xml service response to iprm.createRightsDataFile
	 * 
	 * @return the uri returned when the rights data file was created
	 ***************************************************************************/
	protected synchronized String OTT_AcquireRights(String inFileName, String display, int playWindowDuration) throws
		FileNotFoundException, CommunicationFailureMSCException, InvalidRegistrationMSCException, 
			InsufficientRightsMSCException, NoAccessRightsMSCException, FailureMSCException,
			SecurityThreatMSCException, SDCARDNotMountedMSCException, ContentFormatNotSupportedMSCException {
		
			
			SMLog.d(logtitle, "API "+MSC_VERSION+ " : OTT_AcquireRights"+" - START "+"\nParams : "+inFileName);
				
			
			// Takes the text after the last slash, or the whole name if there is none; this name
			// identifies the license in createRightsDataFile and deleteLicense.
			String contentURI = inFileName.substring( inFileName.lastIndexOf("/")+1);
			
			
			String serverid = null;
			try {
				// If reading the serial throws, the fixed fallback id is used so the call can go
				// on; only a null or empty serial counts as an invalid registration.
				serverid = smHandle.SN();
			} catch (SecureMediaException e1) {
				e1.printStackTrace();
				serverid = "Droid_DEFAULT";
				
			}
			SMLog.d(logtitle, "device id : "+ serverid );
			if( serverid == null || serverid.length() == 0 ) {
				SMLog.d(logtitle, "API "+MSC_VERSION+ " : OTT_AcquireRights"+" - END");
				throw new InvalidRegistrationMSCException("Invalid registration");
			}

			String keyid = "";
			
			if( !(new File(inFileName)).exists() ) {
				SMLog.d(logtitle, "API "+MSC_VERSION+ " : OTT_AcquireRights"+" - END");
				throw new FileNotFoundException("content file not found :" + inFileName);
			}
			
			// create a kind of hidden file to prevent android from scanning contents of this matter
			try {
				// Writes a one-byte ".nomedia" marker into the content file's directory, or the
				// working directory if the name has no slash. An existing marker is left alone,
				// and failures are only logged so they never stop rights acquisition.
				String nmFile = inFileName.substring(0, (inFileName.lastIndexOf("/")+1))+".nomedia";
				File file = new File (nmFile);
				if( !file.exists() ) {
					OutputStream fo = new FileOutputStream(file);
					byte[] buf = new byte[1];
					buf[0] = (byte)32;
					fo.write(  buf, 0, 1 );
					fo.close();
				}	
			} catch (Exception e) {
				SMLog.d(logtitle, "Error creating nomedia file: "+ e.getMessage());
			}
			
			try {
				String pbforMP4 = "";
				int ret = -1;
			
				// The blob buffer is a fixed 100 bytes, so the logged length is always 100. The
				// String is built from the whole buffer with the platform default charset, so any
				// unfilled bytes end up in the text passed to TextDecode.
				int pblobSize = 100;
				byte[] mp4pblob = new byte[pblobSize];
				SMLog.d(logtitle, "Getting pblob from LOCAL file system");
					
				ret = iprmHandle.getSMProtectedBlobFromMP4(inFileName, mp4pblob);
				if (ret != 0) {
					SMLog.e(logtitle,
							"Error getting pBlob, rc:" + ret);
					throw new ContentFormatNotSupportedMSCException(
							"Not valid MSC Encrypted Content. Error retrieving pBlob");
				}

				else {
					SMLog.d(logtitle, "protected blob len : " + pblobSize);
					pbforMP4 = new String(mp4pblob);				
					SMLog.d(logtitle, "protected blob : " + pbforMP4);
				}
				
                                // A non-null display value is used as the key id as given.
                                // Otherwise the id is characters 1 to 8 of the decoded blob, e.g.
                                // "Xabcdefgh..." gives "abcdefgh". A decoded blob shorter than 9
                                // characters throws, which the final catch below handles.
                                byte [] protectedBlob = smHandle.TextDecode(pbforMP4);
                                if(display!= null) {
                                    keyid = display;
                                } else {
					keyid = new String(protectedBlob);
					keyid = keyid.substring(1, 9); //extract the key id
				}
				SMLog.d(logtitle, "keyID : "+ keyid);
				
			    // The nonce joins counter, serial and milliseconds with no separators, e.g.
			    // counter 3, serial "ABC" and time 12345 give "3ABC12345".
			    long Time=System.currentTimeMillis();
				tempCtr++;
				String nonce = tempCtr +serverid +Time;

				String error = "";
				
				boolean autokeyError = false;
				byte [] localCK = new byte[100];
				// A failure here does not stop the method at once: the message is kept, the rights
				// query is still sent, and InsufficientRightsMSCException is thrown afterwards
				// with that message.
				try{
						SMLog.d(logtitle, "About to call smhandle.ProcessProtectedControlWord");
                        localCK = smHandle.ProcessProtectedControlWord(protectedBlob);
                        SMLog.d(logtitle, "iprm CK LENGTH ="+localCK.length);
                } catch (Exception e){
                	error = e.getMessage();
                	SMLog.d(logtitle, "AUTOKEY service ERROR: "+error);
                	autokeyError = true;
                }
					
				String msctype = MSC_TYPE;
				String result = "default";
				// The local copy refers to the same literal as MSC_TYPE, so this reference
				// comparison holds for "VOD"; for any other value result stays "default".
				if( msctype == "VOD" ){
					SMLog.d(logtitle, "Entering MSC_TYPE="+msctype);
					// Example request: key id "abcdefgh" with nonce "3ABC12345" gives
					// "service=RIGHTSINFOINT&ver=1.0&scmd=query&m=abcdefgh&nonce=3ABC12345".
					String rightsrequest = "service=RIGHTSINFOINT&ver=1.0&scmd=query&m="+keyid+"&nonce="+nonce;
					SMLog.d(logtitle, "service REQuest QUERY command : "+rightsrequest);

					result = smHandle.RequestService(rightsrequest);
					SMLog.d(logtitle, "service RESPONSE : "+result+"\n");
	    			SMLog.d(logtitle, "-------- RM proto END");
				}
				

				if( !autokeyError ) { 
					
						SMLog.d(logtitle, "BEFORE calling iprm.createLicense for content: "+ contentURI);  
						SMLog.d(logtitle, "IPRM CK=== "+localCK.toString());
						SMLog.d(logtitle, "BEFORE sending xmlbuf to createRightsData file  : \n" + result+result.length());
						
						// The server response bytes and the processed key, with length 16, go to
						// the IPRM agent. Its result is split into a session id (token 0) and a
						// uri (token 1). The session is ended before the uri is returned.
						result = iprmHandle.createRightsDataFile(contentURI, result.getBytes(), result.getBytes().length, localCK, 16);
						
						String[] resultTokens = MyUtils.splitResponse(result);
						String SessionSAID = resultTokens[0];
						String uri = resultTokens[1];
						
						if( result == null ) {
	
							SMLog.e(logtitle, "Create PRO : ERROR \nreturn = "+result+"\n for content :"+contentURI);
							throw new FailureMSCException("FAILED to create local Persistent Rights Object");
					
						} else {
							SMLog.d(logtitle, "Create PRO : SUCCESS \nreturn = "+result+"\n for content :"+contentURI);
						}
						
						iprmHandle.terminateSession(SessionSAID);
						SMLog.d(logtitle, "API "+MSC_VERSION+ " : OTT_AcquireRights - END");
						return uri;
						
				} else {
					SMLog.d(logtitle, "odssError, hence exception");
					throw new InsufficientRightsMSCException(error);
				}
			} catch (IPRMException e) {				
				// The IPRM message is split into an error code and an application result, which
				// some branches pass on. The order of the checks matters: the rollback test uses
				// contains, while the time-counter test needs an exact match. The four
				// content-rights errors delete this content's license before throwing, and a
				// failed delete is only printed. Any other IPRM error becomes
				// NoAccessRightsMSCException("IPRM_INTERNAL_ERROR").
				SMLog.d( logtitle, "IPRMException "+ e.getMessage().toString()); 
				String[] temp1 = MyUtils.splitError(e.getMessage().toString());
				String error = temp1[0];
				String appErr = temp1[1];
				SMLog.i(logtitle+"error", error);
				SMLog.i(logtitle+"AppRes", appErr);
				
				if ( e.getMessage().contains("IPRM_ROLLBACK_TIME_VIOLATION") ){
					throw new SecurityThreatMSCException("LOCAL System time out of sync with servers, BEYOND SECURITY TOLERANCE");
				}else if ( e.getMessage().equals("IPRM_BEYOND_STC_TOLERANCE") ){
					throw new SecurityThreatMSCException("SuspiciousTimeCounter is beyond tolerance");
				}else if( e.getMessage().contains("IPRM_MSC_CONTENT_ACCESS_ERROR") ) {	
					try {
						iprmHandle.deleteLicense(contentURI);
					} catch (IPRMException e1) {
						e1.printStackTrace();
					}
					throw new NoAccessRightsMSCException("NO_ACCESS", appErr );
				}else if( e.getMessage().contains("IPRM_MSC_INVALID_PLAY_WINDOW") ) {
					
					try {
						iprmHandle.deleteLicense(contentURI);
					} catch (IPRMException e1) {
						e1.printStackTrace();
					}
					throw new NoAccessRightsMSCException("Rights indicate PlayWindow Duration is 0");
				
				} else if( e.getMessage().contains("IPRM_MSC_RC_ERROR") ) {
					
					try {
						iprmHandle.deleteLicense(contentURI);
					} catch (IPRMException e1) {
						e1.printStackTrace();
					}
					throw new InsufficientRightsMSCException("FAILED to get RIGHTS from Server");
				} else if( e.getMessage().contains("IPRM_MSC_ELAPSE_TIME_ERROR") ) {
					
					try {
						iprmHandle.deleteLicense(contentURI);
					} catch (IPRMException e1) {
						e1.printStackTrace();
					}
					throw new NoAccessRightsMSCException("content rights are EXPIRED", appErr );
				} else {
					
					throw new NoAccessRightsMSCException("IPRM_INTERNAL_ERROR");
				}
			} catch (FailureMSCException e) {
				// Rethrown unchanged so that the generic catch below does not reclassify these
				// errors by their message.
				SMLog.d(logtitle, "API "+MSC_VERSION + " : OTT_AcquireRights - END");
				throw e;
			} catch (ContentFormatNotSupportedMSCException e) {
				SMLog.d(logtitle, "API "+MSC_VERSION + " : OTT_AcquireRights - END");
				throw e;
			} catch (Exception e) {
				// Other exceptions are sorted by message: "HTTP GET" with "fail" means a
				// communication failure, "Invalid registration" means an invalid registration, and
				// anything else becomes insufficient rights carrying the original message.
				if(  e.getMessage().contains("HTTP GET") && e.getMessage().contains("fail") ) {
					SMLog.d(logtitle, "API "+MSC_VERSION + " : OTT_AcquireRights - END");
					throw new CommunicationFailureMSCException("Cannot COMMUNICATE to ESAM Server");
				} else if(  e.getMessage().contains("Invalid registration") ) {
                    SMLog.d(logtitle, "API "+MSC_VERSION + " : OTT_AcquireRights - END");
                    throw new InvalidRegistrationMSCException("Invalid registration");
				} else {
					SMLog.d(logtitle, "API "+MSC_VERSION + " : OTT_AcquireRights - END");
                    throw new InsufficientRightsMSCException( e.getMessage() );
                }
			}	

	}
	
	/**************************************************************************
	 * OTT_RequestService
	 * Send a Request to the ESAM Server using the Active Registration
	 * 
	 * @param service - name of the service requested
	 * @param args - This string is used to specify specific information for that service request
	 * @return result - This string is the data received from the server API
	 **************************************************************************/
	protected String OTT_RequestService(String service, String args) throws CommunicationFailureMSCException, InvalidRegistrationMSCException
	{	
		String result;
		// The packet is "service=" plus the service name, "&" and the raw args, e.g. "X" and "a=1"
		// give "service=X&a=1"; args are not escaped.
		String pkt = "service=" + service + "&" + args;
		
		try {
                        String serverId = "";
			// The serial is checked before any request is sent. A SecureMediaException from either
			// SN or RequestService becomes a CommunicationFailureMSCException with no message.
			serverId = smHandle.SN();
			if( serverId == null || serverId.length() == 0 ) {
				throw new InvalidRegistrationMSCException("Invalid registration");
			} else {
				result = smHandle.RequestService(pkt);
			}
		} catch (SecureMediaException e) {
			SMLog.d(logtitle, e.getMessage().toString());
			throw new CommunicationFailureMSCException();
		}
		return result;
	}

	/**************************************************************************
	 * OTT_Status
	 * Gives the client status wrapped in OTT_STATUS_INFO.
	 * 
	 * @return Status Information, or null if the status could not be read
	 **************************************************************************/
	
	protected String OTT_Status() {
		String result = null;
		
		try {
			result = smHandle.Status();
			// Keeps the status text from the first "<rpksmsresp>" onward and wraps it in
			// OTT_STATUS_INFO tags. If Status throws SecureMediaException, the stack trace is
			// printed and null is returned.
			result = "<OTT_STATUS_INFO>\n"+result.substring(result.indexOf("<rpksmsresp>"))+"\n</OTT_STATUS_INFO>";
		} catch (SecureMediaException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**************************************************************************
	 * OTT_ClearKeys
	 * Clears the keys currently held by the client
	 **************************************************************************/
	
	protected void OTT_ClearKeys() throws Exception, InvalidRegistrationMSCException {
		try {
			// An empty or null serial stops the call before ClearKeys. A SecureMediaException from
			// either call is replaced by a plain Exception whose message does not carry the
			// original cause.
			String serverId = smHandle.SN();
                        if( serverId == null || serverId.length() == 0 )
                                    throw new InvalidRegistrationMSCException("Invalid registration");
		    smHandle.ClearKeys();
		} catch( SecureMediaException smex )
		{
			throw new Exception("Failed to clear keys.");
		}
	}

}
