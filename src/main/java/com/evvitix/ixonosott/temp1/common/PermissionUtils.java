package com.evvitix.ixonosott.temp1.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that keeps, for each permission in PERMISSIONS_MAP, a cached grant result
 * and the string resource shown while that permission is missing.
 */
public class PermissionUtils {

    public final static String TAG = "PermissionUtils";

    public static final int SNACK_BAR_MAX_LINES = 25;

    // combining all required Manifest Android permissions to one PermissionRequest
    public static final int ALL_PERMISSIONS_REQUEST_CODE = 1; 

    
    private static PermissionUtils sPermissionUtils = null;

    private final Context mContext;
    private final boolean mAccessFineLocationPermission;

    public enum PermissionOptions {
        STORAGE,
    };

    /**
     * Every entry starts as PERMISSION_DENIED. Cached results change only through
     * setPermissionResult and resetPermissionResults, so they can lag the system state.
     */
    private final HashMap<String, Values> PERMISSIONS_MAP = new HashMap<String, Values>() {{
            put(android.Manifest.permission.ACCESS_FINE_LOCATION, new Values(R.string.access_fine_location_required, PackageManager.PERMISSION_DENIED));
        }};

    /**
     * Built once from the map keys when the instance is created, in HashMap iteration order. Keys
     * added to the map later are never requested.
     */
    private final String[] PERMISSIONS = PERMISSIONS_MAP.keySet().toArray(new String[0]);

    /**
     * Non-static inner class, so each instance holds a reference to the enclosing PermissionUtils.
     */
    class Values {
        int mResId = 0;
        int mResult;

        Values(int resId, int result) {
            mResId = resId;
            mResult = result;
        }

        public int getResId() { return mResId; }
        public int getResult() { return mResult; }

        public void setResult(int result) {
            mResult = result;
        }

        public boolean isGranted() {
            return (PackageManager.PERMISSION_GRANTED == mResult);
        }
    }

    private EnumSet<PermissionOptions> mPermissionFlags = EnumSet.noneOf(PermissionOptions.class);

    /**
     * Not synchronized. The first caller's context creates the instance, and contexts passed in
     * later calls are ignored.
     */
    public static PermissionUtils getInstance(Context context) {
        if (sPermissionUtils == null)
            sPermissionUtils = new PermissionUtils(context);
        return sPermissionUtils;
    }

    private PermissionUtils(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();

        // remember whether the app AndroidManifest.xml declares the location permission
        mAccessFineLocationPermission = hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Checks the permissions declared in AndroidManifest.xml and shows a Snackbar for those not granted
     * @param activity
     * @param coordinatorLayout
     */
    public void checkPermissions(final AppCompatActivity activity, CoordinatorLayout coordinatorLayout) {    	
        List<String> snackBarPermissions = new ArrayList<>();
        // Set true when at least one declared permission is not granted. Only then is the Snackbar
        // shown.
        Boolean someNotGranted = false;

        for (Map.Entry<String, Values> entry : PERMISSIONS_MAP.entrySet()) {
            final String permission = entry.getKey();
            final Values value = entry.getValue();

            // NOTE hasPermission() checks if Permission is required or not
            boolean hasPermission = hasPermission(permission);
            int result = ContextCompat.checkSelfPermission(mContext, permission);

            // Permissions the manifest does not declare are skipped, so they are neither shown nor
            // cached.
            if (hasPermission) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    someNotGranted = true;

                    // show all permissions to be granted
                    snackBarPermissions.add(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(value.getResId()));
                } else {
                    // set permission result to PERMISSION_GRANTED
                    setPermissionResult(permission, result);
                }
            }
        }

