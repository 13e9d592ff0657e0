/*
 * Holds a purchase's expiration time and the assets it covers, and moves them through an Android
 * Parcel. The parcel form consists only of the expiration followed by the typed asset list,
 * written and read in that order.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PurchaseData extends GenericData implements Parcelable {
	// for Logging
	@SuppressWarnings("unused")
	public static final String TAG = PurchaseData.class.getSimpleName();

	/**
	 * -1 when no expiration has been set.
	 */
	private long mExpiration = -1;
	private List<AssetData> mAssetsData = new ArrayList<AssetData>();

	public PurchaseData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private PurchaseData(Parcel p) {
		mExpiration = p.readLong();
		// Fills the list created by the field initializer; AssetData.CREATOR rebuilds each
		// element.
		p.readTypedList(mAssetsData, AssetData.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mExpiration);
		out.writeTypedList(mAssetsData);
	}

	public final static Parcelable.Creator<PurchaseData> CREATOR = new Parcelable.Creator<PurchaseData>() {
		public PurchaseData createFromParcel(Parcel p) {
			return new PurchaseData(p);
		}

		public PurchaseData[] newArray(int size) {
			return new PurchaseData[size];
		}
	};

	public void setExpiration(long expiration) {
		mExpiration = expiration;
	}

	public long getExpiration() {
		return mExpiration;
	}

	/**
	 * Keeps the given list itself, so later changes the caller makes to that list show up here.
	 */
	public void setAssetsData(List<AssetData> assetsData) {
		mAssetsData = assetsData;
	}

	public List<AssetData> getAssetsData() {
		return mAssetsData;
	}
}
