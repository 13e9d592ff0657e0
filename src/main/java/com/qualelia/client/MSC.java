/*
 * Wraps a secure-media client (smHandle) and a rights agent (iprmHandle) behind one playback and
 * rights API. init creates private directories, initializes the rights agent and then the client,
 * may start a rights monitor thread, and builds OTTSecurityApi on both handles; every later
 * operation except generateIdid and setPlayerOptions first calls CheckInitialized. preparePlay
 * sends URLs ending in "mp4" through local rights checks to a loopback DecryptorD URL, and other
 * URLs through HLS handling that reads a protected blob from the remote playlist, derives a key id
 * and queries the rights manager. close and OTT_unRegister stop the loopback proxy.
 */
package com.qualelia.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.util.Xml;

import com.calbevel.Tools;
import com.calbevel.iprm.IPRMException;
import com.calbevel.iprm.SMVODRules;
import com.calbevel.iprm.jAgentHN;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.qualelia.android.Client;
import com.qualelia.android.SecureMediaException;
import com.qualelia.android.SmHttpConnection;
import com.qualelia.client.exceptions.CommunicationFailureMSCException;
import com.qualelia.client.exceptions.ContentFormatNotSupportedMSCException;
import com.qualelia.client.exceptions.DetectedRootedDeviceMSCException;
import com.qualelia.client.exceptions.FailureMSCException;
import com.qualelia.client.exceptions.InsufficientPlaybackRightsMSCException;
import com.qualelia.client.exceptions.InsufficientRightsMSCException;
import com.qualelia.client.exceptions.InvalidRegistrationMSCException;
import com.qualelia.client.exceptions.LocalPersistentRightsNotFoundMSCException;
import com.qualelia.client.exceptions.NoAccessRightsMSCException;
import com.qualelia.client.exceptions.NotInitializedMSCException;
import com.qualelia.client.exceptions.SDCARDNotMountedMSCException;
import com.qualelia.client.exceptions.SecurityThreatMSCException;
import com.visualon.OSMPPlayer.VOCommonPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlSerializer;

/**
 * One instance owns one client handle and one rights-agent handle. bInitialized is the single gate
 * that public calls test through CheckInitialized.
 */
public class MSC
{
	/**
	 * Stays null until SmInit returns 0. Every init failure path sets it back to null, which keeps
	 * bInitialized false.
	 */
	private Client smHandle = null;
	/**
	 * Sent as the "-l" option of SmInit. init raises it from 2 to 4 when the application is
	 * debuggable.
	 */
	private int mSMLogLevel = 2;

	/**
	 * Created in initIPRM. Used for mp4 protected blobs, local rights lookups, license deletion,
	 * secure time and HLS rights validation.
	 */
	private jAgentHN iprmHandle = null;

	/**
	 * Built in init after initializeMSC, from both handles and proDirAbsPath. close sets it to
	 * null, so the OTT_ methods depend on CheckInitialized to avoid using it then.
	 */
	private OTTSecurityApi ottSecurityApi = null;
	/**
	 * Set only at the end of initializeMSC, and only from whether smHandle is non-null.
	 */
	private boolean bInitialized = false;
	/**
	 * Taken from DecryptorD.getInstance in PrepareVODPlay. close and OTT_unRegister stop it and
	 * clear it.
	 */
	private DecryptorD proxyServer = null;
	/**
	 * Shared instance from CRMonitorT.getInstance. It is fetched and started only when the rights
	 * manager is enabled.
	 */
	private CRMonitorT crMonitorThread = null;
	
	/**
	 * Prefixes the API log lines and also serves as the log tag through logtitle.
	 */
	public static final String MSC_VERSION = "SM_V5.4.1.35";
	private String logtitle = MSC_VERSION;
	private Context activityContext;

	/**
	 * The three paths keep "DEFAULT" until initializeMSC and initIPRM replace them with real
	 * directories.
	 */
	private String mscHomeAbsPath = "DEFAULT";
	/**
	 * initIPRM sets this with a trailing "/". initSM appends "certificate/" directly to it, so
	 * initIPRM has to run before initSM.
	 */
	private String iprmHomeAbsPath = "DEFAULT";
	/**
	 * Passed to the rights agent as its second directory and to OTTSecurityApi. It lies inside the
	 * msc_home directory.
	 */
	private String proDirAbsPath = "DEFAULT";

	private final String SSLROOTDER = "SSL_DEVICE_ROOT_CERT.cer";
	private final String SSLCERTDER = "SSL_DEVICE_CERT.cer";
	private final String SSLPKDER = "SSL_PrivateKey.bin";
	/**
	 * initSM probes for these PEM names inside the certificate directory under iprmHomeAbsPath.
	 */
	private final String SSLROOTPEM = "SSL_DEVICE_ROOT_CERT.pem";
	private final String SSLCERTPEM = "SSL_DEVICE_CERT.pem";
	private final String SSLPKPEM = "SSL_PrivateKey.pem";
	// DO NOT CHANGE
	private static final boolean bUseOPUS = false;

	
	/**
	 * Static and usable without init. It applies the pre-agreed license string to a player before
	 * playback.
	 */
	public static void setPlayerOptions(VOCommonPlayer player)
	{
		String license = "YOUR_VISUALON_LICENSE_KEY";
		player.setPreAgreedLicense(license);
	}
	
	/**
	 * Uses rightsManager=false, which disables VOD playback, checkRightsInfo, OTT_acquireRights,
	 * the HLS rights-manager query and the monitor thread.
	 */
	public void init(Context activityContext) throws Exception
	{
        init(activityContext,false);
	}
	
