/*
 * Carries the result of swapping a device: when the swap was confirmed, plus the resulting device
 * lists, on top of the GenericData base. The base part, then the time, then the nested DevicesData
 * are parcelled in that order, and the private reading constructor must follow it.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSwapData extends GenericData implements Parcelable {
    /** FW tag */
    public static final String TAG = DeviceSwapData.class.getSimpleName();

    /** When swap was confirmed */
    private long mSwapConfirmedTime = -1;

    /** DevicesData swapdevice data */
    private DevicesData mDevicesData;

    /**
     * super(in) consumes the base fields before the time is read; changing this order would shift
     * every later value.
     */
    private DeviceSwapData(Parcel in) {
        super(in);
        mSwapConfirmedTime = in.readLong();
        mDevicesData = in.readParcelable(DevicesData.class.getClassLoader());
    }

    /**
     * Starts with an empty DevicesData, so a new instance never hands out null from
     * getDevicesData.
     */
    public DeviceSwapData() {
        mDevicesData = new DevicesData();
    }

    public static final Creator<DeviceSwapData> CREATOR = new Creator<DeviceSwapData>() {
        @Override
        public DeviceSwapData createFromParcel(Parcel in) {
            return new DeviceSwapData(in);
        }

        @Override
        public DeviceSwapData[] newArray(int size) {
            return new DeviceSwapData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mSwapConfirmedTime);
        // The nested object is written with its class name, which readParcelable needs along with
        // DevicesData's class loader.
        dest.writeParcelable(mDevicesData, flags);
    }

    public void setSwapConfirmedTime(long swapConfirmedTime) {
        this.mSwapConfirmedTime = swapConfirmedTime;
    }

    public long getSwapConfirmedTime() {
        return mSwapConfirmedTime;
    }

    public void setDevicesData(DevicesData devicesData) {
        this.mDevicesData = devicesData;
    }

    public DevicesData getDevicesData() {
        return mDevicesData;
    }
}
