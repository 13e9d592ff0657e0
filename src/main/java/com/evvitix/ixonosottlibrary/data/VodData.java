/*
 * Holds the data of one entry as a mutable bean. Its scalar fields start at -1, an empty string or
 * false. It also holds lists of seasons, movie and trailer assets, actors, directors and images,
 * plus two nested objects. Android's Parcelable contract moves it between components:
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. equals compares nearly every field and walks each
 * list element by element, while hashCode mixes only a six-field subset. isSeries and
 * isWatchListed derive flags from the -1 defaults.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Getters hand out the live lists and nested objects, and setters store the caller's references,
 * so an instance is shared state wherever those references travel.
 */
public class VodData implements Parcelable {

    public static final String TAG = "VodData";

    /**
     * -1 marks an int or long field as unset. isSeries and isWatchListed test against exactly this
     * value, so a stored -1 always reads as unset.
     */
    private int mId = -1;
    private int mProviderId = -1;
    /**
     * Strings start as empty strings rather than null, so a newly built object can be compared
     * with equals before any setter has run.
     */
    private String mTitle = "";
    private int mRatingAge = -1;
    private String mRating = "";
    private String mType = "";
    private long mValidFrom = -1;
    private long mValidTo = -1;
    private boolean mPinProtected = false;
    private boolean mIsAdult = false;
    private long mPublished =  -1;
    private int mSeriesId = -1;
    private int mSeriesInfoSeason = -1;
    private int mSeriesInfoEpisode = -1;
    /**
     * An int rather than a boolean: isWatchListed treats every value other than -1 as listed,
     * including 0.
     */
    private int mWatchListed = -1;
    private boolean mCustomerAccessSVodAvailable = false;
    private boolean mCustomerAccessTVodAvailable = false;
    private boolean mCustomerAccessTVodSeriesAvailable = false;
    private long mCustomerAccessRented = -1;
    /**
     * Neither parcelled nor compared in equals. After a Parcel round trip this field is back to
     * the empty string, and equals still reports the copy as equal to the source.
     */
    private String mCustomerAccessRentedAs = "";
    private long mCustomerAccessActiveUntil = -1;
    private int mLiveIngestSourceChannelId = -1;
    private String mLiveIngestSourceChannelName = "";
    private long mLiveIngestSourceEpgStartTime = -1;
    private long mLiveIngestSourceEpgEndTime = -1;
    private String mShortDescriptions = "";
    private String mLongDescriptions = "";
    private boolean mConsiderWatched = false;
    private int mPositionSeconds = -1;

    /**
     * Lists start empty, never null. The Parcel constructor fills these very objects through
     * readTypedList, and the equals helpers can call size() on them without a check.
     */
    private List<SeasonData> mSeasonsData = new ArrayList<>();
    private List<AssetData> mMoviesData = new ArrayList<>();
    private List<AssetData> mTrailersData = new ArrayList<>();
    private List<PersonData> mActorsData = new ArrayList<>();
    private List<PersonData> mDirectorsData = new ArrayList<>();
    private List<ImagesData> mImagesData = new ArrayList<>();
    /**
     * Nested objects start as default instances. The Parcel constructor replaces them with
     * whatever readParcelable returns.
     */
    private TvodRentalData mTvodRentalData = new TvodRentalData();
    private RottenTomatoesData mRottenTomatoesData = new RottenTomatoesData();

    /**
     * Leaves every field at its default; callers fill in the values through the setters.
     */
    public VodData() {}

