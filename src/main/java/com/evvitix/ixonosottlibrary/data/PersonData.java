/*
 * Holds a person's name and passes it through an Android Parcel as a single string.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonData implements Parcelable {
	// for Logging
	@SuppressWarnings("unused")
	public static final String TAG = PersonData.class.getSimpleName();

	private String mName = "";

	public PersonData() {
	}

	/**
	 * Two instances are equal when their names match, and nothing else is compared. The comparison
	 * is case-sensitive, so "Ann" and "ann" differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PersonData) {
			PersonData personData = (PersonData) o;
			if (personData.getName().equals(mName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads back the one string that writeToParcel writes.
	 */
	private PersonData(Parcel p) {
		mName = p.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName);
	}

	public final static Parcelable.Creator<PersonData> CREATOR = new Parcelable.Creator<PersonData>() {
		public PersonData createFromParcel(Parcel p) {
			return new PersonData(p);
		}

		public PersonData[] newArray(int size) {
			return new PersonData[size];
		}
	};

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
