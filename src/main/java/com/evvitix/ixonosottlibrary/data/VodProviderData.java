package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing data specific to a particular VOD provider.
 */
public class VodProviderData implements Parcelable {

    /**
     * Class name for logging.
     */
    public static final String TAG = "VodProviderData";

    /**
     * Provider data ID
     */
    private int mId = -1;
    /**
     * Provider data name
     */
    private String mName = "";
    /**
     * Provider data isAdult parameter
     */
    private boolean mIsAdult = false;
    /**
     * Provider data hasRottenTomatoes parameter
     */
    private boolean mHasRottenTomatoes = false;
    /**
     * List containing various GenreData
     */
    private List<GenreData> mGenresData = new ArrayList<GenreData>();
    /**
     * List containing various logos data
     */
    private List<ImagesData> mLogosData = new ArrayList<ImagesData>();
    /**
     * List containing various language data
     */
    private List<LanguageData> mLanguageData = new ArrayList<LanguageData>();

    /**
     * Constructor.
     */
    public VodProviderData() {
        // no code
    }

    /**
     * Constructor for Parcelable.
     * 
     * @param in The parcel to be parsed
     */
    private VodProviderData(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: id, name, two flag
        // bytes, then genres, logos and languages. A change to one method must be mirrored in the
        // other.
        mId = in.readInt();
        mName = in.readString();
        // Flags travel as a single byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        mIsAdult = in.readByte() != 0;
        mHasRottenTomatoes = in.readByte() != 0;
        // readTypedList fills the list it is given, so these rely on the lists already being
        // created at field declaration.
        in.readTypedList(mGenresData, GenreData.CREATOR);
        in.readTypedList(mLogosData, ImagesData.CREATOR);
        in.readTypedList(mLanguageData, LanguageData.CREATOR);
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
        if (object instanceof VodProviderData) {
            VodProviderData data = (VodProviderData) object;

            // Every field and all three lists must match. The lists must match element by element
            // and in order.
            if (
                    data.getId() == mId &&
                    data.getName().equals(mName) &&
                    data.getIsAdult() == mIsAdult &&
                    data.getHasRottenTomatoes() == mHasRottenTomatoes &&
                    genreDataEquals(data.getGenreData()) &&
                    logosDataEquals(data.getLogosData()) &&
                    languageDataEquals(data.getLanguageData())) {
                objectsAreEqual = true;
            }

        }
        return objectsAreEqual;
    }

