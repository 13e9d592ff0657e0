/*
 * Groups ImageData copies under one type string. It parcels the type followed by a typed list that
 * is rebuilt through ImageData.CREATOR. equals needs the same type and the same copies in the same
 * order, comparing each copy with ImageData.equals. GenreData holds a list of these and compares
 * them in the same positional way.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImagesData implements Parcelable {
    public static final String TAG = "ImagesData";
    private String mType;

    private List<ImageData> mCopiesData;

    public ImagesData() {
        mType = "";
        // Starting from an empty string and an empty list lets equals and parcelling work on a
        // fresh instance.
        mCopiesData = new ArrayList<>();
    }

    private ImagesData(Parcel pIn) {
        mType = pIn.readString();

        mCopiesData = new ArrayList<>();
        // readTypedList fills the list created just above, so that list must exist before this
        // call.
        pIn.readTypedList(mCopiesData, ImageData.CREATOR);
    }

    public static final Creator<ImagesData> CREATOR = new Creator<ImagesData>() {
        @Override
        public ImagesData createFromParcel(Parcel pIn) { return new ImagesData(pIn); }

        @Override
        public ImagesData[] newArray(int pSize) { return new ImagesData[pSize]; }
    };

    @Override
    public boolean equals(Object pOther) {
        if(pOther instanceof ImagesData) {
            ImagesData imagesDataToCompareTo = (ImagesData) pOther;
            return (imagesDataToCompareTo.getType().equals(this.mType)) &&
                    (this.imageDataEquals(imagesDataToCompareTo.getCopiesData()));
        }
        return false;
    }

    private boolean imageDataEquals(List<ImageData> pImageDataList) {
        // Different sizes return false at once, and two empty lists are equal.
        if(pImageDataList.size() != this.mCopiesData.size()) {
            return false;
        }

        for(int i = 0; i < this.mCopiesData.size(); i++) {
            // Each copy is checked against the copy at the same position in the other list.
            if(!this.mCopiesData.get(i).equals(pImageDataList.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int flags) {
        pDest.writeString(mType);
        pDest.writeTypedList(mCopiesData);
    }

    public void setType(String pType) { this.mType = pType; }
    public String getType() { return mType; }
    /**
     * The list is stored as given, not copied.
     */
    public void setCopiesData(List<ImageData> pImageData) { this.mCopiesData = pImageData; }
    public List<ImageData> getCopiesData() { return mCopiesData; }
}
