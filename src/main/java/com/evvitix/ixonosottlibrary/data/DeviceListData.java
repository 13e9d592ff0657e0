/*
 * Pairs the GenericData base with one DevicesData that holds the device lists. The base fields are
 * parcelled first and the nested object after them, and reading follows the same order.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceListData extends GenericData implements Parcelable {
    /** FW tag */
    public static final String TAG = DeviceListData.class.getSimpleName();

    /** DevicesData DevicesData */
    private DevicesData mDevicesData;

    /**
     * Private, so it is reached only through CREATOR; readParcelable returns null if a null
     * DevicesData was written.
     */
    private DeviceListData(Parcel in) {
        super(in);
        mDevicesData = in.readParcelable(DevicesData.class.getClassLoader());
    }

    /**
     * A fresh instance holds an empty DevicesData rather than null.
     */
    public DeviceListData() {
        mDevicesData = new DevicesData();
    }

    public static final Creator<DeviceListData> CREATOR = new Creator<DeviceListData>() {
        @Override
        public DeviceListData createFromParcel(Parcel in) {
            return new DeviceListData(in);
        }

        @Override
        public DeviceListData[] newArray(int size) {
            return new DeviceListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mDevicesData, flags);
    }

    public void setDevicesData(DevicesData devicesData) {
        this.mDevicesData = devicesData;
    }

    public DevicesData getDevicesData() {
        return mDevicesData;
    }
}
