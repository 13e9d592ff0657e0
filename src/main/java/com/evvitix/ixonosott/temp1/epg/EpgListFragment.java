/*
 * Shows a program guide: a horizontal time line header above a list of channels, with a date bar
 * for stepping between days. Day offset 0 is filled at once from EpgUtils.getChannelsData(). Any
 * other day goes through a ChannelsLoader restarted under id 3, with the day offset and cache flag
 * passed in a Bundle. Each day switch rebuilds a TimeLineData, and its start and end dates become
 * the request range, so the time line must be set up before the request is built. A separate
 * recordings loader and onResume both redraw the visible rows, and clicks from the guide view and
 * the list adapter go to an optional OnEpgListFragmentListener.
 */
package com.evvitix.ixonosott.temp1.epg;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.common.ChannelsLoader;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.recording.RecordingsLoader;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for the date bar buttons, the guide view, the list adapter and the
 * channels loader, so all day changes pass through its own methods.
 */
public class EpgListFragment extends Fragment implements View.OnClickListener,
        EpgParentView.OnEpgParentViewListener, EpgListAdapter.OnEpgListAdapterListener,
        LoaderManager.LoaderCallbacks<ChannelsData> {

    public static final String TAG = "EpgListFragment";

    /**
     * Bundle keys read in onCreateLoader. A missing key falls back to today (0) and to using the
     * cache (true).
     */
    public static final String DAY_OFFSET = "dayOffset";
    public static final String USE_CACHE = "useCache";

    /**
     * Milliseconds to wait, once a day has been loaded, before the guide scrolls to the current
     * time.
     */
    public static final int SCROLL_START__DELAY = 200;

    /**
     * Set through setListener. If it is null, clicks are ignored.
     */
    public interface OnEpgListFragmentListener {
        public void onChannelClicked(int wholeTimeSlotOffset, int timeInWholeMinutes);
        public void onProgrammeClicked(ChannelData channelData, int programId, int programOffset);
    }

    private EpgTimeLineAdapter mEpgTimeLineAdapter;
    private EpgListAdapter mEpgAdapter;
    private ListView mEpgList;
    private EpgRecyclerView mEpgHeader;

    private EpgParentView mEpgView;

    private TextView mEpgDateBarText;
    private Timer mSwitchDateTimer;
    private View mRootView;
    private View mEpgDateBar;
    private View mEpgLoadingIndicator;

    /**
     * mCurrentDayOffset is the day whose data the list shows. mNextDayOffset is the day the date
     * bar points to and can run ahead of it while a delayed switch is pending. Both count days
     * from today.
     */
    private int mCurrentDayOffset = 0;
    private int mNextDayOffset = 0;
    /**
     * False from the moment a channel load starts (or is reset) until a result, of any status, is
     * handled.
     */
    private boolean mLoadFinished = false;

    private View mErrorView;
    private ChannelsData mChannelsData;
    private TimeLineData mTimeLineData;

    private OnEpgListFragmentListener mListener;

    /**
     * Starts at -1 so the first onResume redraws if RecordingsUtils reports a larger update value.
     */
    private long mRecordingsUpdated = -1;
    private boolean mCastEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its fields, through configuration changes. The views are
        // rebuilt in onCreateView each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(com.evvitix.ixonosott.temp1.R.layout.epg_list_fragment, container, false);

        mErrorView = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_view);

        TextView errorTextView = (TextView) mErrorView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_text);
        errorTextView.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.general_error));

        mEpgView = (EpgParentView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_view);
        mEpgView.setListener(this);

        mEpgLoadingIndicator = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_list_loading_indicator);

        ImageView nowImage = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_now_image);
        ImageUtil.tintImageView(MainApplication.getContext(), nowImage, com.evvitix.ixonosott.temp1.R.color.bar_icon);

        ImageView prevImage = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_previous_image);
        ImageUtil.tintImageView(MainApplication.getContext(), prevImage, com.evvitix.ixonosott.temp1.R.color.bar_icon);

        ImageView nextImage = (ImageView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_next_image);
        ImageUtil.tintImageView(MainApplication.getContext(), nextImage, com.evvitix.ixonosott.temp1.R.color.bar_icon);

        mEpgDateBar = mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar);
        mEpgDateBarText = (TextView) mEpgDateBar.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_date_text);
        mEpgDateBar.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_now_image).setOnClickListener(this);
        mEpgDateBar.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_previous_image).setOnClickListener(this);
        mEpgDateBar.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_date_bar_next_image).setOnClickListener(this);

        mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.error_refresh_btn).setOnClickListener(this);

        mEpgHeader = (EpgRecyclerView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_time_line);
        // The header uses the overridable getLayoutManager and getItemDecoration hooks.
        mEpgHeader.setLayoutManager(getLayoutManager());
        mEpgHeader.addItemDecoration(getItemDecoration());

        mEpgTimeLineAdapter = new EpgTimeLineAdapter(MainApplication.getContext());
        mEpgHeader.setAdapter(mEpgTimeLineAdapter);

        mEpgList = (ListView) mRootView.findViewById(com.evvitix.ixonosott.temp1.R.id.epg_list_view);
        mEpgAdapter = new EpgListAdapter(MainApplication.getContext());
        mEpgList.setAdapter(mEpgAdapter);
        mEpgAdapter.setListener(this);

        // if cast is enabled, add more info
        mCastEnabled = getResources().getBoolean(com.evvitix.ixonosott.temp1.R.bool.chrome_cast_enabled);

        // Loads recordings under id 5, which is kept apart from id 3 used by the channels loader.
        // Its result only triggers refreshView.
        getLoaderManager().restartLoader(5, null, mGetRecordingsCallback);

        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs 300 ms later, after the new configuration has been applied: it saves the vertical
        // scroll positions and restores the horizontal ones on the guide view.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEpgView.saveVScrollPositions();
                mEpgView.restoreHScrollPositions();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the guide view's initial visibility. onInitialVisibilityState shows the loading
        // indicator while the guide is not visible.
        mEpgView.setInitialVisibility(false);

        // Redraws only when recordings changed after the last value seen here. The new value is
        // stored first, so each change causes one redraw.
        if (mRecordingsUpdated < RecordingsUtils.getRecordingsUpdated()) {
            mRecordingsUpdated = RecordingsUtils.getRecordingsUpdated();
            refreshView();
        }
    }

    public void setListener(OnEpgListFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels any pending delayed date switch, so its task cannot reach for the activity after
        // the view is gone.
        if (mSwitchDateTimer != null) {
            mSwitchDateTimer.cancel();
        }
    }

    @Override
    public Loader<ChannelsData> onCreateLoader(int i, Bundle bundle) {
        // Loading starts here: the indicator is shown and the flag is cleared until onLoadFinished
        // runs.
        mLoadFinished = false;
        mEpgLoadingIndicator.setVisibility(View.VISIBLE);

        boolean useCache = true;
        int dayOffset = 0;
        // A null bundle means today, loaded from the cache.
        if (bundle != null) {
            useCache = bundle.getBoolean(USE_CACHE, true);
            dayOffset = bundle.getInt(DAY_OFFSET, 0);
        }

        // Both offsets move to the requested day. setupTimeLine must run before
        // generateRequestParams below, because the request reads mTimeLineData's start and end
        // dates.
        mNextDayOffset = dayOffset;
        mCurrentDayOffset = dayOffset;
        mEpgAdapter.clear();
        setupTimeLine();

        return new ChannelsLoader(MainApplication.getContext(), generateRequestParams(), useCache, true);

    }

    /**
     * Builds the query for the channels loader. The LinkedHashMap keeps keys in insertion order,
     * and each value is a list because a key may carry several values.
     */
    private Map<String, Iterable> generateRequestParams() {

        Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();

        // chromecast_streams is requested only when the chrome_cast_enabled resource is true.
        if (mCastEnabled) {
            params.put("include", Arrays.asList("epg_info", "epg_programs", "epg_images",
                    "channel_logos", "streams", "chromecast_streams"));
        } else {
            params.put("include", Arrays.asList("epg_info", "epg_programs", "epg_images",
                    "channel_logos", "streams"));
        }

        params.put("epg_from_cutoff", Arrays.asList("program_end"));
        params.put("epg_to_cutoff", Arrays.asList("program_start"));

        params.put("epg_from", Arrays.asList(mTimeLineData.getStartDate()));
        params.put("epg_to", Arrays.asList(mTimeLineData.getEndDate()));


        return params;
    }

    @Override
    public void onLoadFinished(Loader<ChannelsData> channelsDataLoader, ChannelsData channelsData) {
        // A null loader is passed when reloadEpgInfo feeds in the day 0 data directly. That is
        // fine, since only channelsData is read here. The completion flag is set whatever the
        // status, including TOKEN_EXPIRED.
        switch (ErrorUtil.getResponseStatus(channelsData)) {
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(getActivity());
                break;
            case SUCCESS:
                mChannelsData = channelsData;
                mErrorView.setVisibility(View.GONE);
                // Only a successful result replaces mChannelsData and fills the list. An error
                // just shows the error view over what is there.
                mEpgAdapter.addAll(channelsData, true);
                break;
            case ERROR:
                 mErrorView.setVisibility(View.VISIBLE);
                 break;
        }
        mLoadFinished = true;

    }

    @Override
    public void onLoaderReset(Loader<ChannelsData> loader) {
        // Returns the state to today with an empty list, matching the view before any load.
        mNextDayOffset = 0;
        mCurrentDayOffset = 0;
        mLoadFinished = false;
        mEpgAdapter.clear();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == com.evvitix.ixonosott.temp1.R.id.epg_date_bar_now_image) {
            mNextDayOffset = 0;

            // On today already, the guide only scrolls to now (animated). From another day it
            // reloads today's data and then scrolls.
            if (mCurrentDayOffset != 0 ) {
                reloadEpgInfo(mNextDayOffset, true, true);
            } else {
                mEpgView.scrollToCurrentTime(true);
            }
        } else if (id == com.evvitix.ixonosott.temp1.R.id.epg_date_bar_previous_image) {
            // mNextDayOffset only goes down while it is above Constants.EPG_PAST_OFFSET_MAX, so it
            // never drops below it. The next button caps it at EPG_FUTURE_OFFSET_MAX in the same
            // way.
            if (mNextDayOffset > Constants.EPG_PAST_OFFSET_MAX) {
                mNextDayOffset--;
                switchDate();
            }
        } else if (id == com.evvitix.ixonosott.temp1.R.id.epg_date_bar_next_image) {
            if (mNextDayOffset < Constants.EPG_FUTURE_OFFSET_MAX) {
                mNextDayOffset++;
                switchDate();
            }
        } else if (id == com.evvitix.ixonosott.temp1.R.id.error_refresh_btn) {
            mErrorView.setVisibility(View.GONE);
            // Retries the day currently shown without the cache and without scrolling.
            refreshEpgData(false, false);
        }
    }

    /**
     * Debounces date bar clicks. Each click cancels the pending timer, updates the date text at
     * once and schedules a single reload after EPG_DATE_BAR_CLICK_DELAY. For example, three quick
     * taps on next from today set the offset to 1, 2 and 3, but only day 3 is loaded. Landing back
     * on day 0 reloads right away and scrolls to now.
     */
    private void switchDate() {
        if (mSwitchDateTimer != null) {
            mSwitchDateTimer.cancel();
        }

        if (mNextDayOffset != 0) {
            updateDateBarText(mNextDayOffset);
            mSwitchDateTimer = new Timer();
            mSwitchDateTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // TimerTask runs on a background thread, so the reload is posted to the UI
                    // thread. mNextDayOffset is read when the task runs, not when it was
                    // scheduled.
                    getActivity().runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    reloadEpgInfo(mNextDayOffset, true, false);
                                }
                            }
                    );
                }
            }, Constants.EPG_DATE_BAR_CLICK_DELAY);
        } else {
            reloadEpgInfo(mNextDayOffset, true, true);
        }
    }

    public void refreshEpgData(boolean useCache, boolean scrollToCurrentTime) {

        // Reads the shown day once, so the branches below all work from the same value.
        final int cacheDayOffset = mCurrentDayOffset;

        if (cacheDayOffset == 0) {
            reloadEpgInfo(cacheDayOffset, useCache, scrollToCurrentTime);
        } else {
            // For a day other than today, scrollToCurrentTime picks the day to reload: false
            // reloads the same day, while true reloads the day before (offset 2 reloads day 1).
            // Neither call asks to scroll.
            if (!scrollToCurrentTime) {
                reloadEpgInfo(cacheDayOffset, useCache, false);
            } else {
                reloadEpgInfo(cacheDayOffset - 1, useCache, false);
            }
        }
    }

    /**
     * A non-zero day goes through the loader, where restartLoader drops any earlier id 3 load, and
     * onCreateLoader sets both offsets. That path ignores scrollToCurrentTime. Day 0 is handled at
     * once with EpgUtils' channel data, and that path ignores useCache.
     */
    public void reloadEpgInfo(int dayOffset, boolean useCache, boolean scrollToCurrentTime) {

        if (dayOffset != 0) {

            Bundle bundle = new Bundle();
            bundle.putInt(DAY_OFFSET, dayOffset);
            bundle.putBoolean(USE_CACHE, useCache);
            getLoaderManager().restartLoader(3, bundle, this);
        } else {
            mNextDayOffset = 0;
            mCurrentDayOffset = 0;
            mEpgAdapter.clear();
            setupTimeLine();
            onLoadFinished(null, EpgUtils.getChannelsData());

            if (scrollToCurrentTime) {
                scrollToCurrentTime();
            }
        }
    }

    /**
     * Rebuilds the time line for mCurrentDayOffset from the configured hour offset and slot gap,
     * refreshes the date text and header, and passes the day and start date to the guide view.
     */
    private void setupTimeLine() {

        mTimeLineData = new TimeLineData(mCurrentDayOffset, Constants.EPG_TIME_LINE_HOURS_OFFSET,
                Constants.EPG_TIME_LINE_GAP_IN_MINUTES);

        updateDateBarText(mCurrentDayOffset);
        mEpgTimeLineAdapter.addAll(mTimeLineData.getTimeLineData(), true);
        mEpgView.updateTimes(mCurrentDayOffset, mTimeLineData.getStartDate());
    }

    private void scrollToCurrentTime() {
        // Posted on the guide view with SCROLL_START__DELAY, so the scroll (not animated) happens
        // after the list has been filled.
        mEpgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEpgView.scrollToCurrentTime(false);
            }
        }, SCROLL_START__DELAY);
    }

    private void updateDateBarText(int dayOffset) {

        String dateFormat = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(R.string.date_format_short);
        // Formats the start of the offset day with the translated short date format.
        String date = TimeUtil.convertUnixTimeToDeviceDate(TimeUtil.getDayStartUnixTime(dayOffset), dateFormat);

        // Sets the text only when the date actually changes. Repeated taps that land on the same
        // day leave the TextView untouched.
        if (!date.equals(mEpgDateBarText.getText())) {
            mEpgDateBarText.setText(date);
        }
    }

    /**
     * Overridable so a subclass can supply a different layout manager for the header.
     * getItemDecoration below works the same way.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new EpgLayoutManager(MainApplication.getContext(), RecyclerView.HORIZONTAL, false);
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new InsetDecoration(MainApplication.getContext());
    }

    @Override
    public void onInitialVisibilityState(boolean visible) {
        // The loading indicator is shown exactly while the guide reports itself not visible.
        mEpgLoadingIndicator.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChannelClicked(int wholeTimeSlotOffset, int timeInWholeMinutes) {
        // -1 means no item was hit
        if (wholeTimeSlotOffset != -1) {
            if (mListener != null) {
                mListener.onChannelClicked(wholeTimeSlotOffset, timeInWholeMinutes);
            }
        }
    }

    @Override
    public void onProgrammeClicked(int programId, int programOffset) {

        // -1 in either value means nothing was hit. programId is used as the position for reading
        // the channel from the adapter.
        if (programId != -1 && programOffset != -1) {
            ChannelData channelData = mEpgAdapter.getItem(programId);

            if (mListener != null) {
                mListener.onProgrammeClicked(channelData, programId, programOffset);
            }
        }
    }

    /**
     * Lets callers check whether the last channels load has been handled, so they can avoid acting
     * on a list that is still loading.
     */
    public boolean isLoadFinished() {
        return mLoadFinished;
    }

    public void refreshView() {
        mEpgView.updateVisibleListItems();
    }

    /**
     * The recordings data itself is not kept. Each finished load only redraws the visible rows so
     * recording state is shown. Reset needs no cleanup.
     */
    private LoaderManager.LoaderCallbacks<RecordingsData> mGetRecordingsCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {
        @Override
        public Loader<RecordingsData> onCreateLoader(int loaderId, Bundle args) {

            Map<String, Iterable> requestParams = new LinkedHashMap<String, Iterable>();
            requestParams.put("include", Arrays.asList("npvr_space_totals",
                    "npvr_recordings", "npvr_images"));

            return new RecordingsLoader(MainApplication.getContext(), requestParams);
        }

        @Override
        public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData recordingsData) {
            refreshView();
        }

        @Override
        public void onLoaderReset(Loader<RecordingsData> loader) {

        }
    };
}
