/*
 * Plays live TV channels in a video player, with a ViewPager holding one page per playable
 * channel. Swipes on the activity, the toolbar channel up/down items and the on-screen plus/minus
 * buttons all move the pager, and onPageSelected then updates the current channel, its name and
 * icon, the plus/minus buttons and the cast queue. The pager adapter gets this activity as its
 * listener, so channel pages report back through onContentLoaded, onContentProtected and
 * onChannelNotAvailable. Protected content first goes through a PIN activity and plays only if the
 * result is positive. The channel list is read from the global EpgUtils data, and a loader
 * refreshes it when the update service reports changed channels.
 */
package com.evvitix.ixonosott.temp1.live;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.cast.CastManager;
import com.evvitix.ixonosott.temp1.common.ChannelsLoader;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosott.temp1.securemedia.VideoBaseActivity;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements feature to play live video stream.
 */
public class LivePlayBackActivity extends VideoBaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, LiveFragment.OnLiveFragmentListener, LoaderManager.LoaderCallbacks<ChannelsData> {
    public static final String TAG = LivePlayBackActivity.class.getSimpleName();
    /**
     * Intent extra key for the channel to open; when it is missing, onCreate reads -1 and
     * updateChannel falls back to the first playable channel.
     */
    public static final String CHANNEL_ID = "channelId";

    /**
     * Id of the requested channel; updateChannel overwrites it with the id found at the resolved
     * index.
     */
    private int mChannelId;
    private Toolbar mToolbar;
    /**
     * Holds only the playable channels; pager positions are indexes into this list, and the same
     * list is handed to the adapter.
     */
    private ChannelsData mChannelsData = new ChannelsData();
    private ChannelData mCurrentChannel;
    /**
     * Kept equal to the pager position by onPageSelected and used to decide which of the
     * plus/minus buttons to show.
     */
    private int mChannelIndex;

    private ViewPager mPager;
    private ChannelPagerAdapter mChannelAdapter;
    private TextView mChannelName;
    private View mChannelMinus;
    private View mChannelPlus;
    private GestureDetectorCompat mDetector;
    /**
     * Read in onCreate and used by generateRequestParams to add cast streams to the channel
     * request.
     */
    private boolean mCastEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The built-in player controller is turned off; the showControls and hideControls
        // overrides below manage the overlay instead.
        playerView.setUseController(false);

        mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // The extra defaults to -1 when absent, which updateChannel treats as "not found".
        mChannelId = getIntent().getIntExtra(CHANNEL_ID, -1);
        mChannelsData = EpgUtils.getChannelsData().getPlayableChannels();

