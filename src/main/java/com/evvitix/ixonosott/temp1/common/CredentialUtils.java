/*
 * Wraps the Google Play services credentials client for fetching, saving and deleting a
 * username/password credential, each reporting through its own listener interface. Fetch and save
 * follow one pattern: on success the listener gets the credential; on a failure that needs user
 * interaction the method launches the system resolution UI from the given activity with a request
 * code from RequestCodes; on other failures the error is logged and passed to the listener. The
 * result of a resolution arrives in that activity's onActivityResult, not through the listener.
 */
package com.evvitix.ixonosott.temp1.common;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.evvitix.ixonosottlibrary.utils.LogUtils;

public class CredentialUtils {
    public static final String TAG = CredentialUtils.class.getSimpleName();

    /**
     * Requests a stored password credential for the fixed account type; the listener is called
     * asynchronously when the task completes.
     */
    public static void fetchCredentials(Activity activity, OnCredentialFetchListener listener) {
        CredentialsOptions options = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();


        CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setAccountTypes("com.example.ottapp")
                .setPasswordLoginSupported(true)
                .build();

        // The client is built from the application context, while the activity itself is kept for
        // launching the resolution UI.
        CredentialsClient credentialsClient = Credentials.getClient(activity.getApplicationContext(), options);

        credentialsClient.request(credentialRequest)
                .addOnCompleteListener(new OnCompleteListener<CredentialRequestResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<CredentialRequestResponse> task) {
                        if (task.isSuccessful()) {
                            // A null listener is allowed, and a successful task with a null result
                            // produces no callback.
                            if (listener != null && task.getResult() != null) {
                                Credential credential = task.getResult().getCredential();
                                listener.onCredentialsFetched(credential);
                            }

                        } else {
                            // A failed task without an exception produces no callback.
                            if (task.getException() != null) {
                                // Failures are expected to be ApiException instances, since their
                                // status code decides the path.
                                ApiException apiException = (ApiException) task.getException();
                                int statusCode = apiException.getStatusCode();
                                // RESOLUTION_REQUIRED means the request needs user interaction, so
                                // it is resolved instead of reported, and the listener is not
                                // called on that path.
                                if (statusCode != CommonStatusCodes.RESOLUTION_REQUIRED) {
                                    LogUtils.e(TAG, "Credentials fetch failed: " + apiException.getMessage());
                                    if (listener != null) {
                                        listener.onOperationFailed(apiException);
                                    }

                                } else {
                                    // Try to resolve the fetch request.
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) task.getException();
                                        // The chosen credential comes back in the activity's
                                        // onActivityResult under REQUEST_PICK_CREDENTIALS; if the
                                        // UI can't be launched, the failure is only logged.
                                        rae.startResolutionForResult(activity, RequestCodes.REQUEST_PICK_CREDENTIALS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Could not resolve the request
                                        LogUtils.e(TAG, "Credentials fetch resolution failed: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Saves a username/password credential; as with fetch, a failure that needs resolution
     * launches a prompt and skips the listener.
     */
    public static void storeCredentials(Activity activity,
                                        String userName,
                                        String password,
                                        OnCredentialSaveListener listener) {
        CredentialsOptions options = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();

        // Final so the completion listener can hand this same credential object back on success.
        final Credential credential = CredentialUtils.createCredential(userName, password);

        CredentialsClient credentialsClient = Credentials.getClient(activity.getApplicationContext(), options);

        credentialsClient.save(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On success the listener receives the credential built here, not one
                        // returned by the service.
                        if (task.isSuccessful()) {
                            if (listener != null) {
                                listener.onCredentialsSaved(credential);
                            }

                        } else {
                            if (task.getException() != null) {
                                ApiException apiException = (ApiException) task.getException();
                                int statusCode = apiException.getStatusCode();
                                if (statusCode != CommonStatusCodes.RESOLUTION_REQUIRED) {
                                    LogUtils.e(TAG, "Credentials save failed: " + apiException.getMessage());
                                    if (listener != null) {
                                        listener.onOperationFailed(apiException);
                                    }

                                } else {
                                    // Try to resolve the save request. This will prompt the user if
                                    // the credential is new.
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) task.getException();
                                        // The outcome of the save prompt arrives in
                                        // onActivityResult under REQUEST_SAVE_CREDENTIALS; if the
                                        // prompt can't be launched, the failure is only logged.
                                        rae.startResolutionForResult(activity, RequestCodes.REQUEST_SAVE_CREDENTIALS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Could not resolve the request
                                        LogUtils.e(TAG, "Credentials save resolution failed: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Deletes a stored credential; a null credential does nothing and calls no listener. There is
     * no resolution path, so any failure that carries an exception goes to the listener.
     */
    public static void deleteCredentials(Context context, Credential credential, OnCredentialDeleteListener listener) {
        if (credential != null) {
            // Uses default client options and the given context directly, unlike fetch and save.
            Credentials.getClient(context).delete(credential)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                if (listener != null) {
                                    listener.onCredentialsDeleted(credential);
                                }

                            } else {
                                if (task.getException() != null) {
                                    ApiException apiException = (ApiException) task.getException();
                                    LogUtils.e(TAG, "Credentials deletion failed: " + apiException.getMessage());

                                    if (listener != null) {
                                        listener.onOperationFailed(apiException);
                                    }
                                }
                            }
                        }
                    });
        }

    }

    /**
     * The user name becomes the credential ID and the password is attached, making it a password
     * credential.
     */
    public static Credential createCredential(String userName, String password) {
        return new Credential.Builder(userName)
                .setPassword(password)
                .build();
    }


    /**
     * Each listener has a success callback plus onOperationFailed, which fetch and save call only
     * for failures not needing resolution, and delete calls for any failure with an exception.
     */
    public interface OnCredentialFetchListener {
        void onCredentialsFetched(Credential credential);

        void onOperationFailed(ApiException exception);
    }

    public interface OnCredentialSaveListener {
        void onCredentialsSaved(Credential credential);

        void onOperationFailed(ApiException exception);
    }

    public interface OnCredentialDeleteListener {
        void onCredentialsDeleted(Credential credential);

        void onOperationFailed(ApiException exception);
    }

}
