package com.evvitix.ixonosott.temp1.programdetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.evvitix.ixonosott.temp1.live.LivePlayBackActivity;
import com.evvitix.ixonosott.temp1.recording.RecordingAddLoader;
import com.evvitix.ixonosott.temp1.recording.RecordingDeleteLoader;
import com.evvitix.ixonosott.temp1.recording.RecordingPlaybackActivity;
import com.evvitix.ixonosott.temp1.recording.RecordingUpdateLoader;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows one EPG program of a channel with playback and recording controls. In the sliding layout
 * these are buttons, otherwise options menu actions. Recordings are matched by channel id and
 * program start time.
 */
public class ProgramDetailsFragment extends Fragment implements View.OnClickListener {
	
	public static final String TAG = "ProgramDetailsFragment";
    public static final String SLIDING_LAYOUT = "slidingLayout";
    public static final String CHANNEL_DATA = "channelData";
    public static final String CHANNEL_INDEX = "channelIndex";
    public static final String PROGRAM_INDEX = "programIndex";
    public static final String BACK_PLAY_ACTION = "playAction";

    // Used by the parent activity to listen to fragment events
    private OnProgramDetailsFragmentListener mListener;

    // The data of the selected channel
    private ChannelData mChannelData = new ChannelData();
    /**
     * This is replaced from the channel's EPG list in onCreateView. It stays empty if the program
     * index is past the end.
     */
    private ProgramData mProgramData = new ProgramData();

    // The index of the selected channel
    private int mChannelIndex = 0;
    // The index of the selected program
    private int mProgramIndex = 0;
    // Whether play actions go back or not
    private boolean mIsPlayActionBack = true;

    // Main screen.
    private View mRootView;

    private ImageView mPlayLiveButton;
    private ImageView mPlayFromBookmarkButton;
    private ImageView mPlayFromStartButton;
    private ImageView mRecordProgrammeButton;
    private ImageView mDeleteRecordingButton;

    private MenuItem mPlayLive;
    private MenuItem mPlayFromBookmark;
    private MenuItem mPlayFromStart;
    private MenuItem mRecordProgramme;
    private MenuItem mDeleteRecording;

    private boolean mIsSlidingLayout = false;

    private String mDateFormatLong;

    // Handler required for the update timer
    private Handler mHandler;

    // A data source changes listener
    public interface OnProgramDetailsFragmentListener {
        /**
         * This is called after a successful add or delete. A bookmark update does not trigger it.
         */
        public void onRecordingsChanged();
    }

    /**
     * The listener is optional, and every call site checks for null.
     */
    public void setListener(OnProgramDetailsFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is read once and decides between in-view buttons and the options menu for the
        // fragment's lifetime. The arguments bundle must be set, here and in onCreateView.
        mIsSlidingLayout = getArguments().getBoolean(SLIDING_LAYOUT, false);
        
        // We don't want the activity menu when used in the sliding layout
        setHasOptionsMenu(!mIsSlidingLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_program_details, container, false);

        // Missing arguments fall back to the field initialisers: channel 0, program 0, and play
        // actions going back.
        mChannelIndex = getArguments().getInt(CHANNEL_INDEX, mChannelIndex);
        mProgramIndex = getArguments().getInt(PROGRAM_INDEX, mProgramIndex);
        mIsPlayActionBack = getArguments().getBoolean(BACK_PLAY_ACTION, mIsPlayActionBack);

        if (getArguments().containsKey(CHANNEL_DATA)) {
            mChannelData = getArguments().getParcelable(CHANNEL_DATA);
        }

        // Only an index past the end is guarded. It leaves mProgramData as the empty instance from
        // the field initialiser, and a negative index still throws.
        if (mProgramIndex < mChannelData.getEPGData().getProgramData().size()) {
            mProgramData = mChannelData.getEPGData().getProgramData().get(mProgramIndex);
        }

        // Get the translations
        mDateFormatLong = TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.date_format_long);

        // Get the url for the program's image
        String programImageUrl = ImageUtil.getEpgImage(mProgramData.getImagesList(),
                ImageUtil.EPG_IMAGE_20_0);
        if (!TextUtils.isEmpty(programImageUrl)) {
            ImageView programImage = (ImageView) mRootView.findViewById(R.id.program_details_image);
            // Fit the image inside the available image space
            Glide.with(MainApplication.getContext())
                    .load(programImageUrl)
                    .fitCenter()
                    .into(programImage);
        }

