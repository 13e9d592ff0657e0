/*
 * Holds a news listing (total and unread counts, the news ids and the item records) and moves it
 * through an Android Parcel. The parcel constructor reads fields in the same order that
 * writeToParcel writes them. The GenericData part comes first in both, so any change must be made
 * to both methods together.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsData extends GenericData implements Parcelable {
	// for Logging
	@SuppressWarnings("unused")
	public static final String TAG = NewsData.class.getSimpleName();

	/**
	 * -1 means the count has not been set; mUnreadCount uses the same convention.
	 */
	private int mTotalCount = -1;
	private int mUnreadCount = -1;
	private ArrayList<Integer> mNewsIds = new ArrayList<Integer>();
	private List<NewsItemData> mNewsItemData = new ArrayList<NewsItemData>();

	public NewsData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private NewsData(Parcel p) {
		super(p);

		mTotalCount = p.readInt();
		mUnreadCount = p.readInt();
		// The ids travel as one serialized ArrayList, so this cast matches the type written in
		// writeToParcel.
		mNewsIds = (ArrayList<Integer>) p.readSerializable();
		// Fills the list created by the field initializer instead of replacing it.
		p.readTypedList(mNewsItemData, NewsItemData.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		out.writeInt(mTotalCount);
		out.writeInt(mUnreadCount);
		out.writeSerializable(mNewsIds);
		out.writeTypedList(mNewsItemData);
	}

	public final static Parcelable.Creator<NewsData> CREATOR = new Parcelable.Creator<NewsData>() {
		public NewsData createFromParcel(Parcel p) {
			return new NewsData(p);
		}

		public NewsData[] newArray(int size) {
			return new NewsData[size];
		}
	};

	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public void setUnreadCount(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	/**
	 * Appends to the ids already held rather than replacing them: calling with [1, 2] and then
	 * with [3] leaves [1, 2, 3].
	 */
	public void setNewsIds(List<Integer> ids) {
		for (Integer id : ids) {
			Collections.addAll(mNewsIds, id);
		}
	}

	public List<Integer> getNewsIds() {
		return mNewsIds;
	}

	public void setNewsItemData(List<NewsItemData> newsItemData) {
		mNewsItemData = newsItemData;
	}

	public List<NewsItemData> getNewsItemData() {
		return mNewsItemData;
	}

}
