/*
 * Describes a language by name, two- and three-letter codes, locale and an emoji flag code, all
 * empty strings by default. Only the name and the three-letter code go through the Parcel, and
 * only those two decide equals. The Parcel constructor resets the other three fields to empty
 * strings, so their values are lost across a parcel round trip.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageData implements Parcelable {
    public static final String TAG = "LanguageData";
    private String mName, mAlpha2, mAlpha3, mLocale, mEmojiFlagCode;

    public LanguageData() {
        mName = "";
        mAlpha2 = "";
        mAlpha3 = "";
        mLocale = "";
        mEmojiFlagCode = "";
    }

    /**
     * Package-private and used by CREATOR; it reads the name and then alpha3 to match
     * writeToParcel.
     */
    LanguageData(Parcel pIn) {
        mAlpha2 = "";
        mLocale = "";
        mEmojiFlagCode = "";
        mName = pIn.readString();
        mAlpha3 = pIn.readString();
    }

    public static final Creator<LanguageData> CREATOR = new Creator<LanguageData>() {
        @Override
        public LanguageData createFromParcel(Parcel pIn) {
            return new LanguageData(pIn);
        }

        @Override
        public LanguageData[] newArray(int pSize) {
            return new LanguageData[pSize];
        }
    };

    @Override
    public boolean equals(Object pOther) {
        if(pOther instanceof LanguageData) {
            LanguageData languageDataToCompareTo = (LanguageData) pOther;
            // Alpha2, locale and emoji code are ignored here, so two languages differing only in
            // those fields compare equal.
            if(languageDataToCompareTo.getName().equals(this.mName) &&
                    languageDataToCompareTo.getAlpha3().equals(this.mAlpha3)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        // Writing more fields here needs matching reads, in the same order, in the Parcel
        // constructor.
        pDest.writeString(mName);
        pDest.writeString(mAlpha3);
    }

    public void setName(String pName) { this.mName = pName; }
    public String getName() { return mName; }
    public void setAlpha2(String pAlpha2) { this.mAlpha2 = pAlpha2; }
    public String getAlpha2() { return mAlpha2; }
    public void setAlpha3(String pAlpha3) { this.mAlpha3 = pAlpha3; }
    public String getAlpha3() { return mAlpha3; }
    public void setLocale(String pLocale) { this.mLocale = pLocale; }
    public String getLocale() { return mLocale; }
    public String getEmojiFlagCode() { return mEmojiFlagCode; }
    public void setEmojiFlagCode(String pEmojiFlagCode) { this.mEmojiFlagCode = pEmojiFlagCode; }
}
