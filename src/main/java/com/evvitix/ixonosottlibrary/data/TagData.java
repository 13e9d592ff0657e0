/*
 * Holds one tag's text and a flag saying whether the tag is editable. Both values travel through a
 * Parcel, and two tags are equal when the text and the flag both match.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TagData implements Parcelable {
	public static final String TAG = "TagData";
	
	private String mTag = "";
	private boolean mEditable; 
	
	public static final Creator<TagData> CREATOR = new Creator<TagData>() {
		@Override
		public TagData createFromParcel(Parcel in) {
			return new TagData(in);
		}

		@Override
		public TagData[] newArray(int size) {
			return new TagData[size];
		}
	};
	
	public TagData() {
		super();
	}
	
	protected TagData(Parcel in) {
		mTag = in.readString();
		// The flag follows the string as a one-element boolean array, so the array read here has
		// length 1 to match.
		boolean[] data = new boolean[1];
		in.readBooleanArray(data);
		mEditable = data[0];	
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTag);
		dest.writeBooleanArray(new boolean[] { mEditable});
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TagData) {
			TagData data = (TagData) obj;
			// Text compares by content, so tag "x" marked editable and tag "x" not editable are
			// unequal.
			return (data.getTag().equals(mTag)) && (data.isEditable() == mEditable);
		}
		return false;
	}
	
	public void setTag(String tag) {
		mTag = tag;
	}
	
	public String getTag() {
		return mTag;
	}
	
	public void setEditable(boolean editable) {
		mEditable = editable;
	}
	
	public boolean isEditable() {
		return mEditable;
	}
}
