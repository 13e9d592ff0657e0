/*
 * Describes one image file by URL, width, height, file size, MIME type and a tag list, and parcels
 * these fields in declaration order with the tags last. The no-arg constructor gives empty
 * strings, -1 for the three numbers and an empty tag list. equals compares all six fields and uses
 * tagsEquals for the list. ImagesData.equals calls it for each copy, so extending equals here also
 * changes how image groups compare.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageData implements Parcelable {
    public static final String TAG = "ImageData";
    private String mUrl, mMime;
    private int mWidth, mHeight, mFileSize;

    private List<String> mTags;

    public ImageData() {
        mUrl = "";
        mWidth = -1;
        mHeight = -1;
        mFileSize = -1;
        mMime = "";

        mTags = new ArrayList<>();
    }

    /**
     * Read order must mirror writeToParcel: URL, width, height, size, MIME, then tags. Swapping
     * two int reads would silently swap the values.
     */
    private ImageData(Parcel pIn) {
        mUrl = pIn.readString();
        mWidth = pIn.readInt();
        mHeight = pIn.readInt();
        mFileSize = pIn.readInt();
        mMime = pIn.readString();

        mTags = new ArrayList<>();
        pIn.readStringList(mTags);
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel pIn) {
            return new ImageData(pIn);
        }

        @Override
        public ImageData[] newArray(int pSize) {
            return new ImageData[pSize];
        }
    };

    @Override
    public boolean equals(Object pOther) {
        if(pOther instanceof ImageData) {
            ImageData imageDataToCompareTo = (ImageData) pOther;
            // The strings compare by calling equals on the other object's getters with this
            // object's fields as arguments, so the other object's URL and MIME must be non-null.
            return (imageDataToCompareTo.getUrl().equals(this.mUrl)) &&
                    (imageDataToCompareTo.getWidth() == this.mWidth) &&
                    (imageDataToCompareTo.getHeight() == this.mHeight) &&
                    (imageDataToCompareTo.getFileSize() == this.mFileSize) &&
                    (imageDataToCompareTo.getMime().equals(this.mMime)) &&
                    (this.tagsEquals(imageDataToCompareTo.getTags()));
        }
        return false;
    }

    /**
     * Same size is required first. Each tag is compared with the tag at the same index in the
     * other list.
     */
    private boolean tagsEquals(List<String> pTagsToCompare) {
        if(pTagsToCompare.size() == this.mTags.size()) {
            for(int i = 0; i < this.mTags.size(); i++) {
                if(!this.mTags.get(i).equals(pTagsToCompare.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int flags) {
        pDest.writeString(mUrl);
        pDest.writeInt(mWidth);
        pDest.writeInt(mHeight);
        pDest.writeInt(mFileSize);
        pDest.writeString(mMime);
        pDest.writeStringList(mTags);
    }

    public void setUrl(String pUrl) { this.mUrl = pUrl; }
    public String getUrl() { return mUrl; }
    public void setWidth(int pWidth) { this.mWidth = pWidth; }
    public int getWidth() { return mWidth; }
    public void setHeight(int pHeight) { this.mHeight = pHeight; }
    public int getHeight() { return mHeight; }
    public void setFileSize(int pFileSize) { this.mFileSize = pFileSize; }
    public int getFileSize() { return mFileSize; }
    public void setMime(String pMime) { this.mMime = pMime; }
    public String getMime() { return mMime; }

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setTags(List<String> pTags){ this.mTags = pTags; }
    public List<String> getTags() { return mTags; }
    /**
     * Needs an exact string match; unlike the list comparison in equals, position does not matter
     * here.
     */
    public boolean hasTag(String pName) { return mTags.contains(pName); }
}
