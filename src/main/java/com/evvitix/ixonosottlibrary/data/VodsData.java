package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class containing VOD data.
 */
public class VodsData extends GenericData implements Parcelable {

    /**
     * Class name for logging.
     */
    public static final String TAG = "VodsData";
    
    /**
     * Enum for data list types, used to distinguish the type of VOD data being held.
     */
    public enum DataTypes {
        /** Set if no data has been set */
        DEFAULT,
        /** Set if the data is of watchlist type */
        WATCHLIST,
        /** Set if the data is of history type */
        HISTORY,
        /** Set if the data is of rentals type */
        RENTALS
    }
    
    /** Data type, if watchlist, rentals etc.. */
    private DataTypes mDataType = DataTypes.DEFAULT;

    /** List containing VOD data */
    private List<VodData> mVODsData = new ArrayList<VodData>();

    /**
     * Constructor.
     */
    public VodsData() {
        // no code
    }

    /**
     * Constructor for Parcelable.
     * 
     * @param in The parcel to be parsed
     */
    protected VodsData(Parcel in) {
        // The GenericData fields precede the data type in the parcel, matching writeToParcel.
        super(in);
        // The type travels as its enum name. valueOf throws IllegalArgumentException for a name
        // that is not a constant, so renaming a constant breaks reading parcels written with the
        // old name.
        mDataType = DataTypes.valueOf(in.readString());
        in.readTypedList(mVODsData, VodData.CREATOR);
    }

    public int describeContents() {
        return 0;
    }
    
    /**
     * @param object Object to check for equality
     * @return Returns true if objects are equal
     */
    @Override
    public boolean equals(Object object) {
        boolean objectsAreEqual = false;
        if (object instanceof VodsData) {
            VodsData data = (VodsData)object;
            
            // The data type takes no part in equality; only the inherited fields and the VOD list
            // are compared.
            if (super.equals(object) && VODsDataEquals(data.getVODData())) {
                
                objectsAreEqual = true;
                
            }

        }
        return objectsAreEqual;
    }
    
