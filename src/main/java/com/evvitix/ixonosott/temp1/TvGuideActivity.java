package com.evvitix.ixonosott.temp1;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.evvitix.ixonosott.temp1.cast.CastManager;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosott.temp1.epg.EpgListFragment;
import com.evvitix.ixonosott.temp1.live.LivePlayBackActivity;
import com.evvitix.ixonosott.temp1.nownext.NowNextFragment;
import com.evvitix.ixonosott.temp1.programdetails.ProgramDetailsActivity;
import com.evvitix.ixonosott.temp1.programdetails.ProgramDetailsFragment;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

/**
 * Main TV guide (EPG) activity, which uses {@link NowNextFragment} to show "now & next" programmes for all channels and
 * {@link EpgListFragment} for more detailed programme information.
 *
 */
public class TvGuideActivity extends DrawerActivity implements NowNextFragment.OnNowNextFragmentListener,
        EpgListFragment.OnEpgListFragmentListener, ProgramDetailsFragment.OnProgramDetailsFragmentListener {
    /**
     * Activity log tag.
     */
    public static final String TAG = TvGuideActivity.class.getSimpleName();

    /**
     * Bundle key for now next visibility state.
     */
    private static final String NOW_NEXT_VISIBLE = "nowNextVisible";

    /**
     * {@link NowNextFragment} variants.
     */
    private NowNextFragment mNowNextFragment;

    /**
     * {@link EpgListFragment} variants.
     */
    private EpgListFragment mEpgListFragment;

    /**
     * Menu item to switch to now and next view.
     */
    private MenuItem mNowNextMenuItem;

    /**
     * Menu item to switch to EPG view.
     */
    private MenuItem mEpgMenuItem;

    /**
     * Tells whether day has changed when refreshing data.
     */
    private boolean mDayChanged = false;

    /**
     * Flag to tell which view is visible.
     */
    private boolean mNowNextVisible = true;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tv_guide);

        // set title
        setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(
                com.evvitix.ixonosottlibrary.R.string.tv_guide_menu));

        // setup main navigation
        setupNavigation(R.id.menu_tv_guide);

        // Both fragments come from the layout. Later methods use them without null checks, so the
        // layout must always contain both.
        mNowNextFragment = (NowNextFragment) getSupportFragmentManager().findFragmentById(R.id.now_next_fragment);
        if (mNowNextFragment != null) {
            mNowNextFragment.setListener(this);
        }

        // The EPG list starts hidden to match mNowNextVisible starting as true; getView is null if
        // the fragment view is not yet created.
        mEpgListFragment = (EpgListFragment) getSupportFragmentManager().findFragmentById(R.id.epg_list_fragment);
        if (mEpgListFragment != null) {
            mEpgListFragment.setListener(this);
            // set epg fragment invisible
            if (mEpgListFragment.getView() != null)
                mEpgListFragment.getView().setVisibility(View.INVISIBLE);
        }

        /**
         * Set program details listener for EPG view - this is needed if device is in landscape orientation and tablet.
         */
        ProgramDetailsFragment programDetailsFragment =
                (ProgramDetailsFragment) getSupportFragmentManager().findFragmentByTag(ProgramDetailsFragment.TAG);
        // A details fragment re-created after a configuration change is found again by its tag,
        // and the listener is attached to it once more.
        if (programDetailsFragment != null) {
            programDetailsFragment.setListener(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the visible-view flag is saved. onRestoreInstanceState runs after onCreate and
        // overrides the INVISIBLE set there.
        outState.putBoolean(NOW_NEXT_VISIBLE, mNowNextVisible);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value if the key is missing.
        mNowNextVisible = savedInstanceState.getBoolean(NOW_NEXT_VISIBLE, mNowNextVisible);

        // change nowNext and epg visibility statuses
        if (mNowNextFragment.getView() != null)
            mNowNextFragment.getView().setVisibility(mNowNextVisible ? View.VISIBLE : View.INVISIBLE);

        if (mEpgListFragment.getView() != null)
            mEpgListFragment.getView().setVisibility(mNowNextVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Sets up main menu with now-next/epg options and cast button.
     *
     * @param menu main menu
     * @return done
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tv_guide_actions, menu);

        mNowNextMenuItem = menu.findItem(R.id.tv_guide_action_now_and_next);
        mNowNextMenuItem.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(
                com.evvitix.ixonosottlibrary.R.string.now_next_action));
        // Each menu item offers a switch to the other view, so it is shown only while its own view
        // is hidden.
        mNowNextMenuItem.setVisible(!mNowNextVisible);
        ImageUtil.tintDrawable(MainApplication.getContext(), mNowNextMenuItem.getIcon(), R.color.bar_icon);

        mEpgMenuItem = menu.findItem(R.id.tv_guide_action_epg);
        mEpgMenuItem.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(
                com.evvitix.ixonosottlibrary.R.string.epg_action));
        mEpgMenuItem.setVisible(mNowNextVisible);
        ImageUtil.tintDrawable(MainApplication.getContext(), mEpgMenuItem.getIcon(), R.color.bar_icon);

        // set up the menu with cast item
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.tv_guide_action_cast);

        // show cast item only if the channels are castable
        boolean castable = EpgUtils.getChannelsData() != null && EpgUtils.getChannelsData().isCastable();
        // Visible only once channel data exists and is castable; onChannelLoadingFinished
        // invalidates the menu so this is checked again after loading.
        menu.findItem(R.id.tv_guide_action_cast).setVisible(castable);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle action bar item clicks.
     *
     * @param item selected item
     * @return done
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.tv_guide_action_now_and_next) {
            // do not show now & next before epg is loaded
            if (mEpgListFragment.isLoadFinished()) {
                mNowNextVisible = true;
                mNowNextMenuItem.setVisible(false);
                if (mEpgListFragment.getView() != null)
                    mEpgListFragment.getView().setVisibility(View.INVISIBLE);
                mEpgMenuItem.setVisible(true);
                if (mNowNextFragment.getView() != null)
                    mNowNextFragment.getView().setVisibility(View.VISIBLE);
            }
            return true;
        } else if (id == R.id.tv_guide_action_epg) {
            // do not show epg before now & next is loaded
            if (mNowNextFragment.isLoadFinished()) {
                mNowNextVisible = false;
                mNowNextMenuItem.setVisible(true);
                if (mNowNextFragment.getView() != null)
                    mNowNextFragment.getView().setVisibility(View.INVISIBLE);
                mEpgMenuItem.setVisible(false);
                if (mEpgListFragment.getView() != null)
                    mEpgListFragment.getView().setVisibility(View.VISIBLE);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Channel click action in EPG views.
     *
     * @param groupPosition selected channel group
     * @param childPosition selected channel child position
     */
    @Override
    public void onChannelClicked(int groupPosition, int childPosition) {
        // Channel data must already be loaded when a channel is clicked, because it is
        // dereferenced here without a check.
        ChannelData channel = EpgUtils.getChannelsData().getChannelByIndex(groupPosition);
        if (channel != null) {
            // create channel queue for Cast
            CastManager.getInstance(this).createChannelQueue(EpgUtils.getChannelsData().getChannels());

            // set channel to start from
            int index = CastManager.getInstance(this).setChannelQueueIndex(channel);

            // If we're casting and the channel is not in the cast queue, show not available error
            if (!CastManager.getInstance(this).isDisconnected() && index == -1) {
                ErrorUtil.showToast(MainApplication.getContext(),
                        com.evvitix.ixonosottlibrary.R.string.error_chromecast_cannot_play_stream);
                return;
            }

            Intent intent = new Intent(MainApplication.getContext(), LivePlayBackActivity.class);
            intent.putExtra("channelId", channel.getChannelId());
            startActivity(intent);
        }
    }

    /**
     * Shows programme details for selected programme, either in {@link ProgramDetailsActivity} or in the sliding
     * layer, where {@link ChannelData} and programme index are given as parameters.
     *
     * @param channelData  programme's channel data
     * @param channelIndex index of programme's channel
     * @param programIndex index of programme
     */
    @Override
    public void onProgrammeClicked(ChannelData channelData, int channelIndex, int programIndex) {
        // Without a sliding layer the details open in a separate activity; with one, they replace
        // the layer's content.
        if (mSlidingLayer == null) {
            Intent intent = new Intent(MainApplication.getContext(), ProgramDetailsActivity.class);
            intent.putExtra("channelData", channelData);
            intent.putExtra("channelIndex", channelIndex);
            intent.putExtra("programIndex", programIndex);
            intent.putExtra("playAction", false);
            intent.putExtra("slidingLayout", false);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            ProgramDetailsFragment programDetailsFragment = new ProgramDetailsFragment();
            // The listener is set before the commit so the new fragment reports back from the
            // start. Its tag lets onCreate find it again after re-creation.
            programDetailsFragment.setListener(this);
            bundle.putParcelable("channelData", channelData);
            bundle.putInt("channelIndex", channelIndex);
            bundle.putInt("programIndex", programIndex);
            bundle.putBoolean("playAction", false);
            bundle.putBoolean("slidingLayout", true);

            programDetailsFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.sliding_layer, programDetailsFragment, ProgramDetailsFragment.TAG)
                    .commit();

            openSlidingLayer(true);
        }
    }

    /**
     * Code to execute when the channel loading and EPG refresh is finished.
     *
     * @param isSuccessful whether the channel loading and EPG refresh was successful or not
     */
    @Override
    public void onChannelLoadingFinished(boolean isSuccessful) {
        // Rebuilds the menu so cast visibility reflects the freshly loaded channel data.
        invalidateOptionsMenu();

        if (isSuccessful) {
            if (mEpgListFragment.isAdded()) {
                // mDayChanged is used only if the refresh runs here, but it is reset either way.
                mEpgListFragment.refreshEpgData(true, mDayChanged);
            }
            // reset in any case, if refresh was not executed, the data will be refreshed later
            mDayChanged = false;
        }

        // check if version is retired
        ErrorUtil.checkVersionRetired(this);
    }

    /**
     * Requests {@link NowNextFragment} to refresh its data if it is attached to activity and stores whether the day
     * has changed, so that {@link EpgListFragment} data is refreshed once channel loading finishes.
     *
     * @param dayChanged    whether the day has changed
     * @param useCache passed on to {@link NowNextFragment} when refreshing its data
     */
    @Override
    public void updateChannels(boolean dayChanged, boolean useCache) {
        // The pending channel-update flag is cleared before the refresh is started.
        clearUpdateFlag(UpdateService.UpdateOptions.CHANNELS);
        // in any case, if the day has changed we must refresh the EpgListFragment data
        mDayChanged = dayChanged;

        if (mNowNextFragment.isAdded()) {
            // Skipped when the fragment is not attached.
            mNowNextFragment.updateEpgData(useCache);
        }
    }

    /**
     * Requests {@link EpgListFragment} to refresh view data and icons based on recording channels and programs.
     *
     * @see EpgListFragment#refreshView
     */
    @Override
    public void onRecordingsChanged() {
        // Called without an isAdded check, unlike the other refresh paths.
        mEpgListFragment.refreshView();
    }
}
