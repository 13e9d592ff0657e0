/*
 * Carries the recording results of one response across a Parcel: the recording just added or
 * updated, deletion records, total and per-part space figures, a page of recordings with a total
 * count, recording ids, recording profiles and tags. Every field starts as an empty object or
 * list, except the count, which starts at -1. The parcel constructor reads the exact sequence that
 * writeToParcel writes, after the GenericData part that the superclass handles, so the two methods
 * must always change together.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecordingsData extends GenericData implements Parcelable {
	public static final String TAG = "RecordingsData";
	
	private RecordingData mAddedRecordingData = new RecordingData();
	private RecordingData mUpdatedRecordingData = new RecordingData();
	
	private List<RecordingDeleteData> mDeletedRecordingsData = new ArrayList<RecordingDeleteData>();
	
	private RecordingSpaceData mRecordingTotalSpace = new RecordingSpaceData();
	private List<RecordingSpaceData> mRecordingSpaceBreakdown = new ArrayList<RecordingSpaceData>();
	
	/**
	 * Stays -1 until setTotalRecordingsCount or a parcel supplies a value, and it is not tied to
	 * how many items mRecordings holds.
	 */
	private int mTotalRecordingsCount = -1;
	private List<RecordingData> mRecordings = new ArrayList<RecordingData>();
	/**
	 * Declared as ArrayList rather than List because writeSerializable needs a Serializable value
	 * and the constructor casts readSerializable's result back to this type.
	 */
	private ArrayList<Integer> mRecordingIds = new ArrayList<Integer>();
	private List<RecordingProfileData> mRecordingProfiles = new ArrayList<RecordingProfileData>();
	private RecordingTagsData mRecordingTagsData = new RecordingTagsData();

    public static final Creator<RecordingsData> CREATOR = new Creator<RecordingsData>() {
		@Override
		public RecordingsData createFromParcel(Parcel in) {
			return new RecordingsData(in);
		}

		@Override
		public RecordingsData[] newArray(int size) {
			return new RecordingsData[size];
		}
	};

	public RecordingsData() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	protected RecordingsData(Parcel in) {
		// Must run first because super.writeToParcel writes the GenericData fields ahead of this
		// class's fields.
		super(in);
		this.mAddedRecordingData = in.readParcelable(RecordingData.class.getClassLoader());
		this.mUpdatedRecordingData = in.readParcelable(RecordingData.class.getClassLoader());
		// readTypedList fills an existing list; the field initializer has already created it,
		// since initializers run after super(in) and before this line.
		in.readTypedList(this.mDeletedRecordingsData, RecordingDeleteData.CREATOR);
		this.mRecordingTotalSpace = in.readParcelable(RecordingSpaceData.class.getClassLoader());
		in.readTypedList(this.mRecordingSpaceBreakdown, RecordingSpaceData.CREATOR);
		this.mTotalRecordingsCount = in.readInt();
		in.readTypedList(this.mRecordings, RecordingData.CREATOR);
		// The cast holds because writeToParcel writes this field with writeSerializable at the
		// same point in the sequence.
		this.mRecordingIds = (ArrayList<Integer>) in.readSerializable();
		in.readTypedList(this.mRecordingProfiles, RecordingProfileData.CREATOR);
		this.mRecordingTagsData = in.readParcelable(RecordingTagsData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the parcel constructor field for field: base fields, added and
		// updated recording, deletions, space total, space breakdown, count, recordings, ids,
		// profiles, tags.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.mAddedRecordingData, flags);
		dest.writeParcelable(this.mUpdatedRecordingData, flags);
		dest.writeTypedList(this.mDeletedRecordingsData);
		dest.writeParcelable(this.mRecordingTotalSpace, flags);
		dest.writeTypedList(this.mRecordingSpaceBreakdown);
		dest.writeInt(this.mTotalRecordingsCount);
		dest.writeTypedList(this.mRecordings);
		dest.writeSerializable(this.mRecordingIds);
		dest.writeTypedList(this.mRecordingProfiles);
		dest.writeParcelable(this.mRecordingTagsData, flags);
	}
	
	public void setAddedRecordingData(RecordingData recordingData) {
		mAddedRecordingData = recordingData;
	}
	
	public RecordingData getAddedRecordingData() {
		return mAddedRecordingData;
	}
	
	public void setUpdatedRecordingData(RecordingData recordingData) {
		mUpdatedRecordingData = recordingData;
	}
	
	public RecordingData getUpdatedRecordingData() {
		return mUpdatedRecordingData;
	}
	
	public void setDeletedRecordingsData(List<RecordingDeleteData> recordingsDeleteData) {
		mDeletedRecordingsData = recordingsDeleteData;
	}
	
	public List<RecordingDeleteData> getDeletedRecordingsData() {
		return mDeletedRecordingsData;
	}
	
	public void setRecordingTotalSpace(RecordingSpaceData totalSpaceData) {
		mRecordingTotalSpace = totalSpaceData;
	}
	
	public RecordingSpaceData getRecordingTotalSpace() {
		return mRecordingTotalSpace;
	}
	
	public void setRecordingSpaceBreakdown(List<RecordingSpaceData> recSpaceDatas) {
		mRecordingSpaceBreakdown = recSpaceDatas;
	}
	
	public List<RecordingSpaceData> getRecordingSpaceBreakdown() {
		return mRecordingSpaceBreakdown;
	}
	
	public void setTotalRecordingsCount(int count) {
		mTotalRecordingsCount = count;
	}
	
	public int getTotalRecordingsCount() {
		return mTotalRecordingsCount;
	}
	
	public void setRecordings(List<RecordingData> recordings) {
		mRecordings = recordings;
	}
	
	public List<RecordingData> getRecordings() {
		return mRecordings;
	}
	
	/**
	 * Appends to the ids already held instead of replacing them, so calls with [1, 2] and then [3]
	 * leave [1, 2, 3]; an empty array changes nothing.
	 */
	public void setRecordingIds(int[] recordingIds) {
		for (int recordingId : recordingIds) {
			Integer id = Integer.valueOf(recordingId);
			mRecordingIds.add(id);
		}
	}
	
	/**
	 * Returns the held list itself, so a caller's edits change this object and what it later
	 * writes to a parcel.
	 */
	public List<Integer> getRecordingIds() {
		return mRecordingIds;
	}
	
	public void setRecordingProfiles(List<RecordingProfileData> recordingProfiles) {
		mRecordingProfiles = recordingProfiles;
	}
	
	public List<RecordingProfileData> getRecordingProfiles() {
		return mRecordingProfiles;
	}
	
	public void setRecordingTags(RecordingTagsData recordingTags) {
		mRecordingTagsData = recordingTags;
	}
	
	public RecordingTagsData getRecordingTags() {
		return mRecordingTagsData;
	}
}
