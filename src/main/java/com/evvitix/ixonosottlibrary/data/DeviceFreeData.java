/*
 * Carries the result of freeing a device: when the free was confirmed, plus the resulting device
 * lists, on top of the GenericData base. Parcelling writes the base part, then the time, then the
 * nested DevicesData, and the private reading constructor reads them in that same order.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceFreeData extends GenericData implements Parcelable {
    /** FW tag */
    public static final String TAG = DeviceFreeData.class.getSimpleName();

    /** When free was confirmed */
    private long mFreeConfirmedTime = -1;

    /** DevicesData FreeDevice data */
    private DevicesData mDevicesData;

    /**
     * super(in) consumes the base fields first; reordering these reads would misalign the time and
     * the nested object.
     */
    private DeviceFreeData(Parcel in) {
        super(in);
        mFreeConfirmedTime = in.readLong();
        mDevicesData = in.readParcelable(DevicesData.class.getClassLoader());
    }

    /**
     * Starts with an empty DevicesData, so getDevicesData returns an object before any data is
     * set.
     */
    public DeviceFreeData() {
        mDevicesData = new DevicesData();
    }

    public static final Creator<DeviceFreeData> CREATOR = new Creator<DeviceFreeData>() {
        @Override
        public DeviceFreeData createFromParcel(Parcel in) {
            return new DeviceFreeData(in);
        }

        @Override
        public DeviceFreeData[] newArray(int size) {
            return new DeviceFreeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mFreeConfirmedTime);
        // writeParcelable stores the class name with the object, and readParcelable resolves it
        // through DevicesData's class loader.
        dest.writeParcelable(mDevicesData, flags);
    }

    public void setFreeConfirmedTime(long freeConfirmedTime) {
        this.mFreeConfirmedTime = freeConfirmedTime;
    }

    public long getFreeConfirmedTime() {
        return mFreeConfirmedTime;
    }

    public void setDevicesData(DevicesData devicesData) {
        this.mDevicesData = devicesData;
    }

    public DevicesData getDevicesData() {
        return mDevicesData;
    }
}