        // Update the general data fields text
        TextView startingDateTime = (TextView) mRootView.findViewById(R.id.program_detail_starting_date_time);
        // This uses mDateFormatLong, so the translation above must be loaded first.
        StringBuilder dateAndTime = new StringBuilder();
        dateAndTime.append(TimeUtil.getDayOfWeek(MainApplication.getContext(),
                mProgramData.getStartTime())).append(" ");
        dateAndTime.append(TimeUtil.convertUnixTimeToDeviceDate(mProgramData.getStartTime(), mDateFormatLong));
        startingDateTime.setText(dateAndTime.toString());
        
        // The expiration date is only shown if the program is available in time shift
        if (mProgramData.getCanCatchUp()) {
            TextView expirationDateTime = (TextView) mRootView.findViewById(R.id.program_detail_expiration_date_time);
            expirationDateTime.setText(TimeUtil.convertUnixTimeToDeviceDate(mProgramData.getTimeShiftTo(), mDateFormatLong));
            expirationDateTime.setVisibility(View.VISIBLE);
        }

        TextView duration = (TextView) mRootView.findViewById(R.id.program_detail_duration);
        duration.setText(TimeUtil.convertDurationToDeviceTime(MainApplication.getContext(), mProgramData.getDuration()));
        TextView title = (TextView) mRootView.findViewById(R.id.program_detail_title);
        title.setText(mProgramData.getName());
        TextView description = (TextView) mRootView.findViewById(R.id.program_detail_description);
        description.setText(mProgramData.getDescription());
        
        // Get the url for the channel's logo 
        ImageView channelLogo = (ImageView) mRootView.findViewById(R.id.program_detail_channel_logo);
        String channelLogoUrl = ImageUtil.getChannelLogo(
                mChannelData.getChannelLogos(), ImageUtil.LOGO_7_32);
        if (!TextUtils.isEmpty(channelLogoUrl)) {
            Glide.with(MainApplication.getContext())
                    .load(channelLogoUrl)
                    .into(channelLogo);
        }
        else {
            // If no channel logo url is found, show the channel name as text instead
            TextView channelName = (TextView) mRootView.findViewById(R.id.program_detail_channel_name);
            channelName.setText(mChannelData.getChannelName());
            channelName.setVisibility(View.VISIBLE);
        }

        // Buttons exist only in the sliding layout. Menu items exist only when the options menu is
        // created, which setHasOptionsMenu allows only outside the sliding layout. The button
        // fields stay null otherwise, so updatePlayBackButtons and updateRecordingButtons must run
        // only when mIsSlidingLayout is true, and the action methods only from
        // onCreateOptionsMenu.
        if (mIsSlidingLayout) {
            // Initialize the playback and recording buttons
            mPlayLiveButton = ((ImageView) mRootView.findViewById(R.id.play_live_button));
            ImageUtil.tintImageView(MainApplication.getContext(), mPlayLiveButton, R.color.sliding_layout_icon);
            mPlayLiveButton.setOnClickListener(this);

            mPlayFromBookmarkButton = ((ImageView) mRootView.findViewById(R.id.play_from_bookmark_button));
            ImageUtil.tintImageView(MainApplication.getContext(), mPlayFromBookmarkButton, R.color.sliding_layout_icon);
            mPlayFromBookmarkButton.setOnClickListener(this);

            mPlayFromStartButton = ((ImageView) mRootView.findViewById(R.id.play_from_start_button));
            ImageUtil.tintImageView(MainApplication.getContext(), mPlayFromStartButton, R.color.sliding_layout_icon);
            mPlayFromStartButton.setOnClickListener(this);

            mRecordProgrammeButton = ((ImageView) mRootView.findViewById(R.id.record_programme_button));
            mRecordProgrammeButton.setOnClickListener(this);
            mDeleteRecordingButton = ((ImageView) mRootView.findViewById(R.id.delete_recording_button));
            mDeleteRecordingButton.setOnClickListener(this);

            updatePlayBackButtons();
            updateRecordingButtons();
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up recording changes made while the fragment was paused, such
        // as during playback.
        refreshView();
        startUpdateTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this the runnable keeps firing while paused. onResume restarts it.
        stopUpdateTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result code is dropped without reaching super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 2 is used only by startRecordingPlayBack, so this syncs the
                // bookmark after recording playback. The extras must carry recordingId and
                // playPosition in milliseconds, as mUpdateRecordingCallback reads them. Loader id
                // 14 is used only for this update.
                case RequestCodes.REQUEST_PLAY_POSITION:
                    // Synchronize with any recording changes that have happened during playback
                    getLoaderManager().restartLoader(14, data.getExtras(),
                            mUpdateRecordingCallback);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.program_details_actions, menu);

