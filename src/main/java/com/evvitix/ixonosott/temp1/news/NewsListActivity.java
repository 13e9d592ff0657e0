package com.evvitix.ixonosott.temp1.news;

import android.os.Bundle;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class NewsListActivity extends DrawerActivity implements NewsListFragment.OnNewsListFragmentListener {

    private NewsListFragment mNewsListFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_list);

        setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.news_menu));
        super.setupNavigation(R.id.menu_news);

        // First creation adds a new fragment and wires this activity as its listener. After
        // recreation the fragment manager already holds one, so it is only looked up by tag.
        if (savedInstanceState == null) {
            mNewsListFragment = new NewsListFragment();
            mNewsListFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_list_container, mNewsListFragment, NewsListFragment.TAG).commit();
        } else {
            mNewsListFragment = (NewsListFragment) getSupportFragmentManager().findFragmentByTag(NewsListFragment.TAG);
        }

    }


    /**
     * Clears the pending news update flag first. The reload runs only while the fragment is
     * attached.
     */
    @Override
    public void updateNews() {
        clearUpdateFlag(UpdateService.UpdateOptions.NEWS);
        if (mNewsListFragment.isAdded()) {
            mNewsListFragment.reloadNews();
        }
    }

    /*
     *  NewsListFragment.OnNewsListFragmentListener methods.
     */

    @Override
    public void onUnreadNewsCountChanged(final int unreadNewsCount) {
        // Stores the count and refreshes the counter on the news menu entry.
        setUnreadNewsCount(unreadNewsCount);
        updateCounter(R.id.menu_news);
    }
}
