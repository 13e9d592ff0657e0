/*
 * Builds the settings list from four resource arrays, decides which entries to show, and handles
 * taps on the list and its footer. An entry's action id selects the coupled devices screen, or a
 * PIN or password reset. A reset is confirmed in a dialog and then run through a loader, whose
 * callback opens the matching update screen. Entries without an action id open a content screen,
 * an external link, or the login screen. The tapped SettingData goes in the loader args, and the
 * callbacks forward it to the next screen.
 */
package com.evvitix.ixonosott.temp1.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.login.DevicesActivity;
import com.evvitix.ixonosott.temp1.login.LoginActivity;
import com.evvitix.ixonosott.temp1.password.PasswordResetLoader;
import com.evvitix.ixonosott.temp1.password.PasswordUpdateActivity;
import com.evvitix.ixonosott.temp1.pin.PinResetLoader;
import com.evvitix.ixonosott.temp1.pin.PinUpdateActivity;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "SettingsFragment";

    private View mRootView;

    private View mFooterView;
    private ListView mSettingsList;
    private TextView mContactEmail;
    private SettingsListAdapter mSettingsListAdapter;
    private ProgressBar mLoadingIndicator;
    /**
     * Every entry defined in resources; only the ones that pass the filter in onCreateView reach
     * the adapter.
     */
    private List<SettingData> mSettingEntries = new ArrayList<>();
    private LoginData mLoginData; // User login data
    private boolean mPinResetEnabled = false; // Determine if Reset PIN is enabled in settings
    private boolean mPwdResetEnabled = false; // Determine if Reset Password is enabled in settings

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings_list, container, false);

        // Read on every view creation; the list filter uses it to test the DEVICE_COUPLING
        // feature.
        mLoginData = LoginData.getInstance(MainApplication.getContext());

        // Build-time switches; when one is false, its reset entry never appears in the list.
        mPinResetEnabled = getResources().getBoolean(R.bool.pin_reset_enabled);
        mPwdResetEnabled = getResources().getBoolean(R.bool.pwd_reset_enabled);

        // The four arrays are parallel, so index i in each one describes the same entry. A missing
        // or non-reference item reads as -1 through getResourceId's default.
        TypedArray titles = getResources().obtainTypedArray(R.array.setting_item_titles);
        TypedArray contents = getResources().obtainTypedArray(R.array.setting_item_contents);
        TypedArray contentUrls = getResources().obtainTypedArray(R.array.setting_item_content_urls);
        TypedArray ids = getResources().obtainTypedArray(R.array.setting_item_activity_ids);

        // The field outlives the view, so without clearing, each recreated view would add a second
        // copy of every entry.
        mSettingEntries.clear();
        for (int i = 0; i < titles.length(); i++) {
            SettingData settingItem = new SettingData();
            settingItem.setTitleResId(titles.getResourceId(i, -1));
            settingItem.setContentResId(contents.getResourceId(i, -1));
            settingItem.setContentUrlResId(contentUrls.getResourceId(i, -1));
            settingItem.setContentActivityId(ids.getResourceId(i, -1));
            mSettingEntries.add(settingItem);
        }

        // The ids have been copied into SettingData objects, so the typed arrays are released
        // here.
        titles.recycle();
        contents.recycle();
        contentUrls.recycle();
        ids.recycle();

        // mSettingsList is assigned only further down, so the footer is inflated with no parent.
        mFooterView = inflater.inflate(R.layout.settings_list_footer, mSettingsList, false);
        TextView versionInfo = mFooterView.findViewById(R.id.list_footer_version_info);
        versionInfo.setText(MainApplication.getVersionName());

        TextView contactTitle = mFooterView.findViewById(R.id.list_footer_contact_title);
        contactTitle.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.settings_footer_contact_title));

        mContactEmail = mFooterView.findViewById(R.id.list_footer_contact_email);
        // onItemClick reads this text back as the mail address, so an empty translation makes a
        // footer tap do nothing.
        mContactEmail.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.settings_footer_contact_email));

        // Create a list adapter
        mSettingsListAdapter = new SettingsListAdapter(MainApplication.getContext());

        // Get/set screen views
        mLoadingIndicator = mRootView.findViewById(R.id.settings_list_loading_indicator);
        mSettingsList = mRootView.findViewById(R.id.settings_list);

        // Bind listeners
        mSettingsList.setOnItemClickListener(this);

        // The footer is part of the list, so taps on it also reach onItemClick and are told apart
        // by view id.
        mSettingsList.addFooterView(mFooterView);
        mSettingsList.setAdapter(mSettingsListAdapter);

        // An entry whose translated title is empty is never shown. The coupled devices entry also
        // needs the DEVICE_COUPLING feature, and the two reset entries need their resource flags.
        // Every other entry is added unconditionally. For example, a reset PIN entry with a title
        // is still dropped when pin_reset_enabled is false.
        for (SettingData sd : mSettingEntries) {
            if (!TextUtils.isEmpty(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(sd.getTitleResId()))) {
                if (sd.getContentActivityId() == R.id.settings_coupled_devices) {
                    if (mLoginData.hasFeature("DEVICE_COUPLING")) {
                        mSettingsListAdapter.add(sd);
                    }
                } else if (sd.getContentActivityId() == R.id.settings_reset_pin) {
                    if (mPinResetEnabled) {
                        mSettingsListAdapter.add(sd);
                    }
                } else if (sd.getContentActivityId() == R.id.settings_reset_password) {
                    if (mPwdResetEnabled) {
                        mSettingsListAdapter.add(sd);
                    }
                } else {
                    mSettingsListAdapter.add(sd);
                }
            }
        }

        return mRootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Branches on the id of the tapped row's view. Taps on views with any other id are
        // ignored.
        switch (view.getId()) {
            case R.id.settings_list_footer:
                String email = mContactEmail.getText().toString();
                if (!TextUtils.isEmpty(email)) {
                    // ACTION_SENDTO with a mailto URI targets mail apps, and the chooser lets the
                    // user pick one.
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)), null));
                }
                break;

            case R.id.list_item_settings:
                // Looked up through the ListView, not the adapter, so positions still line up when
                // the list has header or footer rows.
                final SettingData settingData = (SettingData) mSettingsList.getItemAtPosition(position);

                // An action id decides the tap on its own. Without one, the content and link ids
                // decide, in that order.
                if (settingData.getContentActivityId() != -1) {
                    if (settingData.getContentActivityId() == R.id.settings_coupled_devices) {
                        // Coupled devices
                        Intent showCoupledDevicesIntent = new Intent(MainApplication.getContext(), DevicesActivity.class);
                        showCoupledDevicesIntent.putExtra(SettingData.TAG, settingData);
                        // Opens the devices screen in its DEVICE_REMOVE state.
                        showCoupledDevicesIntent.putExtra("activityState", DevicesActivity.ActivityState.DEVICE_REMOVE);
                        startActivity(showCoupledDevicesIntent);
                    } else if (settingData.getContentActivityId() == R.id.settings_reset_pin) {
                        // Reset PIN dialog
                        ErrorUtil.showAlertDialog(getActivity(), false, com.evvitix.ixonosottlibrary.R.string.reset_pin_title_text, com.evvitix.ixonosottlibrary.R.string.reset_pin_message_text, com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_reset, com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel, new ErrorUtil.OnDialogListener() {
                            // Only confirming the dialog starts the request; cancelling does
                            // nothing.
                            @Override
                            public void onAccepted() {
                                Bundle args = new Bundle();
                                // The tapped entry travels in the loader args so that
                                // mPinResetCallback can pass it on to the update screen.
                                // restartLoader with id 25 starts a new request on every
                                // confirmation, even when an earlier result exists.
                                args.putParcelable(SettingData.TAG, settingData);

                                //load reset response
                                LoaderManager.getInstance(SettingsFragment.this).restartLoader(25, args, mPinResetCallback);
                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                    } else if (settingData.getContentActivityId() == R.id.settings_reset_password) {
                        // Reset Password dialog
                        ErrorUtil.showAlertDialog(getActivity(), false, com.evvitix.ixonosottlibrary.R.string.reset_password_title_text, com.evvitix.ixonosottlibrary.R.string.reset_password_message_text, com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_reset, com.evvitix.ixonosottlibrary.R.string.reset_pin_password_button_cancel, new ErrorUtil.OnDialogListener() {
                            // Same as the PIN flow, but it uses loader id 22 and
                            // mPasswordResetCallback, so the two requests never share a loader.
                            @Override
                            public void onAccepted() {
                                Bundle args = new Bundle();
                                args.putParcelable(SettingData.TAG, settingData);

                                //load reset password response
                                LoaderManager.getInstance(SettingsFragment.this).restartLoader(22, args, mPasswordResetCallback);
                            }

                            @Override
                            public void onDismissed() {

                            }
                        });
                    }
                } else {
                    // Content takes priority over a link, so an entry with both ids opens the
                    // content screen.
                    if (settingData.getContentResId() != -1) {
                        // Display Settings Content Layout
                        Intent intent = new Intent(MainApplication.getContext(), SettingsContentActivity.class);
                        intent.putExtra(SettingData.TAG, settingData);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (settingData.getContentUrlResId() != -1) {
                        // Navigate to URL
                        String url = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(settingData.getContentUrlResId());
                        // Invalid URLs, including an empty translation, are ignored.
                        if (URLUtil.isValidUrl(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No installed app handles this link, so it is not opened.
                            }
                        }
                    } else {
                        // Start Login Screen
                        Intent intent = new Intent(MainApplication.getContext(), LoginActivity.class);
                        // Reached when an entry has no action, content or link id. Clearing the
                        // task leaves no settings screen to return to, and InitiateLogout is
                        // passed as true.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("InitiateLogout", true);
                        startActivity(intent);
                    }
                }
                break;

            default:
        }
    }

    /**
     * Handle loader response
     */
    private LoaderManager.LoaderCallbacks<PinPwdResetData> mPinResetCallback = new LoaderManager.LoaderCallbacks<PinPwdResetData>() {
        // Set only in onCreateLoader, from the args given to restartLoader; onLoadFinished
        // forwards it to the update screen.
        private SettingData mSettingsData;

        @Override
        public Loader<PinPwdResetData> onCreateLoader(int id, Bundle args) {
            //show loading indicator
            mLoadingIndicator.setVisibility(View.VISIBLE);

            // The loading indicator stays visible until onLoadFinished hides it.
            if (args != null) {
                mSettingsData = args.getParcelable(SettingData.TAG);
            }

            //initialise PinResetLoader
            return new PinResetLoader(MainApplication.getContext());
        }

        @Override
        public void onLoadFinished(Loader<PinPwdResetData> loader, PinPwdResetData data) {
            // The indicator is hidden before the status is checked, so every outcome clears it.
            mLoadingIndicator.setVisibility(View.GONE);

            // On SUCCESS, PinUpdateActivity receives the returned data, the debug reset token and
            // the tapped entry. TOKEN_EXPIRED sends the user to login. Any other status only hides
            // the indicator.
            switch (ErrorUtil.getResponseStatus(data)) {
                case SUCCESS:
                    Intent pinIntent = new Intent(MainApplication.getContext(), PinUpdateActivity.class);
                    pinIntent.putExtra("data", data.getReturnData());
                    pinIntent.putExtra("debug_reset_token", data.getDebugResetToken());
                    pinIntent.putExtra(SettingData.TAG, mSettingsData);
                    startActivity(pinIntent);
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<PinPwdResetData> loader) {
        }
    };

    /**
     * Mirrors mPinResetCallback, except that the request is built with the stored user name and
     * the success screen is PasswordUpdateActivity.
     */
    private LoaderManager.LoaderCallbacks<PinPwdResetData> mPasswordResetCallback = new LoaderManager.LoaderCallbacks<PinPwdResetData>() {
        private SettingData mSettingsData;

        @Override
        public Loader<PinPwdResetData> onCreateLoader(int id, Bundle args) {
            //show loading indicator
            mLoadingIndicator.setVisibility(View.VISIBLE);

            if (args != null) {
                mSettingsData = args.getParcelable(SettingData.TAG);
            }

            // The user name is read when the loader is created, not when the fragment is set up.
            String userName = LoginData.getInstance(MainApplication.getContext()).getUserName();
            return new PasswordResetLoader(MainApplication.getContext(), userName);
        }

        @Override
        public void onLoadFinished(Loader<PinPwdResetData> loader, PinPwdResetData data) {
            mLoadingIndicator.setVisibility(View.GONE);

            switch (ErrorUtil.getResponseStatus(data)) {
                case SUCCESS:
                    // Start Reset Password screen
                    Intent passwordIntent = new Intent(MainApplication.getContext(), PasswordUpdateActivity.class);
                    passwordIntent.putExtra("data", data.getReturnData());
                    passwordIntent.putExtra("debug_reset_token", data.getDebugResetToken());
                    // preLoginState is passed as false for a reset started from settings.
                    passwordIntent.putExtra("preLoginState", false);
                    passwordIntent.putExtra(SettingData.TAG, mSettingsData);
                    startActivity(passwordIntent);
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<PinPwdResetData> loader) {
        }
    };
}
