/*
 * Extends LanguageData with a map from keys to translated text and writes that map to a Parcel
 * after the LanguageData part. Entries added from a JSON object never overwrite keys already held,
 * while entries added from a map always overwrite; lookups read the map directly.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TranslationData extends LanguageData implements Parcelable {
	public static final String TAG = "TranslationData";
	
	private HashMap<String, String> mTranslationsMap = new HashMap<String, String>();
	
	public static final Creator<TranslationData> CREATOR = new Creator<TranslationData>() {
		@Override
		public TranslationData createFromParcel(Parcel in) {
			return new TranslationData(in);
		}

		@Override
		public TranslationData[] newArray(int size) {
			return new TranslationData[size];
		}
	};
	
	public TranslationData() {
		super();
	}
	
	protected TranslationData(Parcel in) {
		super(in);
		
		// A count comes first, then that many key and value strings in pairs, as writeToParcel
		// writes them; a count of 0 leaves the map empty.
		int count = in.readInt();
		for (int n = 0; n < count; n++) {
			mTranslationsMap.put(in.readString(), in.readString());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeInt(mTranslationsMap.size());
		for (Map.Entry<String, String> translation : mTranslationsMap.entrySet()) {
			dest.writeString(translation.getKey());
			dest.writeString(translation.getValue());
		}
	}
	
	public void setTranslations(JSONObject translations) {
		// Existing keys win: if {"a": "x"} is already held, adding {"a": "y", "b": "z"} keeps "x"
		// for a and adds b. optString converts each value to a string and falls back to "".
		Iterator<?> keys = translations.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            String value = translations.optString(key, "");
            if (!mTranslationsMap.containsKey(key)) {
				mTranslationsMap.put(key, value);
            }
        } 
	}
	
	public void addTranslations(HashMap<String, String> translations) {
		// Later values replace earlier ones, unlike setTranslations.
		for (Map.Entry<String, String> translation : translations.entrySet()) {
			mTranslationsMap.put(translation.getKey(), translation.getValue());
		}
	}
	
	public HashMap<String, String> getTranslations() {
		return mTranslationsMap;
	}
	
	public boolean hasTranslation(String tag) {
		boolean retValue = false;
		if (mTranslationsMap.containsKey(tag)) {
			retValue = true;	
		}
		return retValue;
	}
	
	/**
	 * Returns null for an absent key; hasTranslation tells that case apart from a key stored with
	 * a null value.
	 */
	public String getTranslation(String tag) {
		return mTranslationsMap.get(tag);
	}
}
