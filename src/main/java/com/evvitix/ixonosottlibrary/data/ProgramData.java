/*
 * Describes one scheduled program: its text, start and end times, access flags, recording and
 * time-shift windows, and images. It uses the current time to decide whether the program is
 * running, over, recordable or in its catch-up window. getViewType combines the stored view type
 * with isOnGoing, turning DEFAULT into CURRENT and DEFAULT_SHORT into CURRENT_SHORT while the
 * program runs. The parcel form and equals cover the schedule data but not the layout values (view
 * type, width and cut-off times).
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramData implements Parcelable {
	// for Logging
	@SuppressWarnings("unused")
	public static final String TAG = ProgramData.class.getSimpleName();

	private String mName = "";
	private String mDescription = "";
	/**
	 * Times default to -1 when unset. They are compared against TimeUtil.getCurrentUnixTime, so
	 * they must use its unit.
	 */
	private long mStartTime = -1;
	private long mEndTime = -1;
	private boolean mPinProtected = false;
	private boolean mAdult = false;
	private int mRatingAge = -1;
	private long mRecordableFrom = -1;
	private long mRecordableTo = -1;
	private long mTimeShiftFrom = -1;
	private long mTimeShiftTo = -1;
	private List<ImagesData> mImagesList = new ArrayList<ImagesData>();
	/**
	 * One of DEFAULT, DEFAULT_SHORT, CURRENT, CURRENT_SHORT or GAP, or -1 when unset; this value
	 * is not written to the parcel.
	 */
	private int mViewType = -1;
	private long mStartCutOffTime = -1;
	private long mEndCutOffTime = -1;

	/**
	 * Set by callers and kept only in memory; it is neither parcelled nor compared.
	 */
	private int mViewWidthInPx;

	public static final int DEFAULT = 0;
	public static final int DEFAULT_SHORT = 1;
	public static final int CURRENT = 2;
	public static final int CURRENT_SHORT = 3;
	public static final int GAP = 4;

	public ProgramData() {
	}

	/**
	 * Compares every parcelled field, including the images in order. View type, view width and
	 * cut-off times are ignored, so two programs laid out differently still compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProgramData) {
			ProgramData programData = (ProgramData) o;
			if (programData.getName().equals(mName)
					&& programData.getDescription().equals(mDescription)
					&& programData.getStartTime() == mStartTime
					&& programData.getEndTime() == mEndTime
					&& programData.isPinProtected() == mPinProtected
					&& programData.isAdult() == mAdult
					&& programData.getRatingAge() == mRatingAge
					&& programData.getRecordableFrom() == mRecordableFrom
					&& programData.getRecordableTo() == mRecordableTo
					&& programData.getTimeShiftFrom() == mTimeShiftFrom
					&& programData.getTimeShiftTo() == mTimeShiftTo
					&& imagesDataEquals(programData.getImagesList())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The check is order-sensitive. Each element is compared with the one at the same index in
	 * the other list.
	 */
	private boolean imagesDataEquals(List<ImagesData> imagesDataList) {
		if (imagesDataList.size() != mImagesList.size()) {
			return false;
		}

		for (int i = 0; i < mImagesList.size(); i++) {
			if (!mImagesList.get(i).equals(imagesDataList.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected ProgramData(Parcel p) {
		mName = p.readString();
		mDescription = p.readString();
		mStartTime = p.readLong();
		mEndTime = p.readLong();
		// writeToParcel packs both flags into a two-element array, so the array read here must
		// also have length 2 and keep the order pin-protected, then adult.
		boolean[] booleans = new boolean[2];
		p.readBooleanArray(booleans);
		mPinProtected = booleans[0];
		mAdult = booleans[1];
		mRatingAge = p.readInt();
		mRecordableFrom = p.readLong();
		mRecordableTo = p.readLong();
		mTimeShiftFrom = p.readLong();
		mTimeShiftTo = p.readLong();
		// Fills the list created by the field initializer, rebuilding each element with
		// ImagesData.CREATOR.
		p.readTypedList(mImagesList, ImagesData.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName);
		out.writeString(mDescription);
		out.writeLong(mStartTime);
		out.writeLong(mEndTime);
		out.writeBooleanArray(new boolean[] { mPinProtected, mAdult });
		out.writeInt(mRatingAge);
		out.writeLong(mRecordableFrom);
		out.writeLong(mRecordableTo);
		out.writeLong(mTimeShiftFrom);
		out.writeLong(mTimeShiftTo);
		out.writeTypedList(mImagesList);
	}

	public static final Parcelable.Creator<ProgramData> CREATOR = new Parcelable.Creator<ProgramData>() {

		@Override
		public ProgramData createFromParcel(Parcel source) {
			return new ProgramData(source);
		}

		@Override
		public ProgramData[] newArray(int size) {
			return new ProgramData[size];
		}

	};

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setPinProtected(boolean pinProtected) {
		mPinProtected = pinProtected;
	}

	public boolean isPinProtected() {
		return mPinProtected;
	}

	public void setAdult(boolean adult) {
		mAdult = adult;
	}

	public boolean isAdult() {
		return mAdult;
	}

	public void setRecordableFrom(long recordableFrom) {
		mRecordableFrom = recordableFrom;
	}

	public long getRecordableFrom() {
		return mRecordableFrom;
	}

	public void setRecordableTo(long recordableTo) {
		mRecordableTo = recordableTo;
	}

	public long getRecordableTo() {
		return mRecordableTo;
	}

	public void setTimeShiftFrom(long timeShiftFrom) {
		mTimeShiftFrom = timeShiftFrom;
	}

	public long getTimeShiftFrom() {
		return mTimeShiftFrom;
	}

	public void setTimeShiftTo(long timeShiftTo) {
		mTimeShiftTo = timeShiftTo;
	}

	public long getTimeShiftTo() {
		return mTimeShiftTo;
	}

	/**
	 * Only checks that both time-shift bounds were set; it does not look at the current time.
	 */
	public boolean getCanTimeShift() {
		return (mTimeShiftFrom != -1 && mTimeShiftTo != -1);
	}

	/**
	 * Inclusive window: with from 100 and to 200, now 100 and now 200 both return true, while now
	 * 201 returns false.
	 */
	public boolean getCanCatchUp() {
		long now = TimeUtil.getCurrentUnixTime();
		return (now >= mTimeShiftFrom && now <= mTimeShiftTo);
	}

	/**
	 * Applies the same inclusive test as getCanCatchUp to the recording window.
	 */
	public boolean getCanRecord() {
		long now = TimeUtil.getCurrentUnixTime();
		return (now >= mRecordableFrom && now <= mRecordableTo);
	}

	/**
	 * Half-open interval: with start 100 and end 200, now 199 is ongoing but now 200 is not. This
	 * matches isPast, which becomes true at 200.
	 */
	public boolean isOnGoing() {
		long now = TimeUtil.getCurrentUnixTime();
		return (now >= mStartTime && now < mEndTime);
	}

	public void setRatingAge(int ratingAge) {
		mRatingAge = ratingAge;
	}

	public int getRatingAge() {
		return mRatingAge;
	}

	public void setImagesList(List<ImagesData> imagesList) {
		mImagesList = imagesList;
	}

	public List<ImagesData> getImagesList() {
		return mImagesList;
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}

	/**
	 * Returns the stored type without the ongoing adjustment that getViewType applies.
	 */
	public int getInitialViewType() {
		return mViewType;
	}

	/**
	 * A DEFAULT program whose start has passed and whose end has not reports CURRENT, and reports
	 * DEFAULT again once it ends. GAP, the CURRENT types and -1 pass through unchanged.
	 */
	public int getViewType() {
		if (isOnGoing()) {
			switch (mViewType) {
			case DEFAULT:
				return CURRENT;
			case DEFAULT_SHORT:
				return CURRENT_SHORT;
			default:
				return mViewType;
			}
		}
		return mViewType;
	}

	public void setViewWidthInPx(int viewWidth) {
		mViewWidthInPx = viewWidth;
	}

	public int getViewWidthInPx() {
		return mViewWidthInPx;
	}

	public void setStartCutOffTime(long startCutOffTime) {
		mStartCutOffTime = startCutOffTime;
	}

	public long getStartCutOffTime() {
		return mStartCutOffTime;
	}

	public void setEndCutOffTime(long endCutOffTime) {
		mEndCutOffTime = endCutOffTime;
	}

	public long getEndCutOffTime() {
		return mEndCutOffTime;
	}

	public boolean isPast() {
		return (TimeUtil.getCurrentUnixTime() >= mEndTime);
	}

	/**
	 * End minus start, e.g. 4600 - 1000 = 3600. If either time is still -1, the result is not a
	 * real length.
	 */
	public long getDuration() {
		return (mEndTime - mStartTime);
	}

	/**
	 * Gaps and programs without a view type are invalid; every other type, including CURRENT, is
	 * valid.
	 */
	public boolean isValid() {
		return !(mViewType == -1 || mViewType == GAP);
	}
}
