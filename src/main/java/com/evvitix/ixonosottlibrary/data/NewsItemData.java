/*
 * Holds one news entry (id, title, intro, body, published time and read time) and copies it
 * through an Android Parcel. The parcel constructor reads the six values in the same order that
 * writeToParcel writes them, so adding a field means changing both methods.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsItemData implements Parcelable {
	// for Logging
	@SuppressWarnings("unused")
	public static final String TAG = NewsItemData.class.getSimpleName();

	/**
	 * -1 marks a value that was never set; mPublished and mReadStamp follow the same convention.
	 */
	private int mId = -1;
	private String mTitle = "";
	private String mIntro = "";
	private String mBody = "";
	private long mPublished = -1;
	private long mReadStamp = -1;

	public NewsItemData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This type has no GenericData part, so the parcel starts directly with the id.
	 */
	private NewsItemData(Parcel p) {
		mId = p.readInt();
		mTitle = p.readString();
		mIntro = p.readString();
		mBody = p.readString();
		mPublished = p.readLong();
		mReadStamp = p.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mId);
		out.writeString(mTitle);
		out.writeString(mIntro);
		out.writeString(mBody);
		out.writeLong(mPublished);
		out.writeLong(mReadStamp);
	}

	public final static Parcelable.Creator<NewsItemData> CREATOR = new Parcelable.Creator<NewsItemData>() {
		public NewsItemData createFromParcel(Parcel p) {
			return new NewsItemData(p);
		}

		public NewsItemData[] newArray(int size) {
			return new NewsItemData[size];
		}
	};

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIntro(String intro) {
		mIntro = intro;
	}

	public String getIntro() {
		return mIntro;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getBody() {
		return mBody;
	}

	public void setPublished(long published) {
		mPublished = published;
	}

	public long getPublished() {
		return mPublished;
	}

	public void setReadStamp(long readStamp) {
		mReadStamp = readStamp;
	}

	public long getReadStamp() {
		return mReadStamp;
	}

	/**
	 * An item counts as read once any read stamp other than -1 is stored; setReadStamp(-1) makes
	 * it unread again.
	 */
	public boolean isRead() {
		return (mReadStamp != -1);
	}
}
