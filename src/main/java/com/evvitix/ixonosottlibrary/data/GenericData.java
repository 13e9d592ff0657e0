/*
 * Carries the common fields of a service reply: token, PIN code, returned data, customer error
 * text, a success flag, a return code, a retirement time and a feature list. The no-arg
 * constructor sets the strings to empty values, the code to HTTP_NO_CONTENT (204) and the
 * retirement time to -1. As a result, isSuccessfulResponse stays false until a caller sets 200.
 * The Parcel constructor is protected, so subclasses can call it, and it reads fields in the exact
 * order writeToParcel writes them. equals compares every field and uses featuresEquals for the
 * list.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class GenericData implements Parcelable {
    public static final String TAG = "GenericData";

    private String mToken, mPinCode, mReturnData, mCustomerError;
    private boolean mReturnState;
    private int mReturnCode;
    private long mVersionRetired;
    private List<String> mFeatures;

    public GenericData() {
        mToken = "";
        mPinCode = "";
        mReturnData = "";
        mCustomerError = "";
        mReturnState = false;
        mReturnCode = HttpURLConnection.HTTP_NO_CONTENT;
        mVersionRetired = -1;
        mFeatures = new ArrayList<>();
    }

    protected GenericData(Parcel pIn) {
        mToken = pIn.readString();
        mPinCode = pIn.readString();
        mReturnData = pIn.readString();
        mCustomerError = pIn.readString();
        // The boolean travels as one byte, and any nonzero byte reads back as true, matching the 1
        // or 0 written in writeToParcel.
        mReturnState = pIn.readByte() != 0;
        mReturnCode = pIn.readInt();
        mVersionRetired = pIn.readLong();
        mFeatures = new ArrayList<>();
        pIn.readStringList(mFeatures);
    }

    public static final Creator<GenericData> CREATOR = new Creator<GenericData>() {
        @Override
        public GenericData createFromParcel(Parcel pIn) { return new GenericData(pIn); }

        @Override
        public GenericData[] newArray(int pSize) { return new GenericData[pSize]; }
    };

    @Override
    public boolean equals(Object pOther) {
        if(pOther instanceof GenericData) {
            GenericData genericDataToCompareTo = (GenericData) pOther;
            // String fields call equals on the other object's getters, so the other object is
            // expected to hold non-null strings, as the no-arg constructor provides.
            if(genericDataToCompareTo.getToken().equals(this.mToken) &&
                    genericDataToCompareTo.getPinCode().equals(this.mPinCode) &&
                    genericDataToCompareTo.getReturnData().equals(this.mReturnData) &&
                    genericDataToCompareTo.getCustomerError().equals(this.mCustomerError) &&
                    genericDataToCompareTo.getReturnState() == this.mReturnState &&
                    genericDataToCompareTo.getReturnCode() == this.mReturnCode &&
                    genericDataToCompareTo.getVersionRetired() == this.mVersionRetired &&
                    this.featuresEquals(genericDataToCompareTo.getFeatures())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order-sensitive: same size, then each entry is checked against the other list at the same
     * index.
     */
    private boolean featuresEquals(List<String> pFeaturesToCompare) {
        // A size mismatch fails before the loop, so the index walk never reads past the shorter
        // list.
        if(pFeaturesToCompare.size() == this.mFeatures.size()) {
            for(int i = 0; i < this.mFeatures.size(); i++) {
                if (!this.mFeatures.get(i).equals(pFeaturesToCompare.get(i))) {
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
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeString(mToken);
        pDest.writeString(mPinCode);
        pDest.writeString(mReturnData);
        pDest.writeString(mCustomerError);
        pDest.writeByte((byte) ((this.mReturnState)?1:0));
        pDest.writeInt(mReturnCode);
        pDest.writeLong(mVersionRetired);
        pDest.writeStringList(mFeatures);
    }

    public void setPinCode(String pPinCode) { this.mPinCode = pPinCode; }
    public String getPinCode() { return mPinCode; }
    public void setToken(String pToken) { this.mToken = pToken; }
    public String getToken() { return mToken; }
    public void setReturnData(String pReturnData) { this.mReturnData = pReturnData; }
    public String getReturnData() { return mReturnData; }
    public void setCustomerError(String pCustomerError) { this.mCustomerError = pCustomerError; }
    public String getCustomerError() { return mCustomerError; }
    public void setReturnState(boolean pReturnState) { this.mReturnState = pReturnState; }
    public boolean getReturnState() { return mReturnState; }
    public void setReturnCode(int pReturnCode) { this.mReturnCode = pReturnCode; }
    public int getReturnCode() { return mReturnCode; }
    public void setVersionRetired(long pVersionRetired) { this.mVersionRetired = pVersionRetired; }
    public long getVersionRetired() { return mVersionRetired; }
    /**
     * A value of -1 means no retirement time was set and returns false. Otherwise the version
     * counts as retired once the stored value is at or before TimeUtil.getCurrentUnixTime(); for
     * example, a stored 1000 against a current 1000 returns true.
     */
    public boolean isVersionRetired() {
        if(mVersionRetired != -1L) {
            return mVersionRetired <= TimeUtil.getCurrentUnixTime();
        }
        return false;
    }
    /**
     * Only an exact 200 counts; other 2xx codes, such as the default 204, return false.
     */
    public boolean isSuccessfulResponse() { return mReturnCode == HttpURLConnection.HTTP_OK; }
    public void setFeatures(List<String> pFeatures) { this.mFeatures = pFeatures; }
    public List<String> getFeatures() { return mFeatures; }
    /**
     * Needs an exact, case-sensitive match somewhere in the list, found via contains.
     */
    public boolean hasFeature(String pName) { return mFeatures.contains(pName); }
}
