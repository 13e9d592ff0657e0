/*
 * Renders the selected news item's HTML body in a web view, reading the item as a parcelable from
 * the fragment arguments.
 */
package com.evvitix.ixonosott.temp1.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.data.NewsItemData;

public class NewsDetailsFragment extends Fragment {
    public static final String TAG = "NewsDetailsFragment";

    private View mRootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_news_details, container, false);

        // Arguments must be set before the view is created, as NewsDetailsActivity does from its
        // intent extras; with no item the web view is left blank.
        NewsItemData newsItemData = getArguments().getParcelable(NewsItemData.TAG);

        if (newsItemData != null) {
            WebView body = (WebView) mRootView.findViewById(R.id.news_details_body);
            // With a null base URL, relative links or images in the body have nothing to resolve
            // against.
            body.loadDataWithBaseURL(null, newsItemData.getBody(), "text/html", "UTF-8", null);
        }

        return mRootView;
    }

}