        if (someNotGranted) {
            // Messages are separated by a blank line. The fragment overload uses a single newline
            // instead.
            showSnackBar(coordinatorLayout, TextUtils.join("\n\n", snackBarPermissions), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings(activity);
                }
            });
        }
    }

    /**
     * Checks the permissions declared in AndroidManifest.xml and shows a Snackbar for those not granted
     * @param fragment
     * @param coordinatorLayout
     */
    public void checkPermissions(final Fragment fragment, CoordinatorLayout coordinatorLayout) {
        List<String> snackBarPermissions = new ArrayList<>();
        Boolean someNotGranted = false;

        for (Map.Entry<String, Values> entry : PERMISSIONS_MAP.entrySet()) {
            final Values value = entry.getValue();
            final String permission = entry.getKey();

            // NOTE hasPermission() checks if Permission is required or not
            boolean hasPermission = hasPermission(permission);
            int result = ContextCompat.checkSelfPermission(mContext, permission);

            if (hasPermission) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    someNotGranted = true;

                    // show all permissions to be granted
                    snackBarPermissions.add(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(value.getResId()));
                } else {
                    // set permission to PERMISSION_GRANTED
                    setPermissionResult(permission, result);
                }
            }
        }

        if (someNotGranted) {
            showSnackBar(coordinatorLayout,  TextUtils.join("\n", snackBarPermissions), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may be detached by the time the action is tapped. In that case
                    // the tap does nothing.
                    if (fragment.getActivity() != null)
                        openSettings((AppCompatActivity) fragment.getActivity());
                }
            });
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the Snackbar visible until its action is tapped or it is dismissed.
     */
    public void showSnackBar(CoordinatorLayout coordinatorLayout, String permissionsString, View.OnClickListener onClickListener) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, permissionsString, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.permission_required_button_ok, onClickListener);

        // Raising the line limit keeps several joined permission messages from being cut off.
        TextView tv = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (tv != null) {
            // set maximum snackBar row count
            tv.setMaxLines(SNACK_BAR_MAX_LINES);
        }

        // Gets the CoordinatorLayout.LayoutParams for the Snackbar's view
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams)  snackbar.getView().getLayoutParams();

        // Changes the anchor location to the top of the container. Default location is the bottom.
        params.anchorGravity = Gravity.TOP;

        // Shows the Snackbar at the top of the container.
        params.gravity = Gravity.TOP;
        snackbar.getView().setLayoutParams(params);

        snackbar.show();
    }

    /**
     * Opens this app's system details page, where the user can grant permissions by hand.
     */
    public void openSettings(final AppCompatActivity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

        activity.startActivity(intent);
    }

    /**
     * Only for AppCompatActivity -subclass
     * @param activity
     */
    public void requestPermissions(final AppCompatActivity activity) {
        // Asks for every map key at once. Results come back to the activity under
        // ALL_PERMISSIONS_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, ALL_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Only for Fragment -subclass
     * @param fragment
     */
    public void requestPermissions(final Fragment fragment) {
        // Results come back to this fragment's onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(PERMISSIONS, ALL_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * @param permissionString
     * @return TRUE if app AndroidManifest.xml declares that Permission is required
     */
    public boolean hasPermission(String permissionString) {
        // Looks only at what the manifest requests. Any lookup failure is printed and treated as
        // not declared.
        PackageInfo pInfo = null;

        try {
            pInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            if(pInfo.requestedPermissions!=null) {
                for (String permission : pInfo.requestedPermissions) {
                    if (permission.equals(permissionString)) {
                        return true;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns TRUE if all permissions (that are required on AndroidManifest.xml) are granted in Settings
     * @param context
     * @return
     */
    public boolean allPermissionsGranted(AppCompatActivity context) {
        // Queries the system on every call and ignores both the cached results and the argument.
        int aResult;

        // only permissions declared in AndroidManifest.xml are checked
        for (Map.Entry<String, Values> entry : PERMISSIONS_MAP.entrySet()) {
            final String permission = entry.getKey();

            boolean hasPermission = hasPermission(permission);
            aResult = ContextCompat.checkSelfPermission(mContext, permission);
            if (hasPermission && aResult != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * Don't call allPermissionsGranted() -method for unused Permission -category -values
     * @return TRUE if all required permissions are granted
     */
    public boolean allPermissionsGranted() {
        // Reads only the cached result, so it stays false until setPermissionResult records a
        // grant. It returns true when the manifest does not declare location.
        Values locationValues = PERMISSIONS_MAP.get(android.Manifest.permission.ACCESS_FINE_LOCATION);

        // check that app can still work
        if (mAccessFineLocationPermission && !(locationValues != null && locationValues.isGranted()))
            return false;

        return true;
    }

    /**
     * Resets permission results to PERMISSION_DENIED
     */
    public void resetPermissionResults() {
        // reset permission results
        for (Map.Entry<String, Values> entry : PERMISSIONS_MAP.entrySet()) {
            final Values aValues = entry.getValue();
            aValues.setResult(PackageManager.PERMISSION_DENIED);
        }
    }

    /**
     * Permission strings that are not in the map are ignored.
     */
    public void setPermissionResult(String permissionString, int result) {
        Values aValues = PERMISSIONS_MAP.get(permissionString);

        if (aValues != null)
            aValues.setResult(result);
    }
}
