/*
 * Holds a user's id, names, PIN, uuid and its source, login-confirmation settings and a list of
 * DrmSystemData, on top of what GenericData carries, and moves all of it through Android Parcels.
 * writeToParcel lets GenericData write its part first, then appends this class's thirteen fields.
 * The Parcel constructor reads them in that same order after super(in), since Parcel reads are
 * positional. equals requires GenericData's equals to hold as well, then compares each field, with
 * the DRM list checked entry by entry, in order, by DRMSystemDataEquals.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserLoginData extends GenericData implements Parcelable
{
	/**
	 * On a new instance the String getters return empty strings rather than null, and the list
	 * getter returns an empty list, until a setter changes them.
	 */
	private int mUserId = -1;
	private String mFirstName = "";
	private String mLastName = "";
	private String mPinCode = "";
	private boolean mPinRequestedOnMissingEpg = false;
	private String mUuid = "";
	private String mUuidSource = "";
	private boolean mLoginConfirmEnabled = false;
	private String mLoginConfirmTitle = "";
	private String mLoginConfirmBody = "";
	private boolean mLoginConfirmRequirePin = false;
	private String mLoginConfirmKey = "";
	private List<DrmSystemData> mDrmSystemsInfo = new ArrayList<DrmSystemData>();
	
	public static final String TAG = "UserLoginData";
	
	public static final Creator<UserLoginData> CREATOR = new Creator<UserLoginData>() 
    {
        public UserLoginData createFromParcel(Parcel in) 
        {
            return new UserLoginData(in);
        }

        public UserLoginData[] newArray(int size){
            return new UserLoginData[size];
        }
    };
    
    public UserLoginData()
    {
    	
    }
    
    protected UserLoginData(Parcel in)
    {
    	//Parcel serialization:
    	super(in);
    	
    	//Our implementation:
    	this.mUserId = in.readInt();
    	this.mFirstName = in.readString();
    	this.mLastName = in.readString();
    	this.mPinCode = in.readString();
    	this.mPinRequestedOnMissingEpg = (in.readByte() != 0);
    	this.mUuid = in.readString();
    	this.mUuidSource = in.readString();
    	this.mLoginConfirmEnabled = (in.readByte() != 0);
    	this.mLoginConfirmTitle = in.readString();
    	this.mLoginConfirmBody = in.readString();
    	this.mLoginConfirmRequirePin = (in.readByte() != 0);
    	this.mLoginConfirmKey = in.readString();
    	// Reads into the list created by the field initializer. The three booleans above come back
    	// as bytes, where any nonzero value means true.
    	in.readTypedList(mDrmSystemsInfo, DrmSystemData.CREATOR);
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
    	
    	if (o instanceof UserLoginData)
    	{
    		UserLoginData uld = (UserLoginData) o;
    		
			// super.equals is checked first. The && chain stops at the first field that differs,
			// so a later comparison only runs when all earlier ones matched.
			if(
                super.equals(o) &&
				uld.getUserId() == this.mUserId && 
            	uld.getFirstName().equals(this.mFirstName) &&
            	uld.getLastName().equals(this.mLastName) &&
             	uld.getPinCode().equals(this.mPinCode) &&
            	uld.getPinRequestOnMissingEpg() == this.mPinRequestedOnMissingEpg &&
            	uld.getUuid().equals(this.mUuid) &&
            	uld.getUuidSource().equals(this.mUuidSource) &&
            	uld.getLoginConfirmEnabled() == this.mLoginConfirmEnabled &&
            	uld.getLoginConfirmTitle().equals(this.mLoginConfirmTitle) &&
            	uld.getLoginConfirmBody().equals(this.mLoginConfirmBody) &&
            	uld.getLoginConfirmRequirePin() == this.mLoginConfirmRequirePin &&
            	uld.getLoginConfirmKey().equals(this.mLoginConfirmKey) &&
             	DRMSystemDataEquals(uld.getDrmSystemsInfo())
    		)
			{
    			ret = true;
			}
    	}
    	
        return ret;
    }
    
    /**
     * Returns true only when both lists have the same size and each pair at the same index is
     * equal by DrmSystemData.equals. Order matters: lists [A, B] and [B, A] differ, while two
     * empty lists match.
     */
    private boolean DRMSystemDataEquals(List<DrmSystemData> driData)
    {
    	// Checking the size first keeps the loop from calling get past the end of the shorter
    	// list.
    	if(driData.size() != this.mDrmSystemsInfo.size())
    	{
    		return false;
    	}
    	
    	for(int i = 0; i < this.mDrmSystemsInfo.size(); i++)
    	{
    		DrmSystemData dsd = this.mDrmSystemsInfo.get(i);
    		DrmSystemData newlistData = driData.get(i);
    
    		if(!dsd.equals(newlistData))
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Calls super first so GenericData's part comes first in the parcel, matching super(in) in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
    	//Parcel serialization:
    	super.writeToParcel(out, flags);	
    	
    	//Our parcel implementation:
    	out.writeInt(this.mUserId);
    	out.writeString(this.mFirstName);
    	out.writeString(this.mLastName);
    	out.writeString(this.mPinCode);
    	out.writeByte((byte) (this.mPinRequestedOnMissingEpg ? 1 : 0));
    	out.writeString(this.mUuid);
    	out.writeString(this.mUuidSource);
    	out.writeByte((byte) (this.mLoginConfirmEnabled ? 1 : 0));
    	out.writeString(this.mLoginConfirmTitle);
    	out.writeString(this.mLoginConfirmBody);
    	out.writeByte((byte) (this.mLoginConfirmRequirePin ? 1 : 0));
    	out.writeString(this.mLoginConfirmKey);
    	// Written last, so the constructor's readTypedList must stay the final read.
    	out.writeTypedList(mDrmSystemsInfo);
    }
    
    public void setUserId(int mUserId)
    {
    	this.mUserId = mUserId;
    }
    
    public int getUserId()
    {
    	return this.mUserId;
    }
    
    public void setFirstName(String mFirstName)
    {
    	this.mFirstName = mFirstName;
    }
    
    public String getFirstName()
    {
    	return this.mFirstName;
    }
    
    public void setLastName(String mLastName)
    {
    	this.mLastName = mLastName;
    }
    
    public String getLastName()
    {
    	return this.mLastName;
    }
    
    /**
     * Overrides the GenericData method, so calls through a GenericData reference also read and
     * write this class's own field. That field is the one written to the parcel and compared in
     * equals.
     */
    @Override
    public void setPinCode(String pinCode)
    {
    	this.mPinCode = pinCode;
    }
    
    @Override
    public String getPinCode()
    {
    	return this.mPinCode;
    }
    
    public void setPinRequestOnMissingEpg(boolean status)
    {
    	this.mPinRequestedOnMissingEpg = status;
    }
    
    public boolean getPinRequestOnMissingEpg()
    {
    	return this.mPinRequestedOnMissingEpg;
    }
    
    public void setUuid(String mUuid)
    {
    	this.mUuid = mUuid;
    }
    
    public String getUuid()
    {
    	return this.mUuid;
    }
    
    public void setUuidSource(String mUuidSource)
    {
    	this.mUuidSource = mUuidSource;	
    }
    
    public String getUuidSource()
    {
    	return this.mUuidSource;
    }
    
    public void setLoginConfirmEnabled(boolean status)
    {
    	this.mLoginConfirmEnabled = status;
    }
    
    public boolean getLoginConfirmEnabled()
    {
    	return this.mLoginConfirmEnabled;
    }
    
    public void setLoginConfirmTitle(String title)
    {
    	this.mLoginConfirmTitle = title;
    }
    
    public String getLoginConfirmTitle()
    {
    	return this.mLoginConfirmTitle;
    }

    public void setLoginConfirmBody(String body)
    {
    	this.mLoginConfirmBody = body;
    }
    
    public String getLoginConfirmBody()
    {
    	return this.mLoginConfirmBody;
    }
    
    public void setLoginConfirmRequirePin(boolean status)
    {
    	this.mLoginConfirmRequirePin = status;
    }
    
    public boolean getLoginConfirmRequirePin()
    {
    	return this.mLoginConfirmRequirePin;
    }
    
    public void setLoginConfirmKey(String key)
    {
    	this.mLoginConfirmKey = key;
    }
    
    public String getLoginConfirmKey()
    {
    	return this.mLoginConfirmKey;
    }
    
    public void setDrmSystemsInfo(List<DrmSystemData> drmsi)
    {
    	// Keeps the caller's list itself rather than a copy, so changes made to it later show in
    	// equals and in the next writeToParcel.
    	this.mDrmSystemsInfo = drmsi;
    }
    
    public List<DrmSystemData> getDrmSystemsInfo()
    {
    	return this.mDrmSystemsInfo;
    }
    
}
