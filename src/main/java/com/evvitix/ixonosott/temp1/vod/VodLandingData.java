/*
 * Stores the landing page's mixed rows as a Parcelable array so they can travel in a Parcel.
 * Callers can find a VodsData section by type or overwrite the contents of sections and providers
 * in place. The setters change objects already in the array and never add entries, so a section
 * that is missing stays missing.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VodLandingData extends GenericData implements Parcelable {
    public static final String TAG = VodLandingData.class.getSimpleName();


    private Parcelable[] mVodLandingData;


    protected VodLandingData(Parcel in) {
        // The array elements are read with this class's class loader.
        mVodLandingData = in.readParcelableArray(VodLandingData.class.getClassLoader());
    }

    public static final Creator<VodLandingData> CREATOR = new Creator<VodLandingData>() {
        @Override
        public VodLandingData createFromParcel(Parcel in) {
            return new VodLandingData(in);
        }

        @Override
        public VodLandingData[] newArray(int size) {
            return new VodLandingData[size];
        }
    };

    /** Creates a new instance of <code>VodLandingData</code> */
    public VodLandingData() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(mVodLandingData, flags);
    }

    public void setVodLandingData(List<Parcelable> landingData) {
        // The list is copied into an array, so later changes to the passed list don't show here.
        mVodLandingData = landingData.toArray(new Parcelable[landingData.size()]);
    }

    public List<Parcelable> getVodLandingData() {

        if(mVodLandingData != null) {
            // Arrays.asList gives a fixed-size view over the array: callers can replace elements,
            // but adding or removing throws. With no data, a new empty list is returned.
            return Arrays.asList(mVodLandingData);
        } else {
            return new ArrayList<Parcelable>();
        }
    }


    /**
     * Returns the first VodsData of the given type, or null when none is present.
     */
    public VodsData getVodsData(final VodsData.DataTypes type) {
        VodsData vodsData;
        for(Parcelable data : getVodLandingData()) {
            if(data instanceof VodsData) {
                vodsData = (VodsData) data;
                if(vodsData.getDataType().equals(type)) {
                    return vodsData;
                }
            }
        }
        return null;
    }

    public void setVodsData(final VodsData.DataTypes type, final VodsData vodsData) {
        VodsData originalData = getVodsData(type);
        if(originalData != null) {
            // Only the item list is copied into the existing section; when the type is absent
            // nothing changes.
            originalData.setVODData(vodsData.getVODData());
        }
    }

    public void setVodProvidersData(final VodProvidersData vodProvidersData) {
        // Every VodProvidersData in the array gets the new provider list, not just the first.
        for(Parcelable data : getVodLandingData()) {
            if(data instanceof VodProvidersData) {
                ((VodProvidersData) data).setProviderData(vodProvidersData.getProviderData());
            }
        }
    }
}
