package com.evvitix.ixonosott.temp1.vod;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A header row of the VOD landing list: its type, a title and an optional button label, both as
 * string resource ids. A label id of -1 means the header has no button.
 */
public class VodHeaderData implements Parcelable {
    public static final String TAG = VodHeaderData.class.getSimpleName();

    /**
     * The row the header belongs to. The landing activity opens the matching grid when the header
     * button is clicked.
     */
    public enum ItemTypes {
        LIBRARIES,
        WATCHLIST,
        HISTORY,
        RENTALS
    }

    private ItemTypes mItemType = ItemTypes.LIBRARIES;

    private int mTitleResId = -1;

    private int mLabelResId = -1;

    /** Creates a new instance of <code>VodHeaderData</code> */
    public VodHeaderData() {}

    protected VodHeaderData(Parcel in) {
        mItemType = ItemTypes.values()[in.readInt()];
        mTitleResId = in.readInt();
        mLabelResId = in.readInt();
    }

    public static final Creator<VodHeaderData> CREATOR = new Creator<VodHeaderData>() {
        @Override
        public VodHeaderData createFromParcel(Parcel in) {
            return new VodHeaderData(in);
        }

        @Override
        public VodHeaderData[] newArray(int size) {
            return new VodHeaderData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them.
        dest.writeInt(mItemType.ordinal());
        dest.writeInt(mTitleResId);
        dest.writeInt(mLabelResId);
    }

    public void setItemType(ItemTypes itemType) {
        mItemType = itemType;
    }

    public ItemTypes getItemType() {
        return mItemType;
    }

    public void setTitleResId(int titleResId) {
        mTitleResId = titleResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public void setLabelResId(int labelResId) {
        mLabelResId = labelResId;
    }

    public int getLabelResId() {
        return mLabelResId;
    }
}
