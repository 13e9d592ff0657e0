/*
 * Shows the shop web page in a WebView and keeps browsing on the web portal's host. onCreateView
 * sets up the WebView: JavaScript on, mixed content blocked, third-party cookies accepted. It then
 * attaches the two inner clients and loads the goto URL built for "shop". The view client loads
 * same-host links in place and hands any other link to an external app. The chrome client shows or
 * hides a progress bar from the load progress. The hosting activity calls navigateBack on key
 * presses, and navigateBack uses the WebView field that onCreateView assigns.
 */
package com.evvitix.ixonosott.temp1.shop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.UrlBuilder;

import java.util.Objects;

public class ShopFragment extends Fragment
{
    public static final String TAG = ShopFragment.class.getSimpleName();

    private View mRootView;

    private WebView mShopWebView;

    private ProgressBar mLoadingIndicator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_shop, container, false);

        mShopWebView = mRootView.findViewById(R.id.shop_web_view);
        mLoadingIndicator = mRootView.findViewById(R.id.shop_loading_indicator);

        String gotoUrl = UrlBuilder.getGotoUrl(MainApplication.getContext(), "shop");

        WebSettings settings = mShopWebView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setJavaScriptEnabled(true);
        // A WebView does not accept third-party cookies by default on current Android versions, so
        // this opts this one view in.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mShopWebView, true);
        mShopWebView.setWebViewClient(new ShopWebViewClient());
        mShopWebView.setWebChromeClient(new ShopWebChromeClient());

        mShopWebView.loadUrl(gotoUrl);

        return mRootView;
    }


    public boolean navigateBack(int keyCode)
    {
        // Only the back key is consumed, and only when the WebView has history to return to;
        // returning false leaves the key to the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mShopWebView.canGoBack())
        {
            mShopWebView.goBack();
            return true;
        }

        return false;
    }


    public class ShopWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Only the hosts are compared, so a different scheme, port or path on the portal host
            // still loads inside the WebView. Objects.equals also treats two null hosts as equal.
            if (Objects.equals(Uri.parse(url).getHost(), Uri.parse(UrlBuilder.getWebPortalUrl()).getHost()))
            {
                return false;
            }

            // If not same host, open URL in another application
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try
            {
                startActivity(launchBrowser);
            }
            catch (ActivityNotFoundException e)
            {
                // No installed app handles this link, so it is not opened.
            }
            // Returning true cancels the WebView load for every other host, including when no app
            // was found to open the link.
            return true;
        }
    }


    public class ShopWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int progress)
        {
            super.onProgressChanged(view, progress);

            // Progress runs from 0 to 100: for example, 40 shows the indicator and 100 hides it.
            if (progress < 100)
            {
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                mLoadingIndicator.setVisibility(View.GONE);
            }
        }
    }
}
