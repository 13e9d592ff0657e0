/*
 * Runs the secure media client's registration and playback preparation off the main thread and
 * reports results through listener callbacks. registerSecureClient first fetches the stored
 * registration info and parses it with RegistrationParser, then starts a registration only if the
 * status is not true. preparePlay refuses on rooted devices; otherwise it starts a task that turns
 * a content URL into a playable one. All three tasks share one static client, call its init before
 * each request, and pass results to listeners in onPostExecute on the main thread.
 */
package com.evvitix.ixonosott.temp1.securemedia;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.SettingUtils;
import com.qualelia.client.MSC;
import com.qualelia.client.exceptions.CommunicationFailureMSCException;
import com.qualelia.client.exceptions.ContentFormatNotSupportedMSCException;
import com.qualelia.client.exceptions.FailureMSCException;
import com.qualelia.client.exceptions.InsufficientPlaybackRightsMSCException;
import com.qualelia.client.exceptions.InvalidRegistrationMSCException;
import com.qualelia.client.exceptions.NoAccessRightsMSCException;
import com.qualelia.client.exceptions.NotInitializedMSCException;
import com.qualelia.client.exceptions.SDCARDNotMountedMSCException;
import com.qualelia.client.exceptions.SecurityThreatMSCException;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;

import org.xmlpull.v1.XmlPullParserException;

public class SecureClientUtils {
    public final static String TAG = SecureClientUtils.class.getSimpleName();

    /**
     * Callbacks arrive on the main thread, from onPostExecute of RegisterTask and PreparePlayTask.
     */
    public interface OnSecureClientListener {
        void onRegistrationFinished(boolean success);
        void onPlayPrepared(String url);
    }
    
    public interface OnRegistrationInfoListener {
        void onRegistrationInfoFinished(String xml);
    }

    /**
     * Equals the value RegisterTask compares the registration result with.
     */
    public final static int SUCCESS = 0;

    /**
     * Shared by every task; tasks run on the thread pool executor, so more than one may use it at
     * the same time.
     */
    private static MSC sSecureClient = new MSC();

    public static void registerSecureClient(String secureServerUrl, OnSecureClientListener listener) {
        // An empty or null URL only logs an error: no task starts and the listener is never
        // called.
        if (!TextUtils.isEmpty(secureServerUrl)) {
            OnRegistrationInfoListener registrationInfoListener = new OnRegistrationInfoListener() {
                public void onRegistrationInfoFinished(String xml) {
                    boolean registered = false;
                    try {
                        StringReader reader = new StringReader(xml);
                        RegistrationParser registrationParser = new RegistrationParser();
                        // An empty response, as returned when init fails, cannot be parsed, so
                        // registered stays false and a registration is attempted.
                        registered = registrationParser.parse(reader).mStatus;
                    } catch (XmlPullParserException e) {
                        LogUtils.e(TAG, "XmlPullParserException: " + e.getMessage());
                    } catch (IOException e) {
                        LogUtils.e(TAG, "IOException: " + e.getMessage());
                    }
                    if (!registered) {
                        // Registration runs only when the stored status is not true; when the
                        // client is already registered, the listener gets no callback.
                        new RegisterTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, secureServerUrl);
                    } else {
                        LogUtils.v(TAG, "Client already registered.");
                    }
                }
            };
            new RegistrationInfoTask(registrationInfoListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            LogUtils.e(TAG, "Empty Secure Server Url!");
        }
    }

