/*
 * Holds the UI text state: the chosen language code, the available UI languages, the active
 * translation set, and one translation set for each language offered at login. Lookups by code
 * scan the login list in order and compare against each entry's getAlpha3 value. The parcel layout
 * puts the GenericData part first, then these four fields in declaration order.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TranslationsData extends GenericData implements Parcelable {
	public static final String TAG = "TranslationsData";
	
	private String mChosenLanguage = "";
	private UiLanguagesData mUiLanguagesData = new UiLanguagesData();
	private TranslationData mTranslations = new TranslationData();
	private List<TranslationData> mLoginTranslations = new ArrayList<TranslationData>();
	
	public static final Creator<TranslationsData> CREATOR = new Creator<TranslationsData>() {
		@Override
		public TranslationsData createFromParcel(Parcel in) {
			return new TranslationsData(in);
		}

		@Override
		public TranslationsData[] newArray(int size) {
			return new TranslationsData[size];
		}
	};
	
	public TranslationsData() {
		super();
	}
	
	protected TranslationsData(Parcel in) {
		super(in);
		
		mChosenLanguage = in.readString();
		mUiLanguagesData = in.readParcelable(UiLanguagesData.class.getClassLoader());
		mTranslations = in.readParcelable(TranslationData.class.getClassLoader());
		// Fills the list created by the field initializer, which already exists when this line
		// runs.
		in.readTypedList(mLoginTranslations, TranslationData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(mChosenLanguage);
		dest.writeParcelable(mUiLanguagesData, flags);
		dest.writeParcelable(mTranslations, flags);
		dest.writeTypedList(mLoginTranslations);
	}
	
	public void setChosenLanguage(String alpha3Iso) {
		mChosenLanguage = alpha3Iso;
	}
	
	public String getChosenLanguage() {
		return mChosenLanguage;
	}
	
	/**
	 * Builds a new list on each call, in login-list order, so changing it does not touch this
	 * object.
	 */
	public ArrayList<String> getLoginLanguages() {
		ArrayList<String> list = new ArrayList<String>();
		for (TranslationData data : mLoginTranslations) {
			list.add(data.getAlpha3());
		}
		return list;
	}
	
	public void setUiLanguagesData(UiLanguagesData uiLanguagesData) {
		mUiLanguagesData = uiLanguagesData;
	}
	
	public UiLanguagesData getUiLanguagesData() {
		return mUiLanguagesData;
	}
	
	public void setLoginTranslations(List<TranslationData> loginTranslations) {
		mLoginTranslations = loginTranslations;
	}
	
	public List<TranslationData> getLoginTranslations() {
		return mLoginTranslations;
	}
	
	public void setTranslations(TranslationData translations) {
		mTranslations = translations;
	}
	
	public TranslationData getTranslations() {
		return mTranslations;
	}
	
	/**
	 * Returns the first login translation whose code equals mChosenLanguage, or null if none
	 * matches; it never looks at mTranslations.
	 */
	public TranslationData getChosenLoginTranslation() {
		TranslationData retValue = null;
		
		for (TranslationData translation : mLoginTranslations) {
			if (translation.getAlpha3().equals(mChosenLanguage)) {
				retValue = translation;
				break;
			}
		}

		return retValue;
	}
	
	/**
	 * Runs the same scan as getChosenLoginTranslation but with a given code; if codes repeat, the
	 * first match wins.
	 */
	public TranslationData getLoginTranslationByCode(String code) {
		TranslationData retValue = null;
		
		for (TranslationData translation : mLoginTranslations) {
			if (translation.getAlpha3().equals(code)) {
				retValue = translation;
				break;
			}
		}

		return retValue;
	}
	
	/**
	 * Checks only the login translations, not mUiLanguagesData, and returns true at the first
	 * entry whose code equals the argument.
	 */
	public boolean isSupportedLanguage(String language) {
		boolean retValue = false;
		
		for (TranslationData translation : mLoginTranslations) {
			if (translation.getAlpha3().equals(language)) {
				retValue = true;
				break;
			}
		}

		return retValue;
	}
}
