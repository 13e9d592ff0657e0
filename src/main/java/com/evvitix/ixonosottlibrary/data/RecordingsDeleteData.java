/*
 * Wraps a list of deletion records together with the GenericData base as a Parcelable. Two
 * instances are equal when their base data is equal and they hold equal records in the same order.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecordingsDeleteData extends GenericData implements Parcelable {
	public static final String TAG = "RecordingsDeleteData";
	
	private List<RecordingDeleteData> mRECsData;
	
	public static final Creator<RecordingsDeleteData> CREATOR = new Creator<RecordingsDeleteData>() {
		@Override
		public RecordingsDeleteData createFromParcel(Parcel in) {
			return new RecordingsDeleteData(in);
		}

		@Override
		public RecordingsDeleteData[] newArray(int size) {
			return new RecordingsDeleteData[size];
		}
	};

	public RecordingsDeleteData() {
		super();
		
		// Both constructors create the list, so it stays non-null until setRecordingsData replaces
		// it.
		mRECsData = new ArrayList<RecordingDeleteData>();
	}
	
	protected RecordingsDeleteData(Parcel in) {
		super(in);
		
		mRECsData = new ArrayList<RecordingDeleteData>();
		// super(in) reads the base fields before the list is read, which matches the order
		// writeToParcel uses.
		in.readTypedList(mRECsData, RecordingDeleteData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeTypedList(mRECsData);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RecordingsDeleteData) {
			RecordingsDeleteData data = (RecordingsDeleteData) obj;
			// Both the GenericData comparison and the list comparison must pass; because elements
			// are matched by index, [a, b] and [b, a] are unequal.
			return super.equals(obj) && (recordingsDataEquals(data.getRecordingsData()));
		}
		return false;
	}
	
	/**
	 * Sizes must match first. Each element is then compared with the entry in the other list at
	 * the same index.
	 */
	private boolean recordingsDataEquals(List<RecordingDeleteData> list) {
		if (list.size() != mRECsData.size()) {
			return false;
		}
		for (int i = 0; i < mRECsData.size(); i++) {
			if (!mRECsData.get(i).equals(list.get(i))) {
				return false;
			}
		}
		return true;
	}
	
	public void setRecordingsData(List<RecordingDeleteData> recsData) {
		mRECsData = recsData;
	}
	
	public List<RecordingDeleteData> getRecordingsData() {
		return mRECsData;
	}
}