    public static boolean preparePlay(String url, boolean secureMpdUrlNeeded, OnSecureClientListener listener) {
        // On a rooted device an error is shown and false is returned without starting a task.
        if (!MainApplication.isRooted()) {
            if (!TextUtils.isEmpty(url)) {
                new PreparePlayTask(listener, secureMpdUrlNeeded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                // true means only that the task started; the playable URL, which may be empty,
                // arrives later through onPlayPrepared.
                return true;
            }
        } else {
            ErrorUtil.showError(MainApplication.getContext(), R.string.error_security_compromised);
        }
        return false;
    }

    /**
     * Fetches the client's stored registration info as an XML string for registerSecureClient to
     * inspect.
     */
    public static class RegistrationInfoTask extends AsyncTask<Void, Void, String> {
        private OnRegistrationInfoListener mListener;
        RegistrationInfoTask(OnRegistrationInfoListener listener) {
            mListener = listener;
        }
        protected String doInBackground(Void... params) {
            // Stays empty when init throws or the client reports that it is not initialized.
            String response = "";
            try {
                sSecureClient.init(MainApplication.getContext());
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
                return response;
            }
            try {
                response = (sSecureClient.OTT_getRegistrationInfo());
            } catch (NotInitializedMSCException e) {
                LogUtils.e(TAG, "NotInitializedMSCException: " + e.getMessage());
            }
            return response;
        }

        protected void onPostExecute(String info) {
            if (mListener != null) {
                mListener.onRegistrationInfoFinished(info);
            }
        }
    }    
    
    public static class RegisterTask extends AsyncTask<String, Void, Integer> {
        private OnSecureClientListener mListener;
        RegisterTask(OnSecureClientListener listener) {
            mListener = listener;
        }
        protected Integer doInBackground(String... urls) {
            final SettingUtils.Configuration configuration = SettingUtils.restoredConfiguration(MainApplication.getContext());
            // Any failure before or during OTT_register leaves -1, which onPostExecute reports as
            // false.
            int response = -1;
            try {
                sSecureClient.init(MainApplication.getContext());
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
                return response;
            }
            try {
                // The same uuid from the restored settings is passed for both identity arguments.
                response = sSecureClient.OTT_register(urls[0], configuration.mUuid, configuration.mUuid);
            } catch (CommunicationFailureMSCException e) {
                LogUtils.e(TAG, "CommunicationFailureMSCException: " + e.getMessage());
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, "MalformedURLException: " + e.getMessage());
            } catch (FailureMSCException e) {
                LogUtils.e(TAG, "FailureMSCException: " + e.getMessage());
            } catch (NotInitializedMSCException e) {
                LogUtils.e(TAG, "NotInitializedMSCException: " + e.getMessage());
            }
            return response;
        }

        protected void onPostExecute(Integer result) {
            if (mListener != null) {
                // Only a result of 0 counts as success; -1 from a caught failure and any other
                // returned code give false.
                mListener.onRegistrationFinished((result == 0) ? true : false);
            }
        }
    }

    public static class PreparePlayTask extends AsyncTask<String, Void, String> {
        private OnSecureClientListener mListener;
        private boolean mSecureMpdUrlNeeded;
        PreparePlayTask(OnSecureClientListener listener, boolean secureMpdUrlNeeded) {
            mListener = listener;
            mSecureMpdUrlNeeded = secureMpdUrlNeeded;
        }
        protected String doInBackground(String... urls) {
            // Init failures and all caught exceptions except the two fallback cases leave this
            // empty, and the listener then receives an empty string.
            String response = "";
            try {
                sSecureClient.init(MainApplication.getContext());
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
                return response;
            }
            try {
                response = sSecureClient.preparePlay(urls[0], mSecureMpdUrlNeeded, null, "");
            } catch (InvalidRegistrationMSCException e) {
                LogUtils.e(TAG, "InvalidRegistrationMSCException: " + e.getMessage());
                // An invalid registration falls back to the original URL instead of an empty
                // result.
                response = urls[0];
            } catch (InsufficientPlaybackRightsMSCException e) {
                LogUtils.e(TAG, "InsufficientPlaybackRightsMSCException: " + e.getMessage());
            } catch (NoAccessRightsMSCException e) {
                LogUtils.e(TAG, "NoAccessRightsMSCException: " + e.getMessage());
            } catch (ContentFormatNotSupportedMSCException e) {
                LogUtils.e(TAG, "ContentFormatNotSupportedMSCException: " + e.getMessage());
                // An unsupported content format also falls back to the original URL, like the
                // invalid registration case above.
                response = urls[0];
            } catch (CommunicationFailureMSCException e) {
                LogUtils.e(TAG, "CommunicationFailureMSCException: " + e.getMessage());
            } catch (SecurityThreatMSCException e) {
                LogUtils.e(TAG, "SecurityThreatMSCException: " + e.getMessage());
            } catch (SDCARDNotMountedMSCException e) {
                LogUtils.e(TAG, "SDCARDNotMountedMSCException: " + e.getMessage());
            } catch (NotInitializedMSCException e) {
                LogUtils.e(TAG, "NotInitializedMSCException: " + e.getMessage());
            } catch (FailureMSCException e) {
                LogUtils.e(TAG, "FailureMSCException: " + e.getMessage());
            }
            return response;
        }

        /**
         * Receives the prepared URL, the original URL in the two fallback cases, or "" on failure.
         */
        protected void onPostExecute(String playUrl) {
            if (mListener != null) {
                mListener.onPlayPrepared(playUrl);
            }
        }
    }
}
