/*
 * Shows the news list, loading it through NewsLoader and keeping the fetched NewsData across
 * recreation through the saved state. Every load uses loader id 13: initLoader on first creation
 * or when the saved data is unusable, and restartLoader for error retry and for marking an item
 * read. Opening an unread item queues its id in mReadNewsIds, which the loader shares by
 * reference, so the next load marks those ids read and returns the refreshed list. A successful
 * result clears the queue, replaces the adapter contents and reports the unread count to the
 * listener.
 */
package com.evvitix.ixonosott.temp1.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosottlibrary.data.NewsData;
import com.evvitix.ixonosottlibrary.data.NewsItemData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<NewsData> {
    public static final String TAG = "NewsListFragment";

    private View mRootView;
    private ListView mNewsList;
    private NewsListAdapter mNewsListAdapter;

    private NewsData mNewsData;
    private OnNewsListFragmentListener mListener;

    private View mLoadingIndicator;
    private View mErrorView;
    private ImageView mRefreshButton;

    /**
     * Passed to NewsLoader itself, not copied, so additions here and the clear in onLoadFinished
     * reach the loader; a non-empty list makes it call markNewsRead instead of getNews.
     */
    private List<Integer> mReadNewsIds = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        //loading and error view
        mLoadingIndicator = mRootView.findViewById(R.id.news_loading_indicator);
        mErrorView = mRootView.findViewById(R.id.news_error_view);
        ((TextView)mErrorView.findViewById(R.id.error_text)).setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.general_error));
        mRefreshButton = (ImageView) mRootView.findViewById(R.id.error_refresh_btn);
        mRefreshButton.setOnClickListener(this);

        //set the adapter
        mNewsListAdapter = new NewsListAdapter(MainApplication.getContext());
        mNewsList = (ListView) mRootView.findViewById(R.id.news_list);
        mNewsList.setOnItemClickListener(this);
        mNewsList.setAdapter(mNewsListAdapter);

        // Usable saved data goes straight into the adapter with no network call; otherwise the
        // first load starts.
        if (savedInstanceState != null) {
            restoreSavedState(savedInstanceState);
        } else {
            getLoaderManager().initLoader(13, null, this);
        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // mNewsData is set only by a successful load or by restoring earlier saved state, so it
        // can still be null here, and restoring null starts a fresh load.
        bundle.putParcelable(NewsData.TAG, mNewsData);
    }

    //restores the list from the saved instance state, or loads it again
    public void restoreSavedState(final Bundle outState) {
        mNewsData = outState.getParcelable(NewsData.TAG);
        if (mNewsData != null && mNewsData.isSuccessfulResponse()) {
            mNewsListAdapter.addAll(mNewsData.getNewsItemData());
            mLoadingIndicator.setVisibility(View.GONE);
        } else {
            getLoaderManager().initLoader(13, null, this);
        }
    }

    public void reloadNews() {
        // restartLoader drops any running loader and calls onCreateLoader again, so the new loader
        // gets the current read ids.
        getLoaderManager().restartLoader(13, null, this);
    }

    /*
     * ListView.OnItemClickListener methods.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        NewsItemData selectedNewsItemData = (NewsItemData) mNewsList.getItemAtPosition(i);

        if (selectedNewsItemData != null) {
            Intent newsDetails= new Intent(MainApplication.getContext(), NewsDetailsActivity.class);
            newsDetails.putExtra(NewsItemData.TAG, selectedNewsItemData);
            newsDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(newsDetails);

            // Example: opening unread item 42 adds 42 to the queue and restarts the loader, which
            // sends markNewsRead for [42] while the details screen is already showing.
            if (!selectedNewsItemData.isRead()) {
                mReadNewsIds.add(selectedNewsItemData.getId());
                getLoaderManager().restartLoader(13, null, this);
            }
        }
    }

    /*
     * View.OnClickListener methods.
     */

    @Override
    public void onClick(final View view) {
        switch(view.getId()) {
            case R.id.error_refresh_btn:
                // Hiding the error view is enough, because onCreateLoader shows the loading
                // indicator for the new loader.
                mErrorView.setVisibility(View.GONE);
                getLoaderManager().restartLoader(13, null, this);
                break;
        }
    }

    /*
     *  LoaderManager.LoaderCallbacks (NewsData) methods.
     */

    @Override
    public Loader<NewsData> onCreateLoader(final int loaderId, final Bundle bundle) {
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // The same include parameters go unchanged to both RestClient calls in the loader.
        Map<String, Iterable> params = new LinkedHashMap<>();
        params.put("include", Arrays.asList("news", "counts", "news_bodies"));
        return new NewsLoader(MainApplication.getContext(), mReadNewsIds, params);
    }

    @Override
    public void onLoadFinished(final Loader<NewsData> loader, final NewsData newsData) {
        mLoadingIndicator.setVisibility(View.GONE);

        // Only SUCCESS changes the list; on ERROR the previous rows stay in the adapter beneath
        // the error view, and queued read ids are kept for the next attempt.
        switch (ErrorUtil.getResponseStatus(newsData)) {
            case SUCCESS:
                //save data document, clear the lists and add the new data
                mNewsData = newsData;
                mReadNewsIds.clear();
                mNewsListAdapter.clear();

                if (newsData.getNewsItemData().size() > 0) {
                    mNewsListAdapter.addAll(mNewsData.getNewsItemData());
                }

                //notify the parent activity about the unread count
                if (mListener != null) {
                    mListener.onUnreadNewsCountChanged(mNewsData.getUnreadCount());
                }
                break;
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(getActivity());
                break;
            case ERROR:
                //show error
                mErrorView.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after every result, whatever its status.
        ErrorUtil.checkVersionRetired(getActivity());
    }

    @Override
    public void onLoaderReset(final Loader<NewsData> loader) {
        //nothing to be done here
    }

    /**
     * The unread count is reported only if a listener is set before a load finishes; otherwise it
     * is dropped.
     */
    public void setListener(final OnNewsListFragmentListener listener) {
        mListener = listener;
    }

    public interface OnNewsListFragmentListener {
        void onUnreadNewsCountChanged(int unreadNewsCount);
    }
}