    /**
     * @return Returns a hash code consistent with equals
     */
    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mIsAdult ? 1 : 0);
        result = 31 * result + (mHasRottenTomatoes ? 1 : 0);
        return result;
    }

    /**
     * Check for equality of two GenreData objects.
     * The method iterates through both objects and returns true
     * if all of their values are equal, will return false if any do not match.
     * @param genreData Object to compare
     * @return Returns true if objects are equal
     */
    private boolean genreDataEquals(List<GenreData> genreData) {
        // The sizes are compared first, so the positional get below stays in range. Two empty
        // lists compare equal.
        boolean equal = genreData.size() == mGenresData.size();

        if (equal) {
            for (int i = 0; i < mGenresData.size(); i++) {
                // Each element is compared with the entry of the other list at the same index.
                // The same elements in a different order therefore
                // compare unequal.
                if (!mGenresData.get(i).equals(genreData.get(i))) {
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }

    /**
     * Check for equality of two logosData objects.
     * The method iterates through both objects and returns true
     * if all of their values are equal, will return false if any do not match.
     * @param logosData Object to compare
     * @return Returns true if objects are equal
     */
    private boolean logosDataEquals(List<ImagesData> logosData) {
        boolean equal = logosData.size() == mLogosData.size();

        if (equal) {
            for (int i = 0; i < mLogosData.size(); i++) {
                if (!mLogosData.get(i).equals(logosData.get(i))) {
                    equal = false;
                    break;
                }
            }
        }
        return equal;
    }

    /**
     * Check for equality of two LanguageData objects.
     * The method iterates through both objects and returns true
     * if all of their values are equal, will return false if any do not match.
     * @param languageData Object to compare
     * @return Returns true if objects are equal
     */
    private boolean languageDataEquals(List<LanguageData> languageData) {
        boolean equal = languageData.size() == mLanguageData.size();

        if (equal) {
            for (int i = 0; i < mLanguageData.size(); i++) {
                if (!mLanguageData.get(i).equals(languageData.get(i))) {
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
        // The write order here is the read order of the Parcel constructor.
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeByte((byte) (mIsAdult ? 1 : 0));
        dest.writeByte((byte) (mHasRottenTomatoes ? 1 : 0));
        dest.writeTypedList(mGenresData);
        dest.writeTypedList(mLogosData);
        dest.writeTypedList(mLanguageData);
    }

    /**
     * The Parcelable framework uses this to rebuild instances; it goes through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VodProviderData> CREATOR = new Parcelable.Creator<VodProviderData>() {

        public VodProviderData createFromParcel(Parcel in) {
            return new VodProviderData(in);
        }

        public VodProviderData[] newArray(int size) {
            return new VodProviderData[size];
        }
    };

    /**
     * Set the provider data ID.
     * @param id ID to set
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Return the provider data ID.
     * @return Returns the ID
     */
    public int getId() {
        return mId;
    }

    /**
     * Set provider data name.
     * @param name Name to set
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Return the provider data name
     * @return Returns the name
     */
    public String getName() {
        return mName;
    }

    /**
     * Set isAdult to true if Vod is for adults
     * @param isAdult Value to set
     */
    public void setIsAdult(boolean isAdult) {
        mIsAdult = isAdult;
    }

    /**
     * Return the isAdult parameter
     * @return Returns true if content is for adults
     */
    public boolean getIsAdult() {
        return mIsAdult;
    }

    /**
     * Set hasRottenTomatos parameter
     * @param hasRottenTomatoes Value to set
     */
    public void setHasRottenTomatoes(boolean hasRottenTomatoes) {
        mHasRottenTomatoes = hasRottenTomatoes;
    }

    /**
     * Return the hasRottenTomatos parameter
     * @return Will return true if the provider has rotten tomatoes ratings
     */
    public boolean getHasRottenTomatoes() {
        return mHasRottenTomatoes;
    }

    /**
     * Set the genre data.
     * @param genreData genreData to set
     */
    public void setGenreData(List<GenreData> genreData) {
        // The list is kept by reference, not copied, so later changes made by the caller show up
        // in this object.
        mGenresData = genreData;
    }

    /**
     * Get the genre data list.
     * @return Returns a list containing GenreData.
     */
    public List<GenreData> getGenreData() {
        // This returns the internal list itself; changes made through it alter this object and its
        // equality.
        return mGenresData;
    }

    /**
     * Set the language data.
     * @param languageData languageData to set
     */
    public void setLanguageData(List<LanguageData> languageData) {
        mLanguageData = languageData;
    }

    /**
     * Get the language data list.
     * @return Returns a list containing LanguageData.
     */
    public List<LanguageData> getLanguageData() {
        return mLanguageData;
    }

    /**
     * Set logos data.
     * @param logosData logosData to set
     */
    public void setLogosData(List<ImagesData> logosData) {
        mLogosData = logosData;
    }

    /**
     * Get logos data.
     * @return Returns a list containing ImagesData.
     */
    public List<ImagesData> getLogosData() {
        return mLogosData;
    }

    /**
     * Get the genre data matching the supplied ID.
     * @param id ID of the genre data to get.
     * @return Returns a GenreData item
     */
    public GenreData getGenre(int id) {
        // This returns the first genre whose ID matches, or null if none does or the list is
        // empty.
        GenreData genreData = null;
        for (GenreData data : mGenresData) {
            if (id == data.getId()) {
                genreData = data;
                break;
            }
        }
        return genreData;
    }
}
