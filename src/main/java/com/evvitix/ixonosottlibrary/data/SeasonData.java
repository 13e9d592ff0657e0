/*
 * Groups the episodes of one season, each held as a VodData, under a season number and carries
 * them through a Parcel. updateEpisodeData swaps a newer copy of an episode into the list in
 * place.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SeasonData implements Parcelable {
	public static final String TAG = "SeasonData";
	
	private int mSeason = -1;
	private List<VodData> mEpisodesData = new ArrayList<VodData>();
	
	public static final Creator<SeasonData> CREATOR = new Creator<SeasonData>() {

		@Override
		public SeasonData createFromParcel(Parcel source) {
			return new SeasonData(source);
	    }
	    @Override
	    public SeasonData[] newArray(int size) {
	        return new SeasonData[size];
	    }
	};

    public SeasonData() {
		super();
	}
    
    protected SeasonData(Parcel in) {
    	this.mSeason = in.readInt();
    	// Fills the list created by the field initializer, which already exists when the
    	// constructor body runs.
    	in.readTypedList(this.mEpisodesData, VodData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mSeason);
	    dest.writeTypedList(mEpisodesData);
	}
	
	public void setSeason(int seasonNumber) {
		mSeason = seasonNumber;
	}
	
	public int getSeason() {
		return mSeason;
	}
	
	public void setEpisodeData(List<VodData> episodeData) {
		mEpisodesData = episodeData;
	}
	
	public List<VodData> getEpisodeData() {
		return mEpisodesData;
	}
	
	public boolean updateEpisodeData(VodData episodeData) {
	  	boolean retValue = false;
	  	
	  	// Replaces the first entry with a matching id at the same index, so list order and size
	  	// stay the same. Example: ids [4, 7, 9] and an episode with id 7 replace the second entry
	  	// and return true. With no match the list is untouched and the method returns false.
	  	for (int idx = 0; idx <mEpisodesData.size(); idx++) {
	  		if (episodeData.getId() == mEpisodesData.get(idx).getId()) {
	  			mEpisodesData.remove(idx);
	  			mEpisodesData.add(idx, episodeData);
				retValue = true;
				break;
	  		}
	  	}
	  	return retValue;
	}	
}