    public void init(Context activityContext, boolean rightsManager) throws Exception
    {        
        // Assigned on every call, even when already initialized. A repeated init therefore
        // switches the rights-manager features without rebuilding any handles.
        bRightsManager=rightsManager;
        // After a successful init, further calls do nothing here. After a failed SmInit,
        // bInitialized is still false, so the next call retries initialization.
        if(bInitialized==false)
        {
		    this.activityContext = activityContext;
		    // Tests FLAG_DEBUGGABLE in the application flags. That decides both the SMLog debug
		    // flag and the SM log level of 4.
		    boolean isDebugMode = (0 != (activityContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		    SMLog.setDebugFlag(isDebugMode);
		    if(isDebugMode == true)
			    mSMLogLevel = 4;
        
		    // Exceptions from initIPRM or initSM propagate out of init. bInitialized keeps its
		    // previous value in that case.
		    initializeMSC();
		    // Rebuilt on each pass through this branch, including when SmInit failed and smHandle
		    // is null. CheckInitialized keeps callers off it in that state.
		    ottSecurityApi = new OTTSecurityApi(smHandle, iprmHandle, proDirAbsPath);
        }
    }

	/**
	 * Acts only when initialized. It drops both handles and clears the flag, so the next init runs
	 * the full initializeMSC again.
	 */
	public void close()
	{
		if (this.bInitialized == true)
		{
			this.smHandle = null;
			this.iprmHandle = null;
			ottSecurityApi = null;
			this.bInitialized = false;
			
			if (proxyServer != null)
			{
				SMLog.d(logtitle, "stop decryptorD");
				proxyServer.stop();
				proxyServer = null;
			}
		}
	}

	/**
	 * Synchronized so that concurrent init calls do not interleave directory setup and handle
	 * creation. The order matters: directories first, then the rights agent, then the client.
	 */
	private synchronized void initializeMSC() throws Exception
	{
		// getDir with mode 0 (MODE_PRIVATE) creates the app-private directory if it is missing and
		// returns it.
		mscHomeAbsPath = this.activityContext.getDir("msc_home", 0).getAbsolutePath();
		proDirAbsPath = mscHomeAbsPath + "/iprm_pro_home";
		
		File smHome = new File(mscHomeAbsPath + "/sm_home");
		// mkdir returns false when the directory already exists. The result is ignored, so
		// repeated inits are harmless here.
		smHome.mkdir();

		File iPRMProHome = new File(mscHomeAbsPath + "/iprm_pro_home");
		iPRMProHome.mkdir();

		// Handles that already exist are kept, and only missing ones are created. On a retry after
		// a failed SmInit, only initSM runs again.
		if (iprmHandle == null)
		{
			initIPRM();
		}
		if (smHandle == null)
		{
			initSM(mscHomeAbsPath);
		}
		
		if(bRightsManager)
		{
		    SMLog.d(logtitle, "before starting CRMonitorT");
		    // start CRMonitorT only once, init may be called repeatedly
		    crMonitorThread = CRMonitorT.getInstance(smHandle, iprmHandle);
		    // The monitor is a shared instance, so the isAlive check keeps a repeated init from
		    // calling start on a running thread.
		    if (!crMonitorThread.isAlive())
		    {
			    SMLog.d(logtitle, "Done starting the thread");
			    crMonitorThread.start();
		    }
		}
		// A failed SmInit leaves smHandle null and MSC uninitialized, so the next init retries it.
		// initSM throws only for exceptions other than SecureMediaException.
		bInitialized = smHandle != null;
		SMLog.d(logtitle, "END of initilizeSM");
	}
	
	/**
	 * Replaces any existing file with certString, written through the platform default charset.
	 * IOExceptions are printed and not passed to the caller.
	 */
	private void writeCertFile(String certPath, String fileName, String certString)
	{
		SMLog.d(logtitle, "absolute path : " + this.mscHomeAbsPath);
		File smCert = new File(certPath + "/" + fileName);
		try 
		{
			if (smCert.exists())
				smCert.delete();
			
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(smCert));
			osw.write(certString);
			osw.flush();
			osw.close();
		}
		catch (IOException ioEx) 
		{
			ioEx.printStackTrace();
		}
		
	}
	
	// DO NOT CHANGE THESE
	private static final String p12PW = "O2xhc0g5YXNsa05hMDlzYSYk";
	/**
	 * Base64 text. initSM decodes it to bytes for SmHttpConnection.
	 */
	private final String p12Cert = "MIIRQQIBAzCCEQcGCSqGSIb3DQEHAaCCEPgEghD0MIIQ8DCCC6cGCSqGSIb3DQEHBqCCC5gwgguU\nAgEAMIILjQYJKoZIhvcNAQcBMBwGCiqGSIb3DQEMAQYwDgQITm7dQcwQb6wCAggAgIILYAeVung0\nF5nd5QBZWT459+9UqnYYs13FAo3xpQPvdTGFmF+8I4AP8F6y0Kf0R7AqcTALQM+/nPxxOHkYPjim\nW/rWAYyi4N1t3yu4rroZGcU3ShWtEOpknBsnUjO+hrO6BaWSFnM2TGJoDdkkPNMYMVqBbqi+ePRy\nA3ZLmmQlSeR2fGM+TNmgoJtDFm3e1rM9faFRtWv9GikHspaMVoUYXAxFgHt8V87Fna0A7AIHnHn2\nuwfK2udEqB8gagU1j3nxSQpFaf4SxPOm0nNpFPdK12pY1AAyJ9zUO/7fQNPxViYx6ueqyeGeQ9mu\nvUyxh2vWqLnnbAasMxCoVarwTqkOgYQ6f3LGhKFO+YgPGwr+nnnXntvjD3bq9nM7B9nH0N1S92c3\njL73AQ2wmV+wDOjuz3DgvUrwg4NizpPY3fOL8MJjNHbU/W4u3k3haTyTS/2CMVJUbzxxfYNlp94T\nlkKpoamPbSr738XqnCGe2S1fyGZcopAYAoI0rSgVkqt4883yQrNfYTZyw0n0ogbDJISfCdJKQEb3\nh8lyIT7RtP2/YUAndMpn1wfLQ0EQNtFihXqbHsL6uPGn2Qe2zdWRleCofO6AX/ksJGAafj4tt14+\nF+jNiP1Nd0c6rBGke557ZEftVgrV/ZArh1q+gNiRJcynzjmzJsF9dxXT23P7IJAMamSpuupqfwhU\njd+LNYhn2OACp45PFOOgB0AZDIbJsAKtidcVlzA6XavqLDBVXOiKBOT3DAq0f1hqM7EGCk/NLkLR\njebrccrl5SBE7uz0jvrOcHm55osQXvXt1hilxUfhle1xrZzXGIv+o5nFLCXAaEPoglWBDH4uzplg\niA/vSxR1B8oDt1+K3ngh8eUHsJxbl0s51Ah42mdqoiACr0o2Iwj2DGZedQBSz4isqeHGhUNg+4kG\nXF+/D0vJsLj6zxJuikKDcePXhIXjTQLXd9gPWCGW/VmX0dBi4vBxviD4jZE8b0tzafFCyrdNEIw2\n5DNtPS9gnG6iCrBxfWYaD5b4Oa0N84ATt5FHup+MiH7InKaFVEoBNSehJIj95PBRwtWYUgVDiH1v\nUnl9MKJW+5/u0MeETK1unqWxawb6X666kdXna5aLAHXx69W3GAT+ni4EYEqe5a+A8cOQM10rD09B\npJiwxAdyBCjUFcYeWfFv7jpk00KxIWhyKZezMFEkyi7s1W1ysog80XX1z8yg3iCChs3gkOnqelA0\nie6kATIoDggJsdK9uK/+PB4D66aL7EM3qOw5sswmTtxjyPrA9RIZUEPHYzq2PKLP5c2UxcV30XLw\nsFX9V60dTlbg6PwxvJ3El32ZQaXKt3gJgrn9i4CRuVz/1mAUht4HgBp9lkY7aaAR4AHBfJlt/MF2\nUQoWPUEH6gIB6VHiNwRWt4eeoSkM6iHxA8/ttj4uOZEq4pN9p6pa0+qgpQ3+SvMnti3h56ry3++D\npd7ReYYpKicPOsRm1H9rlHnmrogoxgnguZiiWbb88vMfJiTJLI7ugtaKFYBiIbsGg8euLZVz+5n1\n0K3OZmAUFjsVPAsq4v++RTB918taWlv8qTG7HIREzDeatHrQ3lkBJu36ZY2xSbhrsJyhhN9Pckvw\nC/czvaea64YYRlkFOs0vMBjunPf4bGXiiCEmKo45r4tz/Cuybnwgh4Oxf+XeO25GOAb6U0tVQuMA\neVozPVtYlYKO+qkQkfqMehWxd5Aa3vECFNLMwhcXNMA6UU6LJXLNn2Gvbf19Bi/u0ybD3lKtAfYQ\nwIFF4RvxRAEHTvRC0ZDG0BC+oagGSGXI+b2bweE6WfVOzrHIAip25UYl7yawCvd3+32t8BhC9FiS\naTfmaSpXjBQ388BJFz6APLIxs79SlhqsQFdzFD8knXxt3axYAeM0RPs34wPc/0RMKlyCh0ETlDx8\nJjLzuFZmZKVHyp2sBRUsadKBShLYOigk5enxJ7vjLggJRm5OYHh5m5DINYMO1K9UHzU7gUJOi1Gy\ncSmOtBUlNsNB3bZpdbUn+cGUfSnahyCBuS346LXp5IV75Cg6i/B1SRL8e9gHWi8uiEo1QGlwS+JI\nJnD1SJ1Yxp35ATDG30O+vhav7iUkcGkP5FFdwVhYbvPpQG8cVHIF4qVhkQGtjaenx6kgv9OtRci3\ngQik+cynI+63q+vu/8Bx9scB4QnUajHn5WbBSWthja5E9fbinMEGT7tUYHS5m+K0rjjgzx7ojLd6\nUoD7agWAle5P25LXGJtl3IsMYnYUIPFrVAub+fFWme+Q7ij+9trAJGZp5GbHQhgALL7yRgBsyEyb\nbBZaagdqieBqAGu0hUaRKlcQbT4k1BDxDSGBm6GDEPJOX/Apln+jM8051qFww2tVb4QUMLDeTVIW\nqoQ+/DpxQEloY4ugEpMEdb5RcpbC6WEm+pcQdPupNKo9ENsAVTEpV/Z+qr8v9wWrQNS05r65tSFL\nft66D862edHWRSEmrsasZo/tZl40rvrfbxedLGpb51yzHcwNxH5c54DoEAIfQR0f+3nnFTaAVF1Z\nPgqwEElkQppFEIQbvTYi/FJDHlREDD0HECXZ12rfwaweRjs3kQaI6Nt57XMbOFyGKFOLlhs3qeGq\nss0zRhWa+ir+OfDsIpsiDZDcCV6A7FIYzn2UjJkGNoG9NGTmRYWJURbaIiCDbdWo2au1qCBIwvmf\nRfBWlA108iH+FSH4KW6drH5UMkw9veMPhB1grjk7MnfgzEBeeUx6ZY2OeTRxUV8eqL4rUUjNoSEc\nm992/DwLvxPL+cyB3w4/2YF7aMDRsrwITXAKKv+W5kknZDgQozPbLNuu9c8XUBuAejexdXjOE04m\n7Pk+31mSU13RnGt8VId3cy6+cC9zU0uNFN9dGhEiM/uT4GPdyI70A5//ntYaCuCh33GgCaWCFLRX\nkFV/mWYUIxKiuu08ZqOjhQaOm+7PfkzIVfn9o7hD+VRWpYuvn7vshQIpyHLCfhWGbyMNmAeqzf8M\nlIYDSvel2LYW0dFC6zbPDJqnBqJma6tG1okoNIPIZk11e5wvhIWQU8O8ThHcG2iWfCVx+YIBBCqf\nVMSwK5DIf1FCUtyyxEwLzXuK9XKvqTC4e/QZrND2R1/ihpMRQ4nFAyLVhX1qqMwgLjYSW1X7VGVF\nj3J0YECHSI0zViFQDj9bJGxS+mB9pbx6IVIyKWEj5wPuPIw1H1ievNiWuPKHzleozogP0brgbbvZ\nyZ5XepGDAE5QYbSPtMR4wNlcOAuhSxDPiGYmTs8hy20B4ezaSoScOS4zzIqgMalX1EARCrJ5giTO\n991AwqlUbbtL38rvS+SwIG1SmGD/aghkoxCVgfl0su5ZR19XKrqiBXS4l4b9S/7yslOrjEJQVLWF\no3uHb8H+jMTwyMKLenBNnZY4oLLUeTxUFnNC0+ZSrLz3xOLRhyVK+cAT/RNBZ16SLHpPICt4/KBh\nKh2mYOxq2siTf4P19Sr+hlcSHEJeeQmHNuZ+9VYLT35HHB2QCzVyhzN/fcS1BjRXHK1KmJpZIaq4\nl5EalmBLqTnqN4GUaDoWEMBphJJxLHePDbwXqJ9+01RjUu7+LbGEkRvYo4DVd+97JQvkP+SWNsd0\n9V+qJHO/8emH8IMnEIjgRJZVcnjtI1DMbZxE7J6pZ6H0vvRbwci0zzvUpnfsRcAq8/oSMe3+ONWk\n1u3uhwgVlzw9I77MArGo5+v83Epfc7i4NOQDFq/lEVVoSzEdyg6BbimoLB/iau1j7NWME0vdx6OQ\nIukR85z+suYSFiSkkPT9UzkeEarWbvWeGEnrgzOTtKHoqyP8dRAy7GJuxGE1iznhqgDYUFfW6Esz\nxBZeoN6D5gTd8zay7vjIByhIdqYu0QAKyQuP0GfxTCLn8VvZBwybvOejhk7NqSB18EMzmLUiENVx\nMIIFQQYJKoZIhvcNAQcBoIIFMgSCBS4wggUqMIIFJgYLKoZIhvcNAQwKAQKgggTuMIIE6jAcBgoq\nhkiG9w0BDAEDMA4ECE5irW9yR08gAgIIAASCBMgOYO5N5+DR8qnxdwzmKF6p9NxNO4nZNnbRIlYQ\nycoffLvqggOqmE0G8HfcDIXoUXlbiXc42g+/lb3TAz/TMpq0r55w7RgxGduJanBHx1v740SRQfpw\nqg0FXTrFhqyqKWWPNvAc5o0YbAKpoRCNGrVISPC5vvYlKJsfSAvwywdHLu4a1BuMWE5p9uNT3t7d\nxsh1j9OqGkBE4lARYyBYDyTx4ZoT5qAC5hrWfpjazSWwlnpJavJT926BDriJ7ZhJeJ43Up4GzB2b\n49783E9WODMOSjBIbMgX9ewkQjBZfSge4FETmttpfAASAFzvzzqOcrDdXMwuNNTJWKu0PTmkZ+Cg\nqgAgs0jXE7ceKzIT+3c7oZh/75Le7vLFrHj8woBcVCQi5DW5Gmwa66AaacXtCEj+wXaX/hcfbZyw\nw2l+Pl23M3UacOWhRY0T9agSyvEe5+Gzu60haHAwZCJMvBsOBGQlv/gcFPXtdeug80EHr24kAvtj\n1zYE7qEuQqU5RqXheRu9Ct401mHFHd1fiOM7vn0frav+snqtF3hDXX8MBP5cvI5C7s1Ge2lw7fts\nnjpGis+0G4dYfJa+JM3kLd46fTOjdYtLlBQkD+pTClLdw/EVa7zyLKKzkgdUJQac8ggB9rzflyqw\nw38+z1uYatCpjLjHm387N/C3phOVjnaHhtKBto1Th2Vk6Qgy/8uxv0opWZAhUHiTZ3t+aTUPlkS/\n4lCFV3D2jPtS1IYQg4F/nGmx+rn7CV3lq0GHr9zJHlDPVORVYMLWXIWxXO5iKP/DIgQKKTBlbseZ\n+IhjvZr76U1HNLj7D+DQq2Ldimlm7aJZHC2N4nAKQunnIpXdeehbxmqvkbu+RDlnBfYr1KsljJ9P\njvakrmDLJlSP5nF7WRqPKR4cbnbMbfDgfYqV7zQgr7EcLNX5/Cnrb9Mqy2UaNjYbdpWJ2KpZPjAL\nazXAEEBjSBMJkICjxdCZHHDXgl4uO6N3A5hCQE4oNKPqYjgp26sDYySCQU0Lc8iCBpg2YQypbFlu\n13pCJFq9ybsOpyPRoImSMG47IPrYZE4t6J+CJl1SS2RIiwRyVZihGaHR7l8jX+wNfLMHz8ZmKoEy\nJiOa7Pec2mW0YCjUnnSa3AZkUcV5apGWLwzvIkLzuulpJLYrf9hZv1/3ZV6dTPMBtEsBJiu2NiZz\nzOVgaIGtlyimH57yHMOqDq3+b3LcRH3oS7YnSA9E2MPqOtFzjiew5PG1jJ6NrsSIGQYt2fy6yRlc\nWEr31FHVy5qXyuwGTlzs1wG5maWf5dKsQ+336upW4PJEkW1c8zFbr1UYl7JRhn7Nj14CGwBrLtIS\nmPW0QwlbxBZqu3dn949ZOszOAMcs4BGFIDBc0rrS52wxj5zLkBBgeIbMMpXhofUWHsvGziNhjjar\n7qGdgj8jMFEVMHyVR7gC9vUfP5UHMd3o7H+FQ7RaIWVNKIttqC20dXe+kh5pj8oIEqissyCyx1Ge\nVajhDm+NpWuOKudRfvrGWicpdpR9wtg2BWbsiqB42LRGXegEcgJ0ZaanxSI105dPLg/zwptWTFzE\ns0SB6ohgO5Di3YbBW9lCI4aEedOb5kCCCLFNqEtdHDsfNm9GlM4DH+HMvtncoHcfhT/kkbmtaHAx\nJTAjBgkqhkiG9w0BCRUxFgQUp2GN0EACF2Jp8kNnbvjIWR5Y3kcwMTAhMAkGBSsOAwIaBQAEFLa7\nfdFKUl++fDfoADxFCGYES26MBAhwwHFdzb9FOQICCAA=";

	/**
	 * A SecureMediaException or a non-zero SmInit result leaves smHandle null and returns
	 * normally. Any other exception also nulls smHandle and is rethrown out of init.
	 */
	private void initSM(String MSCHome) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException
	{
		String smHome = MSCHome + "/sm_home";
		String cookieFile = smHome + "/smcookie.txt";
		// Depends on iprmHomeAbsPath ending in "/", which initIPRM guarantees.
		String certDir = this.iprmHomeAbsPath + "certificate/";

		String options = "";
		
		// The decoded password bytes become a String through the platform default charset.
		SmHttpConnection smHttpConnection = new SmHttpConnection(this.activityContext, Base64.decode(p12Cert, Base64.DEFAULT), new String(Base64.decode(p12PW, Base64.DEFAULT)));
		smHandle = new Client(smHttpConnection);
		
		int initValue = -1;
		SMLog.d(logtitle, "MSChome : " + MSCHome);
		SMLog.d(logtitle, "SMhome : " + smHome);
		SMLog.d(logtitle, "cookie file : " + cookieFile);
		
		try
		{
			// the PEM files in the certificate directory are only probed, they are not passed to SM
			if (new File(certDir + SSLCERTPEM).exists() && new File(certDir + SSLROOTPEM).exists())
			{
				new File(certDir + SSLPKPEM).exists();
			}
			SMLog.d(logtitle, "Using certificates in assets directory (non-opus)");

			// The persistent-store directory and the cookie file both live under sm_home. The
			// device id comes from MyUtils.getHUID. The web API is enabled with port option 0, and
			// PrepareHLSPlay later reads the actual port back through WebApiPort.
			options = "-l " + mSMLogLevel + " -odk on -webapi.enable -webapi.port 0 -ps.dirname " + smHome + " -http.cookiefile " + cookieFile + " -esam.initkeys -huid " + MyUtils.getHUID(this.activityContext);

			initValue = smHandle.SmInit(options);			
		} catch(SecureMediaException smEx)
		{
			smEx.printStackTrace();
			initValue = -1;
			smHandle = null;
			SMLog.e(logtitle, "ERROR initing SM \n" + smEx.getMessage());
		} catch (Exception ex)
		{
			smHandle = null;
			SMLog.e(logtitle, "ERROR initing SM \n" + ex.getMessage());					
			throw ex;
		}
		
		// 0 is the only success value. After a SecureMediaException, initValue is already -1 and
		// smHandle is already null, so this branch only logs again.
		if (initValue != 0)
		{
			smHandle = null;
			SMLog.e(logtitle, "ERROR initing SM ");			
		} else
		{	
			SMLog.d(logtitle, "initing SM DONE GOOD");	
		}		
	}
		
	/**
	 * Sets iprmHandle before calling init on it. A null or empty Android ID ends with
	 * FailureMSCException, and an IPRMException is logged and rethrown.
	 */
	private void initIPRM() throws Exception
	{
		iprmHandle = new jAgentHN();
		// The trailing "/" is required because initSM appends "certificate/" without a separator.
		iprmHomeAbsPath = this.activityContext.getDir("iprm_home_v2", 0).getAbsolutePath() + "/";

		SMLog.d(logtitle, "IPRM init with iprm_home path: " + iprmHomeAbsPath);
		SMLog.d(logtitle, "IPRM init with license path: " + proDirAbsPath);			
		
		try 
		{
			String idid = null;
			
			idid = generateIdid();
			if(idid != null)
			{
				SMLog.i(logtitle, "idid = " + idid);
			}else
			{
				String Android_id = Settings.Secure.getString(this.activityContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Rejects a missing Android ID, so the agent is never initialized with an empty
				// device id.
				if(Android_id == null || Android_id.equals(""))
				{
					SMLog.e("------ Activity", "ERROR Android ID is null or empty. ");
					throw new FailureMSCException("Invalid Android ID.");
				}

				idid = Android_id;
				SMLog.i(logtitle, "idid = " + idid);
			}
								
			// proDirAbsPath goes in before iprmHomeAbsPath. The final argument is the 40-character
			// idid.
			iprmHandle.init("Viewer", "SECURE_SESSION_USER", "", false, proDirAbsPath, iprmHomeAbsPath, "", idid);
		} 
		catch (IPRMException e) 
		{
			SMLog.e("------ Activity", "ERROR iprm.init failed with " + e.getMessage());
			throw e;
		}
		
		SMLog.d("------ Activity", "iprm init DONE GOOD");		
	}
	
	/**
	 * Builds a 40-character id: the Android ID followed by the lowercase hex SHA-256 of its
	 * ISO-8859-1 bytes, cut to 40 characters. For example, a 16-character Android ID keeps all 16
	 * characters plus the first 24 hex digits of the digest. An ID of 40 or more characters yields
	 * just its first 40 characters.
	 */
	public String generateIdid()
	{		
		String Android_id = Settings.Secure.getString(this.activityContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String ret = null;

		try
		{
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			byte[] bytes = Android_id.getBytes("iso-8859-1");
			digester.update(bytes, 0, bytes.length);
			bytes = digester.digest();
			
			// Signum 1 makes the digest a non-negative number, so the hex text never starts with a
			// minus sign.
			BigInteger bi= new BigInteger(1, bytes);
			// %040x pads the hex to at least 40 digits. A 32-byte digest gives up to 64, so the
			// concatenation always reaches 40 characters and substring cannot fail.
			ret = String.format("%s%040x", Android_id, bi);
			ret = ret.substring(0, 40);
			SMLog.v("generateIdid", "idid= "+String.format("%s%040x", Android_id, bi) + " result= " + ret);
		}
		catch(NoSuchAlgorithmException nsaEx)
		{
			SMLog.e("generateIdid", "ERROR Unable to get sha " + nsaEx.getMessage());
			ret = null;
		}
		catch(UnsupportedEncodingException uee)
		{
			SMLog.e("generateIdid", "ERROR Unable to get sha " + uee.getMessage());
			ret = null;
		}
		
		if(ret == null)
		{
			// Fallback when hashing fails: the ID is left-justified to 40 characters and every
			// space, including any inside the ID, becomes '0'. For example, "abc" becomes "abc"
			// followed by 37 zeros.
			ret = String.format("%-40s", Android_id);			
			ret = ret.replace(' ', '0');
		}
				
		return ret;
	}
	
	/**
	 * Returns an XML document with the MSC, SM, rights-agent and media-player versions. Any
	 * exception while building it replaces the whole result with "exception in xml: " plus the
	 * message.
	 */
	public String getVersion() throws NotInitializedMSCException
	{
		// Also the player-version fallback, used when the native library file can't be read or has
		// no voAbout line.
		String rc = "5.4.1.35";
		CheckInitialized();
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try 
		{
			serializer.setOutput(writer);
			serializer.startTag("", "MSC_VERSION_INFO");
			
			serializer.startTag("", "MSC_VERSION");
			serializer.text("5.4.1.35");
			serializer.endTag("", "MSC_VERSION");		
			
			String tmpStr = smHandle.Status();
			
			// Takes the text between "<version>" and one character before "/version", which drops
			// the '<'. For "<version>1.2</version>", start = index+9 lands on '1' and end lands
			// before '<', giving "1.2".
			String SMVersion = tmpStr.substring(tmpStr.indexOf("<version>") + 9, tmpStr.indexOf("/version") - 1);
			
			serializer.startTag("", "SM_VERSION");
			serializer.text(SMVersion);
			serializer.endTag("", "SM_VERSION");

			serializer.startTag("",	"SM_IN_HOME_VERSION");
			serializer.text(iprmHandle.getIPRMVersion());
			BufferedReader bufferedReader = null;
			serializer.endTag("", "SM_IN_HOME_VERSION");												
			
			try 
			{		
				// Reads the player's version library as text, line by line, looking for the line
				// that contains "voAbout".
				String nativeLibDir = this.activityContext.getApplicationInfo().nativeLibraryDir;
				nativeLibDir += "/libvoVersion_OSMP.so";

				bufferedReader = new BufferedReader(new FileReader(nativeLibDir));
				
				String line = bufferedReader.readLine();
				while ( line != null ) 
				{
					if ( line.contains("voAbout") == true)
					{
						// Takes the text from the 'V' after "- " up to 3 characters before "NDK".
						// For "... - V1.2.3 - NDK ...", that yields "V1.2.3", and a " (debug)" or
						// " (release)" suffix is added depending on the line.
						rc = line.substring(line.indexOf("- V") + 2, line.indexOf("NDK") - 3);
						if (line.contains("debug"))
							rc += " (debug)";
						else
							rc += " (release)";

						// Setting line to null ends the loop at the first matching line.
						line = null;
				    } else
				    	line = bufferedReader.readLine();
				}  
				
				// The finally block closes the reader again. Closing a BufferedReader that is
				// already closed has no effect.
				bufferedReader.close();				
			}				
			catch(Exception voEx) 
			{
				voEx.printStackTrace(); 
			}
			finally
			{
				if (bufferedReader != null)
				{
					try
					{
						bufferedReader.close();
					} catch (IOException closeEx)
					{
						closeEx.printStackTrace();
					}
				}
			}
				
			serializer.startTag("", "MSC_MEDIA_PLAYER_VERSION");
			serializer.text(rc);
			serializer.endTag("", "MSC_MEDIA_PLAYER_VERSION");											
			
			serializer.endTag("", "MSC_VERSION_INFO");		
			// endDocument flushes the serializer, so the writer holds the complete XML before
			// toString.
			serializer.endDocument();
			
			rc = writer.toString();		
		}
		catch (Exception e) 
		{
			rc = "exception in xml: " + e.getMessage();
		} 
		
		return rc;		
	}
	
	public String preparePlay(String url, boolean bToken, String keyId, String appData) throws InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException, NoAccessRightsMSCException, ContentFormatNotSupportedMSCException, CommunicationFailureMSCException, SecurityThreatMSCException, SDCARDNotMountedMSCException, NotInitializedMSCException, FailureMSCException
	{
		// Same as the cookie overload with a null cookie, so no Cookie header is sent for the
		// playlist fetch.
		return preparePlay(url,bToken,keyId,appData, null);
	}

	public String preparePlay(String url, boolean bToken, String keyId, String appData, String cookie)  throws InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException, NoAccessRightsMSCException, ContentFormatNotSupportedMSCException, CommunicationFailureMSCException, SecurityThreatMSCException, SDCARDNotMountedMSCException, NotInitializedMSCException, FailureMSCException
	{
		CheckInitialized();
		String rc;
		// Only the suffix "mp4" picks the local iPRM path. Every other URL, including a null-safe
		// check later, goes through PrepareHLSPlay, which accepts only http(s) .m3u8 URLs.
		if(url.endsWith("mp4"))
		{
			rc = PrepareVODPlay(url,keyId, cookie);
		} else
		{
			rc = PrepareHLSPlay(url, bToken, keyId, appData, cookie);
		}				
		return rc;
	}
	
	/**
	 * Forwards the cookie to the client. The value is hidden in the logs. When SetCookie throws,
	 * the exception is printed and 0 is returned.
	 */
	public int setESAMCookie(String name, String value, int maxAge, String path, String domain, int secure, int httpOnly) throws NotInitializedMSCException
	{
		SMLog.d(logtitle, "API " + MSC_VERSION + ": setCookie - START " + "\n");
		SMLog.d(logtitle, "Params : name:" + name + ", value:<hidden>, expire:" + maxAge + " , path:" + path + ", domain:" + domain + ", secure:" + secure + ", httponly:" + httpOnly);
		CheckInitialized();
				
		int rc = 0;
		try
		{
			rc = smHandle.SetCookie(name, value, maxAge, path, domain, secure, httpOnly);
		} catch(SecureMediaException smEx)		
		{			
			SMLog.e(logtitle, smEx.getMessage());
			smEx.printStackTrace();
			rc = 0;
		}
		
		SMLog.i(logtitle, "AFTER calling setCookie with status :  " + rc + "\n\n\n");		
		SMLog.d(logtitle, "API " + MSC_VERSION + " : setCookie - END");		
		return rc;
	}
	
	/**
	 * Checks, in order: rights manager enabled, protected blob present, local rights readable,
	 * secure time updated and rights valid. Only then does it return a loopback URL served by
	 * DecryptorD.
	 */
	private String PrepareVODPlay(String url, String keyId, String cookie) throws InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException, SecurityThreatMSCException, SDCARDNotMountedMSCException, ContentFormatNotSupportedMSCException, FailureMSCException
	{
		SMLog.d(logtitle, "API " + MSC_VERSION + " PrepareVODPlay - START " + "\n" +
				"Params : " +url);

		if (!bRightsManager)
		{
			throw new FailureMSCException("Download has been disabled.");
		}
		
		// read the protected blob from the mp4 file
		byte[] pblob = new byte[100];
		int rc = -1;	
		
		try
		{
			// A thrown IPRMException is swallowed and leaves rc at -1, so it is reported as
			// unsupported content.
			rc = iprmHandle.getSMProtectedBlobFromMP4(url, pblob);
		}  catch (IPRMException ex){}
		if (rc != 0)
		{
			SMLog.e(logtitle, "Error getting pBlob, rc:" + rc);
			throw new ContentFormatNotSupportedMSCException("Not valid MSC Encrypted Content. Error retrieving pBlob");
		}
		
		SMVODRules info = new SMVODRules();	
		try
		{
			// The returned rules are only tested for null. A thrown exception and a null result
			// both end in InsufficientPlaybackRightsMSCException.
			info = getRemainingRightsFromLocal(url);
		}catch (IPRMException ex)
		{
			SMLog.d(logtitle, "local PERSISTENT RIGHTS file not accessible: " + ex.getMessage());
			SMLog.d(logtitle, "API " + MSC_VERSION + " : PrepareVODPlay - END");
			throw new InsufficientPlaybackRightsMSCException("Local PERSISTENT RIGHTS NOT Accessible");
		}
		if (info == null)
		{
			SMLog.d(logtitle, "local PERSISTENT RIGHTS file not accessible");
			SMLog.d(logtitle, "API " + MSC_VERSION + " : PrepareVODPlay - END");
			throw new InsufficientPlaybackRightsMSCException("Local PERSISTENT RIGHTS NOT Accessible");
		}

		// The content id is the file name after the last "/". For example, "/sdcard/m/a.mp4" gives
		// "a.mp4".
		String contentid = url.substring(url.lastIndexOf("/") + 1);

		try
		{
			// Runs before validateRights. A failure is only printed, and validation goes ahead.
			iprmHandle.updateSecureTime(null, 0, 0);
		} catch (IPRMException ipEx)
		{
			ipEx.printStackTrace();
		}
		try
		{
			iprmHandle.validateRights(contentid);			
		} catch (IPRMException ipEx)
		{
			// Maps agent error messages to exceptions: elapsed time becomes
			// InsufficientPlaybackRights; time rollback, invalid play window and STC tolerance
			// become SecurityThreat; any other message becomes InsufficientPlaybackRights with
			// IPRM_INTERNAL_ERROR.
			if (ipEx.getMessage().equals("IPRM_MSC_ELAPSE_TIME_ERROR"))
			{
				throw new InsufficientPlaybackRightsMSCException("PLAYBACK RIGHTS have EXPIRED");
			} if (ipEx.getMessage().equals("IPRM_ROLLBACK_TIME_VIOLATION"))
			{
				throw new SecurityThreatMSCException("Incorrect local system clock");
			}
			else if (ipEx.getMessage().equals("IPRM_MSC_INVALID_PLAY_WINDOW"))
			{
				throw new SecurityThreatMSCException("IPRM_MSC_INVALID_PLAY_WINDOW");
			}
			else if (ipEx.getMessage().equals("IPRM_BEYOND_STC_TOLERANCE"))
			{
				throw new SecurityThreatMSCException("SuspiciousTimeCounter is beyond tolerance");
			}
			throw new InsufficientPlaybackRightsMSCException("IPRM_INTERNAL_ERROR");
		}
		
		proxyServer = DecryptorD.getInstance("127.0.0.1", iprmHandle);		
		int port = proxyServer.getPort();
			
		try
		{
			url = URLEncoder.encode(url, "UTF-8");			
		} catch (UnsupportedEncodingException uu){
			uu.printStackTrace();
		}
		
	    Uri contentUri = Uri.parse("http://127.0.0.1:" + port + "/" + url);

	    SMLog.d(logtitle, "INVOKE player : ");
	    SMLog.d(logtitle, "contentURI - " + contentUri.toString());
		SMLog.d(logtitle, "API " + MSC_VERSION + " : PrepareVODPlay - END");		
		return contentUri.toString();
	}

	/**
	 * On success it returns the original URL unchanged. It returns null when WebApiPort fails.
	 * MSC_R_PORT is reset to "0" at entry and set to the client's web API port at the end.
	 */
	private String PrepareHLSPlay(String url, boolean bToken, String keyId, String appData, String cookie)
			throws InvalidRegistrationMSCException, InsufficientPlaybackRightsMSCException,
			NoAccessRightsMSCException, ContentFormatNotSupportedMSCException,
			CommunicationFailureMSCException, SecurityThreatMSCException
	{
		Tools tls = new Tools();
		tls.SetEnv("MSC_R_PORT", "0");
				
		String contentUri = url;
		SMLog.d(logtitle, "ENTER API PrepareHLSPlay , params : " + url);
		
		int rc = 0;
		try
		{
			// appData goes to the client before any checks. A failure is printed and ignored.
			rc = smHandle.SetHttpAppParam("appdata", appData);
		} catch (SecureMediaException smEx) {
			smEx.printStackTrace();
			rc = 0;
		}
		SMLog.d(logtitle, "set appdata to " + appData + " by SetHttpAppParam: " + rc);

		String pbloBAfterBase64Decoding = null;
		if (url == null)
			throw new ContentFormatNotSupportedMSCException("There is no url provided.");
		
		if ((url != null && url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) && url.toLowerCase().contains(".m3u8"))
	    {
			// The playlist is fetched only in token mode without a caller-supplied key id.
			// Otherwise no network request happens here.
			if (keyId == null && bToken)
			{
			    try
			    {		    
				    pbloBAfterBase64Decoding = getPBLOBfromRemoteM3U8(url, cookie);				
				    SMLog.d(logtitle, "get pblob is done.");					
			    }catch (ContentFormatNotSupportedMSCException notSupported)
			    {
			    	// The two specific exceptions pass through unchanged. Anything else, such as
			    	// an interrupted join, becomes ContentFormatNotSupportedMSCException.
			    	throw notSupported;
			    } catch (CommunicationFailureMSCException commEx)
			    {
			    	throw commEx;
			    } catch(Exception ex)
			    {
				    SMLog.d(logtitle, "pBlob NOT found");
				    throw new ContentFormatNotSupportedMSCException("URL is not valid SecureMedia Encrypted HLS content");
			    }
			}
		}else
		{
			SMLog.e(logtitle, "Content format not supported. can stream(play) m3u8 URLs ONLY");
			throw new ContentFormatNotSupportedMSCException("This API can stream(play) m3u8 URLs ONLY");
		}
		
		// getPBLOBfromRemoteM3U8 returns null without throwing when no key line is found within
		// its depth limit. This check turns that case into an error.
		if (pbloBAfterBase64Decoding == null && keyId == null && bToken)
		{
			SMLog.d(logtitle, "pBlob is null for content " + url);
			throw new ContentFormatNotSupportedMSCException("URL is not valid SecureMedia Encrypted HLS content");
		}

		String uid = null;
		try
		{
			// An empty or missing serial number, or a SecureMediaException, ends in
			// InvalidRegistrationMSCException.
			uid = smHandle.SN();
		}catch(SecureMediaException smEx)
		{
			smEx.printStackTrace();
			uid = null;
		}
		
		if (uid == null || uid.length() == 0)
		{
			SMLog.e(logtitle, "Invalid registration");
			SMLog.d(logtitle, "API " + MSC_VERSION + " : PrepareHLSPlay - END");
			throw new InvalidRegistrationMSCException("Invalid registration");
		}
	
		if (pbloBAfterBase64Decoding != null && bToken)	
		{
			try
			{
				// The key id comes from the blob only when none was supplied. A failure is logged
				// and leaves keyId as it was.
				byte[] byteBuffer = smHandle.TextDecode(pbloBAfterBase64Decoding);
				
				if (keyId == null)				
					keyId = smHandle.ProtectedControlWordKid(byteBuffer);				
			} catch (SecureMediaException smEx)
			{
				SMLog.e(logtitle, "FAIL to extract kid from pBlob");				
			}			
		}
		if(bToken)
		{
		    // send keyId with sn-timervalue as nonce and appData to RM
		    String nonce = uid + System.currentTimeMillis();
		    if(bRightsManager)
		    {
			    // Throws when the rights manager reports anything other than valid rights, so
			    // playback setup stops before the port is exported.
			    talkToRMforHlsVod(keyId, appData, nonce);
			}
		}
		try
		{
			// Exports the client's web API port through MSC_R_PORT.
			int port = smHandle.WebApiPort();		
			tls.SetEnv("MSC_R_PORT", new Integer(port).toString()); 		
		} catch (SecureMediaException smEx)
		{
			SMLog.e(logtitle, smEx.getMessage());
			smEx.printStackTrace();
			contentUri = null;
		}		

		SMLog.d(logtitle, "API " + MSC_VERSION + " : PrepareHLSPlay - END");
		return contentUri;
	}

	public String checkRightsInfo(String url, String keyId) throws FileNotFoundException, LocalPersistentRightsNotFoundMSCException, CommunicationFailureMSCException, InvalidRegistrationMSCException, SDCARDNotMountedMSCException, NotInitializedMSCException, ContentFormatNotSupportedMSCException, FailureMSCException
	{
		// Same as the cookie overload with a null cookie.
		return checkRightsInfo(url,keyId,null);
	}

	/**
	 * For m3u8 URLs it queries the remote rights and returns null. For local files it returns
	 * rights XML built from the local agent data.
	 */
	public String checkRightsInfo(String url, String keyId, String cookie) throws FileNotFoundException, LocalPersistentRightsNotFoundMSCException, CommunicationFailureMSCException, InvalidRegistrationMSCException, SDCARDNotMountedMSCException, NotInitializedMSCException, ContentFormatNotSupportedMSCException, FailureMSCException
	{
		SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - START");
		
		CheckInitialized();

		if (!bRightsManager)
		{
			throw new FailureMSCException("Download has been disabled.");
		}

		int rc;
		
		if(url.endsWith(".mp4")) 
		{
			// Only verifies that a protected blob exists. An IPRMException leaves rc at -1 and
			// produces ContentFormatNotSupportedMSCException.
			byte[] pblob = new byte[100];
			rc = -1;
			try
			{
				rc = iprmHandle.getSMProtectedBlobFromMP4(url, pblob);
			}catch (IPRMException ex)  {}
			if (rc != 0)
			{
				SMLog.e(logtitle, "Error getting pBlob, rc:" + rc);
				throw new ContentFormatNotSupportedMSCException("Not valid MSC Encrypted Content. Error retrieving pBlob");
			}
		}
		SMVODRules info = new SMVODRules();
		
		if((url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) && url.toLowerCase().contains(".m3u8"))
		{
			String uid = null;
			try
			{
				uid = smHandle.SN();
			} catch(SecureMediaException smEx)
			{
				smEx.printStackTrace();
				// Unlike PrepareHLSPlay, a serial-number failure here falls back to the fixed id
				// "Droid_Default".
				uid = "Droid_Default";
			}
			
			SMLog.d(logtitle, "device id : " + uid);
			if (uid == null || uid.length() == 0)
			{
				SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - END");
				throw new InvalidRegistrationMSCException("Invalid registration");
			}
						
			// send keyId with sn-timervalue as nonce and appData to RM
			SMLog.d(logtitle, "Getting Rights info from REMOTE for : " + url);
			try
			{
				// Exceptions raised in this block, including the one thrown for a non-zero rc, are
				// caught below and printed. The method still returns null.
				rc = getRemainingRightsFromRemote(url, uid, cookie);
				if (rc != 0)
					throw new LocalPersistentRightsNotFoundMSCException("Rights are expired");
			}catch(Exception genericException)
			{
				genericException.printStackTrace();
			}
			
			SMLog.d(logtitle, "returning RightsInfo");
			SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - END");
			return null;
		} else
		{
			SMLog.d(logtitle, "Getting Rights info from LOCAL for : " + url);
			// Everything other than an http(s) .m3u8 URL is treated as a filesystem path that must
			// exist.
			File fl = new File(url);
			if (fl.exists() == false)
			{
				SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - END");
				throw new FileNotFoundException("content file not found :" + url);
			}
		
			try
			{
				info = getRemainingRightsFromLocal(url);
			}catch (IPRMException ex)
			{
				SMLog.d(logtitle, "local PERSISTENT RIGHTS file not accessible");
				SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - END");
				throw new LocalPersistentRightsNotFoundMSCException("LOCAL PERSISTENT RIGHTS NOT ACCESSIBLE");
			}
			if (info == null)
			{
				SMLog.d(logtitle, "local PERSISTENT RIGHTS file not accessible");
				SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - END");
				throw new LocalPersistentRightsNotFoundMSCException("LOCAL PERSISTENT RIGHTS NOT ACCESSIBLE");
			}
		}
		SMLog.d(logtitle, "returning RightsInfo");
		SMLog.d(logtitle, "API " + MSC_VERSION + " : CheckRightsInfo - END");
		// MyUtils.CreateRightsXML turns the local rules into the returned XML string.
		return MyUtils.CreateRightsXML(info);
	}
	
	public int deleteRights(String url, String keyId) throws NotInitializedMSCException, ContentFormatNotSupportedMSCException, CommunicationFailureMSCException
	{
		return deleteRights(url,keyId,null);
	}

	/**
	 * For mp4 paths it returns the deleteLicense result, or -1. For playlists nothing is deleted
	 * and -1 is returned, though a null keyId still triggers a blob fetch that can throw.
	 */
	public int deleteRights(String url, String keyId, String cookie) throws NotInitializedMSCException, ContentFormatNotSupportedMSCException, CommunicationFailureMSCException
	{
		CheckInitialized();
		int ret = -1;
		
		if(url.endsWith("mp4"))
		{
			int rc;
			// The license is keyed by the file name after the last "/", which is the same content
			// id used by PrepareVODPlay.
			String contentid = url.substring(url.lastIndexOf("/") + 1);
			
			// delete content id in proDirPath
			SMLog.d("------ Activity", "BEFORE calling iprm.deleteLicense contentid : " + contentid);
			try 
			{
				// Deletion happens before the blob is read, so a later blob failure does not undo
				// it.
				rc = iprmHandle.deleteLicense(contentid);
			}catch(IPRMException smEx)
			{
				rc = -1;
			}
			if(rc != 0)
			{
				SMLog.d("------ Activity", ">> iprm.deleteLicense BAD with return = " + rc);
			}else{
				SMLog.d("------ Activity", ">> iprm.deleteLicense GOOD with return = " + rc);
			}
			
			ret = rc;			
			// read the protected blob from the mp4 file
			byte[] pblob = new byte[100];
			String keyIdStr = null;
						
			try
			{
				if(keyId == null)
				{
					rc = iprmHandle.getSMProtectedBlobFromMP4(url, pblob);
					// This exception is not an IPRMException, so it escapes the catch below and
					// reaches the caller.
					if (rc != 0)
					{
						SMLog.e(logtitle, "Error getting pBlob, rc:" + rc);
						throw new ContentFormatNotSupportedMSCException("Not valid MSC Encrypted Content. Error retrieving pBlob");						
					}
								
					String pbloBAsString = new String(pblob);
					SMLog.d(logtitle, "protected blob : " + pbloBAsString);						
					byte[] ptContentBuffer = smHandle.TextDecode(pbloBAsString);
					
					String keyTokenStr = new String(ptContentBuffer);							
					// Takes characters 1 through 8 of the decoded text. For example,
					// "Xabcdefgh..." gives "abcdefgh".
					keyIdStr = keyTokenStr.substring(1, 9);
				}
								
			} catch (IPRMException smEx)
			{				
				// An IPRMException from the blob read overrides a successful deleteLicense result
				// with -1.
				ret = -1;				
			} 
		}
		else
		{
			byte[] byteBuffer = null;
			if (keyId == null)
		    {
		    	try
		    	{		    		
		    		// With no key id, the playlist is fetched and decoded. The two specific
		    		// exceptions pass through, and anything else becomes
		    		// ContentFormatNotSupportedMSCException.
		    		String pbloB = getPBLOBfromRemoteM3U8(url, cookie);					
					byteBuffer = smHandle.TextDecode(pbloB);
					
					String keyIdStr = smHandle.ProtectedControlWordKid(byteBuffer);
			    }
		    	catch(ContentFormatNotSupportedMSCException formatUnsupported)
		    	{
		    		throw formatUnsupported;
		    	} catch (CommunicationFailureMSCException commEx)
		    	{		    		
		    		throw commEx;
		    	}
		    	catch(Exception ex)
		    	{
				    SMLog.d(logtitle, "pBlob NOT found");
				    throw new ContentFormatNotSupportedMSCException("URL is not valid SecureMedia Encrypted HLS content");
				}
				SMLog.d(logtitle, "get pblob is done.");			   
		    }		
		}
		return ret;
	}	
	
    public void checkDeviceIntegrity() throws DetectedRootedDeviceMSCException, NotInitializedMSCException
    {
    	CheckInitialized();
    	// Delegates the root check to MyUtils.CheckRooted with the client handle, which raises
    	// DetectedRootedDeviceMSCException.
    	MyUtils.CheckRooted(smHandle);
    }
	
	public int OTT_register(String friendlyName, String regCode, String regHostname) throws CommunicationFailureMSCException, MalformedURLException, FailureMSCException, NotInitializedMSCException
	{
		int rc=0;
		
		CheckInitialized();
		// Registration is delegated entirely to OTTSecurityApi, and its status code is returned
		// unchanged.
		rc = ottSecurityApi.OTT_Register(friendlyName, regCode, regHostname);
		
		return rc;
	}
	
    public int OTT_unRegister() throws NotInitializedMSCException
	{
		int rc;
		
		CheckInitialized();
		
		// The loopback proxy is stopped before unregistering, so no DecryptorD instance is kept
		// from the previous registration.
		if (proxyServer != null)
		{
			SMLog.d(logtitle, "stop decryptorD");
			proxyServer.stop();
			proxyServer = null;
		}
		
		rc = ottSecurityApi.OTT_UnRegister();
		return rc;
    }
    
    public boolean OTT_checkRegistration() throws NotInitializedMSCException
    {
		boolean isValid;
		
		CheckInitialized();
		// Delegates the registration check to OTTSecurityApi and returns its result.
		isValid = ottSecurityApi.OTT_CheckRegistration();
		return isValid;    	
    }

    public String OTT_getRegistrationInfo() throws NotInitializedMSCException
    {
    	CheckInitialized();
    	return ottSecurityApi.OTT_GetRegistrationInfo();
    }
    
    /**
     * Synchronized, so rights acquisitions do not overlap. appData is pushed to the client first,
     * because the request relies on the client's HTTP app parameters.
     */
    public synchronized String OTT_acquireRights(String url, String appData, String regCode, int quotaIndex)  throws FileNotFoundException, CommunicationFailureMSCException, InvalidRegistrationMSCException, InsufficientRightsMSCException, NoAccessRightsMSCException, FailureMSCException, SecurityThreatMSCException, SDCARDNotMountedMSCException, ContentFormatNotSupportedMSCException, NotInitializedMSCException
    {
    	CheckInitialized();
    	String rc = null;
    	if(!bRightsManager)
		{
			throw new FailureMSCException("Download has been disabled.");
		}
    	int status = 0;
		try
		{
			status = smHandle.SetHttpAppParam("appdata", appData);
		} catch (SecureMediaException smEx) {
			smEx.printStackTrace();
    		status = 0;
    	}
		SMLog.d(logtitle, "set appdata to " + appData + " by SetHttpAppParam: " + status);
    	rc = ottSecurityApi.OTT_AcquireRights(url, regCode, quotaIndex);
    	return rc;
    }
    
	public String OTT_requestService(String serviceName, String request) throws CommunicationFailureMSCException, InvalidRegistrationMSCException, NotInitializedMSCException
	{
		CheckInitialized();
		// Passes the service request straight through OTTSecurityApi and returns its response
		// string.
		return ottSecurityApi.OTT_RequestService(serviceName, request);
	}

    public String OTT_status() throws NotInitializedMSCException
    {    	
    	CheckInitialized();
    	// Returns the status text from OTTSecurityApi.
    	return ottSecurityApi.OTT_Status();        	
    }    
    
    public void OTT_clearKeys() throws Exception, InvalidRegistrationMSCException, NotInitializedMSCException
    {
    	CheckInitialized();    
    	// Delegates key clearing to OTTSecurityApi, which may throw a general Exception.
    	ottSecurityApi.OTT_ClearKeys();
    }
	
    /**************************************************************************************************
    **  P R I V A T E    M E T H O D S    A N D    C L A S S E S
    **************************************************************************************************/
    
    /**
     * This is a private method to extract remainingRights from local iprm data
     * @param url  mp4 file name
     * @return an instance of SMVODRules
     * @throws IPRMException 
     */
	private SMVODRules getRemainingRightsFromLocal(String url) throws IPRMException
	{
		SMLog.d(logtitle, "CheckRightsInfo for :" + url);	    		
		final SMVODRules info = new SMVODRules();												
		int pos = url.lastIndexOf("/");			
		String contentid = url.substring(pos+1);			
		return iprmHandle.getRightsInfo(contentid, info);				
	}
	
	/**
	 * This method extract remainingRights from remote server.
	 * @param remoteURL the HLS url
	 * @param uid device serial number, used as the nonce prefix
	 * @param cookie cookie sent with the playlist request, may be null
	 * @return 0 when the rights are valid
	 * @throws SecurityThreatMSCException 
	 * @throws CommunicationFailureMSCException 
	 * @throws ContentFormatNotSupportedMSCException 
	 */
    private int getRemainingRightsFromRemote(String remoteURL, String uid, String cookie) throws CommunicationFailureMSCException, SecurityThreatMSCException, ContentFormatNotSupportedMSCException
    {
    	String pbloB = null;
    	try
    	{
    		pbloB = getPBLOBfromRemoteM3U8(remoteURL, cookie);
	    }catch(ContentFormatNotSupportedMSCException formatUnsupported)
	    {
	    	throw formatUnsupported;
	    } catch (CommunicationFailureMSCException commEx)
	    {		    		
	    	throw commEx;
	    }catch(Exception ex)
		{
		    SMLog.d(logtitle, "pBlob NOT found");
		    throw new CommunicationFailureMSCException("URL is not valid SecureMedia Encrypted HLS content");
		}
		SMLog.d(logtitle, "get pblob is done");
		
		if (pbloB == null)
		{
			throw new CommunicationFailureMSCException("URL is not valid SecureMedia Encrypted HLS content");
		}

		byte[] byteBuffer = smHandle.TextDecode(pbloB);
		
		// Stays "" when ProtectedControlWordKid throws, so the rights query is then sent with an
		// empty m parameter.
		String keyId = "";
		try
		{
			keyId = smHandle.ProtectedControlWordKid(byteBuffer);
			SMLog.d(logtitle, "keyID : " + keyId);
		} catch (SecureMediaException smEx)
		{
			smEx.printStackTrace();
		}
		
		String nonce = uid + System.currentTimeMillis();
		
		int rc = 0;
		try
		{
			rc = getRightsFromRM(keyId, "", nonce);
		}catch(InsufficientPlaybackRightsMSCException mscEx)
		{
			mscEx.printStackTrace();
		}
		catch (NoAccessRightsMSCException accessEx)
		{
			accessEx.printStackTrace();
		}
		return rc;
    }
    
    /**
     * This method extracts the PBLOB key from a remote HLS playlist
     * @param m3u8url the HLS url
     * @param strCookie cookie sent with the request, may be null
     * @return the pBlob value
     * @throws Exception
     */
	private String getPBLOBfromRemoteM3U8(final String m3u8url, final String strCookie)
			throws ContentFormatNotSupportedMSCException, CommunicationFailureMSCException, Exception
	{
		// The pblob will be returned as a one-element string array so that a final url string can be
		// set in the inner thread
		final String[] strPBLOB = new String[1];
		// We will also user an exception code so that the inner thread can communicate a valid exception
		// to be thrown back out of the outer thread. Essentially pass the relevant class back.
		final int[] intPBLOBException = new int[1];
		// Results come back through the one-element arrays because the anonymous thread can only
		// capture final locals.
		Thread getpblob = new Thread()
		{
			String nextUrl = null;
			public void run()
			{
				// depth reaches 4 on the fourth pass and stops there, so at most 3 playlists are
				// fetched: the master, a variant and one level deeper.
				int depth = 0;
				nextUrl = m3u8url;
				Boolean keepGoing = true;
				intPBLOBException[0] = 0;
				while(keepGoing)
				{
					keepGoing = false;
					// Cleared on every level, so only a key line from the last fetched playlist
					// counts.
					strPBLOB[0] = null;
					depth ++;
					if (depth >= 4)
					{
						SMLog.d(logtitle, "pBlob NOT found, depth = 4");
						break;
					}
					
					SMLog.d(logtitle, "getting pBlob from :" + nextUrl);
					
					BufferedReader in = null;
					HttpURLConnection conn = null;
					Boolean connectionDone = false;
					int count = 0;
				
					// Each playlist gets up to 10 attempts. An IOException leaves the code at 0
					// and retries. Other failures set 1 but still retry. A successful attempt
					// clears the code. If all 10 fail, a code still at 0 is set to 2.
					while (connectionDone == false && count < 10){
						count++;
						try
						{
							URL uri = new URL(nextUrl);
							conn = (HttpURLConnection)uri.openConnection();
							conn.setConnectTimeout(2500);
							conn.setReadTimeout(2500);
							// The static call changes redirect following for every
							// HttpURLConnection in the process, not just this one.
							HttpURLConnection.setFollowRedirects(true);
							conn.setInstanceFollowRedirects(true);
							if(strCookie!=null){
								conn.setRequestProperty("Cookie", strCookie);
							}
							conn.connect();
							
							int length = conn.getContentLength();
							SMLog.d(logtitle, "ContentLength: " + length);
								
							in = new BufferedReader(new InputStreamReader(conn.getInputStream()), 4096);
							String inputLine;
							// The URL after any redirects serves as the base for resolving
							// relative variant paths.
							String location = conn.getURL().toString();
							String rootUrl = conn.getURL().getProtocol() + "://" + conn.getURL().getHost().toString();
								
							int port = conn.getURL().getPort();
							if (port !=  -1)
								rootUrl += ":" + port;
								
							while ((inputLine = in.readLine()) != null)
							{
								if (inputLine.contains("#EXT-X-KEY"))
								{
									Boolean bKeyFound = false;
									StringTokenizer strTokens = new StringTokenizer(inputLine, "=\",");
									while (strTokens.hasMoreElements())
									{
										String strTemp = strTokens.nextToken();
										if (strTemp.contains("hlskey?pcw"))
										{
											strTemp = strTokens.nextToken();
											strPBLOB[0] = strTemp;
											SMLog.d(logtitle, "THE PBLOB.... IS : " + strPBLOB[0]);	    						    
											bKeyFound = true;
											break;
										}
									}
									// Reading stops at the first matching key line. A key found
									// before any stream-info line in the same playlist wins.
									if(bKeyFound)
										break;
								}										
								if (inputLine.contains("#EXT-X-STREAM-INF"))
								{						
									// Skips lines until one that contains ".m3u8" and doesn't
									// start with "#", or until the stream ends.
									do{
										// skip ahead to the next variant playlist url
										inputLine = in.readLine();
										nextUrl = inputLine;
									}while (inputLine != null && (nextUrl.contains(".m3u8") == false || nextUrl.startsWith("#") == true));
									// The end of the stream leaves keepGoing false, so the search
									// ends with a null blob.
									if(nextUrl == null)
									{
										break;
									}
									if(nextUrl.startsWith("/")){
										nextUrl = rootUrl + nextUrl;
									}else if (!nextUrl.contains("http://") && !nextUrl.contains("https://")){
										int index = location.lastIndexOf("/");
										nextUrl = location.substring(0, index + 1) + nextUrl;
									}							
									SMLog.d(logtitle, "JUMPING DEEPER... TO url : " + nextUrl);							
									// keepGoing makes the outer loop fetch the variant on its next
									// pass, with a fresh retry count.
									keepGoing = true;
									break;
								}
								
							}
							// The attempt counts as done even when no key line was found, so the
							// retries only cover connection and read failures.
							connectionDone = true;
							// Clears a code left by an earlier failed attempt on this level.
							intPBLOBException[0] = 0;
						} catch (MalformedURLException mlEx)
						{
							SMLog.d(logtitle, "MalformedURLException");
							mlEx.printStackTrace();
							intPBLOBException[0] = 1;
						} catch (IOException ioex)
						{
							SMLog.d(logtitle, "IOException: " + ioex.getMessage());
						} catch (Exception ex)
						{
							SMLog.d(logtitle, "Exception: " + ex.toString());
							ex.printStackTrace();
							intPBLOBException[0] = 1;
						} finally
						{
							if (in != null)
							{
								try
								{
									in.close();
								} catch (IOException closeEx)
								{
									closeEx.printStackTrace();
								}
								in = null;
							}
							if (conn != null)
							{
								conn.disconnect();
								conn = null;
							}
						}
					}
					// All 10 attempts failed. Code 1 (non-I/O error) stays, and pure I/O failure
					// becomes 2. Either way the search stops.
					if (connectionDone == false){
						if (intPBLOBException[0] == 0)
							intPBLOBException[0] = 2;
						break;
					}
				}
			}
		};
		
		getpblob.start();
		// join can throw InterruptedException, which the declared Exception covers.
		getpblob.join();

		// Code 1 becomes ContentFormatNotSupportedMSCException, code 2 becomes
		// CommunicationFailureMSCException, and 0 returns the blob, which may be null.
		if (intPBLOBException[0] == 1)
		{
		    SMLog.d(logtitle, "pBlob NOT found");
		    throw new ContentFormatNotSupportedMSCException("URL is not valid SecureMedia Encrypted HLS content");			
		}else if(intPBLOBException[0] == 2)
		{
			SMLog.d(logtitle, "throwing CommunicationFailureMSCException");
			throw new CommunicationFailureMSCException("");
		}
		return strPBLOB[0];
	}
    
    /**
     * This method sends a rights query for keyId to RM and validates the response with IPRM
     * @param keyId
     * @param appData
     * @param nonce
     * @return 0 when the rights are valid, -1 otherwise
     * @throws InsufficientPlaybackRightsMSCException
     * @throws SecurityThreatMSCException
     * @throws CommunicationFailureMSCException 
     * @throws NoAccessRightsMSCException 
     */
    private int getRightsFromRM(String keyId, String appData, String nonce) throws InsufficientPlaybackRightsMSCException, SecurityThreatMSCException, CommunicationFailureMSCException, NoAccessRightsMSCException
    {		
    		// For key id "k1" and nonce "SN112345", the request is
    		// "service=RIGHTSINFOINT&ver=1.0&scmd=query&m=k1&nonce=SN112345".
    		String rightString = "service=RIGHTSINFOINT&ver=1.0&scmd=query&m=" + keyId + "&nonce=" + nonce; 
    		String resp = null;

		int rc = 0;
		String result = null;
		try 
		{
			resp = smHandle.RequestService(rightString);
			SMLog.d(logtitle, "service RESPONSE : " + resp + "\n");			
			// The response is handed to the agent as platform-default-charset bytes with their
			// length.
			byte[] bytes = resp.getBytes();
			result = iprmHandle.validateHLSvodRights(bytes, bytes.length);
			SMLog.i(logtitle, "validateHLSRights ret = "+rc);
		} catch(SecureMediaException ex)
		{
			SMLog.d(logtitle, ex.getMessage().toString());						
		}catch(IPRMException iprmEx)
		{
			String err = iprmEx.getMessage().toString();
			// MyUtils.splitError yields the error code at index 0 and the application response at
			// index 1. The two access errors carry that response in their exceptions.
			String[] errParts = MyUtils.splitError(err);
			String errCode = errParts[0];
			String appRes = errParts[1];
			SMLog.i(logtitle + "error", errCode);
			SMLog.i(logtitle + "AppRes", appRes);
			// Checked in order with contains, so the first matching error code decides the
			// exception. An unmatched message ends as IPRM_INTERNAL_ERROR.
			if (iprmEx.getMessage().contains("IPRM_MSC_CONTENT_ACCESS_ERROR"))throw new NoAccessRightsMSCException("NO_ACCESS", appRes);
			else if (iprmEx.getMessage().contains("IPRM_MSC_ELAPSE_TIME_ERROR"))throw new NoAccessRightsMSCException("content rights are EXPIRED", appRes);
			else if (iprmEx.getMessage().contains("IPRM_MSC_RC_ERROR"))throw new InsufficientPlaybackRightsMSCException("FAILED to get RIGHTS from Server");
			else if (iprmEx.getMessage().contains("IPRM_ROLLBACK_TIME_VIOLATION"))throw new SecurityThreatMSCException("LOCAL System time out of sync with servers, BEYOND SECURITY TOLERANCE");
			else if (iprmEx.getMessage().contains("IPRM_BEYOND_STC_TOLERANCE"))throw new SecurityThreatMSCException("SuspiciousTimeCounter is beyond tolerance");
			else if (iprmEx.getMessage().contains("IPRM_XML_PARSING_FAILURE"))throw new CommunicationFailureMSCException("FAILED to get RIGHTS from Server");
			
			throw new InsufficientPlaybackRightsMSCException("IPRM_INTERNAL_ERROR");
		}
		
		if(result == null)
    		rc = -1;
    	return rc;        	
    }
    
    /**
     * This method will be used to tell RM to push rights to a certain device
     * @param keyId, the hls kid extract from pblob
     * @param appData
     * @param nonce
     * @throws InsufficientPlaybackRightsMSCException
     * @throws SecurityThreatMSCException
     * @throws CommunicationFailureMSCException 
     */
    private void talkToRMforHlsVod(String keyId, String appData, String nonce) throws InsufficientPlaybackRightsMSCException, SecurityThreatMSCException, NoAccessRightsMSCException, CommunicationFailureMSCException 
    {    	    	
    	SMLog.d(logtitle,"WITHIN talkToRMforHlsVod");
		// getRightsFromRM already throws for agent errors. This method also turns a -1 (null
		// result or failed request) into InsufficientPlaybackRightsMSCException.
		int rc = getRightsFromRM(keyId, appData, nonce);
		
		SMLog.d(logtitle, "result from getRightsFromRM    " + rc);
		
		if (rc != 0)
		{
			throw new InsufficientPlaybackRightsMSCException("FAILED to get RIGHTS from Server");
		}							
		SMLog.d(logtitle, "Rights are valid");						
    }    
    
    /**
     * This private method will just check if the private member is initialized
     * @throws NotInitializedMSCException
     */
    private void CheckInitialized() throws NotInitializedMSCException
    {
    	// Reads the flag set at the end of initializeMSC and cleared by close.
    	if (bInitialized == false)
    	{
    		throw new NotInitializedMSCException("MSC has not been init.");
    	}
    }
    
    /**
     * Returns true when SetHttpAppParam gives 0. A SecureMediaException sets rc to -1, so
     * false is returned.
     */
    public boolean setHttpParam(String name,String value) throws NotInitializedMSCException
	{
		int rc = 0;
		SMLog.d(logtitle, "API " + MSC_VERSION + ": setHttpParam - START " + "\n");
		SMLog.d(logtitle, "Params : name:" + name + ", value:" + value);
		CheckInitialized();
		try
		{
			// Unlike setESAMCookie, a thrown SecureMediaException gives -1 here, so it is reported
			// as false.
			rc = smHandle.SetHttpAppParam(name,value);
		} catch (SecureMediaException smEx)
		{
			smEx.printStackTrace();
			rc = -1;
		}
		SMLog.i(logtitle, "AFTER calling setHttpParam :  " + rc + "\n\n\n");
		SMLog.d(logtitle, "API " + MSC_VERSION + " : setHttpParam - END");
		return rc == 0;
	}
    
    /**************************************************************************************************
   	**  MEMBER VARIABLES
   	**************************************************************************************************/              
	private boolean bRightsManager=false;
}