    /**
     * Check for equality of two VodData objects.
     * The method iterates through both objects and returns true
     * if all of their values are equal, will return false if any do not match.
     * @param data Object to compare
     * @return Returns true if objects are equal
     */
    private boolean VODsDataEquals(List<VodData> data) {
        boolean equal = data.size() == mVODsData.size();
        
        if (equal) {
            for (int i = 0; i < mVODsData.size(); i++) {
                if (!mVODsData.get(i).equals(data.get(i))) {
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }
    
    /**
     * Flatten this object in to a Parcel.
     * 
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *            May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order is inherited fields, type name, then the list, mirroring the Parcel
        // constructor.
        dest.writeString(mDataType.name());
        dest.writeTypedList(mVODsData);
    }

    public static final Parcelable.Creator<VodsData> CREATOR = new Parcelable.Creator<VodsData>() {

        public VodsData createFromParcel(Parcel in) {
            return new VodsData(in);
        }

        public VodsData[] newArray(int size) {
            return new VodsData[size];
        }
    };
    
    /**
     * Set the Data type.
     * @param type Type of data, if watchlist, rentals etc...
     */
    public void setDataType(DataTypes type) {
        mDataType = type;
    }
    
    /**
     * Get the type of data
     * @return Returns the DataTypes enum value
     */
    public DataTypes getDataType() {
        return mDataType;
    }
    
    /**
     * Set the VOD data.
     * @param VODData Vod datas to set
     */
    public void setVODData(List<VodData> VODData) {
        mVODsData = VODData;
    }
    
    /**
     * Get the VOD data .
     * @return Returns a list containing VODData.
     */
    public List<VodData> getVODData() {
        return mVODsData;
    }
    
    /**
     * Get the season data list. This returns the season information of the first list item
     * only, the method should only be used for single item series data types.
     * @return Returns a list of SeasonData
     */
    public List<SeasonData> getSeasonsData() {
        // This is null rather than an empty list when there are no items or the first item has no
        // seasons, so callers must check for null.
        List<SeasonData> seasons = null;
        // Only return seasons when there is a first item and it has at least one season.
        if (mVODsData.size() > 0 && mVODsData.get(0).getSeasonsData().size() > 0) {
            seasons = mVODsData.get(0).getSeasonsData();
        }
        return seasons;
    }
    
    /**
     * Returns the VOD data matching the supplied ID.
     * @param id ID of the VOD data to be returned
     * @return Returns the VodData object matching the ID
     */
    public VodData getVODDataById(int id) {
        // Series items are skipped, so this matches only non-series items by ID. It gives the
        // first match or null.
        VodData data = null;
        for (int i = 0; i < mVODsData.size(); i++) {
            if (!mVODsData.get(i).isSeries()) {
                if (mVODsData.get(i).getId() == id) {
                    data = mVODsData.get(i);
                    break;
                }
            }
        }
        return data;
    }
    
    /**
     * Returns the VOD data matching the supplied series ID.
     * Only VodData objects with an associated series ID will be processed.
     * @param id ID of the VOD data to be returned
     * @return Returns the VodData object matching the ID
     */
    public VodData getVODDataBySeriesId(int id) {
        // Only series items are considered, matched by series ID; non-series items are never
        // returned.
        VodData data = null;
        for (int i = 0; i < mVODsData.size(); i++) {
            if (mVODsData.get(i).isSeries()) {
                if (mVODsData.get(i).getSeriesId() == id) {
                    data = mVODsData.get(i);
                    break;
                }
            }
        }
        return data;
    }
    
    /**
     * Update the supplied VOD data in the group.
     * Will remove and insert if VOD ID is found in the group of data.
     * @param data VodData to update
     */
    public void updateVODsData(VodData data) {
        // Non-series items match by ID, series items by series ID. Only the first match is
        // replaced, at the same index, so list order is kept. If nothing matches, the list is left
        // unchanged and data is not added.
        if (!data.isSeries()) {
            for (int i = 0; i < mVODsData.size(); i++) {
                if (data.getId() == mVODsData.get(i).getId()) {
                    // Removing and then inserting at i leaves the other items at their positions.
                    mVODsData.remove(i);
                    mVODsData.add(i, data);
                    break;
                }
            }
        } else {
            for (int i = 0; i < mVODsData.size(); i++) {
                if (data.getSeriesId() == mVODsData.get(i).getSeriesId()) {
                    mVODsData.remove(i);
                    mVODsData.add(i, data);
                    break;
                }
            }
        }
    }
    
    /**
     * Add VOD data to the group.
     * @param data VodData to add
     */
    public void addVODsData(VodData data) {
        // New items go to the front; for example, adding C to [A, B] gives [C, A, B]. An item
        // already present, by ID or series ID, is ignored rather than replaced.
        if (!data.isSeries()) {
            if (getVODDataById(data.getId()) == null) {
                mVODsData.add(0, data);
            }
        } else {
            if (getVODDataBySeriesId(data.getSeriesId()) == null) {
                mVODsData.add(0, data);
            }
        }
    }
    
    /**
     * Remove VodData from the group of VodsData.
     * @param data VodData to remove 
     */
    public void removeVODsData(VodData data) {
        // Only the first matching item is removed; if none matches, the list stays as is.
        if (!data.isSeries()) {
            for (int i = 0; i < mVODsData.size(); i++) {
                if (data.getId() == mVODsData.get(i).getId()) {
                    mVODsData.remove(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < mVODsData.size(); i++) {
                if (data.getSeriesId() == mVODsData.get(i).getSeriesId()) {
                    mVODsData.remove(i);
                    break;
                }
            }
        }
    }
    
    /**
     * Returns the episode data matching the supplied ID.
     * @param id ID of the episode data to be returned
     * @return Returns the episode data matching the id
     */
    public VodData getEpisodeDataById(int id) {
        // Only the episodes within the seasons of the first list item are searched. The result is
        // null when there are no seasons or no episode has the ID.
        List<SeasonData> seasons = getSeasonsData();
        if (seasons != null) {
            for (int i = 0; i < seasons.size(); i++) {
                List<VodData> episodes = seasons.get(i).getEpisodeData();
                for (int j = 0; j < episodes.size(); j++) {
                    if (id == episodes.get(j).getId()) {
                        return episodes.get(j);
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Sort the VOD data.<br>
     * <i>Watch list:</i> Data is sorted by watch listed value, highest first.<br>
     * <i>History:</i> Data is sorted by customer access rented value, highest first.<br>
     * <i>Rentals:</i> Data is sorted by customer access rented value, highest first.<br>
     */
    public void sort() {
        // Rentals and history sort by customer access rented, highest first; for example, 5, 9, 7
        // becomes 9, 7, 5. Ties return 0, and Collections.sort is stable, so tied items keep their
        // order. The DEFAULT type leaves the list unsorted.
        if (mDataType.equals(DataTypes.RENTALS) || mDataType.equals(DataTypes.HISTORY)) {
            Collections.sort(mVODsData, new Comparator<VodData>() {
                public int compare(VodData data1, VodData data2) {
                    int sort = 0;
                    if (data1.getCustomerAccessRented() < data2.getCustomerAccessRented()) {
                        sort = 1;
                    } else if (data1.getCustomerAccessRented() > data2.getCustomerAccessRented()) {
                        sort = -1;
                    }
                    return sort;
                }
            });
        } else if (mDataType.equals(DataTypes.WATCHLIST)) {
            // Watchlist sorts by the watch listed value, highest first, with ties keeping their
            // existing order.
            Collections.sort(mVODsData, new Comparator<VodData>() {
                public int compare(VodData data1, VodData data2) {
                    int sort = 0;
                    if (data1.getWatchListed() < data2.getWatchListed()) {
                        sort = 1;
                    } else if (data1.getWatchListed() > data2.getWatchListed()) {
                        sort = -1;
                    }
                    return sort;
                }
            });
        }
    }
}
