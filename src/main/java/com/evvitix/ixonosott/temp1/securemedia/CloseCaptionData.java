/*
 * Holds one closed-caption track choice and works out its display name once, when it is built. A
 * track id of TRACK_ID_OFF gives the translated "subtitles off" label, and any other id turns the
 * stored name into a locale name.
 */
package com.evvitix.ixonosott.temp1.securemedia;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.utils.LanguageUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class CloseCaptionData {
	public final static String TAG = CloseCaptionData.class.getSimpleName();
	public static final int TRACK_ID_OFF = -1;
	
	private int mId;
	private int mTrackId;
	private boolean mIsEnabled;
	private String mName;
	private String mLocalizedName;
	
	public CloseCaptionData(int id, int trackId, boolean isEnabled, String name) {
		mId = id;
		mTrackId = trackId;
		mIsEnabled = isEnabled;
		mName = name;
		// Must run after mTrackId and mName are assigned, because getLocalizedName reads both;
		// later changes to the language do not update the name.
		mLocalizedName = getLocalizedName();
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	/**
	 * Get track id. Value of -1 indicate "off"
	 */
	public int getTrackId() {
		return mTrackId;
	}
	
	public void setIsEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}
	
	public boolean getIsEnabled() {
		return mIsEnabled; 
	}
	
	/**
	 * Returns the localized name, not the raw name given to the constructor.
	 */
	public String getName() {
		return mLocalizedName;
	}
	
	private String getLocalizedName() {
		if (mTrackId == TRACK_ID_OFF) {
			return TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.captionview_text_subtitles_off);
		} else {
			return LanguageUtils.getLocaleName(mName);
		}
	}
}
