package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Assorted utilities in order to get different kind of device data.
 */
public class DeviceUtils {

    /**
     * Tag passed to LogUtils, whose methods all do nothing, so it only labels calls at the call
     * sites.
     */
    public static final String TAG = "DeviceUtils";

    /**
     * Gets operating system version.
     * 
     * @return Current version string, for example "4.4.2".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the product name that is visible to the user.
     * 
     * @return The device model, for example "SAMSUNG GT-I9300"
     */
    public static String getModel() {
        // The check is case-sensitive and runs before uppercasing. "Samsung" + "Samsung GT-I9300"
        // gives "SAMSUNG GT-I9300", but "samsung" + "Samsung GT-I9300" gives "SAMSUNG SAMSUNG
        // GT-I9300".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * Gets Android ID as a 64-bit number (as a hex string) that is randomly generated 
     * on the device's first boot and should remain constant for the lifetime of the device 
     * (The value may change if a factory reset is performed on the device).
     * This value is generated locally in the device
     * 
     * @param context Application context
     * @return The android id.
     */
    public static String getUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
