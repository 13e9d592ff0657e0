/*
 * Renders a settings entry's translated body as HTML in a WebView. The entry comes from the
 * fragment arguments under SettingData.TAG.
 */
package com.evvitix.ixonosott.temp1.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class SettingsContentFragment extends Fragment {

    public static final String TAG = "SettingsContentFragment";

    private View mRootView;

    /**
     * Has every id at -1 until onCreateView replaces it with the SettingData found in the
     * arguments.
     */
    private SettingData mSettingData = new SettingData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings_content, container, false);

        if (getArguments() != null)
            mSettingData = getArguments().getParcelable(SettingData.TAG);

        WebView webView = mRootView.findViewById(R.id.settings_content_body);
        // The body is the translation of contentResId, and that translated text is used as the
        // HTML source itself.
        String content = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(mSettingData.getContentResId());
        // Loaded with a base URL, so a '#' or '%' in the text is shown as written, not read as part
        // of a URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        return mRootView;
    }
}
