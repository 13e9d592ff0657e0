/*
 * Holds the rental, start time, play window and expiry values that are passed through jAgentHN's
 * native rule queries. It logs them at verbose level, showing the expiry time and the current
 * time, both in epoch seconds, as ISO 8601 strings.
 */
package com.calbevel.iprm;

import com.calbevel.utils.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMVODRules {

	private static final String TAG = "DtcpAgent";
    private static String MYISO8601FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

   	public boolean rentalFlag = false;
    public long playStartTime = 0;
    public long playWindow = 0;
    public long expiryTime = 0;


    public void display(){
        Logging.v(TAG, "rentalflag  = "+rentalFlag);
        Logging.v(TAG, "start time  = "+playStartTime);
        Logging.v(TAG, "play window = "+playWindow);
        Logging.v(TAG, "expiry time = "+ getTimeInMYISO8601FromSec(expiryTime));
        Logging.v(TAG, "NOW time = " + getTimeInMYISO8601FromSec(System.currentTimeMillis()/1000));
    }


 	public String getTimeInMYISO8601FromSec(long seconds){
	    SimpleDateFormat dateForm = new SimpleDateFormat(MYISO8601FORMAT);
	    // Seconds are scaled to milliseconds for Date, and the formatter uses the JVM default time
	    // zone, so an offset written as +0100 ends up as +01:00.
	    String dateStr = dateForm.format(new Date(seconds*1000));
	    // turn the "+hhmm" zone offset into "+hh:mm"
	    return new StringBuffer(dateStr).insert(dateStr.length()-2, ':').toString();
    }
}
