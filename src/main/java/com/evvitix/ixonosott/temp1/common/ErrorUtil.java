package com.evvitix.ixonosott.temp1.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.login.LoginActivity;
import com.evvitix.ixonosott.temp1.splash.SplashActivity;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.StatusCodes;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.HttpURLConnection;

/**
 * Maps the library's return codes to UI states and shows errors, dialogs and the screens that
 * correct an error (login, restart, exit).
 */
public class ErrorUtil {

    public static final String TAG = ErrorUtil.class.getSimpleName();

    /**
     * UI state of a response. SUCCESS is returnCode 200, TOKEN_EXPIRED is
     * StatusCodes.TOKEN_EXPIRED_ERROR (602), DEVICE_CONFLICT is 409, UNAUTHORIZED is 401, and
     * every other code is ERROR.
     */
    public enum ResponseStatus {
        SUCCESS,
        ERROR,
        TOKEN_EXPIRED,
        DEVICE_CONFLICT,
        UNAUTHORIZED
    }

    public interface OnDialogListener {
        void onAccepted();

        void onDismissed();
    }

    /**
     * Shows the error of an UNAUTHORIZED or ERROR response itself, so callers only decide what
     * the screen does next. The server's customer error is preferred; without one, login_failed
     * (401), backend_unreachable (600 and 601, no answer) or general_error is shown. SUCCESS,
     * TOKEN_EXPIRED and DEVICE_CONFLICT show nothing.
     */
    public static ResponseStatus getResponseStatus(GenericData data) {
        Context context = MainApplication.getContext();
        switch (data.getReturnCode()) {
            case HttpURLConnection.HTTP_OK:
                return ResponseStatus.SUCCESS;
            case StatusCodes.TOKEN_EXPIRED_ERROR:
                return ResponseStatus.TOKEN_EXPIRED;
            case HttpURLConnection.HTTP_CONFLICT:
                return ResponseStatus.DEVICE_CONFLICT;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (!TextUtils.isEmpty(data.getCustomerError())) {
                    showError(context, data.getCustomerError());
                } else {
                    showError(context, R.string.login_failed);
                }
                return ResponseStatus.UNAUTHORIZED;
            default:
                if (!TextUtils.isEmpty(data.getCustomerError())) {
                    showError(context, data.getCustomerError());
                } else if (data.getReturnCode() == StatusCodes.UNEXPECTED_ERROR
                        || data.getReturnCode() == StatusCodes.CONNECTIVITY_ERROR) {
                    showError(context, R.string.backend_unreachable);
                } else {
                    showError(context, R.string.general_error);
                }
                return ResponseStatus.ERROR;
        }
    }

    /**
     * The string id is translated through TranslationUtils.
     */
    public static void showError(Context context, int resourceId) {
        showError(context, TranslationUtils.getInstance(context).getTranslation(resourceId));
    }

    public static void showError(Context context, String message) {
        LogUtils.e(TAG, message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The string id is translated through TranslationUtils.
     */
    public static void showToast(Context context, int resourceId) {
        showToast(context, TranslationUtils.getInstance(context).getTranslation(resourceId));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * All texts are string ids translated through TranslationUtils. The positive button calls
     * onAccepted; the negative button, and cancelling when cancelable, call onDismissed.
     */
    public static void showAlertDialog(Activity activity, boolean cancelable, int titleResId,
                                       int messageResId, int positiveButtonResId,
                                       int negativeButtonResId, final OnDialogListener listener) {
        TranslationUtils translationUtils = TranslationUtils.getInstance(MainApplication.getContext());
        new AlertDialog.Builder(activity)
                .setTitle(translationUtils.getTranslation(titleResId))
                .setMessage(translationUtils.getTranslation(messageResId))
                .setCancelable(cancelable)
                .setPositiveButton(translationUtils.getTranslation(positiveButtonResId),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onAccepted();
                            }
                        })
                .setNegativeButton(translationUtils.getTranslation(negativeButtonResId),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onDismissed();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDismissed();
                    }
                })
                .show();
    }

    /**
     * Opens the login screen as the only screen of the task.
     */
    public static void startLoginActivity(Activity activity) {
        Intent intent = new Intent(MainApplication.getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Starts the application again from the splash screen, which asks for missing permissions,
     * as the only screen of the task.
     */
    public static void restartApplication(Activity activity) {
        Intent intent = new Intent(MainApplication.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Finishes every screen of the task. Background services stop through the activity
     * transition timer of the screens that started it.
     */
    public static void exitApplication(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * When the last response marked this version retired, asks the user to update. The dialog
     * cannot be cancelled: update opens the store page, and both buttons exit the application.
     */
    public static void checkVersionRetired(final Activity activity) {
        if (RestClient.getVersionRetired()) {
            TranslationUtils translationUtils = TranslationUtils.getInstance(MainApplication.getContext());
            new AlertDialog.Builder(activity)
                    .setTitle(translationUtils.getTranslation(R.string.alert_dialog_app_update_title))
                    .setMessage(translationUtils.getTranslation(R.string.alert_dialog_app_update_message))
                    .setCancelable(false)
                    .setPositiveButton(translationUtils.getTranslation(R.string.alert_dialog_app_update_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String packageName = activity.getPackageName();
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(String.format(Constants.PLAY_STORE_URL, packageName))));
                                    } catch (ActivityNotFoundException e) {
                                        // No store app, open the store web page instead
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(String.format(Constants.PLAY_STORE_HTTP_URL, packageName))));
                                    }
                                    exitApplication(activity);
                                }
                            })
                    .setNegativeButton(translationUtils.getTranslation(R.string.alert_dialog_app_dismiss_button_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApplication(activity);
                                }
                            })
                    .show();
        }
    }

    /**
     * Returns true when Google Play services are available. Otherwise a resolvable error shows
     * Google's dialog, whose result comes to the activity's onActivityResult with
     * RequestCodes.REQUEST_GOOGLE_PLAY_SERVICES; cancelling it, or an error that cannot be
     * resolved, exits the application.
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }

        LogUtils.e(TAG, "Google Play services not available: " + resultCode);
        Dialog errorDialog = null;
        if (apiAvailability.isUserResolvableError(resultCode)) {
            errorDialog = apiAvailability.getErrorDialog(activity, resultCode,
                    RequestCodes.REQUEST_GOOGLE_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            exitApplication(activity);
                        }
                    });
        }
        if (errorDialog != null) {
            errorDialog.show();
        } else {
            exitApplication(activity);
        }
        return false;
    }
}
