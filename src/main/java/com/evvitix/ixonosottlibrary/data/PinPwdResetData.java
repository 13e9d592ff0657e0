/*
 * Carries a reset token string on top of the GenericData fields and moves both through an Android
 * Parcel.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PinPwdResetData extends GenericData implements Parcelable {

	// for Logging
	@SuppressWarnings("unused")
	public static final String TAG = PinPwdResetData.class.getSimpleName();

	private String mDebugResetToken = "";

	public PinPwdResetData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The GenericData part is read first because writeToParcel writes it first; swapping the order
	 * would read the token from the wrong position.
	 */
	private PinPwdResetData(Parcel p) {
		super(p);
		mDebugResetToken = p.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(mDebugResetToken);
	}

	public final static Parcelable.Creator<PinPwdResetData> CREATOR = new Parcelable.Creator<PinPwdResetData>() {
		public PinPwdResetData createFromParcel(Parcel p) {
			return new PinPwdResetData(p);
		}

		public PinPwdResetData[] newArray(int size) {
			return new PinPwdResetData[size];
		}
	};

	public void setDebugResetToken(String resetToken) {
		mDebugResetToken = resetToken;
	}

	public String getDebugResetToken() {
		return mDebugResetToken;
	}
}
