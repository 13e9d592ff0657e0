/*
 * Holds a chosen string and a list of TranslationData entries, and carries both across Android
 * Parcels. The string is written first and the typed list second, and the Parcel constructor reads
 * them back in that same order.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UiLanguagesData implements Parcelable
{
	private String mChosen = "";
	private List<TranslationData> mTranslationData = new ArrayList<TranslationData>();

	    public static final String TAG = "UiLanguagesData";
	    
	    public static final Creator<UiLanguagesData> CREATOR = new Creator<UiLanguagesData>() 
	    {
	        public UiLanguagesData createFromParcel(Parcel in) 
	        {
	            return new UiLanguagesData(in);
	        }

	        public UiLanguagesData[] newArray(int size){
	            return new UiLanguagesData[size];
	        }
	    };
	    
	    public UiLanguagesData()
	    {
	    	
	    }
	    
	    protected UiLanguagesData(Parcel in)
	    { 
	    	this.mChosen = in.readString();
	    	// Fills the list made by the field initializer. That initializer has already run
	    	// before this body, so there is a list to read into.
	    	in.readTypedList(mTranslationData, TranslationData.CREATOR);
	    }

	    @Override
	    public int describeContents()
	    {
	        return 0;
	    }
	    
	    @Override
	    public void writeToParcel(Parcel out, int flags) 
	    { 
	    	out.writeString(this.mChosen);
	    	out.writeTypedList(mTranslationData);
	    }
	    
	    public void setChosen(String chosen)
	    {
	    	this.mChosen = chosen;
	    }
	    
	    public String getChosen()
	    {
	    	return this.mChosen;
	    }
	    
	    public void setAvailableData(List<TranslationData> data)
	    {
	    	// Stores the caller's list itself, so later changes the caller makes to it show up
	    	// here and in the next writeToParcel.
	    	this.mTranslationData = data;
	    }
	    
	    public List<TranslationData> getAvailableData()
	    {
	    	return this.mTranslationData;
	    }
}
