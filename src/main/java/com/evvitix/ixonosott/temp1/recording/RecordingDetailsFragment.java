/*
 * Shows a recording's image, title, description, channel logo or name, start and expiry times and
 * duration, and offers play-from-start, play-from-bookmark and delete. A SLIDING_LAYOUT argument
 * chooses the control surface: in the sliding layout the actions are inline ImageView buttons and
 * changes go to the listener, otherwise they are options menu items and the host activity is
 * finished or its menu rebuilt. Playback starts RecordingPlaybackActivity for a result; when it
 * returns OK, an update loader stores the returned position and the new RecordingData refreshes
 * the actions. Deleting runs RecordingDeleteLoader, disabling the delete control until the request
 * fails. A Handler timer refreshes the ongoing-recording styling on each minute boundary while the
 * fragment is resumed.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a single recording details.
 * <p/>
 * Changes to the recording are reported through a {@link RecordingDetailsFragment.OnRecordingDetailsFragmentListener}
 * set with {@link #setListener(OnRecordingDetailsFragmentListener)}.
 */
public class RecordingDetailsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = RecordingDetailsFragment.class.getName();
    /**
     * Argument key for a boolean; when absent the fragment uses the options menu layout.
     */
    public static final String SLIDING_LAYOUT = "slidingLayout";

    /**
     * Listener notified when the recording is deleted or updated
     */
    public interface OnRecordingDetailsFragmentListener {

        // Callback when recording is deleted
        public void onRecordingDeleted();
        // Callback when recording data is changed
        public void onRecordingUpdated();

    }

    /**
     * May stay null; both loader callbacks check it before calling and only the sliding layout
     * uses it.
     */
    private OnRecordingDetailsFragmentListener mListener;

    public void setListener(OnRecordingDetailsFragmentListener listener) {
        mListener = listener;
    }

    private View mRootView;
    /**
     * Empty defaults that onCreateView replaces only when the matching argument key is present.
     */
    private ChannelData mChannelData = new ChannelData();
    private RecordingData mRecordingData = new RecordingData();
    private TextView mDuration;
    private TextView mStartingDate;
    // menu items
    private MenuItem mPlayFromStart;
    private MenuItem mPlayFromBookmark;
    private MenuItem mDeleteRecording;
    // buttons
    private ImageView mPlayFromStartButton;
    private ImageView mPlayFromBookmarkButton;
    private ImageView mDeleteRecordingButton;
    /**
     * Chosen by the action just tapped and copied into the playback intent as resumePlayback.
     */
    private boolean mResumePlayBack = false;
    private boolean mIsSlidingLayout = false;
    /**
     * Non-null only between startUpdateTimer and stopUpdateTimer.
     */
    private Handler mHandler;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        mIsSlidingLayout = getArguments().getBoolean(SLIDING_LAYOUT, false);
        // The menu and the inline buttons are exclusive: the menu is requested only when the
        // sliding layout is off.
        setHasOptionsMenu(!mIsSlidingLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_program_details, container, false);
        if (getArguments().containsKey(ChannelData.TAG)) {
            mChannelData = getArguments().getParcelable(ChannelData.TAG);
        }
        if (getArguments().containsKey(RecordingData.TAG)) {
            mRecordingData = getArguments().getParcelable(RecordingData.TAG);
        }
        // set recording image
        String imageUrl = ImageUtil.getEpgImage(mRecordingData.getImages(), ImageUtil.EPG_IMAGE_20_0);
        // An empty or null image URL leaves the placeholder view untouched.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = (ImageView) mRootView.findViewById(R.id.program_details_image);
            // Load the image URL into the ImageView.
            Glide.with(MainApplication.getContext())
                    .load(imageUrl)
                    .fitCenter()
                    .into(image);
        }

        // One translated long date format is reused for both the start and the expiration lines,
        // each prefixed with the day of week.
        String startingDateFormat = TranslationUtils.getInstance(MainApplication.getContext())
                    .getTranslation(com.evvitix.ixonosottlibrary.R.string.date_format_long);

        mDuration = (TextView)mRootView.findViewById(R.id.program_detail_duration);
        mDuration.setText(TimeUtil.convertDurationToDeviceTime(MainApplication.getContext(),
                mRecordingData.getDuration()));

        mStartingDate = (TextView)mRootView.findViewById(R.id.program_detail_starting_date_time);
        mStartingDate.setText(TimeUtil.getDayOfWeek(MainApplication.getContext(),
                mRecordingData.getRecordingStartTime()) + " " +
                TimeUtil.convertUnixTimeToDeviceDate(mRecordingData.getRecordingStartTime(), startingDateFormat) );

        TextView time = (TextView)mRootView.findViewById(R.id.program_detail_expiration_date_time);

        time.setText(TimeUtil.getDayOfWeek(MainApplication.getContext(), mRecordingData.getExpirationTime()) + " " +
                TimeUtil.convertUnixTimeToDeviceDate(mRecordingData.getExpirationTime(), startingDateFormat));
        time.setVisibility(View.VISIBLE);

        TextView title = (TextView)mRootView.findViewById(R.id.program_detail_title);
        title.setText(mRecordingData.getEpgName());

        TextView description = (TextView)mRootView.findViewById(R.id.program_detail_description);
        description.setText(mRecordingData.getEpgDescription());

        ImageView channelLogoImageView = (ImageView) mRootView.findViewById(R.id.program_detail_channel_logo);
        String channelLogo = ImageUtil.getChannelLogo(mChannelData.getChannelLogos(), ImageUtil.LOGO_7_32);
        // With no logo URL the channel name text is shown instead of an image.
        if (!TextUtils.isEmpty(channelLogo)) {
                Glide.with(MainApplication.getContext())
                        .load(channelLogo)
                        .into(channelLogoImageView);
        } else {
            TextView channelName = (TextView) mRootView.findViewById(R.id.program_detail_channel_name);
            channelName.setText(mRecordingData.getChannelName());
            channelName.setVisibility(View.VISIBLE);
        }

        // The sliding layout hides the live and record buttons and wires the three recording
        // buttons to onClick.
        if (mIsSlidingLayout) {
            // hide play live and record programme buttons from UI
            mRootView.findViewById(R.id.play_live_button).setVisibility(View.GONE);
            mRootView.findViewById(R.id.record_programme_button).setVisibility(View.GONE);

            // play from bookmark
            mPlayFromBookmarkButton = (ImageView) mRootView.findViewById(R.id.play_from_bookmark_button);
            // tint drawable
            ImageUtil.tintImageView(MainApplication.getContext(), mPlayFromBookmarkButton, R.color.sliding_layout_icon);
            mPlayFromBookmarkButton.setOnClickListener(this);

            // play from start
            mPlayFromStartButton = (ImageView) mRootView.findViewById(R.id.play_from_start_button);
            // tint drawable
            ImageUtil.tintImageView(MainApplication.getContext(), mPlayFromStartButton, R.color.sliding_layout_icon);
            mPlayFromStartButton.setOnClickListener(this);

            // delete recording
            mDeleteRecordingButton = (ImageView) mRootView.findViewById(R.id.delete_recording_button);
            mDeleteRecordingButton.setOnClickListener(this);

            // update button state
            updatePlayBackButtons();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Styling is re-evaluated on each resume because the recording may have stopped being
        // ongoing while the fragment was paused.
        refreshView();
        startUpdateTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the minute refresh so no callback runs while the fragment is not visible.
        stopUpdateTimer();
    }

    /**
     * Rebuilt on each invalidateOptionsMenu, so the final updatePlayBackActions call picks up any
     * RecordingData changed by the update loader.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.program_details_actions, menu);
        mPlayFromStart = menu.findItem(R.id.action_play_from_start);
        mPlayFromBookmark = menu.findItem(R.id.action_play_from_bookmark);
        mDeleteRecording = menu.findItem(R.id.action_delete_recording);

        // hide play live and record programme
        menu.findItem(R.id.action_play_live).setVisible(false);
        menu.findItem(R.id.action_record_programme).setVisible(false);

        // set translations
        mPlayFromStart.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.play_from_start_action));
        mPlayFromBookmark.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.play_from_bookmark_action));
        mDeleteRecording.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.delete_recording_action));

        // tint icons
        ImageUtil.tintDrawable(MainApplication.getContext(), mPlayFromStart.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mPlayFromBookmark.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mDeleteRecording.getIcon(), R.color.bar_icon);
        // update menu item state
        updatePlayBackActions();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Both play actions share startPlayBackActivity; only mResumePlayBack differs.
        if (id == R.id.action_play_from_bookmark) {
            mResumePlayBack = true;
            startPlayBackActivity();
            return true;
        } else if (id == R.id.action_play_from_start) {
            mResumePlayBack = false;
            startPlayBackActivity();
            return true;
        } else if (id == R.id.action_delete_recording) {
            // Disabled at once so a second tap cannot start another delete; the delete paths
            // re-enable it on failure.
            item.setEnabled(false);
            deleteRecording();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped and no position update is sent.
        if (resultCode == Activity.RESULT_OK) {
            // The returned extras become the loader Bundle, and mUpdateRecordingCallback reads
            // recordingId and playPosition from it; restartLoader replaces any earlier loader
            // under the same id.
            switch (requestCode) {
                // user came back from RecordingPlaybackActivity
                case RequestCodes.REQUEST_PLAY_POSITION:
                    // restart update recording loader with the returned play position
                    getLoaderManager().restartLoader(14, data.getExtras(), mUpdateRecordingCallback);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Update playback actions based on recording availability and bookmark
     */
    private void updatePlayBackActions() {
        // For an available recording the bookmark action needs a positive position: 0 seconds
        // shows only play from start, while 120 seconds shows both.
        if (mRecordingData.isAvailable()) {
            // hide play from bookmark action is no bookmark is found
            if (mRecordingData.getPositionSeconds() > 0) {
                mPlayFromBookmark.setVisible(true);
            } else {
                mPlayFromBookmark.setVisible(false);
            }
            mPlayFromStart.setVisible(true);
        } else {
            mPlayFromBookmark.setVisible(false);
            mPlayFromStart.setVisible(false);
        }
        // Delete is always visible and enabled here, which also clears a disabled state left by an
        // earlier tap when the menu is rebuilt.
        mDeleteRecording.setEnabled(true);
        mDeleteRecording.setVisible(true);
    }

    /**
     * Update playback buttons based on recording availability and bookmark
     */
    private void updatePlayBackButtons() {
        // Same rules as updatePlayBackActions, applied to the inline buttons of the sliding
        // layout.
        if (mRecordingData.isAvailable()) {
            // hide play from bookmark button is no bookmark is found
            if (mRecordingData.getPositionSeconds() > 0) {
                mPlayFromBookmarkButton.setVisibility(View.VISIBLE);
            } else {
                mPlayFromBookmarkButton.setVisibility(View.GONE);
            }
            mPlayFromStartButton.setVisibility(View.VISIBLE);
        } else {
            mPlayFromBookmarkButton.setVisibility(View.GONE);
            mPlayFromStartButton.setVisibility(View.GONE);
        }
        mDeleteRecordingButton.setEnabled(true);
        mDeleteRecordingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Started for a result so onActivityResult can receive the position reached during playback.
     */
    private void startPlayBackActivity() {
        Intent intent = new Intent(MainApplication.getContext(), RecordingPlaybackActivity.class);
        intent.putExtra("channelId", mRecordingData.getChannelId());
        intent.putExtra("recordingId", mRecordingData.getId());
        intent.putExtra("epgStartTime", mRecordingData.getEpgStartTime());
        intent.putExtra("epgEndTime", mRecordingData.getEpgEndTime());
        intent.putExtra("isPinProtected", mRecordingData.isPinProtected());
        // Stored position is in seconds and sent as milliseconds, e.g. 120 becomes 120000; the
        // long multiplier keeps the product in long arithmetic.
        intent.putExtra("playPosition", mRecordingData.getPositionSeconds() * 1000L);
        intent.putExtra("resumePlayback", mResumePlayBack);
        startActivityForResult(intent, RequestCodes.REQUEST_PLAY_POSITION);

    }

    /**
     * The id used is looked up from channel id and EPG start time, not taken from
     * mRecordingData.getId().
     */
    private void deleteRecording() {
        Bundle args = new Bundle();
        // find recording id
        int recordingId = RecordingsUtils.getRecordingId(mRecordingData.getChannelId(), mRecordingData.getEpgStartTime());
        // -1 is the no-match value; then a general error is shown and the delete control is
        // re-enabled, because no loader will run to do it.
        if (recordingId != -1) {
            args.putInt("npvr_recording_id", recordingId);
            getLoaderManager().restartLoader(7, args, mDeleteRecordingCallback);
        } else {
            ErrorUtil.showError(MainApplication.getContext(), com.evvitix.ixonosottlibrary.R.string.general_error);
            enableDeleteRecording();
        }
    }

    /**
     * Picks the control that exists for the current layout: the button in the sliding layout,
     * otherwise the menu item if the menu has been created.
     */
    private void enableDeleteRecording() {
        if (mIsSlidingLayout) {
            mDeleteRecordingButton.setEnabled(true);
        } else if (mDeleteRecording != null) {
            mDeleteRecording.setEnabled(true);
        }
    }

    /**
     * Ongoing recordings get the recorded colour and a record icon left of the start date;
     * otherwise the icon is cleared and the tertiary colour restored, so the view switches back as
     * soon as the state changes.
     */
    private void refreshView() {
        if (mRecordingData.isOnGoing()) {
            int textColor = getResources().getColor(R.color.program_item_recorded);
            Drawable recordingDrawable = getResources().getDrawable(R.drawable.record_small);

            // set the recording drawable to the left of the date text view
            mStartingDate.setCompoundDrawablesWithIntrinsicBounds(recordingDrawable, null, null, null);

            // set recorded text color
            mStartingDate.setTextColor(textColor);
            mDuration.setTextColor(textColor);

        } else {
            int textColor = getResources().getColor(R.color.tertiary_small_text);
            // Reset drawables
            mStartingDate.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Set text colors
            mStartingDate.setTextColor(textColor);
            mDuration.setTextColor(textColor);
        }

    }

    /**
     * Stopping first prevents two callback chains from running if this is called twice. The first
     * delay aligns with the next minute boundary, e.g. 25 seconds left gives 25000 ms.
     */
    private void startUpdateTimer() {
        // stop timer
        stopUpdateTimer();
        // create new handler
        mHandler = new Handler();
        // post runnable
        mHandler.postDelayed(mUpdateRunnable, TimeUtil.getSecondsUntilOnTheMinute() * 1000L);
    }

    /**
     * Removing the callback before dropping the handler stops the pending run, so the runnable
     * never sees a null mHandler.
     */
    private void stopUpdateTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler = null;
        }
    }

    /**
     * Update runnable that will be executed after update timer triggers update
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // When the fragment is no longer added, the refresh is skipped and not posted again,
            // ending the chain.
            if (isAdded()) {
                refreshView();
                // update again after one minute
                mHandler.postDelayed(mUpdateRunnable, 60000L);
            }
        }
    };

    /**
     * Handles the result of the delete started by deleteRecording.
     */
    private LoaderManager.LoaderCallbacks<RecordingsData> mDeleteRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

        @Override
        public Loader<RecordingsData> onCreateLoader(int i, Bundle bundle) {
            // Key must match the one written in deleteRecording.
            int recordingId = bundle.getInt("npvr_recording_id");
            return new RecordingDeleteLoader(MainApplication.getContext(), recordingId);
        }

        @Override
        public void onLoadFinished(Loader<RecordingsData> listLoader, RecordingsData recordingsData) {
            // On success the sliding layout tells the listener, while the standalone screen closes
            // its activity; on an expired token or any other status the delete control is
            // re-enabled.
            switch(ErrorUtil.getResponseStatus(recordingsData)) {
                case SUCCESS:
                    // sliding layout: notify recordings list with listener
                    if (mIsSlidingLayout) {
                        if (mListener != null) {
                            mListener.onRecordingDeleted();
                        }
                    } else { // phone, finish activity
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    break;
                case TOKEN_EXPIRED:
                    enableDeleteRecording();
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                default:
                    enableDeleteRecording();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordingsData> listLoader) {
            // ignore
        }
    };

    /**
     * Builds the update request from the extras that onActivityResult passed in as the loader
     * Bundle.
     */
    private LoaderManager.LoaderCallbacks<RecordingsData> mUpdateRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

        @Override
        public Loader<RecordingsData> onCreateLoader(int i, Bundle bundle) {
            int recordingId = bundle.getInt("recordingId", -1);
            // Missing keys fall back to -1.
            long playPosition = bundle.getLong("playPosition", -1);
            Map<String, Iterable> parameters = new LinkedHashMap<>();
            List<Integer> ids = new ArrayList<>();
            ids.add(recordingId);
            parameters.put("npvr_recordings_ids", ids);
            // with update you need to use time in seconds
            List<Long> position = new ArrayList<>();
            // Milliseconds are converted to whole seconds by integer division, e.g. 90500 becomes
            // 90 and the -1 fallback becomes 0.
            position.add(playPosition / 1000);
            parameters.put("position_seconds", position);
            return new RecordingUpdateLoader(MainApplication.getContext(), recordingId, parameters);
        }

        @Override
        public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData recordingsData) {
            // Only SUCCESS changes state; an expired token opens login, and other statuses are
            // ignored.
            switch(ErrorUtil.getResponseStatus(recordingsData)) {
                case SUCCESS:
                    // The fragment's recording is replaced by the server's updated copy, so the
                    // bookmark visibility reflects the new position.
                    mRecordingData = recordingsData.getUpdatedRecordingData();
                    // update actions only with tablet and notify listener
                    if (mIsSlidingLayout) {
                        updatePlayBackButtons();
                        if (mListener != null) {
                            mListener.onRecordingUpdated();
                        }
                    } else {
                        // update actions by forcing options menu to update
                        if (getActivity() != null) {
                            // Makes the activity call onCreateOptionsMenu again, which reapplies
                            // updatePlayBackActions with the new data.
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordingsData> loader) {
            // NOTE do nothing
        }
    };

    /**
     * Sliding layout counterpart of onOptionsItemSelected, with the same resume flag and delete
     * behaviour.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play_from_bookmark_button) {
            mResumePlayBack = true;
            startPlayBackActivity();
        } else if (id == R.id.play_from_start_button) {
            mResumePlayBack = false;
            startPlayBackActivity();
        } else if (id == R.id.delete_recording_button) {
            // Disabled until the delete fails; on success the listener is notified instead.
            mDeleteRecordingButton.setEnabled(false);
            deleteRecording();
        }
    }

}
