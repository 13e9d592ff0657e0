package com.evvitix.ixonosott.temp1.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.PermissionUtils;
import com.evvitix.ixonosottlibrary.utils.LogUtils;

/**
 * Activity that requests the user for permissions. Subclasses should override
 * {@link PermissionsActivity#onAllPermissionsGranted()}, which gets called when all permissions are granted.
 * If one or more permissions are not granted the permission check is run again with {@link #mCoordinatorLayout}.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * Log tag
     */
    public static final String TAG = "PermissionsActivity";

    /**
     * Flag that is true if all permissions are granted.
     */
    private boolean mAllPermissionsGranted = false;

    private PermissionUtils mPermissionUtils;

    /**
     * Coordinator layout passed to the permission check
     */
    protected CoordinatorLayout mCoordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PermissionUtils is obtained with the application context, so it never holds a reference
        // to this activity.
        mPermissionUtils = PermissionUtils.getInstance(MainApplication.getContext());
        // The flag starts false on every new instance, so this check passes on each create.
        if (!mAllPermissionsGranted) {
            // Set permission results to false only if they were not already given.
            mPermissionUtils.resetPermissionResults();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // request permissions if they are not already granted
        if (!mPermissionUtils.allPermissionsGranted()) {
            // Runs on every onStart, so the request is made again each time the activity becomes
            // visible while any permission is still missing.
            mPermissionUtils.requestPermissions(this);
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays, so index i refers to the same
        // permission in both.
        for (int i = 0; i < permissions.length; i++) {
            int grantResult = grantResults[i];
            String permission = permissions[i];
            // Only grants are recorded. A denied permission keeps the value it got from
            // resetPermissionResults().
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                mPermissionUtils.setPermissionResult(permission, grantResult);
            }
        }

        // The flag makes onAllPermissionsGranted() run at most once per activity instance.
        if (!mAllPermissionsGranted && mPermissionUtils.allPermissionsGranted()) {
            mAllPermissionsGranted = true;
            onAllPermissionsGranted();
        } else {
            // Reached when a permission is still missing, and also on any later result after the
            // callback has already run. mCoordinatorLayout is expected to be set by the subclass
            // before then.
            mPermissionUtils.checkPermissions(this, mCoordinatorLayout);
        }
    }

    /**
     * Called once all permissions are granted. Subclasses should override this method.
     */
    public void onAllPermissionsGranted() {
        LogUtils.i(TAG, "All permissions are granted...");
    }
}
