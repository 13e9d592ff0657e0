/*
 * Gates Android log output by a numeric level and can mirror each printed line to a file on
 * external storage. A call prints only when LEVEL is at or below that method's threshold: v 2, d
 * 3, i 4, w 5, e 6. So the default of 5 shows w and e, and 2 shows everything. initLogLevel must
 * run before any file write, because it creates the shared line builder that writeToFile reuses.
 */
package com.calbevel.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class Logging {

	// --- different log level to control the output
    private static final int ENABLE_LOG = 1;

    private static final int DISABLE_LOG = 7;

    /**
     * Package-private so code in the same package can adjust it; 7 would silence every method,
     * since the highest threshold is 6.
     */
    static int LEVEL = 5;

    private static StringBuilder sLineBuilder;
    private static BufferedWriter sBufferedWriter;
    private static final String LOG_FILE = "vms_sdk.log";
    private static final String VERBOSE_LOG_LEVEL_INDICATOR = "vms_verbose.txt";
    private static boolean sFileLogging;
    private static final String SDK_TAG = "###xxx--- ";
    private static final boolean ENCODE = false;

    private static final boolean ENABLE_SDK_TAG = false;

	public static void initLogLevel(){
		sLineBuilder = new StringBuilder(100);
		// When Utils.isFileExists reports the indicator file, the level drops to 2 so verbose
		// output prints; otherwise it resets to 5.
		if(Utils.isFileExists(VERBOSE_LOG_LEVEL_INDICATOR, false)) {
			LEVEL = 2;
		} else {
			LEVEL = 5;
		}
	}

    public static void i(String tag, String msg) {
        if (LEVEL <= 4) {
            Log.i(tag, msg);
            if(sFileLogging){
            	writeToFile(tag, msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (LEVEL <= 6) {
            Log.e(tag, msg);
            if(sFileLogging){
            	writeToFile(tag, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (LEVEL <= 3) {
            Log.d(tag, msg);

            if(sFileLogging){
            	writeToFile(tag, msg);
            }
        }
    }

    public static void v(String tag, String msg) {
        if (LEVEL <= 2) {
        	Log.v(tag, msg);

            if(sFileLogging){
            	writeToFile(tag, msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (LEVEL <= 5) {
        	Log.w(tag, msg);

            if(sFileLogging){
            	writeToFile(tag, msg);
            }
        }
    }

    public static void enableVerboseLogging(){
    	LEVEL = 2;
    }

    public static void disableVerboseLogging(){
    	LEVEL = 5;

    }

    /**
     * sFileLogging is set even when the writer cannot be opened, and lines are then dropped
     * because writeToFile checks for a null writer. FileWriter without append truncates any
     * existing file at that path.
     */
    public static void fileLogging(boolean flag, String logFile){
    	sFileLogging = flag;

    	if(flag == true){
    		try{
	    		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + logFile;
	    		// The earlier writer is closed before a new one is opened, so enabling file
	    		// logging twice leaves only one writer open.
	    		if(sBufferedWriter != null){
	    			sBufferedWriter.close();
	    		}
	    		FileWriter fileWriter = new FileWriter(path);
	    		sBufferedWriter = new BufferedWriter(fileWriter);
    		}catch(Exception e){
    			Logging.e("Logging", " ERROR Can not create log file " + logFile);
    		}
    	}
    	else{
    		try{
    			if(sBufferedWriter != null){
    				// The reference is kept after close, and a later close of an already closed
    				// BufferedWriter has no effect.
    				sBufferedWriter.flush();
    				sBufferedWriter.close();
    			}
    		}catch(IOException e){
    			Logging.e("Logging", " ERROR Can not close log file ");
    		}
    	}
    }

    /**
     * Synchronized because all threads share one builder and one writer. Lines are buffered and
     * appear in the file only when the buffer fills or when fileLogging(false) flushes it.
     */
    private static synchronized void writeToFile(String tag, String msg){
    	sLineBuilder.setLength(0);

    	sLineBuilder.append(tag);
    	sLineBuilder.append(" ");
    	sLineBuilder.append(msg);

    	try{
	    	if(sBufferedWriter !=  null){
	    		sBufferedWriter.write(sLineBuilder.toString());
	    		sBufferedWriter.newLine();
	    	}
    	}
    	catch(Exception e){
    		// Uses Log.e directly, since Logging.e would call writeToFile again while file logging
    		// is on.
    		Log.e("Logging", " ERROR Unable to write to log file " + sLineBuilder.toString());
    	}
    }
}
