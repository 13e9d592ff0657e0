package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing global VOD provider data.
 * This object contains a list of various VodProviderData.
 */
public class VodProvidersData extends GenericData implements Parcelable {
    
    /**
     * Class name for logging.
     */
    public static final String TAG = "VodProvidersData";
    
    /** List containing various VOD provider data */
    private List<VodProviderData> mProviderData;

    /**
     * Constructor.
     */
    public VodProvidersData() {
        mProviderData = new ArrayList<VodProviderData>();
    }

    /**
     * Protected constructor for Parcelable.
     */
    protected VodProvidersData(Parcel in) {
        // The GenericData fields come first in the parcel, so super(in) must run before the
        // provider list is read.
        super(in);
        // readTypedList fills an existing list, and this constructor does not run the no-arg one,
        // so the list is created here.
        mProviderData = new ArrayList<VodProviderData>();
        in.readTypedList(mProviderData, VodProviderData.CREATOR);
    }

    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<VodProvidersData> CREATOR = new Parcelable.Creator<VodProvidersData>() {
        public VodProvidersData createFromParcel(Parcel in) {
            return new VodProvidersData(in);
        }

        public VodProvidersData[] newArray(int size) {
            return new VodProvidersData[size];
        }
    };
    
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields are written first to match the read order in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mProviderData);
    }
    
    /**
     * @param object Object to check for equality
     * @return Returns true if objects are equal
     */
    @Override
    public boolean equals(Object object) {
        boolean objectsAreEqual = false;
        if (object instanceof VodProvidersData) {
            VodProvidersData data = (VodProvidersData)object;
            
            // Both the inherited state, via GenericData.equals, and the provider list, in order,
            // must match.
            if (
                super.equals(object) &&
                providerDataEquals(data.getProviderData())) {
                
                objectsAreEqual = true;
            }

        }
        return objectsAreEqual;
    }
    
    /**
     * Check for equality of two VodProviderData objects.
     * The method iterates through both objects and returns true
     * if all of their values are equal, will return false if any do not match.
     * @param data Object to compare
     * @return Returns true if objects are equal
     */
    private boolean providerDataEquals(List<VodProviderData> data) {
        // Differing sizes mean unequal; two empty lists are equal. Providers are compared at
        // matching positions.
        boolean equal = data.size() == mProviderData.size();
        
        if (equal) {
            for (int i = 0; i < mProviderData.size(); i++) {
                if (!mProviderData.get(i).equals(data.get(i))) {
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }
    
    /**
     * Set the VOD provider data list
     * @param providerData List containing provider data
     */
    public void setProviderData(List<VodProviderData> providerData) {
        // The list is stored by reference, not copied.
        mProviderData = providerData;
    }
    
    /**
     * Return the VOD provider data list
     * @return Returns the list containing all provider data
     */
    public List<VodProviderData> getProviderData() {
        return mProviderData;
    }
    
    /**
     * Return the VOD provider data for the supplied provider ID
     * @param providerId ID of the provider data to be returned
     * @return Returns the provider data matching the ID
     */
    public VodProviderData getProvider(int providerId) {
        // This returns the first provider with the ID, or null when none matches.
        VodProviderData data = null;
        for (VodProviderData providerData : mProviderData) {
            if (providerId == providerData.getId()) {
                data = providerData;
                break;
            }
        }
        return data;
    }
}
