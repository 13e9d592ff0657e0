/*
 * Describes a genre with an id, a name, searchable and orderable flags and a list of ImagesData.
 * It parcels these with the images written last as a typed list, read back through
 * ImagesData.CREATOR. Defaults are id -1, an empty name, both flags false and an empty image list.
 * equals compares every field and hands the list to imagesDataEquals, which relies on
 * ImagesData.equals, so equality runs down through ImagesData to each ImageData.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GenreData implements Parcelable {
    public static final String TAG = "GenreData";
    private int mId;
    private String mName;
    private boolean mIsSearchable, mIsOrderable;

    private List<ImagesData> mImagesData;

    public GenreData() {
        mId = -1;
        mName = "";
        mIsSearchable = false;
        mIsOrderable = false;

        mImagesData = new ArrayList<>();
    }

    private GenreData(Parcel pIn) {
        mId = pIn.readInt();
        mName = pIn.readString();
        // Flags are read as bytes in the order they are written, searchable then orderable, and
        // any nonzero byte is true.
        mIsSearchable = pIn.readByte() != 0;
        mIsOrderable = pIn.readByte() != 0;

        mImagesData = new ArrayList<>();
        pIn.readTypedList(mImagesData, ImagesData.CREATOR);
    }

    public static final Creator<GenreData> CREATOR = new Creator<GenreData>() {
        @Override
        public GenreData createFromParcel(Parcel pIn) {
            return new GenreData(pIn);
        }

        @Override
        public GenreData[] newArray(int pSize) {
            return new GenreData[pSize];
        }
    };

    @Override
    public boolean equals(Object pOther) {
        if(pOther instanceof GenreData) {
            GenreData genreDataToCompareTo = (GenreData) pOther;
            // The && chain stops at the first differing field, so the list comparison runs only
            // when all the scalar fields already match.
            return (genreDataToCompareTo.getId() == this.mId) &&
                    (genreDataToCompareTo.getName().equals(this.mName)) &&
                    (genreDataToCompareTo.getIsSearchable() == this.mIsSearchable) &&
                    (genreDataToCompareTo.getIsOrderable() == this.mIsOrderable) &&
                    (this.imagesDataEquals(genreDataToCompareTo.getImagesData()));
        }
        return false;
    }

    private boolean imagesDataEquals(List<ImagesData> pImagesDataList) {
        // Order matters: lists holding the same images in different positions are unequal. A size
        // mismatch returns false before any element is compared.
        if(pImagesDataList.size() != this.mImagesData.size()) {
            return false;
        }

        for(int i = 0; i < this.mImagesData.size(); i++) {
            // Each entry is checked against the entry at the same position in the other list.
            if(!this.mImagesData.get(i).equals(pImagesDataList.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int flags) {
        pDest.writeInt(mId);
        pDest.writeString(mName);
        pDest.writeByte((byte) ((mIsSearchable) ? 1 : 0));
        pDest.writeByte((byte) ((mIsOrderable) ? 1 : 0));
        pDest.writeTypedList(mImagesData);
    }

    public void setId(int pId) { this.mId = pId; }
    public int getId() { return mId; }
    public void setName(String pName) { this.mName = pName; }
    public String getName() { return mName; }
    public void setIsSearchable(boolean pIsSearchable) { this.mIsSearchable = pIsSearchable; }
    public boolean getIsSearchable() { return mIsSearchable; }
    public void setIsOrderable(boolean pIsOrderable) { this.mIsOrderable = pIsOrderable; }
    public boolean getIsOrderable() { return mIsOrderable; }

    /**
     * Stores the given list itself, so later changes to that list show through getImagesData and
     * equals.
     */
    public void setImageData(List<ImagesData> pImagesData){ this.mImagesData = pImagesData; }
    public List<ImagesData> getImagesData() { return mImagesData; }
}
