package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

/**
 * Assorted utilities in order to get different kind of data to display and scaling
 * between (d)ensity independent pixels.
 * <p>
 * dp / 160 = in / 1
 * dp = in * 160
 * dp = px / ( dpi / 160)
 * px = dp * (dpi / 160)
 * <p>
 * <pre>
 * float px = DisplayUtils.convertDpToPixel( context, paddingDpVal );
 * float dp = DisplayUtils.convertPixelsToDp( context, px );
 * </pre>
 * <p>
 * The best practice of developing for different densities is to use the density-independent pixel
 * (dp) unit when defining your UI in XML, and provide alternative bitmap drawables for different
 * densities (such as to keep an image's apparent size the same across different densities).<br>
 * The density-independent pixel is equivalent to one physical pixel on a 160 dpi screen, which is
 * the baseline density assumed by the system for a "medium" density screen. At runtime,
 * the system transparently handles any scaling of the dp units, if necessary, based on the actual
 * density of the screen in use. The conversion of dp units to screen pixels is simple:<br>
 * <p>
 * px = dp * (dpi / 160)
 * <p>
 * For example, on a 240 dpi screen, 1 dp equals 1.5 physical pixels. You should always use dp units
 * when defining your application's UI, in order to properly display your UI on screens of different
 * densities.
 */
public class DisplayUtils {

    public static final String TAG = "DisplayUtils";

    /**
     * Returns the information of the current display.
     * Measurements will be real physical (getRealWidth and getRealHeight),
     * rather than logical.
     * <p>
     * Returns the display object associated with the default display. The contents of
     * the Display such as real size, app size, or current rotation may change if, for
     * instance, the visibility of the screen decorations changes, or a virtual display
     * is reconfigured, or a display is connected to an external monitor.
     * However, the size of the physical display should never change after the real size
     * has been queried once.
     *
     * @param context The application context
     * @return The point with the real (physical) width and height of the display
     */
    public static Point getDisplayMetrics(Context context) {
        // Stays (0, 0) when no WindowManager is available, so callers cannot tell an unknown size
        // from a real one.
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // Real size includes system decorations such as status and navigation bars, unlike
            // widthPixels and heightPixels used below.
            windowManager.getDefaultDisplay().getRealSize(point);
        }
        return point;
    }

    /**
     * Returns the display width in DP.
     * Floating point value for the exact width value, in dp of the current
     * device display width.
     *
     * @param context The application context
     * @return parsed display value
     */
    public static float getDisplayWidthInDp(Context context) {
        // Uses the app's available width, not the real size. Example: 1080 px at density 3.0 gives
        // 360 dp.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.widthPixels) / displayMetrics.density;
    }

    /**
     * Returns the display width in px, *not* in dp.
     * The absolute width of the available display size in pixel units.
     *
     * @param context The application context
     * @return parsed display value
     */
    public static float getDisplayWidthInPx(Context context) {
        // Same width as getDisplayWidthInDp before dividing by density, returned as a float for
        // symmetry with it.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * Returns the display height in DP.
     * Floating point value for the exact height value, in dp of the current
     * device display height.
     *
     * @param context The application context
     * @return parsed display value
     */
    public static float getDisplayHeightInDp(Context context) {
        // Example: 1920 px at density 3.0 gives 640 dp. The height here can be smaller than
        // getDisplayMetrics() y, since that one counts decorations.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (displayMetrics.heightPixels) / displayMetrics.density;
    }

    /**
     * Returns the display height in px, *not* in dp.
     * The absolute height of the available display size in pixel units.
     *
     * @param context The application context
     * @return parsed display value
     */
    public static float getDisplayHeightInPx(Context context) {
        // Available height in pixels, matching the value getDisplayHeightInDp divides by density.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Converts a dp value to pixels.
     *
     * @param context The application context
     * @param dp      A value in dp (density independent pixels) unit.
     *                Which is to be converted to pixels.
     * @return float The pixel value for the dp value.
     */
    public static float convertDpToPixel(Context context, float dp) {
        // The 160f literal forces float division. With 160 an int, 240 / 160 would be 1 instead of
        // 1.5. Example: 10 dp at 240 dpi gives 15 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // px = dp * (dpi / 160)
        float px = dp * (displayMetrics.densityDpi / 160f);
        return px;
    }

    /**
     * Converts a pixel value to dp.
     *
     * @param context The application context
     * @param px      A value in px (screen pixel) unit.
     *                Which is to be converted to dp.
     * @return float A float value to represent the dp equivalent
     * to the pixel value
     */
    public static float convertPixelsToDp(Context context, float px) {
        // Inverse of convertDpToPixel: 15 px at 240 dpi gives 10 dp. Float division as above;
        // densityDpi is never zero on a real display.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // dp = px / ( dpi / 160)
        float dp = px / (displayMetrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Attempt to get the "real" size of the display.
     *
     * @param windowManager The window manager whose default display will be inspected.
     * @param point         Size of the display, including decorations like status bar and nav bar.
     * @return If the raw metrics were accessed successfully.
     */
    private static boolean getRawMetrics(WindowManager windowManager, Point point) {
        // Reads the raw size through reflection, so a Display without getRawWidth/getRawHeight
        // leads to NoSuchMethodException and a false return.
        try {
            point.x = (Integer) Display.class.getMethod("getRawWidth").invoke(
                    windowManager.getDefaultDisplay()
            );
            // If only this second call fails, point.x has already been overwritten while the
            // method still returns false.
            point.y = (Integer) Display.class.getMethod("getRawHeight").invoke(
                    windowManager.getDefaultDisplay()
            );
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            LogUtils.e(TAG, "Failed to get raw metrics: " + e);
            return false;
        }
        return true;
    }

    /**
     * Retrieve a new context for the disabled font scaling.
     * @param context Application context.
     * @return The context with the font scaling disabled.
     */
    public static Context disableFontScaling(Context context) {
        // The font scale is written into a copy of the configuration the resources return. The new
        // context is then built from it, so its text ignores the user's font size setting.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1.0f; //1.0 is the default scale (100%)
         return context.createConfigurationContext(configuration);
    }

    /**
     * Retrieve a new context for the disabled display scaling.
     * @param context Application context.
     * @return The context with the display scaling disabled.
     */
    public static Context disableDisplayScaling(Context context) {
        // disable display scaling by creating new configuration
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEVICE_STABLE is the device's own density, unaffected by the user's display size
        // setting.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // When the density already equals the stable value, the same context is returned
        // unchanged, not a new one.
        if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
