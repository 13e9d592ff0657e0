/*
 * Holds review and score details for one title and carries them through a Parcel: an id, a link, a
 * title, a synopsis, critics and audience figures, and one more external id. Numeric fields start
 * at -1 and strings start empty, and equals compares all ten fields. Reading and writing use one
 * fixed order, so a new field must go into both methods at the same position.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RottenTomatoesData implements Parcelable {
	public static final String TAG = "RottenTomatoesData";
	
	/**
	 * Every int starts at -1 and every string at "", so two objects built with the no-arg
	 * constructor are equal.
	 */
	private int mId = -1;
	private String mUrl = "";
	private String mTitle = "";
	private String mSynopsis = "";
	private int mCriticsScore = -1;
	private int mCriticsRating = -1;
	private int mCriticsConsensus = -1;
	private int mAudienceScore = -1;
	private int mAudienceRating = -1;
	private int mImdbId = -1;
	
	public static final Creator<RottenTomatoesData> CREATOR = new Creator<RottenTomatoesData>() {
		@Override
		public RottenTomatoesData createFromParcel(Parcel in) {
			return new RottenTomatoesData(in);
		}

		@Override
		public RottenTomatoesData[] newArray(int size) {
			return new RottenTomatoesData[size];
		}
	};
	
	public RottenTomatoesData() {
		super();
	}
	
	protected RottenTomatoesData(Parcel in) {
		// Reads id, then the three strings, then the six ints, in the order writeToParcel wrote
		// them; swapping two ints would not fail, but it would put each value in the other's
		// field.
		mId = in.readInt();
		mUrl = in.readString();
		mTitle = in.readString();
		mSynopsis = in.readString();
		mCriticsScore = in.readInt();
		mCriticsRating = in.readInt();
		mCriticsConsensus = in.readInt();
		mAudienceScore = in.readInt();
		mAudienceRating = in.readInt();
		mImdbId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mUrl);
		dest.writeString(mTitle);
		dest.writeString(mSynopsis);
		dest.writeInt(mCriticsScore);
		dest.writeInt(mCriticsRating);
		dest.writeInt(mCriticsConsensus);
		dest.writeInt(mAudienceScore);
		dest.writeInt(mAudienceRating);
		dest.writeInt(mImdbId);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RottenTomatoesData) {
			RottenTomatoesData data = (RottenTomatoesData) obj;
			// All ten fields must match; strings compare by content, so separate String instances
			// with the same text count as equal.
			return (data.getId() == mId) &&
				   (data.getUrl().equals(mUrl)) &&
				   (data.getTitle().equals(mTitle)) &&
				   (data.getSynopsis().equals(mSynopsis)) &&
				   (data.getCriticsScore() == mCriticsScore) &&
				   (data.getCriticsRating() == mCriticsRating) &&
				   (data.getCriticsConsensus() == mCriticsConsensus) &&
				   (data.getAudienceScore() == mAudienceScore) &&
				   (data.getAudienceRating() == mAudienceRating) &&
				   (data.getImdbId() == mImdbId);
		}
		return false;
	}

	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setSynopsis(String synopsis) {
		mSynopsis = synopsis;
	}
	
	public String getSynopsis() {
		return mSynopsis;
	}
	
	public void setCriticsScore(int criticsScore) {
		mCriticsScore = criticsScore;
	}
	
	public int getCriticsScore() {
		return mCriticsScore;
	}
	
	public void setCriticsRating(int criticsRating) {
		mCriticsRating = criticsRating;
	}
	
	public int getCriticsRating() {
		return mCriticsRating;
	}
	
	public void setCriticsConsensus(int criticsConsensus) {
		mCriticsConsensus = criticsConsensus;
	}
	
	public int getCriticsConsensus() {
		return mCriticsConsensus;
	}
	
	public void setAudienceScore(int audienceScore) {
		mAudienceScore = audienceScore;
	}
	
	public int getAudienceScore() {
		return mAudienceScore;
	}
	
	public void setAudienceRating(int audienceRating) {
		mAudienceRating = audienceRating;
	}
	
	public int getAudienceRating() {
		return mAudienceRating;
	}
	
	public void setImdbId(int imdbId) {
		mImdbId = imdbId;
	}
	
	public int getImdbId() {
		return mImdbId;
	}
}