        // Passing this activity as the third argument lets each channel page call the fragment
        // listener methods below.
        mChannelAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), mChannelsData.getChannels(), this);
        mPager = findViewById(R.id.channel_view_pager);
        mPager.setAdapter(mChannelAdapter);
        mPager.setOnPageChangeListener(this);

        // updateChannel reads the channel list again and refreshes the adapter, so the adapter
        // must already exist here; updateChannelInfo also needs mChannelName, which is only
        // assigned in setContentView, so that must have run before this point.
        updateChannel();
        updateChannelInfo();

        mCastEnabled = getResources().getBoolean(R.bool.chrome_cast_enabled);

        // Fed from onTouchEvent, so horizontal flings anywhere on the activity change channels.
        mDetector = new GestureDetectorCompat(MainApplication.getContext(), new SwipeGestureListener());
        determineVideoSize(getResources().getConfiguration());
        setupSystemUiVisibility(getResources().getConfiguration());
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layoutResID argument is ignored and activity_live_playback is always inflated; the
        // channel name and plus/minus views are looked up right after because other methods use
        // them.
        super.setContentView(R.layout.activity_live_playback);
        setTitle(TranslationUtils.getInstance(MainApplication.getContext()).
                getTranslation(com.evvitix.ixonosottlibrary.R.string.live_channel));

        mChannelName = findViewById(R.id.channel_name);
        mChannelMinus = findViewById(R.id.channel_minus);
        mChannelMinus.setOnClickListener(this);
        mChannelPlus = findViewById(R.id.channel_plus);
        mChannelPlus.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_channel_actions, menu);

        MenuItem channelUp = menu.findItem(R.id.action_channel_up);
        MenuItem channelDown = menu.findItem(R.id.action_channel_down);

        channelUp.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.channel_up_action));
        channelDown.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.channel_down_action));

        // Both menu icons are tinted with the bar icon colour so they match the toolbar.
        ImageUtil.tintDrawable(MainApplication.getContext(),
                channelUp.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(),
                channelDown.getIcon(), R.color.bar_icon);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // "Channel down" moves to the previous pager position and "channel up" to the next one.
        if (id == R.id.action_channel_down) {
            changeToPreviousChannel();
            return true;
        } else if (id == R.id.action_channel_up) {
            changeToNextChannel();
            return true;
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Branches on the result code first: a positive PIN result plays the URL stored by
        // onContentProtected, a negative result or an empty URL finishes the activity, and any
        // cancelled result finishes it whatever the request code.
        switch (resultCode) {
            case RESULT_OK:
                // request code 1 is the PIN query
                if (requestCode == RequestCodes.REQUEST_PIN_QUERY) {
                    if (intent.getBooleanExtra("queryResult", false)
                            && !TextUtils.isEmpty(mContentUrl)) {
                        onContentLoaded(mContentUrl);
                    } else {
                        finish();
                    }
                }
                break;
            case RESULT_CANCELED:
                finish();
                break;

            default:
                break;
        }
    }

    private void changeToNextChannel() {
        // switch to next channel
        ViewPager pager = mPager;
        // There is no wrap-around: with 5 channels at item 4, 4 + 1 is not below 5, so the pager
        // stays on the last channel.
        int nChannel = pager.getAdapter().getCount();

        if ((pager.getCurrentItem() + 1) < nChannel) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }

        // The hide-controls timer is restarted even when the position did not change.
        startHideControlsRunnable();
    }

    private void changeToPreviousChannel() {
        // switch to previous channel
        int previous = mPager.getCurrentItem() - 1;

        // At the first channel previous is -1, so the pager does not move.
        if (previous >= 0) {
            mPager.setCurrentItem(previous);
        }

        startHideControlsRunnable();
    }

    @Override
    public void setPortraitVideoSize() {
        // Portrait shows the action bar, lets the pager fill its parent and shows the channel
        // name.
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        super.setPortraitVideoSize();
        ViewGroup.LayoutParams params = mPager.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mPager.setLayoutParams(params);
        mChannelName.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLandscapeVideoSize() {
        // Landscape hides the action bar, collapses the pager to zero height and hides the channel
        // name.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        super.setLandscapeVideoSize();
        ViewGroup.LayoutParams params = mPager.getLayoutParams();
        params.height = 0;
        mPager.setLayoutParams(params);
        mChannelName.setVisibility(View.GONE);
    }

    @Override
    public void showControls() {
        super.showControls();
        // The cast button shows only when cast devices are available and the current channel is
        // castable.
        mMediaRouteButton.setVisibility((CastManager.getInstance(this).isDevicesAvailable()
                && mCurrentChannel.isCastable()) ? View.VISIBLE : View.GONE);

        // Channel name and icon overlays are shown with the controls only in landscape.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mNameArea.setVisibility(View.VISIBLE);
            mIconArea.setVisibility(View.VISIBLE);
        }
        updateChannelButtonVisibility();
    }

    @Override
    public void hideControls() {
        // While a cast session is not disconnected, the base hide is skipped and only the
        // darkening and close button are hidden, so the remaining base controls stay on screen;
        // name, icon and plus/minus are hidden in every case.
        if (CastManager.getInstance(this).isDisconnected()) {
            super.hideControls();
            mMediaRouteButton.setVisibility(View.GONE);
        } else {
            mVideoDarken.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.GONE);
        }
        mNameArea.setVisibility(View.GONE);
        mIconArea.setVisibility(View.GONE);
        mChannelPlus.setVisibility(View.GONE);
        mChannelMinus.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.channel_minus) {
            changeToPreviousChannel();
        } else if (id == R.id.channel_plus) {
            changeToNextChannel();
        }
        // The base click handling runs after the channel handling, for every click.
        super.onClick(view);
    }

    @Override
    protected void releasePlayer() {
        super.releasePlayer();
        // The stored position is cleared after every release; onContentLoaded releases before
        // preparing, so each newly loaded stream is prepared with position 0.
        mPlayerPosition = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaches the swipe detector, but its result is ignored and the base class
        // decides the return value.
        mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void onProgramChanged(String nowPlayingName) {
        mNameArea.setText(nowPlayingName);
    }

    @Override
    public void onContentLoaded(String contentUrl) {
        // Order matters: the URL is stored first because preparePlayer plays mContentUrl, and the
        // old player is released before the new one is prepared.
        mContentUrl = contentUrl;
        hideStaticView();
        releasePlayer();
        preparePlayer();
    }

    @Override
    public void onContentProtected(String contentUrl) {
        // The URL is kept so onActivityResult can play it once the PIN query succeeds.
        mContentUrl = contentUrl;
        Intent pinAuthIntent = new Intent(MainApplication.getContext(),
                PinQueryActivity.class);
        startActivityForResult(pinAuthIntent, RequestCodes.REQUEST_PIN_QUERY);
    }

    @Override
    public void onChannelNotAvailable() {
        releasePlayer();
        showStaticView();
    }

    @Override
    public void refreshData(EnumSet<UpdateService.EnableOptions> enables, EnumSet<UpdateService.UpdateOptions> updates) {
        // Without channel data the application is restarted; if channels were updated, loader 3 is
        // restarted, which builds a fresh ChannelsLoader through onCreateLoader and delivers the
        // result to onLoadFinished.
        if (!enables.contains(UpdateService.EnableOptions.CHANNELS)) {
            // if channels info is not available, then restart the app.
            ErrorUtil.restartApplication(this);
        } else if (updates.contains(UpdateService.UpdateOptions.CHANNELS)) {
            getSupportLoaderManager().restartLoader(3, null, this);
        }
    }

    private void updateChannel() {
        // The requested id is resolved to a pager index, falling back to 0 when not found; for
        // example, a missing extra gives id -1, index -1, then index 0, and mChannelId becomes the
        // id of the first playable channel.
        mChannelsData = EpgUtils.getChannelsData().getPlayableChannels();
        mChannelAdapter.refreshChannels(mChannelsData.getChannels());
        mChannelIndex = mChannelsData.getChannelIndexById(mChannelId);
        mChannelIndex = (mChannelIndex == -1) ? 0 : mChannelIndex;
        mChannelId = mChannelsData.getChannelByIndex(mChannelIndex).getChannelId();
        mCurrentChannel = mChannelsData.getChannelById(mChannelId);
        // Moving the pager here makes the shown page match mChannelIndex; when the position
        // actually changes, onPageSelected updates the same fields again.
        mPager.setCurrentItem(mChannelIndex);
    }

    private void updateChannelInfo() {
        // With no current channel, the name and icon are cleared rather than left showing a
        // previous channel.
        if (mCurrentChannel != null) {
            mChannelName.setText(mCurrentChannel.getChannelName());
            String channelIconUrl = ImageUtil.getChannelLogo(mCurrentChannel.getChannelLogos(), ImageUtil.LOGO_7_32);
            if (!TextUtils.isEmpty(channelIconUrl)) {
                // Load icon to channel icon view.
                Glide.with(MainApplication.getContext()).clear(mIconArea);
                Glide.with(MainApplication.getContext()).load(channelIconUrl).into(mIconArea);
            } else {
                mIconArea.setImageDrawable(null);
            }
        } else {
            mChannelName.setText("");
            mIconArea.setImageDrawable(null);
        }
    }

    private void updateChannelButtonVisibility() {
        // Acts only while controls are visible; in portrait with a channel present, the buttons
        // are left untouched. With 3 channels, index 0 hides minus and shows plus, while index 2
        // hides plus because 2 is not below 3 - 1.
        if (mControlsVisible) {
            if (mCurrentChannel != null) {
                if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (mChannelIndex > 0) {
                        mChannelMinus.setVisibility(View.VISIBLE);
                    } else {
                        mChannelMinus.setVisibility(View.GONE);
                    }
                    if (mChannelIndex < mChannelsData.getChannels().size() - 1) {
                        mChannelPlus.setVisibility(View.VISIBLE);
                    } else {
                        mChannelPlus.setVisibility(View.GONE);
                    }
                }
            } else {
                mChannelMinus.setVisibility(View.GONE);
                mChannelPlus.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        // The position indexes the same list the adapter was given in updateChannel.
        mChannelIndex = position;
        mCurrentChannel = mChannelsData.getChannels().get(mChannelIndex);
        updateChannelInfo();
        updateChannelButtonVisibility();
        // change chromecast channel queue index if cast button is available.
        int castChannelPosition = CastManager.getInstance(this).setChannelQueueIndex(mCurrentChannel);
        if (!CastManager.getInstance(this).isDisconnected() && castChannelPosition == -1) {
            // Error cast device cannot play the stream of this channel
            ErrorUtil.showToast(MainApplication.getContext(),
                    com.evvitix.ixonosottlibrary.R.string.error_chromecast_cannot_play_stream);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling settles, the name and buttons are refreshed again for whichever page
        // ended up shown.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            updateChannelInfo();
            updateChannelButtonVisibility();
        }
    }

    @Override
    public Loader<ChannelsData> onCreateLoader(int id, Bundle args) {
        // The request parameters are built at loader creation time, so they reflect mCastEnabled
        // as read in onCreate.
        return new ChannelsLoader(MainApplication.getContext(),
                generateRequestParams(), false, true);
    }

    @Override
    public void onLoadFinished(Loader<ChannelsData> loader, ChannelsData data) {
        // update global data first
        EpgUtils.setChannelsData(data);

        updateChannel();
        updateChannelInfo();
    }

    @Override
    public void onLoaderReset(Loader<ChannelsData> loader) {
        // do nothing
    }

    /**
     * Builds the query for the channel loader; the include list adds chromecast_streams only when
     * casting is enabled, and the EPG window and cutoffs are passed as single-value lists.
     */
    private Map<String, Iterable> generateRequestParams() {
        Map<String, Iterable> requestParams = new LinkedHashMap<>();
        if (mCastEnabled) {
            requestParams.put("include",
                    Arrays.asList(
                            "epg_info",
                            "epg_programs",
                            "epg_images",
                            "channel_logos",
                            "streams",
                            "chromecast_streams"));
        } else {
            requestParams.put("include",
                    Arrays.asList(
                            "epg_info",
                            "epg_programs",
                            "epg_images",
                            "channel_logos",
                            "streams"));
        }
        requestParams.put("epg_from_cutoff",
                Collections.singletonList("program_end"));
        requestParams.put("epg_to_cutoff",
                Collections.singletonList("program_start"));
        requestParams.put("epg_from",
                Collections.singletonList(TimeUtil.getDayStartUnixTime(0)));
        requestParams.put("epg_to",
                Collections.singletonList(TimeUtil.getDayEndUnixTime(0, 4)));

        return requestParams;
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distance is compared in pixels and velocity in pixels per second, as GestureDetector
         * reports them.
         */
        private static final int SWIPE_DISTANCE_THRESHOLD = 120;
        private static final int SWIPE_VELOCITY_THRESHOLD = 200;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down keeps the detector tracking the gesture so it can report a
            // fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The difference is start minus end, so a positive diffX means the finger moved left;
            // for example, from x 400 to x 200 gives 200, above 120, and with velocityX 500 (above
            // 200) it moves to the next channel.
            float diffX = e1.getX() - e2.getX();
            float diffY = e1.getY() - e2.getY();
            // Check for horizontal swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Flings that are mostly vertical, shorter than the distance threshold or slower
                // than the velocity threshold return false and change nothing.
                if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        // Swiping from right to left
                        changeToNextChannel();
                    } else {
                        // Swiping from left to right
                        changeToPreviousChannel();
                    }
                    return true;
                }
            }
            // Not sliding horizontally
            return false;
        }
    }
}
