/*
 * Describes one playable stream and carries it through a Parcel: its id, bitrate strings, URL, DRM
 * system name, and a flag saying whether recording is allowed.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StreamData implements Parcelable {
	public static final String TAG = "StreamData";
	
	private int mId = -1;
	private List<String> mBitrates = new ArrayList<String>();
	private String mStreamUrl = "";
	private String mDRMSystem = "";

	private boolean mRecordableAllowed=false;
	
	public static final Creator<StreamData> CREATOR = new Creator<StreamData>() {
		@Override
		public StreamData createFromParcel(Parcel in) {
			return new StreamData(in);
		}

		@Override
		public StreamData[] newArray(int size) {
			return new StreamData[size];
		}
	};
	
	public StreamData() {
		super();
	}
	
	protected StreamData(Parcel in) {
		mId = in.readInt();
		// readStringList fills the list created by the field initializer, which exists before the
		// constructor body runs.
		in.readStringList(mBitrates);
		mStreamUrl = in.readString();
		mDRMSystem = in.readString(); 

		// The flag travels as a boolean array; this array must have length 1 to match the one
		// writeToParcel writes, because readBooleanArray needs the lengths to agree.
		boolean[] data = new boolean[1];
 		in.readBooleanArray(data);
 		mRecordableAllowed = data[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeStringList(mBitrates);
		dest.writeString(mStreamUrl);
		dest.writeString(mDRMSystem);
		
		// Written last, so the parcel constructor must read it last.
		dest.writeBooleanArray(new boolean[]{mRecordableAllowed});
	}
	
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	public void setBitrates(List<String> bitrates) {
		mBitrates = bitrates;
	}
	
	public List<String> getBitrates() {
		return mBitrates;
	}

	public void setStreamUrl(String url) {
		mStreamUrl = url;
	}
	
	public String getStreamUrl() {
		return mStreamUrl;
	}
	
	public void setDRMSystem(String drm) {
		mDRMSystem = drm;
	}
	
	public String getDRMSystem() {
		return mDRMSystem;
	}
	 
	public void setRecordableAllowed(boolean rec){
		mRecordableAllowed=rec;
	}
	public boolean isRecordableAllowed(){
		return mRecordableAllowed;
	}

}