        // These fields must be set before updatePlayBackActions and updateRecordingAction below,
        // which dereference them.
        mPlayLive = menu.findItem(R.id.action_play_live);
        mPlayFromBookmark = menu.findItem(R.id.action_play_from_bookmark);
        mPlayFromStart = menu.findItem(R.id.action_play_from_start);
        mRecordProgramme = menu.findItem(R.id.action_record_programme);
        mDeleteRecording = menu.findItem(R.id.action_delete_recording);

        // Translate the menu items
        mPlayLive.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.play_live_action));
        mPlayFromBookmark.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.play_from_bookmark_action));
        mPlayFromStart.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.play_from_start_action));
        mRecordProgramme.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.record_programme_action));
        mDeleteRecording.setTitle(TranslationUtils.getInstance(MainApplication.getContext())
                .getTranslation(com.evvitix.ixonosottlibrary.R.string.delete_recording_action));

        // Tint the icon images to match the UI theme color
        ImageUtil.tintDrawable(MainApplication.getContext(), mPlayLive.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mPlayFromBookmark.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mPlayFromStart.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mRecordProgramme.getIcon(), R.color.bar_icon);
        ImageUtil.tintDrawable(MainApplication.getContext(), mDeleteRecording.getIcon(), R.color.bar_icon);

        // Initialize the playback and recording actions to the correct visibility
        updatePlayBackActions();
        updateRecordingAction();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_play_live)  {
            // Start live TV playback, or time shift playback if program is over but still available
            if (!mProgramData.isOnGoing() && mProgramData.getCanCatchUp()) {
                startTimeShiftPlayBack();
            }
            else {
                // i.e. -> OnGoing() || isOver() && !CanCatchUp()
                if (mIsPlayActionBack) {
                    // When play actions go back, finishing the host returns to the activity that
                    // opened the details instead of stacking a new live activity.
                    getActivity().finish();
                }
                else {
                    startLiveActivity();
                }
            }
            return true;
        }
        else if (itemId == R.id.action_play_from_bookmark)  {
            // Start a playback of a recording starting from the bookmarked position
            startRecordingPlayBack(true);
            return true;
        }
        else if (itemId == R.id.action_play_from_start)  {
            // Start a playback either from the start of a recording or from the start of the program (if not recorded)
            if (RecordingsUtils.isProgramRecorded(mChannelData.getChannelId(), mProgramData.getStartTime())) {
                startRecordingPlayBack(false);
            }
            else {
                // The program isn't recorded -> start a Time Shift playback
                startTimeShiftPlayBack();
            }
            return true;
        }
        else if (itemId == R.id.action_record_programme)  {
            // Disable further user interaction so we avoid queuing multiple operations
            item.setEnabled(false);
	        addRecording();
	        return true;
        }
        else if (itemId == R.id.action_delete_recording)  {
            // Disable further user interaction so we avoid queuing multiple operations
            item.setEnabled(false);
	        deleteRecording();
	        return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Handle the button clicks
        int id = view.getId();
        if (id == R.id.play_live_button) {
            // Start live TV playback, or time shift playback if program is over but still available
            if (!mProgramData.isOnGoing() && mProgramData.getCanCatchUp()) {
                startTimeShiftPlayBack();
            }
            else {
                // i.e. -> OnGoing() || isOver() && !CanCatchUp()
                if (mIsPlayActionBack) {
                    getActivity().finish();
                }
                else {
                    startLiveActivity();
                }
            }
        }
        else if (id == R.id.play_from_bookmark_button) {
            // Start a playback of a recording starting from the bookmarked position
            startRecordingPlayBack(true);
        }
        else if (id == R.id.play_from_start_button) {
            // Start a playback either from the start of a recording or from the start of the program (if not recorded)
            if (RecordingsUtils.isProgramRecorded(mChannelData.getChannelId(), mProgramData.getStartTime())) {
                startRecordingPlayBack(false);
            }
            else {
                // The program isn't recorded -> start a Time Shift playback
                startTimeShiftPlayBack();
            }
        }
        else if (id == R.id.record_programme_button) {
            // Disable further user interaction so we avoid queuing multiple operations
            view.setEnabled(false);
            addRecording();
        }
        else if (id == R.id.delete_recording_button) {
            // Disable further user interaction so we avoid queuing multiple operations
            view.setEnabled(false);
            deleteRecording();
        }
    }

    // Starts the playback of an earlier recording either from the bookmarked or the program's starting point
    private void startRecordingPlayBack(boolean isFromBookmark) {
        // The result is dereferenced directly, so getRecording must return an object even without
        // a match. isValid tells whether one was found. Without a valid recording the action does
        // nothing.
        RecordingData recordingData = RecordingsUtils.getRecording(
                mChannelData.getChannelId(), mProgramData.getStartTime());
        if (recordingData.isValid()) {
	        // The program has a corresponding valid recording -> start playback
	        Intent intent = new Intent(MainApplication.getContext(), RecordingPlaybackActivity.class);
	        intent.putExtra("channelId", recordingData.getChannelId());
	        intent.putExtra("recordingId", recordingData.getId());
	        intent.putExtra("epgStartTime", recordingData.getEpgStartTime());
	        intent.putExtra("epgEndTime", recordingData.getEpgEndTime());
	        intent.putExtra("isPinProtected", recordingData.isPinProtected());
            // The bookmark is stored in seconds but passed in milliseconds, so 90 s becomes 90000
            // ms. The 1000L factor makes the product a long.
            intent.putExtra("playPosition", recordingData.getPositionSeconds() *
                    1000L);
            intent.putExtra("resumePlayback", isFromBookmark);
	        startActivityForResult(intent, RequestCodes.REQUEST_PLAY_POSITION);
        }
    }

    // Starts the playback of a TV programme in Time Shift mode
    private void startTimeShiftPlayBack() {
        // The extra keys here are snake_case while recording playback uses camelCase. Each set
        // must match what its activity reads. This activity is started without a result, so no
        // bookmark sync follows.
        Intent intent = new Intent(MainApplication.getContext(), TimeShiftPlayBackActivity.class);
        intent.putExtra("channel_id", mChannelData.getChannelId());
        intent.putExtra("program_start", mProgramData.getStartTime());
        intent.putExtra("program_end", mProgramData.getEndTime());
        intent.putExtra("isPinProtected", mProgramData.isPinProtected());
        startActivity(intent);
    }

    // Starts live TV playback
    private void startLiveActivity() {
        Intent intent = new Intent(MainApplication.getContext(), LivePlayBackActivity.class);
        intent.putExtra("channelId",mChannelData.getChannelId());
        startActivity(intent);
    }

    // Starts recording for the selected program
    private void addRecording() {
        Bundle bundle = new Bundle();
        bundle.putInt("channel_id", mChannelData.getChannelId());
        bundle.putLong("program_start", mProgramData.getStartTime());
        bundle.putLong("program_end", mProgramData.getEndTime());
        
        // Loader id 6 is used only for adds. restartLoader replaces any add loader started with
        // the same id.
        getLoaderManager().restartLoader(6, bundle, mAddRecordingCallback);
    }

    // Loader callback called to add a new recording
    private LoaderManager.LoaderCallbacks<RecordingsData> mAddRecordingCallback =
            new LoaderManager.LoaderCallbacks<RecordingsData>() {
        @Override
        public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
            int channelId = args.getInt("channel_id");
            long programStart = args.getLong("program_start");
            long programEnd = args.getLong("program_end");
            return new RecordingAddLoader(MainApplication.getContext(),
                    channelId, programStart, programEnd);
        }

        @Override
        public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData recordingsResponse) {
            // On any other status the record control is enabled again. getResponseStatus has
            // already shown an error.
            switch (ErrorUtil.getResponseStatus(recordingsResponse)) {
                case SUCCESS:
                    // Update the recordings and/or playback action / buttons and context actions
                    if (mIsSlidingLayout) {
                        updatePlayBackButtons();
                        updateRecordingButtons();
                    }
                    else {
                        // Recreate the activity options menu after the changed recording data
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                    // Notify of the recordings change
                    if (mListener != null) {
                        mListener.onRecordingsChanged();
                    }
                    break;
                case TOKEN_EXPIRED:
                    // Token expired -> correct the error by opening the login activity
                    enableRecordingControls();
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                default:
                    enableRecordingControls();
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordingsData> loader) {
            // Do nothing
        }
    };

    // Enables the record and delete controls again after a failed operation
    private void enableRecordingControls() {
        if (mIsSlidingLayout) {
            updateRecordingButtons();
        } else if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    // Starts deleting recording for the selected program
    private void deleteRecording() {
        Bundle bundle = new Bundle();
        int recordingId = RecordingsUtils.getRecordingId(mChannelData.getChannelId(), mProgramData.getStartTime());
        
        // getRecordingId signals no match with -1. In that case no loader runs, and the control
        // disabled by the caller is enabled again.
        if (recordingId != -1) {
            // A matching recording was found
            bundle.putInt("npvr_recording_id", recordingId);
            
            // Loader id 7 is used only for deletes.
            getLoaderManager().restartLoader(7, bundle, mDeleteRecordingCallback);
        }
        else {
            // Delete failed because of missing recording for the program -> show an error message
            ErrorUtil.showError(MainApplication.getContext(), com.evvitix.ixonosottlibrary.R.string.general_error);
            enableRecordingControls();
        }
    }

    // Loader callback called to delete an existing recording
    private LoaderManager.LoaderCallbacks<RecordingsData> mDeleteRecordingCallback =
        new LoaderManager.LoaderCallbacks<RecordingsData>() {
	    @Override
	    public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
	        // This is called when a new Loader needs to be created
	        int recordingId = args.getInt("npvr_recording_id");
	        return new RecordingDeleteLoader(MainApplication.getContext(), recordingId);
	    }

	    @Override
	    public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData recordingsResponse) {
	        // The asynchronous load is complete and the new data is now available for use
	        switch (ErrorUtil.getResponseStatus(recordingsResponse)) {
	            case SUCCESS:
			        // Update the recordings and/or playback action / buttons and context actions
		            if (mIsSlidingLayout) {
		                updatePlayBackButtons();
		                updateRecordingButtons();
		            }
		            else {
		                // Recreate the activity options menu after the changed recording data
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
		            }
			        // Notify of the recordings change
	                if (mListener != null) {
	                    mListener.onRecordingsChanged();
	                }
		            break;
	            case TOKEN_EXPIRED:
	                // Token expired -> correct the error by opening the login activity
	                enableRecordingControls();
	                ErrorUtil.startLoginActivity(getActivity());
	                break;
	            default:
	                enableRecordingControls();
	                break;
	        }
	    }

	    @Override
	    public void onLoaderReset(Loader<RecordingsData> loader) {
	        // Do nothing
	    }
	};

    // Update the recording timestamp of an existing recording
    private LoaderManager.LoaderCallbacks<RecordingsData> mUpdateRecordingCallback =
            new LoaderManager.LoaderCallbacks<RecordingsData>() {
        @Override
        public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
            // This is called when a new Loader needs to be created
            int recordingId = args.getInt("recordingId", -1);
            long playPosition = args.getLong("playPosition", -1);
            Map<String, Iterable> postParameters = new LinkedHashMap<String, Iterable>();
            postParameters.put("npvr_recordings_ids", Arrays.asList(recordingId));
            // The position comes back in milliseconds and integer division truncates it to whole
            // seconds, so 90500 ms posts 90. A missing playPosition defaults to -1, which the same
            // division turns into 0.
            postParameters.put("position_seconds", Arrays.asList(playPosition / 1000));
            return new RecordingUpdateLoader(MainApplication.getContext(), recordingId, postParameters);
        }

        @Override
        public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData recordingsResponse) {
            // The asynchronous load is complete and the new data is now available for use
            switch (ErrorUtil.getResponseStatus(recordingsResponse)) {
                // Unlike add and delete, a bookmark update does not notify mListener.
                case SUCCESS:
                    // Update the recordings and/or playback action / buttons
                    if (mIsSlidingLayout) {
                        updatePlayBackButtons();
                        updateRecordingButtons();
                    }
                    else {
                        // Recreate the activity options menu after the changed recording data
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                    break;
                case TOKEN_EXPIRED:
                    // Token expired -> correct the error by opening the login activity
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<RecordingsData> loader) {
            // Do nothing
        }
    };

    // Used to update the playback actions -> whether playback actions are visible or not
    private void updatePlayBackActions() {
        boolean isProgramRecorded = RecordingsUtils.isProgramRecorded(
                mChannelData.getChannelId(), mProgramData.getStartTime());
        RecordingData recordingData = RecordingsUtils.getRecording(
                mChannelData.getChannelId(), mProgramData.getStartTime());
        // Play live depends only on an on-going program on a playable channel. Play from bookmark
        // needs a valid, available recording with a position above 0. Play from start needs such a
        // recording, or catch-up when the program isn't recorded.
        if (isProgramRecorded) {
            // The program is recorded -> check if we should show the program's playback actions
            mPlayLive.setVisible(mProgramData.isOnGoing() && mChannelData.isPlayable());
            if (recordingData.isValid() &&
                    recordingData.isAvailable()) {
                if (recordingData.getPositionSeconds() > 0) {
                    // The recording has a valid play position above 0 so we show the appropriate action
                    mPlayFromBookmark.setVisible(true);
                }
                else {
                    // The recording has a valid play position = 0 so we hide it
                    mPlayFromBookmark.setVisible(false);
                }
                mPlayFromStart.setVisible(true);
            }
            else {
                // The recording isn't known to be valid and/or available so we hide the playback actions just to be sure
                mPlayFromBookmark.setVisible(false);
                mPlayFromStart.setVisible(false);
            }
        }
        else {
            // The program isn't recorded -> check if we should show the program's playback actions
            mPlayFromBookmark.setVisible(false);
            mPlayFromStart.setVisible(mProgramData.getCanCatchUp());
            mPlayLive.setVisible(mProgramData.isOnGoing() && mChannelData.isPlayable());
        }
    }

    // Used to update the playback buttons -> whether playback buttons are visible or not
    private void updatePlayBackButtons() {
        boolean isProgramRecorded = RecordingsUtils.isProgramRecorded(
                mChannelData.getChannelId(), mProgramData.getStartTime());
        RecordingData recordingData = RecordingsUtils.getRecording(
                mChannelData.getChannelId(), mProgramData.getStartTime());
        if (isProgramRecorded) {
            // The program is recorded -> check if we should show the program's playback buttons
            mPlayLiveButton.setVisibility((mProgramData.isOnGoing() && mChannelData.isPlayable()) ? ImageView.VISIBLE : ImageView.GONE);
            
            if (recordingData.isValid() &&
                    recordingData.isAvailable()) {
                if (recordingData.getPositionSeconds() > 0) {
                    // The recording has a valid play position above 0 so we show the appropriate button
                    mPlayFromBookmarkButton.setVisibility(ImageView.VISIBLE);
                }
                else {
                    // The recording has a valid play position = 0 so we hide it
                    mPlayFromBookmarkButton.setVisibility(ImageView.GONE);
                }
                mPlayFromStartButton.setVisibility(ImageView.VISIBLE);
            }
            else {
                // The recording isn't known to be valid and/or available so we hide the playback buttons just to be sure
                mPlayFromBookmarkButton.setVisibility(ImageView.GONE);
                mPlayFromStartButton.setVisibility(ImageView.GONE);
            }
        }
        else {
            // The program isn't recorded -> check if we should show the program's playback buttons
            mPlayFromBookmarkButton.setVisibility(ImageView.GONE);
            mPlayFromStartButton.setVisibility(mProgramData.getCanCatchUp() ? ImageView.VISIBLE : ImageView.GONE);
            mPlayLiveButton.setVisibility((mProgramData.isOnGoing() && mChannelData.isPlayable()) ? ImageView.VISIBLE : ImageView.GONE);
        }
    }

	// Used when the options menu is created -> whether the recording action is visible or not
    private void updateRecordingAction() {
	    boolean isProgramRecorded = RecordingsUtils.isProgramRecorded(
	            mChannelData.getChannelId(), mProgramData.getStartTime());
        
	    // Re-enable the recording actions after an operation
        mRecordProgramme.setEnabled(true);
        mDeleteRecording.setEnabled(true);
        if (isProgramRecorded) {
            mDeleteRecording.setVisible(true);
            mRecordProgramme.setVisible(false);
            setRecordingMode(true);
        }
        else {
            if (mProgramData.getCanRecord()) {
                mDeleteRecording.setVisible(false);
                mRecordProgramme.setVisible(true);
                setRecordingMode(false);
            }
            else {
                mRecordProgramme.setVisible(false);
                mDeleteRecording.setVisible(false);
                setRecordingMode(false);
            }
        }
    }

    // Used when a recording changes state -> whether the recording button is visible or not
    private void updateRecordingButtons() {
        boolean isProgramRecorded = RecordingsUtils.isProgramRecorded(
                mChannelData.getChannelId(), mProgramData.getStartTime());

        // Re-enable the recording buttons after an operation
        mDeleteRecordingButton.setEnabled(true);
        mRecordProgrammeButton.setEnabled(true);
        if (isProgramRecorded) {
            mDeleteRecordingButton.setVisibility(ImageView.VISIBLE);
            mRecordProgrammeButton.setVisibility(ImageView.GONE);
            setRecordingMode(true);
        }
        else {
            if (mProgramData.getCanRecord()) {
                mDeleteRecordingButton.setVisibility(ImageView.GONE);
                mRecordProgrammeButton.setVisibility(ImageView.VISIBLE);
                setRecordingMode(false);
            }
            else {
            	mRecordProgrammeButton.setVisibility(ImageView.GONE);
            	mDeleteRecordingButton.setVisibility(ImageView.GONE);
            	setRecordingMode(false);
            }
        }
    }

    // Used to set the program details fragment in recording mode when we have a recording
    private void setRecordingMode(boolean isRecording) {
        // Add or remove drawable from date
        TextView startingDateTime = (TextView) mRootView.findViewById(R.id.program_detail_starting_date_time);
        TextView duration = (TextView) mRootView.findViewById(R.id.program_detail_duration);
        RecordingData recordingData = RecordingsUtils.getRecording(
                mChannelData.getChannelId(), mProgramData.getStartTime());
        if (isRecording && recordingData.isValid() &&
                recordingData.isOnGoing()) {
            // Recording in progress -> show recording duration and use recording icon
            int recordedColor = getResources().getColor(R.color.program_item_recorded);
            startingDateTime.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.record_small), null, null, null);
            startingDateTime.setTextColor(recordedColor);
            duration.setTextColor(recordedColor);
            duration.setText(TimeUtil.convertDurationToDeviceTime(MainApplication.getContext(),
                    recordingData.getDuration()));
        }
        else {
            // No recording in progress -> remove icon and show normal time details
            startingDateTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            startingDateTime.setTextColor(getResources().getColor(R.color.tertiary_small_text));
            // Update the general data fields text
            StringBuilder dateAndTime = new StringBuilder();
            dateAndTime.append(TimeUtil.getDayOfWeek(MainApplication.getContext(),
                    mProgramData.getStartTime())).append(" ");
            dateAndTime.append(TimeUtil.convertUnixTimeToDeviceDate(
            		mProgramData.getStartTime(), mDateFormatLong));
            startingDateTime.setText(dateAndTime.toString());
            duration.setTextColor(getResources().getColor(R.color.tertiary_small_text));
            duration.setText(TimeUtil.convertDurationToDeviceTime(MainApplication.getContext(),
                    mProgramData.getDuration()));
        }
    }

    // This method is used to recreate the activity options menu or update the playback buttons
    private void refreshView() {
        // This is called from onResume and from the minute timer. getActivity() is used unchecked,
        // so it relies on the fragment being attached, which the timer checks with isAdded.
        if (mIsSlidingLayout) {
            // Update the playback and recording buttons -> show correct buttons and icons
            updatePlayBackButtons();
            updateRecordingButtons();
        }
        else {
            // Recreate the activity options menu -> show or update the recording icon
            getActivity().invalidateOptionsMenu();
        }
    }
    
    // Updates the recording icon (when recording is on going) once every minute
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is no longer added, the runnable is not reposted, which ends the
            // chain.
            if (isAdded()) {
	            refreshView();
	            // All methods called below run on the UI thread so we don't need to
	            // do any other synchronization than that for concurrent calls
	            mHandler.postDelayed(mUpdateRunnable, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    };
    
    private void startUpdateTimer() {
    	// Stopping first keeps a repeated start from running two update chains. The no-argument
    	// Handler binds to the calling thread's looper, which is the main thread when called from
    	// onResume.
    	stopUpdateTimer();
        mHandler = new Handler();
        // This aligns the first refresh to the minute boundary. At 45 seconds into a minute it
        // gives 15, so the first run comes 15000 ms later and then every 60000 ms.
        int secondsUntilOnTheMinute = TimeUtil.getSecondsUntilOnTheMinute();
        // The timer should start the update once the system minute starts
        mHandler.postDelayed(mUpdateRunnable, secondsUntilOnTheMinute *
                1000L);
    }
    
    private void stopUpdateTimer() {
        // Stop the update timer
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler = null;
        }
    }
}
