/*
 * Shows the settings list inside the drawer layout. It sets a translated title, marks the settings
 * item in the navigation, and hosts a SettingsFragment in the list container.
 */
package com.evvitix.ixonosott.temp1.settings;

import android.os.Bundle;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class SettingsActivity extends DrawerActivity {

    public static final String TAG = "SettingsActivity";

    private SettingsFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_list);

        setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.settings_menu));

        super.setupNavigation(R.id.menu_settings);

        // A new fragment is added only on first creation. After recreation the fragment manager
        // has already restored it, so it is found by tag rather than added a second time.
        if (savedInstanceState == null) {
            mSettingsFragment = new SettingsFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_list_container, mSettingsFragment, SettingsFragment.TAG)
                    .commit();
        } else {
            mSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        }
    }
}
