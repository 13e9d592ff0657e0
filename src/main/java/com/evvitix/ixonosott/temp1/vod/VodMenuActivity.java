/*
 * Shows on-demand lists in a grid, with a right-hand drawer to choose which list. Two loaders
 * drive it: the provider loader fills the drawer and, while nothing is chosen, picks the first
 * genre it finds, and the grid loader builds its request from mType, mProviderId and mGenreId.
 * showGrid stores a choice in those fields and restarts the grid loader, and the same fields are
 * saved and restored across recreation. A vod click opens a series screen, a details screen or a
 * details fragment in the sliding layer, and an OK result from them under REQUEST_VOD_DATA_UPDATE
 * reloads the grid.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.data.GenreData;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodProviderData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * On-demand screen used when the landing page is off (bool vod_landing_page false). A right-hand
 * drawer lists the providers, with watchlist, rentals and history rows above them; choosing a
 * provider lists its genres. The chosen genre (or list) is shown in a grid.
 */
public class VodMenuActivity extends DrawerActivity implements
        VodGridAdapter.OnVodGridAdapterListener, VodDetailsFragment.OnVodDetailsFragmentListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = VodMenuActivity.class.getSimpleName();

    // Loader id of the grid, as in the other vod lists
    private static final int LOADER_VOD_DATA_ID = 8;
    // Loader id of the provider list
    private static final int LOADER_VOD_PROVIDERS_ID = 9;

    // Right drawer: its root and the list inside it
    private View mDrawerRight;
    /**
     * One ListView serves both drawer levels; showProviders and showGenres swap its adapter and
     * header rows rather than using two lists.
     */
    private ListView mDrawerList;

    /**
     * Kept for the whole activity, so the loaded providers survive while the drawer shows genres
     * and come back unchanged on the back row.
     */
    private VodProviderAdapter mProviderAdapter;
    /**
     * Refilled from the chosen provider each time showGenres runs.
     */
    private GenreDrawerAdapter mGenreAdapter;

    // Watchlist, rentals and history rows shown above the providers
    private List<View> mProviderHeaders = new ArrayList<View>();
    // "Back to providers" row shown above the genres
    private View mGenreHeader;

    // The provider whose genres the drawer shows, null while it shows the providers
    private VodProviderData mSelectedProvider;

    /**
     * Shown on an ERROR from either loader; hidden by the refresh button and at the start of every
     * finished grid load.
     */
    private View mErrorView;
    private View mProgressBar;
    private GridLayoutManager mVodGridLayoutManager;
    private VodGridAdapter mVodGridAdapter;

    // What the grid shows; the type is null until something is chosen
    private String mType;
    /**
     * Saved and restored with the other grid fields, so the title comes back after recreation.
     */
    private String mTitle;
    /**
     * Both ids are -1 unless mType is "vod_ids"; onCreateLoader reads them only for that type.
     */
    private int mProviderId = -1;
    private int mGenreId = -1;

    /**
     * Set in the grid loader's onCreateLoader and cleared at the end of its onLoadFinished.
     */
    private boolean mIsLoading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_menu);

        setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.on_demand_menu));

        super.setupNavigation(R.id.menu_on_demand);

        // A details fragment restored by the fragment manager has no listener, so it is reattached
        VodDetailsFragment detailsFragment = (VodDetailsFragment) getSupportFragmentManager()
                .findFragmentByTag(VodDetailsFragment.TAG);
        if (detailsFragment != null) {
            detailsFragment.setListener(this);
        }

        // Drawer
        mDrawerRight = findViewById(R.id.genres_list_container);
        mDrawerList = (ListView) findViewById(R.id.genre_list);
        // Clicks on every row, header rows included, reach onItemClick.
        mDrawerList.setOnItemClickListener(this);

        mProviderAdapter = new VodProviderAdapter(this);
        mGenreAdapter = new GenreDrawerAdapter(this);

        // These three row views are built once and reused, so showProviders and showGenres move
        // the same instances in and out of the list.
        mProviderHeaders.add(createDrawerRow(R.id.vod_watchlist_id, com.evvitix.ixonosottlibrary.R.string.watchlist));
        mProviderHeaders.add(createDrawerRow(R.id.vod_rentals_id, com.evvitix.ixonosottlibrary.R.string.rentals));
        mProviderHeaders.add(createDrawerRow(R.id.vod_history_id, com.evvitix.ixonosottlibrary.R.string.history));

        // Inflated with the list as parent only for layout params; it is attached as a header only
        // by showGenres.
        mGenreHeader = LayoutInflater.from(this).inflate(R.layout.vod_drawer_list_header, mDrawerList, false);

        // Must follow the adapter and header-row setup, since it adds those rows and sets the
        // provider adapter.
        showProviders();

        // Grid
        mErrorView = findViewById(R.id.error_view);
        ((TextView) mErrorView.findViewById(R.id.error_text)).setText(
                TranslationUtils.getInstance(MainApplication.getContext())
                        .getTranslation(com.evvitix.ixonosottlibrary.R.string.general_error));
        // The refresh button reloads both loaders through onClick.
        findViewById(R.id.error_refresh_btn).setOnClickListener(this);

        mProgressBar = findViewById(R.id.vod_list_loading_indicator);

        mVodGridAdapter = new VodGridAdapter(MainApplication.getContext());
        mVodGridAdapter.setListener(this);

        // The column count is read once here from the orientation-specific resource.
        mVodGridLayoutManager = new GridLayoutManager(this, getColumnSpan());
        // Items of view type 1 take the full row and all other items take one column.
        mVodGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mVodGridAdapter.getItemViewType(position) != VodGridAdapter.VIEW_TYPE_HEADER) {
                    return 1;
                }
                // Using the current span count keeps headers full width for any column count; with
                // 3 columns a header spans 3 and each vod spans 1.
                return mVodGridLayoutManager.getSpanCount();
            }
        });

        RecyclerView vodGridView = (RecyclerView) findViewById(R.id.vod_list);
        vodGridView.setLayoutManager(mVodGridLayoutManager);
        vodGridView.setAdapter(mVodGridAdapter);

        // After recreation the grid shows again what was chosen before.
        if (savedInstanceState != null && savedInstanceState.getString("type") != null) {
            mType = savedInstanceState.getString("type");
            mTitle = savedInstanceState.getString("title");
            mProviderId = savedInstanceState.getInt("provider_id", -1);
            mGenreId = savedInstanceState.getInt("genre_id", -1);
            setTitle(mTitle);
            // Comes after the fields are restored because onCreateLoader reads mType; initLoader
            // reuses a surviving loader or creates one for the restored list.
            getSupportLoaderManager().initLoader(LOADER_VOD_DATA_ID, null, mVodDataCallback);
        }

        // Always started; when a loader survives recreation, its last result may be delivered
        // again to onLoadFinished.
        getSupportLoaderManager().initLoader(LOADER_VOD_PROVIDERS_ID, null, mVodProvidersCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mType may be null here; the null check on "type" in onCreate then skips restoring the
        // grid.
        outState.putString("type", mType);
        outState.putString("title", mTitle);
        outState.putInt("provider_id", mProviderId);
        outState.putInt("genre_id", mGenreId);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // When the activity is brought back with a new intent, the content is reloaded.
        reloadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.vod_list_actions, menu);

        MenuItem filterItem = menu.findItem(R.id.action_vod_filter);
        MenuItem searchItem = menu.findItem(R.id.action_vod_search);

        filterItem.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.vod_drawer_action));
        searchItem.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.vod_search));

        // tint menu icons to bar_icon color
        ImageUtil.tintDrawable(MainApplication.getContext(), filterItem.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), searchItem.getIcon(), R.color.bar_icon);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The filter action toggles the right drawer: close it if it is open, otherwise open it.
        if (id == R.id.action_vod_filter) {
            if (mDrawerLayout.isDrawerOpen(mDrawerRight)) {
                mDrawerLayout.closeDrawer(mDrawerRight);
            } else {
                mDrawerLayout.openDrawer(mDrawerRight);
            }
            return true;
        } else if (id == R.id.action_vod_search) {
            // Request code 4 as in the other vod screens; onActivityResult relies on it.
            startActivityForResult(new Intent(MainApplication.getContext(), VodSearchActivity.class), RequestCodes.REQUEST_VOD_DATA_UPDATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result from the details, series or search screens refreshes the grid.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.REQUEST_VOD_DATA_UPDATE && mType != null) {
            // Skipped while nothing is chosen, because the grid loader's onCreateLoader calls
            // mType.equals.
            getSupportLoaderManager().restartLoader(LOADER_VOD_DATA_ID, null, mVodDataCallback);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the genre drawer; DrawerActivity handles the rest.
        if (mDrawerLayout.isDrawerOpen(mDrawerRight)) {
            mDrawerLayout.closeDrawer(mDrawerRight);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void updateVodProviders() {
        // Clears the VOD update flag, then reloads the providers and any chosen list.
        clearUpdateFlag(UpdateService.UpdateOptions.VOD);
        reloadContent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows carry no item, so they are told apart by their view id.
        Object item = parent.getItemAtPosition(position);

        // Data rows are checked by item type first; only rows without a provider or genre item
        // fall through to the view-id checks.
        if (item instanceof VodProviderData) {
            showGenres((VodProviderData) item);
        } else if (item instanceof GenreData) {
            // mSelectedProvider is set here, since genre rows appear only after showGenres stored
            // the provider.
            GenreData genre = (GenreData) item;
            // The title is built as provider name, " - ", then genre name, as on the landing page.
            showGrid("vod_ids", mSelectedProvider.getName() + " - " + genre.getName(),
                    mSelectedProvider.getId(), genre.getId());
            // The drawer closes only once a list is chosen; choosing a provider or the back row
            // keeps it open for the next pick.
            mDrawerLayout.closeDrawer(mDrawerRight);
        } else if (view.getId() == R.id.vod_drawer_list_header) {
            // Only the drawer changes; the grid keeps showing the current list.
            showProviders();
        } else if (view.getId() == R.id.vod_watchlist_id) {
            // These lists are not per genre, so both ids are -1 and onCreateLoader passes the type
            // string instead.
            showGrid("watchlist", getTranslation(com.evvitix.ixonosottlibrary.R.string.watchlist), -1, -1);
            mDrawerLayout.closeDrawer(mDrawerRight);
        } else if (view.getId() == R.id.vod_rentals_id) {
            showGrid("rentals_active", getTranslation(com.evvitix.ixonosottlibrary.R.string.rentals), -1, -1);
            mDrawerLayout.closeDrawer(mDrawerRight);
        } else if (view.getId() == R.id.vod_history_id) {
            showGrid("rentals_history", getTranslation(com.evvitix.ixonosottlibrary.R.string.history), -1, -1);
            mDrawerLayout.closeDrawer(mDrawerRight);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.error_refresh_btn) {
            // The error view is hidden before the reload so it reappears only if a loader reports
            // ERROR again.
            mErrorView.setVisibility(View.GONE);
            reloadContent();
        }
    }

    @Override
    public void onVodDataUpdated(final VodData vodData) {
        // Hands the changed vod from a details fragment to the grid adapter.
        mVodGridAdapter.updateVODsData(vodData);
    }

    @Override
    public void onVodClicked(final VodData vodData) {
        if (mIsLoading) {
            return;
        }

        // Series always open their own activity; movies open the details activity when there is no
        // sliding layer and a details fragment in it otherwise.
        if (vodData.isSeries()) {
            Intent vodDetailIntent = new Intent(MainApplication.getContext(), VodSeriesActivity.class);
            vodDetailIntent.putExtra(VodData.TAG, vodData);
            startActivityForResult(vodDetailIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
        } else if (mSlidingLayer == null) {
            Intent vodDetailIntent = new Intent(MainApplication.getContext(), VodDetailsActivity.class);
            vodDetailIntent.putExtra(VodData.TAG, vodData);
            startActivityForResult(vodDetailIntent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
        } else {
            Bundle updatedArgs = new Bundle();

            VodDetailsFragment detailsFragment = new VodDetailsFragment();
            detailsFragment.setListener(this);

            updatedArgs.putParcelable(VodData.TAG, vodData);
            updatedArgs.putBoolean(VodDetailsFragment.SLIDING_LAYOUT, true);
            detailsFragment.setArguments(updatedArgs);

            // The tag lets onCreate find this fragment after recreation and set its listener
            // again.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_layer, detailsFragment, VodDetailsFragment.TAG).commit();

            openSlidingLayer(true);
        }
    }

    /**
     * Reloads the providers and, if something is chosen, the grid.
     */
    private void reloadContent() {
        // The grid is restarted only when a list is chosen, as its onCreateLoader dereferences
        // mType.
        getSupportLoaderManager().restartLoader(LOADER_VOD_PROVIDERS_ID, null, mVodProvidersCallback);
        if (mType != null) {
            getSupportLoaderManager().restartLoader(LOADER_VOD_DATA_ID, null, mVodDataCallback);
        }
    }

    /**
     * Shows the given list in the grid.
     *
     * @param type       VodDataLoader type: "vod_ids", "watchlist", "rentals_active" or
     *                   "rentals_history"
     * @param title      title of the screen
     * @param providerId provider of the genre, -1 for the other types
     * @param genreId    genre to show, -1 for the other types
     */
    private void showGrid(String type, String title, int providerId, int genreId) {
        // All four fields are set before the restart, because the new loader is built from them in
        // onCreateLoader.
        mType = type;
        mTitle = title;
        mProviderId = providerId;
        mGenreId = genreId;

        setTitle(mTitle);
        setActionBarTitle(getActionBarTitle());
        // Redraws the genre rows so the selection indicator moves to the new genre, or disappears
        // for watchlist, rentals and history.
        mGenreAdapter.notifyDataSetChanged();

        // restartLoader, not initLoader, so a loader for the new list replaces any loader already
        // running for the old one.
        getSupportLoaderManager().restartLoader(LOADER_VOD_DATA_ID, null, mVodDataCallback);
    }

    /**
     * Lets the drawer list the providers below the watchlist, rentals and history rows.
     */
    private void showProviders() {
        mSelectedProvider = null;
        mProviderAdapter.clearSelectedProviderId();

        // The genre header is removed first so the count below sees only provider rows.
        mDrawerList.removeHeaderView(mGenreHeader);
        // Adds the rows only when none are present: after showGenres the count is 0 and all three
        // are added, while a second showProviders finds 3 and adds none.
        if (mDrawerList.getHeaderViewsCount() == 0) {
            for (View header : mProviderHeaders) {
                mDrawerList.addHeaderView(header);
            }
        }
        // Setting the adapter again rebinds the list to the provider rows below the headers.
        mDrawerList.setAdapter(mProviderAdapter);
    }

    /**
     * Lets the drawer list the genres of the provider below a row that leads back to the
     * providers.
     */
    private void showGenres(VodProviderData provider) {
        mSelectedProvider = provider;
        // The provider adapter is told which provider's genres are shown.
        mProviderAdapter.setSelectedProviderId(provider.getId());

        ((TextView) mGenreHeader.findViewById(R.id.vod_provider_title)).setText(provider.getName());

        // All three provider rows are removed, so the count check below sees 0 and adds the back
        // row; a second showGenres finds 1 and does not add it twice.
        for (View header : mProviderHeaders) {
            mDrawerList.removeHeaderView(header);
        }
        if (mDrawerList.getHeaderViewsCount() == 0) {
            mDrawerList.addHeaderView(mGenreHeader);
        }

        // The genre list is replaced, not merged, with the new provider's genres in their given
        // order.
        mGenreAdapter.clear();
        mGenreAdapter.addAll(provider.getGenreData());
        mDrawerList.setAdapter(mGenreAdapter);
    }

    private View createDrawerRow(int id, int titleResId) {
        View row = LayoutInflater.from(this).inflate(R.layout.vod_provider_drawer_entry, mDrawerList, false);
        // onItemClick tells these rows apart only by this id.
        row.setId(id);
        ((TextView) row.findViewById(R.id.vod_provider_title)).setText(getTranslation(titleResId));
        return row;
    }

    private String getTranslation(int resId) {
        return TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(resId);
    }

    private int getColumnSpan() {
        // Any orientation other than landscape uses the portrait column count.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return getResources().getInteger(R.integer.vod_list_column_num);
        } else {
            return getResources().getInteger(R.integer.vod_list_column_num_port);
        }
    }

    private LoaderManager.LoaderCallbacks<VodProvidersData> mVodProvidersCallback =
            new LoaderManager.LoaderCallbacks<VodProvidersData>() {

        @Override
        public Loader<VodProvidersData> onCreateLoader(int id, Bundle args) {
            return new VodProvidersLoader(MainApplication.getContext());
        }

        @Override
        public void onLoadFinished(Loader<VodProvidersData> loader, VodProvidersData data) {
            // Statuses other than the three handled are ignored, leaving the drawer as it was.
            switch (ErrorUtil.getResponseStatus(data)) {
                case SUCCESS:
                    mProviderAdapter.addAll(data.getProviderData(), true);

                    // The drawer keeps showing the genres of the chosen provider if it still
                    // exists, with its new genres.
                    if (mSelectedProvider != null) {
                        // The chosen provider is looked up by id in the fresh data, so showGenres
                        // gets the new object and its current genres.
                        VodProviderData provider = mProviderAdapter.getSelectedProvider(mSelectedProvider.getId());
                        if (provider != null) {
                            showGenres(provider);
                        } else {
                            showProviders();
                        }
                    }

                    // Nothing chosen yet: the first genre of the first provider that has genres.
                    if (mType == null) {
                        // With providers A without genres and B with Drama and Comedy, the grid
                        // shows "B - Drama" for B's and Drama's ids; if no provider has genres,
                        // mType stays null and no grid load starts.
                        for (VodProviderData provider : data.getProviderData()) {
                            if (provider.getGenreData().size() > 0) {
                                GenreData genre = provider.getGenreData().get(0);
                                showGrid("vod_ids", provider.getName() + " - " + genre.getName(),
                                        provider.getId(), genre.getId());
                                break;
                            }
                        }
                    }
                    break;
                case ERROR:
                    // The drawer keeps any providers loaded earlier; only the error view is shown.
                    mErrorView.setVisibility(View.VISIBLE);
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(VodMenuActivity.this);
                    break;
                default:
                    break;
            }

            // Runs after every result, whatever its status.
            ErrorUtil.checkVersionRetired(VodMenuActivity.this);
        }

        @Override
        public void onLoaderReset(Loader<VodProvidersData> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<VodsData> mVodDataCallback =
            new LoaderManager.LoaderCallbacks<VodsData>() {

        @Override
        public Loader<VodsData> onCreateLoader(int id, Bundle args) {
            // While loading, vod clicks are ignored.
            mIsLoading = true;
            mProgressBar.setVisibility(View.VISIBLE);

            // Genre lists are requested by provider and genre id; every other type by its type
            // string.
            if (mType.equals("vod_ids")) {
                return new VodDataLoader(MainApplication.getContext(), mProviderId, mGenreId, -1, -1);
            }
            return new VodDataLoader(MainApplication.getContext(), mType, "", -1, -1);
        }

        @Override
        public void onLoadFinished(Loader<VodsData> loader, VodsData vodsData) {
            // Cleared before the status is checked, so a successful reload hides an earlier error.
            mErrorView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            switch (ErrorUtil.getResponseStatus(vodsData)) {
                case SUCCESS:
                    mVodGridAdapter.addAll(vodsData, true, false);
                    break;
                case ERROR:
                    mErrorView.setVisibility(View.VISIBLE);
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(VodMenuActivity.this);
                    break;
                default:
                    break;
            }

            // Cleared for every status, so vod clicks work again after an error or a login
            // redirect.
            mIsLoading = false;
        }

        @Override
        public void onLoaderReset(Loader<VodsData> loader) {
            // Empties the grid when the loader's data is no longer available.
            mVodGridAdapter.clear();
        }
    };

    /**
     * Genre rows of the drawer; the genre shown in the grid gets the selection indicator.
     */
    private class GenreDrawerAdapter extends ArrayAdapter<GenreData> {

        GenreDrawerAdapter(Context context) {
            // getView inflates this layout itself instead of relying on the ArrayAdapter's own
            // view creation.
            super(context, R.layout.vod_genre_drawer_entry);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so the indicator visibility below must be set every time.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.vod_genre_drawer_entry, parent, false);
            }

            GenreData genre = getItem(position);

            ((TextView) convertView.findViewById(R.id.vod_genre_title)).setText(genre.getName());

            // A genre is marked only when the grid shows a genre list and the drawer shows that
            // list's provider, so genres of another provider with a matching id stay unmarked;
            // INVISIBLE keeps the indicator's space so rows stay aligned.
            boolean selected = "vod_ids".equals(mType) && mSelectedProvider != null
                    && mSelectedProvider.getId() == mProviderId && genre.getId() == mGenreId;
            convertView.findViewById(R.id.vod_genre_selection_indicator)
                    .setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }
    }
}
