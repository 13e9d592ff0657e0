/*
 * Shows one tab of the user's recordings, recorded or scheduled according to the argument bundle,
 * in a list whose header shows the remaining recording space. Rows are filled from the
 * RecordingsUtils cache by updateRecordings, which onResume calls only when the cache's update
 * stamp is newer than the last one seen. A minute-aligned Handler loop redraws the rows while the
 * fragment's menu is visible. A long press or the delete menu item starts a contextual action mode
 * that shows checkboxes and keeps the checked ids for a delete loader, while playback returns a
 * position that a second loader writes back. Results go to the host through
 * OnMyRecordingsFragmentListener.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyRecordingsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        MyRecordingsAdapter.OnClickListener,
        ActionMode.Callback {

    public static final String TAG = "MyRecordingsFragment";
    /**
     * Bundle key for the RecordingTypes ordinal; newInstance writes it and onCreateView reads it.
     */
    private static final String RECORDING_TYPE = "RecordingType";
    private static final String CHANNELS_DATA = "ChannelsData";

    private MyRecordingsAdapter mRecordingAdapter;
    private View mRootView;
    private ListView mRecordingsList;
    private TextView mEmptyIndicator;
    private View mLoadingIndicator;
    private View mErrorView;

    private View mHeaderView;
    /**
     * Static, so one value is shared by every instance: while any instance's mode is non-null, a
     * long press elsewhere is ignored, and closeActionMode works without an instance.
     */
    private static ActionMode sActionMode;
    /**
     * Refreshed from the list on every check change and read by the delete action; cleared when
     * the action mode ends.
     */
    private long[] mCheckedRecordingIds;
    /**
     * Created by startUpdateTimer and nulled by stopUpdateTimer, so null means no update loop is
     * pending.
     */
    private Handler mHandler;
    /**
     * Update stamp from RecordingsUtils as of the last reload; onResume reloads whenever the
     * cached stamp is greater than this value.
     */
    private long mRecordingsUpdated = -1;

    /**
     * Every call on it is null-checked, so events are dropped until setListener has been called.
     */
    private OnMyRecordingsFragmentListener mListener;

    /**
     * Redraws rows each minute: the first run is posted at the next minute boundary, then each run
     * reposts itself 60000 ms later. Once the fragment is no longer added, it neither redraws nor
     * reposts, which ends the loop.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        public void run() {
            if (isAdded()) {
                refreshView();
                mHandler.postDelayed(this, 60000L);
            }
        }
    };

    /**
     * Callbacks to the host; the pager adapter sets its activity as the listener on each fragment
     * it instantiates.
     */
    public interface OnMyRecordingsFragmentListener {
        void onRestartRecordingsLoader();

        void onRecordingClicked(ChannelData channel, RecordingData recording);

        void onRecordingUpdated();
    }

    /**
     * Passed through the arguments by ordinal, so reordering the constants changes the meaning of
     * stored arguments.
     */
    public enum RecordingTypes {
        RECORDED,
        SCHEDULED
    }

    /**
     * Set in onCreateView from the arguments.
     */
    private RecordingTypes mRecordingType;

    // used to create a new instance
    public static Fragment newInstance(RecordingTypes recordingType) {
        // Stores only the ordinal; onCreateView turns it back into a constant with
        // values()[ordinal].
        Fragment fragment = new MyRecordingsFragment();
        Bundle args = new Bundle();
        args.putInt(RECORDING_TYPE, recordingType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    // used to set the callbacks listener
    public void setListener(OnMyRecordingsFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_my_recordings, container, false);
        // Relies on the arguments that newInstance sets.
        mRecordingType = RecordingTypes.values()[getArguments().getInt(RECORDING_TYPE)];

        // find the error view
        mErrorView = mRootView.findViewById(R.id.error_view);
        ((TextView) mErrorView.findViewById(R.id.error_text))
                .setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.general_error));

        // find the "Empty list" indicator
        mEmptyIndicator = (TextView) mRootView.findViewById(R.id.my_recordings_empty_indicator);
        mEmptyIndicator.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.no_recording_info));

        // find the "Loading indicator"
        mLoadingIndicator = mRootView.findViewById(R.id.my_recordings_loading_indicator);

        // set click listener for the "Retry" button
        mRootView.findViewById(R.id.error_refresh_btn).setOnClickListener(this);

        // initialize the recording list
        mRecordingsList = (ListView) mRootView.findViewById(R.id.my_recordings_list);
        mRecordingsList.setOnItemClickListener(this);
        // Multiple choice lets the list track checked positions and, through getCheckedItemIds,
        // their ids, which the delete action sends.
        mRecordingsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mRecordingsList.setOnItemLongClickListener(this);

        // add list header
        mHeaderView = inflater.inflate(R.layout.my_recordings_list_header, mRecordingsList, false);

        // initialize adapter
        mRecordingAdapter = new MyRecordingsAdapter(MainApplication.getContext());
        mRecordingAdapter.setClickListener(this);

        // The header is not selectable and shifts each list position one above its adapter
        // position; onCheckBoxClicked adds 1 for this.
        mRecordingsList.addHeaderView(mHeaderView, null, false);
        mRecordingsList.setAdapter(mRecordingAdapter);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops checks left over from before the pause.
        mRecordingsList.clearChoices();
        // Reloads only on a newer stamp. For example, cache 500 against last 300 stores 500 and
        // rebuilds, while equal stamps only redraw.
        if (mRecordingsUpdated < RecordingsUtils.getRecordingsUpdated()) {
            mRecordingsUpdated = RecordingsUtils.getRecordingsUpdated();
            updateRecordings();
        }
        // Redraws even without a reload so that time-dependent row state is current.
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loop is stopped only when the activity is finishing or is absent. Otherwise the
        // handler is left in place and the runnable's isAdded check ends the reposting.
        if (getActivity() != null) {
            if (getActivity().isFinishing()) {
                stopUpdateTimer();
            }
        } else {
            stopUpdateTimer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCodes.REQUEST_PLAY_POSITION:
                    // update the status of the recording to playback position
                    getLoaderManager().restartLoader(14, data.getExtras(), mUpdateRecordingCallback);
                    break;
                default:
                    // pass the result to the fragment
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Deletes the ids in "recordings_ids". On SUCCESS the host is told, on TOKEN_EXPIRED login is
     * opened, and any other status changes nothing here.
     */
    private LoaderManager.LoaderCallbacks<RecordingsData> mDeleteRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

        @NonNull
        @Override
        public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
            long[] recordingIds = args.getLongArray("recordings_ids");
            return new RecordingDeleteLoader(recordingIds);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<RecordingsData> loader, RecordingsData data) {
            switch (ErrorUtil.getResponseStatus(data)) {
                case SUCCESS:
                    if (mListener != null) {
                        mListener.onRecordingUpdated();
                    }
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<RecordingsData> loader) {

        }
    };

    /**
     * Saves one recording's playback position on the server and then reports like the delete
     * callback.
     */
    private LoaderManager.LoaderCallbacks<RecordingsData> mUpdateRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

        @NonNull
        @Override
        public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
            // A missing key falls back to -1.
            int recordingId = args.getInt("recordingId", -1);
            long playbackPosition = args.getLong("playPosition", -1);
            Map<String, Iterable> parameters = new LinkedHashMap<>();
            parameters.put("npvr_recordings_ids", Arrays.asList(recordingId));
            // The position arrives in milliseconds and is sent as whole seconds; for example,
            // 125700 ms becomes 125.
            parameters.put("position_seconds", Arrays.asList(playbackPosition / 1000));
            return new RecordingUpdateLoader(MainApplication.getContext(), recordingId, parameters);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<RecordingsData> loader, RecordingsData data) {
            switch (ErrorUtil.getResponseStatus(data)) {
                case SUCCESS:
                    if (mListener != null) {
                        mListener.onRecordingUpdated();
                    }
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(getActivity());
                    break;
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<RecordingsData> loader) {

        }
    };


    /**
     * Rebuilds the list synchronously from cached data, with no network call. The adapter is
     * cleared first, so after TOKEN_EXPIRED or ERROR the list is empty and the empty indicator
     * shows, along with the error view on ERROR. It also hides the loading indicator that the
     * retry button shows.
     */
    public void updateRecordings() {
        mRecordingAdapter.clear();
        mErrorView.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.GONE);

        RecordingsData recordingsData = RecordingsUtils.getRecordingData();
        switch (ErrorUtil.getResponseStatus(recordingsData)) {
            case SUCCESS:
                // update recording free space info
                int totalDuration = recordingsData.getRecordingTotalSpace().getHoursTotal();
                float freeDuration = recordingsData.getRecordingTotalSpace().getHoursFree();
                // -1 in either value marks missing totals, and the header then keeps its previous
                // text.
                if (totalDuration != -1 && freeDuration != -1) {
                    // set remaining space to the header view
                    TextView listHeader = (TextView) mHeaderView.findViewById(R.id.list_header_text);
                    listHeader.setText(TranslationUtils.getInstance(MainApplication.getContext())
                            .getTranslation(com.evvitix.ixonosottlibrary.R.string.recording_space, TimeUtil.convertDurationToDeviceTime(MainApplication.getContext(), freeDuration),
                                    TimeUtil.convertDurationToDeviceHours(MainApplication.getContext(), totalDuration)));
                }
                mRecordingAdapter.addAll(recordingsData.getRecordings(), mRecordingType);
                break;
            case TOKEN_EXPIRED:
                ErrorUtil.startLoginActivity(getActivity());
                break;
            case ERROR:
                mErrorView.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after every status, including the error ones.
        if (mRecordingAdapter.getCount() > 0) {
            mEmptyIndicator.setVisibility(View.GONE);
        } else {
            mEmptyIndicator.setVisibility(View.VISIBLE);
        }
    }

    // method for updating the recording list
    public void refreshView() {
        // The adapter is null before onCreateView; notifyDataSetChanged only redraws the existing
        // items.
        if (mRecordingAdapter != null) {
            mRecordingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Retry only shows the loading indicator and asks the host to restart its loader;
        // updateRecordings hides the indicator again.
        if (view.getId() == R.id.error_refresh_btn) {
            // show the loading icon
            mLoadingIndicator.setVisibility(View.VISIBLE);
            // restart the loader
            if (mListener != null) {
                mListener.onRestartRecordingsLoader();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // pos counts the header, and getItemAtPosition maps it to the adapter item in that row.
        RecordingData clickedRecording = (RecordingData) mRecordingsList.getItemAtPosition(pos);
        ChannelData recordingChannel = mRecordingAdapter.getChannel(clickedRecording.getChannelId());

        if (clickedRecording != null && mListener != null) {
            mListener.onRecordingClicked(recordingChannel, clickedRecording);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only one action mode is allowed; while one exists, the long press is not consumed.
        if (sActionMode != null) {
            return false;
        }

        if (getActivity() != null) {
            // startSupportActionMode calls onCreateActionMode before returning, which also stores
            // the mode and shows the checkboxes.
            sActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }

        // Checks the pressed row using its list position, which includes the header, as
        // onItemCheckedStateChanged expects.
        onItemCheckedStateChanged(sActionMode, position, id, true);
        return true;
    }

    /**
     * Contextual action modes
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        sActionMode = mode;
        // Toggles the checkboxes on; onDestroyActionMode toggles them again, so create and destroy
        // must stay paired to end in HIDDEN.
        switchEditState();
        mode.getMenuInflater().inflate(R.menu.my_recordings_actions, menu);

        // set title for the delete icon item
        MenuItem menuItem = menu.findItem(R.id.action_delete);
        menuItem.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.delete_recording_action));
        // set color for delete icon
        ImageUtil.tintDrawable(MainApplication.getContext(), menuItem.getIcon(), R.color.bar_icon);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returns false because the menu is not changed after creation.
        return false;
    }

    public boolean isActionModeOn() {
        return (sActionMode != null);
    }

    /**
     * Finishing the mode leads to onDestroyActionMode, which resets the selection and nulls
     * sActionMode.
     */
    public static void closeActionMode() {
        if (sActionMode != null) {
            sActionMode.finish();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // check if there are recordings to be deleted
            if (mCheckedRecordingIds != null && mCheckedRecordingIds.length > 0) {
                Bundle bundle = new Bundle();
                // delete the selected recordings
                bundle.putLongArray("recordings_ids", mCheckedRecordingIds);
                // Loader id 7 with restartLoader runs a fresh delete for the current ids instead
                // of returning the previous result.
                getLoaderManager().restartLoader(7, bundle, mDeleteRecordingCallback);
                // clear choices
                mRecordingsList.clearChoices();
            }
            if (getActivity() != null) {
                // Rebuilds the options menu, which re-evaluates whether the cast button is shown.
                getActivity().invalidateOptionsMenu();
            }
            // Ending the mode clears the checks and hides the checkboxes through
            // onDestroyActionMode.
            closeActionMode();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clears the checks in both the adapter items and the list, drops the stored ids and hides
        // the checkboxes, so the next mode starts empty.
        mRecordingAdapter.clearChecked();
        mRecordingsList.clearChoices();
        mCheckedRecordingIds = null;
        switchEditState();
        sActionMode = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the same menu resource as the action mode, but here the delete item only starts the
        // selection mode.
        inflater.inflate(R.menu.my_recordings_actions, menu);

        // set title for the delete icon item
        MenuItem menuItem = menu.findItem(R.id.action_delete);
        menuItem.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.delete_recording_action));
        // set color for delete icon
        ImageUtil.tintDrawable(MainApplication.getContext(), menuItem.getIcon(), R.color.bar_icon);

        CastButtonFactory.setUpMediaRouteButton(MainApplication.getContext(), menu, R.id.action_cast);

        // show the cast option if there are castable channels
        boolean isVisible = false;
        // The cast button is shown only when channel data is loaded and reports being castable.
        if (EpgUtils.getChannelsData() != null && EpgUtils.getChannelsData().isCastable()) {
            isVisible = true;
        }
        menu.findItem(R.id.action_cast).setVisible(isVisible);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            if (getActivity() != null) {
                // Starts selection with nothing checked; the title is set when the first row is
                // checked.
                sActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            startUpdateTimer();
        } else {
            stopUpdateTimer();
            closeActionMode();
        }
    }

    @Override
    public void onStartPlayback(ViewGroup viewGroup, View view, long id, int position) {
        // position is an adapter position with no header; positions past the end are ignored.
        if (position < mRecordingAdapter.getCount()) {
            onStartRecordingPlaybackActivity(mRecordingAdapter.getItem(position));
        }
    }

    public void onStartRecordingPlaybackActivity(RecordingData recording) {
        // Looks up a fresh copy in the cache by channel and EPG start, and starts playback only if
        // that copy is valid.
        RecordingData playbackRecording = RecordingsUtils.getRecording(recording.getChannelId(), recording.getEpgStartTime());
        if (playbackRecording.isValid()) {
            Intent playbackIntent = new Intent(MainApplication.getContext(), RecordingPlaybackActivity.class);
            playbackIntent.putExtra("channelId", playbackRecording.getChannelId());
            playbackIntent.putExtra("recordingId", playbackRecording.getId());
            playbackIntent.putExtra("epgStartTime", playbackRecording.getEpgStartTime());
            playbackIntent.putExtra("epgEndTime", playbackRecording.getEpgEndTime());
            playbackIntent.putExtra("isPinProtected", playbackRecording.isPinProtected());
            // Converts seconds to milliseconds, for example 125 to 125000;
            // mUpdateRecordingCallback divides by 1000 when the result returns.
            playbackIntent.putExtra("playPosition", playbackRecording.getPositionSeconds() * 1000L);
            playbackIntent.putExtra("resumePlayback", true);
            // The result comes back in onActivityResult under REQUEST_PLAY_POSITION.
            startActivityForResult(playbackIntent, RequestCodes.REQUEST_PLAY_POSITION);
        }
    }

    @Override
    public void onCheckBoxClicked(ViewGroup viewGroup, View view, long id, int position) {
        int pos = position + 1; // the list position includes the header, the adapter position does not
        RecordingData recording = (RecordingData) mRecordingsList.getItemAtPosition(pos);
        // Toggles relative to the item's stored checked flag.
        onItemCheckedStateChanged(sActionMode, pos, id, !recording.getIsChecked());
    }

    /**
     * Keeps selected state of the recordings
     */
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position, long id, boolean checked) {
        // The list's check state is the source of the count and ids; the item's flag mirrors it
        // for the adapter's checkboxes. For example, with three rows checked the title shows the
        // selected text with "3".
        mRecordingsList.setItemChecked(position, checked);
       
        // fill the contextual mode title with the total number of checked
        // recordings
        mode.setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.selected, String.valueOf(mRecordingsList.getCheckedItemCount())));

        // keep checked ids
        mCheckedRecordingIds = mRecordingsList.getCheckedItemIds();

        // update the recording states
        RecordingData recording = (RecordingData) mRecordingsList.getItemAtPosition(position);
        // Mirrors the check onto the data item so the adapter draws the checkbox state.
        recording.setIsChecked(checked);
        mRecordingAdapter.notifyDataSetChanged();
    }

    /**
     * Handles edit mode visibility of the recordings
     */
    public MyRecordingsAdapter.EditMode switchEditState() {
        // Swaps HIDDEN and VISIBLE and returns the new mode; any other mode is returned without
        // change.
        MyRecordingsAdapter.EditMode editMode = mRecordingAdapter.getEditMode();
        switch (editMode) {
            case HIDDEN:
                mRecordingAdapter.changeEditMode(MyRecordingsAdapter.EditMode.VISIBLE);
                return MyRecordingsAdapter.EditMode.VISIBLE;
            case VISIBLE:
                mRecordingAdapter.changeEditMode(MyRecordingsAdapter.EditMode.HIDDEN);
                return MyRecordingsAdapter.EditMode.HIDDEN;
            default:
                return editMode;
        }
    }

    /**
     * Starts update timer that will refresh the view on every minute. It is
     * aligned to 'on the minute'. It means that if it is 12:56:30 then timer
     * will fire at 12:57:00.
     */
    private void startUpdateTimer() {
        // Cancels any pending run first, so repeated visibility calls never stack loops.
        stopUpdateTimer();

        mHandler = new Handler();
        // For example, at 12:56:30 this gives 30, so the first run comes after 30000 ms.
        int secondsToTrigger = TimeUtil.getSecondsUntilOnTheMinute();
        mHandler.postDelayed(mUpdateRunnable, secondsToTrigger * 1000L);
    }

    private void stopUpdateTimer() {
        if (mHandler != null) {
            // Removes only the pending post; the null value marks that no loop is scheduled.
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler = null;
        }
    }
}
