/*
 * Holds a price, a currency, a period given both in seconds and as text, and an auth-code flag,
 * and carries them across Android Parcels. The Parcel constructor reads the five values in exactly
 * the order writeToParcel writes them, because Parcel reads are positional. The CREATOR field is
 * what the platform calls to rebuild an instance. equals compares all five fields.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TvodRentalData implements Parcelable
{
	private double mPrice = -1;
	private String mCurrency = ""; 
	private long mPeriodSeconds = -1;
	private String mPeriodHuman = "";
	private boolean mRequiresAuthCode = false;
	
	public static final String TAG = "TvodRentalData";
    
    /**
     * Android looks this public static field up by name when unparcelling, so its name and
     * modifiers must stay as they are.
     */
    public static final Creator<TvodRentalData> CREATOR = new Creator<TvodRentalData>() 
    {
        public TvodRentalData createFromParcel(Parcel in) 
        {
            return new TvodRentalData(in);
        }

        public TvodRentalData[] newArray(int size){
            return new TvodRentalData[size];
        }
    };
    
    public TvodRentalData()
    {
    	
    }
    
    /**
     * Must mirror writeToParcel field by field: a new field has to go in the same place in both,
     * or every later read picks up the wrong bytes.
     */
    protected TvodRentalData(Parcel in)
    { 
    	this.mPrice = in.readDouble();
    	this.mCurrency = in.readString();	
    	this.mPeriodSeconds = in.readLong();
    	this.mPeriodHuman = in.readString();
    	// The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
    	this.mRequiresAuthCode = (in.readByte() != 0);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public boolean equals(Object o)
    {
    	boolean ret = false;
    	
    	if (o instanceof TvodRentalData)
    	{
    		TvodRentalData trd = (TvodRentalData) o;
			// Price is compared with ==, so both prices must be the exact same double. The strings
			// are compared with equals, called on the other object's values.
			if(
                trd.getPrice() == this.mPrice &&
            	trd.getCurrency().equals(this.mCurrency) &&
            	trd.getPeriodSeconds() == this.mPeriodSeconds &&
            	trd.getPeriodHuman().equals(this.mPeriodHuman) && 
            	trd.getRequiresAuthCode() == this.mRequiresAuthCode
    		)
			{
    			ret = true;
			}
    	}
    	
        return ret;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) 
    { 
    	out.writeDouble(this.mPrice);
    	out.writeString(this.mCurrency);
    	out.writeLong(this.mPeriodSeconds);
    	out.writeString(this.mPeriodHuman);
    	out.writeByte((byte) (this.mRequiresAuthCode ? 1 : 0));
    }
    
    public void setPrice(double amount)
    {
    	this.mPrice = amount;
    }
    
    public double getPrice()
    {
    	return this.mPrice;
    }
    
    public void setCurrency(String currency)
    {
    	this.mCurrency = currency;
    }
    
    public String getCurrency()
    {
    	return this.mCurrency;
    }
    
    public void setPeriodSeconds(long seconds)
    {
    	this.mPeriodSeconds = seconds;
    }
    
    public long getPeriodSeconds()
    {
    	return this.mPeriodSeconds;
    }
    
    public void setPeriodHuman(String humanPeriod)
    {
    	this.mPeriodHuman = humanPeriod;
    }
    
    public String getPeriodHuman()
    {
    	return this.mPeriodHuman;
    }
    
    public void setRequiresAuthCode(boolean status)
    {
    	this.mRequiresAuthCode = status;
    }
    
    public boolean getRequiresAuthCode()
    {
    	return this.mRequiresAuthCode;
    }
}