    /**
     * Field initializers have already run when this body starts, so the six lists exist and can be
     * filled in place. Each read must match writeToParcel in type and position. Moving or dropping
     * one read shifts every later value; reading mTitle before mProviderId, for example, would
     * decode the provider int as a string.
     */
    protected VodData(Parcel in) {
        mId = in.readInt();
        mProviderId = in.readInt();
        mTitle = in.readString();
        mRatingAge = in.readInt();
        mRating = in.readString();
        mType = in.readString();
        mValidFrom = in.readLong();
        mValidTo = in.readLong();
        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        mPinProtected = in.readByte() != 0;
        mIsAdult = in.readByte() != 0;
        mPublished = in.readLong();
        mSeriesId = in.readInt();
        mSeriesInfoSeason = in.readInt();
        mSeriesInfoEpisode = in.readInt();
        mWatchListed = in.readInt();
        mCustomerAccessSVodAvailable = in.readByte() != 0;
        mCustomerAccessTVodAvailable = in.readByte() != 0;
        mCustomerAccessTVodSeriesAvailable = in.readByte() != 0;
        mCustomerAccessRented = in.readLong();
        // The next long after mCustomerAccessRented is mCustomerAccessActiveUntil, matching the
        // write side, which has no slot for mCustomerAccessRentedAs.
        mCustomerAccessActiveUntil = in.readLong();
        mLiveIngestSourceChannelId = in.readInt();
        mLiveIngestSourceChannelName = in.readString();
        mLiveIngestSourceEpgStartTime = in.readLong();
        mLiveIngestSourceEpgEndTime = in.readLong();
        mShortDescriptions = in.readString();
        mLongDescriptions = in.readString();
        mConsiderWatched = in.readByte() != 0;
        mPositionSeconds = in.readInt();
        // The lists are read in the order seasons, movies, trailers, actors, directors, images,
        // the same order writeToParcel uses. Each CREATOR builds elements of that list's own type.
        in.readTypedList(mSeasonsData, SeasonData.CREATOR);
        in.readTypedList(mMoviesData, AssetData.CREATOR);
        in.readTypedList(mTrailersData, AssetData.CREATOR);
        in.readTypedList(mActorsData, PersonData.CREATOR);
        in.readTypedList(mDirectorsData, PersonData.CREATOR);
        in.readTypedList(mImagesData, ImagesData.CREATOR);
        // The nested type's class loader is passed so the Parcel can locate that class when it
        // rebuilds the object.
        mTvodRentalData = in.readParcelable(TvodRentalData.class.getClassLoader());
        mRottenTomatoesData = in.readParcelable(RottenTomatoesData.class.getClassLoader());
    }

