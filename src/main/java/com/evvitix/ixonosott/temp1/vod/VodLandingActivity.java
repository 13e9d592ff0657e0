/*
 * Hosts the VoD landing screen inside the drawer and turns the landing fragment's callbacks into
 * navigation. It opens series, details, search and grid screens, all under
 * REQUEST_VOD_DATA_UPDATE. A successful return from any of them makes the landing fragment
 * refresh. On layouts with a sliding layer, a non-series item opens as a VodDetailsFragment inside
 * that layer instead of a new activity. Fragments are looked up by tag after recreation so their
 * listeners can be set again.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class VodLandingActivity extends DrawerActivity implements VodLandingFragment.OnVodLandingFragmentListener, VodDetailsFragment.OnVodDetailsFragmentListener {

    public static final String TAG = VodLandingActivity.class.getSimpleName();
    // == Private attributes ==
    private VodLandingFragment mLandingFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate the UI layout
        setContentView(R.layout.activity_vod_landing);

        // set the activity title
        setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.on_demand_menu));

        super.setupNavigation(R.id.menu_on_demand);

        // A details fragment recreated by the framework is a new instance without a listener, so
        // it is set again here; findFragmentByTag returns null when none is showing.
        VodDetailsFragment detailsFragment = (VodDetailsFragment) getSupportFragmentManager().findFragmentByTag(VodDetailsFragment.TAG);

        if (detailsFragment != null) {
            detailsFragment.setListener(this);
        }

        // A landing fragment is created only on a first launch; after recreation the fragment
        // manager already holds one under VodLandingFragment.TAG, and replacing it would throw
        // away the restored instance.
        if (savedInstanceState == null) {
            mLandingFragment = new VodLandingFragment();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vod_main_container, mLandingFragment, VodLandingFragment.TAG).commit();
        } else {
            mLandingFragment = (VodLandingFragment) getSupportFragmentManager().findFragmentByTag(VodLandingFragment.TAG);
        }

        // The lookup can return null. The listener is set on every creation because the fragment's
        // listener field doesn't survive recreation.
        if (mLandingFragment != null) {
            mLandingFragment.setListener(this);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to the running instance reloads the landing content rather than
        // starting with fresh fragments.
        if (mLandingFragment != null) {
            mLandingFragment.reloadContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with stopActivityTransitionTimer in onResume, so the timer runs only between this
        // activity pausing and resuming.
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.stopActivityTransitionTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vod_list_actions_search, menu);

        // tint menu icons to bar_icon color
        final MenuItem vodSearchItem = menu.findItem(R.id.action_vod_search_main);
        Drawable drawable = vodSearchItem.getIcon();
        ImageUtil.tintDrawable(MainApplication.getContext(), drawable, R.color.bar_icon);

        // setup cast button
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.action_vod_cast);
        // hide or show cast button depending on whether the channels are castable
        final boolean isCastable = (EpgUtils.getChannelsData() != null) ? EpgUtils.getChannelsData().isCastable() : false;
        // The cast button shows only when channel data is loaded and reports itself castable; with
        // no channel data it stays hidden.
        menu.findItem(R.id.action_vod_cast).setVisible(isCastable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_vod_search_main) {
            final Intent vodSearchIntent = new Intent(MainApplication.getContext(), VodSearchActivity.class);
            // Search uses the same request code as the detail and grid screens, so a successful
            // return from search also refreshes the landing data.
            startActivityForResult(vodSearchIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled return from any screen leaves the list as it is.
        if (resultCode == RESULT_OK) {

            if (requestCode == RequestCodes.REQUEST_VOD_DATA_UPDATE) {

                if (mLandingFragment != null) {
                    // The result intent isn't read; the fragment is given null rather than new
                    // data.
                    mLandingFragment.updateVodData(null);
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void updateVodProviders() {
        // The VOD update flag is cleared before the full reload, unlike onVodDataUpdated, which
        // only passes new item data to the fragment.
        clearUpdateFlag(UpdateService.UpdateOptions.VOD);
        if (mLandingFragment != null) {
            mLandingFragment.reloadContent();
        }
    }

    @Override
    public void onVodDataUpdated(final VodData vodData) {

        if (mLandingFragment != null) {
            mLandingFragment.updateVodData(vodData);
        }
    }



    @Override
    public void onVodClicked(final VodData vodData) {
        // Series always open VodSeriesActivity. Other items open VodDetailsActivity when
        // mSlidingLayer is null, and otherwise open in a VodDetailsFragment placed in the sliding
        // layer.
        if (vodData.isSeries()) {
            // Series
            Intent vodDetailIntent = new Intent(MainApplication.getContext(), VodSeriesActivity.class);
            vodDetailIntent.putExtra(VodData.TAG, vodData);
            startActivityForResult(vodDetailIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);

        } else if (mSlidingLayer == null) {
            // Non-series without sliding layer
            Intent vodDetailIntent = new Intent(MainApplication.getContext(), VodDetailsActivity.class);
            vodDetailIntent.putExtra(VodData.TAG, vodData);
            startActivityForResult(vodDetailIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
        } else {
            // Non-series in the sliding layer
            Bundle updatedArgs = new Bundle();

            VodDetailsFragment detailsFragment = new VodDetailsFragment();
            detailsFragment.setListener(this);

            updatedArgs.putParcelable(VodData.TAG, vodData);
            // The fragment gets the item under VodData.TAG, the same key the activities receive as
            // an extra, plus a slidingLayout flag set to true.
            updatedArgs.putBoolean("slidingLayout", true);
            detailsFragment.setArguments(updatedArgs);

            // Replacing under VodDetailsFragment.TAG is what lets onCreate find this fragment
            // again after recreation and set its listener.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_layer, detailsFragment, VodDetailsFragment.TAG).commit();

            openSlidingLayer(true);
        }
    }

    @Override
    public void onGenreClicked(final String genre,final int providerId,final int genreId) {

        // The grid gets type "vod_ids" with the genre text as title and the genre and provider
        // ids; these string keys must match what VodGridActivity reads.
        Intent gridIntent = new Intent(MainApplication.getContext(), VodGridActivity.class);
        gridIntent.putExtra("type","vod_ids");
        gridIntent.putExtra("title", genre);
        gridIntent.putExtra("genre_id",genreId);
        gridIntent.putExtra("provider_id",providerId);
        startActivityForResult(gridIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
    }

    @Override
    public void onButtonClicked(final VodHeaderData.ItemTypes itemType) {
        Intent gridIntent = new Intent(MainApplication.getContext(), VodGridActivity.class);

        // Each header button sets its own type string and translated title. Any other item type,
        // such as LIBRARIES, falls to default, and the grid still starts, but without type or
        // title extras.
        switch (itemType) {
            case RENTALS: {
                final String title = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.rentals);
                gridIntent.putExtra("type", "rentals_active");
                gridIntent.putExtra("title", title);
                break;
            }
            case WATCHLIST: {
                final String title = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.watchlist);
                gridIntent.putExtra("type", "watchlist");
                gridIntent.putExtra("title", title);
                break;
            }
            case HISTORY: {
                final String title = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.history);
                gridIntent.putExtra("type", "rentals_history");
                gridIntent.putExtra("title", title);
                break;
            }
            default:
        }

        startActivityForResult(gridIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
    }
}
