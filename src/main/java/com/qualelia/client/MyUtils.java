package com.qualelia.client;

import android.content.Context;
import android.provider.Settings;
import android.util.Xml;

import com.calbevel.iprm.SMVODRules;
import com.qualelia.android.Client;
import com.qualelia.client.exceptions.DetectedRootedDeviceMSCException;

import java.io.File;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.xmlpull.v1.XmlSerializer;

public class MyUtils {

	private static final String TAG = "MyUtils";

	/**
	 * The hardware id handed to SM with "-huid": the SHA-256 of the ANDROID_ID in hex (64
	 * characters, no spaces, so it fits in the option string). If hashing fails the ANDROID_ID
	 * itself is used.
	 */
	public static String getHUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			byte[] bytes = digester.digest(androidId.getBytes("iso-8859-1"));
			return String.format("%064x", new BigInteger(1, bytes));
		} catch (Exception e) {
			SMLog.e(TAG, "ERROR Unable to hash the device id " + e.getMessage());
			return androidId;
		}
	}

	/**
	 * Splits an IPRM error message "CODE" or "CODE:appRes" at the first ':' into
	 * {code, appRes}. Without an application response the second element is "".
	 */
	public static String[] splitError(String error) {
		int pos = error.indexOf(':');
		if (pos < 0)
			return new String[] { error, "" };
		return new String[] { error.substring(0, pos), error.substring(pos + 1) };
	}

	/**
	 * Splits the agent's createRightsDataFile result "sessionId;uri" at the first ';' into
	 * {sessionId, uri}. Without a ';' the whole text is the session id and the uri is "".
	 */
	public static String[] splitResponse(String response) {
		int pos = response.indexOf(';');
		if (pos < 0)
			return new String[] { response, "" };
		return new String[] { response.substring(0, pos), response.substring(pos + 1) };
	}

	/**
	 * Gives the rights as
	 * <RIGHTS_INFO><RENTAL>..</RENTAL><PLAY_START_TIME>..</PLAY_START_TIME><PLAY_WINDOW>..</PLAY_WINDOW><EXPIRY_TIME>..</EXPIRY_TIME></RIGHTS_INFO>,
	 * times in seconds as the agent keeps them, with no XML declaration like the other MSC XML.
	 */
	public static String CreateRightsXML(SMVODRules info) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "RIGHTS_INFO");
			serializer.startTag("", "RENTAL");
			serializer.text(info.rentalFlag + "");
			serializer.endTag("", "RENTAL");
			serializer.startTag("", "PLAY_START_TIME");
			serializer.text(info.playStartTime + "");
			serializer.endTag("", "PLAY_START_TIME");
			serializer.startTag("", "PLAY_WINDOW");
			serializer.text(info.playWindow + "");
			serializer.endTag("", "PLAY_WINDOW");
			serializer.startTag("", "EXPIRY_TIME");
			serializer.text(info.expiryTime + "");
			serializer.endTag("", "EXPIRY_TIME");
			serializer.endTag("", "RIGHTS_INFO");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			return "exception in xml: " + e.getMessage();
		}
	}

	/**
	 * Root probe: an "su" binary in any directory of the PATH marks the device as rooted. The SM
	 * handle is taken for the caller's sake; the probe itself is local.
	 */
	public static void CheckRooted(Client smHandle) throws DetectedRootedDeviceMSCException {
		String path = System.getenv("PATH");
		if (path == null)
			return;
		for (String dir : path.split(":")) {
			if (dir.length() > 0 && new File(dir, "su").exists()) {
				SMLog.e(TAG, "su found in " + dir);
				throw new DetectedRootedDeviceMSCException("Rooted device: su found in " + dir);
			}
		}
	}
}