    /**
     * Starts false and becomes true only when obj is a VodData and every compared field matches;
     * null or any other type fails instanceof. Strings use equals, lists go through the helpers
     * below and the two nested objects use their own equals. The && chain stops at the first
     * mismatch, so the int checks on id and provider run before the list walks.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof VodData) {
            VodData item = (VodData) obj;

            if (item.getId() == mId
                    && item.getProviderId() == mProviderId
                    && item.getTitle().equals(mTitle)
                    && item.getRatingAge() == mRatingAge
                    && item.getRating().equals(mRating)
                    && item.getType().equals(mType)
                    && item.getValidFrom() == mValidFrom
                    && item.getValidTo() == mValidTo
                    && item.isPinProtected() == mPinProtected
                    && item.getIsAdult() == mIsAdult
                    && item.getPublished() == mPublished
                    && item.getSeriesId() == mSeriesId
                    && item.getSeriesInfoSeason() == mSeriesInfoSeason
                    && item.getSeriesInfoEpisode() == mSeriesInfoEpisode
                    && item.getWatchListed() == mWatchListed
                    && item.getCustomerAccessSVodAvailable() == mCustomerAccessSVodAvailable
                    && item.getCustomerAccessTVodAvailable() == mCustomerAccessTVodAvailable
                    && item.getCustomerAccessTVodSeriesAvailable() == mCustomerAccessTVodSeriesAvailable
                    && item.getCustomerAccessRented() == mCustomerAccessRented
                    && item.getCustomerAccessActiveUntil() == mCustomerAccessActiveUntil
                    && item.getLiveIngestSourceChannelId() == mLiveIngestSourceChannelId
                    && item.getLiveIngestSourceChannelName().equals(mLiveIngestSourceChannelName)
                    && item.getLiveIngestSourceEpgStartTime() == mLiveIngestSourceEpgStartTime
                    && item.getLiveIngestSourceEpgEndTime() == mLiveIngestSourceEpgEndTime
                    && item.getShortDescriptions().equals(mShortDescriptions)
                    && item.getLongDescriptions().equals(mLongDescriptions)
                    && item.isWatched() == mConsiderWatched
                    && item.getPositionSeconds() == mPositionSeconds
                    && seasonsDataEquals(item.getSeasonsData())
                    && movieDataEquals(item.getMoviesData())
                    && trailerDataEquals(item.getTrailersData())
                    && actorDataEquals(item.getActorsData())
                    && directorDataEquals(item.getDirectorsData())
                    && imageDataEquals(item.getImagesData())
                    && item.getTvodRentalData().equals(mTvodRentalData)
                    && item.getRottenTomatoesData().equals(mRottenTomatoesData)) {
                equal = true;
            }
        }
        return equal;
    }

    /**
     * Mixes only six fields that equals also compares, so objects that are equal always share a
     * hash. Two objects that differ only in mPositionSeconds, say 10 and 20, get the same hash,
     * and equals still tells them apart.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mId, mProviderId, mTitle, mSeriesId, mSeriesInfoSeason, mSeriesInfoEpisode);
    }

    /**
     * The size check must come first. It returns false for different lengths and keeps get(i) on
     * the argument list within range during the loop. Example: [A, B] against [B, A] is false, and
     * two empty lists are true.
     */
    private boolean seasonsDataEquals(List<SeasonData> seasonDataList) {
        if (seasonDataList.size() != mSeasonsData.size()) {
            return false;
        }

        // Each element is checked against the other list at the same position.
        for (int i = 0; i < mSeasonsData.size(); i++) {
            if (!mSeasonsData.get(i).equals(seasonDataList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same size-then-position comparison as seasonsDataEquals, here for movie assets. Movies and
     * trailers share AssetData but are compared only against the list with the same role.
     */
    private boolean movieDataEquals(List<AssetData> assetList) {
        if (assetList.size() != mMoviesData.size()) {
            return false;
        }

        for (int i = 0; i < mMoviesData.size(); i++) {
            if (!mMoviesData.get(i).equals(assetList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Trailer lists follow the same rule, so the same assets in a different order make the objects
     * unequal.
     */
    private boolean trailerDataEquals(List<AssetData> assetList) {
        if (assetList.size() != mTrailersData.size()) {
            return false;
        }

        for (int i = 0; i < mTrailersData.size(); i++) {
            if (!mTrailersData.get(i).equals(assetList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Actors are compared only with actors. A person listed as an actor in one object and as a
     * director in the other makes the two unequal.
     */
    private boolean actorDataEquals(List<PersonData> personDataList) {
        if (personDataList.size() != mActorsData.size()) {
            return false;
        }

        for (int i = 0; i < mActorsData.size(); i++) {
            if (!mActorsData.get(i).equals(personDataList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Director lists need the same length and equal elements at each index.
     */
    private boolean directorDataEquals(List<PersonData> personDataList) {
        if (personDataList.size() != mDirectorsData.size()) {
            return false;
        }

        for (int i = 0; i < mDirectorsData.size(); i++) {
            if (!mDirectorsData.get(i).equals(personDataList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty list on one side and a non-empty one on the other returns false at the size check,
     * before any ImagesData.equals call.
     */
    private boolean imageDataEquals(List<ImagesData> imagesDataList) {
        if (imagesDataList.size() != mImagesData.size()) {
            return false;
        }

        for (int i = 0; i < mImagesData.size(); i++) {
            if (!mImagesData.get(i).equals(imagesDataList.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 0 tells Android that the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in exactly the order the Parcel constructor reads. Adding a field means adding a
     * write here and a read at the same position there. flags is passed on unchanged to the two
     * nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mProviderId);
        dest.writeString(mTitle);
        dest.writeInt(mRatingAge);
        dest.writeString(mRating);
        dest.writeString(mType);
        dest.writeLong(mValidFrom);
        dest.writeLong(mValidTo);
        // true becomes 1 and false becomes 0, the inverse of the != 0 test on the read side.
        dest.writeByte((byte) (mPinProtected ? 1 : 0));
        dest.writeByte((byte) (mIsAdult ? 1 : 0));
        dest.writeLong(mPublished);
        dest.writeInt(mSeriesId);
        dest.writeInt(mSeriesInfoSeason);
        dest.writeInt(mSeriesInfoEpisode);
        dest.writeInt(mWatchListed);
        dest.writeByte((byte) (mCustomerAccessSVodAvailable ? 1 : 0));
        dest.writeByte((byte) (mCustomerAccessTVodAvailable ? 1 : 0));
        dest.writeByte((byte) (mCustomerAccessTVodSeriesAvailable ? 1 : 0));
        dest.writeLong(mCustomerAccessRented);
        // mCustomerAccessRentedAs is not parcelled
        dest.writeLong(mCustomerAccessActiveUntil);
        dest.writeInt(mLiveIngestSourceChannelId);
        dest.writeString(mLiveIngestSourceChannelName);
        dest.writeLong(mLiveIngestSourceEpgStartTime);
        dest.writeLong(mLiveIngestSourceEpgEndTime);
        dest.writeString(mShortDescriptions);
        dest.writeString(mLongDescriptions);
        dest.writeByte((byte) (mConsiderWatched ? 1 : 0));
        dest.writeInt(mPositionSeconds);
        // Each list is written with its length followed by its elements, so the read side needs
        // the same list order to split the bytes correctly.
        dest.writeTypedList(mSeasonsData);
        dest.writeTypedList(mMoviesData);
        dest.writeTypedList(mTrailersData);
        dest.writeTypedList(mActorsData);
        dest.writeTypedList(mDirectorsData);
        dest.writeTypedList(mImagesData);
        // The two nested objects go last, each through its own writeToParcel, matching the last
        // two reads in the constructor.
        dest.writeParcelable(mTvodRentalData, flags);
        dest.writeParcelable(mRottenTomatoesData, flags);
    }

    /**
     * Android looks up a public static field with exactly this name when rebuilding a VodData from
     * a Parcel. createFromParcel delegates to the protected constructor, and newArray only
     * allocates an array of nulls.
     */
    public static final Creator<VodData> CREATOR = new Creator<VodData>() {
        @Override
        public VodData createFromParcel(Parcel in) {
            return new VodData(in);
        }

        @Override
        public VodData[] newArray(int size) {
            return new VodData[size];
        }
    };

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setProviderId(int providerId) {
        mProviderId = providerId;
    }

    public int getProviderId() {
        return mProviderId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setRatingAge(int ratingAge) {
        mRatingAge = ratingAge;
    }

    public int getRatingAge() {
        return mRatingAge;
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getRating() {
        return mRating;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setValidFrom(long validFrom) {
        mValidFrom = validFrom;
    }

    public long getValidFrom() {
        return mValidFrom;
    }

    public void setValidTo(long validTo) {
        mValidTo = validTo;
    }

    public long getValidTo() {
        return mValidTo;
    }

    public void setPinProtected(boolean pinProtected) {
        mPinProtected = pinProtected;
    }

    public boolean isPinProtected() {
        return mPinProtected;
    }

    public void setIsAdult(boolean isAdult) {
        mIsAdult = isAdult;
    }

    public boolean getIsAdult() {
        return mIsAdult;
    }

    public long getPublished() {
        return mPublished;
    }

    public void setPublished(long published) {
        mPublished = published;
    }

    public int getSeriesId() {
        return mSeriesId;
    }

    public void setSeriesId(int seriesId) {
        mSeriesId = seriesId;
    }

    public void setSeriesInfoSeason(int seriesInfoSeason) {
        mSeriesInfoSeason = seriesInfoSeason;
    }

    public int getSeriesInfoSeason() {
        return mSeriesInfoSeason;
    }

    public void setSeriesInfoEpisode(int seriesInfoEpisode) {
        mSeriesInfoEpisode = seriesInfoEpisode;
    }

    public int getSeriesInfoEpisode() {
        return mSeriesInfoEpisode;
    }

    public void setWatchListed(int mWatchListed) {
        this.mWatchListed = mWatchListed;
    }

    public int getWatchListed() {
        return mWatchListed;
    }

    public void setCustomerAccessSVodAvailable(boolean customerAccessSVodAvailable) {
        mCustomerAccessSVodAvailable = customerAccessSVodAvailable;
    }

    public boolean getCustomerAccessSVodAvailable() {
        return mCustomerAccessSVodAvailable;
    }

    public void setCustomerAccessTVodAvailable(boolean customerAccessTVodAvailable) {
        mCustomerAccessTVodAvailable = customerAccessTVodAvailable;
    }

    public boolean getCustomerAccessTVodAvailable() {
        return mCustomerAccessTVodAvailable;
    }

    public void setCustomerAccessTVodSeriesAvailable(boolean customerAccessTVodSeriesAvailable) {
        mCustomerAccessTVodSeriesAvailable = customerAccessTVodSeriesAvailable;
    }

    public boolean getCustomerAccessTVodSeriesAvailable() {
        return mCustomerAccessTVodSeriesAvailable;
    }

    public void setCustomerAccessRented(long customerAccessRented) {
        mCustomerAccessRented = customerAccessRented;
    }

    public long getCustomerAccessRented() {
        return mCustomerAccessRented;
    }

    /**
     * A value set here lives only in this instance; a parcelled copy comes back with the empty
     * string.
     */
    public void setCustomerAccessRentedAs(String customerAccessRentedAs) {
        mCustomerAccessRentedAs = customerAccessRentedAs;
    }

    public String getCustomerAccessRentedAs() {
        return mCustomerAccessRentedAs;
    }

    public void setCustomerAccessActiveUntil(long customerAccessActiveUntil) {
        mCustomerAccessActiveUntil = customerAccessActiveUntil;
    }

    public long getCustomerAccessActiveUntil() {
        return mCustomerAccessActiveUntil;
    }

    public void setLiveIngestSourceChannelId(int liveIngestSourceChannelId) {
        mLiveIngestSourceChannelId = liveIngestSourceChannelId;
    }

    public int getLiveIngestSourceChannelId() {
        return mLiveIngestSourceChannelId;
    }

    public void setLiveIngestSourceChannelName(String liveIngestSourceChannelName) {
        mLiveIngestSourceChannelName = liveIngestSourceChannelName;
    }

    public String getLiveIngestSourceChannelName() {
        return mLiveIngestSourceChannelName;
    }

    public void setLiveIngestSourceEpgStartTime(long liveIngestSourceEpgStartTime) {
        mLiveIngestSourceEpgStartTime = liveIngestSourceEpgStartTime;
    }

    public long getLiveIngestSourceEpgStartTime() {
        return mLiveIngestSourceEpgStartTime;
    }

    public void setLiveIngestSourceEpgEndTime(long liveIngestSourceEpgEndTime) {
        mLiveIngestSourceEpgEndTime = liveIngestSourceEpgEndTime;
    }

    public long getLiveIngestSourceEpgEndTime() {
        return mLiveIngestSourceEpgEndTime;
    }

    public void setShortDescriptions(String mShortDescriptions) {
        this.mShortDescriptions = mShortDescriptions;
    }

    public String getShortDescriptions() {
        return mShortDescriptions;
    }

    public void setLongDescriptions(String mLongDescriptions) {
        this.mLongDescriptions = mLongDescriptions;
    }

    public String getLongDescriptions() {
        return mLongDescriptions;
    }

    /**
     * Pairs with isWatched, which returns this same flag under a different name.
     */
    public void setConsiderWatched(boolean considerWatched) {
        mConsiderWatched = considerWatched;
    }

    public boolean isWatched() {
        return mConsiderWatched;
    }

    public void setPositionSeconds(int seconds) {
        mPositionSeconds = seconds;
    }

    public int getPositionSeconds() {
        return mPositionSeconds;
    }

    /**
     * Stores the caller's list itself, so later changes through either reference show up here and
     * in equals.
     */
    public void setActorsData(List<PersonData> actors) {
        mActorsData = actors;
    }

    public List<PersonData> getActorsData() {
        return mActorsData;
    }

    /**
     * Like setActorsData, it keeps the passed list object, so the caller and this instance share
     * it.
     */
    public void setDirectorsData(List<PersonData> directors) {
        mDirectorsData = directors;
    }

    public List<PersonData> getDirectorsData() {
        return mDirectorsData;
    }

    /**
     * Replaces the list that the Parcel constructor would otherwise fill in place. A list passed
     * in here is the one later written by writeTypedList.
     */
    public void setMoviesData(List<AssetData> moviesData) {
        mMoviesData = moviesData;
    }

    public List<AssetData> getMoviesData() {
        return mMoviesData;
    }

    public void setTrailersData(List<AssetData> trailersData) {
        mTrailersData = trailersData;
    }

    public List<AssetData> getTrailersData() {
        return mTrailersData;
    }

    /**
     * Holds the reference passed in. equals and writeToParcel both work on whatever object is
     * stored here.
     */
    public void setTvodRentalData(TvodRentalData tvodRentalData) {
        mTvodRentalData = tvodRentalData;
    }

    public TvodRentalData getTvodRentalData() {
        return mTvodRentalData;
    }

    public void setRottenTomatoesData(RottenTomatoesData rottenTomatoesData) {
        mRottenTomatoesData = rottenTomatoesData;
    }

    public RottenTomatoesData getRottenTomatoesData() {
        return mRottenTomatoesData;
    }

    /**
     * Keeps the caller's list, which imageDataEquals later compares element by element.
     */
    public void setImagesData(List<ImagesData> imagesData) {
        mImagesData = imagesData;
    }

    public List<ImagesData> getImagesData() {
        return mImagesData;
    }

    /**
     * Keeps the caller's list; its order matters to seasonsDataEquals and to the parcelled form.
     */
    public void setSeasonsData(List<SeasonData> seasonsData) {
        mSeasonsData = seasonsData;
    }

    public List<SeasonData> getSeasonsData() {
        return mSeasonsData;
    }

    /**
     * Example: mId -1 with mSeriesId 42 gives true. mId 7 with mSeriesId 42 gives false, and so
     * does -1 with -1, which is the state of a new object.
     */
    public boolean isSeries() {
        // a series has no own id but does have a series id
        return mId == -1 && mSeriesId != -1;
    }

    /**
     * Only -1 counts as not listed, so 0 and every other value give true. A new object starts at
     * -1 and returns false.
     */
    public boolean isWatchListed() {
        return mWatchListed != -1;
    }
}
