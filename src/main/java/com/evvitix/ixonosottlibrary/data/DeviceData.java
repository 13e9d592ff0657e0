/*
 * Describes one coupled device or app installation: its ids, model and display name, whether it
 * may be uncoupled, and when it was added and last used. It parcels the seven fields in a fixed
 * order that the private reading constructor repeats, with the boolean written as a single byte.
 * DevicesData keeps two lists of these and reads and writes them through CREATOR.
 */
package com.evvitix.ixonosottlibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceData implements Parcelable {
    /** FW tag */
    public static final String TAG = DeviceData.class.getSimpleName();

    /** Unique id for app instance. */
    private String mAppInstallationId = "";

    /** Unique id for device. */
    private String mDeviceUuid = "";

    /** Name of model for the device e.g. "Digicom al 200" or "HTC One (M7)". */
    private String mDeviceModel = "";

    /** Name of device "My iPad", "Boxee Box Home" ... */
    private String mDeviceName = "";

    /** True if customer can uncouple device. */
    private boolean mCanBeUncoupled = false;

    /** When device was added. */
    private long mAddedTime = -1;

    /** When device last used. */
    private long mLastUsedTime = -1;

    public DeviceData() {
    }

    /**
     * Private, so instances come from a parcel only through CREATOR; the reads must match
     * writeToParcel one to one.
     */
    private DeviceData(Parcel in) {
        mAppInstallationId = in.readString();
        mDeviceUuid = in.readString();
        mDeviceModel = in.readString();
        mDeviceName = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        mCanBeUncoupled = in.readByte() != 0;
        mAddedTime = in.readLong();
        mLastUsedTime = in.readLong();
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppInstallationId);
        dest.writeString(mDeviceUuid);
        dest.writeString(mDeviceModel);
        dest.writeString(mDeviceName);
        // The flag travels as one byte, 1 for true and 0 for false; it sits between the name
        // string and the added time, so moving it needs the same move in the reading constructor.
        dest.writeByte((byte) (mCanBeUncoupled ? 1 : 0));
        // The two times stay -1 until set, and they are written as longs in the order added and
        // then last used.
        dest.writeLong(mAddedTime);
        dest.writeLong(mLastUsedTime);
    }

    public void setAppInstallationId(String appInstallationId) {
        this.mAppInstallationId = appInstallationId;
    }

    public String getAppInstallationId() {
        return mAppInstallationId;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.mDeviceUuid = deviceUuid;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setCanBeUncoupled(boolean canBeUncoupled) {
        this.mCanBeUncoupled = canBeUncoupled;
    }

    public boolean getCanBeUncoupled() {
        return mCanBeUncoupled;
    }

    public void setAddedTime(long addedTime) {
        this.mAddedTime = addedTime;
    }

    public long getAddedTime() {
        return mAddedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.mLastUsedTime = lastUsedTime;
    }

    public long getLastUsedTime() {
        return mLastUsedTime;
    }
}
